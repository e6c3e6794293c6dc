/*
 * Square frames cut from one sheet, with their edge length.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageStrip {
  public int size;
  public Image[] frames;

}
