/**
 * Plays the player character: initValue either starts fresh (stages 0 and 1) or carries level,
 * experience, skills, lives, weapon and health over from the static fields, so progress outlives
 * each Hero instance. Each tick, controlCharacter runs the base control, ages the serial-attack
 * window, scrolls the map once x passes mid-screen, and drifts the level-up stars. setSerialAttack
 * chooses between a throw, a serial attack and a combo kick, and getAttackPoint swaps base damage
 * for skill-based damage. addExperience raises the level and places the label and star sprites.
 * die and dieFall spend a life and either respawn the hero or ask the Stage to retry.
 */
public class Hero extends GamePlayer {

	protected void die() {
		// The base death runs first, then a life is spent; lives start at 2, so deaths take them
		// to 1, 0, then -1, and only that third death calls setRetry.
		Cache.inGamePlaySound(14, false, false);
		super.die();
		if(--batmanLife >= 0) {
			setRespawn(x, y, y);
		} else {
			((Stage)Cache.engine).setRetry();
		}
	}

	void initValue(int px, int py, byte k, byte direction) {
		// ** initavarible
		scrollPoint = Cache.gameWidth >> 1;
		jumpInitSpeed = 20;
		moveSpeedX = BATMAN_SPEED;
		attackMoveAmount = BATMAN_ATTACK_MOVE;
		
		directionHorizon = DIRECTION_RIGHT_DOWN;
		// The threshold addExperience has reached at the carried level: 100, then (level+1)*50
		// more for each level, e.g. level 3 gives 450; stages 0 and 1 set 100 below.
		nextLevelUpExp = 25 * (level + 1) * (level + 2) - 50;
		rushCount = 3;
		
		// Only the first stages reset progress; later stages keep whatever the static fields held
		// when the previous stage ended.
		if (Cache.stageNum <= 1) {
			level = 1;
			skillMana = 0;
			experience = 0;
			nextLevelUpExp = 100;
			for (int i = 0; i < skillPoint.length; i++) {
				skillPoint[i] = 0;
			}
			batmanLife = 2;
			maxHp = 100;
			batHp = maxHp;
			hp = Cache.characterInitHpExp[k - 21][0];
		}
		// Health comes from batHp, which checkHit keeps equal to hp, so damage taken in one stage
		// carries into the next.
		hp = batHp;
		weaponCount = 0;
		handWeapon = 0;
		levelUpTimer = 0;

		super.initValue(px, py, k, direction);
	}

	/**
	 * Returns true only for the kick effect, with a countdown of 1; the punch effect gets a
	 * countdown of 2 but still returns false.
	 */
	protected boolean setSpecialEffect( Sprite effect, byte effectIndex) {
		if (effectIndex == Cache.BATMAN_KICK_EFFECT ) { 
			isSpriteCountDown[spriteUseCount] = true;
			spriteCountDown[spriteUseCount] = 1;
			return true;
		} else if(effectIndex == Cache.BATMAN_PUNCH_EFFECT ){
			isSpriteCountDown[spriteUseCount] = true;
			spriteCountDown[spriteUseCount] = 2;
		}
		return false;
	}

	void controlCharacter() {
		super.controlCharacter();

		// *********************** attack serialwait
		if (serialWait > 0) {
			serialWait--;
		} else {
			attackCount = 0;
			serialNext = 0;
		}

		// *********************** scorll map
		if (Cache.gameState != Cache.PLAY_SCENE) {
			// Outside PLAY_SCENE the hero is clamped to 0..gameWidth, and the sprite is redrawn at
			// y - jumpHeight so an airborne hero stays lifted.
			if (x < 0) {
				x = 0;
				sprite[0].setRefPixelPosition(x, y - jumpHeight);
			} else if (x > Cache.gameWidth) {
				x = Cache.gameWidth;
				sprite[0].setRefPixelPosition(x, y - jumpHeight);
			}
		}

		if (x > scrollPoint && Cache.gameState == Cache.PLAY_ACTION) {
			// The overshoot becomes the scroll amount, e.g. scrollPoint 88 and x 95 scroll the map
			// by 7.
			Stage.mapMoveAmount = x - scrollPoint;
		}

		// ****************special effect
		if( levelUpTimer > 0){
			// star1
			sprite[levelUpStarIndex[0]].move(Cache.getRandomNum(1, 10), -Cache.getRandomNum(1, 15));
			sprite[levelUpStarIndex[0]].nextFrame();
			// star2
			sprite[levelUpStarIndex[1]].move(-Cache.getRandomNum(1, 10), -Cache.getRandomNum(1, 15));
			sprite[levelUpStarIndex[1]].nextFrame();
			levelUpTimer--;
		}
	}

