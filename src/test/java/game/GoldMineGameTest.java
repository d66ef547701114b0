/*
 * Drives the whole game through a host canvas. boot resets the loader and runs six frames, so
 * StartupLoader finishes and the main menu is showing. Tests then press key codes, run frames and
 * read static state from GameScreen, HookGame, Records and GameCanvas. Several tests call boot
 * again to check what the save brings back. Most of this state is static, so tests put back the
 * values they change, and the After method closes any MessageBox left open.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.dialog.GameCanvas;
import app.engine.ui.MessageBox;
import support.Host;

/** GoldMineGame driven as GameCanvas drives it: key codes in, screen and saved state out. */
public class GoldMineGameTest {
    private GameCanvas canvas;
    private GoldMineGame game;

    @Before
    public void boot() {
        // With menuActive true, loader step 1 takes soundEnabled as given and sets soundVolume
        // from it, 50 or 0.
        MenuScreen.menuActive = true;
        // Resetting loadStep makes the next frames load again; the first test checks that six
        // frames end with loadStep at -1.
        StartupLoader.loadStep = 0;
        canvas = Host.canvas();
        game = GoldMineGame.instance;
        Host.frames(canvas, 6);
    }

    @After
    public void closeTheBox() {
        // MessageBox is static: a box left open (the shop's purchase message) would take the next test's keys
        GameCanvas.graphics = Image.createImage(240, 320).getGraphics();
        GameCanvas.currentKey = -5;
        for (int i = 0; i < 20 && MessageBox.isActive(); i++) {
            MessageBox.paint(GameCanvas.graphics);
        }
        GameCanvas.currentKey = 268435455;
        GameCanvas.graphics = null;
    }

    /** From the main menu: move down to the entry and fire. */
    private void choose(int entry) {
        for (int i = 0; i < entry; i++) {
            Host.press(canvas, -2);
        }
        Host.press(canvas, -5);
        Host.frame(canvas);
    }

    /** Runs frames until GameScreen is in the state (1 play, 4 shop, 6 win, 7 lose, 8 result), 1000 at most; returns its state. */
    private int playUntil(int state) throws Exception {
        // currentState is private, so it is read by reflection on every frame.
        Field current = GameScreen.class.getDeclaredField("currentState");
        current.setAccessible(true);
        // With the 1000-frame cap, a state that is never reached returns the last state seen, and
        // the caller's assertEquals fails instead of hanging.
        for (int i = 0; i < 1000 && current.getInt(null) != state; i++) {
            Host.frame(canvas);
        }
        return current.getInt(null);
    }

    /** Marks the first-time tips as seen and starts the story level under the level choice's cursor. */
    private int startStoryLevel() throws Exception {
        Arrays.fill(GameScreen.tipShown, 1);
        // Entry 0 opens the level choice; the next fire starts the level under the cursor.
        choose(0);
        Host.press(canvas, -5);
        assertEquals(1, playUntil(1));
        return GameScreen.level;
    }

    @Test
    public void bootReadsTipFlagsBackAndEndsInTheMainMenu() {
        assertEquals(-1, StartupLoader.loadStep);
        assertEquals(GoldMineGame.SCREEN_MAIN, game.getScreen());
        // Writes 1 for tip 7 at offset 14225 and saves it, so the second boot must read the flag
        // back in loader step 0.
        GameCanvas.writeSaveBits(1, 14225, 7);
        GameCanvas.saveRecord();
        boot();
        assertEquals(1, GameScreen.tipShown[7]);
    }

