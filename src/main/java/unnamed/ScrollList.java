/*
 * A vertically scrolling list widget that reads rows from an ItemSource or from its own Vector,
 * tracks one selection and a pixel scroll offset, and paints only the rows that offset makes
 * visible. Edits (insertItem, removeItem, setItem, clear) adjust the selection and offset, then
 * ask isLayoutChanged and updateScrollbar whether a repaint is needed. paint keeps a window of
 * RowBuffer images starting at cachedFirstVisible, and updateCache shifts those buffers when
 * scrolling or edits move rows, so unchanged text is not redrawn. Key and pointer handlers move
 * the selection or offset through scrollWithBounds, which clamps the offset, and activateSelected
 * notifies the item and list listeners.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ScrollList extends Widget {

    public String		name			= null;

    /**
     * When non-null, every read and edit goes to this source and items is ignored.
     */
    public ItemSource	source;

    /**
     * Backing store used only when source is null.
     */
    public Vector		items			= null;

    /**
     * Number of text lines per row; each line has its own RowBuffer image and adds lineHeight plus
     * padding to rowHeight.
     */
    protected int		columns			= 1;

    public int			x				= 0, y = 0, width = 0, height = 0;

    /**
     * Pixel distance from the top of row 0 to the top of the viewport; it can go negative or past
     * the end by the overscroll allowance.
     */
    public int			scrollOffset	= 0;

    /**
     * -1 means no selection; applySelection clamps any larger value to getCount() - 1.
     */
    public int			selectedIndex	= -1;

    /**
     * Kept in step with selectedIndex by applySelection and setItem.
     */
    public ListItem		selectedItem	= null;

    public CommandListener	listener	= null;

    /**
     * Index of the first, possibly partial, visible row, recomputed in paint and used to index
     * rowCache.
     */
    public int			firstVisible	= 0;

    /**
     * Holds scrollOffset plus pointer y at press time, or -1 when no drag is anchored;
     * pointerDragged sets the offset to dragStartY - y + dragDelta.
     */
    public int			dragStartY		= -1;								// uses
                                                                            // scroll
                                                                            // offset

    public int			dragDelta;

    /**
     * Pixels reserved at the right edge; 0 means paint draws no scrollbar.
     */
    public int			scrollBarWidth	= 0;

    /**
     * True while a press that began on the scrollbar is held, so drags jump the offset to the
     * pointer position.
     */
    public boolean		pressingScrollbar = false;

    /**
     * While true, pointerReleased does not activate the row; cleared by keyReleased and reloaded
     * from AppContext on release.
     */
    private boolean		highlightOn		= false;

    /**
     * Set by any drag event so a release after movement is not treated as a tap.
     */
    private boolean		pointerHandled	= false;

    /**
     * True between press and release; insert and remove then shift scrollOffset along with the
     * moved rows.
     */
    private boolean		dragging		= false;

    /**
     * True when the press itself changed the selection; with dragEnabled this stops the release
     * from also activating it.
     */
    private boolean		selectedByPointer = false;

    /**
     * These colours are static, so changing one affects every list's paint.
     */
    public static int	highlightTextColor	= 0x555555;

    public static int	textColor			= 0x807E7E;

    public static int	backgroundColor		= 0xFFFFFF;

    public static int	dividerColor		= 0xDDDDDD;

    public static int	selectionStartColor	= 0xDDDDFF;

    public static int	selectionEndColor	= 0xBBAAEE;

    public static int	selectionLineColor	= 0xccccee;

    public static int	selectionBottomColor = 0xaaaacc;

    public static int	altRowColorStart	= 0xffffff;

    public static int	altRowColorEnd		= 0xF7F3F7;

    public static int	scrollTrackColor	= 0xffffff;

    public static int	scrollThumbStartColor = 0xdddddd;

    public static int	scrollThumbEndColor	= 0xaaaaaa;

    public static int	scrollBorderColor	= 0xaaaaaa;

    public static int	scrollLineColor		= 0x888888;

    public static int	scrollGripColor		= 0xdddddd;

    /**
     * Row height in pixels, derived by init from columns.
     */
    public int			rowHeight;

    /**
     * Extra scroll allowed past either end as a percentage of height; scrollWithBounds converts it
     * to pixels.
     */
    public double		overscrollPercent	= 0.0;

    /**
     * When true, scrollWithBounds keeps at least one row on screen at each end of the range.
     */
    public boolean		fixedBounds			= false;

    /**
     * Blocks activation on pointer release while true.
     */
    public boolean		pointerLocked		= false;

    /**
     * Mode 1 makes insertions and removals above the selection shift scrollOffset; mode 2 pins the
     * offset at 0 while all rows fit and shifts on removal only while rows overflow.
     */
    public byte			layoutMode			= 0;

    /**
     * When true, a tap that changed the selection does not also activate the row.
     */
    public boolean		dragEnabled			= false;

    /**
     * Thumb position and height relative to the list top, recomputed by updateScrollbar.
     */
    private int			scrollThumbY;

    private int			scrollThumbHeight;

    /**
     * Set when a removal in mode 2 resets the offset, so the next drag event is ignored; cleared
     * on every press.
     */
    private boolean		suppressNext		= false;

    /**
     * Row index that rowCache[0] currently represents; updateCache shifts buffers by its
     * difference from firstVisible.
     */
    public int			cachedFirstVisible	= 0;

    /**
     * Holds height / rowHeight + 2 row buffers, created lazily in updateCache and dropped by
     * release.
     */
    private RowBuffer[]	rowCache;

    private boolean		cacheEnabled		= true;

    public ScrollList() {

        init();
    }

    /**
     * columns must be set before init, because rowHeight is derived from it.
     */
    public ScrollList(int colCount) {

        columns = colCount;
        init();
    }

    public ScrollList(ItemSource source) {

        init();
        this.source = source;
    }

    /**
     * One lineHeight per column plus padding above, between and below; for example 2 columns give
     * 2 * lineHeight + 3 * padding.
     */
    protected void init() {

        items = new Vector();
        rowHeight = TextLayout.lineHeight * columns + Theme.padding * (columns + 1);
    }

    public void setCacheEnabled(boolean enabled) {

        // updateCache returns early while caching is off, so buffers are not shifted; marking them
        // stale now keeps them from being reused at the wrong rows once caching is turned back on.
        if (cacheEnabled && !enabled && rowCache != null) {
            for (int i = 0; i < rowCache.length; i++)
                rowCache[i].valid = false;
        }
        cacheEnabled = enabled;
    }

    public void addItem(ListItem item, int index) {

        insertItem(item, index);
    }

    public void insertItem(Object item, int index) {

        if (source != null)
            source.insertItem(item, index);
        else
            items.insertElementAt(item, index);
        // The old offset and selection are kept so isLayoutChanged can compare viewports and
        // dragDelta can absorb the shift.
        int oldScroll = scrollOffset;
        int origSelected = selectedIndex;
        // An insert at or above the selection pushes the selected row down one; in mode 1 or
        // mid-drag the offset also moves one row so the same content stays in view.
        if (index <= selectedIndex) {
            applySelection(selectedIndex + 1, false);
            if (layoutMode == 1 || dragging)
                scrollOffset += rowHeight;
        }
        // Clamp to the scroll range, narrowing it around the selection only when fixedBounds is
        // set.
        scrollWithBounds(fixedBounds, false);
        // An ongoing drag computes offset = dragStartY - y + dragDelta, so adding the offset
        // change here keeps the drag anchored to the content.
        dragDelta -= oldScroll - scrollOffset;
        // Integer.MAX_VALUE stands for no removal, both here and in updateCache.
        boolean needsRefresh = isLayoutChanged(index, Integer.MAX_VALUE, oldScroll, origSelected);
        if (rowCache != null)
            updateCache(index, Integer.MAX_VALUE);
        // A moved or resized thumb also needs a repaint.
        if (updateScrollbar())
            needsRefresh = true;
        if (needsRefresh) {
            invalidate();
        }
    }

    public void removeItem(int index) {

        if (source != null)
            source.removeItem(index);
        else
            items.removeElementAt(index);
        int oldScroll = scrollOffset;
        int origSelected = selectedIndex;
        // Removing above the selection, or removing the selected last row (index now equals the
        // new count), moves the selection up one.
        if (index < selectedIndex || index == getCount() && index == selectedIndex) {
            applySelection(selectedIndex - 1, false);
            // getCount() is already the reduced count here, so mode 2 shifts only while the
            // remaining rows still overflow the viewport.
            if (layoutMode == 1 || layoutMode == 2 && getCount() > height / rowHeight || dragging)
                scrollOffset -= rowHeight;
        }
        boolean changedAll = false;
        // An empty list clears the selection and offset; in mode 2, once the remaining rows fit,
        // the offset snaps to 0 and the next drag event is ignored.
        if (getCount() == 0) {
            setSelectedIndex(-1);
            scrollOffset = 0;
            changedAll = true;
        } else if (layoutMode == 2 && getCount() <= height / rowHeight) {
            suppressNext = true;
            scrollOffset = 0;
            changedAll = true;
        }
        scrollWithBounds(fixedBounds, false);
        dragDelta -= oldScroll - scrollOffset;
        // A reset of the whole view forces a repaint without consulting isLayoutChanged.
        boolean needsRefresh = changedAll || isLayoutChanged(Integer.MAX_VALUE, index, oldScroll, origSelected);
        if (rowCache != null)
            updateCache(Integer.MAX_VALUE, index);
        if (updateScrollbar())
            needsRefresh = true;
        if (needsRefresh) {
            invalidate();
        }
    }

    public void setItem(Object item, int index) {

        if (source != null)
            source.setItem(item, index);
        else
            items.setElementAt(item, index);
        // Keep selectedItem pointing at the replacement object.
        if (selectedIndex == index)
            selectedItem = getItem(index);
        refreshItem(index);
    }

    public void clear() {

        // A source is emptied from the last index down, so each index passed to removeItem is
        // still in range.
        if (source != null)
            for (int i = source.getCount() - 1; i >= 0; i--)
                source.removeItem(i);
        else
            items.removeAllElements();
        scrollOffset = 0;
        setSelectedIndex(-1);
        // Every row changed, so buffers are marked stale instead of shifted.
        if (rowCache != null)
            for (int i = 0; i < rowCache.length; i++)
                rowCache[i].valid = false;
        invalidate();
    }

    public void refreshItem(int index) {

        // n is the row relative to the cache window, which covers height / rowHeight + 2 rows from
        // cachedFirstVisible.
        int n = index - cachedFirstVisible;
        int cacheLen = height / rowHeight + 2;
        if (rowCache != null && n >= 0 && n < cacheLen) {
            rowCache[n].valid = false;
        }
        // Back to an absolute index; repaint only if part of the row lies in the viewport, e.g.
        // rowHeight 16, offset 40, height 100 accepts rows 2 to 8.
        n += cachedFirstVisible;
        if (n * rowHeight > scrollOffset - rowHeight && n * rowHeight < scrollOffset + height) {
            invalidate();
        }
    }

    /**
     * Marks every buffer stale and repaints, so all visible row text is redrawn.
     */
    public void clearCache() {

        if (rowCache != null) {
            for (int i = 0; i < rowCache.length; i++)
                rowCache[i].valid = false;
        }
        invalidate();
    }

    private void drawItemText(boolean newImage, Graphics g, int x, int y, String text, String rightText, int iconOffset,
            boolean selectable) {

        // A null text is drawn as empty, and an empty rightText counts as absent so it reserves no
        // width.
        if (text == null)
            text = "";
        if (rightText != null && rightText.equals(""))
            rightText = null;
        int rightWidth = 0;
        String fittedText;
        // fitPrefix is given the width left after the scrollbar, icon and padding; a right text
        // also takes its own width and one more padding away from the left text.
        if (rightText != null) {
            rightWidth = TextLayout.textWidth(rightText);
            fittedText = TextLayout.fitPrefix(text, 0, width - scrollBarWidth - iconOffset - Theme.padding * 3 - 1 - rightWidth);
        } else {
            fittedText = TextLayout.fitPrefix(text, 0, width - scrollBarWidth - iconOffset - Theme.padding * 2 - 1);
        }
        // With newImage the target is a RowBuffer image, so drawing starts at its origin and the
        // whole clip is first cleared to the background.
        if (newImage) {
            x = 0;
            y = 0;
            g.setColor(backgroundColor);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        }
        g.setFont(Theme.defaultFont);
        g.setColor(selectable ? highlightTextColor : textColor);
        g.drawString(fittedText, x, y, Graphics.LEFT | Graphics.TOP);
        // The right text is placed so it ends at the same right margin as the row's usable area.
        if (rightText != null) {
            g.drawString(rightText, x + width - scrollBarWidth - Theme.padding * 2 - 1 - rightWidth - iconOffset, y,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    public void paint(Graphics g, int xo, int yo) {

        // firstVisible must be set before updateCache, which shifts buffers by its difference from
        // cachedFirstVisible.
        firstVisible = scrollOffset / rowHeight;
        // No edits are passed, so this call only realigns buffers to the current scroll position.
        updateCache(Integer.MAX_VALUE, Integer.MAX_VALUE);
        g.setFont(Theme.defaultFont);
        g.setColor(backgroundColor);
        g.fillRect(xo + x, yo + y, width - scrollBarWidth, height);
        int startIndex = firstVisible;
        if (startIndex < 0)
            startIndex = 0;
        // The extra row covers a partial row at the bottom; e.g. height 100, rowHeight 16,
        // firstVisible 3 gives rows 3 to 10, trimmed to the last item.
        int endIndex = firstVisible + height / rowHeight + 1;
        if (endIndex >= getCount())
            endIndex = getCount() - 1;
        for (int i = startIndex; i <= endIndex; i++) {
            // The selected row gets a gradient with top and bottom lines; other rows get a bottom
            // divider and, when enabled, the alternating gradient.
            if (i == selectedIndex) {
                GradientPainter.fillVerticalGradient(g, xo + x, yo + y + i * rowHeight - scrollOffset, width - 2
                        - scrollBarWidth - x, rowHeight, selectionStartColor, selectionEndColor);
                g.setColor(selectionLineColor);
                g.drawLine(xo + x, yo + y + i * rowHeight - scrollOffset, xo + x + width - 2 - 1 - scrollBarWidth + 1,
                        yo + y + i * rowHeight - scrollOffset);
                g.setColor(selectionBottomColor);
                g.drawLine(xo + x, yo + y + (i + 1) * rowHeight - scrollOffset, xo + x + width - 2 - 1 - scrollBarWidth
                        + 1, yo + y + (i + 1) * rowHeight - scrollOffset);
            } else {
                g.setColor(dividerColor);
                g.drawLine(xo + x, yo + y + (i + 1) * rowHeight - scrollOffset, xo + x + 1 + width - 2 - scrollBarWidth,
                        yo + y + (i + 1) * rowHeight - scrollOffset);
                // Only row 0 gets a top divider; other rows share the previous row's bottom line.
                if (i == 0) {
                    g.drawLine(xo + x, yo + y + i * rowHeight - scrollOffset, xo + x + 1 + width - 2 - scrollBarWidth,
                            yo + y + i * rowHeight - scrollOffset);
                }
                if (Settings.rowGradients) {
                    GradientPainter.fillVerticalGradient(g, xo + x, yo + y + i * rowHeight - scrollOffset + 1, 1 + width
                            - 2 - scrollBarWidth - x, rowHeight - 1, altRowColorStart, altRowColorEnd);
                }
            }
            if (i < getCount()) {
                ListItem item;
                // The cached item object is reused only while its buffer is valid; otherwise it is
                // fetched and remembered for later frames.
                if (cacheEnabled && rowCache[i - firstVisible].valid)
                    item = rowCache[i - firstVisible].cachedItem;
                else {
                    item = getItem(i);
                    if (cacheEnabled)
                        rowCache[i - firstVisible].cachedItem = item;
                }
                int iconOffset = 0;
                // drawCachedFrame's return value is used as the icon width, and a positive width
                // gets one padding of gap before the text.
                if (item.iconId != 0) {
                    iconOffset = IconRenderer.drawCachedFrame(g, item.iconId, item.iconIndex, xo + x + Theme.padding + 1,
                            yo + y + i * rowHeight - scrollOffset + rowHeight / 2 + 1, true);
                    if (iconOffset > 0) {
                        iconOffset += Theme.padding;
                    }
                }
                if (item.texts != null && item.texts.length != 0) {
                    // Read before the column loop, because drawing column 0 marks the buffer valid
                    // while later columns still need drawing.
                    boolean useCache = cacheEnabled && rowCache[i - firstVisible].valid;
                    String rightText = null;
                    // In single-column mode texts[1] is shown right-aligned on the same line
                    // instead of as a second line.
                    if (columns == 1)
                        if (item.texts.length > 1)
                            rightText = item.texts[1];
                    for (int j = 0; j < columns; j++) {
                        String text = item.texts.length > j ? item.texts[j] : null;
                        // A cached image carries its own background fill, so the selected row is
                        // drawn directly to keep its gradient visible.
                        if (i != selectedIndex && cacheEnabled) {
                            if (!useCache) {
                                drawItemText(true, rowCache[i - firstVisible].buffers[j].getGraphics(), 0, 0, text,
                                        rightText, iconOffset, item.selectable);
                                rowCache[i - firstVisible].valid = true;
                            }
                            // Line j sits j * (lineHeight + padding) below the row's top padding.
                            g.drawImage(rowCache[i - firstVisible].buffers[j], xo + x + Theme.padding + 1 + iconOffset, yo
                                    + y + i * rowHeight + j * (TextLayout.lineHeight + Theme.padding) - scrollOffset
                                    + Theme.padding + 1, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawItemText(false, g, xo + x + Theme.padding + 1 + iconOffset, yo + y + i * rowHeight + j
                                    * (TextLayout.lineHeight + Theme.padding) - scrollOffset + Theme.padding + 1, text, rightText,
                                    iconOffset, item.selectable);
                        }
                    }
                }
            }
        }
        // Draws the track, a separator line, the thumb gradient, a three-line grip when the thumb
        // is taller than 6 pixels, and a border around the thumb.
        if (scrollBarWidth > 0) {
            g.setColor(scrollTrackColor);
            g.fillRect(xo + x + width - scrollBarWidth, yo + y, scrollBarWidth, height);
            g.setColor(scrollBorderColor);
            g.drawLine(xo + x + width - scrollBarWidth - 1, yo + y, xo + x + width - scrollBarWidth - 1, yo + y + height
                    - 1);
            // Recomputed here so the thumb matches the offset just painted.
            updateScrollbar();
            GradientPainter.fillHorizontalGradient(g, xo + x + width - scrollBarWidth, yo + y + scrollThumbY,
                    scrollBarWidth, scrollThumbHeight - 1, scrollThumbStartColor, scrollThumbEndColor);
            if (scrollThumbHeight > 6) {
                g.setColor(scrollGripColor);
                g.fillRect(xo + x + width - scrollBarWidth + 1, yo + y + scrollThumbY + scrollThumbHeight / 2 - 1,
                        scrollBarWidth - 2, 5);
                g.setColor(scrollLineColor);
                g.drawLine(xo + x + width - scrollBarWidth + 1, yo + y + scrollThumbY + scrollThumbHeight / 2 - 2, xo
                        + x + width - 2, yo + y + scrollThumbY + scrollThumbHeight / 2 - 2);
                g.drawLine(xo + x + width - scrollBarWidth + 1, yo + y + scrollThumbY + scrollThumbHeight / 2, xo + x
                        + width - 2, yo + y + scrollThumbY + scrollThumbHeight / 2);
                g.drawLine(xo + x + width - scrollBarWidth + 1, yo + y + scrollThumbY + scrollThumbHeight / 2 + 2, xo
                        + x + width - 2, yo + y + scrollThumbY + scrollThumbHeight / 2 + 2);
            }
            g.setColor(scrollBorderColor);
            g.drawRect(xo + x + width - scrollBarWidth - 1, yo + y + scrollThumbY, scrollBarWidth, scrollThumbHeight
                    - 1);
        }
    }

    /** Shifts the cached row images to follow scrolling and inserted or removed rows. */
    private void updateCache(int startChanges, int endChanges) {

        if (!cacheEnabled)
            return;
        // One buffer for every row that can be partly visible; a size change rebuilds them all and
        // rebases them on firstVisible.
        int cacheLen = height / rowHeight + 2;
        if (rowCache == null || rowCache.length != cacheLen) {
            // create cache
            rowCache = new RowBuffer[cacheLen];
            for (int i = 0; i < cacheLen; i++) {
                rowCache[i] = new RowBuffer(this, columns, width - scrollBarWidth - Theme.padding * 2 - 1,
                        TextLayout.lineHeight);
            }
            cachedFirstVisible = firstVisible;
        }
        // n1 and n2 are the inserted and removed rows relative to firstVisible, with MAX_VALUE
        // meaning none.
        int n1 = startChanges == Integer.MAX_VALUE ? startChanges : startChanges - firstVisible;
        int n2 = endChanges == Integer.MAX_VALUE ? endChanges : endChanges - firstVisible;
        // Forward case: the window moved down, or a row was removed without scrolling; walking up,
        // slot i swaps in the buffer of its new row, and the edited slot and slots past the copied
        // length become stale. E.g. delta 0, removal at 2, 8 slots: lengthToCopy is 7, slots 2 to
        // 6 take the buffers of 3 to 7, and the removed row's buffer ends in slot 7, which is
        // invalidated.
        if (cachedFirstVisible < firstVisible || cachedFirstVisible == firstVisible && n2 < cacheLen) {
            int delta = firstVisible - cachedFirstVisible;
            int lengthToCopy = cacheLen - delta;
            if (n1 < cacheLen - delta)
                lengthToCopy++;
            if (n2 < cacheLen - delta)
                lengthToCopy--;
            for (int i = 0; i < cacheLen; i++) {
                if (i < lengthToCopy && i != n1) {
                    swapCache(i, i + delta + (i > n1 ? -1 : 0) + (i >= n2 ? 1 : 0));
                } else
                    rowCache[i].valid = false;
            }
        } else if (cachedFirstVisible > firstVisible || cachedFirstVisible == firstVisible && n1 < cacheLen) {
            // Backward case: the window moved up, or a row was inserted without scrolling; walking
            // down, slot i takes the buffer from delta slots earlier, one more past an insert.
            // E.g. delta 0, insert at 2, 8 slots: slots 3 to 7 take the buffers of 2 to 6, and the
            // buffer pushed off the end lands in slot 2, which is invalidated.
            int delta = cachedFirstVisible - firstVisible;
            int firstToCopy = delta;
            if (n1 <= delta)
                firstToCopy++;
            if (n2 < delta)
                firstToCopy--;
            for (int i = cacheLen - 1; i >= 0; i--) {
                if (i >= firstToCopy && i != n1) {
                    swapCache(i, i - delta - (i > n1 ? 1 : 0) - (i >= n2 ? -1 : 0));
                } else
                    rowCache[i].valid = false;
            }
        }
        // Record the row slot 0 now represents, even when neither branch ran.
        cachedFirstVisible = firstVisible;
    }

    /** Tells whether the visible rows changed after an insertion or removal. */
    private boolean isLayoutChanged(int insIndex, int delIndex, int oldScroll, int origSelected) {

        // A different sub-row remainder means every visible row moved by some pixels.
        int i = oldScroll % rowHeight;
        if (i != scrollOffset % rowHeight)
            return true;
        int oFV;
        // Floor division, since Java's / rounds negative offsets toward zero.
        if (oldScroll >= 0)
            oFV = oldScroll / rowHeight;
        else
            oFV = (oldScroll + 1) / rowHeight - 1; // makes -2 / 30 == -1
        int nFV;
        if (scrollOffset >= 0)
            nFV = scrollOffset / rowHeight;
        else
            nFV = (scrollOffset + 1) / rowHeight - 1;
        // e.g. height 100, rowHeight 16, remainder 4 gives 1 + 103 / 16 = 7 rows.
        int n = (i > 0 ? 1 : 0) + (height + i - 1) / rowHeight; // number of rows
        // An insert above the old first row leaves the screen unchanged only if the first visible
        // index moved by exactly one; an insert inside the window always changes it.
        if (insIndex != Integer.MAX_VALUE) { // if one was inserted
            if (oFV > insIndex) {
                if (oFV != nFV - 1)
                    return true; // overlap
            } else if (oFV + n > insIndex) {
                return true; // overlap
            } else if (oFV != nFV)
                return true; // first visible row moved
        }
        // Mirror of the insert rule: a removal above the window must lower the first visible index
        // by exactly one.
        if (delIndex != Integer.MAX_VALUE) { // if one was deleted
            if (oFV > delIndex) {
                if (oFV != nFV + 1)
                    return true; // overlap
            } else if (oFV + n > delIndex) {
                return true; // overlap
            } else if (oFV != nFV)
                return true; // first visible row moved
        }
        // The selected row must keep the same screen position, checked from both the old and the
        // new side so selecting into or out of view counts.
        if (origSelected != -1 && origSelected >= oFV && origSelected < oFV + n) {
            if (selectedIndex == -1 || origSelected - oFV != selectedIndex - nFV)
                return true;
        }
        if (selectedIndex != -1 && selectedIndex >= nFV && selectedIndex < nFV + n) {
            if (origSelected == -1 || origSelected - oFV != selectedIndex - nFV)
                return true;
        }
        return false;
    }

    private void swapCache(int index1, int index2) {

        RowBuffer c = rowCache[index1];
        rowCache[index1] = rowCache[index2];
        rowCache[index2] = c;
    }

    /**
     * Drops the row cache so images are rebuilt on the next paint, and resets pointer and drag
     * state.
     */
    public void release() {

        rowCache = null;
        dragStartY = -1;
        highlightOn = AppContext.instance.highlightOn;
        pressingScrollbar = false;
        dragging = false;
    }

    public void setPosition(int x, int y) {

        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {

        this.width = width;
        this.height = height;
    }

    public void selectItem(int index, boolean naturalScroll) {

        // A negative index clears the selection and scrolls to the top.
        if (index < 0) {
            setSelectedIndex(-1);
            scrollOffset = 0;
            invalidate();
            return;
        }
        int oldSelected = selectedIndex;
        setSelectedIndex(index);
        // With naturalScroll the offset moves by as many rows as the selection did, then is
        // bounded around it; clampScroll then brings the selected row fully into view.
        if (naturalScroll && oldSelected >= 0 && selectedIndex >= 0) {
            scrollOffset += (selectedIndex - oldSelected) * rowHeight;
            scrollWithBounds(true, false);
        }
        clampScroll();
    }

    /**
     * Pixel position of the selected row's top within the viewport; alignSelection accepts the
     * same value to restore it.
     */
    public int getSelectedOffset() {

        if (selectedIndex < 0)
            return 0;
        else
            return selectedIndex * rowHeight - scrollOffset;
    }

    public void alignSelection(int offset) {

        if (selectedIndex < 0)
            return;
        scrollOffset = selectedIndex * rowHeight - offset;
        // fixedBounds is forced on just for this call, so at least one row stays on screen at each
        // end, then restored; the selection may then move onto a visible row.
        boolean savedFixedBounds = fixedBounds;
        fixedBounds = true;
        scrollWithBounds(false, true);
        fixedBounds = savedFixedBounds;
        invalidate();
    }

    public void clampScroll() {

        if (selectedIndex < 0)
            return;
        // The row's bottom edge plus one pixel must fit, e.g. rowHeight 16, height 100, selection
        // 8: 145 exceeds offset + 100 unless the offset is at least 45.
        if (scrollOffset + height < (selectedIndex + 1) * rowHeight + 1) {
            scrollOffset = (selectedIndex + 1) * rowHeight - height + 1;
            invalidate();
        }
        // The row must also not start above the viewport.
        if (scrollOffset > selectedIndex * rowHeight) {
            scrollOffset = selectedIndex * rowHeight;
            invalidate();
        }
    }

    public boolean scrollWithBounds(boolean moveSelection, boolean fixEmptySpace) {

        // Mode 2 with all rows fitting pins the offset at 0 and reports no room to scroll.
        if (layoutMode == 2 && getCount() <= height / rowHeight) {
            if (scrollOffset != 0)
                invalidate();
            scrollOffset = 0;
            return false;
        }
        // e.g. height 200 at 10 percent allows 20 pixels past each end.
        int overscroll = (int) (height * overscrollPercent / 100.0);
        // With moveSelection the range is narrowed further so the selected row stays fully
        // visible.
        int minOffset = moveSelection && selectedIndex >= 0 ? Math.max(-overscroll, (selectedIndex + 1) * rowHeight + 1
                - height) : -overscroll;
        int maxOffset = moveSelection && selectedIndex >= 0 ? Math.min(-height + getCount() * rowHeight + 1 + overscroll,
                selectedIndex * rowHeight) : -height + getCount() * rowHeight + 1 + overscroll;
        // The minimum leaves row 0's bottom on screen and the maximum puts the last row's top at
        // the viewport top, so at least one row stays visible.
        if (fixedBounds) {
            if (minOffset < rowHeight - height + 1)
                minOffset = rowHeight - height + 1;
            if (maxOffset > rowHeight * (getCount() - 1))
                maxOffset = rowHeight * (getCount() - 1);
        }
        if (maxOffset < 0)
            maxOffset = 0;
        // The minimum is checked first, so it wins when the range is empty; true is returned only
        // when the offset lay strictly inside the range and was left alone.
        if (scrollOffset <= minOffset) {
            scrollOffset = minOffset;
        } else if (scrollOffset < maxOffset) {
            if (fixEmptySpace)
                ensureSelectionVisible();
            return true;
        } else {
            scrollOffset = maxOffset;
        }
        if (fixEmptySpace) {
            ensureSelectionVisible();
        }
        return false;
    }

    /**
     * Unlike clampScroll, this moves the selection rather than the offset, onto the first or last
     * fully visible row once it has scrolled out.
     */
    public void ensureSelectionVisible() {

        if (selectedIndex < 0) {
            return;
        }
        // if ( partial TOP is visible )
        // select it
        if ((scrollOffset + rowHeight - 1) / rowHeight > selectedIndex) {
            // (offset - 1) / rowHeight + 1 is the first row whose top is on screen, e.g. offset
            // 40, rowHeight 16 gives 39 / 16 + 1 = 3.
            setSelectedIndex(Math.max((scrollOffset - 1) / rowHeight + 1, 0));
        } else
        // if ( partial BOTTOM is visible )
        // select it
        if ((scrollOffset + height) / rowHeight - 1 < selectedIndex) {
            // (offset + height) / rowHeight - 1 is the last fully visible row, e.g. offset 40,
            // height 100, rowHeight 16 gives 140 / 16 - 1 = 7.
            setSelectedIndex(Math.max((scrollOffset + height) / rowHeight - 1, 0));
        }
    }

    public boolean updateScrollbar() {

        int oldThumbY = scrollThumbY;
        int oldThumbHeight = scrollThumbHeight;
        // The thumb height is proportional to the visible fraction, with a minimum of
        // Theme.scrollBarWidth. Its y position is scaled by how far through the scroll range the
        // list is. For example, with height 100 and content 400: thumb 25, and y = 75 * offset /
        // 300.
        if (getCount() * rowHeight > height) {
            scrollThumbHeight = height * height / (getCount() * rowHeight);
            if (scrollThumbHeight < Theme.scrollBarWidth)
                scrollThumbHeight = Theme.scrollBarWidth;
            scrollThumbY = (height - scrollThumbHeight) * scrollOffset / (getCount() * rowHeight - height);
        } else {
            // When everything fits, the thumb fills the track and follows any overscroll offset
            // directly.
            scrollThumbY = scrollOffset;
            scrollThumbHeight = height;
        }
        // Reports whether the thumb moved or resized, so callers can decide to repaint.
        return oldThumbY != scrollThumbY || oldThumbHeight != scrollThumbHeight;
    }

    public void keyPressed(int key) {

        if (getCount() == 0)
            return;
        if (AppContext.translateKey(key) == Canvas.UP) {
            // UP from the first row or with no selection wraps to the last row; DOWN from the last
            // row or with no selection wraps to the first.
            if (selectedIndex <= 0) {
                selectItem(getCount() - 1, false);
                return;
            }
            selectItem(selectedIndex - 1, false);
        }
        if (AppContext.translateKey(key) == Canvas.DOWN) {
            if (selectedIndex == getCount() - 1 || selectedIndex < 0) {
                selectItem(0, false);
                return;
            }
            selectItem(selectedIndex + 1, false);
        }
        if (AppContext.translateKey(key) == Canvas.FIRE && selectedIndex >= 0 && selectedIndex < getCount()) {
            activateSelected();
        }
    }

    public boolean keyReleased(int key) {

        // Clears highlightOn so a later pointer release can activate again; always returns false.
        highlightOn = false;
        return false;
    }

    public void keyRepeated(int key) {

        keyPressed(key);
    }

    public void pointerPressed(int x, int y) {

        suppressNext = false;
        dragging = true;
        selectedByPointer = false;
        pointerHandled = false;
        // The anchor is in content coordinates, so pointerDragged can compute the offset as
        // dragStartY - y + dragDelta.
        dragStartY = scrollOffset + y;
        dragDelta = 0;
        if (getCount() == 0)
            return;
        if (x >= this.x && y >= this.y && x <= this.x + this.width && y <= this.y + this.height) {
            // In scrollbar
            if (x > this.x + this.width - scrollBarWidth && (getCount() > height / rowHeight || overscrollPercent > 0)) {
                pressingScrollbar = true;
                return;
            }
            // Not in scrollbar
            pressingScrollbar = false;
            // Calculate row
            int row = (-this.y + scrollOffset + y - 1) / rowHeight;
            // Pressing the already selected row changes nothing, so the release can activate it.
            if (row == selectedIndex)
                return;
            int origScroll = scrollOffset;
            selectItem(Math.max(row, 0), false);
            // Any offset change from clampScroll goes into dragDelta, so a following drag does not
            // snap back.
            dragDelta = scrollOffset - origScroll;
            selectedByPointer = true;
        }
    }

    public void pointerReleased(int x, int y, boolean cancelled) {

        // Activates only for an uncancelled tap with no drag movement, not locked or highlighted,
        // released over the selected row; with dragEnabled the tap must not have just selected
        // that row.
        if (!cancelled && dragging && !pointerLocked && !highlightOn && !pointerHandled) {
            if (selectedIndex >= 0 && selectedIndex < getCount())
                if (!dragEnabled || !selectedByPointer)
                    if (-this.y + scrollOffset + y - 1 >= 0)
                        if ((-this.y + scrollOffset + y - 1) / rowHeight == selectedIndex) {
                            activateSelected();
                        }
        }
        dragStartY = -1;
        highlightOn = AppContext.instance.highlightOn;
        pressingScrollbar = false;
        dragging = false;
    }

    public boolean pointerDragged(int x, int y) {

        // Any drag marks the gesture as handled, so the release does not activate.
        pointerHandled = true;
        if (getCount() == 0)
            return false;
        if (suppressNext) {
            suppressNext = false;
            return false;
        }
        if (pressingScrollbar) {
            // Start scrolling at absolute position
            if (getCount() * rowHeight > height) {
                // Maps the pointer's y proportionally onto the content and centres the viewport
                // there, e.g. height 100 and 20 rows of 16: y 50 gives 50 * 320 / 100 - 50 = 110.
                scrollOffset = (y - this.y) * getCount() * rowHeight / height - height / 2;
            } else {
                scrollOffset = y - this.y - height / 2;
            }
            return scrollWithBounds(false, fixedBounds);
        }
        // Scroll using dragging
        if (getCount() > height / rowHeight || overscrollPercent > 0) {
            // If no anchor exists, anchor now and wait for the next move before scrolling.
            if (dragStartY == -1) {
                dragStartY = scrollOffset + y;
                return true;
            }
            scrollOffset = dragStartY - y + dragDelta;
            // With fixedBounds, the highlight setting decides whether the range is narrowed around
            // the selection or the selection is moved onto a visible row.
            return scrollWithBounds(fixedBounds && !AppContext.instance.highlightOn, fixedBounds && AppContext.instance.highlightOn);
        }
        return false;
    }

    public void activateSelected() {

        // Non-selectable items do nothing; otherwise the item's own listener runs first, then the
        // list's.
        if (selectedIndex >= 0 && selectedIndex < getCount()) {
            ListItem item = getItem(selectedIndex);
            if (item.selectable) {
                item.onActivate();
                if (listener != null) {
                    listener.onCommand(item);
                }
            }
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
            // Theme.scrollBarWidth is static, so this changes the thumb's minimum height for every
            // list.
            Theme.scrollBarWidth = 15;
        } else {
            Theme.scrollBarWidth = 5;
        }
        // Only this list's reserved width changes here; other lists keep their own scrollBarWidth.
        scrollBarWidth = Theme.scrollBarWidth;
    }

    public void setSelectedIndex(int index) {

        applySelection(index, true);
    }

    /**
     * Clamps index into -1 through getCount() - 1, updates selectedIndex and selectedItem
     * together, and calls onSelectionChanged only on a real change; with refreshNeeded false the
     * caller decides whether to repaint.
     */
    private void applySelection(int index, boolean refreshNeeded) {

        ListItem item = null;
        if (index >= getCount())
            index = getCount() - 1;
        if (index >= 0) {
            item = getItem(index);
        } else {
            index = -1;
        }
        int oldSelected = selectedIndex;
        selectedIndex = index;
        selectedItem = item;
        if (oldSelected != selectedIndex) {
            onSelectionChanged(oldSelected, selectedIndex);
        }
        if (refreshNeeded) {
            invalidate();
        }
    }

    /**
     * Empty hook called by applySelection after the selection changes, with the previous and new
     * index.
     */
    public void onSelectionChanged(int oldIndex, int newIndex) {

    }

    /**
     * Items from the Vector are cast to ListItem.
     */
    public ListItem getItem(int index) {

        if (source != null)
            return source.getItem(index);
        else
            return (ListItem) items.elementAt(index);
    }

    public int getCount() {

        if (source != null)
            return source.getCount();
        else
            return items.size();
    }
}
