/*
 * World objects that the player and the enemies touch. controlMapObject runs each tick, animates
 * broken trash and unloads an object once it scrolls past x = -10. processObject branches on
 * objectKind: pickups heal, add a life, arm a weapon or save; trash breaks under attacks or
 * blocks; fallen objects and holes send the player into DIE_FROM_FALL; enemies are pushed back by
 * solid kinds. The object also writes Hero's static fields and batmanFallPositionX, which
 * Hero.dieFall reads.
 */
import javax.microedition.lcdui.Graphics;

public class MapObject extends GameObject {
	static final int NORMAL_STATE = 0;
	static final int HIT_STATE = 1;
	byte hiddenItemKind;
	
	// ********************* static value ********************* 
	static int  batmanFallPositionX;
	private static final int HEALTH_VALUE = 20;
	
	public MapObject(){
		sprite = new Sprite[1];
		isSpriteCountDown = new boolean[1];
		spriteAttribute = new boolean[1];
		spriteCountDown = new byte[1];
		for ( int i = 0; i < sprite.length; i++) {
			sprite[i] = new Sprite( Cache.load);
		}
	}

	void drawControl( Graphics g) {
		// The countdown works as the visibility switch, which itemHit toggles to make the object
		// blink.
		if (spriteCountDown[0] > 0) {
			sprite[0].paint(g);
		}
	}
	
	void initValue(int px, int py, byte k, byte dir) {
	}
	
	void controlMapObject(){
		if( objectState == HIT_STATE ){
			itemHit();
		}
		if( x < -10 ){
			unloadValue();
		} else{
			sprite[0].setRefPixelPosition(x, y - jumpHeight);
		}
	}
		
	private void itemHit(){
		// In phase one the object falls until it lands. It then blinks on alternate ticks; once
		// stateTimer passes 6 on entry, the object becomes its hidden item kind with that item's
		// image.
		if( stateTimer == 0){
			sprite[0].setFrame(1);
			fall();
			if( jumpHeight <= 0){
				jumpHeight = 0;
				stateTimer = 1;
			}
		} else {
			if( stateTimer % 2 == 0){
				spriteCountDown[0] = 0;
			} else{
				spriteCountDown[0] = 1;
			}
			
			if((stateTimer++) > 6){
				objectKind = hiddenItemKind;
				objectState = NORMAL_STATE;
				sprite[0].setImage(Cache.effects[Cache.itemImageInfo[objectKind][1]], Cache.itemImageInfo[objectKind][2], Cache.itemImageInfo[objectKind][3]);
				sprite[0].defineReferencePixel( sprite[0].getWidth()/2, sprite[0].getHeight());
				spriteCountDown[0] = 1;
			}
		}
	}
	
