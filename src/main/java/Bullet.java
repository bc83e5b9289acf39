/*
 * Moves, animates and resolves hits for one projectile whose kind and phase are stored in
 * objectState using the BULLET_ constants. Each controlBullet call first applies any pending
 * nextObjectState, which also resets stateTimer, then runs the branch for the current kind.
 * Changes queued during a frame or by processCollision therefore take effect on the following
 * call. Thrown kinds fall until jumpHeight reaches 0 and then turn into an explosion or crash,
 * which shows effect sprites for a few frames before unloadValue. processCollision tests the
 * colliding sprites against a player and applies knock-down or hit damage.
 */
import javax.microedition.lcdui.Image;

public class Bullet extends GameObject
{
	final private static int BULLET_HEIGHT = 6;
	final static byte BULLET_BATARANG = 1;
	final static byte BULLET_ROCKET = 2;
	final static byte BULLET_STEEL = 3;
	final static byte BULLET_GRENADE = 4;
	final static byte BULLET_MINE = 5;
	final static byte BULLET_GASBOMB = 6;
	final static byte BULLET_MACHINE_GUN = 7;
	final static byte BULLET_SYRINGE = 8;
	final static byte BULLET_BOOM = 9;
	final static byte BULLET_GASBOOM = 10;
	final static byte BULLET_BOX = 11;
	final static byte BULLET_BOX_CRASH = 12;
	final static byte BULLET_SHURIKEN = 13;
	int damage;
	Image boxCrash;
	
