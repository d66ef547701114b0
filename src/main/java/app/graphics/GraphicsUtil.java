package app.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.dialog.GameCanvas;

public final class GraphicsUtil {
    // Height of the translucent strip drawn down a rectangle.
    private static final int STRIP_HEIGHT = 8;
    // Strip of the last translucent colour (ARGB) used.
    private static Image alphaStrip;
    private static int alphaColor;

    /**
     * Copy of the image scaled to percent of its size (nearest pixel, alpha kept).
     */
    public static Image scale(Image source, int percent) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Each side is kept at 1 pixel or more, so a tiny percent still makes a valid image: 10 px
        // at 5% gives 1.
        int newWidth = Math.max(1, width * percent / 100);
        int newHeight = Math.max(1, height * percent / 100);
        int[] pixels = new int[width * height];
        source.getRGB(pixels, 0, width, 0, 0, width, height);
        int[] scaled = new int[newWidth * newHeight];
        for (int y = 0; y < newHeight; y++) {
            // Nearest lower source row, as an index to that row's first pixel: height 20 scaled to
            // 10 takes rows 0, 2, 4 and so on.
            int row = y * height / newHeight * width;
            for (int x = 0; x < newWidth; x++) {
                scaled[y * newWidth + x] = pixels[row + x * width / newWidth];
            }
        }
        return Image.createRGBImage(scaled, newWidth, newHeight, true);
    }

    /**
     * Translucent fill of a rectangle (alpha in percent, 100 opaque): dims what is under it.
     */
    public static void drawPattern(int x, int y, int width, int height, int color, int alpha) {
        fillAlphaRect(x, y, width, height, color, alpha);
    }

    /**
     * Draw the whole image with a Sprite transform (2 mirrors), its top-left corner at x, y.
     */
    public static void drawMirrored(Image image, int x, int y, int transform) {
        GameCanvas.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draw the region sx, sy, w, h of the image at x, y with the given anchor.
     */
    public static void drawImageRegion(Image image, int x, int y, int sx, int sy, int w, int h, int anchor) {
        GameCanvas.graphics.drawRegion(image, sx, sy, w, h, 0, x, y, anchor);
    }

    /**
     * Draw the region sx, sy, w, h of the image with a Sprite transform, its top-left corner at x, y.
     */
    public static void drawTransformedRegion(Image image, int x, int y, int sx, int sy, int w, int h, int transform) {
        GameCanvas.graphics.drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Fill a rectangle with color at alpha percent (100 opaque, 0 nothing).
     */
    public static void fillAlphaRect(int x, int y, int width, int height, int color, int alpha) {
        Graphics g = GameCanvas.graphics;
        // Nothing is drawn for an empty rectangle or an alpha of 0 or below, and the clip is left
        // as it was.
        if (width <= 0 || height <= 0 || alpha <= 0) {
            return;
        }
        // 100 or more is a plain opaque fill and needs no strip.
        if (alpha >= 100) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
            return;
        }
        // Percent to a 0..255 alpha byte: 50 gives 127. The colour's own top byte is dropped.
        int argb = (alpha * 255 / 100) << 24 | color & 0xFFFFFF;
        // The strip is rebuilt only when the ARGB value changes, so repeated fills in one colour
        // reuse it.
        if (alphaStrip == null || alphaColor != argb) {
            // The strip is 240 pixels wide; wider rectangles are covered by tiling it along x.
            int[] pixels = new int[240 * STRIP_HEIGHT];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = argb;
            }
            alphaStrip = Image.createRGBImage(pixels, 240, STRIP_HEIGHT, true);
            alphaColor = argb;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Clipping to the rectangle stops the last strip in each row and column from spilling past
        // it. clipRect intersects with the caller's clip, which is put back afterwards.
        g.clipRect(x, y, width, height);
        for (int py = y; py < y + height; py += STRIP_HEIGHT) {
            for (int px = x; px < x + width; px += 240) {
                g.drawImage(alphaStrip, px, py, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
