package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API that Nokia phones have built in. Draws ARGB 4444 pixels on a
 * Graphics, mirrored for FLIP_HORIZONTAL.
 */
public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                           int x, int y, int width, int height, int manipulation, int format) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col];
                // Each nibble n becomes the byte n * 17: 0xF becomes 0xFF.
                int c = ((p & 0xF000) << 12 | (p & 0xF00) << 8 | (p & 0xF0) << 4 | p & 0xF) * 17;
                int dest = manipulation == FLIP_HORIZONTAL ? width - 1 - col : col;
                argb[row * width + dest] = c;
            }
        }
        // The emulator's drawRGB writes the pixels straight into the image, alpha, clip and
        // translation aside, so they go through an image, as a phone draws them.
        g.drawImage(Image.createRGBImage(argb, width, height, transparency), x, y,
                Graphics.TOP | Graphics.LEFT);
    }
}
