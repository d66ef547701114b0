/*
 * Loads the five sprite archives, builds AnimatedSprite's sheets from LevelConfig, and draws one
 * sprite per group at (240, 240) with transforms 0 and 2. Every fully opaque pixel of the group's
 * first frame must appear on the screen at the expected place, unmirrored for 0 and horizontally
 * mirrored for 2. This checks that each group draws from the archive that ResourceLookup resolves
 * for it.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.dialog.GameCanvas;
import app.resource.BinArchive;
import support.Host;

public class SpriteSheetTest {
    // ResourceLookup.resolve(3, i) hands out the archive ARCHIVES[i]
    private static final String[] ARCHIVES = {"catchthing", "char", "hook", "interface", "misc"};

    private static BinArchive load(String name, int count) throws Exception {
        BinArchive archive = new BinArchive(name, count, count);
        archive.load();
        return archive;
    }

    @Test
    public void aSpriteOfEachGroupDrawsItsFrameFromTheResolvedArchive() throws Exception {
        Host.start();
        GameScreen.catchImages = load("catchthing", 96);
        GameScreen.charImages = load("char", 60);
        GameScreen.hookImages = load("hook", 42);
        GameScreen.interfaceImages = load("interface", 31);
        GameScreen.miscImages = load("misc", 112);
        // sheets is static, so it is reset to keep state from an earlier test out of this one.
        AnimatedSprite.sheets = null;
        AnimatedSprite.loadSheets(LevelConfig.sheetNames, LevelConfig.animOffsets);
        // Ordered by group index 0 to 3; the expected frame is animOffsets[group] plus the first
        // entry of the group's first range.
        int[][][] ranges = {LevelConfig.catchRanges, LevelConfig.miscRanges, LevelConfig.charRanges, LevelConfig.hookRanges};
        for (int group = 0; group < 4; group++) {
            // The sheet's name is looked up in ARCHIVES to get the index resolve expects; for
            // example, "hook" gives 2.
            Image frame = ResourceLookup.getInstance().resolve(3, Arrays.asList(ARCHIVES).indexOf(LevelConfig.sheetNames[group]))
                    .getRawImage(LevelConfig.animOffsets[group] + ranges[group][0][0]);
            int width = frame.getWidth();
            int height = frame.getHeight();
            // items are placed by their top-left corner, the other groups by their centre
            int refX = group == 0 ? 0 : width / 2;
            int refY = group == 0 ? 0 : height / 2;
            // Steps by 2, so only transform 0 and transform 2 run.
            for (int transform = 0; transform <= 2; transform += 2) {
                AnimatedSprite sprite = new AnimatedSprite();
                sprite.setGroup(group);
                sprite.setEnabled(true);
                sprite.setPosition(240, 240);
                // A fresh screen is made on each pass so pixels from the previous draw cannot
                // match.
                Image screen = Image.createImage(480, 480);
                GameCanvas.graphics = screen.getGraphics();
                sprite.draw(GameCanvas.graphics, 0, 0, 20, transform);

                // Mirroring moves the reference point to width - refX from the left. With width
                // 30, group 1 (refX 15) gives 225 both ways, while group 0 (refX 0) gives 240, or
                // 210 mirrored.
                int left = 240 - (transform == 2 ? width - refX : refX);
                int[] source = new int[width * height];
                int[] drawn = new int[width * height];
                frame.getRGB(source, 0, width, 0, 0, width, height);
                screen.getRGB(drawn, 0, width, left, 240 - refY, width, height);
                int opaque = 0;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // For the mirror, screen column x holds source column width - 1 - x.
                        int pixel = source[y * width + (transform == 2 ? width - 1 - x : x)];
                        // Only fully opaque pixels are compared, since partly transparent ones
                        // blend with the white background.
                        if (pixel >>> 24 == 0xFF) {
                            // The alpha byte is masked off on both sides.
                            assertEquals("group " + group + " transform " + transform, pixel & 0xFFFFFF, drawn[y * width + x] & 0xFFFFFF);
                            opaque++;
                        }
                    }
                }
                // This keeps a frame with no opaque pixels from passing without checking anything.
                assertTrue(opaque > 0);
            }
        }
    }
}
