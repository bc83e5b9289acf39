import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts Midlet in MicroEmulator's headless mode inside the test JVM (system class loader, so the
 * game's static state is readable), sends keys through the canvas and reads the screen back.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int STAR = '*', POUND = '#';

    /** The host starts the MIDlet; extra emulator arguments go before its class name. */
    static void launch(String... arguments) {
        String[] all = new String[arguments.length + 3];
        all[0] = "--appclassloader";
        all[1] = "system";
        System.arraycopy(arguments, 0, all, 2, arguments.length);
        all[all.length - 1] = "Midlet";
        Headless.main(all);
    }

    /** Launches and waits for the title's "Press any key". */
    static void start(String... arguments) {
        launch(arguments);
        waitFor("the title", () -> Cache.menu != null && Cache.menu.menuState == 1 && Cache.menu.title != null, 20000);
        sleep(1500);
    }

    /** From the title to the main menu. */
    static void startMenu() {
        start();
        press(FIRE);
        waitFor("the main menu", () -> Cache.menu.menuState == 2, 2000);
    }

    static int digit(int d) {
        return '0' + d;
    }

    /** A press and its release, each followed by two frames. */
    static void press(int key) {
        down(key);
        up(key);
    }

    static void down(int key) {
        Cache.engine.keyPressed(key);
        sleep(2 * Engine.gameDelay);
    }

    static void up(int key) {
        Cache.engine.keyReleased(key);
        sleep(2 * Engine.gameDelay);
    }

    static void hold(int key, long millis) {
        Cache.engine.keyPressed(key);
        sleep(millis);
        up(key);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone's screen as the emulator paints it. */
    static BufferedImage screen() {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        BufferedImage image = new BufferedImage(display.getFullWidth(), display.getFullHeight(), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        display.paintDisplayable(g, 0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        return image;
    }

    /** The colour at a point of the 176x208 game area. */
    static int pixel(BufferedImage screen, int x, int y) {
        return screen.getRGB(x + Util.gameStartX, y + Util.gameStartY) & 0xffffff;
    }

    /** How many pixels of a colour lie in a rectangle of the game area. */
    static int count(BufferedImage screen, int rgb, int x, int y, int width, int height) {
        int n = 0;
        for (int j = y; j < y + height; j++) {
            for (int i = x; i < x + width; i++) {
                if (pixel(screen, i, j) == rgb) {
                    n++;
                }
            }
        }
        return n;
    }
}
