/*
 * Runs a level's scripted layer. loadScript reads the object map, script bytecode, script index,
 * talk text and 4-byte object records from a pak stream. objectControl is then given map columns
 * and, from those records, spawns items, characters and respawn points and queues script triggers.
 * checkScript turns queued triggers into a position in the bytecode (scriptActNum). scriptControl
 * interprets the bytecode from that position on each call, drawScript renders the current
 * instruction, and scriptKeyControl advances talk or sets the skip flag. These methods share
 * scriptActNum and the loaded arrays, so loadScript must run before any of them.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Script{
	Sprite scriptPicture;
	private boolean isAniPlay;	//是否是动画在播放
	/**
	 * Script bytecode: each instruction starts with an opcode byte at scriptActNum and is followed
	 * by operands (a talk instruction takes 19 bytes, add-to-queue 11 bytes, scroll 5 bytes, most
	 * others 1 byte).
	 */
	private byte[] scriptAttribute;
	/**
	 * Table of ints spaced 4 bytes apart, indexed by (scriptId-1)*4, that gives the start offset
	 * of each script in scriptAttribute.
	 */
	private byte[] scriptIndex;
	private StringBuffer scriptString;
	/**
	 * Map-cell table: a value n>0 selects the 4-byte record at setData[(n-1)*4]; reading a column
	 * stops at the first 0 or negative byte.
	 */
	private byte[] objectMap;
	/**
	 * Object records of 4 bytes: byte 1 is the object type and bytes 2 and 3 are type-specific
	 * parameters.
	 */
	private byte[] setData;
	/**
	 * Offsets into setData of script-trigger records (type 4) queued by objectControl; capacity
	 * 10, emptied by every checkScript call.
	 */
	private int[] scriptQue;
	private byte scriptQueSize;
	/**
	 * Phase counter for opcodes 5-8: 0 starts, 1 slides the label, and 2 to 6 hold the final frame
	 * before the instruction ends.
	 */
	private byte fadeTimer;
	private Sprite label;
	private int labelUpX;
	/**
	 * Height of the uncovered band centred on centerY between the black fade bars; grows or
	 * shrinks by 30 per step.
	 */
	private int fadeHeight;
	boolean isScriptMapScroll;
	short columnSize;
	static int  scriptActNum;
	/**
	 * Talk text split into 100-byte blocks, so it can hold at most 500 bytes of text.
	 */
	private String[] scriptString1=new String[5];
	private byte[]byBufferTemp=new byte[500];
    public String strError="";
	public int strErrorIndex=0;
	/**
	 * Script offset started by checkScript once no enemies are active, while reservedType is 1.
	 */
	int reservedScript;
	int reservedType;
	/**
	 * Parallel queues for opcode 2: the bytecode offset of each add-to-queue instruction, its
	 * progress (0 = not started), and the target enemy index or -1 for batman.
	 */
	int[] actionQue;
	byte[] actionStateQue;
	byte[] actionPlayerIndex;
	byte actionQueSize;
	/**
	 * Set by the pound key; talk is then skipped on every stage, and the other skippable opcodes
	 * only on even stage numbers.
	 */
	private boolean isScriptSkip;
	/**
	 * Set when a closing fade (opcode 7 or 8) finishes, so drawScript paints the whole screen
	 * black.
	 */
	private boolean isFadeOut;

	public Script(){
		scriptQue=new int[10];
		actionQue=new int[10];
		actionStateQue=new byte[10];
		actionPlayerIndex=new byte[10];
       	scriptPicture=new Sprite(Cache.load);
		// Zeroing every remaining count marks all respawn slots as free for getEmptyRespawnPoint.
		for(int i=0;i<Cache.respawnPoint.length;i++){
			Cache.respawnPoint[i][Cache.RESPAWN_REMAIN]=0;
		}
		  System.gc();
	}

		/**
		 * Reads consecutive pak entries starting at location in a fixed order: object map,
		 * bytecode, index, talk text, then records. An IOException is swallowed and leaves the
		 * remaining fields unread.
		 */
		void loadScript(InputStream in,byte[] headerBuffer,int location){
		try{
         objectMap=Cache.readFile(in,headerBuffer,location++);
        scriptAttribute=Cache.readFile(in,headerBuffer,location++);
	   scriptIndex=Cache.readFile(in,headerBuffer,location++);
	
  
//#ifndef j2me_5x0
	byBufferTemp=Cache.readFile(in,headerBuffer,location++);
	// split the talk text into blocks of 100 bytes
	byte[] temp=new byte[100];
	// Example: 250 bytes of text give number 2 and first 50, filling blocks 0 and 1 and then block
	// 2 from the first 50 bytes.
	int number=byBufferTemp.length/100;
	int first=byBufferTemp.length%100;
	int i;
	for(i=0;i<number;i++){
  		System.arraycopy(byBufferTemp,100*i,temp,0,100);
		scriptString1[i]=null;
		scriptString1[i]=new String(temp);
	}
	if(first>0){
		System.arraycopy(byBufferTemp,100*i,temp,0,first);
		scriptString1[i]=null;
		scriptString1[i]=new String(temp);
	}
	temp=null;
	//#endif
		setData=Cache.readFile(in,headerBuffer,location);
	} catch(IOException e){
	}
    System.gc();
	}
	
		  /**
		   * mapLoc is the column's index in the first row; adding mapColumnSize steps down one row
		   * of the same column, and getTileX(mapLoc) turns that index into the screen x of the
		   * column.
		   */
		  void objectControl(int mapLoc){
		byte objectType;
		int mapScrollX=0;
		int mapX=0;
		int i;
		// Types are checked in a fixed order, so 4, 5, -1 and -2 are handled before the general
		// "below 15" map-object branch; types 15-20, 22-25 and above 40 create nothing.
		for(i=mapLoc;i<objectMap.length && objectMap[i]>0;i+=Cache.mapColumnSize){
			int setArrayLoc=(objectMap[i]-1)*4;
			objectType=setData[setArrayLoc+1];  
			if(objectType==21){
				int y=getTileY(setData[setArrayLoc+2]);
				int x=getTileX(mapLoc);
				Cache.batman.initValue(x,y,Cache.BAT_MAN,Cache.BAT_MAN);
			} else if(objectType==4){
				// Only the record's offset is queued here; checkScript later starts the script.
				scriptQue[scriptQueSize++]=setArrayLoc;
				fadeTimer=0;
			 } else if(objectType==5){
        		Stage.isScrollLock=true;
			} else if(objectType==-1){	//load character or item data
				byte playType=setData[setArrayLoc+2];
				byte realPlayerType=playType;
				// While the map is within its first 320 pixels, loading runs with appState set to
				// ENGINE_LOADING and ENGINE_PLAY is restored afterwards; further along the map the
				// state is left unchanged.
				if(Cache.mapX<320){
					Cache.appState=Cache.ENGINE_LOADING;
					  System.gc();
					loadCharacterOrItem(playType,realPlayerType);
					Cache.appState=Cache.ENGINE_PLAY;
				} else
					loadCharacterOrItem(playType,realPlayerType);
			} else if(objectType==-2){	//remove from player pointer
				byte objectCharacter=setData[setArrayLoc+2];
				// Slot 0 is never unloaded; every other slot whose identity equals the record's
				// byte 2 is unloaded.
				for(int j=1;j<Cache.enemies.length;j++){
					if(Cache.characterIdentity[j]==objectCharacter)
						Cache.unloadPlayer(j);
				}
				
			} else if(objectType<15){
					int objectArrayLoc=Cache.getEmptyMapObjectIndex();
					Cache.mapObjects[objectArrayLoc].isAlive=true;
					Cache.mapObjects[objectArrayLoc].objectKind=objectType;
					Cache.mapObjects[objectArrayLoc].objectState=MapObject.NORMAL_STATE;
					Cache.mapObjects[objectArrayLoc].hiddenItemKind=setData[setArrayLoc+2];
					Cache.mapObjects[objectArrayLoc].x=getTileX(mapLoc);
					// Byte 3 is the tile row; the object stands on the bottom of that row, offset
					// by the tile start and the backdrop scroll.
					Cache.mapObjects[objectArrayLoc].y=Cache.tileStartY+(setData[setArrayLoc+3]+1)*Cache.TILE_HEIGHT+Stage.backDrawStart;
					// Items 1 and 2 get a collision box centred horizontally in the sprite, with
					// its y, width and height taken from itemImageInfo entries 2, 3 and 4, and a
					// top-centre reference pixel.
					if(objectType==1 || objectType==2){
						Cache.mapObjects[objectArrayLoc].collisionhalfWidth=Cache.itemImageInfo[objectType][3]/2;
						int spriteHalfWidth=Cache.mapObjects[objectArrayLoc].sprite[0].getWidth()/2;
						Cache.mapObjects[objectArrayLoc].sprite[0].defineCollisionRectangle(spriteHalfWidth-
							Cache.mapObjects[objectArrayLoc].collisionhalfWidth,Cache.itemImageInfo[objectType][2],Cache.itemImageInfo[objectType][3],Cache.itemImageInfo[objectType][4]);
						// The last entry of an itemImageInfo row is the object's height.
						Cache.mapObjects[objectArrayLoc].yHeight=Cache.itemImageInfo[objectType][Cache.itemImageInfo[objectType].length-1];
						Cache.mapObjects[objectArrayLoc].spriteAttribute[0]=true;
						Cache.mapObjects[objectArrayLoc].spriteCountDown[0]=0;
						Cache.mapObjects[objectArrayLoc].sprite[0].defineReferencePixel(spriteHalfWidth,0);
					} else if(Cache.itemImageInfo[objectType]!=null){
						// Entry 0 selects the image pool (0 = effects, otherwise optionImage),
						// entry 1 the image, and entries 2 and 3 the frame size.
						if(Cache.itemImageInfo[objectType][0]==0){
							Cache.mapObjects[objectArrayLoc].sprite[0].setImage(Cache.effects[Cache.itemImageInfo[objectType][1]],
								Cache.itemImageInfo[objectType][2],Cache.itemImageInfo[objectType][3]);
						} else {
							Cache.mapObjects[objectArrayLoc].sprite[0].setImage(Cache.optionImage[Cache.itemImageInfo[objectType][1]],
								Cache.itemImageInfo[objectType][2],Cache.itemImageInfo[objectType][3]);
						}
						Cache.mapObjects[objectArrayLoc].collisionhalfWidth=Cache.mapObjects[objectArrayLoc].sprite[0].getWidth()/2;
						Cache.mapObjects[objectArrayLoc].sprite[0].defineReferencePixel(Cache.mapObjects[objectArrayLoc].sprite[0].getWidth()/2,
							Cache.mapObjects[objectArrayLoc].sprite[0].getHeight());
						if(objectType!=13 && objectType!=14){
							Cache.mapObjects[objectArrayLoc].yHeight=Cache.itemImageInfo[objectType][Cache.itemImageInfo[objectType].length-1];
							// Type 3 is anchored at its top instead and raised by its height.
							if(objectType==3){
								Cache.mapObjects[objectArrayLoc].sprite[0].defineReferencePixel(Cache.mapObjects[objectArrayLoc].sprite[0].getWidth()/2,
									0);
								Cache.mapObjects[objectArrayLoc].y-=Cache.mapObjects[objectArrayLoc].yHeight;
							}
							Cache.mapObjects[objectArrayLoc].spriteAttribute[0]=true;
						} else Cache.mapObjects[objectArrayLoc].spriteAttribute[0]=false;
						Cache.mapObjects[objectArrayLoc].spriteCountDown[0]=1;
						Cache.mapObjects[objectArrayLoc].isSpriteCountDown[0]=false;
					}
					// Types with no itemImageInfo row get only a position, with no image or
					// collision setup.
					Cache.mapObjects[objectArrayLoc].sprite[0].setRefPixelPosition(Cache.mapObjects[objectArrayLoc].x,Cache.mapObjects[objectArrayLoc].y);
				} else if(objectType>=26 && objectType<=40){	//add respawn point
					// Byte 2 encodes the spawn x and the lane: above 30 means this column with
					// lane s-30, 11 to 30 means 15 px past the right edge with lane s-10,
					// otherwise 15 px off the left edge. Example: s=33 spawns in this column on
					// lane 3.
					int s=setData[setArrayLoc+2];
					int tempx;
					if(s>30){
						tempx=getTileX(mapLoc);
						s-=30;
					} else if(s>10){
						tempx=Cache.gameWidth+15;
						s-=10;
					} else tempx=-15;
					int y=Cache.moveableY+Cache.moveableHeight/10*s;
					byte respawnArrayNum=0;
					respawnArrayNum=getEmptyRespawnPoint();
					// A count of 0 or less in the record means 1000 spawns.
					if(setData[setArrayLoc+3]>0)
						Cache.respawnPoint[respawnArrayNum][Cache.RESPAWN_REMAIN]=setData[setArrayLoc+3];	//amount
					else
						Cache.respawnPoint[respawnArrayNum][Cache.RESPAWN_REMAIN]=1000;
					Cache.respawnPoint[respawnArrayNum][Cache.RESPAWN_KIND]=objectType;
					Cache.respawnPoint[respawnArrayNum][Cache.RESPAWN_X]=tempx;
					Cache.respawnPoint[respawnArrayNum][Cache.RESPAWN_Y]=y;
					Cache.respawnPoint[respawnArrayNum][5]=setData[setArrayLoc];
					// Variants 1-3 of each enemy family share the first variant as their delegate
					// kind; other types delegate to themselves.
					if(objectType>=Cache.THUG1 && objectType<=Cache.THUG3) Cache.respawnPoint[respawnArrayNum][Cache.RESPAWN_DELEGATE_KIND]=Cache.THUG1;
					else if(objectType>=Cache.NINJA1 && objectType<=Cache.NINJA3) Cache.respawnPoint[respawnArrayNum][Cache.RESPAWN_DELEGATE_KIND]=Cache.NINJA1;
					else if(objectType>=Cache.LUNATIC1 && objectType<=Cache.LUNATIC3) Cache.respawnPoint[respawnArrayNum][Cache.RESPAWN_DELEGATE_KIND]=Cache.LUNATIC1;
					else if(objectType>=Cache.SWAT1 && objectType<=Cache.SWAT3) Cache.respawnPoint[respawnArrayNum][Cache.RESPAWN_DELEGATE_KIND]=Cache.SWAT1;
					else Cache.respawnPoint[respawnArrayNum][Cache.RESPAWN_DELEGATE_KIND]=objectType;
				}	
			}
		}
	
		//load character sprite data or item image for the given object type
		void loadCharacterOrItem(int objectType,int characterId){
			int section=0;
			int loadType=1;
			// Character types map to section type-15 (for example, 26 becomes 11) and load sprite
			// data; the item types listed below map to fixed sections and load one image; any
			// other type loads nothing.
			if(objectType>=21) {
				objectType-=15;
				section=objectType;
				loadType=0;
			} else {
				// map item object types to their resource section
				if(objectType==14) section=0;
				else if(objectType==13) section=4;
				else if(objectType==11) section=2;
				else if(objectType==10) section=1;
				else if(objectType==15) section=5;
				else if(objectType==3) section=3;
				else return;
            }
		
			// Each section has 6 entries in characterLoadInfo: entry 0 picks the file
			// gameDat<n>.pak, entry 1 is passed to readFileHeader, and entry 2 is the entry to
			// read. Any exception leaves the resource unloaded.
			try{
				InputStream in=getClass().getResourceAsStream("gameDat"+
					Cache.characterLoadInfo[section*6]+".pak");
				Cache.readFileHeader(in,Cache.characterLoadInfo[section*6+1]);
				if(loadType==0){
					Cache.loadSpriteData(in,Cache.pakHeaderBuffer,Cache.characterLoadInfo[section*6+2],(byte)characterId,(byte)0);
				} else {
					Cache.optionImage[section]=Cache.getImage(in,Cache.pakHeaderBuffer,Cache.characterLoadInfo[section*6+2]);
					if(section==15){
						Cache.optionImage[section+1]=Cache.getImage(in,Cache.pakHeaderBuffer,Cache.characterLoadInfo[section*6+2]+1);
					}
				}
				in.close();
				in=null;
				  System.gc();
			} catch(Exception e){
			}
		
		}

	private int getTileX(int column){
		// Screen x of a map column: for example, with TILE_WIDTH 16, column 9 and mapX 100, the
		// result is 160-6-100 = 54.
		return (1+column)*Cache.TILE_WIDTH-6-Cache.mapX;
	}
	
	private int getTileY(int row){
		// The walkable area is split into 10 lanes; the division comes first, so with
		// moveableHeight 95 each lane is 9 px and row 3 gives moveableY+27.
		return Cache.moveableY+Cache.moveableHeight/10*row;
	}
	
	private byte getEmptyRespawnPoint(){
		for(byte i=0;i<Cache.respawnPoint.length;i++){
			// Counts keep falling below 0 once spent, so any count at or below 0 is free.
			if(Cache.respawnPoint[i][Cache.RESPAWN_REMAIN]<=0){
				return i;
			}
		}
		  // When every slot is in use, slot 0 is overwritten.
		  return 0;
    }

	/**
	 * Handles each queued trigger by its record's byte 3: 0 starts the script now, 1 defers it
	 * until no enemies are active, and any other value is a record number whose type (byte 1)
	 * selects the first enemy of that kind to receive the script.
	 */
	void checkScript(){
		byte actType;
		byte enemyKind;
		int scriptArrLoc;
		int i=0;
		for(i=0;i<scriptQueSize;i++){
			scriptArrLoc=scriptQue[i];
			if(setData[scriptArrLoc+3]==0){
				Cache.nextGameState=Cache.PLAY_SCENE;
				// Byte 2 is a 1-based script id looked up in scriptIndex.
				scriptActNum=Cache.getIntNum(scriptIndex,(setData[scriptArrLoc+2]-1)*4);
				stopForScript();
			} else if(setData[scriptArrLoc+3]==1){	//defer start
				reservedType=1;
				reservedScript=Cache.getIntNum(scriptIndex,(setData[scriptArrLoc+2]-1)*4);
			} else {
				actType=setData[scriptArrLoc+3];
				enemyKind=setData[(actType-1)*4+1];
				for(int j=0;j<Cache.enemies.length;j++){
					if(Cache.enemies[j].objectKind==enemyKind){
						Cache.enemies[j].checkScript=Cache.getIntNum(scriptIndex,(setData[scriptArrLoc+2]-1)*4);
						break;
					}
				}
			
			}
		}
		scriptQueSize=0;
		// A deferred script may be started here on a later call, once enemyActiveNum drops to 0.
		if(reservedType==1 && Cache.enemyActiveNum==0){
			Cache.nextGameState=Cache.PLAY_SCENE;
			scriptActNum=reservedScript;
			stopForScript();
			reservedType=0;
		}
	}
	
	/**
	 * Puts walking characters into the stand state so that none keeps walking while a scene plays.
	 */
	private void stopForScript(){
		if(Cache.batman.objectState==GamePlayer.WALK)
			Cache.batman.setStand();
        for(int i=0;i<Cache.enemies.length;i++){
			if(Cache.enemies[i].objectState==GamePlayer.WALK){
				Cache.enemies[i].setStand();
			}
        }
	}
	
	/**
	 * Interprets instructions in a loop: cases that leave isNextMode true move on at once to the
	 * next instruction in the same call, while cases that clear it stop and wait for the next
	 * call. The default case stops without advancing, so an unknown opcode halts the script there.
	 */
	void scriptControl(){
		boolean isNextMode=true;
		while(isNextMode){
			switch(scriptAttribute[scriptActNum]){
				case 0:	//talk
					stopForScript();
					if(isScriptSkip){
						// With skip set, each talk instruction is stepped over by its 19-byte
						// length within the same call.
						scriptActNum+=19;
					} else isNextMode=false;
					break;
				case 2:	//move to point
                    if(isScriptSkip && Cache.stageNum%2==0){
						scriptActNum++;
					} else {
						// autoMove returns true while an action is still running, so the queue
						// advances only once every queued action reports false; an action type
						// that autoMove does not handle keeps returning true and this instruction
						// keeps waiting.
						boolean isComplete=false;
						for(byte i=0;i<actionQueSize;i++){
							if(actionPlayerIndex[i]==-1)
							isComplete|=autoMove(Cache.batman,actionQue[i],i);
							else isComplete|=autoMove(Cache.enemies[actionPlayerIndex[i]],actionQue[i],i);
						}
						if(!isComplete){
							scriptActNum++;
							actionQueSize=0;
						}
						isNextMode=false;
					}
					break;
				case 1:	//add to que
					addActionToQue();
					break;
				case 3:	//scroll map
					if(isScriptSkip && Cache.stageNum%2==0){
						scriptActNum+=5;
					} else {
						// While batman is airborne, fall is called and the loop returns to this
						// case, repeating until jumpHeight is no longer positive.
						if(Cache.batman.jumpHeight>0){
							Cache.batman.fall();
							break;
						}
						int downx=Cache.getIntNum(scriptAttribute,scriptActNum+1)*Cache.TILE_WIDTH;
						// The target is clamped to mapWidth-gameWidth; for example, mapWidth 800,
						// gameWidth 176 and a target of 700 give 624.
						if(downx>Stage.mapWidth-Cache.gameWidth) downx-=(downx-Stage.mapWidth+Cache.gameWidth);
						Stage.mapMoveAmount=downx-Cache.mapX;
						// The distance is recomputed on every call, and the 5-byte instruction
						// ends once mapX has reached the target.
						if(Stage.mapMoveAmount<=0){
							scriptActNum+=5;
							Stage.mapMoveAmount=0;
						}
						isScriptSkip=false;
						isNextMode=false;
					}
					break;
				case 4:	//change state
					// Operand 1 chooses the next state (0 action, 2 next stage, 3 next stage with
					// animation, other values same-time) and operand 2 the stage; scriptActNum is
					// not advanced here.
					if(scriptAttribute[scriptActNum+1]==0) Cache.nextGameState=Cache.PLAY_ACTION;
					else if(scriptAttribute[scriptActNum+1]==2)	{
						Cache.nextGameState=Cache.PLAY_NEXT_STAGE;
						Cache.nextStageNum=scriptAttribute[scriptActNum+2];
					}
					else if(scriptAttribute[scriptActNum+1]==3) {
						Cache.nextGameState=Cache.PLAY_NEXT_STAGE_ANI;
						Cache.nextStageNum=scriptAttribute[scriptActNum+2];
					}else {
						Cache.nextGameState=Cache.PLAY_NEXT_STAGE_SAME_TIME;
						Cache.nextStageNum=scriptAttribute[scriptActNum+2];
					}
					
					Cache.stopSound();
					isScriptSkip=false;
					isNextMode=false;
					break;
				case 5:	//fade in/out
				case 6:
				case 7:
				case 8:
					if(fadeTimer==0){
						try{
						isFadeOut=false;
						} catch(Exception e){
						}
						fadeTimer++;
					} else if(fadeTimer==1){
						// Opening fades (5, 6) slide labelUpX by 15 toward centerX and widen the
						// band; closing fades (7, 8) slide it toward 0, narrow the band and
						// finally set isFadeOut.
						if(scriptAttribute[scriptActNum]==5 || scriptAttribute[scriptActNum]==6){
							if(labelUpX<Cache.centerX) labelUpX+=15;
							else {
								labelUpX=Cache.centerX;
								fadeTimer=2;
							}
							fadeHeight+=30;
						} else {
							if(labelUpX>=0) labelUpX-=15;
							else {
								labelUpX=0;
								fadeTimer=2;
								isFadeOut=true;
							}
							fadeHeight-=30;
						}
					} else if(fadeTimer++>5){
						fadeTimer=0;
						scriptActNum++;
						label=null;
						    System.gc();
					}
					isNextMode=false;
					break;
				case 9:
					if(isScriptSkip && Cache.stageNum%2==0){
						scriptActNum++;
					} else {
						isAniPlay=false;
						scriptActNum++;
					}
					break;
				case 10:
					if(isScriptSkip && Cache.stageNum%2==0){
						scriptActNum++;
					} else {
						scriptActNum++;
					}
					break;
				case 11:
					if(isScriptSkip && Cache.stageNum%2==0){
						scriptActNum++;
					} else {
						isAniPlay=true;
						scriptActNum++;
						isNextMode=false;
					}
					break;
				case 12:
					isAniPlay=false;
					if(isScriptSkip && Cache.stageNum%2==0){
						scriptActNum++;
					} else {
						scriptActNum++;
						isNextMode=false;
					}
					break;
				default:
					isNextMode=false;
					break;
			} 
		}
	}
	
	/**
	 * Selector 1 queues batman; any other value queues the first enemy whose setDataIndex matches
	 * it, and nothing is queued when none matches. Either way the 11-byte instruction is passed.
	 */
	private void addActionToQue(){
		actionQue[actionQueSize]=scriptActNum;
		actionStateQue[actionQueSize]=0;
		if(scriptAttribute[scriptActNum+1]!=1){
			for(byte i=0;i<Cache.enemies.length;i++){
				if(Cache.enemies[i].setDataIndex==scriptAttribute[scriptActNum+1]){
					actionPlayerIndex[actionQueSize]=i;
					actionQueSize++;
					break;
				}
			}
		} else actionPlayerIndex[actionQueSize++]=-1;
		scriptActNum+=11;
	}
	
	/**
	 * actNum is the add-to-queue instruction: byte 2 is the action, and for walking bytes 3 and 7
	 * hold the target column and row. Returns false once the action is done.
	 */
	private boolean autoMove(GamePlayer player,int actNum,byte queNum){
		boolean finished=true;
		if(scriptAttribute[actNum+2]==1){	//walk to tile
			int descx=getTileX(Cache.getIntNum(scriptAttribute,actNum+3));
			int desty=Cache.moveableY+(Cache.getIntNum(scriptAttribute,actNum+7)+1)
				*Cache.TILE_HEIGHT-6;
			// Vertical movement is settled first, then horizontal; the player stops only when y is
			// strictly between desty and desty+12 and x is strictly between descx and descx+12.
			// For example, with desty 100, y=100 still walks down.
			if(player.y<=desty){
				player.directionVertical=1;
				player.setWalk(false);
			} else if(player.y>=desty+12){
				player.directionVertical=-1;
				player.setWalk(false);
			} else if(player.x<=descx){
				player.directionHorizon=GameObject.DIRECTION_RIGHT_DOWN;
				player.walkVector=1;
				player.setWalk(true);
			} else if(player.x>=descx+12){
				player.directionHorizon=GameObject.DIRECTION_LEFT_UP;
				player.walkVector=-1;
				player.setWalk(true);
			} else{
				player.setStand();
				finished=false;
			}
		} else if(scriptAttribute[actNum+2]==2){	//hit
			// For each one-shot action, the first call starts it and bumps the queue entry's
			// state; later calls report done once the player is back in STAND.
			if(actionStateQue[queNum]==0){
				if(player.directionHorizon==GameObject.DIRECTION_LEFT_UP) player.setHit(GameObject.DIRECTION_RIGHT_DOWN);
				else player.setHit(GameObject.DIRECTION_LEFT_UP);
				actionStateQue[queNum]++;
			} else {
				if(player.objectState==GamePlayer.STAND) finished=false;
			}
		} else if(scriptAttribute[actNum+2]==3){	//jump
			if (actionStateQue[queNum]==0) {
				player.setJump(player.directionHorizon);
				actionStateQue[queNum]++;
			} else {
				if(player.objectState==GamePlayer.STAND) 
					finished=false;
			}
		} else if(scriptAttribute[actNum+2]==5){	//change to serialattack
			if (actionStateQue[queNum]==0) {
				player.setSerialAttack();
				actionStateQue[queNum]++;
			} else {
				if(player.objectState==GamePlayer.STAND) 
					finished=false;
			}
		} else if(scriptAttribute[actNum+2]==8){	//shoot
			if (actionStateQue[queNum]==0) {
				player.setShoot();
				actionStateQue[queNum]++;
			} else {
				if(player.objectState==GamePlayer.STAND) 
					finished=false;
			}
		} else if(scriptAttribute[actNum+2]==9){	//throw 
			if (actionStateQue[queNum]==0) {
				player.setThrow();
				actionStateQue[queNum]++;
			} else {
				if(player.objectState==GamePlayer.STAND) 
					finished=false;
			}
		} else if(scriptAttribute[actNum+2]==18){	//down
			// Sets hp to 0 and knocks the player down facing the opposite way; the action is done
			// once the player is no longer alive.
			if(player.objectState!=GamePlayer.DOWN){
				player.hp=0;
				player.setDown((byte)(-player.directionHorizon),player.directionHorizon);
			} else {
				if(!player.isAlive)
					finished=false;
			}
		} else if(scriptAttribute[actNum+2]==30){	//delete
			player.isAlive=false;
			// Only enemies count toward enemyActiveNum, which a deferred script in checkScript
			// waits on.
			if(player.objectKind!=Cache.BAT_MAN)
				Cache.enemyActiveNum--;
			finished=false;
		}
		return finished;
	}
	
	void drawScript(Graphics g){
		if(isAniPlay){
			// While an animation plays, talk is shown only on stage 0, and in a box 30 px higher
			// than usual.
			if(Cache.stageNum==0){
				int y=Cache.centerY-90;
				int x=Cache.centerX-60;
				if(scriptAttribute[scriptActNum]==0){
					drawTalk(g,x,y);
				}
			}
		} else { 
			if(scriptAttribute[scriptActNum]==0){
				int y=Cache.centerY-60;
				int x=Cache.centerX-60;
				drawTalk(g,x,y);
				
				// Talk operand 2, when nonzero, is an item kind whose image is drawn at the left
				// of the box.
				if(scriptAttribute[scriptActNum+2]!=0){
				byte imgNum=Cache.itemImageInfo[scriptAttribute[scriptActNum+2]][0];
				byte imgIndex=Cache.itemImageInfo[scriptAttribute[scriptActNum+2]][1];
				if(imgNum==0)
					g.drawImage(Cache.effects[imgIndex],x+18,y+20,Graphics.BOTTOM|Graphics.HCENTER);
				else if(imgNum==1)
					g.drawImage(Cache.optionImage[imgIndex],x+18,y+20,Graphics.BOTTOM|Graphics.HCENTER);
				}
				
			} else if(scriptAttribute[scriptActNum]==5 
				|| scriptAttribute[scriptActNum]==6
				|| scriptAttribute[scriptActNum]==7 || scriptAttribute[scriptActNum]==8){
				if(label!=null){
					label.defineReferencePixel(label.getWidth()/2,label.getHeight());
					label.setRefPixelPosition(labelUpX,Cache.centerY);
					label.setFrame(0);
					label.paint(g);
					label.defineReferencePixel(label.getWidth()/2,0);
					label.setRefPixelPosition(Cache.gameWidth-labelUpX,Cache.centerY);
					label.setFrame(1);
					label.paint(g);
				}
				// Two black bars cover all but a band of fadeHeight centred on centerY; with
				// centerY 104 and fadeHeight 60, the top bar ends at 74 and the bottom bar starts
				// at 134.
				g.setColor(0);
				g.fillRect(0,0,Cache.gameWidth,Cache.centerY-fadeHeight/2);
				g.fillRect(0,Cache.centerY-fadeHeight/2+fadeHeight,Cache.gameWidth,Cache.gameHeight);
			} else {
				// For other opcodes, the skip icon is drawn only on even stage numbers, which are
				// the stages where skip also affects non-talk instructions.
				if(isFadeOut) {
					g.setColor(0);
					g.fillRect(0,0,Cache.gameWidth,Cache.gameHeight);
				} else if(Cache.stageNum%2==0)
					g.drawImage(Cache.skip,Cache.gameWidth-4,Cache.gameHeight-4,
						Graphics.BOTTOM|Graphics.RIGHT);
			}
		}
	}
	
