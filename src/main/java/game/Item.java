/*
 * Models one collectible or hazard on the mine floor as an animated sprite whose action number
 * selects its kind, with static predicates that group those numbers into categories. update runs
 * once per tick: it shows tips, moves drifting items along a DriftSprites path, runs the quicksand
 * sequence, advances the idle, shake-and-sink or default animation, and then either plays out the
 * fuse and blast overlays or tests the hook tip for a hit. setAnimType switches the state and
 * prepares the overlays that draw and update later read, while chainExplode spreads explosions
 * through LevelMap. Shared state lives in HookGame.hookData, HookGame.caughtItem and
 * GameScreen.hitEffectActive.
 */
package game;

import app.dialog.GameCanvas;
import app.effect.DriftSprites;
import javax.microedition.lcdui.Graphics;

/**
 * Relies on the inherited animType, group, frame and actionIndex fields; animType values 0 to 5
 * are the states handled by setAnimType, draw and update.
 */
public final class Item extends AnimatedSprite
{
    /**
     * Slot in LevelMap of the item a quicksand (action 23) drags down; a negative value means no
     * target, and the quicksand then waits 240 ticks.
     */
    private int targetIndex;
    /**
     * Ticks still to hold the first frame before the idle loop plays again; it is redrawn from 20
     * to 60 each time the loop returns to the first frame with the count at zero.
     */
    private int idleTimer;
    /**
     * Overlay drawn over the item's centre for animTypes 1 to 4; its action picks the effect, and
     * its wrap back to the first frame marks the effect as finished.
     */
    private AnimatedSprite fuseSprite;
    /**
     * Second overlay, created only when setAnimType(3) runs on an item other than quicksand, and
     * shown only while GameScreen.hitEffectActive is set.
     */
    private AnimatedSprite blastSprite;
    /**
     * Drift path for moving items (actions 7 to 9); it is null until setDriftArea runs, and update
     * dereferences it for those actions.
     */
    private DriftSprites board;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Pixels the sprite is pushed below its 16 pixel clip strip during animType 5; the item is
     * disabled once this reaches its height.
     */
    private int sinkOffset = 0;
    /**
     * Quicksand ticks counted on frame 4; that frame only moves on after 240 ticks, or 272 when a
     * target index is set but the target is unavailable.
     */
    private int fadeTimer = 0;
    private int endTicks = 0;
    /**
     * moveCount, waitTimer, swingOffset and swingSpeed drive the quicksand's swing while it holds
     * its target: each time waitTimer runs out a new 16 to 32 tick wait starts, and swingOffset
     * steps by swingSpeed, flipping the sign whenever its magnitude reaches 2.
     */
    private int moveCount = 0;
    private int waitTimer = 0;
    private int spareCounter = 0;
    private int swingOffset = 0;
    private int swingSpeed = 2;
    /**
     * Ticks spent in animType 5; the first 223 shake the item, later ones sink it.
     */
    private int animTicks = 0;

    public Item()
    {
        // Each item starts with its own random pause of 20 to 60 ticks, so items begin their first
        // idle loop at different times.
        this.idleTimer = GameCanvas.randomInRange(20, 60);


        // The fuse overlay exists from construction but stays hidden until setAnimType chooses an
        // effect; blastSprite is not created here.
        this.fuseSprite = new AnimatedSprite();
        this.fuseSprite.setGroup(1);
        this.fuseSprite.setEnabled(false);


        this.fadeTimer = 0;
        this.sinkOffset = 0;
        this.endTicks = 0;
    }

    /**
     * Frees the drift board before the inherited resources; items that never drifted have no
     * board.
     */
    public final void release()
    {
        if (this.board != null)
            this.board.release();
        super.release();
    }

