/*
 * Runs the grabbing hook of a mining-style game. The hook swings, is thrown out, reels back empty
 * or with an item, pays a reward, and can blast its catch with dynamite. Per-hook state sits in
 * the static hookData array, and slot 1 holds the state number that update, draw and onKey switch
 * on each frame. setState is the one place that records the previous state and swaps sprite
 * animations. catchItem is called from outside when the hook touches an item, and score, reward
 * and upgrade flags are static so GameScreen can read them across instances.
 */
package game;

import app.dialog.GameCanvas;
import app.engine.ui.MessageBox;
import javax.microedition.lcdui.Graphics;

public final class HookGame {
    /**
     * Incremented and masked with 3 in draw, so it cycles 0, 1, 2, 3.
     */
    private int frameCounter;
    /**
     * Slot layout as used here: 0 hook type, 1 state, 2/3 pivot x/y, 5 rope end (rope length is
     * hookData[5] - hookData[3]), 6/7 hook tip x/y, 8 signed swing step, 9 swing angle.
     */
    public static int[] hookData;
    /**
     * State held before the latest setState call; state 2 reads it to tell a return from the
     * dynamite state 5 apart from a fresh hit.
     */
    private static int prevState = -1;
    /**
     * Indexes hookNames and the LevelConfig speed tables. Types 1 and 6 draw an aiming line, 3 and
     * 6 turn stones into gold, 4 and 6 raise rewards by a fifth, and 5 and 6 ignore weight while
     * reeling.
     */
    public static byte hookType;
    /**
     * One display name for each hook type 0 to 6.
     */
    public static final String[] hookNames;
    /**
     * Pixels taken off the reel speed each frame in state 2; zero whenever nothing slows the hook.
     */
    private static int weight;
    private static int score;
    /**
     * Points pending from the last catch; paid into score during state 4 or on the next throw key,
     * then set back to 0.
     */
    private static int reward;
    /**
     * -1 stands for no combo; reset and restart put it back to -1.
     */
    public static int combo;
    public static int maxCombo;
    /**
     * Index 1 selects the faster row of the throw and pull speed tables, index 2 the faster swing
     * speed row.
     */
    public static boolean[] ownedItems;
    /**
     * Each flag doubles the reward for one category: 0 stones, 1 gems, 2 money, 3 mystic items, 4
     * chests.
     */
    public static boolean[] bonusFlags;
    public static boolean[] toolFlags;
    private AnimatedSprite hookHead;
    private AnimatedSprite arm;
    private AnimatedSprite reel;
    private AnimatedSprite dynamite;
    private AnimatedSprite catchSprite;
    private AnimatedSprite glowSprite;
    /**
     * Frames since the swirl became visible; past 120 the swirl is hidden and a new one is
     * scheduled.
     */
    private int waitTimer;
    /**
     * Frames left before the next swirl appears; Integer.MAX_VALUE on levels without swirls.
     */
    private int swirlTimer;
    private AnimatedSprite swirl;
    private int swirlX;
    private int swirlY;
    /**
     * Frames spent in the dodge state 6; after 24 the hook snaps back and retracts.
     */
    private int dodgeTimer = 0;
    /**
     * The item on the hook; shared statically so the state machine and catch effects can reach it
     * from any call.
     */
    public static Item caughtItem = null;
    /**
     * Hook tip x when a dodge starts, restored when the dodge ends.
     */
    private int startX;
    /**
     * Horizontal jiggle per frame during a dodge, always -2 or 2.
     */
    private int dodgeStep;
    private boolean dynamiteFlying;
    /**
     * Frames of dynamite flight; the per-frame move is multiplied by it, so the bomb speeds up.
     */
    private int flightSteps;

    static {
        // Repeats the field initial values so a fresh class load starts with no score, no combo
        // and no upgrades.
        prevState = -1;
        hookType = 0;
        hookNames = new String[]{"初始普通钩", "激光瞄准钩", "穿山碎甲钩", "点石成金钩", "恭喜发财钩", "疾风火影钩", "超级赛亚钩"};
        weight = 0;
        score = 0;
        reward = 0;
        combo = -1;
        maxCombo = -1;
        ownedItems = new boolean[]{false, false, false, false};
        bonusFlags = new boolean[]{false, false, false, false, false};
        // Only tool 0 starts owned.
        toolFlags = new boolean[]{true, false, false, false, false, false, false};
    }

