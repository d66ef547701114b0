package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import app.dialog.GameCanvas;
import support.Host;

/** GoldMineGame driven as GameCanvas drives it: key codes in, screen and saved state out. */
public class GoldMineGameTest {
    private GameCanvas canvas;
    private GoldMineGame game;

    @Before
    public void boot() {
        MenuScreen.menuActive = true;
        LevelLoader.loadStep = 0;
        canvas = Host.canvas();
        game = GoldMineGame.instance;
        Host.frames(canvas, 6);
    }

    /** From the main menu: move down to the entry and fire. */
    private void choose(int entry) {
        for (int i = 0; i < entry; i++) {
            Host.press(canvas, -2);
        }
        Host.press(canvas, -5);
        Host.frame(canvas);
    }

    @Test
    public void bootReadsTipFlagsBackAndEndsInTheMainMenu() {
        assertEquals(-1, LevelLoader.loadStep);
        assertEquals(GoldMineGame.SCREEN_MAIN, game.getScreen());
        GameCanvas.writeSaveBits(1, 14225, 7);
        GameCanvas.saveRecord();
        boot();
        assertEquals(1, GameScreen.unlockFlags[7]);
    }

    @Test
    public void soundSettingIsAListSavedAcrossARestart() {
        GameCanvas.panelHeight = 50;
        choose(4);
        assertEquals(GoldMineGame.SCREEN_SOUND, game.getScreen());
        Host.frames(canvas, 6);
        Host.press(canvas, -2);
        Host.press(canvas, -5);
        Host.frames(canvas, 8);
        assertEquals(GoldMineGame.SCREEN_MAIN, game.getScreen());
        assertEquals(0, GameCanvas.panelHeight);
        assertFalse(GameScreen.soundEnabled);

        GameCanvas.panelHeight = 50;
        boot();
        assertEquals(0, GameCanvas.panelHeight);
        GameScreen.soundEnabled = true;
        GameScreen.saveData();
        GameCanvas.panelHeight = 50;
    }

    @Test
    public void helpGoesBackWhereItCameFrom() {
        choose(3);
        assertEquals(GoldMineGame.SCREEN_HELP, game.getScreen());
        Host.press(canvas, -7);
        Host.frame(canvas);
        assertEquals(GoldMineGame.SCREEN_MAIN, game.getScreen());
    }

    @Test
    public void hookChoiceTakesOnlyUnlockedHooksAndIsSaved() {
        HookGame.toolFlags[1] = false;
        HookGame.toolFlags[2] = true;
        HookGame.hookType = 0;
        choose(2);
        assertEquals(GoldMineGame.SCREEN_HOOKS, game.getScreen());
        Host.press(canvas, -2);
        Host.press(canvas, -5);
        assertEquals(0, HookGame.hookType);
        Host.frames(canvas, 6);
        Host.press(canvas, -5);
        Host.frames(canvas, 6);
        Host.press(canvas, -2);
        Host.press(canvas, -5);
        assertEquals(2, HookGame.hookType);

        HookGame.hookType = 0;
        HookGame.toolFlags[2] = false;
        boot();
        assertEquals(2, HookGame.hookType);
        assertTrue(HookGame.toolFlags[2]);
        HookGame.hookType = 0;
        GameScreen.saveData();
    }

    @Test
    public void storyLevelChoiceStartsTheChosenLevelInMode0() {
        GameCanvas.writeSaveBits(0, GoldMineGame.STORY_POSITION, 0);
        GameCanvas.saveRecord();
        boot();
        choose(0);
        assertEquals(GoldMineGame.SCREEN_LEVELS, game.getScreen());
        GameScreen.setMode(1);
        Host.press(canvas, -5);
        assertEquals(0, GameScreen.mode);
        assertEquals(0, GameScreen.level);
    }

    @Test
    public void challengeStartResetsComboAndBonus() {
        ScoreKeeper.incrementCombo();
        ScoreKeeper.setBonus(500);
        choose(1);
        assertEquals(GoldMineGame.SCREEN_CHALLENGE, game.getScreen());
        Host.press(canvas, -5);
        assertEquals(1, GameScreen.mode);
        assertEquals(0, ScoreKeeper.getCombo());
        assertEquals(0, ScoreKeeper.getBonus());
        game.openSubmenu(2);
        Host.frame(canvas);
        assertEquals(GoldMineGame.SCREEN_CHALLENGE, game.getScreen());
    }

    @Test
    public void chapterDoneUnlocksTwoHooksAndGoesOn() {
        HookGame.toolFlags[1] = false;
        HookGame.toolFlags[2] = false;
        GameScreen.setMode(0);
        GameScreen.level = 9;
        game.continueToLevel(true, 10);
        assertEquals(10, GameScreen.level);

        HookGame.toolFlags[1] = false;
        HookGame.toolFlags[2] = false;
        boot();
        assertTrue(HookGame.toolFlags[1]);
        assertTrue(HookGame.toolFlags[2]);
        assertEquals(10, game.storyLevel);
    }

    @Test
    public void pausedCanvasIgnoresKeysUntilTheLeftSoftKey() {
        canvas.hideNotify();
        Host.press(canvas, -5);
        Host.frame(canvas);
        assertEquals(GoldMineGame.SCREEN_MAIN, game.getScreen());
        Host.press(canvas, -6);
        Host.press(canvas, -5);
        Host.frame(canvas);
        assertEquals(GoldMineGame.SCREEN_LEVELS, game.getScreen());
    }

    @Test
    public void drawRegionDrawsOnlyTheRegion() {
        int[] pixels = new int[20 * 10];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 20 < 10 ? 0xFFFF0000 : 0xFF0000FF;
        }
        Image source = Image.createRGBImage(pixels, 20, 10, false);
        Image target = Image.createImage(20, 10);
        Graphics g = target.getGraphics();
        GoldMineGame.drawRegion(g, source, 0, 0, 10, 0, 10, 10, Graphics.TOP | Graphics.LEFT);
        int[] out = new int[20 * 10];
        target.getRGB(out, 0, 20, 0, 0, 20, 10);
        assertEquals(0x0000FF, out[5 * 20 + 5] & 0xFFFFFF);
        assertEquals(0xFFFFFF, out[5 * 20 + 15] & 0xFFFFFF);
        assertEquals(20, g.getClipWidth());
    }
}
