/*
 * Holds the game's shared static state and lookup tables, plus the helpers that load, draw and
 * release them. Index constants name entries inside resource packs, engine, menu and play states,
 * and the per-character rows of the tables below. Characters live in CONCURRENT_CHARACTER_NUM
 * slots: loadSpriteData fills the first slot with no image, unloadPlayer empties a slot, and
 * fullUnload clears slots 1 to 4 but keeps slot 0. The help, option and digit drawing routines
 * read scriptParseCount, volume and Stage.gameDelay, which the key handlers change. Sounds go
 * through inGamePlaySound and stopSound, which track the one sound started last in
 * nCurrentSoundIndex.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Colours, key masks, centerX/centerY, appState, getIntNum, getImage and pakHeaderBuffer are used
 * unqualified below, so they come through the Util superclass chain.
 */
public class Cache extends Util {

    static final int    SOUND_MENU_SELECT          = 5;

	// ______________ load____________

    static final byte BATMAN_IMAGE_NUM = 16;
    static final byte COMMON_EFFECT_NUM = 17;
	
	/**
	 * Fixed pool sizes; getEmptyBulletIndex and getEmptyMapObjectIndex scan exactly this many
	 * entries, so the bullets and mapObjects arrays must hold at least this many.
	 */
	static final int BULLET_POOL_LENGTH = 20;
    static final int MAP_OBJECT_POOL_LENGTH = 10;
	
	/**
	 * loadSpriteData reads SPRITE_DATA_NUM chunks into each character slot, and fullUnload treats
	 * slots 1 up to CONCURRENT_CHARACTER_NUM - 1 as the ones to clear.
	 */
	static final int SPRITE_DATA_NUM = 5;	
    static final int INIT_SPRITE_POOL_LENGTH = 20;	
    static final int CONCURRENT_CHARACTER_NUM = 5;
	
	/**
	 * Offsets 0 to 4 into one respawn record of RESPAWN_SET_DATA_NUM values, so the delegate kind
	 * is the last field of a record.
	 */
	static final int RESPAWN_SET_DATA_NUM = 5;
	static final int RESPAWN_DELEGATE_KIND = 4;
	static final int RESPAWN_Y = 3;
	static final int RESPAWN_X = 2;
	static final int RESPAWN_KIND = 1;
	static final int RESPAWN_REMAIN = 0;
	
	/**
	 * A frame info block starts with FRAME_INFO_HEAD_LENGTH (2) head bytes, kind at 0 and effect
	 * count at 1, followed by effect entries of FRAME_INFO_EFFECT_LENGTH (5) bytes addressed by
	 * the *_ADD offsets 0 to 4.
	 */
	static final byte FRAME_INFO_KIND_INDEX = 0;
	static final byte FRAME_INFO_EFFECT_NUM_INDEX = 1;
	
	static final byte FRAME_INFO_EFFECT_COMMON_ADD = 0;
	static final byte FRAME_INFO_EFFECT_IMAGE_POS_ADD = 1;
	static final byte FRAME_INFO_EFFECT_REFERENCE_SET_X_ADD = 2;
	static final byte FRAME_INFO_EFFECT_REFERENCE_SET_Y_ADD = 3;
	static final byte FRAME_INFO_EFFECT_COLLISION_CHECK_ADD = 4;
                            
	static final byte FRAME_INFO_ATTACK_DAMAGE_ADD = 0;
	static final byte FRAME_INFO_ATTACK_DELAY_ADD = 1;
	static final byte FRAME_INFO_ATTACK_NEXT_ATTACK_ADD = 2;
	static final byte FRAME_INFO_ATTACK_HIT_RESPONSE_ADD = 3;
	static final byte FRAME_INFO_ATTACK_ATTACK_CONDITION_ADD = 4;	
	
	static final byte FRAME_INFO_EFFECT_KIND = 1;
	static final byte FRAME_INFO_EFFECT_DEFINE_X = 2;
	static final byte FRAME_INFO_EFFECT_DEFINE_Y = 3;
	static final byte FRAME_INFO_EFFECT_IMAGE_INDEX = 4;
	static final byte FRAME_INFO_EFFECT_FRAME_INDEX = 5;
	static final byte FRAME_INFO_EFFECT_NAME = 6;
	static final byte FRAME_INFO_EFFECT_LEFT_RIGHT = 7;
	
	static final int FRAME_INFO_EFFECT_COUNT = 1;
	static final int FRAME_INFO_HEAD_LENGTH = 2;	
	static final int FRAME_INFO_EFFECT_LENGTH = 5;
	
	/**
	 * Frame kinds; NORMAL_FRAME is -1 so it sits below the attack, hit, down, effect and shoot
	 * kinds, which count up from 0.
	 */
	static final byte NORMAL_FRAME = -1;
	static final byte ATTACK_FRAME = 0;
	static final byte HIT_FRAME = 1;
	static final byte DOWN_FRAME = 2;
	static final byte EFFECT_FRAME = 3;
	static final byte SHOOT_FRAME = 4;
	
	static final byte EFFECT_NORMAL = 0;
	static final byte EFFECT_SUCCESS = 1;
	static final byte EFFECT_WHEN_HIT = 2;
	static final byte EFFECT_TWO_CONDITION = 3;
		
	static final byte NAMELESS = 0;
	static final byte EFFECT_BATMAN_THROW = 1;

	static final byte THUG_SMOKE = 2;
	static final byte EFFECT_SHIELD = 3;
	static final byte REAR_SMOKE = 4;
	static final byte FRONT_SMOKE = 5;
	static final byte BATMAN_PUNCH_EFFECT = 6;
	static final byte THUG_GUN = 7;
	
	static final byte FALCONE_GUN = 8;
	static final byte SWAT_GUN = 9;
	
	static final byte FLASS_GUN = 10;
	static final byte BLADE = 11;
	static final byte BLADE_LIGHT = 12;
	
	static final byte SHURIKEN_HAND = 13;
	static final byte BATMAN_KICK_EFFECT = 14;

	static final byte NON_COMMON_EFFECT = 0;
	static final byte COMMON_EFFECT = 1;
	
	static final byte NON_LEFT_RIGHT_EFFECT = 0;
	static final byte LEFT_RIGHT_EFFECT = 1;
	
	static final byte HIT_AND_DOWN = 0;
	static final byte HIT_AND_DELAY = 1;
	
	static final byte CHECK_EFFECT_COLLISION = 0;
	static final byte NON_EFFECT_COLLISION = 1;
	
	static final byte SINGLE_ATTACK = 0;
	static final byte MULTI_ATTACK = 1;

	static final byte BAT_JAP = 1;
	static final byte BAT_DOWN = 2;
	static final byte GUN_SHOOT = 3;
	

