/*
 * Drives a fighting character as a tick-based state machine on top of the sprite and frame tables
 * it inherits. Setters such as setJump, setHit or setDown only reset stateTimer and queue
 * nextObjectState. controlCharacter applies the queued state on the next tick and runs the
 * matching handler. It then keeps y inside Cache's walkable band, refreshes the collision box and
 * places the body sprite raised by jumpHeight. Each handler treats stateTimer 0 as its first tick
 * and loads animation there, and subclasses fill the empty hook methods.
 */
import javax.microedition.lcdui.Image;

public abstract class GamePlayer extends GameObject
{    //gametaff<action>'s value
    
    private static final int PLAYER_YHEIGHT = 6;
    private static final int CHARACTER_SPRITE_COUNT = 4;
    /**
     * Queued-state sentinel meaning no change is pending.
     */
    static final byte NO_STATE = -1;
    static final byte STAND = 0;
    static final byte WALK = 1;
    static final byte HIT = 2;
    static final byte JUMP = 3;
    static final byte DOWN = 4;
    static final byte SERIAL_ATTACK = 5;
    static final byte RUSH_ATTACK = 6;
    static final byte JUMP_ATTACK = 7;
    static final byte SHOOT = 8;
    static final byte THROW = 9;
    static final byte RESPAWN = 10;
    static final byte DIE_FROM_FALL = 11;
    static final byte COMBO_KICK = 12;
    static final byte BOX_MOVE = 13;
    static final byte FALCONE_MINE = 14;
    static final byte SCARECROW_TRAP = 16;
    static final byte SCARECROW_CRAZY_MOVE = 17;
    static final byte DIE = 18;
    static final byte CLEAR = 30;
    private static final int WALK_TIMER = 5;
    //game note use
    Image effect;
    byte killMeEventSw;
    int hp;
    private int preHp;
    private byte hpReducedTimer;
    byte attackMoveAmount;
    byte jumpInitSpeed;
    byte delegateKind;
    int setDataIndex;
    byte hitEffectType;
    byte rushCount;
    protected int attackCount;
    static final int SERIAL_COUNT = 10;
    int serialWait;
    int serialNext;
    private int[] effectLabel =
    {
        0, 1, 2, 3, 4
    };
    protected byte shootDamage;

    //methods
    public GamePlayer()
    {
        // Four sprite slots: the body in slot 0, which is marked drawn from the start, and three
        // for effects, so the first effect goes to slot 1.
        sprite = new Sprite[CHARACTER_SPRITE_COUNT];
        spriteAttribute = new boolean[CHARACTER_SPRITE_COUNT];
        spriteCountDown = new byte[CHARACTER_SPRITE_COUNT];
        isSpriteCountDown = new boolean[CHARACTER_SPRITE_COUNT];
        spriteAttribute[0] = true;
        spriteCountDown[0] = 1; //always draw RefPalyerSprite_0
        spriteUseCount = 1;

        for (int i = 0; i < sprite.length; i++)
        {
            sprite[i] = new Sprite(Cache.load);
        }

        nextObjectState = NO_STATE;
    }

    void unloadValue()
    {
        super.unloadValue();
        delegateKind = 0;
    }

    void setJumpAttack()
    {
        stateTimer = 0;
        nextObjectState = JUMP_ATTACK;
    }

    //return true if set jump succeed
    boolean setJump(byte direction)
    {
        // Jumping is only allowed from STAND or WALK after their first-tick setup has run. On
        // success the jump carries the actor forward seven units faster than its walk speed, in
        // the chosen direction, since fall moves x by hitVector.
        if ((objectState <= WALK) && (stateTimer > 0))
        {
            stateTimer = 0;
            nextObjectState = JUMP;
            moveSpeedY = jumpInitSpeed;
            moveAmountX = moveSpeedX + 7;
            jumpHeight = 0;
            directionHorizon = direction;
            hitVector = directionHorizon;
            return true;
        } else
        {
            return false;
        }
    }

    void setHit(byte hitVector)
    {
        stateTimer = 0;
        nextObjectState = HIT;
        this.hitVector = hitVector;
    }

    void setDown(byte hitVector, byte dirHorizon)
    {
        stateTimer = 0;
        nextObjectState = DOWN;
        // With this launch speed fall brings the actor back to the ground on the fourth tick.
        moveSpeedY = 10;
        moveAmountX = moveSpeedX;
        this.hitVector = hitVector;
        this.directionHorizon = dirHorizon;
    }

