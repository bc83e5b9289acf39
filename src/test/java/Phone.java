import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts Midlet in MicroEmulator's headless mode inside the test JVM (system class loader, so the
 * game's static state is readable), sends keys through the canvas and reads the screen back.
 */
class Phone {
    /**
     * Negative codes are the device's arrow, fire and soft keys; POUND is '#', character code 35.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, POUND = 35;

    /** The host starts the MIDlet; extra emulator arguments go before its class name. */
    static void launch(String... arguments) {
        // The extra three slots hold the class-loader option, its value and the MIDlet class name,
        // which must come last.
        String[] all = new String[arguments.length + 3];
        // With the system class loader, the tests read the same static Cache that the game writes.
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

    /** A new game, its first scene skipped with the right soft key: stage 1 in play. */
    static void stage1() {
        startMenu();
        press(FIRE);
        waitFor("stage 0", () -> Cache.appState == 4 && Cache.gameState == 1, 10000);
        // The right soft key skips the scene.
        press(SOFT_RIGHT);
        waitFor("stage 1", () -> Cache.stageNum == 1 && Cache.gameState == 3, 20000);
    }

    /** In play: the in-game menu, Main Menu, yes. */
    static void toMainMenu() {
        press(SOFT_LEFT);
        press(digit(4));
        press(digit(1));
        waitFor("the main menu", () -> Cache.appState == 1 && Cache.menu.menuState == 2, 10000);
    }

    /** In the main menu: Continue, until the saved stage is in play. */
    static void continueGame() {
        press(digit(2));
        // A continued stage may open with a scene (1) or go straight into play (3).
        waitFor("the saved game", () -> Cache.appState == 4 && (Cache.gameState == 3 || Cache.gameState == 1), 20000);
    }

    /**
     * From the main menu, a new-stage save of this stage as RmsData writes it at a stage start:
     * nine lives, full HP, and every skill at the given points.
     */
    static void saveNewStage(int stage, int level, int experience, int skill, int maxHp) {
        // These values match what RmsData writes at a stage start.
        Hero.batmanLife = 9;
        Hero.level = level;
        Hero.experience = experience;
        Hero.skillMana = 0;
        Hero.maxHp = maxHp;
        Cache.batman.hp = maxHp;
        for (int i = 0; i < Hero.skillPoint.length; i++) {
            Hero.skillPoint[i] = (byte) skill;
        }
        Cache.stageNum = stage;
        RmsData.isNewStage = true;
        Cache.save.setMode((byte) 2);
        Cache.save.save(2);
    }

    /** How many records the game's record store holds. */
    static int records() throws Exception {
        // With false, a store the game has not created yet throws instead of being created empty.
        RecordStore store = RecordStore.openRecordStore("BatmanBegins", false);
        int n = store.getNumRecords();
        store.closeRecordStore();
        return n;
    }

    /** A record of the game's record store, to read back. */
    static DataInputStream record(int id) throws Exception {
        // Record ids start at 1: record 1 holds the options and record 2 the game.
        RecordStore store = RecordStore.openRecordStore("BatmanBegins", false);
        byte[] bytes = store.getRecord(id);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /** A map object of this kind in play, or null. */
    static MapObject item(int kind) {
        for (MapObject o : Cache.mapObjects) {
            if (o.isAlive && o.objectKind == kind) {
                return o;
            }
        }
        return null;
    }

    static int digit(int d) {
        // Digit keys send their character code: digit(3) is '0' + 3 = 51.
        return '0' + d;
    }

    /** A press and its release, each followed by two frames. */
    static void press(int key) {
        down(key);
        up(key);
    }

    static void down(int key) {
        Cache.engine.keyPressed(key);
        // Two frames of gameDelay ms each, so the game loop sees the press before its release.
        sleep(2 * Engine.gameDelay);
    }

    static void up(int key) {
        Cache.engine.keyReleased(key);
        sleep(2 * Engine.gameDelay);
    }

    /** One frame down, one up: quick enough to chain attacks. */
    static void tap(int key) {
        Cache.engine.keyPressed(key);
        sleep(Engine.gameDelay);
        Cache.engine.keyReleased(key);
        sleep(Engine.gameDelay);
    }

    static void hold(int key, long millis) {
        Cache.engine.keyPressed(key);
        sleep(millis);
        up(key);
    }

    /**
     * The hero's x on the map. A scroll moves the camera, then the hero (Stage.mapLayerMove): the
     * two are read again until neither changed in between.
     */
    static int mapX() {
        int camera, x;
        do {
            // Reading the two values again guards against a scroll between the reads, which would
            // count its step twice or not at all.
            camera = Cache.mapX;
            x = Cache.batman.x;
        } while (camera != Cache.mapX || x != Cache.batman.x);
        return x + camera;
    }

    /**
     * Walks the hero to within 16 pixels of a map x and 4 of a y. A walk key released within the
     * frames of its combo window walks on to the window's end, so no step is shorter than that.
     */
    static void walkTo(int x, int y) {
        // y is set first, then x. The combo windows are 3 frames vertically and 9 horizontally.
        walk(() -> Cache.batman.y, y, 4, UP, DOWN, 3);
        walk(Phone::mapX, x, 16, LEFT, RIGHT, 9);
    }

    private static void walk(IntSupplier at, int target, int near, int less, int more, int window) {
        if (Math.abs(target - at.getAsInt()) > near) {
            boolean forward = target > at.getAsInt();
            // The walk stops 4 px short of the target, as the hero walks on for the rest of the
            // window.
            holdUntil(forward ? more : less, window, () -> forward ? at.getAsInt() >= target - 4 : at.getAsInt() <= target + 4);
        }
    }

    /** Holds a walk key; a press the hero could not take (attacking, hit) is made again. */
    private static void holdUntil(int key, int frames, BooleanSupplier arrived) {
        long end = System.currentTimeMillis() + 15000;
        // Starting at -10 lets the first pass press at once (timer + 10 > 2) and lets a hero who
        // is already there stop straight away.
        long pressed = -10;
        // The walk also stops when play leaves state 3, such as for a scene or a pause.
        while (Cache.gameState == 3 && !(Engine.timer - pressed > frames && arrived.getAsBoolean())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out walking: " + state());
            }
            // The key is pressed again only when the hero stands idle with nothing queued, and at
            // least three frames after the last press.
            if (Cache.batman.objectState == GamePlayer.STAND && Cache.batman.nextObjectState == GamePlayer.NO_STATE
                    && Engine.timer - pressed > 2) {
                Cache.engine.keyPressed(key);
                pressed = Engine.timer;
            }
            sleep(10);
        }
        up(key);
    }

    /** The nearest enemy on screen, or null. */
    static Enemy nearestEnemy() {
        Enemy near = null;
        for (Enemy e : Cache.enemies) {
            // On screen means x is between -10 and 186: the 176 px width with a 10 px margin.
            if (e.isAlive && e.hp > 0 && e.x > -10 && e.x < 186
                    && (near == null || Math.abs(e.x - Cache.batman.x) < Math.abs(near.x - Cache.batman.x))) {
                near = e;
            }
        }
        return near;
    }

    /** One move of a plain player: walks on, or lines up with the nearest enemy and punches it. */
    static void fight() {
        Enemy near = nearestEnemy();
        if (near == null) {
            // With enemies active but none on screen, the hero walks left; otherwise right, on
            // through the stage.
            step(Cache.enemyActiveNum > 0 ? LEFT : RIGHT, 150);
            return;
        }
        int dy = near.y - Cache.batman.y;
        int dx = near.x - Cache.batman.x;
        // The hero lines up within 4 px vertically before closing in.
        if (Math.abs(dy) > 4) {
            hold(dy < 0 ? UP : DOWN, 60);
        } else if (!near.isHitable && near.objectState == GamePlayer.WALK && Cache.batman.y <= Cache.moveableY + 1) {
            // a charging enemy lines up from below and never reaches a hero on the band's top edge: step down
            hold(DOWN, 150);
        } else if (Math.abs(dx) > 30) {
            step(dx < 0 ? LEFT : RIGHT, 100);
        } else {
            // A tap toward the enemy turns the hero to face it; four quick FIRE taps then chain
            // punches.
            tap(dx < 0 ? LEFT : RIGHT);
            for (int i = 0; i < 4; i++) {
                tap(FIRE);
            }
        }
    }

    /**
     * Walks LEFT or RIGHT as a player who sees what is ahead on his band: before a hole, or when a
     * box or bench stops him, he steps up out of the band (down at the top of the street).
     */
    static void step(int key, long millis) {
        // The hero sidesteps up, unless he is within 8 px of the band's top, then down.
        int sidestep = Cache.batman.y > Cache.moveableY + 8 ? UP : DOWN;
        MapObject hole = item(Cache.HOLE);
        if (hole != null) {
            int ahead = key == RIGHT ? hole.x - Cache.batman.x : Cache.batman.x - hole.x;
            // A hole counts when it is less than 60 px ahead and overlaps the hero's band
            // vertically.
            if (ahead > -hole.collisionhalfWidth && ahead < 60 && Cache.batman.y >= hole.y - hole.yHeight - 4
                    && Cache.batman.y <= hole.y + Cache.batman.yHeight + 4) {
                hold(sidestep, 150);
                return;
            }
        }
        int from = mapX();
        hold(key, millis);
        // If the hero did not move and is still only standing or walking, something blocks him.
        if (mapX() == from && Cache.gameState == 3 && Cache.batman.objectState <= GamePlayer.WALK) {
            hold(sidestep, 150);
        }
    }

    /** Plays on until the condition holds: fights, reads talks, retries. */
    static void play(String what, BooleanSupplier until, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out playing until " + what + ": " + state());
            }
            if (Cache.appState == 4 && Cache.gameState == 3) {
                fight();
            } else if (Cache.appState == 4 && (Cache.gameState == 1 || Cache.gameState == 14)) {
                press(FIRE);
            } else {
                sleep(20);
            }
        }
    }

    /** Where the game stands, for a failure's message. */
    static String state() {
        StringBuilder s = new StringBuilder("stage " + Cache.stageNum + ", game state " + Cache.gameState + ", map x "
                + Cache.mapX + ", lock " + Stage.isScrollLock + ", hero " + Cache.batman.x + "," + Cache.batman.y + " state "
                + Cache.batman.objectState + " hp " + Cache.batman.hp + " lives " + Hero.batmanLife + ", enemies " + Cache.enemyActiveNum);
        for (Enemy e : Cache.enemies) {
            if (e.isAlive) {
                s.append(" [" + e.objectKind + " " + e.x + "," + e.y + " state " + e.objectState + " hp " + e.hp + "]");
            }
        }
        return s.toString();
    }

    /**
     * Polls every 10 ms; the AssertionError makes JUnit report a timeout as a failure.
     */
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
            // An interrupted sleep fails the test instead of cutting the wait short.
            throw new AssertionError(e);
        }
    }

    /** The phone's screen as the emulator paints it. */
    static BufferedImage screen() {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // The whole display is painted; pixel() shifts into the game area by gameStartX and
        // gameStartY.
        BufferedImage image = new BufferedImage(display.getFullWidth(), display.getFullHeight(), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        display.paintDisplayable(g, 0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        return image;
    }

    /** The colour at a point of the 176x208 game area. */
    static int pixel(BufferedImage screen, int x, int y) {
        // The mask drops alpha so that colours compare as 0xRRGGBB.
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