    /**
     * Only x and y are taken from the arguments; the viewport is always 48 by 48, so width and
     * height have no effect.
     */
    public final void setDriftArea(int x, int y, int width, int height)
    {
        this.viewX = x;
        this.viewY = y;
        this.viewWidth = 48;
        this.viewHeight = 48;
        System.out.println(new StringBuffer().append("setViewPort(").append(x).append(",").append(y).append(",").append(48).append(",").append(48).append(")").toString());
        // Any earlier board is released before being replaced, so calling this twice does not keep
        // two boards.
        if (this.board != null)
            this.board.release();
        this.board = new DriftSprites();
        this.board.init(3, 1, this.viewX, this.viewY, this.viewWidth, this.viewHeight);
    }

    /**
     * Switches the item's state and restarts its frame count; for types 1 to 4 it also arms the
     * fuse overlay, except on quicksand, which takes the new animType with the overlay untouched.
     */
    public final void setAnimType(int type)
    {
        this.animType = type;
        this.frame = 0;
        switch (this.animType)
        {
            case 0:
                this.group = 0;
                return;

            case 1:

                if (!isQuicksand(this.getAction()))
                {
                    // Type 1 plays fuse action 0 silently; type 2 below uses the same action but
                    // also queues the bomb sound.
                    this.fuseSprite.group = 1;
                    this.fuseSprite.frame = 0;
                    this.fuseSprite.setAction(0);
                    this.fuseSprite.setEnabled(true);
                    return;
                }
                break;

            case 2:

                if (!isQuicksand(this.getAction()))
                {
                    GoldMineGame.queueSound("bomb");
                    this.fuseSprite.group = 1;
                    this.fuseSprite.setAction(0);
                    this.fuseSprite.frame = 0;
                    this.fuseSprite.setEnabled(true);
                    return;
                }
                break;

            case 3:

                if (!isQuicksand(this.getAction()))
                {
                    this.fuseSprite.group = 1;
                    this.fuseSprite.setAction(1);
                    this.fuseSprite.frame = 0;
                    this.fuseSprite.setEnabled(true);
                    // A new blast sprite is made each time type 3 is entered; it stays disabled
                    // until update sees GameScreen.hitEffectActive.
                    this.blastSprite = new AnimatedSprite();
                    this.blastSprite.setGroup(1);
                    this.blastSprite.setAction(14);
                    this.blastSprite.setEnabled(false);
                    return;
                }
                break;

            case 4:

                if (!isQuicksand(this.getAction()))
                {
                    this.fuseSprite.group = 1;
                    this.fuseSprite.frame = 0;
                    // Type 4 uses fuse action 2; draw shows no item body in this state, so only
                    // the overlay appears.
                    this.fuseSprite.setAction(2);
                    this.fuseSprite.setEnabled(true);
                    return;
                }
                break;

            case 5:
                // Type 5 restarts the shake-and-sink sequence from its first tick with no sink
                // applied.
                this.sinkOffset = 0;
                this.animTicks = 0;
                return;

            default:
                this.group = 0;
                break;
        }
    }

