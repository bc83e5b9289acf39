import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J11: the enemies of stages 3 to 9, loaded as their stages load them, each carry out each of their
 * attacks against the hero: blades, shuriken, guns, rockets, clubs, boxes, rush, rising bullets,
 * claws, syringe, gas and the steel drop.
 */
public class EnemyAttacksTest {

    static void stage(int stage, int... kinds) {
        // This writes a stage-start save so that Continue loads the given stage.
        Phone.saveNewStage(stage, 1, 0, 10, 30000);
        Phone.continueGame();
        if (stage == 9) {
            Attacks.replayEntrance(Cache.FLASS, "39:9", 15000);
            // the boss (40) alone, the hero standing at the right edge: each of his routes gives its
            // side count (Ai.enemyPositionInfo) back, so the two count at most one more than before.
            // His first steel drop may come as the hero walks there: it is watched from his entrance.
            Attacks.playUntil(9, () -> Attacks.present(Cache.SCARECROW));
            // passive is set before the walk, so a steel drop that comes during it is recorded.
            Attacks.passive = true;
            Phone.walkTo(Cache.mapX + 172, Cache.batman.y);
            byte[] side = Cache.enemyAi.enemyPositionInfo;
            // This is the side count taken before the boss's routes, to compare with after.
            int before = side[0] + side[1];
            // Nothing ends the wait early: the boss runs his routes for the full 40 s.
            Attacks.takeAttacks(40000, () -> false);
            assertTrue("routes one enemy holds: " + (side[0] + side[1] - before), side[0] + side[1] - before <= 1);
        }
        Attacks.playStage(stage);
        Attacks.assertSeen(kinds);
        Phone.waitFor("the next stage or the menu", () -> Cache.appState == 1 || Cache.gameState == 1 || Cache.gameState == 3, 20000);
        // If still in the game, the test goes back to the main menu so the next stage can be
        // continued.
        if (Cache.appState == 4) {
            Phone.press(Phone.SOFT_RIGHT);
            Phone.play("play within reach of the in-game menu", () -> Cache.gameState == 3, 20000);
            Phone.toMainMenu();
        }
    }

    @Test
    public void everyKindUsesItsAttacks() {
        Phone.startMenu();
        Attacks.watch();
        stage(3, 29, 30, 35, 36);
        stage(5, 30, 35, 37);
        stage(7, 32, 33);
        stage(9, 39, 40);
    }
}
