/*
 * Runs the game's menu screens and hands game frames to GameScreen. paint draws the screen named
 * by screenId, reads that frame's key and may record a change in pendingScreen, which
 * applyPendingScreen later commits while preparing the new screen (sound list, cursor, wrapped
 * help lines). paintSound is the one place that sets screenId directly. Static helpers play sounds
 * through GameCanvas, remembering the looping track so it is not started twice, and draw anchored
 * image regions, soft keys, outlined text and a translucent panel.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.dialog.GameCanvas;
import app.dialog.TextView;
import app.engine.ui.MessageBox;
import app.graphics.GraphicsUtil;
import app.media.SoundClip;
import app.resource.BinArchive;
import app.resource.Palette;

/**
 * 游戏主体：GameCanvas 每帧调用 paint，运行自己的菜单或 GameScreen，并提供声音与绘制工具。
 */
public final class GoldMineGame {
    /**
     * Ids are not consecutive; paintScreen draws paintMain for any id without its own case,
     * SCREEN_MAIN included.
     */
    static final int SCREEN_MAIN = 0;
    static final int SCREEN_GAME = 1;
    static final int SCREEN_CHALLENGE = 2;
    static final int SCREEN_HELP = 3;
    static final int SCREEN_HOOKS = 4;
    static final int SCREEN_SOUND = 8;
    static final int SCREEN_LEVELS = 13;

    // 剧情模式的进度（最后到达的关卡）存放在存档第 887 字节
    static final int STORY_POSITION = 887 << 4 | 1;

    private static final String[] MAIN_ITEMS = {
        "\u5267\u60c5\u6a21\u5f0f", "\u6311\u6218\u6a21\u5f0f", "\u9009\u62e9\u94a9\u5b50",
        "\u6e38\u620f\u5e2e\u52a9", "\u58f0\u97f3\u8bbe\u7f6e", "\u9000\u51fa\u6e38\u620f"
    };
    /**
     * Parallel to MAIN_ITEMS: item i opens screen MAIN_TARGETS[i], and the last item's -1 stops
     * the canvas instead.
     */
    private static final int[] MAIN_TARGETS = {
        SCREEN_LEVELS, SCREEN_CHALLENGE, SCREEN_HOOKS, SCREEN_HELP, SCREEN_SOUND, -1
    };
    /**
     * Row 0 turns sound on and row 1 turns it off, as applyPendingScreen preselects and paintSound
     * reads.
     */
    private static final String[] SOUND_ITEMS = {
        "\u5f00\u542f\u58f0\u97f3", "\u5173\u95ed\u58f0\u97f3"
    };
    /**
     * Lines are split at '\n' and wrapped to width 220 by applyPendingScreen, once, into
     * helpLines.
     */
    private static final String HELP_TEXT =
        "\u6446\u52a8\u7684\u94a9\u5b50\u6307\u5411\u7269\u54c1\u65f6\u6309\u4e0b\u65b9\u5411\u952e\u6216\u786e\u5b9a\u952e\u51fa\u94a9\uff0c"
        + "\u6293\u56de\u7269\u54c1\u83b7\u5f97\u5143\u5b9d\u3002\n"
        + "\u6293\u5230\u7269\u54c1\u540e\u6309\u4e0a\u65b9\u5411\u952e\u53ef\u4ee5\u7528\u70b8\u5f39\u70b8\u6389\u5b83\u3002\n"
        + "\u5728\u65f6\u95f4\u7ed3\u675f\u524d\u8fbe\u5230\u76ee\u6807\u91d1\u989d\u5373\u53ef\u8fc7\u5173\u3002\n"
        + "\u5de6\u8f6f\u952e\uff1a\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\uff1a\u5546\u5e97\u3002\n"
        + "\u6bcf\u5b8c\u6210\u4e00\u7ae0\u53ef\u5f00\u542f\u65b0\u7684\u94a9\u5b50\u3002";

    private static final int TEXT_COLOR = 16763904;
    private static final int DIM_COLOR = 8421504;
    private static final int BACK_COLOR = 3352576;