    /**
     * Draws the item from the frame table chosen by its group, then the overlay for its animType,
     * centred on the sheet's bounds.
     */
    public final void draw(Graphics graphics, int offsetX, int offsetY, int anchor, int transform)
    {
        if (!this.enabled)
            return;
        int[][] ranges = null;
        int originX = 0;
        int originY = 0;
        switch (this.animType)
        {
            // Type 4 draws no item body, leaving the origin at 0 so the overlay centres on x and y
            // plus half the sheet size.
            case 4:
                break;

            case 5:
                // Group selects the frame table; each row, indexed by action, holds a start frame
                // and a frame count.
                switch (this.group)
                {
                    case 3:
                        ranges = LevelConfig.hookRanges;
                        break;

                    case 0:
                        ranges = LevelConfig.catchRanges;
                        break;

                    case 1:
                        ranges = LevelConfig.miscRanges;
                        break;

                    case 2:
                        ranges = LevelConfig.charRanges;
                }

                // The row's count is copied into frameCount so nextFrame wraps at the right place;
                // a row of {12, 4} at frame 2 shows sheet frame 14.
                this.frameCount = ranges[this.actionIndex][1];
                sheets[this.group].setFrame(ranges[this.actionIndex][0] + this.frame);
                originX = sheets[this.group].getRefX();
                originY = sheets[this.group].getRefY();
                // Transform 2 mirrors the reference point across the sheet width, then falls
                // through to the shared draw.
                switch (transform)
                {
                    case 2:
                        originX = sheets[this.group].getWidth() - originX;

                    default:
                        // Sinking item: clip to a 16px strip and shift the sprite down by the sink offset
                        GameCanvas.graphics.setClip(this.x - originX, this.y - originY, sheets[this.group].getWidth(), 16);
                        sheets[this.group].draw(this.x - originX, this.y - originY + this.sinkOffset, anchor, transform);
                        // The clip goes back to the full 240 by 320 screen so later drawing is not
                        // cut to the strip.
                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                        break;
                }

                break;

            default:
                switch (this.group)
                {
                    case 3:
                        ranges = LevelConfig.hookRanges;
                        break;

                    case 0:
                        ranges = LevelConfig.catchRanges;
                        break;

                    case 1:
                        ranges = LevelConfig.miscRanges;
                        break;

                    case 2:
                        ranges = LevelConfig.charRanges;
                }

                this.frameCount = ranges[this.actionIndex][1];
                sheets[this.group].setFrame(ranges[this.actionIndex][0] + this.frame);
                originX = sheets[this.group].getRefX();
                originY = sheets[this.group].getRefY();
                // Same mirroring as the sinking case, drawn without a clip.
                switch (transform)
                {
                    case 2:
                        originX = sheets[this.group].getWidth() - originX;

                    default:
                        sheets[this.group].draw(this.x - originX, this.y - originY, anchor, transform);
                        break;
                }

                break;
        }

        // Overlay placement uses the sheet's width and height, not the item size from LevelConfig.
        switch (this.animType)
        {
            case 1:
            case 4:
                this.fuseSprite.draw(graphics, this.x - originX + sheets[this.group].getWidth() / 2, this.y - originY + sheets[this.group].getHeight() / 2, anchor, transform);
                return;

            case 2:
                this.fuseSprite.draw(graphics, this.x - originX + sheets[this.group].getWidth() / 2, this.y - originY + sheets[this.group].getHeight() / 2, anchor, transform);
                break;

            default:
                break;

            case 3:
                this.fuseSprite.draw(graphics, this.x - originX + sheets[this.group].getWidth() / 2, this.y - originY + sheets[this.group].getHeight() / 2, anchor, transform);
                // The blast is drawn only while the global hit effect is on, matching when update
                // enables it.
                if (GameScreen.hitEffectActive)
                    this.blastSprite.draw(graphics, this.x - originX + sheets[this.group].getWidth() / 2, this.y - originY + sheets[this.group].getHeight() / 2, anchor, transform);
                break;
        }
    }

    /**
     * Widths and heights come in pairs in itemSizes: for action index 3 the width is entry 6 and
     * the height entry 7; any index outside 0 to 23 yields 0.
     */
    public final int getWidth()
    {
        return this.actionIndex >= 0 && this.actionIndex < 24 ? LevelConfig.itemSizes[this.actionIndex << 1] : 0;
    }

    public final int getWeight()
    {
        // Weight is twice the first itemStats row for this action, or 0 when the action index is
        // outside 0 to 23.
        return this.actionIndex >= 0 && this.actionIndex < 24 ? 2 * LevelConfig.itemStats[0][this.getAction()] : 0;
    }

    public final int getHeight()
    {
        return this.actionIndex >= 0 && this.actionIndex < 24 ? LevelConfig.itemSizes[(this.actionIndex << 1) + 1] : 0;
    }

    public final void setTargetIndex(int index)
    {
        this.targetIndex = index;
    }

    /**
     * Used by update for each frame step, so disabled items never animate.
     */
    public final void advanceIfEnabled()
    {
        if (!this.enabled)
            return;
        this.nextFrame();
    }