	static final byte SHOUT = 4;
	static final byte BOOM = 5;

// _______engine order______
	static final byte ENGINE_INIT = 0;
	/**
	 * Engine states; drawHelp compares Util.appState with ENGINE_MENU to choose the arrow spacing
	 * of the menu layout.
	 */
	static final byte ENGINE_MENU = 1;
	static final byte ENGINE_GAME_READY = 2;
	static final byte ENGINE_GAME_CONTINUE = 3;
	static final byte ENGINE_PLAY = 4;
	static final byte ENGINE_LOADING = 5;
	
	
//   ____________ MENU ____________
	static final byte MENU_LOGO0 = 0;
	static final byte MENU_LOGO = 14;
	static final byte MENU_TITLE = 1;
	static final byte MENU_MAIN = 2;
	static final byte MENU_START = 3;
	static final byte MENU_CONTINUE  = 4;
	static final byte MENU_HELP = 5;
	static final byte MENU_OPTION = 6;
	static final byte MENU_RANKING = 7;
	static final byte MENU_CREDIT = 8;
	static final byte MENU_GIFT = 9 ;
	static final byte MENU_EVENT = 10;
	static final byte MENU_EXIT = 11;
	static final byte MENU_CONFIRM_NEW_START = 12;
    static final byte MENU_INFO_FEE=13 ;	
	
	
// ___________play order___________
	static final byte PLAY_NO_STATE = 0;
	static final byte PLAY_SCENE = 1;
	static final byte PLAY_READY = 2;
	
	static final byte PLAY_ACTION = 3;
	static final byte PLAY_CLEAR = 4;
	static final byte PLAY_GAME_OVER = 5;
	static final byte PLAY_MENU = 6;
	static final byte PLAY_CONTINUE = 7;
	static final byte PLAY_ENDING = 8;
	static final byte PLAY_NEXT_STAGE = 9;
	static final byte PLAY_NEXT_STAGE_SAME_TIME = 10;
	
	static final byte PLAY_NEXT_STAGE_ANI = 11;
	static final byte PLAY_ANI = 12;
	static final byte PLAY_SKILL = 13;
	static final byte PLAY_RETRY = 14;
	
	static final byte PLAY_HELP = 15;
	static final byte PLAY_OPTION = 16;
	static final byte PLAY_POPUP_MAIN_EXIT = 17;
	static final byte PLAY_POPUP_EXIT = 18;
	static final byte PLAY_RESPAWN = 19;
	static final byte PLAY_PAUSE  = 20;
	
	
	/**
	 * Tiles are square, 12 by 12 pixels.
	 */
	static final int TILE_HEIGHT = 12;
	static final int TILE_WIDTH = 12;

	static Image load;
	
// _____________ menu __________________	
	static    Image[]            effects;
	/**
	 * Frame size per image in effects, kept in a parallel byte array.
	 */
	static    byte[]             effectsFrameSize;
	static    Image              clr, skip, inMenu, pause;
	static    Sprite             pageNum;
	/**
	 * Map object kinds 0 to 15. itemImageInfo has one row for each of these values, and the rows
	 * for BLANK, SCRIPT and SCROLL_STOP are empty.
	 */
	static final byte BLANK = 0; 
	static final byte FALLEN_SMALL = 1;
	static final byte FALLEN_BIG = 2;
	static final byte HOLE = 3; 
	static final byte SCRIPT = 4;
	static final byte SCROLL_STOP = 5;
	static final byte HEALTH = 6; 
	static final byte BATARANG = 7;
	static final byte BONUS = 8;
	static final byte GRENADE = 9;
	static final byte TRASH_SMALL = 10; 
	static final byte TRASH_BIG = 11;
	static final byte SAVE = 12;
	static final byte POSTER = 13;
	static final byte BENCH = 14;
	static final byte H_STEEL = 15;  
	
	/**
	 * Character kinds continue from 21, leaving room above the map object kinds.
	 */
	static final byte BAT_MAN = 21;	
	static final byte GORDON = 22;		
	static final byte ALFRED = 23;		
	static final byte DUCARD = 24;	
	static final byte WAYNE = 25;	
	static final byte THUG1 = 26;	
	static final byte THUG2 = 27;	
	static final byte THUG3 = 28;	
	static final byte NINJA1 = 29;	
	static final byte NINJA2 = 30;	
	static final byte NINJA3 = 31;	
	static final byte LUNATIC1 = 32;	
	static final byte LUNATIC2 = 33;	
	static final byte LUNATIC3 = 34;
	static final byte SWAT1 = 35;	
	static final byte SWAT2 = 36;	
	static final byte SWAT3 = 37;
	static final byte FALCON = 38;
	static final byte FLASS = 39;
	static final byte SCARECROW = 40;
	
	/**
	 * Entry indices inside one resource pack; the closing _GAMEDAT0 takes the next value after the
	 * last entry, 21 here.
	 */
	static final byte _00LOAD=0 ;
	static final byte _01SK_MAIN_GNCLOGO=1 ;
	static final byte _01SEFFECT_02=2 ;
	static final byte _01TITLE00=3 ;
	static final byte _01TITLE01_BATMANLABEL=4 ;
	static final byte _01TITLE02_BATMANLABEL=5 ;
	static final byte _01TITLE03=6 ;
	static final byte _01TITLE06_MAINARROW=7 ;
	static final byte _01TITLE07_COPYRIGHT=8 ;
	static final byte _09VOLUME=9 ;
	static final byte _10SPEED=10 ;
	static final byte _13CLR=11;
	static final byte _14MENU_B=12 ;
	static final byte _15SKIP_B=13 ;
	static final byte _16PAUSE_=14 ;
	
	
	static final byte _TXTCREDITATTRI=15 ;
	static final byte _TXTCREDITI=16 ;
	static final byte _TXTCREDITST=17 ;
	static final byte _TXTHELPATTRI=18 ;
	static final byte _TXTHELPI=19 ;
	static final byte _TXTHELPST=20 ;
        static final byte _GAMEDAT0=21 ;
	
	
		/**
		 * Second pack group numbered 0 to 54, closed by _GAMEDAT2 = 55.
		 */
		static final byte _00BAT_00=0 ;
		static final byte _01BAT01_COMBO=1 ;
		static final byte _02BAT02_COMBOKICK=2 ;
		static final byte _03BAT03_JUMPKICK=3 ;
		static final byte _04BAT04_DOWN=4 ;
		static final byte _05BAT05_HIT=5 ;
		static final byte _06BAT06_JUMP=6 ;
		static final byte _07BAT07_RUSH_KICK=7 ;
		static final byte _08BAT08_KICKEFFECT=8 ;
		static final byte _09BATARANG=9 ;
		static final byte _10GRENADE=10 ;
		static final byte _11LEVELUP=11 ;
		static final byte _12LEVELSTAR=12 ;
		static final byte _13PUNCHEFFECT=13 ;
		static final byte _14FACE00=14 ;
		static final byte _15BATMAN_F=15 ;
		static final byte _17BATMAN_ACTIONINDEX_SET=16 ;
		static final byte _18BATMAN_FRAMESIZE_SET=17 ;
		static final byte _19BATMAN_COLLI=18 ;
		static final byte _20BATMAN_FRAME=19 ;
		static final byte _20BATMAN_FRAMEINFOI=20 ;

		
		
