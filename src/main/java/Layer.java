/*
 * Base for any drawable that has a position, a size and a visibility flag; LayerManager reads
 * these to skip layers that lie outside the view and to call paint on the rest.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Layer {
	protected int xPosition;
	protected int yPosition;
	protected int width;
	protected int height;
	protected boolean isVisible = true;

	public Layer() {
	}

	public void move( int xMove, int yMove) {
		xPosition += xMove;
		yPosition += yMove;
	}

	public abstract void paint( Graphics g);

	public final int getX() {
		return xPosition;
	}

	public final int getY() {
		return yPosition;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

}
