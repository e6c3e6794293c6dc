package unnamed;

import javax.microedition.lcdui.Graphics;

// gradient painting
public class GradientPainter {
	public static int renderScale = 1;
	public static boolean lowQuality = false;
	public static boolean flatFill = false;

	private static int startRed = 0; // 1st color red component
	private static int startGreen = 0; // 1st color green component
	private static int startBlue = 0; // 1st color blue component

	private static int endRed = 0; // 2nd color red component
	private static int endGreen = 0; // 2nd color green component
	private static int endBlue = 0; // 2nd color blue component

	public static int[] rgbBuffer;

	// filler
	public static void fillSplitGradient(Graphics g, int x, int y, int w, int h, int color1Start, int color1End, int color2Start, int color2End, int ratio) {
		if (flatFill) {
			// Flat mode draws two overlapping rects so the four corner pixels stay unpainted,
			// giving a rounded look.
			g.setColor(color1End); // fill with color1End only, corners left out
			g.fillRect(x + 1, y, w - 2, h);
			g.fillRect(x, y + 1, w, h - 2);
		} else {
			// The split row is a percentage of h, e.g. h 40 and ratio 25 put it at row 10; the
			// first part is one row taller so the two parts meet without a gap.
			int splitPoint = h * ratio / 100; // where to split
			fillVerticalGradient(g, x, y, w, splitPoint + 1, color1Start, color1End); // first gradient
			fillVerticalGradient(g, x, y + splitPoint, w, h - splitPoint, color2Start, color2End); /* second gradient */
		}
	}

	// quick gradient filler with 2 colors, vertical
	public static void fillVerticalGradient(Graphics g, int x, int y, int w, int h, int color1, int color2) {
		if (flatFill) {
			g.setColor(color2); // fill with color2
			g.fillRect(x, y, w + 1, h);
			g.setColor(color1); // draw smaller color1 rect inside with 2px narrower sides for border
			// The inner rect is inset 2px on the left and top and covers only the upper half.
			g.fillRect(x + 2, y + 2, (w - 4) + 1, h / 2);
		} else {
			startRed = (color1 & 0xFF0000) >> 16; // 1st color red component
			startGreen = (color1 & 0x00FF00) >> 8; // 1st color green component
			startBlue = color1 & 0x0000FF; // 1st color blue component

			endRed = (color2 & 0xFF0000) >> 16; // 2nd color red component
			endGreen = (color2 & 0x00FF00) >> 8; // 2nd color green component
			endBlue = color2 & 0x0000FF; // 2nd color blue component

			for (int i = 0; i < h; i++) {
				// Each row blends linearly from color1 to color2; row h-1 stops just short of
				// color2, e.g. 0 to 255 over h 4 gives 0, 63, 127, 191.
				g.setColor((endRed - startRed) * i / h + startRed, (endGreen - startGreen) * i / h + startGreen, (endBlue - startBlue) * i / h + startBlue);
				g.drawLine(x, y + i, x + w, y + i);
			}
		}
	}

	// quick gradient filler with 2 colors, horizontal
	public static void fillHorizontalGradient(Graphics g, int x, int y, int w, int h, int color1, int color2) {
		if (flatFill) {
			g.setColor(color2); // draw outline using color2 only
			// Flat mode draws only an outline, with the corners left out.
			g.drawRect(x + 1, y, w - 2, h);
			g.drawRect(x, y + 1, w, h - 2);
		} else {
			startRed = (color1 & 0xFF0000) >> 16; // 1st color red component
			startGreen = (color1 & 0x00FF00) >> 8; // 1st color green component
			startBlue = color1 & 0x0000FF; // 1st color blue component

			endRed = (color2 & 0xFF0000) >> 16; // 2nd color red component
			endGreen = (color2 & 0x00FF00) >> 8; // 2nd color green component
			endBlue = color2 & 0x0000FF; // 2nd color blue component

			// draw the gradient
			for (int i = 0; i < w; i++) {
				g.setColor((endRed - startRed) * i / w + startRed, (endGreen - startGreen) * i / w + startGreen, (endBlue - startBlue) * i / w + startBlue);
				g.drawLine(x + i, y, x + i, y + h);
			}
		}
	}

	public static void fillColorStrip(Graphics g, int x, int y, int length, boolean horizontal, int color) {
		// Draws one pixel more than l, capped at the buffer length; rgbBuffer must be set before
		// the first call.
		if (++length > rgbBuffer.length) {
			length = rgbBuffer.length;
		}

		for (int i = 0; i < length; i++) {
			rgbBuffer[i] = color;
		}

		// A vertical strip is one pixel wide and l high, a horizontal one l wide and one high;
		// alpha is processed.
		// Kept inside the clip, which not every drawRGB honours.
		int w = horizontal ? length : 1, h = horizontal ? 1 : length;
		int right = Math.min(x + w, g.getClipX() + g.getClipWidth()), bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
		x = Math.max(x, g.getClipX());
		y = Math.max(y, g.getClipY());
		if (right > x && bottom > y) {
			g.drawRGB(rgbBuffer, 0, horizontal ? length : 1, x, y, right - x, bottom - y, true);
		}
	}
}
