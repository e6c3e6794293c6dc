/*
 * Drawing contract with a plain paint and one shifted by an offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Layer {
   void paint(Graphics g);

   void paint(Graphics g, int offsetX, int offsetY);
}