	public Bullet()
	{
		// Three sprites with parallel per-sprite flags; spriteAttribute marks which ones
		// collisionCheck tests against a player.
		sprite = new Sprite[3];
		isSpriteCountDown = new boolean[3];
		spriteAttribute = new boolean[3];
		spriteCountDown = new byte[3];
		yHeight = BULLET_HEIGHT;
		for(int i = 0 ; i < sprite.length ; ++i)
		{
			sprite[i] = new Sprite(Cache.load);
		}
	}
	void initValue(int myX, int myY, byte HitVector, byte SpriteIndex)
	{
		
	}
	void controlBullet()		// 폭탄이 폭발하던지, 여러 물체와 충돌하던지, 날라가던지.
	{
		if(nextObjectState !=0)
		{
			objectState = nextObjectState;
			nextObjectState = 0;
			stateTimer = 0;
		}
		countdownSprite(0);
		if(objectState == BULLET_BATARANG || objectState == BULLET_ROCKET || objectState == BULLET_SYRINGE 
				|| objectState == BULLET_SHURIKEN)
		{
			if(objectState == BULLET_SHURIKEN || objectState == BULLET_BATARANG)
			{
					sprite[0].nextFrame();
			}
			// Sprite and x move by the same amount; once x is more than 10 pixels outside either
			// screen edge the bullet is unloaded.
			sprite[0].move(hitVector * moveSpeedX  ,0);
			x += (hitVector * moveSpeedX);
			if(x < -10 || x > Cache.gameWidth + 10)
			{
				unloadValue();
			}
		}
		else if(objectState == BULLET_GRENADE || objectState == BULLET_GASBOMB)
		{
			fall();
			if(jumpHeight <= 0)
			{
				jumpHeight = 0;
				if(objectState == BULLET_GASBOMB)
				{
					nextObjectState = BULLET_GASBOOM;
				}
				else
				{
					nextObjectState = BULLET_BOOM;
				}
			}
			// Drawn raised by jumpHeight above its ground position y.
			sprite[0].setRefPixelPosition(x,y-jumpHeight);
		}
		else if(objectState == BULLET_BOOM)
		{
			// Lasts three calls: setup, then the post-increment sees 1 and then 2, unloading on
			// the second of these.
			if(stateTimer == 0)
			{
				setBoom();
				++stateTimer;
				Cache.inGamePlaySound(5, true, false);
			}
			else if(stateTimer++ > 1)
			{
				unloadValue();
			}
		}
		else if(objectState == BULLET_GASBOOM)
		{
			if(stateTimer == 0)
			{
				setGasBoom();
				++stateTimer;
				Cache.inGamePlaySound(5, true, false);
			}
			else if(spriteCountDown[0] == 0)
			{
				// Ends once the first sprite's countdown has reached 0.
				unloadValue();
			}
		}
		else if(objectState == BULLET_MINE)
		{
			// Toggling the countdown each frame makes the mine blink; at stateTimer 16, the 17th
			// call, it becomes an explosion.
			if(stateTimer % 2 == 0)
			{
				spriteCountDown[0] = 0;
			}
			else
			{
				spriteCountDown[0] = 1;
			}
			if(stateTimer++ > 15)
			{
				stateTimer = 0;
				nextObjectState = BULLET_BOOM;
			}
		}
		else if(objectState == BULLET_MACHINE_GUN)
		{
			sprite[0].nextFrame();
			if(x < -10 || y > Cache.gameHeight)
			{
				unloadValue();
			}
			else
			{
				sprite[0].move(hitVector * moveSpeedX, moveSpeedY);
				x += (hitVector * moveSpeedX) ;
				y += (moveSpeedY) ;
			}
		}
		else if(objectState == BULLET_STEEL)
		{
			// Steel phases: fall and land with a sound, place two non-colliding side pieces 28
			// pixels left and right, rise 3 pixels for one frame, settle, then blink until
			// stateTimer passes 8.
			if(stateTimer == 0)
			{
				fall();
				if(jumpHeight <= 0)
				{
					++stateTimer;
					jumpHeight = 0;
					Cache.inGamePlaySound(6, false, false);
				}
			}
			else if(stateTimer == 1)
			{
				sprite[1].defineReferencePixel(24, 22);
				sprite[1].setRefPixelPosition(x-28, y);
				spriteAttribute[1] = false;
				spriteCountDown[1] = 1;
				isSpriteCountDown[1] = true;
				
				sprite[2].defineReferencePixel(0, 22);
				sprite[2].setRefPixelPosition(x+28, y);
				spriteAttribute[2] = false;
				spriteCountDown[2] = 1;
				isSpriteCountDown[2] = true;
				
				jumpHeight = 3;
				++stateTimer;
			}
			else if(stateTimer == 2)
			{
				jumpHeight = 0;
				stateTimer = 3;
			}
			else
			{
				if(stateTimer % 2 == 0)
				{
					spriteCountDown[0] = 0;
				}
				else
				{
					spriteCountDown[0] = 1;
				}
				// From 3 the pre-increment reaches 9 on the sixth blinking call.
				if(++stateTimer > 8)
				{
					unloadValue();
				}
			}
			sprite[0].setRefPixelPosition(x,y - jumpHeight);
		}
		else if(objectState == BULLET_BOX)
		{
			fall();
			if(jumpHeight <= 0)
			{
				jumpHeight = 0;
				nextObjectState = BULLET_BOX_CRASH;
			}
			sprite[0].setRefPixelPosition(x,y - jumpHeight);
		}
		else if(objectState == BULLET_BOX_CRASH)
		{
			if(stateTimer == 0)
			{
				// The crash image is flipped when the box travelled with hitVector
				// DIRECTION_RIGHT_DOWN.
				sprite[0].setImage(boxCrash, 15, 21);
				isSpriteCountDown[0] = true;
				spriteAttribute[0] = false;
				spriteCountDown[0] = 1;
				if(hitVector == DIRECTION_RIGHT_DOWN)
				{
					sprite[0].setTransform(Sprite.TRANS_MIRROR);
				}
				Cache.inGamePlaySound(0, true, false);
				++stateTimer;
			}
			else if(stateTimer++ > 1)
			{
				// Same three-call timing as BULLET_BOOM; the crash image reference is dropped once
				// the bullet unloads.
				unloadValue();
				boxCrash = null;
			}
		}
	}
	private void setGasBoom()
	{
		// Two overlapping colliding clouds 34 pixels wide with reference points at x - 17 and x;
		// sprite 0 is one frame ahead and lasts one count longer.
		for(int i = 0 ; i < 2 ; ++i)
		{
			sprite[i].setImage(Cache.effects[6], 34, 40);
			sprite[i].defineReferencePixel(17, 40);
			sprite[i].defineCollisionRectangle(0,0,34,40);
			sprite[i].setRefPixelPosition(x-17+i*17, y);
			sprite[i].setTransform(Sprite.TRANS_NONE);
			spriteAttribute[i] = true;
			isSpriteCountDown[i] = true;
		}
		sprite[0].nextFrame();
		spriteCountDown[0] = 3;
		spriteCountDown[1] = 2;
	}
	private void setBoom()
	{
		// Sprite 1 is a non-colliding effect 30 pixels above the blast; sprite 0 is the colliding
		// blast itself.
		sprite[1].setImage(Cache.effects[0], 40,27);
		sprite[1].defineReferencePixel(20,27);
		sprite[1].setRefPixelPosition(x, y-30);
		sprite[1].setTransform(Sprite.TRANS_NONE);
		spriteAttribute[1] = false;
		spriteCountDown[1] = 1;
		isSpriteCountDown[1] = false;
		
		sprite[0].setImage(Cache.effects[8], 26, 24);
		sprite[0].defineReferencePixel(13,24);
		sprite[0].defineCollisionRectangle(0, 0, 26, 24);
		sprite[0].setRefPixelPosition(x, y);
		sprite[0].setTransform(Sprite.TRANS_NONE);
		spriteAttribute[0] = true;
		spriteCountDown[0] = 2;
		isSpriteCountDown[0] = true;
	}
	void processCollision(GamePlayer player, boolean collideBossInfo)
	{
		boolean foundCollide = false;
		// Which kinds can hit depends on collideBossInfo: without it only batarang, explosion and
		// steel count, with it the second list does; both also need overlapping rows from isSameY.
		if(!collideBossInfo && (objectState == BULLET_BATARANG || objectState == BULLET_BOOM
				|| objectState == BULLET_STEEL) && isSameY(player))
		{
			foundCollide = collisionCheck(player, foundCollide);
		}
		else if(collideBossInfo && (objectState == BULLET_ROCKET || objectState == BULLET_BOOM
				|| objectState == BULLET_GASBOOM || objectState == BULLET_GASBOMB || objectState == BULLET_MACHINE_GUN
				|| objectState == BULLET_BOX || objectState == BULLET_SHURIKEN || objectState == BULLET_SYRINGE)
				&& isSameY(player))
		{
			foundCollide = collisionCheck(player, foundCollide);
		}
		if(foundCollide)
		{
			if(objectState == BULLET_BATARANG || objectState == BULLET_BOOM || objectState == BULLET_STEEL
					|| objectState == BULLET_MACHINE_GUN)
			{		// 배트랑, 폭탄, 쇠창, 기관총에 맞았을때.
				setDown(player);
				unloadValue();
			}
			else if(objectState == BULLET_GASBOOM
					|| objectState == BULLET_SYRINGE || objectState == BULLET_SHURIKEN)
			{	// 가스 폭탄, 주사기, 닌자 스타
				player.setHit(hitVector);
				player.hitEffectType = 1;
				player.hp -= damage;
				unloadValue();
			}
			else if(objectState == BULLET_ROCKET || objectState == BULLET_GASBOMB)
			{
				// Rockets and gas bombs deal no direct damage; they become a BULLET_BOOM on the
				// next call, which can then hit through its own sprite, so a gas bomb hit gives a
				// plain explosion, not BULLET_GASBOOM.
				nextObjectState = BULLET_BOOM;
				stateTimer = 0;
			}
			else if(objectState == BULLET_BOX)
			{
				nextObjectState = BULLET_BOX_CRASH;
				stateTimer = 0;
				setDown(player);
			}
		}
	}
	private void setDown(GamePlayer player)
	{
		// Knocks the player down along hitVector, passing the opposite direction as the second
		// argument, and subtracts damage.
		player.setDown(hitVector, (byte)(-1*hitVector));
		player.hitEffectType = 2;
		player.hp -= damage;
	}
	private boolean collisionCheck(GamePlayer player, boolean foundCollide)
	{
		// Stops at the first colliding sprite; sprites with spriteAttribute false are skipped.
		for(int i = 0 ; i < spriteAttribute.length && !foundCollide ; ++i)
		{
			if(spriteAttribute[i])
			{
				foundCollide = sprite[i].collidesWith(player.sprite[0], false);
			}
		}
		return foundCollide;
	}
	private boolean isSameY(GamePlayer player)
	{
		// True when the bullet's bottom y or its top y - yHeight lies strictly inside the player's
		// band from y - yHeight to y. Example: player y 100, yHeight 40, bullet y 100: the bottom
		// test fails but 94 lies between 60 and 100.
		if((y > player.y - player.yHeight && y < player.y) 
				|| (y - yHeight < player.y 
						&& y - yHeight > player.y - player.yHeight))
		{
			return true;
		}
		return false;
	}
}
