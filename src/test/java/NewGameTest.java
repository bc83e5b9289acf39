import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** J3: 1.Start loads stage 0; over a saved game the confirm screen comes first: 1 starts over, 2 goes back. */
public class NewGameTest {

    static int records() throws Exception {
        RecordStore store = RecordStore.openRecordStore("BatmanBegins", false);
        int n = store.getNumRecords();
        store.closeRecordStore();
        return n;
    }

    @Test
    public void newGameThenConfirmOverTheSave() throws Exception {
        Phone.startMenu();
        Phone.press(Phone.FIRE);
        Phone.waitFor("stage 0", () -> Cache.appState == 4 && Cache.stageNum == 0 && Cache.gameState == 1, 10000);
        assertEquals("the new stage is saved", 2, records());

        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("stage 1", () -> Cache.stageNum == 1 && Cache.gameState == 3, 20000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.digit(4));
        Phone.press(Phone.digit(1));
        Phone.waitFor("the main menu", () -> Cache.appState == 1 && Cache.menu.menuState == 2, 10000);

        Phone.press(Phone.digit(1));
        assertEquals("the confirm screen", 12, Cache.menu.menuState);
        Phone.press(Phone.digit(2));
        assertEquals("2 goes back to the menu", 2, Cache.menu.menuState);
        assertEquals(1, Cache.appState);
        Phone.press(Phone.FIRE);
        assertEquals(12, Cache.menu.menuState);
        Phone.press(Phone.digit(1));
        Phone.waitFor("stage 0 again", () -> Cache.appState == 4 && Cache.stageNum == 0 && Cache.gameState == 1, 10000);
    }
}
