/*
 * Checks LevelConfig's static tables against each other and against the archive entry counts:
 * level targets, animation ranges, required frame counts, swing limits, item tables, texts and
 * prices.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelConfigTest {
    @Test
    public void targetsRiseAndBonusTargetsLieAbove() {
        for (int level = 0; level < 50; level++) {
            assertTrue(LevelConfig.levelTargets[0][level] > 0);
            // Row 1 must be above row 0 for every level, and row 0 must rise strictly from level
            // to level.
            assertTrue(LevelConfig.levelTargets[1][level] > LevelConfig.levelTargets[0][level]);
            if (level > 0)
                assertTrue(LevelConfig.levelTargets[0][level] > LevelConfig.levelTargets[0][level - 1]);
        }
    }

    @Test
    public void everyActionStaysInsideItsArchive() {
        int[][][] groups = {LevelConfig.catchRanges, LevelConfig.miscRanges, LevelConfig.charRanges, LevelConfig.hookRanges};
        int[] archiveSizes = {96, 112, 60, 42};
        for (int g = 0; g < 4; g++)
            for (int[] range : groups[g]) {
                assertTrue(range[1] >= 1);
                // Each range is {start, count}; animOffsets[g] plus start plus count must not pass
                // the archive's entry count, e.g. 96 for the first group.
                assertTrue(LevelConfig.animOffsets[g] + range[0] + range[1] <= archiveSizes[g]);
            }
        assertEquals(25, LevelConfig.catchRanges.length);
        assertEquals(22, LevelConfig.miscRanges.length);
        assertEquals(10, LevelConfig.charRanges.length);
    }

    @Test
    public void frameCountsCoverEverySetFrame() {
        // Each minimum is a frame count the named action must have at least.
        assertTrue(LevelConfig.miscRanges[7][1] >= 57);
        assertTrue(LevelConfig.miscRanges[15][1] >= 11);
        assertTrue(LevelConfig.miscRanges[11][1] >= 7);
        assertTrue(LevelConfig.miscRanges[9][1] >= 3);
        assertTrue(LevelConfig.catchRanges[23][1] >= 6);
        assertTrue(LevelConfig.catchRanges[24][1] >= 2);
        assertTrue(LevelConfig.charRanges[9][1] >= 4);
        assertTrue(LevelConfig.hookRanges[0][1] >= 42);
        int swing = LevelConfig.charRanges[0][1];
        int fastest = 0;
        for (int a = 0; a < 7; a++)
            fastest = Math.max(fastest, Math.max(LevelConfig.swingSpeeds[0][a], LevelConfig.swingSpeeds[1][a]));
        // the swing overshoots +-60 by one step: arm frame swing*(angle+60)/120 must not go below 0, rope frame 6*hook+|angle|/15 stays in the hook's 6
        assertTrue(swing * fastest < 120);
        // (60 + fastest)/15 below 6 allows a fastest speed of at most 29.
        assertTrue((60 + fastest) / 15 < 6);
        // charRanges 5 to 8 must have at least as many frames as the swing.
        for (int a = 5; a <= 8; a++)
            assertTrue(LevelConfig.charRanges[a][1] >= swing);
    }

    @Test
    public void itemTablesHaveTwentyFourTypes() {
        assertEquals(24, LevelConfig.itemStats[0].length);
        assertEquals(24, LevelConfig.itemStats[1].length);
        assertEquals(48, LevelConfig.itemSizes.length);
        for (int type = 0; type < 24; type++)
            assertTrue(LevelConfig.itemSizes[2 * type] <= 48 && LevelConfig.itemSizes[2 * type + 1] <= 48);
        for (int listed : LevelConfig.shrinkingItems)
            assertTrue(listed >= 1 && listed < 23 && LevelConfig.itemStats[1][listed - 1] > 0);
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
        assertTrue(LevelConfig.loadingTips.length > 0 && LevelConfig.loadingTips[0] != null);
        for (int price : LevelConfig.shopPrices)
            assertTrue(price >= 1);
    }
}