    @Test
    public void soundSettingIsAListSavedAcrossARestart() {
        GameCanvas.soundVolume = 50;
        // Entry 4 is the sound setting; one move down and fire pick the list item that the asserts
        // show turns sound off.
        choose(4);
        assertEquals(GoldMineGame.SCREEN_SOUND, game.getScreen());
        Host.frames(canvas, 6);
        Host.press(canvas, -2);
        Host.press(canvas, -5);
        Host.frames(canvas, 8);
        assertEquals(GoldMineGame.SCREEN_MAIN, game.getScreen());
        assertEquals(0, GameCanvas.soundVolume);
        assertFalse(GameScreen.soundEnabled);

        // soundVolume is set to 50 before the reboot; boot sets menuActive, so step 1 derives
        // soundVolume from the saved soundEnabled, and 0 proves that off was saved.
        GameCanvas.soundVolume = 50;
        boot();
        assertEquals(0, GameCanvas.soundVolume);
        // Saves sound on again for the tests that follow.
        GameScreen.soundEnabled = true;
        GameScreen.saveData();
        GameCanvas.soundVolume = 50;
    }

    @Test
    public void helpGoesBackWhereItCameFrom() {
        choose(3);
        assertEquals(GoldMineGame.SCREEN_HELP, game.getScreen());
        // -7 leaves help and returns to the main menu.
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
        // With hook 1 locked, choosing it leaves hookType at 0; after another fire, a second move
        // down reaches unlocked hook 2, which is taken.
        Host.press(canvas, -2);
        Host.press(canvas, -5);
        assertEquals(0, HookGame.hookType);
        Host.frames(canvas, 6);
        Host.press(canvas, -5);
        Host.frames(canvas, 6);
        Host.press(canvas, -2);
        Host.press(canvas, -5);
        assertEquals(2, HookGame.hookType);

        // Memory is changed before the reboot, so restored values can only come from the save;
        // hookType 0 is saved afterwards for later tests.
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
        // Story position 0 is saved and read back at boot, so the level choice starts level 0.
        GameCanvas.writeSaveBits(0, GoldMineGame.STORY_POSITION, 0);
        GameCanvas.saveRecord();
        boot();
        choose(0);
        assertEquals(GoldMineGame.SCREEN_LEVELS, game.getScreen());
        // Mode is set to 1 first, so the assert shows that starting from the level choice sets
        // mode 0.
        GameScreen.setMode(1);
        Host.press(canvas, -5);
        assertEquals(0, GameScreen.mode);
        assertEquals(0, GameScreen.level);
    }

    @Test
    public void challengeStartResetsComboAndBonus() {
        // Stage and bonus are made non-zero so the challenge start has to reset both to 0.
        ScoreKeeper.nextStage();
        ScoreKeeper.setBonus(500);
        choose(1);
        assertEquals(GoldMineGame.SCREEN_CHALLENGE, game.getScreen());
        Host.press(canvas, -5);
        assertEquals(1, GameScreen.mode);
        assertEquals(0, ScoreKeeper.getStage());
        assertEquals(0, ScoreKeeper.getBonus());
        // openSubmenu(2) and one frame must leave the challenge screen showing.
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
        // Finishing level 9 in mode 0 must unlock hooks 1 and 2 and store story level 10; the
        // reboot below clears the flags in memory first, so the save has to restore them.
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
        // After hideNotify, fire changes nothing until -6 is pressed; then fire opens the level
        // choice.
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
            // Left half red, right half blue; copying the 10x10 blue half to the left edge gives
            // blue at column 5 and leaves column 15 white.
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
        // Clip width 20 shows the clip is the full target again after the call.
        assertEquals(20, g.getClipWidth());
    }

    @Test
    public void storyLevelOnTargetWhenTheTimerEndsIsWonAndUnlocksTheNextWithABest() throws Exception {
        int level = startStoryLevel();
        assertFalse(Records.isLevelUnlocked(level + 1));
        // the level's target is reached; the timer runs out, then the result is tallied
        HookGame.setScore(LevelConfig.levelTargets[0][level]);
        assertEquals(6, playUntil(6));
        // Frames and fire lead from win to result (8); fire on the result moves to the next level.
        Host.frames(canvas, 40);
        Host.press(canvas, -5);
        assertEquals(8, playUntil(8));
        Host.frames(canvas, 120);
        Host.press(canvas, -5);
        assertEquals(level + 1, GameScreen.level);
        // The record is reloaded before the checks so the unlock and the best are read from the
        // stored save.
        GameCanvas.loadRecord();
        assertTrue(Records.isLevelUnlocked(level + 1));
        assertEquals(LevelConfig.levelTargets[0][level], Records.getBest(3, level));
    }

