/*
 * Runs the front end: two timed logo screens, an animated title, a main menu, and the Settings,
 * Help, About and new-game confirmation pages, chosen by menuState. keyControl handles each key
 * press, logicControl advances timers and the title animation once per tick and flushes the
 * screen, and drawControl paints the current state. loadMenu(true) loads shared images and starts
 * at the first logo. When the logos end, controlLogo builds the shared game object pools, opens
 * the record store, loads sounds and the title art, and the title animation then hands off to the
 * main menu. Most shared state is in static fields of Cache, which this class fills and reads.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu
{
    /**
     * Current screen, one of the Cache.MENU_* codes; keyControl, logicControl and drawControl each
     * switch on it, and a state a method has no case for is ignored by that method.
     */
    byte menuState;
    /**
     * Selected main menu entry, 0 (Start) to 5 (Exit); left and right wrap it, and it is kept
     * across visits to sub-pages.
     */
    byte menuPosition;
    /**
     * Page or row index for the current sub-screen: the Help page, or the highlighted Settings
     * row, which logicControl uses directly as an index into Cache.option.
     */
    byte menuPage;
    /**
     * 2 * 15 = 30, the pause in milliseconds that loadCompressedPng takes after each decoded
     * image.
     */
    private static final int TITLE_ST_TIME_200 = 2 * 15;
    private static final int TITLE_IMAGE_COUNT = 10;
    private static final int COPY_RIGHT_INDEX = 5;
    static final int SOUND_MENU_IN = 1;
    private static final int MENU_NAV_INDEX = 5;
    private static final int ARROW_BIG_INDEX = 4;
    private static final int BEGINS_INDEX = 2;
    private static final int BATMAN_LABEL_INDEX = 1;
    private static final int BAT_LOGO_INDEX = 3;
    private static final int ENTIRE_PLAYABLE_INDEX = 4;
    private static final int BATMAN_MENU_BACK_INDEX = 0;
    private static final int RESPAWN_INFO_COUNT = 6;
    private static final int MAX_CONCURRENT_RESPAWN_COUNT = 4;
    private static final byte MENU_POS_NEW_GAME = 0;
    private static final byte MENU_POS_CONTINUE = 1;
    private static final byte MENU_POS_HOWTO = 2;
    private static final byte MENU_POS_OPTION = 3;
    private static final byte MENU_POS_CREDIT = 4;
    private static final byte MENU_POS_EXIT = 5;
    
    Image logo;
    Image logo0;
    Image[] title;
    /**
     * Title animation phase: 0 starts it, 1 scrolls the background, 2 to 7 count idle ticks, 8
     * slides the two labels and 9 holds the final layout; drawTitle reveals more as the phase
     * rises past 2, 6 and 8.
     */
    private int titleAniTimer;
    /**
     * Y of the top edge of the title background image; controlTitle moves it and snaps it into
     * place.
     */
    int titleStart;
    private Sprite batLogo;
    private Sprite batmanLabel;
    private Sprite beginsLabel;
    private static final byte PAGE_LINE_COUNT = 7;
    
    /**
     * Routes a key to the handler for the current screen and returns that handler's result, false
     * when nothing was done. On the title, a key code above 1 skips the animation once it has
     * begun (timer above 0): setting the timer to 9 and calling controlTitle snaps the background
     * and labels to their final places before the main menu appears.
     */
    boolean keyControl(final int keyCode) {
        boolean bContinue = false;
        switch (this.menuState) {
            case Cache.MENU_TITLE: {
                if (keyCode > 1 && this.titleAniTimer > 0) {
                    this.menuState = Cache.MENU_MAIN;
                    this.titleAniTimer = 9;
                    Cache.stopSound();
                    this.controlTitle();
                    bContinue = true;
                    break;
                }
                break;
            }
            case Cache.MENU_MAIN: {
                bContinue = this.mainMenuKeyProcess(keyCode);
                break;
            }
            case Cache.MENU_CONFIRM_NEW_START: {
                bContinue = this.newStartConfirm(keyCode);
                break;
            }
            case Cache.MENU_HELP: {
                bContinue = this.helpKeyProcess(keyCode);
                break;
            }
            case Cache.MENU_OPTION: {
                bContinue = this.optionKeyProcess(keyCode);
                break;
            }
            case Cache.MENU_CREDIT: {
                bContinue = this.creditKeyProcess(keyCode);
                break;
            }
        }
        return bContinue;
    }
    
    /**
     * Answers the overwrite prompt shown when a save exists: 1 starts a new game at stage 0 and
     * stops the music, 2 returns to the main menu, and other keys return false.
     */
    private boolean newStartConfirm(final int keyCode) {
        // The (keyCode | X) == X test used throughout holds when keyCode has no bits outside X,
        // for example when keyCode equals X.
        if ((keyCode | Cache.NUM1_PRESS) == Cache.NUM1_PRESS) {
            Cache.appState = Cache.ENGINE_GAME_READY;
            Cache.stageNum = 0;
            Cache.stopSound();
            return true;
        }
        if ((keyCode | Cache.NUM2_PRESS) == Cache.NUM2_PRESS) {
            this.menuState = Cache.MENU_MAIN;
            // Cache.arrow is shared, so it is rebuilt from title[4] if it has been released; the
            // same check guards each return to the main menu.
            if (Cache.arrow == null) {
                this.setMainMenuArrow();
            }
            return true;
        }
        return false;
    }
    
    /**
     * Leaves About on fire or clear; any other key returns false and keeps the page.
     */
    private boolean creditKeyProcess(final int keyCode) {
        if ((keyCode | Cache.FIRE_PRESS) != Cache.FIRE_PRESS && (keyCode | Cache.CLEAR_PRESS) != Cache.CLEAR_PRESS) {
            return false;
        }
        this.menuState = Cache.MENU_MAIN;
        if (Cache.arrow == null) {
            this.setMainMenuArrow();
        }
        return true;
    }
    
    /**
     * Passes every key to Cache.optionKeyControl, which returns the new selected row, and always
     * reports the key as used. Fire or clear writes record 1 in mode 1 so the settings persist,
     * returns to the main menu and releases the option images that optionStart loaded.
     */
    private boolean optionKeyProcess(final int keyCode) {
        this.menuPage = Cache.optionKeyControl(keyCode, this.menuPage);
        if ((keyCode | Cache.FIRE_PRESS) == Cache.FIRE_PRESS || (keyCode | Cache.CLEAR_PRESS) == Cache.CLEAR_PRESS) {
            Cache.save.setMode((byte)1);
            Cache.save.save(1);
            this.menuState = Cache.MENU_MAIN;
            if (Cache.arrow == null) {
                this.setMainMenuArrow();
            }
            Cache.unloadOption();
        }
        return true;
    }
    
    /**
     * Pages through 7 Help pages with right and left via the Cache helpers, which return the new
     * page; fire or clear returns to the main menu and releases the help data.
     */
    private boolean helpKeyProcess(final int keyCode) {
        if ((keyCode | Cache.RIGHT_PRESS) == Cache.RIGHT_PRESS) {
            this.menuPage = Cache.helpRightNavi(this.menuPage, 7);
            return true;
        }
        if ((keyCode | Cache.LEFT_PRESS) == Cache.LEFT_PRESS) {
            this.menuPage = Cache.helpLeftNavi(this.menuPage, 7);
            return true;
        }
        if ((keyCode | Cache.FIRE_PRESS) != Cache.FIRE_PRESS && (keyCode | Cache.CLEAR_PRESS) != Cache.CLEAR_PRESS) {
            return false;
        }
        this.menuState = Cache.MENU_MAIN;
        if (Cache.arrow == null) {
            this.setMainMenuArrow();
        }
        Cache.unloadHelp();
        return true;
    }
    
    /**
     * Number keys 1 to 6 pick an entry directly, and fire picks the entry at menuPosition; the
     * branches are tried in order and only the first match runs. Entries 0 to 4 record the choice
     * and play sound 17 after their action; exit plays nothing and leaves menuPosition unchanged.
     */
    private boolean mainMenuKeyProcess(final int keyCode) {
        boolean bRet = false;
        if ((keyCode | Cache.NUM1_PRESS) == Cache.NUM1_PRESS || ((keyCode | Cache.FIRE_PRESS) == Cache.FIRE_PRESS && this.menuPosition == 0)) {
            this.menuPosition = 0;
            bRet = this.newStart();
            Cache.inGamePlaySound(17, false, false);
        }
        else if ((keyCode | Cache.NUM2_PRESS) == Cache.NUM2_PRESS || ((keyCode | Cache.FIRE_PRESS) == Cache.FIRE_PRESS && this.menuPosition == 1)) {
            this.menuPosition = 1;
            bRet = this.continueGame();
            Cache.inGamePlaySound(17, false, false);
        }
        else if ((keyCode | Cache.NUM3_PRESS) == Cache.NUM3_PRESS || ((keyCode | Cache.FIRE_PRESS) == Cache.FIRE_PRESS && this.menuPosition == 2)) {
            this.menuPosition = 2;
            bRet = this.howtoStart();
            Cache.inGamePlaySound(17, false, false);
        }
        else if ((keyCode | Cache.NUM4_PRESS) == Cache.NUM4_PRESS || ((keyCode | Cache.FIRE_PRESS) == Cache.FIRE_PRESS && this.menuPosition == 3)) {
            this.menuPosition = 3;
            bRet = this.optionStart();
            Cache.inGamePlaySound(17, false, false);
        }
        else if ((keyCode | Cache.NUM5_PRESS) == Cache.NUM5_PRESS || ((keyCode | Cache.FIRE_PRESS) == Cache.FIRE_PRESS && this.menuPosition == 4)) {
            this.menuPosition = 4;
            bRet = this.creditStart();
            Cache.inGamePlaySound(17, false, false);
        }
        else if ((keyCode | Cache.NUM6_PRESS) == Cache.NUM6_PRESS || ((keyCode | Cache.FIRE_PRESS) == Cache.FIRE_PRESS && this.menuPosition == 5)) {
            bRet = this.exitGame();
        }
        else if ((keyCode | Cache.LEFT_PRESS) == Cache.LEFT_PRESS) {
            // Left and right wrap within 0..5: from 0, left gives -1, which becomes 5; from 5,
            // right gives 6, which becomes 0. Sound 21 marks each move.
            bRet = true;
            if (--this.menuPosition < 0) {
                this.menuPosition = 5;
            }
            Cache.inGamePlaySound(21, false, false);
        }
        else if ((keyCode | Cache.RIGHT_PRESS) == Cache.RIGHT_PRESS) {
            bRet = true;
            if (++this.menuPosition > 5) {
                this.menuPosition = 0;
            }
            Cache.inGamePlaySound(21, false, false);
        }
        return bRet;
    }
    
    /**
     * notifyDestroyed tells the platform the MIDlet has finished; the thread then sleeps 5000 ms,
     * ignoring any interruption, before false is returned.
     */
    private boolean exitGame() {
        Cache.main.notifyDestroyed();
        try {
            Thread.sleep(5000L);
        }
        catch (Exception ex) {}
        return false;
    }
    
    private boolean eventStart() {
        this.menuState = Cache.MENU_EVENT;
        this.setSubMenuLabel();
        return true;
    }
    
    /**
     * Opens About and resets Cache.scriptParseCount, the same reset howtoStart does before Help.
     */
    private boolean creditStart() {
        this.menuState = Cache.MENU_CREDIT;
        Cache.scriptParseCount = 0;
        this.setSubMenuLabel();
        return true;
    }
    
    private boolean rankingStart() {
        this.menuState = Cache.MENU_RANKING;
        this.setSubMenuLabel();
        return false;
    }
    
    /**
     * Opens Settings, loading the option images from gameDat0.pak only while Cache.option is null;
     * readFileHeader must consume the pack header before optionLoad reads from the same stream. A
     * load failure is swallowed and leaves Cache.option null. menuPage is reset to 0 so the first
     * row starts highlighted.
     */
    private boolean optionStart() {
        this.menuState = Cache.MENU_OPTION;
        this.setSubMenuLabel();
        if (Cache.option == null) {
            try {
                InputStream inputStream = this.getClass().getResourceAsStream("/gameDat0.pak");
                Cache.readFileHeader(inputStream, Cache._GAMEDAT0);
                Cache.optionLoad(inputStream);
                inputStream.close();
                inputStream = null;
                System.gc();
            }
            catch (Exception ex) {}
        }
        this.menuPage = 0;
        return true;
    }
    
    /**
     * Opens Help at its first page with Cache.scriptParseCount restarted at 0; the page content is
     * drawn by Cache.drawHelp.
     */
    boolean howtoStart() {
        this.menuState = Cache.MENU_HELP;
        this.menuPage = 0;
        Cache.scriptParseCount = 0;
        this.setSubMenuLabel();
        return true;
    }
    
    /**
     * Only resets menuPage; each sub-page opener in this class calls it.
     */
    private void setSubMenuLabel() {
        this.menuPage = 0;
    }
    
    /**
     * Continues from the save when checkSaved finds one, otherwise starts a new game at stage 0;
     * either way the appState change hands control to the engine and the menu sound stops.
     */
    private boolean continueGame() {
        if (this.checkSaved()) {
            Cache.appState = Cache.ENGINE_GAME_CONTINUE;
        }
        else {
            Cache.appState = Cache.ENGINE_GAME_READY;
            Cache.stageNum = 0;
        }
        Cache.stopSound();
        return true;
    }
    
    /**
     * With no save, starts at stage 0 straight away; with one, switches to the confirmation page
     * so the player can keep it.
     */
    private boolean newStart() {
        if (!this.checkSaved()) {
            Cache.appState = Cache.ENGINE_GAME_READY;
            Cache.stageNum = 0;
            Cache.stopSound();
        }
        else {
            this.setSubMenuLabel();
            this.menuState = Cache.MENU_CONFIRM_NEW_START;
        }
        return true;
    }
    
    /**
     * A save counts only when checkRecorded returns more than 1, a threshold one above the test
     * controlLogo uses to choose between loading and creating record 1.
     */
    private boolean checkSaved() {
        boolean recorded = false;
        if (Cache.save.checkRecorded() > 1) {
            recorded = true;
        }
        return recorded;
    }
    
    /**
     * Called once per tick; most screens only flush the game area to the display. Settings first
     * resets both option sprites to frame 0 and then sets the selected one to frame 1, so menuPage
     * must be 0 or 1 there. The first logo lasts until Stage.timer passes 40 and then gives way to
     * the second, whose timing is in controlLogo.
     */
    void logicControl() {
        switch (this.menuState) {
            case Cache.MENU_MAIN:
            case Cache.MENU_HELP:
            case Cache.MENU_RANKING:
            case Cache.MENU_CREDIT:
            case Cache.MENU_GIFT:
            case Cache.MENU_EVENT:
            case Cache.MENU_CONFIRM_NEW_START: {
                Cache.engine.flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                break;
            }
            case Cache.MENU_OPTION: {
                for (int i = 0; i < 2; ++i) {
                    Cache.option[i].setFrame(0);
                }
                Cache.option[this.menuPage].setFrame(1);
                Cache.engine.flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                break;
            }
            case Cache.MENU_TITLE: {
                this.controlTitle();
                Cache.engine.flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                break;
            }
            case Cache.MENU_LOGO: {
                this.controlLogo();
                break;
            }
            case Cache.MENU_LOGO0: {
                if (Stage.timer > 40L) {
                    this.menuState = Cache.MENU_LOGO;
                    break;
                }
                Cache.engine.flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                break;
            }
        }
    }
    
    private void controlTitle() {
        int rangeB = 0;
        int logoPositionB = titleStart + rangeB;
        int rangeA = logoPositionB + title[0].getHeight();
        final int bottomY = Cache.gameHeight - 20;
        // Phase 0 plays title sound 16. rangeA is measured before titleStart is reset, so it uses
        // the field's previous value. If the image already ends above bottomY, titleStart moves it
        // down (with a previous titleStart of 0, its bottom lands exactly on bottomY) and the
        // scroll is skipped; otherwise phase 1 scrolls it.
        if (titleAniTimer == 0) {
            titleStart = 0;
            Cache.inGamePlaySound(16, true, false);
            if (rangeA < bottomY) {
                titleStart = bottomY - rangeA;
                titleAniTimer = 2;
            }
            else {
                ++titleAniTimer;
            }
        }
        else if (titleAniTimer == 1) {
            // Scrolls up 5 pixels per tick; once the bottom edge reaches bottomY the image is
            // snapped onto it, e.g. bottomY 188 and height 300 give a final titleStart of -112.
            titleStart -= 5;
            rangeA -= 5;
            if (rangeA <= bottomY) {
                titleStart = bottomY - (0 + title[0].getHeight());
                titleAniTimer = 2;
            }
        }
        else if (titleAniTimer < 8) {
            ++titleAniTimer;
        }
        else if (titleAniTimer == 8) {
            // The labels slide in opposite directions by 5 pixels a tick. batmanLabel's reference
            // starts at centerX + 25, so it takes nine moves (+20, +15, ... , -20) to fall below
            // centerX - 15.
            batmanLabel.move(-5, 0);
            beginsLabel.move(5, 0);
            if (batmanLabel.getRefPixelX() < Cache.centerX - 15) {
                titleAniTimer = 9;
            }
        }
        else if (titleAniTimer == 9) {
            // Phase 9 is final: the background and labels are pinned to fixed positions on every
            // tick, which is also how keyControl and loadMenu skip the animation.
            titleStart = bottomY - (0 + title[0].getHeight());
            batmanLabel.setRefPixelPosition(Cache.centerX - 10, Cache.centerY + 15);
            beginsLabel.setRefPixelPosition(Cache.centerX + 10, Cache.centerY + 15);
        }
    }
    
    private void controlLogo() {
        // Once Stage.timer passes 42, the second logo ends and shared data is prepared in order:
        // object pools, record store, release of the logo images, sounds, then title art.
        if (Stage.timer > 42L) {
            this.menuState = Cache.MENU_TITLE;
            this.initSpritePool();
            Cache.save = null;
            (Cache.save = new RmsData("BatmanBegins")).setMode((byte)1);
            if (Cache.save.checkRecorded() > 0) {
                Cache.save.load(1);
            }
            else {
                Cache.save.save(1);
            }
            // Both logo images are released before the sounds and title art are loaded, so their
            // memory can be reclaimed first.
            this.logo = null;
            this.logo0 = null;
            System.gc();
            try {
                // Each sound is read from a resource named by its index, with its byte count taken
                // from Cache.SOUND_SIZES; an exception ends the loop and leaves the remaining
                // entries as they were.
                for (int i = 0; i < Cache.SOUND_NUM; ++i) {
                    Cache.SOUNDS[i] = new Sound(readFile("/" + i + ".ott", Cache.SOUND_SIZES[i]), 1);
                }
            }
            catch (Exception e) {
                System.out.println(e);
            }
            this.loadTitle(true);
        }
        else {
            Cache.engine.flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
        }
    }
    
    // Each entry is a 5-digit ASCII length followed by that many bytes of PNG data.
    protected void loadCompressedPng(final String pngName, final Image[] image, final int start, int readCnt) {
        byte[] header = new byte[5];
        int imageSize = 0;
        byte[] temp = null;
        try {
            // readFully, as a stream may hand out fewer bytes than asked in one read.
            final DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(pngName));
            int imgIndex = start;
            while (readCnt > 0) {
                in.readFully(header);
                // The five header bytes are decimal digits, so "01234" gives 1234, the size of the
                // next PNG. readCnt images fill image[start] onward, so the array needs start +
                // readCnt slots; any failure is printed and ends the load, leaving the later slots
                // unset.
                imageSize = Integer.parseInt(new String(header));
                temp = new byte[imageSize];
                in.readFully(temp);
                image[imgIndex] = Image.createImage(temp, 0, imageSize);
                Thread.sleep(TITLE_ST_TIME_200);
                --readCnt;
                ++imgIndex;
            }
            in.close();
            System.gc();
        }
        catch (Exception e) {
            System.out.println("Error in loadCompressedPng : " + e + ", " + pngName);
        }
    }
    
    /**
     * Replaces the shared game pools with new objects: eight character image rows of 16 slots (the
     * first file fills all 16, the rest 8 each), sprite data, four enemies, the bullet and
     * map-object pools, and one hero. Each field is set to null before it is reallocated, so the
     * old array is unreachable while the new one is built.
     */
    private void initSpritePool() {
        Cache.characterImg = null;
        Cache.characterImg = new Image[5][];
        Cache.imgCharacter = null;
        Cache.imgCharacter = new Image[8][16];
        this.loadCompressedPng("/00_img.dat", Cache.imgCharacter[0], 0, 16);
        this.loadCompressedPng("/01_img.dat", Cache.imgCharacter[1], 0, 8);
        this.loadCompressedPng("/02_img.dat", Cache.imgCharacter[2], 0, 8);
        this.loadCompressedPng("/03_img.dat", Cache.imgCharacter[3], 0, 8);
        this.loadCompressedPng("/04_img.dat", Cache.imgCharacter[4], 0, 8);
        this.loadCompressedPng("/05_img.dat", Cache.imgCharacter[5], 0, 8);
        this.loadCompressedPng("/06_img.dat", Cache.imgCharacter[6], 0, 8);
        this.loadCompressedPng("/07_img.dat", Cache.imgCharacter[7], 0, 8);
        Cache.spriteData = null;
        Cache.spriteData = new byte[5][5][];
        Cache.characterIdentity = null;
        Cache.characterIdentity = new byte[5];
        Cache.respawnPoint = null;
        // Four respawn slots of six ints, the same values as MAX_CONCURRENT_RESPAWN_COUNT and
        // RESPAWN_INFO_COUNT.
        Cache.respawnPoint = new int[4][6];
        Cache.batman = null;
        Cache.batman = new Hero();
        Cache.enemies = null;
        Cache.enemies = new Enemy[4];
        Cache.bullets = null;
        Cache.bullets = new Bullet[Cache.BULLET_POOL_LENGTH];
        for (int i = 0; i < Cache.BULLET_POOL_LENGTH; ++i) {
            Cache.bullets[i] = new Bullet();
        }
        for (int i = 0; i < Cache.enemies.length; ++i) {
            Cache.enemies[i] = new Enemy();
        }
        Cache.mapObjects = null;
        Cache.mapObjects = new MapObject[Cache.MAP_OBJECT_POOL_LENGTH];
        for (int i = 0; i < Cache.MAP_OBJECT_POOL_LENGTH; ++i) {
            Cache.mapObjects[i] = new MapObject();
        }
        System.gc();
    }
    
    private void loadTitle(final boolean parse) {
        if (!parse) {
            Cache.skipPosition = 0L;
        }
        System.gc();
        if (this.title == null) {
            try {
                InputStream inputStream = this.getClass().getResourceAsStream("/gameDat0.pak");
                Cache.readFileHeader(inputStream, Cache._GAMEDAT0);
                this.title = Cache.getImage(inputStream, Cache.pakHeaderBuffer, Cache._01TITLE00, 6);
                inputStream.close();
                inputStream = null;
                System.gc();
            }
            catch (Exception ex) {}
            // setMainMenuArrow reads title[4], so it has to follow the image load.
            this.setMainMenuArrow();
            this.batLogo = new Sprite(this.title[3], 125, 42);
            this.batLogo.defineReferencePixel(this.batLogo.getWidth() / 2, 0);
            this.batLogo.setRefPixelPosition(Cache.centerX, Cache.centerY);
            this.batmanLabel = new Sprite(this.title[1]);
            this.beginsLabel = new Sprite(this.title[2]);
            // batmanLabel's reference is set at x equal to its width, and beginsLabel's is not
            // redefined; they start 25 pixels right and left of centre and pass each other in
            // phase 8.
            this.batmanLabel.defineReferencePixel(this.batmanLabel.getWidth(), 0);
            this.batmanLabel.setRefPixelPosition(Cache.centerX + 25, Cache.centerY + 15);
            this.beginsLabel.setRefPixelPosition(Cache.centerX - 25, Cache.centerY + 15);
        }
        this.titleAniTimer = 0;
        System.gc();
    }
    
    /**
     * Rebuilds the shared arrow sprite from title[4] with its reference at its horizontal middle,
     * so the x positions drawMainMenu gives it are the arrow's centre.
     */
    private void setMainMenuArrow() {
        (Cache.arrow = new Sprite(this.title[4], 9, 17)).defineReferencePixel(Cache.arrow.getWidth() / 2, 0);
    }
    
    /**
     * Paints the current screen through one painter per state; the two logo screens are drawn
     * inline on a white fill.
     */
    void drawControl(final Graphics g) {
        switch (this.menuState) {
            case Cache.MENU_TITLE: {
                this.drawTitle(g);
                break;
            }
            case Cache.MENU_MAIN: {
                this.drawMainMenu(g);
                break;
            }
            case Cache.MENU_CONFIRM_NEW_START: {
                this.drawConfirm(g);
                break;
            }
            case Cache.MENU_OPTION: {
                this.drawOption(g);
                break;
            }
            case Cache.MENU_HELP: {
                this.drawHelp(g);
                break;
            }
            case Cache.MENU_RANKING: {
                this.drawRanking(g);
                break;
            }
            case Cache.MENU_CREDIT: {
                this.drawCredit(g);
                break;
            }
            case Cache.MENU_LOGO0: {
                g.setColor(Cache.WHITE);
                g.fillRect(0, 0, Cache.gameWidth, Cache.gameHeight);
                g.drawImage(this.logo0, Cache.centerX, Cache.centerY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            case Cache.MENU_LOGO: {
                g.setColor(Cache.WHITE);
                g.fillRect(0, 0, Cache.gameWidth, Cache.gameHeight);
                // The second logo is clipped to a 120 by 55 window at (28, 64), then the clip is
                // reset to 176 by 208, the full screen size this code assumes.
                g.setClip(28, 64, 120, 55);
                g.drawImage(this.logo, Cache.centerX, Cache.centerY, Graphics.HCENTER | Graphics.VCENTER);
                g.setClip(0, 0, 176, 208);
                break;
            }
        }
    }
    
    /**
     * Four lines centred on their baselines, 20 pixels apart around the screen centre, over the
     * black sub-page background.
     */
    private void drawConfirm(final Graphics g) {
        this.drawSubMenuBack(g);
        g.setColor(Cache.WHITE);
        g.drawString("Previouisly saved game", Cache.centerX, Cache.centerY - 30, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("data will be deleted.", Cache.centerX, Cache.centerY - 10, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("Are you sure?", Cache.centerX, Cache.centerY + 10, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("1.Yes    2. No", Cache.centerX, Cache.centerY + 30, Graphics.HCENTER | Graphics.BASELINE);
    }
    
    private void drawRanking(final Graphics g) {
        this.drawSubMenuBack(g);
        g.setColor(Cache.WHITE);
        g.drawString("Do you want to see", Cache.centerX, Cache.centerY - 30, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("your current rank?", Cache.centerX, Cache.centerY - 15, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("Extra data charge", Cache.centerX, Cache.centerY, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString(" will be occurred.", Cache.centerX, Cache.centerY + 15, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("1.Yes    2.No", Cache.centerX, Cache.centerY + 30, Graphics.HCENTER | Graphics.BASELINE);
    }
    
    /**
     * Lines step down 20 pixels from centerY - 50, and Cache.clr is drawn 9 pixels above the
     * bottom of the screen.
     */
    private void drawCredit(final Graphics g) {
        this.drawSubMenuBack(g);
        g.setColor(Cache.WHITE);
        g.drawString("<Batman>", Cache.centerX, Cache.centerY - 50, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("version 1.0", Cache.centerX, Cache.centerY - 50 + 20, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("published by northwind", Cache.centerX, Cache.centerY - 50 + 40, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("developed by ", Cache.centerX, Cache.centerY - 50 + 60, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("bluecrest games", Cache.centerX, Cache.centerY - 50 + 80, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("copyright(c) 2006 ", Cache.centerX, Cache.centerY - 50 + 100, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("contoso pictures ", Cache.centerX, Cache.centerY - 50 + 120, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("all rights reserved", Cache.centerX, Cache.centerY - 50 + 140, Graphics.HCENTER | Graphics.BASELINE);
        g.drawImage(Cache.clr, Cache.centerX, Cache.gameHeight - 9, Graphics.HCENTER | Graphics.TOP);
    }
    
    /**
     * Settings rows start at (centerX - 20, centerY - 20), with menuPage as the highlighted row.
     */
    private void drawOption(final Graphics g) {
        this.drawSubMenuBack(g);
        final int vPos = Cache.centerY - 20;
        Cache.drawOption(g, Cache.centerX - 20, vPos, this.menuPage);
    }
    
    private void drawHelp(final Graphics g) {
        this.drawSubMenuBack(g);
        Cache.drawHelp(g, this.menuPage, 7);
    }
    
    private void drawSubMenuBack(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Cache.gameWidth, Cache.gameHeight);
    }
    
    /**
     * Repaints the finished title, then only the selected entry's label at (88, 148), with arrows
     * at x 33 and 143: one sprite is moved and painted twice, frame 0 on the left and frame 1 on
     * the right.
     */
    private void drawMainMenu(final Graphics g) {
        this.drawTitle(g);
        g.setColor(Cache.WHITE);
        if (this.menuPosition == 0) {
            g.drawString("1.Start", 88, 148, Graphics.HCENTER | Graphics.TOP);
        }
        else if (this.menuPosition == 1) {
            g.drawString("2.Continue", 88, 148, Graphics.HCENTER | Graphics.TOP);
        }
        else if (this.menuPosition == 2) {
            g.drawString("3.Help", 88, 148, Graphics.HCENTER | Graphics.TOP);
        }
        else if (this.menuPosition == 3) {
            g.drawString("4.Settings", 88, 148, Graphics.HCENTER | Graphics.TOP);
        }
        else if (this.menuPosition == 4) {
            g.drawString("5.About", 88, 148, Graphics.HCENTER | Graphics.TOP);
        }
        else if (this.menuPosition == 5) {
            g.drawString("6.Exit", 88, 148, Graphics.HCENTER | Graphics.TOP);
        }
        Cache.arrow.setRefPixelPosition(33, 145);
        Cache.arrow.setFrame(0);
        Cache.arrow.paint(g);
        Cache.arrow.setRefPixelPosition(143, 145);
        Cache.arrow.setFrame(1);
        Cache.arrow.paint(g);
    }
    
    /**
     * Paints the background first, then the layers titleAniTimer has reached; the prompt text
     * appears only on the title screen, because drawMainMenu reuses this method.
     */
    private void drawTitle(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Cache.gameWidth, Cache.gameHeight);
        g.drawImage(this.title[0], Cache.centerX, this.titleStart, Graphics.HCENTER | Graphics.TOP);
        if (this.titleAniTimer > 2) {
            this.batLogo.setFrame(0);
            this.batLogo.paint(g);
            if (this.titleAniTimer > 6) {
                this.batLogo.setFrame(1);
                this.batLogo.paint(g);
                this.batmanLabel.paint(g);
                this.beginsLabel.paint(g);
                if (this.menuState == Cache.MENU_TITLE) {
                    // black outline drawn at one-pixel offsets, then white text on top
                    g.setColor(0);
                    g.drawString("Press any key", 87, 142, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("Press any key", 89, 142, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("Press any key", 88, 141, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("Press any key", 88, 143, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("to start", 87, 158, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("to start", 89, 158, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("to start", 88, 157, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("to start", 88, 159, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(Cache.WHITE);
                    g.drawString("Press any key", 88, 142, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("to start", 88, 158, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
        if (this.titleAniTimer >= 8) {
            g.drawImage(this.title[5], Cache.centerX + 4, Cache.gameHeight - 2 - 8, Graphics.HCENTER | Graphics.BOTTOM);
        }
        else if (this.titleAniTimer < 8) {
            g.drawImage(Cache.clr, Cache.centerX, Cache.gameHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
    
    /**
     * On first start, reads the loading, logo and shared interface images from gameDat0.pak in
     * order after its header, plus logo0 from its own PNG (left null if missing), and begins at
     * the first logo. Later calls load or reuse the title art and go straight to the main menu
     * with the animation finished. appState becomes ENGINE_MENU in both cases, even if loading
     * throws.
     */
    void loadMenu(final boolean firstStart) {
        try {
            if (firstStart) {
                InputStream inputStream = this.getClass().getResourceAsStream("/gameDat0.pak");
                Cache.readFileHeader(inputStream, Cache._GAMEDAT0);
                Cache.load = Cache.getImage(inputStream, Cache.pakHeaderBuffer, Cache._00LOAD);
                this.logo = Cache.getImage(inputStream, Cache.pakHeaderBuffer, Cache._01SK_MAIN_GNCLOGO);
                try {
                    this.logo0 = Image.createImage("/logo0.png");
                }
                catch (Exception ex) {}
                Cache.pageNum = new Sprite(Cache.getImage(inputStream, Cache.pakHeaderBuffer, Cache._01SEFFECT_02), 5, 7);
                Cache.clr = Cache.getImage(inputStream, Cache.pakHeaderBuffer, Cache._13CLR);
                Cache.inMenu = Cache.getImage(inputStream, Cache.pakHeaderBuffer, Cache._14MENU_B);
                Cache.skip = Cache.getImage(inputStream, Cache.pakHeaderBuffer, Cache._15SKIP_B);
                Cache.pause = Cache.getImage(inputStream, Cache.pakHeaderBuffer, Cache._16PAUSE_);
                this.menuState = Cache.MENU_LOGO0;
                inputStream.close();
                inputStream = null;
                System.gc();
            }
            else {
                this.loadTitle(true);
                this.menuState = Cache.MENU_MAIN;
                this.titleAniTimer = 9;
                this.controlTitle();
            }
        }
        catch (Exception ex2) {}
        Cache.appState = Cache.ENGINE_MENU;
    }
    
    /**
     * Reads exactly fileSize bytes of a resource, or returns null if it is missing or shorter.
     * fileName.getClass() is String.class; a name beginning with "/" is looked up from the
     * resource root whichever class is used.
     */
    protected static byte[] readFile(final String fileName, final int fileSize) {
        byte[] byRet = null;
        byRet = new byte[fileSize];
        try {
            final InputStream in = fileName.getClass().getResourceAsStream(fileName);
            new DataInputStream(in).readFully(byRet);
            in.close();
        }
        catch (Exception ex) {
            byRet = null;
        }
        return byRet;
    }
}
