/*
 * Plays stage 1 by keys through the engine: walking by arrows and digits, jumps, the combo and the
 * rush kick. A walk right then scrolls the map into a scroll lock, where the test fights with
 * Phone.play until the lock lifts and GO is drawn. Moves are checked through the hero's state and
 * position, while the HP bars and GO are checked through counts of yellow pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J9: the hero walks, jumps, attacks, chains the combo into the combo kick, rush kicks and jump
 * attacks; the map scrolls; enemies come from respawn points and attack; the HP bars; the scroll
 * lock holds the map until they are beaten, then GO.
 */
public class PlayStageTest {

    @Test
    public void movesEnemiesScrollLockAndGo() {
        Phone.stage1();
        int y = Cache.batman.y;
        Phone.hold(Phone.UP, 400);
        assertTrue("UP", Cache.batman.y < y);
        y = Cache.batman.y;
        Phone.hold(Phone.digit(8), 400);
        assertTrue("8 walks down", Cache.batman.y > y);
        int x = Cache.batman.x;
        Phone.hold(Phone.digit(6), 600);
        assertTrue("6 walks right", Cache.batman.x > x);
        x = Cache.batman.x;
        Phone.hold(Phone.LEFT, 600);
        assertTrue("LEFT", Cache.batman.x < x);

        x = Cache.batman.x;
        Phone.tap(Phone.digit(3));
        Phone.waitFor("a jump", () -> Cache.batman.objectState == GamePlayer.JUMP && Cache.batman.jumpHeight > 0, 500);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the jump attack", () -> Cache.batman.objectState == GamePlayer.JUMP_ATTACK, 500);
        Phone.waitFor("landing", () -> Cache.batman.objectState == GamePlayer.STAND, 2000);
        assertTrue("3 jumps right", Cache.batman.x > x);
        x = Cache.batman.x;
        Phone.press(Phone.digit(1));
        Phone.waitFor("landing", () -> Cache.batman.objectState == GamePlayer.STAND && Cache.batman.jumpHeight == 0, 2000);
        assertTrue("1 jumps left", Cache.batman.x < x);

        boolean kick = false;
        // Ten quick FIRE taps must each keep the hero in SERIAL_ATTACK; the eleventh is exempt,
        // and the combo kick must follow it.
        for (int i = 0; i < 11; i++) {
            Phone.tap(Phone.FIRE);
            assertTrue("press " + (i + 1) + " chains the combo", i == 10 || Cache.batman.objectState == GamePlayer.SERIAL_ATTACK);
        }
        Phone.waitFor("the combo kick", () -> Cache.batman.objectState == GamePlayer.COMBO_KICK, 500);
        Phone.sleep(300);
        // Two RIGHT taps and FIRE give the rush kick, which must face right.
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the rush kick", () -> Cache.batman.objectState == GamePlayer.RUSH_ATTACK, 500);
        assertEquals(1, Cache.batman.directionHorizon);

        // The first walk keeps the hero's map x and only lines y up with 178; the second then
        // heads for map x 180.
        Phone.walkTo(Phone.mapX(), 178);
        Phone.walkTo(180, 178);
        assertTrue("the map scrolls with the hero", Cache.mapX > 0);
        Phone.waitFor("the scroll lock", () -> Stage.isScrollLock, 5000);
        int mapX = Cache.mapX;
        Phone.waitFor("thugs from the respawn points", () -> Cache.enemyActiveNum > 0, 5000);
        int hp = Cache.batman.hp;
        Phone.waitFor("an enemy attack", () -> Cache.batman.hp < hp, 20000);
        assertTrue("the hero's HP bar", Phone.count(Phone.screen(), 0xffff00, 5, 22, 50, 3) > 0);
        Phone.play("a hit enemy's HP bar", () -> Phone.count(Phone.screen(), 0xffff00, 121, 22, 50, 3) > 0, 30000);
        // While the lock holds, every poll checks mapX against the value taken when it began; the
        // play ends once the lock lifts.
        Phone.play("the lock's enemies beaten", () -> {
            if (Stage.isScrollLock) {
                assertEquals("the lock holds the map", mapX, Cache.mapX);
            }
            return !Stage.isScrollLock;
        }, 60000);
        Phone.waitFor("GO", () -> Phone.count(Phone.screen(), 0xffff00, 132, 82, 24, 12) > 100, 1000);
    }
}
