/*
 * Keeps a position, an enabled flag and a frame cursor for one sprite whose images come from the
 * shared static sheets array, indexed by group. The group picks one of four LevelConfig range
 * tables, and the action index picks a row of that table giving a start frame and a frame count;
 * frame is an offset inside that range. loadSheets must have filled sheets before any draw, and
 * setGroup or setAction reset the frame and recompute frameCount.
 */
package game;

import javax.microedition.lcdui.Graphics;

import app.graphics.sprite.SpriteSheet;

public class AnimatedSprite {
    protected boolean enabled;
    protected int x;
    protected int y;
    protected int frame = 0;
    protected int frameCount;
    protected int group = 0;
    /**
     * Shared by every instance; slot n holds the sheet for group n, so group must be a valid index
     * whenever a sprite is drawn.
     */
    public static SpriteSheet[] sheets;
    protected int actionIndex;
    protected int animType;

    public void release() {
    }

    /**
     * Nothing is drawn while disabled or when animType is not 0.
     */
    public void draw(Graphics graphics, int offsetX, int offsetY, int anchor, int transform) {
        if (!enabled) {
            return;
        }
        switch (animType) {
            default:
                break;
            case 0:
                int[][] table = null;
                switch (group) {
                    case 0:
                        table = LevelConfig.catchRanges;
                        break;
                    case 1:
                        table = LevelConfig.miscRanges;
                        break;
                    case 2:
                        table = LevelConfig.charRanges;
                        break;
                    case 3:
                        table = LevelConfig.hookRanges;
                        break;
                }
                // frameCount is re-read on every draw, so a group changed through setAnimType
                // alone still gets the row length of its own table.
                frameCount = table[actionIndex][1];


                // Column 0 of the row is the first sheet frame of the action: a row {12, 4} with
                // frame 2 shows sheet frame 14.
                sheets[group].setFrame(table[actionIndex][0] + frame);
                int refX = sheets[group].getRefX();
                int refY = sheets[group].getRefY();
                // For transform 2 the reference x is measured from the right edge, e.g. width 40
                // and refX 10 give 30, so the flipped frame keeps its pivot at (x, y).
                switch (transform) {
                    case 2:
                        refX = sheets[group].getWidth() - refX;
                        break;
                }
                // (x, y) is the pivot, so the sheet is placed back by the reference point: x 100,
                // offsetX 0 and refX 10 draw at 90.
                sheets[group].draw(x + offsetX - refX, y + offsetY - refY, anchor, transform);

                break;
        }
    }

    public void advanceIfEnabled() {
        if (!enabled) {
            return;
        }
        nextFrame();
    }

    public final void setFrame(int index) {
        // Bounds come from the last computed frameCount, so setAction or setGroup must run first.
        if (index < 0 || index >= frameCount) {
            throw new IndexOutOfBoundsException();
        }
        this.frame = index;
    }

    public final int getFrame() {
        return frame;
    }

    public final int getFrameCount() {
        return frameCount;
    }

    /**
     * A group outside 0 to 3 or a negative action yields 0 frames; the count is both stored and
     * returned.
     */
    private int refreshFrameCount() {
        int[][] table = null;
        switch (group) {
            case 0:
                table = LevelConfig.catchRanges;
                break;
            case 1:
                table = LevelConfig.miscRanges;
                break;
            case 2:
                table = LevelConfig.charRanges;
                break;
            case 3:
                table = LevelConfig.hookRanges;
                break;
        }
        System.out.println(group + ",action:" + actionIndex + ",len:" + (table == null ? 0 : table.length));
        frameCount = (table == null || actionIndex < 0) ? 0 : table[actionIndex][1];
        return frameCount;
    }

    public final boolean isFirstFrame() {
        if (frame == 0) {
            return true;
        }
        return false;
    }

    /**
     * With 4 frames, frame 3 wraps to 0; with 0 frames it stays 0.
     */
    public final void nextFrame() {
        ++frame;
        if (frame >= frameCount) {
            frame = 0;
        }
    }

    /**
     * With 4 frames, frame 0 wraps to 3; with none it stays 0.
     */
    public final void prevFrame() {
        frame--;
        if (frame < 0) {
            frame = frameCount > 0 ? frameCount - 1 : 0;
        }
    }

    public final void setGroup(int index) {
        group = index;
        frame = 0;
        actionIndex = 0;
        refreshFrameCount();
    }

    /**
     * The array is sized only on the first call; later calls keep loaded sheets and fill only
     * empty slots, and offsets needs an entry for each name.
     */
    public static void loadSheets(String[] names, int[] offsets) {
        if (sheets == null) sheets = new SpriteSheet[names.length];
        for (int index = 0; index < names.length; ++index) {
            System.out.println(new StringBuffer().append("DEBUG >> ").append(names[index]).toString());
            if (sheets[index] == null)
                sheets[index] = new SpriteSheet(ResourceLookup.getInstance(), names[index], offsets[index]);
            System.out.println(sheets[index]);
        }
    }

    public final void setAction(int action) {
        frame = 0;
        actionIndex = action;
        refreshFrameCount();
    }

    public final int getAction() {
        return actionIndex;
    }

    /**
     * The parameter is the animation type: 0 selects group 0, any other value group 1, while
     * frameCount and actionIndex are left unchanged.
     */
    public void setAnimType(int group) {
        animType = group;
        frame = 0;
        switch (animType) {
            default:
                this.group = 1;
                break;
            case 0:
                this.group = 0;
                break;
        }
    }

    public final int getAnimType() {
        return animType;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void translate(int x, int y) {
        this.x += x;
        this.y += y;
    }

}
