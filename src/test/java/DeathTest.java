import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * J15: HP at 0 or a fall spends a life and the hero drops back in, knocking the enemies down; with
 * no life left the retry panel: retry gives 2 lives, giving up ends in game over and the menu.
 */
public class DeathTest {

    /**
     * Walks into the hole beside the first lock until a life is gone; a hit that throws the hero
     * over the hole's edge is walked again.
     */
    static void fall() {
        int lives = Hero.batmanLife;
        long end = System.currentTimeMillis() + 30000;
        // The loop ends when the life count changes in either direction.
        while (Hero.batmanLife == lives) {
            assertTrue("a fall", System.currentTimeMillis() < end);
            // The hero is only steered in play while standing or walking; a hit state would
            // swallow the walk.
            if (Cache.gameState == 3 && Cache.batman.objectState <= GamePlayer.WALK) {
                Phone.walkTo(186, 180);
                Phone.walkTo(186, 190);
            }
            Phone.sleep(100);
        }
    }

    @Test
    public void livesRetryAndGameOver() {
        Phone.stage1();
        Phone.walkTo(190, 178);
        Phone.waitFor("the thugs", () -> Cache.enemyActiveNum > 0, 5000);
        // The test waits up to 90 s for the thugs to bring HP to 0, which is gameState 19.
        Phone.waitFor("HP at 0", () -> Cache.gameState == 19, 90000);
        assertEquals("a life spent", 1, Hero.batmanLife);
        Phone.waitFor("the drop-in", () -> Cache.gameState == 3, 3000);
        for (Enemy e : Cache.enemies) {
            // Every living enemy must be down or about to go down.
            assertTrue("enemies knocked down", !e.isAlive || e.objectState == GamePlayer.DOWN || e.nextObjectState == GamePlayer.DOWN);
        }
        assertEquals(Hero.maxHp, Cache.batman.hp);

        // From 1 life, the first fall leaves 0 and the second, with none left, brings the retry
        // panel.
        fall();
        fall();
        Phone.waitFor("the retry panel", () -> Cache.gameState == 14, 5000);
        assertTrue(Stage.isRetry);
        Phone.press(Phone.RIGHT);
        // RIGHT selects giving up, and LEFT below goes back to retry.
        assertTrue(!Stage.isRetry);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("retry: 2 lives", 2, Hero.batmanLife);
        Phone.waitFor("play again", () -> Cache.gameState == 3, 3000);

        // From 2 lives, three falls again reach the retry panel.
        fall();
        fall();
        fall();
        Phone.waitFor("the retry panel", () -> Cache.gameState == 14, 5000);
        Phone.press(Phone.RIGHT);
        // FIRE stays down through the screen checks and is released only afterwards.
        Phone.down(Phone.FIRE);
        assertTrue("game over", Cache.appState == 4 && Cache.gameState == 5);
        long shown = Engine.timer;
        BufferedImage screen = Phone.screen();
        // The 60-pixel band around centerY must hold more than 50 full rows' worth of black.
        assertTrue("a black band", Phone.count(screen, 0, 0, Cache.centerY - 30, Cache.gameWidth, 60) > Cache.gameWidth * 50);
        assertTrue("GAME OVER in white", Phone.count(screen, 0xffffff, 0, Cache.centerY - 30, Cache.gameWidth, 60) > 20);
        Phone.up(Phone.FIRE);
        Phone.waitFor("game over, then the menu", () -> Cache.appState == 1 && Cache.menu.menuState == 2, 5000);
        // The timer is measured from the first check, so game over lasts at least 4 frames.
        assertTrue("game over held for some frames", Engine.timer - shown >= 4);
    }
}
