/*
 * Draws a bottom command bar with up to three labels (left, right, centre) and runs the stack of
 * popup menus opened from its left or right label. Setting a label text discards the cached label
 * image, which paint rebuilds. Paint also starts the stack with a side's submenu when that side is
 * flagged open, and drops the stack when a side item exists but neither side is open. Key and
 * pointer handlers act on the top panel of the stack, and a selected item with a non-empty submenu
 * is pushed through addPanel, which places it beside its parent. Position, size and colours are
 * static, so every bar shares them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InputBar extends Element {
   public String name = null;
   /**
    * Static colours that Theme.loadSettings overwrites in this order: first border line, second
    * border line, gradient start, gradient end, label text, label shadow.
    */
   public static int borderColorTop = 10843581;
   public static int borderColorBottom = 15719423;
   public static int fillColor = 14065391;
   public static int gradientColor = 5909611;
   public static int textColor = 16777215;
   public static int shadowColor = 4343106;
   /**
    * Bar bounds are static and shared by every instance; setPosition and setSize write them, and
    * getHeight overwrites height on every paint.
    */
   public static int x = 0;
   public static int y = 0;
   public static int width = 0;
   public static int height = 0;
   public MenuItem leftItem = null;
   public MenuItem rightItem = null;
   public MenuItem centerItem = null;
   public boolean leftOpen = false;
   public boolean rightOpen = false;
   public boolean centerOpen = false;
   /**
    * Divisor used by addPanel to offset a submenu from its parent; with a parent 120 wide, 120 / 3
    * = 40 pixels.
    */
   public static int splitRatio = 3;
   /**
    * Stack of open PopupMenu panels, bottom first, and only the last one receives input. Null or
    * empty means no menu is open; addPanel needs it non-null.
    */
   public Vector openPanels = null;
   public AppContext owner;
   /**
    * Index of the top panel's item armed by a pointer press on an item with a non-empty submenu;
    * -1 means nothing is armed.
    */
   private int pressedIndex = -1;
   /**
    * Cached label image; null makes the next paint rebuild it.
    */
   private Image barImage = null;

   public InputBar(AppContext owner) {
      this.owner = owner;
   }

   public void setLeftText(String text) {
      this.leftItem = this.updateItem(text, this.leftItem);
   }

   public void setRightText(String text) {
      this.rightItem = this.updateItem(text, this.rightItem);
   }

   public void setCenterText(String text) {
      this.centerItem = this.updateItem(text, this.centerItem);
   }

   /**
    * Shared by the three setters. Null text removes the item, text for a missing item creates a
    * MenuItem, and otherwise only the first text is replaced, so the item and its submenu are
    * kept. The cached image is dropped in every case.
    */
   private MenuItem updateItem(String text, MenuItem item) {
      this.barImage = null;
      if(text == null) {
         item = null;
      } else if(item == null) {
         item = new MenuItem(text);
      } else {
         item.texts[0] = text;
      }

      this.invalidate();
      return item;
   }

   public void paint(Graphics graphics, int dx, int dy) {
      // Label width limit: with width 240 and padding 3, (240 - 3) / 2 = 118 without a centre
      // item, or (240 - 6) / 3 = 78 with one.
      int maxTextWidth = (width - Theme.padding * (this.centerItem == null?1:2)) / (this.centerItem == null?2:3);
      // Called for its side effect, which refreshes the static height before the gradient below
      // uses it.
      this.getHeight();
      graphics.setColor(borderColorTop);
      graphics.drawLine(dx + x, dy + y, dx + x + width, dy + y);
      graphics.setColor(borderColorBottom);
      graphics.drawLine(dx + x, dy + y + 1, dx + x + width, dy + y + 1);
      GradientPainter.fillVerticalGradient(graphics, dx + x, dy + y + 2, width, height - 2, fillColor, gradientColor);
      if(this.barImage == null) {
         // One text line plus one pixel tall, which leaves room for the shadow drawn one pixel
         // lower.
         this.barImage = Image.createImage(width, TextLayout.lineHeight + 1);
         Graphics imageGraphics = this.barImage.getGraphics();
         // Offset by -padding so this gradient lines up with the bar gradient under it, because
         // the image is drawn padding to the right of the bar's left edge and padding below the
         // border lines.
         GradientPainter.fillVerticalGradient(imageGraphics, -Theme.padding, -Theme.padding, width, height - 2, fillColor, gradientColor);
         imageGraphics.setFont(Theme.defaultFont);
         if(this.leftItem != null) {
            String leftLabel = TextLayout.fitPrefix(this.leftItem.texts[0], 0, maxTextWidth);
            this.drawText(leftLabel, imageGraphics, 0, 0);
         }

         if(this.rightItem != null) {
            String rightLabel = TextLayout.fitPrefix(this.rightItem.texts[0], 0, maxTextWidth);
            // The image starts padding in from the bar, so ending the text at width - 2 * padding
            // leaves padding clear on the right too.
            this.drawText(rightLabel, imageGraphics, width - Theme.padding * 2 - TextLayout.textWidth(rightLabel), 0);
         }

         if(this.centerItem != null) {
            String centerLabel = TextLayout.fitPrefix(this.centerItem.texts[0], 0, maxTextWidth);
            this.drawText(centerLabel, imageGraphics, (width - TextLayout.textWidth(centerLabel)) / 2, 0);
         }
      }

      // Syncs the stack with the open flags. An open side with a submenu and no stack starts a new
      // stack with that submenu; with neither side open the stack is dropped.
      if(this.leftItem != null) {
         if(this.leftOpen) {
            if(this.leftItem.submenu != null && (this.openPanels == null || this.openPanels.isEmpty())) {
               this.openPanels = new Vector();
               this.addPanel(this.leftItem.submenu);
            }
         } else if(!this.rightOpen) {
            this.leftOpen = false;
            this.openPanels = null;
         }
      }

      if(this.rightItem != null) {
         if(this.rightOpen) {
            if(this.rightItem.submenu != null && (this.openPanels == null || this.openPanels.isEmpty())) {
               this.openPanels = new Vector();
               this.addPanel(this.rightItem.submenu);
            }
         } else if(!this.leftOpen) {
            this.rightOpen = false;
            this.openPanels = null;
         }
      }

      // Anchor 20 is Graphics.TOP | Graphics.LEFT. Panels are painted after the bar so they cover
      // it.
      graphics.drawImage(this.barImage, dx + x + Theme.padding, dy + y + 2 + Theme.padding, 20);
      this.paintPanels(graphics, dx, dy);
   }

   public void drawText(String text, Graphics graphics, int textX, int textY) {
      // Shadow first, one pixel down and right, then the text over it.
      graphics.setColor(shadowColor);
      graphics.drawString(text, textX + 1, textY + 1, 20);
      graphics.setColor(textColor);
      graphics.drawString(text, textX, textY, 20);
   }

   /**
    * Closes every side, which also drops the panel stack, and forces the label image to be
    * rebuilt.
    */
   public void reset() {
      this.barImage = null;
      this.setLeftOpen(false);
      this.setRightOpen(false);
      this.setCenterOpen(false);
   }

   /**
    * With width 240: left half is px <= 120 without a centre item, or px <= 80 with one.
    */
   public boolean isLeftHalf(int px) {
      return px <= width / (this.centerItem == null?2:3);
   }

   public boolean isRightHalf(int px) {
      // With width 240: right half is px > 120 without a centre item, or px > 160 with one.
      return px > width * 2 / (this.centerItem == null?4:3);
   }

   public void paintPanels(Graphics graphics, int dx, int dy) {
      if(this.openPanels != null && !this.openPanels.isEmpty()) {
         for(int index = 0; index < this.openPanels.size(); ++index) {
            ((PopupMenu)this.openPanels.elementAt(index)).paint(graphics, dx, dy);
            graphics.setClip(0, 0, this.owner.width, this.owner.height);
         }

      }
   }

   /**
    * Writes the static fields, so every bar moves together.
    */
   public void setPosition(int x, int y) {
      InputBar.x = x;
      InputBar.y = y;
   }

   public void setSize(int width, int height) {
      InputBar.width = width;
      InputBar.height = height;
   }

   public void setLeftOpen(boolean open) {
      if(!open) {
         this.openPanels = null;
      }

      this.leftOpen = open;
   }

   public void setRightOpen(boolean open) {
      if(!open) {
         this.openPanels = null;
      }

      this.rightOpen = open;
   }

   public void setCenterOpen(boolean open) {
      if(!open) {
         this.openPanels = null;
      }

      this.centerOpen = open;
   }

   public static int getX() {
      return x;
   }

   public static int getY() {
      return y;
   }

   public static int getWidth() {
      return width;
   }

   public int getHeight() {
      // Text line, padding above and below, and the two border lines; lineHeight 14 and padding 3
      // give 14 + 6 + 2 = 22.
      height = TextLayout.lineHeight + Theme.padding * 2 + 2;
      return height;
   }

   public void keyPressed(int keyCode) {
      if(this.openPanels != null && !this.openPanels.isEmpty()) {
         ((PopupMenu)this.openPanels.lastElement()).keyPressed(keyCode);
         // The key goes to the top panel first so its selection is current before it is checked.
         // On FIRE or RIGHT a non-empty submenu is pushed; otherwise the item activates and the
         // open flags clear. The next paint then drops the stack when a left or right item exists.
         if(AppContext.translateKey(keyCode) == Canvas.FIRE || AppContext.translateKey(keyCode) == Canvas.RIGHT) {
            if(((MenuItem)((PopupMenu)this.openPanels.lastElement()).items.elementAt(((PopupMenu)this.openPanels.lastElement()).selected)).submenu != null && !((MenuItem)((PopupMenu)this.openPanels.lastElement()).items.elementAt(((PopupMenu)this.openPanels.lastElement()).selected)).submenu.items.isEmpty()) {
               this.addPanel(((MenuItem)((PopupMenu)this.openPanels.lastElement()).items.elementAt(((PopupMenu)this.openPanels.lastElement()).selected)).submenu);
            } else {
               ((MenuItem)((PopupMenu)this.openPanels.lastElement()).items.elementAt(((PopupMenu)this.openPanels.lastElement()).selected)).onActivate();
               this.leftOpen = false;
               this.rightOpen = false;
               this.centerOpen = false;
            }
         } else if(AppContext.translateKey(keyCode) == Canvas.LEFT) {
            // LEFT pops the top panel. Emptying the stack clears all open flags.
            this.openPanels.removeElementAt(this.openPanels.size() - 1);
            if(this.openPanels.isEmpty()) {
               this.leftOpen = false;
               this.rightOpen = false;
               this.centerOpen = false;
            }
         }
      }

   }

   /**
    * Returns the top panel's keyReleased result, or false with no menu open, so the caller can
    * tell whether the release was consumed.
    */
   public boolean handleKey(int keyCode) {
      if(this.openPanels != null && !this.openPanels.isEmpty()) {
         return ((PopupMenu)this.openPanels.lastElement()).keyReleased(keyCode);
      } else {
         return false;
      }
   }

   public void keyRepeated(int keyCode) {
      if(this.openPanels != null && !this.openPanels.isEmpty()) {
         ((PopupMenu)this.openPanels.lastElement()).keyRepeated(keyCode);
      }

   }

   /**
    * Presses only matter while a menu is open, and are checked against the top panel only.
    */
   public void pointerPressed(int px, int py) {
      if(this.openPanels != null && !this.openPanels.isEmpty()) {
         // Bounds are inclusive on all four edges.
         if(px >= ((PopupMenu)this.openPanels.lastElement()).getX() && py >= ((PopupMenu)this.openPanels.lastElement()).getY() && px <= ((PopupMenu)this.openPanels.lastElement()).getX() + ((PopupMenu)this.openPanels.lastElement()).getWidth() && py <= ((PopupMenu)this.openPanels.lastElement()).getY() + ((PopupMenu)this.openPanels.lastElement()).getHeight()) {
            ((PopupMenu)this.openPanels.lastElement()).pointerPressed(px, py);
            // Only a press left of the top panel's scroll bar, on an item with a non-empty
            // submenu, arms pressedIndex. The check runs after the panel has handled the press, so
            // selected is already up to date.
            if(px < ((PopupMenu)this.openPanels.lastElement()).getX() + ((PopupMenu)this.openPanels.lastElement()).getWidth() - ((PopupMenu)this.openPanels.lastElement()).scrollBarWidth && ((MenuItem)((PopupMenu)this.openPanels.lastElement()).items.elementAt(((PopupMenu)this.openPanels.lastElement()).selected)).submenu != null && !((MenuItem)((PopupMenu)this.openPanels.lastElement()).items.elementAt(((PopupMenu)this.openPanels.lastElement()).selected)).submenu.items.isEmpty()) {
               this.pressedIndex = ((PopupMenu)this.openPanels.lastElement()).selected;
            }
         } else {
            // A press outside the top panel closes just that panel; when none remain, all open
            // flags clear.
            this.openPanels.removeElementAt(this.openPanels.size() - 1);
            if(this.openPanels.isEmpty()) {
               this.leftOpen = false;
               this.rightOpen = false;
               this.centerOpen = false;
            }
         }
      }

   }

   public void pointerReleased(int px, int py) {
      if(this.openPanels != null && !this.openPanels.isEmpty() && px >= ((PopupMenu)this.openPanels.lastElement()).getX() && py >= ((PopupMenu)this.openPanels.lastElement()).getY() && px <= ((PopupMenu)this.openPanels.lastElement()).getX() + ((PopupMenu)this.openPanels.lastElement()).getWidth() && py <= ((PopupMenu)this.openPanels.lastElement()).getY() + ((PopupMenu)this.openPanels.lastElement()).getHeight()) {
         ((PopupMenu)this.openPanels.lastElement()).pointerReleased(px, py, false);
         // Opens the submenu only when the release selects the same item the press armed, then
         // disarms. A press and release on different items opens nothing.
         if(((MenuItem)((PopupMenu)this.openPanels.lastElement()).items.elementAt(((PopupMenu)this.openPanels.lastElement()).selected)).submenu != null && !((MenuItem)((PopupMenu)this.openPanels.lastElement()).items.elementAt(((PopupMenu)this.openPanels.lastElement()).selected)).submenu.items.isEmpty() && this.pressedIndex == ((PopupMenu)this.openPanels.lastElement()).selected) {
            this.addPanel(((MenuItem)((PopupMenu)this.openPanels.lastElement()).items.elementAt(((PopupMenu)this.openPanels.lastElement()).selected)).submenu);
            this.pressedIndex = -1;
         }
      }

   }

   /**
    * Any drag disarms a pending submenu, so scrolling a list does not open the item it started on.
    */
   public boolean handlePointerDrag(int px, int py) {
      if(this.openPanels != null && !this.openPanels.isEmpty()) {
         boolean handled = ((PopupMenu)this.openPanels.lastElement()).pointerDragged(px, py);
         this.pressedIndex = -1;
         return handled;
      } else {
         return false;
      }
   }

   /**
    * Expects openPanels to be non-null. The first panel is anchored to the bar; later ones are
    * placed beside their item in the current top panel.
    */
   public void addPanel(PopupMenu panel) {
      if(this.openPanels.isEmpty()) {
         panel.setWideScrollBars(this.owner.wideScrollBars);
         // Laid out with the screen height above the bar as its limit.
         panel.layout(this.owner.height - height);
         if(this.leftOpen) {
            // Placed just above the bar: flush with its left edge, or one pixel in from the
            // owner's right edge. With neither side open, setPosition is not called.
            panel.setPosition(x, y - panel.getHeight());
         } else if(this.rightOpen) {
            panel.setPosition(x + this.owner.width - panel.getWidth() - 1, y - panel.getHeight());
         }
      } else {
         // place the submenu next to the item of the top panel that owns it
         for(int index = 0; index < ((PopupMenu)this.openPanels.lastElement()).items.size(); ++index) {
            MenuItem item = (MenuItem)((PopupMenu)this.openPanels.lastElement()).items.elementAt(index);
            if(!item.isEmpty() && item.submenu.equals(panel)) {
               // On-screen top of that item row: parent y plus row offset, minus the parent's
               // scroll offset.
               int itemY = ((PopupMenu)this.openPanels.lastElement()).y + (index * ((PopupMenu)this.openPanels.lastElement()).itemHeight - ((PopupMenu)this.openPanels.lastElement()).scrollOffset);
               panel.setWideScrollBars(this.owner.wideScrollBars);
               panel.layout(this.owner.height - height);
               int panelX = 0;
               if(this.leftOpen) {
                  // Opens one splitRatio of the parent's width in from its left edge. Example:
                  // owner 240, parent x 0 and width 120, panel 100 gives 40, and 140 fits. If it
                  // overflows on the right, it moves left of the parent; if it fits on neither
                  // side, it is pinned to the right edge.
                  panelX = ((PopupMenu)this.openPanels.lastElement()).x + ((PopupMenu)this.openPanels.lastElement()).width / splitRatio;
                  if(panelX + panel.width > this.owner.width && ((PopupMenu)this.openPanels.lastElement()).x - panel.width < 0) {
                     panelX = this.owner.width - panel.width;
                  } else if(panelX + panel.width > this.owner.width) {
                     panelX = ((PopupMenu)this.openPanels.lastElement()).x - panel.width;
                  }
               } else if(this.rightOpen) {
                  // The panel's right edge sits one splitRatio in from the parent's right edge.
                  // Example: parent x 120 and width 120, panel 100 gives 120 - 100 + 80 = 100.
                  panelX = ((PopupMenu)this.openPanels.lastElement()).x - panel.getWidth() + (((PopupMenu)this.openPanels.lastElement()).width - ((PopupMenu)this.openPanels.lastElement()).width / splitRatio);
                  if(panelX < 0 && panelX + panel.width > this.owner.width) {
                     panelX = 0;
                  } else if(panelX < 0) {
                     panelX = ((PopupMenu)this.openPanels.lastElement()).x - ((PopupMenu)this.openPanels.lastElement()).width / splitRatio;
                  } else if(panelX + panel.width > this.owner.width) {
                     panelX = ((PopupMenu)this.openPanels.lastElement()).x - ((PopupMenu)this.openPanels.lastElement()).width / splitRatio;
                  }
               }

               // An item low on screen whose panel would reach past the bar's top edge opens
               // upward: its last row lines up with the item, or it is pinned above the bar when
               // there is no room above. Otherwise the panel opens at the item, moving up to sit
               // on the bar if it would overflow below.
               if(itemY + panel.height > y && itemY > this.owner.height / 2 - height) {
                  if(itemY < panel.height) {
                     panel.setPosition(panelX, this.owner.height - height - panel.height);
                  } else {
                     panel.setPosition(panelX, itemY - panel.height + panel.itemHeight);
                  }
               } else if(this.owner.height - height - itemY < panel.height) {
                  panel.setPosition(panelX, this.owner.height - height - panel.height);
               } else {
                  panel.setPosition(panelX, itemY);
               }
            }
         }
      }

      // Links the panel back to this bar, then pushes it as the new top.
      panel.inputBar = this;
      this.openPanels.addElement(panel);
   }
}
