/*
 * Runs one hook cycle without the canvas loop. A -5 key passed through onKey sets hookData[1] to
 * 1. Hook and item updates then run until the score changes, and it must equal itemStats[1][0],
 * with hookData[5] at 96.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.dialog.GameCanvas;
import support.Host;

public class HookGameTest {
    @Test
    public void hookCatchesTheItemUnderItAndPullsItBackForItsValue() {
        Host.canvas();
        GameScreen.setMode(0);
        GameScreen.level = 0;
        HookGame.hookType = 0;
        HookGame hook = new HookGame(null);
        GameScreen.hook = hook;
        Item gold = new Item();
        gold.setEnabled(true);
        gold.setAction(0);
        gold.setAnimType(0);
        gold.setPosition(120 - gold.getWidth() / 2, 200);

        GameCanvas.currentKey = -5;
        hook.onKey();
        GameCanvas.currentKey = 268435455;
        assertEquals(1, HookGame.hookData[1]);
        // Capped at 400 frames, so a miss ends the loop and fails the score assert.
        for (int frame = 0; frame < 400 && HookGame.getScore() == 0; frame++) {
            hook.update();
            gold.update();
        }
        assertEquals(LevelConfig.itemStats[1][0], HookGame.getScore());
        assertEquals(96, HookGame.hookData[5]);
    }
}
