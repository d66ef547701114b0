/*
 * Holds the current level's items, plus a tile grid when a map is loaded, as a lazily created
 * singleton. Items come either from random generation, which fills a 4 by 5 grid of 48-pixel cells
 * whose top row starts at y 128, or from a binary map entry reached through resolve, which also
 * yields tile ids, rotations and flags. Each way of filling first releases the previous items.
 * drawItems runs per frame: it draws and updates every enabled item and publishes to
 * GameScreen.allCaught whether only barrels and detonators remain. populateLevel also records in
 * ScoreKeeper the gold value it actually placed.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import app.dialog.GameCanvas;
import app.graphics.loader.ResourceProvider;
import app.resource.BinArchive;

public final class LevelMap implements ResourceProvider {
    private static LevelMap instance;
    /**
     * 成员编号
     */
    private int[] itemIds;

    /**
     * 成员属性
     */
    private byte[] itemFlags;

    /**
     * Per-type tally from the last loadMap, indexed by item type 0 to 23; it is replaced on each
     * load.
     */
    private static int[] typeCounts = new int[24];

    /**
     * Coordinates read for each map record, parallel to items.
     */
    private int[] itemX;
    private int[] itemY;

    /**
     * 地图信息
     */
    private int[] tileIds;
    /**
     * Parallel to tileIds and sized cellCount; tileIds holds -1 for an empty cell and a 12-bit id
     * otherwise, and tileRotations the top 4 bits of the stored value.
     */
    private int[] tileFlags;
    private int[] tileRotations;
    private int rowCount;
    private int columnCount;
    /**
     * columnCount times rowCount, the length of each tile array.
     */
    private int cellCount;
    private int tileWidth;
    private int tileHeight;

    private int[] itemTypes;
    private int[] itemParams;
    private int[] itemStates;
    private boolean[] itemActive;
    /**
     * One slot per grid cell (20) after random generation, or one per map record after loadMap;
     * slots may be null or hold disabled items.
     */
    private Item[] items;
    private int[] itemCounters;
    private int[] itemTargets;
    private int mapWidth;
    private int mapHeight;
    /**
     * Sum of item values from the last loadMap.
     */
    private int totalGold = 0;
    private int itemCount;

    private LevelMap() {
    }

    /**
     * Releases each item and drops the array so the next fill starts from empty slots.
     */
    private void releaseItems() {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                items[i].release();
                items[i] = null;
            }
        }
        items = null;
    }

    /**
     * Passes over the grid row by row until nItems items are placed; a cell takes an item only
     * when randomMask(3) returns 2, so several passes may be needed, and cells already holding an
     * enabled item are skipped.
     */
    public final void populateRandom() {
        releaseItems();
        int nItems = GameCanvas.randomInRange(10, 13);
        System.out.println("=======================" + nItems);
        // 20 slots for the 4-row, 5-column grid; slot = row * 5 + column.
        items = new Item[20];
        int placed = 0;
        do {
            for (int gridLine = 0; gridLine < 4; gridLine++) {
                if (placed >= nItems) break;
                for (int gridCol = 0; gridCol < 5; gridCol++) {
                    if (placed >= nItems) break;
                    if (GameCanvas.randomMask(3) == 2) {
                        int type;

                        int itemIndex = gridLine * 5 + gridCol;
                        if (items[itemIndex] != null && items[itemIndex].isEnabled()) {
                            continue;
                        }
                        GameCanvas.randomMask(22);
                        // 只取价值不低于100的物件
                        do {
                            // Redrawn until the item's value in itemStats row 1 is at least 100.
                            type = GameCanvas.randomMask(22);
                        } while (LevelConfig.itemStats[1][type] < 100);
                        items[itemIndex] = new Item();

                        items[itemIndex].setAction(type);
                        items[itemIndex].setAnimType(0);
                        items[itemIndex].setEnabled(true);
                        int size = 48;
                        // Cell origin: row 2, column 3 gives (144, 224).
                        int posX = gridCol * size;
                        int posY = 128 + gridLine * size;
                        int adjustX = 0;
                        int adjustY = 0;
                        // An item narrower than the cell is shifted left or right by up to half
                        // the spare width; 20 pixels wide leaves 28 spare, so randomMask(14).
                        if (items[itemIndex].getWidth() < size) {
                            switch (GameCanvas.randomMask(2)) {
                                default:
                                    break;
                                case 0:
                                    adjustX = GameCanvas.randomMask((size - items[itemIndex].getWidth()) / 2);
                                    break;
                                case 1:
                                    adjustX = -GameCanvas.randomMask((size - items[itemIndex].getWidth()) / 2);
                                    break;
                            }
                        }
                        if (items[itemIndex].getHeight() < size) {
                            switch (GameCanvas.randomMask(2)) {
                                default:
                                    break;
                                case 0:
                                    adjustY = GameCanvas.randomMask((size - items[itemIndex].getHeight()) / 2);
                                    break;
                                case 1:
                                    adjustY = -GameCanvas.randomMask((size - items[itemIndex].getHeight()) / 2);
                                    break;
                            }
                        }
                        // Edge cells replace the random shift with a fixed 12-pixel inward nudge,
                        // applied after it; a corner cell gets both axes fixed.
                        if (gridLine == 0) adjustY = 12;
                        if (gridCol == 0) adjustX = 12;
                        if (gridLine == 3) adjustY = -12;
                        if (gridCol == 4) adjustX = -12;
                        posX += adjustX;
                        posY += adjustY;
                        items[itemIndex].setPosition(posX, posY);
                        // Actions 7, 8 and 9 get a 48 by 48 box centred on the item's centre: posX
                        // 144 and width 20 give centre 154 and left edge 130.
                        if (items[itemIndex].getAction() == 9 || items[itemIndex].getAction() == 7 || items[itemIndex].getAction() == 8)
                            items[itemIndex].setDriftArea(posX - 24 + items[itemIndex].getWidth() / 2, posY - 24 + items[itemIndex].getHeight() / 2, 48, 48);

                        placed++;
                    }
                }
            }
        } while (placed < nItems);
    }

    /**
     * 生成随机关卡物件和怪物
     *
     * @param stage 关卡序号
     */
    public final void populateLevel(final int stage) {
        // Walks the grid from the bottom-right cell backwards, fills every empty cell it reaches
        // and stops once nItems - 1 items are placed; the expected gold written to ScoreKeeper
        // here is replaced at the end by the sum of values actually placed.
        releaseItems();
        int expectedLevelGold = 0;
        expectedLevelGold = ScoreKeeper.levelGoldFor(stage);
        ScoreKeeper.setLevelGold(expectedLevelGold);
        //关卡物件和怪物总数量：10~13
        int nItems = GameCanvas.randomInRange(10, 13);
        System.out.println("=======================" + nItems + "(" + 10 + "-" + 13 + ")");
        items = new Item[20];
        int placed = 0;

        // Reset at the start of each pass and cleared whenever a cell gets a type drawn, so a pass
        // that meets no empty cell ends the outer loop.
        boolean giveUp = true;
        int realLevelGold = 0;
        int shrinkableCnt = 0;
        int barrelCnt = 0;
        int detonatorCnt = 0;
        int rewardCnt = 0;
        // Count of placed items per type.
        int[] itemArray = new int[23];
        do {
            giveUp = true;
            for (int gridLine = 3; gridLine >= 0; gridLine--) {
                if (placed >= nItems - 1) break;
                for (int gridCol = 4; gridCol >= 0; gridCol--) {
                    if (placed >= nItems - 1) break;
                    GameCanvas.randomMask(3);

                    int type;
                    int itemIndex = gridLine * 5 + gridCol;
                    if ((items[itemIndex] != null) && items[itemIndex].isEnabled()) continue;
                    int price;
                    // 重新抽取，直到数量限制与价值条件都满足
                    do {
                        // Stages below 30 draw types 0 to 12 and prices up to 100, later stages
                        // types up to 22 and prices up to 250. The draw repeats until
                        // LevelConfig.canSpawn accepts type and price, the type's category is
                        // still under its cap and, below stage 30, the item's value is at most a
                        // quarter of the expected gold, e.g. 250 when 1000 is expected.
                        type = GameCanvas.randomInRange(0, stage < 30 ? 12 : 22);
                        price = GameCanvas.randomInRange(0, stage < 30 ? 100 : 250);
                    } while (((Item.shrinksWhenBombed(type)
                            && shrinkableCnt > 3)
                            || (Item.isExplosiveBarrel(type)
                            && barrelCnt > 0)
                            || (Item.isDetonator(type)
                            && detonatorCnt > 0)
                            || (Item.isRandomReward(type)
                            && rewardCnt > 2))
                            || (stage < 30
                            && LevelConfig.itemStats[1][type]
                            > expectedLevelGold / 4)
                            || !LevelConfig.canSpawn(type, price));
                    giveUp = false;
                    // Each category counter is bumped when such a type is drawn, and the item is
                    // placed only if the new count is within its cap, so at most 3 shrinkable
                    // items and 2 random rewards are placed; a type that fails here leaves its
                    // cell empty for the next pass.
                    if (!Item.shrinksWhenBombed(type) || ((Item
                            .shrinksWhenBombed(type)
                            && ++shrinkableCnt <= 3))) {
                        if (!Item.isExplosiveBarrel(type) || ((Item
                                .isExplosiveBarrel(type)
                                && ++barrelCnt <= 0))) {
                            if (!Item.isDetonator(type) || ((Item
                                    .isDetonator(type)
                                    && ++detonatorCnt <= 0))) {
                                if (!Item.isRandomReward(type)
                                        || ((Item.isRandomReward(type)
                                        && ++rewardCnt <= 2))) {

                                    itemArray[type]++;
                                    // Sums itemStats row 1 for every placed item; it becomes the
                                    // level gold after the loop.
                                    realLevelGold += LevelConfig.itemStats[1][type];

                                    items[itemIndex] = new Item();
                                    items[itemIndex].setAction(type);
                                    items[itemIndex].setAnimType(0);
                                    items[itemIndex].setEnabled(true);

                                    placed++;

                                    int size = 48;
                                    int posX = gridCol * size;
                                    int posY = 128 + gridLine * size;
                                    int adjustX = 0;
                                    int adjustY = 0;

                                    // Both directions are drawn before the size checks; 0 shifts
                                    // right or down, 1 left or up.
                                    int flagXedge = GameCanvas.randomMask(1);
                                    int flagYedge = GameCanvas.randomMask(1);

                                    if (items[itemIndex].getWidth() < size) {
                                        switch (flagXedge) {
                                            case 0:
                                                // Subtraction binds tighter than the shift, so this
                                                // is (48 - width) / 2, the same bound as in
                                                // populateRandom.
                                                adjustX = GameCanvas.randomMask(size - items[itemIndex].getWidth() >> 1);
                                                break;
                                            case 1:
                                                adjustX = -GameCanvas.randomMask(size - items[itemIndex].getWidth() >> 1);
                                                break;
                                        }
                                    }

                                    if (items[itemIndex].getHeight() < size) {
                                        switch (flagYedge) {
                                            case 0:
                                                adjustY = GameCanvas.randomMask(size - items[itemIndex].getHeight() >> 1);
                                                break;
                                            case 1:
                                                adjustY = -GameCanvas.randomMask(size - items[itemIndex].getHeight() >> 1);
                                                break;
                                        }
                                    }
                                    // Same fixed inward nudge for edge cells as in populateRandom.
                                    if (gridLine == 0) adjustY = 12;
                                    if (gridCol == 0) adjustX = 12;
                                    if (gridLine == 3) adjustY = -12;
                                    if (gridCol == 4) adjustX = -12;
                                    posX += adjustX;
                                    posY += adjustY;
                                    items[itemIndex].setPosition(posX, posY);
                                    // Only actions 7, 8 and 9 go on to receive a drift box; every
                                    // other item moves on to the next cell.
                                    if (!(items[itemIndex].getAction() == 9 || items[itemIndex].getAction() == 7 || items[itemIndex].getAction() == 8))
                                        continue;
                                    items[itemIndex].setDriftArea(posX - 24 + items[itemIndex]
                                                    .getWidth() / 2
                                            , posY - 24 + items[itemIndex]
                                                    .getHeight() / 2
                                            , 48
                                            , 48);
                                }
                            }
                        }
                    }
                }
            }
        } while (placed < nItems - 1 && !giveUp);
        // Replaces the expected value stored at the start.
        ScoreKeeper.setLevelGold(realLevelGold);
        System.out.println("\n*******************************************");
        System.out.println("expectLevelGold>>>" + expectedLevelGold + ",  realLevelGold>>>" + realLevelGold);
        System.out.println("*******************************************\n");

    }

    /**
     * Created on the first call.
     */
    public static LevelMap getInstance() {
        if (instance == null) instance = new LevelMap();
        return instance;
    }

    /**
     * 关卡中所有物品的数量
     */
    public final int getItemSlots() {
        // Counts slots, including null and disabled ones, so callers must null-check what getItem
        // returns.
        if (items == null) {
            return 0;
        }
        return items.length;
    }

    /**
     * 获取第slot个物品实体
     */
    public final Item getItem(final int slot) {
        if (items == null) {
            return null;
        }
        // No bounds check; slot must be below getItemSlots().
        return items[slot];
    }

    /**
     * Walks from the last slot to the first, so lower slots are painted later and appear on top;
     * each item is updated right after it is drawn.
     */
    public final void drawItems(Graphics graphics) {
        boolean allFinish = true;

        if (items != null) {
            for (int index = items.length - 1; index >= 0; index--) {
                if (items[index] == null || !items[index].isEnabled()) continue;
                items[index].draw(graphics, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
                items[index].update();

                // Enabled is read again after update; any item still enabled that is neither an
                // explosive barrel nor a detonator means the level is not cleared, and with no
                // items at all allCaught becomes true.
                if (items[index]
                        .isEnabled() && !(Item.isExplosiveBarrel(items[index]
                        .getAction())
                        || Item.isDetonator(items[index]
                        .getAction())))
                    allFinish = false;
            }
        }
        GameScreen.allCaught = allFinish;
    }

    /**
     * Ids 0, 2 and 4 map to archives held by GameScreen; any other id gives null.
     */
    public final BinArchive resolve(final int resId, int last) {
        switch (resId) {
            case 0:
                return GameScreen.mapData;
            case 2:
                return GameScreen.catchImages;
            case 4:
                return GameScreen.mapAttributes;
            default:
                return null;
        }
    }

    /**
     * 从配置文件加载地图信息
     */
    public final void loadMap(int mapID) {
        // Both the gold total and the type tally restart on every load.
        totalGold = 0;
        typeCounts = new int[24];
        try {
            BinArchive res = resolve(0, 0);
            DataInputStream stream = res.openEntry(mapID);

            // Header: item count, map width and map height as unsigned shorts, then an int that is
            // read and discarded.
            itemCount = stream.readUnsignedShort();

            mapWidth = stream.readUnsignedShort();
            mapHeight = stream.readUnsignedShort();
            stream.readInt();

            itemIds = new int[itemCount];
            itemFlags = new byte[itemCount];
            System.out.println("222222222222222222");
            items = new Item[itemCount];
            itemTypes = new int[itemCount];
            itemActive = new boolean[itemCount];
            itemStates = new int[itemCount];
            itemParams = new int[itemCount];
            itemCounters = new int[itemCount];
            itemTargets = new int[itemCount];

            itemX = new int[itemCount];
            itemY = new int[itemCount];
            // Each record holds an unsigned short id, a flag byte of which the low 5 bits are
            // kept, a signed type byte where -1 marks an empty record, a parameter byte present
            // only when the type is not -1, then x and y as signed shorts.
            for (int index = 0; index < itemCount; ++index) {
                itemIds[index] = stream.readUnsignedShort();
                itemFlags[index] = (byte) (stream.readUnsignedByte() & 31);

                items[index] = new Item();
                System.out.println(index + "." + itemIds[index] + ", " + itemFlags[index]);
                items[index].setAction((itemTypes[index] = stream.readByte()));
                // The type indexes typeCounts directly, so it must stay below 24.
                if (itemTypes[index] != -1) typeCounts[itemTypes[index]]++;
                itemParams[index] = -1;
                itemStates[index] = 0;
                items[index].setAnimType(0);
                if (itemTypes[index] != -1) {
                    itemParams[index] = stream.readByte();
                    items[index].setTargetIndex(itemParams[index]);
                }
                System.out.println(index + ". Item:" + itemTypes[index] + ", " + itemParams[index]);

                itemCounters[index] = 0;
                itemTargets[index] = -1;
                itemActive[index] = true;

                // Type 23 is enabled but adds no gold; other real types add 50 when they are
                // random rewards, otherwise their itemStats value if positive; records with type
                // -1 are not enabled here.
                if (itemTypes[index] == 23) {
                    items[index].setEnabled(true);
                } else if (itemTypes[index] != -1) {
                    items[index].setEnabled(true);
                    totalGold += (Item.isRandomReward(items[index]
                            .getAction()) ? 50 : LevelConfig.itemStats[1][items[index].getAction()] > 0 ?
                            LevelConfig.itemStats[1][items[index].getAction()] : 0);
                }
                itemX[index] = stream.readShort();
                itemY[index] = stream.readShort();
                items[index].setPosition(itemX[index], itemY[index]);
                // Same drift box as in the generators, built from the stored coordinates.
                if (items[index].getAction() == 9 || items[index].getAction() == 7 || items[index].getAction() == 8)
                    items[index].setDriftArea(itemX[index] - 24 + items[index].getWidth() / 2, itemY[index] - 24 + items[index].getHeight() / 2, 48, 48);
            }

            // An entry count of 0 means no tile section follows; the grid then uses 24 by 24 tiles
            // and layout mode 0 with nothing to read.
            int tileEntryCount = stream.readUnsignedShort();
            tileWidth = 0;
            tileHeight = 0;
            columnCount = 0;
            rowCount = 0;
            byte layoutMode = 0;
            if (tileEntryCount > 0) {
                layoutMode = stream.readByte();
                tileWidth = stream.readUnsignedByte();
                tileHeight = stream.readUnsignedByte();
                // Ceiling division: width 240 with 24-pixel tiles gives 10 columns, 250 gives 11.
                columnCount = mapWidth / tileWidth;
                if (mapWidth % tileWidth != 0) ++columnCount;
                rowCount = mapHeight / tileHeight;
                if (mapHeight % tileHeight != 0) ++rowCount;
            } else {
                tileWidth = 24;
                tileHeight = 24;
                columnCount = mapWidth / tileWidth;
                if (mapWidth % tileWidth != 0) ++columnCount;
                rowCount = mapHeight / tileHeight;
                if (mapHeight % tileHeight != 0) ++rowCount;
            }
            cellCount = columnCount * rowCount;

            tileIds = new int[cellCount];
            tileFlags = new int[cellCount];
            tileRotations = new int[cellCount];
            for (int index = 0; index < cellCount; ++index) {
                // Every cell starts empty so a sparse layout leaves unlisted cells at -1.
                tileIds[index] = -1;
            }
            if (layoutMode == 0) {
                // Sparse layout: each entry gives its cell index, a 16-bit value whose top 4 bits
                // are the rotation and low 12 bits the tile id, then a flag byte; 0x2005 gives
                // rotation 2 and tile 5.
                for (int index = 0; index < tileEntryCount; ++index) {
                    int idx = stream.readUnsignedShort();
                    tileRotations[idx] = (((tileIds[idx] = stream.readUnsignedShort()) & 0xF000) >> 12);
                    tileIds[idx] &= 0xFFF;
                    tileFlags[idx] = stream.readUnsignedByte();
                }
            } else {
                // Dense layout: one value per cell in index order; 65535 marks an empty cell and
                // has no flag byte after it.
                for (int index = 0; index < cellCount; ++index) {
                    tileIds[index] = stream.readUnsignedShort();
                    if (tileIds[index] == 65535) {
                        tileIds[index] = -1;
                        continue;
                    }
                    tileRotations[index] = ((tileIds[index] & 0xF000) >> 12);
                    tileIds[index] &= 0xFFF;
                    tileFlags[index] = stream.readUnsignedByte();
                }
            }

            // Closes the entry stream, then the archive's stream.
            stream.close();

            res.closeStream();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(new StringBuffer().append(ex.getMessage()).append(" index:").append(mapID).toString());
            resolve(0, 0).closeStream();
        }

        System.out.println("****************** mapGold = " + totalGold);
        for (int i = 0; i < typeCounts.length; i++) {
            System.out.println(i + ": " + typeCounts[i]);
        }
        System.out.println();
    }

}
