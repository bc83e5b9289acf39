/*
 * Key 5 opens About, menu state 8, whose screen must show over 200 white pixels in the band from y
 * 40; FIRE returns to menu state 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J7: About shows the credits text; FIRE goes back. */
public class AboutTest {

    @Test
    public void creditsThenBack() {
        Phone.startMenu();
        Phone.press(Phone.digit(5));
        assertEquals(8, Cache.menu.menuState);
        assertTrue("white text on black", Phone.count(Phone.screen(), 0xffffff, 0, 40, 176, 140) > 200);
        Phone.press(Phone.FIRE);
        assertEquals(2, Cache.menu.menuState);
        // The cursor is left at position 4.
        assertEquals(4, Cache.menu.menuPosition);
    }
}
