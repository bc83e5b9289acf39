/*
 * Keeps an actor's animation, collision and effect data as flat byte tables and draws it through a
 * small pool of sprites. Slot 0 is the body and the higher slots carry short-lived effects. A slot
 * is painted while its spriteCountDown entry is above zero, and countdownSprite lowers only the
 * slots flagged in isSpriteCountDown. Each state change calls setSpriteInfo to load the body
 * animation. setCollisionRect then picks the current frame's collision box and frameInfoIndex, and
 * checkEffect reads that index to spawn the frame's effects into free slots found by
 * getNextEmptySprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameObject {
    //gameobjec's constant value
    private static final int SHADOW_INDEX = 7;
    private static final int COLLISION_INFO_INDEX = 2;
    private static final int FRAME_HEIGHT = 1;
    //gameobjec's constant value
    static final byte DIRECTION_RIGHT_DOWN = 1;
    static final byte DIRECTION_LEFT_UP = -1;
    static final byte DIRECTION_NOT = 0;
    static final byte GRAVITY = 4;

    //gameobject's battle data value
    Sprite[] sprite;
    boolean[] spriteAttribute;
    /**
     * Per-slot draw counter: drawControl paints a slot only while this is above zero, and
     * getNextEmptySprite treats zero or less as free.
     */
    byte[] spriteCountDown;
    boolean[] isSpriteCountDown;
    byte spriteUseCount;
    Image[] images;
    byte[] collisionRects;
    byte[] referencePixels;
    int collisionhalfWidth;
    byte[] actionIndex;
    byte[] actionFrameInfoIndex;
    byte[] actionFrameBinding;
    byte[] actionFrameInfo;
    /**
     * Three bytes per image: frame width, frame height, and the start of that image's four-byte
     * collision boxes in collisionRects.
     */
    byte[] frameSize;
    int[][] frameSequence;
    //gameobjec'used only inplay value
    int x, y;
    int jumpHeight;
    int targetX, targetY;
    int moveAmountX, moveAmountY;
    int moveSpeedX, moveSpeedY;
    int yHeight;
    protected boolean isAlive;
    byte objectState;
    byte objectFrame;
    byte nextObjectState;
    byte objectKind;
    byte drawOrder;
    byte directionHorizon;
    byte directionVertical;
    byte hitVector;
    byte walkVector;
    // collsion  for weapon
    boolean isCheckAttackSuccess;
    protected byte stateTimer;
    int collisionInfoIndex;
    int frameInfoIndex;

    //some behavior method
    abstract void initValue(int x, int y, byte kindWhich, byte delegateKind);

    /**
     * Drops every data table reference and points all sprites back at Cache.load with 14 by 14
     * frames, zeroing their counters so nothing is drawn, then asks for a garbage collection.
     */
    void unloadValue() {
        objectKind = 0;
        isAlive = false;
        actionIndex = null;
        frameSize = null;
        images = null;
        referencePixels = null;
        frameSequence = null;
        actionFrameBinding = null;
        actionFrameInfo = null;
        actionFrameInfoIndex = null;
        collisionRects = null;
        hitVector = 0;
        spriteUseCount = 0;
        for (int i = 0; i < sprite.length; i++) {
            sprite[i].setImage(Cache.load, 14, 14);
            spriteCountDown[i] = 0;
        }
        System.gc();
    }

    void checkEffect() {
        int i = 0, j = 0, k = 0;
        byte type = 0;
        int fIndex = 0;
        byte fBYTE = 0;
        byte imgIndex = 0;
        byte condition = 0;
        byte index = 0;
        // Effect records for the current frame start two bytes past frameInfoIndex, with their
        // count in the second byte, so setCollisionRect must have set frameInfoIndex first.
        int effectSize = actionFrameInfo[frameInfoIndex + 1];
        for (i = 0; i < effectSize; i++) {
            // Each record is five bytes: source flag, definition index, x offset, y offset and
            // attribute flag; with two effects the records begin at frameInfoIndex+2 and
            // frameInfoIndex+7.
            fIndex = frameInfoIndex + 2 + i * 5;
            index = actionFrameInfo[fIndex + 1];
            j = 0;
            k = 0;
            type = 0;
            fBYTE = actionFrameInfoIndex[index];
            imgIndex = actionFrameInfo[fBYTE + 4];
            condition = actionFrameInfo[fBYTE + 1];
            // Condition 0 always spawns, and 3 spawns when the subclass hook accepts the
            // definition's sixth byte. Condition 1 spawns only after a successful attack check and
            // consumes that flag, so it fires once.
            if ((condition == 0) || ((condition == 3) && isEffectConditionRight(actionFrameInfo[fBYTE + 6]))) {
                if (actionFrameInfo[fIndex + 4] == 0) {
                    spriteAttribute[spriteUseCount] = true;
                }
                effectAdd(fIndex, fBYTE, imgIndex);
            } else if ((condition == 1) && isCheckAttackSuccess) {
                isCheckAttackSuccess = false;
                effectAdd(fIndex, fBYTE, imgIndex);
            }
        }
    }

    private void effectAdd(int fIndex, byte fBYTE, byte imgIndex) {
        // load effect to sprite
        if (actionFrameInfo[fIndex + 0] == 0) // effect from run effects
        {
            sprite[spriteUseCount].setImage(images[imgIndex], frameSize[3 * imgIndex], frameSize[3 * imgIndex + 1]);
        } else //effect from Load
        {
            sprite[spriteUseCount].setImage(Cache.effects[imgIndex], Cache.effectsFrameSize[2 * imgIndex], Cache.effectsFrameSize[2 * imgIndex + 1]);
        }

        sprite[spriteUseCount].defineReferencePixel(actionFrameInfo[fBYTE + 2], actionFrameInfo[fBYTE + 3]);
        // Offsets are taken from the body sprite's top-left. With the body at x 100, width 40 and
        // an x offset of 10, a left-facing effect lands at 110, a mirrored one at 130 and an
        // unmirrored right-facing one at 90.
        if(directionHorizon == DIRECTION_LEFT_UP) {
    sprite[spriteUseCount].setTransform(Sprite.TRANS_NONE);
    sprite[spriteUseCount].setRefPixelPosition(sprite[0].getX() + actionFrameInfo[fIndex + 2], sprite[0].getY() + actionFrameInfo[fIndex + 3]);
} else if (actionFrameInfo[fBYTE + 7] == 1) {
    sprite[spriteUseCount].setTransform(Sprite.TRANS_MIRROR);
    sprite[spriteUseCount].setRefPixelPosition(sprite[0].getX() + sprite[0].getWidth() - actionFrameInfo[fIndex + 2], sprite[0].getY() + actionFrameInfo[fIndex + 3]);
} else {
    sprite[spriteUseCount].setTransform(Sprite.TRANS_NONE);
    sprite[spriteUseCount].setRefPixelPosition(sprite[0].getX() - actionFrameInfo[fIndex + 2], sprite[0].getY() + actionFrameInfo[fIndex + 3]);
}
sprite[spriteUseCount].setFrame(actionFrameInfo[fBYTE + 5]);
// An effect whose special setup is not handled lives for one countdownSprite tick before its slot
// frees.
if (!setSpecialEffect(sprite[spriteUseCount], actionFrameInfo[fBYTE + 6])) {
    isSpriteCountDown[spriteUseCount] = true;
    spriteCountDown[spriteUseCount] = 1; // if special set, don't use normal spriteCountDown
}
        spriteUseCount = getNextEmptySprite();
    }

    protected boolean setSpecialEffect(Sprite sprite, byte index) {
        return false; // implemented by subclass if they have special effect
    }

    boolean isEffectConditionRight(byte condition) {
        return false; // implemented by subclass if they have special condition
    }

    void drawControl(Graphics g) {
        int i;
        // only for render shadow
        g.drawImage(Cache.effects[SHADOW_INDEX], sprite[0].getRefPixelX(), y, Graphics.HCENTER | Graphics.VCENTER);
        for (i = 0; i < spriteCountDown.length; i++) {
            if (spriteCountDown[i] > 0) {
                sprite[i].paint(g);
            }
        }
    }

    /**
     * Searches from slot 1 so the body in slot 0 is never handed out; if every effect slot is
     * still counting it falls back to slot 1 and overwrites it.
     */
    byte getNextEmptySprite() {
        byte i;
        for (i = 1; i < sprite.length; i++) {
            if (spriteCountDown[i] <= 0) {
                return i;
            }
        }
        return 1;
    }

    protected void setSpriteInfo() {
        sprite[0].setImage(images[actionIndex[objectState]], frameSize[3 * actionIndex[objectState]], frameSize[3 * actionIndex[objectState] + 1]);
        sprite[0].setFrameSequence(frameSequence[objectState]);
        // The reference pixel is the bottom centre of the frame, so a 48 by 60 frame is anchored
        // at (24, 60) and x, y name the actor's feet.
        sprite[0].defineReferencePixel(frameSize[3 * actionIndex[objectState]] >> 1, frameSize[3 * actionIndex[objectState] + FRAME_HEIGHT]);
        sprite[0].setRefPixelPosition(x, y);
        sprite[0].setFrame(0);
        spriteCountDown[0] = 1;

        int i;
        for (i = 1; i < isSpriteCountDown.length; i++) {
            if (isSpriteCountDown[i] == false) {
                spriteCountDown[i] = 0;
            }
        }
        spriteUseCount = getNextEmptySprite();

        if (directionHorizon == DIRECTION_RIGHT_DOWN) {
            setTransForm(Sprite.TRANS_MIRROR);
        } else if (directionHorizon == DIRECTION_LEFT_UP) {
            setTransForm(Sprite.TRANS_NONE);
        }

        // Raising stateTimer from 0 to 1 is what stops the state handlers, which test for 0, from
        // repeating this setup on the next tick.
        stateTimer++;
    }

    protected void setCollisionRect() {
        // The frame's info record is found through the action's base in actionFrameBinding plus
        // the sequence entry of the current frame. Its collision box is four bytes from the
        // image's base, so base 8 and sequence entry 2 read bytes 16 to 19.
        frameInfoIndex = actionFrameInfoIndex[actionFrameBinding[actionIndex[objectState]] + frameSequence[objectState][sprite[0].getFrame()]];
        collisionInfoIndex = frameSize[3 * actionIndex[objectState] + COLLISION_INFO_INDEX] + 4 * frameSequence[objectState][sprite[0].getFrame()];
        sprite[0].defineCollisionRectangle(collisionRects[collisionInfoIndex], collisionRects[collisionInfoIndex + 1], collisionRects[collisionInfoIndex + 2], collisionRects[collisionInfoIndex + 3]);
        collisionhalfWidth = collisionRects[collisionInfoIndex + 2] / 2;
    }

    /**
     * Each call lowers vertical speed by GRAVITY before adding it, so a speed of 10 gives heights
     * 6, 8, 6 and 0 over four ticks; x drifts by moveAmountX in the hitVector direction.
     */
    protected void fall() {
        x += hitVector * moveAmountX;
        moveSpeedY -= GRAVITY;
        jumpHeight += moveSpeedY;
    }

    protected void setTransForm(int index) {
        sprite[0].setTransform(index);
    }

    protected void countdownSprite(int startIndex) {
        int i;
        // Each counting slot loses one tick and steps its animation; at zero it stops being drawn
        // and becomes free.
        for (i = startIndex; i < spriteCountDown.length; i++) {
            if ((isSpriteCountDown[i]) && (spriteCountDown[i] > 0)) {
                spriteCountDown[i]--;
                sprite[i].nextFrame();
            }
        }
    }
}
