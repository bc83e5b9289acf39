import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J10: bench and poster are scenery; a box breaks into its hidden item; batarang and grenade give
 * 10 throws; the hole costs a life and the hero comes back beside it; the save point saves; health
 * restores HP.
 */
public class ItemsTest {

    static boolean thrown(int kind) {
        for (Bullet b : Cache.bullets) {
            // A bullet's objectState is its kind.
            if (b.isAlive && b.objectState == kind) {
                return true;
            }
        }
        return false;
    }

    /** Walks onto an item until it is taken: after the first lock, thugs can knock him off the way. */
    static void take(int kind, int x, int y) {
        // The item is tried at most 5 times, each with 300 ms for the pickup to register.
        for (int i = 0; i < 5 && Phone.item(kind) != null; i++) {
            Phone.walkTo(x, y);
            Phone.sleep(300);
        }
        assertTrue("item " + kind + " taken", Phone.item(kind) == null);
    }

    /** FIRE until the hero, free of hits, throws one. */
    static void throwOne(int bullet) {
        int count = Hero.weaponCount;
        // At most 10 taps; a tap made while he is being hit throws nothing, so the count is
        // rechecked.
        for (int i = 0; i < 10 && Hero.weaponCount == count; i++) {
            Phone.waitFor("the hero free", () -> Cache.batman.objectState <= GamePlayer.WALK, 5000);
            Phone.tap(Phone.FIRE);
        }
        Phone.waitFor("a throw", () -> thrown(bullet), 1000);
        // Exactly one throw must be spent.
        assertEquals(count - 1, Hero.weaponCount);
    }

    @Test
    public void itemsAndMapObjects() {
        Phone.stage1();
        Phone.walkTo(110, 162);
        // Reaching x 106 or more while still standing or walking shows the bench did not block
        // him.
        assertTrue("walked across the bench to " + Phone.mapX() + " in state " + Cache.batman.objectState,
                Phone.mapX() >= 106 && Cache.batman.objectState <= GamePlayer.WALK);
        assertTrue("bench and poster stay", Phone.item(Cache.BENCH) != null && Phone.item(Cache.POSTER) != null);

        Phone.walkTo(100, 197);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the box to break into its bonus", () -> Phone.item(Cache.BONUS) != null, 3000);
        // The box is gone once it breaks.
        assertEquals(null, Phone.item(Cache.TRASH_SMALL));
        // The item's x plus mapX gives the point to walk to.
        Phone.walkTo(Phone.item(Cache.BONUS).x + Cache.mapX, 196);
        Phone.waitFor("a life more", () -> Hero.batmanLife == 3, 3000);

        Phone.walkTo(100, 196);
        Phone.walkTo(100, 180);
        Phone.walkTo(138, 180);
        // The save point item disappears once it has saved.
        Phone.waitFor("the mid-stage save", () -> !RmsData.isNewStage && Phone.item(Cache.SAVE) == null, 3000);

        Phone.walkTo(138, 174);
        Phone.walkTo(162, 174);
        Phone.waitFor("the batarang", () -> Hero.handWeapon == Cache.BATARANG && Hero.weaponCount == 10, 3000);
        throwOne(Bullet.BULLET_BATARANG);

        Phone.walkTo(186, 180);
        Phone.walkTo(186, 190);
        Phone.waitFor("the fall", () -> Hero.batmanLife == 2, 3000);
        Phone.waitFor("back beside the hole", () -> Cache.gameState == 3 && Cache.batman.objectState == GamePlayer.STAND, 5000);
        MapObject hole = Phone.item(Cache.HOLE);
        // The hero must come back at least 40 px from the hole's x.
        assertTrue("beside the hole", Math.abs(Cache.batman.x - hole.x) >= 40);
        assertEquals("a respawn refills HP and drops the weapon", 0, Hero.weaponCount);

        // He moves to y 170 while keeping his current x.
        Phone.walkTo(Phone.mapX(), 170);
        take(Cache.GRENADE, 222, 170);
        Phone.waitFor("the grenades", () -> Hero.handWeapon == Cache.GRENADE && Hero.weaponCount == 10, 3000);
        throwOne(Bullet.BULLET_GRENADE);
        // A thrown grenade must turn into its blast.
        Phone.waitFor("its blast", () -> thrown(Bullet.BULLET_BOOM), 2000);

        // hit down to half HP, waiting above the health's band so no knock-back slides him onto
        // it, then onto it: the heal outweighs any hits in the same frame; a death starts again
        boolean[] restored = {false};
        // At most 3 attempts; a lost life starts the attempt over.
        for (int i = 0; i < 3 && !restored[0]; i++) {
            Phone.waitFor("play", () -> Cache.gameState == 3, 10000);
            Phone.walkTo(Phone.mapX(), 164);
            // He waits at y 164, above the health, until HP falls to half or less.
            Phone.waitFor("the thugs' hits", () -> Cache.batman.hp <= Hero.maxHp / 2, 60000);
            assertFalse(Phone.item(Cache.HEALTH) == null);
            int lives = Hero.batmanLife;
            // Sampling every 2 ms catches any rise in HP, even if hits take it back down soon
            // after.
            Thread watch = new Thread(() -> {
                int hp = Cache.batman.hp;
                // Sampling stops once a life is lost, since a respawn refills HP without the
                // health item.
                while (!restored[0] && Hero.batmanLife == lives) {
                    restored[0] = Cache.batman.hp > hp;
                    hp = Cache.batman.hp;
                    Phone.sleep(2);
                }
            });
            watch.setDaemon(true);
            watch.start();
            // He walks onto the health at most 5 times, while it is still there and no life is
            // lost.
            for (int j = 0; j < 5 && Phone.item(Cache.HEALTH) != null && Hero.batmanLife == lives; j++) {
                Phone.walkTo(246, 182);
                Phone.sleep(300);
            }
        }
        assertTrue("health restores HP", restored[0]);
    }
}
