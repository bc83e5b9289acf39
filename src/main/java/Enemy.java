/**
 * Enemy specializes GamePlayer for enemy characters. initValue loads each kind's hp, experience
 * reward, attack set and ranges from Cache tables, indexed by kind - 21. The state handlers
 * (shoot, throwWeapon, serialAttack, rushAttack) are driven by stateTimer: at 0 they set up
 * sprites and spawn projectiles, and on a later tick they finish or return to stand. Each
 * projectile claims a slot from the shared Cache.bullets pool through Cache.getEmptyBulletIndex
 * and has its fields set here, with its x offset toward the facing side. The hit, down, vertical
 * and route setters reset the ai fields, and die updates Cache counters and may start a script.
 */
public class Enemy extends GamePlayer {
   /**
    * AI state code; within this class it is set to 0 on init, 1 by setDecideRoute, 5 by setHit, 8
    * by setDown and 9 by setRandomVertical.
    */
   byte aiState;
   byte aiCurrentAttack;
   byte aiMoveDirection;
   int aiTimer;
   int aiAttackRange;
   int aiTempRange;
   int aiCheckPointX;
   int aiCheckPointY;
   int aiCheckPoint;
   byte objectCollisionDirection;
   /**
    * When greater than zero, die copies it into Script.scriptActNum and switches Cache to
    * PLAY_SCENE; initValue resets it to 0.
    */
   int checkScript;
   /**
    * Cleared by setDown, and set again by initValue, setRandomVertical and setDecideRoute.
    */
   boolean isHitable;
   /**
    * Experience given to Cache.batman when this enemy dies, taken from column 1 of
    * Cache.characterInitHpExp.
    */
   private int killExp;
   /**
    * Holds the Cache.characterAttackHave row itself, not a copy, so writing through this array
    * changes the shared table.
    */
   byte[] attackHave;
   byte[] attackRange;
   int maxHp;
   /**
    * Hit vectors picked at random for each bullet in throwRisingBullet; they are indexed by
    * Cache.getRandomNum(0, 3), so that result must stay within 0..2.
    */
   byte[] preVector = new byte[]{-1, 0, 1};

   protected void rushAttack() {
      // Because && binds tighter than ||, a SCARECROW advances its frame on every call, while a
      // THUG1 delegate advances only when stateTimer is 1.
      if (this.stateTimer == 1 && this.delegateKind == Cache.THUG1 || this.objectKind == Cache.SCARECROW) {
         this.sprite[0].nextFrame();
      }

      super.rushAttack();
   }

   void initValue(int x, int y, byte kind, byte subKind) {
      this.checkScript = 0;
      this.directionHorizon = DIRECTION_LEFT_UP;
      this.aiState = 0;
      this.aiTimer = 0;
      // Set before super.initValue, with kind 39 lowered to 2 below.
      this.rushCount = 10;
      this.isHitable = true;
      if (kind == 39) {
         this.rushCount = 2;
      }

      super.initValue(x, y, kind, subKind);
      // Row index is kind - 21, so kind must be at least 21; for example, kind 39 reads row 18.
      // Column 0 is hp and column 1 is the kill experience.
      this.hp = this.maxHp = Cache.characterInitHpExp[kind - 21][0];
      this.killExp = Cache.characterInitHpExp[kind - 21][1];
      this.attackHave = Cache.characterAttackHave[kind - 21];
      this.attackRange = Cache.characterAttackRange[kind - 21];
      // These overrides run after the table load, so they win. maxHp keeps the table value, so hp
      // can start above maxHp here.
      if (kind == 39 && Cache.stageNum >= 5) {
         this.hp = 600;
         this.killExp = 500;
      } else if (kind == 40 && Cache.stageNum == 9) {
         this.hp = 1000;
         this.killExp = 800;
      }

   }

   protected void die() {
      // super.die runs first, and isAlive is read afterwards, so the base class decides whether
      // this call actually killed the enemy.
      super.die();
      // The script hand-off does not depend on isAlive. It queues the scene state and puts
      // Cache.batman into stand.
      if (this.checkScript > 0) {
         Script.scriptActNum = this.checkScript;
         Cache.nextGameState = Cache.PLAY_SCENE;
         Cache.batman.setStand();
      }

      if (!this.isAlive) {
         // Decrements the shared active-enemy count once per death; the experience reward is paid
         // in the same branch.
         Cache.enemyActiveNum--;
         Cache.batman.addExperience(this.killExp);
      }

   }

