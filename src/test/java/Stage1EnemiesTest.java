import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J9: stage 1's enemies come up and attack: thugs punching, rushing and shooting (26, 27, 28), and
 * their boss (38) shooting, throwing grenades and laying a mine as he comes in.
 */
public class Stage1EnemiesTest {

    static boolean boss() {
        for (Enemy e : Cache.enemies) {
            if (e.isAlive && e.objectKind == Cache.FALCON) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void thugsAndTheirBossAttack() {
        Phone.stage1();
        Attacks.watch();
        Attacks.playUntil(1, () -> Cache.mapX > 500 && Cache.enemyActiveNum == 0 && !Stage.isScrollLock);
        Phone.walkTo(762, 180);
        Phone.waitFor("the save before the boss", () -> !RmsData.isNewStage && Phone.mapX() > 700, 3000);

        // the mine comes only with his first move, as he comes in: come back from the save until it does
        for (int entry = 0; entry < 10 && !Attacks.seen.contains("bullet:5"); entry++) {
            if (entry > 0) {
                Phone.toMainMenu();
                Phone.continueGame();
            }
            Phone.play("the boss", Stage1EnemiesTest::boss, 30000);
            Attacks.takeAttacks(1500);
        }
        assertTrue("a mine as he comes in", Attacks.seen.contains("bullet:5"));
        Attacks.playStage(1);
        Attacks.assertSeen(26, 27, 28, 38);
    }
}