		static final byte _00EFFECT_01=21 ;
		static final byte _01EFFECT_03=22 ;
		static final byte _02EFFECT_04=23 ;
		static final byte _03EFFECT_05=24 ;
		static final byte _04EFFECT_103=25 ;
		static final byte _05EFFECT_104=26 ;
		static final byte _06EFFECT_13=27 ;
		static final byte _07EFFECT_14=28 ;
		static final byte _08EFFECT_BOOM=29 ;

		static final byte _09UI05=30 ;
		static final byte _10UI07=31 ;
		static final byte _11SKILL_B=32 ;
		
		static final byte _00BATARANG=33 ;
		static final byte _02ENERGY=34 ;
		static final byte _03GRENADE=35 ;
		static final byte _04SAVE=36 ;
		static final byte _05LIFE=37 ;
		static final byte _06BENCH=38 ;
		static final byte _07CAN=39 ;
		static final byte _08DRUM=40 ;
		
		static final byte _09HOLE=41 ;
		static final byte _10POSTER=42 ;
		static final byte _11H_STEEL=43 ;
		
		static final byte _12IMPACTEFFECT=44 ;
		static final byte _15OBJECT_FRAME=45 ;
		
		static final byte _16LABEL00=46 ;
		static final byte _17LABEL01=47 ;
		
		static final byte _18GAMEOVER00_176X202=48 ;
		static final byte _19GAMEOVER01_176X202=49 ;
		static final byte _20GAMEOVER02_176X202=50 ;
		static final byte _21GAMEOVER03_176X202=51 ;
		
		static final byte _30SKILLDESCRIPTIONATTRI=52 ;
		static final byte _30SKILLDESCRIPTIONI=53 ;
		static final byte _30SKILLDESCRIPTIONST=54 ;
		
		static final byte _GAMEDAT2=55 ;
		
		
		
		/**
		 * Third pack group: five tile entries, then six consecutive entries per scene or stage
		 * (map, objects, three script parts, set), closed by _GAMEDAT3 = 65.
		 */
		static final byte _00TILE00=0 ;
		static final byte _01TILE=1 ;
		static final byte _02TILE=2 ;
		static final byte _03TILE=3 ;
		static final byte _04TILE=4 ;
		
		static final byte _00SCENE1MAP=5  ;
		static final byte _00SCENE1OBJEC=6  ;
		static final byte _00SCENE1SCRIPTATTRI=7  ;
		static final byte _00SCENE1SCRIPTI=8  ;
		static final byte _00SCENE1SCRIPTST=9  ;
		static final byte _00SCENE1SET=10  ;

		static final byte _01STAGE1MAP=11  ;
		static final byte _01STAGE1OBJEC=12  ;
		static final byte _01STAGE1SCRIPTATTRI=13  ;
		static final byte _01STAGE1SCRIPTI=14  ;
		static final byte _01STAGE1SCRIPTST=15  ;
		static final byte _01STAGE1SET=16  ;

		static final byte _02SCENE2MAP=17  ;
		static final byte _02SCENE2OBJEC=18  ;
		static final byte _02SCENE2SCRIPTATTRI=19  ;
		static final byte _02SCENE2SCRIPTI=20  ;
		static final byte _02SCENE2SCRIPTST=21  ;
		static final byte _02SCENE2SET=22  ;

		static final byte _03STAGE2MAP=23  ;
		static final byte _03STAGE2OBJEC=24  ;
		static final byte _03STAGE2SCRIPTATTRI=25  ;
		static final byte _03STAGE2SCRIPTI=26  ;
		static final byte _03STAGE2SCRIPTST=27  ;
		static final byte _03STAGE2SET=28  ;

		static final byte _04SCENE3MAP=29  ;
		static final byte _04SCENE3OBJEC=30  ;
		static final byte _04SCENE3SCRIPTATTRI=31  ;
		static final byte _04SCENE3SCRIPTI=32 ;
		static final byte _04SCENE3SCRIPTST=33  ;
		static final byte _04SCENE3SET=34  ;

		static final byte _05STAGE3MAP=35  ;
		static final byte _05STAGE3OBJEC=36  ;
		static final byte _05STAGE3SCRIPTATTRI=37  ;
		static final byte _05STAGE3SCRIPTI=38  ;
		static final byte _05STAGE3SCRIPTST=39  ;
		static final byte _05STAGE3SET=40  ;

		static final byte _06SCENE4MAP=41  ;
		static final byte _06SCENE4OBJEC=42  ;
		static final byte _06SCENE4SCRIPTATTRI=43  ;
		static final byte _06SCENE4SCRIPTI=44  ;
		static final byte _06SCENE4SCRIPTST=45  ;
		static final byte _06SCENE4SET=46  ;

		static final byte _07STAGE4MAP=47  ;
		static final byte _07STAGE4OBJEC=48  ;
		static final byte _07STAGE4SCRIPTATTRI=49  ;
		static final byte _07STAGE4SCRIPTI=50  ;
		static final byte _07STAGE4SCRIPTST=51  ;
		static final byte _07STAGE4SET=52  ;

		static final byte _08SCENE5MAP=53  ;
		static final byte _08SCENE5OBJEC=54  ;
		static final byte _08SCENE5SCRIPTATTRI=55  ;
		static final byte _08SCENE5SCRIPTI=56  ;
		static final byte _08SCENE5SCRIPTST=57  ;
		static final byte _08SCENE5SET=58  ;

		static final byte _09STAGE5MAP=59 ;
		static final byte _09STAGE5OBJEC=60  ;
		static final byte _09STAGE5SCRIPTATTRI=61  ;
		static final byte _09STAGE5SCRIPTI=62  ;
		static final byte _09STAGE5SCRIPTST=63  ;
		static final byte _09STAGE5SET=64  ;
			
		static final byte _GAMEDAT3=65 ;
		
		
	

		// Thug 
		static final byte _10THUG_ACTIONINDEX_SET=0 ;
		/**
		 * Per-character groups of five entries each, in the order action index set, frame size
		 * set, collision, frame, frame info; _GAMEDAT4 = 35 closes the seven groups.
		 */
		static final byte _11THUG_FRAMESIZE_SET=1 ;
		static final byte _12THUG_COLLI=2 ;
		static final byte _13THUG_FRAME=3 ;
		static final byte _13THUG_FRAMEINFOI=4 ;
		
		//falcone    
		static final byte _11FALCONE_ACTIONINDEX_SET=5 ;
		static final byte _12FALCONE_FRAMESIZE_SET=6 ;
		static final byte _13FALCONE_COLLI=7 ;
		static final byte _14FALCONE_FRAME=8 ;
		static final byte _14FALCONE_FRAMEINFOI=9 ;
			
		
		// swat   
		static final byte _10SWAT_ACTIONINDEX_SET=10 ;
		static final byte _11SWAT_FRAMESIZE_SET=11 ;
		static final byte _12SWAT_COLLI=12 ;
		static final byte _13SWAT_FRAME=13 ;
		static final byte _13SWAT_FRAMEINFOI=14 ;



		
		
