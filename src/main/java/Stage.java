/*
 * Runs the in-game side of the engine: logicControl advances one tick according to Cache.appState
 * and Cache.gameState, drawControl paints the matching screen, and keyControl routes queued keys
 * to the handler for the current state. Most shared state sits in Cache statics, which these
 * methods both read and switch; a state requested through Cache.nextGameState is applied only at
 * the end of playGame. Loading a stage reads map tiles, a script and sprites from pak resources,
 * fills up to 30 tile columns at once and then streams one more column every fifth tick. Action,
 * scene and respawn ticks rebuild drawQue from the live hero, enemies, bullets and map objects,
 * scroll the map and the queued objects together, and sort the queue by y before drawing.
 * Background tiles are cached in backImg and repainted only where the view has scrolled.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Supplies the engine's per-tick hooks (logicControl, drawControl, keyControl, showNotify,
 * hideNotify) and keeps per-stage map, draw-queue and menu state, while players, pools and screen
 * metrics live in Cache.
 */
public class Stage extends Engine {
    //--------static MODULE
    //
    //common Sprite index
    private static final int SKILL_ITEM = 9;
    /**
     * Both are indexes into Cache.effects: SKILL_ITEM backs the skillItem sprite with 19x19 frames
     * and this one backs the skill label sprite with 16x6 frames, both built when the skill screen
     * first opens.
     */
    private static final int SKILL_ITEM_LABEL = 10;
    //
    private static final int HIT_ENEMY_ENERGY_DRAW_COUNT = 15;
    //
    //Skill effects sprite
    private static final int SKILL_INDEX = 11;
    //
    static final int OPTION_IMAGE_NUM = 7;
    //
    private static final int GO_ARROW_IMG_INDEX = 2;
    /**
     * Indexes into Cache.effects for the go sign and the arrow drawn beside it by drawUi once a
     * scroll lock is released.
     */
    private static final int GO_IMAGE_INDEX = 3;
    //
    private static final int TILE_BACK_INDEX = 0;
    /**
     * Column index into each stageTileBinding row; the value found there is the pak entry handed
     * to Cache.getImage for the stage's tile set.
     */
    private static final int TILE_SET_INDEX = 1;
    //
    private static final int MOVEABLE_COUNT = 1;
    /**
     * Column indexes into stageMovArea rows: entry 0 is the number of tile rows above the walkable
     * band and entry 1 is the number of rows in it, both used by calcTileArea.
     */
    private static final int UNMOVEABLE_COUNT = 0;
    //
    private static final int MAP_DATA_NUM = 6;
    //
    private static final int RIGHT_KICK_READY = 4;
    /**
     * Values of preKeyStates. A first left or right press sets the *_KEY_COMBO value, a second
     * press the same way while keyRepeatTime is still positive moves to *_KICK_READY, and fire
     * then starts a rush attack; keyControl drops back to NO_COMBO when the window runs out.
     */
    private static final int RIGHT_KEY_COMBO = 3;
    private static final int LEFT_KICK_READY = 2;
    private static final int LEFT_KEY_COMBO = 1;
    private static final int NO_COMBO = 0;
    //
    private static final int MAX_GAME_OBJECT_NUM = 15;
    //
    private static final int ROW_INDEX = 1;
    /**
     * Column indexes into stageMapSize rows, whose entries are {tile columns, tile rows}.
     */
    private static final int COLUMN_INDEX = 0;
    //
    private static final int TILE_COLUMN_NUM = 15;
    /**
     * The TiledLayer is always created with this many rows, which equals the tallest entry in
     * stageMapSize, so every stage's rows fit.
     */
    private static final int TILE_ROW_NUM = 18;
    //--------GAME
    //
    private Image backImg = Image.createImage(Cache.gameWidth, Cache.gameHeight);
    /**
     * Off-screen buffer one game view wide; drawBackGround paints the tile layer into it and uses
     * it as a horizontal ring buffer so only newly exposed columns are repainted.
     */
    private Graphics backG = backImg.getGraphics();
    //
    //Retry Image
    static boolean isRetry;
    /**
     * Three retry panel images, loaded on first use by setRetry and read by drawRetry.
     */
    static Image[] imgReTry;
    //
    static LayerManager layoutManager;
    /**
     * Rebuilt for every stage by loadMap, which removes the previous layer from layoutManager
     * before appending the new one.
     */
    static TiledLayer tiledLayer;
    //
    private Script script;
    //
    private GameObject[] drawQue;
    /**
     * Number of valid entries in drawQue. Each action, scene or respawn tick sets it to 0 and the
     * control methods append live objects; mapLayerMove, sortDrawQue and drawCharacter only look
     * at entries below it.
     */
    private byte drawCount;
    //
    private int backLayerX;
    //
    private byte[] mapTile;
    //
    boolean isBackFullRedraw;
    //
    static int backDrawStart;
    //
    static int mapMoveAmount = 0;
    //
    int nextLoadColumn;
    //
    byte gameoverTimer;
    //
    // Script
    private static final byte ANI_LINE = 8;
    private static final byte ANI_LINE_HEIGHT = 20;
    /**
     * State for drawEnd: the line offsets and text it parses, the first line shown and the y where
     * text starts.
     */
    byte[] aniScriptOffset;
    String aniString;
    int scriptStartLine;
    int scriptStartY;
    //
    // Lock
    static boolean isScrollLock;
    /**
     * Set when a scroll lock is released; while true drawUi shows the go arrow, and mapScroll
     * clears it once Cache.mapX is more than 100 pixels past lockPoint.
     */
    private boolean isGo;
    /**
     * Value of Cache.mapX at the moment the last scroll lock was released.
     */
    private int lockPoint;
    //
    // GO
    Image[] go;
    //
    short checkedObjectColumn;
    //
    private final short[][] stageMapSize = {
            {37, 10},
            {147, 10},
            {30, 18},
            {220, 18},
            {30, 8},
            {200, 8},
            {30, 8},
            {200, 8},
            {30, 8},
            {200, 8}};
    /**
     * Indexed by Cache.stageNum, like stageMapSize above, which gives {columns, rows}. Each pair
     * here is {rows above the walkable band, rows inside it} counted in tiles; for stage 4, {0, 6}
     * puts the band at the top of the tile area, six tiles tall.
     */
    private final short[][] stageMovArea = {
            {5, 5},
            {5, 5},
            {9, 9},
            {9, 9},
            {0, 6},
            {0, 6},
            {0, 8},
            {0, 8},
            {1, 7},
            {1, 7}};
    //
    private final byte[][] stageTileBinding = {
            {-1, 0},
            {-1, 1},
            {-1, 2},
            {-1, 3},
            {-1, 4}
    };
    //
    //
    static int mapWidth;
    /**
     * Height in pixels of the tile band, that is the map rows times TILE_HEIGHT capped at the game
     * height; calcTileArea and the ring-buffer draw use it.
     */
    private int backImageHeight = 0;
    //
    int backImgDrawStartPoint;
    //
    //--------MENU
    //
    // Menu labels
    final String[] label = {
            "1.Continue",
            "2.Help",
            "3.Sound",
            "4.Main Menu",
            "5.Exit"
    };
    //
    byte inMenuPosition;
    /**
     * Shared by two screens: on the help screen it is the current page, and on the option screen
     * it is the selected option whose sprite playGame sets to frame 1, so there it must stay
     * between 0 and 2.
     */
    byte helpPage;
    //
    // Skill
    Sprite skill;
    Sprite skillItem;
    /**
     * Selected skill slot on the skill screen, kept between 0 and 4 with wrap-around; it picks the
     * highlighted item, the description lines and the skill raised by fire.
     */
    byte levelUpPos;
    //
    // Item image position
    final byte[][] itemImgPos = {
            {11, 36},
            {36, 36},
            {61, 36},
            {85, 36},
            {110, 36}};
    /**
     * Skill description text and its line offsets, read from gameDat2.pak the first time the skill
     * screen opens and kept afterwards.
     */
    String skillDesc;
    byte[] skillDescOffset;
    //
    private static final byte SKILL_LINE = 2;
    /**
     * Line counts handed to Cache.drawParseString: two lines per skill description, and this many
     * for the ending text.
     */
    private static final byte ENDING_LINE = 15;
    //
    //
    // effect
    static int skillInfoTimer;
    //
    int lastHitEnemy;
    /**
     * lastHitEnemy indexes Cache.enemies; hitEnemyEnergyDrawCount is set to
     * HIT_ENEMY_ENERGY_DRAW_COUNT on a hit and counts down once per action tick, and the enemy's
     * HP bar shows while it is positive.
     */
    int hitEnemyEnergyDrawCount;
    /**
     * Full width in pixels of an HP bar, before its one-pixel frame.
     */
    private static final int MAX_HP_BAR_LENGTH = 50;
    //
    private int keyRepeatTime;
    /**
     * keyRepeatTime is counted down once per keyControl call and defines the double-tap window;
     * preKeyStates holds one of the combo values above.
     */
    private int preKeyStates;
    /**
     * Line count per help page, passed to the Cache help drawing and navigation helpers.
     */
    private static final byte HELP_PAGE_LINE = 7;
    //
    boolean isWalkReleased;