    /**
     * Runs one tick and returns at once for disabled items. Kind-specific behaviour runs first,
     * then the animType animation, and finally the value in HookGame.hookData[1] decides whether
     * overlays play out or the hook tip is tested against this item.
     */
    public final void update()
    {
        if (!this.enabled)
            return;
        if (isDetonator(this.getAction()))
            GameScreen.showTip(9);

        if (isExplosiveBarrel(this.getAction()))
        {
            GameScreen.showTip(16);
        }

        if (isJunk(this.getAction())) {
            GameScreen.showTip(11);
        }

        // Moving items follow their drift board unless HookGame.caughtItem is this item; cells 2
        // and 3 of row 0 give the new x and y.
        switch (this.getAction())
        {
            case 7:

            case 8:

            case 9:
                GameScreen.showTip(10);
                if (HookGame.caughtItem != this)
                {
                    this.board.advanceDrift();
                    this.setPosition(this.board.getCell(0, 2), this.board.getCell(0, 3));
                }

                break;

            // Quicksand sequence: frames 0 to 3 play straight through, frame 4 waits on fadeTimer,
            // frame 5 lasts one tick, and later frames advance once fadeTimer has reached 240,
            // disabling the item when the animation wraps to its first frame.
            case 23:
                if (this.frame < 4)
                {
                    this.advanceIfEnabled();
                    break;
                }

                if (this.frame == 4)
                {
                    ++this.fadeTimer;
                    if (this.targetIndex >= 0)
                    {
                        LevelMap map = LevelMap.getInstance();
                        Item target;
                        // The target must still be enabled and idle (animType 0); after
                        // setAnimType(5) it fails this test, so the call happens once and the
                        // following ticks fall to the 272 tick check.
                        if ((target = map.getItem(this.targetIndex)) != null && target.isEnabled() && target.getAnimType() == 0)
                        {
                            if (this.waitTimer <= 0)
                            {
                                ++this.moveCount;
                                // moveCount only grows from 0, so this branch runs each time the
                                // wait expires.
                                if (this.moveCount > 0)
                                {
                                    this.waitTimer = GameCanvas.randomInRange(16, 32);
                                    this.swingOffset = 0;
                                }

                                // swingSpeed starts at 2, so one step reaches magnitude 2 and
                                // reverses direction; the sign alternates on each expiry.
                                this.swingOffset += this.swingSpeed;
                                if (Math.abs(this.swingOffset) >= 2) {
                                	this.swingSpeed = -this.swingSpeed;
                                }
                            } else {
                            	--this.waitTimer;
                            }

                            target.setAnimType(5);
                            break;
                        }

                        // With a target index that no longer gives an idle, enabled item, the wait
                        // stretches to 272 ticks instead of 240.
                        if (this.fadeTimer >= 272)
                        	this.nextFrame();
                        break;
                    }

                    if (this.fadeTimer >= 240)
                    	this.nextFrame();
                    break;
                }

                if (this.frame == 5)
                {
                    ++this.endTicks;
                    this.nextFrame();
                    break;
                }

                if (this.fadeTimer >= 240)
                {
                    this.nextFrame();
                    if (this.isFirstFrame())
                    	this.setEnabled(false);
                }
        }

        // Quicksand only counts idleTimer up here in state 0 because its frames are driven above.
        switch (this.animType)
        {
            case 0:
                if (isQuicksand(this.getAction()))
                {
                    ++this.idleTimer;
                    break;
                }

                // Idle loop: with idleTimer 30 the first frame is held for 30 ticks, then the loop
                // plays through and a new pause of 20 to 60 ticks is drawn when it returns to the
                // first frame.
                if (this.isFirstFrame() && this.idleTimer > 0)
                {
                    --this.idleTimer;
                    break;
                }

                this.nextFrame();
                if (this.isFirstFrame() && this.idleTimer == 0)
                {
                    this.idleTimer = GameCanvas.randomInRange(20, 60);
                    break;
                }
                break;

            case 5:
                ++this.animTicks;
                // Shake first, then sink until fully hidden
                if (this.animTicks < 224) {
                	// Odd ticks move 2 pixels right and even ticks 2 left, so over ticks 1 to 223
                	// the item ends 2 pixels right of its start.
                	this.translate(this.animTicks % 2 == 0 ? -2 : 2, 0);
                } else {
                    // Sinking moves a quarter of the height per tick, at least 1 pixel: a height
                    // of 20 hides in 4 ticks, a height of 3 in 3 ticks.
                    int step = this.getHeight() / 4;
                    this.sinkOffset = this.sinkOffset + (step > 0 ? step : 1);
                    if (this.sinkOffset >= this.getHeight()) {
                    	this.setEnabled(false);
                    }
                }

                if (this.isFirstFrame() && this.idleTimer > 0)
                {
                    --this.idleTimer;
                    break;
                }

                // Unlike state 0, quicksand here keeps its frame and does not count idleTimer up.
                if (!isQuicksand(this.getAction())) {
                	this.nextFrame();
                }
                if (this.isFirstFrame() && this.idleTimer == 0)
                {
                    this.idleTimer = GameCanvas.randomInRange(20, 60);
                    break;
                }
                break;

            // Other states advance one frame per tick.
            default:
                this.advanceIfEnabled();
        }

        // Values 0, 2 and 5 play out the overlays; value 1 tests the hook tip against this item;
        // other values do neither.
        switch (HookGame.hookData[1])
        {
            case 0:

            case 2:

            case 5:
                this.fuseSprite.advanceIfEnabled();
                switch (this.animType)
                {
                    case 1:
                        // Type 1 ends the item when the fuse animation wraps back to its first
                        // frame.
                        if (this.fuseSprite.isFirstFrame())
                        	this.enabled = false;
                        break;

                    case 2:
                        if (this.fuseSprite.isFirstFrame())
                        {
                            // A blast on a caught item that can shrink turns it into the action
                            // one below, resets it to idle and hands it back to the hook with its
                            // new size; otherwise the bomb item is disabled, the catch cleared and
                            // the hook set to state 2.
                            if (HookGame.caughtItem != null && shrinksWhenBombed(HookGame.caughtItem.getAction()))
                            {
                                HookGame.caughtItem.group = 0;
                                HookGame.caughtItem.setAction(HookGame.caughtItem.getAction() - 1);
                                HookGame.caughtItem.setFrame(0);
                                HookGame.caughtItem.setAnimType(0);
                                HookGame.caughtItem.setEnabled(true);
                                GameScreen.hook.catchItem(HookGame.caughtItem, HookGame.caughtItem.getWidth(), HookGame.caughtItem.getHeight());
                                System.out.println(new StringBuffer().append("").append(HookGame.caughtItem.getAction()).append(",").append(HookGame.caughtItem.isEnabled()).append(",").append(HookGame.caughtItem.group).toString());
                                break;
                            }

                            this.enabled = false;
                            HookGame.caughtItem = null;
                            GameScreen.hook.setState(2);
                        }
                        break;

                    case 3:
                        // Type 3 returns to idle once the fuse ends, unless the hit effect is on;
                        // then the blast sprite must also wrap before the reset.
                        if (this.fuseSprite.isFirstFrame())
                        {
                            this.fuseSprite.setEnabled(false);
                            if (!GameScreen.hitEffectActive)
                            	this.setAnimType(0);
                        }

                        if (GameScreen.hitEffectActive)
                        	this.blastSprite.setEnabled(true);
                        this.blastSprite.advanceIfEnabled();
                        if (this.blastSprite.isFirstFrame())
                        {
                            this.blastSprite.setEnabled(false);
                            if (this.fuseSprite.isFirstFrame() && GameScreen.hitEffectActive)
                            	this.setAnimType(0);
                        }
                        break;

                    case 4:
                        if (this.fuseSprite.isFirstFrame())
                        {
                            this.fuseSprite.setEnabled(false);
                            this.setEnabled(false);
                        }
                        break;
                }

                // Any fuse that has wrapped is hidden, whatever the animType.
                if (this.fuseSprite.isFirstFrame())
                	this.fuseSprite.setEnabled(false);
                break;

            case 1:
                // Quicksand is never tested against the hook.
                if (!isQuicksand(this.getAction()))
                {
                    // Hook tip position from the hook angle
                    int dx = 8 * Geometry.sine(HookGame.hookData[9]) >> 16;
                    int dy = 8 * Geometry.cosine(HookGame.hookData[9]) >> 16;
                    int width = this.getWidth();
                    int height = this.getHeight();
                    // Subtracting 4 centres an 8 by 8 box on the hook tip, which lies 8 pixels out
                    // along the angle in hookData[9]; the sine and cosine products are scaled down
                    // by 65536.
                    int hookX = HookGame.hookData[6] + dx - 4;
                    int hookY = HookGame.hookData[7] + dy - 4;
                    int itemX = this.x;
                    int itemY = this.y;
                    switch (this.getAction())
                    {
                        // Moving items are only hit in an 8 by 8 box at their centre: a 24 by 16
                        // item at (100, 50) is tested at (108, 54).
                        case 7:

                        case 8:

                        case 9:
                            itemX += (width >> 1) - 4;
                            itemY += (height >> 1) - 4;
                            width = 8;
                            height = 8;
                            break;
                    }

                    if (HookGame.hookData[1] == 1 && Geometry.overlaps(hookX, hookY, 8, 8, itemX, itemY, width, height))
                    {
                        // When hookData[0] is 2, a stone (actions 3 to 5) switches to type 4 and
                        // is not caught; any other hit item is caught and set to type 3. An item
                        // already in type 4 is neither caught nor changed.
                        if (this.getAnimType() != 4 && HookGame.hookData[0] == 2 && this.getAction() >= 3 && this.getAction() <= 5)
                        {
                            this.setAnimType(4);
                        } else if (this.getAnimType() != 4) {
                        	GameScreen.hook.catchItem(this, width, height);
                        	this.setAnimType(3);
                        }

                        // A barrel set off by the hook replaces the type just set with type 1; the
                        // call does nothing for other actions.
                        this.chainExplode(false);
                        // A detonator (action 11) sets itself off and silently triggers every
                        // enabled barrel on the map not already exploding, wherever it is; each
                        // slot below getItemSlots must hold an item, as the loop dereferences it
                        // without a null check.
                        if (this.isEnabled() && this.getAction() == 11 && this.getAnimType() != 1)
                        {
                            GoldMineGame.queueSound("bomb");
                            this.setAnimType(1);
                            LevelMap map = LevelMap.getInstance();
                            int index = 0;
                            while (true)
                            {
                                if (index >= map.getItemSlots())
                                {
                                	break;
                                }

                                Item other;
                                if ((other = map.getItem(index)) != this && other.isEnabled() && other.getAction() == 10 && other.getAnimType() != 1)
                                {
                                	other.chainExplode(true);
                                }

                                ++index;
                            }
                        }
                    }

                    // In this branch the type 4 fuse advances here rather than in the overlay
                    // branch, and the item disappears when the fuse wraps.
                    switch (this.animType)
                    {
                        case 4:
                        	this.fuseSprite.advanceIfEnabled();
                            if (this.fuseSprite.isFirstFrame())
                            {
                            	this.fuseSprite.setEnabled(false);
                            	this.setEnabled(false);
                            }
                            break;
                        default:
                    }

                    return;
                }

                break;
        }
    }

