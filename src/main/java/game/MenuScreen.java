/*
 * Shows a full-screen prompt with two choices, on and off, preselected from the saved settings. Up
 * and down toggle the choice; confirming sets GameCanvas.soundVolume and GameScreen.soundEnabled
 * to match, clears menuActive and starts the game through the midlet.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.dialog.GameCanvas;

/**
 * 最先显示的启动画面：询问是否开启声音，回答后启动游戏。
 */
public final class MenuScreen extends Canvas {
    /**
     * Starts true and is cleared just before startGame is called.
     */
    public static boolean menuActive = true;

    private static final String[] ITEMS = {
        "\u5f00\u542f\u58f0\u97f3", "\u5173\u95ed\u58f0\u97f3"
    };

    private final STA midlet;
    private int choice = 0;

    public MenuScreen(STA midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // 预选存档里的声音设置
        try {
            GameCanvas.loadRecord();
            // A nonzero saved value preselects the second choice, off; a failed load leaves the
            // first choice, on.
            choice = GameCanvas.readSaveBits(17, 0) == 0 ? 0 : 1;
        } catch (Exception e) {
            choice = 0;
        }
    }

    protected void paint(Graphics g) {
        // The clip is reset to the whole canvas before it is cleared.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(GameCanvas.textFont);
        g.setColor(16763904);
        g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", 120, 100, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < ITEMS.length; i++) {
            g.setColor(i == choice ? 16711680 : 16777215);
            g.drawString(ITEMS[i], 120, 140 + i * 24, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(16448422);
        g.drawString("\u786e\u5b9a", 4, getHeight() - 4, Graphics.BOTTOM | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            case -1:
            case -2:
            case 50:
            case 56:
                // With two items, 1 - choice flips between 0 and 1, so up and down both just
                // toggle.
                choice = 1 - choice;
                repaint();
                break;
            case -5:
            case -6:
            case 53:
                // Choice 0 gives volume 50 with sound enabled, and choice 1 gives 0 and disabled;
                // both are set before the game starts.
                GameCanvas.soundVolume = choice == 0 ? 50 : 0;
                GameScreen.soundEnabled = choice == 0;
                menuActive = false;
                midlet.startGame();
                break;
            default:
                break;
        }
    }

    public void hideNotify() {
    }
}