    /**
     * Set by the constructor; paintHooks plays the select sound through it.
     */
    static GoldMineGame instance;
    /**
     * While this is null, queueSound drops the sound.
     */
    static SoundQueue soundQueue;

    public static Palette[] palettes = new Palette[0];
    public static TextPanel tutorial;
    public static final int[] hookFrames = {
        0, 1, 2, 3, 4, 5, 6
    };

    /**
     * Looping track now playing, or null; playEffect clears it on every call and sets it only when
     * it starts a loop.
     */
    private static String musicName;
    /**
     * Track kept by rememberSound until replaySavedSound plays it.
     */
    private static String savedMusic;

    final GameScreen screen;
    private int screenId = SCREEN_MAIN;
    /**
     * -1 means no change pending; screens set it during paint and applyPendingScreen commits it.
     */
    private int pendingScreen = -1;
    /**
     * Screen that Help and Sound go back to when they close.
     */
    private int returnScreen = SCREEN_MAIN;
    private int mainIndex = 0;
    /**
     * Shared by the level grid (0..49) and the hook list; applyPendingScreen resets it when either
     * opens.
     */
    private int cursor = 0;
    /**
     * Last story level written by saveProgress; the level grid starts on it when it is unlocked.
     */
    int storyLevel = 0;
    private String[] helpLines;

    public GoldMineGame(GameCanvas canvas) {
        // instance is set before GameScreen is built, so code run by that constructor can already
        // reach it.
        instance = this;
        screen = new GameScreen(this);
    }

    public static int keyToDigit(int keyCode) {
        // Number keys have codes 48..57, so 55 gives 7 and any other code gives -1.
        return keyCode >= 48 && keyCode <= 57 ? keyCode - 48 : -1;
    }

    final int getScreen() {
        return screenId;
    }

    public final void requestScreen(int id) {
        // The return target is the screen showing now, so Help or Sound opened from the game comes
        // back to the game.
        returnScreen = screenId;
        pendingScreen = id;
    }

    public final void openSubmenu(int id) {
        // Unlike requestScreen, the return target is always the main menu.
        returnScreen = SCREEN_MAIN;
        pendingScreen = id;
    }

    public final void applyPendingScreen() {
        if (pendingScreen < 0) {
            return;
        }
        screenId = pendingScreen;
        pendingScreen = -1;
        switch (screenId) {
            case SCREEN_SOUND:
                MessageBox.reset();
                // Preselects row 0 when the volume is nonzero, otherwise row 1.
                MessageBox.showList("\u58f0\u97f3\u8bbe\u7f6e", SOUND_ITEMS, GameCanvas.soundVolume != 0 ? 0 : 1);
                break;
            case SCREEN_LEVELS:
                // Falls back to level 0 when the saved story level is locked.
                cursor = isUnlocked(storyLevel) ? storyLevel : 0;
                break;
            case SCREEN_HOOKS:
                cursor = HookGame.hookType;
                break;
            case SCREEN_HELP:
                // Wrapped on the first visit only and kept for later ones.
                if (helpLines == null) {
                    helpLines = TextView.splitLines(HELP_TEXT, '\n', 220);
                }
                break;
            default:
                break;
        }
    }

    public final void paint(Graphics g) {
        paintScreen(g);
        // The dialog is drawn after the screen so it lies on top.
        MessageBox.paint(g);
    }

    private void paintScreen(Graphics g) {
        switch (screenId) {
            case SCREEN_GAME:
                runGame(g);
                break;
            case SCREEN_CHALLENGE:
                paintChallenge(g);
                break;
            case SCREEN_HELP:
                paintHelp(g);
                break;
            case SCREEN_HOOKS:
                paintHooks(g);
                break;
            case SCREEN_SOUND:
                paintSound(g);
                break;
            case SCREEN_LEVELS:
                paintLevels(g);
                break;
            default:
                paintMain(g);
                break;
        }
    }

    private void runGame(Graphics g) {
        // Each frame commits GameScreen's pending state, then reads input, then draws.
        screen.applyPendingState();
        screen.handleInput();
        screen.render(g);
    }

