/**
 * Drives one enemy per call as a state machine keyed on enemy.aiState, and turns the enemy toward
 * Cache.batman while it walks, stands or moves a box. State 0 (decideRoute) picks a side of the
 * player and an attack. It then hands off to an approach state (1 or 2) or a special behaviour (6,
 * 7, 9). Approach ends in attack (3), then a cool-down (4) that returns to 0. Targets live in
 * enemy.aiCheckPointX/Y and per-state progress in enemy.aiTimer, while enemyPositionInfo counts
 * routes per side: each route choice increments a slot and each route exit decrements it.
 */
public class Ai
{

	Enemy enemy;
	/**
	 * Two counters indexed by enemy.aiMoveDirection (0 or 1); they persist across calls for every
	 * enemy this instance controls.
	 */
	byte[] enemyPositionInfo = new byte[2];
	
	/**
	 * Stores the enemy in a field so every private helper below acts on it; facing is only updated
	 * in the three movement states, so attack and hit animations keep their direction.
	 */
	void controlEnemyAi(Enemy enemyObject)
	{
		enemy = enemyObject;
		if(enemy.objectState == GamePlayer.WALK || enemy.objectState == GamePlayer.STAND || enemy.objectState == GamePlayer.BOX_MOVE)
		{
			if(enemy.x < Cache.batman.x)
			{
				enemy.directionHorizon = GameObject.DIRECTION_RIGHT_DOWN;
				enemy.setTransForm(Sprite.TRANS_MIRROR);
			}
			else
			{
				enemy.directionHorizon = GameObject.DIRECTION_LEFT_UP;
				enemy.setTransForm(Sprite.TRANS_NONE);
			}
		}
		switch(enemy.aiState)
		{
			case 1:
				moveNormalRoute();
				break;
			case 2:
				moveBackRoute();
				break;
			case 3:
				attack();
				break;
			case 5:
				imHit();
				break;
			case 4:
				afterAttack();
				break;				
			case 0:
				decideRoute();
				break;
			case 6:
				shoot_emAll();
				break;
			case 7:
				crazy_run();
				break;
			case 8:
				checkStandupAttack();
				break;
			case 9:
				verticalMove();
				break;
			case 10:
				randomMove();
				break;
		}
	}
	
	private void randomMove() 
	{
	}

	private void verticalMove() 
	{
		// aiTimer 0 picks a new target 10 pixels up or down; any other value walks toward it and
		// returns to state 0 on arrival.
		if(enemy.aiTimer == 0)
		{
			enemy.aiTimer = 1;
			if(Cache.getRandomNum(0,2) == 0)
			{
				enemy.aiCheckPointY += 10;
				// The target wraps inside the moveable band: with moveableY 100 and moveableHeight
				// 50, 145 + 10 = 155 reaches 150 and becomes 103.
				if(enemy.aiCheckPointY >= Cache.moveableY + Cache.moveableHeight)
				{
					enemy.aiCheckPointY = Cache.moveableY + 3;
				}
			}
			else
			{
				enemy.aiCheckPointY -= 10;
				if(enemy.aiCheckPointY <= Cache.moveableY)
				{
					enemy.aiCheckPointY = Cache.moveableY + Cache.moveableHeight - 3;
				}				
			}
		}
		else
		{
			if(moveYdirection(enemy.aiCheckPointY, enemy.yHeight))
			{
				enemy.aiTimer = 0;
				enemy.aiState = 0;
			}
		}
	}

	private void checkStandupAttack() 
	{
		// Only a standing enemy reacts, and only when the random value is a multiple of 3.
		if(enemy.objectState == GamePlayer.STAND && Cache.getRandomNum(0,20)%3 == 0)
		{
			if(isBatmanClose())
			{
				enemy.aiTempRange = 20;
				calcEnemyAttackPosition();
				attack();
			}
			else
			{
				enemy.aiState = 0;
			}
			// attack() leaves aiTimer at 1; resetting it here makes the afterAttack cool-down
			// count from 0 instead.
			enemy.aiTimer = 0;
			// Leaving this state in either branch releases the side slot taken in decideRoute.
			--enemyPositionInfo[enemy.aiMoveDirection];
		}
		enemy.isHitable = true;		
	}