    /**
     * Builds the seven sprites with their draw groups and first actions. The catch, glow and swirl
     * sprites start disabled until a catch or swirl turns them on. reset must run last because it
     * touches the swirl, arm and dynamite sprites. Slot items 0 to 2 make the dodge start leftward
     * (-2), the others rightward (2).
     */
    public HookGame(GoldMineGame gameInstance) {
        this.dodgeTimer = 0;
        this.dodgeStep = GameScreen.selectedItem < 3 ? -2 : 2;
        this.dynamiteFlying = false;
        this.flightSteps = 0;
        this.hookHead = new AnimatedSprite();
        this.hookHead.setEnabled(true);
        this.hookHead.setGroup(3);
        this.arm = new AnimatedSprite();
        this.arm.setEnabled(true);
        this.arm.setGroup(2);
        this.reel = new AnimatedSprite();
        this.reel.setEnabled(true);
        this.reel.setGroup(2);
        this.reel.setAction(2);
        this.dynamite = new AnimatedSprite();
        this.dynamite.setEnabled(true);
        this.dynamite.setGroup(2);
        this.dynamite.setAction(3);
        this.catchSprite = new AnimatedSprite();
        this.catchSprite.setEnabled(false);
        this.catchSprite.setGroup(1);
        this.catchSprite.setAction(0);
        this.glowSprite = new AnimatedSprite();
        this.glowSprite.setEnabled(false);
        this.glowSprite.setGroup(1);
        this.glowSprite.setAction(0);
        this.swirl = new AnimatedSprite();
        this.swirl.setEnabled(false);
        this.swirl.setGroup(0);
        this.swirl.setAction(24);
        this.reset();
    }

    /**
     * On swirl levels it picks a delay of 120 to 360 frames and a position with x in 16..208 and y
     * in 128..270, then puts the swirl at frame 0. On other levels the timer is parked at
     * Integer.MAX_VALUE.
     */
    private void spawnSwirl(int minTime, int maxTime) {
        if (HookGame.isSwirlLevel()) {
            this.swirlTimer = GameCanvas.randomInRange(120, 360);
            this.swirlX = GameCanvas.randomInRange(16, 208);
            this.swirlY = GameCanvas.randomInRange(128, 270);
            this.waitTimer = 0;
            this.swirl.setPosition(this.swirlX, this.swirlY);
            this.swirl.setFrame(0);
            System.out.println(new StringBuffer().append("new Swirl >> swirlTimeNext:").append(this.swirlTimer).append(", swirlX:").append(this.swirlX).append(", swirlY:").append(this.swirlY).toString());
        } else {
            this.swirlTimer = Integer.MAX_VALUE;
        }
    }

    // Swirls only appear on levels 30-39 of every block of 50.
    private static boolean isSwirlLevel() {
        int phase;
        // Uses the level's place within each block of 50: level 83 gives 33 and has swirls, level
        // 40 gives 40 and does not.
        if ((phase = GameScreen.level % 50) < 40 && phase >= 30) {
            return true;
        }
        return false;
    }

    /**
     * Starts a level from scratch. It clears score and reward and allocates a new hookData, which
     * must exist before setState reads slot 1, so prevState becomes 0. The pivot is (120,66) and
     * the rope end is 96, giving a 30 px rope hanging straight down. The step is negative, so the
     * first swing heads toward negative angles.
     */
    public final void reset() {
        this.swirl.setEnabled(false);
        this.spawnSwirl(120, 360);
        GameScreen.clearSelectedItem();
        this.dodgeTimer = 0;
        HookGame.weight = 0;
        score = 0;
        reward = 0;
        combo = -1;
        caughtItem = null;
        this.dynamiteFlying = false;
        this.flightSteps = 0;
        hookData = new int[32];
        hookData[0] = hookType;
        this.setState(0);
        hookData[2] = 120;
        hookData[3] = 66;
        hookData[4] = 120;
        hookData[5] = 96;
        hookData[6] = 120;
        hookData[7] = 96;
        hookData[9] = 0;
        hookData[8] = -LevelConfig.swingSpeeds[ownedItems[2] ? 1 : 0][hookData[0]];
    }