    /** 本帧的按键；对话框显示时菜单不处理按键。 */
    private static int menuKey() {
        // 268435455 matches none of the key codes the menus test, so every menu ignores keys while
        // a dialog is shown.
        return MessageBox.isActive() ? 268435455 : GameCanvas.currentKey;
    }

    private static boolean isFire(int key) {
        // Either -5, -6 or number key 5 confirms.
        return key == -5 || key == -6 || key == 53;
    }

    private void paintMain(Graphics g) {
        drawTitle(g, "\u65b0\u9ec4\u91d1\u77ff\u5de5");
        for (int i = 0; i < MAIN_ITEMS.length; i++) {
            // Rows are 28 pixels apart from y 90.
            drawItem(g, MAIN_ITEMS[i], 90 + i * 28, i == mainIndex, true);
        }
        drawSoftKeys(g, "\u786e\u5b9a", null);
        int key = menuKey();
        // -1 or key 2 moves up and -2 or key 8 moves down, through GameCanvas's wrap helpers.
        if (key == -1 || key == 50) {
            mainIndex = GameCanvas.wrapDecrement(mainIndex, MAIN_ITEMS.length, true);
        } else if (key == -2 || key == 56) {
            mainIndex = GameCanvas.wrapIncrement(mainIndex, MAIN_ITEMS.length, true);
        } else if (isFire(key)) {
            playButtonSound();
            // A negative target, on the last item, asks GameCanvas to stop instead of opening a
            // screen.
            if (MAIN_TARGETS[mainIndex] < 0) {
                GameCanvas.requestStop();
            } else {
                openSubmenu(MAIN_TARGETS[mainIndex]);
            }
        }
    }

    private static boolean isUnlocked(int level) {
        // Level 0 is open even when the save holds no unlock flag for it.
        return level == 0 || Records.isLevelUnlocked(level);
    }

