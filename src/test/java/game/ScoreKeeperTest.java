/*
 * Saves a challenge best of 1234, clears it in memory, reloads and saves again. The value at 14004
 * stays 1234 only if loadScores restored it before the second save.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.dialog.GameCanvas;
import support.Host;

public class ScoreKeeperTest {
    @Test
    public void savedChallengeBestSurvivesAReload() {
        Host.start();
        GameCanvas.loadRecord();
        ScoreKeeper.updateBest(3, 1234);
        ScoreKeeper.saveScores();
        ScoreKeeper.resetBest();
        GameCanvas.loadRecord();
        ScoreKeeper.loadScores();
        ScoreKeeper.saveScores();
        GameCanvas.loadRecord();
        assertEquals(1234, GameCanvas.readSaveBits(14004, 0));
    }
}
