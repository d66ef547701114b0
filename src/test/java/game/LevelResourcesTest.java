/*
 * Loads the real resource files through the host and checks them against the code's tables. It
 * covers all 50 maps, a map with an empty slot, random challenge and bonus stages, every archive
 * entry, the image sizes the drawing code divides by, the tutorial's split entries and the sound
 * files. The map archive is loaded once into GameScreen.mapData for the whole class, and the
 * empty-slot test swaps it and puts it back in finally.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.dialog.TextView;
import app.resource.BinArchive;
import support.Host;

public class LevelResourcesTest {
    @BeforeClass
    public static void host() throws Exception {
        Host.canvas();
        GameScreen.mapData = new BinArchive("mapdata", 50, 50);
        GameScreen.mapData.load();
    }

    private static int value(Item item) {
        // Random reward items count as 50 and negative item values as 0 when a map's total is
        // summed.
        return Item.isRandomReward(item.getAction()) ? 50 : Math.max(0, LevelConfig.itemStats[1][item.getAction()]);
    }

    @Test
    public void everyMapLoadsOnThePlayfieldAndCanReachItsTarget() {
        LevelMap map = LevelMap.getInstance();
        for (int level = 0; level < 50; level++) {
            map.loadMap(level);
            int total = 0;
            assertTrue(map.getItemSlots() >= 5);
            for (int i = 0; i < map.getItemSlots(); i++) {
                Item item = map.getItem(i);
                assertNotNull("level " + level + " item " + i, item);
                // Each item must lie within x 0..240 and y 120..300.
                assertTrue(item.getX() >= 0 && item.getX() + item.getWidth() <= 240);
                assertTrue(item.getY() >= 120 && item.getY() + item.getHeight() <= 300);
                total += value(item);
            }
            // The item values of a map must add up to at least its row 0 target, so every level
            // can be won.
            assertTrue("level " + level + " total " + total, total >= LevelConfig.levelTargets[0][level]);
        }
    }

    @Test
    public void anEmptySlotOfTypeMinusOneDoesNotStopTheMapLoading() throws Exception {
        BinArchive levels = GameScreen.mapData;
        // The swapped archive's first slot, which the test name gives as type -1, must load
        // disabled, and loading must go on to place item 1 with action 0 at x 50.
        GameScreen.mapData = new BinArchive("emptyslotmap");
        try {
            LevelMap map = LevelMap.getInstance();
            map.loadMap(0);
            assertEquals(2, map.getItemSlots());
            assertFalse(map.getItem(0).isEnabled());
            assertEquals(0, map.getItem(1).getAction());
            assertEquals(50, map.getItem(1).getX());
            assertTrue(map.getItem(1).isEnabled());
        } finally {
            GameScreen.mapData = levels;
        }
    }

    /**
     * The timeout stops the test if populating never ends.
     */
    @Test(timeout = 20000)
    public void challengeAndBonusStagesAlwaysPopulate() {
        LevelMap map = LevelMap.getInstance();
        // The stages include 0, values around multiples of 10 and values past 49 up to 150.
        int[] stages = {0, 1, 5, 9, 10, 20, 29, 30, 31, 40, 48, 49, 50, 60, 99, 150};
        // Ten rounds, because the placement is random.
        for (int round = 0; round < 10; round++) {
            for (int stage : stages) {
                map.populateLevel(stage);
                assertTrue(placed(map, 0) >= 9);
            }
            map.populateRandom();
            assertTrue(placed(map, 0) >= 10);
            // Equal counts at minimum 0 and at minimum 100 mean every randomly placed item is
            // worth at least 100.
            assertEquals(placed(map, 0), placed(map, 100));
        }
    }

    private static int placed(LevelMap map, int minValue) {
        int count = 0;
        for (int i = 0; i < map.getItemSlots(); i++)
            if (map.getItem(i) != null && LevelConfig.itemStats[1][map.getItem(i).getAction()] >= minValue)
                count++;
        return count;
    }

    @Test
    public void everyArchiveEntryDecodes() throws Exception {
        String[] names = {"bg01", "bg02", "bg03", "bg04", "bg05", "char", "mapattr", "catchthing", "misc", "hook", "interface", "icon"};
        // Entry counts match the names by index and are also passed as both constructor sizes.
        int[] counts = {3, 3, 1, 13, 3, 60, 1, 96, 112, 42, 31, 6};
        for (int a = 0; a < names.length; a++) {
            BinArchive archive = new BinArchive(names[a], counts[a], counts[a]);
            archive.load();
            for (int i = 0; i < counts[a]; i++)
                assertNotNull(names[a] + " " + i, archive.getRawImage(i));
        }
    }

    @Test
    public void imagesHaveTheSizesTheCodeDividesBy() throws Exception {
        BinArchive misc = new BinArchive("misc", 112, 112);
        misc.load();
        int[][] strips = {{3, 12}, {4, 11}, {6, 10}, {9, 10}, {10, 12}, {12, 10}, {31, 10}, {49, 10}};
        for (int[] strip : strips)
            assertEquals("misc " + strip[0], 0, misc.getRawImage(strip[0]).getWidth() % strip[1]);
        for (int sheet = 104; sheet <= 105; sheet++)
            assertTrue(misc.getRawImage(sheet).getWidth() >= 93 && misc.getRawImage(sheet).getHeight() >= 4 * 27);
        assertTrue(misc.getRawImage(110).getWidth() >= 6 * 15 && misc.getRawImage(110).getHeight() >= 15);
        assertTrue(misc.getRawImage(33).getHeight() >= 4 * 17);
        assertEquals(0, misc.getRawImage(34).getHeight() % 4);
        assertTrue(misc.getRawImage(65).getWidth() >= 58);

        BinArchive items = new BinArchive("catchthing", 96, 96);
        items.load();
        for (int type = 0; type < 25; type++)
            for (int f = 0; f < LevelConfig.catchRanges[type][1]; f++) {
                Image frame = items.getRawImage(LevelConfig.catchRanges[type][0] + f);
                // Type 24 has no itemSizes pair and must be 38x50; every other type must match its
                // pair.
                assertEquals(type < 24 ? LevelConfig.itemSizes[2 * type] : 38, frame.getWidth());
                assertEquals(type < 24 ? LevelConfig.itemSizes[2 * type + 1] : 50, frame.getHeight());
            }

        Image box = Image.createImage("/box.png");
        // box.png must be two squares wide, which MessageBox's border test relies on.
        assertEquals(box.getWidth(), 2 * box.getHeight());
        Image loading = Image.createImage("/gold_l_main.png");
        assertEquals(240, loading.getWidth());
        assertEquals(320, loading.getHeight());
    }

    @Test
    public void tutorialHasAnEntryPerTipAndEverySoundExists() throws Exception {
        TextView script = new TextView(new DataInputStream(LevelResourcesTest.class.getResourceAsStream("/tutorial")));
        int entries = 1;
        boolean empty = true;
        for (int line = 0; line < script.lineCount; line++) {
            boolean split = script.getLine(line).equals("split");
            // Lines equal to "split" separate entries: none may come first or straight after
            // another split, and the check after the loop stops one from coming last, so entries
            // counts the sections.
            assertTrue(!(split && empty));
            entries += split ? 1 : 0;
            empty = split;
        }
        assertTrue(!empty);
        // There must be at least one tutorial entry per tip text.
        assertTrue(entries >= LevelConfig.tipTexts.length);

        String[] sounds = {"b0", "b1", "b2", "b3", "b4", "bonusbgm", "bunos", "win", "lose", "levelup", "countdown",
            "combo", "miss", "bomb", "good", "bad", "colorsoul", "button", "select"};
        for (String sound : sounds) {
            InputStream in = LevelResourcesTest.class.getResourceAsStream("/" + sound + ".wav");
            assertNotNull(sound, in);
            in.close();
        }
    }
}
