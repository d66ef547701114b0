/*
 * Integer helpers for sines and cosines of whole degrees in 16.16 fixed point, half-open rectangle
 * tests and decimal digit counts.
 */
package game;

import app.gfx.math.TrigTable;

public final class Geometry {
    /**
     * 角度（度，可为负）的正弦，16.16 定点
     */
    public static int sine(int angle) {
        // The double modulo maps -30 to 330 before indexing, and the shift by 6 turns 1024ths into
        // 65536ths, so 90 gives 65536.
        return TrigTable.sinTable[(angle % 360 + 360) % 360] << 6;
    }

    /**
     * 角度（度，可为负）的余弦，16.16 定点
     */
    public static int cosine(int angle) {
        return sine(angle + 90);
    }

    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static boolean withinRect(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * Zero counts as one digit, and the sign is not counted: -45 gives 2.
     */
    public static int digitCount(int value) {
        int count = 1;
        while ((value /= 10) != 0) {
            count++;
        }
        return count;
    }
}
