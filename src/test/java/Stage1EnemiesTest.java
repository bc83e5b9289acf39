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
        Attacks.playUntil(1, () -> Cache.mapX > 500 && Cache.enemyActiveNum == 0 && !Stage.isScrollLock);
        Phone.walkTo(762, 180);
        Phone.waitFor("the save before the boss", () -> !RmsData.isNewStage && Phone.mapX() > 700, 3000);

        Attacks.replayEntrance(Cache.FALCON, "bullet:5", 1500);
        Attacks.playStage(1);
        Attacks.assertSeen(26, 27, 28, 38);
    }
}
