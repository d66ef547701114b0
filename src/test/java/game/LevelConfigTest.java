package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelConfigTest {
    @Test
    public void targetsRiseAndBonusTargetsLieAbove() {
        for (int level = 0; level < 50; level++) {
            assertTrue(LevelConfig.priceTable[0][level] > 0);
            assertTrue(LevelConfig.priceTable[1][level] > LevelConfig.priceTable[0][level]);
            if (level > 0)
                assertTrue(LevelConfig.priceTable[0][level] > LevelConfig.priceTable[0][level - 1]);
        }
    }

    @Test
    public void everyActionStaysInsideItsArchive() {
        int[][][] groups = {LevelConfig.rewardTable, LevelConfig.objectRanges, LevelConfig.itemRanges, LevelConfig.bonusRanges};
        int[] archiveSizes = {96, 112, 60, 42};
        for (int g = 0; g < 4; g++)
            for (int[] range : groups[g]) {
                assertTrue(range[1] >= 1);
                assertTrue(LevelConfig.animOffsets[g] + range[0] + range[1] <= archiveSizes[g]);
            }
        assertEquals(25, LevelConfig.rewardTable.length);
        assertEquals(22, LevelConfig.objectRanges.length);
        assertEquals(10, LevelConfig.itemRanges.length);
    }

    @Test
    public void frameCountsCoverEverySetFrame() {
        assertTrue(LevelConfig.objectRanges[7][1] >= 57);
        assertTrue(LevelConfig.objectRanges[15][1] >= 11);
        assertTrue(LevelConfig.objectRanges[11][1] >= 7);
        assertTrue(LevelConfig.objectRanges[9][1] >= 3);
        assertTrue(LevelConfig.rewardTable[23][1] >= 6);
        assertTrue(LevelConfig.rewardTable[24][1] >= 2);
        assertTrue(LevelConfig.itemRanges[9][1] >= 4);
        assertTrue(LevelConfig.bonusRanges[0][1] >= 42);
        int swing = LevelConfig.itemRanges[0][1];
        int fastest = 0;
        for (int a = 0; a < 7; a++)
            fastest = Math.max(fastest, Math.max(LevelConfig.spawnCounts[0][a], LevelConfig.spawnCounts[1][a]));
        // the swing overshoots +-60 by one step: arm frame swing*(angle+60)/120 must not go below 0, rope frame 6*hook+|angle|/15 stays in the hook's 6
        assertTrue(swing * fastest < 120);
        assertTrue((60 + fastest) / 15 < 6);
        for (int a = 5; a <= 8; a++)
            assertTrue(LevelConfig.itemRanges[a][1] >= swing);
    }

    @Test
    public void itemTablesHaveTwentyFourTypes() {
        assertEquals(24, LevelConfig.itemEffects[0].length);
        assertEquals(24, LevelConfig.itemEffects[1].length);
        assertEquals(48, LevelConfig.dropChances.length);
        for (int type = 0; type < 24; type++)
            assertTrue(LevelConfig.dropChances[2 * type] <= 48 && LevelConfig.dropChances[2 * type + 1] <= 48);
        for (int listed : LevelConfig.stageSizes)
            assertTrue(listed >= 1 && listed < 23 && LevelConfig.itemEffects[1][listed - 1] > 0);
    }

    @Test
    public void textsAndPricesAreThere() {
        assertTrue(LevelConfig.tipTexts.length >= 19);
        for (String tip : LevelConfig.tipTexts)
            assertTrue(tip != null && tip.length() > 0);
        assertEquals(5, LevelConfig.stageClearTexts.length);
        assertEquals(5, LevelConfig.rewardIcons.length);
        for (int icon : LevelConfig.rewardIcons)
            assertTrue(icon >= 0 && icon < 6);
        assertTrue(LevelConfig.itemDescriptions.length > 0 && LevelConfig.itemDescriptions[0] != null);
        for (int price : LevelConfig.shopPrices)
            assertTrue(price >= 1);
    }
}
