/*
 * Runs the in-game screen of a hook-and-catch game as a state machine. requestState queues a
 * target state, applyPendingState runs exit work for the old state and entry work for the new one,
 * and render both draws the current state and advances its timers, so all timings count render
 * calls. Score, combo, money, items, timer and mode sit in static fields shared with HookGame,
 * ScoreKeeper and the shop, tally and pause screens. startLevel, nextLevel and startChallengeLevel
 * each enter a loading state that pulls resources from archives in ten steps spread over frames.
 * Settings and progress are read and written at fixed save offsets through GameCanvas.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.dialog.GameCanvas;
import app.engine.ui.MessageBox;
import app.dialog.TextView;
import app.effect.DriftSprites;
import app.effect.WaterWaveEffect;
import app.graphics.GraphicsUtil;
import app.graphics.ImageDecoder;
import app.resource.BinArchive;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画面，负责界面渲染、状态切换与主要玩法入口。
 */
public final class GameScreen
{
    /**
     * Index of the active screen state; render and handleInput switch on it. From the code: 1
     * play, 2 loading, 3 pause menu, 4 shop, 5 countdown into a bonus round, 6 level complete, 7
     * level lost, 8 story tally, 10 challenge victory animation, 11 challenge tally, 12 tutorial,
     * 13 particle transition between challenge stages. A value of -1 matches no case in render.
     */
    private static int currentState = 0;
    /**
     * State in force before the last applied switch; applyPendingState uses it to pick the exit
     * work, and the victory animation in state 10 returns to it.
     */
    private static int previousState = -1;
    /**
     * -1 means no switch is queued. requestState only sets this value, so a state requested in the
     * middle of render keeps drawing the old state until applyPendingState runs.
     */
    private static int pendingState = -1;
    /**
     * Counts render calls since the last applied switch; many animations step only on even values.
     * Loading sets it to -2, and the pause menu wraps it into 0..3.
     */
    private static int frameCounter = 0;

    private GoldMineGame game;

    /**
     * Version value kept at save offset 1; loadSave sets it to 1 when that offset reads 0.
     */
    private static int saveVersion = 0;

    /**
     * Stored inverted at save offset 17: a stored 0 means sound is on.
     */
    public static boolean soundEnabled = true;

    /**
     * Currency spent in the shop and raised by tally awards; saved at bit offset 36.
     */
    public static int money = 0;

    /**
     * Round timer counted in render calls. The HUD shows it as timeLeft / 12 and (timeLeft % 12) *
     * 100 / 12, so 720 displays as 60:00 and 150 as 12:50. Play decrements it once per unpaused
     * frame and clamps it at 0.
     */
    private static int timeLeft;

    /**
     * 0 is story, 1 challenge and 2 bonus round, as isStoryMode, isChallengeMode and isBonusMode
     * test; -1 until setMode runs.
     */
    public static int mode = -1;
    /**
     * Level index. level / 10 picks the chapter used by backgrounds, decorations and music, and
     * level % 10 is the position inside the chapter. nextLevel never raises it past 49.
     */
    public static int level = -1;
    /**
     * Bombs owned; saved at bit offset 100, raised by the shop and by the chapter-clear reward.
     */
    public static int bombCount = 0;

    /**
     * One flag per tip id, set to 1 after the tip has shown. resetSave allocates 32 entries;
     * showTip indexes it directly, so it must be allocated and the tip id below its length.
     */
    public static int[] tipShown;

    /**
     * Created in loading step 6 and reused for every later level.
     */
    public static HookGame hook;

    /**
     * Layout from LevelMap.getInstance, assigned in loading step 8; play and the stage transitions
     * fill it with items.
     */
    private static LevelMap stage;

    /**
     * Theme background archive, released and rebuilt in loading step 0 for each level.
     */
    public static BinArchive backgroundImages;

    /**
     * Rebuilt on every load in step 1, unlike the image archives that are created once.
     */
    public static BinArchive mapAttributes;

    /**
     * Created once in loading step 2 and kept afterwards.
     */
    public static BinArchive mapData;

    /**
     * Created once in loading step 3 with 96 slots, all preloaded.
     */
    public static BinArchive catchImages;

    public static BinArchive miscImages;

    public static BinArchive charImages;

    public static BinArchive hookImages;

    public static BinArchive interfaceImages;

    public static BinArchive iconImages;

    /**
     * Built only for theme 3 in loading step 5 and painted only by the chapter 3 background.
     */
    private WaterWaveEffect waterWave;

    /**
     * When false, play freezes: the hook stops updating and the timer and win checks are skipped.
     * Tips clear it; dismissing a tip box or ending the tutorial sets it again.
     */
    private static boolean ready = false;

    /**
     * Shop cursor 0..3, wrapping both ways; indexes shopNames, shopDescriptions, shopFrames and
     * LevelConfig.shopPrices.
     */
    public static int selectedShopItem = 0;

    /**
     * requestState sets it, and applyPendingState resets frameCounter and runs exit and entry work
     * only while it is true.
     */
    private boolean firstEntry = true;

    /**
     * Offsets of the combo and points readout during a hit effect; onHitResult zeroes them and
     * renderScene moves them by 2 pixels per step.
     */
    private static int shakeX;
    private static int shakeY;
    /**
     * Render calls since the hit effect started; renderScene uses it as the effect timeline up to
     * 17.
     */
    private static int shakeTick = 0;

    public static boolean hitEffectActive = false;
    private static boolean hitSuccess = false;

    private static AnimatedSprite hitBanner;
    private static AnimatedSprite missBanner;

    /**
     * Points earned by the latest hit and not yet added to the score. They are credited when
     * missBanner loops back to its first frame, or else at the next successful hit; a failed catch
     * leaves them waiting.
     */
    private static int pendingPoints = 0;

    /**
     * While true the floating bonus number is drawn, and isRoundOver cannot end the round early
     * through allCaught.
     */
    public static boolean bonusPopupActive = false;

    private static int bonusValue = 0;
    private static int bonusTick = 0;
    private static int bonusOffsetX;
    private static int bonusOffsetY;

    /**
     * Vertical offset of a chapter 3 background piece, swung by swayStep; see renderBackground.
     */
    private int swayOffset = 0;
    private int swayStep = 1;

    private boolean popupShown = false;
    private AnimatedSprite popupAnim;
    private int popupTick;

    /**
     * Starts a short blink of misc image 19 in the HUD; startFlash sets it and renderHud clears it
     * after 9 calls.
     */
    private static boolean flashActive = false;
    private static int flashTick = 0;

    /**
     * Last argument of the chapter 1 overlay pattern, bounced between 0 and 90 in steps of 3.
     */
    private int waveOffset = 0;
    private int waveStep = 3;

    public static final int[][] slotPositions = {
        {
            12, 114, 9, 16
        }, {
            12, 206, 9, 16
        }, {
            12, 285, 9, 16
        }, {
            218, 108, 9, 16
        }, {
            218, 182, 9, 16
        }, {
            218, 264, 9, 16
        }
    };

    /**
     * Guards selectedItem: only when set and selectedItem is 0 or more does a chapter 4 scenery
     * animation advance.
     */
    private static boolean hasSelectedItem = false;
    public static int selectedItem = -1;

    /**
     * Six chapter 4 scenery animations, created once in loading step 0 when the theme is 4.
     */
    public static AnimatedSprite[] itemAnimations;

    /**
     * Base x per scenery animation; renderScene adds 7 to the first three and 24 to the others,
     * and 54 to each y from itemYOffsets.
     */
    private static final int[] itemXOffsets = {
        -3, -3, -3, 212, 212, 212
    };
    private static final int[] itemYOffsets = {
        105, 196, 273, 97, 171, 251
    };
    /**
     * Transform argument per scenery animation: 2 for the first three, 0 for the rest.
     */
    private static final int[] itemTransforms = {
        2, 2, 2, 0, 0, 0
    };

    /**
     * Ranges over 0..2 and picks background frames 8 to 10 in chapter 3.
     */
    private int bgOffset;
    private int bgStep = 1;

    /**
     * Drift sprite layer painted and stepped by every chapter background; step 0 creates it and
     * step 5 replaces it.
     */
    private DriftSprites tileLayer;

    /**
     * Cursor over the four pause-menu entries; also chooses the action on confirm and which
     * confirmed dialog applies.
     */
    private int menuIndex;
    /**
     * First visible menu entry; the nibble lookup for each drawn row starts from it.
     */
    private int menuScroll = 0;

    /**
     * Becomes true once menuAnim reaches its last frame; input and the drawn rows wait for it.
     */
    private boolean menuReady = false;
    /**
     * Set when leaving a menu; menuAnim then plays backwards, and play resumes when it reaches its
     * first frame.
     */
    private boolean menuPendingAction = false;

    private AnimatedSprite menuAnim;

    /**
     * Pairs of archive index and image index, used as game.getArchive(3, a).getRawImage(b) for the
     * four shop items; renderHud draws only the first three.
     */
    private static int[][] shopSlots = {
        {
            1, 9
        }, {
            4, 39
        }, {
            4, 40
        }, {
            4, 41
        }
    };
    /**
     * Same pair layout, one pair for each of the five bonus flags drawn in the HUD.
     */
    private static int[][] itemIds = {
        {
            4, 35
        }, {
            4, 36
        }, {
            4, 37
        }, {
            4, 109
        }, {
            4, 38
        }
    };
    private static String[] shopNames = {
        "\u70b8\u5f39", "\u529b\u91cf\u836f\u6c34", "\u6da6\u6ed1\u5242", "\u65f6\u95f4\u6000\u8868"
    };
    /**
     * Which quarter of misc image 34, drawn as four stacked rows, pictures each shop item.
     */
    private static int[] shopFrames = {
        2, 0, 1, 3
    };
    private static String[] shopDescriptions = {
        "\u53ef\u4ee5\u70b8\u6389\u4e00\u5207\u6293\u4f4f\u7684\u7269\u54c1",
        "\u53ef\u4ee5\u66f4\u5feb\u901f\u7684\u6293\u53d6\u7269\u54c1",
        "\u4f7f\u94a9\u5b50\u6446\u52a8\u52a0\u5feb",
        "\u53ef\u4ee5\u8865\u6ee1\u8ba1\u65f6\u5668\u7684\u65f6\u95f4"
    };

    /**
     * Bomb purchases take two confirmations: true means the next confirmed box is the amount
     * picker, false means it is the final yes.
     */
    private boolean awaitingConfirm = true;

    /**
     * Selected item description split at 120 pixels; rebuilt on entering the shop and on every
     * cursor move.
     */
    private String[] descriptionLines;

    /**
     * Cleared at every round start. When true and HookGame.hookData[1] is 0, isRoundOver reports
     * the round finished before time runs out.
     */
    public static boolean allCaught;

    /**
     * True while the challenge victory animation in state 10 is to be drawn.
     */
    private static boolean victoryActive = false;
    /**
     * Set the first time the challenge target is reached in a stage and cleared when the next
     * stage starts. While set, targets are computed for getStage() - 1, because the victory
     * animation has already advanced the stage counter.
     */
    private static boolean victoryLatched = false;
    private boolean bonusStarted = false;

    private static AnimatedSprite victoryAnim;
    private AnimatedSprite countdownAnim;
    private boolean countdownActive;

    /**
     * Frames of the countdown animation at which it holds and plays the countdown sound.
     */
    private final int[] countdownFrames = {
        48, 52, 56
    };
    private int countdownIndex = 0;
    /**
     * Calls left to hold the current countdown frame; counts down from 5.
     */
    private int countdownPause = 0;
    private boolean countdownTriggered;

    private AnimatedSprite resultAnim;
    private boolean loseConfirmed = false;
    private boolean winConfirmed = false;
    private boolean bonusUnlockTriggered = false;
    private boolean bonusUnlocked = false;

    /**
     * Challenge tally rows: 0 max combo, 1 the ScoreKeeper bonus, 2 starts at 0, 3 the total that
     * rows 1 and 2 drain into.
     */
    private int[] resultValues;
    /**
     * Copy taken at challenge tally entry; only its total is updated, just before every row is
     * cleared.
     */
    private int[] resultSnapshot;

    /**
     * Story tally rows: 0 max combo, 1 the score when the level was won or the bonus countdown
     * began, 2 points gained after that, 3 the total built while the tally drains rows 1 and 2.
     * Leaving state 8 zeroes all four.
     */
    private static int[] roundScores = {
        0, 0, 0, 0
    };
    /**
     * Copy of roundScores taken when state 8 starts, before rows 1 and 2 drain; Records.setBest
     * stores these values, with row 3 set to the final total.
     */
    private static int[] savedRoundScores = {
        0, 0, 0, 0
    };

    /**
     * Four new-best badge animations, one per tally row, plus a fifth that plays with each award
     * from addBonus.
     */
    private AnimatedSprite[] summaryAnims;
    /**
     * Row being revealed in a tally; draining runs while it equals 3, and the continue key shows
     * from 3 on.
     */
    private int summaryRow = 0;
    private int summaryFrame = 0;
    private int summaryTick = 0;

    /**
     * Awards earned during a tally, one per 200 points drained; added to money when the player
     * confirms.
     */
    private static int bonusTotal = 0;

    private boolean tallying = false;
    private boolean normalDone = false;
    private boolean bonusDone = false;
    private int normalStep = 0;
    private int bonusStep = 0;
    private int normalRemainder = 0;
    private int bonusRemainder = 0;
    /**
     * Number of steps a tally row drains in: each step moves max(1, value / 25) points.
     */
    private int scoreDivisor = 25;

    /**
     * While true the award panel bobs up to 2 pixels and the fifth badge plays.
     */
    private boolean bounceActive = false;
    private int bounceOffset = 0;
    private int bounceStep = 1;

    private int completedCount = 0;

    /**
     * Tutorial fade: fadeAlpha starts at 160 and drops by 24 per call; fadeCovered turns true when
     * it reaches 0, and only then does the tutorial take keys.
     */
    private static boolean fadeCovered = false;
    private static int fadeProgress = 0;
    private static int fadeAlpha = 0;
    /**
     * While true the tutorial overlay is drawn over every state and blocks play input, new tips
     * and win checks.
     */
    private static boolean tutorialActive = false;
    /**
     * Loading progress in units of 5 per two frames; it runs past 100 and loading ends at 120 or
     * above.
     */
    private static int loadProgress = 0;

    /**
     * Grows by one dot every other loading frame and empties after three.
     */
    private String blinkText;
    private Image introImage;
    private Image introBackground;
    private String[] introLines;

    /**
     * Per-particle state for the stage transition; initParticles sizes each array to 20 times
     * particleFrameCount.
     */
    private int[] particleX;
    private int[] particleY;
    private int[] particleFrame;
    private int[] particleVelocity;
    private int[] particleBaseX;
    private int[] particleStyle;
    /**
     * Frames per particle animation and also the number of particle layers; initParticles sets it
     * to 6.
     */
    private int particleFrameCount = 4;
    private int particleStyleIndex = 0;

    /**
     * Packed frame sizes: render state 13 reads the low 16 bits as a frame width and the high 16
     * bits as its height.
     */
    private int[] particleSizes = {983055, 1048593, 1048593, 327685};

    /**
     * Misc image ids for particle styles; particleStyleIndex picks the one drawn.
     */
    private static final int[] particleImageIds = {110, 80, 81};

    /**
     * Render calls since the transition began; drives layer start times and the stage reset at
     * tick 5 or 20.
     */
    private int particleTick = 0;

    /**
     * Empties the cached slots of the seven image archives, leaving mapAttributes and mapData
     * alone, then requests garbage collection. Entering either tally state calls it.
     */
    public static void releaseImages() {
        if (catchImages != null) {
            catchImages.clearSlots();
        }
        if (miscImages != null) {
            miscImages.clearSlots();
        }
        if (charImages != null) {
            charImages.clearSlots();
        }
        if (hookImages != null) {
            hookImages.clearSlots();
        }
        if (interfaceImages != null) {
            interfaceImages.clearSlots();
        }
        if (iconImages != null) {
            iconImages.clearSlots();
        }
        if (backgroundImages != null) {
            backgroundImages.clearSlots();
        }
        System.gc();
    }

