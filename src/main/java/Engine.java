/*
 * Centers a fixed 176x208 game area on the device screen and runs a fixed-rate loop that calls
 * keyControl, then logicControl, and then sleeps for what is left of the frame. Painting moves the
 * origin to the game area before handing off to drawControl. Key press and release codes are
 * written into a ten-slot circular queue in Util.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class Engine extends FullCanvas implements Runnable {

    static long executionTime;
    static long gameDelay = 50L;
    protected static long timer;

    public Engine() {

        Util.screenWidth = getWidth();
        Util.screenHeight = getHeight();

        Util.gameWidth = 176;
        Util.gameHeight = 208;

        // For example, a 240-pixel-wide screen gives (240 - 176) / 2 = 32; a screen narrower than
        // the game area gives a negative offset.
        Util.gameStartX = (Util.screenWidth - Util.gameWidth) / 2;
        Util.centerX = Util.gameWidth / 2;

        Util.gameStartY = (Util.screenHeight - Util.gameHeight) / 2;
        Util.centerY = Util.gameHeight / 2;

    }

    public void flushGraphics() {
        repaint();
        // serviceRepaints blocks until the queued paint finishes, so the frame is fully drawn when
        // this returns.
        serviceRepaints();
    }

    public void flushGraphics(int x, int y, int width, int height) {
        repaint(x, y, width, height);
        serviceRepaints();
    }

    public final void paint(Graphics g) {
        g.translate(Util.gameStartX, Util.gameStartY);
        drawControl(g);
    }

    public final void run() {

        boolean running = true;

        long startTime = 0L;
        long deltaTime = 0L;
        long actualGameDelay = gameDelay;

        // Nothing sets running to false, so the loop never exits.
        while (running) {

            startTime = System.currentTimeMillis();

            keyControl();

            logicControl();

            deltaTime = System.currentTimeMillis() - startTime;

            executionTime = deltaTime;

            // sleep for the rest of the frame, but never less than 10 ms
            actualGameDelay = gameDelay - deltaTime;
            // With gameDelay 50 and 45 ms of work, the sleep would be 5 ms, so it is raised to 10.
            if (actualGameDelay < 10L) {
                actualGameDelay = 10L;
            }
            timer++;

            try {
                Thread.sleep(actualGameDelay);
            } catch (InterruptedException localInterruptedException) {
            }
        }
    }

    protected abstract void logicControl();

    protected abstract void drawControl(Graphics g);

    protected abstract void keyControl();

    protected abstract void drawLoading(Graphics g);

    protected final void keyPressed(int keyCode) {

        // The index wraps after slot 9, and older entries are overwritten without any check for
        // whether they were read.
        Util.keyQue[(Util.keyInsertPosition++)] = keyCode;

        if (Util.keyInsertPosition >= 10) {
            Util.keyInsertPosition = 0;
        }
    }

    protected final void keyReleased(int keyCode) {

        // released keys are queued with an offset of 512
        Util.keyQue[(Util.keyInsertPosition++)] = (512 + keyCode);

        if (Util.keyInsertPosition >= 10) {
            Util.keyInsertPosition = 0;
        }
    }

    protected final void keyRepeated(int keyCode) {
    }
}