		//flass    
		static final byte _10FLASS_ACTIONINDEX_SET=15 ;
		static final byte _11FLASS_FRAMESIZE_SET=16 ;
		static final byte _12FLASS_COLLI=17 ;
		static final byte _13FLASS_FRAME=18 ;
		static final byte _13FLASS_FRAMEINFOI=19 ;
		
		
		//lunatic    
		static final byte _10LUNATIC_ACTIONINDEX_SET=20 ;
		static final byte _11LUNATIC_FRAMESIZE_SET=21 ;
		static final byte _12LUNATIC_COLLI=22 ;
		static final byte _13LUNATIC_FRAME=23 ;
		static final byte _13LUNATIC_FRAMEINFOI=24 ;
		
		
		//ninja    
		static final byte _10NINJA_ACTIONINDEX_SET=25 ;
		static final byte _11NINJA_FRAMESIZE_SET=26 ;
		static final byte _12NINJA_COLLI=27 ;
		static final byte _13NINJA_FRAME=28 ;
		static final byte _13NINJA_FRAMEINFOI=29 ;
		
		//scarecrow    
		static final byte _10SCARECROW_ACTIONINDEX_SET=30 ;
		static final byte _11SCARECROW_FRAMESIZE_SET=31 ;
		static final byte _12SCARECROW_COLLI=32 ;
		static final byte _13SCARECROW_FRAME=33 ;
		static final byte _13SCARECROW_FRAMEINFOI=34 ;
		
		static final byte _GAMEDAT4=35 ;
	
		/**
		 * A group holding a single entry, so _GAMEDAT5 is 1.
		 */
		static final byte _01MIXIMAGE_1=0 ;
		
		
		static final byte _GAMEDAT5=1 ;

	static    byte[]             playSound;
	// slot the next character is loaded into
	static byte characterLoadPoint;

	/**
	 * characterImg[slot] is set by loadSpriteData to one entry of imgCharacter, chosen by
	 * getCharImgIndex, and is cleared to null by unloadPlayer; a null entry marks the slot as
	 * free.
	 */
	static Image[][] characterImg;
	static Image[][] imgCharacter;
	static Image[]			optionImage;
	static int[] optionImageLoadInfo = new int[6];
	static int[] characterReLoadInfo = new int[5];
	/**
	 * Indexed [slot][chunk]; loadSpriteData fills chunks 0 to SPRITE_DATA_NUM - 1 and unloadPlayer
	 * nulls them but keeps the slot's inner array for reuse.
	 */
	static byte[][][] spriteData;
	static Bullet[] bullets;
	static MapObject[] mapObjects;
	/**
	 * Object type per character slot as passed to loadSpriteData; unloadPlayer resets it to 0.
	 */
	static byte[] characterIdentity;
	static int mapX;

	/**
	 * Column offsets into a row of itemImageInfo, so row 7 {0, 12, 15, 8, 6} gives image index 12,
	 * width 15 and height 8.
	 */
	final static int OBJECT_FRAME_HEIGHT = 3;
	final static int OBJECT_FRAME_WIDTH = 2;		
	
	final static int ITEM_IMAGE_INDEX = 1;
	
    final static int EFFECT_ARRAY = 0;
	// per map object kind: effect, image index, frame width, frame height, ...
	final static byte[][] itemImageInfo = {
	  {}, 
	  {2, 0, -24, 24, 24, 24}, 
	  {2, 0, -96, 24, 96, 96}, 
	  {1, 3, 36, 11, 11}, 
	  {},
	  {}, 
	  {0, 13, 13, 14, 6},
	  {0, 12, 15, 8, 6},
	  {0, 16, 24, 12, 6},
	  {0, 14, 13, 12, 6},
	  {1, 1, 12, 24, 6},
	  {1, 2, 21, 32, 6},
	  {0, 15, 23, 12, 6},
	  {1, 4, 16, 24, 0},
	  {1, 0, 47, 24, 0},
	  {1, 5}
	};  


// -----------------------------------------------------------------------------
	final static byte[][] characterFrameInfoIndex = {
		{0, 3, 7, 8, 9, 10, 11, 12, 13, 14, 15},
		{},
		{},
		{},
		{},
		{0, 2, 4, 5, 7, 9, 11, 13},
		{},
		{},
		{0, 3, 4, 5, 7, 8, 9, 10},
		{},
		{},
		{0, 2, 3, 5, 7, 8, 10, 11, 12},
		{},
		{},
		{0, 3, 4, 5, 6, 7, 8, 9},
		{},
		{},
		{0, 3, 5, 6, 8},
		{0, 3, 5, 6, 7, 8},
		{0, 5, 7, 8, 10, 11, 12}
	};	

	/**
	 * One row per character kind, in the same 20-row order as characterFrameInfoIndex and
	 * characterInitHpExp; empty rows belong to kinds with no frame list.
	 */
	final static  int[][][] characterFrames = {
		{{2},  {0, 2,     1, 2},  {0},   {0},  {0},  {1, 3, 1, 3, 0},
	{0},  {0},  {0},  {0},  {1},  {0},  {0}},
		{},
		{},
		{},
		{},
	{{0},  {0, 1},     {0},   {},   {0},    {0, 1},    {0, 1},   {0, 1, 0},
	    {0, 1},  {},  {}},
		{},
		{},
	{{0},  {1, 2},     {0},   {},   {0},    {0},   {0},   {},
	    {},  {0},  {}},
		{},
		{},
	{{0},  {0, 1},     {0},   {},   {0},    {1, 0},   {},   {},
	    {},  {0},   {},   {},   {},   {0, 1}},
		{},
		{},
	{{0},  {0, 1},     {0},   {0},   {0},   {0},  {0},   {},   {1, 2},   {0}},
		{},
		{},
	{{0},  {1, 0,  2, 0},    {0},  {},  {0},   {}, {},   {},
	    {0, 1},  {0},  {}},
	{{0},  {1, 0,  2, 0},    {0},  {},  {0},   {0}, {0},   {},
	    {0, 1},  {0, 1},  {}},
	{{2},  {2, 3,  4, 3},    {0},  {},  {0},   {1}, {0, 3, 1},   {},
	    {0},  {0},  {}},
	};

	/**
	 * characterLoadInfo is a flat array of six-byte records; MOVE_SPEED_INDEX (4) and
	 * ATTACK_MOVEMENT_INDEX (5) are offsets within one record.
	 */
	final static int CHARACTER_LOADINFO_UNIT_LENGTH = 6;
	final static int ATTACK_MOVEMENT_INDEX = 5;
	final static int MOVE_SPEED_INDEX = 4;	
	