   void setSerialAttack() {
      // Two attacks in the series. stateTimer is reset so serialAttack starts from tick 0 when
      // nextObjectState takes effect.
      this.attackCount = 2;
      this.stateTimer = 0;
      this.nextObjectState = SERIAL_ATTACK;
      // The THUG1 test uses objectKind while the NINJA1 test uses delegateKind, so a kind
      // delegating to NINJA1 also plays sound 8.
      if (this.objectKind == Cache.THUG1) {
         Cache.inGamePlaySound(3, true, false);
      } else if (this.delegateKind == Cache.NINJA1) {
         Cache.inGamePlaySound(8, true, false);
      }

   }

   void setShoot() {
      this.nextObjectState = SHOOT;
      this.stateTimer = 0;
      // jumpHeight is zeroed so the shot starts from ground level.
      this.jumpHeight = 0;
   }

   void shoot() {
      // Tick 0 sets the sprite and, for THUG2 and FALCON, a reference pixel that matches their
      // shooting image. This branch does not change stateTimer.
      if (this.stateTimer == 0) {
         this.setSpriteInfo();
         if (this.objectKind == Cache.THUG2) {
            this.sprite[0].defineReferencePixel(23, 42);
            Cache.inGamePlaySound(6, true, false);
         } else if (this.objectKind == Cache.FALCON) {
            this.sprite[0].defineReferencePixel(33, 48);
            Cache.inGamePlaySound(6, true, false);
         } else if (this.delegateKind == Cache.SWAT1) {
            Cache.inGamePlaySound(6, true, false);
         }
      } else if (this.stateTimer == 1 && this.objectKind == Cache.SCARECROW) {
         Cache.inGamePlaySound(13, true, false);
         int temp = Cache.getEmptyBulletIndex();
         Cache.bullets[temp].isAlive = true;
         Cache.bullets[temp].stateTimer = 0;
         Cache.bullets[temp].y = this.y;
         Cache.bullets[temp].moveSpeedX = 7;
         Cache.bullets[temp].sprite[0].setImage(this.images[6], 16, 5);
         Cache.bullets[temp].jumpHeight = 25;
         Cache.bullets[temp].sprite[0].defineReferencePixel(8, 5);
         Cache.bullets[temp].spriteAttribute[0] = true;
         Cache.bullets[temp].spriteCountDown[0] = 1;
         Cache.bullets[temp].isSpriteCountDown[0] = false;
         // The bullet spawns 18 pixels toward the facing side. For right-facing shots the sprite
         // is mirrored and the bullet direction set to DIRECTION_RIGHT_DOWN.
         if (this.directionHorizon == DIRECTION_LEFT_UP) {
            Cache.bullets[temp].x = this.x - 18;
            Cache.bullets[temp].directionHorizon = DIRECTION_LEFT_UP;
         } else {
            Cache.bullets[temp].x = this.x + 18;
            Cache.bullets[temp].directionHorizon = DIRECTION_RIGHT_DOWN;
            Cache.bullets[temp].setTransForm(Sprite.TRANS_MIRROR);
         }

         Cache.bullets[temp].hitVector = this.directionHorizon;
         Cache.bullets[temp].objectState = Bullet.BULLET_SYRINGE;
         Cache.bullets[temp].damage = 25;
         // Drawn jumpHeight pixels above y: with jumpHeight 25 it appears at y - 25 while its
         // ground position stays y.
         Cache.bullets[temp].sprite[0].setRefPixelPosition(Cache.bullets[temp].x, Cache.bullets[temp].y - Cache.bullets[temp].jumpHeight);
         this.stateTimer = 2;
      } else if (this.stateTimer == 1) {
         this.sprite[0].nextFrame();
         this.stateTimer = 2;
      } else {
         this.setStand();
      }

   }

