/*
 * Follows the game from the host's launch through the two splash logos, the one-time loading and
 * the title. It polls Cache's static state with Phone.waitFor and samples pixels of the 176x208
 * game area from Phone.screen. Each wait fails with an AssertionError naming its step once its
 * timeout passes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** J1: the host starts Midlet: two splashes, the one-time loading, the title animation. */
public class LaunchTest {

    @Test
    public void splashesThenLoadingThenTitle() throws Exception {
        Phone.launch();
        // Waiting on logo0 as well keeps the pixel checks from running before the image exists.
        Phone.waitFor("the first splash", () -> Cache.appState == 1 && Cache.menu.menuState == 0 && Cache.menu.logo0 != null, 10000);
        // it is painted in the frame after it is loaded
        Phone.waitFor("the first splash painted", () -> Phone.pixel(Phone.screen(), 2, 2) != 0, 1000);
        BufferedImage splash = Phone.screen();
        assertEquals("white around the logo", 0xffffff, Phone.pixel(splash, 2, 2));
        assertEquals("logo0.png in the middle", 0x202060, Phone.pixel(splash, 88, 104));

        Phone.waitFor("the second logo", () -> Cache.menu.menuState == 14, 5000);
        assertEquals(0x2050a0, Phone.pixel(Phone.screen(), 88, 104));

        Phone.waitFor("the one-time loading", () -> Cache.menu.menuState == 1 && Cache.menu.title != null, 10000);
        assertNotNull("the hero's images", Cache.imgCharacter[0][15]);
        assertNotNull("the last enemy image set", Cache.imgCharacter[7][7]);
        assertNotNull("the sounds", Cache.SOUNDS[Cache.SOUND_NUM - 1]);
        // Only one record is in the store after loading, before any game is saved.
        assertEquals("the options record", 1, Phone.records());

        Phone.waitFor("Press any key to start", () -> Phone.count(Phone.screen(), 0xffffff, 30, 140, 116, 30) > 40, 5000);
        assertTrue("the logo over the title", Phone.count(Phone.screen(), 0xffd000, 28, 104, 120, 30) > 100);
    }
}
