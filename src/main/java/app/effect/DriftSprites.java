/*
 * Animates a pool of small sprites inside a rectangle, each stored as a seven-int row: image
 * frame, a skip flag (-1 hides it), x, y, x step, y step and a countdown. init sizes the pool and
 * randomizes every row, update moves the rows once per call and paint draws them, so init must run
 * first. After release nothing works until init runs again. Kind 2 sprites rise and respawn once
 * they leave the sides or top, while kind 3 sprites wander and bounce off all four edges. Any
 * other kind leaves rows all zero, and update and paint then do nothing.
 */
package app.effect;

import app.dialog.GameCanvas;

import javax.microedition.lcdui.Graphics;

import game.GameScreen;
import game.GoldMineGame;

public final class DriftSprites {
    public final int count() {
        return this.cells.length;
    }

    /**
     * attrIndex 0 to 6 follows the row layout; either index out of range throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int getCell(int cellIndex, int attrIndex) {
        return this.cells[cellIndex][attrIndex];
    }

    /**
     * One row per sprite, each of length 7; null before init and after release.
     */
    private int[][] cells;
    /**
     * The box spans originX to originX+width and originY to originY+height, with both far edges
     * inside the box in the checks.
     */
    private int originX;
    private int originY;
    private int width;
    private int height;
    /**
     * Selects behaviour in resetCell, update and paint; only 2 and 3 have cases.
     */
    private int kind;
    private GoldMineGame host;

    public DriftSprites() {}

    public DriftSprites(GoldMineGame host) { this.host = host; }

    /**
     * Release buffer resources.
     */
    public final void release() {
        if (this.cells != null) {
            for (int i = 0; i < this.cells.length; i++) {
                this.cells[i] = null;
            }
            this.cells = null;
        }
    }

    /**
     * Initialize buffers and geometry parameters.
     */
    public final void init(int kind, int cellCount, int originX, int originY, int width, int height) {
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.kind = kind;
        // A cellCount of 0 gives an empty pool that update and paint loop over without effect.
        this.cells = new int[cellCount][7];
        for (int i = 0; i < this.cells.length; i++) {
            this.resetCell(i);
        }
    }

    private void resetCell(int cellIndex) {
        switch (kind) {
            case 2: {
                // Frame offset added to background image index 0 in paint.
                this.cells[cellIndex][0] = GameCanvas.randomMask(2);
                this.cells[cellIndex][1] = 0;
                // Spawn point is the origin plus GameCanvas.randomMask of the width and height.
                this.cells[cellIndex][2] = this.originX + GameCanvas.randomMask(this.width);
                this.cells[cellIndex][3] = this.originY + GameCanvas.randomMask(this.height);
                // The horizontal step takes a random sign, so drift can go either way.
                this.cells[cellIndex][4] = GameCanvas.randomMask(1) == 0 ? GameCanvas.randomMask(4) : -GameCanvas.randomMask(4);
                // Negated, so the sprite moves up toward originY, where update respawns it.
                this.cells[cellIndex][5] = -GameCanvas.randomInRange(3, 4);
                // Updates left before update picks new steps.
                this.cells[cellIndex][6] = GameCanvas.randomInRange(10, 30);
                break;
            }
            case 3: {
                this.cells[cellIndex][0] = GameCanvas.randomMask(2);
                this.cells[cellIndex][1] = 0;
                this.cells[cellIndex][2] = this.originX + GameCanvas.randomMask(this.width);
                this.cells[cellIndex][3] = this.originY + GameCanvas.randomMask(this.height);
                // Kind 3 uses small steps of either sign on both axes, giving a slow wander.
                this.cells[cellIndex][4] = GameCanvas.randomMask(1) == 0 ? GameCanvas.randomMask(1) : -GameCanvas.randomMask(1);
                this.cells[cellIndex][5] = GameCanvas.randomMask(1) == 0 ? GameCanvas.randomMask(1) : -GameCanvas.randomMask(1);
                this.cells[cellIndex][6] = GameCanvas.randomInRange(5, 15);
                break;
            }
        }
    }