   /**
    * Configures the effect sprite in slot spriteUseCount and returns true if effectKind is
    * handled. Unhandled kinds, and blade or shuriken effects outside their attack states, return
    * false.
    */
   protected boolean setSpecialEffect(Sprite sprite, byte effectKind) {
      if (effectKind != Cache.THUG_GUN && effectKind != Cache.FALCONE_GUN && effectKind != Cache.SWAT_GUN && effectKind != Cache.FLASS_GUN) {
         // Smoke counts down 3 and has its collision attribute off, so it is drawn but does not
         // hit.
         if (effectKind == Cache.THUG_SMOKE) {
            this.isSpriteCountDown[this.spriteUseCount] = true;
            this.spriteCountDown[this.spriteUseCount] = 3;
            this.spriteAttribute[this.spriteUseCount] = false;
            return true;
         } else if (effectKind == Cache.EFFECT_SHIELD || effectKind == Cache.BLADE && this.objectState == SERIAL_ATTACK || effectKind == Cache.SHURIKEN_HAND && this.objectState == THROW) {
            this.isSpriteCountDown[this.spriteUseCount] = true;
            this.spriteCountDown[this.spriteUseCount] = 1;
            this.spriteAttribute[this.spriteUseCount] = false;
            return true;
         } else if (effectKind == Cache.BLADE_LIGHT && this.objectState == SERIAL_ATTACK) {
            this.isSpriteCountDown[this.spriteUseCount] = true;
            this.spriteCountDown[this.spriteUseCount] = 1;
            this.spriteAttribute[this.spriteUseCount] = true;
            // The blade light hits, with a 78 by 17 collision box anchored at the sprite origin.
            this.sprite[this.spriteUseCount].defineCollisionRectangle(0, 0, 78, 17);
            return true;
         } else {
            return false;
         }
      } else {
         this.isSpriteCountDown[this.spriteUseCount] = true;
         this.spriteCountDown[this.spriteUseCount] = 1;
         this.spriteAttribute[this.spriteUseCount] = true;
         // Gun effects hit through a 90 by 9 box that starts 80 pixels left of the sprite origin.
         // shootDamage is indexed by effectKind - Cache.THUG_GUN, so each gun kind handled here
         // must map to a valid index in Cache.shootDamageArray.
         this.sprite[this.spriteUseCount].defineCollisionRectangle(-80, 0, 90, 9);
         this.shootDamage = Cache.shootDamageArray[effectKind - Cache.THUG_GUN];
         // SWAT2 ignores the table and deals 35.
         if (this.objectKind == Cache.SWAT2) {
            this.shootDamage = 35;
         }

         return true;
      }
   }

   boolean isEffectConditionRight(byte effectKind) {
      // Grouped by &&: SWAT2 with the shield, any kind with SWAT_GUN while shooting, NINJA1
      // delegates with blade effects during SERIAL_ATTACK, and NINJA2 with SHURIKEN_HAND during
      // THROW.
      if (this.objectKind == Cache.SWAT2 && effectKind == Cache.EFFECT_SHIELD || this.objectState == SHOOT && effectKind == Cache.SWAT_GUN || this.delegateKind == Cache.NINJA1 && this.objectState == SERIAL_ATTACK && (effectKind == Cache.BLADE_LIGHT || effectKind == Cache.BLADE) || this.objectKind == Cache.NINJA2 && this.objectState == THROW && effectKind == Cache.SHURIKEN_HAND) {
         return true;
      }

      return false;
   }

   /**
    * Dispatches on objectKind; any kind not listed does nothing, so its THROW state is left to
    * other code.
    */
   void throwWeapon() {
      if (this.objectKind == Cache.SWAT3) {
         this.swatRocketFire();
      } else if (this.objectKind == Cache.LUNATIC2) {
         this.throwBox();
      } else if (this.objectKind == Cache.NINJA2) {
         this.throwShuriken();
      } else if (this.objectKind == Cache.FALCON) {
         this.throwGrenade();
      } else if (this.objectKind == Cache.FLASS) {
         this.throwRisingBullet();
      } else if (this.objectKind == Cache.SCARECROW) {
         this.throwGas();
      }

   }

