/*
 * Steps through the main menu's single visible entry with RIGHT and LEFT, telling entries apart by
 * the pixels of the strip that shows them. It then checks that an unmapped key does nothing and
 * that a digit opens its entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

/** J2: the main menu shows one of six entries at a time; LEFT/RIGHT cycle, digits pick. */
public class MainMenuTest {

    /**
     * The strip comes back as ARGB ints with a scan stride of 116, so Arrays.equals compares it
     * pixel by pixel.
     */
    static int[] entry(BufferedImage screen) {
        return screen.getRGB(30, 146 + Util.gameStartY, 116, 16, null, 0, 116);
    }

    @Test
    public void entriesCycleBothWaysAndDigitsPick() {
        Phone.startMenu();
        assertEquals(0, Cache.menu.menuPosition);
        int[] previous = entry(Phone.screen());
        for (int i = 1; i <= 6; i++) {
            Phone.press(Phone.RIGHT);
            assertEquals(i % 6, Cache.menu.menuPosition);
            int[] shown = entry(Phone.screen());
            assertFalse("a new entry is drawn", Arrays.equals(previous, shown));
            previous = shown;
        }
        Phone.press(Phone.LEFT);
        assertEquals("LEFT from the first entry wraps to Exit", 5, Cache.menu.menuPosition);

        Phone.press('a');
        assertEquals("a key the game does not map is ignored", 2, Cache.menu.menuState);
        assertEquals(5, Cache.menu.menuPosition);

        Phone.press(Phone.digit(3));
        assertEquals("3 opens Help directly", 5, Cache.menu.menuState);
        assertEquals(2, Cache.menu.menuPosition);
    }
}