    /**
     * Explodes a barrel (action 10) and spreads the blast; silent suppresses the bomb sound for
     * barrels reached through a chain. Setting type 1 before scanning stops two barrels in each
     * other's area from recursing forever, since each call returns once the barrel is already type
     * 1.
     */
    private void chainExplode(boolean silent)
    {
        if (this.isEnabled() && this.getAction() == 10 && this.getAnimType() != 1)
        {
            if (!silent)
            {
                GoldMineGame.queueSound("bomb");
            }

            this.setAnimType(1);
            LevelMap map = LevelMap.getInstance();
            int index = 0;

            while (true)
            {
                if (index >= map.getItemSlots())
                {
                    return;
                }

                // Everything inside the 64x64 blast area around this item is hit
                Item other;
                if ((other = map.getItem(index)) != this && !isQuicksand(other.getAction()) && other != this && other.isEnabled() && other.getAnimType() != 1 && Geometry.overlaps(other.x, other.y, other.getWidth(), other.getHeight(), this.x - 32 + this.getWidth() / 2, this.y - 32 + this.getHeight() / 2, 64, 64))
                {
                    // Barrels continue the chain; every other item in range just starts the type 1
                    // fuse. For a 16 by 16 barrel at (50, 50) the area runs from (26, 26) to (90,
                    // 90).
                    if (other.getAction() == 10)
                    {
                        other.chainExplode(true);
                    } else {
                        other.setAnimType(1);
                    }
                }

                ++index;
            }
        }
    }

