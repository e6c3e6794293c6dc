/*
 * Shows a scrollable pop-up list of MenuItems and turns key and pointer input into a selected row,
 * a scroll position and item activation. layout sizes the menu from item texts, icons and submenu
 * markers within a height limit, and rebuilds the shadow buffer when the size changes. paint then
 * draws the background and shadow, clips to the menu, and draws the rows, the highlighted
 * selection and, when rows overflow, a scroll bar. Key presses and pointer drags change selected
 * and scrollOffset, and a clean pointer release calls onActivate on the selected item. layout sets
 * the size and shadow buffer that paint relies on.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PopupMenu extends Widget
{
    public String name = null;
    public Vector items = null;
    public InputBar inputBar;

    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    /**
     * scrollOffset is in pixels from the top of the full item list. selected is an item index, or
     * -1 when the list is empty.
     */
    public int scrollOffset = 0;
    public int selected = 0;

    public int shadowSize = 3;

    /**
     * ARGB buffer filled by buildShadow and drawn by paintBackground only when
     * Settings.disabledFlagOne is set.
     */
    private int[] shadow;

    static Image popupImage;

    public Graphics cachedGraphics = null;

    public int firstVisible = 0;
    private int iconWidth = 0;

    /**
     * The pointer position plus scrollOffset at the first content drag, or -1 between drags;
     * pointerReleased resets it.
     */
    public int dragStart = -1;

    /**
     * Set by paintItems to Theme.scrollBarWidth when items overflow, and to -1 when they all fit.
     * Expressions that subtract it then gain one pixel, and the scroll-bar press test can never
     * match.
     */
    public int scrollBarWidth = 0;

    public boolean draggingScrollBar = false;
    public boolean dragged = false;

    public static int colorWhite        = 0xffffff;
    public static int colorTextDark     = 0x000000;
    public static int colorFill         = 0xefefef;
    public static int colorBorderLight  = 0xcecece;
    public static int colorSelectTop    = 0xddddff;
    public static int colorSelectBottom = 0xbbaaee;
    public static int colorSeparatorTop = 0xccccee;
    public static int colorSeparatorBottom = 0xaaaacc;
    public static int colorWhite1       = 0xffffff;
    public static int colorPanel        = 0xf7f3f7;
    public static int colorScrollTrack  = 0xffffff;
    public static int colorThumb        = 0xdddddd;
    public static int colorThumbBottom  = 0xaaaaaa;
    public static int colorBorder       = 0xaaaaaa;
    public static int colorGripLine     = 0x888888;
    public static int colorGrip         = 0xdddddd;
    public static int shadowAlphaInner              = 0x80; // black shadow alpha (inner)
    public static int shadowAlphaOuter              = 0x10; // black shadow alpha (outer)
    public static int shadowColor      = 0xdc0a0a0a;
    public static int colorShadowDark   = 0xff292c29;
    public static int color7            = 0x000000;
    public static int flagUnused        = 0;
    public static int colorAccentLine   = 0x393839;

    /**
     * Row height, recomputed by layout and paintItems as lineHeight plus padding above and below.
     */
    public int itemHeight;

    /**
     * Thumb position and size from the last paint; pointerDragged reads thumbHeight to centre the
     * thumb on the pointer.
     */
    private int thumbY;
    private int thumbHeight;

    private MenuItem currentItem;

    public PopupMenu()
    {
        items = new Vector();

        try
        {
            popupImage = Image.createImage("/res/popup_img.png");
        } catch (IOException e)
        {
        }
    }

    public void addItem(MenuItem item)
    {
        items.addElement(item);
        invalidate();
    }

    public void paintBackground(Graphics g, int ox, int oy)
    {
        if (Settings.disabledFlagOne)
        {
            // The buffer is w wide with scan length w and is placed shadowSize to the left of and
            // shadowSize + 1 above the menu. No fill is drawn in this mode, so the buffer
            // interior, shadowColor, serves as the menu background.
            g.drawRGB(shadow, 0, width + shadowSize * 2, ox + x - shadowSize, oy + y - shadowSize - 1, width + shadowSize * 2, height + shadowSize * 2 + 2, true);
        } else
        {
            g.setColor(colorFill);
            // The fill stops before the scroll bar; with scrollBarWidth -1 it spans width pixels.
            g.fillRect(ox + x + 1, oy + y + 1, width - 2 - scrollBarWidth + 1, height - 1);
            if (Settings.popupShadow)
            {
                paintShadow(g, ox, oy);
            }
        }
    }

    public void paintItems(Graphics g, int ox, int oy)
    {

        itemHeight = TextLayout.lineHeight + Theme.padding * 2;

        /* Turn on scroll bar? */
        if (!items.isEmpty() && items.size() > height / itemHeight)
        {
            // A scroll bar is needed when there are more items than whole rows that fit. With
            // height 90 and itemHeight 18, five rows fit, so a sixth item turns it on.
            scrollBarWidth = Theme.scrollBarWidth;

            // A selection lost while the list was empty is restored to the first item.
            if (selected == -1)
            {
                selected = 0;
            }
        } else if (items.isEmpty())
        {
            selected = -1;
        } else
        {
            scrollBarWidth = -1;
            if (selected == -1)
            {
                selected = 0;
            }
        }

        g.setFont(Theme.defaultFont);

        int textColor;
        int itemFill;

        if (Settings.disabledFlagOne)
        {
            itemFill = colorWhite;
            textColor = colorTextDark;
        } else
        {
            itemFill = colorTextDark;
            textColor = colorTextDark;
        }

        // Drawing starts at the row holding the top visible pixel, and one extra row covers the
        // partly visible row at the bottom. With scrollOffset 40, itemHeight 18 and height 90,
        // rows 2 to 7 are drawn.
        firstVisible = scrollOffset / itemHeight;

        for (int i = firstVisible; i < firstVisible + height / itemHeight + 1; i++)
        {
            if (i == selected)
            {
                // Each row's top is y + i * itemHeight - scrollOffset. The selected row gets a
                // gradient with a separator line above and below it.
                GradientPainter.fillVerticalGradient(g, ox + x + 1, oy + y + i * itemHeight - scrollOffset, width - 1 - 2 - scrollBarWidth, itemHeight, colorSelectTop, colorSelectBottom);

                g.setColor(colorSeparatorTop);
                g.drawLine(ox + x + 1, oy + y + i * itemHeight - scrollOffset, ox + x + width - 1 - 1 - scrollBarWidth + 1, oy + y + i * itemHeight - scrollOffset);

                g.setColor(colorSeparatorBottom);
                g.drawLine(ox + x + 1, oy + y + (i + 1) * itemHeight - scrollOffset, ox + x + width - 1 - 1 - scrollBarWidth + 1, oy + y + (i + 1) * itemHeight - scrollOffset);

                g.setColor(textColor);
            } else
            {
                g.setColor(itemFill);
            }

            // Rows past the last item are only given a colour and draw nothing.
            if (i < items.size())
            {
                currentItem = (MenuItem) items.elementAt(i);

                if (currentItem.iconId != 0)
                {
                    // drawCachedFrame returns the drawn icon width. When that width is nonzero,
                    // padding is added and the text moves right by the total.
                    iconWidth = IconRenderer.drawCachedFrame(g, currentItem.iconId, currentItem.iconIndex, ox + x + Theme.padding + 1, oy + y + i * itemHeight - scrollOffset + itemHeight / 2, true);

                    if (iconWidth > 0)
                    {
                        iconWidth += Theme.padding;
                    }
                } else
                {
                    iconWidth = 0;
                }

                if (!currentItem.isEmpty())
                {
                    // Anchor 3 is HCENTER|VCENTER, so the submenu marker is centred on the row's
                    // vertical middle, inset from the scroll bar.
                    g.drawImage(popupImage, ox + x + width - popupImage.getWidth() - scrollBarWidth, oy + y + 1 + i * itemHeight - scrollOffset + itemHeight / 2, 3);
                }

                g.drawString(currentItem.texts[0], ox + x + 1 + Theme.padding + 1 + iconWidth, oy + y + 1 + i * itemHeight - scrollOffset + Theme.padding + 1, 20);
            }
        }

        if (scrollBarWidth > 0)
        {
            if (!Settings.disabledFlagOne)
            {
                g.setColor(colorScrollTrack);
                g.fillRect(ox + x + width - scrollBarWidth, oy + y, scrollBarWidth, height);
            }

            // Thumb position and length scale the view to the full list height. Height 90, ten
            // items of 18 pixels and scrollOffset 45 give thumbY 22 and thumbHeight 45.
            thumbY = height * scrollOffset / (items.size() * itemHeight);
            thumbHeight = height * height / (items.size() * itemHeight);

            GradientPainter.fillHorizontalGradient(g, ox + x + width - scrollBarWidth, oy + y + thumbY, scrollBarWidth, thumbHeight - 1, colorThumb, colorThumbBottom);

            if (thumbHeight > 6)
            {
                g.setColor(colorGrip);
                g.fillRect(ox + x + width - scrollBarWidth + 1, oy + y + thumbY + thumbHeight / 2 - 1, scrollBarWidth - 2, 5);

                g.setColor(colorGripLine);

                g.drawLine(ox + x + width - scrollBarWidth + 1, oy + y + thumbY + thumbHeight / 2 - 2, ox + x + width - 2, oy + y + thumbY + thumbHeight / 2 - 2);
                g.drawLine(ox + x + width - scrollBarWidth + 1, oy + y + thumbY + thumbHeight / 2, ox + x + width - 2, oy + y + thumbY + thumbHeight / 2);
                g.drawLine(ox + x + width - scrollBarWidth + 1, oy + y + thumbY + thumbHeight / 2 + 2, ox + x + width - 2, oy + y + thumbY + thumbHeight / 2 + 2);
            }

            g.setColor(colorBorder);
            g.drawRect(ox + x + width - scrollBarWidth - 1, oy + y + height * scrollOffset / (items.size() * itemHeight), scrollBarWidth, height * height / (items.size() * itemHeight));

            if (Settings.disabledFlagOne)
            {
                g.setColor(colorAccentLine);
                g.drawLine(ox + x + width - scrollBarWidth - 1, oy + y, ox + x + width - scrollBarWidth - 1, oy + y + height);
            } else
            {
                g.drawLine(ox + x + width - scrollBarWidth - 1, oy + y, ox + x + width - scrollBarWidth - 1, oy + y + height - 1);
            }
        }

        if (!Settings.disabledFlagOne)
        {
            g.setColor(colorBorder);
            g.drawRect(ox + x, oy + y, width, height);
        }

    }

    public void paint(Graphics g, int ox, int oy)
    {
        paintBackground(g, ox, oy);
        // The background is drawn before the clip so the shadow outside the menu is not cut off.
        // The clip's extra pixel covers the right and bottom lines that drawRect draws.
        g.setClip(ox + x, oy + y, width + 1, height + 1);
        paintItems(g, ox, oy);
    }

    public void release()
    {
    }

    /**
     * Does anything only with Settings.disabledFlagOne set. layout calls it after setting width
     * and height, and shadowSize must be nonzero because the alpha formula divides by it.
     */
    public void buildShadow()
    {
        if (Settings.disabledFlagOne)
        {
            int w = width + shadowSize * 2;
            int h = height + shadowSize * 2 + 2;
            shadow = new int[w * h + 1];

            // Row 0 stays 0, which is fully transparent. Every later row starts as shadowColor,
            // and the rings overwrite the edges.
            for (int i = w; i < shadow.length; i++)
            {
                shadow[i] = shadowColor;
            }

            // Border rings fade from shadowAlphaInner next to the menu to shadowAlphaOuter at the outer edge
            for (int k = 0; k <= shadowSize; k++)
            {
                // The shift binds after the addition, so the whole alpha moves into the top byte.
                // With shadowSize 3, rings 0 to 3 get alphas 0x80, 0x5A, 0x35 and 0x10, and ring k
                // lies shadowSize - k pixels in from the buffer edge.
                int c = shadowAlphaOuter + ((shadowAlphaInner - shadowAlphaOuter) * (shadowSize - k)) / shadowSize << 24;

                for (int i = 0; i < w; i++)
                {
                    // Ring k's top row is shadowSize - k, and its bottom row mirrors it at h - 1 -
                    // (shadowSize - k).
                    shadow[i + (shadowSize - k) * w] = c;
                    shadow[i + (k - shadowSize + h - 1) * w] = c;
                }
                for (int j = 0; j < h; j++)
                {
                    shadow[j * w + (shadowSize - k)] = c;
                    shadow[j * w + w - (shadowSize - k)] = c;
                }
            }
        }
    }

    public void paintShadow(final Graphics g, final int ox, final int oy)
    {

        // Draws the same fading rings as buildShadow through fillColorStrip, one strip per side
        // per ring. Each ring is k pixels farther out, and ring 0 is the darkest.
        for (int k = 0; k <= shadowSize; k++)
        {
            int c = shadowAlphaOuter + ((shadowAlphaInner - shadowAlphaOuter) * (shadowSize - k)) / shadowSize << 24;
            GradientPainter.fillColorStrip(g, ox + x + width + 1 + k, oy + y - k, height + k * 2 + 1, false, c);
            GradientPainter.fillColorStrip(g, ox + x - 1 - k, oy + y - k - 1, height + k * 2 + 1, false, c);

            GradientPainter.fillColorStrip(g, ox + x - k, oy + y - 1 - k, width + k * 2 + 1, true, c);
            GradientPainter.fillColorStrip(g, ox + x - k - 1, oy + y + height + 1 + k, width + k * 2 + 1, true, c);
        }

    }

    /**
     * Sizes the menu to its items within limit, leaving room for the shadow, and returns true when
     * height had to be cut so the list scrolls. The shadow is rebuilt only when width or height
     * changed.
     */
    public boolean layout(int limit)
    {
        int oldWidth = width;
        int oldHeight = height;

        itemHeight = TextLayout.lineHeight + Theme.padding * 2;

        // The extra pixel is for the bottom border line.
        height = itemHeight * items.size() + 1;
        width = 0;

        for (int i = 0; i < items.size(); i++)
        {
            int iconWidth = 0;

            if (((MenuItem) items.elementAt(i)).iconId != 0)
            {
                try
                {
                    // If getStrip yields null, the NullPointerException is caught and iconWidth
                    // stays 0.
                    iconWidth = IconRenderer.getStrip(((MenuItem) items.elementAt(i)).iconId).size + Theme.padding;
                } catch (NullPointerException e)
                {
                }
            }

            // A row's width is its text plus padding on both sides, 4 border pixels, the submenu
            // marker with padding when the item has sub-items, and the icon. width keeps the
            // widest row.
            if (TextLayout.textWidth(((MenuItem) items.elementAt(i)).texts[0]) + Theme.padding * 2 + 2 + 2 + (((MenuItem) items.elementAt(i)).isEmpty() ? 0 : popupImage.getWidth() + Theme.padding) + iconWidth > width)
            {
                width = TextLayout.textWidth(((MenuItem) items.elementAt(i)).texts[0]) + Theme.padding * 2 + 4 + (((MenuItem) items.elementAt(i)).isEmpty() ? 0 : popupImage.getWidth() + Theme.padding) + iconWidth;
            }
        }

        /* Limit height */
        if (height + shadowSize > limit)
        {
            // Height becomes the whole rows that fit beside the shadow: limit 100, shadowSize 3
            // and itemHeight 18 give 97 / 18 = 5 rows, or 90 pixels.
            height = itemHeight * ((limit - shadowSize) / itemHeight);
            // Adds room for the scroll bar, which paintItems also sizes from Theme.scrollBarWidth.
            width += Theme.scrollBarWidth;

            if (oldWidth != width || oldHeight != height)
            {
                buildShadow();
            }

            return true;
        } else if (oldWidth != width || oldHeight != height)
        {
            buildShadow();
            return false;
        }

        return false;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Arrow keys wrap between the first and last item and move scrollOffset just far enough to
     * keep the selected row in view.
     */
    public void keyPressed(int keyCode)
    {
        if (items.isEmpty())
        {
            selected = -1;
            return;
        }

        if (AppContext.translateKey(keyCode) == Canvas.UP)
        {
            if (selected == 0)
            {
                selected = items.size() - 1;
                // Scrolls to the end: the full list height minus the view height plus the border
                // pixel, but never below 0.
                scrollOffset = itemHeight * items.size() - height + 1;

                if (scrollOffset < 0)
                {
                    scrollOffset = 0;
                }

                return;
            }

            selected--;

            // Scrolls up only when the newly selected row's top is above the view.
            if (scrollOffset > selected * itemHeight)
            {
                scrollOffset = selected * itemHeight;
            }
        }

        if (AppContext.translateKey(keyCode) == Canvas.DOWN)
        {
            if (selected == items.size() - 1)
            {
                selected = 0;
                scrollOffset = 0;
                return;
            }

            selected++;

            // Scrolls down so the row's bottom is in view. With itemHeight 18, height 91 and
            // scrollOffset 0, selecting item 5 needs 109 pixels, so scrollOffset becomes 6 * 18 -
            // 91 + 1 = 18.
            if (scrollOffset + height < (selected + 1) * itemHeight + 1)
            {
                scrollOffset = (selected + 1) * itemHeight - height + 1;
            }
        }
    }

    public boolean keyReleased(int keyCode)
    {
        return false;
    }

    public void keyRepeated(int keyCode)
    {
        // Holding a key keeps moving the selection, as if it were pressed again.
        keyPressed(keyCode);
    }

    public void pointerPressed(int xRel, int yRel)
    {
        // Cleared on every press, so a press on an item and release with no drag in between
        // activates it.
        dragged = false;

        if (items.isEmpty())
        {
            selected = -1;
            return;
        }

        // xRel and yRel are compared with x and y directly, so they share the menu's coordinate
        // space.
        if (xRel >= x && yRel >= y && xRel <= x + width && yRel <= y + height)
        {
            // A press over the scroll bar starts a thumb drag and leaves the selection as it is.
            if (xRel > x + width - scrollBarWidth)
            {
                draggingScrollBar = true;
                return;
            } else
            {
                draggingScrollBar = false;
            }

            if ((-y + scrollOffset + yRel) / itemHeight == selected)
            {
                return;
            }

            // The row under the pointer, counted from the list top: y 10, scrollOffset 36, yRel 50
            // and itemHeight 18 give (-10 + 36 + 50) / 18 = row 4. A press below the last item
            // selects the last one.
            selected = (-y + scrollOffset + yRel) / itemHeight;

            if (selected > items.size() - 1)
            {
                selected = items.size() - 1;
            }
        }

    }

    public void pointerReleased(int xRel, int yRel, boolean cancelled)
    {
        // A cancelled release activates no item.
        if (cancelled)
        {
            return;
        }

        // Activates only after a press and release with no drag and not on the scroll bar. An item
        // with no sub-items also clears the three InputBar open flags, so inputBar must be set by
        // then.
        if (!dragged && !draggingScrollBar && selected != -1 && selected < items.size())
        {
            ((MenuItem) items.elementAt(selected)).onActivate();

            if (((MenuItem) items.elementAt(selected)).isEmpty())
            {
                inputBar.leftOpen = false;
                inputBar.rightOpen = false;
                inputBar.centerOpen = false;
            }
        }

        dragged = false;
        dragStart = -1;
    }

    /**
     * Returns true when the drag only starts or leaves scrollOffset within range, and false when
     * the offset had to be clamped.
     */
    public boolean pointerDragged(int xRel, int yRel)
    {
        dragged = true;

        if (items.isEmpty())
        {
            selected = -1;
            return false;
        }

        if (draggingScrollBar)
        {
            // Centres the thumb on the pointer, then scales the thumb position back to list
            // pixels. yRel - y of 60, thumbHeight 45, height 90 and a 180-pixel list give thumbY
            // 38 and scrollOffset 76.
            thumbY = yRel - y - thumbHeight / 2;
            scrollOffset = thumbY * (items.size() * itemHeight) / height;

            // The offset is held between 0 and the list height minus the view height plus one, the
            // same end position the UP key wraps to.
            if (scrollOffset < 0)
            {
                scrollOffset = 0;
            } else if (scrollOffset > items.size() * itemHeight - height + 1)
            {
                scrollOffset = items.size() * itemHeight - height + 1;
            } else
            {
                return true;
            }

            return false;
        }

        // Dragging the content scrolls only while a scroll bar is shown.
        if (scrollBarWidth > 0)
        {
            // The first drag event only records the anchor. Later events scroll by the distance
            // moved, so dragging up 10 pixels raises scrollOffset by 10.
            if (dragStart == -1)
            {
                dragStart = scrollOffset + yRel;
                return true;
            }

            scrollOffset = dragStart - yRel;

            if (scrollOffset < 0)
            {
                scrollOffset = 0;
            } else if (scrollOffset > items.size() * itemHeight - height + 1)
            {
                scrollOffset = items.size() * itemHeight - height + 1;
            } else
            {
                return true;
            }

            return false;
        }

        return true;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Changes the global Theme.scrollBarWidth, which sets the scroll bar width for every menu.
     */
    public void setWideScrollBars(boolean wide)
    {
        if (wide)
        {
            Theme.scrollBarWidth = 15;
        } else
        {
            Theme.scrollBarWidth = 5;
        }

    }
}
