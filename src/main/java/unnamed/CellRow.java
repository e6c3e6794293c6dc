/*
 * Shows one chat message as a focusable form row: a header with an optional icon, a left and a
 * right string and a rule under them, then body text interleaved with animated smiles. reflow
 * turns text into items, a sequence of String runs (those ending in '\n' close a line) and
 * SmileAnimator objects, and works out the row height for the current width. paint walks items
 * either to draw or, given null graphics, only to place smiles and collect those visible in
 * viewport into smiles. setSize reflows on a width change and setPosition lays out again, so text,
 * viewport and smiles must be set before either is called.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class CellRow extends FormItem {

  /**
   * Raw message text; only reflow reads it, so a change shows only after the next reflow.
   */
  public String text;
  /**
   * Output of reflow, consumed in order by paint.
   */
  public Object[] items;

  public int x;
  public int y;
  public int width;
  public int height;

  public boolean focused;

  public String leftText;
  public String rightText;
  public int iconId;
  /**
   * Added to iconId only when iconId is 7.
   */
  public byte iconOffset;
  /**
   * Scratch state of paint's last run; no other method reads these two fields.
   */
  public String currentText;
  public SmileAnimator currentImage;

  public ScrollPanel viewport;
  /**
   * Rebuilt on every paint with the smiles that overlap the viewport vertically.
   */
  public Vector smiles;

  /**
   * Width taken by the icon plus padding; it keeps its last value when no icon set is configured.
   */
  private int leftSlotWidth;

  public static int bodyColor = 0x555555;
  public static int headerColor = 0x424142;
  public static int lightColor = 0xffffff;
  public static int ruleColor = 0x7B86DA;
  public static int focusOuterEdge = 0xbdc7ff;
  public static int focusInnerEdge = 0x8c9aff;

  /**
   * With null graphics this only lays out: smiles get positions and the smiles vector is rebuilt.
   * reflow must have filled items first.
   */
  public void paint(Graphics graphics) {
    // Cleared first so only smiles placed in this pass remain.
    smiles.removeAllElements();
    if (focused && graphics != null) {
      graphics.setColor(focusOuterEdge);
      graphics.drawRect(x, y, width, height);
      graphics.setColor(focusInnerEdge);
      graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
    }
    if (graphics != null) {
      if (Settings.chatIconHash != 0) {
        // drawCachedFrame returns the frame size, or 0 when nothing was drawn, so the header text
        // then starts after padding alone.
        leftSlotWidth = IconRenderer.drawCachedFrame(graphics, Settings.chatIconHash,
            iconId == 7 ? iconId + iconOffset : iconId, x + 2 + Theme.padding,
            y + 2 + Theme.padding, false) + Theme.padding;
      }
      graphics.setColor(ruleColor);
      // The rule sits one line height below the top of the header text, from the end of the icon
      // slot to the right padding.
      graphics.drawLine(x + 2 + Theme.padding + leftSlotWidth,
          y + 2 + Theme.padding + Math.max(TextLayout.lineHeight,
          TextLayout.lineHeight),
          x + width - 2 - Theme.padding,
          y + 2 + Theme.padding + Math.max(TextLayout.lineHeight,
          TextLayout.lineHeight));
      graphics.setFont(Theme.defaultFont);
      graphics.setColor(headerColor);
      graphics.drawString(leftText,
          x + leftSlotWidth + 2 + Theme.padding, y + 2 + Theme.padding,
          Graphics.LEFT | Graphics.TOP);
      graphics.setFont(Theme.defaultFont);
      // Right-aligned: its right edge lands one padding in from the row's right side.
      graphics.drawString(rightText,
          x + width - Theme.padding - TextLayout.textWidth(rightText),
          y + 2 + Theme.padding, Graphics.LEFT | Graphics.TOP);
      graphics.setColor(bodyColor);
    }
    // currentLineWidth is the x advance on the current line; maxLineHeight here is the total
    // height of finished body lines and so the y offset of the current one; lineHeight is the
    // tallest item on the current line.
    int currentLineWidth = 0;
    int currentLine = 0;
    int maxLineHeight = 0;
    int lineHeight = TextLayout.lineHeight;
    for (int i = 0; i < items.length; i++) {
      if (items[i] instanceof String) {
        currentText = (String) items[i];
        // Body drawing starts below the header block, one line height plus three paddings plus two
        // pixels from the row top; a trailing '\n' is drawn as a space.
        if (graphics != null) graphics.drawString(currentText.replace('\n', ' '),
            x + 2 + Theme.padding + currentLineWidth,
            y + (TextLayout.lineHeight + Theme.padding * 2) + 2 + Theme.padding + maxLineHeight,
            Graphics.LEFT | Graphics.TOP);
        // A run ending in '\n' closes the line: x returns to the left and y moves down by the
        // tallest item seen on it.
        if (currentText.endsWith("\n")) {
          currentLineWidth = 0;
          maxLineHeight += lineHeight;
          lineHeight = TextLayout.lineHeight;
        } else {
          currentLineWidth += TextLayout.textWidth(currentText);
          currentLine++;
        }
      } else if (items[i] instanceof SmileAnimator) {
        currentImage = (SmileAnimator) items[i];
        // Positions are updated even in the null-graphics pass, which is how setPosition keeps
        // smiles in step with the row.
        currentImage.setPosition(x + 2 + Theme.padding + currentLineWidth,
            y + (TextLayout.lineHeight + Theme.padding * 2) + 2 + Theme.padding + maxLineHeight);
        if (graphics != null) {
          graphics.drawImage(Smiles.smileSets[currentImage.smileIndex].getImage(currentImage.frameIndex),
              currentImage.x, currentImage.y, Graphics.LEFT | Graphics.TOP);
          // Frames advance only on real paints, so a layout pass does not move the animation.
          currentImage.advanceFrame();
        }
        // Kept when any part of the smile lies within viewport's vertical range, edges included;
        // the row's coordinates are compared directly with viewport's.
        if (currentImage.y + currentImage.getHeight() >= viewport.y &&
              currentImage.y <= viewport.y + viewport.height) {
          smiles.addElement(currentImage);
        }
        currentLineWidth += currentImage.getWidth();
        // A smile taller than a text line enlarges the step to the next line.
        if (lineHeight < currentImage.getHeight()) lineHeight = currentImage.getHeight();
      }
    }
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
    // A layout-only pass re-places the smiles for the new position.
    paint(null);
  }

  public void setSize(int width, int height) {
    // Text is reflowed only when the width changes; the height argument is ignored, and height
    // comes from the last reflow.
    if (this.width != width) {
      this.width = width;
      reflow();
    } else this.width = width;
    this.height = getHeight();
    return;
  }

  public void keyPressed(int keyCode) {}

  public boolean keyReleased(int keyCode) {
    return false;
  }

  public void keyRepeated(int keyCode) {}

  public void pointerPressed(int x, int y) {}

  public void pointerReleased(int x, int y, boolean cancelled) {}

  public void pointerDragged(int x, int y) {}

  public int getX() {
    return this.x;
  }

  public int getY() {
    return this.y;
  }

  public int getWidth() {
    return this.width;
  }

  public int getHeight() {
    return this.height;
  }

  public boolean isFocusable() {
    return true;
  }

  public void setFocused(boolean haveFocus) {
    this.focused = haveFocus;
  }

  public boolean isFocused() {
    return this.focused;
  }

  public void reflow() {
    // Literal '<' is doubled first, so after smile codes are substituted a single '<' can only
    // start a code and "<<" stands for one '<'.
    String text = TextLayout.replaceToken(this.text, "<", "<<");
    text = Smiles.replaceSmileCodes(text);
    Vector result = new Vector();
    // Starts with the header block; each finished body line adds its height below.
    height = TextLayout.lineHeight + Theme.padding * 3 + 4;
    String currentLine = new String();
    int currentWordOffset = 0;
    int spaceWidth = TextLayout.textWidth(" ");
    int currentLineWidth = 0;
    // Tallest item on the line being built; reset to 0 after each break, where 0 means a plain
    // text line of lineHeight.
    int maxLineHeight = TextLayout.lineHeight;
    for (int i = 0; i < text.length(); i++) {
      // A '<' that is the last character falls through and is kept as text.
      if (text.charAt(i) == '<' && i + 1 < text.length()) {
        if (text.charAt(i + 1) == '<') {
          // Skips the first '<' of the pair; the second is appended as text below.
          i++;
        } else {
          // A smile code "<n>"; without a closing '>' the rest of the text is skipped
          int smileNumberEndPos = i;
          for (; smileNumberEndPos < text.length(); smileNumberEndPos++) {
            if (text.charAt(smileNumberEndPos) != '>') continue;
            int smileNumber = -1;
            try {
              // A non-numeric code leaves smileNumber at -1.
              smileNumber = Integer.parseInt(text.substring(i + 1, smileNumberEndPos));
            } catch (Throwable t) {}
            // Invalid or out-of-range numbers leave smileNumberEndPos on the '>', so the code is
            // dropped without output.
            if (smileNumber < 0 || smileNumber >= Smiles.smileSets.length) break;
            int smileWidth = Smiles.smileSets[smileNumber].getWidth();
            int smileHeight = Smiles.smileSets[smileNumber].getHeight();
            if (maxLineHeight < smileHeight) maxLineHeight = smileHeight;
            // currentLineWidth holds the width already used on the line. Example: width 120, padding
            // 3, space 4 leave 106; with 90 used, a 16-wide smile still fits.
            if ((width - Theme.padding * 2 - 4 -
              spaceWidth - (TextLayout.textWidth(currentLine) + currentLineWidth)) >= smileWidth) {
                // The pending text and the smile both stay on the current line.
                currentLineWidth += TextLayout.textWidth(currentLine) + smileWidth;
              result.addElement(currentLine.substring(0, currentLine.length()));
              result.addElement(new SmileAnimator(smileNumber));
              currentLine = "";
              currentWordOffset = 0;
            } else {
              // No room: the pending text closes the line and the smile opens the next one, whose
              // used width starts at the smile's width.
              height += (maxLineHeight == 0) ? TextLayout.lineHeight : maxLineHeight;
              currentLineWidth = smileWidth;
              result.addElement(currentLine.substring(0, currentLine.length()) + '\n');
              result.addElement(new SmileAnimator(smileNumber));
              currentLine = "";
              currentWordOffset = 0;
            }
            break;
          }
          // The loop's increment then steps past the '>'.
          i = smileNumberEndPos;
          // A code that ends the text closes the last line.
          if (i == text.length() - 1) height += (maxLineHeight == 0) ? TextLayout.lineHeight : maxLineHeight;
          continue;
        }
      }
      // '\n' is never stored; it only forces the break below.
      if (text.charAt(i) != '\n') currentLine += text.charAt(i);
      // Records the break point just after the latest space.
      if (text.charAt(i) == ' ') currentWordOffset = currentLine.length();
      // Breaks on '\n', on the last character, or when the line plus width already used reaches
      // the usable width less one space width.
      if (text.charAt(i) == '\n' ||
          (i != text.length() - 1 &&
          TextLayout.textWidth(currentLine) + currentLineWidth >=
          (width - Theme.padding * 2 - 4 - spaceWidth)) ||
          i == text.length() - 1) {
        // Worked height: a short one-line message with line height 14 and padding 3 starts at 14 +
        // 9 + 4 = 27, plus 14 here, 41 in all.
        height += (maxLineHeight == 0) ? TextLayout.lineHeight : maxLineHeight;
        maxLineHeight = 0;
        // A line that reaches the width breaks after its last space and the rest carries on: "hello
        // wor" gives "hello \n", leaving "wor". A '\n' closes the whole line.
        if (text.charAt(i) != '\n' && currentLine.length() > 0 && currentWordOffset > 0 && i < text.length() - 1) {
          result.addElement(currentLine.substring(0, currentWordOffset) + '\n');
          currentLine = currentLine.substring(currentWordOffset);
          currentWordOffset = 0;
        } else {
          result.addElement(currentLine.substring(0, currentLine.length()) + '\n');
          currentLine = "";
          currentWordOffset = 0;
        }
        // The next line starts at the left margin; any carried text is measured again with the
        // following characters.
        currentLineWidth = 0;
        continue;
      }
    }
    // items is replaced as a whole, so paint never sees a half-built list.
    items = new Object[result.size()];
    result.copyInto(items);
    result.removeAllElements();
    result = null;
  }
}
