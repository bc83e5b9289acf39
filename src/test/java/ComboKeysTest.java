import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Stage.playActionKeyControl's rules: a rush kick needs two taps the same way within the 9-frame
 * window; a walk tapped within the window runs to its end, a held one stops when let go; presses
 * too slow do not chain into the combo kick.
 */
public class ComboKeysTest {

    static void stand() {
        Phone.waitFor("the hero to stand", () -> Cache.batman.objectState == GamePlayer.STAND
                && Cache.batman.nextObjectState == GamePlayer.NO_STATE, 3000);
        // The pause lets any earlier tap's 9-frame window run out, so it cannot chain into the
        // next test.
        Phone.sleep(600);
    }

    /** Attacks after the given taps; true when that gave a rush kick rather than a punch. */
    static boolean rushAfter(int... keys) {
        stand();
        for (int key : keys) {
            Phone.tap(key);
        }
        Phone.tap(Phone.FIRE);
        Phone.waitFor("an attack", () -> Cache.batman.objectState == GamePlayer.SERIAL_ATTACK
                || Cache.batman.objectState == GamePlayer.RUSH_ATTACK, 1000);
        return Cache.batman.objectState == GamePlayer.RUSH_ATTACK;
    }

    @Test
    public void comboAndRushRules() {
        Phone.stage1();
        stand();
        Phone.tap(Phone.RIGHT);
        // The 700 ms gap makes the next tap too far from this one.
        Phone.sleep(700);
        assertFalse("taps too far apart", rushAfter(Phone.RIGHT));
        assertFalse("taps two ways", rushAfter(Phone.LEFT, Phone.RIGHT));
        assertFalse("a vertical step in between", rushAfter(Phone.RIGHT, Phone.UP));

        stand();
        int x = Cache.batman.x;
        Phone.tap(Phone.LEFT);
        Phone.sleep(700);
        // The walk must cover at least 28 px after a single tap.
        assertTrue("a tapped walk runs to the window's end", x - Cache.batman.x >= 28);
        // The key is pressed and released directly so it is held far longer than a tap.
        Cache.engine.keyPressed(Phone.LEFT);
        Phone.sleep(700);
        Cache.engine.keyReleased(Phone.LEFT);
        Phone.sleep(100);
        x = Cache.batman.x;
        Phone.sleep(300);
        // After release and 100 ms to settle, at most 4 px of drift is allowed over 300 ms.
        assertTrue("a held walk stops when let go", Math.abs(Cache.batman.x - x) <= 4);

        stand();
        boolean kick = false;
        for (int i = 0; i < 11; i++) {
            Phone.press(Phone.FIRE);
            // The state is checked after every press, since a combo kick would not last to the end
            // of the loop.
            kick |= Cache.batman.objectState == GamePlayer.COMBO_KICK;
        }
        assertFalse("slow presses do not chain into the combo kick", kick);
    }
}