    private void paintLevels(Graphics g) {
        drawTitle(g, "\u9009\u62e9\u5173\u5361");
        for (int level = 0; level < 50; level++) {
            // Ten cells a row, 22 pixels wide and 26 apart: level 23 sits at x 76, y 132 and is
            // labelled 4.
            int x = 10 + level % 10 * 22;
            int y = 80 + level / 10 * 26;
            boolean open = isUnlocked(level);
            g.setColor(level == cursor ? 16711680 : open ? 9119749 : 4210752);
            g.fillRect(x + 1, y, 20, 22);
            g.setColor(open ? 16777215 : DIM_COLOR);
            g.drawString(String.valueOf(level % 10 + 1), x + 11, y + (22 - GameCanvas.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(TEXT_COLOR);
        // Cursor 23 is shown as 3-4; the target comes from levelTargets row 0 and the best from
        // Records row 3.
        g.drawString("\u7b2c" + (cursor / 10 + 1) + "-" + (cursor % 10 + 1) + "\u5173  \u76ee\u6807:" + LevelConfig.levelTargets[0][cursor],
            120, 220, Graphics.TOP | Graphics.HCENTER);
        g.drawString("\u6700\u4f73\u6210\u7ee9:" + Records.getBest(3, cursor), 120, 240, Graphics.TOP | Graphics.HCENTER);
        drawSoftKeys(g, "\u5f00\u59cb", "\u8fd4\u56de");
        int key = menuKey();
        int next = cursor;
        // Up and down move a whole row (10) and left and right one cell; the move is applied below
        // only when it is checked.
        switch (key) {
            case -1:
            case 50:
                next -= 10;
                break;
            case -2:
            case 56:
                next += 10;
                break;
            case -3:
            case 52:
                next--;
                break;
            case -4:
            case 54:
                next++;
                break;
            case -7:
                playButtonSound();
                pendingScreen = SCREEN_MAIN;
                return;
            default:
                // Other keys return without moving; fire starts story mode (mode 0) at the cursor,
                // with items and max combo reset before the level starts.
                if (isFire(key)) {
                    playButtonSound();
                    GameScreen.setMode(0);
                    GameScreen.resetItems();
                    HookGame.maxCombo = 0;
                    screen.startLevel(cursor);
                    pendingScreen = SCREEN_GAME;
                }
                return;
        }
        // The cursor stays put when the move leaves 0..49 or lands on a locked level, so from 5 up
        // does nothing.
        if (next >= 0 && next < 50 && isUnlocked(next)) {
            cursor = next;
        }
    }

    private void paintChallenge(Graphics g) {
        drawTitle(g, "\u6311\u6218\u6a21\u5f0f");
        String[] lines = {
            "\u8fde\u7eed\u95ef\u5173\uff0c\u6bcf\u5173\u8fbe\u5230\u76ee\u6807",
            "\u91d1\u989d\u624d\u80fd\u8fdb\u5165\u4e0b\u4e00\u5173\u3002",
            "\u6309\u786e\u5b9a\u952e\u5f00\u59cb\u6311\u6218\u3002"
        };
        for (int i = 0; i < lines.length; i++) {
            drawItem(g, lines[i], 110 + i * 24, false, true);
        }
        drawSoftKeys(g, "\u5f00\u59cb", "\u8fd4\u56de");
        int key = menuKey();
        if (key == -7) {
            playButtonSound();
            pendingScreen = SCREEN_MAIN;
        } else if (isFire(key)) {
            playButtonSound();
            // Challenge mode is mode 1; stage and bonus go back to 0 before the first challenge
            // level starts.
            GameScreen.setMode(1);
            ScoreKeeper.resetStage(0);
            ScoreKeeper.setBonus(0);
            GameScreen.resetItems();
            HookGame.maxCombo = 0;
            screen.startChallengeLevel();
            pendingScreen = SCREEN_GAME;
        }
    }

    private void paintHooks(Graphics g) {
        drawTitle(g, "\u9009\u62e9\u94a9\u5b50");
        for (int i = 0; i < HookGame.hookNames.length; i++) {
            String name = HookGame.hookNames[i];
            // Locked hooks get one suffix and are drawn dimmed; the hook in use gets another.
            if (!HookGame.toolFlags[i]) {
                name += "(\u672a\u5f00\u542f)";
            } else if (i == HookGame.hookType) {
                name += "(\u4f7f\u7528\u4e2d)";
            }
            drawItem(g, name, 80 + i * 28, i == cursor, HookGame.toolFlags[i]);
        }
        drawSoftKeys(g, "\u88c5\u5907", "\u8fd4\u56de");
        int key = menuKey();
        if (key == -1 || key == 50) {
            cursor = GameCanvas.wrapDecrement(cursor, HookGame.hookNames.length, true);
        } else if (key == -2 || key == 56) {
            cursor = GameCanvas.wrapIncrement(cursor, HookGame.hookNames.length, true);
        } else if (key == -7) {
            playButtonSound();
            pendingScreen = SCREEN_MAIN;
        } else if (isFire(key)) {
            // Only an unlocked hook is equipped, and the choice is saved at once; a locked one
            // shows a message instead.
            if (HookGame.toolFlags[cursor]) {
                instance.playSelect();
                HookGame.hookType = (byte) cursor;
                GameScreen.saveData();
            } else {
                playButtonSound();
                MessageBox.show("\u8fd9\u4e2a\u94a9\u5b50\u8fd8\u672a\u5f00\u542f\uff0c\u5b8c\u6210\u5267\u60c5\u7ae0\u8282\u5373\u53ef\u5f00\u542f\u3002", -1);
            }
        }
    }

    private void paintHelp(Graphics g) {
        drawTitle(g, "\u6e38\u620f\u5e2e\u52a9");
        g.setColor(TEXT_COLOR);
        // helpLines is filled only by applyPendingScreen for SCREEN_HELP, so this screen must be
        // entered through it.
        for (int i = 0; i < helpLines.length; i++) {
            g.drawString(helpLines[i], 10, 70 + i * (GameCanvas.fontHeight + 2), Graphics.TOP | Graphics.LEFT);
        }
        drawSoftKeys(g, null, "\u8fd4\u56de");
        int key = menuKey();
        if (key == -7 || isFire(key)) {
            playButtonSound();
            // Goes back to whichever screen opened help, the game included.
            pendingScreen = returnScreen;
        }
    }

    /** 声音设置：MessageBox 列表，0 开启 1 关闭；从暂停菜单打开时由 GameScreen 状态 3 读取选择。 */
    private void paintSound(Graphics g) {
        // Once the list is gone, the volume is stored as soundEnabled and saved, sound stops if it
        // is off, and the return screen is painted in this same frame.
        if (!MessageBox.isActive()) {
            GameScreen.soundEnabled = GameCanvas.soundVolume != 0;
            GameScreen.saveData();
            if (!GameScreen.soundEnabled) {
                stopSound();
            }
            screenId = returnScreen;
            paintScreen(g);
            return;
        }
        // Opened from the game, the game keeps running under the list and the choice is not read
        // here.
        if (returnScreen == SCREEN_GAME) {
            runGame(g);
            return;
        }
        drawTitle(g, "\u58f0\u97f3\u8bbe\u7f6e");
        if (MessageBox.isConfirmed()) {
            // Row 0 sets volume 50 and row 1 sets 0; the branch above runs once
            // MessageBox.isActive() turns false.
            GameCanvas.soundVolume = MessageBox.getSelectedIndex() == 0 ? 50 : 0;
            MessageBox.reset();
        }
    }

    private static void drawTitle(Graphics g, String title) {
        // Each menu screen starts by clearing the whole screen to BACK_COLOR.
        GameCanvas.fillScreen(BACK_COLOR);
        drawOutlinedString(g, title, 120, 30, Graphics.TOP | Graphics.HCENTER, TEXT_COLOR, 0);
    }

    private static void drawItem(Graphics g, String text, int y, boolean selected, boolean enabled) {
        if (selected) {
            g.setColor(9119749);
            g.fillRect(20, y - 2, 200, GameCanvas.fontHeight + 4);
        }
        // Disabled text is dimmed whether selected or not, though a selected disabled row still
        // gets the bar.
        g.setColor(enabled ? selected ? 16777215 : TEXT_COLOR : DIM_COLOR);
        g.drawString(text, 120, y, Graphics.TOP | Graphics.HCENTER);
    }

    private static void drawSoftKeys(Graphics g, String left, String right) {
        if (left != null) {
            // Labels sit at y 316 - fontHeight, the left one left-aligned at x 4 and the right one
            // right-aligned at x 236.
            drawOutlinedString(g, left, 4, 316 - GameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT, 16448422, 1336422);
        }
        if (right != null) {
            drawOutlinedString(g, right, 236, 316 - GameCanvas.fontHeight, Graphics.TOP | Graphics.RIGHT, 16448422, 1336422);
        }
    }

    /** 失败后重玩本关（false）或进入下一关（true）。 */
    public final void continueGame(boolean next) {
        GameScreen.resetItems();
        // Challenge mode keeps its score state and advances the stage only when next is true;
        // story mode returns to mode 0, clears max combo, then goes to the next level or restarts
        // GameScreen.level.
        if (GameScreen.isChallengeMode()) {
            if (next) {
                ScoreKeeper.nextStage();
            }
            screen.startChallengeLevel();
            return;
        }
        GameScreen.setMode(0);
        HookGame.maxCombo = 0;
        if (next) {
            screen.nextLevel();
        } else {
            screen.startLevel(GameScreen.level);
        }
    }

    /** 过关后进入新开启的关卡；完成一章时开启 GameScreen 状态 6 宣布的两个钩子。 */
    public final void continueToLevel(boolean chapterDone, int next) {
        if (chapterDone) {
            // Chapter c = level / 10 unlocks hooks 2c+1 and 2c+2 below 7: finishing level 29
            // unlocks hooks 5 and 6, and chapter 3 unlocks none.
            int first = (GameScreen.level / 10 << 1) + 1;
            for (int tool = first; tool < first + 2 && tool < 7; tool++) {
                HookGame.toolFlags[tool] = true;
            }
            GameScreen.saveData();
        }
        // A negative next stands for the level after GameScreen.level; reaching 50 opens the level
        // grid instead of a level.
        if ((next >= 0 ? next : GameScreen.level + 1) >= 50) {
            openSubmenu(SCREEN_LEVELS);
            return;
        }
        continueGame(true);
    }

    public final void saveProgress() {
        // The level is kept in storyLevel and in the save bytes before the record is written.
        storyLevel = GameScreen.level;
        GameCanvas.writeSaveBits(storyLevel, STORY_POSITION, 0);
        GameCanvas.saveRecord();
    }

    public final BinArchive getArchive(int category, int index) {
        return ResourceLookup.getInstance().resolve(category, index);
    }

    // ---- sound ----

    public static synchronized void playEffect(String name, boolean loop) {
        // Cleared first, so after any call the name is set only if this call started a loop; with
        // volume 0 nothing plays.
        musicName = null;
        if (GameCanvas.soundVolume == 0) {
            return;
        }
        GameCanvas.playClip(new SoundClip(name, loop), loop);
        if (loop) {
            musicName = name;
        }
    }

    public static void playMusic(String name) {
        // The call is skipped when this track is already recorded as playing, so it is not started
        // again.
        if (!name.equals(musicName)) {
            playEffect(name, true);
        }
    }

    public static void playSoundOnce(String name) {
        playEffect(name, false);
    }

    public static void playSound(String name) {
        playEffect(name, false);
    }

    public static void playButtonSound() {
        playEffect("button", false);
    }

    public final void playSelect() {
        playEffect("select", false);
    }

    public static synchronized void stopSound() {
        musicName = null;
        GameCanvas.stopClip();
    }

    public static void queueSound(String name) {
        if (soundQueue != null) {
            // The name is set before the pending flag.
            soundQueue.setSoundName(name);
            soundQueue.setPending(true);
        }
    }

    public final void rememberSound() {
        // The track is copied before stopSound clears musicName.
        savedMusic = musicName;
        stopSound();
    }

    public static void replaySavedSound() {
        if (savedMusic != null) {
            // Plays through playMusic and forgets the name, so a second call does nothing.
            playMusic(savedMusic);
            savedMusic = null;
        }
    }

    // ---- drawing ----

    public static void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
        // Turns the anchor into a top-left corner: HCENTER|BOTTOM with width 30, height 20 at 100,
        // 200 gives 85, 180.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the current clip; drawing the whole image shifted by srcX, srcY
        // shows only that region, and the old clip is then restored.
        g.clipRect(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void drawLeftSoftKey(Image frame, String label, int color, int outline) {
        drawSoftKey(frame, 3, label, color, outline);
    }

    public static void drawRightSoftKey(Image frame, String label, int color, int outline) {
        // The right frame's right edge lands at x 237.
        drawSoftKey(frame, 237 - frame.getWidth(), label, color, outline);
    }

    private static void drawSoftKey(Image frame, int x, String label, int color, int outline) {
        Graphics g = GameCanvas.graphics;
        // Frames sit with their bottom at y 317, the label centred in them.
        int y = 317 - frame.getHeight();
        g.drawImage(frame, x, y, Graphics.TOP | Graphics.LEFT);
        drawOutlinedString(g, label, x + frame.getWidth() / 2, y + (frame.getHeight() - GameCanvas.fontHeight) / 2,
            Graphics.TOP | Graphics.HCENTER, color, outline);
    }

    public static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
        // The outline is the text drawn at four 1-pixel offsets in the outline colour, then the
        // text itself on top.
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /** 教程对白框的半透明底板（TextPanel 在屏幕下方 68 像素内写字）。 */
    public static void drawBadge(Graphics g, int x, int y, int color, int alpha) {
        // A 240 by 68 panel with its top-left corner at x, y.
        GraphicsUtil.fillAlphaRect(x, y, 240, 68, color, alpha);
    }
}
