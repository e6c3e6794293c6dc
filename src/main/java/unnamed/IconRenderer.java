package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class IconRenderer {
  static Hashtable cache = new Hashtable();
  static Image pending;

  /**
   * Frame side equals image height; any width remainder past the last whole frame is dropped. The
   * strip is cached under the path's hashCode; on IOException nothing is cached and frames stays
   * null.
   */
  public static ImageStrip loadStrip(String path) {
    ImageStrip frames = new ImageStrip();
    try {
      pending = Image.createImage(path);
      frames.size = pending.getHeight();
      frames.frames = new Image[pending.getWidth() / frames.size];
      for (int i = 0; i < frames.frames.length; i++) {
        frames.frames[i] = Image.createImage(pending, i * frames.size, 0, frames.size,
            frames.size, Sprite.TRANS_NONE);
      }
      cache.put(String.valueOf(path.hashCode()), frames);
    } catch (IOException e) {}
    pending = null;
    return frames;
  }

  public static int drawFrame(Graphics graphics, ImageStrip icons, int iconId, int x, int y, boolean centered) {
    // An out-of-range id draws nothing and returns 0; otherwise the frame size is returned as the
    // width used.
    if (iconId >= icons.frames.length || iconId < 0) return 0;
    try {
      graphics.drawImage(icons.frames[iconId], x, centered ? y - icons.size / 2 : y,
          Graphics.LEFT | Graphics.TOP);
    } catch (NullPointerException e) {
      return 0;
    }
    return icons.size;
  }

  public static int drawCachedFrame(Graphics graphics, int hashCode, int iconId, int x, int y, boolean centered) {
    try {
      // A missing cache entry or a strip with no frames raises NullPointerException, handled as 0.
      return drawFrame(graphics, (ImageStrip) cache.get(String.valueOf(hashCode)), iconId, x, y,
          centered);
    } catch (NullPointerException e) {}
    return 0;
  }

  public static ImageStrip getStrip(int hashCode) {
    return (ImageStrip) cache.get(String.valueOf(hashCode));
  }

}