    /**
     * Like reset, but score and reward survive and an existing hookData array is reused, so slots
     * past 9 keep their values.
     */
    public final void restart() {
        this.swirl.setEnabled(false);
        this.spawnSwirl(120, 360);
        GameScreen.clearSelectedItem();
        combo = -1;
        this.dodgeTimer = 0;
        HookGame.weight = 0;
        caughtItem = null;
        this.dynamiteFlying = false;
        this.flightSteps = 0;
        if (hookData == null) {
            hookData = new int[32];
        }
        hookData[0] = hookType;
        this.setState(0);
        hookData[2] = 120;
        hookData[3] = 66;
        hookData[4] = 120;
        hookData[5] = 96;
        hookData[6] = 120;
        hookData[7] = 96;
        hookData[9] = 0;
        hookData[8] = -LevelConfig.swingSpeeds[ownedItems[2] ? 1 : 0][hookData[0]];
    }

    /**
     * Every call re-enables the dynamite sprite; only state 5 hides it again. The states with no
     * setup (-1, 3, 6) still record prevState.
     */
    public final void setState(int newState) {
        prevState = hookData[1];
        hookData[1] = newState;
        this.dynamite.setEnabled(true);
        switch (hookData[1]) {
            case -1: {
                break;
            }
            case 0: {
                this.arm.setAction(0);
                this.dynamite.setPosition(168, 80);
                this.dynamite.setAction(3);
                break;
            }
            case 1: {
                if (this.arm.getAction() != 1) {
                    this.arm.setAction(1);
                    this.reel.setAction(2);
                }
                this.dynamite.setPosition(168, 80);
                this.dynamite.setAction(3);
                break;
            }
            case 2: {
                // Reports whether the throw caught something. A retract that follows the dynamite
                // state is skipped, so one throw is not reported twice.
                if (prevState != 5) {
                    GameScreen.onHitResult(HookGame.caughtItem != null);
                }
                // Items weighing 4 or more switch the arm to its heavy-pull action 4.
                if (HookGame.caughtItem != null && HookGame.caughtItem.getWeight() >= 4) {
                    System.out.println(new StringBuffer().append("Weight: ").append(HookGame.caughtItem.getWeight()).toString());
                    if (this.arm.getAction() != 4) {
                        this.arm.setAction(4);
                    }
                } else if (this.arm.getAction() != 1) {
                    this.arm.setAction(1);
                }
                this.dynamite.setPosition(168, 80);
                this.dynamite.setAction(3);
                this.reel.setAction(2);
                break;
            }
            case 4: {
                if (caughtItem != null) {
                    int type = HookGame.caughtItem.getAction();
                    // Rewards above 100 play the good sound. Otherwise items whose first stat is 2
                    // or more play the bad sound, and lighter items play nothing.
                    if (reward > 100) {
                        GoldMineGame.playSound("good");
                    } else if (LevelConfig.itemStats[0][type] >= 3) {
                        GoldMineGame.playSound("bad");
                    } else if (LevelConfig.itemStats[0][type] >= 2) {
                        GoldMineGame.playSound("bad");
                    }
                }
                this.catchSprite.setEnabled(true);
                this.catchSprite.setAction(9);
                this.glowSprite.setEnabled(true);
                this.glowSprite.setAction(10);
                this.dynamite.setPosition(168, 80);
                this.dynamite.setAction(3);
                GameScreen.startBonusEffect(reward);
                break;
            }
            case 5: {
                if (this.arm.getAction() != 1) {
                    this.arm.setAction(1);
                }
                HookGame.weight = 0;
                // Starts the reel's throwing action 9 and hides the dynamite; update shows it
                // again at the launch point on reel frame 3.
                if (this.reel.getAction() != 9) {
                    this.reel.setAction(9);
                    this.dynamite.setEnabled(false);
                }
                this.dynamiteFlying = false;
                this.flightSteps = 0;
                break;
            }
            case 6: {
                break;
            }
        }
    }

