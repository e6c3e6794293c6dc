/*
 * Lays out FormItem rows top to bottom with 1-pixel gaps, paints those that overlap the viewport
 * plus a proportional scrollbar, and routes keys and touches to the focused row. paint is the
 * pivot: it positions rows in absolute coordinates, settles which row holds focus, and records
 * firstVisible, lastVisible, contentHeight and the thumb geometry. The key, pointer and lookup
 * methods and ScrollAnimator then act on that last painted state. UP and DOWN move focus to the
 * next visible focusable row or scroll by one line; dragging the content or the scrollbar sets
 * scrollOffset directly.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of FormItem rows with touch and key scrolling, a scrollbar, and optional animated
 * rows.
 */
public class ScrollPanel extends Widget {
    public String name = null;
    public Vector items = null;
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    /**
     * Pixels of content scrolled above the panel's top edge; dragging clamps it to
     * 0..contentHeight - height.
     */
    public int scrollOffset = 0;
    /**
     * Distance for a plain UP/DOWN scroll; the constructor sets it to one text line.
     */
    public int scrollStep = 10;
    public int doubleTapMillis = 500;
    /**
     * -1 when no content drag is active; otherwise scrollOffset + pointer y at drag start.
     * ScrollAnimator pauses while it is not -1.
     */
    public int dragStartY = -1;
    /**
     * Set by a press in the scrollbar strip and cleared only by a later press inside the content
     * area.
     */
    public boolean draggingScrollbar = false;
    /**
     * Scratch reference shared by paint, the scroll methods and the lookups, each of which
     * overwrites it; scrollUp and scrollDown also use it as a flag after their loops.
     */
    private FormItem row;
    /**
     * Range of rows found by the last paint; package-visible so ScrollAnimator can read it.
     */
    int firstVisible = 0;
    int lastVisible = 0;
    /**
     * Row under the current touch; cleared once a drag starts or the pointer is released.
     */
    public FormItem pressed;
    public Thread animator = null;
    // >= 0: index to select on next paint, -1: pick the first active item, -2: selection already applied
    private int pendingSelect = -1;
    /**
     * Index paint last focused or kept focused; the scroll and touch methods here do not update
     * it.
     */
    public int selectedIndex = -1;
    public CommandListener listener = null;
    /**
     * Time of the last counted press, for double-tap detection.
     */
    public long lastPressTime = 0L;

    /**
     * The animator thread starts only when animate is true and Smiles.animationPhase is 0, and it
     * runs at minimum priority.
     */
    public ScrollPanel(ComposedScreen screen, boolean animate) {
        items = new Vector();
        scrollStep = TextLayout.lineHeight;
        if (animate && Smiles.animationPhase == 0) {
            animator = new ScrollAnimator(this, screen);
            animator.setPriority(Thread.MIN_PRIORITY);
            animator.start();
        }
    }

