/*
 * A check box form item whose caption is wrapped into lines beside a checked or unchecked icon
 * loaded from resources. It toggles and notifies its listener on a FIRE release after a key press,
 * or on a pointer release with no drag since the press. setSize rewraps when the width changes,
 * and getHeight derives the height from the wrapped line count.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CheckBox extends FormItem {

  public String name = null;
  public String caption = "";
  /**
   * Empty until wrapText runs, so paint draws no caption before the first width change.
   */
  private String[] lines = new String[0];

  /**
   * Static, so every new CheckBox reloads both icons for all instances; if loading throws, the
   * previous images stay.
   */
  static Image uncheckedIcon;
  static Image checkedIcon;

  public boolean checked = false;
  public boolean dragging = false;

  public int x = 0;
  public int y = 0;
  public int width = 0;
  public int height = 0;

  public boolean focusable = false;
  public boolean focused = false;
  public boolean armed = false;

  public Graphics graphics = null;

  public static int highlightedTextColor = 0x555555;
  public static int textColor = 0xaaaaaa;
  public static int whiteColor = 0xffffff;
  public static int shadowColor = 0xb08bf0;
  public static int focusTintColor = 0xd3d1ff;
  public static int focusOuterEdge = 0xbdc7ff;
  public static int focusInnerEdge = 0x8c9aff;

  public int lineSpacing = 2;

  public CheckBox(String caption, boolean checked) {
    this.caption = caption;
    this.checked = checked;
    try {
      uncheckedIcon = Image.createImage("/res/check00_img.png");
      checkedIcon = Image.createImage("/res/check01_img.png");
    } catch (IOException e) {}
  }

  public void paint(Graphics graphics) {
    if (focusable && focused) {
      graphics.setColor(focusOuterEdge);
      graphics.drawRect(x, y, width, height);
      graphics.setColor(focusInnerEdge);
      graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
    }
    graphics.setFont(Theme.defaultFont);
    // focusable selects the darker text colour, while focus only adds the border.
    graphics.setColor(focusable ? highlightedTextColor : textColor);
    // The icon is vertically centred on the row; caption lines start from the top.
    graphics.drawImage(checked ? checkedIcon : uncheckedIcon, x + Theme.padding,
        y + height / 2, Graphics.LEFT | Graphics.VCENTER);
    for (int i = 0; i < lines.length; i++) {
      graphics.drawString(lines[i], x + 2 + Theme.padding +
                            (uncheckedIcon.getWidth() + Theme.padding),
                          y + 2 + Theme.padding + i * (TextLayout.lineHeight + lineSpacing),
                          Graphics.LEFT | Graphics.TOP);
    }
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setSize(int width, int height) {
    if (this.width != width) {
      this.width = width;
      // Wrapping depends on width, so it runs only when the width changes.
      wrapText();
    } else this.width = width;
    this.height = getHeight();
  }

  /**
   * Any key arms, but only FIRE toggles in keyReleased; every call there clears armed.
   */
  public void keyPressed(int keyCode) {
    armed = true;
  }

  public boolean keyReleased(int keyCode) {
    boolean result = false;
    if (AppContext.translateKey(keyCode) == Canvas.FIRE && armed) {
      checked = !checked;
      this.notifyListener();
      result = true;
    }
    armed = false;
    return result;
  }

  public void keyRepeated(int keyCode) {}

  public void pointerPressed(int x, int y) {
    // Each press resets the drag flag, so only drags since the latest press stop the toggle.
    dragging = false;
  }

  public void pointerReleased(int x, int y, boolean cancelled) {
    // Toggles on release unless a drag was seen since the press or the caller reports the release
    // cancelled.
    if (!dragging && !cancelled) {
      checked = !checked;
      this.notifyListener();
    }
  }

  public void pointerDragged(int x, int y) {
    dragging = true;
  }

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
    // One line gives lineHeight + 2 * padding + 4, and each extra line adds lineHeight +
    // lineSpacing; line height 14, padding 3 and three lines give 24 + 2 * 16 = 56.
    height = (TextLayout.lineHeight + Theme.padding * 2 + 4) +
             (lines.length - 1) * (TextLayout.lineHeight + lineSpacing);
    return this.height;
  }

  public void setFocusable(boolean haveFocus) {
    focusable = haveFocus;
    invalidate();
  }

  public boolean isFocusable() {
    return this.focusable;
  }

  /**
   * This controls only the border; focusable sets the text colour and isFocusable.
   */
  public void setFocused(boolean haveFocus) {
    this.focused = haveFocus;
  }

  public boolean isFocused() {
    return this.focused;
  }

  public void wrapText() {
    // Leaves padding plus 4 on both sides and the icon plus padding; width 200, padding 3 and a
    // 16-wide icon give 200 - 14 - 19 = 167.
    lines = TextLayout.wrapLines(caption, width - (Theme.padding + 4) * 2 -
                      (uncheckedIcon.getWidth() + Theme.padding));
  }

}