    /**
     * Items with action 10 or 11 are not kept; the hook just retracts empty with zero weight. Any
     * other item becomes caughtItem and its weight is copied, then the hook switches to reeling
     * (state 2).
     */
    public final void catchItem(Item item, int width, int height) {
        if (item == null) {
            return;
        }
        if (Item.isHeavyItem(item.getAction())) {
            GameScreen.showTip(12);
        }
        if (Item.isMysticItem(item.getAction())) {
            GoldMineGame.playSound("colorsoul");
        }
        if (item.getAction() == 10 || item.getAction() == 11) {
            HookGame.weight = 0;
        } else {
            if (Item.isStone(item.getAction())) {
                GameScreen.showTip(6);
                // Hook types 3 and 6 turn a stone into gold. Action 3 is passed to goldForStone
                // unchanged, and every other stone action is passed as 4.
                switch (hookType) {
                    case 3:
                    case 6:
                        if (Item.isStone(item.getAction())) {
                            item.setAction(Item.goldForStone(item.getAction() == 3 ? item.getAction() : 4));
                            break;
                        }
                        break;
                }
            }
            caughtItem = item;
            HookGame.weight = item.getWeight();
        }
        this.setState(2);
        System.out.println(new StringBuffer().append("Type:").append(item.getAction()).append(",Weight:").append(HookGame.weight).toString());
    }

    /**
     * Maps the angle from -60..60 onto arm frames 0..n-1, where n is charRanges[0][1]. With n = 8:
     * angle 0 gives 8*60/120 = 4, angle 60 gives 8 and is clamped to 7, and angle -62 gives
     * -16/120, which integer division truncates to 0.
     */
    private static int getSwingFrame() {
        return LevelConfig.charRanges[0][1] * (hookData[9] + 60) / 120 >= LevelConfig.charRanges[0][1] ? LevelConfig.charRanges[0][1] - 1 : LevelConfig.charRanges[0][1] * (hookData[9] + 60) / 120;
    }