   private void throwGas() {
      if (this.stateTimer == 0) {
         // stateTimer is raised before the bullet spawns, so each throw releases one gas bomb; the
         // next call returns to stand.
         ++this.stateTimer;
         this.setSpriteInfo();
         int temp = Cache.getEmptyBulletIndex();
         Cache.bullets[temp].isAlive = true;
         Cache.bullets[temp].stateTimer = 0;
         Cache.bullets[temp].y = this.y;
         // Moves horizontally by a fixed moveAmountX of 15 with a vertical speed of 6, unlike the
         // speed-driven syringe.
         Cache.bullets[temp].moveAmountX = 15;
         Cache.bullets[temp].moveSpeedY = 6;
         Cache.bullets[temp].sprite[0].setImage(this.images[5], 9, 9);
         Cache.bullets[temp].sprite[0].defineReferencePixel(4, 9);
         Cache.bullets[temp].spriteAttribute[0] = true;
         Cache.bullets[temp].spriteCountDown[0] = 1;
         Cache.bullets[temp].isSpriteCountDown[0] = false;
         Cache.bullets[temp].jumpHeight = 25;
         if (this.directionHorizon == DIRECTION_LEFT_UP) {
            Cache.bullets[temp].x = this.x - 18;
            Cache.bullets[temp].directionHorizon = DIRECTION_LEFT_UP;
         } else {
            Cache.bullets[temp].x = this.x + 18;
            Cache.bullets[temp].directionHorizon = DIRECTION_RIGHT_DOWN;
            Cache.bullets[temp].setTransForm(Sprite.TRANS_MIRROR);
         }

         Cache.bullets[temp].hitVector = this.directionHorizon;
         Cache.bullets[temp].objectState = Bullet.BULLET_GASBOMB;
         Cache.bullets[temp].damage = 30;
         Cache.bullets[temp].sprite[0].setRefPixelPosition(Cache.bullets[temp].x, Cache.bullets[temp].y - Cache.bullets[temp].jumpHeight);
      } else {
         this.setStand();
      }

   }

   private void throwRisingBullet() {
      if (this.stateTimer == 0) {
         ++this.stateTimer;
         this.setSpriteInfo();
      } else {
         // The post-increment tests the old value. Assuming nothing else changes stateTimer,
         // bullets fire when it is 3, 6, 9, 12 and 15, for five in all, and the call that reads 16
         // raises it to 17, which is over 15, so the enemy stands.
         if (this.stateTimer++ % 3 == 0) {
            this.sprite[0].nextFrame();
            int temp = Cache.getEmptyBulletIndex();
            Cache.bullets[temp].isAlive = true;
            Cache.bullets[temp].stateTimer = 0;
            Cache.bullets[temp].y = this.y;
            // Each bullet gets a random horizontal and vertical speed and, below, a random hit
            // vector from preVector.
            Cache.bullets[temp].moveSpeedX = Cache.getRandomNum(0, 20);
            Cache.bullets[temp].moveSpeedY = Cache.getRandomNum(13, 20);
            Cache.bullets[temp].sprite[0].setImage(this.images[6], 9, 21);
            Cache.bullets[temp].sprite[0].defineReferencePixel(4, 21);
            Cache.bullets[temp].spriteAttribute[0] = true;
            Cache.bullets[temp].spriteCountDown[0] = 1;
            Cache.bullets[temp].isSpriteCountDown[0] = false;
            Cache.bullets[temp].jumpHeight = 0;
            Cache.bullets[temp].x = this.x;
            // Spawned at this enemy's own x with no facing offset or mirroring.
            Cache.bullets[temp].directionHorizon = DIRECTION_LEFT_UP;
            Cache.bullets[temp].hitVector = this.preVector[Cache.getRandomNum(0, 3)];
            Cache.bullets[temp].objectState = Bullet.BULLET_MACHINE_GUN;
            Cache.bullets[temp].damage = 30;
            Cache.bullets[temp].sprite[0].setRefPixelPosition(Cache.bullets[temp].x, Cache.bullets[temp].y - Cache.bullets[temp].jumpHeight);
            Cache.inGamePlaySound(6, true, false);
         } else if (this.stateTimer > 15) {
            this.setStand();
         }
      }

   }

