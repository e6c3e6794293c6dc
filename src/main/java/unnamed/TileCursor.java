/*
 * Draws an animated smile image inside a rectangle, with a two-colour focus border when visible
 * and focused. Each paint places the content, draws its current frame from Smiles.smileSets and
 * advances it one frame, so animation speed follows the repaint rate. Height is derived from the
 * content when left at 0, and input handlers do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TileCursor extends FormItem {
	public SmileAnimator content;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean visible;
	public boolean focused;
	public boolean hasPadding;
	public boolean centerHorizontal;
	public boolean centerVertical;
	public static int outerBorderColor;
	public static int innerBorderColor;

	static {
		outerBorderColor = 12437503;
		innerBorderColor = 9214719;
	}

	public void paint(Graphics g) {
		if (visible && focused) {
			g.setColor(outerBorderColor);
			g.drawRect(x, y, width, height);
			g.setColor(innerBorderColor);
			g.drawRect(x + 1, y + 1, width - 2, height - 2);
		}
		// Centring offsets by half the difference; width 40 and content width 16 give an offset of
		// 12.
		int contentX = x + (centerHorizontal ? width / 2 - content.getWidth() / 2 : 0);
		// Vertical centring takes priority over the top padding.
		int contentY = y + (centerVertical ? height / 2 - content.getHeight() / 2 : hasPadding ? Theme.padding : 0);
		content.setPosition(contentX, contentY);
		// Without a Graphics the content is still positioned but not drawn or advanced.
		if (g != null) {
			try {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT, so content.x and content.y are the
				// image's top-left corner.
				g.drawImage(Smiles.smileSets[content.smileIndex].getImage(content.frameIndex), content.x, content.y, 20);
			} catch (Throwable err) {
			}
			content.advanceFrame();
		}
	}

	public void setPosition(int px, int py) {
		x = px;
		y = py;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
		// When h is 0 this call derives the height from the content.
		getHeight();
	}

	public void keyPressed(int keyCode) {
	}

	public boolean keyReleased(int keyCode) {
		return false;
	}

	public void keyRepeated(int keyCode) {
	}

	public void pointerPressed(int px, int py) {
	}

	public void pointerReleased(int px, int py, boolean cancelled) {
	}

	public void pointerDragged(int px, int py) {
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		// Height 0 means unset: it becomes content height plus padding on both sides, computed
		// once and kept.
		if (height == 0) {
			height = content.getHeight() + (hasPadding ? Theme.padding * 2 : 0);
		}
		return height;
	}

	public boolean isFocusable() {
		return visible;
	}

	public void setFocused(boolean flag) {
		focused = flag;
	}

	public boolean isFocused() {
		return focused;
	}
}