	// CHARACTER_LOADINFO_UNIT_LENGTH bytes per entry
	final static byte[] characterLoadInfo = {
		2, 55, 38, 1, 0, 0,
		2, 55, 39, 1, 0, 0,
		2, 55, 40, 1, 0, 0,
		2, 55, 41, 1, 0, 0,
		2, 55, 42, 1, 0, 0,
		2, 55, 43, 2, 0, 0,
		2, 55, 0, 16, 4, 2,	
		
		0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 
		0, 0, 0, 0, 0, 0, 		
		0, 0, 0, 0, 0, 0, 

		4, 35, 0, 9, 2, 2,
		4, 35, 0, 9, 2, 2,
		4, 35, 0, 9, 2, 2,
	  	4, 35, 25, 9, 2, 0,
	  	4, 35, 25, 9, 2, 0,
	  	4, 35, 25, 9, 2, 0,
	  	4, 35, 20, 9, 2, 0,
	  	4, 35, 20, 9, 2, 0,
	  	4, 35, 20, 9, 2, 0,
	  	4, 35, 10, 9, 2, 0,
	  	4, 35, 10, 9, 2, 0,
	  	4, 35, 10, 9, 2, 0,
	  	4, 35, 5, 8, 3, 0,
		4, 35, 15, 9, 4, 0,
	  	4, 35, 30, 9, 4, 2
		
	};
	
	
	
	// initial HP and EXP per character
	final static int[][] characterInitHpExp = {
		{100, 0},
		{0, 0},
		{0, 0},
		{0, 0},
		{0, 0},
		{90, 6},
		{90, 8},
		{65, 10},
		{150, 100},
		{175, 150},
		{0, 0},
		{100, 50},
		{125, 75},
		{0, 0},
		{145, 15},
		{160, 20},
		{175, 40},
		{600, 300},
		{1000, 500},
		{2000, 800}
	};	
	
	
	
	
	/**
	 * Six entries, holding frame numbers 0 to 4 with 0 appearing twice.
	 */
	final static byte[] damageEffectFrameIndex = {
		0, 3, 2, 1, 4, 0
	};
	
	
	
	static Hero batman;
	static RmsData save;
	static Enemy[] enemies;

	/**
	 * fullUnload resets this to 0 after calling unloadValue on every enemy.
	 */
	static byte enemyActiveNum;
	static byte playerNextLoadPos;
	static int stageNum;
	static byte nextStageNum;
	
	static short mapRowSize;
	static short mapColumnSize;
    static int tileStartY;
    
	static int moveableY;
	static int moveableHeight;
	static int[][] respawnPoint;
	
	/**
	 * Byte-sized flag or counter, kept with the other stage state.
	 */
	static byte killAllEventSw;

	static boolean isFullScreenRedraw;
	
	static Engine						engine;
		
	
	//  ______________ menu instance 선언 _____________
    static MIDlet						main;
	static GameMenu						menu;		    //메뉴 조작 및 시작 오브젝트
	static Ai						enemyAi;		    //적의 AI 행동 및 제어 오브젝트
	static Sprite arrow;	                        //화살표 
	static Image						keyConfig;
	/**
	 * Page counter shared by helpRightNavi, helpLeftNavi and drawHelp; it stays in 0 to 4 and
	 * picks which skill text drawHelp shows.
	 */
	static int							scriptParseCount;
	static Sprite[]					option;
	
	/**
	 * optionLoad declares a local array with the same name, so that method never touches this
	 * field.
	 */
	static Image[] temp = new Image[5];    
	
	
	
// for control Vibration
    static boolean		isVibOn;
    
  // 사운드 번호, 사운드 사이즈 선언..........................................................................................................	
	static final int SOUND_NUM = 22;
	/**
	 * MAX_VOLUME is 5, but optionKeyControl only toggles volume between 0 and 1.
	 */
	static final byte MAX_VOLUME = 5;
	static final byte INIT_VOLUME		= 1;											// 초기 볼륨

	/**
	 * One size per sound, 22 values to match SOUND_NUM.
	 */
	static int[] SOUND_SIZES = {17, 17, 18, 13, 16, 14, 17, 19, 17, 21, 20, 26, 23, 21, 21, 17, 30, 16, 29, 46, 26, 19};	// 사운드 데이터 크기
	/**
	 * Elements start as null; inGamePlaySound catches the exception raised when it plays an entry
	 * that was never filled.
	 */
	static Sound[] SOUNDS = new Sound[SOUND_NUM];									// 사운드Instance

	/**
	 * -1 means no sound is recorded as playing, so stopSound has nothing to stop.
	 */
	static int					nCurrentSoundIndex					= -1;															// 현재 선택된 사운드
	/**
	 * 0 silences every call to inGamePlaySound; drawOption shows any value above 0 as "on".
	 */
	static byte volume = INIT_VOLUME;
	
	private static final byte NO_STATE = -1;

	/**
	 * Character state values; characterAttackHave refers to them, so each of its rows lists the
	 * attack states one character can enter.
	 */
	private static final byte STAND = 0;
	private static final byte WALK = 1;
	private static final byte HIT = 2;
	private static final byte JUMP = 3;
	private static final byte DOWN = 4;
	private static final byte SERIAL_ATTACK = 5;
	private static final byte RUSH_ATTACK = 6;
	private static final byte JUMP_ATTACK = 7;	
	private static final byte SHOOT = 8;		
	private static final byte THROW = 9;			
	private static final byte RESPAWN = 10;			
	private static final byte DIE_FROM_FALL = 11;			
	private static final byte COMBO_KICK = 12;	
	private static final byte BOX_MOVE = 13;	
	private static final byte FALCONE_MINE = 14;	
	private static final byte SCARECROW_TRAP = 16;			
	private static final byte SCARECROW_CRAZY_MOVE = 17;				
	private static final byte DIE = 18;				

	
	// 각 캐릭터의 공격 실행 가능 상태와 공격범위를 정의한다..
	protected static final byte[][] characterAttackHave = {
		{},
		{},
		{},
		{},
		{},
		{SERIAL_ATTACK, RUSH_ATTACK},
		{SHOOT}, 
		{RUSH_ATTACK}, 
		{SERIAL_ATTACK}, 
		{SERIAL_ATTACK, THROW}, 
		{}, 
		{SERIAL_ATTACK}, 
		{THROW}, 
		{}, 
		{SHOOT}, 
		{SHOOT}, 
		{SHOOT, THROW}, 
		{SHOOT, THROW, FALCONE_MINE, FALCONE_MINE}, 
		{SHOOT, RUSH_ATTACK, THROW}, 
		{SERIAL_ATTACK, RUSH_ATTACK, SHOOT, THROW, SCARECROW_TRAP}
		
	};




	/**
	 * Attack ranges per character kind, in the same 20-row order as characterAttackHave.
	 */
	protected static final byte[][] characterAttackRange = {
		{},
		{},
		{},
		{},
		{},
		{30, 50},
		{100}, 
		{80}, 
		{70}, 
		{70, 100}, 
		{}, 
		{30}, 
		{30, 50}, 
		{}, 
		{100}, 
		{100}, 
		{100, 100}, 
		{80, 60, 100, 100}, 
		{100, 60, 0}, 
		{20, 100, 100, 100, 60}
		
	};


// 데미지 표를 적용한다.
    protected static final byte[] shootDamageArray	= {
		15, 30, 25, 40 
	};




	
	
	
	
	

