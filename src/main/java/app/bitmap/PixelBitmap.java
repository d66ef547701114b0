/*
 * Keeps an image as an ARGB int array in row-major order, with width as the row stride. The array
 * is either read from an Image through getRGB or allocated blank. drawAnchored draws it with alpha
 * through drawRGB. copyFrom adopts the other bitmap's array reference, so both objects then share
 * the same pixels.
 */
package app.bitmap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PixelBitmap {

    private int[] pixels = null;
    private int width = -1;
    private int height = -1;
    private int offset = 0;

    public int getOffset() {
        return offset;
    }

    public int[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Bits 1 and 2 centre the bitmap horizontally and vertically, and bits 8 and 32 shift it left
     * and up by its full size. For example, a 40-wide bitmap drawn at x 100 with bit 1 starts at
     * 80. Always returns true.
     */
    public boolean drawAnchored(Graphics g, int draw_x, int draw_y, int anchor, boolean option) {
        if ((anchor & 1) != 0) {
            draw_x -= width / 2;
        }
        if ((anchor & 2) != 0) {
            draw_y -= height / 2;
        }
        if ((anchor & 32) != 0) {
            draw_y -= height;
        }
        if ((anchor & 8) != 0) {
            draw_x -= width;
        }
        g.drawRGB(pixels, 0, width, draw_x, draw_y, width, height, true);
        return true;
    }

    public PixelBitmap() {
    }

    public PixelBitmap(Image image) {
        height = image.getHeight();
        width = image.getWidth();
        pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
    }

    public PixelBitmap(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
        pixels = new int[width * height];
    }

    public void copyFrom(PixelBitmap pixelbitmap) {
        pixels = pixelbitmap.getPixels();
        width = pixelbitmap.getWidth();
        height = pixelbitmap.getHeight();
        offset = pixelbitmap.getOffset();
    }

    // Zeroes the rectangle's first row, then copies it into the rows after start_y
    public void clearRect(int start_x, int start_y, int area_width, int area_height, int reserved) {
        // lastX counts from start_x, not from 0, so the loop clears exactly area_width pixels of
        // the first row.
        int lastX = 0 + area_width - 1;
        int lastY = start_y + area_height - 1;
        int rowStart = width * start_y + start_x;
        for (int x = 0; x <= lastX; x++) {
            pixels[rowStart + x] = 0;
        }
        // start_y is advanced before the test, so an area_height of 1 clears only the first row.
        while (++start_y <= lastY) {
            System.arraycopy(pixels, rowStart, pixels, width * start_y + start_x, area_width);
        }
    }

}