	private boolean isBatmanClose() 
	{
		// Close means vertically within the player's yHeight and horizontally within the enemy's
		// first attackRange entry.
		if(Math.abs(enemy.y-Cache.batman.y) <= Cache.batman.yHeight && Math.abs(enemy.x-Cache.batman.x) <= enemy.attackRange[0])
		{
			return true;
		}
		return false;
	}

	private void crazy_run() 
	{
		if(enemy.aiTimer == 0)
		{
			// The X target is the enemy's own x with range 10, so the X test is already met and
			// the charge only closes in on the player's row.
			if(moveToFrontPosition(enemy.x, Cache.batman.y, 10, Cache.batman.yHeight))
			{
				enemy.aiState = 3;
				--enemyPositionInfo[enemy.aiMoveDirection];
			}			
		}
	}

	private void shoot_emAll() 
	{
		if(enemy.aiTimer == 0)
		{
			// The barrage only starts within 5 pixels of either screen edge; elsewhere the route
			// is abandoned and its side slot released.
			if(enemy.x < 5 || enemy.x > Cache.gameWidth - 5)
			{
				enemy.aiTimer = 1;
			}
			else
			{
				enemy.aiState = 0;
				enemy.aiTimer = 0;
				--enemyPositionInfo[enemy.aiMoveDirection];
			}
		}
		else if(enemy.aiTimer == 1)
		{
			// With range 10 the climb stops once y lies strictly between moveableY and moveableY +
			// 10.
			if(moveYdirection(Cache.moveableY + 10, 10))
			{
				enemy.aiTimer = 2;
			}
		}
		else if(enemy.aiTimer == 2)
		{
			enemy.setThrow();
			enemy.aiTimer = 3;
		}
		else if(enemy.aiTimer == 3)
		{
			// The enemy returning to STAND marks the end of the throw.
			if(enemy.objectState == GamePlayer.STAND)
			{
				enemy.aiState = 0;
				enemy.aiTimer = 0;
				--enemyPositionInfo[enemy.aiMoveDirection];
			}
		}
	}
	
	private void imHit()
	{
		if(enemy.objectState == GamePlayer.STAND)
		{
			enemy.aiState = 0;
			enemy.aiTimer = 0;
			--enemyPositionInfo[enemy.aiMoveDirection];
		}
	}
			
	private void afterAttack()
	{
		enemy.isHitable = true;
		// Post-increment: starting from aiTimer 1 as set by attack(), the test sees 1 to 11 and
		// succeeds on the 11th call; decideRoute later resets aiTimer.
		if(enemy.aiTimer ++ > 10)
		{
			enemy.aiState = 0;				
		}
	}
	
	private boolean moveToFrontPosition(int targetX, int targetY, int rangeX, int rangeY)
	{
		boolean result = true;
		// Both moves always run because &= does not short-circuit; the order only changes which
		// walk command is issued last, and the result is true only when both axes are in range.
		if(Math.abs(targetY - enemy.y) < 3 || Cache.getRandomNum(0,2) == 0)
		{		// Y값이 목표 근처에 있거나 무작위로 선택되면 X이동을 먼저하고 Y이동을 하라.
			result &= moveXdirection(targetX, rangeX);
			result &= moveYdirection(targetY, rangeY);
		}
		else
		{
			result &= moveYdirection(targetY, rangeY);
			result &= moveXdirection(targetX, rangeX);
		}
		return result;
	}
	private boolean moveYdirection(int targetY, int rangeY)
	{
		// The Y window is one-sided: for targetY 100 and rangeY 10 the enemy stops at y 91 to 99,
		// sets directionVertical 1 at 90 or less and -1 at 100 or more.
		if(enemy.y <= targetY - rangeY)
		{
			enemy.directionVertical = 1;
			enemy.setWalk(false);				
		}
		else if(enemy.y >= targetY)
		{
			enemy.directionVertical = -1;
			enemy.setWalk(false);
		}
		else 
		{
			return true;
		}
		return false;
	}
	private boolean moveXdirection(int targetX, int rangeX)
	{
		// Unlike the Y test this window is symmetric: the enemy stops once targetX - rangeX < x <
		// targetX + rangeX.
		if(enemy.x <= targetX - rangeX)
		{
			enemy.walkVector = 1;
			enemy.setWalk(true);
		}
		else if(enemy.x >= targetX + rangeX)
		{
			enemy.walkVector = -1;
			enemy.setWalk(true);
		}
		else
		{
			return true;
		}
		return false;
	}
	private void moveNormalRoute()
	{
												 
		// Arrival is needed twice because calcEnemyAttackPosition below recomputes the target
		// every call from the player's current position, so the second phase confirms the enemy is
		// still in place before attacking.
		if(enemy.aiTimer == 0)
		{
			if(moveToFrontPosition(enemy.aiCheckPointX, enemy.aiCheckPointY, enemy.collisionhalfWidth, enemy.yHeight))
			{
				enemy.aiTimer = 1;
			}
		}
		else if(enemy.aiTimer == 1)
		{
			if(moveToFrontPosition(enemy.aiCheckPointX, enemy.aiCheckPointY, enemy.collisionhalfWidth, enemy.yHeight))
			{
				enemy.aiState = 3;
				enemy.aiTimer = 0;
				--enemyPositionInfo[enemy.aiMoveDirection];
			}
		}
		calcEnemyAttackPosition();
	}