    void controlCharacter()
    {
        // Starting at 1 leaves the body slot's counter untouched, so the body is never hidden or
        // advanced here.
        countdownSprite(1); // if 0 will set animation speed to other two SPRITE
        // A state queued by a setter during the previous tick takes effect here, before the
        // handler runs.
        if (nextObjectState != NO_STATE)
        {
            objectState = nextObjectState;
            nextObjectState = NO_STATE;
        }
        switch (objectState)
        {
            case STAND:
                stand();
                break;
            case WALK:
                walk();
                break;
            case HIT:
                hit();
                break;
            case JUMP:
                jump();
                break;
            case DOWN:
                down();
                // A finished death skips the clamping and positioning below.
                if (!isAlive)
                {
                    return;
                }
                break;
            case SERIAL_ATTACK:
                serialAttack();
                break;
            case RUSH_ATTACK:
                rushAttack();
                break;
            case JUMP_ATTACK:
                jumpAttack();
                break;
            case SHOOT:
                shoot();
                break;
            case THROW:
                throwWeapon();
                break;
            case RESPAWN:
                respawn();
                break;
            case DIE_FROM_FALL:
                dieFall();
                break;
            case COMBO_KICK:
                comboKick();
                break;
            case BOX_MOVE:
                walk();
                break;
            case SCARECROW_TRAP:
                deployHSteel();
                break;
            case SCARECROW_CRAZY_MOVE:
                crazyDance();
                break;
        }

        // y is the ground line kept inside the band from Cache.moveableY to Cache.moveableY +
        // Cache.moveableHeight; only the drawn position is raised by jumpHeight.
        if (y < Cache.moveableY)
        {
            y = Cache.moveableY + 1;
        } else if (y > Cache.moveableY + Cache.moveableHeight)
        {
            y = Cache.moveableY + Cache.moveableHeight;
        }
        setCollisionRect();
        int sprite_y = y - jumpHeight;
        sprite[0].setRefPixelPosition(x, sprite_y);
    }

    void comboKick()
    {
    } //implemented by subto asignly behave

    private void crazyDance()
    {
    }

    private void deployHSteel()
    {
    }

    void shoot()
    {
    } //implemented by subto asignly behave

    void dieFall()
    {
    } //implemented by subto asignly behave

    void throwWeapon()
    {
    }; //implemented by subto asignly behave

    protected void die()
    {
        // Toggling the body counter makes it blink, hidden on even ticks. The post-increment test
        // compares the old value, so isAlive turns false on the tick where stateTimer was 11.
        if (stateTimer % 2 == 0)
        {
            spriteCountDown[0] = 0;
        } else
        {
            spriteCountDown[0] = 1;
        }
        if (stateTimer++ > 10)
        {
            isAlive = false;
        }
    }

    void down()
    {
        // Tick 0 loads the animation and starts the fall, and tick 1 keeps falling until landing,
        // then steps to the lying frame. After that a dead actor blinks out, and a living one gets
        // up once stateTimer passes 5, five ticks after landing.
        if (stateTimer == 0)
        {
            setSpriteInfo();
            fall();
        } else if (stateTimer == 1)
        {
            fall();
            if (jumpHeight <= 0)
            {
                jumpHeight = 0;
                sprite[0].nextFrame();
                stateTimer++;
            }
        } else if (hp <= 0)
        {
            die();
        } else if (stateTimer++ > 5)
        {
            setStand();
        }
    }

    private void stand()
    {
        if (stateTimer == 0)
        {
            setSpriteInfo();
        } else
        {
            sprite[0].nextFrame();
        }
    }

    /**
     * Clears all motion so the following STAND tick starts still; jumpHeight 0 puts the sprite
     * back on the ground line.
     */
    void setStand()
    {
        jumpHeight = 0;
        nextObjectState = STAND;
        stateTimer = 0;
        moveSpeedY = moveAmountY = moveAmountX = 0;
    }

    //set sprite to walking state
    void setWalk(boolean isHorizontal)
    {
        jumpHeight = 0;
        // Repeating setWalk while already walking keeps the animation from being reloaded.
        if (objectState != WALK)
        {
            stateTimer = 0;
        } else
        {
            stateTimer = 1;
        }

        // Walking cancels any pending combo.
        serialWait = serialNext = 0;
        attackCount = 0;

        if (isHorizontal)
        {
            moveAmountX = moveSpeedX;
            moveAmountY = 0;
        } else
        {
            // Vertical walking reuses the horizontal speed, and the facing only changes for
            // horizontal moves.
            moveAmountY = moveSpeedX;
            moveAmountX = 0;
        }
        if ((directionHorizon == DIRECTION_LEFT_UP) && isHorizontal)
        {
            setTransForm(Sprite.TRANS_NONE);
        } else if (isHorizontal)
        {
            setTransForm(Sprite.TRANS_MIRROR);
        }
        nextObjectState = WALK;
    }

