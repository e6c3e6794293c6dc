/*
 * Per-row render cache for ScrollList: one off-screen image per text column, the item last drawn
 * into them, and a valid flag that is cleared to force a redraw.
 */
package unnamed;

import javax.microedition.lcdui.Image;

class RowBuffer {

    public Image		buffers[];

    public ListItem		cachedItem;

    public boolean		valid;

    private final ScrollList	owner;

    public RowBuffer(ScrollList owner, int lineCount, int width, int lineHeight) {

        this.owner = owner;
        cachedItem = null;
        valid = false;
        buffers = new Image[lineCount];
        for (int i = 0; i < lineCount; i++) {
            buffers[i] = Image.createImage(width, lineHeight);
        }
    }
}
