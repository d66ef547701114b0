/*
 * Exercises the Records round trip through the emulator's record store. The store is deleted so
 * the first load starts from defaults. Levels are unlocked, bests are recorded and the data is
 * saved. A change is then made after the save, and a reload shows that only saved state comes
 * back.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import app.dialog.GameCanvas;
import support.Host;

public class RecordsTest {
    @Test
    public void unlocksAndBestsSurviveASaveAndAReload() throws Exception {
        Host.start();
        try {
            // The failure is ignored because the store may not exist yet.
            RecordStore.deleteRecordStore("newgoldminer_v1.0.4");
        } catch (Exception e) {
        }
        GameCanvas.loadRecord();
        assertTrue(Records.isLevelUnlocked(0));
        assertFalse(Records.isLevelUnlocked(49));
        // unlockLevel returns true only when it changes something: the repeat on 49 gives false,
        // and level 50 is refused.
        assertTrue(Records.unlockLevel(49));
        assertFalse(Records.unlockLevel(49));
        assertFalse(Records.unlockLevel(50));
        Records.setBest(3, 123456789, 49);
        // The lower 99 does not replace 123456789, as the reload shows.
        Records.setBest(3, 99, 49);
        Records.setBest(0, 7, 0);
        Records.setAllCleared(true);
        Records.save();
        // This comes after save, so the reload asserts that level 12 is locked again.
        Records.unlockLevel(12);

        GameCanvas.loadRecord();
        assertTrue(Records.isLevelUnlocked(49));
        assertFalse(Records.isLevelUnlocked(12));
        assertEquals(123456789, Records.getBest(3, 49));
        assertEquals(7, Records.getBest(0, 0));
        // Bests are kept per pair of arguments: (0, 49) was never set and reads 0.
        assertEquals(0, Records.getBest(0, 49));
        assertTrue(Records.isAllCleared());
        // ScoreKeeper's bytes after Records' are untouched
        assertEquals(0, GameCanvas.readSaveBits(14004, 0));
    }
}