   private void throwGrenade() {
      if (this.stateTimer == 0) {
         ++this.stateTimer;
         this.setSpriteInfo();
         int temp = Cache.getEmptyBulletIndex();
         Cache.bullets[temp].isAlive = true;
         Cache.bullets[temp].stateTimer = 0;
         Cache.bullets[temp].y = this.y;
         Cache.bullets[temp].moveAmountX = 10;
         Cache.bullets[temp].moveSpeedY = 8;
         // The grenade image is borrowed from Cache.batman.images[10], not from this enemy's
         // images.
         Cache.bullets[temp].sprite[0].setImage(Cache.batman.images[10], 9, 9);
         Cache.bullets[temp].sprite[0].defineReferencePixel(4, 9);
         Cache.bullets[temp].spriteAttribute[0] = true;
         Cache.bullets[temp].spriteCountDown[0] = 1;
         Cache.bullets[temp].isSpriteCountDown[0] = false;
         Cache.bullets[temp].jumpHeight = 20;
         if (this.directionHorizon == DIRECTION_LEFT_UP) {
            Cache.bullets[temp].x = this.x - 18;
            Cache.bullets[temp].directionHorizon = DIRECTION_LEFT_UP;
         } else {
            Cache.bullets[temp].x = this.x + 18;
            Cache.bullets[temp].directionHorizon = DIRECTION_RIGHT_DOWN;
            Cache.bullets[temp].setTransForm(Sprite.TRANS_MIRROR);
         }

         Cache.bullets[temp].hitVector = this.directionHorizon;
         Cache.bullets[temp].objectState = Bullet.BULLET_GRENADE;
         Cache.bullets[temp].damage = 40;
         Cache.bullets[temp].sprite[0].setRefPixelPosition(Cache.bullets[temp].x, Cache.bullets[temp].y - Cache.bullets[temp].jumpHeight);
      } else {
         this.setStand();
      }

   }

   private void throwShuriken() {
      if (this.stateTimer == 0) {
         // One grenade per throw, as with the gas; the next call stands.
         ++this.stateTimer;
         this.setSpriteInfo();
         int temp = Cache.getEmptyBulletIndex();
         Cache.bullets[temp].isAlive = true;
         Cache.bullets[temp].stateTimer = 0;
         Cache.bullets[temp].y = this.y;
         Cache.bullets[temp].moveSpeedX = 7;
         Cache.bullets[temp].sprite[0].setImage(this.images[7], 9, 9);
         Cache.bullets[temp].jumpHeight = 25;
         Cache.bullets[temp].sprite[0].defineReferencePixel(4, 9);
         Cache.bullets[temp].spriteAttribute[0] = true;
         Cache.bullets[temp].spriteCountDown[0] = 1;
         Cache.bullets[temp].isSpriteCountDown[0] = false;
         if (this.directionHorizon == DIRECTION_LEFT_UP) {
            Cache.bullets[temp].x = this.x - 18;
            // Facing only picks the x offset and hitVector. directionHorizon is always
            // DIRECTION_LEFT_UP and no mirror is set, so the sprite looks the same either way.
            Cache.bullets[temp].hitVector = DIRECTION_LEFT_UP;
         } else {
            Cache.bullets[temp].x = this.x + 18;
            Cache.bullets[temp].hitVector = DIRECTION_RIGHT_DOWN;
         }

         Cache.bullets[temp].directionHorizon = DIRECTION_LEFT_UP;
         Cache.bullets[temp].objectState = Bullet.BULLET_SHURIKEN;
         Cache.bullets[temp].damage = 30;
         Cache.bullets[temp].sprite[0].setRefPixelPosition(Cache.bullets[temp].x, Cache.bullets[temp].y - Cache.bullets[temp].jumpHeight);
         Cache.inGamePlaySound(1, true, false);
      } else {
         this.setStand();
      }

   }