    /**
     * Stores the owning game and clears ready; the rest of the screen state is static and set by
     * loading and the start methods.
     */
    public GameScreen(GoldMineGame game)
    {
        String[] pauseMenuItems = {
            "\u7ee7\u7eed\u6e38\u620f", "\u7cfb\u7edf\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u672c\u5173"
        };
        String[] resultLabels = {
            "\u6700\u5927\u8fde\u51fb", "\u666e\u901a\u5173\u5361", "\u5956\u52b1\u5173\u5361", "\u6210\u7ee9\u603b\u8ba1"
        };
        this.game = game;
        ready = false;
    }

    /**
     * Applies a queued switch: records the old state, runs exit work for it, then entry work for
     * the new one. With nothing queued it returns at once, so it can be called every frame.
     */
    public final void applyPendingState()
    {
        if (pendingState < 0)
            return;
        previousState = currentState;
        currentState = pendingState;
        pendingState = -1;

        if (!firstEntry)
        {
            firstEntry = true;
            return;
        }

        // Restarting the counter gives each state's even/odd frame timing a fixed start.
        frameCounter = 0;

        switch (previousState)
        {
        // Leaving state 0 or state 5 stops any sound still playing.
        case 0:
            GoldMineGame.stopSound();
            break;

        // Drops the loading screen's text and both splash images so they can be collected.
        case 2:
            if (introLines != null)
            {
                for (int index = 0; index < introLines.length; ++index)
                    introLines[index] = null;
            }

            introLines = null;
            introBackground = null;
            introImage = null;
            blinkText = null;
            break;

        case 5:
            GoldMineGame.stopSound();
            break;

        // Leaving the story tally zeroes the rows for the next level.
        case 8:
            for (int index = 0; index < roundScores.length; ++index)
                roundScores[index] = 0;
            break;

        default:
            break;
        }

        switch (currentState)
        {
        // Play starts chapter music: the bonus round has its own track, otherwise b0 to b4 by
        // chapter, so level 23 plays b2. Tip 5 is then offered.
        case 1:
            if (mode == 2)
                GoldMineGame.playMusic("bonusbgm");
            else
                GoldMineGame.playMusic("b" + level / 10 % 5);

            showTip(5);
            return;

        // Loading picks a random non-null tip, wraps it at 180 pixels and reads the splash image.
        // frameCounter -2 and loadProgress -1 set the phase so each loading step runs once; see
        // render state 2.
        case 2:
        {
            GoldMineGame.stopSound();

            String s;
            do
            {
                int index = GameCanvas.randomInRange(0, LevelConfig.loadingTips.length - 1);
                s = LevelConfig.loadingTips[index];
            }
            while (s == null);

            introLines = TextView.splitLines(s, '\n', 180);
            blinkText = "";

            frameCounter = -2;
            loadProgress = -1;

            // The same bytes make two images: the plain one revealed by progress and one from
            // ImageDecoder.decode drawn beneath it.
            InputStream inputStream = GameScreen.class.getResourceAsStream("/gold_l_main.png");
            try
            {
                // The buffer is sized from available() and filled by readFully, which throws if
                // fewer bytes arrive; the catch then prints and returns.
                byte[] bytes = new byte[inputStream.available()];

                new DataInputStream(inputStream).readFully(bytes);

                introImage = Image.createImage(bytes, 0, bytes.length);
                introBackground = ImageDecoder.decode(bytes);
                // This break leaves the switch after finally closes the stream; a failure returns
                // instead, so case 3 is never reached from here.
                break;
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                return;
            }
            finally
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception ignored)
                {
                }
            }
        }
        // Pause menu: resets cursor and scroll and sets menuAnim to group 1, action 21; menuReady
        // stays false until render plays it to its last frame.
        case 3:
            GoldMineGame.stopSound();

            menuIndex = 0;
            menuScroll = 0;
            menuReady = false;
            menuPendingAction = false;

            if (menuAnim == null)
                menuAnim = new AnimatedSprite();

            menuAnim.setGroup(1);
            menuAnim.setEnabled(true);
            menuAnim.setAction(21);
            break;

        // Shop keeps the chapter music and splits the current item's description at 120 pixels.
        case 4:
            if (mode == 2)
                GoldMineGame.playMusic("bonusbgm");
            else
                GoldMineGame.playMusic("b" + level / 10 % 5);

            menuReady = false;
            menuPendingAction = false;

            if (menuAnim == null)
                menuAnim = new AnimatedSprite();

            descriptionLines = TextView.splitLines(shopDescriptions[selectedShopItem], '\n', 120);

            menuAnim.setGroup(1);
            menuAnim.setEnabled(true);
            menuAnim.setAction(21);
            return;

        // The countdown into the bonus round stores the score reached so far as row 1, so the
        // story tally can later take the bonus part as the difference.
        case 5:
            roundScores[1] = HookGame.getScore();
            GoldMineGame.playSoundOnce("bunos");
            return;

        // Level complete clears the flags that gate the chapter-clear reward box and tool pages,
        // so each can fire once for this level.
        case 6:
            GoldMineGame.playSoundOnce("win");

            bonusUnlocked = false;
            bonusUnlockTriggered = false;
            winConfirmed = false;

            resultAnim = new AnimatedSprite();
            resultAnim.setGroup(1);
            resultAnim.setEnabled(true);
            resultAnim.setAction(15);
            return;

        // Loss plays its sound, offers tip 15 and restarts the loss panel from action 11.
        case 7:
            GoldMineGame.playSoundOnce("lose");
            showTip(15);

            loseConfirmed = false;

            resultAnim = new AnimatedSprite();
            resultAnim.setGroup(1);
            resultAnim.setEnabled(true);
            resultAnim.setAction(11);
            return;

        // Story tally: row 2 becomes the score gained since row 1 was stored, so 1500 total with
        // 1200 at the countdown gives 300. Row 0 takes the max combo, and the rows are copied
        // before the tally drains them.
        case 8:
            GoldMineGame.playSoundOnce("win");

            normalRemainder = 0;
            bonusRemainder = 0;
            scoreDivisor = 25;

            roundScores[2] = HookGame.getScore() - roundScores[1];
            roundScores[0] = HookGame.maxCombo;

            for (int index = 0; index < 4; ++index)
                savedRoundScores[index] = roundScores[index];

            // Tally progress and the award count restart; the fifth badge starts disabled until
            // addBonus enables it.
            bonusTotal = 0;
            tallying = false;
            normalDone = false;
            bonusDone = false;
            normalStep = 0;
            bonusStep = 0;
            bounceActive = false;

            summaryRow = 0;
            summaryFrame = 0;
            summaryAnims = new AnimatedSprite[5];

            for (int index = 0; index < 4; ++index)
            {
                summaryAnims[index] = new AnimatedSprite();
                summaryAnims[index].setGroup(1);
                summaryAnims[index].setEnabled(true);
                summaryAnims[index].setAction(6);
            }

            summaryAnims[4] = new AnimatedSprite();
            summaryAnims[4].setGroup(1);
            summaryAnims[4].setEnabled(false);
            summaryAnims[4].setAction(5);

            menuReady = false;
            menuPendingAction = false;

            if (menuAnim == null)
                menuAnim = new AnimatedSprite();

            menuAnim.setGroup(1);
            menuAnim.setEnabled(true);
            menuAnim.setAction(21);

            releaseImages();
            return;

        case 10:
            GoldMineGame.playSoundOnce("levelup");
            return;

        // Challenge tally: resultValues and resultSnapshot take the max combo and ScoreKeeper
        // bonus; row 2 starts at 0 and roundScores row 2 is cleared.
        case 11:
            GoldMineGame.playSoundOnce("win");

            normalRemainder = 0;
            bonusRemainder = 0;
            scoreDivisor = 25;

            resultValues = new int[]
            {
                HookGame.maxCombo, ScoreKeeper.getBonus(), 0, 0
            };
            resultSnapshot = new int[]
            {
                HookGame.maxCombo, ScoreKeeper.getBonus(), 0, 0
            };

            roundScores[2] = 0;
            roundScores[0] = HookGame.maxCombo;

            bonusTotal = 0;
            tallying = false;
            normalDone = false;
            bonusDone = false;
            normalStep = 0;
            bonusStep = 0;
            bounceActive = false;

            summaryRow = 0;
            summaryFrame = 0;
            summaryAnims = new AnimatedSprite[5];

            for (int index = 0; index < 4; ++index)
            {
                summaryAnims[index] = new AnimatedSprite();
                summaryAnims[index].setGroup(1);
                summaryAnims[index].setEnabled(true);
                summaryAnims[index].setAction(6);
            }

            summaryAnims[4] = new AnimatedSprite();
            summaryAnims[4].setGroup(1);
            summaryAnims[4].setEnabled(false);
            summaryAnims[4].setAction(5);

            menuReady = false;
            menuPendingAction = false;

            if (menuAnim == null)
                menuAnim = new AnimatedSprite();

            menuAnim.setGroup(1);
            menuAnim.setEnabled(true);
            menuAnim.setAction(21);

            releaseImages();
            return;

        // Tutorial state keeps the chapter or bonus music.
        case 12:
            if (mode == 2)
                GoldMineGame.playMusic("bonusbgm");
            else
                GoldMineGame.playMusic("b" + level / 10 % 5);
            return;

        case 13:
            if (mode == 2)
                GoldMineGame.playMusic("bonusbgm");
            else
                GoldMineGame.playMusic("b" + level / 10 % 5);

            // The transition uses 20 columns and particle style 0; tip 18 is then offered.
            initParticles(20, 0);
            showTip(18);
            return;

