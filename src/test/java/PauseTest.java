import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** J14: the right soft key pauses and resumes; hiding the canvas during play pauses too. */
public class PauseTest {

    @Test
    public void pauseAndResume() {
        Phone.stage1();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(20, Cache.gameState);
        assertTrue("the PAUSE box", Phone.count(Phone.screen(), 0xc0c0c0, 40, 90, 96, 30) > 1000);
        int x = Cache.batman.x;
        Phone.hold(Phone.RIGHT, 300);
        assertEquals("nothing moves while paused", x, Cache.batman.x);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, Cache.gameState);

        Display display = Display.getDisplay(Cache.main);
        display.setCurrent(new Form("call"));
        Phone.waitFor("the pause", () -> Cache.gameState == 20, 2000);
        display.setCurrent(Cache.engine);
        Phone.sleep(300);
        assertEquals("still paused when shown again", 20, Cache.gameState);
        Phone.press(Phone.POUND);
        assertEquals("# resumes", 3, Cache.gameState);
    }
}
