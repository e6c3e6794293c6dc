/*
 * Abstract row for a ScrollPanel: subclasses supply painting, placement, key and pointer handling,
 * bounds and focus state. The panel sets size and position just before painting each row and
 * routes input to the focused or touched row. One CommandListener can be attached through
 * setListener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class FormItem extends Element {
    public CommandListener listener = null;

    public abstract void paint(Graphics g);

    public abstract void setPosition(int x, int y);

    public abstract void setSize(int w, int h);

    public abstract void keyPressed(int keyCode);

    public abstract boolean keyReleased(int keyCode);

    public abstract void keyRepeated(int keyCode);

    public abstract void pointerPressed(int x, int y);

    public abstract void pointerReleased(int x, int y, boolean cancelled);

    public abstract void pointerDragged(int x, int y);

    public abstract int getX();

    public abstract int getY();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract boolean isFocusable();

    public abstract void setFocused(boolean focused);

    public abstract boolean isFocused();

    /** Enables or disables the item; items without that state ignore it. */
    public void setFocusable(boolean enabled) {
    }

    public void setListener(CommandListener listener) {
        this.listener = listener;
    }

    /**
     * Hands this item to the listener and does nothing when none is set.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onCommand(this);
        }
    }
}
