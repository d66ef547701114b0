/*
 * Runs startup loading one step per call, drawing a progress bar on each call before it does the
 * step. The steps come in a fixed order: the save and tip flags, then the sound setting, story
 * position and scores, then the message box, the tutorial text and the sound thread. loadStep
 * counts the steps and becomes -1 after the fifth, and the tests check for -1 to know loading is
 * done. update draws only the pause screen.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import app.dialog.GameCanvas;
import app.engine.ui.MessageBox;

/**
 * 启动时每帧载入一步（loadStep >= 0），之后为 -1；暂停时画暂停画面。
 */
public final class StartupLoader {
    public static int loadStep = 0;

    private static final int STEP_COUNT = 5;
    // 提示是否已显示过，存放在存档第 889 字节起，每个提示一字节
    private static final int TIP_FLAGS = 14225;

    public static void load() {
        Graphics g = GameCanvas.graphics;
        GameCanvas.fillScreen(0);
        g.setColor(16763904);
        g.drawString("\u8f7d\u5165\u4e2d...", 120, 140, Graphics.TOP | Graphics.HCENTER);
        g.drawRect(40, 170, 160, 8);
        // The bar width uses loadStep before it is advanced, so the first call shows an empty bar
        // and the fifth shows 160*4/5 = 128 pixels; the full 160 is never drawn.
        g.fillRect(40, 170, 160 * loadStep / STEP_COUNT, 8);

        GoldMineGame game = GoldMineGame.instance;
        // Post-increment: the switch runs the step for the old value, while the end check below
        // sees the new one.
        int step = loadStep++;
        switch (step) {
            case 0:
                GameCanvas.loadRecord();
                GameScreen.resetSave();
                for (int tip = 0; tip < GameScreen.tipShown.length; tip++) {
                    GameScreen.tipShown[tip] = GameCanvas.readSaveBits(TIP_FLAGS, tip);
                }
                break;
            case 1:
                game.screen.loadSave();
                // 启动画面已回答声音问题时以回答为准并存档，否则沿用存档
                if (MenuScreen.menuActive) {
                    GameCanvas.soundVolume = GameScreen.soundEnabled ? 50 : 0;
                } else if (GameScreen.soundEnabled != (GameCanvas.soundVolume != 0)) {
                    GameScreen.soundEnabled = GameCanvas.soundVolume != 0;
                    GameScreen.saveData();
                }
                // The saved story position is capped at 49, so a larger stored value cannot give a
                // level past 49.
                game.storyLevel = Math.min(49, GameCanvas.readSaveBits(GoldMineGame.STORY_POSITION, 0));
                ScoreKeeper.loadScores();
                break;
            case 2:
                MessageBox.init();
                break;
            case 3:
                GoldMineGame.tutorial = new TextPanel(new DataInputStream(StartupLoader.class.getResourceAsStream("/tutorial")), game);
                break;
            case 4:
                // The null check keeps a second load from starting another sound thread.
                if (GoldMineGame.soundQueue == null) {
                    GoldMineGame.soundQueue = new SoundQueue();
                    new Thread(GoldMineGame.soundQueue).start();
                }
                break;
            default:
                break;
        }
        // After step 4 loadStep is 5 and is replaced by -1.
        if (loadStep >= STEP_COUNT) {
            loadStep = -1;
        }
    }

    public static void update() {
        Graphics g = GameCanvas.graphics;
        GameCanvas.fillScreen(0);
        GoldMineGame.drawOutlinedString(g, "\u6e38\u620f\u6682\u505c", 120, 140, Graphics.TOP | Graphics.HCENTER, 16763904, 0);
        GoldMineGame.drawOutlinedString(g, "\u7ee7\u7eed", 4, 316 - GameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT, 16448422, 1336422);
    }
}