	protected void checkHit() {
		super.checkHit();
		batHp = hp;
	}
	
	/**
	 * A carried weapon always turns the press into a throw. Otherwise the first press sets
	 * attackCount to 1, presses keep raising it up to 10, and a press at 10 swaps in COMBO_KICK
	 * and resets the count, so the eleventh press within the window kicks.
	 */
	void setSerialAttack(){
		if( weaponCount > 0){
			setThrow();
		} else if( attackCount <= 0){
			attackCount = 1;
			stateTimer = 0;
			nextObjectState = SERIAL_ATTACK;
			serialNext = 5;
		} else if( attackCount < 10){
			attackCount++;
			nextObjectState = SERIAL_ATTACK;
		} else{
			nextObjectState = COMBO_KICK;	
			serialNext = 12;
			stateTimer = 0;
			attackCount = 0;
		}
	}
	
	protected void serialAttack(){
		super.serialAttack();
		// On the second tick of the serial attack the reference pixel moves to (30, 44).
		if( stateTimer == 1){
			sprite[0].defineReferencePixel(30, 44);
		}
	}
	
	void comboKick(){
		// Sprite info is loaded on the first tick; any later tick ends the kick and clears the
		// chain.
		if( stateTimer == 0){
			setSpriteInfo();
		} else{
			setStand();
			attackCount = 0;
		}
	}

	/**
	 * A level is gained only when experience exceeds the threshold, and at most one level per
	 * call. At level 1, with a threshold of 100, 90 + 30 leaves 20 at level 2 with a new threshold
	 * of 250, and one skill point is added.
	 */
	void addExperience(int exp) {
		experience += exp;
		if (experience > nextLevelUpExp) {
			experience -= nextLevelUpExp;
			level++;
			nextLevelUpExp += (level + 1) * 50;
			skillMana++;

			// *** level up label
			sprite[spriteUseCount].setImage(images[LEVEL_UP_LABEL_INDEX], images[LEVEL_UP_LABEL_INDEX].getWidth(),
					images[LEVEL_UP_LABEL_INDEX].getHeight());
			sprite[spriteUseCount].defineReferencePixel(images[LEVEL_UP_LABEL_INDEX].getWidth() / 2,
					images[LEVEL_UP_LABEL_INDEX].getHeight());
			sprite[spriteUseCount].setRefPixelPosition(x, y - 40);
			spriteAttribute[spriteUseCount] = false;
			spriteCountDown[spriteUseCount] = 3;
			isSpriteCountDown[spriteUseCount] = true;

			// *** star1
			spriteUseCount = getNextEmptySprite();
			sprite[spriteUseCount].setImage(images[Hero.LEVEL_UP_STAR_EFFECT_INDEX],
					images[LEVEL_UP_STAR_EFFECT_INDEX].getWidth() / 2, images[LEVEL_UP_STAR_EFFECT_INDEX].getHeight());
			sprite[spriteUseCount].defineReferencePixel(images[LEVEL_UP_STAR_EFFECT_INDEX].getWidth() / 2,
					images[LEVEL_UP_STAR_EFFECT_INDEX].getHeight() / 2);
			sprite[spriteUseCount].setRefPixelPosition(x - 8, y - Cache.getRandomNum(0, 5));
			spriteAttribute[spriteUseCount] = false;
			spriteCountDown[spriteUseCount] = 5;
			isSpriteCountDown[spriteUseCount] = true;
			// The star slots are stored so controlCharacter can move these sprites while
			// levelUpTimer runs.
			levelUpStarIndex[0] = spriteUseCount;

			// star 2
			spriteUseCount = getNextEmptySprite();
			sprite[spriteUseCount].setImage(images[Hero.LEVEL_UP_STAR_EFFECT_INDEX],
					images[LEVEL_UP_STAR_EFFECT_INDEX].getWidth() / 2, images[LEVEL_UP_STAR_EFFECT_INDEX].getHeight());
			sprite[spriteUseCount].defineReferencePixel(images[LEVEL_UP_STAR_EFFECT_INDEX].getWidth() / 2,
					images[LEVEL_UP_STAR_EFFECT_INDEX].getHeight() / 2);
			sprite[spriteUseCount].setRefPixelPosition(x + 8, y - Cache.getRandomNum(0, 10));
			spriteAttribute[spriteUseCount] = false;
			spriteCountDown[spriteUseCount] = 5;
			isSpriteCountDown[spriteUseCount] = true;
			levelUpStarIndex[1] = spriteUseCount;

			spriteUseCount = getNextEmptySprite();

			Stage.skillInfoTimer = 15; // display skill info
			levelUpTimer = 5;  // display star effect
			Cache.inGamePlaySound( 2, true, false);
		}
	}

