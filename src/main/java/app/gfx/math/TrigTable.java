/*
 * Fills a 360-entry table once, at class load, with each whole degree's sine rounded to 1024ths.
 */
package app.gfx.math;

public final class TrigTable {
    // sine of each whole degree 0..359, 1024 = 1.0
    public static final int[] sinTable = new int[360];

    static {
        for (int angle = 0; angle < 360; angle++) {
            sinTable[angle] = (int) Math.floor(Math.sin(Math.toRadians(angle)) * 1024 + 0.5);
        }
    }
}
