import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J9: stage 1's enemies come up and attack: thugs punching, rushing and shooting (26, 27, 28), and
 * their boss (38) shooting, throwing grenades and laying a mine as he comes in.
 */
public class Stage1EnemiesTest {

    @Test
    public void thugsAndTheirBossAttack() {
        Phone.stage1();
        Attacks.watch();
        // Stops once the view is past 500 with no enemy active and scrolling free.
        Attacks.playUntil(1, () -> Cache.mapX > 500 && Cache.enemyActiveNum == 0 && !Stage.isScrollLock);
        // the save before the boss, onto its band from below, so that each replay starts there
        for (int i = 0; i < 5 && (Phone.mapX() < 700 || Phone.item(Cache.SAVE) != null); i++) {
            Phone.walkTo(700, 196);
            Phone.walkTo(700, 180);
            Phone.walkTo(762, 180);
            Phone.sleep(300);
        }
        assertTrue("the save before the boss", Phone.item(Cache.SAVE) == null && !RmsData.isNewStage);

        Attacks.replayEntrance(Cache.FALCON, "bullet:5", 1500);
        Attacks.playStage(1);
        Attacks.assertSeen(26, 27, 28, 38);
    }
}
