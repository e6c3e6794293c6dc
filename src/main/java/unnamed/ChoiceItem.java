/*
 * Draws and drives one radio-style choice: an on/off image beside its label, wrapped to the item
 * width, with a double focus frame and dimmed images and text when not focusable. setSize rewraps
 * the label into lines and derives height from the line count, and paint lays those lines out
 * beside the image. A FIRE key released after a press on this item, or a pointer release with no
 * drag in between, asks the ChoiceGroup to check this item and then calls notifyListener, so the
 * group must be set through ChoiceGroup.add first.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceItem extends FormItem
{
    public String name = null;
    public String label = "";
    private String[] lines = new String[0];

    /**
     * The four images are static and shared by all items, and each constructor reloads them. A
     * failed load ends the try block, leaving that image and later ones with their earlier values;
     * paint and wrapText need imageOff loaded.
     */
    static Image imageOff;
    static Image imageOn;

    static Image imageOffDisabled;
    static Image imageOnDisabled;

    public boolean checked = false;
    public boolean dragged = false;
    public int index = -1;

    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public boolean focusable = false;
    public boolean focused = false;

    public ChoiceGroup group = null;

    public boolean keyHeld = false;

    public Graphics cachedGraphics = null;

    public static int colorText = 0x555555;
    public static int colorTextUnfocused = 0x807e7e;
    public static int colorWhite = 0xffffff;
    public static int colorFrameDark = 0xB08BF0;
    public static int colorFrameLight = 0xd3d1ff;
    public static int focusOuter = 0xbdc7ff;
    public static int focusInner = 0x8c9aff;

    public int lineSpacing = 2;

    public ChoiceItem(String label, boolean checked)
    {
        super();
        this.label = label;
        this.checked = checked;
        try
        {
            imageOff = Image.createImage("/res/radio00_img.png");
            imageOn = Image.createImage("/res/radio01_img.png");

            imageOffDisabled = Image.createImage("/res/radio00_img_D.png");
            imageOnDisabled = Image.createImage("/res/radio01_img_D.png");
        } catch (IOException e)
        {
        }
    }

    public void paint(Graphics g)
    {
        // The double frame needs both focusable and focused. focusable alone picks the normal
        // image and text color rather than the dimmed ones.
        if (focusable && focused)
        {
            g.setColor(focusOuter);
            g.drawRect(x, y, width, height);
            g.setColor(focusInner);
            g.drawRect(x + 1, y + 1, width - 2, height - 2);
        }
        g.setFont(Theme.defaultFont);
        g.setColor(focusable ? colorText : colorTextUnfocused);
        // Anchor 6 is LEFT|VCENTER, so the image is centred vertically in the item, one padding in
        // from the left.
        g.drawImage(focusable ? checked ? imageOn : imageOff : checked ? imageOnDisabled : imageOffDisabled, x + Theme.padding, y + height / 2, 6);

        for (int i = 0; i < lines.length; i++)
        {
            // Text starts after padding, the image width and another padding. Anchor 20 is
            // TOP|LEFT, and each line steps down by lineHeight plus lineSpacing.
            g.drawString(lines[i], x + Theme.padding + (imageOff.getWidth() + Theme.padding), y + 2 + Theme.padding + i * (TextLayout.lineHeight + lineSpacing), 20);
        }
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void setSize(int w, int h)
    {
        // Only a width change rewraps the label; height is recomputed either way.
        if (width != w)
        {
            width = w;
            wrapText();
        } else
        {
            width = w;
        }

        height = getHeight();
    }

    public void keyPressed(int keyCode)
    {
        keyHeld = true;
    }

    public boolean keyReleased(int keyCode)
    {
        boolean retval = false;

        // keyHeld makes the release count only when the press also reached this item. The flag is
        // cleared whatever key was released.
        if (AppContext.translateKey(keyCode) == Canvas.FIRE && keyHeld)
        {
            group.select(this);
            notifyListener();
            retval = true;
        }
        keyHeld = false;
        return retval;
    }

    public void keyRepeated(int keyCode)
    {
    }

    public void pointerPressed(int xRel, int yRel)
    {
        dragged = false;
    }

    public void pointerReleased(int xRel, int yRel, boolean cancelled)
    {
        // A drag since the press, or a cancelled release, cancels the selection.
        if (!dragged && !cancelled)
        {
            group.select(this);
            notifyListener();
        }
    }

    public void pointerDragged(int xRel, int yRel)
    {
        dragged = true;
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
        // For example, lineHeight 12, padding 3 and two lines give 12 + 6 + 4 + 14 = 36. Before
        // any wrap, lines is empty and the formula gives 2 * padding + 4 - lineSpacing.
        height = TextLayout.lineHeight + Theme.padding * 2 + 4 + (lines.length - 1) * (TextLayout.lineHeight + lineSpacing);
        return height;
    }

    public void setFocusable(boolean focusable)
    {
        this.focusable = focusable;
        invalidate();
    }

    public boolean isFocusable()
    {
        return focusable;
    }

    public void setFocused(boolean focused)
    {
        this.focused = focused;
    }

    public boolean isFocused()
    {
        return focused;
    }

    public void wrapText()
    {
        // The wrap width is what remains after padding on both sides and the image with its own
        // padding, matching where paint starts the text.
        lines = TextLayout.wrapLines(label, width - Theme.padding * 2 - (imageOff.getWidth() + Theme.padding));
    }

    public void setGroup(ChoiceGroup group)
    {
        this.group = group;
    }
}
