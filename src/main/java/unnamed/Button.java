/*
 * A push button form item that draws one of three looks from its flags: focused uses the pressed
 * palette, with a different fill while armed; focusable but unfocused is raised with a gradient;
 * otherwise it is a flat grey panel. Key and pointer input first arm the button and then, on
 * release, call onActivate, which notifies the listener. The colours are static, so changing one
 * restyles every button. Its height is recomputed from the font line height and theme padding on
 * each getHeight call.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A push button. Its look follows focused (set by setFocused), focusable (set by setFocusable) and
 * armed.
 */
public class Button extends FormItem {

  public String name = null;
  public String caption = "";

  public int x = 0;
  public int y = 0;
  public int width = 0;
  public int height = 0;

  public boolean focusable = false;
  public boolean focused = false;
  public boolean armed = false;

  public Graphics graphics = null;

  public static int raisedLightEdge = 0xbdbabd;
  public static int raisedOuterEdge = 0xadaaad;
  public static int raisedInnerEdge = 0xe7e3e7;
  public static int raisedShadowLine = 0xd6d3d6;
  public static int raisedFillTop = 0xd6d3d6;
  public static int raisedFillBottom = 0xadaead;
  public static int textColor = 0x424142;
  public static int textShadowColor = 0xdedfde;
  public static int pressedLightLine = 0xb5b2e7;
  public static int pressedOuterEdge = 0xa59ece;
  public static int pressedShadowLine = 0xc6bef7;
  public static int pressedFillTop = 0xdedbf7;
  public static int pressedFillMid = 0xb5aaef;
  public static int pressedFillLow = 0xa59eef;
  public static int pressedFillBottom = 0xada6ef;
  public static int focusOuterEdge = 0xbdc7ff;
  public static int focusInnerEdge = 0x8c9aff;
  public static int armedFillTop = 0xb5aaef;
  public static int armedFillBottom = 0xdedbf7;
  public static int disabledFill = 0xdddddd;

  public Button(String caption) {
    this.caption = caption;
  }

  public void paint(Graphics graphics) {
    if (focused) {
      graphics.setColor(pressedOuterEdge);
      // Every focused variant starts with a border inset by two pixels; the focus rings are drawn
      // last so the fill cannot cover them.
      graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
      graphics.setColor(pressedLightLine);
      graphics.drawLine(x + 2, y + 2, x + width - 2, y + 2);
      if (armed) {
        // While armed, a single vertical gradient replaces the shadow line and split fill of the
        // unarmed focused look.
        GradientPainter.fillVerticalGradient(graphics, x + 2, y + 2, width - 4, height - 4,
            armedFillTop, armedFillBottom);
      } else {
        graphics.setColor(pressedShadowLine);
        graphics.drawLine(x + 3, y + height - 3, x + width - 3, y + height - 3);
        GradientPainter.fillSplitGradient(graphics, x + 3, y + 3, width - 6, height - 6,
            pressedFillTop, pressedFillMid, pressedFillLow, pressedFillBottom, 70);
      }
      graphics.setColor(focusOuterEdge);
      graphics.drawRect(x, y, width, height);
      graphics.setColor(focusInnerEdge);
      graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
    } else {
      if (focusable) {
        graphics.setColor(raisedOuterEdge);
        graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
        graphics.setColor(raisedLightEdge);
        graphics.drawLine(x + 2, y + 2, x + width - 2, y + 2);
        graphics.setColor(raisedInnerEdge);
        graphics.drawRect(x + 3, y + 3, width - 6, height - 6);
        graphics.setColor(raisedShadowLine);
        graphics.drawLine(x + 3, y + height - 3, x + width - 3, y + height - 3);
        GradientPainter.fillVerticalGradient(graphics, x + 4, y + 4, width - 8, height - 8 + 1,
            raisedFillTop, raisedFillBottom);
      } else {
        graphics.setColor(disabledFill);
        graphics.fillRect(x + 2, y + 2, width - 3, height - 3);
      }
    }
    graphics.setFont(Theme.defaultFont);
    // The shadow copy of the caption, offset by one pixel down and right, is drawn only for
    // focusable buttons.
    if (focusable) {
      graphics.setColor(textShadowColor);
      // Centring example: width 100 and caption width 40 put the text at x + 30, or x + 31 while
      // armed, so an armed caption shifts right by one pixel; vertically the line is centred on
      // height / 2.
      graphics.drawString(caption,
          x + (armed ? 1 : 0) + (width - TextLayout.textWidth(caption)) / 2 + 1,
          y + (height / 2) - (TextLayout.lineHeight / 2) + 1, Graphics.LEFT | Graphics.TOP);
    }
    graphics.setColor(textColor);
    graphics.drawString(caption, x + (armed ? 1 : 0) + (width - TextLayout.textWidth(caption)) / 2,
                          y + (height / 2) - (TextLayout.lineHeight / 2), Graphics.LEFT | Graphics.TOP);
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * FIRE only arms the button; the listener fires from keyReleased.
   */
  public void keyPressed(int keyCode) {
    if (AppContext.translateKey(keyCode) == Canvas.FIRE) armed = true;
  }

  public boolean keyReleased(int keyCode) {
    // armed must have been set by a press first, so a release without a matching FIRE press does
    // nothing.
    if (AppContext.translateKey(keyCode) == Canvas.FIRE && armed) {
      onActivate();
      // Cleared only after onActivate returns, so the listener still sees armed as true.
      armed = false;
      return true;
    }
    return false;
  }

  public void keyRepeated(int keyCode) {}

  public void pointerPressed(int x, int y) {
    // Any press arms it; the coordinates are not checked against the bounds.
    armed = true;
  }

  /**
   * A cancelled release, or a drag through pointerDragged, cancels the click.
   */
  public void pointerReleased(int x, int y, boolean cancelled) {
    if (armed && !cancelled) onActivate();
    armed = false;
  }

  public void pointerDragged(int x, int y) {
    // Any drag disarms, so the later release does not fire.
    armed = false;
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
    // Overwrites the height given to setSize; line height 14 and padding 3 give 14 + 6 + 4 = 24.
    height = TextLayout.lineHeight + Theme.padding * 2 + 4;
    return this.height;
  }

  public void setFocusable(boolean haveFocus) {
    focusable = haveFocus;
    // Losing focusability disarms so a later key release does not fire.
    if (!focusable) armed = false;
    invalidate();
  }

  public boolean isFocusable() {
    return focusable;
  }

  /**
   * The argument is stored in focused; clearing it also disarms.
   */
  public void setFocused(boolean focused) {
    this.focused = focused;
    if (!focused) armed = false;
  }

  public boolean isFocused() {
    return this.focused;
  }

  /** Activation hook, fired by a key or a click; subclasses extend it. */
  public void onActivate() {
    // Reached from both keyReleased and pointerReleased; an override that skips this call also
    // skips listener notification.
    this.notifyListener();
  }
}
