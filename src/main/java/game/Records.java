package game;

import app.dialog.GameCanvas;

/**
 * Story mode progress in the save bytes: byte 18 all levels cleared, bytes 19..68 one unlock flag a level,
 * bytes 69..868 the best of each row (0..3) and level (0..49), 4 bytes each.
 */
public final class Records {
    /**
     * Each offset is a save byte shifted left by four, with the field width in the low four bits:
     * BESTS is byte 69 with width 4.
     */
    private static final int CLEARED = 18 << 4;
    private static final int UNLOCKED = 19 << 4;
    private static final int BESTS = 69 << 4 | 4;
    private static final int LEVELS = 50;
    private static final int ROWS = 4;

    public static boolean isLevelUnlocked(int level) {
        if (level == 0) {
            return true;
        }
        // Level 0 is always open. Level 5 reads flag (19 + 5) << 4, which is byte 24. Out-of-range
        // levels read as locked.
        return level > 0 && level < LEVELS && GameCanvas.readSaveByte(UNLOCKED + (level << 4)) != 0;
    }

    /**
     * Unlock a level; true when it was locked before.
     */
    public static boolean unlockLevel(int level) {
        // Unlocking level 0 or an out-of-range level returns false and writes nothing.
        if (level < 0 || level >= LEVELS || isLevelUnlocked(level)) {
            return false;
        }
        GameCanvas.writeSaveByte((byte) 1, UNLOCKED + (level << 4));
        return true;
    }

    public static int getBest(int row, int level) {
        if (row < 0 || row >= ROWS || level < 0 || level >= LEVELS) {
            return 0;
        }
        // Entry index is row * 50 + level, so row 2, level 7 is entry 107.
        return GameCanvas.readSaveBits(BESTS, row * LEVELS + level);
    }

    /**
     * Keep value as the row's best of the level when it beats the one kept.
     */
    public static void setBest(int row, int value, int level) {
        // A value equal to or below the kept best is ignored, as is an out-of-range row or level.
        // Writes reach storage only through save().
        if (row < 0 || row >= ROWS || level < 0 || level >= LEVELS || value <= getBest(row, level)) {
            return;
        }
        GameCanvas.writeSaveBits(value, BESTS, row * LEVELS + level);
    }

    public static boolean isAllCleared() {
        return GameCanvas.readSaveByte(CLEARED) != 0;
    }

    public static void setAllCleared(boolean cleared) {
        GameCanvas.writeSaveByte(cleared ? (byte) 1 : (byte) 0, CLEARED);
    }

    public static void save() {
        GameCanvas.saveRecord();
    }
}
