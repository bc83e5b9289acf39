import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated layer: the image is cut into equal frames, left to right and top to bottom, and a
 * frame sequence picks which raw frame is shown.
 */
public class Sprite extends Layer {

    public static final int TRANS_NONE = 0;
    public static final int TRANS_MIRROR = 2;

    private Image image;
    private int frameWidth, frameHeight;
    private int columns, rawFrameCount;
    // null means the default sequence, raw frames 0 to rawFrameCount-1
    private int[] frameSequence;
    private int sequenceIndex;
    private int refX, refY;
    private int collisionX, collisionY, collisionWidth, collisionHeight;
    private int transform;

    public Sprite(Image image) {
        this(image, image.getWidth(), image.getHeight());
    }

    public Sprite(Image image, int frameWidth, int frameHeight) {
        setImage(image, frameWidth, frameHeight);
    }

    public void setImage(Image image, int frameWidth, int frameHeight) {
        // Integer division drops leftover pixels: a 100x64 image cut into 32x32 frames gives 3
        // columns times 2 rows, so 6 frames.
        int count = (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
        // A new frame size resets the collision rectangle to the whole frame; fewer frames than
        // before go back to the default sequence.
        if (frameWidth != this.frameWidth || frameHeight != this.frameHeight) {
            // This compares with the old frame size, so it has to run before the new size is
            // stored below.
            defineCollisionRectangle(0, 0, frameWidth, frameHeight);
        }
        // The old rawFrameCount is still in place here; a custom sequence is kept only if the new
        // image has at least as many frames.
        if (count < rawFrameCount) {
            frameSequence = null;
            sequenceIndex = 0;
        }
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // paint uses columns to find a frame's cell: frame 5 with 3 columns is column 2, row 1.
        columns = image.getWidth() / frameWidth;
        rawFrameCount = count;
        width = frameWidth;
        height = frameHeight;
    }

    /**
     * Defines the reference pixel in the untransformed frame; the sprite does not move.
     */
    public void defineReferencePixel(int x, int y) {
        refX = x;
        refY = y;
    }

    public void setRefPixelPosition(int x, int y) {
        // Only x depends on the transform, since the only transform handled is a horizontal
        // mirror.
        xPosition = x - transformedRefX();
        yPosition = y - refY;
    }

    public int getRefPixelX() {
        return xPosition + transformedRefX();
    }

    private int transformedRefX() {
        // With frameWidth 32 and refX 10, the mirrored reference pixel sits at x 22 in the frame.
        return transform == TRANS_MIRROR ? frameWidth - refX : refX;
    }

    /**
     * Mirroring keeps the reference pixel where it is on the screen.
     */
    public void setTransform(int transform) {
        // This reads the reference pixel under the old transform, before the field changes.
        int x = getRefPixelX();
        this.transform = transform;
        xPosition = x - transformedRefX();
    }

    public void setFrame(int sequenceIndex) {
        this.sequenceIndex = sequenceIndex;
    }

    /**
     * The index in the frame sequence, not the raw frame.
     */
    public int getFrame() {
        return sequenceIndex;
    }

    public void nextFrame() {
        // This wraps to 0 after the last entry: with 4 frames, index 3 goes to 0.
        sequenceIndex = (sequenceIndex + 1) % (frameSequence == null ? rawFrameCount : frameSequence.length);
    }

    public void setFrameSequence(int[] sequence) {
        frameSequence = sequence;
        // The index restarts so that it never points past the end of a shorter sequence.
        sequenceIndex = 0;
    }

    public void defineCollisionRectangle(int x, int y, int width, int height) {
        collisionX = x;
        collisionY = y;
        collisionWidth = width;
        collisionHeight = height;
    }

    /**
     * Compares the two collision rectangles, mirrored with their sprites; pixel-level tests are
     * not made.
     */
    public boolean collidesWith(Sprite s, boolean pixelLevel) {
        // An invisible sprite on either side never collides.
        if (!isVisible || !s.isVisible) {
            return false;
        }
        int left = xPosition + transformedCollisionX();
        int top = yPosition + collisionY;
        int otherLeft = s.xPosition + s.transformedCollisionX();
        int otherTop = s.yPosition + s.collisionY;
        // Strict comparisons mean rectangles that only share an edge do not collide.
        return left < otherLeft + s.collisionWidth && otherLeft < left + collisionWidth
                && top < otherTop + s.collisionHeight && otherTop < top + collisionHeight;
    }

    private int transformedCollisionX() {
        // Mirroring flips the rectangle inside the frame: frameWidth 32, collisionX 4 and width 10
        // give x 18.
        return transform == TRANS_MIRROR ? frameWidth - collisionX - collisionWidth : collisionX;
    }

    public final void paint(Graphics g) {
        if (!isVisible) return;
        // With no custom sequence, the sequence index is the raw frame.
        int frame = frameSequence == null ? sequenceIndex : frameSequence[sequenceIndex];
        g.drawRegion(image, (frame % columns) * frameWidth, (frame / columns) * frameHeight,
                frameWidth, frameHeight, transform, xPosition, yPosition, Graphics.TOP | Graphics.LEFT);
    }
}