   private void throwBox() {
      // This method never advances stateTimer itself; a bullet spawns on any call made while it is
      // 0.
      if (this.stateTimer == 0) {
         this.setSpriteInfo();
         int temp = Cache.getEmptyBulletIndex();
         Cache.bullets[temp].isAlive = true;
         Cache.bullets[temp].stateTimer = 0;
         Cache.bullets[temp].y = this.y;
         Cache.bullets[temp].moveAmountX = 15;
         Cache.bullets[temp].sprite[0].setImage(this.images[6], 12, 12);
         Cache.bullets[temp].sprite[0].defineReferencePixel(6, 12);
         Cache.bullets[temp].spriteAttribute[0] = true;
         Cache.bullets[temp].spriteCountDown[0] = 1;
         Cache.bullets[temp].isSpriteCountDown[0] = false;
         Cache.bullets[temp].jumpHeight = 33;
         // Gives the box bullet the enemy's crash image as well as its flying image.
         Cache.bullets[temp].boxCrash = this.images[7];
         if (this.directionHorizon == DIRECTION_LEFT_UP) {
            Cache.bullets[temp].x = this.x - 20;
            Cache.bullets[temp].hitVector = DIRECTION_LEFT_UP;
         } else {
            Cache.bullets[temp].x = this.x + 20;
            Cache.bullets[temp].hitVector = DIRECTION_RIGHT_DOWN;
         }

         Cache.bullets[temp].directionHorizon = DIRECTION_LEFT_UP;
         Cache.bullets[temp].objectState = Bullet.BULLET_BOX;
         Cache.bullets[temp].damage = 75;
         // Positioned at y without subtracting jumpHeight, unlike the other thrown bullets.
         Cache.bullets[temp].sprite[0].setRefPixelPosition(Cache.bullets[temp].x, Cache.bullets[temp].y);
      } else {
         this.setStand();
      }

   }

   /**
    * Movement setter used in place of walking for LUNATIC2.
    */
   void setBoxMove(boolean isHorizon) {
      // If a box move is already running, stateTimer is set to 1 so the move continues; otherwise
      // the timer restarts at 0 for the new state.
      if (this.objectState == BOX_MOVE) {
         this.stateTimer = 1;
      } else if (this.stateTimer != 0) {
         this.stateTimer = 0;
      }

      if (isHorizon) {
         this.moveAmountX = this.moveSpeedX;
         this.moveAmountY = 0;
      } else {
         // Vertical moves reuse moveSpeedX as the speed, so both axes move at the same rate.
         this.moveAmountY = this.moveSpeedX;
         this.moveAmountX = 0;
      }

      this.nextObjectState = BOX_MOVE;
   }

   /**
    * Spawns a steel-beam bullet at Cache.batman's position, drawn jumpHeight pixels above it. It
    * deals 120 damage with hitVector 0.
    */
   void setHSteel() {
      int temp = Cache.getEmptyBulletIndex();
      Cache.bullets[temp].isAlive = true;
      Cache.bullets[temp].stateTimer = 0;
      Cache.bullets[temp].y = Cache.batman.y;
      Cache.bullets[temp].moveSpeedY = 0;
      Cache.bullets[temp].sprite[0].setImage(Cache.optionImage[5], 57, 24);
      Cache.bullets[temp].sprite[0].defineReferencePixel(28, 24);
      Cache.bullets[temp].spriteAttribute[0] = true;
      Cache.bullets[temp].spriteCountDown[0] = 1;
      Cache.bullets[temp].isSpriteCountDown[0] = false;
      // The height scales with this enemy's y: y = 40 gives jumpHeight 120, so the sprite is drawn
      // at Cache.batman.y - 120.
      Cache.bullets[temp].jumpHeight = this.y * 3;
      Cache.bullets[temp].x = Cache.batman.x;
      Cache.bullets[temp].directionHorizon = DIRECTION_LEFT_UP;
      Cache.bullets[temp].hitVector = 0;
      Cache.bullets[temp].objectState = Bullet.BULLET_STEEL;
      Cache.bullets[temp].damage = 120;
      Cache.bullets[temp].sprite[0].setRefPixelPosition(Cache.bullets[temp].x, Cache.bullets[temp].y - Cache.bullets[temp].jumpHeight);
   }