	// 스테이지와 슬롯에 따른 캐릭터 이미지 index.
	static byte getCharImgIndex(int kind)
	{
		// Maps a slot number to an index into imgCharacter for the current stage. Only slots 1 and
		// 2 are mapped, and any other slot or any stage outside 0 to 9 yields 0; for example
		// stageNum 6 with kind 2 gives 7, and stageNum 3 with kind 1 gives 3.
		int imgIndex = 0;
		switch(stageNum)
		{
			// Stages 0 and 1 share a mapping, as do 2 and 4, 3 and 5, and 8 and 9; stages 2 and 3
			// swap the images used for slots 1 and 2.
			case 0:
			case 1:
				if(kind ==1)
					imgIndex = 1;
				else if(kind ==2)
					imgIndex =2;
				break;
	
			case 2:
			case 4:
				if(kind ==1)
					imgIndex = 4;
				else if(kind ==2)
					imgIndex =3;
				break;
	
			case 3:
			case 5:
				if(kind ==1)
					imgIndex = 3;
				else if(kind ==2)
					imgIndex =4;
				break;
	
			case 6:
				if(kind ==1)
					imgIndex = 2;
				else if(kind ==2)
					imgIndex =7;
				break;
	
			case 7:
				if(kind ==1)
					imgIndex = 5;
				else if(kind ==2)
					imgIndex =7;
				break;
	
			case 8:
			case 9:
				if(kind ==1)
					imgIndex = 6;
				else if(kind ==2)
					imgIndex =7;
				break;
		}
		
		// The value fits a byte because no case yields more than 7.
		return (byte)imgIndex;
	
	}	
		
	
	/**
	 * Puts a character into the first slot whose image is null: it records objectType, attaches
	 * the stage's image for that slot, then reads SPRITE_DATA_NUM consecutive pack entries. With
	 * headerLength 10 and stageType 0, entries 10 to 14 land in chunks 0 to 4. characterImg,
	 * imgCharacter, characterIdentity and spriteData must already be allocated.
	 */
	static void loadSpriteData(InputStream is, byte[] headerBuffer, byte headerLength, byte objectType, byte stageType) 
	throws IOException {
		// The search restarts at slot 0 each time, so a slot freed by unloadPlayer is refilled
		// before any later one.
		characterLoadPoint = 0;		
		
		while (characterImg[characterLoadPoint] != null && characterLoadPoint < 5) {
			characterLoadPoint++;
		}
		
		// 객체 위치 표시
		characterIdentity[characterLoadPoint] = objectType;
		// 해당 타입의 이미지 load ( 이미지 테이블 활용 )

		characterImg[characterLoadPoint]= imgCharacter[getCharImgIndex(characterLoadPoint)];

		for(int i = 0; i < SPRITE_DATA_NUM; i++) {
			// Util.readFile reads one pack entry from the stream; entries are read in increasing
			// order, headerLength + stageType + 0 up to + 4.
			spriteData[characterLoadPoint][i] = Util.readFile(is, headerBuffer, headerLength + stageType + i);
	    }
	}
	
	
	

	
	/**
	 * Frees stage resources: detaches and drops the tiled background layer, drops the option and
	 * help images, resets every pooled bullet, map object and enemy through unloadValue, and
	 * empties every character slot except slot 0.
	 */
	static void fullUnload(boolean isGameEnd) {
		// 스테이지 리소스 메모리 free.

		// 배경 이미지.
		Stage.layoutManager.remove(Stage.tiledLayer);
		// The layer is removed from Stage.layoutManager before the reference is cleared, so the
		// manager no longer holds it.
		Stage.tiledLayer = null;
		
		optionImage = null;
		unloadHelp();
		unloadOption();
		
		// 총알 unload
		for(int i =0; i < bullets.length; i++)
			bullets[i].unloadValue();

		// 맵오브젝트 언로드
		for(int i =0; i < mapObjects.length; i++)
			mapObjects[i].unloadValue();
		
		// 적들 unload.
		for(int i =0; i < enemies.length; i++)
			enemies[i].unloadValue();
		// Enemy objects stay in the array for reuse; only the active count is reset.
		enemyActiveNum = 0;
		
		// 배트맨을 제외한 다른 캐릭들 언로드.
		for(int i = 1; i < CONCURRENT_CHARACTER_NUM; i++)
			unloadPlayer(i);
	}
	
	
	// 줄 정보(offset, length)에 따라 문자열을 한 줄씩 출력하며, 스크롤 범위 안의 줄은 ing_color로 그린다.
	static void drawParseString(Graphics g, int startLine, byte Num, byte[] stringInfos, String str,
			int ing_color, int end_color, int x, int y, int startScrollY, int eachSpaceY,
			int font_height_size) {
		// Each line record in stringInfos takes 8 bytes: getIntNum at j and at j + 4 supply the
		// substring offset and length. Line i is drawn at y + i * font_height_size, centred on x
		// at its baseline.
		int lineX, lineY, subX, subY;
		try {
			// Starts at record startLine * 8 and stops after Num lines or at the end of
			// stringInfos; startLine 2 begins at byte 16.
			for (int i = 0, j = startLine * 8; i < Num && j < stringInfos.length; j += 8, i++) {
				lineX = x;
				lineY = y + i * font_height_size;
				// Lines whose y lies from startScrollY + font_height_size to eachSpaceY - 5 get
				// ing_color and all others get end_color, so lines near the top edge or the bottom
				// of the area are drawn in the second colour.
				if (lineY >= startScrollY + font_height_size && lineY <= eachSpaceY - 5) {
					g.setColor(ing_color);
				} else {
					g.setColor(end_color);
				}
				subX = getIntNum(stringInfos, j);
				subY = getIntNum(stringInfos, j + 4);

				g.drawSubstring(str, subX, subY, lineX, lineY, Graphics.HCENTER | Graphics.BASELINE);
			}
		} catch (Exception e) {
		}
	}

	
	/**
	 * Draws value right to left with pageNum's frames as digits, 4 pixels apart, starting 4 pixels
	 * left of x. Value 7 with maxNum 3 paints frames 7, 0 and 0 at x - 4, x - 8 and x - 12; value
	 * 1234 with maxNum 2 still paints all four digits, because the loop also continues while value
	 * > 0.
	 */
	static void drawNum(Graphics g, int value, int x, int y, int maxNum) {
		
	// 0. Init....
		int digit = 0;
		
		// The sprite is repositioned to x, y on every call, because the move calls below shift it
		// further left each time.
		pageNum.setRefPixelPosition(x, y);
		
		
		// maxNum is the minimum number of digits drawn (padded with zeros).
		for(digit= maxNum-1; digit>=0||value > 0; digit--, value /= 10) {
			pageNum.setFrame(value%10);
			pageNum.move(-4, 0);
			pageNum.paint(g);
		}
	}
	
	
	// ------------------------------------ load

	static void drawWindowBack(Graphics g, int x, int y, int width, int height){	
	
		// Four stacked fills give a layered border. The outer colour shows as a 1-pixel rim; the
		// third fill is width - 3 by height - 3, which leaves a 1-pixel strip of the second colour
		// on the right and bottom; the last fill is inset 2 pixels on every side.
		g.setColor(PURPLE_BLUE);
		g.fillRect(x, y, width, height);
	
		g.setColor(DEEP_BLUE5);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
	
		g.setColor(BAT_LIGHT_BLUE);
		g.fillRect(x + 1, y + 1, width - 3, height -3);
	
		g.setColor(BAT_BLUE);
		g.fillRect(x + 2, y + 2, width - 4, height - 4);
	
	
	}	
	

