/*
 * Two RIGHT presses and FIRE open Help, menu state 5. In it, menuPage 0 is the key image, which
 * has a grey pixel at 88,104, and pages 1 to 5 are text pages. The test checks wrapping both ways,
 * FIRE back to state 2, and a fresh start on the next visit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** J5: Help: the key image, then five text pages stepped with RIGHT/LEFT and wrapping; FIRE back; a second visit starts over. */
public class HelpTest {

    @Test
    public void pagesStepAndWrap() {
        Phone.startMenu();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(5, Cache.menu.menuState);
        assertEquals(0, Cache.menu.menuPage);
        assertEquals("page 0 shows 02keyconfig.png", 0x404040, Phone.pixel(Phone.screen(), 88, 104));

        for (int page = 1; page <= 5; page++) {
            Phone.press(Phone.RIGHT);
            assertEquals(page, Cache.menu.menuPage);
            // The text page's script index lags menuPage by one, because the key image takes
            // menuPage 0.
            assertEquals("text page " + page, page - 1, Cache.scriptParseCount);
            assertNotEquals(0x404040, Phone.pixel(Phone.screen(), 88, 104));
        }
        Phone.press(Phone.RIGHT);
        assertEquals("RIGHT after the last page wraps to the key image", 0, Cache.menu.menuPage);
        Phone.press(Phone.LEFT);
        assertEquals("LEFT from the key image wraps to the last page", 5, Cache.menu.menuPage);
        // Wrapping LEFT lands on the last text page, so the script index is 4, not 5.
        assertEquals(4, Cache.scriptParseCount);
        Phone.press(Phone.LEFT);
        assertEquals(4, Cache.menu.menuPage);

        Phone.press(Phone.FIRE);
        assertEquals(2, Cache.menu.menuState);

        // FIRE reopens Help, and one RIGHT must load text page 0 rather than the page shown when
        // Help was left.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        assertEquals("a second visit starts at the first text page", 0, Cache.scriptParseCount);
    }
}
