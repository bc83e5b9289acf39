import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J4: Continue without a saved game starts a new game. */
public class ContinueTest {

    @Test
    public void continueWithoutSaveStartsANewGame() {
        Phone.startMenu();
        Phone.press(Phone.digit(2));
        Phone.waitFor("stage 0", () -> Cache.appState == 4 && Cache.gameState == 1, 10000);
        assertEquals(0, Cache.stageNum);
        assertEquals(1, Hero.level);
    }
}