        default:
            break;
        }
    }

    /**
     * 请求切换到指定屏幕。
     */
    public final void requestState(int state)
    {
        // firstEntry must be true for applyPendingState to run the exit and entry work.
        firstEntry = true;
        pendingState = state;
    }

    /**
     * 处理当前屏幕的输入事件。
     */
    public final void handleInput()
    {
        switch (currentState)
        {
        // During play the tutorial blocks all input; an open message box swallows keys until it is
        // dismissed, which resumes play.
        case 1:
            if (tutorialActive)
                break;

            if (MessageBox.isActive())
            {
                if (MessageBox.isDismissed())
                {
                    ready = true;
                    return;
                }
                break;
            }

            // Every key reaches the hook first, so the two menu keys below act on top of whatever
            // the hook does with them: one opens the shop (state 4), the other the pause menu
            // (state 3).
            hook.onKey();

            switch (GameCanvas.currentKey)
            {
            case -7:
                GoldMineGame.playButtonSound();
                requestState(4);
                break;

            case -6:
                GoldMineGame.playButtonSound();
                requestState(3);
                return;

            case -4:
            case -3:
            case 56:
                return;

            default:
                break;
            }
            break;

        // In the transition state only a dismissed tip box matters, and it sets ready again.
        case 13:
            if (!tutorialActive && MessageBox.isActive() && MessageBox.isDismissed())
            {
                ready = true;
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * 设置游戏是否进入准备状态。
     */
    public static void setReady(boolean ready)
    {
        GameScreen.ready = ready;
    }

    /**
     * 重置道具持有状态。
     */
    public static void resetItems()
    {
        // Four shop items match the shop's four slots; five bonus flags match the five itemIds
        // pairs.
        HookGame.ownedItems = new boolean[]
        {
            false, false, false, false
        };
        HookGame.bonusFlags = new boolean[]
        {
            false, false, false, false, false
        };
    }

    /**
     * Combo -1 means the first successful catch of a round brings it to 0 and earns nothing; see
     * onHitResult. All tally rows and their copies are zeroed.
     */
    private void resetRound()
    {
        HookGame.combo = -1;

        if (roundScores == null)
            roundScores = new int[4];
        for (int index = 0; index < roundScores.length; ++index)
            roundScores[index] = 0;
        if (savedRoundScores == null)
            savedRoundScores = new int[4];
        for (int index = 0; index < savedRoundScores.length; ++index)
            savedRoundScores[index] = 0;
    }

    /**
     * 读取并迁移本地存档。
     */
    public final void loadSave()
    {
        // The version byte is read first; the offset 1 bit test below decides whether this is
        // treated as a first run.
        saveVersion = GameCanvas.readSaveByte(1) & 0xFF;

        boolean upgraded = false;

        // When offset 1 reads 0 the version becomes 1 and is written and committed at once, and
        // upgraded applies the starting minimums below.
        int storedVersion = GameCanvas.readSaveBits(1, 0);

        if (storedVersion == 0)
        {
            saveVersion = 1;

            upgraded = true;
            GameCanvas.writeSaveBits(saveVersion, 1, 0);
            GameCanvas.saveRecord();
        }

        soundEnabled = (GameCanvas.readSaveBits(17, 0) == 0);

        int savedMoney = GameCanvas.readSaveBits(36, 0);

        // On that first run money is raised to at least 50 and bombs to at least 2; otherwise the
        // saved values stand.
        money = upgraded && savedMoney < 50 ? 50 : savedMoney;

        int savedBombs = GameCanvas.readSaveBits(100, 0);

        bombCount = upgraded && savedBombs < 2 ? 2 : savedBombs;

        System.out.println(">>>>>>>>>>>>>>>>>>> iiiii:" + money + ",  bbbb:" + bombCount);

        HookGame.hookType = GameCanvas.readSaveByte(161);

        // Seven tool flags, one bit each at offset 177; tool 0 is forced on whatever was stored.
        for (int i = 0; i < 7; ++i)
            HookGame.toolFlags[i] = (GameCanvas.readSaveBits(177, i) == 1);

        HookGame.toolFlags[0] = true;

        // Writes the raised minimums back so they persist.
        if (upgraded)
            saveData();
    }

    /**
     * Writes the fields loadSave reads at the same offsets, forces tool 0 on and commits the
     * record; purchases, rewards and tally confirms call it.
     */
    public static void saveData()
    {
        GameCanvas.writeSaveByte((byte) saveVersion, 1);

        GameCanvas.writeSaveByte(soundEnabled ? (byte) 0 : (byte) 1, 17);
        GameCanvas.writeSaveBits(money, 36, 0);
        GameCanvas.writeSaveBits(bombCount, 100, 0);
        GameCanvas.writeSaveByte(HookGame.hookType, 161);

        HookGame.toolFlags[0] = true;

        for (int i = 0; i < 7; ++i)
            GameCanvas.writeSaveBits(HookGame.toolFlags[i] ? 1 : 0, 177, i);

        GameCanvas.saveRecord();
    }

    /**
     * Turns sound on, zeroes the version and gives a fresh 32-entry tip table, so every tip can
     * show again.
     */
    public static void resetSave()
    {
        soundEnabled = true;
        saveVersion = 0;

        tipShown = new int[32];
    }

    /**
     * Called after each catch. A success raises the combo and queues points: combo squared up to
     * 10, then 100 + combo, so combo 3 queues 9 and combo 12 queues 112. A failure clears the
     * combo.
     */
    public static void onHitResult(boolean success)
    {
        shakeX = 0;
        shakeY = 0;
        shakeTick = 0;

        hitEffectActive = true;
        hitSuccess = success;

        if (success)
        {
            HookGame.combo += 1;
            if (HookGame.maxCombo < HookGame.combo)
                HookGame.maxCombo = HookGame.combo;

            System.out.println("Hits:" + HookGame.combo + ",maxHits:" + HookGame.maxCombo);

            // Points still waiting from the previous hit are credited before the new amount
            // replaces them.
            if (pendingPoints != 0)
            {
                HookGame.addScore(pendingPoints);
                pendingPoints = 0;
            }

            if (HookGame.combo <= 10)
                pendingPoints = HookGame.combo * HookGame.combo;
            else
                pendingPoints = 100 + HookGame.combo;

            // Combo 0, the first success after a reset, shows no effect.
            if (HookGame.combo > 0)
            {
                hitEffectActive = true;

                // The combo sound is skipped when the caught item's action counts as a mover.
                if (!Item.isMover(HookGame.caughtItem.getAction()))
                    GoldMineGame.queueSound("combo");
            }
            else
            {
                hitEffectActive = false;
            }
        }
        else
        {
            // A failed catch shows the effect only if it breaks a running combo.
            if (HookGame.combo > 0)
            {
                GoldMineGame.queueSound("miss");
                hitEffectActive = true;
            }
            else
            {
                hitEffectActive = false;
            }

            // Set to -1 rather than 0, so the next success starts the combo at 0.
            HookGame.combo = -1;
        }

        // Both banners are prepared disabled; renderScene enables them at shake tick 16 of a
        // success.
        if (hitBanner == null)
            hitBanner = new AnimatedSprite();

        hitBanner.setGroup(1);
        hitBanner.setEnabled(false);
        hitBanner.setAction(9);

        if (missBanner == null)
            missBanner = new AnimatedSprite();

        missBanner.setGroup(1);
        missBanner.setEnabled(false);
        missBanner.setAction(20);
    }

    /**
     * Starts a floating bonus number; updateBonusEffect draws and moves it.
     */
    public static void startBonusEffect(int value)
    {
        bonusValue = value;
        bonusPopupActive = true;
        bonusOffsetX = 0;
        bonusOffsetY = 0;
        bonusTick = 0;
    }

    /**
     * Draws the floating value and moves it by tick: ticks 1 to 5 alternate 2 pixels down and up,
     * ticks 6 to 11 rise 2 pixels each, and tick 12 ends it. Running out of time ends it at once.
     */
    public static void updateBonusEffect(int x, int yAdjust)
    {
        if (!bonusPopupActive)
            return;

        bonusTick++;

        miscImages.getRawImage(10);

        // Misc image 10 is 12 equal frames; frame 10 is drawn as a glyph at x 168, and the digits
        // start one frame width to its right.
        int digitWidth = miscImages.image.getWidth() / 12;

        drawNumberRight(miscImages.image, bonusValue, 12, 0, digitWidth + 168, 16 + bonusOffsetY, Graphics.TOP | Graphics.LEFT);

        GoldMineGame.drawRegion(GameCanvas.graphics, miscImages.image, 168, 16 + bonusOffsetY, digitWidth * 10, 0, digitWidth, miscImages.image.getHeight(), Graphics.TOP | Graphics.LEFT);

        if (timeLeft <= 0)
        {
            bonusPopupActive = false;
            return;
        }

        if (bonusTick < 6)
        {
            if ((bonusTick & 1) == 0)
                bonusOffsetY -= 2;
            else
                bonusOffsetY += 2;
        }
        else if (bonusTick < 12)
        {
            bonusOffsetY -= 2;
        }
        else
        {
            bonusPopupActive = false;
        }
    }

    /**
     * Draws the current state and advances its timers and animations in the same call. When a
     * tutorial is active its overlay is drawn last, over any state.
     */
    public final void render(Graphics graphics)
    {
        ++frameCounter;
        GameCanvas.fillScreen(0);

        switch (currentState)
        {
        case 1:
            renderBackground(graphics);
            renderHud(graphics);

            // The hook moves only while ready; the field is still drawn when play is paused.
            if (ready)
            {
                hook.update();
            }

            stage.drawItems(graphics);
            renderDecoration(graphics);
            hook.draw(graphics);
            renderScene(graphics);

            GoldMineGame.drawLeftSoftKey(miscImages.getRawImage(1), "\u83dc\u5355", 16448422, 1336422);
            GoldMineGame.drawRightSoftKey(miscImages.getRawImage(0), "\u5546\u5e97", 16448422, 1336422);

            // Time and win checks pause under a tutorial, an open message box or while not ready.
            if (tutorialActive)
                break;

            if (MessageBox.isActive())
                break;

            if (!ready)
                break;

            timeLeft--;
            if (timeLeft < 0)
                timeLeft = 0;

            switch (mode)
            {
            // Story: tips 13 and 14 mark reaching the target and the bonus range. Once the round
            // ends, a score under target loses (7), a score above target by at least the range
            // goes to the bonus countdown (5), and otherwise the level is won with the score
            // stored as row 1 (6).
            case 0:
            {
                if (HookGame.getScore() >= LevelConfig.levelTargets[0][level])
                {
                    showTip(13);
                }

                int target = LevelConfig.levelTargets[0][level];
                int bonusRange = LevelConfig.levelTargets[1][level] - LevelConfig.levelTargets[0][level];

                if (HookGame.getScore() > target && HookGame.getScore() - target >= bonusRange)
                {
                    showTip(14);
                }

                if (belowTarget())
                {
                    requestState(7);
                }
                else if (exceededBonusTarget())
                {
                    if (exceededBonusTarget())
                    {
                        requestState(5);
                        countdownAnim = new AnimatedSprite();
                        countdownAnim.setGroup(1);
                        countdownAnim.setEnabled(true);
                        countdownAnim.setAction(7);
                        countdownActive = true;
                    }
                }
                else if (reachedTarget())
                {
                    roundScores[1] = HookGame.getScore();
                    requestState(6);
                }
                break;
            }
            // Challenge: reaching the target does not wait for the round end. The first time in a
            // stage it sets victoryLatched and plays the victory animation in state 10. When the
            // round ends, the target decides between the challenge tally (11) and the next-stage
            // transition (13).
            case 1:
                if (reachedTargetMode1())
                {
                    if (!tutorialActive && !MessageBox.isActive() && !victoryLatched && reachedTargetMode1())
                    {
                        victoryActive = true;
                        victoryLatched = true;
                        bonusStarted = false;

                        victoryAnim = new AnimatedSprite();
                        victoryAnim.setGroup(1);
                        victoryAnim.setAction(8);
                        victoryAnim.setEnabled(true);

                        requestState(10);
                    }
                }

                if (belowTarget())
                {
                    requestState(11);
                }
                else
                {
                    if (reachedTarget())
                    {
                        requestState(13);
                    }
                }
                break;

            // Bonus round: at its end the whole score goes into row 2 and mode returns to story
            // before the level-complete state.
            case 2:
                showTip(8);
                if (isRoundOver())
                {
                    roundScores[2] = HookGame.getScore();
                    mode = 0;
                    requestState(6);
                }
                break;

            default:
                break;
            }
            break;

        // Loading runs one resource step per two frames. Progress starts at -1 and rises by 5 on
        // even frames, so it alternates odd and even and steps run at 4, 14, 24 up to 94, giving
        // loadStep cases 0 to 9 once each; 104 and 114 do nothing, and 124 starts the level.
        case 2:
        {
            if (frameCounter % 2 == 0)
            {
                if (blinkText.length() < 3)
                    blinkText += ".";
                else
                    blinkText = "";
            }

            GameCanvas.graphics.setColor(16763904);
            int lineY = 190;

            if (introLines.length == 1)
            {
                GameCanvas.graphics.drawString(introLines[0], 120, 190, Graphics.TOP | Graphics.HCENTER);
            }
            else
            {
                for (int index = 0; index < introLines.length; ++index)
                {
                    GameCanvas.graphics.drawString(introLines[index], 30, lineY, Graphics.TOP | Graphics.LEFT);
                    lineY += 20;
                }
            }

            // The splash is centred on a 240 by 320 screen; shownHeight clamps progress at 100, so
            // the reveal is complete before loading ends.
            int width = introImage.getWidth();
            int height = introImage.getHeight();
            int imageX = 240 - width >> 1;
            int imageY = 320 - height >> 1;
            int shownHeight = (loadProgress > 100 ? 100 : loadProgress) * height / 100;

            GameCanvas.graphics.drawImage(introBackground, imageX, imageY, Graphics.TOP | Graphics.LEFT);

            // 按加载进度自下而上露出前景图
            GameCanvas.graphics.setClip(imageX, imageY + height - shownHeight, width, height);
            GameCanvas.graphics.drawImage(introImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);

            GameCanvas.graphics.setClip(0, 0, 240, 320);

            if (frameCounter % 2 == 0)
            {
                // A failing step is printed and loading carries on with the next one.
                try
                {
                    if (loadProgress % 2 == 0)
                    {
                        loadStep(loadProgress);
                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }

            if (loadProgress >= 120)
            {
                hook.restart();
                requestState(1);
            }

            if (frameCounter % 2 == 0)
                loadProgress += 5;
            break;
        }
        case 3:
        {
            // The pause menu opens by playing menuAnim forward up to two frames per call and
            // closes by playing it backward two frames per call.
            renderPlayfield(graphics);

            GraphicsUtil.drawPattern(0, 0, 240, 320, 0, 60);
            menuAnim.draw(graphics, 120, 160, Graphics.TOP | Graphics.LEFT, 0);

            if (menuPendingAction)
            {
                menuAnim.prevFrame();
                if (menuAnim.isFirstFrame())
                {
                    menuPendingAction = false;
                    requestState(1);
                }
                else
                {
                    menuAnim.prevFrame();
                    if (menuAnim.isFirstFrame())
                    {
                        GoldMineGame.instance.playSelect();
                        requestState(1);
                    }
                }
            }
            else if (menuAnim.getFrame() < menuAnim.getFrameCount() - 1)
            {
                menuAnim.advanceIfEnabled();
                if (menuAnim.getFrame() < menuAnim.getFrameCount() - 1)
                {
                    menuAnim.advanceIfEnabled();
                }
                else
                {
                    menuReady = true;
                }
            }
            else
            {
                menuReady = true;
            }

            Image keyFrame = interfaceImages.getRawImage(11);
            int frameWidth = keyFrame.getWidth();
            int frameHeight = keyFrame.getHeight();

            graphics.drawImage(keyFrame, 3, 320 - frameHeight - 3, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(keyFrame, 237, 320 - frameHeight - 3, Graphics.TOP | Graphics.RIGHT);

            Image backLabel = miscImages.getRawImage(64);
            int labelWidth = backLabel.getWidth();
            int labelHeight = backLabel.getHeight();

            graphics.drawImage(miscImages.getRawImage(63), 3 + (frameWidth - labelWidth) / 2, 320 - frameHeight - 3 + (frameHeight - labelHeight) / 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(backLabel, 237 - (frameWidth - labelWidth) / 2, 320 - frameHeight - 3 + (frameHeight - labelHeight) / 2, Graphics.TOP
                | Graphics.RIGHT);

            int action = -1;

            // A confirmed box from entry 3 leaves the level: to the level list in story mode, the
            // challenge submenu otherwise, with currentState -1 so no state draws until another is
            // requested. Confirming with entry 1 sets volume 50 for the first choice and 0 for
            // others. Any answer resets the box.
            if (MessageBox.isActive())
            {
                if (MessageBox.isConfirmed())
                {
                    if (menuIndex == 1)
                    {
                        GameCanvas.soundVolume = MessageBox.getSelectedIndex() == 0 ? 50 : 0;
                    }
                    else if (menuIndex == 3)
                    {
                        GoldMineGame.instance.playSelect();

                        if (mode == 0)
                        {
                            game.requestScreen(GoldMineGame.SCREEN_LEVELS);
                        }
                        else
                        {
                            game.openSubmenu(GoldMineGame.SCREEN_CHALLENGE);
                        }

                        currentState = -1;
                    }

                    MessageBox.reset();
                }
                else
                {
                    MessageBox.reset();
                }
            }
            else if (menuReady)
            {
                // Navigation wraps the cursor over four entries; the select keys act on the
                // cursor, and one key always resumes.
                switch (GameCanvas.currentKey)
                {
                case -7:
                    GoldMineGame.playButtonSound();
                    action = 0;
                    break;

                case -6:
                case -5:
                case 53:
                    GoldMineGame.playButtonSound();
                    action = menuIndex;
                    break;

                case -2:
                case 56:
                    menuIndex = GameCanvas.wrapIncrement(menuIndex, 4, true);
                    if (menuIndex == 0)
                    {
                        menuScroll = 0;
                    }
                    else if (menuIndex >= menuScroll + 4)
                    {
                        menuScroll++;
                    }
                    break;

                case -1:
                case 50:
                    menuIndex = GameCanvas.wrapDecrement(menuIndex, 4, true);

                    if (menuIndex == 3)
                    {
                        menuScroll = 0;
                    }
                    else if (menuScroll > 0 && menuScroll > menuIndex)
                    {
                        menuScroll--;
                    }
                    break;

                default:
                    break;
                }

                // Resuming starts the closing animation; entries 1 and 2 switch to the sound and
                // help screens; entry 3 asks for confirmation before leaving.
                switch (action)
                {
                case 0:
                    menuReady = false;
                    menuPendingAction = true;
                    break;

                case 1:
                    game.requestScreen(GoldMineGame.SCREEN_SOUND);
                    break;

                case 2:
                    game.requestScreen(GoldMineGame.SCREEN_HELP);
                    break;

                case 3:
                    MessageBox.showConfirm("\u786e\u8ba4\u9000\u51fa\u672c\u5173?", "\u662f",
                                          "\u5426");
                    break;

                default:
                    break;
                }
            }

            // Wraps the counter into 0..3 while the menu is up.
            frameCounter = (frameCounter + 1) & 3;

            int itemY = 87;

            if (menuReady)
            {
                Image selectedItemImage = miscImages.getRawImage(104);
                Image itemImage = miscImages.getRawImage(105);

                for (int index = 0; index < 4; ++index)
                {
                    // 每 4 位存放一个菜单项在图片中的行号
                    int row = (int) (12816L >> (menuScroll + index << 2) & 0xFL);

                    // Each row comes from a 27-pixel band of image 104 (selected) or 105, picked
                    // by the nibble above; rows sit 32 pixels apart, and the selected one gets
                    // icon 1 to its left.
                    if (menuIndex == index + menuScroll)
                    {
                        GoldMineGame.drawRegion(graphics, selectedItemImage, 120, itemY, 0, row * 27, 93, 27, Graphics.TOP | Graphics.HCENTER);
                        iconImages.getRawImage(1);
                        graphics.drawImage(iconImages.image, 240 - selectedItemImage.getWidth() - 32 >> 1, itemY + 2, Graphics.TOP | Graphics.HCENTER);
                    }
                    else
                    {
                        GoldMineGame.drawRegion(graphics, itemImage, 120, itemY, 0, row * 27, 93, 27, Graphics.TOP | Graphics.HCENTER);
                    }

                    itemY += 32;
                }
            }
            break;
        }
        case 4:
            renderPlayfield(graphics);
            renderShop(graphics);
            break;

        case 5:
            renderPlayfield(graphics);
            renderCountdown(graphics);
            break;

        case 6:
            renderPlayfield(graphics);
            renderLevelComplete(graphics);
            break;

        // The loss panel plays through once, then loops from frame 6 and shows the retry prompt.
        // One key goes back to the level list in story and bonus modes or the challenge submenu;
        // the select keys retry through continueGame(false).
        case 7:
            renderPlayfield(graphics);

            GraphicsUtil.drawPattern(0, 0, 240, 320, 0, 60);

            // Panel and keys wait while a tutorial or message box is open, such as tip 15 from
            // entry.
            if (tutorialActive || MessageBox.isActive())
                break;

            resultAnim.draw(graphics, 120, 80, Graphics.TOP | Graphics.LEFT, 0);

            if (frameCounter % 2 == 0)
            {
                if (!loseConfirmed)
                {
                    resultAnim.advanceIfEnabled();
                    if (resultAnim.isFirstFrame())
                    {
                        loseConfirmed = true;
                        resultAnim.setFrame(6);
                    }
                }
                else
                {
                    resultAnim.advanceIfEnabled();
                    if (resultAnim.isFirstFrame())
                    {
                        resultAnim.setFrame(6);
                    }
                }
            }

            if (loseConfirmed)
            {
                GoldMineGame.drawLeftSoftKey(interfaceImages.getRawImage(19), "\u786e\u5b9a", 16448422, 1336422);
                switch (mode)
                {
                case 0:
                    GoldMineGame.drawOutlinedString(graphics, "\u662f\u5426\u91cd\u65b0\u6311\u6218\u672c\u5173\uff1f", 120, 160, 17, -3016714, 1334875);
                    GoldMineGame.drawRightSoftKey(miscImages.getRawImage(54), "\u8fd4\u56de", 16448422, 1336422);
                    break;

                case 1:
                    GoldMineGame.drawOutlinedString(graphics, "\u662f\u5426\u91cd\u65b0\u6311\u6218\u672c\u5173\uff1f", 120, 160, 17, -3016714, 1334875);
                    GoldMineGame.drawRightSoftKey(miscImages.getRawImage(54), "\u8fd4\u56de", 16448422, 1336422);
                    break;

                default:
                    break;
                }

                switch (GameCanvas.currentKey)
                {
                case -7:
                    GoldMineGame.playButtonSound();
                    switch (mode)
                    {
                    case 0:
                    case 2:
                        game.requestScreen(GoldMineGame.SCREEN_LEVELS);
                        break;

                    case 1:
                        game.openSubmenu(GoldMineGame.SCREEN_CHALLENGE);
                        break;

                    default:
                        break;
                    }
                    break;

                case -6:
                case -5:
                case 53:
                    GoldMineGame.playButtonSound();
                    switch (mode)
                    {
                    case 0:
                    case 2:
                        game.continueGame(false);
                        break;

                    case 1:
                        game.continueGame(false);
                        break;

                    default:
                        break;
                    }
                    break;

                default:
                    break;
                }
            }
            break;

        case 8:
            renderPlayfield(graphics);
            renderLevelResult(graphics);
            break;

        case 10:
            renderPlayfield(graphics);

            // The victory animation steps on even frames; when it loops back to its first frame
            // the stage counter advances and is saved, the previous state resumes and tip 17 is
            // offered.
            if (victoryActive && !tutorialActive && !MessageBox.isActive())
            {
                victoryAnim.draw(graphics, 120, 160, Graphics.TOP | Graphics.LEFT, 0);
                if ((frameCounter & 1) == 0)
                {
                    victoryAnim.advanceIfEnabled();
                    if (victoryAnim.isFirstFrame())
                    {
                        victoryAnim.setEnabled(false);
                        ScoreKeeper.nextStage();
                        ScoreKeeper.saveScores();
                        requestState(previousState);
                        showTip(17);
                    }
                }
            }
            break;

        case 11:
            renderPlayfield(graphics);
            renderChallengeResult(graphics);
            break;

        case 12:
            renderPlayfield(graphics);
            renderTutorial(graphics);
            break;

        case 13:
        {
            renderPlayfield(graphics);

            if (tutorialActive || MessageBox.isActive())
                break;

            // Only the image for particleStyleIndex is loaded, so every particle shares one style.
            miscImages.getRawImage(particleImageIds[particleStyleIndex]);

            for (int i = 0; i < particleX.length; ++i)
            {
                // Particles still at their start y of 160 are not drawn.
                if (particleY[i] != 160)
                {
                    // Source x is frame width times the particle's frame, with width and height
                    // unpacked from particleSizes.
                    GoldMineGame.drawRegion(graphics, miscImages.image, particleX[i], particleY[i], (particleSizes[particleStyleIndex] & 0xFFFF) * particleFrame[i], 0, particleSizes[particleStyleIndex] & 0xFFFF, particleSizes[particleStyleIndex] >> 16, Graphics.HCENTER | Graphics.VCENTER);
                }
                particleFrame[i]++;
                particleFrame[i] = particleFrame[i] % particleFrameCount;
                // Each frame a particle is placed 10 pixels left or right of its column.
                particleX[i] = particleBaseX[i] + (GameCanvas.randomInRange(0, 1) == 0 ? -10 : 10);
                // Particle i belongs to layer i / 20 because the count divided by the layer count
                // is 20; layer L starts moving at tick L, so index 45 moves from tick 2, by 10 to
                // 15 pixels per frame up or down.
                if (particleTick >= i / (particleX.length / particleFrameCount))
                {
                    particleY[i] += particleVelocity[i] * GameCanvas.randomInRange(10, 15);
                }
            }
            particleTick++;

            // 挑战模式每十关为一个特殊关
            int specialStage = ScoreKeeper.getStage() % 50 % 10 == 0 ? 1 : 0;

            // For an ordinary stage the next stage is set up at tick 5 while particles still cover
            // the screen, and play resumes at tick 20. Every tenth stage waits for tick 20; then a
            // level with level % 10 of 0 goes through full loading via startChallengeLevel.
            if (particleTick == 5 && specialStage == 0)
            {
                hook.restart();
                resetRound();
                ScoreKeeper.clearScore(0);
                HookGame.setScore(ScoreKeeper.getBonus());

                victoryLatched = false;
                victoryActive = false;
                allCaught = false;
                // 720 frames display as 60:00.
                timeLeft = 720;

                level = ScoreKeeper.getStage() % 50;
                ready = true;
                hidePopup();

                if (level % 10 == 0)
                {
                    startChallengeLevel();
                }
                else
                {
                    stage.populateLevel(ScoreKeeper.getStage());
                }
            }

            if (particleTick >= 20)
            {
                // Cleared here as well so the target of the new stage is used from now on.
                victoryLatched = false;

                if (specialStage != 0)
                {
                    hook.restart();
                    resetRound();
                    ScoreKeeper.clearScore(0);
                    HookGame.setScore(ScoreKeeper.getBonus());

                    victoryLatched = false;
                    victoryActive = false;
                    allCaught = false;
                    timeLeft = 720;

                    level = ScoreKeeper.getStage() % 50;
                    ready = true;
                    hidePopup();
                    if (level % 10 == 0)
                    {
                        startChallengeLevel();
                        break;
                    }
                    stage.populateLevel(ScoreKeeper.getStage());
                    requestState(1);
                    break;
                }

                requestState(1);
            }
            break;
        }
        default:
            break;
        }

        if (tutorialActive)
            renderTutorial(graphics);
    }

    /**
     * Draws the field without updating the hook, so overlay states show it frozen; order is
     * background, HUD, items, decoration, hook, scene.
     */
    private void renderPlayfield(Graphics graphics)
    {
        renderBackground(graphics);
        renderHud(graphics);

        stage.drawItems(graphics);
        renderDecoration(graphics);
        hook.draw(graphics);
        renderScene(graphics);
    }

    /**
     * One layout per chapter; each draws the timer at its own position and paints and steps the
     * drift layer.
     */
    private void renderBackground(Graphics graphics)
    {
        int chapter = level / 10;

        switch (chapter)
        {
        case 0:
            backgroundImages.getRawImage(0);
            graphics.drawImage(backgroundImages.image, 0, 0, Graphics.TOP | Graphics.LEFT);

            backgroundImages.getRawImage(1);
            graphics.drawImage(backgroundImages.image, 0, 24, Graphics.TOP | Graphics.LEFT);

            drawTime(miscImages.getRawImage(4), timeLeft / 12, timeLeft % 12 * 100 / 12, 38, 33);

            tileLayer.paint(graphics, 0, 0);
            tileLayer.update(0);
            return;

        case 1:
            backgroundImages.getRawImage(0);
            graphics.drawImage(backgroundImages.image, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The first two background images are also drawn mirrored to fill the other side.
            GraphicsUtil.drawMirrored(backgroundImages.image, backgroundImages.image.getWidth(), 0, 2);

            backgroundImages.getRawImage(1);
            graphics.drawImage(backgroundImages.image, 0, 0, Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.drawMirrored(backgroundImages.image, 240 - backgroundImages.image.getWidth(), 0, 2);

            backgroundImages.getRawImage(2);
            graphics.drawImage(backgroundImages.image, 240 - backgroundImages.image.getWidth(), 320 - backgroundImages.image.getHeight(), Graphics.TOP | Graphics.LEFT);

            graphics.drawImage(miscImages.getRawImage(5), 17, 37, Graphics.TOP | Graphics.LEFT);

            drawTime(miscImages.getRawImage(4), timeLeft / 12, timeLeft % 12 * 100 / 12, 18, 47);

            tileLayer.paint(graphics, 0, 0);
            tileLayer.update(0);
            return;

        case 2:
            backgroundImages.getRawImage(0);
            graphics.drawImage(backgroundImages.image, 0, 0, Graphics.TOP | Graphics.LEFT);

            graphics.drawImage(miscImages.getRawImage(5), 19, 41, Graphics.TOP | Graphics.LEFT);

            drawTime(miscImages.getRawImage(4), timeLeft / 12, timeLeft % 12 * 100 / 12, 20, 50);

            tileLayer.paint(graphics, 0, 0);
            tileLayer.update(0);
            return;

        case 3:
            // Chapter 3 draws its water effect 15 pixels up and ticks it each call.
            waterWave.paint(graphics, 0, -15, Graphics.TOP | Graphics.LEFT);
            waterWave.tick(-1);

            tileLayer.paint(graphics, 0, 0);
            tileLayer.update(0);

            backgroundImages.getRawImage(11);
            graphics.drawImage(backgroundImages.image, 10, 45, Graphics.TOP | Graphics.LEFT);

            drawTime(miscImages.getRawImage(4), timeLeft / 12, timeLeft % 12 * 100 / 12, 15, 56);

            backgroundImages.getRawImage(4);
            // Once the offset passes 2 the step becomes its negation, so after first reaching 3 it
            // swings 3, 0, -3, 0, 3 on alternate frames.
            if (Math.abs(swayOffset) > 2)
                swayStep = -swayOffset;

            graphics.drawImage(backgroundImages.image, 20, 115 + swayOffset, Graphics.TOP | Graphics.LEFT);
            if ((frameCounter & 1) == 0)
                swayOffset += swayStep;
            break;

        case 4:
            backgroundImages.getRawImage(2);
            graphics.drawImage(backgroundImages.image, 0, 0, Graphics.TOP | Graphics.LEFT);

            graphics.drawImage(miscImages.getRawImage(5), 19, 41, Graphics.TOP | Graphics.LEFT);

            drawTime(miscImages.getRawImage(4), timeLeft / 12, timeLeft % 12 * 100 / 12, 20, 50);

            tileLayer.paint(graphics, 0, 0);
            tileLayer.update(0);
            break;

        default:
            break;
        }
    }

    /**
     * Draws the score panel, progress bar, level or stage number and owned item icons; reaching
     * the full bar starts the popup.
     */
    private void renderHud(Graphics graphics)
    {
        miscImages.getRawImage(2);

        graphics.drawImage(miscImages.image, 1, 2, Graphics.TOP | Graphics.LEFT);

        // The flash blinks misc image 19 on even frames for 9 calls after startFlash.
        if (flashActive)
        {
            if (++flashTick < 10)
            {
                if ((frameCounter & 1) == 0)
                {
                    miscImages.getRawImage(19);

                    graphics.drawImage(miscImages.image, 20, 4, Graphics.TOP | Graphics.LEFT);
                }
            }
            else
            {
                flashActive = false;
            }
        }

        int target = 0;

        // Story uses the level table; challenge asks ScoreKeeper, for the previous stage while
        // victoryLatched. The bonus range is the gap between the two table rows in story, or
        // ScoreKeeper's level gold in challenge.
        if (isStoryMode())
            target = LevelConfig.levelTargets[0][level];
        else if (isChallengeMode())
        {
            if (victoryLatched)
            {
                target = ScoreKeeper.computeTargetFor(ScoreKeeper.getStage() - 1);
            }
            else
            {
                target = ScoreKeeper.computeTarget();
            }
        }

        int bonusRange = 0;
        if (isStoryMode())
        {
            bonusRange = LevelConfig.levelTargets[1][level] - LevelConfig.levelTargets[0][level];
        }
        else if (isChallengeMode())
        {
            bonusRange = ScoreKeeper.getLevelGold();
        }

        // Challenge shows the bonus count and measures progress by ScoreKeeper's score; other
        // modes use the hook score for both.
        int shownScore = isChallengeMode() ? ScoreKeeper.getBonus() : HookGame.getScore();
        int progress = isChallengeMode() ? ScoreKeeper.getScore() : HookGame.getScore();

        miscImages.getRawImage(65);
        // The challenge bar spans 58 pixels for the target: the part of image 65 from the progress
        // point on is drawn from x 23 + progress * 58 / target. Reaching the target switches to
        // the popup.
        if (isChallengeMode())
        {
            if (progress < target)
            {
                GameCanvas.drawImageInClip(miscImages.image, 23 + progress * 58 / target, 6, progress * 58 / target, 0, 58 - progress * 58 / target, 13);
            }
            else
            {
                showPopup();
                renderPopup(graphics);
            }
        }
        else
        {
            // Story bar: the first 37 pixels cover the target and the next 21 the bonus range.
            // Target 600 with score 300 gives 18, so 19 pixels are drawn from x 41; score 750 with
            // range 300 gives 10, so the bonus part is drawn from source x 47.
            if (progress < target)
            {
                GameCanvas.drawImageInClip(miscImages.image, 23 + progress * 37 / target, 6, progress * 37 / target, 0, 37 - progress * 37 / target, 13);
            }

            if (progress > target)
            {
                if (progress - target < bonusRange)
                {
                    GameCanvas.drawImageInClip(miscImages.image, 60 + 21 * (progress - target) / bonusRange, 6, 37 + 21 * (progress - target) / bonusRange, 0, 21 - 21 * (progress - target) / bonusRange, 13);
                }
                else
                {
                    showPopup();
                    renderPopup(graphics);
                }
            }
            else
            {
                // At or below target the bonus section is drawn whole.
                GameCanvas.drawImageInClip(miscImages.image, 60, 6, 37, 0, 21, 13);
            }
        }

        miscImages.getRawImage(3);

        drawNumberRight(miscImages.image, shownScore, 12, 0, 30, 8, Graphics.TOP | Graphics.LEFT);

        if (mode == 1)
        {
            // Challenge shows getStage() + 1, placed by the chapter of level % 50.
            int level50 = level % 50;
            int chapter = level50 / 10;

            switch (chapter)
            {
            case 0:
                miscImages.getRawImage(111);
                graphics.drawImage(miscImages.image, 3, 31, Graphics.TOP | Graphics.LEFT);

                miscImages.getRawImage(13);
                graphics.drawImage(miscImages.image, 3, 47, Graphics.TOP | Graphics.LEFT);

                miscImages.getRawImage(12);
                drawNumberRight(miscImages.image, ScoreKeeper.getStage() + 1, 10, 0, 18, 47, Graphics.TOP | Graphics.LEFT);
                break;

            default:
                miscImages.getRawImage(111);
                graphics.drawImage(miscImages.image, 3, 30, Graphics.TOP | Graphics.LEFT);

                miscImages.getRawImage(13);
                graphics.drawImage(miscImages.image, 29, 32, Graphics.TOP | Graphics.LEFT);

                miscImages.getRawImage(12);
                drawNumberRight(miscImages.image, ScoreKeeper.getStage() + 1, 10, 0, 44, 32, Graphics.TOP | Graphics.LEFT);
                break;
            }
        }
        else
        {
            miscImages.getRawImage(12);
            int numberX = 25;
            int numberY = 32;
            int dashX = 36;
            int dashY = 36;
            // Story shows chapter and level as two numbers joined by a dash; before level 10 the
            // chapter digit goes at x 1 instead of 25, and the dash follows 11 pixels after it.
            int chapter = level / 10;

            switch (chapter)
            {
            case 0:
                numberX = level < 10 ? 1 : 25;
                numberY = 32;
                dashX = numberX + 11;
                dashY = 36;
                break;

            case 1:
                numberY = 30;
                dashY = 34;
                break;

            default:
                break;
            }

            drawNumberLeftward(miscImages.image, level / 10 + 1, 10, 0, numberX, numberY, Graphics.TOP | Graphics.LEFT);
            drawNumberRight(miscImages.image, level % 10 + 1, 10, 0, numberX + 18, numberY, Graphics.TOP | Graphics.LEFT);

            // 关卡号之间的短横线，先画描边再画本体
            graphics.setColor(13057323);

            graphics.fillRect(dashX - 1, dashY, 5, 1);
            graphics.fillRect(dashX + 1, dashY, 5, 1);
            graphics.fillRect(dashX, dashY - 1, 5, 1);
            graphics.fillRect(dashX, dashY + 1, 5, 1);

            graphics.setColor(16776960);

            graphics.fillRect(dashX, dashY, 5, 1);
        }

        int iconX = 22;
        int iconY = 1;
        int iconCount = 0;

        // Icons go right to left from x 218, 22 pixels apart, four per row with rows 22 pixels
        // lower: shop items 0 to 2 first, then the five bonus flags.
        for (int index = 0; index < 8; ++index)
        {
            if (index < 3)
            {
                if (HookGame.ownedItems[index])
                {
                    Image icon = game.getArchive(3, shopSlots[index][0]).getRawImage(shopSlots[index][1]);

                    graphics.drawImage(icon, 240 - iconX, iconY, Graphics.TOP | Graphics.LEFT);
                    iconX += 22;
                    ++iconCount;
                }
            }
            else if (HookGame.bonusFlags[index - 3])
            {
                Image icon = game.getArchive(3, itemIds[index - 3][0]).getRawImage(itemIds[index - 3][1]);

                graphics.drawImage(icon, 240 - iconX, iconY, Graphics.TOP | Graphics.LEFT);
                iconX += 22;
                ++iconCount;
            }

            if (iconCount == 4)
            {
                iconX = 22;
                iconY += 22;
                iconCount = 0;
            }
        }
    }

    /**
     * Creates the popup animation on the first call; later calls do nothing until hidePopup.
     */
    private void showPopup()
    {
        if (popupShown)
            return;

        popupAnim = new AnimatedSprite();
        popupAnim.setEnabled(false);
        popupAnim.setGroup(1);
        popupAnim.setAction(0);
        popupShown = true;
        popupTick = 0;
    }

    private void hidePopup()
    {
        popupShown = false;
        popupAnim = null;
    }

    /**
     * Timeline by popupTick: ticks 1 to 9 blink image 19 on even frames, tick 10 switches to
     * action 3, ticks 11 to 19 play it and jump to 19 if it loops, and from tick 20 action 4 plays
     * on.
     */
    private void renderPopup(Graphics graphics)
    {
        if (!popupShown)
            return;

        popupTick++;

        if (popupTick < 10)
        {
            if ((frameCounter & 1) == 0)
            {
                miscImages.getRawImage(19);
                graphics.drawImage(miscImages.image, 20, 4, Graphics.TOP | Graphics.LEFT);
                return;
            }
        }
        else
        {
            if (popupTick == 10)
            {
                popupAnim.setEnabled(true);
                popupAnim.setAction(3);
            }
            else
            {
                if (popupTick < 20)
                {
                    popupAnim.draw(graphics, 70, 24, Graphics.TOP | Graphics.LEFT, 0);
                    popupAnim.advanceIfEnabled();
                    if (popupAnim.isFirstFrame())
                    {
                        popupTick = 19;
                        return;
                    }
                    return;
                }

                if (popupTick == 20)
                {
                    popupAnim.setEnabled(true);
                    popupAnim.setAction(4);
                }
            }

            popupAnim.draw(graphics, 70, 24, Graphics.TOP | Graphics.LEFT, 0);
            popupAnim.advanceIfEnabled();
        }
    }

    public static void startFlash()
    {
        flashActive = true;
        flashTick = 0;
    }

    /**
     * Only chapter 3 has a foreground overlay, drawn after the items and before the hook.
     */
    private static void renderDecoration(Graphics graphics)
    {
        switch (level / 10)
        {
        case 3:
            backgroundImages.getRawImage(12);
            graphics.drawImage(backgroundImages.image, 110, 0, Graphics.TOP | Graphics.LEFT);
            break;

        default:
            break;
        }
    }

    /**
     * Chooses which chapter 4 scenery animation advances.
     */
    public static void selectItem(int selectedItem)
    {
        GameScreen.selectedItem = selectedItem;
        hasSelectedItem = true;
    }

    public static void clearSelectedItem()
    {
        hasSelectedItem = false;
        selectedItem = -1;
    }

    /**
     * Draws chapter scenery above the hook, then the hit effect.
     */
    private void renderScene(Graphics graphics)
    {
        switch (level / 10)
        {
        case 0:
            backgroundImages.getRawImage(2);
            graphics.drawImage(backgroundImages.image, 0, 320 - backgroundImages.image.getHeight(), Graphics.TOP | Graphics.LEFT);
            break;

        case 1:
            // Even levels of chapter 1 get an overlay whose last argument bounces between 0 and 90
            // in steps of 3: 87, 90, then 93 reverses the step and returns to 90.
            if ((level & 1) == 0)
            {
                waveOffset += waveStep;
                if (waveOffset > 90 || waveOffset < 0)
                {
                    waveStep = -waveStep;
                    waveOffset += waveStep;
                }
                GraphicsUtil.drawPattern(0, 94, 240, 226, 0, waveOffset);
            }
            break;

        case 3:
            // bgOffset walks 0, 1, 2, 1, 0 on even frames, choosing background frames 8 to 10.
            if ((frameCounter & 1) == 0)
            {
                bgOffset += bgStep;
                if (bgOffset <= 0 || bgOffset >= 2)
                    bgStep = -bgStep;
            }

            backgroundImages.getRawImage(7);
            graphics.drawImage(backgroundImages.image, 0, 320 - backgroundImages.image.getHeight(), Graphics.TOP | Graphics.LEFT);

            backgroundImages.getRawImage(8 + bgOffset);
            graphics.drawImage(backgroundImages.image, 240 - backgroundImages.image.getWidth(), 320 - backgroundImages.image.getHeight(), Graphics.TOP | Graphics.LEFT);

            backgroundImages.getRawImage(5);
            graphics.drawImage(backgroundImages.image, 240 - backgroundImages.image.getWidth(), 320 - backgroundImages.image.getHeight(), Graphics.TOP | Graphics.LEFT);

            GraphicsUtil.drawPattern(0, 0, 240, 320, 695226, 20);
            break;

        case 4:
            // Chapter 4 draws all six scenery animations; only the selected one advances, every
            // third frame.
            for (int index = 0; index < 6; ++index)
            {
                itemAnimations[index].draw(graphics, itemXOffsets[index] + (index < 3 ? 7 : 24), itemYOffsets[index] + 54, Graphics.TOP | Graphics.LEFT, itemTransforms[index]);
            }

            if (hasSelectedItem && selectedItem >= 0 && frameCounter % 3 == 0)
            {
                itemAnimations[selectedItem].advanceIfEnabled();
            }
            break;

        default:
            break;
        }

        // Hit effect by shakeTick: the combo shows before tick 12 and the pending points from 9 to
        // 15. The readout bobs for ticks 1 to 5, then drifts 2 pixels right and up per tick. At 16
        // a success enables both banners, and when missBanner loops the points are credited and
        // the effect ends; a failure ends at 17.
        if (hitEffectActive && !isRoundOver())
        {
            if (hitSuccess)
            {
                if (shakeTick < 12)
                {
                    miscImages.getRawImage(9);
                    int digitWidth = miscImages.image.getWidth() / 10;
                    // Combo digits end at x 152 plus the shake, with the label one digit width to
                    // the right.
                    drawNumberLeftward(miscImages.image, HookGame.combo, 10, 0, 152 + shakeX, 90 + shakeY, Graphics.TOP | Graphics.LEFT);

                    miscImages.getRawImage(8);
                    graphics.drawImage(miscImages.image, 152 + shakeX + digitWidth, 90 + shakeY + 5, Graphics.TOP | Graphics.LEFT);
                }

                if (shakeTick >= 9 && shakeTick < 16)
                {
                    miscImages.getRawImage(10);
                    int digitWidth = miscImages.image.getWidth() / 12;
                    // Points use the 12-frame image, with frame 10 drawn just left of them as in
                    // updateBonusEffect.
                    drawNumberRight(miscImages.image, pendingPoints, 12, 0, 152 + shakeX + digitWidth - 4, 90 + shakeY + 28, Graphics.TOP | Graphics.LEFT);
                    GoldMineGame.drawRegion(GameCanvas.graphics, miscImages.image, 152 + shakeX - 4, 90 + shakeY + 28, digitWidth * 10, 0, digitWidth, miscImages.image.getHeight(), Graphics.TOP | Graphics.LEFT);
                }

                hitBanner.draw(graphics, 152, 90, Graphics.TOP | Graphics.LEFT, 0);
                missBanner.draw(graphics, 128, 160, Graphics.TOP | Graphics.LEFT, 0);

                if (hitBanner.isEnabled())
                {
                    hitBanner.advanceIfEnabled();
                    if (hitBanner.isFirstFrame())
                        hitBanner.setEnabled(false);
                }

                if (missBanner.isEnabled())
                {
                    missBanner.advanceIfEnabled();
                    if (missBanner.isFirstFrame())
                    {
                        HookGame.addScore(pendingPoints);
                        missBanner.setEnabled(false);
                        pendingPoints = 0;
                        hitEffectActive = false;
                    }
                }
            }
            else
            {
                // A failed catch shows image 7 instead of numbers.
                miscImages.getRawImage(7);
                graphics.drawImage(miscImages.image, 152 + shakeX - 18, 90 + shakeY + 5, Graphics.TOP | Graphics.LEFT);
            }

            if (++shakeTick < 6)
            {
                if ((shakeTick & 1) == 0)
                {
                    shakeY -= 2;
                    return;
                }
                shakeY += 2;
                return;
            }

            if (shakeTick == 16)
            {
                if (hitSuccess)
                {
                    hitBanner.setEnabled(true);
                    hitBanner.setAction(9);
                    missBanner.setEnabled(true);
                    missBanner.setAction(20);
                }
                shakeX += 2;
                shakeY -= 2;
                return;
            }

            if (shakeTick < 16)
            {
                shakeX += 2;
                shakeY -= 2;
                return;
            }

            if (!hitSuccess)
                hitEffectActive = false;
        }
    }

    public static void setMode(int mode)
    {
        GameScreen.mode = mode;
    }

    private static boolean isStoryMode()
    {
        return mode == 0;
    }

    public static boolean isChallengeMode()
    {
        return mode == 1;
    }

    public static boolean isBonusMode()
    {
        return mode == 2;
    }

    /**
     * Prepares a challenge stage from ScoreKeeper: score cleared, hook score set to the bonus,
     * level = stage % 50, 720 frames. The loading request is applied at once rather than left
     * pending.
     */
    public final void startChallengeLevel()
    {
        resetRound();
        ScoreKeeper.clearScore(0);
        HookGame.setScore(ScoreKeeper.getBonus());
        victoryLatched = false;
        victoryActive = false;
        allCaught = false;
        timeLeft = 720;
        level = ScoreKeeper.getStage() % 50;
        ready = true;
        hidePopup();
        requestState(2);
        applyPendingState();
    }

    /**
     * Starts a story level through loading, applied at once.
     */
    public final void startLevel(int level)
    {
        resetRound();
        allCaught = false;
        timeLeft = 720;
        GameScreen.level = level;
        ready = true;
        hidePopup();
        requestState(2);
        applyPendingState();
    }

    /**
     * Advances the story level, capped at 49, saves progress and loads it the same way.
     */
    public final void nextLevel()
    {
        resetRound();
        allCaught = false;
        timeLeft = 720;
        if (level < 49)
            level++;
        game.saveProgress();
        ready = true;
        hidePopup();
        requestState(2);
        applyPendingState();
    }

    /**
     * Shop overlay: opens and closes with menuAnim like the pause menu, then draws four slots,
     * prices, the selected item's picture and description and the money total, and runs purchases
     * through MessageBox.
     */
    private void renderShop(Graphics graphics)
    {
        showTip(7);
        GraphicsUtil.drawPattern(0, 0, 240, 320, 0, 60);

        Image panel = interfaceImages.getRawImage(15);
        Image panelSmall = interfaceImages.getRawImage(13);
        int width = panel.getWidth();
        panel.getHeight();
        panelSmall.getWidth();
        panelSmall.getHeight();

        menuAnim.draw(graphics, 120, 160, Graphics.TOP | Graphics.LEFT, 0);

        // Closing rewinds two frames per call; both paths set ready so play resumes without a
        // freeze.
        if (menuPendingAction)
        {
            menuAnim.prevFrame();
            if (menuAnim.isFirstFrame())
            {
                menuPendingAction = false;
                ready = true;
                requestState(1);
            }
            else
            {
                menuAnim.prevFrame();
                if (menuAnim.isFirstFrame())
                {
                    menuPendingAction = false;
                    ready = true;
                    requestState(1);
                }
            }
        }
        else if (menuAnim.getFrame() < menuAnim.getFrameCount() - 1)
        {
            menuAnim.advanceIfEnabled();
            if (menuAnim.getFrame() < menuAnim.getFrameCount() - 1)
                menuAnim.advanceIfEnabled();
            else
                menuReady = true;
        }
        else
        {
            menuReady = true;
        }

        if (!menuReady)
            return;

        interfaceImages.getRawImage(20);

        for (int index = 0; index < 4; ++index)
        {
            Image slot;
            if (!HookGame.ownedItems[index])
                slot = interfaceImages.getRawImage(20);
            else
                slot = interfaceImages.getRawImage(17);

            // Slots start at 160 minus the width of panel 15 and sit 35 pixels apart; owned items
            // use image 17, and the selection is drawn with transform 3.
            int slotX = 120 - width + 22 + 18 + index * 35;

            if (selectedShopItem == index)
                GameCanvas.drawImageTransformed(slot, slotX, 100, Graphics.TOP | Graphics.LEFT, 3);
            else
                graphics.drawImage(slot, slotX, 100, Graphics.TOP | Graphics.LEFT);

            Image icon = game.getArchive(3, shopSlots[index][0]).getRawImage(shopSlots[index][1]);
            graphics.drawImage(icon, slotX + (32 - icon.getWidth()) / 2, 100 + (32 - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

            if (index == selectedShopItem)
            {
                interfaceImages.getRawImage(19);
                graphics.drawImage(interfaceImages.image, slotX + 16, 132 - icon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }

            miscImages.getRawImage(49);
            drawNumberRight(miscImages.image, LevelConfig.shopPrices[index], 10, 0, slotX + 13 + 5, 100 + slot.getHeight() + 1 + 6, Graphics.TOP | Graphics.LEFT);

            miscImages.getRawImage(42);
            graphics.drawImage(miscImages.image, slotX + 6 - 4, 100 + slot.getHeight() + 1 + 6, Graphics.TOP | Graphics.LEFT);
        }

        interfaceImages.getRawImage(3);
        graphics.drawImage(interfaceImages.image, 120, 160, Graphics.TOP | Graphics.HCENTER);

        miscImages.getRawImage(34);
        // Image 34 holds four item pictures stacked; shopFrames picks the quarter for the
        // selection.
        GraphicsUtil.drawImageRegion(miscImages.image, 120, 168, 0, miscImages.image.getHeight() * shopFrames[selectedShopItem] / 4, miscImages.image.getWidth(), miscImages.image.getHeight() / 4, 17);

        for (int index = 0; index < descriptionLines.length; ++index)
        {
            GoldMineGame.drawOutlinedString(graphics, descriptionLines[index], 60, 186 + index * 20, 20, 5312261, 16777215);
        }

        miscImages.getRawImage(42);
        graphics.drawImage(miscImages.image, 237, 3, Graphics.TOP | Graphics.RIGHT);

        miscImages.getRawImage(49);
        drawNumberLeftward(miscImages.image, money, 10, 0, 210, 3, Graphics.TOP | Graphics.LEFT);

        Image title = interfaceImages.getRawImage(10);
        graphics.drawImage(title, 120, 48 - title.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

        Image titleText = miscImages.getRawImage(59);
        graphics.drawImage(titleText, 120, 48 - titleText.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

        Image keyFrame = interfaceImages.getRawImage(11);
        int frameWidth = keyFrame.getWidth();
        int frameHeight = keyFrame.getHeight();

        graphics.drawImage(keyFrame, 3, 317 - frameHeight, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(keyFrame, 237, 317 - frameHeight, Graphics.TOP | Graphics.RIGHT);

        Image backLabel = miscImages.getRawImage(64);
        int labelWidth = backLabel.getWidth();
        int labelHeight = backLabel.getHeight();

        graphics.drawImage(miscImages.getRawImage(62), 3 + (frameWidth - labelWidth) / 2, 320 - frameHeight - 3 + (frameHeight - labelHeight) / 2, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(backLabel, 237 - (frameWidth - labelWidth) / 2, 320 - frameHeight - 3 + (frameHeight - labelHeight) / 2, Graphics.TOP | Graphics.RIGHT);

        // A confirmed box buys. For bombs the first confirmed box is the amount picker, which
        // opens a yes/no box, and only that second yes buys; other items buy on one yes.
        if (MessageBox.isActive())
        {
            if (MessageBox.isConfirmed())
            {
                MessageBox.reset();

                if (selectedShopItem == 0)
                {
                    // 炸弹可批量购买，先选数量再确认
                    if (awaitingConfirm)
                    {
                        // The question shows the picked amount and total, for example 3 bombs at
                        // 100 each cost 300.
                        MessageBox.showConfirm("\u8d2d\u4e70" + MessageBox.getSelectedValue() + "\u4e2a" + shopNames[selectedShopItem]
                            + "\uff0c\u9700\u82b1\u8d39" + LevelConfig.shopPrices[selectedShopItem] * MessageBox.getSelectedValue()
                            + "\u5143\u5b9d\uff0c\u662f\u5426\u786e\u8ba4\u8d2d\u4e70\uff1f", "\u662f", "\u5426");
                        awaitingConfirm = false;
                    }
                    else
                    {
                        // Bombs and money change, records and settings are saved, and a box
                        // confirms the amount spent.
                        bombCount += MessageBox.getSelectedValue();
                        money -= LevelConfig.shopPrices[selectedShopItem] * MessageBox.getSelectedValue();
                        Records.save();
                        saveData();
                        MessageBox.show("\u5df2\u6210\u529f\u8d2d\u4e70" + MessageBox.getSelectedValue() + "\u4e2a"
                            + shopNames[selectedShopItem] + "\uff0c\u82b1\u8d39"
                            + LevelConfig.shopPrices[selectedShopItem] * MessageBox.getSelectedValue() + "\u5143\u5b9d\uff01", -1);
                    }
                }
                else
                {
                    // One-off items are marked owned; item 3 also refills the timer to 720 frames.
                    money -= LevelConfig.shopPrices[selectedShopItem];
                    HookGame.ownedItems[selectedShopItem] = true;
                    if (selectedShopItem == 3)
                        timeLeft = 720;
                    Records.save();
                    saveData();
                    MessageBox.show("\u8d2d\u4e70" + shopNames[selectedShopItem] + "\u6210\u529f\uff01", -1);
                }

                // Overwriting the key with a code no case here matches keeps the same press from
                // acting again this frame.
                GameCanvas.currentKey = 268435455;
                return;
            }

            // Declining resets the box; the next pick sets the flow up again.
            if (MessageBox.isDeclined())
            {
                awaitingConfirm = false;
                MessageBox.reset();
                GameCanvas.currentKey = 268435455;
                return;
            }
        }
        else if (!tutorialActive)
        {
            switch (GameCanvas.currentKey)
            {
            case -7:
                GoldMineGame.playButtonSound();
                menuReady = false;
                menuPendingAction = true;
                return;

            case -6:
            case -5:
            case 53:
                GoldMineGame.playButtonSound();
                GameCanvas.currentKey = 268435455;

                // Owned items are refused; otherwise money must cover one unit. maxCount is how
                // many units money buys, for example 350 at price 100 gives 3, the picker's upper
                // bound.
                if (HookGame.ownedItems[selectedShopItem])
                {
                    MessageBox.show("\u8d2d\u4e70\u5931\u8d25\uff01\n\u6b64\u9053\u5177\u4e0d\u80fd\u91cd\u590d\u8d2d\u4e70\u3002", -1);
                }
                else if (money >= LevelConfig.shopPrices[selectedShopItem])
                {
                    int maxCount = money / LevelConfig.shopPrices[selectedShopItem];

                    if (selectedShopItem == 0)
                    {
                        MessageBox.reset();
                        String[] labels = {
                            "\u82b1\u8d39:"
                        };
                        GameCanvas.currentKey = 268435455;
                        MessageBox.showAmountPicker("\u8bf7\u9009\u62e9\u8d2d\u4e70\u6570\u91cf", labels, 1, maxCount);
                        GameCanvas.currentKey = 268435455;
                        awaitingConfirm = true;
                    }
                    else
                    {
                        MessageBox.showConfirm("\u8d2d\u4e70" + shopNames[selectedShopItem] + "\u9700\u82b1\u8d39"
                            + LevelConfig.shopPrices[selectedShopItem]
                            + "\u5143\u5b9d\uff0c\u662f\u5426\u786e\u8ba4\u8d2d\u4e70\uff1f", "\u662f", "\u5426");
                    }
                }
                else
                {
                    MessageBox.show("\u8d2d\u4e70\u5931\u8d25\uff01\n\u60a8\u7684\u5143\u5b9d\u4e0d\u8db3\u3002", -1);
                }

                GameCanvas.currentKey = 268435455;
                return;

            case -4:
            case 54:
            case 104:
                // The cursor wraps over four items and the description is split again for the new
                // one.
                if (++selectedShopItem > 3)
                    selectedShopItem = 0;
                descriptionLines = TextView.splitLines(shopDescriptions[selectedShopItem], '\n', 120);
                break;

            case -3:
            case 52:
            case 102:
                if (--selectedShopItem < 0)
                    selectedShopItem = 3;
                descriptionLines = TextView.splitLines(shopDescriptions[selectedShopItem], '\n', 120);
                return;

            default:
                break;
            }
        }
    }

    /**
     * The round ends when time runs out, or earlier when allCaught is set, HookGame.hookData[1] is
     * 0 and no bonus number is floating.
     */
    public static boolean isRoundOver()
    {
        if (allCaught && HookGame.hookData[1] == 0 && !bonusPopupActive)
            return true;

        return timeLeft <= 0;
    }

    /**
     * Only after the round ends: story compares the hook score with the level table; challenge
     * compares ScoreKeeper's score with its target, for the previous stage while victoryLatched.
     */
    private static boolean reachedTarget()
    {
        if (!isRoundOver())
            return false;

        int target = mode == 0 ? LevelConfig.levelTargets[0][level]
            : victoryLatched ? ScoreKeeper.computeTargetFor(ScoreKeeper.getStage() - 1) : ScoreKeeper.computeTarget();
        int score = isChallengeMode() ? ScoreKeeper.getScore() : HookGame.getScore();

        return score >= target;
    }

    /**
     * Uses the same target and score as reachedTarget and also waits for the round end, so once it
     * has ended exactly one of the two holds.
     */
    private static boolean belowTarget()
    {
        if (!isRoundOver())
            return false;

        int target = mode == 0 ? LevelConfig.levelTargets[0][level]
            : victoryLatched ? ScoreKeeper.computeTargetFor(ScoreKeeper.getStage() - 1) : ScoreKeeper.computeTarget();
        int score = isChallengeMode() ? ScoreKeeper.getScore() : HookGame.getScore();

        return score < target;
    }

    /**
     * Like reachedTarget but without waiting for the round end, so challenge victory can trigger
     * mid-round.
     */
    private static boolean reachedTargetMode1()
    {
        int target = isChallengeMode()
            ? (victoryLatched ? ScoreKeeper.computeTargetFor(ScoreKeeper.getStage() - 1) : ScoreKeeper.computeTarget())
            : LevelConfig.levelTargets[0][level];
        int score = isChallengeMode() ? ScoreKeeper.getScore() : HookGame.getScore();

        return score >= target;
    }

    /**
     * Story test after the round: score above target by at least the gap between the two table
     * rows. Targets 600 and 900 give a range of 300; 900 qualifies, 899 does not.
     */
    private static boolean exceededBonusTarget()
    {
        if (!isRoundOver())
            return false;

        int target = LevelConfig.levelTargets[0][level];
        int bonusRange = LevelConfig.levelTargets[1][level] - LevelConfig.levelTargets[0][level];

        return HookGame.getScore() > target && HookGame.getScore() - target >= bonusRange;
    }

    /**
     * Steps the countdown one frame per call through 0 to 56, holding at 48, 52 and 56 with a
     * sound each. When it wraps to frame 0 the bonus round starts: random layout, 180 frames shown
     * as 15:00, mode 2, back to play.
     */
    private void renderCountdown(Graphics graphics)
    {
        if (!countdownActive)
            return;

        GraphicsUtil.drawPattern(0, 0, 240, 320, 0, 60);
        countdownAnim.draw(graphics, 120, 160, Graphics.TOP | Graphics.LEFT, 0);

        if (countdownAnim.isEnabled())
        {
            // A pause of 5 holds the frame for four more calls, then moves on at the fifth.
            if (countdownPause > 0)
            {
                countdownPause--;
                if (countdownPause > 0)
                    return;

                countdownIndex++;
                countdownTriggered = false;
            }
            else
            {
                countdownIndex++;
            }

            if (countdownIndex >= 57)
                countdownIndex = 0;

            countdownAnim.setFrame(countdownIndex);

            // 到达指定帧时停顿并播放倒数音效
            for (int index = 0; index < countdownFrames.length; ++index)
            {
                if (!countdownTriggered && countdownIndex == countdownFrames[index])
                {
                    countdownPause = 5;
                    GoldMineGame.playSoundOnce("countdown");
                    countdownTriggered = true;
                    break;
                }
            }

            if (countdownAnim.isFirstFrame())
            {
                countdownActive = false;
                countdownAnim.setEnabled(false);

                hook.restart();
                clearSelectedItem();
                allCaught = false;
                timeLeft = 180;
                ready = true;
                hidePopup();
                mode = 2;
                stage.populateRandom();
                requestState(1);
            }
        }
    }

    /**
     * Plays the win panel once, then loops it from frame 10 and waits for confirm.
     */
    private void renderLevelComplete(Graphics graphics)
    {
        GraphicsUtil.drawPattern(0, 0, 240, 320, 0, 60);
        resultAnim.draw(graphics, 114, 160, Graphics.TOP | Graphics.LEFT, 0);

        if (frameCounter % 2 == 0)
        {
            if (!winConfirmed)
            {
                resultAnim.advanceIfEnabled();
                if (resultAnim.isFirstFrame())
                {
                    winConfirmed = true;
                    resultAnim.setFrame(10);
                }
            }
            else
            {
                resultAnim.advanceIfEnabled();
                if (resultAnim.isFirstFrame())
                {
                    resultAnim.setFrame(10);
                }
            }
        }

        if (!winConfirmed)
            return;

        GoldMineGame.drawLeftSoftKey(interfaceImages.getRawImage(19), "\u786e\u5b9a", 16448422, 1336422);

        // After a chapter's last level, closing the reward box shows pages for tools 2c + 1 and 2c
        // + 2 of chapter c: level 9 shows 1 and 2, level 29 shows 5 and 6. From chapter 3 the
        // first number reaches 7 and no pages appear.
        if (MessageBox.isActive())
        {
            if (MessageBox.isDismissed())
            {
                int firstTool = (level / 10 << 1) + 1;
                int secondTool = (level / 10 << 1) + 2;

                if (firstTool >= 7)
                {
                    bonusUnlocked = true;
                    return;
                }

                if (bonusUnlockTriggered && !bonusUnlocked && level / 10 < 4 && (level + 1) % 10 == 0 && !isChallengeMode())
                {
                    bonusUnlocked = true;

                    System.out.println("\u3010" + HookGame.hookNames[firstTool] + "\u3011\u4e0e\u3010"
                        + HookGame.hookNames[secondTool] + "\u3011\u5df2\u5f00\u542f\uff01");

                    Image[] images = new Image[7];
                    for (int index = 0; index < images.length; ++index)
                    {
                        images[index] = hookImages.getRawImage(GoldMineGame.hookFrames[index] * 6);
                    }

                    String[] pages = new String[]
                    {
                        "#img" + firstTool + "#\n" + "\u3010" + HookGame.hookNames[firstTool] + "\u3011\u5df2\u5f00\u542f\uff01",
                        "#img" + secondTool + "#\n" + "\u3010" + HookGame.hookNames[secondTool] + "\u3011\u5df2\u5f00\u542f\uff01"
                    };
                    MessageBox.showPages(pages, -1, 268435454, images);
                    return;
                }
            }
        }
        else
        {
            // Confirm on a chapter's last level outside challenge, when the next level is still
            // locked (for level 49, when all-cleared is unset), shows the chapter text with five
            // reward icons and grants 2 bombs once; the next confirm goes to the tally.
            switch (GameCanvas.currentKey)
            {
            case -6:
            case -5:
            case 53:
                GoldMineGame.playButtonSound();

                if (!bonusUnlockTriggered && (level + 1) % 10 == 0 && !isChallengeMode()
                    && (level + 1 < 50 ? !Records.isLevelUnlocked(level + 1) : !Records.isAllCleared()))
                {
                    if (level + 1 >= 50)
                        Records.setAllCleared(true);

                    Image[] images = new Image[5];
                    for (int index = 0; index < images.length; ++index)
                    {
                        images[index] = iconImages.getRawImage(LevelConfig.rewardIcons[index]);
                    }

                    MessageBox.showWithImages(LevelConfig.stageClearTexts[level / 10], -1, 268435454, images);
                    bombCount += 2;
                    saveData();
                    bonusUnlockTriggered = true;
                    return;
                }

                requestState(8);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Challenge tally. Rows 1 and 2, and rows without a new best, wait four even frames; a new
     * best on row 0 or 3 plays that row's badge first. When row 3 is reached, rows 1 and 2 drain
     * into it.
     */
    private void renderChallengeResult(Graphics graphics)
    {
        GraphicsUtil.drawPattern(0, 0, 240, 320, 0, 60);

        Image panel = interfaceImages.getRawImage(15);
        Image panelSmall = interfaceImages.getRawImage(13);
        int width = panel.getWidth();
        int height = panel.getHeight();
        panelSmall.getWidth();
        panelSmall.getHeight();
        miscImages.getRawImage(60);

        menuAnim.draw(graphics, 120, 160, Graphics.TOP | Graphics.LEFT, 0);

        if (!menuPendingAction)
        {
            if (menuAnim.getFrame() < menuAnim.getFrameCount() - 1)
            {
                menuAnim.advanceIfEnabled();
                if (menuAnim.getFrame() < menuAnim.getFrameCount() - 1)
                    menuAnim.advanceIfEnabled();
                else
                    menuReady = true;
            }
            else
            {
                menuReady = true;
            }
        }

        if (!menuReady)
            return;

        int x = 120 - width + 22 + 12;
        int y = height + 48 - 12;
        Image digits = miscImages.getRawImage(31);
        Image rowFrame = interfaceImages.getRawImage(18);

        for (int row = 0; row < 4; ++row)
        {
            miscImages.getRawImage(33);
            GameCanvas.drawImageInClip(miscImages.image, x, y, 0, row * 17, miscImages.image.getWidth(), 17);
            graphics.drawImage(rowFrame, x + miscImages.image.getWidth() + 4, y, Graphics.TOP | Graphics.LEFT);

            if (row == summaryRow)
            {
                if (row > 0 && row < 3 || resultValues[row] <= Records.getBest(row, level))
                {
                    if (!tallying)
                    {
                        if (frameCounter % 2 == 0)
                        {
                            summaryTick++;
                            if (summaryTick >= 4)
                            {
                                summaryTick = 0;
                                summaryRow++;
                                summaryFrame = 0;
                                if (summaryRow == 3)
                                {
                                    tallying = true;
                                    // Each row drains in about 25 steps: 1000 points move 40 at a
                                    // time.
                                    normalStep = Math.max(1, resultValues[1] / scoreDivisor);
                                    bonusStep = Math.max(1, resultValues[2] / scoreDivisor);
                                    System.out.println("stepsNormal:" + normalStep + ", stepsBonus:" + bonusStep);
                                }
                            }
                        }
                    }
                    else
                    {
                        // 分数逐步累加到总计，每满 200 分奖励一次
                        if (resultValues[1] >= normalStep)
                        {
                            resultValues[1] -= normalStep;
                            resultValues[3] += normalStep;
                            normalRemainder += normalStep;
                            // Every 200 points moved earns one award and the rest carries over;
                            // with steps of 40 the fifth step earns 1 and leaves 0.
                            int reward = normalRemainder / 200;
                            if (reward > 0)
                            {
                                addBonus(reward);
                                normalRemainder -= reward * 200;
                            }
                        }
                        else if (resultValues[1] > 0 && resultValues[1] < normalStep)
                        {
                            normalRemainder += resultValues[1];
                            int reward = normalRemainder / 200;
                            if (reward > 0)
                            {
                                addBonus(reward);
                                normalRemainder -= reward * 200;
                            }
                            resultValues[3] += resultValues[1];
                            resultValues[1] = 0;
                        }
                        else
                        {
                            normalDone = true;
                        }

                        if (resultValues[2] > 0)
                        {
                            if (resultValues[2] >= bonusStep)
                            {
                                resultValues[2] -= bonusStep;
                                resultValues[3] += bonusStep;
                                bonusRemainder += bonusStep;
                                int reward = bonusRemainder / 200;
                                if (reward > 0)
                                {
                                    addBonus(reward);
                                    bonusRemainder -= reward * 200;
                                }
                            }
                            else if (resultValues[2] > 0 && resultValues[2] < bonusStep)
                            {
                                bonusRemainder += resultValues[2];
                                int reward = bonusRemainder / 200;
                                if (reward > 0)
                                {
                                    addBonus(reward);
                                    bonusRemainder -= reward * 200;
                                }
                                resultValues[3] += resultValues[2];
                                resultValues[2] = 0;
                            }
                            else
                            {
                                bonusDone = true;
                            }
                        }
                        else
                        {
                            bonusDone = true;
                        }

                        // Once both rows are empty the two remainders are pooled for a last award;
                        // each is under 200, so this adds at most one, for example 150 + 120 gives
                        // 1.
                        if (bonusDone && normalDone)
                        {
                            if ((normalRemainder + bonusRemainder) / 200 > 0)
                                addBonus((normalRemainder + bonusRemainder) / 200);
                            tallying = false;
                        }
                    }
                }
                else
                {
                    interfaceImages.getRawImage(12);
                    graphics.drawImage(interfaceImages.image, x + miscImages.image.getWidth() + 4 + rowFrame.getWidth(), y, Graphics.TOP | Graphics.LEFT);

                    if (!tallying)
                    {
                        summaryAnims[row].draw(graphics, x + miscImages.image.getWidth() + 4 + rowFrame.getWidth() + interfaceImages.image.getWidth() / 2,
                            y + interfaceImages.image.getHeight() / 2, Graphics.TOP | Graphics.LEFT, 0);

                        if (frameCounter % 2 == 0)
                        {
                            summaryFrame++;
                            if (summaryFrame >= summaryAnims[row].getFrameCount())
                                summaryFrame = 0;

                            summaryAnims[row].setFrame(summaryFrame);
                            if (summaryAnims[row].isFirstFrame())
                            {
                                summaryAnims[row].setEnabled(false);
                                summaryRow++;
                                summaryFrame = 0;
                                if (summaryRow == 3)
                                {
                                    tallying = true;
                                    normalStep = Math.max(1, resultValues[1] / scoreDivisor);
                                    bonusStep = Math.max(1, resultValues[2] / scoreDivisor);
                                    System.out.println("stepsNormal:" + normalStep + ", stepsBonus:" + bonusStep);
                                }
                            }
                        }
                    }
                    else
                    {
                        if (resultValues[1] >= normalStep)
                        {
                            resultValues[1] -= normalStep;
                            resultValues[3] += normalStep;
                            normalRemainder += normalStep;
                            int reward = normalRemainder / 200;
                            if (reward > 0)
                            {
                                addBonus(reward);
                                normalRemainder -= reward * 200;
                            }
                        }
                        else if (resultValues[1] > 0 && resultValues[1] < normalStep)
                        {
                            normalRemainder += resultValues[1];
                            int reward = normalRemainder / 200;
                            if (reward > 0)
                            {
                                addBonus(reward);
                                normalRemainder -= reward * 200;
                            }
                            resultValues[3] += resultValues[1];
                            resultValues[1] = 0;
                        }
                        else
                        {
                            normalDone = true;
                        }

                        if (resultValues[2] > 0)
                        {
                            if (resultValues[2] >= bonusStep)
                            {
                                resultValues[2] -= bonusStep;
                                resultValues[3] += bonusStep;
                                bonusRemainder += bonusStep;
                                int reward = bonusRemainder / 200;
                                if (reward > 0)
                                {
                                    addBonus(reward);
                                    bonusRemainder -= reward * 200;
                                }
                            }
                            else if (resultValues[2] > 0 && resultValues[2] < bonusStep)
                            {
                                bonusRemainder += resultValues[2];
                                int reward = bonusRemainder / 200;
                                if (reward > 0)
                                {
                                    addBonus(reward);
                                    bonusRemainder -= reward * 200;
                                }
                                resultValues[3] += resultValues[2];
                                resultValues[2] = 0;
                            }
                            else
                            {
                                bonusDone = true;
                            }
                        }
                        else
                        {
                            bonusDone = true;
                        }

                        if (bonusDone && normalDone)
                        {
                            if ((normalRemainder + bonusRemainder) / 200 > 0)
                                addBonus((normalRemainder + bonusRemainder) / 200);
                            tallying = false;
                        }
                    }
                }

                drawNumberRight(digits, resultValues[row], 10, 0, x + miscImages.image.getWidth() + 8, y + 5, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                // Finished rows show the new-best badge when row 0 or 3 beats the stored best.
                if ((row <= 0 || row >= 3) && resultValues[row] > Records.getBest(row, level))
                {
                    interfaceImages.getRawImage(12);
                    graphics.drawImage(interfaceImages.image, x + miscImages.image.getWidth() + 4 + rowFrame.getWidth(), y, Graphics.TOP | Graphics.LEFT);
                }

                drawNumberRight(digits, resultValues[row], 10, 0, x + miscImages.image.getWidth() + 8, y + 5, Graphics.TOP | Graphics.LEFT);
            }

            if (row < 3)
                y += 24;
        }

        Image bigDigits = miscImages.getRawImage(9);
        y += 18;

        miscImages.getRawImage(32);
        graphics.drawImage(miscImages.image, x + (96 - miscImages.image.getWidth()) / 4, y + (bounceActive ? bounceOffset : 0) + (62 - miscImages.image.getHeight()) / 2,
            Graphics.TOP | Graphics.LEFT);

        interfaceImages.getRawImage(16);
        graphics.drawImage(interfaceImages.image, x + (96 - miscImages.image.getWidth()) / 2 + miscImages.image.getWidth() - 20,
            y + (62 - interfaceImages.image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

        // The award count is centred in a 73-pixel area using its digit count.
        int length = String.valueOf(bonusTotal).length();
        drawNumberRight(bigDigits, bonusTotal, 10, 0,
            x + (96 - miscImages.image.getWidth()) / 2 + miscImages.image.getWidth() - 12
            + (73 - length * bigDigits.getWidth() / 10 - bigDigits.getWidth() / 20) / 2,
            y + (62 - bigDigits.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

        // Each award bounces the panel by up to 2 pixels and plays the fifth badge until it loops.
        if (bounceActive)
        {
            bounceOffset += bounceStep;
            if (Math.abs(bounceOffset) >= 2)
                bounceStep = -bounceStep;

            summaryAnims[4].draw(graphics, x + (96 - miscImages.image.getWidth()) / 2 + miscImages.image.getWidth() + 20, y + 2 + 30, Graphics.TOP | Graphics.LEFT, 0);
            summaryAnims[4].advanceIfEnabled();
            if (summaryAnims[4].isFirstFrame())
            {
                bounceActive = false;
                summaryAnims[4].setEnabled(false);
            }
        }

        if (summaryRow >= 3)
        {
            GoldMineGame.drawLeftSoftKey(interfaceImages.getRawImage(19), "\u7ee7\u7eed", 16448422, 1336422);

            switch (GameCanvas.currentKey)
            {
            case -6:
            case -5:
            case 53:
                GoldMineGame.playButtonSound();

                // Confirm is ignored while points are still draining. It pays awards into money,
                // records bests, saves and clears the rows before continuing.
                if (!tallying)
                {
                    resultSnapshot[3] = resultValues[3];
                    money += bonusTotal;

                    for (int index = 0; index < 4; ++index)
                        ScoreKeeper.updateBest(index, resultValues[index]);

                    ScoreKeeper.saveScores();
                    saveData();

                    for (int index = 0; index < 4; ++index)
                    {
                        resultValues[index] = 0;
                        resultSnapshot[index] = 0;
                    }

                    if (mode == 1)
                    {
                        game.continueGame(false);
                        return;
                    }

                    game.continueGame(true);
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Story tally, the same reveal and drain as the challenge tally but over roundScores; reveal
     * here waits four calls instead of four even frames, and confirm also unlocks the next level.
     */
    private void renderLevelResult(Graphics graphics)
    {
        GraphicsUtil.drawPattern(0, 0, 240, 320, 0, 60);

        Image panel = interfaceImages.getRawImage(15);
        Image panelSmall = interfaceImages.getRawImage(13);
        int width = panel.getWidth();
        int height = panel.getHeight();
        panelSmall.getWidth();
        panelSmall.getHeight();
        miscImages.getRawImage(60);

        menuAnim.draw(graphics, 120, 160, Graphics.TOP | Graphics.LEFT, 0);

        if (!menuPendingAction)
        {
            if (menuAnim.getFrame() < menuAnim.getFrameCount() - 1)
            {
                menuAnim.advanceIfEnabled();
                if (menuAnim.getFrame() < menuAnim.getFrameCount() - 1)
                    menuAnim.advanceIfEnabled();
                else
                    menuReady = true;
            }
            else
            {
                menuReady = true;
            }
        }

        if (!menuReady)
            return;

        int x = 120 - width + 22 + 12;
        int y = height + 48 - 12;
        Image digits = miscImages.getRawImage(31);
        Image rowFrame = interfaceImages.getRawImage(18);

        for (int row = 0; row < 4; ++row)
        {
            miscImages.getRawImage(33);
            GameCanvas.drawImageInClip(miscImages.image, x, y, 0, row * 17, miscImages.image.getWidth(), 17);
            graphics.drawImage(rowFrame, x + miscImages.image.getWidth() + 4, y, Graphics.TOP | Graphics.LEFT);

            if (row == summaryRow)
            {
                if (row > 0 && row < 3 || roundScores[row] <= Records.getBest(row, level))
                {
                    if (!tallying)
                    {
                        summaryTick++;
                        if (summaryTick >= 4)
                        {
                            summaryTick = 0;
                            summaryRow++;
                            summaryFrame = 0;
                            if (summaryRow == 3)
                            {
                                tallying = true;
                                normalStep = Math.max(1, roundScores[1] / scoreDivisor);
                                bonusStep = Math.max(1, roundScores[2] / scoreDivisor);
                                System.out.println("stepsNormal:" + normalStep + ", stepsBonus:" + bonusStep);
                            }
                        }
                    }
                    else
                    {
                        // 分数逐步累加到总计，每满 200 分奖励一次
                        if (roundScores[1] <= 0)
                        {
                            normalDone = true;
                            roundScores[1] = 0;
                        }
                        else if (roundScores[1] >= normalStep)
                        {
                            roundScores[1] -= normalStep;
                            roundScores[3] += normalStep;
                            normalRemainder += normalStep;
                            int reward = normalRemainder / 200;
                            if (reward > 0)
                            {
                                addBonus(reward);
                                normalRemainder -= reward * 200;
                            }
                        }
                        else if (roundScores[1] > 0 && roundScores[1] < normalStep)
                        {
                            normalRemainder += roundScores[1];
                            int reward = normalRemainder / 200;
                            if (reward > 0)
                            {
                                addBonus(reward);
                                normalRemainder -= reward * 200;
                            }
                            roundScores[3] += roundScores[1];
                            roundScores[1] = 0;
                        }
                        else
                        {
                            normalDone = true;
                        }

                        if (roundScores[2] <= 0)
                        {
                            bonusDone = true;
                            roundScores[2] = 0;
                        }
                        else if (roundScores[2] >= bonusStep)
                        {
                            roundScores[2] -= bonusStep;
                            roundScores[3] += bonusStep;
                            bonusRemainder += bonusStep;
                            int reward = bonusRemainder / 200;
                            if (reward > 0)
                            {
                                addBonus(reward);
                                bonusRemainder -= reward * 200;
                            }
                        }
                        else if (roundScores[2] > 0 && roundScores[2] < bonusStep)
                        {
                            bonusRemainder += roundScores[2];
                            int reward = bonusRemainder / 200;
                            if (reward > 0)
                            {
                                addBonus(reward);
                                bonusRemainder -= reward * 200;
                            }
                            roundScores[3] += roundScores[2];
                            roundScores[2] = 0;
                        }
                        else
                        {
                            bonusDone = true;
                        }

                        if (bonusDone && normalDone)
                        {
                            if ((normalRemainder + bonusRemainder) / 200 > 0)
                                addBonus((normalRemainder + bonusRemainder) / 200);
                            tallying = false;
                            completedCount++;
                        }
                    }
                }
                else
                {
                    interfaceImages.getRawImage(12);
                    graphics.drawImage(interfaceImages.image, x + miscImages.image.getWidth() + 4 + rowFrame.getWidth(), y, Graphics.TOP | Graphics.LEFT);

                    if (!tallying)
                    {
                        summaryAnims[row].draw(graphics, x + miscImages.image.getWidth() + 4 + rowFrame.getWidth() + interfaceImages.image.getWidth() / 2,
                            y + interfaceImages.image.getHeight() / 2, Graphics.TOP | Graphics.LEFT, 0);

                        if (frameCounter % 2 == 0)
                        {
                            summaryFrame++;
                            if (summaryFrame >= summaryAnims[row].getFrameCount())
                                summaryFrame = 0;

                            summaryAnims[row].setFrame(summaryFrame);
                            if (summaryAnims[row].isFirstFrame())
                            {
                                summaryAnims[row].setEnabled(false);
                                summaryRow++;
                                summaryFrame = 0;
                                if (summaryRow == 3)
                                {
                                    tallying = true;
                                    normalStep = Math.max(1, roundScores[1] / scoreDivisor);
                                    bonusStep = Math.max(1, roundScores[2] / scoreDivisor);
                                    System.out.println("stepsNormal:" + normalStep + ", stepsBonus:" + bonusStep);
                                }
                            }
                        }
                    }
                    else
                    {
                        if (roundScores[1] <= 0)
                        {
                            normalDone = true;
                            roundScores[1] = 0;
                        }
                        else if (roundScores[1] >= normalStep)
                        {
                            roundScores[1] -= normalStep;
                            roundScores[3] += normalStep;
                            normalRemainder += normalStep;
                            int reward = normalRemainder / 200;
                            if (reward > 0)
                            {
                                addBonus(reward);
                                normalRemainder -= reward * 200;
                            }
                        }
                        else if (roundScores[1] > 0 && roundScores[1] < normalStep)
                        {
                            normalRemainder += roundScores[1];
                            int reward = normalRemainder / 200;
                            if (reward > 0)
                            {
                                addBonus(reward);
                                normalRemainder -= reward * 200;
                            }
                            roundScores[3] += roundScores[1];
                            roundScores[1] = 0;
                        }
                        else
                        {
                            normalDone = true;
                        }

                        if (roundScores[2] <= 0)
                        {
                            bonusDone = true;
                            roundScores[2] = 0;
                        }
                        else if (roundScores[2] >= bonusStep)
                        {
                            roundScores[2] -= bonusStep;
                            roundScores[3] += bonusStep;
                            bonusRemainder += bonusStep;
                            int reward = bonusRemainder / 200;
                            if (reward > 0)
                            {
                                addBonus(reward);
                                bonusRemainder -= reward * 200;
                            }
                        }
                        else if (roundScores[2] > 0 && roundScores[2] < bonusStep)
                        {
                            bonusRemainder += roundScores[2];
                            int reward = bonusRemainder / 200;
                            if (reward > 0)
                            {
                                addBonus(reward);
                                bonusRemainder -= reward * 200;
                            }
                            roundScores[3] += roundScores[2];
                            roundScores[2] = 0;
                        }
                        else
                        {
                            bonusDone = true;
                        }

                        if (bonusDone && normalDone)
                        {
                            if ((normalRemainder + bonusRemainder) / 200 > 0)
                                addBonus((normalRemainder + bonusRemainder) / 200);
                            tallying = false;
                            completedCount++;
                        }
                    }
                }

                drawNumberRight(digits, roundScores[row], 10, 0, x + miscImages.image.getWidth() + 8, y + 5, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                if ((row <= 0 || row >= 3) && roundScores[row] > Records.getBest(row, level))
                {
                    interfaceImages.getRawImage(12);
                    graphics.drawImage(interfaceImages.image, x + miscImages.image.getWidth() + 4 + rowFrame.getWidth(), y, Graphics.TOP | Graphics.LEFT);
                }

                drawNumberRight(digits, roundScores[row], 10, 0, x + miscImages.image.getWidth() + 8, y + 5, Graphics.TOP | Graphics.LEFT);
            }

            if (row < 3)
                y += 24;
        }

        Image bigDigits = miscImages.getRawImage(9);
        y += 18;

        miscImages.getRawImage(32);
        graphics.drawImage(miscImages.image, x + (96 - miscImages.image.getWidth()) / 4, y + (bounceActive ? bounceOffset : 0) + (62 - miscImages.image.getHeight()) / 2,
            Graphics.TOP | Graphics.LEFT);

        interfaceImages.getRawImage(16);
        graphics.drawImage(interfaceImages.image, x + (96 - miscImages.image.getWidth()) / 2 + miscImages.image.getWidth() - 20,
            y + (62 - interfaceImages.image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

        int length = String.valueOf(bonusTotal).length();
        drawNumberRight(bigDigits, bonusTotal, 10, 0,
            x + (96 - miscImages.image.getWidth()) / 2 + miscImages.image.getWidth() - 12
            + (73 - length * bigDigits.getWidth() / 10 - bigDigits.getWidth() / 20) / 2,
            y + (62 - bigDigits.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

        if (bounceActive)
        {
            bounceOffset += bounceStep;
            if (Math.abs(bounceOffset) >= 2)
                bounceStep = -bounceStep;

            summaryAnims[4].draw(graphics, x + (96 - miscImages.image.getWidth()) / 2 + miscImages.image.getWidth() + 20, y + 2 + 30, Graphics.TOP | Graphics.LEFT, 0);
            summaryAnims[4].advanceIfEnabled();
            if (summaryAnims[4].isFirstFrame())
            {
                bounceActive = false;
                summaryAnims[4].setEnabled(false);
            }
        }

        if (summaryRow >= 3)
        {
            GoldMineGame.drawLeftSoftKey(interfaceImages.getRawImage(19), "\u7ee7\u7eed", 16448422, 1336422);

            switch (GameCanvas.currentKey)
            {
            case -6:
            case -5:
            case 53:
                GoldMineGame.playButtonSound();

                if (!tallying)
                {
                    savedRoundScores[3] = roundScores[3];
                    money += bonusTotal;

                    // Outside challenge the next level is unlocked; continueToLevel gets whether a
                    // chapter start was newly unlocked and the new level, or -1. Finishing level 9
                    // for the first time passes true and 10.
                    boolean unlocked = false;
                    if (!isChallengeMode())
                    {
                        unlocked = Records.unlockLevel(level + 1);
                        game.saveProgress();
                    }

                    // Bests come from the copy taken before draining, with row 3 set to the final
                    // total.
                    for (int index = 0; index < 4; ++index)
                        Records.setBest(index, savedRoundScores[index], level);

                    Records.save();
                    saveData();

                    for (int index = 0; index < 4; ++index)
                    {
                        roundScores[index] = 0;
                        savedRoundScores[index] = 0;
                    }

                    if (mode == 1)
                    {
                        game.continueGame(false);
                        return;
                    }

                    game.continueToLevel(unlocked && (level + 1) % 10 == 0, unlocked ? level + 1 : -1);
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Counts awards and starts the bounce; amounts of 0 or less are ignored.
     */
    private void addBonus(int amount)
    {
        if (amount > 0)
        {
            bonusTotal += amount;
            bounceActive = true;
            summaryAnims[4].setEnabled(true);
            if (summaryAnims[4].getAction() != 5)
                summaryAnims[4].setAction(5);
        }
    }

    /**
     * 首次触发时显示对应的提示。
     */
    public static void showTip(int tip)
    {
        // Blocked during a tutorial, in the pause menu, or for a text tip while a box is open; a
        // blocked call does not mark the tip, so it can show later.
        if (tutorialActive)
            return;

        if (currentState == 3)
            return;

        // Text tips open a message box; others start the tutorial overlay. Both pause play.
        boolean textTip = LevelConfig.isTextTip(tip);
        if (textTip && MessageBox.isActive())
            return;

        if (tipShown[tip] == 0)
        {
            if (textTip)
            {
                ready = false;
                MessageBox.show(LevelConfig.tipTexts[tip], -1);
            }
            else
            {
                tutorialActive = true;
                fadeCovered = false;
                fadeProgress = 0;
                fadeAlpha = 160;
                GoldMineGame.tutorial.setBackground(16777215, 80);
                GoldMineGame.tutorial.selectEntry(tip);
                ready = false;
            }

            // Shown state is stored per tip as a bit at offset 14225 and committed at once.
            tipShown[tip] = 1;
            GameCanvas.writeSaveBits(1, 14225, tip);
            GameCanvas.saveRecord();
        }
    }

    /**
     * Alpha goes 160, 136, 112 and so on down to 16, then -8 is clamped to 0 on the seventh call,
     * after which keys are passed on.
     */
    private static void renderTutorial(Graphics graphics)
    {
        if (!tutorialActive)
            return;

        if (!fadeCovered && fadeAlpha > 0 && (fadeAlpha -= 24) <= 0)
        {
            fadeAlpha = 0;
            fadeCovered = true;
        }

        if (!GoldMineGame.tutorial.isAtEnd())
            GoldMineGame.tutorial.advance();

        GoldMineGame.tutorial.paint(graphics, 0, fadeAlpha);

        if (fadeCovered)
        {
            // Uses the current key while idleFrames is under 5, otherwise the last key pressed.
            int key = GameCanvas.idleFrames < 5 ? GameCanvas.currentKey : GameCanvas.lastKeyPressed;
            GoldMineGame.tutorial.onKey(key);

            // Reaching the end closes the overlay and resumes play.
            if (GoldMineGame.tutorial.isAtEnd())
            {
                tutorialActive = false;
                ready = true;
            }
        }
    }

    /**
     * Draws two two-digit numbers from an 11-frame strip with frame 10 between them. With digit
     * width w at x: tens at x, units at x + w, separator at x + w + 6, then x + w + 12 and x + 2w
     * + 12.
     */
    private static void drawTime(Image image, int first, int second, int x, int y)
    {
        int digitWidth = image.getWidth() / 11;

        drawNumberLeftward(image, first / 10, 11, 0, x, y, Graphics.TOP | Graphics.LEFT);
        int offset = digitWidth;
        drawNumberLeftward(image, first % 10, 11, 0, x + offset, y, Graphics.TOP | Graphics.LEFT);

        // 第 11 帧是两组数字之间的分隔符
        offset += 6;
        GoldMineGame.drawRegion(GameCanvas.graphics, image, x + offset, y, digitWidth * 10, 0, digitWidth, image.getHeight(), Graphics.TOP | Graphics.LEFT);

        offset += 6;
        drawNumberLeftward(image, second / 10, 11, 0, x + offset, y, Graphics.TOP | Graphics.LEFT);
        drawNumberLeftward(image, second % 10, 11, 0, x + (offset + digitWidth), y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 以 x 为最低位位置，从右向左绘制数字。
     */
    public static void drawNumberLeftward(Image image, int value, int frames, int offset, int x, int y, int anchor)
    {
        // Zero gives the loop no digits, so frame 0 is drawn alone; negative values draw nothing.
        if (value == 0)
        {
            GoldMineGame.drawRegion(GameCanvas.graphics, image, x, y, 0, 0, image.getWidth() / frames, image.getHeight(), Graphics.TOP | Graphics.LEFT);
            return;
        }

        // Least significant digit first: 307 with width 8 at x 100 puts 7 at 100, 0 at 92 and 3 at
        // 84.
        while (value > 0)
        {
            GoldMineGame.drawRegion(GameCanvas.graphics, image, x, y, value % 10 * image.getWidth() / frames, 0, image.getWidth() / frames,
                image.getHeight(), Graphics.TOP | Graphics.LEFT);
            value /= 10;
            x -= image.getWidth() / frames;
        }
    }

    /**
     * 以 x 为最高位起点，向右绘制数字。
     */
    public static void drawNumberRight(Image image, int value, int frames, int offset, int x, int y, int anchor)
    {
        // drawX starts digitCount - 1 widths right of x and moves left; with a count of 3 and
        // width 8 at x 100, 307 puts 7 at 116, 0 at 108 and 3 at 100.
        int digitCount = Geometry.digitCount(value);

        if (value == 0)
        {
            GoldMineGame.drawRegion(GameCanvas.graphics, image, x, y, 0, 0, image.getWidth() / frames, image.getHeight(), Graphics.TOP | Graphics.LEFT);
            return;
        }

        int drawX = x + (digitCount - 1) * image.getWidth() / frames;
        while (value > 0)
        {
            GoldMineGame.drawRegion(GameCanvas.graphics, image, drawX, y, value % 10 * image.getWidth() / frames, 0, image.getWidth() / frames,
                image.getHeight(), Graphics.TOP | Graphics.LEFT);
            value /= 10;
            drawX -= image.getWidth() / frames;
        }
    }

    /**
     * 按加载进度分步载入关卡资源。
     */
    private void loadStep(int step) throws IOException
    {
        int tileCount = 0;
        // theme 0 to 4 comes from the chapter; step / 10 selects one of ten stages.
        int theme = level / 10 % 5;

        switch (step / 10)
        {
        // Step 0 sets the tile count and drift layer for the theme, then rebuilds the background
        // archive bg01 to bg05 with that many slots and preloads each; theme 4 also creates the
        // scenery animations once.
        case 0:
            switch (theme)
            {
            case 0:
                tileCount = 3;
                tileLayer = new DriftSprites(game);
                tileLayer.init(3, 6, 0, 0, 240, 72);
                break;

            case 1:
                tileCount = 3;
                tileLayer = new DriftSprites(game);
                tileLayer.init(3, 6, 0, 0, 240, 72);
                break;

            case 2:
                tileCount = 1;
                tileLayer = new DriftSprites(game);
                tileLayer.init(3, 6, 0, 0, 240, 72);
                break;

            case 3:
                tileCount = 13;
                tileLayer = new DriftSprites(game);
                tileLayer.init(2, 20, 0, 0, 240, 320);
                break;

            case 4:
                tileCount = 3;
                tileLayer = new DriftSprites(game);
                tileLayer.init(3, 6, 0, 0, 240, 72);
                if (itemAnimations == null)
                {
                    itemAnimations = new AnimatedSprite[6];
                    for (int index = 0; index < 6; ++index)
                    {
                        itemAnimations[index] = new AnimatedSprite();
                        itemAnimations[index].setGroup(1);
                        itemAnimations[index].setEnabled(true);
                        itemAnimations[index].setAction(17);
                    }
                }
                break;

            default:
                break;
            }

            if (backgroundImages != null)
                backgroundImages.release();

            (backgroundImages = new BinArchive("bg0" + (theme + 1), tileCount, tileCount)).load();
            for (int index = 0; index < tileCount; ++index)
                backgroundImages.getRawImage(index);
            return;

        case 1:
            // Character images are created once and preloaded; map attributes are reloaded every
            // time.
            if (charImages == null)
                (charImages = new BinArchive("char", 60, 60)).load();

            for (int index = 0; index < 60; ++index)
                charImages.getRawImage(index);

            (mapAttributes = new BinArchive("mapattr", 1, 1)).load();
            return;

        case 2:
            if (mapData == null)
            {
                (mapData = new BinArchive("mapdata", 50, 50)).load();
                return;
            }
            break;

        case 3:
            if (catchImages == null)
                (catchImages = new BinArchive("catchthing", 96, 96)).load();

            for (int index = 0; index < 96; ++index)
                catchImages.getRawImage(index);
            return;

        case 4:
            // Only misc images 0 to 13, 19 and 99 to 102 are preloaded here.
            if (miscImages == null)
                (miscImages = new BinArchive("misc", 112, 112)).load();

            for (int index = 0; index <= 13; ++index)
                miscImages.getRawImage(index);

            miscImages.getRawImage(19);

            for (int index = 99; index <= 102; ++index)
                miscImages.getRawImage(index);
            return;

        case 5:
            // Step 5 replaces the step 0 drift layer; theme 3 also builds the water effect from
            // background image 3, which step 0 preloaded because its tile count is 13.
            if (theme == 3)
            {
                waterWave = new WaterWaveEffect();
                waterWave.init(backgroundImages.getRawImage(3), 1, 5, 2);
                tileLayer = new DriftSprites(game);
                tileLayer.init(2, 10, 0, 0, 240, 320);
                return;
            }

            tileLayer = new DriftSprites(game);
            tileLayer.init(3, 6, 0, 0, 240, 72);
            return;

        case 6:
            // The hook is created once; challenge stages use restart and other modes reset.
            if (hook == null)
                hook = new HookGame(game);

            if (isChallengeMode())
                hook.restart();
            else
                hook.reset();

            if (hookImages == null)
                (hookImages = new BinArchive("hook", 42, 42)).load();

            for (int index = 0; index < 42; ++index)
                hookImages.getRawImage(index);
            return;

        case 7:
            SpriteLoader.load();
            AnimatedSprite.loadSheets(LevelConfig.sheetNames, LevelConfig.animOffsets);
            return;

        case 8:
            stage = LevelMap.getInstance();
            // Story loads the level's map and challenge fills from the stage; the bonus round gets
            // its layout later in renderCountdown.
            switch (mode)
            {
            case 0:
                stage.loadMap(level);
                return;

            case 1:
                stage.populateLevel(ScoreKeeper.getStage());
                break;

            default:
                break;
            }
            return;

        case 9:
            // Interface images load last; steps past 9 do nothing.
            if (interfaceImages == null)
                (interfaceImages = new BinArchive("interface", 31, 31)).load();

            for (int index = 0; index < 31; ++index)
                interfaceImages.getRawImage(index);
            break;

        default:
            break;
        }
    }

    /**
     * Builds 20 columns by 6 layers stored at column + layer * 20. Columns sit at 10 + column *
     * 11, so column 5 is at 65; every particle starts at y 160 with a random frame.
     */
    private void initParticles(int columns, int style)
    {
        particleStyleIndex = 0;
        particleFrameCount = 6;

        particleX = new int[20 * particleFrameCount];
        particleY = new int[20 * particleFrameCount];
        particleFrame = new int[20 * particleFrameCount];
        particleVelocity = new int[20 * particleFrameCount];
        particleBaseX = new int[20 * particleFrameCount];
        particleStyle = new int[20 * particleFrameCount];

        particleTick = 0;

        for (int column = 0; column < 20; ++column)
        {
            for (int layer = 0; layer < particleFrameCount; ++layer)
            {
                int index = column + layer * 20;

                particleStyle[index] = GameCanvas.randomInRange(0, particleImageIds.length - 1);
                particleFrame[index] = GameCanvas.randomInRange(0, particleFrameCount - 1);
                particleX[index] = 10 + column * 220 / 20;
                particleBaseX[index] = 10 + column * 220 / 20;
                // Index parity equals column parity, so neighbouring columns move in opposite
                // directions.
                particleVelocity[index] = index % 2 == 0 ? 1 : -1;
                particleY[index] = 160;
            }
        }
    }
}
