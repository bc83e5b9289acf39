/*
 * Checks that sound and speed changes survive a restart. It clears the file record store, changes
 * both on the settings screen, checks that FIRE writes them to record 1, then runs SettingsLaunch
 * in a fresh JVM that reads the same store. That run must show the saved values and frames of
 * about the saved delay.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** J6: sound and speed, written to record 1 on FIRE and in force on the next launch. */
public class SettingsTest {

    /** The speed bars on the settings screen are white, 1 to 3 of them. */
    static int bars(BufferedImage screen) {
        int pixels = Phone.count(screen, 0xffffff, 93, 113, 16, 10);
        // Only 9, 24 and 45 white pixels count as bars; any other count comes back negated, so 30
        // gives -30 and the failure message shows the count.
        return pixels == 9 ? 1 : pixels == 24 ? 2 : pixels == 45 ? 3 : -pixels;
    }

    static void delete(File f) {
        // listFiles gives null for a plain file, which ends the recursion; children go first
        // because a non-empty directory cannot be deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    @Test
    public void settingsAreSavedAndReadOnTheNextLaunch() throws Exception {
        File home = new File(System.getProperty("user.home"));
        // With no stored records, the first launch starts from the defaults checked below.
        delete(new File(home, ".microemulator"));
        Phone.start("--rms", "file");
        Phone.press(Phone.FIRE);
        Phone.press(Phone.digit(4));
        assertEquals(6, Cache.menu.menuState);
        assertEquals("sound on at first", 1, Cache.volume);
        assertEquals(3, bars(Phone.screen()));

        Phone.press(Phone.RIGHT);
        assertEquals("RIGHT on the sound row switches it off", 0, Cache.volume);
        Phone.press(Phone.DOWN);
        assertEquals(1, Cache.menu.menuPage);
        Phone.press(Phone.LEFT);
        // Speed steps among 50, 100 and 150 ms: LEFT from 50 gives 100, then 150, then wraps to
        // 50.
        assertEquals(100, Engine.gameDelay);
        assertEquals(2, bars(Phone.screen()));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals("LEFT past the slowest wraps to the fastest", 50, Engine.gameDelay);
        Phone.press(Phone.RIGHT);
        assertEquals("RIGHT past the fastest wraps to the slowest", 150, Engine.gameDelay);
        assertEquals(1, bars(Phone.screen()));
        Phone.press(Phone.DOWN);
        assertEquals("the two rows wrap", 0, Cache.menu.menuPage);

        Phone.press(Phone.FIRE);
        assertEquals(2, Cache.menu.menuState);
        DataInputStream record = Phone.record(1);
        // The leading boolean is skipped; the byte is the volume, the long the delay.
        record.readBoolean();
        assertEquals(0, record.readByte());
        assertEquals(150, record.readLong());

        Process next = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home.getPath(),
                "-Djava.awt.headless=true", "SettingsLaunch").redirectErrorStream(true).start();
        InputStream out = next.getInputStream();
        // Output is read to its end before waitFor, so the child cannot stall on a full pipe.
        String printed = new String(out.readAllBytes());
        assertTrue(next.waitFor(60, TimeUnit.SECONDS));
        String line = printed.substring(printed.indexOf("settings "));
        // The prefix frame=1 also matches 150, so the frame length is checked in full below.
        assertTrue(line, line.startsWith("settings volume=0 delay=150 bars=1 frame=1"));
        int frame = Integer.parseInt(line.replaceAll("(?s).*frame=(\\d+).*", "$1"));
        assertFalse("frames of about 150 ms: " + frame, frame < 140 || frame > 170);
    }
}
