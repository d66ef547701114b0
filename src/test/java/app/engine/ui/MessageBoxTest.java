/*
 * Tests the static MessageBox. One test compares the drawn border with transformed blocks cut from
 * box.png. The other pages through two pages with key -5 and checks that the box then closes as
 * dismissed. Keys go in through GameCanvas.currentKey before paint calls. The After method presses
 * -5 until the box closes, so no open box carries into the next test.
 */
package app.engine.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import app.dialog.GameCanvas;
import support.Host;

public class MessageBoxTest {
    private static int[] pixels(Image image, int x, int y, int size) {
        int[] rgb = new int[size * size];
        // Reads a size-by-size square with scan length size and drops alpha for the comparison.
        image.getRGB(rgb, 0, size, x, y, size, size);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    @After
    public void closeTheBox() {
        // the box is static: leave it closed for the other tests
        GameCanvas.currentKey = -5;
        // Capped at 20 paints so a box that never closes cannot hang the teardown.
        for (int i = 0; i < 20 && MessageBox.isActive(); i++) {
            MessageBox.paint(GameCanvas.graphics);
        }
        GameCanvas.currentKey = 268435455;
    }

    @Test
    public void theBorderIsDrawnFromBoxPng() throws Exception {
        Host.start();
        Image box = Image.createImage("/box.png");
        // box.png holds two square blocks side by side, a corner and an edge, so half its width is
        // the block size.
        int size = box.getWidth() / 2;
        MessageBox.init();
        MessageBox.show("\u6d4b\u8bd5", -1);
        Image screen = Image.createImage(240, 320);
        GameCanvas.graphics = screen.getGraphics();
        GameCanvas.currentKey = 268435455;
        for (int i = 0; i < 10; i++) {
            MessageBox.paint(GameCanvas.graphics);
        }
        int top = 320;
        int bottom = -1;
        int[] row = new int[240];
        // The first and last rows with any non-white pixel bound the box vertically; its left and
        // right edges are taken as 0 and 240.
        for (int y = 0; y < 320; y++) {
            screen.getRGB(row, 0, 240, 0, y, 240, 1);
            for (int x = 0; x < 240; x++) {
                if ((row[x] & 0xFFFFFF) != 0xFFFFFF) {
                    top = Math.min(top, y);
                    bottom = y;
                }
            }
        }
        // {source block x, transform, x, y}: the four corners, then an edge block on each side
        int[][] blocks = {
            {0, 0, 0, top}, {0, 5, 240 - size, top}, {0, 3, 240 - size, bottom + 1 - size}, {0, 6, 0, bottom + 1 - size},
            {size, 0, size, top}, {size, 3, size, bottom + 1 - size}, {size, 6, 0, top + size}, {size, 7, 240 - size, top + size}
        };
        for (int i = 0; i < blocks.length; i++) {
            Image expected = Image.createImage(box, blocks[i][0], 0, size, size, blocks[i][1]);
            // The block index in the message shows which corner or edge differs.
            assertArrayEquals("block " + i, pixels(expected, 0, 0, size), pixels(screen, blocks[i][2], blocks[i][3], size));
        }
    }

    @Test
    public void aPagedBoxTurnsItsPagesThenClosesAsDismissed() {
        Host.start();
        MessageBox.init();
        GameCanvas.graphics = Image.createImage(240, 320).getGraphics();
        MessageBox.showPages(new String[] {"\u7b2c\u4e00\u9875", "\u7b2c\u4e8c\u9875"}, -1, 268435455, new Image[0]);
        // On each page the box must still be open and not dismissed after idle paints, and then
        // one -5 press turns the page.
        for (int page = 0; page < 2; page++) {
            GameCanvas.currentKey = 268435455;
            for (int i = 0; i < 20; i++) {
                MessageBox.paint(GameCanvas.graphics);
            }
            assertTrue(MessageBox.isActive());
            assertFalse(MessageBox.isDismissed());
            GameCanvas.currentKey = -5;
            MessageBox.paint(GameCanvas.graphics);
        }
        GameCanvas.currentKey = 268435455;
        // After the second page's press the idle paints must leave the box dismissed and no longer
        // active.
        for (int i = 0; i < 20; i++) {
            MessageBox.paint(GameCanvas.graphics);
        }
        assertTrue(MessageBox.isDismissed());
        assertFalse(MessageBox.isActive());
    }
}
