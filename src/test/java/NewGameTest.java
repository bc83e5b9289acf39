/*
 * Starts a new game from the menu and presses FIRE through stage 0's scene until stage 1 begins.
 * It reads the saved record back, then checks the confirm screen that Start opens while a save
 * exists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J3: 1.Start loads stage 0, whose scene plays into stage 1 with a save; over a saved game the
 * confirm screen comes first: 1 starts over, 2 goes back.
 */
public class NewGameTest {

    @Test
    public void newGameThenConfirmOverTheSave() throws Exception {
        Phone.startMenu();
        Phone.press(Phone.FIRE);
        Phone.waitFor("stage 0", () -> Cache.appState == 4 && Cache.stageNum == 0 && Cache.gameState == 1, 10000);
        assertEquals("the new stage is saved", 2, Phone.records());

        int talks = 0;
        boolean scrolled = false;
        // Each FIRE press advances the scene; the scene must end within 59 presses and must move
        // mapX above zero on the way.
        while (Cache.stageNum == 0) {
            Phone.press(Phone.FIRE);
            talks++;
            scrolled |= Cache.mapX > 0;
            assertTrue("the scene ends", talks < 60);
        }
        assertTrue("the scene scrolls the map", scrolled);
        Phone.waitFor("stage 1", () -> Cache.stageNum == 1 && Cache.gameState == 3, 20000);
        // Loading record 2 into the game's own state shows the save made at stage 1's start.
        Cache.save.setMode((byte) 2);
        Cache.save.load(2);
        assertTrue("stage 1 saved as a new stage", RmsData.isNewStage && Cache.stageNum == 1);

        Phone.toMainMenu();
        Phone.press(Phone.digit(1));
        assertEquals("the confirm screen", 12, Cache.menu.menuState);
        Phone.press(Phone.digit(2));
        assertEquals("2 goes back to the menu", 2, Cache.menu.menuState);
        assertEquals(1, Cache.appState);
        Phone.press(Phone.FIRE);
        assertEquals(12, Cache.menu.menuState);
        Phone.press(Phone.digit(1));
        Phone.waitFor("stage 0 again", () -> Cache.appState == 4 && Cache.stageNum == 0 && Cache.gameState == 1, 10000);
    }
}
