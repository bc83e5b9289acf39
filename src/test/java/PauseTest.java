import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * J14: the right soft key pauses and resumes; hiding the canvas during play pauses too; the host's
 * pause and resume of the MIDlet goes on with the same game.
 */
public class PauseTest {

    @Test
    public void pauseAndResume() throws Exception {
        Phone.stage1();
        Phone.press(Phone.SOFT_RIGHT);
        // 20 is the pause state and 3 is play.
        assertEquals(20, Cache.gameState);
        assertTrue("the PAUSE box", Phone.count(Phone.screen(), 0xc0c0c0, 40, 90, 96, 30) > 1000);
        int x = Cache.batman.x;
        // Holding RIGHT through the pause must leave the hero's x unchanged.
        Phone.hold(Phone.RIGHT, 300);
        assertEquals("nothing moves while paused", x, Cache.batman.x);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, Cache.gameState);

        Display display = Display.getDisplay(Cache.main);
        // Showing another screen hides the canvas, which must pause play.
        display.setCurrent(new Form("call"));
        Phone.waitFor("the pause", () -> Cache.gameState == 20, 2000);
        display.setCurrent(Cache.engine);
        // Showing the canvas again must not resume the game; only a key does.
        Phone.sleep(300);
        assertEquals("still paused when shown again", 20, Cache.gameState);
        Phone.press(Phone.POUND);
        assertEquals("# resumes", 3, Cache.gameState);

        // the host pauses the MIDlet and starts it again: the same game goes on
        Engine engine = Cache.engine;
        // The host's lifecycle calls: startApp after pauseApp must keep the same Engine, and keep
        // it on the display.
        MIDletAccess host = MIDletBridge.getMIDletAccess(Cache.main);
        host.pauseApp();
        host.startApp();
        assertSame(engine, Cache.engine);
        assertSame(engine, display.getCurrent());
        // The kept engine still takes keys.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(20, Cache.gameState);
    }
}
