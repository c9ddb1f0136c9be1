// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves:
// only the member that AnimatedSprite.paint calls.
package com.nokia.mid.ui;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);
}