    /**
     * Maps stone actions 3, 4 and 5 to 0, 1 and 2, and any other value to -1.
     */
    public static int goldForStone(int kind)
    {
    	return switch (kind) {
            case 3:
                yield 0;
            case 4:
                yield 1;
            case 5:
                yield 2;
		    default:
			    yield -1;
        };
    }

    /**
     * Action 23 gets its own frame sequence in update, is skipped by blasts and the hook, and
     * never arms the fuse overlay.
     */
    private static boolean isQuicksand(int action)
    {
        return action == 23;
    }

    /**
     * Linear search of LevelConfig.shrinkingItems; update turns a listed action into the action
     * one below when it is bombed.
     */
    public static boolean shrinksWhenBombed(int action)
    {
        for (int index = 0; index < LevelConfig.shrinkingItems.length; ++index)
			if (action == LevelConfig.shrinkingItems[index])
                return true;

        return false;
    }

    /**
     * Actions 2, 5 and 13 also belong to the gold, stone and junk groups below.
     */
    public static boolean isHeavyItem(int action)
    {
        return action == 2 || action == 5 || action == 13;
    }

    /**
     * Action 12 is also the one isRandomReward accepts.
     */
    public static boolean isMysticItem(int action)
    {
        return action == 12 || action == 22;
    }