	void processObject( GamePlayer player, boolean isPlayerControl){
		// horizontal overlap between player and object
		int halfWidth = player.collisionhalfWidth + collisionhalfWidth - Math.abs( player.x - x);
		if(isPlayerControl == true) {
			if( isCollision( player)){
				if( objectKind == Cache.HEALTH){
					// Heals half of maxHp, capped at maxHp, e.g. 70 with a maximum of 100 becomes
					// 100.
					player.hp += Hero.maxHp/2;
					if( player.hp > Hero.maxHp) {
						player.hp = Hero.maxHp;
					}
					Cache.inGamePlaySound(7, true, true);
					unloadValue();
				}
				else if( objectKind == Cache.TRASH_SMALL || objectKind == Cache.TRASH_BIG){
					if( objectState == NORMAL_STATE){
						byte enemyState = player.objectState;
						// Only rush, jump and serial attacks break trash, sending it up at speed
						// 15 and 4 px sideways in the player's facing; any other state is blocked.
						if( enemyState == GamePlayer.RUSH_ATTACK || enemyState == GamePlayer.JUMP_ATTACK || enemyState == GamePlayer.SERIAL_ATTACK){
							objectState = HIT_STATE;
							stateTimer = 0;
							hitVector = player.directionHorizon;
							moveSpeedY = MapObject.HEALTH_VALUE - 5;
							moveAmountX = 4;
							jumpHeight = 0;
							fall();
						} else {
							bounceSolidObject( player, halfWidth);
						}
					}
				}
				else if( player.jumpHeight <= 0 && (objectKind == Cache.FALLEN_BIG || objectKind == Cache.FALLEN_SMALL || objectKind == Cache.HOLE)
						&& player.objectState != GamePlayer.DIE_FROM_FALL){
					player.nextObjectState = GamePlayer.DIE_FROM_FALL;
					player.stateTimer = 0;
					player.directionHorizon *= -1;
					if( x < Cache.centerX){
						batmanFallPositionX = (x + collisionhalfWidth + 40);
					}else {
						batmanFallPositionX = (x - collisionhalfWidth - 40);
					}
					
					// A hole snaps the player to its x and to 5 px below its y, and skips the edge
					// clamp.
					if( objectKind == Cache.HOLE){
						player.x = x;
						player.y = y + 5;
						return;
					} 	
					if( player.directionVertical == DIRECTION_RIGHT_DOWN){
						player.y += 3;
					}else if( player.directionVertical == DIRECTION_LEFT_UP){
						player.y -= 3;
					}
					// Otherwise the player is kept at least 3 px inside the object's edges.
					if( player.x < x - collisionhalfWidth + 3){ 
						player.x = x - collisionhalfWidth + 3;
					}else if( player.x > x + collisionhalfWidth - 3){ 
						player.x = x + collisionhalfWidth - 3;
					} 
				}
				else if ( objectKind == Cache.BONUS || objectKind == Cache.BATARANG || objectKind == Cache.GRENADE){
					if(objectKind == Cache.BONUS ) {
						Cache.inGamePlaySound(2, true, true);
						Hero.batmanLife++;
					}  else {
						// Any weapon pickup replaces the current weapon and resets its count to
						// 10.
						Hero.weaponCount = 10;
						Hero.handWeapon = objectKind;
						Cache.inGamePlaySound(7, true, true);
					} 
					unloadValue();
				}
				else if( objectKind == Cache.SAVE) {
					Cache.inGamePlaySound(7, true, true);
					
					RmsData.isNewStage = false;
					Cache.save.setMode((byte) 2);
					Cache.save.save(2);
					unloadValue();
				}
			}
		} else{ // enemy
			// Kinds from FALLEN_SMALL to HOLE act as solid for enemies. An enemy that isn't pushed
			// gets a random vertical direction, except in stage 5, and one that is pushed picks a
			// new route.
			if( objectKind >= Cache.FALLEN_SMALL && objectKind <= Cache.HOLE && isCollision( player) && player.hp > 0 &&
					player.objectKind != Cache.BAT_MAN){
				if( bounceSolidObject( player, halfWidth) == false){
					if( Cache.stageNum != 5){
						player.jumpHeight = 0;
						((Enemy)player).setRandomVertical();
					}
				} else{
					((Enemy)player).setDecideRoute();
				}
			}
		}
	}
	
	/**
	 * Horizontal walking is checked first, then vertical movement. The result says whether the
	 * object was moved, and its sprite is repositioned either way.
	 */
	private boolean bounceSolidObject( GameObject object, int collisionHalfWidth){
		boolean bouncing = false;
		if( object.walkVector == DIRECTION_LEFT_UP){
			bouncing = true;
			object.x += (collisionHalfWidth + 1);
		}else if( object.walkVector == DIRECTION_RIGHT_DOWN){
			bouncing = true;
			object.x -= (collisionHalfWidth + 1);
		}else if( object.directionVertical == DIRECTION_LEFT_UP){
			bouncing = true;
			object.y = y + object.yHeight + 1;
		}else if( object.directionVertical == DIRECTION_RIGHT_DOWN){
			bouncing = true;
			object.y = y - yHeight - 1;
		}
		object.sprite[0].setRefPixelPosition(object.x, object.y);
		return bouncing;
	}
	
	private boolean isCollision( GamePlayer bat){
		// The object must be on screen and the player's y within the vertical band, and only then
		// does the sprite collision test run.
		if (x + collisionhalfWidth > 0 && x < Cache.gameWidth && bat.y >= y -yHeight && bat.y <= y + bat.yHeight && bat.sprite[0].collidesWith(sprite[0], false)){
			return true;
		}
		return false;
	}
}