	// 캐릭터 빼기 루틴
	static void unloadPlayer(int position) {
		// Resets the slot to the free state that loadSpriteData searches for, with a null image
		// and identity 0.
		characterIdentity[position] = 0;
		characterImg[position] = null;
		int length = spriteData[position].length;
		// Only the chunks are nulled; the inner array stays, so loadSpriteData can fill it again.
		for(int i = 0; i < length; ++i) spriteData[position][i] = null;
	}

	
	/**
	 * Returns the first bullet with isAlive false; when all BULLET_POOL_LENGTH bullets are alive
	 * it returns 0, the same value as a free first slot.
	 */
	static int getEmptyBulletIndex()
	{
		for(int bulletIndex = 0  ; bulletIndex < BULLET_POOL_LENGTH ; bulletIndex++) {
			if (bullets[bulletIndex].isAlive == false) return bulletIndex;
		}
		return 0;
	}
	
	
	/**
	 * Same search over the MAP_OBJECT_POOL_LENGTH map objects; with none free it also returns 0.
	 */
	static int getEmptyMapObjectIndex()
	{
		for(int i=0; i < MAP_OBJECT_POOL_LENGTH ; i++) {
			if (mapObjects[i].isAlive == false) return i;
		}
		return 0;		
	}
	
	/**
	 * Drops the key configuration image and asks the VM to collect it; drawHelp loads it again the
	 * next time page 0 is shown.
	 */
	static void unloadHelp(){
		keyConfig=null;
		System.gc();
	}
	
	
	
	/**
	 * Advances the help page, with page 0 showing the key image and pages 1 to 5 the skill texts
	 * for scriptParseCount 0 to 4. From page 0 it returns 1 and leaves the counter alone; from
	 * pages 1 to 4 it increments both; from page 5, where the counter is 4, it wraps to page 0
	 * with the counter reset to 0.
	 */
	static byte helpRightNavi(byte menu_no, int MAX_NAVI) {
		if (menu_no > 0 && scriptParseCount < 4) {
			scriptParseCount++;
			return (byte) (menu_no + 1);
		} else if (menu_no == 0)
			return (byte) (menu_no + 1);
		else {
			scriptParseCount = 0;
			return 0;
	
		}
	
	}
	
	
	/**
	 * Goes back one help page, the reverse of helpRightNavi. Pages 5 down to 2 decrement both
	 * values, so page 2 with counter 1 becomes page 1 with counter 0; page 1 returns 0 and leaves
	 * the counter alone; page 0 wraps to page 5 with the counter set to 4.
	 */
	static byte helpLeftNavi(byte menu_no, int MAX_NAVI) {
		if (menu_no > 1 && scriptParseCount >= 0) {
			scriptParseCount--;
			return (byte) (menu_no - 1);
		} else if (menu_no == 1)
			return 0;
		else {
			scriptParseCount = 4;
			return 5;
		}
	
	}
	
	
	
	
	