	private void moveBackRoute()
	{		
		// The X check runs only while aiTimer is 0; being within 5 rows of the player also ends
		// the detour and switches to the direct approach.
		if( (enemy.aiTimer == 0 && moveXdirection(enemy.aiCheckPointX, enemy.collisionhalfWidth)) 
				|| (enemy.y < Cache.batman.y + 5 && enemy.y > Cache.batman.y - 5) )
		{
			enemy.aiTimer = 0;
			enemy.aiState = 1;
		}
		else if( (enemy.aiMoveDirection == 0 && enemy.x < Cache.batman.x) 
				|| (enemy.aiMoveDirection == 1 && enemy.x > Cache.batman.x) )
		{
			// Once the enemy has crossed to its chosen side of the player, the target becomes an
			// attack position instead of the player's own x.
			calcEnemyAttackPosition();
		}
	}
	private void calcEnemyAttackPosition()
	{
		int distance;
		// Either draws a new distance from 10 up to aiAttackRange and stores it in aiTempRange, or
		// reuses the stored one.
		if(Cache.getRandomNum(0,10) < 4)
		{
			distance = Cache.getRandomNum(10, enemy.aiAttackRange);
			enemy.aiTempRange = distance;
		}
		else
		{
			distance = enemy.aiTempRange;
		}
		
		if(enemy.x < Cache.batman.x)
		{		// 메모이아프가 몹 오른쪽에서 공격
			enemy.aiCheckPointX = Cache.batman.x - distance;
		}
		else
		{		// 메모이아프기 몹 왼쪽에서 공격
			enemy.aiCheckPointX = Cache.batman.x + distance;
		}
		// Example: player x 20, enemy to its left, distance 30 gives -10, which becomes 5; past
		// gameWidth the target becomes gameWidth - 5.
		if(enemy.aiCheckPointX < 0)
		{
			enemy.aiCheckPointX = 5;
		}
		else if(enemy.aiCheckPointX > Cache.gameWidth)
		{
			enemy.aiCheckPointX = Cache.gameWidth - 5;
		}
		
		// Y follows the player's row but is kept 2 pixels inside the moveable band.
		enemy.aiCheckPointY = Cache.batman.y;
		if(enemy.aiCheckPointY <= Cache.moveableY + 1)
		{
			enemy.aiCheckPointY = Cache.moveableY + 2;
		}
		else if(enemy.aiCheckPointY >= Cache.moveableY + Cache.moveableHeight)
		{
			enemy.aiCheckPointY = Cache.moveableY + Cache.moveableHeight - 2;
		}			
	}