    /**
     * Draws arm, dynamite and reel first, then the rope, then the hook head, so the head covers
     * the rope end. The catch effects come last.
     */
    public final void draw(Graphics g) {
        ++this.frameCounter;
        this.frameCounter &= 3;
        this.arm.draw(g, 106, 80, Graphics.TOP | Graphics.LEFT, 0);
        this.dynamite.draw(g, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
        this.reel.draw(g, 168, 80, Graphics.TOP | Graphics.LEFT, 0);
        GameScreen.drawNumberRight(GameScreen.miscImages.getRawImage(6), GameScreen.bombCount, 10, 0, 197, 56, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFF00);
        switch (hookData[0]) {
            case 1:
            case 6: {
                int x0 = hookData[6];
                int y0 = hookData[7];
                // Sine and cosine come back scaled by 65536, so the shift by 16 turns the product
                // into pixels: a 240 px line from the tip along the swing angle.
                int x1 = x0 + (240 * Geometry.sine(hookData[9]) >> 16);
                int y1 = y0 + (240 * Geometry.cosine(hookData[9]) >> 16);
                g.setColor(0xFF0000);
                g.setColor(0xFF0000);
                g.drawLine(x0, y0, x1, y1);
            }
        }
        g.setColor(0xFFC000);
        // Four lines offset by one pixel make the rope about three pixels thick.
        g.drawLine(hookData[2], hookData[3], hookData[6], hookData[7]);
        g.drawLine(hookData[2] - 1, hookData[3], hookData[6] - 1, hookData[7]);
        g.drawLine(hookData[2], hookData[3] + 1, hookData[6], hookData[7] + 1);
        g.drawLine(hookData[2], hookData[3] - 1, hookData[6], hookData[7] - 1);
        // Six head frames per hook type, picked by |angle|/15: angle 45 gives offset 3, -30 gives
        // 2, 60 gives 4. Positive angles draw mirrored (transform 2).
        this.hookHead.setFrame(6 * hookData[0] + (hookData[9] < 0 ? -hookData[9] / 15 : (hookData[9] == 0 ? 0 : hookData[9] / 15)));
        this.hookHead.draw(g, hookData[6], hookData[7], Graphics.TOP | Graphics.LEFT, hookData[9] > 0 ? 2 : 0);
        this.swirl.draw(g, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
        this.catchSprite.draw(g, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
        switch (hookData[1]) {
            case 4: {
                // While a reward is shown, the catch and glow sprites sit 72 px below the hook
                // tip.
                this.catchSprite.draw(g, hookData[6], hookData[7] + 72, Graphics.TOP | Graphics.LEFT, 0);
                this.glowSprite.draw(g, hookData[6], hookData[7] + 72, Graphics.TOP | Graphics.LEFT, 0);
                GameScreen.updateBonusEffect(168, 16);
                break;
            }
        }
    }

    public final void update() {
        // Copied every frame so a hook type changed elsewhere takes effect at once.
        hookData[0] = hookType;
        if (HookGame.isSwirlLevel()) {
            // Swirl cycle: count swirlTimer down and show frame 0 at zero. For the next 119 frames
            // loop frames 1 to 3, advance once at frame 120, then hide the swirl and schedule the
            // next one.
            if (this.swirlTimer <= 0) {
                ++this.waitTimer;
                if (this.waitTimer < 120) {
                    this.swirl.advanceIfEnabled();
                    if (this.swirl.getFrame() > 3) {
                        this.swirl.setFrame(1);
                    }
                } else if (this.waitTimer == 120) {
                    this.swirl.advanceIfEnabled();
                } else if (this.waitTimer > 120) {
                    this.swirl.setEnabled(false);
                    this.spawnSwirl(120, 360);
                }
            } else {
                if (--this.swirlTimer <= 0) {
                    this.swirl.setFrame(0);
                    this.swirl.setEnabled(true);
                }
            }
        }
        switch (hookData[1]) {
            case -1: {
                break;
            }
            case 0: {
                // The tip lies on a circle around the pivot with radius hookData[5] - hookData[3],
                // using the same 16-bit fixed-point scale as draw.
                hookData[6] = hookData[2] + ((hookData[5] - hookData[3]) * Geometry.sine(hookData[9]) >> 16);
                hookData[7] = hookData[3] + ((hookData[5] - hookData[3]) * Geometry.cosine(hookData[9]) >> 16);
                // Re-reads the speed magnitude each frame but keeps the direction, so a swing
                // upgrade bought mid-swing applies at once.
                hookData[8] = hookData[8] >= 0 ? LevelConfig.swingSpeeds[ownedItems[2] ? 1 : 0][hookData[0]] : -LevelConfig.swingSpeeds[ownedItems[2] ? 1 : 0][hookData[0]];
                hookData[9] += hookData[8];
                // Turns back only after passing ±60. With speed 3, angle 59 becomes 62 and the
                // step flips to -3, so the angle can overshoot by up to one step.
                if (hookData[9] > 60) {
                    hookData[8] = -LevelConfig.swingSpeeds[ownedItems[2] ? 1 : 0][hookData[0]];
                }
                if (hookData[9] < -60) {
                    hookData[8] = LevelConfig.swingSpeeds[ownedItems[2] ? 1 : 0][hookData[0]];
                }
                this.arm.setFrame(HookGame.getSwingFrame());
                this.dynamite.advanceIfEnabled();
                break;
            }
            case 1: {
                int tipX2;
                // The throw lengthens the rope each frame by the table speed for this hook type.
                hookData[5] += LevelConfig.throwSpeeds[ownedItems[1] ? 1 : 0][hookData[0]];
                // A tip outside the 240x320 screen ends the throw and the hook retracts empty.
                if (!Geometry.withinRect(hookData[6], hookData[7], 0, 0, 240, 320)) {
                    this.setState(2);
                }
                hookData[6] = hookData[2] + ((hookData[5] - hookData[3]) * Geometry.sine(hookData[9]) >> 16);
                hookData[7] = hookData[3] + ((hookData[5] - hookData[3]) * Geometry.cosine(hookData[9]) >> 16);
                // On levels whose place in the block of 50 is 40 or more, an 8x8 box centred 8 px
                // ahead of the tip is tested against each slot rectangle. A hit picks that slot
                // and starts the dodge state 6.
                if (GameScreen.level % 50 >= 40) {
                    for (int i = 0; i < GameScreen.slotPositions.length; ++i) {
                        tipX2 = 8 * Geometry.sine(hookData[9]) >> 16;
                        int tipY2 = 8 * Geometry.cosine(hookData[9]) >> 16;
                        int slotW = GameScreen.slotPositions[i][2];
                        int slotH = GameScreen.slotPositions[i][3];
                        int hookCx = hookData[6] + tipX2 - 4;
                        int hookCy = hookData[7] + tipY2 - 4;
                        int slotX = GameScreen.slotPositions[i][0];
                        int slotY = GameScreen.slotPositions[i][1];
                        // Checks the state again because the screen-edge test above may already
                        // have switched to reeling this frame.
                        if (hookData[1] != 1 || !Geometry.overlaps(hookCx, hookCy, 8, 8, slotX, slotY, slotW, slotH)) continue;
                        this.startX = hookData[6];
                        GameScreen.selectItem(i);
                        this.dodgeTimer = 0;
                        this.setState(6);
                        break;
                    }
                }
                if (HookGame.isSwirlLevel() && this.swirl.isEnabled()) {
                    tipX2 = 8 * Geometry.sine(hookData[9]) >> 16;
                    int tipY = 8 * Geometry.cosine(hookData[9]) >> 16;
                    int hookCx = hookData[6] + tipX2 - 4;
                    int hookCy = hookData[7] + tipY - 4;
                    int slotX = this.swirl.getX();
                    int slotY = this.swirl.getY();
                    // Touching the 38x50 swirl also sends the hook back empty.
                    if (hookData[1] == 1 && Geometry.overlaps(hookCx, hookCy, 8, 8, slotX, slotY, 38, 50)) {
                        this.setState(2);
                    }
                }
                this.arm.advanceIfEnabled();
                this.reel.advanceIfEnabled();
                this.dynamite.advanceIfEnabled();
                break;
            }
            case 2: {
                // An item with anim type 2 (set after a dynamite blast) weighs nothing; any other
                // item weighs twice its first stat.
                if (caughtItem == null || caughtItem.getAnimType() == 2) {
                    if (caughtItem != null) {
                        caughtItem.getAnimType();
                    }
                    HookGame.weight = 0;
                } else {
                    HookGame.weight = 2 * LevelConfig.itemStats[0][caughtItem.getAction()];
                }
                switch (hookType) {
                    case 5: 
                    case 6: {
                        HookGame.weight = 0;
                    }
                }
                // Reel speed is the pull speed minus weight, but never less than 1 px. With pull
                // speed 6, a stat of 2 gives weight 4 and 2 px per frame, while a stat of 4 gives
                // weight 8 and is raised to 1 px.
                int dy = LevelConfig.pullSpeeds[ownedItems[1] ? 1 : 0][hookData[0]] - HookGame.weight;
                hookData[5] -= dy <= 0 ? 1 : dy;
                // Back at rope end 96, the original 30 px, the hook swings again and the reward
                // for a kept item is worked out.
                if (hookData[5] <= 96) {
                    hookData[5] = 96;
                    this.setState(0);
                    HookGame.weight = 0;
                    if (HookGame.caughtItem != null && HookGame.caughtItem.getAnimType() != 2 && HookGame.caughtItem.getAction() != 10) {
                        int type = HookGame.caughtItem.getAction();
                        reward = 0;
                        if (Item.isRandomReward(type)) {
                            reward = GameCanvas.randomInRange(50, 500);
                        } else {
                            reward = LevelConfig.itemStats[1][type];
                        }
                        // The arm reacts by value: action 7 for 300 or more, 8 for 101 to 299.
                        // Cheap items get action 5 when their first stat is 3 or more and 6 when
                        // it is 2.
                        if (reward > 100) {
                            if (reward < 300) {
                                if (this.arm.getAction() != 8) {
                                    this.arm.setAction(8);
                                }
                            } else if (this.arm.getAction() != 7) {
                                this.arm.setAction(7);
                            }
                        } else if (LevelConfig.itemStats[0][type] >= 3) {
                            if (this.arm.getAction() != 5) {
                                this.arm.setAction(5);
                            }
                        } else if (LevelConfig.itemStats[0][type] >= 2 && this.arm.getAction() != 6) {
                            this.arm.setAction(6);
                        }
                        if (reward > 0) {
                            switch (hookType) {
                                case 4:
                                case 6: {
                                    // Integer arithmetic: 95 becomes 114.
                                    reward = reward * 12 / 10;
                                }
                            }
                            // Only the first matching category doubles, because of the else-if
                            // chain; bonus mode then doubles again. Example: 100 on hook type 4, a
                            // stone with bonusFlags[0] set, in bonus mode: 120, then 240, then
                            // 480.
                            if (Item.isStone(type) && bonusFlags[0]) {
                                reward += reward;
                            } else if (Item.isGemItem(type) && bonusFlags[1]) {
                                reward += reward;
                            } else if (Item.isMoneyItem(type) && bonusFlags[2]) {
                                reward += reward;
                            } else if (Item.isMysticItem(type) && bonusFlags[3]) {
                                reward += reward;
                            } else if (Item.isChestItem(type) && bonusFlags[4]) {
                                reward += reward;
                            }
                            if (GameScreen.isBonusMode()) {
                                reward += reward;
                            }
                            // The reward display starts only for a positive reward; otherwise the
                            // hook stays in swing state 0.
                            this.setState(4);
                        }
                    }
                }
                hookData[6] = hookData[2] + ((hookData[5] - hookData[3]) * Geometry.sine(hookData[9]) >> 16);
                hookData[7] = hookData[3] + ((hookData[5] - hookData[3]) * Geometry.cosine(hookData[9]) >> 16);
                if (caughtItem != null) {
                    // Centres the caught item on a point 12 px beyond the tip so it moves with the
                    // rope.
                    int tipOffX = 12 * Geometry.sine(hookData[9]) >> 16;
                    int tipOffY = 12 * Geometry.cosine(hookData[9]) >> 16;
                    int itemX = hookData[6] + tipOffX - caughtItem.getWidth() / 2;
                    int itemY = hookData[7] + tipOffY - caughtItem.getHeight() / 2;
                    caughtItem.setPosition(itemX, itemY);
                }
                this.arm.advanceIfEnabled();
                this.reel.advanceIfEnabled();
                this.dynamite.advanceIfEnabled();
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                // The hook keeps swinging exactly as in state 0 while the reward plays.
                hookData[6] = hookData[2] + ((hookData[5] - hookData[3]) * Geometry.sine(hookData[9]) >> 16);
                hookData[7] = hookData[3] + ((hookData[5] - hookData[3]) * Geometry.cosine(hookData[9]) >> 16);
                hookData[8] = hookData[8] >= 0 ? LevelConfig.swingSpeeds[ownedItems[2] ? 1 : 0][hookData[0]] : -LevelConfig.swingSpeeds[ownedItems[2] ? 1 : 0][hookData[0]];
                hookData[9] += hookData[8];
                if (hookData[9] > 60) {
                    hookData[8] = -LevelConfig.swingSpeeds[ownedItems[2] ? 1 : 0][hookData[0]];
                }
                if (hookData[9] < -60) {
                    hookData[8] = LevelConfig.swingSpeeds[ownedItems[2] ? 1 : 0][hookData[0]];
                }
                this.dynamite.advanceIfEnabled();
                // Arm actions 5 to 8 are the reaction animations from state 2 and play through;
                // otherwise the arm follows the swing.
                if (this.arm.getAction() >= 5 && this.arm.getAction() <= 8) {
                    this.arm.advanceIfEnabled();
                } else {
                    this.arm.setFrame(HookGame.getSwingFrame());
                }
                this.catchSprite.advanceIfEnabled();
                this.glowSprite.advanceIfEnabled();
                // Pays the pending reward when the catch animation is two frames from its end, or
                // at once when the round is over. Clearing reward keeps it from being paid twice.
                if (reward > 0 && this.catchSprite.isEnabled() && this.catchSprite.frame >= this.catchSprite.frameCount - 2 || GameScreen.isRoundOver()) {
                    HookGame.addScore(reward);
                    GameScreen.startFlash();
                    reward = 0;
                }
                // The catch sprite turns off once its animation wraps back to the first frame.
                if (this.catchSprite.isEnabled() && this.catchSprite.isFirstFrame()) {
                    this.catchSprite.setEnabled(false);
                }
                if (this.glowSprite.isFirstFrame()) {
                    this.glowSprite.setEnabled(false);
                }
                // From catch frame 2 the item is hidden and let go.
                if (this.catchSprite.frame >= 2) {
                    if (caughtItem != null) {
                        caughtItem.setEnabled(false);
                    }
                    caughtItem = null;
                }
                // Stays in state 4 while the bonus popup is up; otherwise returns to swinging on
                // the same frame.
                if (GameScreen.bonusPopupActive) break;
                this.setState(0);
                break;
            }
            case 5: {
                this.reel.advanceIfEnabled();
                if (this.reel.getAction() == 9) {
                    // When the throw animation wraps, the reel returns to its idle action 2. On
                    // reel frame 3 the dynamite appears at the launch point (152,27) and starts
                    // flying.
                    if (this.reel.isFirstFrame()) {
                        this.reel.setAction(2);
                    }
                    if (this.reel.frame == 3) {
                        this.dynamite.setEnabled(true);
                        this.dynamiteFlying = true;
                        this.dynamite.setPosition(152, 27);
                        this.dynamite.setAction(3);
                    }
                }
                if (this.dynamiteFlying) {
                    int curX = caughtItem.getX() + 11;
                    int curY = caughtItem.getY() + 11;
                    int targetX = 152;
                    int targetY = 27;
                    // Each frame's step is a sixth of the gap from the launch point to the item,
                    // multiplied by the step count. After three frames the moves add up to 1+2+3 =
                    // 6 sixths, the whole distance.
                    int dx = (curX - targetX) / 6;
                    int dy = (curY - targetY) / 6;
                    ++this.flightSteps;
                    this.dynamite.translate(this.flightSteps * dx, this.flightSteps * dy);
                }
                this.dynamite.advanceIfEnabled();
                // The flight ends once the dynamite reaches about the item's middle height. The
                // item then gets anim type 2, so state 2 treats it as weightless and gives no
                // reward.
                if (!this.dynamiteFlying || this.dynamite.getY() < caughtItem.getY() + 11 + caughtItem.getHeight() / 2) break;
                this.dynamiteFlying = false;
                ++this.flightSteps;
                this.dynamite.setEnabled(false);
                caughtItem.setAnimType(2);
                break;
            }
            case 6: {
                // The dodge only runs on levels whose place in the block of 50 is 40 or more.
                if (GameScreen.level % 50 < 40) break;
                ++this.dodgeTimer;
                this.dodgeStep = GameScreen.selectedItem < 3 ? -2 : 2;
                // Flips the jiggle direction whenever the chosen slot's animation frame is even,
                // so the tip shakes along with it.
                this.dodgeStep = GameScreen.itemAnimations[GameScreen.selectedItem].getFrame() % 2 == 0 ? -this.dodgeStep : this.dodgeStep;
                hookData[6] = hookData[6] + this.dodgeStep;
                // After 24 frames the tip goes back to where the dodge began, the slot is released
                // and the hook retracts empty.
                if (this.dodgeTimer > 24) {
                    hookData[6] = this.startX;
                    GameScreen.clearSelectedItem();
                    this.setState(2);
                    break;
                }
            }
        }
    }

    /**
     * Acts on the key stored in GameCanvas.currentKey according to the hook state; other states
     * ignore keys.
     */
    public final void onKey() {
        switch (hookData[1]) {
            case -1: {
                break;
            }
            case 4:
            case 0: {
                switch (GameCanvas.currentKey) {
                    // 53 and 56 are the Canvas codes for number keys 5 and 8. Throwing first pays
                    // any pending reward, closes the bonus popup and drops the previous item, so
                    // nothing carries into the new throw.
                    case -5: 
                    case -2: 
                    case 53: 
                    case 56: {
                        if (reward > 0) {
                            HookGame.addScore(reward);
                            reward = 0;
                        }
                        GameScreen.bonusPopupActive = false;
                        if (caughtItem != null) {
                            caughtItem.setEnabled(false);
                        }
                        caughtItem = null;
                        this.setState(1);
                    }
                }
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                switch (GameCanvas.currentKey) {
                    // 50 is the Canvas code for number key 2. While reeling in an item, one bomb
                    // is spent to enter the dynamite state. With no bombs, the game is marked not
                    // ready and a message box is shown instead.
                    case -1:
                    case 50: {
                        if (caughtItem != null && hookData[1] != 5) {
                            if (GameScreen.bombCount > 0) {
                                --GameScreen.bombCount;
                                this.setState(5);
                                return;
                            }
                            GameScreen.setReady(false);
                            MessageBox.show("炸弹不足，请按右软键进入商店购买。", -1);
                        }
                    }
                }
                break;
            }
            case 3: {
                break;
            }
        }
    }

    /**
     * Challenge mode also adds the points to ScoreKeeper as both score and bonus.
     */
    public static void addScore(int points) {
        HookGame.score += points;
        if (GameScreen.isChallengeMode()) {
            ScoreKeeper.addScore(points);
            ScoreKeeper.addBonus(points);
        }
    }

    /**
     * Challenge mode mirrors the new value into ScoreKeeper's bonus only.
     */
    public static void setScore(int value) {
        HookGame.score = value;
        if (GameScreen.isChallengeMode()) {
            ScoreKeeper.setBonus(value);
        }
    }

    public static int getScore() {
        return score;
    }
}
