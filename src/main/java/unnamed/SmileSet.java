/*
 * Supplies one smiley's frame images, size, per-frame timings and text codes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface SmileSet {

	public Image getImage(int index);

	public int getWidth();

	public int getHeight();

	public int[] getFrameDurations();

	public String[] getCodes();
}
