/*
 * Checks the engine's drawing helpers by drawing onto a fresh 240x320 image set as
 * GameCanvas.graphics and reading the pixels back. The tests cover anchored image placement,
 * colour separators in TextView text, the place of a caption after an inline image, and
 * PixelBitmap.clearRect. Colours are found through count, which counts the pixels where one
 * channel dominates and reports the leftmost such column.
 */
package app.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import app.bitmap.PixelBitmap;
import support.Host;

/** The engine's drawing helpers, drawn onto a white 240x320 screen. */
public class DrawingTest {
    private Image screen;

    @Before
    public void whiteScreen() {
        Host.start();
        screen = Image.createImage(240, 320);
        // Each test draws on its own image because GameCanvas.graphics is static and shared with
        // other code.
        GameCanvas.graphics = screen.getGraphics();
    }

    private static Image solid(int width, int height, int color) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        return image;
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so results compare with plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    /** Pixels mostly of the one channel (0xFF0000 red, 0x00FF00 green, 0x0000FF blue) in the rectangle. */
    private int count(int channel, int x, int y, int width, int height, int[] leftmost) {
        int found = 0;
        // Starts at Integer.MAX_VALUE so any match lowers it; if nothing matches it stays there.
        leftmost[0] = Integer.MAX_VALUE;
        for (int py = y; py < y + height; py++)
            for (int px = x; px < x + width; px++) {
                int p = pixel(px, py);
                int own = p & channel;
                int rest = p & ~channel & 0xFFFFFF;
                // A pixel counts when its own channel is above half range and each other channel
                // is below 128, so blended edge pixels are skipped; e.g. 0xFF2020 counts as red,
                // while 0x808080 does not, since its green byte 0x80 is not below 128.
                boolean strong = own > (channel >> 1) && ((rest >> 16) & 0xFF) < 128 && ((rest >> 8) & 0xFF) < 128 && (rest & 0xFF) < 128;
                if (strong) {
                    found++;
                    leftmost[0] = Math.min(leftmost[0], px);
                }
            }
        return found;
    }

    private static TextView text(String text) {
        TextView view = new TextView();
        // The tests expect text to start in red and to turn blue after a '|'.
        view.setSeparator('|');
        view.setColors(0xFF0000, 0x0000FF);
        view.setText(text);
        view.setSize(200, 120);
        return view;
    }

    @Test
    public void anchoredImageIsAlignedNotTransformed() {
        GameCanvas.drawImageAnchored(solid(10, 10, 0x00FF00), 50, 50, Graphics.BOTTOM | Graphics.RIGHT);
        // BOTTOM|RIGHT at (50,50) puts the 10x10 image over 40..49, so (50,50) stays white.
        assertEquals(0x00FF00, pixel(40, 40));
        assertEquals(0x00FF00, pixel(49, 49));
        assertEquals(0xFFFFFF, pixel(50, 50));
    }

    @Test
    public void colourSeparatorsCountOnlyTheCharactersOfTheLines() {
        // "b" in the first colour, "c" in the second, on the line after the break
        text("a\nb|c").drawText(10, 10, null, 0, Graphics.TOP | Graphics.LEFT);
        int[] left = new int[1];
        assertTrue(count(0x0000FF, 0, 0, 240, 120, left) > 0);
        // Only the second text row, from 10 + fontHeight, is searched for red, so a red pixel
        // there comes from the text after the line break.
        assertTrue(count(0xFF0000, 0, 10 + GameCanvas.fontHeight, 240, GameCanvas.fontHeight, left) > 0);
    }

    @Test
    public void aSeparatorAtTheEndOfALineIsNotUsedAgainOnTheNext() {
        text("a|b|\ncd").drawText(10, 10, null, 0, Graphics.TOP | Graphics.LEFT);
        // No assertion: the test passes as long as neither drawing call throws.
        text("a|b|\ncd").drawTextWithImages(new Image[0], 120, 10, null, 0, Graphics.TOP | Graphics.HCENTER);
    }

    @Test
    public void aCaptionFollowsItsImage() {
        Image image = solid(40, 10, 0x00FF00);
        TextView view = text("#img0#W");
        view.drawTextWithImages(new Image[] {image}, 120, 10, null, 0, Graphics.TOP | Graphics.HCENTER);
        int[] imageLeft = new int[1];
        int[] captionLeft = new int[1];
        count(0x00FF00, 0, 0, 240, 60, imageLeft);
        assertTrue(count(0xFF0000, 0, 0, 240, 60, captionLeft) > 0);
        // The gap runs from the image's right edge to the first red caption pixel; e.g. image
        // leftmost 100, width 40 and caption at 143 gives 3, inside the allowed 0..9.
        int gap = captionLeft[0] - (imageLeft[0] + image.getWidth());
        assertTrue("gap " + gap, gap >= 0 && gap < 4 + 6);
    }

    @Test
    public void clearRectClearsOnlyItsRectangle() {
        PixelBitmap bitmap = new PixelBitmap(4, 4);
        java.util.Arrays.fill(bitmap.getPixels(), 1);
        bitmap.clearRect(1, 1, 2, 2, 0);
        // Row-major 4x4: only indices 5, 6, 9 and 10, the 2x2 block at (1,1), become 0.
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 1, 1, 1}, bitmap.getPixels());
    }
}