	boolean isEffectConditionRight(byte condition) {
		if( (condition == 1) && (objectState == SERIAL_ATTACK)){
			return true; 	
		}
		return false;
	}

	int getAttackPoint( int damage) {
		int dam = super.getAttackPoint(damage);
		// Skill damage replaces the base damage rather than adding to it, e.g. combo points 2 give
		// 30, dashkick points 3 give 60 and jumpkick points 2 give 26.
		if (objectState == SERIAL_ATTACK && skillPoint[SKILL_COMBO] > 0) {
			// combo skill
			dam = skillPoint[SKILL_COMBO] * 15;
		} else if (objectState == RUSH_ATTACK && skillPoint[SKILL_DASHKICK] > 0) {
			// dashkick skill
			dam = skillPoint[SKILL_DASHKICK] * 20;
		} else if (objectState == JUMP_ATTACK && skillPoint[SKILL_JUMPKICK] > 0) {
			// jumpkick skill
			dam = skillPoint[SKILL_JUMPKICK] * 13;
		}
		return dam;
	}
	
	// throw weapon -------------------------------------------
	void setThrow(){
		nextObjectState = THROW;
		stateTimer = 0;
		attackCount = 0;
	}
	
	void throwWeapon(){
		// The bullet is spawned only on the first tick; any later tick returns to stand.
		if( stateTimer == 0){
			stateTimer++;
			setSpriteInfo();
			int bulletIndex = Cache.getEmptyBulletIndex();
			Cache.bullets[bulletIndex].isAlive = true;
			Cache.bullets[bulletIndex].stateTimer = 0;
			Cache.bullets[bulletIndex].y = y;
			// Each throw uses one of the weapon's charges; a pickup sets 10.
			weaponCount--;
			
			if( handWeapon == Cache.BATARANG){
				Cache.inGamePlaySound( 1, false, false);
				Cache.bullets[bulletIndex].moveSpeedX = BATARANG_MOVE_SPEED;
				Cache.bullets[bulletIndex].sprite[0].setImage(images[BATARANG_IMG_INDEX], 13, 5);
				Cache.bullets[bulletIndex].sprite[0].defineReferencePixel(6, 5);
				Cache.bullets[bulletIndex].spriteAttribute[0] = true;
				Cache.bullets[bulletIndex].spriteCountDown[0] = 1;
				Cache.bullets[bulletIndex].isSpriteCountDown[0] = false;
				Cache.bullets[bulletIndex].jumpHeight = 18;
				if( directionHorizon == DIRECTION_LEFT_UP){
					Cache.bullets[bulletIndex].x = x - 10;
				} else{
					Cache.bullets[bulletIndex].x = x + 10;
				}
				// The batarang's directionHorizon is always LEFT_UP, and the throw direction goes
				// in hitVector.
				Cache.bullets[bulletIndex].directionHorizon = DIRECTION_LEFT_UP;
				Cache.bullets[bulletIndex].hitVector = directionHorizon;
				Cache.bullets[bulletIndex].objectState =  Bullet.BULLET_BATARANG;
				Cache.bullets[bulletIndex].damage =  5;
				// Damage is 5 by default, or 10 per skill point, e.g. 2 points give 20.
				if( skillPoint[SKILL_BATARANG] > 0){
					Cache.bullets[bulletIndex].damage =  skillPoint[SKILL_BATARANG] * 10;
				}
			} else if( handWeapon == Cache.GRENADE){
				Cache.bullets[bulletIndex].isAlive = true;
				Cache.bullets[bulletIndex].moveAmountX = GRENADE_SPEED_X; 
				Cache.bullets[bulletIndex].moveSpeedY = GRENADE_SPEED_Y;
				Cache.bullets[bulletIndex].sprite[0].setImage(images[GRENADE_IMG_INDEX], 9, 9);
				Cache.bullets[bulletIndex].sprite[0].defineReferencePixel(4, 9);
				Cache.bullets[bulletIndex].spriteAttribute[0] = true;
				Cache.bullets[bulletIndex].spriteCountDown[0] = 1;
				Cache.bullets[bulletIndex].isSpriteCountDown[0] = false;
				Cache.bullets[bulletIndex].jumpHeight = 18;
				if( directionHorizon == DIRECTION_LEFT_UP){
					Cache.bullets[bulletIndex].x = x - 10;
					Cache.bullets[bulletIndex].directionHorizon = DIRECTION_LEFT_UP;
				} else{	
					Cache.bullets[bulletIndex].x = x + 10;
					Cache.bullets[bulletIndex].directionHorizon = DIRECTION_RIGHT_DOWN;
					// Only a right-facing grenade is mirrored.
					Cache.bullets[bulletIndex].setTransForm(Sprite.TRANS_MIRROR);
				}
				Cache.bullets[bulletIndex].hitVector = directionHorizon;
				Cache.bullets[bulletIndex].objectState =  Bullet.BULLET_GRENADE;
				Cache.bullets[bulletIndex].damage =  15;
				// Damage is 15 by default, or 25 per skill point.
				if( skillPoint[SKILL_GRENADE] > 0){
					Cache.bullets[bulletIndex].damage =  skillPoint[SKILL_GRENADE] * 25;
				}
			}
			// Both weapons start 18 px above the hero's ground line.
			Cache.bullets[bulletIndex].sprite[0].setRefPixelPosition(Cache.bullets[bulletIndex].x, Cache.bullets[bulletIndex].y - Cache.bullets[bulletIndex].jumpHeight);
		} else{
			setStand();
		}
	}