   private void swatRocketFire() {
      if (this.stateTimer == 0) {
         ++this.stateTimer;
         this.setSpriteInfo();
         int temp = Cache.getEmptyBulletIndex();
         Cache.bullets[temp].isAlive = true;
         Cache.bullets[temp].stateTimer = 0;
         Cache.bullets[temp].y = this.y;
         Cache.bullets[temp].moveSpeedX = 10;
         Cache.bullets[temp].sprite[0].setImage(this.images[5], 15, 4);
         Cache.bullets[temp].sprite[0].defineReferencePixel(7, 4);
         Cache.bullets[temp].spriteAttribute[0] = true;
         Cache.bullets[temp].spriteCountDown[0] = 1;
         Cache.bullets[temp].isSpriteCountDown[0] = false;
         Cache.bullets[temp].jumpHeight = 26;
         // Facing chooses sprite frame 0 or 1 instead of a mirror transform, with a 16-pixel
         // offset.
         if (this.directionHorizon == DIRECTION_LEFT_UP) {
            Cache.bullets[temp].x = this.x - 16;
            Cache.bullets[temp].directionHorizon = DIRECTION_LEFT_UP;
            Cache.bullets[temp].sprite[0].setFrame(0);
         } else {
            Cache.bullets[temp].x = this.x + 16;
            Cache.bullets[temp].directionHorizon = DIRECTION_RIGHT_DOWN;
            Cache.bullets[temp].sprite[0].setFrame(1);
         }

         Cache.bullets[temp].hitVector = this.directionHorizon;
         Cache.bullets[temp].objectState = Bullet.BULLET_ROCKET;
         Cache.bullets[temp].damage = 45;
         Cache.bullets[temp].sprite[0].setRefPixelPosition(Cache.bullets[temp].x, Cache.bullets[temp].y - Cache.bullets[temp].jumpHeight);
         Cache.inGamePlaySound(12, true, false);
      } else {
         this.setStand();
      }

   }

   protected void serialAttack() {
      super.serialAttack();
      // Runs after super.serialAttack so this reference pixel replaces whatever the base class set
      // for tick 1.
      if (this.objectKind == Cache.LUNATIC1 && this.stateTimer == 1) {
         this.sprite[0].defineReferencePixel(38, 50);
      }

   }

   void setDown(byte hitVector, byte dirHorizon) {
      // Cleared before the base call; aiState is set to 8 after it.
      this.isHitable = false;
      super.setDown(hitVector, dirHorizon);
      this.aiState = 8;
   }

   void setHit(byte hitVector) {
      super.setHit(hitVector);
      this.aiState = 5;
   }

   void setWalk(boolean isHorizon) {
      // LUNATIC2 never walks; both axes go through setBoxMove.
      if (this.objectKind != Cache.LUNATIC2) {
         super.setWalk(isHorizon);
      } else {
         this.setBoxMove(isHorizon);
      }

   }

   void setMine() {
      // Only FALCON lays mines, and only while stateTimer is 0.
      if (this.objectKind == Cache.FALCON && this.stateTimer == 0) {
         int temp = Cache.getEmptyBulletIndex();
         Cache.bullets[temp].isAlive = true;
         Cache.bullets[temp].stateTimer = 0;
         // The bullet's position is Cache.batman's, but its sprite is placed at this enemy's x and
         // y. The collision attribute is off and the transform is reset.
         Cache.bullets[temp].y = Cache.batman.y;
         Cache.bullets[temp].x = Cache.batman.x;
         Cache.bullets[temp].objectState = Bullet.BULLET_MINE;
         Cache.bullets[temp].sprite[0].setImage(this.images[5], 14, 7);
         Cache.bullets[temp].sprite[0].defineReferencePixel(7, 7);
         Cache.bullets[temp].spriteAttribute[0] = false;
         Cache.bullets[temp].spriteCountDown[0] = 1;
         Cache.bullets[temp].isSpriteCountDown[0] = false;
         Cache.bullets[temp].jumpHeight = 0;
         Cache.bullets[temp].setTransForm(Sprite.TRANS_NONE);
         Cache.bullets[temp].damage = 45;
         Cache.bullets[temp].sprite[0].setRefPixelPosition(this.x, this.y);
      }

   }

   void setRandomVertical() {
      // Only entering state 9 resets aiTimer, so repeated calls do not restart the timer.
      if (this.aiState != 9) {
         this.aiTimer = 0;
         this.aiState = 9;
         this.isHitable = true;
      }

   }

   void setDecideRoute() {
      // Unlike setRandomVertical, this always restarts aiTimer, even if aiState is already 1.
      this.aiTimer = 0;
      this.aiState = 1;
      this.isHitable = true;
   }
}