    void setRushAttack()
    {
        nextObjectState = RUSH_ATTACK;
        // Rush speed is twice the walk speed; rushAttack doubles it again when moving.
        moveAmountX = moveSpeedX << 1;
        stateTimer = 0;
        if (objectKind == Cache.THUG3)
        {
            Cache.inGamePlaySound(11, true, false);
        }
    }
    
    void setSerialAttack() {
    }

    void setShoot()
    {
    } //implemented by subto asignly behave

    void setThrow()
    {
        nextObjectState = THROW;
        stateTimer = 0;
    }

    void setBatmanUniqueAction(byte type)
    {
    } //implemented by sub to asignly behave

    void initValue(int x, int y, byte kindWhich, byte delegateKind)
    {
        // Tables are only rebound when the delegate kind changes. The slot is the first
        // Cache.characterIdentity entry equal to it, or slot 0 if none matches.
        if (this.delegateKind != delegateKind)
        {
            byte temp = 0;
            for (byte b = 0; b < Cache.characterImg.length; b++)
            {
                if (Cache.characterIdentity[b] == delegateKind)
                {
                    temp = b;
                    break;
                }
            }
            actionIndex = Cache.spriteData[temp][0];
            frameSize = Cache.spriteData[temp][1];
            collisionRects = Cache.spriteData[temp][2];
            actionFrameInfo = Cache.spriteData[temp][3];
            actionFrameInfoIndex = Cache.spriteData[temp][4];
            // Load info holds six bytes per kind, with speed at offset 4 and hit pushback at
            // offset 5; kindWhich 21 reads bytes 40 and 41.
            moveSpeedX = Cache.characterLoadInfo[((kindWhich - 21) + 6) * 6 + 4];
            attackMoveAmount = Cache.characterLoadInfo[((kindWhich - 21) + 6) * 6 + 5];
            serialWait = serialNext = 0;
            images = Cache.characterImg[temp];
            // Frame tables are indexed from kind 21, so delegateKind must be at least 21.
            frameSequence = Cache.characterFrames[delegateKind - 21];
            actionFrameBinding = Cache.characterFrameInfoIndex[delegateKind - 21];
        }
        objectKind = kindWhich;
        this.delegateKind = delegateKind;
        this.x = x;
        this.y = y;
        setStand();
        moveSpeedY = attackCount = moveAmountY = moveAmountX = 0;
        yHeight = PLAYER_YHEIGHT;
        isAlive = true;
        killMeEventSw = 0;
    }

    void setRespawn(int x, int y, int height)
    {
        this.x = x;
        this.y = y;
        stateTimer = 0;
        nextObjectState = RESPAWN;
        // The actor drops from this height in the RESPAWN state, facing right.
        this.jumpHeight = height;
        directionHorizon = DIRECTION_RIGHT_DOWN;
        moveAmountY = moveAmountX = moveSpeedY = 0;
    }

    protected void hit()
    {
        if (stateTimer == 0)
        {
            setSpriteInfo();
            // The first tick pushes the actor attackMoveAmount along hitVector. Because
            // setSpriteInfo sets stateTimer to 1, the next tick returns to STAND.
            x += hitVector * attackMoveAmount;
        } else
        {
            setStand();
        }
    }

    protected void jump()
    {
        if (stateTimer == 0)
        {
            setSpriteInfo();

        }
        fall();
        // The first tick both loads the animation and advances it, and stand steps the frame until
        // stateTimer reaches 3. From then on the actor lands as soon as jumpHeight drops to zero
        // or below.
        if ((stateTimer == 3) && (jumpHeight <= 0))
        {
            setStand();
        } else if (stateTimer < 3)
        {
            stand();
            stateTimer++;
        }
    }

    boolean isHitable()
    {
        // Only a knocked-down actor is immune.
        if (objectState == DOWN)
        {
            return false;
        }
        return true;
    }

    protected void jumpAttack()
    {
        if (stateTimer == 0)
        {
            setSpriteInfo();

        }
        // setJumpAttack leaves moveSpeedY and jumpHeight alone, so the attack continues the
        // current arc and ends on landing.
        fall();
        if (jumpHeight <= 0)
        {
            setStand();
        }
    }