	void dieFall() {
		// HIT is set only so setSpriteInfo loads the hit image; the state then becomes
		// DIE_FROM_FALL, frame 0.
		if (stateTimer == 0) {
			Cache.inGamePlaySound(14, false, false);
			objectState = HIT;
			setSpriteInfo();
			objectState = DIE_FROM_FALL;
			sprite[0].setFrame(0);
		} else if( stateTimer == 1){
			// The hero sprite is hidden, and sprite 1 shows frame 4 of the effect strip at the
			// fall spot.
			spriteCountDown[0] = 0;
			sprite[1].setImage(Cache.effects[0], 40, 27);
			sprite[1].defineReferencePixel(20, 27);
			sprite[1].setRefPixelPosition(x , y);
			sprite[1].setTransform(Sprite.TRANS_NONE);
			sprite[1].setFrame(4);
			spriteCountDown[1] = 1;
			isSpriteCountDown[1] = false;
			spriteAttribute[1] = false;
			stateTimer++;
		} else if (stateTimer++ > 4) {
			if(--batmanLife >= 0) {
				// MapObject set the respawn x beside the object the hero fell into.
				setRespawn(MapObject.batmanFallPositionX, y, y);
			} else{
				x = MapObject.batmanFallPositionX;
				((Stage)Cache.engine).setRetry();
			}
		} 
	}
	
	void setRespawn(int px, int horizon, int direction){
		super.setRespawn(px, horizon, direction);
		// A respawn restores full health and drops any carried weapon.
		hp = maxHp;
		weaponCount = 0;
		handWeapon = 0;
	}

	// *****************************************************
	private static final byte GRENADE_SPEED_Y = 8;
	private static final byte GRENADE_SPEED_X = 8;
	private static final byte BATARANG_IMG_INDEX = 9;
	private static final byte BATARANG_MOVE_SPEED = 10;
	private static final byte GRENADE_IMG_INDEX = 10;
	static final byte SKILL_GRENADE = 0;
	static final byte SKILL_BATARANG = 1;
	static final byte SKILL_HP = 2;
	static final byte SKILL_DASHKICK = 3;
	static final byte SKILL_COMBO = 4;
	static final byte SKILL_JUMPKICK = 5;
	private static final byte LEVEL_UP_STAR_EFFECT_INDEX = 11;
	private static final byte LEVEL_UP_LABEL_INDEX = 12;
	

	private static final byte BATMAN_ATTACK_MOVE = 2;
	private static final byte BATMAN_JUMP_SPEED = 20;
	static final byte BATMAN_SPEED = 4;
	/**
	 * Half of gameWidth, set in initValue.
	 */
	private int scrollPoint;

	// skill ------------------------
	static int experience;
	static int nextLevelUpExp;
	static int level;
	/**
	 * Unspent skill points; each level up adds one.
	 */
	static int skillMana; // level - skillpoint
	static byte levelUpTimer;
	byte levelUpStarIndex[] = new byte[2];
	/**
	 * Indexed by the SKILL_ constants.
	 */
	static byte skillPoint[] = new byte[6];

	// player item-------------------------
	static byte handWeapon;
	static byte weaponCount;
	/**
	 * Extra lives; a bonus pickup adds one.
	 */
	static byte batmanLife;
	
	// ***************** hit points
	static int maxHp;
	static int batHp;

}
