/** The next launch of the game for SettingsTest, in its own JVM: prints the settings it runs with. */
public class SettingsLaunch {

    public static void main(String[] args) {
        Phone.start("--rms", "file");
        long frames = Engine.timer;
        long start = System.currentTimeMillis();
        Phone.sleep(3000);
        // Milliseconds per frame: 3000 ms over 20 ticks of Engine.timer gives 150; zero ticks
        // would throw.
        long frame = (System.currentTimeMillis() - start) / (Engine.timer - frames);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.digit(4));
        System.out.println("settings volume=" + Cache.volume + " delay=" + Engine.gameDelay
                + " bars=" + SettingsTest.bars(Phone.screen()) + " frame=" + frame);
        System.exit(0);
    }
}