    public void paint(Graphics g, int dx, int dy) {
        g.setFont(Theme.defaultFont);
        g.setColor(colorWhite);
        g.fillRect(dx + x, dy + y, width, height);
        firstVisible = -1;
        lastVisible = -1;
        // rowOffset accumulates each row's top, measured from the top of the content.
        rowOffset = 0;

        int index = 0;
        while (index < items.size()) {
            row = (FormItem) items.elementAt(index);
            // The row width leaves room for the scrollbar strip plus 2 pixels.
            row.setSize(width - Theme.scrollBarWidth - 2, row.getHeight());
            // Rows get absolute screen coordinates, shifted up by scrollOffset; findItemAt later
            // compares pointer positions against these.
            row.setPosition(dx + x, dy + y + rowOffset - scrollOffset);

            // With a requested index, only that row keeps focus, and only if it is focusable;
            // otherwise every row loses focus. Either way pendingSelect resets to -1 after the
            // loop.
            if (pendingSelect >= 0) {
                if (index == pendingSelect && row.isFocusable()) {
                    row.setFocused(true);
                    selectedIndex = index;
                    pendingSelect = -2;
                } else {
                    row.setFocused(false);
                }
            } else if (pendingSelect == -2) {
                row.setFocused(false);
            } else if (pendingSelect == -1) {
                // Mode -1 keeps only the first focused, focusable row: its index becomes
                // pendingSelect, so every later row falls into the branch above and is unfocused.
                if (row.isFocused() && row.isFocusable()) {
                    pendingSelect = index;
                    selectedIndex = index;
                } else {
                    row.setFocused(false);
                }
            }

            // A row is drawn when its span overlaps the viewport. For example, with scrollOffset
            // 50 and height 100, a row at offset 40 of height 20 gives 10 > 0 and -10 < 100, so
            // its lower half shows.
            if (rowOffset + row.getHeight() - scrollOffset > 0 && rowOffset - scrollOffset < height) {
                if (firstVisible == -1) {
                    firstVisible = index;
                }
                row.paint(g);
            } else if (firstVisible >= 0 && lastVisible == -1) {
                lastVisible = index;
                if (row instanceof CellRow) {
                    ((CellRow) row).smiles.removeAllElements();
                }
            } else if (row instanceof CellRow) {
                ((CellRow) row).smiles.removeAllElements();
            }

            // Each row adds its height plus a 1-pixel gap; three rows of height 20 give
            // contentHeight 63.
            rowOffset += row.getHeight() + 1;
            ++index;
        }

        // Back to mode -1, so the next paint keeps whichever row is focused unless
        // setPendingSelect is called again.
        pendingSelect = -1;
        contentHeight = rowOffset;
        // When no row followed the visible run (the view reaches the last item, or nothing was
        // visible), the range ends at the last item.
        if (lastVisible == -1) {
            lastVisible = items.size() - 1;
        }

        if (Theme.scrollBarWidth > 0 && !items.isEmpty()) {
            g.setColor(colorTrack);
            g.fillRect(dx + x + width - Theme.scrollBarWidth, dy + y, Theme.scrollBarWidth, height);

            if (contentHeight > height) {
                // Integer proportion; with height 100, contentHeight 400 and scrollOffset 150,
                // thumbY is 37 and thumbHeight is 25. pointerDragged reuses both values.
                thumbY = height * scrollOffset / contentHeight;
                thumbHeight = height * height / contentHeight;
                GradientPainter.fillHorizontalGradient(g, dx + x + width - Theme.scrollBarWidth, dy + y + thumbY, Theme.scrollBarWidth, thumbHeight, colorThumbFill, colorThumbBorder);
                // The three grip lines sit 2 pixels apart around the thumb's middle, so they only
                // fit on thumbs taller than 6.
                if (thumbHeight > 6) {
                    g.setColor(colorGripFill);
                    g.fillRect(dx + x + width - Theme.scrollBarWidth + 1, dy + y + thumbY + thumbHeight / 2 - 1, Theme.scrollBarWidth - 2, 5);
                    g.setColor(colorGripDark);
                    g.drawLine(dx + x + width - Theme.scrollBarWidth + 1, dy + y + thumbY + thumbHeight / 2 - 2, dx + x + width - 2, dy + y + thumbY + thumbHeight / 2 - 2);
                    g.drawLine(dx + x + width - Theme.scrollBarWidth + 1, dy + y + thumbY + thumbHeight / 2, dx + x + width - 2, dy + y + thumbY + thumbHeight / 2);
                    g.drawLine(dx + x + width - Theme.scrollBarWidth + 1, dy + y + thumbY + thumbHeight / 2 + 2, dx + x + width - 2, dy + y + thumbY + thumbHeight / 2 + 2);
                }
            }

            g.setColor(colorOutline);
            // Drawn even when the content fits, where the min keeps the outline inside the panel.
            // For non-negative row heights, contentHeight is at least 1 here because items is
            // non-empty.
            g.drawRect(dx + x + width - Theme.scrollBarWidth - 1, dy + y + height * scrollOffset / contentHeight, Theme.scrollBarWidth, Math.min(height - 1, height * height / contentHeight));
            g.drawLine(dx + x + width - Theme.scrollBarWidth - 1, dy + y, dx + x + width - Theme.scrollBarWidth - 1, dy + y + height - 1);
        }
    }

    public void release() {
    }