//#ifndef j2me_5x0
	// the talk text is stored in blocks of 100 characters; a line may span two blocks
	private void drawGameTalk(Graphics g,int centerX,int centerY,int talkNum,int charNum){
		// talkNum is a character offset into the joined blocks and charNum a count. A span that
		// crosses a block boundary is joined from the end of one block and the start of the next:
		// talkNum 95 with charNum 10 takes 5 chars from block 0 and 5 from block 1.
		StringBuffer str=new StringBuffer();
		if(talkNum<100){
			if(talkNum+charNum<100){
				g.drawSubstring(scriptString1[0],talkNum,charNum,centerX,centerY,Graphics.HCENTER|Graphics.BASELINE);
			} else {
				str.append(scriptString1[0].toCharArray(),talkNum,100-talkNum);
				str.append(scriptString1[1].toCharArray(),0,charNum-(100-talkNum));
				g.drawString(str.toString(),centerX,centerY,Graphics.HCENTER|Graphics.BASELINE);
			}
		} else if(talkNum<200){
			if(talkNum+charNum<200){
				g.drawSubstring(scriptString1[1],talkNum-100,charNum,centerX,centerY,Graphics.HCENTER|Graphics.BASELINE);
			} else {
				
				str.append(scriptString1[1].toCharArray(),talkNum-100,200-talkNum);
				str.append(scriptString1[2].toCharArray(),0,charNum-(200-talkNum));
				g.drawString(str.toString(),centerX,centerY,Graphics.HCENTER|Graphics.BASELINE);
			}
		} else if(talkNum<300){
            if(talkNum+charNum<300){
				g.drawSubstring(scriptString1[2],talkNum-200,charNum,centerX,centerY,Graphics.HCENTER|Graphics.BASELINE);
			} else {
				str.append(scriptString1[2].toCharArray(),talkNum-200,300-talkNum);
				str.append(scriptString1[3].toCharArray(),0,charNum-(300-talkNum));
				g.drawString(str.toString(),centerX,centerY,Graphics.HCENTER|Graphics.BASELINE);
			}
		} else if(talkNum<400){
			if(talkNum+charNum<400){
				g.drawSubstring(scriptString1[3],talkNum-300,charNum,centerX,centerY,Graphics.HCENTER|Graphics.BASELINE);
			} else {
				str.append(scriptString1[3].toCharArray(),talkNum-300,400-talkNum);
				str.append(scriptString1[4].toCharArray(),0,charNum-(400-talkNum));
				g.drawString(str.toString(),centerX,centerY,Graphics.HCENTER|Graphics.BASELINE);
			}
		}else if(talkNum<500)
			g.drawSubstring(scriptString1[4],talkNum-400,charNum,centerX,centerY,Graphics.HCENTER|Graphics.BASELINE);
		  str=null;
		  System.gc();
    }
	//#endif 
	
	private void drawTalk(Graphics g,int x,int y){
		g.setColor(Cache.WHITE);
		g.fillRoundRect(x,y,120,50,10,10);
		g.setColor(0);
		g.drawRoundRect(x,y,120,50,10,10);
		scriptPicture.setImage(Cache.effects[4],12,5);	
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		//#ifndef j2me_5x0
		try{
			// Talk operands: +3 and +7 give the first line's offset and length, +11 and +15 the
			// second line's; both lines are centred on centerX, not on the box, and a failing line
			// is simply not drawn.
			drawGameTalk(g,Cache.centerX,y+20,Cache.getIntNum(scriptAttribute,scriptActNum+3),Cache.getIntNum(scriptAttribute,scriptActNum+7));
		
		} catch(Exception e){
		}
            int talkLen=Cache.getIntNum(scriptAttribute,scriptActNum+15);
			if(talkLen>0){
				g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
				try{
				drawGameTalk(g,Cache.centerX,y+40,Cache.getIntNum(scriptAttribute,scriptActNum+11),talkLen);
				} catch(Exception ex){
				}
			}
		//#endif
            g.drawImage(Cache.clr,Cache.centerX,Cache.gameHeight-4,Graphics.BOTTOM|Graphics.HCENTER);
			g.drawImage(Cache.skip,Cache.gameWidth-4,Cache.gameHeight-4,
				Graphics.BOTTOM|Graphics.RIGHT);
            
		}

			boolean  scriptKeyControl(int keyCode,boolean keyPressedEffect){
		// The test passes when keyCode has no bits outside FIRE_PRESS, which also holds for a
		// keyCode of 0. Fire skips the current talk instruction by its 19-byte length.
		if((keyCode|Cache.FIRE_PRESS)==Cache.FIRE_PRESS 
			&& scriptAttribute[scriptActNum]==0){	//next talk
			scriptActNum+=19;
			keyPressedEffect=true;
		} else if((keyCode|Cache.POUND_PRESS)==Cache.POUND_PRESS){	//skip
			isScriptSkip=true;
			keyPressedEffect=true;
			}
		
		// Returns true when a key was handled here, otherwise the value passed in.
		return keyPressedEffect; 
	}
	
}
