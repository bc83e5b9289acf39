import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J12: experience from kills, a level-up with its notice and a skill point; key 0 opens the skill
 * screen: LEFT/RIGHT pick, FIRE spends (HP raises max HP and refills it), FIRE without points and 5
 * go back to play.
 */
public class SkillsTest {

    @Test
    public void levelUpAndSpendThePoint() {
        Phone.startMenu();
        Phone.saveNewStage(3, 1, 45, 10, 100);
        Phone.continueGame();
        assertEquals(3, Cache.stageNum);
        assertEquals("the carried level's threshold, as on stage 1", 100, Hero.nextLevelUpExp);
        // Stops at the first change from the saved 45 experience, so one kill has to carry the
        // hero past 100.
        Phone.play("a kill", () -> Hero.experience != 45 || Hero.level > 1, 60000);
        assertEquals("one level up past 100 experience", 2, Hero.level);
        assertEquals(1, Hero.skillMana);
        // The notice counts as shown once more than 100 green pixels fill the 40 by 12 box.
        Phone.waitFor("the skill notice", () -> Phone.count(Phone.screen(), 0x40ff40, 3, 193, 40, 12) > 100, 1000);

        Phone.press(Phone.digit(0));
        assertEquals("the skill screen", 13, Cache.gameState);
        Phone.press(Phone.LEFT);
        assertEquals("LEFT wraps to the last skill", 4, ((Stage) Cache.engine).levelUpPos);
        // From the last skill, 4, three RIGHTs wrap through 0 and 1, so SKILL_HP is 2.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(Hero.SKILL_HP, ((Stage) Cache.engine).levelUpPos);
        Phone.press(Phone.FIRE);
        assertEquals(11, Hero.skillPoint[Hero.SKILL_HP]);
        assertEquals("the HP skill raises max HP", 650, Hero.maxHp);
        assertEquals("and refills it", 650, Cache.batman.hp);
        assertEquals(0, Hero.skillMana);
        // Spending keeps the skill screen open; only FIRE with no points left leaves it.
        assertEquals(13, Cache.gameState);
        Phone.press(Phone.FIRE);
        assertEquals("FIRE without points goes back to play", 3, Cache.gameState);

        Phone.press(Phone.digit(0));
        assertEquals(13, Cache.gameState);
        Phone.press(Phone.digit(5));
        assertEquals("5 goes back to play", 3, Cache.gameState);
    }
}