	private void attack()
	{
		// Acts once per entry; a code other than the six listed starts no move but still passes to
		// the cool-down state.
		if(enemy.aiTimer == 0)
		{
			if(enemy.aiCurrentAttack == 5)
			{
				enemy.setSerialAttack();
			}
			else if(enemy.aiCurrentAttack == 8)
			{
				enemy.setShoot();
			}
			else if(enemy.aiCurrentAttack == 9)
			{
				enemy.setThrow();
			}
			else if(enemy.aiCurrentAttack == 6)
			{
				enemy.setRushAttack();
			}
			else if(enemy.aiCurrentAttack == 17)
			{
				enemy.setCrazyDance();
			}
			else if(enemy.aiCurrentAttack == 16)
			{
				enemy.setHSteel();
			}
			enemy.aiState = 4;
			enemy.aiTimer = 1;
		}
	}
	/**
	 * Countdown shared by the horizontal-steel (16) and mine (14) attacks, decremented on each
	 * decideRoute call that picks them.
	 */
	int steelTimer;
	private void decideRoute()
	{
		int moveDirection = Cache.getRandomNum(0,2);
		// A side already holding more than one route gets one reroll, which may land on the same
		// side.
		if(enemyPositionInfo[moveDirection] > 1)
		{
			moveDirection = Cache.getRandomNum(0,2);
		}
		++enemyPositionInfo[moveDirection];
		enemy.aiMoveDirection = (byte)moveDirection;
		int distanceWithBatman = 0;
		// One index selects both the attack code and its range, so attackRange must be at least as
		// long as attackHave.
		int tempRandom = Cache.getRandomNum(0,enemy.attackHave.length);
		enemy.aiCurrentAttack = enemy.attackHave[tempRandom];
		enemy.aiAttackRange = enemy.attackRange[tempRandom];
		enemy.aiTimer = 0;
		
		////////////////////////// enemy ISMS 돌진, 연속사격 구분 /////////////////////////
		if(enemy.objectKind == Cache.FLASS && enemy.aiCurrentAttack == 9)
		{		// 슈터 일때 수류탄 던지기이면 연속사격.
			enemy.aiState = 6;
			enemy.isHitable = false;
			return;
		}
		else if(enemy.aiCurrentAttack == 16)
		{			// 스테이지 9에서는 일정 간격으로 수평 쇠창 공격.
			if(Cache.stageNum == 9)
			{
				if(--steelTimer <= 0)
				{
					enemy.setHSteel();
					steelTimer = 30;
				}
			}
			// This returns with aiState still 0, so decideRoute runs again next frame and
			// steelTimer counts down once per frame; no route was taken, so its side count is
			// released.
			--enemyPositionInfo[moveDirection];
			return;
		}
		else if(enemy.objectKind == Cache.SCARECROW && enemy.aiCurrentAttack == 6)
		{			// 크레비면 돌진.
			enemy.aiState = 7;
			enemy.isHitable = false;
			return;
		}
		// Mines drop on every second decision that picks code 14, since steelTimer restarts at 2;
		// the other decisions fall through to a normal approach.
		if(enemy.aiCurrentAttack == 14)
		{						// 지뢰를 뿌린다.
			if(--steelTimer <= 0)
			{
				enemy.setMine();
				steelTimer = 2;
				--enemyPositionInfo[moveDirection];
				return;
			}
		}
		// distanceWithBatman is 0 here, so the first checkpoint is the player's own x.
		calcBackMove(moveDirection, distanceWithBatman);
		if( (Cache.batman.x < enemy.x && moveDirection == 1) 
				|| (Cache.batman.x > enemy.x && moveDirection == 0) )
		{		// 이미 선택한 쪽에 있으면 바로 접근.
			enemy.aiState = 1;
		}
		else
		{		// 반대쪽이면 돌아서 이동.
			enemy.aiState = 2;
		}
	}
	private void calcBackMove(int moveDirection ,int distanceWithBatman)
	{
		// Side 0 aims left of the player only while the enemy is on screen; afterwards X is
		// clamped to 0..gameWidth, and unlike calcEnemyAttackPosition the Y is not kept inside the
		// moveable band.
		if(moveDirection == 0 && enemy.x > 0 && enemy.x < Cache.gameWidth)
		{		// 메모이아프가 몹 오른쪽에서 공격
			enemy.aiCheckPointX = Cache.batman.x - distanceWithBatman;
		}
		else
		{		// 메모이아프기 몹 왼쪽에서 공격
			enemy.aiCheckPointX = Cache.batman.x + distanceWithBatman;
		}
		if(enemy.aiCheckPointX < 0)
		{
			enemy.aiCheckPointX = 0;
		}
		else if(enemy.aiCheckPointX > Cache.gameWidth)
		{
			enemy.aiCheckPointX = Cache.gameWidth;
		}
		enemy.aiCheckPointY = Cache.batman.y;		
	}
}
