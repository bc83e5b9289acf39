/*
 * Saves known values through a fresh RmsData, clears them, loads them back and compares them, for
 * a mid-stage save, a new-stage save and the options record. Record sizes are read through
 * Phone.record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** RmsData's records written and read back: a mid-stage save, a new-stage save, the options. */
public class SaveRecordTest {

    @Test
    public void recordsReadBackAsWritten() throws Exception {
        Phone.start();
        RmsData save = new RmsData("BatmanBegins");
        save.setMode((byte) 2);
        // No record 2 exists yet, so load reports false.
        assertFalse("no game saved yet", save.load(2));

        Hero.batmanLife = 3;
        Hero.experience = 77;
        Hero.level = 4;
        Cache.batman.hp = 123;
        Hero.maxHp = 250;
        Cache.stageNum = 5;
        Hero.skillMana = 2;
        Hero.skillPoint = new byte[] {1, 2, 3, 4, 5, 6};
        Cache.mapX = 480;
        ((Stage) Cache.engine).checkedObjectColumn = 55;
        Cache.batman.x = 90;
        Cache.batman.y = 150;
        Cache.characterIdentity = new byte[] {21, 29, 35, 0, 0};
        Cache.optionImage = new Image[7];
        Cache.optionImage[1] = Cache.load;
        Cache.optionImage[3] = Cache.load;
        RmsData.isNewStage = false;
        save.save(2);
        assertEquals("flag, 13 stats, 4 position ints, 5 characters, 6 items", 1 + 13 * 4 + 4 * 4 + 5 * 4 + 6 * 4, Phone.record(2).available());

        // Everything is zeroed so only the load can bring the values back; isNewStage is set true
        // to show that the load takes it from the record's flag.
        Hero.batmanLife = 0;
        Hero.experience = Hero.level = Cache.batman.hp = Hero.maxHp = Cache.stageNum = Hero.skillMana = 0;
        Hero.skillPoint = new byte[6];
        Cache.mapX = Cache.batman.x = Cache.batman.y = 0;
        ((Stage) Cache.engine).checkedObjectColumn = 0;
        RmsData.isNewStage = true;
        assertTrue(save.load(2));
        assertFalse(RmsData.isNewStage);
        assertArrayEquals(new int[] {3, 77, 4, 123, 250, 5, 2},
                new int[] {Hero.batmanLife, Hero.experience, Hero.level, Cache.batman.hp, Hero.maxHp, Cache.stageNum, Hero.skillMana});
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, Hero.skillPoint);
        assertArrayEquals(new int[] {480, 55, 90, 150},
                new int[] {Cache.mapX, ((Stage) Cache.engine).checkedObjectColumn, Cache.batman.x, Cache.batman.y});
        // Slots 1 and 3 of optionImage were set, so only entries 1 and 3 of the item load list
        // come back nonzero.
        assertArrayEquals("characters to load again", new int[] {21, 29, 35, 0, 0}, Cache.characterReLoadInfo);
        assertArrayEquals("item images to load again", new int[] {0, 10, 0, 3, 0, 0}, Cache.optionImageLoadInfo);

        // With isNewStage true the record ends after the flag and the 13 stat ints, 53 bytes
        // against 113, and loading it leaves mapX untouched.
        RmsData.isNewStage = true;
        Cache.stageNum = 6;
        save.save(2);
        assertEquals("a new-stage save stops after the skills", 1 + 13 * 4, Phone.record(2).available());
        Cache.stageNum = 0;
        assertTrue(save.load(2));
        assertEquals(6, Cache.stageNum);
        assertEquals("the position is left alone", 480, Cache.mapX);

        // The options record holds volume and gameDelay; both are changed after the save, so the
        // load must restore them.
        Cache.volume = 0;
        Engine.gameDelay = 100;
        save.setMode((byte) 1);
        save.save(1);
        Cache.volume = 1;
        Engine.gameDelay = 50;
        assertTrue(save.load(1));
        assertEquals(0, Cache.volume);
        assertEquals(100, Engine.gameDelay);
    }
}
