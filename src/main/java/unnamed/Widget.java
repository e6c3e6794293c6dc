/*
 * Abstract contract built on Element: subclasses paint at an x, y offset, take a position and
 * size, handle key and pointer events, report their size, implement release and switch wide scroll
 * bars. keyReleased and pointerDragged return a boolean to the caller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget extends Element {
   public abstract void paint(Graphics g, int offsetX, int offsetY);

   public abstract void release();

   public abstract void setPosition(int x, int y);

   public abstract void setSize(int width, int height);

   public abstract void keyPressed(int keyCode);

   public abstract boolean keyReleased(int keyCode);

   public abstract void keyRepeated(int keyCode);

   public abstract void pointerPressed(int pointerX, int pointerY);

   public abstract void pointerReleased(int pointerX, int pointerY, boolean cancelled);

   public abstract boolean pointerDragged(int pointerX, int pointerY);

   public abstract int getWidth();

   public abstract int getHeight();

   public abstract void setWideScrollBars(boolean wide);
}
