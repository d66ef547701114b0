/*
 * Checks that two key presses on a new menu, starting with the menu active and volume 50, leave
 * the menu inactive, volume 0 and sound off. STA's static canvas field is swapped by reflection
 * for a canvas made by the host. The finally block puts the field and the static flags back, so
 * later tests in the same JVM start from the same state.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.dialog.GameCanvas;
import support.Host;

public class MenuScreenTest {
    @Test
    public void soundAnswerSetsSoundAndStartsTheGame() throws Exception {
        Host.start();
        Field canvasField = STA.class.getDeclaredField("gameCanvas");
        canvasField.setAccessible(true);
        // Kept so the finally block can restore whatever canvas STA held before.
        Object previous = canvasField.get(null);
        // with a canvas already made, startGame only shows it (no frame thread in the test)
        canvasField.set(null, Host.canvas());
        try {
            // These statics are shared across tests, so they are set here to differ from the
            // values asserted below.
            MenuScreen.menuActive = true;
            GameCanvas.soundVolume = 50;
            MenuScreen menu = new MenuScreen((STA) MIDletBridge.getCurrentMIDlet());
            // The two presses arrive in this order; the assertions read only static state
            // afterwards, not the menu object.
            menu.keyPressed(-2);
            menu.keyPressed(-5);
            assertFalse(MenuScreen.menuActive);
            assertEquals(0, GameCanvas.soundVolume);
            assertFalse(GameScreen.soundEnabled);
        } finally {
            // Restores the values set at the start rather than values read before the test, so
            // later tests see menu active, volume 50 and sound on.
            canvasField.set(null, previous);
            MenuScreen.menuActive = true;
            GameCanvas.soundVolume = 50;
            GameScreen.soundEnabled = true;
        }
    }
}
