/*
 * Cuts horizontal sprite sheets into square frames, caches each strip under the string form of its
 * path's hashCode, and draws single frames by strip or by that hash. The draw methods return the
 * edge length of a drawn frame, or 0 when nothing was drawn.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class IconRenderer {
  static Hashtable cache = new Hashtable();
  static Image sheet;

  public static ImageStrip loadStrip(String path) {
    ImageStrip strip = new ImageStrip();
    try {
      sheet = Image.createImage(path);
      strip.size = sheet.getHeight();
      // Frames are squares as tall as the sheet; a 64 by 16 sheet gives 4, and leftover columns
      // are ignored.
      strip.frames = new Image[sheet.getWidth() / strip.size];
      for (int i = 0; i < strip.frames.length; i++) {
        strip.frames[i] = Image.createImage(sheet, i * strip.size, 0, strip.size,
            strip.size, Sprite.TRANS_NONE);
      }
      // Cached only on success; on IOException the returned strip has size 0 and null frames.
      cache.put(String.valueOf(path.hashCode()), strip);
    } catch (IOException e) {}
    sheet = null;
    return strip;
  }

  public static int drawFrame(Graphics graphics, ImageStrip strip, int iconIndex, int x, int y, boolean centered) {
    if (iconIndex >= strip.frames.length || iconIndex < 0) return 0;
    try {
      // With centered, y is the frame's vertical middle.
      graphics.drawImage(strip.frames[iconIndex], x, centered ? y - strip.size / 2 : y,
          Graphics.LEFT | Graphics.TOP);
    } catch (NullPointerException e) {
      return 0;
    }
    return strip.size;
  }

  public static int drawCachedFrame(Graphics graphics, int iconId, int iconIndex, int x, int y, boolean centered) {
    try {
      // A missing cache entry gives a null strip; the NullPointerException from drawFrame is
      // caught and 0 returned.
      return drawFrame(graphics, (ImageStrip) cache.get(String.valueOf(iconId)), iconIndex, x, y,
          centered);
    } catch (NullPointerException e) {}
    return 0;
  }

  public static ImageStrip getStrip(int hashCode) {
    return (ImageStrip) cache.get(String.valueOf(hashCode));
  }

}