    public void setPosition(int dx, int dy) {
        x = dx;
        y = dy;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * On an empty list with a listener, only FIRE gets through, and it reaches the listener with a
     * null row.
     */
    public void keyPressed(int keyCode) {
        if (items.isEmpty()) {
            if (AppContext.translateKey(keyCode) != Canvas.FIRE) {
                if (listener != null) {
                    return;
                }
            }
        }

        if (AppContext.translateKey(keyCode) == Canvas.UP) {
            scrollUp();
        } else if (AppContext.translateKey(keyCode) == Canvas.DOWN) {
            scrollDown();
        } else {
            if (!items.isEmpty()) {
                row = findSelectable();
            } else {
                row = null;
            }

            // FIRE notifies the listener with the focused visible row, or null, before that row
            // receives the key itself.
            if (AppContext.translateKey(keyCode) == Canvas.FIRE && listener != null) {
                listener.onCommand(row);
            }

            if (row != null) {
                row.keyPressed(keyCode);
            }
        }
    }

    public boolean keyReleased(int keyCode) {
        if (items.isEmpty()) {
            return false;
        }

        // UP and DOWN belong to scrolling, so only other keys go to the focused row.
        if (AppContext.translateKey(keyCode) != Canvas.UP && AppContext.translateKey(keyCode) != Canvas.DOWN) {
            row = findSelectable();
            if (row != null) {
                return row.keyReleased(keyCode);
            }
        }

        return false;
    }

    public void keyRepeated(int keyCode) {
        if (items.isEmpty()) {
            return;
        }

        if (AppContext.translateKey(keyCode) == Canvas.UP) {
            scrollUp();
        } else if (AppContext.translateKey(keyCode) == Canvas.DOWN) {
            scrollDown();
        } else {
            row = findSelectable();
            if (row != null) {
                row.keyRepeated(keyCode);
            }
        }
    }

    /**
     * On an empty list a double tap calls the listener with null, since pressed was just cleared.
     */
    public void pointerPressed(int dx, int dy) {
        pressed = null;
        if (items.isEmpty()) {
            long now = System.currentTimeMillis();
            // Two presses within doubleTapMillis count as selecting; lastPressTime is zeroed so a
            // third press is not a second double tap.
            if (now - lastPressTime <= doubleTapMillis) {
                if (listener != null) {
                    listener.onCommand(pressed);
                }

                lastPressTime = 0L;
            }
        } else {
            // Presses outside the panel return early and leave lastPressTime unchanged.
            if (dx < x || dy < y || dx > x + width || dy > y + height) {
                return;
            }

            // A press in the scrollbar strip starts a thumb drag and is not passed to any row or
            // counted as a tap.
            if (dx > x + width - Theme.scrollBarWidth) {
                draggingScrollbar = true;
                return;
            }

            draggingScrollbar = false;
            // findItemAt also moves focus to the touched row. If this press follows the previous
            // one within doubleTapMillis, the listener receives that row before the row gets the
            // press.
            pressed = findItemAt(dx, dy);
            long now = System.currentTimeMillis();
            if (now - lastPressTime <= doubleTapMillis) {
                if (listener != null) {
                    listener.onCommand(pressed);
                }

                lastPressTime = 0L;
            }

            if (pressed != null) {
                pressed.pointerPressed(dx, dy);
            }
        }

        lastPressTime = System.currentTimeMillis();
    }

    /**
     * Resetting dragStartY ends a content drag and lets ScrollAnimator resume; the release reaches
     * the row only if no drag cleared pressed.
     */
    public void pointerReleased(int dx, int dy, boolean cancelled) {
        dragStartY = -1;
        if (!items.isEmpty()) {
            if (pressed != null) {
                pressed.pointerReleased(dx, dy, cancelled);
                pressed = null;
            }
        }
    }

    /**
     * Any drag cancels a pending double tap and passes one drag event to the pressed row, which
     * then loses the release. The method returns false when the list is empty, when content is
     * shorter than the panel, or when the offset was clamped at an end.
     */
    public boolean pointerDragged(int dx, int dy) {
        lastPressTime = 0L;
        if (pressed != null) {
            pressed.pointerDragged(dx, dy);
            pressed = null;
        }

        if (!items.isEmpty()) {
            if (contentHeight >= height) {
                if (draggingScrollbar) {
                    // The thumb's centre follows the pointer: with y 20, height 100, contentHeight
                    // 400, thumbHeight 25 and dy 70, thumbY is 38 and scrollOffset is 152.
                    thumbY = dy - y - thumbHeight / 2;
                    scrollOffset = thumbY * contentHeight / height;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                        return false;
                    } else if (scrollOffset > contentHeight - height) {
                        scrollOffset = contentHeight - height;
                        return false;
                    }

                    return true;
                }

                if (contentHeight > height) {
                    if (dragStartY == -1) {
                        // The first drag event only stores the anchor. With scrollOffset 50 and dy
                        // 200 the anchor is 250, and a later dy of 180 sets scrollOffset to 70, so
                        // the content follows the finger.
                        dragStartY = scrollOffset + dy;
                        return true;
                    } else {
                        scrollOffset = dragStartY - dy;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                            return false;
                        } else if (scrollOffset > contentHeight - height) {
                            scrollOffset = contentHeight - height;
                            return false;
                        }

                        return true;
                    }
                } else {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWideScrollBars(boolean wide) {
        if (wide) {
            // Theme.scrollBarWidth is static, so this widens the scroll bar of every panel.
            Theme.scrollBarWidth = 15;
        } else {
            Theme.scrollBarWidth = 5;
        }
    }

    /**
     * Thumb geometry is set by paint only when content is taller than the panel.
     */
    private int thumbY;
    private int thumbHeight;
    private int rowOffset = 0;

    /**
     * With no focused row, or when the next focusable row is not visible, this only steps down by
     * scrollStep.
     */
    public void scrollDown() {
        if (items.isEmpty()) {
            return;
        }

        int previousIndex = -1;
        int index = 0;
        // The scan stops at lastVisible, so focus never jumps to a row beyond the last painted
        // range.
        while (index <= lastVisible) {
            row = (FormItem) items.elementAt(index);
            if (row.isFocusable()) {
                if (row.isFocused()) {
                    previousIndex = index;
                } else if (previousIndex != -1) {
                    if (index >= firstVisible && index <= lastVisible && row.getY() <= y + height) {
                        row.setFocused(true);
                        int adjust = 0;
                        if (row.getY() + row.getHeight() > y + height) {
                            if (row.getHeight() > height) {
                                adjust = height - row.getHeight() - 1;
                            }

                            // Scrolls so the row's bottom lands 1 pixel above the panel's bottom:
                            // with y 20, height 100, a row at 110 of height 20 adds 11. A row
                            // taller than the panel gets its top aligned instead: a 150-pixel row
                            // at 100 adds 131 - 51 = 80.
                            scrollOffset = scrollOffset + row.getY() + row.getHeight() + 1 - y - height + adjust;
                        }

                        row = (FormItem) items.elementAt(previousIndex);
                        row.setFocused(false);
                        // A null row tells the code after the loop that focus moved.
                        row = null;
                        break;
                    }
                    break;
                }
            }
            ++index;
        }

        // No next item could take the focus: scroll by a step instead
        if (row != null) {
            if (contentHeight > height) {
                // Steps by scrollStep, or by less at the end: with contentHeight 300, height 100,
                // scrollOffset 195 and step 12, it adds 5 and stops at 200.
                scrollOffset = scrollOffset + (contentHeight - height - scrollOffset > scrollStep ? scrollStep : contentHeight - height - scrollOffset);
            }
        }
    }

    public void scrollUp() {
        if (items.isEmpty()) {
            return;
        }

        int previousIndex = -1;
        int index = items.size() - 1;
        // The scan runs from the last item upward, so the first focused row found sets
        // previousIndex and the next focusable row above it is the candidate.
        while (index >= firstVisible) {
            row = (FormItem) items.elementAt(index);
            if (row.isFocusable()) {
                if (row.isFocused()) {
                    previousIndex = index;
                } else if (previousIndex != -1) {
                    if (index >= firstVisible && index <= lastVisible) {
                        row.setFocused(true);
                        int adjust = 0;
                        if (row.getY() - y < 0) {
                            if (row.getHeight() > height) {
                                adjust = height - row.getHeight() - 1;
                            }
                            // Brings the row's top to the panel's top: y 20 and row at 5 subtract
                            // 15. For a 150-pixel row in a 100-pixel panel, adjust is -51, so the
                            // offset grows by 36 and the row's bottom sits 1 pixel above the
                            // panel's bottom.
                            scrollOffset = scrollOffset - (y - row.getY() + adjust);
                        }

                        row = (FormItem) items.elementAt(previousIndex);
                        row.setFocused(false);
                        row = null;
                        break;
                    }
                    break;
                }
            }

            --index;
        }

        // No previous item could take the focus: scroll by a step instead
        if (row != null) {
            if (contentHeight > height) {
                // Steps up by scrollStep, or by whatever remains, stopping at 0.
                scrollOffset = scrollOffset - (scrollOffset > scrollStep ? scrollStep : scrollOffset);
            }
        }
    }

    /**
     * Only rows in the last painted range are searched, so a focused row that has scrolled out of
     * view gives null.
     */
    public FormItem findSelectable() {
        int index = firstVisible;
        while (index <= lastVisible && index < items.size()) {
            row = (FormItem) items.elementAt(index);
            if (row.isFocusable()) {
                if (row.isFocused()) {
                    return row;
                }
            }

            ++index;
        }

        return null;
    }

    /**
     * Edges are inclusive, and the coordinates are the absolute ones paint assigned. Rows that are
     * not focusable never match, so a touch on them gives null.
     */
    public FormItem findItemAt(int dx, int dy) {
        int index = firstVisible;
        while (index <= lastVisible) {
            row = (FormItem) items.elementAt(index);
            if (row.isFocusable()) {
                if (row.getX() <= dx && row.getX() + row.getWidth() >= dx && row.getY() <= dy && row.getY() + row.getHeight() >= dy) {
                    if (!row.isFocused()) {
                        // Focus is cleared on every other item, including rows out of view, so
                        // only the touched row stays focused.
                        int other = 0;
                        while (other < items.size()) {
                            if (other != index) {
                                row = (FormItem) items.elementAt(other);
                                row.setFocused(false);
                            }

                            ++other;
                        }

                        row = (FormItem) items.elementAt(index);
                        if (!row.isFocused()) {
                            row.setFocused(true);
                        }

                        return row;
                    }

                    return row;
                }
            }

            ++index;
        }

        return null;
    }

    /**
     * Setting parent makes the row's invalidate calls reach this panel; all three mutators then
     * invalidate the panel itself.
     */
    public void addItem(FormItem item) {
        items.addElement(item);
        item.parent = this;
        invalidate();
    }

    public void insertItem(FormItem item, int pos) {
        items.insertElementAt(item, pos);
        item.parent = this;
        invalidate();
    }

    public void removeItem(FormItem item) {
        items.removeElement(item);
        item.parent = null;
        invalidate();
    }

    /**
     * Applied on the next paint; if that row is not focusable, no row ends up focused.
     */
    public void setPendingSelect(int index) {
        pendingSelect = index;
        invalidate();
    }

    public static int colorDarkGray = 5592405;
    public static int colorWhite = 16777215;
    public static int colorLightFrame = 14540253;
    public static int colorLightPanel = 14540287;
    public static int colorShadow = 12298990;
    public static int colorLightGray = 13421806;
    public static int colorMidGray = 11184844;
    public static int colorWhiteAlt = 16777215;
    public static int colorOffWhite = 16249847;
    /**
     * Scrollbar colours that paint reads on every repaint; they are static, so a change applies to
     * every panel.
     */
    public static int colorTrack = 16777215;
    public static int colorThumbFill = 14540253;
    public static int colorThumbBorder = 11184810;
    public static int colorOutline = 11184810;
    public static int colorGripDark = 8947848;
    public static int colorGripFill = 14540253;
    /**
     * Total content height including the 1-pixel gaps, set by paint; it is 0 before the first
     * paint, so dragging does nothing until then.
     */
    public int contentHeight;
}
