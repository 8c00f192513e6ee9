/*
 * Holds an image as 16-bit 4444 ARGB pixels and draws it through Nokia's DirectGraphics. decode
 * parses a big-endian header of format byte, width, height and palette size, then reads the
 * palette. It can override the palette's colour bits from a hex string, then expands the pixel
 * data as the format dictates into one palette colour per pixel.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class Sprite {
    short[] pixels;
    int width;
    int height;

    // Decodes a palettized image; the format byte selects the pixel packing
    public static final Sprite decode(byte[] src, int size, String paletteStr) {
        Sprite spr = new Sprite();
        int i = 0;
        byte format = src[i++];
        int w = (src[i] & 255) << 8 | src[i + 1] & 255;
        i += 2;
        int h = (src[i] & 255) << 8 | src[i + 1] & 255;
        i += 2;
        int palSize = (src[i] & 255) << 8 | src[i + 1] & 255;
        i += 2;
        spr.pixels = new short[w * h];
        spr.width = w;
        spr.height = h;
        short[] palette = new short[palSize];

        int pix;
        // Palette entries are big-endian 16-bit colours in the same 4444 ARGB layout that the draw
        // methods use.
        for (pix = 0; pix < palSize; i += 2) {
            palette[pix++] = (short) ((src[i] & 255) << 8 | src[i + 1] & 255);
        }

        if (paletteStr != null) {
            int paletteGroups = paletteStr.length() / 6;
            // Only as many entries as the string fully covers are replaced.
            if (paletteGroups < palSize) {
                palSize = paletteGroups;
            }
            int pos = 0;
            for (int j = 0; j < palSize; j++) {
                // Each entry uses six characters, but only those at even offsets are read, one
                // digit per channel; "FF8000" gives r=15, g=8, b=0, packed as 0xF80. The entry's
                // own alpha nibble is kept.
                short r = (short) SoccerManager.parseHex('0', paletteStr.charAt(pos << 1));
                pos++;
                short g = (short) SoccerManager.parseHex('0', paletteStr.charAt(pos << 1));
                pos++;
                short b = (short) SoccerManager.parseHex('0', paletteStr.charAt(pos << 1));
                pos++;
                short packed = (short) (r << 8 | g << 4 | b);
                palette[j] = (short) (palette[j] & (15 << 12) | packed);
            }
        }

        pix = 0;
        int padding;
        // Any other format value leaves every pixel 0, which is fully transparent in 4444 ARGB.
        switch (format) {
            case 0: {
                padding = 0;
                // Two pixels per byte, high nibble first; padding tracks which half comes next,
                // and i advances only after the low nibble.
                while (pix < w * h) {
                    if (padding == 0) {
                        spr.pixels[pix++] = palette[src[i] >>> 4 & 15];
                        padding++;
                    } else {
                        spr.pixels[pix++] = palette[src[i++] & 15];
                        padding = 0;
                    }
                }
                break;
            }
            case 1: {
                // Run-length coding: the high nibble is the palette index and the low nibble is
                // the count minus one, so 0x23 writes palette[2] four times.
                while (pix < w * h) {
                    int packed = src[i++];
                    short color = palette[packed >>> 4 & 15];
                    int repeat = packed & 15;
                    while (repeat >= 0) {
                        spr.pixels[pix++] = color;
                        repeat--;
                    }
                }
                break;
            }
            case 2: {
                // Same scheme with a 5-bit index and a 3-bit count, giving runs of 1 to 8 pixels.
                while (pix < w * h) {
                    int packed = src[i++];
                    short color = palette[packed >>> 3 & 31];
                    int repeat = packed & 7;
                    while (repeat >= 0) {
                        spr.pixels[pix++] = color;
                        repeat--;
                    }
                }
                break;
            }
            case 3: {
                // One byte per pixel, indexing up to 256 palette entries.
                while (pix < w * h) {
                    spr.pixels[pix++] = palette[src[i++] & 255];
                }
                break;
            }
            case 4: {
                // Two bytes per run, the count minus one and then the palette index, giving runs
                // of 1 to 256 pixels.
                while (pix < w * h) {
                    int repeat = src[i++] & 255;
                    short color = palette[src[i++] & 255];
                    while (repeat >= 0) {
                        spr.pixels[pix++] = color;
                        repeat--;
                    }
                }
            }
        }

        return spr;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public final void draw(Graphics g, int x, int y) {
        // The scan length equals width because pixels is stored row by row with no gaps, and true
        // enables the alpha channel.
        DirectUtils.getDirectGraphics(g).drawPixels(
                pixels, true, 0, width,
                x, y, width, height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB
        );
    }

    public final void drawFlipped(Graphics g, int x, int y, boolean flip) {
        DirectUtils.getDirectGraphics(g).drawPixels(
                pixels, true, 0, width,
                x, y, width, height, flip ? DirectGraphics.FLIP_HORIZONTAL : 0,
                DirectGraphics.TYPE_USHORT_4444_ARGB
        );
    }
}