	/**
	 * Page 0 shows the key configuration image, loaded on first use. Other pages show one skill
	 * text block chosen by scriptParseCount, drawn in 20-pixel rows from centerY - 40. The page
	 * arrows and the clr image are drawn below in both cases.
	 */
	static void drawHelp(Graphics g,int NAVI_X,int NAVI_Y) {	
		g.setColor(WHITE);
	
		
		
		if(NAVI_X==0){
			if (keyConfig == null) {
				try {
					// A failed load is swallowed and keyConfig stays null, so the null check below
					// skips the drawing and the next call tries again.
					keyConfig = Image.createImage("/02keyconfig.png");
	
				} catch (Exception e1) {
				}
			}
			if (keyConfig != null) {
	
				g.drawImage(keyConfig, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
	
			}
		}else {
			
			// Only counter values 0 to 4 draw text; any other value leaves the page blank apart
			// from the arrows.
			if (scriptParseCount == 0) {	
				g.drawString("Skill", centerX, centerY - 40 + 0, Graphics.HCENTER | Graphics.BASELINE);
	            g.drawString("Dash - 6,6/4,4", centerX, centerY - 40 + 20, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("Attack enemies", centerX, centerY - 40 + 40, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("with dash-kick.", centerX, centerY - 40 + 60, Graphics.HCENTER | Graphics.BASELINE);
	
			} else if (scriptParseCount == 1) {
				g.drawString("Batarang - 5", centerX, centerY - 40 + 0, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("After getting", centerX, centerY - 40 + 20, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("Batarang item,", centerX, centerY - 40 + 40, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("Batman can attack", centerX, centerY - 40 + 60, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("enemies by throwing", centerX, centerY - 40 + 80, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("Batarang.", centerX, centerY - 40 + 100, Graphics.HCENTER | Graphics.BASELINE);
	
			} else if (scriptParseCount == 2) {
				g.drawString("Grenade - 5", centerX, centerY - 40 + 0, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("After getting", centerX, centerY - 40 + 20, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("Grenade item,", centerX, centerY - 40 + 40, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("Batman can attack", centerX, centerY - 40 + 60, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("enemies by throwing", centerX, centerY - 40 + 80, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("Grenade.", centerX, centerY - 40 + 100, Graphics.HCENTER | Graphics.BASELINE);
	
			} else if (scriptParseCount == 3) {
				g.drawString("Combo - 5,5,5", centerX, centerY - 40 + 0, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("Attack enemies", centerX, centerY - 40 + 20, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("with powerful", centerX, centerY - 40 + 40, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("Combo attack.", centerX, centerY - 40 + 60, Graphics.HCENTER | Graphics.BASELINE);
	
			} else if (scriptParseCount == 4) {
				g.drawString("HP UP - Passive", centerX, centerY - 40 + 0, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("Increase Max HP.", centerX, centerY - 40 + 20, Graphics.HCENTER | Graphics.BASELINE);
	
			} 
					
			
		}
	
	
	
		// In the menu the arrows sit 75 pixels either side of centre, elsewhere 50; the clr image
		// is placed the same way in both branches.
		if (Util.appState==Cache.ENGINE_MENU) {
			g.drawString("<", centerX-75, centerY+70, Graphics.HCENTER | Graphics.TOP);
			g.drawString(">", centerX+75, centerY+70, Graphics.HCENTER | Graphics.TOP);		
			g.drawImage(Cache.clr, centerX, centerY + 80, Graphics.HCENTER | Graphics.BOTTOM);
	
		} else {
			g.drawString("<", centerX-50, centerY + 70, Graphics.HCENTER | Graphics.TOP);	
			g.drawString(">", centerX+50, centerY + 70, Graphics.HCENTER | Graphics.TOP);
			g.drawImage(clr, centerX, centerY + 80, Graphics.HCENTER | Graphics.BOTTOM);
		} 
	
	}	
	
	///////////////////////////////////option.java

	static void unloadOption(){
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	static void optionLoad(InputStream is) throws IOException {
		// The local array shadows the static temp field. Each image it receives becomes one option
		// Sprite.
		Image[] temp = getImage(is, pakHeaderBuffer, _09VOLUME, 2);
		
		option = new Sprite[temp.length];
		for (int i = 0; i < temp.length; i++) {
			// Half the image width and the full height are passed as the frame size, so each image
			// holds two frames side by side; the reference pixel is the bottom centre of one
			// frame.
			option[i] = new Sprite(temp[i], temp[i].getWidth() / 2, temp[i].getHeight());
			option[i].defineReferencePixel(temp[i].getWidth() / 2, temp[i].getHeight());
		}
		// Clears only the local reference before the gc hint; the images stay reachable through
		// the sprites.
		temp = null;
		System.gc();
	}
	
		
	/**
	 * Draws two option rows 20 pixels apart, volume on/off at optionPositionY + 20 and the speed
	 * bar at + 40, plus the left and right arrows for the row given by cursor (0 or 1) and the clr
	 * image below.
	 */
	static void drawOption(Graphics g, int optionPositionX, int optionPositionY, int cursor) {
		
			option[0].setRefPixelPosition(optionPositionX+10, optionPositionY+20);
			option[0].paint(g);

			g.setColor(WHITE);

			// Any volume above 0 prints "on", so the text follows the same rule inGamePlaySound
			// uses to stay silent at 0.
			if(Cache.volume>0)
			{
				g.drawString("on", optionPositionX-20 +40+10, optionPositionY + 7,  Graphics.LEFT|Graphics.TOP);
			}
			else
				g.drawString("off", optionPositionX-20+40+10, optionPositionY + 7,  Graphics.LEFT|Graphics.TOP);
				 
			option[1].setRefPixelPosition(optionPositionX+10, optionPositionY + 40);
			option[1].paint(g);
		

			byte count ;
			
			// A lower delay shows more bars: 150 gives 1, 100 gives 2 and anything else, such as
			// 50, gives 3.
			if(Stage.gameDelay == 150)
			count =1 ;
			else if(Stage.gameDelay == 100)
			count =2 ;
			else 
				count =3 ;
				
			drawSpeedBar(g, optionPositionX - 15 +40, optionPositionY + 35, (byte)count);

			
			arrow.setFrame(0);
			// The arrows are drawn at cursor * 20 + 5 below optionPositionY, so cursor 0 marks the
			// volume row and cursor 1 the speed row.
			arrow.setRefPixelPosition(optionPositionX+18, optionPositionY+cursor* 20 + 5);
			arrow.paint(g);

			arrow.setFrame(1);
			arrow.setRefPixelPosition(optionPositionX+55, optionPositionY+cursor* 20 + 5);
			arrow.paint(g);
			g.drawImage(Cache.clr, centerX, optionPositionY + 60, Graphics.HCENTER | Graphics.TOP);
		
		}
		
		private static void drawSpeedBar(Graphics g, int x, int y, byte speed) {
			g.setColor(WHITE);
			for(byte i=0; i<speed; i++) {
			// Bar i is 3 pixels wide, 5 pixels right of the last, raised 2 pixels and 2 pixels
			// taller, so every bar ends at y + 3: (x, y, 3, 3), (x + 5, y - 2, 3, 5), (x + 10, y -
			// 4, 3, 7).
			g.fillRect(x+i*5, y-i*2, 3, 3+i*2);
			}
		}
	
	
	static void unloadArrow(){
	}
	

	/**
	 * Handles one key press on the option screen and returns the new cursor. Left and right change
	 * the selected row, up and down move the cursor and wrap within 0 to 1, and each handled key
	 * asks for sound 21.
	 */
	static byte optionKeyControl(int key, byte cursor) {
	
		// The test is true when key has no bits set outside RIGHT_PRESS; the three branches below
		// use the same form with their own masks.
		if ( (key | RIGHT_PRESS) == RIGHT_PRESS ){
			if (cursor == 0) {
				// Volume only toggles between 0 and 1, and the same toggle runs on left, so both
				// directions behave alike on row 0.
				if (Cache.volume == 0)
					Cache.volume = 1;
				else
					Cache.volume = 0;
			}

			else if (cursor == 1) {
				// Right lowers the delay and wraps: 150, 100, 50, then back to 150. These are the
				// three values drawOption maps to bar counts.
				Stage.gameDelay -= 50;
				if(Stage.gameDelay <50) Stage.gameDelay=150;
				
			}
	
			// When the volume has just been turned off this click is silent, because
			// inGamePlaySound returns at volume 0.
			inGamePlaySound(21, false, false);
	
		}
		else if ( (key | LEFT_PRESS) == LEFT_PRESS ){
			if (cursor == 0) {
				if (Cache.volume == 0)
					Cache.volume = 1;
				else
					Cache.volume = 0;
			}

			else if (cursor == 1) {
				// Left raises the delay in the opposite cycle: 50, 100, 150, then back to 50.
				Stage.gameDelay += 50;
				if(Stage.gameDelay >150) Stage.gameDelay =50;
			}
	
			inGamePlaySound(21, false, false);
	
		}
		else if ( (key | UP_PRESS) == UP_PRESS ){
			cursor--;
			if (cursor < 0) {
				cursor = 1;
			}
	
			inGamePlaySound(21, false, false);
	
		} 
		else if ( (key | DOWN_PRESS) == DOWN_PRESS )
		{
			cursor++;
			if (cursor > 1) {
				cursor = 0;
			}
			inGamePlaySound(21, false, false);
	
		}	
		
		// An unhandled key returns the cursor unchanged.
		return cursor;
		
	}
	
	
	
	static void setVolume() {}
	
	
	
	/**
	 * Stops whatever sound was started last, then plays the given entry of SOUNDS once through
	 * play(1) and records its index. Only one sound is tracked at a time, so each new call cuts
	 * off the previous sound.
	 */
	static void inGamePlaySound(int _nCurrentSoundIndex,  boolean bPlayNow,  boolean bPlayLoop)	
	{
		// Returns before stopSound, so at volume 0 a sound that is already playing keeps going.
		if(volume == 0) return;
		stopSound();

		try {		
				// If this throws, for example on a null entry, nCurrentSoundIndex keeps the -1 set
				// by stopSound, so later calls do not try to stop it.
				SOUNDS[_nCurrentSoundIndex].play(1);		


			// 현재 선택된 사운드
			nCurrentSoundIndex = _nCurrentSoundIndex;
		} catch (Exception e) {}
	}

	// 현재 플레이 중인 사운드를 정지 시킨다.
	static void stopSound() {
		// Stops the sound recorded in nCurrentSoundIndex and marks none as playing. Exceptions
		// from stop are swallowed.
		try {
			// 현재 사운드가 플레이 되고 있는지 체크후에 stop
			if ( nCurrentSoundIndex != -1 ) {
				SOUNDS[nCurrentSoundIndex].stop();
				// Reset inside the check, so a second call does nothing until inGamePlaySound
				// records a new index.
				nCurrentSoundIndex = -1;
			}
		} catch (Exception e) {}
	}



	static void Vibration()
	{
	}

}
