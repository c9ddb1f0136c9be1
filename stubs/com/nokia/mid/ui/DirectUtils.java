// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves:
// draws 16-bit ARGB 4444 pixels (the only format the game uses) through MIDP 2.0's Graphics.drawRGB.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
                int[] argb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int p = pixels[offset + row * scanlength + col];
                        // each 4-bit channel n becomes the 8-bit channel n * 17
                        int c = (p & 0xf000) << 12 | (p & 0xf00) << 8 | (p & 0xf0) << 4 | (p & 0xf);
                        int target = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - col : col;
                        argb[row * width + target] = c * 17;
                    }
                }
                // only the part inside the clip: MicroEmulator's drawRGB writes wherever it is told
                int left = Math.max(x, graphics.getClipX());
                int top = Math.max(y, graphics.getClipY());
                int right = Math.min(x + width, graphics.getClipX() + graphics.getClipWidth());
                int bottom = Math.min(y + height, graphics.getClipY() + graphics.getClipHeight());
                if (left < right && top < bottom) {
                    graphics.drawRGB(argb, (top - y) * width + left - x, width, left, top, right - left, bottom - top, transparency);
                }
            }
        };
    }
}
