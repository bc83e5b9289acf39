import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * J11: from a new game every stage loads in turn from its new-stage save: scenes talk or are
 * skipped with the right soft key, each stage's last script saves and loads the next, and after
 * stage 9 the game returns to the main menu.
 */
public class StagesTest {

    /** Record 2 as RmsData writes it: its new-stage flag and stage. */
    static boolean savedNewStage(int stage) throws Exception {
        DataInputStream in = Phone.record(2);
        boolean newStage = in.readBoolean();
        // Five ints lie between the new-stage flag and the stage number.
        in.skipBytes(5 * 4);
        return newStage && in.readInt() == stage;
    }

    /** Plays the stage until its end script has loaded the next one, saved as a new stage. */
    static void playThrough(int stage) throws Exception {
        assertEquals(stage, Cache.stageNum);
        // Stops once the stage number changes or the game leaves app state 4, within four minutes.
        Phone.play("stage " + stage + "'s end", () -> Cache.stageNum != stage || Cache.appState != 4, 240000);
        // Stage 9 loads no next stage; the main menu follows it instead.
        if (stage < 9) {
            Phone.waitFor("stage " + (stage + 1), () -> Cache.appState == 4 && (Cache.gameState == 1 || Cache.gameState == 3), 20000);
            assertTrue("stage " + (stage + 1) + " saved as a new stage", savedNewStage(stage + 1));
        }
    }

    @Test
    public void allTenStagesInTurn() throws Exception {
        Phone.startMenu();
        Phone.press(Phone.FIRE);
        Phone.waitFor("stage 0", () -> Cache.appState == 4 && Cache.gameState == 1, 10000);
        assertTrue(savedNewStage(0));
        playThrough(0);
        playThrough(1);
        // The right soft key here ends with stage 3 loaded, so stage 2 is not played through.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("stage 2 skipped", () -> Cache.stageNum == 3 && Cache.gameState == 3, 20000);
        assertTrue(savedNewStage(3));

        // on from stage 3 with a stronger hero: the saved game of a player who has trained
        Phone.toMainMenu();
        Phone.saveNewStage(3, 10, 0, 10, 2000);
        Phone.continueGame();
        for (int stage = 3; stage <= 9; stage++) {
            playThrough(stage);
        }
        Phone.waitFor("the main menu after stage 9", () -> Cache.appState == 1 && Cache.menu.menuState == 2, 20000);
    }
}
