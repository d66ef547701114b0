package app.resource;

public final class IndexTable {
    public int mode = -1;
    public int[] primary;
    public int[] secondary;

    public IndexTable(int[] primary,int [] secondary) {
        super();
        this.mode = 1;
        this.primary = primary;
        this.secondary = secondary;
    }

}
