import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * J4: Continue without a saved game starts a new game; with one, the saved stage from its start,
 * or from the last save point with the saved lives, stats and position.
 */
public class ContinueTest {

    @Test
    public void continueFromNothingFromAStageStartAndFromASavePoint() throws Exception {
        Phone.startMenu();
        Phone.press(Phone.digit(2));
        // A new game opens on stage 0 with gameState 1.
        Phone.waitFor("a new game", () -> Cache.appState == 4 && Cache.gameState == 1, 10000);
        assertEquals(0, Cache.stageNum);

        // SOFT_RIGHT leaves stage 0 for stage 1.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("stage 1", () -> Cache.stageNum == 1 && Cache.gameState == 3, 20000);
        // No save point has been reached yet, so this position must not survive Continue.
        Phone.walkTo(60, 178);
        Phone.toMainMenu();
        Phone.continueGame();
        assertEquals("the saved stage", 1, Cache.stageNum);
        // The pause lets the continued stage settle before positions are read.
        Phone.sleep(300);
        assertEquals("from its start", 0, Cache.mapX);
        assertEquals(18, Cache.batman.x);

        // the box's hidden bonus, then the save point
        Phone.walkTo(100, 197);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the bonus out of the box", () -> Phone.item(Cache.BONUS) != null, 3000);
        Phone.walkTo(Phone.item(Cache.BONUS).x + Cache.mapX, 196);
        Phone.waitFor("the bonus life", () -> Hero.batmanLife == 3, 3000);
        Phone.walkTo(100, 196);
        Phone.walkTo(100, 180);
        Phone.walkTo(138, 180);
        Phone.waitFor("the save", () -> !RmsData.isNewStage, 3000);
        // The record is read right after the save, before the hero moves away.
        int[] saved = savedPosition();
        // The hero walks away from the save point so that a restored position differs from where
        // he stands.
        Phone.walkTo(60, 180);

        Phone.toMainMenu();
        Phone.continueGame();
        Phone.sleep(300);
        assertEquals(1, Cache.stageNum);
        assertEquals("saved lives", 3, Hero.batmanLife);
        assertEquals(1, Hero.level);
        assertEquals(100, Cache.batman.hp);
        assertEquals("the saved map position", saved[0], Cache.mapX);
        assertEquals(saved[1], ((Stage) Cache.engine).checkedObjectColumn);
        assertEquals("the hero where he saved", saved[2], Cache.batman.x);
        assertEquals(saved[3], Cache.batman.y);
    }

    /** mapX, the checked object column and the hero's x and y from the mid-stage save, record 2. */
    static int[] savedPosition() throws Exception {
        DataInputStream in = Phone.record(2);
        // The read skips one byte and 13 ints (53 bytes) to reach mapX, the column and the hero's
        // x and y, in that order.
        in.skipBytes(1 + 13 * 4);
        return new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
    }
}