    /**
     * Action 6 is also the only action isDiamond accepts, and 8 is also a moving item.
     */
    public static boolean isGemItem(int action)
    {
        return action == 6 || action == 8 || action == 20;
    }

    public static boolean isMoneyItem(int action)
    {
        return action == 16 || action == 18;
    }

    public static boolean isChestItem(int action)
    {
        return action == 14;
    }

    /**
     * Matches the action that chainExplode treats as a barrel; update shows tip 16 for it.
     */
    public static boolean isExplosiveBarrel(int action)
    {
        return action == 10;
    }

    /**
     * Matches the action that, when hooked, sets off every barrel on the map; update shows tip 9
     * for it.
     */
    public static boolean isDetonator(int action)
    {
        return action == 11;
    }

    public static boolean isRandomReward(int action)
    {
        return action == 12;
    }

    public static boolean isStone(int action)
    {
    	return switch (action) {
            case 3:
            case 4:

            case 5:
                yield true;
            default:
                yield false;
        };
    }

    public static boolean isGold(int action)
    {
        return switch (action) {
            case 0:
            case 1:
            case 2:
                yield true;
            default:
                yield false;
        };
    }

    /**
     * Any of these actions shows tip 11 during update.
     */
    public static boolean isJunk(int action)
    {
    	return switch (action) {
            case 13:
            case 15:
            case 17:
            case 19:
            case 21:
                yield true;
            default:
                yield false;
        };
    }

    /**
     * Matches the actions that update moves along the drift board and that the hook hits only at
     * their centre.
     */
    public static boolean isMover(int action)
    {
        return switch (action) {
            case 7:
            case 8:

            case 9:
                yield true;

            default:
                yield false;
        };
    }

    public static boolean isDiamond(int action)
    {
    	return switch (action) {
            case 6:
                yield true;
                default:
                yield false;
        };
    }
}