    /**
     * Update logic for the current type.
     */
    public final int update(int tickValue) {
        switch (kind) {
            case 2: {
                for (int i = 0; i < this.cells.length; i++) {
                    // Rows flagged -1 stay frozen and are skipped.
                    if (this.cells[i][1] == -1) {
                        continue;
                    }
                    // The respawn happens before the move, so a sprite can be drawn one step
                    // outside the box. The bottom edge is not checked because kind 2 steps upward.
                    if (this.cells[i][2] < this.originX || this.cells[i][2] > this.originX + this.width || this.cells[i][3] < this.originY) {
                        this.resetCell(i);
                    }
                    this.cells[i][1] = 0;
                    this.cells[i][2] += this.cells[i][4];
                    this.cells[i][3] += this.cells[i][5];
                    int timer = this.cells[i][6];
                    this.cells[i][6] = timer - 1;
                    // Example: a timer of 1 becomes 0, so a fresh countdown and new steps are
                    // chosen, keeping the sprite rising.
                    if (this.cells[i][6] == 0) {
                        this.cells[i][6] = GameCanvas.randomInRange(10, 30);
                        GameCanvas.randomMask(2);
                        this.cells[i][4] = GameCanvas.randomMask(1) == 0 ? GameCanvas.randomInRange(0, 2) : -GameCanvas.randomInRange(0, 2);
                        this.cells[i][5] = -GameCanvas.randomInRange(3, 4);
                    }
                }
                return 0;
            }
            case 3: {
                // Kind 3 returns advanceDrift's result.
                return this.advanceDrift();
            }
        }
        return 0;
    }

    /**
     * Works on the rows whatever the kind when called directly; returns 0.
     */
    public final int advanceDrift() {
        for (int i = 0; i < this.cells.length; i++) {
            if (this.cells[i][1] == -1) {
                continue;
            }
            // The edge checks flip a step's sign before the move, so a sprite past an edge heads
            // back in. Example: originX 10, width 100, x 111 and step 1 give step -1 and x 110.
            if (this.cells[i][2] < this.originX) {
                this.cells[i][4] = Math.abs(this.cells[i][4]);
            }
            if (this.cells[i][2] > this.originX + this.width) {
                this.cells[i][4] = -Math.abs(this.cells[i][4]);
            }
            if (this.cells[i][3] < this.originY) {
                this.cells[i][5] = Math.abs(this.cells[i][5]);
            }
            if (this.cells[i][3] > this.originY + this.height) {
                this.cells[i][5] = -Math.abs(this.cells[i][5]);
            }
            this.cells[i][1] = 0;
            this.cells[i][2] += this.cells[i][4];
            this.cells[i][3] += this.cells[i][5];
            int timer = this.cells[i][6];
            this.cells[i][6] = timer - 1;
            // Only rows whose countdown just reached zero get new steps.
            if (this.cells[i][6] != 0) continue;
            this.cells[i][6] = GameCanvas.randomInRange(5, 15);
            // Chooses which axes get new steps: case 0 changes only x, case 1 only y, and any
            // other value both.
            switch (GameCanvas.randomMask(3)) {
                case 0: {
                    this.cells[i][4] = GameCanvas.randomMask(1) == 0 ? GameCanvas.randomInRange(0, 1) : -GameCanvas.randomInRange(0, 1);
                    break;
                }
                case 1: {
                    this.cells[i][5] = GameCanvas.randomMask(1) == 0 ? GameCanvas.randomInRange(0, 1) : -GameCanvas.randomInRange(0, 1);
                    break;
                }
                default: {
                    this.cells[i][4] = GameCanvas.randomMask(1) == 0 ? GameCanvas.randomInRange(0, 1) : -GameCanvas.randomInRange(0, 1);
                    this.cells[i][5] = GameCanvas.randomMask(1) == 0 ? GameCanvas.randomInRange(0, 1) : -GameCanvas.randomInRange(0, 1);
                }
            }
        }
        return 0;
    }

    /**
     * Paint current type.
     */
    public final void paint(Graphics g, int x, int y) {
        switch (kind) {
            case 2: {
                for (int i = 0; i < this.cells.length; i++) {
                    if (this.cells[i][1] == -1) {
                        continue;
                    }
                    // getRawImage stores its result in backgroundImages.image, which the next line
                    // draws, so the two calls must stay in this order.
                    GameScreen.backgroundImages.getRawImage(0 + this.cells[i][0]);
                    g.drawImage(GameScreen.backgroundImages.image, this.cells[i][2], this.cells[i][3], Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 3: {
                for (int i = 0; i < this.cells.length; i++) {
                    if (this.cells[i][1] == -1) {
                        continue;
                    }
                    // Every kind 3 sprite draws the same miscImages entry, read back through the
                    // image field.
                    GameScreen.miscImages.getRawImage(79);
                    g.drawImage(GameScreen.miscImages.image, this.cells[i][2], this.cells[i][3], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
