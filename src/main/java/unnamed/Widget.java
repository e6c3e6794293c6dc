package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract element contract for offset drawing, layout, key and pointer input, size queries and
 * enabling.
 */
public abstract class Widget extends Element {
   public abstract void drawAt(Graphics g, int offsetX, int offsetY);

   public abstract void clearState();

   public abstract void setPosition(int x, int y);

   public abstract void setSize(int width, int height);

   public abstract void keyPressed(int keyCode);

   public abstract boolean consumesKey(int keyCode);

   public abstract void keyRepeated(int keyCode);

   public abstract void pointerPressed(int pointerX, int pointerY);

   public abstract void handleRelease(int pointerX, int pointerY, boolean cancelled);

   public abstract boolean handleDrag(int pointerX, int pointerY);

   public abstract int getWidth();

   public abstract int getHeight();

   public abstract void setEnabled(boolean enabled);
}