    @Test
    public void storyLevelBelowTargetWhenTheTimerEndsIsLostAndReplayed() throws Exception {
        int level = startStoryLevel();
        // The score is left at 0, so the end of the timer is a loss (7), and fire replays the same
        // level.
        assertEquals(7, playUntil(7));
        Host.frames(canvas, 40);
        Host.press(canvas, -5);
        assertEquals(1, playUntil(1));
        assertEquals(level, GameScreen.level);
        assertFalse(Records.isLevelUnlocked(level + 1));
    }

    @Test
    public void rightSoftKeyOpensTheShopWhereABombIsBought() throws Exception {
        startStoryLevel();
        // 100 money with shop item 0 selected; the expected cost comes from shopPrices[0].
        GameScreen.money = 100;
        GameScreen.bombCount = 0;
        GameScreen.selectedShopItem = 0;
        Host.press(canvas, -7);
        assertEquals(4, playUntil(4));
        // on the bomb: fire opens the amount picker, fire takes 1, fire confirms
        for (int step = 0; step < 3; step++) {
            Host.frames(canvas, 10);
            Host.press(canvas, -5);
        }
        Host.frames(canvas, 2);
        assertEquals(100 - LevelConfig.shopPrices[0], GameScreen.money);
        assertEquals(1, GameScreen.bombCount);
    }

    @Test
    public void upBlowsUpTheItemOnTheHookWithABomb() throws Exception {
        startStoryLevel();
        GameScreen.bombCount = 2;
        // a small nugget (bombed whole, not split) just under the hook, which hangs straight down
        Item nugget = LevelMap.getInstance().getItem(0);
        nugget.setAction(0);
        nugget.setPosition(120 - nugget.getWidth() / 2, 110);
        HookGame.hookData[9] = 0;
        Host.press(canvas, -5);
        // Fire launches the hook, and up to 50 frames wait for the catch.
        for (int i = 0; i < 50 && HookGame.caughtItem == null; i++) {
            Host.frame(canvas);
        }
        assertSame(nugget, HookGame.caughtItem);
        // -1 uses one bomb at once; after 100 frames the item is disabled, nothing is on the hook
        // and the score is still 0.
        Host.press(canvas, -1);
        assertEquals(1, GameScreen.bombCount);
        Host.frames(canvas, 100);
        assertFalse(nugget.isEnabled());
        assertNull(HookGame.caughtItem);
        assertEquals(0, HookGame.getScore());
    }

    @Test
    public void lastMainMenuEntryEndsTheGame() throws Exception {
        // stopRequested is private and read by reflection; main menu entry 5 must set it.
        Field stop = GameCanvas.class.getDeclaredField("stopRequested");
        stop.setAccessible(true);
        assertFalse(stop.getBoolean(null));
        choose(5);
        assertTrue(stop.getBoolean(null));
    }

    @Test
    public void moneyBombsUnlocksAndBestsAreFoundAgainAfterARestart() throws Exception {
        GameScreen.money = 777;
        GameScreen.bombCount = 5;
        GameScreen.saveData();
        Records.unlockLevel(7);
        Records.setBest(3, 4321, 7);
        Records.save();
        // the restarted game has nothing in memory
        Field saved = GameCanvas.class.getDeclaredField("saveData");
        saved.setAccessible(true);
        saved.set(null, new byte[921]);
        GameScreen.money = 0;
        GameScreen.bombCount = 0;
        boot();
        assertEquals(777, GameScreen.money);
        assertEquals(5, GameScreen.bombCount);
        assertTrue(Records.isLevelUnlocked(7));
        assertEquals(4321, Records.getBest(3, 7));
    }
}
