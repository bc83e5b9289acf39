/*
 * Holds layers in the order they were appended and paints them from last to first, so index 0
 * lands on top. Each layer that misses the visible rectangle is skipped, and that rectangle is
 * either a set view window or the current clip.
 */
import javax.microedition.lcdui.Graphics;

public class LayerManager {
	private Layer[] layers = { null, null, null, null, null };

	private int size;

	private int viewX;

	private int viewY;

	private int viewWidth;

	private int viewHeight;

	private boolean isViewWindowSet;

	public LayerManager() {
	}

	public void append( Layer l) {
		// The array starts with 5 slots and grows by 4 whenever it is full.
		if (size == layers.length) {
			Layer[] tmp = new Layer[size + 4];
			System.arraycopy(layers, 0, tmp, 0, size);
			layers = tmp;
		}

		layers[size] = l;
		size++;
	}

	/**
	 * Removing shifts every later layer down one slot and nulls the freed tail; a layer that is
	 * not in the list leaves everything unchanged.
	 */
	public void remove( Layer layer) {
		Layer[] layers = this.layers;

		boolean found = false;

		int i;
		Layer t;
		for (i = 0; i < size; i++) {
			t = layers[i];

			if (found) {
				layers[i] = layers[i + 1];
			} else if (t == layer) {
				found = true;

				--size;

				if (i != size) {
					layers[i] = layers[i + 1];
				}
			}
		}

		if (found) {
			layers[size] = null;
		}
	}

	public void paint( Graphics g, int x, int y) {
		int c_x = g.getClipX();
		int c_y = g.getClipY();

		int c_w = g.getClipWidth();
		int c_h = g.getClipHeight();

		int left;
		int top;
		int right;
		int bottom;

		// Without a view window the visible area is the clip, moved into layer coordinates by the
		// translate below (viewX and viewY are then 0).
		if (isViewWindowSet) {
			g.setClip(x, y, viewWidth, viewHeight);
			left = viewX;
			right = left + viewWidth;
			top = viewY;
			bottom = top + viewHeight;
		} else {
			left = c_x - x;
			right = left + c_w;
			top = c_y - y;
			bottom = top + c_h;
		}

		// The translate puts the view origin at screen (x, y); it is undone after painting, and
		// the clip is put back only if a view window replaced it.
		g.translate(x - viewX, y - viewY);

		for (int i = size - 1; i >= 0; i--) {
			Layer l = layers[i];

			if (!l.isVisible) {
				continue;
			}

			int l_x = l.getX();
			int l_y = l.getY();

			int l_w = l.getWidth();
			int l_h = l.getHeight();

			// A layer is drawn if it touches the edges of the range at all.
			if (l_x + l_w < left || l_x > right || l_y + l_h < top
					|| l_y > bottom) {
				continue;
			}

			l.paint(g);
		}

		g.translate(-(x - viewX), -(y - viewY));

		if (isViewWindowSet) {
			g.setClip(c_x, c_y, c_w, c_h);
		}
	}

	public void setViewWindow( int x, int y, int width, int height) {
		isViewWindowSet = true;
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
	}

}