    /**
     * Per-tick logic, chosen by Cache.appState. Both stage-loading branches switch to
     * ENGINE_LOADING first so any draw during the load goes through drawLoading, then finish in
     * ENGINE_PLAY.
     */
    protected void logicControl() {
        switch (Cache.appState) {
            case Cache.ENGINE_INIT:
                // Created once here; loadMap later removes and appends tile layers on this
                // instance, so it must exist before any stage loads.
                layoutManager = new LayerManager();
                initMainMenu(true);
                // No break on purpose: the init tick also runs the menu logic.
                System.gc();
                // falls through to the menu
            case Cache.ENGINE_MENU:
                Cache.menu.logicControl();
                break;
            case Cache.ENGINE_GAME_READY:
                // New game: after unloading, the state moves to PLAY_ANI, whose handler calls
                // goNextState on the next tick and that is where the stage is actually loaded.
                Cache.appState = Cache.ENGINE_LOADING;
                flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                Cache.unloadArrow();
                System.gc();
                //
                Cache.inGamePlaySound(17, false, false);
                // The hero must be alive before play starts; its sprites were loaded elsewhere,
                // since this branch does not load them.
                Cache.batman.isAlive = true;
                //
                Cache.appState = Cache.ENGINE_PLAY;
                //
                Cache.gameState = Cache.PLAY_ANI;
                break;
            case Cache.ENGINE_GAME_CONTINUE:
                Cache.appState = Cache.ENGINE_LOADING;
                //
                flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                Cache.unloadArrow();
                System.gc();
                //
                if (Cache.batman == null) {
                    try {
                        // Cache.readFileHeader must run on a fresh stream before any entry is
                        // read, since later reads locate entries through Cache.pakHeaderBuffer.
                        InputStream batman = this.getClass().getResourceAsStream("/gameDat2.pak");
                        Cache.readFileHeader(batman, Cache._GAMEDAT2);
                        loadBatmanCharacter(batman);
                        batman.close();
                        batman = null;
                        System.gc();
                    } catch (IOException e) {
                    }
                }
                // Save LOAD
                Cache.save.setMode((byte) 2);
                Cache.save.load(2);
                Hero.batHp = Cache.batman.hp;
                // A save taken at stage start loads the map from column 0; otherwise
                // mapLoadForLoad rebuilds the columns around the saved position and restores the
                // hero and recorded objects.
                if (RmsData.isNewStage) {//Next Stage
                    loadGame(true);
                } else {//STAGE LOAD
                    loadGame(false);
                    mapLoadForLoad();
                }
                //
                Cache.batman.hp = Hero.batHp;
                // Save LOAD
                Cache.save.load(2);
                //
                Cache.appState = Cache.ENGINE_PLAY;
                Cache.gameState = Cache.PLAY_READY;
                break;
            case Cache.ENGINE_PLAY:
                playGame();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the visible tiles after loading a mid-stage save. The first column is
     * checkedObjectColumn minus one screen width in tiles minus 2; for example, with 11 tiles per
     * screen and checkedObjectColumn 40, columns 27 to 56 are set. mapTile is row-major with
     * mapColumnSize entries per row, so the inner loop walks down one column by adding
     * mapColumnSize.
     */
    private void mapLoadForLoad() {
        int tempOffset = checkedObjectColumn - Cache.gameWidth / Cache.TILE_WIDTH - 2;
        int index = tempOffset;
        // The next 30 columns, up to the map's last, are loaded here. serialMapLoad continues from
        // the column after them.
        nextLoadColumn = index + 30;
        int tempNumCol = tempOffset + 30;
        for (int j = tempOffset; j < tempNumCol && j < Cache.mapColumnSize; j++) {
            for (int i = 0; i < Cache.mapRowSize; i++) {
                int column = index % Cache.mapColumnSize;
                int row = (index - column) / Cache.mapColumnSize;
                tiledLayer.setCell(column, row, mapTile[index]);
                index += Cache.mapColumnSize;
            }
            // Restart at row 0 of the next column, because index was advanced past the last row.
            index = j + 1;
        }
        // Scroll bookkeeping starts over and isBackFullRedraw forces drawBackGround to repaint the
        // whole buffer, since the cached image belongs to the earlier view.
        mapMoveAmount = 0;
        //
        backImgDrawStartPoint = 0;
        isBackFullRedraw = true;
        drawCount = 0;
        //
        tiledLayer.move(-Cache.mapX, 0);
        //
        Cache.batman.initValue(Cache.batman.x, Cache.batman.y, Cache.BAT_MAN, Cache.BAT_MAN);
        //
        for (int i = 1; i < Cache.characterReLoadInfo.length; i++) {
            script.loadCharacterOrItem(Cache.characterReLoadInfo[i], Cache.characterReLoadInfo[i]);
        }
        // Option bar
        for (int i = 0; i < Cache.optionImageLoadInfo.length; i++) {
            script.loadCharacterOrItem(Cache.optionImageLoadInfo[i], Cache.optionImageLoadInfo[i]);
        }
        //
    }

    /**
     * The menu object is created once and reused; isInit is handed to loadMenu and is true only on
     * the engine's first tick.
     */
    private void initMainMenu(boolean isInit) {
        if (Cache.menu == null) {
            Cache.menu = new GameMenu();
        }
        Cache.menu.loadMenu(isInit);
    }

    /**
     * Runs the handler for the current Cache.gameState. States that only show an overlay (menu,
     * skill, help, pause, popups) just flush, so the world stays frozen underneath.
     */
    private void playGame() {
        switch (Cache.gameState) {
            case Cache.PLAY_SCENE:
                playScene();
                break;
            case Cache.PLAY_READY:
                playReady();
                break;
            case Cache.PLAY_ACTION:
                playAction();
                break;
            case Cache.PLAY_GAME_OVER:
                playGameOver();
                break;
            case Cache.PLAY_MENU:
                flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                break;
            case Cache.PLAY_ENDING:
                playAni();
                break;
            // The three stage-change states set stageNum from Cache.nextStageNum and unload; the
            // first two load the stage at once and differ in the flag passed to fullUnload, while
            // NEXT_STAGE_ANI defers loading to PLAY_ANI.
            case Cache.PLAY_NEXT_STAGE:
                Cache.appState = Cache.ENGINE_LOADING;
                flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                Cache.stageNum = Cache.nextStageNum;
                Cache.fullUnload(false);
                loadGame(true);
                Cache.appState = Cache.ENGINE_PLAY;
                Cache.gameState = Cache.PLAY_READY;
                break;
            case Cache.PLAY_NEXT_STAGE_SAME_TIME:
                System.gc();
                Cache.appState = Cache.ENGINE_LOADING;
                flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                Cache.stageNum = Cache.nextStageNum;
                Cache.fullUnload(true);
                loadGame(true);
                //
                Cache.appState = Cache.ENGINE_PLAY;
                Cache.gameState = Cache.PLAY_READY;
                break;
            case Cache.PLAY_NEXT_STAGE_ANI:
                System.gc();
                Cache.appState = Cache.ENGINE_LOADING;
                flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                Cache.stageNum = Cache.nextStageNum;
                Cache.fullUnload(false);
                Cache.appState = Cache.ENGINE_PLAY;
                Cache.gameState = Cache.PLAY_ANI;
                break;
            case Cache.PLAY_ANI:
                playAni();
                break;
            case Cache.PLAY_SKILL:
                flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                break;
            case Cache.PLAY_RETRY:
                playRetry();
                flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                break;
            case Cache.PLAY_HELP:
                flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                break;
            case Cache.PLAY_OPTION:
                // Option highlight: the three option sprites are reset to frame 0 and the one at
                // helpPage is set to frame 1, so helpPage has to be 0, 1 or 2 here.
                for (int i = 0; i < 3; i++) {
                    Cache.option[i].setFrame(0);
                }
                Cache.option[helpPage].setFrame(1);
                flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                break;
            case Cache.PLAY_POPUP_MAIN_EXIT:
            case Cache.PLAY_POPUP_EXIT:
                flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                break;
            case Cache.PLAY_RESPAWN:
                playRespawn();
                break;
            case Cache.PLAY_PAUSE:
                flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
                break;
            default:
                break;
        }
        //
        if (Cache.nextGameState != Cache.PLAY_NO_STATE) {
            Cache.gameState = Cache.nextGameState;
            Cache.nextGameState = Cache.PLAY_NO_STATE;
        }
    }

    /**
     * Respawn tick: only the hero is updated, while enemies, bullets and map objects are queued
     * for drawing without being run, so they stand still. mapMoveAmount is zeroed before mapScroll
     * so any scroll amount gathered this tick is not applied, though lock checks still run.
     */
    private void playRespawn() {
        drawCount = 0;
        controlBatman();
        for (int i = 0; i < Cache.enemies.length; i++) {
            if (Cache.enemies[i].isAlive) {
                if (Cache.enemies[i].isAlive) {
                    drawQue[drawCount++] = Cache.enemies[i];
                }
            }
        }
        //
        for (int i = 0; i < Cache.BULLET_POOL_LENGTH; i++) {
            if (Cache.bullets[i].isAlive) {
                if (Cache.bullets[i].isAlive) {
                    drawQue[drawCount++] = Cache.bullets[i];
                }
            }
        }
        //
        for (int i = 0; i < Cache.MAP_OBJECT_POOL_LENGTH; i++) {
            if (Cache.mapObjects[i].isAlive) {
                if (Cache.mapObjects[i].isAlive) {
                    drawQue[drawCount++] = Cache.mapObjects[i];
                }
            }
        }
        sortDrawQue();
        mapMoveAmount = 0;
        mapScroll();
        flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
        mapMoveAmount = 0;
    }

    /**
     * Counts ticks with the game-over banner on screen, then resets the timer and returns to the
     * main menu.
     */
    private void playGameOver() {
        if (++gameoverTimer < 10 || ++gameoverTimer <= 10) {
            flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
        } else {
            gameoverTimer = 0;
            //
            loadMainMenu();
        }
    }

    /**
     * Grows the retry panel by 5 per tick; drawRetry uses the timer as half the clip height. Past
     * 50 it falls back to 35, so after opening it cycles 35, 40, 45, 50 and the blink test in
     * drawRetry (timer divisible by 3) fires only at 45.
     */
    private void playRetry() {
        gameoverTimer += 5;
        if (gameoverTimer > 50) {
            gameoverTimer = 35;
        }
    }

    private void playEnd() {
    }

    private void playAni() {
        goNextState();
    }

    /**
     * Stage numbers below 10 index the stage tables: the game is saved flagged as a new stage and
     * the stage loads with a fresh map. At 10 or more the run ends and the main menu is loaded.
     */
    private void goNextState() {
        Cache.appState = Cache.ENGINE_LOADING;
        flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
        Cache.stopSound();
        //
        if (Cache.stageNum < 10) {
            RmsData.isNewStage = true;
            Cache.save.setMode((byte) 2);
            Cache.save.save(2);
            loadGame(true);
            Cache.appState = Cache.ENGINE_PLAY;
            Cache.gameState = Cache.PLAY_READY;
        } else {
            if (Cache.gameState != Cache.PLAY_ENDING) {
                Cache.fullUnload(false);
                loadMainMenu();
            } else {
                loadMainMenu();
            }
        }
    }

    /**
     * Returns to the main menu: shows loading, unloads everything and reloads the menu without the
     * init flag.
     */
    private void loadMainMenu() {
        Cache.appState = Cache.ENGINE_LOADING;
        flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
        Cache.fullUnload(false);
        initMainMenu(false);
    }

    /**
     * Scripted scene tick: stream map columns, activate objects in range and run the script before
     * rebuilding and drawing the queue. The movement amount is cleared only after the flush
     * because drawBackGround reads it.
     */
    private void playScene() {
        serialMapLoad();
        checkObjectMap();
        script.scriptControl();
        drawCount = 0;
        controlBatman();
        controlEnemy();
        controlMapObject();
        mapCamera();
        sortDrawQue();
        flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
        mapMoveAmount = 0;
    }

    /**
     * Caps the scroll at 5 pixels before scrolling; mapScroll applies the same cap again after its
     * lock handling.
     */
    private void mapCamera() {
        if (mapMoveAmount > 5) {
            mapMoveAmount = 5;
            mapScroll();
        } else {
            mapScroll();
        }
    }

    /**
     * One black frame from drawReady while the first streamed column and object scan run, then
     * play starts.
     */
    private void playReady() {
        serialMapLoad();
        checkObjectMap();
        flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
        Cache.gameState = Cache.PLAY_ACTION;
    }

    /**
     * Main play tick: stream the map, activate objects, update and collide every object, then
     * scroll and draw.
     */
    private void playAction() {
        serialMapLoad();
        checkObjectMap();
        //
        controlObject();
        if (hitEnemyEnergyDrawCount > 0) {
            hitEnemyEnergyDrawCount--;
        }
        mapScroll();
        flushGraphics(Cache.gameStartX, Cache.gameStartY, Cache.gameWidth, Cache.gameHeight);
        //
        mapMoveAmount = 0;
    }

    /**
     * Effects are checked before attacks, and checkHitUpdate runs last so it sees the HIT or DOWN
     * states set by both collision passes.
     */
    private void checkCollisionAndEffect() {
        Cache.batman.checkEffect();
        for (int i = 0; i < Cache.enemies.length; i++) {
            if (Cache.enemies[i].isAlive) {
                Cache.enemies[i].checkEffect();
            }
        }
        //
        // check object vs player
        checkObjectCollision();
        // check palyer vs palyer
        checkPlayerCollision();
        //
        checkHitUpdate();
    }

    /**
     * The hero strikes only enemies that are alive and flagged hitable, while every live enemy
     * gets a chance to strike the hero.
     */
    private void checkPlayerCollision() {
        for (int i = 0; i < Cache.enemies.length; i++) {
            if (Cache.enemies[i].isAlive) {
                if (Cache.enemies[i].isHitable) {
                    processAttacks(Cache.batman, Cache.enemies[i]);
                }
                processAttacks(Cache.enemies[i], Cache.batman);
                //
            }
        }
    }

    /**
     * actionFrameInfo at frameInfoIndex starts with an action type and a record number, followed
     * by 5-byte records. attackPoint is record number times 5 plus 2; record 1 gives 7, so fields
     * are read from frameInfoIndex + 7. Field 3 equal to 0 (with action type not 4) knocks the
     * defender down, any other case is a plain hit.
     */
    private void processAttacks(GamePlayer attacker, GamePlayer defender) {
        int attackPoint = attacker.actionFrameInfo[attacker.frameInfoIndex + 1] * 5 + 2;
        int index = attackPoint + attacker.frameInfoIndex;
        //
        // Y Check
        if (attacker.y >= defender.y - defender.yHeight && attacker.y <= defender.y + attacker.yHeight) {
            // Defenders already falling to death or lying down cannot be hit again.
            if (defender.objectState != GamePlayer.DIE_FROM_FALL && defender.objectState != GamePlayer.DOWN) {
                if (isAttackSuccess(attacker, defender, index)) {
                    if (attacker.actionFrameInfo[attacker.frameInfoIndex + 0] != 4 && attacker.actionFrameInfo[index + 3] == 0) {
                        if (attacker.directionHorizon == GameObject.DIRECTION_RIGHT_DOWN) {
                            defender.setDown(GameObject.DIRECTION_RIGHT_DOWN, GameObject.DIRECTION_LEFT_UP);
                        } else {
                            defender.setDown(GameObject.DIRECTION_LEFT_UP, GameObject.DIRECTION_RIGHT_DOWN);
                        }
                        checkHitEffect(defender, (byte) 0, attacker.actionFrameInfo[attacker.frameInfoIndex]);
                    } else {
                        if (attacker.directionHorizon == GameObject.DIRECTION_RIGHT_DOWN) {
                            defender.setHit(GameObject.DIRECTION_RIGHT_DOWN);
                        } else {
                            defender.setHit(GameObject.DIRECTION_LEFT_UP);
                        }
                        checkHitEffect(defender, (byte) 1, attacker.actionFrameInfo[attacker.frameInfoIndex]);
                    }
                    //
                    attacker.isCheckAttackSuccess = true;
                    //
                    if (defender.hitEffectType == 3) {
                        defender.hp -= attacker.shootDamage;
                    } else {
                        defender.hp -= attacker.getAttackPoint(attackPoint);
                    }
                }
            }
        }
    }

    /**
     * player effect
     */
    private void checkHitEffect(GamePlayer player, byte isDwonAttack, byte action) {
        if (player.objectKind != Cache.BAT_MAN) {
            if (isDwonAttack == 0) {
                player.hitEffectType = 2;
                Cache.inGamePlaySound(14, true, false);
            } else {
                player.hitEffectType = 1;
                Cache.inGamePlaySound(9, true, false);
            }
        } else {
            if (action == 4) {
                player.hitEffectType = 3;
            }
        }
    }

    /**
     * True only when the defender accepts hits, the attacker is in an attacking frame, and one of
     * its active effect sprites overlaps the defender.
     */
    private boolean isAttackSuccess(GamePlayer attacker, GamePlayer defender, int attackIndex) {
        if (defender.isHitable()) {
            if (isAttackAction(attacker, defender, attackIndex)) {
                if (isEffectCollision(attacker, defender)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the action type is 0 and the record's field 4 is 0, or field 4 is 1 and
     * isCheckCondition holds; also true for action type 4 as long as the attacker is not walking.
     */
    private boolean isAttackAction(GamePlayer attacker, GamePlayer defender, int attackIndex) {
        if ((attacker.actionFrameInfo[attacker.frameInfoIndex + 0] == 0 && (attacker.actionFrameInfo[attackIndex + 4] == 0 || (attacker.actionFrameInfo[attackIndex + 4] == 1 && isCheckCondition(attacker)))) || (attacker.actionFrameInfo[attacker.frameInfoIndex + 0] == 4 && attacker.objectState != GamePlayer.WALK)) {
            return true;
        }
        return false;
    }

    /**
     * Field-4 attacks count only while the hero, or an enemy whose delegateKind is NINJA1, is in
     * SERIAL_ATTACK.
     */
    private boolean isCheckCondition(GamePlayer attacker) {
        if ((attacker.objectKind == Cache.BAT_MAN && attacker.objectState == GamePlayer.SERIAL_ATTACK) || (attacker.delegateKind == Cache.NINJA1 && attacker.objectState == GamePlayer.SERIAL_ATTACK)) {
            return true;
        }
        return false;
    }

    /**
     * Scans the attacker's sprites and reports a hit when any sprite that has a positive countdown
     * and a true attribute collides with the defender's first sprite.
     */
    private boolean isEffectCollision(GamePlayer attacker, GamePlayer defender) {
        for (int m = 0; m < attacker.sprite.length; m++) {
            if (attacker.spriteCountDown[m] > 0) {
                if (attacker.spriteAttribute[m]) {
                    if (attacker.sprite[m].collidesWith(defender.sprite[0], false)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any live enemy now heading for HIT or DOWN becomes the enemy whose HP bar drawUi shows, for
     * HIT_ENEMY_ENERGY_DRAW_COUNT ticks; when several are hit at once, the highest index wins.
     */
    private void checkHitUpdate() {
        Cache.batman.checkHit();
        for (int i = 0; i < Cache.enemies.length; i++) {
            if (Cache.enemies[i].isAlive) {
                Cache.enemies[i].checkHit();
                if (Cache.enemies[i].nextObjectState == GamePlayer.HIT || Cache.enemies[i].nextObjectState == GamePlayer.DOWN) {
                    lastHitEnemy = i;
                    hitEnemyEnergyDrawCount = HIT_ENEMY_ENERGY_DRAW_COUNT;
                }
            }
        }
    }

    /**
     * Bullets are tested against the hero (flag true) and against hitable live enemies (flag
     * false); map objects are tested against the hero and every live enemy, without the hitable
     * filter.
     */
    private void checkObjectCollision() {
        for (int i = 0; i < Cache.BULLET_POOL_LENGTH; i++) {
            if (Cache.bullets[i].isAlive) {
                Cache.bullets[i].processCollision(Cache.batman, true);
                for (int m = 0; m < Cache.enemies.length; m++) {
                    if (Cache.enemies[m].isAlive) {
                        if (Cache.enemies[m].isHitable) {
                            Cache.bullets[i].processCollision(Cache.enemies[m], false);
                        }
                    }
                }
            }
        }
        //
        // item
        for (int i = 0; i < Cache.MAP_OBJECT_POOL_LENGTH; i++) {
            if (Cache.mapObjects[i].isAlive) {
                Cache.mapObjects[i].processObject(Cache.batman, true);
                for (int m = 0; m < Cache.enemies.length; m++) {
                    if (Cache.enemies[m].isAlive) {
                        Cache.mapObjects[i].processObject(Cache.enemies[m], false);
                    }
                }
            }
        }
    }

    /**
     * lock check
     */
    private void mapScroll() {
        // CHECK LOCK
        if (isScrollLock) {
            // While locked the screen does not move; the lock lifts once no enemies are active,
            // which records lockPoint, shows the go arrow and plays a sound.
            mapMoveAmount = 0;
            //
            if (Cache.enemyActiveNum == 0) {
                isScrollLock = false;
                lockPoint = Cache.mapX;
                isGo = true;
                Cache.inGamePlaySound(4, true, false);
            }
        } else {
            // Otherwise the move is clipped so the view never passes the map's right end; for
            // example, with mapWidth 600, game width 176 and mapX 420, a request of 5 becomes 4.
            if (isGo && lockPoint + 100 < Cache.mapX) {
                isGo = false;
            } else {
                //
                if (Cache.mapX + mapMoveAmount > mapWidth - Cache.gameWidth) {
                    mapMoveAmount = mapWidth - Cache.gameWidth - Cache.mapX;
                }
            }
        }

        // MOVE SCREEN
        if (mapMoveAmount > 5) {
            mapMoveAmount = 5;
        }
        mapLayerMove(mapMoveAmount);
    }

    /**
     * Scrolls by m pixels: Cache.mapX grows by m while the tile layer and every queued object move
     * left by m, so objects stay in screen coordinates. Only entries below drawCount move, so this
     * must run after the queue has been rebuilt for the tick; extra sprites move only while their
     * countdown is positive.
     */
    private boolean mapLayerMove(int m) {
        //
        Cache.mapX += m;
        tiledLayer.move(-m, 0);
        for (int i = 0; i < drawCount; i++) {
            drawQue[i].x -= m;
            drawQue[i].sprite[0].move(-m, 0);
            //
            // some object
            for (int j = 1; j < drawQue[i].spriteCountDown.length; j++) {
                if (drawQue[i].spriteCountDown[j] > 0) {
                    //
                    drawQue[i].sprite[j].move(-m, 0);
                }
            }
        }
        return false;
    }

    /** map check enemy active */
    private void checkObjectMap() {
        //
        int end = Cache.mapX / Cache.TILE_WIDTH + Cache.gameWidth / Cache.TILE_WIDTH + 1;
        while (Cache.mapColumnSize > end && checkedObjectColumn <= end) {
            script.objectControl(checkedObjectColumn);
            //
            checkedObjectColumn++;
        }
        // control respawn point
        //
        respawnEnemy();
        //
        script.checkScript();
    }

    /**
     * Spawns one enemy per respawn point per call while points have spawns left, stopping as soon
     * as four enemies are active. Each spawn takes a free slot from findEmptyEnemy and initialises
     * it from the point's x, y, kind and delegate kind, with column 5 used as its data index.
     */
    private void respawnEnemy() {
        int i;
        for (i = 0; i < Cache.respawnPoint.length; i++) {
            if (Cache.enemyActiveNum >= 4) {
                break;
            }
            if (Cache.respawnPoint[i][Cache.RESPAWN_REMAIN]-- > 0) {
                int nextEnemy = findEmptyEnemy();
                //
                Cache.enemies[nextEnemy].isAlive = true;
                Cache.enemies[nextEnemy].setDataIndex = Cache.respawnPoint[i][5];
                Cache.enemies[nextEnemy].initValue(Cache.respawnPoint[i][Cache.RESPAWN_X],
                        Cache.respawnPoint[i][Cache.RESPAWN_Y],
                        (byte) Cache.respawnPoint[i][Cache.RESPAWN_KIND], (byte) Cache.respawnPoint[i][Cache.RESPAWN_DELEGATE_KIND]);
                //
                Cache.enemyActiveNum++;
            }
        }
    }

    /**
     * Returns the first enemy slot that is not alive, or -1 when every slot is in use.
     */
    private int findEmptyEnemy() {
        for (int i = 0; i < Cache.enemies.length; i++) {
            if (!Cache.enemies[i].isAlive) {
                return i;
            }
        }
        return -1;
    }

    /** check sprite collision */
    private void controlObject() {
        // The queue is rebuilt in this order: hero, enemies, bullets, map objects. AI runs before
        // enemy control so its choices apply in the same tick, and collisions are resolved between
        // enemy and map-object updates.
        drawCount = 0;
        //
        controlBatman();
        controlAi();
        controlEnemy();
        checkCollisionAndEffect();
        controlMapObject();
        updateHitPlayer();
        sortDrawQue();
    }

    private void updateHitPlayer() {
        Cache.batman.checkHit();
        for (int i = 0; i < Cache.enemies.length; i++) {
            Cache.enemies[i].checkHit();
        }
    }

    private void controlMapObject() {
        // bullet
        for (int i = 0; i < Cache.BULLET_POOL_LENGTH; i++) {
            if (Cache.bullets[i].isAlive) {
                Cache.bullets[i].controlBullet();
                if (Cache.bullets[i].isAlive) {
                    drawQue[drawCount++] = Cache.bullets[i];
                }
            }
        }
        //
        // item
        for (int i = 0; i < Cache.MAP_OBJECT_POOL_LENGTH; i++) {
            if (Cache.mapObjects[i].isAlive) {
                Cache.mapObjects[i].controlMapObject();
                if (Cache.mapObjects[i].isAlive) {
                    drawQue[drawCount++] = Cache.mapObjects[i];
                }
            }
        }
    }

    private void controlEnemy() {
        for (int i = 0; i < Cache.enemies.length; i++) {
            if (Cache.enemies[i].isAlive) {
                Cache.enemies[i].controlCharacter();
                if (Cache.enemies[i].isAlive) {
                    drawQue[drawCount++] = Cache.enemies[i];
                }
            }
        }
    }

    /**
     * Gives each live enemy's decision step to the shared Ai instance created in loadGame.
     */
    private void controlAi() {
        for (int i = 0; i < Cache.enemies.length; i++) {
            if (Cache.enemies[i].isAlive) {
                Cache.enemyAi.controlEnemyAi(Cache.enemies[i]);
            }
        }
    }

    /**
     * The hero is appended first, before sorting, and only while alive.
     */
    private void controlBatman() {
        Cache.batman.controlCharacter();
        if (Cache.batman.isAlive) {
            drawQue[drawCount++] = Cache.batman;
        }
    }

    /** queue Y value sort */
    private void sortDrawQue() {
        // Selection sort by ascending y, so objects lower on the screen are drawn later and appear
        // in front; for example y values 80, 40, 60 end up as 40, 60, 80. Equal y values may
        // change order.
        GameObject temp = null;
        // use selection Sort;
        int i, m, j = drawCount;
        //
        for (i = 0; i < j - 1; i++) {
            int temIndx = i;
            for (m = i + 1; m < j; m++) {
                //
                if (drawQue[temIndx].y > drawQue[m].y) {
                    temIndx = m;
                }
            }
            //      swap
            temp = drawQue[i];
            drawQue[i] = drawQue[temIndx];
            drawQue[temIndx] = temp;
        }
        temp = null;
        System.gc();
    }

    /**
     * Streams one tile column every fifth tick until the map's last column. index starts at row 0
     * of nextLoadColumn and steps by mapColumnSize to reach each row in the row-major tile array.
     */
    private void serialMapLoad() {
        int index = 0;
        if (nextLoadColumn < (Cache.mapColumnSize) && timer % 5 == 0) {
            index = nextLoadColumn;
            for (int i = 0; i < (Cache.mapRowSize); i++) {
                tiledLayer.setCell(nextLoadColumn, i, mapTile[index]);
                index += (Cache.mapColumnSize);
            }
            nextLoadColumn++;
        }
    }

    /** is first Load */
    private void loadGame(boolean firstLoad) {
        // A new Ai is built and the map size is taken from stageMapSize for the current stage;
        // stage 1, for example, has 147 columns and 10 rows, so mapWidth is 147 tile widths.
        Cache.enemyAi = new Ai();
        //
        hitEnemyEnergyDrawCount = 0;
        //
        Cache.mapColumnSize = stageMapSize[Cache.stageNum][COLUMN_INDEX];
        Cache.mapRowSize = stageMapSize[Cache.stageNum][ROW_INDEX];
        //
        mapWidth = Cache.mapColumnSize * Cache.TILE_WIDTH;
        backImageHeight = Cache.mapRowSize * Cache.TILE_HEIGHT;
        // The tile band never exceeds the game height; calcTileArea shifts the drawing up when the
        // walkable band would still run past the bottom.
        if (backImageHeight > Cache.gameHeight) {
            backImageHeight = Cache.gameHeight;
        }
        Cache.enemyActiveNum = 0;
        //
        if (Cache.characterImg[0] == null) {
            try {
                InputStream batman = this.getClass().getResourceAsStream("/gameDat2.pak");
                Cache.readFileHeader(batman, Cache._GAMEDAT2);
                System.out.println("LGT BATMAN POST LOAD--------------------");
                loadBatmanCharacter(batman);
                //
                batman.close();
                batman = null;
                System.gc();
            } catch (Exception e) {
            }
        }
        // The draw queue is allocated once and reused by every stage.
        if (drawQue == null) {
            drawQue = new GameObject[MAX_GAME_OBJECT_NUM];
        }
        //
        Cache.optionImage = null;
        // Each stage starts with an empty option image array of OPTION_IMAGE_NUM slots.
        Cache.optionImage = new Image[OPTION_IMAGE_NUM];
        //
        try {
            // Map tiles, tile image and script come from gameDat3.pak; its header must be read
            // before loadMap reads entries through Cache.pakHeaderBuffer.
            InputStream backGround = this.getClass().getResourceAsStream("/gameDat3.pak");
            Cache.readFileHeader(backGround, Cache._GAMEDAT3);
            loadMap(backGround, firstLoad);
            //
            backGround.close();
            backGround = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Expects a stream whose header has already been read. Creates the hero once, then loads its
     * sprite data, the shared effect images and the effect frame sizes into Cache.
     */
    private void loadBatmanCharacter(InputStream main) throws IOException {
        if (Cache.batman == null) {
            Cache.batman = new Hero();
        }
        Cache.loadSpriteData(main, Cache.pakHeaderBuffer, (byte) 0, Cache.BAT_MAN, Cache._17BATMAN_ACTIONINDEX_SET);
        //
        Cache.effects = Cache.getImage(main, Cache.pakHeaderBuffer, Cache._00EFFECT_01, Cache.COMMON_EFFECT_NUM);
        Cache.effectsFrameSize = Cache.readFile(main, Cache.pakHeaderBuffer, Cache._15OBJECT_FRAME);
    }

    /**
     * Builds a new tile layer for the stage with TILE_ROW_NUM rows. The tile image comes from
     * stageTileBinding[stageNum / 2], so stages 0 and 1 share a set, as do 2 and 3, and so on. Map
     * and script entries sit at base + stageNum * MAP_DATA_NUM, six pak entries per stage.
     */
    private void loadMap(InputStream main, boolean firstLoad) throws IOException {
        layoutManager.remove(tiledLayer);
        tiledLayer = new TiledLayer(Cache.mapColumnSize, TILE_ROW_NUM, Cache.getImage(main, Cache.pakHeaderBuffer, stageTileBinding[Cache.stageNum / 2][TILE_SET_INDEX]), Cache.TILE_WIDTH, Cache.TILE_HEIGHT);
        backLayerX = 0;
        layoutManager.append(tiledLayer);
        //
        mapTile = Cache.readFile(main, Cache.pakHeaderBuffer, Cache._00SCENE1MAP + Cache.stageNum * MAP_DATA_NUM);
        //
        script = new Script();
        script.loadScript(main, Cache.pakHeaderBuffer, Cache._00SCENE1OBJEC + Cache.stageNum * MAP_DATA_NUM);
        main.close();
        main = null;
        // Must follow the size setup in loadGame because it uses backImageHeight and the stage's
        // walkable rows.
        calcTileArea();
        // A fresh stage fills the first min(30, columns) columns now and leaves the rest to
        // serialMapLoad from column 30; stage 0 has 37 columns, so columns 30 to 36 arrive one
        // every fifth tick.
        if (firstLoad) {
            int index = 0;
            int column = 0;
            int row = 0;
            int j = 0, i = 0;
            int tempNumCol = 30 < Cache.mapColumnSize ? 30 : Cache.mapColumnSize;
            for (j = 0; j < tempNumCol; j++) {
                for (i = 0; i < Cache.mapRowSize; i++) {
                    column = index % Cache.mapColumnSize;
                    row = (index - column) / Cache.mapColumnSize;
                    tiledLayer.setCell(column, row, mapTile[index]);
                    index += Cache.mapColumnSize;
                }
                index = j + 1;
            }
            //
            nextLoadColumn = 30;
            Cache.mapX = 0;
            mapMoveAmount = 0;
            //
            backImgDrawStartPoint = 0;
            isBackFullRedraw = true;
            drawCount = 0;
            //
            checkedObjectColumn = 0;
        }
    }

    private void calcTileArea() {
        // Places the tile band at the bottom of the game area and the walkable band inside it. If
        // the band would extend below the screen, backDrawStart turns negative by the overflow, so
        // the tiles paint that much higher and moveableY moves up with them. For example, a
        // 208-pixel view with 16-pixel tiles on stage 2: tileStartY 0, moveableY 144, height 144,
        // overflow 80, so backDrawStart is -80 and moveableY becomes 64.
        Cache.tileStartY = Cache.gameHeight - backImageHeight;
        backDrawStart = 0;
        Cache.moveableY = (Cache.tileStartY + stageMovArea[Cache.stageNum][UNMOVEABLE_COUNT] * Cache.TILE_HEIGHT);
        Cache.moveableHeight = stageMovArea[Cache.stageNum][MOVEABLE_COUNT] * Cache.TILE_HEIGHT;
        if ((Cache.moveableY + Cache.moveableHeight) > Cache.gameHeight) {
            backDrawStart -= (Cache.moveableY + Cache.moveableHeight) - Cache.gameHeight;
            Cache.moveableY += backDrawStart;
        }
    }

    /** MAIN DRAW CONTROL */
    protected void drawControl(Graphics g) {
        // When a full redraw is flagged the whole screen is cleared first; the negative offsets
        // reach the screen corner from the game-area origin. Drawing is then clipped to the game
        // area, and the flag is cleared after every draw.
        if (Cache.isFullScreenRedraw) {
            g.setColor(0);
            g.fillRect(-Cache.gameStartX, -Cache.gameStartY, Cache.screenWidth, Cache.screenHeight);
        }
        g.setClip(0, 0, Cache.gameWidth, Cache.gameHeight);
        switch (Cache.appState) {
            case Cache.ENGINE_MENU:
                Cache.menu.drawControl(g);
                break;
            case Cache.ENGINE_PLAY:
                drawPlay(g);
                break;
            case Cache.ENGINE_LOADING:
                drawLoading(g);
                break;
            default:
                break;
        }
        Cache.isFullScreenRedraw = false;
    }

    private void drawPlay(Graphics g) {
        // Paints the current play state in layers: background first, then the sorted objects, then
        // any overlay for the state.
        switch (Cache.gameState) {
            case Cache.PLAY_SCENE:
                drawBackGround(g);
                drawCharacter(g);
                script.drawScript(g);
                break;
            case Cache.PLAY_READY:
                drawReady(g);
                break;
            case Cache.PLAY_ACTION:
                drawBackGround(g);
                drawCharacter(g);
                drawUi(g);
                break;
            case Cache.PLAY_GAME_OVER:
                drawBackGround(g);
                drawCharacter(g);
                drawGameover(g);
                break;
            case Cache.PLAY_MENU:
                drawBackGround(g);
                drawCharacter(g);
                //in menu mode
                drawPlayMenu(g);
                break;
            case Cache.PLAY_SKILL:
                drawBackGround(g);
                drawCharacter(g);
                drawSkill(g);
                break;
            case Cache.PLAY_RETRY:
                drawBackGround(g);
                drawCharacter(g);
                drawRetry(g);
                break;
            case Cache.PLAY_HELP:
                drawBackGround(g);
                drawCharacter(g);
                drawHelp(g);
                break;
            case Cache.PLAY_OPTION:
                drawBackGround(g);
                drawCharacter(g);
                drawOption(g);
                break;
            case Cache.PLAY_POPUP_MAIN_EXIT:
            case Cache.PLAY_POPUP_EXIT:
                drawBackGround(g);
                drawCharacter(g);
                //
                drawPlayMenu(g);
                drawPopUp(g);
                break;
            case Cache.PLAY_RESPAWN:
                drawBackGround(g);
                drawCharacter(g);
                break;
            case Cache.PLAY_PAUSE:
                drawBackGround(g);
                drawCharacter(g);
                drawPause(g);
                break;
            default:
                break;
        }
    }

    private void drawPause(Graphics g) {
        g.setColor(0xC0C0C0);
        // Grey box with a black outline centred on the screen, with PAUSE in red.
        g.fillRect(Cache.centerX - 60, Cache.centerY - 24, 120, 40);
        //
        g.setColor(0);
        g.drawRect(Cache.centerX - 60, Cache.centerY - 24, 120, 40);
        //
        g.setColor(Cache.PURE_RED);
        g.drawString("PAUSE", Cache.centerX, Cache.centerY, Graphics.BASELINE | Graphics.HCENTER);
    }

    private void drawPopUp(Graphics g) {
        // The same question box serves both exit popups; playerExitMenu and playerExit decide
        // whether a yes goes to the main menu or quits the application.
        Cache.drawWindowBack(g, Cache.centerX - 55, Cache.centerY - 30, 110, 60);
        //
        g.setColor(Cache.WHITE);
        g.drawString("Exit Game?", Cache.centerX, Cache.centerY - 3, Graphics.BASELINE | Graphics.HCENTER);
        //
        g.drawString("1.Yes 2.No", Cache.centerX, Cache.centerY + 22, Graphics.BASELINE | Graphics.HCENTER);
    }

    private void drawOption(Graphics g) {
        Cache.drawWindowBack(g, Cache.centerX - 60, Cache.centerY - 50, 120, 100);
        // helpPage is passed as the selected option index.
        Cache.drawOption(g, Cache.centerX - 10, Cache.centerY - 30, helpPage);
    }

    private void drawHelp(Graphics g) {
        Cache.drawWindowBack(g, Cache.centerX - 70, Cache.centerY - 75, 140, 170);
        Cache.drawHelp(g, helpPage, HELP_PAGE_LINE);
    }

    private void drawPlayMenu(Graphics g) {
        // Entries sit 30 pixels apart starting 20 below the box top; with the box at centerY - 80,
        // entry index 2 lands at centerY. The selected entry is white and the others black, and
        // the sound entry shows [on] when Cache.volume is 1.
        int centY = Cache.centerY - 80;
        int cenX = Cache.centerX - 50;
        Cache.drawWindowBack(g, cenX, centY, 100, 145);
        for (int i = 0; i < label.length; i++) {
            if (inMenuPosition == i) {
                g.setColor(Cache.WHITE);
            } else {
                g.setColor(0);
            }
            if (i == 2) {
                if (Cache.volume == 1) {
                    g.drawString(label[i] + "[on]", Cache.centerX - 40, centY + 20 + (i * 30), Graphics.BASELINE | Graphics.LEFT);
                } else {
                    g.drawString(label[i] + "[off]", Cache.centerX - 40, centY + 20 + (i * 30), Graphics.BASELINE | Graphics.LEFT);
                }
            } else {
                g.drawString(label[i], Cache.centerX - 40, centY + 20 + (i * 30), Graphics.BASELINE | Graphics.LEFT);
            }
        }
    }

    private void drawRetry(Graphics g) {
        // The clip is a band 2 * gameoverTimer high centred vertically, so the panel opens outward
        // as playRetry grows the timer. The highlighted choice is drawn one pixel lower and only
        // on ticks where the timer is divisible by 3, which makes it blink; the other choice stays
        // steady. imgReTry must already be loaded by setRetry.
        g.setClip(0, Cache.centerY - gameoverTimer, Cache.gameWidth, gameoverTimer * 2);
        g.drawImage(imgReTry[0], Cache.centerX, Cache.centerY - 25, Graphics.TOP | Graphics.HCENTER);
        //
        if (isRetry) {
            if (gameoverTimer % 3 == 0) {
                g.drawImage(imgReTry[1], Cache.centerX - 30, (Cache.centerY - 25) + 28, Graphics.TOP | Graphics.HCENTER);
            }
            g.drawImage(imgReTry[2], Cache.centerX + 20, (Cache.centerY - 25) + 27, Graphics.TOP | Graphics.HCENTER);
        } else {
            if (gameoverTimer % 3 == 0) {
                g.drawImage(imgReTry[2], Cache.centerX + 20, (Cache.centerY - 25) + 28, Graphics.TOP | Graphics.HCENTER);
            }
            g.drawImage(imgReTry[1], Cache.centerX - 30, (Cache.centerY - 25) + 27, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void drawEmptyWindow(Graphics g) {
        // Leaves the colour set to white for the text the caller draws next.
        g.setColor(0);
        g.fillRect(0, Cache.centerY - 30, Cache.gameWidth, 60);
        g.setColor(Cache.WHITE);
    }

    private void drawGameover(Graphics g) {
        drawEmptyWindow(g);
        g.drawString("GAME OVER", Cache.centerX, Cache.centerY, Graphics.BASELINE | Graphics.HCENTER);
    }

    private void drawSkill(Graphics g) {
        // Lays out the skill screen relative to a 140x124 box: level and mana on the left, HP over
        // max HP and experience over next-level experience on the right, five skill levels and
        // icons in a row, then the description.
        int startX = Cache.centerX - 70;
        int startY = Cache.centerY - 62;
        Cache.drawWindowBack(g, startX, startY, 140, 124);
        //
        // draw level
        drawInvenBack(g, startX + 12, startY + 9, 36, 11);
        Cache.drawNum(g, Hero.level, startX + 41, startY + 11, 1);
        skill.setFrame(0);
        skill.setRefPixelPosition(startX + 18, startY + 12);
        skill.paint(g);
        // draw Mana
        drawInvenBack(g, startX + 12, startY + 23, 36, 11);
        Cache.drawNum(g, Hero.skillMana, startX + 41, startY + 25, 1);
        skill.setFrame(2);
        skill.setRefPixelPosition(startX + 18, startY + 26);
        skill.paint(g);
        //draw HP
        drawInvenBack(g, startX + 52, startY + 9, 71, 11);
        Cache.drawNum(g, Cache.batman.hp, startX + 92, startY + 11, 1);
        skill.setFrame(1);
        skill.setRefPixelPosition(startX + 59, startY + 12);
        skill.paint(g);
        // max HP
        Cache.pageNum.setFrame(11);
        Cache.pageNum.setRefPixelPosition(startX + 98, startY + 11);
        Cache.pageNum.paint(g);
        //
        Cache.drawNum(g, Hero.maxHp, startX + 117, startY + 11, 1);
        // Exp
        drawInvenBack(g, startX + 52, startY + 23, 71, 11);
        //
        Cache.pageNum.setFrame(11);
        Cache.pageNum.setRefPixelPosition(startX + 98, startY + 24);
        Cache.pageNum.paint(g);
        // current exp
        Cache.drawNum(g, Hero.experience, startX + 92, startY + 25, 1);
        // next level exp
        Cache.drawNum(g, Hero.nextLevelUpExp, startX + 114, startY + 25, 1);
        //
        skill.setFrame(3);
        skill.setRefPixelPosition(startX + 59, startY + 26);
        skill.paint(g);
        // Skill point
        // draw skill Level
        for (int i = 0; i < 5; i++) {
            int nX = startX + itemImgPos[i][0] + 2;
            drawInvenBack(g, nX, startY + 55, 14, 9);
            Cache.drawNum(g, Hero.skillPoint[i], nX + 10, startY + 56, 1);
        }
        //
        // draw skill Item
        for (int i = 0; i < 5; i++) {
            skillItem.setFrame(i);
            skillItem.setRefPixelPosition(startX + itemImgPos[i][0], startY + itemImgPos[i][1]);
            skillItem.paint(g);
        }
        //
        skillItem.setFrame(5);
        skillItem.setRefPixelPosition(startX + itemImgPos[levelUpPos][0], startY + itemImgPos[levelUpPos][1]);
        skillItem.paint(g);
        // Draw Skill desc
        drawInvenBack(g, startX + 8, startY + 70, 126, 40);
        //
        g.setColor(Cache.WHITE);
        // Each skill owns SKILL_LINE lines, so levelUpPos * 2 selects the first line of the
        // current skill's text.
        Cache.drawParseString(g, levelUpPos * SKILL_LINE, SKILL_LINE, skillDescOffset, skillDesc, 0xFFFFFF, 0xFFFFFF, startX + 70, startY + 85 + 3, 0, 0, 15);
        //
        g.drawImage(Cache.clr, Cache.centerX, startY + 111, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Inventory like Panel
     */
    private void drawInvenBack(Graphics g, int sx, int sy, int rectWidth, int rectHeight) {
        // Three overlapping fills leave a one-pixel frame, PURPLE_BLACK on the top and left edges
        // and PURPLE_SKY_BLUE on the right and bottom, around a black inside.
        g.setColor(Cache.PURPLE_BLACK);
        g.fillRect(sx, sy, rectWidth - 1, rectHeight - 1);
        //
        g.setColor(Cache.PURPLE_SKY_BLUE);
        g.fillRect(sx + 1, sy + 1, rectWidth - 1, rectHeight - 1);
        //
        g.setColor(0);
        g.fillRect(sx + 1, sy + 1, rectWidth - 2, rectHeight - 2);
    }

    private void drawEnd(Graphics g) {
        // Clears the game area and draws ENDING_LINE lines of the ending text starting at
        // scriptStartLine and at scriptStartY.
        g.setColor(0);
        g.fillRect(0, 0, Cache.gameWidth, Cache.gameHeight);
        //
        Cache.drawParseString(g, scriptStartLine, ENDING_LINE, aniScriptOffset, aniString, 0xFFFFFF, 0x3333FF, Cache.centerX, scriptStartY, 0, Cache.gameHeight, 15);
    }

    /** ui: go arrow, lives, energy bars and soft keys */
    private void drawUi(Graphics g) {
        if (isGo) {
            // timer % 5 sets the arrow count: nothing is drawn on 0, and on 1 to 4 the go sign
            // shows with that many arrows 6 pixels apart, so the arrows grow and then blink off
            // every five ticks.
            long pos = timer % 5;
            if (pos != 0) {
                g.drawImage(Cache.effects[GO_IMAGE_INDEX], Cache.gameWidth - 20, Cache.centerY - 10, Graphics.BOTTOM | Graphics.RIGHT);
                for (int i = 0; i < pos; i++) {
                    g.drawImage(Cache.effects[GO_ARROW_IMG_INDEX], Cache.gameWidth - 20 - 24 + i * 6, Cache.centerY - 5, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        int x = 4, y = 5;
        // The last hero image serves as the life icon, followed by frame 10 of pageNum and a digit
        // frame taken straight from Hero.batmanLife, so the life count has to be a valid frame
        // index.
        g.drawImage(Cache.batman.images[Cache.batman.images.length - 1], x, y, Graphics.TOP | Graphics.LEFT);
        Cache.pageNum.setFrame(10);
        Cache.pageNum.setRefPixelPosition(x + 13, y + 5);
        Cache.pageNum.paint(g);
        Cache.pageNum.setFrame(Hero.batmanLife);
        Cache.pageNum.setRefPixelPosition(x + 21, y + 5);
        Cache.pageNum.paint(g);
        drawEnergyBar(g, x, y, Hero.maxHp, Cache.batman.hp);
        // The last hit enemy's bar is drawn at the top right, x = game width - 56, while the hit
        // counter is running and that enemy still has HP.
        if (hitEnemyEnergyDrawCount > 0) {
            if (Cache.enemies[lastHitEnemy].hp > 0) {
                x = Cache.gameWidth - 4 - MAX_HP_BAR_LENGTH - 2;
                y = 5;
                drawEnergyBar(g, x, y, Cache.enemies[lastHitEnemy].maxHp, Cache.enemies[lastHitEnemy].hp);
            }
        }
        // While the skill info timer runs it is counted down here, once per drawn frame, and the
        // skill image replaces both soft key labels.
        if (skillInfoTimer > 0) {
            skillInfoTimer--;
            g.drawImage(Cache.effects[SKILL_INDEX], 3, Cache.gameHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.drawImage(Cache.inMenu, 3, Cache.gameHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
            //
            g.drawImage(Cache.pause, Cache.gameWidth - 3, Cache.gameHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * progress Bar for HP
     * */
    private void drawEnergyBar(Graphics g, int x, int y, int maxHealth, int currentHealth) {
        // Show HP Bar
        g.setColor(0);
        // Draws a black shadow one pixel right and down, a white frame, a red empty bar, then the
        // filled part over it.
        g.fillRect(x + 1, y + 17, MAX_HP_BAR_LENGTH + 2, 5);
        g.setColor(Cache.WHITE);
        g.fillRect(x + 0, y + 17 - 1, MAX_HP_BAR_LENGTH + 2, 5);
        g.setColor(Cache.RED);
        //
        g.fillRect(x + 1, y + 17, MAX_HP_BAR_LENGTH, 5 - 2);
        // HP up to 100 fills in yellow; above that, the fill colour is computed from currentHealth
        // / 100.
        if (currentHealth <= 100) {
            g.setColor(Cache.YELLOW);
        } else {
            g.setColor(0xB655 + currentHealth / 100);
        }
        // The bar length scales HP to 50 pixels, and maxHealth must not be 0. Example: 75 of 100
        // gives 37 pixels. Any positive HP shows at least 1 pixel.
        int hpBarlength = (currentHealth * MAX_HP_BAR_LENGTH / maxHealth);
        if (hpBarlength == 0 && currentHealth > 0) {
            hpBarlength = 1;
        }
        g.fillRect(x + 1, y + 17, hpBarlength, 5 - 2);
        // Show HP bar END
    }

    private void drawReady(Graphics g) {
        // The ready frame is plain black.
        g.setColor(0);
        g.fillRect(0, 0, Cache.gameWidth, Cache.gameHeight);
    }

    /** draw the sorted object queue */
    private void drawCharacter(Graphics g) {
        // Draws queued objects in sorted order, so those with larger y end up on top.
        for (int i = 0; i < drawCount; i++) {
            drawQue[i].drawControl(g);
        }
    }

    /** clip map and draw */
    private void drawBackGround(Graphics g) {
        //
        //
        int backWidth, backHeight;
        // The sky is a stack of colour bands chosen by stage group (0-1, 2-5, 6-7, then 8 and up);
        // later rectangles overlap and cover earlier ones. A 21-pixel black strip then sits just
        // above the tile band.
        if (Cache.stageNum <= 1) {
            g.setColor(0);
            g.fillRect(0, 45, Cache.gameWidth, 23);
            g.setColor(0x242400);
            g.fillRect(0, 32, Cache.gameWidth, 33);
            g.setColor(0x4A4A00);
            g.fillRect(0, 21, Cache.gameWidth, 31);
            g.setColor(0x6E6E00);
            g.fillRect(0, 13, Cache.gameWidth, 30);
            g.setColor(0x919100);
            g.fillRect(0, 3, Cache.gameWidth, 31);
            g.setColor(0x919100);
            g.fillRect(0, 0, Cache.gameWidth, 23);
        } else if (Cache.stageNum <= 5) {
            g.setColor(0x4A6EA9);
            g.fillRect(0, 0, Cache.gameWidth, 49);
            //
            g.setColor(0x4A4AA9);
            g.fillRect(0, 29, Cache.gameWidth, 45);
            //
            g.setColor(0x242456);
            g.fillRect(0, 53, Cache.gameWidth, 38);
            //
            g.setColor(0x56);
            g.fillRect(0, 71, Cache.gameWidth, 33);
        } else if (Cache.stageNum <= 7) {
            g.setColor(0x2456);
            g.fillRect(0, 0, Cache.gameWidth, 25);
            g.setColor(0x244A56);
            g.fillRect(0, 5, Cache.gameWidth, 36);
            g.setColor(0x4A6E56);
            g.fillRect(0, 21, Cache.gameWidth, 48);
            g.setColor(0x6E9156);
            g.fillRect(0, 49, Cache.gameWidth, 54);
        } else {
            g.setColor(0x912400);
            g.fillRect(0, 0, Cache.gameWidth, 49);
            g.setColor(0x6E2400);
            g.fillRect(0, 29, Cache.gameWidth, 46);
            g.setColor(0x4A2400);
            g.fillRect(0, 55, Cache.gameWidth, 36);
            g.setColor(0x242400);
            g.fillRect(0, 71, Cache.gameWidth, 32);
        }
        g.setColor(0);
        g.fillRect(0, Cache.tileStartY - 21, Cache.gameWidth, 21);
        // After a load, the whole visible tile area is painted into backImg from its left edge and
        // drawn in one piece.
        if (isBackFullRedraw) {
            layoutManager.setViewWindow(0, 0, Cache.gameWidth, (Cache.mapRowSize * Cache.TILE_HEIGHT));
            layoutManager.paint(backG, 0, backDrawStart);
            isBackFullRedraw = false;
            g.drawImage(backImg, 0, Cache.tileStartY, Graphics.TOP | Graphics.LEFT);
        } else {
            // Ring-buffer path: backImgDrawStartPoint is where the screen's left edge sits in
            // backImg. A scroll of m repaints only the m newly exposed pixels into the slot that
            // just left the screen; when that slot crosses the buffer end it is split. For
            // example, width 176, start 174 and m 5 paint 2 pixels at 174 and 3 at 0, and the
            // start becomes 3.
            backWidth = backImg.getWidth();
            backHeight = backImageHeight;
            // draw background
            int nextPoint = backImgDrawStartPoint + mapMoveAmount;
            if (mapMoveAmount != 0) {
                if (nextPoint > backWidth) {
                    layoutManager.setViewWindow(backWidth - mapMoveAmount, 0, backWidth - backImgDrawStartPoint, (Cache.mapRowSize * Cache.TILE_HEIGHT));
                    layoutManager.paint(backG, backImgDrawStartPoint, backDrawStart);
                    //
                    layoutManager.setViewWindow(backWidth * 2 - nextPoint, 0, nextPoint - backWidth, (Cache.mapRowSize * Cache.TILE_HEIGHT));
                    layoutManager.paint(backG, 0, backDrawStart);
                    //
                    backImgDrawStartPoint = nextPoint - backWidth;
                } else {
                    layoutManager.setViewWindow(backWidth - mapMoveAmount, 0, Math.abs(mapMoveAmount), (Cache.mapRowSize * Cache.TILE_HEIGHT));
                    layoutManager.paint(backG, backImgDrawStartPoint, backDrawStart);
                    backImgDrawStartPoint += mapMoveAmount;
                }
            }
            // Draw on CAnvas
            g.setClip(0, Cache.tileStartY, backWidth - backImgDrawStartPoint, backHeight);
            g.drawImage(backImg, 0 - backImgDrawStartPoint, Cache.tileStartY, Graphics.TOP | Graphics.LEFT);
            g.setClip(backWidth - backImgDrawStartPoint, Cache.tileStartY, backImgDrawStartPoint, backHeight);
            g.drawImage(backImg, backWidth - backImgDrawStartPoint, Cache.tileStartY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, Cache.gameWidth, Cache.gameHeight);
        }
    }

    protected void keyControl() {
        // Drains the whole key queue each tick, but only keys up to the first one a handler
        // reports as handled are acted on; the rest are read and dropped.
        int t = Cache.getNextKey();
        boolean isControl = false;
        while (t != 0) {
            int key = Cache.parseKeyCode(t);
            if (!isControl) {
                switch (Cache.appState) {
                    case Cache.ENGINE_MENU:
                        isControl = Cache.menu.keyControl(key);
                        break;
                    case Cache.ENGINE_PLAY:
                        isControl = gameKeyControl(key);
                        break;
                    default:
                        break;
                }
            }
            t = Cache.getNextKey();
        }
        // Ends the double-tap window: the combo is cleared and, if a walk key was let go during
        // the window, the hero stops, but only while still plainly walking with no pending state.
        if (--keyRepeatTime <= 0) {
            keyRepeatTime = 0;
            preKeyStates = NO_COMBO;
            if (isWalkReleased) {
                if (Cache.batman.objectState == GamePlayer.WALK && Cache.batman.nextObjectState == GamePlayer.NO_STATE) {
                    Cache.batman.setStand();
                }
            }
        }
    }

    private boolean gameKeyControl(int key) {
        boolean isControl = false;
        // Key handler for the current play state; states not listed here, such as ready, game over
        // and respawn, ignore keys.
        switch (Cache.gameState) {
            case Cache.PLAY_ACTION:
                isControl = playActionKeyControl(key, isControl);
                break;
            case Cache.PLAY_MENU:
                isControl = playMenuKeyControl(key);
                break;
            case Cache.PLAY_PAUSE:
                isControl = playPauseKeyControl(key);
                break;
            case Cache.PLAY_POPUP_MAIN_EXIT:
                isControl = playerExitMenu(key);
                break;
            case Cache.PLAY_OPTION:
                isControl = playerOptionKeyControl(key);
                break;
            case Cache.PLAY_RETRY:
                isControl = playerRetryKeyControl(key);
                break;
            case Cache.PLAY_SCENE:
                isControl = script.scriptKeyControl(key, isControl);
                break;
            case Cache.PLAY_HELP:
                isControl = playerHelpKeyControl(key);
                break;
            case Cache.PLAY_SKILL:
                isControl = playerSkillKeyControl(key);
                break;
            case Cache.PLAY_ANI:
                isControl = playerAniKeyControl(key);
                break;
            case Cache.PLAY_POPUP_EXIT:
                isControl = playerExit(key);
                break;
            default:
                break;
        }
        return isControl;
    }

    private boolean playPauseKeyControl(int key) {
        // The (key | MASK) == MASK tests match only when key has no bits outside MASK, so a key
        // value carrying any other bit, such as Cache.KEY_RELEASE, fails them; the movement tests
        // in playActionKeyControl use & instead and therefore see releases too.
        if ((key | Cache.POUND_PRESS) == Cache.POUND_PRESS) {
            Cache.gameState = Cache.PLAY_ACTION;
            System.gc();
            return true;
        }
        return false;
    }

    private boolean playerExitMenu(int key) {
        // Yes loads the main menu and reports the key unhandled; no returns to the in-game menu.
        if ((key | Cache.NUM1_PRESS) == Cache.NUM1_PRESS) {
            loadMainMenu();
        } else if ((key | Cache.NUM2_PRESS) == Cache.NUM2_PRESS) {
            Cache.gameState = Cache.PLAY_MENU;
            return true;
        }
        return false;
    }

    private boolean playerExit(int key) {
        // Yes asks the platform to destroy the application and then holds this thread for 5
        // seconds; no returns to the in-game menu.
        if ((key | Cache.NUM1_PRESS) == Cache.NUM1_PRESS) {
            Cache.main.notifyDestroyed();
            try {
                Thread.sleep(5000);
            } catch (Exception ex) {
            }
        } else if ((key | Cache.NUM2_PRESS) == Cache.NUM2_PRESS) {
            Cache.gameState = Cache.PLAY_MENU;
            return true;
        }
        return false;
    }

    private boolean playerOptionKeyControl(int key) {
        // Every key goes to Cache.optionKeyControl first to move the selection; fire or clear then
        // closes the screen and frees the option and arrow images.
        helpPage = Cache.optionKeyControl(key, helpPage);
        if (((key | Cache.FIRE_PRESS) == Cache.FIRE_PRESS) || ((key | Cache.CLEAR_PRESS) == Cache.CLEAR_PRESS)) {
            Cache.gameState = Cache.PLAY_MENU;
            Cache.unloadOption();
            Cache.unloadArrow();
            return true;
        }
        return false;
    }

    private boolean playerHelpKeyControl(int key) {
        // Left and right page through help with a sound; fire or clear returns to the menu and
        // unloads the help data.
        if ((key | Cache.LEFT_PRESS) == Cache.LEFT_PRESS) {
            helpPage = Cache.helpLeftNavi(helpPage, HELP_PAGE_LINE);
            Cache.inGamePlaySound(15, true, false);
            return true;
        } else if ((key | Cache.RIGHT_PRESS) == Cache.RIGHT_PRESS) {
            helpPage = Cache.helpRightNavi(helpPage, HELP_PAGE_LINE);
            Cache.inGamePlaySound(15, true, false);
            return true;
        } else if (((key | Cache.FIRE_PRESS) == Cache.FIRE_PRESS) || ((key | Cache.CLEAR_PRESS) == Cache.CLEAR_PRESS)) {
            Cache.gameState = Cache.PLAY_MENU;
            Cache.unloadHelp();
            return true;
        }
        return false;
    }

    private boolean playMenuKeyControl(int key) {
        // Up and down wrap the selection around the five entries, and fire runs the selected
        // entry. Number keys 1, 2, 4 and 5 jump to an entry and run it, while 3 toggles sound
        // directly and saves with mode 1. Clear resumes play.
        if ((key | Cache.UP_PRESS) == Cache.UP_PRESS) {
            if (--inMenuPosition < 0) {
                inMenuPosition = 4;
            }
            Cache.inGamePlaySound(15, true, false);
            return true;
        } else if ((key | Cache.DOWN_PRESS) == Cache.DOWN_PRESS) {
            if (++inMenuPosition > 4) {
                inMenuPosition = 0;
            }
            Cache.inGamePlaySound(15, true, false);
            return true;
        } else if ((key | Cache.FIRE_PRESS) == Cache.FIRE_PRESS) {
            checkInMenuPosition();
            Cache.inGamePlaySound(15, true, false);
            return true;
        } else if ((key | Cache.NUM1_PRESS) == Cache.NUM1_PRESS) {
            inMenuPosition = 0;
            checkInMenuPosition();
            return true;
        } else if ((key | Cache.NUM2_PRESS) == Cache.NUM2_PRESS) {
            inMenuPosition = 1;
            checkInMenuPosition();
            return true;
        } else if ((key | Cache.NUM3_PRESS) == Cache.NUM3_PRESS) {
            inMenuPosition = 2;
            if (Cache.volume == 0) Cache.volume = 1;
            else Cache.volume = 0;
            Cache.inGamePlaySound(15, true, false);
            Cache.save.setMode((byte) 1);
            Cache.save.save(1);
            return true;
        } else if ((key | Cache.NUM4_PRESS) == Cache.NUM4_PRESS) {
            inMenuPosition = 3;
            checkInMenuPosition();
            return true;
        } else if ((key | Cache.NUM5_PRESS) == Cache.NUM5_PRESS) {
            inMenuPosition = 4;
            checkInMenuPosition();
            return true;
        } else if ((key | Cache.CLEAR_PRESS) == Cache.CLEAR_PRESS) {
            Cache.gameState = Cache.PLAY_ACTION;
            return true;
        }
        return false;
    }

    private void checkInMenuPosition() {
        // Runs the selected menu entry. Help starts at page 0 with the parse counter reset; sound
        // toggles Cache.volume between 0 and 1 and saves at once; the last two entries open the
        // exit popups.
        if (inMenuPosition == 0) {
            Cache.gameState = Cache.PLAY_ACTION;
        } else if (inMenuPosition == 1) {
            Cache.gameState = Cache.PLAY_HELP;
            helpPage = 0;
            Cache.scriptParseCount = 0;
        } else if (inMenuPosition == 2) {
            if (Cache.volume == 0) Cache.volume = 1;
            else Cache.volume = 0;
            Cache.inGamePlaySound(15, true, false);
            Cache.save.setMode((byte) 1);
            Cache.save.save(1);
        } else if (inMenuPosition == 3) {
            Cache.gameState = Cache.PLAY_POPUP_MAIN_EXIT;
        } else if (inMenuPosition == 4) {
            Cache.gameState = Cache.PLAY_POPUP_EXIT;
        }
    }

    private boolean playerRetryKeyControl(int key) {
        // Left or right swaps the highlighted choice; fire either retries or switches to the
        // game-over state with the timer reset.
        if ((key | Cache.LEFT_PRESS) == Cache.LEFT_PRESS || (key | Cache.RIGHT_PRESS) == Cache.RIGHT_PRESS) {
            isRetry = !isRetry;
            return true;
        } else if ((key | Cache.FIRE_PRESS) == Cache.FIRE_PRESS) {
            if (isRetry) {
                retry();
            } else {
                Cache.gameState = Cache.PLAY_GAME_OVER;
                gameoverTimer = 0;
            }
            return true;
        }
        return false;
    }

    private void retry() {
        // Retry sets lives to 2 and respawns the hero where it stood.
        Hero.batmanLife = 2;
        Cache.batman.isAlive = true;
        Cache.batman.setRespawn(Cache.batman.x, Cache.batman.y, Cache.batman.y);
        Cache.gameState = Cache.PLAY_ACTION;
    }

    private boolean playerSkillKeyControl(int key) {
        // Left/4 and right/6 wrap levelUpPos around 0 to 4. Fire with mana left tries to raise the
        // selected skill, so fire closes the screen only when mana is 0, while 5 always closes it.
        if ((key | Cache.LEFT_PRESS) == Cache.LEFT_PRESS || (key | Cache.NUM4_PRESS) == Cache.NUM4_PRESS) {
            if (--levelUpPos < 0) {
                levelUpPos = 4;
            }
            return true;
        } else if ((key | Cache.RIGHT_PRESS) == Cache.RIGHT_PRESS || (key | Cache.NUM6_PRESS) == Cache.NUM6_PRESS) {
            if (++levelUpPos > 4) {
                levelUpPos = 0;
            }
            return true;
        } else if ((key | Cache.FIRE_PRESS) == Cache.FIRE_PRESS && Hero.skillMana > 0) {
            if (levelUpPos == Hero.SKILL_HP && Hero.skillPoint[levelUpPos] < 30) {
                // Raising skill 2 sets maxHp to 100 plus the new point count times 50, and it also
                // refills HP. Example: going from 3 points to 4 gives 300. Skill 2 caps at 30
                // points and the others cap at 10. A point is spent only when a raise happens.
                Hero.maxHp = 100 + ++Hero.skillPoint[levelUpPos] * 50;
                //
                Cache.batman.hp = Hero.maxHp; // recovery player
                Hero.skillMana--;
            } else if (Hero.skillPoint[levelUpPos] < 10) {
                Hero.skillPoint[levelUpPos]++;
                Hero.skillMana--;
            }
            return true;
        } else if ((key | Cache.FIRE_PRESS) == Cache.FIRE_PRESS || (key | Cache.NUM5_PRESS) == Cache.NUM5_PRESS) {
            Cache.gameState = Cache.PLAY_ACTION;
            return true;
        }
        return false;
    }

    private boolean playerAniKeyControl(int key) {
        // Pound skips straight to goNextState.
        if ((key | Cache.POUND_PRESS) == Cache.POUND_PRESS) {
            goNextState();
            return true;
        }
        return false;
    }

    /**
     * walking the same way twice within keyRepeatTime arms a rush attack
     */
    private boolean playActionKeyControl(int key, boolean isControl) {
        // Movement keys act only while the hero's state is at most WALK. A press starts the walk
        // and opens the double-tap window for 9 keyControl calls; a release inside the window only
        // marks isWalkReleased so keyControl can stop the hero later, while a release after it
        // stops the hero at once.
        if ((((key & Cache.NUM4_PRESS) != 0) || ((key & Cache.LEFT_PRESS) != 0)) && Cache.batman.objectState <= GamePlayer.WALK) {
            if ((key & Cache.KEY_RELEASE) == 0) {
                Cache.batman.directionHorizon = GameObject.DIRECTION_LEFT_UP;
                Cache.batman.walkVector = -1;
                Cache.batman.setWalk(true);
                isWalkReleased = false;
                if (preKeyStates == LEFT_KEY_COMBO) {
                    keyRepeatTime = 9;
                    preKeyStates = LEFT_KICK_READY;
                } else {
                    keyRepeatTime = 9;
                    preKeyStates = LEFT_KEY_COMBO;
                }
            } else {
                if (keyRepeatTime > 0) {
                    isWalkReleased = true;
                } else {
                    Cache.batman.setStand();
                }
            }
        } else if ((((key & Cache.NUM6_PRESS) != 0) || ((key & Cache.RIGHT_PRESS) != 0)) && Cache.batman.objectState <= GamePlayer.WALK) {
            if ((key & Cache.KEY_RELEASE) == 0) {
                Cache.batman.directionHorizon = GameObject.DIRECTION_RIGHT_DOWN;
                Cache.batman.walkVector = 1;
                Cache.batman.setWalk(true);
                isWalkReleased = false;
                if (preKeyStates == RIGHT_KEY_COMBO) {
                    keyRepeatTime = 9;
                    preKeyStates = RIGHT_KICK_READY;
                } else {
                    keyRepeatTime = 9;
                    preKeyStates = RIGHT_KEY_COMBO;
                }
            } else {
                if (keyRepeatTime > 0) {
                    isWalkReleased = true;
                } else {
                    Cache.batman.setStand();
                }
            }
        } else if ((((key & Cache.UP_PRESS) != 0) || ((key & Cache.NUM2_PRESS) != 0)) && Cache.batman.objectState <= GamePlayer.WALK) {
            // Vertical walking clears the combo and opens a shorter window of 3, so a vertical
            // press breaks a horizontal double tap.
            if ((key & Cache.KEY_RELEASE) == 0) {
                preKeyStates = NO_COMBO;
                Cache.batman.directionVertical = -1;
                Cache.batman.setWalk(false);
                keyRepeatTime = 3;
                isWalkReleased = false;
            } else {
                if (keyRepeatTime > 0) {
                    isWalkReleased = true;
                } else {
                    Cache.batman.setStand();
                }
            }
        } else if ((((key & Cache.DOWN_PRESS) != 0) || ((key & Cache.NUM8_PRESS) != 0)) && Cache.batman.objectState <= GamePlayer.WALK) {
            if ((key & Cache.KEY_RELEASE) == 0) {
                preKeyStates = NO_COMBO;
                Cache.batman.directionVertical = 1;
                Cache.batman.setWalk(false);
                keyRepeatTime = 3;
                isWalkReleased = false;
            } else {
                if (keyRepeatTime > 0) {
                    isWalkReleased = true;
                } else {
                    Cache.batman.setStand();
                }
            }
        } else if ((key | Cache.NUM1_PRESS) == Cache.NUM1_PRESS) {
            // Jumps cancel any pending combo; the key counts as handled only when setJump returns
            // true.
            keyRepeatTime = 0;
            preKeyStates = NO_COMBO;
            isControl = Cache.batman.setJump(GameObject.DIRECTION_LEFT_UP);
        } else if ((key | Cache.NUM3_PRESS) == Cache.NUM3_PRESS) {
            keyRepeatTime = 0;
            preKeyStates = NO_COMBO;
            isControl = Cache.batman.setJump(GameObject.DIRECTION_RIGHT_DOWN);
        } else if (((key | Cache.FIRE_PRESS) == Cache.FIRE_PRESS) || ((key | Cache.NUM5_PRESS) == Cache.NUM5_PRESS)) {
            // After a double tap, fire becomes a rush attack in the tapped direction and the combo
            // is used up.
            if (preKeyStates == LEFT_KICK_READY) {
                Cache.batman.setRushAttack();
                Cache.batman.directionHorizon = GameObject.DIRECTION_LEFT_UP;
                keyRepeatTime = 0;
                preKeyStates = NO_COMBO;
            } else if (preKeyStates == RIGHT_KICK_READY) {
                Cache.batman.setRushAttack();
                Cache.batman.directionHorizon = GameObject.DIRECTION_RIGHT_DOWN;
                keyRepeatTime = 0;
                preKeyStates = NO_COMBO;
            } else {
                // While the hero is busy in some state other than walking or serial attack, fire
                // only turns a jump into a jump attack; when idle, walking or already serial
                // attacking, fire starts or continues a serial attack.
                if (Cache.batman.objectState > GamePlayer.WALK && Cache.batman.objectState != GamePlayer.SERIAL_ATTACK && (Cache.batman.serialNext == 0 || Cache.batman.objectState > GamePlayer.WALK)) {
                    if (Cache.batman.objectState == GamePlayer.JUMP) {
                        Cache.batman.setJumpAttack();
                        isControl = true;
                    }
                } else {
                    Cache.batman.setSerialAttack();
                }
            }
        } else if ((key | Cache.NUM0_PRESS) == Cache.NUM0_PRESS) {
            // open the skill screen
            Cache.gameState = Cache.PLAY_SKILL;
            // Opening the skill screen builds its sprites once and reads the description text from
            // gameDat2.pak on first use; the selection returns to slot 0 and the parse counter is
            // reset, as when help opens.
            if (skill == null) {
                skill = new Sprite(Cache.effects[SKILL_ITEM_LABEL], 16, 6);
            }
            if (skillItem == null) {
                skillItem = new Sprite(Cache.effects[SKILL_ITEM], 19, 19);
            }
            levelUpPos = 0;
            if (skillDesc == null) {
                try {
                    InputStream desc = this.getClass().getResourceAsStream("/gameDat2.pak");
                    Cache.readFileHeader(desc, Cache._GAMEDAT2);
                    skillDescOffset = Cache.readFile(desc, Cache.pakHeaderBuffer, Cache._30SKILLDESCRIPTIONATTRI);
                    skillDesc = new String(Cache.readFile(desc, Cache.pakHeaderBuffer, Cache._30SKILLDESCRIPTIONST));
                    desc.close();
                    desc = null;
                    System.gc();
                } catch (Exception e) {
                }
            }
            Cache.scriptParseCount = 0;
            isControl = true;
        } else if ((key | Cache.STAR_PRESS) == Cache.STAR_PRESS) {
            // Star opens the in-game menu with the first entry selected.
            Cache.gameState = Cache.PLAY_MENU;
            inMenuPosition = 0;
            isControl = true;
        } else if ((key | Cache.POUND_PRESS) == Cache.POUND_PRESS) {
            callPause();
            isControl = true;
        }
        return isControl;
    }

    private void callPause() {
        // Pause only changes the state; pound in playPauseKeyControl switches back to PLAY_ACTION.
        Cache.gameState = Cache.PLAY_PAUSE;
    }

    protected void drawLoading(Graphics g) {
        // Black game area with a centred white Loading... label.
        g.setColor(0);
        g.fillRect(0, 0, Cache.gameWidth, Cache.gameHeight);
        g.setColor(Cache.WHITE);
        g.drawString("Loading...", Cache.centerX, Cache.centerY, Graphics.BASELINE | Graphics.HCENTER);
    }

    void setRetry() {
        // Enters the retry state with the timer at 0 so the panel opens from nothing. Images load
        // only on the first call, and that is also the only place isRetry is set to true, so later
        // retries start with the choice the player made last.
        Cache.gameState = Cache.PLAY_RETRY;
        gameoverTimer = 0;
        if (imgReTry == null) {
            try {
                InputStream retry = this.getClass().getResourceAsStream("/gameDat2.pak");
                imgReTry = new Image[3];
                isRetry = true;
                Cache.readFileHeader(retry, Cache._GAMEDAT2);
                for (int i = 0; i < imgReTry.length; i++) {
                    imgReTry[i] = Cache.getImage(retry, Cache.pakHeaderBuffer, Cache._18GAMEOVER00_176X202 + i);
                }
                retry.close();
                retry = null;
                System.gc();
            } catch (Exception e) {
            }
        }
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
        // Losing visibility pauses play, but only during normal action; other states are left as
        // they are.
        if (Cache.appState == Cache.ENGINE_PLAY && Cache.gameState == Cache.PLAY_ACTION) {
            callPause();
        }
    }
}
