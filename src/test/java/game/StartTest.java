/*
 * Starts the MIDlet and polls every 50 ms for up to 20 seconds. It waits until startup loading
 * reports -1 and the canvas has counted at least 20 idle frames, asserts both, then asks the
 * canvas to stop.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.dialog.GameCanvas;
import support.Host;

public class StartTest {
    @Test
    public void midletStartsAndItsCanvasRunsFrames() throws Exception {
        Host.start();
        STA midlet = (STA) MIDletBridge.getCurrentMIDlet();
        assertTrue(MenuScreen.menuActive);
        midlet.startGame();
        long deadline = System.currentTimeMillis() + 20000;
        // The loop exits once both conditions hold or the deadline passes, so a timeout shows up
        // as a failed assertion below.
        while ((StartupLoader.loadStep >= 0 || GameCanvas.idleFrames < 20) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(-1, StartupLoader.loadStep);
        assertTrue(GameCanvas.idleFrames >= 20);
        GameCanvas.requestStop();
    }
}
