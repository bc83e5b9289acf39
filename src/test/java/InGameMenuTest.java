/*
 * Opens the in-game menu, game state 6, with SOFT_LEFT in stage 1 and works through its five
 * entries. It checks cursor wrapping, Help and its pages, Sound off with its save to record 1, and
 * the Main Menu and Exit confirms declined with key 2. Key 1 then continues the game. Last, Exit
 * is confirmed and the MIDlet must end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J13: the in-game menu: Continue, Help, Sound (saved), Main Menu and Exit with their confirms. */
public class InGameMenuTest {

    @Test
    public void fiveEntries() throws Exception {
        Phone.stage1();
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("the menu", 6, Cache.gameState);
        Stage stage = (Stage) Cache.engine;
        Phone.press(Phone.UP);
        assertEquals("UP wraps to Exit", 4, stage.inMenuPosition);
        // Two DOWN presses from 4 wrap through 0 to 1.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(1, stage.inMenuPosition);
        Phone.press(Phone.FIRE);
        assertEquals("Help", 15, Cache.gameState);
        Phone.press(Phone.RIGHT);
        assertEquals(1, stage.helpPage);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(6, Cache.gameState);
        // Key 2 picks Help straight from the menu.
        Phone.press(Phone.digit(2));
        Phone.press(Phone.RIGHT);
        assertEquals("a second visit starts at the first text page", 0, Cache.scriptParseCount);
        Phone.press(Phone.FIRE);
        assertEquals(6, Cache.gameState);

        Phone.press(Phone.digit(3));
        assertEquals("Sound off", 0, Cache.volume);
        // Record 1 holds a boolean before the volume byte, which must now read 0.
        DataInputStream options = Phone.record(1);
        options.readBoolean();
        assertEquals("saved to record 1", 0, options.readByte());

        Phone.press(Phone.digit(4));
        assertEquals("Main Menu asks", 17, Cache.gameState);
        Phone.press(Phone.digit(2));
        assertEquals(6, Cache.gameState);
        Phone.press(Phone.digit(5));
        assertEquals("Exit asks", 18, Cache.gameState);
        Phone.press(Phone.digit(2));
        assertEquals(6, Cache.gameState);
        Phone.press(Phone.digit(1));
        assertEquals("Continue", 3, Cache.gameState);

        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.digit(5));
        // Key 5 asks to exit, and holding key 1 confirms where key 2 above declined.
        Phone.down(Phone.digit(1));
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Cache.main, 5000);
        assertTrue(MIDletBridge.getCurrentMIDlet() != Cache.main);
    }
}