    protected void rushAttack()
    {
        if (stateTimer == 0)
        {
            setSpriteInfo();
        } else if (stateTimer < rushCount)
        {
            // The shift applies to the product, so with a walk speed of 3 moveAmountX is 6 and x
            // moves 12 per tick. Ticks with stateTimer 1 to rushCount-1 move, so with rushCount 1
            // or less the actor stands on the following tick.
            x += directionHorizon * moveAmountX << 1;
            stateTimer++;
        } else
        {
            setStand();
        }
    }

    protected void walk()
    {
        if (stateTimer == 0)
        {
            setSpriteInfo();
        } else if (stateTimer < 3)
        {
            // stateTimer stays at 1 here (setSpriteInfo's count, or a repeated setWalk's), so the
            // actor walks every tick until setStand, as the hero's key release calls it.
            sprite[0].nextFrame();
            x += walkVector * moveAmountX;
            y += directionVertical * moveAmountY;
        } else
        {
            setStand();
        }
    }

    protected void serialAttack()
    {
        if (stateTimer == 0)
        {
            setSpriteInfo();
            // serialWait is primed for the combo window, and the attack frames play until
            // stateTimer reaches attackCount.
            serialWait = SERIAL_COUNT;
        } else if (stateTimer < attackCount)
        {
            stand();
            stateTimer++;
        } else
        {
            setStand();
            // When serialNext is above zero attackCount is kept for the next combo step; otherwise
            // it resets.
            if (serialNext <= 0)
            {
                attackCount = 0;
            }
        }
    }

    protected void checkHit()
    {
        // A queued HIT or DOWN is applied immediately instead of waiting for controlCharacter,
        // cancelling any combo and restarting the body animation.
        if (nextObjectState == HIT || nextObjectState == DOWN)
        {
            objectState = nextObjectState;
            stateTimer = 0;
            attackCount = 0;
            serialWait = serialNext = 0;
            sprite[0].setFrame(0);
            // A DOWN, or a hit that empties hp, is re-issued through setDown with 5 extra units of
            // sideways speed. Since setDown queues DOWN with stateTimer 0, the next
            // controlCharacter starts the knockdown from its first tick.
            if (objectState == DOWN || hp <= 0)
            {
                setDown(hitVector, directionHorizon);
                moveAmountX += 5;
                objectState = DOWN;
            }
            if (objectKind == Cache.BAT_MAN)
            {
                Cache.Vibration();
            }
        }
        // For BAT_MAN a successful attack spawns the current frame's effects once.
        if (isCheckAttackSuccess && objectKind == Cache.BAT_MAN)
        {
            checkEffect();
            isCheckAttackSuccess = false;
        }
        if (hitEffectType != 0)
        {
            setDamageEffect(hitEffectType);
            hitEffectType = 0;
        }
    }

    private void setDamageEffect(byte type)
    {
        // The damage effect is a 40 by 27 frame anchored at its bottom centre, shown 40 units
        // above the ground line for one countdown tick.
        sprite[spriteUseCount].setImage(Cache.effects[0], 40, 27);
        sprite[spriteUseCount].defineReferencePixel(20, 27);
        sprite[spriteUseCount].setRefPixelPosition(x, y - 40);
        isSpriteCountDown[spriteUseCount] = true;
        spriteAttribute[spriteUseCount] = false;
        spriteCountDown[spriteUseCount] = 1;
        sprite[spriteUseCount].setFrame(Cache.damageEffectFrameIndex[type]);
        spriteUseCount = getNextEmptySprite();
        hitEffectType = 0;
    }

    protected void respawn()
    {
        if (stateTimer == 0)
        {
            setSpriteInfo();
            // The previous game state is saved here and restored on landing, when every living
            // enemy is knocked down away from the way it faces.
            Cache.tempGameState = Cache.gameState;
            Cache.gameState = Cache.PLAY_RESPAWN;
        } else
        {
            fall();
            if (jumpHeight <= 0)
            {
                for (int i = 0; i < Cache.enemies.length; i++)
                {
                    if (Cache.enemies[i].isAlive)
                    {
                        Cache.enemies[i].setDown((byte) -Cache.enemies[i].directionHorizon, Cache.enemies[i].directionHorizon);
                    }
                }
                setStand();
                Cache.gameState = Cache.tempGameState;
            }
        }
    }

    int getAttackPoint(int num)
    {
        // Reads the byte at offset num in the current frame's info record, as set by
        // setCollisionRect; offset 1 is the effect count used by checkEffect.
        return actionFrameInfo[frameInfoIndex + num + 0];
    }

    void setDeployHSteel()
    {
    } //implemented by sub to assign behave

    void setCrazyDance()
    {
    } //implemented by sub to asignly behave
}
