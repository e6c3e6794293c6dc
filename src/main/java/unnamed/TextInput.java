/*
 * Multi-tap text entry bar drawn above a child widget that fills the rest of its area. A key
 * listed in keyTable either cycles through its characters on repeated presses or commits the
 * pending character and starts a new one. CommitTask, scheduled 1000 ms after a cycling press,
 * appends the pending character when the user pauses. paint draws the text with the pending
 * character inverted, then the child, then a strip listing the key's characters with the current
 * one marked. setChild must run before setPosition, setSize, paint or input, which use child
 * without a null check.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextInput extends Widget {
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public Widget child = null;
    public int barHeight;
    public boolean forwardInput = false;
    /**
     * Committed text; the pending character is not in it until committed.
     */
    public String text = "";
    /**
     * Key whose characters are being cycled, or 0 when nothing is pending.
     */
    public char pendingKey = 0;
    /**
     * Position of the pending character within that key's string in keyTable.
     */
    public int cycleIndex;
    // Multi-tap character sets for each phone key
    public static final Hashtable keyTable = new Hashtable();
    public DelayedTask commitTimer = null;

    /**
     * The previous child is released before the new one takes its place.
     */
    public void setChild(Widget w) {
        if (child != null) {
            child.release();
        }
        child = w;
        child.parent = this;
        invalidate();
    }

    public void paint(Graphics g, int dx, int dy) {
        // commitTimer is created on the first paint, and again after release clears it; keyPressed
        // calls it without a null check, so a paint must come before key input.
        if (commitTimer == null) {
            commitTimer = new CommitTask(this);
            pendingKey = 0;
        }

        g.setColor(InputField.colorBorder);
        g.drawRect(x, y, width - 1, barHeight);
        g.setColor(InputField.colorWhite);
        g.fillRect(x + 1, y + 1, width - 2, barHeight -1);

        // Width available for text inside the padding and the border.
        int maxWidth = width - Theme.padding * 2 - 4;

        int pendingWidth = 0;
        int delta = 0;
        int textWidth = TextLayout.textWidth(text);
        
        if (pendingKey != 0) {
            pendingWidth = TextLayout.charWidth(currentChar());
            textWidth = textWidth + pendingWidth;
        }
        
        // Shift the text left so that its end stays visible
        if (textWidth > maxWidth) {
            // Negative shift; for example maxWidth 100 and textWidth 130 draw the text 30 pixels to the
            // left.
            delta = maxWidth - textWidth;
        }
        
        g.setFont(Theme.defaultFont);
        g.setColor(InputField.colorText);
        
        g.setClip(dx + x + 2 + Theme.padding, dy + y + Theme.padding + 1, width - 3 - Theme.padding * 2, barHeight - Theme.padding * 2 - 2);
        g.drawString(text, dx + x + 2 + Theme.padding + delta, y + 2 + Theme.padding, Graphics.LEFT | Graphics.TOP);
        
        if (pendingKey != 0) {
            // The pending character is drawn inverted: a box in the text colour, then the
            // character in the background colour, right after the committed text.
            g.fillRect(dx + x + 2 + Theme.padding + delta + textWidth - pendingWidth, y + 1 + Theme.padding, pendingWidth, TextLayout.lineHeight + 2);
            
            g.setColor(InputField.colorWhite);
            g.drawString("" + currentChar(), dx + x + 2 + Theme.padding + delta + textWidth - pendingWidth, y + 2 + Theme.padding, 20);
        } else {
            // With nothing pending, a caret line follows the text instead.
            g.drawLine(dx + x + 2 + Theme.padding + delta + textWidth, y + 2 + Theme.padding, dx + x + 2 + Theme.padding + delta + textWidth, y + 2 + Theme.padding + TextLayout.lineHeight + 2);
        }

        child.setSize(width, height - barHeight - 1);

        g.setClip(dx + x, dy + y + barHeight + 1, width, height - barHeight - 1);
        child.paint(g, dx, dy);
        // Resets the clip to the full screen so the character strip below can draw over the child.
        g.setClip(0, 0, AppContext.instance.width, AppContext.instance.height);

        if (pendingKey != 0) {
            String line = (String) keyTable.get(new Character(pendingKey));
            int length = TextLayout.textWidth(line);
            g.setColor(InputField.colorText);
            // The strip is right-aligned and ends at the bar's right edge. For three characters of
            // width 6, length is 18 and the strip is 18 + 2 + 6 = 26 pixels wide.
            g.fillRect(dx + x + width - length - 2 - line.length() * 2, dy + y + barHeight + 1,
                    length + 2 + line.length() * 2, TextLayout.lineHeight + 2);

            g.setColor(InputField.colorWhite);
            int offset = 0;
            
            for (int i = 0; i < line.length(); i++) {
                if (i == cycleIndex) {
                    // Highlight width uses pendingWidth, the width of the current character, not of the
                    // character at i.
                    g.fillRect(dx + x + width - length - 1 - line.length() * 2 + offset, dy + y + barHeight + 2, pendingWidth + 2, TextLayout.lineHeight);
                    // The highlighted character is drawn in the text colour on its light box; the
                    // next iteration switches back to the background colour.
                    g.setColor(InputField.colorText);
                }
                
                g.drawString("" + line.charAt(i), dx + x + width - length - line.length() * 2 + offset, dy + y + barHeight + 2, 20);
                offset = offset + TextLayout.charWidth(line.charAt(i)) + 2;
                g.setColor(InputField.colorWhite);
            }
        }
    }

    /**
     * The pending character is dropped, not committed, and the timer is nulled so the next paint
     * creates a fresh one and clears pendingKey.
     */
    public void release() {
        if (child != null) {
            child.release();
        }

        if (commitTimer != null) {
            commitTimer.cancel();
            commitTimer = null;
        }
    }

    public void setPosition(int dx, int dy) {
        x = dx;
        y = dy;
        child.setPosition(dx, dy + barHeight + 1);
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
        child.setSize(w, h - barHeight - 1);
    }

    /**
     * Key codes are looked up as chars. Pressing '0' (" +0") repeatedly gives ' ', then '+', then
     * '0', then ' ' again.
     */
    public void keyPressed(int keyCode) {
        if (keyTable.containsKey(new Character((char) keyCode))) {
            if (keyCode == pendingKey) {
                advanceCycle();
                commitTimer.schedule(1000L);
                onTextChanged(text + currentChar());
            } else {
                // Pressing a different key first commits the old pending character.
                if (pendingKey != 0) {
                    commitTimer.cancel();
                    text = text + currentChar();
                }

                cycleIndex = -1;
                pendingKey = (char) keyCode;
                // Keys with a single character are committed on the spot and never start the
                // timer.
                if (advanceCycle()) {
                    text = text + currentChar();
                    pendingKey = 0;
                    onTextChanged(text);
                } else {
                    commitTimer.schedule(1000L);
                    onTextChanged(text + currentChar());
                }
            }
        } else if (AppContext.translateKey(keyCode) == Canvas.LEFT || AppContext.translateKey(keyCode) == 1000004) {
            if (pendingKey != 0) {
                pendingKey = 0;
                commitTimer.cancel();
            } else if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }

            onTextChanged(text);
        } else if (pendingKey != 0) {
            // Any other key commits the pending character without calling onTextChanged.
            text = text + currentChar();
            pendingKey = 0;
            commitTimer.cancel();
        }

        // The child receives every key, including those consumed above.
        child.keyPressed(keyCode);
    }

    public boolean keyReleased(int keyCode) {
        return child.keyReleased(keyCode);
    }

    public void keyRepeated(int keyCode) {
        // Holding a digit key enters the digit itself (KEY_NUM0..KEY_NUM9), replacing the pending
        // letter.
        if (keyCode == pendingKey && pendingKey >= Canvas.KEY_NUM0 && pendingKey <= Canvas.KEY_NUM9) {
            text = text + pendingKey;
            pendingKey = 0;
            commitTimer.cancel();
            onTextChanged(text);
        }

        // Repeats reach the child as presses.
        child.keyPressed(keyCode);
    }

    public void pointerPressed(int dx, int dy) {
        // A touch on the bar is kept here; one below it is forwarded, and forwardInput routes the
        // following release and drags the same way.
        if (dy >= y && dy <= y + barHeight) {
            forwardInput = false;
        } else {
            forwardInput = true;
            child.pointerPressed(dx, dy);
        }
    }

    public void pointerReleased(int dx, int dy, boolean cancelled) {
        if (forwardInput) {
            child.pointerReleased(dx, dy, cancelled);
        }
    }

    public boolean pointerDragged(int dx, int dy) {
        if (forwardInput) {
            return child.pointerDragged(dx, dy);
        } else {
            return true;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWideScrollBars(boolean wide) {
        if (child != null) {
            child.setWideScrollBars(wide);
        }
    }

    /**
     * Hook with an empty body that subclasses can override; it receives the text as displayed,
     * including any pending character.
     */
    public void onTextChanged(final String text) {
    }

    // Returns true when the key has only one character, so it can be committed at once
    private boolean advanceCycle() {
        cycleIndex++;
        String line = (String) keyTable.get(new Character(pendingKey));

        // Wraps to the first character: with 3 characters, index 2 advances to 3 and becomes 0.
        if (cycleIndex >= line.length()) {
            cycleIndex = 0;
        }

        return line.length() == 1;
    }

    /**
     * Requires pendingKey to be a key in keyTable and cycleIndex to be in range; CommitTask reads
     * it through package access.
     */
    char currentChar() {
        return ((String) keyTable.get(new Character(pendingKey))).charAt(cycleIndex);
    }

    static {
        keyTable.put(new Character('0'), " +0");
        keyTable.put(new Character('1'), ".,?!1\'\"-()@/:;_");
        keyTable.put(new Character('2'), "\u0410\u0411\u0412\u04132");
        keyTable.put(new Character('3'), "\u0414\u0415\u0401\u0416\u04173");
        keyTable.put(new Character('4'), "\u0418\u0419\u041a\u041b4");
        keyTable.put(new Character('5'), "\u041c\u041d\u041e\u041f5");
        keyTable.put(new Character('6'), "\u0420\u0421\u0422\u04236");
        keyTable.put(new Character('7'), "\u0424\u0425\u0426\u04277");
        keyTable.put(new Character('8'), "\u0428\u0429\u042a\u042b8");
        keyTable.put(new Character('9'), "\u042c\u042d\u042e\u042f9");
        // '*' and '#' map to a single character each, so they commit on their first press.
        keyTable.put(new Character('*'), "*");
        keyTable.put(new Character('#'), "#");
    }

    public TextInput() {
        // One text line plus top and bottom padding plus 4; for example, lineHeight 16 and padding
        // 2 give 24.
        barHeight = TextLayout.lineHeight + Theme.padding * 2 + 4;
    }
}
