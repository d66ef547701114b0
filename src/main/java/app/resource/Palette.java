/*
 * Pairs two int tables; the constructor sets mode 1, so BinArchive decodes with both.
 */
package app.resource;

public final class Palette {
    public int mode = -1;
    public int[] primary;
    public int[] secondary;

    public Palette(int[] primary,int [] secondary) {
        this.mode = 1;
        this.primary = primary;
        this.secondary = secondary;
    }

}
