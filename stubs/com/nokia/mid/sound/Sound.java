package com.nokia.mid.sound;

/**
 * Stand-in for the phone maker's sound device, which no registry serves: it takes the tune data
 * and the play and stop calls, and makes no noise.
 */
public class Sound {

    private final byte[] data;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
