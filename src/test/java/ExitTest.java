/*
 * Starts the main menu and checks that the current MIDlet is the game's own. It then moves LEFT,
 * holds FIRE and waits up to five seconds for another MIDlet to be current.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J8: 6.Exit ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Phone.startMenu();
        assertSame(Cache.main, MIDletBridge.getCurrentMIDlet());
        Phone.press(Phone.LEFT);
        Phone.down(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Cache.main, 5000);
        assertNotSame(Cache.main, MIDletBridge.getCurrentMIDlet());
    }
}
