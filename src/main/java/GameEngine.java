/*
 * Runs one stage of the lane game and draws it. The game owns a fixed pool of nine pieces, six
 * lanes, a short queue of waiting pieces, two item carts and the single nurse actor. Each frame,
 * update(keyCode) runs one step of a three-way state machine (playing, paused on a message, or on
 * the result screens); paint(g) draws whatever that state shows, and updateState() starts sound
 * cues and advances the transition counters. Most of that state is held in static fields shared by
 * all these methods, such as stage, phase, score, guideStep, the queue and the pools. startLevel,
 * beginLevel or the result screens must load a stage through loadLevel before play starts, and
 * loadImages must have filled the image fields before paint runs.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine {
    /**
     * Frames between two automatic placements, copied into spawnTimer by prepareAutoPlace. The
     * challenge phases lower it by 30 for each level gained, but never below 10.
     */
    public int delay;
    /**
     * Queue of pieces waiting at the entrance, first in line at index 0 and packed with no gaps.
     * It is null until initQueue runs, then holds 1, 2 or 3 places depending on the stage.
     */
    public static Piece[] reservePieces = null;
    /**
     * Text of the ending message. drawWrappedText lays it out once, while totalLines is 0, and the
     * endingStep 0 transition in update clears it.
     */
    public static TextPanel endingText = new TextPanel();
    /**
     * Value subtracted from the top of the floor fill in paint. Nothing in this class changes it.
     */
    public static int spareCounter = 0;
    /**
     * Set by scoreRound to end a run early. It stops all spawning through isSpawnPaused and, in
     * phase 2, lets the end-of-run check fire. loadLevel clears it.
     */
    public static boolean forceFinish = false;
    /**
     * Shared item instances, one per type number. The carts, the nurse's hands and the right-cart
     * template list all hold these same objects, so the type field is what tells them apart.
     * TYPE_5 to TYPE_8 are the standard right-cart templates, TYPE_14 and TYPE_16 the two special
     * recovery items, and TYPE_20 the leftover the nurse carries to the bin.
     */
    public static final Item TYPE_4 = new Item(4);
    public static final Item TYPE_0 = new Item(0);
    public static final Item TYPE_2 = new Item(2);
    public static final Item TYPE_12 = new Item(12);
    public static final Item TYPE_10 = new Item(10);
    public static final Item TYPE_18 = new Item(18);
    public static final Item TYPE_19 = new Item(19);
    /**
     * Fixed pool of nine pieces, built in the constructor with their own index. A piece is reused
     * by moving it through its states (SPAWNED, ACTIVE, COMPLETED, MARKED, REMOVED, FALLING,
     * RELEASED); it is never reallocated.
     */
    private static Piece[] pieces = new Piece[9];
    /**
     * The six lanes, slots 0 to 5. A piece's lane field holds 0 to 5 when it is placed in a lane,
     * 6 while it waits at the entrance and -1 when it is not in play.
     */
    public static Lane[] lanes = new Lane[6];
    public static final Item TYPE_15 = new Item(15);
    public static final Item TYPE_17 = new Item(17);
    public static final Item TYPE_5 = new Item(5);
    public static final Item TYPE_6 = new Item(6);
    public static final Item TYPE_7 = new Item(7);
    public static final Item TYPE_8 = new Item(8);
    public static final Item TYPE_14 = new Item(14);
    public static final Item TYPE_16 = new Item(16);
    public static final Item TYPE_20 = new Item(20);
    public static final Item TYPE_22 = new Item(22);
    /**
     * Maps key order to lane index; every entry equals its position. Keys 1, 4 and 7 reach lanes
     * 0, 1 and 2, and keys 3, 6 and 9 reach lanes 3, 4 and 5.
     */
    public static final int[] laneIds = {0, 1, 2, 3, 4, 5};
    /**
     * The single player-controlled actor. update moves it through key handling, and paint draws it
     * and its two hands.
     */
    private static Actor nurse = new Actor();
    /**
     * Two-entry buffer of action keys pressed while the nurse is not in state 1; -1 marks an empty
     * entry. Tutorial pauses empty it so that keys pressed before a message are not replayed after
     * it.
     */
    private int[] queuedKeys = {-1, -1};
    /**
     * Last * or # key pressed, so that a pick-up still happens when the nurse reaches the cart
     * spot a few frames after the key.
     */
    private int lastCartKey = -1;
    /**
     * Last lane key pressed, so that collecting a leftover still happens once the nurse arrives at
     * that lane.
     */
    private int lastBedKey = -1;
    /**
     * Right cart, which draws its items from the template list swapped in by the aid-point
     * rewards. Only items taken from it reset completeCombo.
     */
    private final EntryQueue rightCart;
    private final EntryQueue leftCart;
    /**
     * 1 for numbered stages up to the tier count, 2 for challenge stages 303 to 307, 3 for
     * anything else, such as 500 (see startLevel).
     */
    public static int phase = 1;
    /**
     * Challenge level shown on the phase 2 HUD instead of the clock.
     */
    public int levelShown = 0;
    /**
     * Play-time clock value, in milliseconds, at which the stage clock counts as started.
     * syncClock moves it back after pauses.
     */
    public static long startTime = 0L;
    /**
     * Stage length in seconds. It is set only for stages up to 16 and for stage 500.
     */
    public static long timeLimit = 0L;
    /**
     * Seconds left, recomputed every playing frame and clamped at 0.
     */
    public static long timeLeft = 0L;
    public static boolean inPlay = false;
    /**
     * Result-screen sequence: 0 means result not yet set up, 1 means stats are revealed, 2 means
     * the next stage is being prepared, 3 means the stage intro is shown, 4 means play starts.
     * Play keeps it at 0.
     */
    public static int resultStep = 2;
    public static int stage = 1;
    public static int score = 0;
    /**
     * Pass, second-medal and top-medal scores. loadLevel sets them to three times the tier values
     * and raises them at difficulty 2 and above.
     */
    private int[] scoreThresholds = new int[3];
    public boolean cleared = false;
    /**
     * Running totals across cleared phase 1 stages. They are saved with the game and moved into
     * the per-stage fields for the final summary.
     */
    public int totalScore = 0;
    public int totalCompleted = 0;
    public int totalLost = 0;
    public int totalComboPoints = 0;
    public int totalHealth = 0;
    public int totalActiveTime = 0;
    public int[] totalPieceStats = new int[12];
    /**
     * Per-stage statistics, reset by loadLevel and beginLevel. pieceStats counts completions per
     * piece type.
     */
    public int completedCount = 0;
    public int lostCount = 0;
    public int comboPoints = 0;
    public int healthSum = 0;
    public int activeTime = 0;
    public int[] pieceStats = new int[12];
    /**
     * Counts one per live on-screen piece per frame; every 10 counts become one unit of
     * activeTime.
     */
    public int activeFrames = 0;
    public int missCount = 0;
    /**
     * Misses allowed in a challenge stage; -1 outside them. Reaching it ends phase 2.
     */
    public int missLimit = 0;
    /**
     * Message and tutorial step. Values 0 to 37 select the panel text gt(step+33), and 100, 101
     * and 102 are the failed, cleared and challenge-over messages.
     */
    public static int guideStep = 0;
    public static boolean gamePause = false;
    public int waitCounter = 0;
    /**
     * 1 turns on the tutorial messages; 2 or more raises the thresholds and shortens the spawn
     * delay.
     */
    public int difficulty = 0;
    /**
     * Medal reached at stage end: 2 top (this also needs no misses), 1 second, 0 pass, -1 failed.
     */
    public int clearRank = -1;
    /**
     * Frames since the last accepted result-screen key, capped just above 1000. Keys act only once
     * it reaches 5.
     */
    public static int inputDelay = 0;
    /**
     * Transition counters: -1 when idle, otherwise counted up by updateState and cleared by update
     * once they reach 2.
     */
    public int nextStageAnim = -1;
    public int resultAnim = -1;
    /**
     * Ending and all-clear summary steps, -1 when inactive. allClearStep 0 shows the summary, and
     * 1 runs the credits.
     */
    public int endingStep = -1;
    public int allClearStep = -1;
    /**
     * Toggled between 1 and 2 each time the credits finish. It picks the text column in
     * drawWrappedText and is the ones digit of the saved options.
     */
    public static int baseOption = 1;
    /**
     * Frame counters for the challenge-level health and patience drains.
     */
    public int healthDrainFrames = 0;
    public int patienceDrainFrames = 0;
    /**
     * Set to 1 or 2 when aid points are spent on the wildcard reward; loadLevel and beginLevel
     * reset it to 0.
     */
    public static int wildcardDue = 0;
    public static boolean plainWildcardNext = true;
    /**
     * Chooses which aid reward comes next. The heal-item branch clears it, and the wildcard branch
     * sets it again.
     */
    public boolean healItemNext = true;
    /**
     * Points earned from completions, check-in combos, leftovers and streaks. Each 1000 buys one
     * reward.
     */
    public int aidPoints = 0;
    public static Random random;
    public static int waveTotal = 0;
    public static int maxWaveTotal = 0;
    /**
     * Grows by 8 each end-check frame in which nothing blocks the stage end; once it is positive,
     * lane occupancy alone no longer stops the end check.
     */
    public int clearWait;
    /**
     * Combo counters, each capped at 6. Most actions reset the two counters that don't belong to
     * them.
     */
    public int leftoverCombo = 0;
    public int completeCombo = 0;
    public int checkInCombo = 0;
    /**
     * Best scores: entries 0 to 4 belong to challenge stages 303 to 307, and entries 5 to 9 are
     * the ranked table of full-run totals filled by recordHighScore.
     */
    public static int[] highScores = new int[10];
    public int nextStage = 1;
    public int savedDifficulty = 1;
    /**
     * Number of result lines revealed so far, starting at 1.
     */
    public int resultLine = 0;
    /**
     * Per-line divisors that make result values count up. A value is drawn as total/timer, and the
     * timer drops by 1 each frame to 1; a total of 4000 with timer 10 first shows 400, then 444,
     * 500, and so on, up to 4000.
     */
    public int[] resultLineTimers = new int[8];
    /**
     * Credits scroll position; the nurse starts walking once it passes creditsEnd.
     */
    public int scrollOffset = 0;
    /**
     * Four popup slots. Slot 0 is the general score popup, slot 1 the completion base points, slot
     * 2 the health bonus (started by slot 1) and slot 3 the combo badge. For slot 3, markerType
     * holds the combo count plus 0, 20, 30 or 40 to pick its icon.
     */
    public int[] markerX = {-1, -1, -1, -1};
    public int[] markerY = {-1, -1, -1, -1};
    public int[] markerType = {0, 0, 0, 0};
    public int[] markerTimer = {0, 0, 0, 0};
    /**
     * Tutorial pointer position; -100 keeps it off-screen.
     */
    public int hintX = -100;
    public int hintY = -100;
    /**
     * Cycles 1, 2, 3, 4 once per update; it drives blinking, the pointer frames and the bed-choice
     * cursor bob.
     */
    public int tickerCount = 1;
    /**
     * Closing key of tutorial steps 1 and 9, replayed on the next playing frame ahead of any other
     * key.
     */
    private int replayKey = -1;
    /**
     * Frames left before the next automatic placement; counted down only while spawning is not
     * paused.
     */
    private int spawnTimer = 0;
    /**
     * Options picked at guide steps 31, 34 and 37 with optionCursor: 0 not chosen, 1 left choice,
     * 2 right choice. They are packed into the save as tens, hundreds and thousands digits.
     */
    public static int laneOption = 0;
    public static int specialOption = 0;
    public static int bonusOption = 0;
    public int optionCursor = 1;
    /**
     * Current challenge level, raised every 3000 points from challengeStartLevel; it drives the
     * delay cut and the two drains.
     */
    private int challengeLevel = 0;
    private int scoreLevel = 0;
    private int challengeStartLevel = 0;
    /**
     * Set to -1 to ask updateState to play the cue for effectType. It is then replaced by the
     * playing music id.
     */
    public static int effectIndex = 0;
    /**
     * Pending cue: 1 recovery hand-over, 2 combo, 4 new piece, 5 repeated hand-over, 6 treatment;
     * -1 means none. effectTimer keeps it set.
     */
    public int effectType = 0;
    public static boolean effectsEnabled = true;
    public int effectTimer = 0;
    public boolean creditsShown = false;
    /**
     * Set true once any lane lacks a leftover; only loadLevel clears it. scoreLeftovers skips its
     * cue only when this is true and no time is left.
     */
    public boolean hasFreeSlot = false;
    /**
     * Set by beginLevel; the next update jumps to the stage intro and clears all transitions.
     */
    public boolean retryRequested = false;

	private Image cursorImage;

	public static final Item TYPE_3 = new Item(3);

	/**
	 * Stage 500 round lengths in milliseconds, one of which is picked by shakeX % 4; 150000
	 * becomes a 150-second, 2:30 limit.
	 */
	public final int[] bonusRoundTimes =
	{
		150000,
		195000,
		240000,
		300000
	};

	/**
	 * Result-screen breakdown: base completion points and health bonuses. The third result line
	 * shows what remains of the score after both.
	 */
	private int baseScoreTotal = 0;
	private int bonusScoreTotal = 0;
	/**
	 * When true, popup slot 0 shows any positive value; otherwise it shows only 200 to 600 or
	 * non-positive values.
	 */
	public boolean popupShowsAll = false;

	/**
	 * Piece sprites indexed by piece type. Entries 1, 2, 4 and 8 are references to entry 9 rather
	 * than separate loads.
	 */
	private Image[] patientImages = new Image[13];

	private Image[] bedImages = new Image[6];

	private Image[] bubbleImages = new Image[3];

	private Image[] wallImages = new Image[1];

	private Image[] wallTopImages = new Image[1];

	private Image[] floorImages = new Image[1];

	private Image backgroundImage2;

	/**
	 * Health faces, index 0 for full health down to 7 for none, using the same bands as the health
	 * bonus.
	 */
	public Image[] faceImages = new Image[8];

	private Image faceFrameImage;
	private Image patienceBarImage;
	private Image frameImage;

	/**
	 * Item sprites indexed by item type 0 to 20. The HUD, the hands, the carts, the need icons and
	 * the bed streak icons all read from it.
	 */
	private Image[] itemImages = new Image[21];

	public static Image nurseImage;

	private Image leftCartImage;

	private Image rightCartImage;

	private Image clockImage;

	private Image needPipImage;

	private Image leftoverImage;

	private Image streakImage;

	private Image backdrop;

	/**
	 * Its value modulo 4 picks the stage 500 variant in loadLevel and resetTimer. Nothing in this
	 * class changes it.
	 */
	private static int shakeX = 0;
	/**
	 * Sequence state for phase 3 rolls. Since first starts true and no code here sets it false,
	 * each roll adds 17 to lastWeight modulo 100.
	 */
	private static int lastWeight = 0;
	private static boolean first = true;

    /**
     * HUD x offsets measured from the screen centre. On a 176-pixel-wide screen LEFT_X is 25,
     * MEDAL_X is 69, SCORE_LABEL_X is -69 (so centre plus SCORE_LABEL_X is 19), SCORE_X is 47 and
     * DIALOG_INSET is 10.
     */
    public static final int LEFT_X = GameController.screenWidth/2 - 57-6;
    public static final int MEDAL_X = GameController.screenWidth/2 - 11-6-2;
    public static final int SCORE_LABEL_X = (GameController.screenWidth/2-19)*-1;
    public static final int SCORE_X = 39 + 10*GameController.screenWidth/220;
    public static final int DIALOG_INSET = 10*(GameController.screenWidth/160);
    /**
     * The clock's right edge: 92 on a 176-pixel-wide screen, with the colon 10 pixels to its left.
     */
    public static final int TIMER_X = GameController.screenWidth/2+4;
    /**
     * Scroll position at which the credits nurse starts walking off to the right.
     */
    public static int creditsEnd = 5000;
    public static final int COLON_X = TIMER_X - 10;
    public boolean textVisible = true;

    // 进度条的横坐标
    public static final int PROGRESS_BAR_X = GameController.screenWidth / 2 * 2 - 57 - 6 + 2;
    // 随屏幕高度缩放的文字纵向偏移
    public static int textOffset = 60 * GameController.screenHeight / 280;
    /**
     * Y below which a piece counts as past the bottom for the showSpecial case of drawPieces.
     */
    public static final int bottomLimit = GameController.screenHeight - 12 - 14;

    /**
     * Nurse slot value for the rest spot away from the lanes. Leftovers are thrown away there, and
     * any slot of 6 or more fails the lane checks.
     */
    private static final int SLOT_REST = 10;

    /**
     * Right-cart template types, used by drawCarts to pick each item's vertical offset.
     */
    private static final int ITEM_5 = 5;
    private static final int ITEM_6 = 6;
    private static final int ITEM_7 = 7;
    private static final int ITEM_8 = 8;

    /**
     * Builds both carts (three places each; right cooldown 90, left 10) and fills the piece and
     * lane pools. random is static, so each new engine replaces the shared generator.
     */
    public GameEngine() {
        random = new Random();
        this.rightCart = new EntryQueue(3, EntryQueue.rightCartX, EntryQueue.rightCartY, 90, false);
        this.leftCart = new EntryQueue(3, 0, EntryQueue.leftCartY, 10, true);
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = new Piece(i);
        }
        for (int i = 0; i < lanes.length; i++) {
            lanes[i] = new Lane(i);
        }
    }

    public final void update(int keyCode) {
        // Nothing moves on a frame in which MainCanvas reports itself busy, not even the ticker.
        if (!MainCanvas.busy) {
            this.tickerCount++;
            if (this.tickerCount > 4) {
                this.tickerCount = 1;
            }
            // Three exclusive modes follow: playing, paused on a message, and the result screens.
            if (inPlay && !gamePause) {
                // Each 1000 aid points buy one reward. The options and phase pick the heal-item
                // reward (a special item among the right-cart templates) or the wildcard reward
                // (wildcardDue).
                if (this.aidPoints >= 1000) {
                    // In phase 1 the options decide which reward comes next. With neither option
                    // at 2 the wildcard branch is preferred; with both at 0 or 2 the heal branch
                    // is. Both at 0 meets both tests, and the second wins, so healItemNext ends
                    // true.
                    if (phase == 1 && specialOption <= 1 && bonusOption <= 1) {
                        this.healItemNext = false;
                    }
                    if (phase == 1 && (specialOption == 2 || specialOption == 0) && (bonusOption == 2 || bonusOption == 0)) {
                        this.healItemNext = true;
                    }
                    // Options have no effect early on: before stage 9 both are forced to 0, and
                    // before stage 13 bonusOption is. The choices made at guide steps 34 and 37
                    // therefore only count from those stages.
                    if (stage < 9) {
                        specialOption = 0;
                        bonusOption = 0;
                    }
                    if (stage < 13) {
                        bonusOption = 0;
                    }
                    // Heal-item reward, from stage 5: taken when healItemNext is set (or at any
                    // stage from 5 to 8) and either a challenge phase has healItemNext set or
                    // phase 1 has an option at 2.
                    if ((this.healItemNext && stage >= 5 || stage >= 5 && stage < 9)
                            && (phase == 2 && this.healItemNext || phase == 3 && this.healItemNext
                            || (specialOption == 2 || bonusOption == 2) && phase == 1)) {
                        this.healItemNext = false;
                        // Starts from the four standard templates and puts one special item at the
                        // slot the cart uses next.
                        Item[] templates = new Item[4];
                        templates[0] = TYPE_5;
                        templates[1] = TYPE_6;
                        templates[2] = TYPE_7;
                        templates[3] = TYPE_8;
                        // Looks for a placed piece that still has patience but has run out of
                        // health.
                        boolean noneAtZeroHealth = true;
                        for (int idx = 0; idx < pieces.length; idx++) {
                            if (pieces[idx].lane >= 0 && pieces[idx].lane <= 5 && pieces[idx].patience >= 1 && pieces[idx].health <= 0) {
                                noneAtZeroHealth = false;
                            }
                        }
                        // TYPE_16 heals one piece even from 0 health, and TYPE_14 heals every
                        // piece above 0. The 16 is chosen for a zero-health piece from stage 13
                        // on, and in phase 1 whenever specialOption is not 2.
                        if (!noneAtZeroHealth && stage >= 13 || specialOption != 2 && phase != 2 && phase != 3) {
                            templates[this.rightCart.nextTemplate] = TYPE_16;
                        } else {
                            templates[this.rightCart.nextTemplate] = TYPE_14;
                        }
                        // A new array replaces the old list, so the special item in a previous
                        // list is dropped.
                        this.rightCart.templates = templates;
                        this.aidPoints -= 1000;
                    } else if (stage >= 9 && (specialOption == 1 || bonusOption == 1) || phase == 2 || phase == 3) {
                        this.healItemNext = true;
                        // With plainWildcardNext true (as loadLevel and beginLevel leave it),
                        // specialOption 1 or a challenge phase gives wildcardDue 1. Otherwise
                        // bonusOption 1 gives 2, and any other case leaves it unchanged while
                        // still spending the points.
                        if ((!plainWildcardNext && stage >= 13 || specialOption != 1) && (!plainWildcardNext || phase != 2 && phase != 3)) {
                            if (bonusOption == 1 || phase == 2 || phase == 3) {
                                wildcardDue = 2;
                            }
                        } else {
                            wildcardDue = 1;
                        }
                        this.aidPoints -= 1000;
                    }
                }
                // Challenge phases speed up with score. The level is recomputed once the score
                // reaches the current level times 3000, and each level gained cuts the delay by
                // 30, down to 10.
                if (phase == 2 || phase == 3) {
                    if (score >= this.challengeLevel * 3000) {
                        int previousLevel = this.challengeLevel;
                        // The starting level is added as an offset. From level 0, a score of 3000
                        // gives level 1 and 6000 gives level 2. A jump from 0 to 2 cuts a delay of
                        // 100 to 40.
                        this.challengeLevel = (score + 3000 * this.challengeStartLevel) / 3000;
                        if (previousLevel != this.challengeLevel) {
                            this.delay -= 30 * (this.challengeLevel - previousLevel);
                            if (this.delay < 10) {
                                this.delay = 10;
                            }
                        }
                        this.levelShown = this.challengeLevel;
                    }
                    // From level 5, every 60 - level*3/5 frames each piece whose check-in
                    // countdown is done loses level*3/5 health: at level 5 that is 3 health every
                    // 57 frames, and at level 7, 4 every 56.
                    if (this.challengeLevel / 5 >= 1) {
                        this.healthDrainFrames++;
                        if (this.healthDrainFrames >= 60 - this.challengeLevel * 3 / 5) {
                            for (int idx = 0; idx < pieces.length; idx++) {
                                if (pieces[idx].checkInTimer <= 0) {
                                    pieces[idx].health -= this.challengeLevel * 3 / 5;
                                }
                            }
                            this.healthDrainFrames = 0;
                        }
                    }
                    // From level 10, patience also drains: at level 10, 3 points every 117 frames
                    // for pieces that are not frozen and are past check-in.
                    if (this.challengeLevel / 10 >= 1) {
                        this.patienceDrainFrames++;
                        if (this.patienceDrainFrames >= 120 - this.challengeLevel * 3 / 10) {
                            for (int idx = 0; idx < pieces.length; idx++) {
                                if (!pieces[idx].frozen && pieces[idx].checkInTimer <= 0) {
                                    pieces[idx].patience -= this.challengeLevel * 3 / 10;
                                }
                                // A placed, on-screen active piece with no patience left is marked
                                // lost. The per-piece loop below turns MARKED into REMOVED and
                                // charges the miss.
                                if (pieces[idx].patience <= 0 && pieces[idx].lane != -1 && pieces[idx].state == Piece.ACTIVE && pieces[idx].y <= GameController.screenHeight) {
                                    pieces[idx].state = Piece.MARKED;
                                    pieces[idx].tier = 1;
                                    // prevY keeps the y at which it was lost; drawLostPieces uses
                                    // it to sort it in front of or behind the nurse.
                                    pieces[idx].prevY = pieces[idx].y;
                                }
                            }
                            this.patienceDrainFrames = 0;
                        }
                    }
                }
                int key = keyCode;
                // A lane key for a lane that is not in use is thrown away, together with both
                // remembered keys.
                if (keyCode == Canvas.KEY_NUM1 && !lanes[laneIds[0]].inUse || key == Canvas.KEY_NUM4 && !lanes[laneIds[1]].inUse
                        || key == Canvas.KEY_NUM7 && !lanes[laneIds[2]].inUse || key == Canvas.KEY_NUM3 && !lanes[laneIds[3]].inUse
                        || key == Canvas.KEY_NUM6 && !lanes[laneIds[4]].inUse || key == Canvas.KEY_NUM9 && !lanes[laneIds[5]].inUse) {
                    key = -1;
                    this.lastCartKey = -1;
                    this.lastBedKey = -1;
                }
                // keys pressed while the nurse is busy are queued and replayed once it becomes free
                if (this.queuedKeys[0] == -1 && nurse.state != 1 && !nurse.choosingBed) {
                    // First buffered key; it is taken from this frame so the busy nurse does not
                    // act on it now.
                    if (isActionKey(key)) {
                        this.queuedKeys[0] = key;
                        key = -1;
                    }
                } else if (this.queuedKeys[0] != -1 && nurse.state != 1 && !nurse.choosingBed) {
                    // A later key overwrites the second entry, so at most two keys wait and the
                    // newest replaces the older second key.
                    if (isActionKey(key)) {
                        this.queuedKeys[1] = key;
                        key = -1;
                    }
                } else if (this.queuedKeys[0] != -1 && nurse.state == 1 && !nurse.choosingBed) {
                    // Back in state 1, the head of the buffer becomes this frame's key and the
                    // second moves up.
                    key = this.queuedKeys[0];
                    this.queuedKeys[0] = this.queuedKeys[1];
                    this.queuedKeys[1] = -1;
                }
                // Remembered even when the nurse is away from the cart, so the pick-up happens on
                // arrival.
                if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND) {
                    this.lastCartKey = key;
                }
                if (key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM7 || key == Canvas.KEY_NUM3 || key == Canvas.KEY_NUM6 || key == Canvas.KEY_NUM9) {
                    this.lastBedKey = key;
                }
                // A tutorial closing key takes priority over whatever arrived this frame.
                if (this.replayKey != -1) {
                    key = this.replayKey;
                    this.replayKey = -1;
                }
                // While a bed is being chosen, lane keys mean placement, not movement, so they are
                // not sent to the nurse.
                if (!nurse.choosingBed && isActionKey(key)) {
                    nurse.onKey(key);
                }
                nurse.update();
                // The nurse steps around lanes 1, 2, 4 and 5 when they are in use; lanes 0 and 3
                // are not passed.
                if (lanes[laneIds[1]].inUse) {
                    nurse.avoidLane(lanes[1]);
                }
                if (lanes[laneIds[2]].inUse) {
                    nurse.avoidLane(lanes[2]);
                }
                if (lanes[laneIds[4]].inUse) {
                    nurse.avoidLane(lanes[laneIds[4]]);
                }
                if (lanes[laneIds[5]].inUse) {
                    nurse.avoidLane(lanes[laneIds[5]]);
                }
                nurse.tick();
                // picking up an item from one of the two carts
                if (nurse.x == EntryQueue.rightCartX && nurse.y == EntryQueue.rightCartY - 30 && !this.rightCart.isEmpty() && (key == Canvas.KEY_POUND || this.lastCartKey == Canvas.KEY_POUND)
                        || nurse.x == 40 && nurse.y == EntryQueue.leftCartY - 30 && !this.leftCart.isEmpty() && (key == Canvas.KEY_STAR || this.lastCartKey == Canvas.KEY_STAR)) {
                    // Reached only at a cart spot, 30 pixels above the cart, with that cart not
                    // empty and its key pressed now or remembered: # for the right cart, * for the
                    // left cart at x 40.
                    this.lastCartKey = -1;
                    this.checkInCombo = 0;
                    this.leftoverCombo = 0;
                    boolean discarded = false;
                    // nextHand 3 means the right hand receives the next item and 4 the left. A
                    // hand holding a leftover (type 20) is never replaced by a cart item, and
                    // replacing another held item costs 50 points.
                    if (nurse.nextHand == 3 && (nurse.rightItem == null || nurse.rightItem != null && nurse.rightItem.type != 20)) {
                        if (nurse.rightItem != null) {
                            nurse.dropRightItem();
                            discarded = true;
                        }
                        if (nurse.x == EntryQueue.rightCartX) {
                            nurse.rightItem = this.rightCart.poll();
                            this.completeCombo = 0;
                            // Taking a special item rebuilds the standard four templates but keeps
                            // the other special type where it was. Templates [5,16,7,14] with a 14
                            // taken become [5,16,7,8], so the taken item is not offered again.
                            if (nurse.rightItem.type == 14) {
                                Item[] templates = new Item[4];
                                templates[0] = TYPE_5;
                                templates[1] = TYPE_6;
                                templates[2] = TYPE_7;
                                templates[3] = TYPE_8;
                                for (int slot = 0; slot < templates.length; slot++) {
                                    if (this.rightCart.templates[slot].equals(TYPE_16)) {
                                        templates[slot] = TYPE_16;
                                    }
                                }
                                this.rightCart.templates = templates;
                            } else if (nurse.rightItem.type == 16) {
                                Item[] templates = new Item[4];
                                templates[0] = TYPE_5;
                                templates[1] = TYPE_6;
                                templates[2] = TYPE_7;
                                templates[3] = TYPE_8;
                                for (int slot = 0; slot < templates.length; slot++) {
                                    if (this.rightCart.templates[slot].equals(TYPE_14)) {
                                        templates[slot] = TYPE_14;
                                    }
                                }
                                this.rightCart.templates = templates;
                            }
                        } else {
                            nurse.rightItem = this.leftCart.poll();
                        }
                        // Alternating hands: the next pick-up goes to the other hand.
                        nurse.nextHand = 4;
                    } else if (nurse.leftItem == null || nurse.leftItem != null && nurse.leftItem.type != 20) {
                        // Left-hand pick-up, taken when the right hand is not next or holds a
                        // leftover; it mirrors the right-hand case.
                        if (nurse.leftItem != null) {
                            nurse.dropLeftItem();
                            discarded = true;
                        }
                        if (nurse.x == EntryQueue.rightCartX) {
                            nurse.leftItem = this.rightCart.poll();
                            this.completeCombo = 0;
                            if (nurse.leftItem.type == 14) {
                                Item[] templates = new Item[4];
                                templates[0] = TYPE_5;
                                templates[1] = TYPE_6;
                                templates[2] = TYPE_7;
                                templates[3] = TYPE_8;
                                for (int slot = 0; slot < templates.length; slot++) {
                                    if (this.rightCart.templates[slot].equals(TYPE_16)) {
                                        templates[slot] = TYPE_16;
                                    }
                                }
                                this.rightCart.templates = templates;
                            } else if (nurse.leftItem.type == 16) {
                                Item[] templates = new Item[4];
                                templates[0] = TYPE_5;
                                templates[1] = TYPE_6;
                                templates[2] = TYPE_7;
                                templates[3] = TYPE_8;
                                for (int slot = 0; slot < templates.length; slot++) {
                                    if (this.rightCart.templates[slot].equals(TYPE_14)) {
                                        templates[slot] = TYPE_14;
                                    }
                                }
                                this.rightCart.templates = templates;
                            }
                        } else {
                            nurse.leftItem = this.leftCart.poll();
                        }
                        nurse.nextHand = 3;
                    }
                    // Charged once even though only one item can be discarded per pick-up.
                    if (discarded) {
                        scoreDroppedItem(false);
                    }
                }
                // Standing at an empty cart forgets the cart key, so a refill does not trigger a
                // late pick-up.
                if (nurse.x == 40 && nurse.y == EntryQueue.leftCartY - 30 && this.leftCart.isEmpty()
                        || nurse.x == EntryQueue.rightCartX && nurse.y == EntryQueue.rightCartY - 30 && this.rightCart.isEmpty()) {
                    this.lastCartKey = -1;
                }
                if (score < 0) {
                    score = 0;
                }
                // using a held item on the piece in the selected lane
                if (nurse.state == 1 && nurse.slot < lanes.length && lanes[nurse.slot].occupant != -1
                        && (nurse.leftItem != null || nurse.rightItem != null) && nurse.actionReady) {
                    // Items only reach pieces that are active and already checked in.
                    int target = lanes[nurse.slot].occupant;
                    if (pieces[target].state == Piece.ACTIVE && pieces[target].checkedIn) {
                        // Recovery use: an ordinary recovery item needs health from 1 to 99, type
                        // 16 needs health at most 99 (even 0), and type 14 needs health at least
                        // 1.
                        if ((nurse.leftItem != null && nurse.leftItem.isRecovery() || nurse.rightItem != null && nurse.rightItem.isRecovery())
                                && pieces[target].health <= 99 && pieces[target].health >= 1
                                || (nurse.leftItem != null && nurse.leftItem.type == 16
                                || nurse.rightItem != null && nurse.rightItem.type == 16) && pieces[target].health <= 99
                                || nurse.leftItem != null && nurse.leftItem.type == 14 && pieces[target].health >= 1
                                || nurse.rightItem != null && nurse.rightItem.type == 14 && pieces[target].health >= 1) {
                            // State 5 with frame 1 starts the hand-over. Every action block below
                            // needs state 1, so no second action happens until the nurse leaves
                            // state 5.
                            nurse.state = 5;
                            nurse.animFrame = 1;
                            // false picks the recovery cue (type 1, or 5 right after another
                            // hand-over).
                            if (effectsEnabled) {
                                cueHandOverSound(false);
                            }
                            // The left hand is used when its recovery item fits the target;
                            // otherwise the right hand is used, on the assumption that it is the
                            // fitting one.
                            if (nurse.leftItem != null && nurse.leftItem.isRecovery() && nurse.leftItem.type != 16 && nurse.leftItem.type != 14 && pieces[target].health >= 1
                                    || nurse.leftItem != null && nurse.leftItem.isRecovery()
                                    && (nurse.leftItem.type == 16 || nurse.leftItem.type == 14 && pieces[target].health >= 1)) {
                                // Type 14 restores every piece that still has health to 100,
                                // target included, and gives each of them 50 points.
                                if (nurse.leftItem.type == 14) {
                                    for (int other = 0; other < pieces.length; other++) {
                                        if (pieces[other].health >= 1) {
                                            pieces[other].health = 100;
                                            pieces[other].points += 50;
                                        }
                                    }
                                }
                                // Type 16 restores only the target, even from 0 health.
                                if (nurse.leftItem.type == 16) {
                                    pieces[target].health = 100;
                                    pieces[target].points += 50;
                                }
                                // heal() is called after the direct health changes above, and
                                // shows a type 3 popup that the tutorial watches for.
                                giveRecoveryItem(nurse.leftItem, target);
                                nurse.dropLeftItem();
                                // Recovery breaks every combo and forgets the lane key.
                                this.completeCombo = 0;
                                this.lastBedKey = -1;
                                this.leftoverCombo = 0;
                                this.checkInCombo = 0;
                            } else {
                                if (nurse.rightItem.type == 14) {
                                    for (int other = 0; other < pieces.length; other++) {
                                        if (pieces[other].health >= 1) {
                                            pieces[other].health = 100;
                                            pieces[other].points += 50;
                                        }
                                    }
                                }
                                if (nurse.rightItem.type == 16) {
                                    pieces[target].health = 100;
                                    pieces[target].points += 50;
                                }
                                giveRecoveryItem(nurse.rightItem, target);
                                nurse.dropRightItem();
                                this.lastBedKey = -1;
                                this.leftoverCombo = 0;
                                this.checkInCombo = 0;
                                this.completeCombo = 0;
                            }
                        } else if (nurse.leftItem != null && (nurse.leftItem.type == pieces[target].needs[pieces[target].needIndex].type || nurse.leftItem.type == 15
                                || nurse.leftItem.type == 17 && !pieces[target].frozen) || nurse.rightItem != null && (nurse.rightItem.type
                                == pieces[target].needs[pieces[target].needIndex].type || nurse.rightItem.type == 15 || nurse.rightItem.type == 17 && !pieces[target].frozen)) {
                            // Treatment use: the held item matches the current need, or is a 15
                            // (any need), or a 17 on a piece that is not frozen.
                            nurse.state = 5;
                            nurse.animFrame = 1;
                            if (effectsEnabled) {
                                cueHandOverSound(true);
                            }
                            // The left hand goes first, except that a left wildcard (15 or 17)
                            // gives way when the right hand holds the exact match. With left 15,
                            // right matching the need, the right item is used and the wildcard
                            // kept.
                            if (nurse.leftItem != null && (nurse.leftItem.type == pieces[target].needs[pieces[target].needIndex].type || nurse.leftItem.type == 15
                                    && (nurse.rightItem == null || nurse.rightItem != null && nurse.rightItem.type != pieces[target].needs[pieces[target].needIndex].type)
                                    || nurse.leftItem.type == 17 && !pieces[target].frozen
                                    && (nurse.rightItem == null || nurse.rightItem != null && nurse.rightItem.type != pieces[target].needs[pieces[target].needIndex].type))) {
                                // applyItem moves the piece on and can complete it, as the state
                                // test below shows.
                                pieces[target].applyItem(nurse.leftItem);
                                nurse.dropLeftItem();
                                this.lastBedKey = -1;
                                this.leftoverCombo = 0;
                                this.checkInCombo = 0;
                            } else {
                                pieces[target].applyItem(nurse.rightItem);
                                nurse.dropRightItem();
                                this.lastBedKey = -1;
                                this.leftoverCombo = 0;
                                this.checkInCombo = 0;
                            }
                            // Completion: the combo grows to at most 6, the piece is scored, and
                            // the lane is freed but keeps a leftover to collect.
                            if (pieces[target].state == Piece.COMPLETED) {
                                this.completeCombo++;
                                if (this.completeCombo >= 6) {
                                    this.completeCombo = 6;
                                }
                                scorePiece(target);
                                this.completedCount++;
                                // The lane becomes free again, but a new piece can only be placed
                                // after the leftover is gone (see bed choice).
                                lanes[nurse.slot].occupant = -1;
                                lanes[nurse.slot].hasLeftover = true;
                                lanes[nurse.slot].streakCounted = false;
                                // Piece types 0, 3, 4, 5, 6, 10 and 11 can build a lane streak and
                                // are recorded as lastKind; any other type clears the streak back
                                // to 1.
                                if (pieces[target].type != 0 && pieces[target].type != 3 && pieces[target].type != 4 && pieces[target].type != 5 && pieces[target].type != 6
                                        && pieces[target].type != 10 && pieces[target].type != 11) {
                                    lanes[nurse.slot].lastKind = -1;
                                    lanes[nurse.slot].streak = 1;
                                } else {
                                    lanes[nurse.slot].lastKind = pieces[target].type;
                                }
                            } else {
                                // A treatment that does not finish the piece breaks the completion
                                // combo.
                                this.completeCombo = 0;
                            }
                        }
                    }
                }
                // checking in the piece in the selected lane
                if (nurse.state == 1 && nurse.slot < lanes.length && lanes[nurse.slot].occupant != -1) {
                    // Check-in step: an active piece that is not checked in, in the nurse's lane,
                    // is checked in just by the nurse standing there in state 1.
                    int target = lanes[nurse.slot].occupant;
                    // Lane 6 is the entrance, so waiting pieces are excluded even if a lane
                    // somehow points at them.
                    if (!pieces[target].checkedIn && pieces[target].state == Piece.ACTIVE && pieces[target].lane != 6) {
                        nurse.state = 5;
                        nurse.animFrame = 1;
                        // actionReady is cleared, so the item block above does not fire on the
                        // same piece straight after check-in.
                        nurse.actionReady = false;
                        pieces[target].checkedIn = true;
                        // These 30 points are added to the piece's own points, which scorePiece
                        // later multiplies by the completion combo.
                        pieces[target].points += 30;
                        // paint counts this timer down and hides the need icon until it reaches 0.
                        pieces[target].checkInTimer = 12;
                        this.lastBedKey = -1;
                        this.leftoverCombo = 0;
                        this.completeCombo = 0;
                        // Consecutive check-ins score from the second one: the third in a row
                        // scores 300 (100 × 3).
                        this.checkInCombo++;
                        if (this.checkInCombo >= 6) {
                            this.checkInCombo = 6;
                        }
                        if (this.checkInCombo >= 2) {
                            scoreCheckInCombo();
                        }
                    }
                }
                // Sets hasFreeSlot when any lane has no leftover; nothing here sets it back to
                // false.
                for (int slot = 0; slot < lanes.length; slot++) {
                    boolean holding = false;
                    if (lanes[slot].hasLeftover) {
                        holding = true;
                    }
                    if (!holding) {
                        this.hasFreeSlot = true;
                    }
                }
                // throwing leftovers away
                if (nurse.state == 1 && nurse.slot == SLOT_REST && (nurse.leftItem != null && nurse.leftItem.type == 20 || nurse.rightItem != null && nurse.rightItem.type == 20)) {
                    // Reached at the rest slot holding at least one leftover. Throwing resets the
                    // other two combos and can empty both hands in one frame.
                    this.checkInCombo = 0;
                    this.completeCombo = 0;
                    int thrown = 0;
                    if (nurse.rightItem != null && nurse.rightItem.type == 20) {
                        nurse.nextHand = 4;
                        nurse.dropRightItem();
                        nurse.state = 5;
                        nurse.animFrame = 1;
                        thrown++;
                    }
                    if (nurse.leftItem != null && nurse.leftItem.type == 20) {
                        nurse.nextHand = 3;
                        nurse.dropLeftItem();
                        nurse.state = 5;
                        nurse.animFrame = 1;
                        thrown++;
                    }
                    // One leftover: the combo rises by 1 (capped at 6) and scores 100 × combo.
                    // From combo 2 this gives 300 points and a 200 combo bonus.
                    if (thrown == 1) {
                        this.leftoverCombo++;
                        if (this.leftoverCombo >= 6) {
                            this.leftoverCombo = 6;
                        }
                        scoreLeftovers(100 * this.leftoverCombo, 100 * (this.leftoverCombo - 1), this.leftoverCombo);
                    } else {
                        // Two leftovers score the next two steps together: from combo 0 that is
                        // 100 + 200 = 300 with a 100 bonus and a badge of 2; from 2 it is 300 +
                        // 400 = 700 with a 500 bonus, and the combo moves to 4.
                        if (this.leftoverCombo >= 6) {
                            this.leftoverCombo = 6;
                        }
                        scoreLeftovers(100 * (this.leftoverCombo + 1) + 100 * (this.leftoverCombo + 2), 100 * this.leftoverCombo + 100 * (this.leftoverCombo + 1), this.leftoverCombo + 2);
                        this.leftoverCombo += 2;
                        if (this.leftoverCombo >= 6) {
                            this.leftoverCombo = 6;
                        }
                    }
                }
                // Key 0 opens bed choice when some lane is free and a piece waits; pressing it
                // again while choosing restarts the choice. Either way choosingBed ends true.
                if (key == Canvas.KEY_NUM0 && Actor.anyFreeLane(lanes, 0, lanes.length) && !isQueueEmpty()) {
                    if (nurse.choosingBed) {
                        cancelSelect();
                    } else {
                        beginSelect();
                    }
                    nurse.choosingBed = true;
                }
                // placing the next piece into a chosen lane
                if (nurse.choosingBed) {
                    // Bed choice: each lane key is matched to its lane through laneIds, and only
                    // lanes in use respond.
                    for (int slot = 0; slot < lanes.length; slot++) {
                        if ((slot == laneIds[0] && key == Canvas.KEY_NUM1 || slot == laneIds[1] && key == Canvas.KEY_NUM4 || slot == laneIds[2] && key == Canvas.KEY_NUM7
                                || slot == laneIds[3] && key == Canvas.KEY_NUM3 || slot == laneIds[4] && key == Canvas.KEY_NUM6 || slot == laneIds[5] && key == Canvas.KEY_NUM9)
                                && lanes[laneIds[slot]].inUse) {
                            // Only an empty lane with no leftover accepts the piece. Otherwise the
                            // choice just ends and the key is used up.
                            if (lanes[slot].occupant == -1 && !lanes[slot].hasLeftover) {
                                this.lastBedKey = -1;
                                this.completeCombo = 0;
                                this.checkInCombo = 0;
                                this.leftoverCombo = 0;
                                key = -1;
                                // nextPieceIndex is read twice before nextPiece shifts the queue,
                                // so both calls see the same head piece.
                                lanes[slot].claim(nextPieceIndex());
                                pieces[nextPieceIndex()].lane = slot;
                                nextPiece();
                                nurse.choosingBed = false;
                            } else {
                                nurse.choosingBed = false;
                                this.lastBedKey = -1;
                                this.completeCombo = 0;
                                this.checkInCombo = 0;
                                this.leftoverCombo = 0;
                                key = -1;
                            }
                        }
                    }
                    // *, #, 2 or a frame with no key (-1) also closes the choice, so it stays open
                    // only while 0 or lane keys keep arriving.
                    if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND || key == Canvas.KEY_NUM2 || key == -1) {
                        nurse.choosingBed = false;
                    }
                }
                // collecting a leftover from a lane
                if (nurse.state == 1 && nurse.slot < lanes.length && lanes[nurse.slot].hasLeftover && (nurse.leftItem == null || nurse.rightItem == null
                        || nurse.leftItem != null && nurse.leftItem.type != 20 || nurse.rightItem != null && nurse.rightItem.type != 20) && ((key == Canvas.KEY_NUM1
                        || this.lastBedKey == Canvas.KEY_NUM1) && nurse.slot == 0 || (key == Canvas.KEY_NUM4 || this.lastBedKey == Canvas.KEY_NUM4) && nurse.slot == 1
                        || (key == Canvas.KEY_NUM7 || this.lastBedKey == Canvas.KEY_NUM7) && nurse.slot == 2 || (key == Canvas.KEY_NUM3 || this.lastBedKey == Canvas.KEY_NUM3) && nurse.slot == 3
                        || (key == Canvas.KEY_NUM6 || this.lastBedKey == Canvas.KEY_NUM6) && nurse.slot == 4 || (key == Canvas.KEY_NUM9 || this.lastBedKey == Canvas.KEY_NUM9) && nurse.slot == 5)) {
                    // Collecting a leftover needs the nurse in state 1 in a lane with a leftover,
                    // a hand condition, and that lane's key pressed now or remembered.
                    nurse.state = 5;
                    nurse.animFrame = 1;
                    this.lastBedKey = -1;
                    this.completeCombo = 0;
                    this.checkInCombo = 0;
                    lanes[nurse.slot].hasLeftover = false;
                    // Leftovers are always the shared TYPE_20 object, so both hands may hold the
                    // same instance.
                    Item leftover = TYPE_20;
                    // Empty hands are filled first, right before left. Otherwise a non-leftover
                    // item is dropped for the leftover at a 50-point cost, and the leftover combo
                    // starts again at 1.
                    if (nurse.rightItem == null) {
                        nurse.rightItem = leftover;
                        nurse.nextHand = 4;
                    } else if (nurse.leftItem == null) {
                        nurse.leftItem = leftover;
                        nurse.nextHand = 3;
                    } else if (nurse.leftItem.type != 20) {
                        nurse.dropLeftItem();
                        nurse.leftItem = leftover;
                        nurse.nextHand = 3;
                        this.leftoverCombo = 1;
                        scoreDroppedItem(false);
                    } else if (nurse.rightItem.type != 20) {
                        nurse.dropRightItem();
                        nurse.rightItem = leftover;
                        nurse.nextHand = 4;
                        this.leftoverCombo = 1;
                        scoreDroppedItem(false);
                    }
                }
                // The remembered lane key only lives while the nurse's lane still has a leftover
                // to collect.
                if (nurse.slot < lanes.length && !lanes[nurse.slot].hasLeftover) {
                    this.lastBedKey = -1;
                }
                // same kind placed again in a lane builds a streak
                for (int slot = 0; slot < lanes.length; slot++) {
                    // Each lane occupant is judged once, via streakCounted, once it has moved
                    // above screenHeight - 28 while active.
                    if (lanes[slot].occupant != -1 && !lanes[slot].streakCounted) {
                        if (lanes[slot].lastKind == pieces[lanes[slot].occupant].type && pieces[lanes[slot].occupant].state == Piece.ACTIVE && pieces[lanes[slot].occupant].y < GameController.screenHeight - 28) {
                            // The same kind placed again adds to the lane streak (capped at 6);
                            // the second in a row scores 1000 (500 × 2).
                            lanes[slot].streak++;
                            if (lanes[slot].streak >= 6) {
                                lanes[slot].streak = 6;
                            }
                            lanes[slot].streakCounted = true;
                            scoreStreak(lanes[slot].streak, lanes[slot].occupant);
                        } else if (lanes[slot].lastKind != pieces[lanes[slot].occupant].type && pieces[lanes[slot].occupant].state == Piece.ACTIVE && pieces[lanes[slot].occupant].y < GameController.screenHeight - 28) {
                            // A different kind ends the streak.
                            lanes[slot].lastKind = -1;
                            lanes[slot].streak = 1;
                        }
                    }
                }
                // During the stage 1 tutorial at difficulty 1, the right cart stays still until
                // step 10.
                if (this.difficulty != 1 || stage != 1 || stage == 1 && guideStep > 9) {
                    this.rightCart.update(pieces, nurse);
                }
                this.leftCart.update(pieces, nurse);
                // Ten piece-frames make one activeTime unit, and the remainder carries over. Three
                // live pieces for four frames count 12, which gives 1 unit and leaves 2.
                if (this.activeFrames >= 10) {
                    this.activeFrames -= 10;
                    this.activeTime++;
                }
                for (int idx = 0; idx < pieces.length; idx++) {
                    // Counts every piece that is still in play and on-screen this frame.
                    if (pieces[idx].state != Piece.COMPLETED && pieces[idx].state != Piece.REMOVED && pieces[idx].state != Piece.MARKED && pieces[idx].state != Piece.FALLING && pieces[idx].state != Piece.RELEASED
                            && pieces[idx].y < GameController.screenHeight) {
                        this.activeFrames++;
                    }
                    // A marked piece is lost: it is removed, charged as a miss, and taken out of
                    // its lane, or out of the queue if it was waiting.
                    if (pieces[idx].state == Piece.MARKED) {
                        pieces[idx].tier = 1;
                        pieces[idx].state = Piece.REMOVED;
                        applyMissPenalty(idx);
                        if (pieces[idx].lane >= laneIds[0] && pieces[idx].lane <= laneIds[5]) {
                            lanes[pieces[idx].lane].occupant = -1;
                            lanes[pieces[idx].lane].lastKind = -1;
                            lanes[pieces[idx].lane].streak = 1;
                        } else {
                            // releasePiece moves the piece to the head of the queue so that
                            // nextPiece drops it. The bed choice is closed because the head piece
                            // changed.
                            releasePiece(pieces[idx]);
                            nextPiece();
                            nurse.choosingBed = false;
                        }
                    }
                    if (pieces[idx].lane >= laneIds[0] && pieces[idx].lane <= laneIds[5] && pieces[idx].state != Piece.COMPLETED && pieces[idx].state != Piece.REMOVED
                            && pieces[idx].state != Piece.RELEASED) {
                        // Lane behaviour runs only for placed pieces that are not finished.
                        pieces[idx].updateInLane();
                    }
                    if (pieces[idx].state == Piece.COMPLETED || pieces[idx].state == Piece.REMOVED || pieces[idx].state == Piece.FALLING || pieces[idx].state == Piece.RELEASED) {
                        pieces[idx].updateFinished();
                    }
                    // Animation is skipped when a random value 0 to 11 equals the index, which
                    // happens about one frame in twelve for each piece.
                    if (idx != Math.abs(random.nextInt() % 12)) {
                        pieces[idx].animate();
                    }
                    // Bed type 3 slows a piece's movement and bed type 2 speeds up its tick;
                    // pieces outside lanes use the normal rates.
                    if (pieces[idx].lane >= laneIds[0] && pieces[idx].lane <= laneIds[5]) {
                        if (lanes[pieces[idx].lane].bedType != 3) {
                            pieces[idx].advance();
                        } else {
                            pieces[idx].advanceSlow();
                        }
                        if (lanes[pieces[idx].lane].bedType != 2) {
                            pieces[idx].tick();
                        } else {
                            pieces[idx].tickFast();
                        }
                    } else {
                        pieces[idx].advance();
                        pieces[idx].tick();
                    }
                    // A released piece is reset and returned to the pool, ready to be placed
                    // again.
                    if (pieces[idx].state == Piece.RELEASED) {
                        pieces[idx].reset();
                        pieces[idx].lane = -1;
                    }
                    // Newly spawned pieces become active one frame after spawning.
                    if (pieces[idx].state == Piece.SPAWNED) {
                        pieces[idx].state = Piece.ACTIVE;
                    }
                    // Automatic placement needs a free active piece, the spawn timer at 0, a free
                    // last queue place, time left (or phase 2) and spawning not paused. The timer
                    // restarts at once.
                    if (pieces[idx].state == Piece.ACTIVE && canAutoPlace() && (timeLeft > 0L || phase == 2) && !isSpawnPaused() && isFreePiece(pieces[idx])) {
                        prepareAutoPlace();
                        // The type is rolled from the stage's tier; 303, 305, 307 and 500 use the
                        // special tiers, and 304 and 306 match no branch, so no roll happens
                        // there.
                        if (0 < stage && stage <= LootTier.tiers.length) {
                            rollPiece(idx, LootTier.tiers[stage - 1]);
                        } else if (stage == 303) {
                            rollPiece(idx, LootTier.tierA);
                        } else if (stage == 305) {
                            rollPiece(idx, LootTier.tierB);
                        } else if (stage == 307 || stage == 500) {
                            rollPiece(idx, LootTier.tierC);
                        }
                        // The piece is put at the entrance row, 16 pixels down, and shifted
                        // sideways by a random column: +16, +47 or -20 pixels.
                        pieces[idx].y = GameController.screenHeight - 28;
                        int column = randomColumn();
                        int offsetX = 0;
                        if (column == 0) {
                            offsetX = 16;
                        }
                        if (column == 1) {
                            offsetX = 47;
                        }
                        if (column == 2) {
                            offsetX = -20;
                        }
                        pieces[idx].x += offsetX;
                        pieces[idx].y += 16;
                        // The piece joins the first free queue place and is marked as waiting
                        // (lane 6).
                        registerPiece(pieces[idx]);
                        pieces[idx].lane = 6;
                        // The arrival cue plays only when no other cue is pending.
                        if (effectsEnabled && this.effectType == -1) {
                            MainCanvas.stopSound();
                            effectIndex = -1;
                            this.effectType = 4;
                            this.effectTimer = 10;
                        }
                    }
                }
                if (!isSpawnPaused()) {
                    tickSpawnTimer();
                }
                // Whole seconds left. With a 120-second limit and 45500 ms elapsed, 45500/1000 =
                // 45 gives 75.
                timeLeft = timeLimit - (MainCanvas.getPlayTime() - startTime) / 1000L;
                if (timeLeft < 0L) {
                    timeLeft = 0L;
                }
                // checking whether the stage is over
                if (phase != 1 && phase != 3 || timeLeft > 0L || !isQueueEmpty() || gamePause) {
                    // The stage goes on while it is not timed (phase 2), time remains, a piece
                    // waits or a message shows. Phase 2 is judged separately below.
                    resultStep = 0;
                    this.nextStageAnim = -1;
                    this.resultAnim = -1;
                    inPlay = true;
                } else {
                    // Time is up with an empty queue: first check whether lanes still hold pieces
                    // or leftovers.
                    boolean busy = false;
                    for (int slot = 0; slot < lanes.length; slot++) {
                        if (lanes[slot].occupant != -1 || lanes[slot].hasLeftover) {
                            busy = true;
                        }
                    }
                    if (!busy || this.clearWait >= 1) {
                        boolean falling = false;
                        // Pieces still on-screen block the end, except falling ones, which only
                        // lengthen the final wait.
                        for (int idx = 0; idx < pieces.length; idx++) {
                            if (pieces[idx].y <= GameController.screenHeight + 20 || pieces[idx].state == Piece.FALLING) {
                                if (pieces[idx].state == Piece.FALLING) {
                                    falling = true;
                                } else {
                                    busy = true;
                                }
                            }
                        }
                        // Holding a leftover or being in mid-action also blocks the end, so that
                        // the last leftovers are still scored.
                        if (nurse.leftItem != null && nurse.leftItem.type == 20 || nurse.rightItem != null && nurse.rightItem.type == 20 || nurse.state == 5) {
                            busy = true;
                        } else if (!busy) {
                            this.clearWait += 8;
                        }
                        if (!busy || this.clearWait >= 100) {
                            this.waitCounter++;
                            // The stage ends at once, or 30 frames later if a piece is still
                            // falling.
                            if (!falling || this.waitCounter >= 30 && falling) {
                                // The end message pauses play: guideStep 101 for a cleared stage
                                // and 100 for a failed one.
                                gamePause = true;
                                this.hintX = -100;
                                this.hintY = -100;
                                if (score >= this.scoreThresholds[0]) {
                                    guideStep = 101;
                                    this.cleared = true;
                                } else {
                                    guideStep = 100;
                                    this.cleared = false;
                                }
                                this.waitCounter = 0;
                                // The top medal also needs a stage with no misses; the second
                                // medal and pass depend on score alone.
                                if (score >= this.scoreThresholds[2] && this.missCount == 0) {
                                    this.clearRank = 2;
                                } else if (score >= this.scoreThresholds[1]) {
                                    this.clearRank = 1;
                                } else if (score >= this.scoreThresholds[0]) {
                                    this.clearRank = 0;
                                } else {
                                    this.clearRank = -1;
                                }
                                this.clearWait = 0;
                            }
                        }
                    }
                }
                // A challenge run ends 30 frames after misses reach the limit or scoreRound forces
                // it, and shows message 102.
                if (phase == 2 && (this.missCount >= this.missLimit || forceFinish) && !gamePause) {
                    this.waitCounter++;
                    if (this.waitCounter >= 30) {
                        gamePause = true;
                        this.hintX = -100;
                        this.hintY = -100;
                        guideStep = 102;
                        this.waitCounter = 0;
                    }
                } else {
                    resultStep = 0;
                    this.nextStageAnim = -1;
                    this.resultAnim = -1;
                    inPlay = true;
                }
                // tutorial messages shown at the start of some stages
                if (!gamePause && (stage == 13 && (guideStep <= 35 || guideStep == 36 || guideStep == 37)
                        || stage == 9 && (guideStep <= 32 || guideStep == 33 || guideStep == 34)
                        || stage == 5 && (guideStep <= 29 || guideStep == 30 || guideStep == 31) || (stage == 4 && (guideStep <= 25
                        || guideStep == 26 && (nurse.leftItem != null || nurse.rightItem != null)
                        || guideStep == 27 && nurse.leftItem != null && nurse.rightItem != null
                        || guideStep == 28 && nurse.leftItem == null && nurse.rightItem == null && this.markerTimer[3] <= 0) || stage == 3 && guideStep <= 24
                        || stage == 2 && (guideStep <= 22 || guideStep == 23)) && this.difficulty == 1)) {
                    // Tutorial stages at difficulty 1 open on their first message. The step is
                    // raised to that stage's first entry: 22, 24, 25, 29, 32 or 35. Stage 4 then
                    // also waits on hand conditions for steps 26 to 28.
                    if (stage == 13 && guideStep <= 35) {
                        guideStep = 35;
                    }
                    if (stage == 9 && guideStep <= 32) {
                        guideStep = 32;
                    }
                    if (stage == 5 && guideStep <= 29) {
                        guideStep = 29;
                    }
                    if (stage == 4 && guideStep <= 25) {
                        guideStep = 25;
                    }
                    if (stage == 3 && guideStep <= 24) {
                        guideStep = 24;
                    }
                    if (stage == 2 && guideStep <= 22) {
                        guideStep = 22;
                    }
                    this.hintX = -100;
                    this.hintY = -100;
                    // Decremented together with every tutorial pause.
                    this.markerTimer[0]--;
                    gamePause = true;
                    // Keys buffered before the message must not act once it is closed.
                    this.queuedKeys[0] = -1;
                    this.queuedKeys[1] = -1;
                }
                // tutorial steps of the first stage
                if (!gamePause && stage == 1 && this.difficulty == 1) {
                    // Stage 1 tutorial: each step waits for a condition on some piece or on the
                    // nurse's hands. The first piece that meets it pauses play and sets the
                    // pointer.
                    for (int idx = 0; idx < pieces.length; idx++) {
                        if (guideStep == 0 && pieces[idx].state == Piece.ACTIVE && pieces[idx].lane == 6 || guideStep == 1
                                || guideStep == 2 && pieces[idx].state == Piece.ACTIVE && pieces[idx].lane <= 5 && pieces[idx].lane >= 0 || guideStep == 3
                                && pieces[idx].state == Piece.ACTIVE && pieces[idx].lane <= 5 && pieces[idx].lane >= 0 && pieces[idx].checkedIn && !this.leftCart.isEmpty()
                                || guideStep == 4 && (nurse.leftItem != null && !nurse.leftItem.isRecovery() || nurse.rightItem != null && !nurse.rightItem.isRecovery())
                                || guideStep == 5 && pieces[idx].state == Piece.COMPLETED
                                || guideStep == 6 && pieces[idx].y > GameController.screenHeight - 20 && pieces[idx].y < GameController.screenHeight && (lanes[2].hasLeftover || lanes[5].hasLeftover)
                                || (guideStep == 7 || guideStep == 6)
                                && (nurse.leftItem != null && nurse.leftItem.type == 20 || nurse.rightItem != null && nurse.rightItem.type == 20)
                                || guideStep == 8 && pieces[idx].state == Piece.ACTIVE && pieces[idx].y < GameController.screenHeight && (pieces[idx].lane > 5 || pieces[idx].lane < 0)
                                || guideStep == 9 || guideStep == 10 && pieces[idx].state == Piece.ACTIVE && pieces[idx].lane <= 5 && pieces[idx].lane >= 0
                                || guideStep == 11 && pieces[idx].state == Piece.ACTIVE && pieces[idx].lane <= 5 && pieces[idx].lane >= 0 && pieces[idx].checkedIn
                                || guideStep == 12 && (nurse.leftItem != null && nurse.leftItem.isRecovery()
                                || nurse.rightItem != null && nurse.rightItem.isRecovery())
                                || guideStep == 13 && this.markerType[0] == 3 && this.markerTimer[0] >= 20 || guideStep == 14 && this.markerType[0] == 3 && this.markerTimer[0] >= 20
                                || guideStep == 15 && this.markerType[0] == 3 && this.markerTimer[0] >= 20 || (guideStep == 13 || guideStep == 14 || guideStep == 15
                                || guideStep == 16) && pieces[idx].y > GameController.screenHeight - 20 && pieces[idx].y < GameController.screenHeight && (lanes[2].hasLeftover || lanes[5].hasLeftover)
                                || (guideStep == 17 || guideStep == 13 || guideStep == 14 || guideStep == 15 || guideStep == 16)
                                && (nurse.leftItem != null && nurse.leftItem.type == 20 || nurse.rightItem != null && nurse.rightItem.type == 20)
                                || guideStep == 18 && (nurse.leftItem == null || nurse.leftItem != null && nurse.leftItem.type != 20)
                                && (nurse.rightItem == null || nurse.rightItem != null && nurse.rightItem.type != 20) || guideStep == 19
                                || guideStep <= 20 && timeLeft <= 1L || guideStep == 21) {
                            // Some steps jump ahead when their event happens early: a piece in a
                            // lane moves 9 to 10, a carried leftover moves 13 to 16 to 17, and a
                            // piece reaching the bottom moves them to 16.
                            if ((guideStep == 9 || guideStep == 10) && pieces[idx].state == Piece.ACTIVE && pieces[idx].lane <= 5 && pieces[idx].lane >= 0) {
                                guideStep = 10;
                            }
                            if ((guideStep == 17 || guideStep == 13 || guideStep == 14 || guideStep == 15 || guideStep == 16)
                                    && (nurse.leftItem != null && nurse.leftItem.type == 20 || nurse.rightItem != null && nurse.rightItem.type == 20)) {
                                guideStep = 17;
                            }
                            if ((guideStep == 13 || guideStep == 14 || guideStep == 15 || guideStep == 16) && pieces[idx].y > GameController.screenHeight - 20
                                    && pieces[idx].y < GameController.screenHeight) {
                                guideStep = 16;
                            }
                            // Once at most one second is left, the tutorial jumps to its closing
                            // step 20.
                            if (guideStep <= 20 && timeLeft <= 1L) {
                                guideStep = 20;
                            }
                            if ((guideStep == 7 || guideStep == 6)
                                    && (nurse.leftItem != null && nurse.leftItem.type == 20 || nurse.rightItem != null && nurse.rightItem.type == 20)) {
                                guideStep = 7;
                            }
                            // where the tutorial pointer is drawn
                            if (guideStep != 0 && guideStep != 8 && guideStep != 2 && guideStep != 4 && guideStep != 10 && guideStep != 12) {
                                // Pointer target: steps 0, 2, 4, 8, 10 and 12 point at the piece,
                                // 6 and 16 at a lane with a leftover (lane 2 before 5), 1 and 9 at
                                // lane 2, 3 and 15 at the left cart, and 11 at the right cart.
                                // Other steps hide it.
                                if (guideStep != 6 && guideStep != 16) {
                                    if (guideStep != 1 && guideStep != 9) {
                                        if (guideStep != 3 && guideStep != 15) {
                                            if (guideStep == 11) {
                                                this.hintX = this.rightCart.posX - 22 + 3;
                                                this.hintY = this.rightCart.posY - 16 - 8 - 22;
                                            } else {
                                                this.hintX = -100;
                                                this.hintY = -100;
                                            }
                                        } else {
                                            this.hintX = this.leftCart.posX - 22 + 30 - 5;
                                            this.hintY = this.leftCart.posY - 16 - 8 - 15;
                                        }
                                    } else {
                                        this.hintX = lanes[2].x - 22;
                                        this.hintY = lanes[2].y - 16;
                                    }
                                } else {
                                    int slot = 0;
                                    if (lanes[5].hasLeftover) {
                                        slot = 5;
                                    }
                                    if (lanes[2].hasLeftover) {
                                        slot = 2;
                                    }
                                    if (slot != 0) {
                                        this.hintX = lanes[slot].x - 22 - 2 + 10;
                                        this.hintY = lanes[slot].y - 16 - 2;
                                    } else {
                                        this.hintX = -100;
                                        this.hintY = -100;
                                    }
                                }
                            } else {
                                this.hintX = pieces[idx].x - 22;
                                this.hintY = pieces[idx].y - 16;
                            }
                            this.markerTimer[0]--;
                            gamePause = true;
                            // Ends the loop, so only the first matching piece triggers the
                            // message.
                            idx = pieces.length;
                            this.queuedKeys[0] = -1;
                            this.queuedKeys[1] = -1;
                        }
                    }
                }
            } else if (inPlay && gamePause) {
                // waiting for the key that closes the current message
                if ((guideStep == 0 || guideStep == 8) && keyCode == Canvas.KEY_NUM0
                        || (guideStep == 2 || guideStep == 10) && (keyCode == Canvas.KEY_NUM7 && lanes[2].occupant != -1 || keyCode == Canvas.KEY_NUM9 && lanes[5].occupant != -1)
                        || (guideStep == 6 || guideStep == 16) && (keyCode == Canvas.KEY_NUM7 && lanes[2].hasLeftover || keyCode == Canvas.KEY_NUM9 && lanes[5].hasLeftover)
                        || (guideStep == 7 || guideStep == 17) && keyCode == Canvas.KEY_NUM2 || (guideStep == 3 || guideStep == 15) && keyCode == Canvas.KEY_STAR
                        || (guideStep == 4 || guideStep == 12) && (keyCode == Canvas.KEY_NUM7 && lanes[2].occupant != -1 || keyCode == Canvas.KEY_NUM9 && lanes[5].occupant != -1)
                        || (guideStep == 1 || guideStep == 9) && (keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM9) || guideStep == 11 && keyCode == Canvas.KEY_POUND
                        || guideStep == 25 && keyCode == Canvas.KEY_NUM7 || guideStep == 26 && keyCode == Canvas.KEY_NUM9 || guideStep == 27 && keyCode == Canvas.KEY_NUM2
                        || (guideStep == 31 || guideStep == 34 || guideStep == 37) && (KeyMap.isKeyFire(keyCode) || KeyMap.isSoftLeftKey(keyCode) || KeyMap.isSoftRightKey(keyCode))
                        || guideStep >= 99 && (KeyMap.isSoftRightKey(keyCode) || KeyMap.isKeyFire(keyCode)) || (guideStep == 5
                        || (guideStep == 6 || guideStep == 16) && !lanes[2].hasLeftover && !lanes[5].hasLeftover || guideStep >= 13 && guideStep != 15 && guideStep != 16
                        && guideStep != 17 && guideStep != 31 && guideStep != 34 && guideStep != 37 && guideStep < 99 && guideStep != 25 && guideStep != 26
                        && guideStep != 27 || guideStep == 12 && lanes[2].occupant != -1 && lanes[5].occupant != -1) && (KeyMap.isSoftLeftKey(keyCode) || KeyMap.isSoftRightKey(keyCode) || keyCode == Canvas.KEY_NUM1
                        || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM4 || KeyMap.isKeyFire(keyCode) || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM9
                        || keyCode == Canvas.KEY_NUM0 || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND)) {
                    // Option steps store the cursor choice. Step 31 also swaps bed types 2 and 3
                    // in the current stage at once; loadLevel applies the choice to later stages.
                    if (guideStep == 31) {
                        if (this.optionCursor == 1) {
                            laneOption = 1;
                        } else {
                            laneOption = 2;
                        }
                        for (int slot = 0; slot < lanes.length; slot++) {
                            if (lanes[slot].bedType == 3 && laneOption == 2) {
                                lanes[slot].bedType = 2;
                            } else if (lanes[slot].bedType == 2 && laneOption == 1) {
                                lanes[slot].bedType = 3;
                            }
                        }
                    }
                    if (guideStep == 34) {
                        if (this.optionCursor == 1) {
                            specialOption = 1;
                        } else {
                            specialOption = 2;
                        }
                    }
                    if (guideStep == 37) {
                        if (this.optionCursor == 1) {
                            bonusOption = 1;
                        } else {
                            bonusOption = 2;
                        }
                    }
                    // End messages leave play, so the next frame starts the result screens.
                    if (guideStep >= 100) {
                        inPlay = false;
                    } else {
                        // For steps that teach an action, the closing key is also queued as an
                        // action. Pressing 7 both closes the message and sends the nurse to lane
                        // 2.
                        if (guideStep != 5 && guideStep < 13 && guideStep != 1 && guideStep != 9 || guideStep == 15 || guideStep == 2 || guideStep == 10 || guideStep == 6
                                || guideStep == 16 || guideStep == 7 || guideStep == 17 || guideStep == 25 || guideStep == 26 || guideStep == 27) {
                            this.queuedKeys[0] = keyCode;
                        }
                        // Steps 1 and 9 use replayKey instead, so the key acts ahead of the queue.
                        if (guideStep == 1 || guideStep == 9) {
                            this.replayKey = keyCode;
                        }
                        guideStep++;
                        this.queuedKeys[1] = -1;
                    }
                    gamePause = false;
                    // The clock is pushed forward so the pause does not use up stage time.
                    syncClock(timeLeft);
                }
                // Left or right moves the option cursor between 1 and 2.
                if ((guideStep == 31 || guideStep == 34 || guideStep == 37) && (KeyMap.isKeyLeft(keyCode) || KeyMap.isKeyRight(keyCode))) {
                    this.optionCursor++;
                    if (this.optionCursor == 3) {
                        this.optionCursor = 1;
                    }
                }
            } else if (!inPlay) {
                // result screen
                for (int idx = 0; idx < this.markerType.length; idx++) {
                    // Popups are moved off-screen on result frames.
                    this.markerX[idx] = -100;
                    this.markerY[idx] = -100;
                }
                // Reveals the result lines one by one (7 in phase 1, 5 otherwise). A confirm key
                // jumps to the last line and sets every timer to 1, so all values show in full.
                if (resultStep == 1 && this.resultAnim == -1 && this.nextStageAnim == -1 && this.endingStep == -1 && (phase == 1 && this.resultLine <= 7 || (phase == 2 || phase == 3) && this.resultLine <= 5)) {
                    if ((KeyMap.isKeyFire(keyCode) || KeyMap.isSoftLeftKey(keyCode) || KeyMap.isKeyClear(keyCode) || KeyMap.isSoftRightKey(keyCode)) && (phase == 1 && this.resultLine < 7 || (phase == 2 || phase == 3) && this.resultLine < 5)) {
                        if (phase == 1) {
                            this.resultLine = 7;
                        } else {
                            this.resultLine = 5;
                        }
                        for (int idx = 0; idx < this.resultLineTimers.length; idx++) {
                            this.resultLineTimers[idx] = 1;
                        }
                        // The key is used up, so the checks below do not treat it as a confirm.
                        keyCode = -1;
                    }
                    // A timer of 10 takes 9 frames to reach 1, at which point the next line
                    // starts.
                    this.resultLineTimers[this.resultLine - 1]--;
                    if (this.resultLineTimers[this.resultLine - 1] <= 1) {
                        this.resultLineTimers[this.resultLine - 1] = 1;
                        this.resultLine++;
                    }
                }
                // The all-clear summary has 8 lines and is revealed the same way.
                if (this.allClearStep == 0 && this.resultLine <= 8) {
                    if ((KeyMap.isKeyFire(keyCode) || KeyMap.isSoftLeftKey(keyCode) || KeyMap.isKeyClear(keyCode) || KeyMap.isSoftRightKey(keyCode)) && this.resultLine < 8) {
                        this.resultLine = 8;
                        for (int idx = 0; idx < this.resultLineTimers.length; idx++) {
                            this.resultLineTimers[idx] = 1;
                        }
                        keyCode = -1;
                    }
                    if (this.resultLine <= 8) {
                        this.resultLineTimers[this.resultLine - 1]--;
                        if (this.resultLineTimers[this.resultLine - 1] <= 1) {
                            this.resultLineTimers[this.resultLine - 1] = 1;
                            this.resultLine++;
                        }
                    }
                }
                // First result frame: set up the line timers, then record the stage if it was
                // cleared.
                if (resultStep == 0) {
                    this.resultLine = 1;
                    this.resultLineTimers[0] = 10;
                    this.resultLineTimers[1] = 10;
                    this.resultLineTimers[2] = 10;
                    this.resultLineTimers[3] = 10;
                    this.resultLineTimers[4] = 10;
                    this.resultLineTimers[5] = 10;
                    this.resultLineTimers[6] = 20;
                    this.resultLineTimers[7] = 1;
                    resultStep = 1;
                    // Phase 3 goes straight to the summary screen.
                    if (phase == 3) {
                        this.allClearStep = 0;
                        this.resultAnim = -1;
                    }
                    this.markerX[0] = -100;
                    this.markerY[0] = -100;
                    this.markerTimer[0] = 0;
                    if (score >= this.scoreThresholds[0]) {
                        this.cleared = true;
                        if (phase == 1) {
                            // A cleared phase 1 stage adds its statistics to the run totals.
                            this.totalScore += score;
                            int followingStage = stage + 1;
                            this.nextStage = followingStage;
                            this.totalCompleted += this.completedCount;
                            this.totalLost += this.lostCount;
                            this.totalComboPoints += this.comboPoints;
                            this.totalHealth += this.healthSum;
                            this.totalActiveTime += this.activeTime;
                            for (int idx = 0; idx < this.pieceStats.length; idx++) {
                                this.totalPieceStats[idx] += this.pieceStats[idx];
                            }
                            // After the final stage the totals move into the per-stage fields that
                            // the summary shows, and the totals start again from 0.
                            if (stage >= 16) {
                                recordHighScore();
                                this.nextStage = 1;
                                this.completedCount = this.totalCompleted;
                                this.lostCount = this.totalLost;
                                this.comboPoints = this.totalComboPoints;
                                this.healthSum = this.totalHealth;
                                this.activeTime = this.totalActiveTime;
                                for (int idx = 0; idx < this.pieceStats.length; idx++) {
                                    this.pieceStats[idx] = this.totalPieceStats[idx];
                                }
                                this.totalCompleted = 0;
                                this.totalLost = 0;
                                this.totalComboPoints = 0;
                                this.totalHealth = 0;
                                this.totalActiveTime = 0;
                                for (int idx = 0; idx < this.pieceStats.length; idx++) {
                                    this.totalPieceStats[idx] = 0;
                                }
                            } else {
                                recordHighScore();
                            }
                            // the options are packed into one number, one decimal digit each
                            int options = baseOption + laneOption * 10 + specialOption * 100 + bonusOption * 1000;
                            // The final stage removes the save; any other cleared stage saves
                            // progress with the following stage number.
                            if (stage >= 16) {
                                GameController.hasSavedGame = 0;
                            } else {
                                GameController.hasSavedGame = 1;
                                GameController.savedGame = GameController.encodeState(followingStage, this.totalScore, this.difficulty, options, this.totalCompleted, this.totalLost, this.totalComboPoints, this.totalHealth, this.totalActiveTime, this.totalPieceStats);
                            }
                            this.nextStage = followingStage;
                            this.savedDifficulty = this.difficulty;
                        }
                    } else {
                        this.cleared = false;
                    }
                    // Challenge best scores: stage 303 goes to entry 0, up to stage 307 in entry
                    // 4.
                    if (phase == 2) {
                        if (stage == 303 && highScores[0] < score) {
                            highScores[0] = score;
                        }
                        if (stage == 304 && highScores[1] < score) {
                            highScores[1] = score;
                        }
                        if (stage == 305 && highScores[2] < score) {
                            highScores[2] = score;
                        }
                        if (stage == 306 && highScores[3] < score) {
                            highScores[3] = score;
                        }
                        if (stage == 307 && highScores[4] < score) {
                            highScores[4] = score;
                        }
                    }
                }
                // updateState raises the counter each frame, so a transition lasts about two
                // frames.
                if (this.resultAnim != -1 && this.resultAnim >= 2) {
                    this.resultAnim = -1;
                }
                // Preparing the next screen: a passed stage moves on, a failed one is reloaded,
                // and the score starts again from 0.
                if (resultStep == 2 && this.endingStep == -1 && this.allClearStep != 1) {
                    if (score >= this.scoreThresholds[0]) {
                        stage++;
                    }
                    this.resultLine = 1;
                    this.resultLineTimers[0] = 10;
                    this.resultLineTimers[1] = 10;
                    this.resultLineTimers[2] = 10;
                    this.resultLineTimers[3] = 10;
                    this.resultLineTimers[4] = 10;
                    this.resultLineTimers[5] = 10;
                    this.resultLineTimers[6] = 20;
                    this.resultLineTimers[7] = 1;
                    resultStep = 3;
                    loadLevelResources(stage);
                    score = 0;
                }
                if (this.nextStageAnim != -1 && this.nextStageAnim >= 2) {
                    this.nextStageAnim = -1;
                }
                // Counted up to just over 1000, so it never overflows.
                if (inputDelay <= 1000) {
                    inputDelay++;
                }
                // Confirm keys work only 5 frames after the last one. The checks run in order, so
                // one key press moves one step.
                if (inputDelay >= 5 && (KeyMap.isKeyFire(keyCode) || KeyMap.isKeyClear(keyCode) || KeyMap.isSoftLeftKey(keyCode) || KeyMap.isSoftRightKey(keyCode))) {
                    // Credits running: the key returns to the main menu and removes the save.
                    if (this.allClearStep == 1) {
                        this.allClearStep = -1;
                        GameController.hasSavedGame = 0;
                        GameController.savedGame = null;
                        MainCanvas.menu.reset();
                        GameController.currentMenu = 1;
                        MainCanvas.openMainMenu(0);
                        GameController.countVisibleItems();
                        return;
                    }
                    // Summary shown: a challenge run returns to the menu, and a full phase 1 run
                    // goes on to the credits.
                    if (this.allClearStep == 0) {
                        this.allClearStep = -1;
                        this.endingStep = -1;
                        if (phase == 2) {
                            this.totalScore = 0;
                            inPlay = false;
                            GameController.currentMenu = 1;
                            MainCanvas.openMainMenu(0);
                            GameController.countVisibleItems();
                            return;
                        }
                        if (phase == 1) {
                            this.allClearStep = 1;
                            this.scrollOffset = -10;
                            this.creditsShown = false;
                        }
                    }
                    // Ending step: a cleared stage 16 opens the all-clear summary; otherwise the
                    // next-stage transition starts.
                    if (this.endingStep == 0) {
                        if (score >= this.scoreThresholds[0] && stage == 16) {
                            this.allClearStep = 0;
                            this.resultLine = 1;
                            this.resultLineTimers[0] = 10;
                            this.resultLineTimers[1] = 10;
                            this.resultLineTimers[2] = 10;
                            this.resultLineTimers[3] = 10;
                            this.resultLineTimers[4] = 10;
                            this.resultLineTimers[5] = 10;
                            this.resultLineTimers[6] = 10;
                            this.resultLineTimers[7] = 20;
                        } else {
                            this.endingStep = -1;
                            this.nextStageAnim = 0;
                        }
                        endingText.clear();
                        endingText.totalLines = 0;
                    }
                    // Stage intro shown: the key starts play.
                    if (resultStep == 3 && this.nextStageAnim == -1 && this.allClearStep != 1) {
                        resultStep = 4;
                    }
                    // Stats shown: the key moves on to preparing the next screen. Final stages
                    // that are cleared (303 and up, or 16) first go through the ending and
                    // summary.
                    if (resultStep == 1 && this.resultAnim == -1 && this.allClearStep != 1) {
                        if (stage >= 303 || stage == 16) {
                            if (score >= this.scoreThresholds[0]) {
                                this.allClearStep = 0;
                                this.endingStep = 0;
                                this.resultLine = 1;
                                this.resultLineTimers[0] = 10;
                                this.resultLineTimers[1] = 10;
                                this.resultLineTimers[2] = 10;
                                this.resultLineTimers[3] = 10;
                                this.resultLineTimers[4] = 10;
                                this.resultLineTimers[5] = 10;
                                this.resultLineTimers[6] = 10;
                                this.resultLineTimers[7] = 20;
                            } else {
                                this.endingStep = -1;
                            }
                        }
                        resultStep = 2;
                    }
                    inputDelay = 0;
                }
                // Start of play: the score, misses and pause are reset and the clock restarts. For
                // stage 500, resetTimer takes its length from bonusRoundTimes and ignores the tier
                // it is passed.
                if (resultStep == 4 && this.endingStep == -1) {
                    resultStep = 0;
                    score = 0;
                    this.missCount = 0;
                    gamePause = false;
                    if (stage == 1) {
                        guideStep = 0;
                    }
                    if (0 < stage && stage <= LootTier.tiers.length) {
                        resetTimer(LootTier.tiers[stage - 1]);
                    }
                    if (stage == 500) {
                        resetTimer(LootTier.tiers[8]);
                    }
                    inPlay = true;
                }
            }
            // Set by beginLevel: the result screens jump to the stage intro with every transition
            // cleared.
            if (this.retryRequested) {
                this.retryRequested = false;
                resultStep = 3;
                this.resultAnim = -1;
                this.nextStageAnim = -1;
                this.endingStep = -1;
                this.allClearStep = -1;
            }
        }
    }

	// Inserts the total score into the lower half of the high-score table.
	private void recordHighScore()
	{
		// Ranks by strict >, so a tie does not go in. A score beating entry k moves entries k to 8
		// down one and drops entry 9: with 500, 400, 300, 200, 100, a score of 350 gives 500, 400,
		// 350, 300, 200.
		if (totalScore > highScores[5])
		{
			highScores[9] = highScores[8];
			highScores[8] = highScores[7];
			highScores[7] = highScores[6];
			highScores[6] = highScores[5];
			highScores[5] = totalScore;
		} else
		{
			if (totalScore > highScores[6])
			{
				highScores[9] = highScores[8];
				highScores[8] = highScores[7];
				highScores[7] = highScores[6];
				highScores[6] = totalScore;
			} else
			{
				if (totalScore > highScores[7])
				{
					highScores[9] = highScores[8];
					highScores[8] = highScores[7];
					highScores[7] = totalScore;
				} else
				{
					if (totalScore > highScores[8])
					{
						highScores[9] = highScores[8];
						highScores[8] = totalScore;
					} else
					{
						if (totalScore > highScores[9])
						{
							highScores[9] = totalScore;
						}
					}
				}
			}
		}
	}

	/**
	 * Scores a completed piece: its points times the completion combo, plus a health bonus, go to
	 * both score and aidPoints. Popups 1 and 3 show the parts.
	 */
	private void scorePiece(int idx)
	{
		popupShowsAll = false;

		int healthBonus;
		// Health bands of about one sixth each. Health 100 gives 350, 83 or more 300, and so on
		// down to 50 for 1 to 16; 0 health gives nothing.
		if (pieces[idx].health == 100)
			healthBonus = 350;
		else if (pieces[idx].health >= 83)
			healthBonus = 300;
		else if (pieces[idx].health >= 67)
			healthBonus = 250;
		else if (pieces[idx].health >= 50)
			healthBonus = 200;
		else if (pieces[idx].health >= 33)
			healthBonus = 150;
		else if (pieces[idx].health >= 17)
			healthBonus = 100;
		else if (pieces[idx].health >= 1)
			healthBonus = 50;
		else
			healthBonus = 0;

		// With 80 points, combo 2 and health 70, this adds 160 + 250 = 410.
		score += pieces[idx].points * completeCombo + healthBonus;

		aidPoints += pieces[idx].points * completeCombo + healthBonus;

		// Slot 0 is filled and then moved off-screen further down; the visible base-points popup
		// is slot 1.
		markerType[0] = pieces[idx].points * completeCombo;
		markerTimer[0] = 20;
		markerX[0] = pieces[idx].x - 20;
		markerY[0] = pieces[idx].y - 30;
		// Only positive health counts toward the average-health statistic.
		if (pieces[idx].health > 0)
			healthSum += pieces[idx].health;
		pieceStats[pieces[idx].type]++;

		baseScoreTotal += pieces[idx].points * completeCombo;
		if (pieces[idx].health >= 1)
			bonusScoreTotal += healthBonus;

		// paint starts slot 2 from slot 1 when slot 1's timer reaches 12, so the bonus only has to
		// be stored here.
		markerType[1] = pieces[idx].points * completeCombo;
		if (pieces[idx].health >= 1)
		{
			markerType[2] = healthBonus;
		} else
			markerType[2] = 0;

		markerTimer[1] = 20;
		markerX[1] = markerX[0];
		// Pieces on the left half get their popup moved 20 pixels right.
		if (markerX[1] < GameController.screenWidth / 2)
		{
			markerX[1] += 20;
		}
		markerY[1] = markerY[0] + 10;

		markerX[0] = -100;
		markerY[0] = -100;

		// The badge and combo statistic count only the extra from the combo: points × (combo - 1).
		if (completeCombo >= 2)
		{
			markerType[3] = completeCombo;
			markerTimer[3] = 20;
			markerX[3] = markerX[1];
			markerY[3] = markerY[1] - 20 + 6;

			comboPoints += pieces[idx].points * (completeCombo - 1);

		}
	}

	/**
	 * Heals the piece with the item, then sets popup slot 0 to type 3. paint draws no number for
	 * values 1 to 12, and tutorial steps 13 to 15 look for this type while its timer is still 20.
	 */
	private void giveRecoveryItem(Item item, int idx)
	{

		pieces[idx].heal(item);

		markerType[0] = 3;
		markerTimer[0] = 20;
		markerX[0] = pieces[idx].x - 20;
		markerY[0] = pieces[idx].y - 30;

	}

	/**
	 * Adds or removes 50 points with a popup at the nurse; every call in this class passes false,
	 * so it costs 50. The score never drops below 0.
	 */
	private void scoreDroppedItem(boolean positive)
	{
		popupShowsAll = false;

		if (positive)
		{
			markerType[0] = 50;
		} else
		{
			markerType[0] = -50;
		}
		markerTimer[0] = 20;
		markerX[0] = nurse.x - 20;
		markerY[0] = nurse.y - 30;

		score += markerType[0];
		if (score < 0)
		{
			score = 0;
		}
	}

	/**
	 * Scores thrown leftovers. The points go to score and aidPoints, and comboBonus goes to the
	 * combo statistic once combo is 2 or more.
	 */
	private void scoreLeftovers(int points, int comboBonus, int combo)
	{
		// Leftover scores are shown even when they are not one of the usual popup values.
		popupShowsAll = true;

		markerType[0] = points;
		MainCanvas.stopSound();

		effectIndex = -1;

		// The combo cue is skipped only when no time is left and some lane lacks a leftover.
		if (hasFreeSlot == false || timeLeft != 0)
		{
			effectType = 2;
		}
		markerTimer[0] = 20;
		markerX[0] = nurse.x - 20;
		markerY[0] = nurse.y - 30;

		score += markerType[0];
		if (score < 0)
		{
			score = 0;
		}

		aidPoints += markerType[0];
		if (combo >= 2)
		{
			// Badge codes 22 to 26 select the leftover icon in paint.
			markerType[3] = combo + 20;
			markerTimer[3] = 20;
			markerX[3] = markerX[0];
			markerY[3] = markerY[0] - 20 + 9;
			comboPoints += comboBonus;
		}
	}

	/**
	 * Scores a check-in combo of 100 × checkInCombo; update calls it from the second check-in in a
	 * row, so the badge (codes 32 to 36) always shows.
	 */
	private void scoreCheckInCombo()
	{

		markerType[0] = 100 * checkInCombo;
		markerTimer[0] = 20;
		markerX[0] = nurse.x - 20;
		markerY[0] = nurse.y - 30;
		score += markerType[0];
		if (score < 0)
		{
			score = 0;
		}

		aidPoints += markerType[0];
		if (checkInCombo >= 2)
		{
			markerType[3] = checkInCombo + 30;
			markerTimer[3] = 20;
			markerX[3] = markerX[0];
			markerY[3] = markerY[0] - 20 + 9;
			comboPoints += 100 * checkInCombo;
		}
	}

	/**
	 * Scores a lane streak at 500 × streak. update always passes a streak of at least 2, so the
	 * combo cue and badge (codes 42 to 46) show each time.
	 */
	private void scoreStreak(int streak, int idx)
	{
		markerType[0] = 500 * streak;
		markerTimer[0] = 20;
		markerX[0] = pieces[idx].x - 20;
		markerY[0] = pieces[idx].y - 30;
		score += markerType[0];
		if (score < 0)
			score = 0;

		aidPoints += markerType[0];
		if (streak >= 2)
		{
			MainCanvas.stopSound();
			effectIndex = -1;
			effectType = 2;
			markerType[3] = streak + 40;
			markerTimer[3] = 20;
			markerX[3] = markerX[0];
			markerY[3] = markerY[0] - 20 + 9;
			comboPoints += 500 * streak;
		}
	}

	/**
	 * Charges a lost piece: -500 (the score never drops below 0) and one more miss and loss. paint
	 * draws no number for values this low.
	 */
	private void applyMissPenalty(int idx)
	{
		popupShowsAll = false;

		missCount++;
		markerType[0] = -500;
		markerTimer[0] = 20;
		markerX[0] = pieces[idx].x - 20;
		markerY[0] = pieces[idx].y - 30;
		score += markerType[0];
		if (score < 0)
		{
			score = 0;
		}
		lostCount++;
		// Holds the current cue for 30 frames, which also delays the next new-piece cue, since
		// that one needs effectType -1.
		effectTimer = 30;
	}

	/**
	 * Picks the hand-over cue: treatment gives 6, recovery gives 1, and a hand-over while the
	 * previous cue (1 or 6) is still set gives 5. The cue lasts 10 frames.
	 */
	private void cueHandOverSound(boolean treatment)
	{
		MainCanvas.stopSound();
		effectIndex = -1;
		if ((effectType == 6) || (effectType == 1))
		{
			effectType = 5;
		} else
		{
			if (treatment)
			{
				effectType = 6;
			} else
			{
				effectType = 1;
			}
		}
		effectTimer = 10;
	}

	/**
	 * Keys that can be buffered for the nurse: the six lane keys, 2, * and #.
	 */
	private static boolean isActionKey(int key)
	{
		return isBedOrBinKey(key) || key == Canvas.KEY_STAR || key == Canvas.KEY_POUND;
	}

	/**
	 * The six lane keys plus 2.
	 */
	public static boolean isBedOrBinKey(int key)
	{
		return key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3 || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6 || key == Canvas.KEY_NUM7 || key == Canvas.KEY_NUM9 || key == Canvas.KEY_NUM2;
	}

	/**
	 * Resets everything for a stage from its tier: thresholds, clock, carts, queue size, delay,
	 * nurse, piece pool, lanes, opening message, challenge level, miss limit and statistics.
	 * Anything left from the previous stage is discarded.
	 */
	private void loadLevel(LootTier tier)
	{

		// Tier thresholds are stored scaled by 3, so a tier value of 1000 gives 3000.
		scoreThresholds[0] = tier.firstThreshold * 3;
		scoreThresholds[1] = tier.secondThreshold * 3;
		scoreThresholds[2] = tier.thirdThreshold * 3;

		// Challenge stages keep whatever timeLimit was set before; phase 2 does not use the clock
		// to stop placements.
		if (stage <= 16)
			timeLimit = tier.timeLimitMs / 1000;

		// Both carts are emptied and then wait 10 and 90 frames before serving.
		while (!leftCart.isEmpty())
		{
			leftCart.poll();
		}
		while (!rightCart.isEmpty())
		{
			rightCart.poll();
		}
		leftCart.setCooldown(10);
		rightCart.setCooldown(90);

		// Stages 1 to 6 queue one waiting piece, 7 to 12 two, and later ones three.
		if (stage <= 6)
		{
			initQueue(1);
		} else if (stage <= 12)
		{
			initQueue(2);
		} else
		{
			initQueue(3);
		}

		setDelay(tier.spawnDelay);

		// The nurse starts at the rest spot in state 1 with empty hands.
		nurse.x = Actor.homeX;
		nurse.y = Actor.homeY;
		nurse.atAim = false;
		nurse.slot = SLOT_REST;
		nurse.dropLeftItem();
		nurse.dropRightItem();
		nurse.state = 1;
		nurse.animFrame = 1;
		nurse.choosingBed = false;

		// Pieces start just below the screen, so none counts as on-screen.
		for (int i = 0; i < pieces.length; i++)
		{
			pieces[i].state = Piece.SPAWNED;
			pieces[i].lane = -1;
			pieces[i].x = GameController.screenWidth / 2 - 3;
			pieces[i].y = GameController.screenHeight - 28 + 50;
		}

		// Lanes with a bed type of 1 or more are used. In phase 1, laneOption swaps bed types 2
		// and 3 (2 makes a piece tick faster, 3 makes it move slower).
		for (int i = 0; i < lanes.length; i++)
		{
			lanes[i].occupant = -1;
			lanes[i].lastKind = -1;
			lanes[i].streak = 1;
			lanes[i].streakCounted = false;
			lanes[i].hasLeftover = false;
			if (tier.bedTypes[i] >= 1)
			{
				lanes[i].inUse = true;
				lanes[i].bedType = tier.bedTypes[i];
				if (phase == 1)
				{
					if (lanes[i].bedType == 3 && laneOption == 2)
					{
						lanes[i].bedType = 2;
					} else
					{
						if (lanes[i].bedType == 2 && laneOption == 1)
						{
							lanes[i].bedType = 3;
						}
					}
				}
			} else
			{
				lanes[i].inUse = false;
			}
		}
		// The stage 4 tutorial needs leftovers already in lanes 2 and 5 to teach collecting them.
		if ((stage == 4) && (difficulty == 1))
		{
			lanes[2].hasLeftover = true;
			lanes[5].hasLeftover = true;
		}

		// Each difficulty step above 1 raises the thresholds by 10% and shortens the delay by 10
		// frames: 3000 at difficulty 2 becomes 3000 + 300 × 2 = 3600.
		if (difficulty >= 2)
		{
			for (int i = 0; i < scoreThresholds.length; i++)
			{
				scoreThresholds[i] += scoreThresholds[i] / 10 * difficulty;
			}
			setDelay(tier.spawnDelay - 10 * difficulty);
		}

		// Opening tutorial step for each tutorial stage; update pauses on it on the first frame.
		if (stage == 1)
		{
			guideStep = 0;
		}
		if (stage == 2)
		{
			guideStep = 22;
		}
		if (stage == 3)
		{
			guideStep = 24;
		}
		if (stage == 4)
		{
			guideStep = 25;
		}
		if (stage == 5)
		{
			guideStep = 29;
		}
		if (stage == 9)
		{
			guideStep = 32;
		}
		if (stage == 13)
		{
			guideStep = 35;
		}

		challengeLevel = 0;

		// Each higher challenge stage overrides the one before: 303 allows 10 misses from level 0,
		// 304 allows 7 from level 2, 305 5 from 4, 306 3 from 6, and 307 (and 500) 1 from 8.
		if (stage >= 303)
		{
			missLimit = 10;
		}
		if (stage >= 304)
		{
			challengeLevel = 2;
			missLimit = 7;
		}
		if (stage >= 305)
		{
			challengeLevel = 4;
			missLimit = 5;
		}
		if (stage >= 306)
		{
			challengeLevel = 6;
			missLimit = 3;
		}
		if (stage >= 307)
		{
			challengeLevel = 8;
			missLimit = 1;
		}
		if (stage < 303)
		{
			missLimit = -1;
		}

		// Stage 500 picks one of four variants from shakeX % 4: level 0, 4, 8 or 12, with a limit
		// of 150, 195, 240 or 300 seconds.
		if (stage == 500)
		{
			challengeLevel = 0;
			timeLimit = bonusRoundTimes[0] / 1000;
			if (shakeX % 4 == 1)
			{
				challengeLevel = 4;
				timeLimit = bonusRoundTimes[1] / 1000;
			}
			if (shakeX % 4 == 2)
			{
				challengeLevel = 8;
				timeLimit = bonusRoundTimes[2] / 1000;
			}
			if (shakeX % 4 == 3)
			{
				challengeLevel = 12;
				timeLimit = bonusRoundTimes[3] / 1000;
			}
		}
		// Level increases in update are counted from this starting level.
		levelShown = challengeLevel;
		challengeStartLevel = challengeLevel;
		baseScoreTotal = 0;
		bonusScoreTotal = 0;
		markerX[1] = -100;
		markerX[2] = -100;
		markerX[3] = -100;
		// Rewards start again from their first choice, with no aid points.
		plainWildcardNext = true;
		wildcardDue = 0;
		healItemNext = true;
		aidPoints = 0;

		// The right cart's templates go back to the four standard items, starting at the first.
		Item[] templates =
		{
			TYPE_5, TYPE_6, TYPE_7, TYPE_8
		};
		rightCart.templates = templates;
		rightCart.nextTemplate = 0;

		optionCursor = 1;
		completeCombo = 0;
		leftoverCombo = 0;
		checkInCombo = 0;
		popupShowsAll = false;
		clearWait = 0;
		startTime = MainCanvas.getPlayTime();
		// Right after the restart this gives the full limit.
		timeLeft = timeLimit - (MainCanvas.getPlayTime() - startTime) / 1000;

		completedCount = 0;
		lostCount = 0;
		comboPoints = 0;
		healthSum = 0;
		activeTime = 0;

		for (int i = 0; i < pieceStats.length; i++)
		{
			pieceStats[i] = 0;
		}

		// Clearing forceFinish lets spawning start again after a forced end.
		activeFrames = 0;
		hasFreeSlot = false;
		forceFinish = false;

		System.gc();
	}

	/**
	 * Restarts the stage clock alone, with the same limit rules as loadLevel.
	 */
	private void resetTimer(LootTier tier)
	{
		if (stage <= 16)
			timeLimit = tier.timeLimitMs / 1000;

		if (stage == 500)
		{
			timeLimit = bonusRoundTimes[0] / 1000;
			if (shakeX % 4 == 1)
				timeLimit = bonusRoundTimes[1] / 1000;
			if (shakeX % 4 == 2)
				timeLimit = bonusRoundTimes[2] / 1000;
			if (shakeX % 4 == 3)
				timeLimit = bonusRoundTimes[3] / 1000;
		}
		// Starting now means timeLeft equals the limit.
		startTime = MainCanvas.getPlayTime();
		timeLeft = timeLimit - (MainCanvas.getPlayTime() - startTime) / 1000;
	}

	// Phase 3 steps through a fixed sequence instead of rolling randomly.
	private static void rollPiece(int idx, LootTier tier)
	{

		// Weight 0 to 99 picks the piece type and shapes its setup values.
		int weight = 0;

		if (phase != 3)
		{
			weight = Math.abs(random.nextInt() % 100);
		} else
		{

			if (!first)
			{
				first = true;
				weight = lastWeight % 100;
			} else
			{
				// With lastWeight starting at 0 the sequence is 17, 34, 51, 68, 85, 2, ...
				weight = (lastWeight + 17) % 100;
			}
			lastWeight = weight;
		}

		// Cumulative bounds per type id: the first type whose bound is above the weight is chosen.
		// A weight at or above the last bound sets up nothing, and stage 500 always uses tier C.
		int[] w = tier.cumulativeChances;
		if (stage == 500)
		{
			w = LootTier.tierC.cumulativeChances;
		}

		if (weight < w[Piece.typeIds[0]])
		{
			// The four setup values depend on weight with integer division. Weight 30 here gives
			// 99-10=89, 69-10=59, 20+0=20 and 18-0=18.
			pieces[idx].setup(Piece.typeIds[0], 99 - weight / 3, 69 - weight / 3, 20 + weight / 3 / 15, 18 - weight / 3 / 20);
		} else if (weight < w[Piece.typeIds[1]])
		{
			pieces[idx].setup(Piece.typeIds[1], 50 + weight / 3, 30, 15 - weight / 3 / 10, 50);
		} else if (weight < w[Piece.typeIds[2]])
		{
			pieces[idx].setup(Piece.typeIds[2], 69 + weight / 3, 80 + weight / 3 / 2, 30 + weight / 3 / 10, 4 + weight / 3 / 20);
		} else if (weight < w[Piece.typeIds[3]])
		{
			pieces[idx].setup(Piece.typeIds[3], 40 + weight / 3 * 2, 30 + weight / 3 * 2, 15 - weight / 3 / 10, 15 - weight / 3 / 10);
		} else if (weight < w[Piece.typeIds[4]])
		{
			pieces[idx].setup(Piece.typeIds[4], 20 + weight / 3 * 4, 30 + weight / 3, 25 - weight / 3 / 5, 15 - weight / 3 / 10);
		} else if (weight < w[Piece.typeIds[5]])
		{
			pieces[idx].setup(Piece.typeIds[5], 40 + weight / 3 * 2, 40 + weight / 3 / 7 * 5, 50 - weight / 3, 40 - weight / 3);
		} else if (weight < w[Piece.typeIds[6]])
		{
			pieces[idx].setup(Piece.typeIds[6], 90 + weight / 3, 20 + weight / 3, 10 - weight / 15, 25 - weight / 3 / 10);
		} else if (weight < w[Piece.typeIds[7]])
		{
			pieces[idx].setup(Piece.typeIds[7], 60 + weight / 1, 70 + weight / 3, 30 - weight / 7, 8 - weight / 15);
		} else if (weight < w[Piece.typeIds[8]])
		{
			pieces[idx].setup(Piece.typeIds[8], 30 + weight / 10 * 7, 3 + weight / 10 * 7, 12 - weight / 50, 12 - weight / 50);
		} else if (weight < w[Piece.typeIds[9]])
		{
			pieces[idx].setup(Piece.typeIds[9], 70 + weight / 10, 20 + weight / 10, 40 - weight / 4, 37 - weight / 4);
		} else if (weight < w[Piece.typeIds[10]])
		{
			pieces[idx].setup(Piece.typeIds[10], 30 + weight / 10 * 7, 3 + weight / 10 * 7, 12 - weight / 50, 12 - weight / 50);
		} else if (weight < w[Piece.typeIds[11]])
		{
			pieces[idx].setup(Piece.typeIds[11], 30 + weight / 10 * 7, 3 + weight / 10 * 7, 12 - weight / 50, 12 - weight / 50);
		}
	}

	/**
	 * A piece that may be auto-placed: active and in no lane or queue.
	 */
	private static boolean isFreePiece(Piece piece)
	{
		return piece.state == Piece.ACTIVE && piece.lane == -1;
	}

	/**
	 * Drops the image references so the memory can be freed, including the shared sprite sheet.
	 * loadImages has to run again before paint.
	 */
	public final void releaseImages()
	{

		backdrop = null;
		nurseImage = null;
		leftCartImage = null;
		rightCartImage = null;
		floorImages[0] = null;
		wallTopImages[0] = null;
		wallImages[0] = null;
		patientImages[0] = null;
		patientImages[1] = null;
		patientImages[2] = null;
		patientImages[3] = null;
		patientImages[4] = null;
		patientImages[5] = null;
		patientImages[6] = null;
		patientImages[7] = null;
		patientImages[8] = null;
		patientImages[9] = null;
		patientImages[10] = null;
		patientImages[11] = null;

		clockImage = null;
		needPipImage = null;
		leftoverImage = null;
		streakImage = null;
		backgroundImage2 = null;
		bubbleImages[0] = null;
		bubbleImages[1] = null;
		bubbleImages[2] = null;
		faceImages[0] = null;
		faceImages[1] = null;
		faceImages[2] = null;
		faceImages[3] = null;
		faceImages[4] = null;
		faceImages[5] = null;
		faceImages[6] = null;
		faceImages[7] = null;
		faceFrameImage = null;
		patienceBarImage = null;
		cursorImage = null;
		frameImage = null;
		itemImages[0] = null;
		itemImages[1] = null;
		itemImages[2] = null;
		itemImages[3] = null;
		itemImages[4] = null;
		itemImages[5] = null;
		itemImages[6] = null;
		itemImages[7] = null;
		itemImages[8] = null;
		itemImages[9] = null;
		itemImages[10] = null;
		itemImages[11] = null;
		itemImages[12] = null;
		itemImages[13] = null;
		itemImages[14] = null;
		itemImages[15] = null;
		itemImages[16] = null;
		itemImages[17] = null;
		itemImages[18] = null;
		itemImages[19] = null;
		itemImages[20] = null;
		bedImages[0] = null;
		bedImages[1] = null;
		bedImages[2] = null;
		GameController.spriteSheet = null;
	}

	// Loads one batch of images per loading step; returns -1 on failure.
	public final byte loadImages(int loadState)
	{

		// Each loading step loads only its own batch; steps not listed load nothing and still
		// report success.
		try
		{
			if (loadState == 3)
			{

				backdrop = Draw.loadImage("/b0");
				nurseImage = Draw.loadImage("/d1");
				leftCartImage = Draw.loadImage("/b4");
				rightCartImage = Draw.loadImage("/bj");
			}
			if (loadState == 4)
			{

				wallImages[0] = Draw.loadImage("/b8");
				wallTopImages[0] = Draw.loadImage("/bd");
				floorImages[0] = Draw.loadImage("/b3");
			}
			if (loadState == 6)
			{

				patientImages[0] = Draw.loadImage("/p5");
				// Entries 1 and 2 take whatever entry 9 holds at this point; step 8 sets entry 9.
				patientImages[1] = patientImages[9];
				patientImages[2] = patientImages[9];
				patientImages[3] = Draw.loadImage("/p3");
			}
			if (loadState == 7)
			{

				patientImages[4] = patientImages[9];
				patientImages[5] = Draw.loadImage("/p4");
				patientImages[6] = Draw.loadImage("/p1");
				patientImages[7] = Draw.loadImage("/pc");
			}
			if (loadState == 8)
			{

				patientImages[9] = Draw.loadImage("/pa");
				patientImages[8] = patientImages[9];
				patientImages[10] = Draw.loadImage("/p6");
			}
			if (loadState == 9)
			{

				patientImages[11] = Draw.loadImage("/p7");
				clockImage = Draw.loadImage("/h5");
				needPipImage = Draw.loadImage("/h4");
				leftoverImage = Draw.loadImage("/b5");
				streakImage = Draw.loadImage("/s1");
			}
			if (loadState == 11)
			{

				backgroundImage2 = Draw.loadImage("/b2");
				bubbleImages[0] = Draw.loadImage("/h1");
				bubbleImages[1] = Draw.loadImage("/h7");
				bubbleImages[2] = Draw.loadImage("/h8");
			}
			if (loadState == 16)
			{

				faceImages[0] = Draw.loadImage("/f1");
				faceImages[1] = Draw.loadImage("/f2");
				faceImages[2] = Draw.loadImage("/f3");
				faceImages[3] = Draw.loadImage("/f4");
			}
			if (loadState == 17)
			{

				faceImages[4] = Draw.loadImage("/f5");
				faceImages[5] = Draw.loadImage("/f6");
				faceImages[6] = Draw.loadImage("/f7");
				faceImages[7] = Draw.loadImage("/f8");
			}
			if (loadState == 18)
			{

				faceFrameImage = Draw.loadImage("/h2");
				patienceBarImage = Draw.loadImage("/h3");
				cursorImage = Draw.loadImage("/h6");
				frameImage = Draw.loadImage("/k0");
			}
			if (loadState == 24)
			{

				itemImages[0] = Draw.loadImage("/i2");
				itemImages[1] = Draw.loadImage("/i4");
				itemImages[2] = Draw.loadImage("/i3");
				itemImages[3] = Draw.loadImage("/i1");
			}
			if (loadState == 25)
			{

				itemImages[4] = Draw.loadImage("/i0");
				itemImages[5] = Draw.loadImage("/k2");
				itemImages[6] = Draw.loadImage("/k5");
				itemImages[7] = Draw.loadImage("/k4");
			}
			if (loadState == 26)
			{

				itemImages[8] = Draw.loadImage("/k3");
				itemImages[9] = Draw.loadImage("/j4");
				itemImages[10] = Draw.loadImage("/j5");
				itemImages[11] = Draw.loadImage("/j6");
				itemImages[12] = Draw.loadImage("/j2");
				itemImages[13] = Draw.loadImage("/j1");
				itemImages[14] = Draw.loadImage("/k1");
				itemImages[15] = Draw.loadImage("/k7");
				itemImages[16] = Draw.loadImage("/k6");
				itemImages[17] = Draw.loadImage("/k8");
				itemImages[18] = Draw.loadImage("/j3");
				itemImages[19] = Draw.loadImage("/j7");
				itemImages[20] = Draw.loadImage("/j0");
			}
			if (loadState == 27)
			{

				bedImages[0] = Draw.loadImage("/b1");
				bedImages[1] = Draw.loadImage("/b7");
				bedImages[2] = Draw.loadImage("/b6");
			}
		} catch (Exception e)
		{
			return -1;
		}
		// The sprite sheet is loaded on its own step, with its own failure return.
		if (loadState == 28)
		{
			try
			{
				GameController.spriteSheet = Draw.loadImage("/n2");
			} catch (Exception e)
			{
				return -1;
			}
		}
		return 0;
	}

    /**
     * Draws the play scene (HUD, floor, beds, pieces, nurse, carts, status icons and popups), then
     * the result, summary, credits or intro screens on top, as the state fields say. Some
     * countdowns (check-in timers, popup timers) advance here, once per paint.
     */
    public final void paint(Graphics g) {
        // The play scene also stays behind the intro and result panels and the summary, but not
        // behind the credits.
        if ((inPlay || (nextStageAnim == -1 && resultAnim == -1 &&
                (resultStep == 1 || resultStep == 3) && endingStep == -1) || allClearStep != -1) && allClearStep != 1) {
            // The layout is built for 176 pixels of height, so on taller screens the extra band at
            // the top is filled with a flat colour.
            if (GameController.screenHeight > 176) {
                g.setColor(0x00C5A886);
                Draw.fillRect(g, 0, 0, GameController.screenWidth, GameController.screenHeight-176);
            }
            int column = 0;
            // Wall tiles every 30 pixels from x = -2. Columns 0 and 5 show the left part of the
            // wall image, and the inner columns show the part 30 pixels further in.
            for (int x = 0-2; x < GameController.screenWidth; x += 30) {
                g.setClip(0 + x, 0+(Lane.laneY[0] - 58)+13, 30, 47);
                if (column != 0 && column != 5) {
                    g.drawImage(this.wallImages[0], 0 + x - 30, 0+(Lane.laneY[0] - 58)+13, 20);
                } else {
                    g.drawImage(this.wallImages[0], 0 + x, 0+(Lane.laneY[0] - 58)+13, 20);
                }
                column++;
            }
            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            for (int x = 0; x < GameController.screenWidth; x += 16) {
                g.drawImage(this.wallTopImages[0], x, (0+(Lane.laneY[0] - 58)), 20);
            }
            g.drawImage(this.backdrop, (GameController.screenWidth - 23) / 2, Lane.laneY[0] - 17, 20);
            // A HUD frame from the sprite sheet, drawn in every phase except 3.
            if (phase != 3) {
                g.setClip(GameController.screenWidth/2+LEFT_X, 0, 57, 15);
                g.drawImage(GameController.spriteSheet, GameController.screenWidth/2+LEFT_X-37, -43, 20);
            }
            // The medal icon shows the best threshold reached; the top one also needs no misses.
            if (phase == 1) {
                drawProgressBar(g);
                if (score >= this.scoreThresholds[2] && missCount == 0) {
                    g.setClip(GameController.screenWidth/2+MEDAL_X, 1, 11, 10);
                    g.drawImage(GameController.spriteSheet,GameController.screenWidth/2+MEDAL_X-181, -42, 20);
                } else if (score >= this.scoreThresholds[1]) {
                    g.setClip(GameController.screenWidth/2+MEDAL_X, 1, 11, 10);
                    g.drawImage(GameController.spriteSheet,GameController.screenWidth/2+MEDAL_X-161, -42, 20);
                } else if (score >= this.scoreThresholds[0]) {
                    g.setClip(GameController.screenWidth/2+MEDAL_X, 1, 11, 10);
                    g.drawImage(GameController.spriteSheet,GameController.screenWidth/2+MEDAL_X-127, -42, 20);
                }
            } else if (phase == 2) {
                drawProgressBar(g);
            }
            g.setClip(GameController.screenWidth/2-19, 0, 37, 31);
            g.drawImage(GameController.spriteSheet,GameController.screenWidth/2-19, -48, 20);

            // Wider screens push the score label right by a quarter of their extra width: 16
            // pixels at 240 wide.
            int widthShift = (GameController.screenWidth-176)/4;

            g.setClip(GameController.screenWidth/2+SCORE_LABEL_X+widthShift, 0, 26, 5);
            g.drawImage(GameController.spriteSheet, GameController.screenWidth/2+SCORE_LABEL_X+widthShift, -43, 20);
            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            // Held items appear in the HUD, with per-type offsets so that differently sized
            // sprites line up.
            int increase = 0;
            int increase2 = 0;
            if (nurse.leftItem != null) {
                if (nurse.leftItem.type == 4) {
                    increase = 3;
                }
                if (nurse.leftItem.type == 10) {
                    increase2 = -1;
                }
                if (nurse.leftItem.type == 17) {
                    increase = 2;
                }
                if (nurse.leftItem.type == 8) {
                    increase = 2;
                }
                if (nurse.leftItem.type == 16) {
                    increase = -2;
                }
                g.drawImage(itemImages[nurse.leftItem.type], GameController.screenWidth/2 - 16+increase, 16+increase2, 20);
            }
            if (nurse.rightItem != null) {
                increase = 0;
                increase2 = 0;
                if (nurse.rightItem.type == 4) {
                    increase = 3;
                }
                if (nurse.rightItem.type == 10) {
                    increase2 = -1;
                }
                if (nurse.rightItem.type == 17) {
                    increase = 2;
                }
                if (nurse.rightItem.type == 8) {
                    increase = 2;
                }
                if (nurse.rightItem.type == 16) {
                    increase = -2;
                }
                g.drawImage(itemImages[nurse.rightItem.type], GameController.screenWidth/2 + 0+increase, 16+increase2, 20);
            }
            g.setColor(0x00A5A6FF);

            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            // Floor area below the wall.
            Draw.fillRect(g, 0, Lane.laneY[0] - 58 + 60-GameEngine.spareCounter, GameController.screenWidth, GameController.screenHeight - (Lane.laneY[0] - 58 - 60)+GameEngine.spareCounter);
            int temp = 0;
            increase2 = 0;
            // Floor tiles form a fixed pattern per stage. A tile is drawn only between lane 0 and
            // lane 3, when (stage-based seed + column + row) modulo 10 is 2, 5 or 7; those pick
            // rows 2, 1 and 3 of the floor image, and all other values leave the plain fill.
            for (int x = 0; x < GameController.screenWidth; x += 16) {
                increase = 307 - stage;
                if (stage <= 16) {
                    increase = stage;
                }
                temp += 3;
                increase2++;
                if ((x < Lane.laneX[0] + 20 || x > Lane.laneX[3] - 20)) {
                    continue;
                }
                for (int y = 4 + (Lane.laneY[0] - 58) + 60; y < GameController.screenHeight; y += 16) {
                    increase += 7;
                    increase2 += 2;
                    int type = increase+temp+increase2;
                    type %= 10;
                    if ((type == 2 || type == 5 || type == 7)) {
                           if (type == 5) type=1;
                           if (type == 7) type=3;
                        g.setClip(x, y, 16, 16);
                        g.drawImage(this.floorImages[0], x, y - type * 16, 20);
                    }
                }
            }
            int digitsWidth = 0;

            if (phase == 1 || phase == 3) {
                // 剩余时间（分:秒）
                int[] number = null;
                // Seconds always show two digits, and minutes at least one. With 75 seconds left
                // the clock shows 1:15.
                if (timeLeft % 60 == 0) {
                    number = new int[]{0, 0};
                } else if (timeLeft % 60 < 10) {
                    number = new int[]{0, (int) timeLeft % 60};
                } else {
                    number = SpriteRegions.toDigits(timeLeft % 60);
                }
               int alarm = 0;
                // In the last ten seconds the clock blinks, switching to the alarm digits on
                // ticker frames 1 and 2, and stays in them at 0. Normal digits are the alarm digit
                // index plus 10.
                if ((timeLeft <= 10 && this.tickerCount < 3) || timeLeft <= 0) {
                    alarm = 1;
                }
                // Digits are drawn from right to left, moving left by each sprite's width plus 2.
                for (int x = number.length - 1; x > -1; x--) {
                    if(alarm == 0) number[x] += 10;
                    int[] sprite = SpriteRegions.timerDigitRegion(number[x]);
                    drawClippedImage(g, sprite, TIMER_X+3 - digitsWidth, 4, GameController.spriteSheet);
                    digitsWidth += 2 + sprite[2];
                }
                digitsWidth += 1 + SpriteRegions.timerColon[2];
                temp = digitsWidth;
                number = null;
                if (timeLeft / 60 == 0) {
                    number = new int[]{0};
                } else {
                    number = SpriteRegions.toDigits(timeLeft / 60);
                }
                for (int x = number.length - 1; x > -1; x--) {
                    if(alarm == 0) number[x] += 10;
                    int[] sprite = SpriteRegions.timerDigitRegion(number[x]);
                    drawClippedImage(g, sprite, TIMER_X+1-temp, 4, GameController.spriteSheet);
                    temp += 2 + sprite[2];
                }
                // The colon is drawn separately only in the alarm variant.
                if (alarm == 1) {
                    g.setClip(COLON_X, 5, 3, 5);
                    g.drawImage(GameController.spriteSheet,COLON_X - 60-3, -9, 20);
                }
            } else if (phase == 2) {
                g.setClip(COLON_X, 5, 3, 5);
                g.drawImage(GameController.spriteSheet,COLON_X - 60, -9, 20);
                // Phase 2 shows the challenge level in place of the clock.
                scoreLevel = score/3000;
                int[] numbers = SpriteRegions.toDigits(this.levelShown);
                digitsWidth = 0;
                for (int x = numbers.length - 1; x > -1; x--) {
                    int[] sprite = SpriteRegions.scoreDigitRegion(numbers[x]);
                    drawClippedImage(g, sprite, (TIMER_X+3-digitsWidth), 4, GameController.spriteSheet);
                    digitsWidth += sprite[2];
                }
            }
            //分数
            increase2 = 0;
            // The score is drawn right to left from SCORE_X, moving left by each digit's width.
            int[] numbers = SpriteRegions.toDigits(score);
           for (int x = numbers.length - 1; x > -1; x--) {
                int[] sprite = SpriteRegions.scoreDigitRegion(numbers[x]);
                drawClippedImage(g, sprite, SCORE_X-increase2, 6, GameController.spriteSheet);
                increase2 += sprite[2];
            }
            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            // Depth order: beds and pieces behind the nurse are drawn first, then the nurse with
            // its items, then everything in front.
            drawBeds(g, false);
            drawPieces(g, false, false);
            drawLostPieces(g, false);
            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            // Facing 4 while moving draws the items behind the nurse; facing 3 or state 1 draws
            // them in front; facings 2 and 1 show a single hand.
            if (nurse.facing == 4 && nurse.state != 1 && nurse.state != 5) {
                if(nurse.leftItem != null) g.drawImage(itemImages[nurse.leftItem.type], nurse.x - 4, nurse.y - 7, 20);
                if(nurse.rightItem != null) g.drawImage(itemImages[nurse.rightItem.type], nurse.x - 30, nurse.y - 7, 20);
            }
            drawClippedImage(g, SpriteRegions.nurseRegion(nurse), nurse.x - 21, nurse.y - 25, nurseImage);
            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            if ((nurse.facing == 3 || nurse.state == 1) && nurse.state != 5) {
                if (nurse.leftItem != null) {
                    increase = 0;
                    increase2 = 0;
                    if (nurse.leftItem.type == 4) {
                        increase = 3;
                    }
                    if (nurse.leftItem.type == 10) {
                        increase2 = -1;
                    }
                    if (nurse.leftItem.type == 17) {
                        increase = 2;
                    }
                    if (nurse.leftItem.type == 8) {
                        increase = 2;
                    }
                    if (nurse.leftItem.type == 16) {
                        increase = -2;
                    }
                    g.drawImage(itemImages[nurse.leftItem.type], (nurse.x - 30+increase), nurse.y - 7+increase2, 20);
                }
                if (nurse.rightItem != null) {
                    increase = 0;
                    increase2 = 0;
                    if (nurse.rightItem.type == 4) {
                        increase = 3;
                    }
                    if (nurse.rightItem.type == 10) {
                        increase2 = -1;
                    }
                    if (nurse.rightItem.type == 17) {
                        increase = 2;
                    }
                    if (nurse.rightItem.type == 8) {
                        increase = 2;
                    }
                    if (nurse.rightItem.type == 16) {
                        increase = -2;
                    }
                    g.drawImage(itemImages[nurse.rightItem.type], nurse.x - 10 + increase, nurse.y - 7+increase2, 20);
                }
            }
            if (nurse.facing == 2 && (nurse.state != 1 && nurse.state != 5)&& nurse.rightItem != null) {
                g.drawImage(itemImages[nurse.rightItem.type], nurse.x - 20, nurse.y - 7, 20);
            }
            if (nurse.facing == 1 && (nurse.state != 1 && nurse.state != 5) && nurse.leftItem != null) {
                g.drawImage(itemImages[nurse.leftItem.type], nurse.x - 10, nurse.y - 7, 20);
            }
            drawBeds(g, true);
            drawPieces(g, true, false);
            g.setClip(0, 0, GameController.screenWidth+20, GameController.screenHeight+20);
            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);

            drawCarts(g);
            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);

            // Status pass for each active piece in a lane or at the entrance: bubble and face,
            // plus the need icon once check-in has finished.
            for (int idx = 0; idx < pieces.length; idx++) {
                // Icons sit 6 pixels right for pieces on the left half and 1 pixel left for those
                // on the right half.
                int side = 6;
                if (pieces[idx].x > GameController.screenWidth / 2) {
                    side = -1;
                }
                if ((pieces[idx].state == Piece.ACTIVE && pieces[idx].lane <= 5 && pieces[idx].lane >= 0) || (pieces[idx].state == Piece.ACTIVE && pieces[idx].lane == 6)) {
                    drawPieceStatus(g, pieces[idx]);
                    increase2 = 0;
                    increase = 0;
                    if (pieces[idx].checkInTimer <= 0 && pieces[idx].state == Piece.ACTIVE && pieces[idx].lane <= 5 && pieces[idx].lane >= 0 && pieces[idx].checkedIn) {
                        // side 2 puts the need icon on the left of the piece, and other sides on
                        // the right. The per-type nudges line sprites up in the bubble.
                        if (pieces[idx].side == 2) {
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 3) {
                                increase2 = 1;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 0) {
                                increase2 = 1;
                                increase = -1;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 1) {
                                increase2 = 1;
                                increase = -1;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 4) {
                                increase2 = 2;
                                increase = 3;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 11) {
                                increase2 = 1;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 9) {
                                increase2 = 2;
                                increase = 1;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 10) {
                                increase2 = 1;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 18) {
                                increase2 = 3;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 13) {
                                increase2 = 1;
                                increase = 1;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 19) {
                                increase2 = 3;
                                increase = 1;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 12) {
                                increase2 = 2;
                                increase = 2;
                            }
                            g.drawImage(itemImages[pieces[idx].needs[pieces[idx].needIndex].type], pieces[idx].x + side - 10 - 3+increase, pieces[idx].y - 32 + increase2 + 0, 20);
                        } else {
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 2) {
                                increase = -2;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 3) {
                                increase2 = 1;
                                increase = -2;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 0) {
                                increase2 = 1;
                                increase = -1;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 1) {
                                increase2 = 1;
                                increase = -2;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 4) {
                                increase2 = 2;
                                increase = 1;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 11) {
                                increase2 = 1;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 9) {
                                increase2 = 2;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 10) {
                                increase2 = 1;
                                increase = -1;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 18) {
                                increase2 = 3;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 13) {
                                increase2 = 1;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 19) {
                                increase2 = 3;
                            }
                            if (pieces[idx].needs[pieces[idx].needIndex].type == 12) {
                                increase2 = 2;
                                increase = 1;
                            }
                            g.drawImage(itemImages[pieces[idx].needs[pieces[idx].needIndex].type], pieces[idx].x + side - 25+increase, pieces[idx].y - 32 + increase2 + 0, 20);
                        }
                    } else if (pieces[idx].state == Piece.ACTIVE && pieces[idx].lane <= 5 && pieces[idx].lane >= 0 && pieces[idx].checkedIn) {
                            // The check-in countdown runs here, once per paint. In phase 1 with no
                            // time left it runs twice as fast, so the stage can end.
                            pieces[idx].checkInTimer--;
                            if (phase == 1 && timeLeft <= 0) {
                                pieces[idx].checkInTimer--;
                            }
                        // When the countdown ends, visible is cleared and release() is called.
                        if (pieces[idx].checkInTimer <= 0) {
                            pieces[idx].checkInTimer = 0;
                            pieces[idx].visible = false;
                            pieces[idx].release();
                        }
                    }
                }
            }
            for (int idx = 0; idx < pieces.length; idx++) {
                increase = 0;
                increase2 = 6;
                if (pieces[idx].x > GameController.screenWidth / 2) {
                    increase2 = -1;
                }

                if ((pieces[idx].state == Piece.ACTIVE && pieces[idx].lane <= 5 && pieces[idx].lane >= 0) || (pieces[idx].state == Piece.ACTIVE && pieces[idx].lane == 6)) {
                    if (pieces[idx].side == 2 && (pieces[idx].state == Piece.ACTIVE && pieces[idx].lane <= 5 && pieces[idx].lane >= 0)) {
                        // The patience bar is 5 pixels wide, patience/7 pixels tall and anchored
                        // to the bottom of a 15-pixel space. Patience 70 shows 10 pixels starting
                        // 5 pixels down.
                        g.setClip(pieces[idx].x - 21 + increase2 - 0, pieces[idx].y - 27 + (15 - pieces[idx].patience / 7) + 0, 5, pieces[idx].patience / 7);
                        g.drawImage(this.patienceBarImage, pieces[idx].x - 21 + increase2 - 0, pieces[idx].y - 27 + 0, 20);
                    } else if (pieces[idx].side == 1 && (pieces[idx].state == Piece.ACTIVE && pieces[idx].lane <= 5 && pieces[idx].lane >= 0)) {
                        g.setClip(pieces[idx].x - 9 + increase2 - 0, pieces[idx].y - 27 + (15 - pieces[idx].patience / 7) + 0, 5, pieces[idx].patience / 7);
                        g.drawImage(this.patienceBarImage, pieces[idx].x - 9 + increase2 - 0, pieces[idx].y - 27 + 0, 20);
                    } else if (pieces[idx].state == Piece.ACTIVE && pieces[idx].lane == 6) {
                        g.setClip(pieces[idx].x - 21 + 12 + 5 + increase2 - 0 - 0, pieces[idx].y - 27 + 16 + (15 - pieces[idx].patience / 7) + 0, 5, pieces[idx].patience / 7);
                        g.drawImage(this.patienceBarImage, pieces[idx].x - 21 + 12 + 5 + increase2 - 0 - 0, pieces[idx].y - 27 + 16 + 0, 20);
                    }
                }
                // While a bed is being chosen, a cursor bobs over the next queued piece: 1 to 3
                // pixels on ticker frames 1 to 3 and 2 on frame 4.
                if (!isQueueEmpty() && pieces[idx].index == nextPieceIndex() && nurse.choosingBed) {
                    g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                    increase = 0;
                    if (pieces[idx].type == 5 || pieces[idx].type == 3) {
                        increase = 3;
                    }
                    if (pieces[idx].type == 0 || pieces[idx].type == 6) {
                        increase = 2;
                    }
                    if (pieces[idx].type == 8 || pieces[idx].type == 10 || pieces[idx].type == 11 || pieces[idx].type == 7) {
                        increase = 1;
                    }
                    if (this.tickerCount<=3) {
                    g.drawImage(this.cursorImage, (pieces[idx].x - 22) + increase, pieces[idx].y - 16 - this.tickerCount, 20);
                    } else {
                    g.drawImage(this.cursorImage, (pieces[idx].x - 22) + increase, pieces[idx].y - 16 - this.tickerCount/2, 20);
                    }
                }
            }

            drawLostPieces(g, true);

            // Combo badge: the ones digit (2 to 6) of the code is the combo and the tens digit the
            // icon: 0 means completion, 2 leftovers, 3 check-in, 4 streak. The badge rises 1 pixel
            // per frame.
            markerTimer[3]--;
            if (markerTimer[3] >= 1) {
                markerY[3]--;
                int type = -1;
                if (this.markerType[3] == 2 || this.markerType[3] == 12 || this.markerType[3] == 22 || this.markerType[3] == 32 || this.markerType[3] == 42) {
                    type=0;
                }
                if (this.markerType[3] == 3 || this.markerType[3] == 13 || this.markerType[3] == 23 || this.markerType[3] == 33 || this.markerType[3] == 43) {
                    type=1;
                }
                if (this.markerType[3] == 4 || this.markerType[3] == 14 || this.markerType[3] == 24 || this.markerType[3] == 34 || this.markerType[3] == 44) {
                    type=2;
                }
                if (this.markerType[3] == 5 || this.markerType[3] == 15 || this.markerType[3] == 25 || this.markerType[3] == 35 || this.markerType[3] == 45) {
                    type=3;
                }
                if (this.markerType[3] == 6 || this.markerType[3] == 16 || this.markerType[3] == 26 || this.markerType[3] == 36 || this.markerType[3] == 46) {
                    type=4;
                }
                if (this.markerType[3] == 2 || this.markerType[3] == 3 || this.markerType[3] == 4 || this.markerType[3] == 5|| this.markerType[3] == 6) {
                    g.setClip(markerX[3] - 10, markerY[3], 9, 9);
                    g.drawImage(leftCartImage, markerX[3] - 10 - 2, markerY[3] - 1, 20);
                }
                if (this.markerType[3] == 22 || this.markerType[3] == 23 || this.markerType[3] == 24 || this.markerType[3] == 25|| this.markerType[3] == 26) {
                    g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                    g.drawImage(itemImages[20], markerX[3] - 10, markerY[3] - 4, 20);
                }
                if (this.markerType[3] == 32 || this.markerType[3] == 33 || this.markerType[3] == 34 || this.markerType[3] == 35|| this.markerType[3] == 36) {
                    g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                    g.drawImage(itemImages[0], markerX[3] - 11, markerY[3] - 4, 20);
                }
                if (this.markerType[3] == 42 || this.markerType[3] == 43 || this.markerType[3] == 44 || this.markerType[3] == 45|| this.markerType[3] == 46) {
                    g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                    g.drawImage(streakImage, markerX[3] - 10, markerY[3] - 4, 20);
                }
                // Two 8-pixel cells from the sprite sheet; the second cell shows the combo, with
                // values 2 to 4 on one sprite row and 5 to 6 on the row 10 pixels lower.
                g.setClip(markerX[3], markerY[3], 8, 10);
                g.drawImage(GameController.spriteSheet, markerX[3] - 80, markerY[3] - 58, 20);
                g.setClip(markerX[3]+8, markerY[3], 8, 10);
                if (type <=2) {
                    g.drawImage(GameController.spriteSheet, markerX[3] + 8 - 88 - (type * 8), markerY[3] - 58, 20);
                } else {
                    g.drawImage(GameController.spriteSheet, markerX[3] + 8 - 88 - ((type-3) * 8), markerY[3] - 68, 20);
                }
                }

            markerTimer[0]--;
            markerTimer[1]--;
            markerTimer[2]--;
            // Slot 1 rises 3 pixels a frame for its first 7 frames and 1 after that, and is drawn
            // while its timer is 4 or more. At 12 it starts slot 2 15 pixels below, and at 7 it
            // ends the badge.
            if (markerTimer[1] >= 4) {
                if(markerTimer[1] >= 13) markerY[1] -= 3;
                else markerY[1]--;
                markerY[3] -= 2;

                   drawClippedImage(g, SpriteRegions.popupPlus, markerX[1]-7, markerY[1], GameController.spriteSheet);
                   int digitX = -7+SpriteRegions.popupPlus[2];
               int[] digits = SpriteRegions.toDigits(Math.abs(markerType[1]));
               for (int x = 0; x < digits.length; x++) {
                   int[] sprite = SpriteRegions.popupDigitRegion(digits[x]);
                   drawClippedImage(g, sprite, (markerX[1] + digitX), markerY[1], GameController.spriteSheet);
                   digitX += sprite[2];
               }
               g.setClip(markerX[1]-16-5, markerY[1]+1, 9, 9);
               g.drawImage(leftCartImage, markerX[1] - 16-5 - 2, markerY[1] +1- 1, 20);
               if (markerTimer[1] == 12) {
                   markerTimer[2] = 20;
                   markerX[2] = markerX[1];
                   markerY[2] = markerY[1]+15;
               }
               if (markerTimer[1] == 7) {
                   markerTimer[3] = 0;
               }
            }
            // Slot 2, the health bonus, rises 1 pixel a frame beside a face icon.
            if (markerTimer[2] >= 4) {
                markerY[2]--;

                   drawClippedImage(g, SpriteRegions.popupPlus, markerX[2]-7, markerY[2], GameController.spriteSheet);
                   int digitX = -7+SpriteRegions.popupPlus[2];
               int[] digits = SpriteRegions.toDigits(Math.abs(markerType[2]));
               for (int x = 0; x < digits.length; x++) {
                   int[] sprite = SpriteRegions.popupDigitRegion(digits[x]);
                   drawClippedImage(g, sprite, (markerX[2] + digitX), markerY[2], GameController.spriteSheet);
                   digitX += (sprite[2]);
               }
                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
               g.drawImage(faceImages[0], (markerX[2] + 3) - 16-8, markerY[2] + 3 - 4, 20);
               }

            // Slot 0 draws only values of 13 or more, or of 0 or less, and positive ones only when
            // popupShowsAll or one of 200 to 600. Values of -400 or less are not drawn.
            if (markerTimer[0] >= 1 && (markerType[0] >= 13 || markerType[0] <= 0) && (markerType[0] <= 0 || popupShowsAll || (markerType[0] == 200) || (markerType[0] == 200) || (markerType[0] == 300) || (markerType[0] == 400) || (markerType[0] == 500)|| (markerType[0] == 600))) {
                markerY[0]--;
                if (markerType[0] > -400) {
                   boolean negative = false;
                   if (markerType[0] <= 0) {
                       drawClippedImage(g, SpriteRegions.popupMinus, markerX[0]-7, markerY[0], GameController.spriteSheet);
                       negative = true;
                   } else {
                       drawClippedImage(g, SpriteRegions.popupPlus, markerX[0]-7, markerY[0], GameController.spriteSheet);
                   }
                   int digitX = -7 + (negative ? SpriteRegions.popupMinus[2] : SpriteRegions.popupPlus[2]);
                   int[] digits = SpriteRegions.toDigits(Math.abs(markerType[0]));
                   for (int x = 0; x < digits.length; x++) {
                       int[] sprite = SpriteRegions.popupDigitRegion(digits[x]);
                       drawClippedImage(g, sprite, (markerX[0] + digitX), markerY[0], GameController.spriteSheet);
                       digitX += (sprite[2]);
                   }
                }
                }
            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            // Messages are drawn over the play scene while paused.
            if (gamePause && resultStep == 0) {
                drawPanel(g);
            }
        }
        if (!inPlay) {
            if (nextStageAnim == -1 && resultAnim == -1 && (resultStep == 1 || resultStep == 3) && endingStep == -1) {
                resetClip(g);
            }
            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            // The result and intro panels and the summary share one dialog frame.
            if ((nextStageAnim == -1 && resultAnim == -1 && (resultStep == 1 || resultStep == 3) && endingStep == -1) || allClearStep != -1) {
                drawDialog(g, 4);
                // the texts on the panel are black, as the glyphs of the bitmap font were
                g.setColor(0);
            }
            if (phase == 1 && nextStageAnim == -1 && resultAnim == -1 && (resultStep == 1) && endingStep == -1 && this.resultLine >= 6) {
                if (this.resultLineTimers[5] <= 5) {
                    if (this.clearRank == 2) {
                        g.setClip(GameController.screenWidth / 2 - 14, ((GameController.screenHeight < 208) ? 0 : 13)+110 + 3 + 2, 27, 22);
                        g.drawImage(GameController.spriteSheet, GameController.screenWidth / 2 - 14 - 167, ((GameController.screenHeight < 208) ? 0 : 13)+110 + 3 + 2 - 57, 20);
                    } else if (this.clearRank == 1) {
                        g.setClip(GameController.screenWidth / 2 - 14, ((GameController.screenHeight < 208) ? 0 : 13)+110 + 3 + 2, 27, 22);
                        g.drawImage(GameController.spriteSheet, GameController.screenWidth / 2 - 14 - 140, ((GameController.screenHeight < 208) ? 0 : 13)+110 + 3 + 2 - 57, 20);
                    } else if (this.clearRank == 0) {
                        g.setClip(GameController.screenWidth / 2 - 14, ((GameController.screenHeight < 208) ? 0 : 13)+110 + 3 + 2, 27, 22);
                        g.drawImage(GameController.spriteSheet, GameController.screenWidth / 2 - 14 - 113, ((GameController.screenHeight < 208) ? 0 : 13)+110 + 3 + 2 - 57, 20);
                    }
                }
            }
            // Stage results: title, base points, health bonus, remaining points (score minus
            // both), misses and score. Each line appears as resultLine passes it and counts up
            // through its timer.
            if ((resultStep == 1) && resultAnim == -1 && endingStep == -1 && allClearStep == -1
                    || ((resultStep == 1) && allClearStep == 0 && phase == 3)) {
                // 关卡结算统计
                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                g.setColor(0, 0, 0);
                char[] statText = null;
                // Phase 1 titles: final stage, stage cleared or stage failed. Phase 2 uses the
                // challenge name, gt(stage - 296), so stage 303 gives gt7.
                if (phase == 1) {
                    if (score >= this.scoreThresholds[0]) {
                        if (stage >= 16) {
                            statText = TextBundle.getText("gt14").toCharArray();
                        } else {
                         statText = new StringBuffer().append(TextBundle.getText("gt0")).append(" ").append(stage).append(" ").append(TextBundle.getText("gt15")).toString().toCharArray();
                        }
                    } else {
                     statText = new StringBuffer().append(TextBundle.getText("gt0")).append(" ").append(stage).append(" ").append(TextBundle.getText("gt22")).toString().toCharArray();
                    }
                } else if (phase == 2) {
                   statText = new StringBuffer().append(TextBundle.getText("gt"+(stage-296))).append(" ").append(TextBundle.getText("gt26")).toString().toCharArray();
                } else {
                   statText = new StringBuffer().append(TextBundle.getText("t01")).append(" ").append(TextBundle.getText("gt26")).toString().toCharArray();
                }
                if (statText != null) {
                    Draw.drawString(g, new String(statText), 0, ((GameController.screenHeight < 208) ? 0 : 13)+20 + 3, 1);
                }
                if (this.resultLine >= 1) {
                statText = new StringBuffer().append(TextBundle.getText("gt71")).append(": ").append(this.baseScoreTotal/this.resultLineTimers[0]).toString().toCharArray();
                GameController.drawChars(g, statText, 0, statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+30+5+1+3, 20);
                }
                if (this.resultLine >= 2) {
                statText = new StringBuffer().append(TextBundle.getText("gt72")).append(": ").append(this.bonusScoreTotal/this.resultLineTimers[1]).toString().toCharArray();
                GameController.drawChars(g, statText, 0, statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+40+5+1+3, 20);
                }
                if (this.resultLine >= 3) {
                statText = new StringBuffer().append(TextBundle.getText("gt73")).append(": ").append((score-(this.baseScoreTotal+this.bonusScoreTotal))/this.resultLineTimers[2]).toString().toCharArray();
                GameController.drawChars(g, statText, 0, statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+50+5+1+3, 20);
                }
                if (this.resultLine >= 4) {
                statText = new StringBuffer().append(TextBundle.getText("gt28")).append(": ").append(this.missCount).toString().toCharArray();
                GameController.drawChars(g, statText, 0, statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+60+5+1+3, 20);
                }
                if (this.resultLine >= 5) {
                Draw.drawString(g, new StringBuffer().append(TextBundle.getText("gt19")).append(": ").append(score/this.resultLineTimers[4]).toString(), 0, ((GameController.screenHeight < 208) ? 0 : 13)+80+3, 1);
                }
                if (this.resultLine >= 6 && phase == 1) {
                    int medalText = 0;
                    if (score >= this.scoreThresholds[2] && this.missCount == 0) {
                        medalText = 16;
                    } else if (score >= this.scoreThresholds[1]) {
                        medalText = 17;
                    } else if (score >= this.scoreThresholds[0]) {
                        medalText = 18;
                    }
                    if (medalText > 0) {
                        Draw.drawString(g, TextBundle.getText("gt"+medalText), 0, ((GameController.screenHeight < 208) ? 0 : 13)+100+3, 1);
                    }
               }
                // Separator lines every 9 pixels, the last piece cut to end 16 pixels from the
                // right edge.
                for (int x = 25; x < GameController.screenWidth - 16; x += 9) {
                int clipOffset = 0;
                   if (x + 9 >= GameController.screenWidth -16) {
                    clipOffset = GameController.screenWidth - 16 - x;
                }
                for (int y = 0; y < 2; y++) {
                g.setClip(x, ((GameController.screenHeight < 208) ? 0 : 13)+10 * (3 + 5 * y)+3-2, (9-clipOffset), 1);
                g.drawImage(GameController.spriteSheet, x - 102, ((GameController.screenHeight < 208) ? 0 : 13)+10 * (3 + 5 * y)+3-2-40, 20);
                }
                g.setClip(x, ((GameController.screenHeight < 208) ? 0 : 13)+150+3-2, (9-clipOffset), 1);
                g.drawImage(GameController.spriteSheet, x - 102, ((GameController.screenHeight < 208) ? 0 : 13)+150+3-2-40, 20);
            }
                if (this.resultLine >= 7 && phase == 1) {
                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                Draw.drawString(g, new StringBuffer().append(TextBundle.getText("gt21")).append(": ").append(this.totalScore/this.resultLineTimers[6]).toString(), 0, ((GameController.screenHeight < 208) ? 0 : 13)+150+3, 1);
                }
            }
            // All-clear summary (not drawn in phase 3): combo points, completed, lost, average
            // health, average active time, and the most and least completed kinds.
            if (allClearStep == 0 && phase != 3) {
                Draw.drawString(g, TextBundle.getText("gt74"), 0, ((GameController.screenHeight < 208) ? 0 : 13)+20 + 3, 1);
               for (int x = 25; x < GameController.screenWidth - 16; x += 9) {
                int clipOffset = 0;
                   if (x + 9 >= GameController.screenWidth -16) {
                    clipOffset = GameController.screenWidth - 16 - x;
                }
                for (int y = 0; y < 2; y++) {
                g.setClip(x, ((GameController.screenHeight < 208) ? 0 : 13)+10 * (4 + 8 * y)+3-2, (9-clipOffset), 1);
                g.drawImage(GameController.spriteSheet, x - 102, ((GameController.screenHeight < 208) ? 0 : 13)+10 * (4 + 8 * y)+3-2-40, 20);
                }
            }
                char[] statText;
                if (this.resultLine >= 1) {
                statText = new StringBuffer().append(TextBundle.getText("gt75")).append(": ").append(this.comboPoints/this.resultLineTimers[0]).toString().toCharArray();
                GameController.drawChars(g, statText, 0, statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+40+5+1+3, 20);
                }
               if (this.resultLine >= 2) {
                statText = new StringBuffer().append(TextBundle.getText("gt76")).append(": ").append(this.completedCount/this.resultLineTimers[1]).toString().toCharArray();
                GameController.drawChars(g, statText, 0, statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+50+5+1+3, 20);
                }
               if (this.resultLine >= 3) {
                statText = new StringBuffer().append(TextBundle.getText("gt77")).append(": ").append(this.lostCount).toString().toCharArray();
                GameController.drawChars(g, statText, 0, statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+60+5+1+3, 20);
                }
               if (this.resultLine >= 4) {
                   if (this.completedCount + this.lostCount > 0) {
                // Average health over completed and lost pieces, shown with a percent sign; with
                // none, 0% is shown.
                statText = new StringBuffer().append(TextBundle.getText("gt78")).append(": ").append(this.healthSum/(this.completedCount + this.lostCount)/this.resultLineTimers[2]).append("%").toString().toCharArray();
                GameController.drawChars(g, statText, 0, statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+70+5+1+3, 20);
                   } else {
                statText = new StringBuffer().append(TextBundle.getText("gt78")).append(": 0%").toString().toCharArray();
                GameController.drawChars(g, statText, 0, statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+70+5+1+3, 20);
                }
               }
                        // Average time as m:ss: an average of 75 shows 1:15 and 45 shows 0:45.
                        // With no pieces it shows 0:00.
                        if (this.resultLine >= 5) {
                            String secondsPad = "";
                            String zeroMinutes = "";
                            if (this.completedCount + this.lostCount > 0) {
                               if (this.activeTime/ (this.completedCount + this.lostCount) %60 <= 9)  {
                                   secondsPad = "0";
                                }
                               if (this.activeTime/ (this.completedCount + this.lostCount) < 60) {
                                   zeroMinutes = "0";
                               }
                            } else {
                                secondsPad = "0";
                                zeroMinutes = "0";
                            }

                            if (activeTime > 60 && (this.completedCount + this.lostCount) > 0) {
                statText = new StringBuffer().append(TextBundle.getText("gt79")).append(": ").append(this.activeTime/(this.completedCount + this.lostCount)/60).append(":").append(secondsPad).append("").append(this.activeTime/ (this.completedCount + this.lostCount) %60).toString().toCharArray();
                GameController.drawChars(g, statText, 0, statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+80+5+1+3, 20);
                            } else if (this.completedCount + this.lostCount > 0) {
                statText = new StringBuffer().append(TextBundle.getText("gt79")).append(": ").append(zeroMinutes).append(":").append(secondsPad).append("").append(this.activeTime/ (this.completedCount + this.lostCount) %60).toString().toCharArray();
                GameController.drawChars(g, statText, 0, statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+80+5+1+3, 20);
                            } else {
                statText = new StringBuffer().append(TextBundle.getText("gt79")).append(": ").append(secondsPad).append(":").append(secondsPad).append("").append(secondsPad).toString().toCharArray();
                GameController.drawChars(g, statText, 0, statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+80+5+1+3, 20);
                            }
                        }
                // 击杀最多与最少的种类
                int max = 0;
                int min = 10000000;
                int mostCured = -1;
                int leastCured = -1;
                // Types 1, 2, 7, 8 and 9 are counted as type 1 before the comparison; the other
                // four are zeroed, so repeating this every frame changes nothing further.
                this.pieceStats[1] = this.pieceStats[1] + this.pieceStats[2] + this.pieceStats[7] + this.pieceStats[8] + this.pieceStats[9];
                this.pieceStats[2] = 0;
                this.pieceStats[7] = 0;
                this.pieceStats[8] = 0;
                this.pieceStats[9] = 0;
                // Kinds with no completions are skipped; 12 stands for none and selects text gt94.
                for (int x = 0; x < this.pieceStats.length; x++) {
                    if (this.pieceStats[x] <= 0) {
                        continue;
                    }

                    if (this.pieceStats[x] > max) {
                        max = this.pieceStats[x];
                        mostCured = x;
                    }
                    if (this.pieceStats[x] < min) {
                        min = this.pieceStats[x];
                        leastCured = x;
                    }
                }
                if (mostCured < 0) {
                    mostCured = 12;
                }
                if (leastCured < 0) {
                    leastCured = 12;
                }
                               // Two different kinds with equal counts show none for the least
                               // completed.
                               if (mostCured < 12 && leastCured < 12 &&
                               mostCured != leastCured && this.pieceStats[mostCured] == this.pieceStats[leastCured]) {
                                   leastCured = 12;
                                }

                if (this.resultLine >= 6) {
                statText = new StringBuffer().append(TextBundle.getText("gt80")).append(": ").append(TextBundle.getText("gt"+(82+mostCured))).toString().toCharArray();
                GameController.drawChars(g, statText, 0, statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+90+5+1+3, 20);
                }
                if (this.resultLine >= 7) {
                statText = new StringBuffer().append(TextBundle.getText("gt81")).append(": ").append(TextBundle.getText("gt"+(82+leastCured))).toString().toCharArray();
                GameController.drawChars(g, statText, 0 , statText.length, 3+DIALOG_INSET+10, ((GameController.screenHeight < 208) ? 0 : 13)+100+5+1+3, 20);
                }
                if (this.resultLine >= 8) {
                if (phase == 1) {
                Draw.drawString(g, new StringBuffer().append(TextBundle.getText("gt21")).append(": ").append(this.totalScore/this.resultLineTimers[7]).toString(), 0, ((GameController.screenHeight < 208) ? 0 : 13)+150+3, 1);
                } else {
                Draw.drawString(g, new StringBuffer().append(TextBundle.getText("gt19")).append(": ").append(score/this.resultLineTimers[7]).toString(), 0, ((GameController.screenHeight < 208) ? 0 : 13)+150+3, 1);
                }
                }
                }
            if (allClearStep == 1) {
                // 片尾字幕
                nurse.y = GameController.screenHeight / 4;
                // Credits: the nurse walks in place until the scroll reaches creditsEnd, then
                // walks right 1 pixel a frame (5 once credits are marked shown), stopping just
                // past twice the screen width.
                nurse.facing = 1;
                nurse.state = 2;
                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                g.setColor(0x00FFFFFF);
                Draw.fillRect(g, 0, GameController.screenHeight / 3, GameController.screenWidth, GameController.screenHeight);
                if (this.scrollOffset < GameEngine.creditsEnd) {
                this.scrollOffset += 1;
                    nurse.x = GameController.screenWidth /3;
                } else {
                this.scrollOffset += 1;
                    if (!creditsShown)
                    nurse.x += 1;
                    else nurse.x += 5;
                    if (nurse.x > GameController.screenWidth * 2) {
                    nurse.x = (GameController.screenWidth * 2) +1;
                    }
                }

                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                 // The credit text is set up on a frame when no dialog is active, then advanced on
                 // every frame.
                 if (GameController.dialogState == 0) {
                GameController.showCredits(GameController.screenHeight / 3);
                }
                GameController.updateCredits(g);
                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                g.setColor(0, 0, 0);
                Draw.fillRect(g, 0, 0, GameController.screenWidth, nurse.y + 50);
                nurse.tick();
                drawClippedImage(g, SpriteRegions.nurseRegion(nurse), nurse.x - 21, nurse.y - 25, nurseImage);
                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                // Once the nurse is 40 pixels past the right edge, baseOption flips between 1 and
                // 2, once per credits run.
                if (nurse.x > GameController.screenWidth + 40 && !creditsShown) {
                creditsShown = true;
                    if (baseOption == 1) {
                        baseOption = 2;
                    } else {
                        baseOption = 1;
                    }
                    }
                g.setColor(0x00FFFFFF);
                Draw.fillRect(g, 0, nurse.y + 25, GameController.screenWidth, 25);
                Draw.fillRect(g, 0, GameController.screenHeight - 25, GameController.screenWidth, 25);
            }
            if ((resultStep == 1 || resultStep == 3) && endingStep == -1) {
                // During transitions the screen goes black behind the message panel.
                if (nextStageAnim != -1 || resultAnim != -1) {
                    g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                    g.setColor(0, 0, 0);
                    Draw.fillRect(g, 0, 0, GameController.screenWidth, GameController.screenHeight);
                    drawPanel(g);
                    resetClip(g);
                }
                // Stage intro once the transition is over.
                if (nextStageAnim == -1 && resultStep == 3 && resultAnim == -1) {
                    drawStage(g);
                }
            }
        }
    }

    /**
     * Resets the clip to the whole screen.
     */
    private static void resetClip(Graphics g) {
        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
    }

    /**
     * Draws the message panel (white box with a tiled sprite frame) and its content: tutorial text
     * and pictures, option highlights, end messages and the animated pointer.
     */
    private void drawPanel(Graphics g) {
        int panelHeight = 100;

        if ((resultStep != 0 || inPlay)) {
            textVisible = true;
            if (!((nextStageAnim != -1 && resultStep == 3)
                    || (resultAnim != -1 && resultStep == 1))) {
                // Option steps 29 to 37 need 12 more pixels of height for their pictures.
                if (guideStep > 28 && guideStep < 38) {
                    panelHeight = panelHeight + 12;

                }
                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                g.setColor(0xFFFFFF);
                Draw.fillRect(g, 10, 11, GameController.screenWidth - 20 + 1 + 2,
                        panelHeight - 20 + 2 + 2);

                // 左右边
                for (int x = 12; x < panelHeight - 8 + 2; x = x + 7) {
                    // Frame edges are tiled in 7-pixel pieces, the last one cut to fit.
                    int clipOffset = 0;
                    if (x + 7 >= panelHeight - 8 + 2) {
                        clipOffset = (x + 7) - (panelHeight - 8 + 2);
                    }
                    g.setClip(7, x, 4, 7 - clipOffset);
                    g.drawImage(GameController.spriteSheet, -53, -19 + x, 20);  //左边
                    g.setClip((0 + GameController.screenWidth - 10), x, 6, 7 - clipOffset);
                    g.drawImage(GameController.spriteSheet, (0 + GameController.screenWidth - 10) - 64, -19 + x, 20); //右边
                }
                // 上下边
                for (int x = 8; x < GameController.screenWidth - 8 + 1; x = x + 7) {
                    int clipOffset = 0;
                    if (x + 7 >= (GameController.screenWidth - 8 + 1)) {
                        clipOffset = (x + 7) - (GameController.screenWidth - 8 + 1);
                    }
                    g.setClip((0 + x), 11, 7 - clipOffset, 4);
                    g.drawImage(GameController.spriteSheet, (0 + x) - 70, -8, 20);  //上边
                    g.setClip((0 + x), panelHeight - 10, 7 - clipOffset, 6);
                    g.drawImage(GameController.spriteSheet, (0 + x) - 70, -23 + panelHeight - 10, 20);//下边
                }
                g.setClip(7, 11, 5, 5);
                g.drawImage(GameController.spriteSheet, -73, -6, 20);
                //上左角
                g.setClip((1 + GameController.screenWidth - 10 - 2), 11, 7, 5);
                g.drawImage(GameController.spriteSheet, (1 + GameController.screenWidth - 10 - 2) - 85,
                        -6, 20);
                //上右角
                g.setClip(7, panelHeight - 10 - 1, 5, 7);
                g.drawImage(GameController.spriteSheet, -73, (panelHeight - 10 - 1) - 22,
                        20);
                // 下左角
                g.setClip((1 + GameController.screenWidth - 10 - 2), panelHeight - 10 - 1, 7, 7);
                g.drawImage(GameController.spriteSheet, (1 + GameController.screenWidth - 10 - 2) - 85,
                        (panelHeight - 10 - 1) - 22, 20);
                // 下右角
            }

            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            g.setColor(0x000000);
            if ((nextStageAnim == -1 && resultAnim == -1)) {
                if ((resultStep != 0 || inPlay)) {
                    // Tutorial steps map to texts gt33 to gt70; steps 31, 34 and 37 highlight the
                    // left or right half by optionCursor.
                    if (guideStep >= 0 && guideStep <= 37) {
                        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                        if (guideStep == 31 || guideStep == 34
                                || guideStep == 37) {
                            g.setColor(0xFBDB51); //控制button背景色
                            if (optionCursor == 1) {
                                Draw.fillRect(g, 11, 49, (GameController.screenWidth - 20) / 2 - 1, 53);
                            } else if (optionCursor == 2) {
                                Draw.fillRect(g, 10 + (GameController.screenWidth - 20) / 2, 49,
                                        (GameController.screenWidth - 20) / 2, 53);
                            }
                        }
                        drawWrappedText(g, TextBundle.getText("gt" + (guideStep + 33)).
                                toCharArray());

                        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                        // Bed pictures for the lane option (steps 29 to 31) and item pictures for
                        // the special and bonus options (32 to 37), shown side by side on the
                        // choice steps.
                        if (guideStep == 29) {
                            g.drawImage(bedImages[1], GameController.screenWidth / 2 - 20, 54, 20);
                        }
                        if (guideStep == 30) {
                            g.drawImage(bedImages[2], GameController.screenWidth / 2 - 20, 54, 20);
                        }
                        if (guideStep == 31) {
                            g.drawImage(bedImages[1], GameController.screenWidth / 2 - 60 - 10, 54, 20);
                            g.drawImage(bedImages[2], GameController.screenWidth / 2 + 10, 54, 20);
                        }

                        if (guideStep == 32) {
                            g.drawImage(itemImages[15], GameController.screenWidth / 2 - 8, 66, 20);
                        }
                        if (guideStep == 33) {
                            g.drawImage(itemImages[14], GameController.screenWidth / 2 - 8, 66, 20);
                        }
                        if (guideStep == 34) {
                            g.drawImage(itemImages[15], GameController.screenWidth / 2 - 40 - 8, 66, 20);
                            g.drawImage(itemImages[14], GameController.screenWidth / 2 + 20 + 8, 66, 20);
                        }

                        if (guideStep == 35) {
                            g.drawImage(itemImages[17], GameController.screenWidth / 2 - 8, 66, 20);
                        }
                        if (guideStep == 36) {
                            g.drawImage(itemImages[16], GameController.screenWidth / 2 - 8, 66, 20);
                        }
                        if (guideStep == 37) {
                            g.drawImage(itemImages[17], GameController.screenWidth / 2 - 40 - 8, 66, 20);
                            g.drawImage(itemImages[16], GameController.screenWidth / 2 + 20 + 8, 66, 20);
                        }
                    }

                    if (guideStep >= 100) {
                        String text;
                        // End messages: step 100 shows gt29 and 101 gt30, after the stage number;
                        // 102 gives gt31 after the challenge name. Phase 3 uses its own text.
                        if (guideStep == 100 || guideStep == 101) {
                            if (phase == 3) {
                                text = TextBundle.getText("t04");
                            } else {
                                text = TextBundle.getText("gt" + 0) + " " + stage + " " + TextBundle.getText("gt" + (guideStep - 71));
                            }
                        } else {
                            text = TextBundle.getText("gt" + (stage - 296)) + " " + TextBundle.getText("gt" + (guideStep - 71));
                        }
                        drawWrappedText(g, text.toCharArray());
                    }
                    // Steps 1 and 9 point at both lanes 5 and 2. hintX/Y end on lane 2, so the
                    // general pointer below draws there again.
                    if (guideStep == 1 || guideStep == 9) {
                        hintX = lanes[5].x - 22;
                        hintY = lanes[5].y - 16;

                        if (tickerCount <= 2) {
                            g.setClip(hintX, hintY, 11, 17);
                        } else {
                            g.setClip(hintX, hintY, 11, 11);
                        }
                        if (tickerCount == 1) {
                            g.drawImage(GameController.spriteSheet, (hintX - 70), hintY, 20);
                        } else if (tickerCount == 2) {
                            g.drawImage(GameController.spriteSheet, (hintX - 70) - 11, hintY, 20);
                        } else {
                            g.drawImage(GameController.spriteSheet, (hintX - 70) - 22, hintY, 20);
                        }
                        hintX = lanes[2].x - 22;
                        hintY = lanes[2].y - 16;
                        if (tickerCount <= 2) {
                            g.setClip(hintX, hintY, 11, 17);
                        } else {
                            g.setClip(hintX, hintY, 11, 11);
                        }
                        if (tickerCount == 1) {
                            g.drawImage(GameController.spriteSheet, (hintX - 70), hintY, 20);
                        } else if (tickerCount == 2) {
                            g.drawImage(GameController.spriteSheet, (hintX - 70) - 11, hintY, 20);
                        } else {
                            g.drawImage(GameController.spriteSheet, (hintX - 70) - 22, hintY, 20);
                        }
                    }
                    // Three-frame pointer animation taken from the sprite sheet in 11-pixel cells.
                    if (tickerCount <= 2) {
                        g.setClip(hintX, hintY, 11, 17);
                    } else {
                        g.setClip(hintX, hintY, 11, 11);
                    }
                    if (tickerCount == 1) {
                        g.drawImage(GameController.spriteSheet, (hintX - 70), hintY, 20);
                    } else if (tickerCount == 2) {
                        g.drawImage(GameController.spriteSheet, (hintX - 70) - 11, hintY, 20);
                    } else {
                        g.drawImage(GameController.spriteSheet, (hintX - 70) - 22, hintY, 20);
                    }
                }
            }
        }

        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
    }

    /**
     * Breaks text into lines of whole words and draws them in one of four layouts: the transition
     * panel, its plain variant, the ending text panel, or the message panel.
     */
    private void drawWrappedText(Graphics g, char[] chars) {
        if (resultStep != 0 || inPlay) {
            // Characters per line for a 6-pixel font; a 176-pixel-wide screen fits (176 - 35) / 6
            // = 23.
            int maxCharsPerLine = (GameController.screenWidth - 3 - 32) / 6;
            if (nextStageAnim != -1 || resultAnim != -1) {
                maxCharsPerLine = (GameController.screenWidth - 55 - 16) / 6;
            }
            if (endingStep != -1) {
                maxCharsPerLine = (GameController.screenWidth - 16) / 6;
            }
            // Full lines of text; used only to lower short messages.
            int totalLines = chars.length / maxCharsPerLine;
            int lineLength = 0;
            int lineStart = 0;
            int lineIndex = 0;
            while (lineStart + 1 < chars.length) {
                // The last piece takes whatever remains.
                if (lineStart + maxCharsPerLine >= chars.length) {
                    maxCharsPerLine = chars.length - lineStart;
                    lineLength = chars.length - lineStart;
                } else {
                    // 在行内最后一个空格处断行
                    for (int j = maxCharsPerLine + lineStart; j > lineStart; j--) {
                        // Looks back from the line limit for a space. The space stays at the end
                        // of the line, and the search ends on the first one found.
                        if (chars[j] == ' ') {
                            lineLength = j - lineStart + 1;
                            j = lineStart;
                        }
                    }
                }

                if ((nextStageAnim != -1 || resultAnim != -1)
                        && textVisible && endingStep == -1) {

                    // baseOption picks the left column at 11 or the right column at 63.
                    if (baseOption == 1) {
                        GameController.drawChars(g, chars, lineStart, lineLength,
                                63, GameController.lineHeight * (1 + lineIndex) + 4 + 2 + 3 + textOffset / 2 - 2, 20);
                    } else {
                        GameController.drawChars(g, chars, lineStart, lineLength,
                                11, GameController.lineHeight * (1 + lineIndex) + 4 + 2 + 3 + textOffset / 2 - 2, 20);
                    }
                } else if ((nextStageAnim != -1 || resultAnim != -1) && endingStep == -1) {
                    int offsetFix = 0;
                    if (GameController.screenHeight < 192) {
                        offsetFix = offsetFix - 2;
                    }
                    int lineSpacing = 7;
                    int screenAdjust = 0;
                    if (GameController.screenHeight <= 177) {
                        screenAdjust = 1;
                    }
                    lineSpacing = lineSpacing - screenAdjust;

                    if (baseOption == 2) {
                        GameController.drawChars(g, chars, lineStart, lineLength,
                                63, (100) + textOffset + lineSpacing * (1 + lineIndex)
                                        + 4 + 2 - 4 + 3 + textOffset / 2 + offsetFix, 20);

                    } else {
                        GameController.drawChars(g, chars, lineStart, lineLength,
                                11, (100) + textOffset + lineSpacing * (1 + lineIndex)
                                        + 4 + 2 - 4 + 3 + textOffset / 2 + offsetFix, 20);
                    }
                } else if (endingStep != -1) {
                    // The ending panel is laid out only once, on the first call, and then just
                    // painted.
                    if (endingText.totalLines == 0) {
                        endingText.appendText(new String(chars));
                        endingText.layout(12, 105, GameController.screenWidth - 12,
                                GameController.screenHeight - 12, 8);
                    }
                    endingText.paint(g, false, true);
                } else {
                    // 行数少时文字下移
                    int lineShift = 0;
                    if (guideStep < 29 || guideStep > 37) {
                        if (totalLines == 0) {
                            lineShift = 20;
                        }
                        if (totalLines == 1) {
                            lineShift = 10;
                        }
                    }
                    GameController.drawChars(g, chars, lineStart, lineLength,
                            16, GameController.lineHeight * (2 + lineIndex) + 2 + 3 + lineShift, 20);
                }
                lineStart = lineStart + lineLength;
                lineIndex++;
            }
        }
    }

    /***************绘制进度条****************************************/
    private void drawProgressBar(Graphics g) {
        // The progress bar fills 43 pixels toward the next threshold. Past the second threshold it
        // fills only while there are no misses.
        int currentScoreProgress = 0;
        int progressWidth = 43;                      //进度条的长度
        if (score >= scoreThresholds[1] && phase == 1) {
            g.setClip(PROGRESS_BAR_X, 3, progressWidth, 7);
            g.drawImage(GameController.spriteSheet, PROGRESS_BAR_X - 37, -62, 20);
            if (missCount == 0) {
                // Each pixel stands for (top - second) / 43 points, and the fill is capped at 43.
                currentScoreProgress = ((score - scoreThresholds[1])) / ((scoreThresholds[2] - scoreThresholds[1]) / progressWidth);
                if (currentScoreProgress > progressWidth) {
                    currentScoreProgress = progressWidth;
                }
                g.setClip(PROGRESS_BAR_X, 3, currentScoreProgress, 7);
                g.drawImage(GameController.spriteSheet, PROGRESS_BAR_X - 37, -69, 20);
            }
        } else if (score >= scoreThresholds[0] && phase == 1) {
            g.setClip(PROGRESS_BAR_X, 3, progressWidth, 7);
            g.drawImage(GameController.spriteSheet, PROGRESS_BAR_X - 37, -55, 20);
            // With thresholds 3000 and 6000, each pixel is 69 points, and a score of 4380 fills 20
            // pixels.
            currentScoreProgress = ((score - scoreThresholds[0])) / ((scoreThresholds[1] - scoreThresholds[0]) / progressWidth);
            g.setClip(PROGRESS_BAR_X, 3, currentScoreProgress, 7);
            g.drawImage(GameController.spriteSheet, PROGRESS_BAR_X - 37, -62, 20);
        } else {
            if (phase == 1) {
                // Before the pass mark: a threshold of 3000 gives 69 points per pixel, so 1380
                // points fill 20 pixels.
                currentScoreProgress = score / (scoreThresholds[0] / progressWidth);
            } else {
                // Phase 2 shows progress within the current 3000-point level: 4500 fills 1500 / 69
                // = 21 pixels.
                currentScoreProgress = (score % (3000)) / (3000 / progressWidth);
            }
            g.setClip(PROGRESS_BAR_X, 3, currentScoreProgress, 7);
            g.drawImage(GameController.spriteSheet, PROGRESS_BAR_X - 37, -55, 20);
        }
    }

    /********************************************************************/

    private static int sizeForType(int typeId) {
        // Vertical drawing offset per piece type, default 12, subtracted from y so each sprite
        // sits on its bed.
        int result = 12;
        if (typeId == Piece.typeIds[0]) {
            result = 25;
        } else if (typeId == Piece.typeIds[5]) {
            result = 27;
        } else if (typeId == Piece.typeIds[3]) {
            result = 10;
        } else if (typeId == Piece.typeIds[11]) {
            result = 20;
        } else if (typeId == Piece.typeIds[10]) {
            result = 9;
        } else if (typeId == Piece.typeIds[4]
                || typeId == Piece.typeIds[6]) {
            result = 8;
        }

        return result;
    }

    /**
     * Draws lost pieces (REMOVED or MARKED) that blink on even blinkTick. Ones lost at or below
     * the nurse's row are drawn in front.
     */
    private void drawLostPieces(Graphics g, boolean inFront) {
        for (int idx = 0; idx < pieces.length; ++idx) {
            if (((pieces[idx].prevY >= nurse.y && inFront)
                    || (pieces[idx].prevY < nurse.y && !inFront))) {
                if (pieces[idx].state == Piece.REMOVED
                        || pieces[idx].state == Piece.MARKED) {

                    if (pieces[idx].blinkTick % 2 == 0) {
                        // Pieces at or left of lane 0, or at or right of lane 3, use the bed-side
                        // frames; others use their normal frame.
                        if (pieces[idx].x <= lanes[0].x) {
                            drawClippedImage(g,
                                    SpriteRegions.leftBedRegion(pieces[idx]),
                                    pieces[idx].x - (27),
                                    pieces[idx].y - sizeForType(pieces[idx].type),
                                    patientImages[pieces[idx].type]);
                        } else if (pieces[idx].x >= lanes[3].x) {
                            drawClippedImage(g,
                                    SpriteRegions.rightBedRegion(pieces[idx]),
                                    pieces[idx].x - (27),
                                    pieces[idx].y - sizeForType(pieces[idx].type),
                                    patientImages[pieces[idx].type]);
                        } else {
                            drawClippedImage(g, SpriteRegions.pieceFrameRegion(pieces[idx]),
                                    pieces[idx].x - (27),
                                    pieces[idx].y - sizeForType(pieces[idx].type),
                                    patientImages[pieces[idx].type]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws pieces in play behind or in front of the nurse, by y.
     */
    private void drawPieces(Graphics g, boolean inFront, boolean showSpecial) {
        for (int j = 0; j < pieces.length; ++j) {
            // The 5-pixel margin lets pieces just above the nurse count as in front.
            if (((!showSpecial && ((!inFront && pieces[j].y <= nurse.y) || (inFront && pieces[j].y + 5 >= nurse.y)) && pieces[j].y <= GameController.screenHeight
                    && (pieces[j].state != Piece.SPAWNED || pieces[j].state != Piece.RELEASED))
                    || (showSpecial && pieces[j].y > (bottomLimit)))
                    && (pieces[j].state != Piece.REMOVED && pieces[j].state != Piece.MARKED)) {

                int bounceOffset = 0;
                // A piece not yet at its lane's x (coming from the centre) is drawn 8 pixels
                // lower; type 3 is drawn 4 higher and type 6 4 lower.
                if (pieces[j].lane >= 0 && pieces[j].lane <= 5
                        && (((pieces[j].lane <= 2 && pieces[j].x > Lane.laneX[pieces[j].lane])
                        || (pieces[j].lane >= 3 && pieces[j].x < Lane.laneX[pieces[j].lane])))) {
                    bounceOffset = 8;
                    if (pieces[j].type == 3) {
                        bounceOffset = -4;
                    }
                    if (pieces[j].type == 6) {
                        bounceOffset = 4;
                    }
                }

                // Pieces in lanes other than side 1, and ones not placed, are drawn 32 pixels left
                // of x, and the rest 27.
                if (pieces[j].lane <= 5
                        && pieces[j].side != 1) {
                    drawClippedImage(g, SpriteRegions.pieceFrameRegion(pieces[j]),
                            pieces[j].x - (32),
                            pieces[j].y - sizeForType(pieces[j].type) + bounceOffset,
                            patientImages[pieces[j].type]);
                } else {
                    drawClippedImage(g, SpriteRegions.pieceFrameRegion(pieces[j]),
                            pieces[j].x - (27),
                            pieces[j].y - sizeForType(pieces[j].type) + bounceOffset,
                            patientImages[pieces[j].type]);
                }
            }
        }
    }

    /***********drawBeds*******************************************/
    private void drawBeds(Graphics g, boolean inFront) {
        // Draws the used lanes' beds behind or in front of the nurse, with leftover and streak
        // icons and lane marks.
        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
        for (int j = 0; j < lanes.length; ++j) {
            if (((!inFront && lanes[j].y <= nurse.y) || (inFront && lanes[j].y > nurse.y))
                    && lanes[j].inUse) {
                // Bed type 3 uses image 1, type 2 image 2, and every other type image 0.
                int colorIndex = 0;
                if (lanes[j].bedType == 3) {
                    colorIndex = 1;
                }
                if (lanes[j].bedType == 2) {
                    colorIndex = 2;
                }
                g.drawImage(bedImages[colorIndex], lanes[j].x - (40), lanes[j].y - 15, 20);

                if (lanes[j].hasLeftover) {
                    g.drawImage(leftoverImage, lanes[j].x - (40) + 10, lanes[j].y - 15 + 10, 20);
                }
                // The lastKind icon shows the kind a streak builds on: kind 0 shows item 10, 3
                // item 12, 4 item 9, 5 item 13, 6 item 11, 10 item 19 and 11 item 18.
                if (lanes[j].lastKind != -1 || lanes[j].occupant == -1 || lanes[j].streak >= 2) {

                    if (lanes[j].lastKind == 0) {
                        g.drawImage(frameImage, lanes[j].x - (40) + 16, lanes[j].y - 15 + 10, 20);
                        g.drawImage(itemImages[10], lanes[j].x - (40) + 16, lanes[j].y - 15, 20);
                    }
                    if (lanes[j].lastKind == 3) {
                        g.drawImage(frameImage, lanes[j].x - (40) + 16, lanes[j].y - 15 + 10, 20);
                        g.drawImage(itemImages[12], lanes[j].x - (40) + 16, lanes[j].y - 15, 20);
                    }
                    if (lanes[j].lastKind == 4) {
                        g.drawImage(frameImage, lanes[j].x - (40) + 16, lanes[j].y - 15 + 10, 20);
                        g.drawImage(itemImages[9], lanes[j].x - (40) + 16, lanes[j].y - 15, 20);
                    }
                    if (lanes[j].lastKind == 5) {
                        g.drawImage(frameImage, lanes[j].x - (40) + 16, lanes[j].y - 15 + 10, 20);
                        g.drawImage(itemImages[13], lanes[j].x - (40) + 16, lanes[j].y - 15, 20);
                    }
                    if (lanes[j].lastKind == 6) {
                        g.drawImage(frameImage, lanes[j].x - (40) + 16, lanes[j].y - 15 + 10, 20);
                        g.drawImage(itemImages[11], lanes[j].x - (40) + 16, lanes[j].y - 15, 20);
                    }
                    if (lanes[j].lastKind == 10) {
                        g.drawImage(frameImage, lanes[j].x - (40) + 16, lanes[j].y - 15 + 10, 20);
                        g.drawImage(itemImages[19], lanes[j].x - (40) + 16, lanes[j].y - 15, 20);
                    }
                    if (lanes[j].lastKind == 11) {
                        g.drawImage(frameImage, lanes[j].x - (40) + 16, lanes[j].y - 15 + 10, 20);
                        g.drawImage(itemImages[18], lanes[j].x - (40) + 16, lanes[j].y - 15, 20);
                    }
                }
            }
        }

        for (int j = 0; j < lanes.length; ++j) {
            if (((!inFront && lanes[j].y <= nurse.y) || (inFront && lanes[j].y > nurse.y))
                    && lanes[j].inUse) {
                // Lane marks come from the second background image; lanes 0 to 2 and 3 to 5 use
                // different offsets.
                drawClippedImage(g, SpriteRegions.laneMarkRegion(j),
                        lanes[j].x + (20) - ((j <= 2 ? 11 : 59)),
                        lanes[j].y + 15 - 4,
                        backgroundImage2);
            }
        }
    }

    /**
     * Draws one piece's status: bubble or check-in clock, remaining-need pips, and a face for its
     * health.
     */
    private void drawPieceStatus(Graphics g, Piece piece)
    {
        int width = 10;
        int height = 12;
        int offset = 6;
        if (piece.x > GameController.screenWidth / 2) {
            offset = -1;
        }

        // Bubble and pips only show for visible pieces in lanes; pieces at the entrance show only
        // the face.
        if (piece.lane != 6 && piece.visible) {
            if (piece.checkInTimer <= 0) {
                int icon = 0;
                if (piece.side == 2) {
                    icon = 1;
                }

                g.drawImage(bubbleImages[icon], piece.x - (1 != piece.side ? 15 : 30) + offset, piece.y - height * 2 - 10 + 10 * 0, 20);
                // Low patience blinks a warning bubble, faster as it drops: every 16 ticks at 25
                // or less, every 8 at 17, every 2 at 8.
                if (piece.patience <= 25 && piece.blinkTick % 16 == 0 || piece.patience <= 17 && piece.blinkTick % 8 == 0 || piece.patience <= 8 && piece.blinkTick % 2 == 0) {
                    g.drawImage(bubbleImages[2], piece.x - (1 != piece.side ? 15 : 27) + offset, piece.y - height * 2 - 10 + 10 * 0 + 3, 20);
                }
            } else {
                int frameX = 0;
                int fg;

                // During check-in a clock sprite advances through five frames. Frozen pieces step
                // at timer values 10, 8, 6 and 4, and others at 64, 48, 32 and 16.
                if (piece.frozen) {
                    if (piece.checkInTimer > 10) {
                        frameX = 0;
                    } else if (piece.checkInTimer > 8) {
                        frameX = width * 1 + 9;
                    } else if (piece.checkInTimer > 6) {
                        frameX = width * 2 + 37;
                    } else if (piece.checkInTimer > 4) {
                        frameX = width * 3 + 8;
                    } else {
                        frameX = width * 4 + 36;
                    }
                }
                if (!piece.frozen) {
                    if (piece.checkInTimer > 64) {
                        frameX = 0;
                    } else if (piece.checkInTimer > 48) {
                        frameX = width * 1 + 9;
                    } else if (piece.checkInTimer > 32) {
                        frameX = width * 2 + 37;
                    } else if (piece.checkInTimer > 16) {
                        frameX = width * 3 + 8;
                    } else {
                        frameX = width * 4 + 36;
                    }
                }
                fg = 0;
                g.setClip(piece.x - (1 != piece.side ? 15 : 30) + offset, piece.y - height * 2 - 10 + 10 * 0 + 5 - fg, 19, 19);
                g.drawImage(clockImage, piece.x - (1 != piece.side ? 15 : 30) + offset - frameX, piece.y - height * 2 - 10 + 10 * 0 + 5 - fg, 20);

                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            }
            if (piece.checkInTimer <= 0) {
                int need = piece.needIndex;
                int remaining = 0;
                // Pips count needs from the current one up to the end or a type 12, 13 or 18,
                // skipping type 22. Piece types 3, 5 and 11 show one extra.
                while (piece.needs[need] != null) {
                    if (piece.needs[need].type == 13 || piece.needs[need].type == 12 || piece.needs[need].type == 18) break;
                    if (piece.needs[need].type != 22)
                        remaining++;
                    need++;
                }
                if (piece.type == 3 || piece.type == 5 || piece.type == 11)
                    remaining++;
                for (int i = 0; i < remaining; i++) {
                    if (piece.side == 2) {
                        g.drawImage(needPipImage, piece.x - 23 + 8 - 3 * i + offset + 14, piece.y - height * 3 + 16 + 3 + 10 * 0, 20);
                    } else {
                        g.drawImage(needPipImage, piece.x - 11 + 3 * i + offset - 15, piece.y - height * 3 + 16 + 3 + 10 * 0, 20);
                    }
                }
            }
        }
        int imgIndex;
        // Face bands: 100 gives 0, 83+ 1, 67+ 2, 50+ 3, 33+ 4, 17+ 5, 1+ 6 and 0 gives 7, the same
        // as the health bonus.
        if (piece.health == 100) {
            imgIndex = 0;
        } else if (piece.health >= 83) {
            imgIndex = 1;
        } else if (piece.health >= 100 - 100 * 2 / 6) {
            imgIndex = 2;
        } else if (piece.health >= 100 - 100 / 2) {
            imgIndex = 3;
        } else if (piece.health >= 33) {
            imgIndex = 4;
        } else if (piece.health >= 100 - 100 * 5 / 6) {
            imgIndex = 5;
        } else if (piece.health >= 1) {
            imgIndex = 6;
        } else {
            imgIndex = 7;
        }
        int fg;
        if (piece.side == 2 && piece.lane <= 5 && piece.lane >= 0) {
            fg = 0;
            g.drawImage(faceFrameImage, piece.x - 25 + offset - fg, piece.y - height * 2 - 14 + 10 * 0, 20);
            g.drawImage(faceImages[imgIndex], piece.x - 23 + offset - fg, piece.y - height * 2 - 12 + 10 * 0, 20);
        } else if (piece.side == 1 && piece.lane <= 5 && piece.lane >= 0) {
            fg = 0;
            g.drawImage(faceFrameImage, piece.x - 13 + offset - fg, piece.y - height * 2 - 14 + 10 * 0, 20);
            g.drawImage(faceImages[imgIndex], piece.x - (10 + 1) + offset - fg, piece.y - height * 2 - 12 + 10 * 0, 20);
        } else if (piece.lane == 6) {
            fg = 0;
            g.drawImage(faceFrameImage, piece.x - 25 + 12 + 5 + offset - fg - 0, piece.y - 38 + 16 + 0, 20);
            g.drawImage(faceImages[imgIndex], piece.x - 23 + 12 + 5 + offset - fg - 0, piece.y - 36 + 16 + 0, 20);
        }

        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
    }

    /**
     * Draws both carts and their queued items. Each later entry is drawn 14 pixels lower, and on
     * the right cart also 5 pixels further right.
     */
    private void drawCarts(Graphics g) {
        int w;
        g.drawImage(leftCartImage, 0, EntryQueue.leftCartY - 15 - 5, 20);

        g.drawImage(rightCartImage, EntryQueue.rightCartX - 20 , EntryQueue.rightCartY - 15 - 5 , 20);
        for(int i = 0; i < rightCart.entries.size() ;i++)
        {
            Item item = rightCart.getEntry(i);
            // Per-type vertical nudges line the right cart's item sprites up in their frames.
            w = 0;
            if(item.type == ITEM_5) w=7;
            if(item.type == ITEM_8) w=8;
            if(item.type == ITEM_7) w=10;
            if(item.type == ITEM_6) w=7;
            if(item.type == 14) w=11;
            if(item.type == 16) w=10;
            if(i == 0)
            {
                g.drawImage(frameImage, item.posX-18+i*5, item.posY-10+i*14, 20);
                g.drawImage(itemImages[item.type], item.posX-10*2+i*5-0, item.posY-10*3+i*14+w, 20);
            }
            else
            {
                g.drawImage(frameImage, item.posX-19+i*5, item.posY-10+i*14, 20);
                g.drawImage(itemImages[item.type], item.posX-20+i*5-0, item.posY-10*3+i*14+w, 20);
            }
        }
        for(int i = 0; i < leftCart.entries.size() ;i++)
        {
            Item item = leftCart.getEntry(i);
            // The left cart's items get per-type nudges on both axes.
            int dx = 0;
            int dy = 9;
            if(item.type == 3 || item.type == 2) dy=7;
            if(item.type == 10) { dy=6; dx=2;}
            if(item.type == 12) { dy=7; dx=3;}
            if(item.type == 19) { dy=10; dx=2;}
            if(item.type == 13) { dy=6; dx=3;}
            if(item.type == 18) { dy=11; dx=3;}
            if(item.type == 4) dx=3;
            if(item.type == 9) dx=2;

            if(item.type == 11) dy=6;
            if(item.type == 15) dy=9;
            if(item.type == 17) dy=8;
            if(i == 0)
            {
                g.drawImage(frameImage, item.posX+2, item.posY-10+i*14, 20);
                g.drawImage(itemImages[item.type], item.posX+dx, item.posY-10*3+i*14+dy, 20);
            }
            else
            {
                g.drawImage(frameImage, item.posX+1, item.posY-10+i*14, 20);
                g.drawImage(itemImages[item.type], item.posX+dx, item.posY-10*3+i*14+dy, 20);
            }

        }

    }

    /**
     * Clips to the rect's width and height at (x, y) and draws the image shifted by rect[0] and
     * rect[1], showing one frame out of a larger image.
     */
    private static void drawClippedImage(Graphics g, int[] rect, int x, int y, Image img)
    {
        g.setClip(x, y, rect[2], rect[3]);
        g.drawImage(img, x + rect[0], y + rect[1], 20);
    }


    /**
     * Loads the stage's tier into play. Stages 0 and below count as 1; stages 304 and 306 load
     * nothing here.
     */
    private void loadLevelResources(int stage) {
        if(stage <= 0) stage = 1;
        if(0 < stage && stage <= LootTier.tiers.length){
            loadLevel(LootTier.tiers[stage-1]);
        }
        else{
            if((stage == 303)) loadLevel(LootTier.tierA);
            if((stage == 305)) loadLevel(LootTier.tierB);
            if((stage == 307 || stage == 500)) loadLevel(LootTier.tierC);
        }
        System.gc();
    }

    /**
     * Enters a stage from outside: picks the phase, loads the stage, empties the queue and puts
     * the pieces back below the screen. resultStep 3 shows the stage intro next.
     */
    public final void startLevel(int newStage, int newDifficulty) {
        inPlay = false;
        inputDelay = 0;
        difficulty = newDifficulty;
        stage = newStage;
        // Stages up to the tier count are phase 1, 303 to 307 are phase 2, and others are phase 3,
        // whose transitions are cleared.
        if(stage <= LootTier.tiers.length) phase = 1;
        else if(stage == 303 || stage == 304 || stage == 305 || stage == 306 || stage == 307) phase = 2;
        else
        {
            phase = 3;
            nextStageAnim = -1;
            resultAnim = -1;
            endingStep = -1;
        }
        loadLevelResources(newStage);
        score = 0;
        resultStep = 3;
        for (int i = 0; i < lanes.length; i++) {
            if (lanes[i].occupant != -1) {
                lanes[i].occupant = -1;
            }
        }

        // Empties the queue; loadLevel has already created a fresh one.
        while (!isQueueEmpty()) {
            nextPiece();
        }
        for (int i = 0; i < pieces.length; i++) {
            pieces[i].state = Piece.SPAWNED;
            pieces[i].lane = -1;
            pieces[i].x = GameController.screenWidth / 2 - 3;
            pieces[i].y = GameController.screenHeight - 28 + (20 * 5) / 2;
        }
        System.gc();
    }

    /**
     * Sets startTime so that secondsLeft remain: 75 left of 120 puts the start 45000 ms before
     * now.
     */
    public static void syncClock(long secondsLeft) {
        startTime = MainCanvas.getPlayTime() - (timeLimit - secondsLeft) * 1000L;
    }

    /**
     * Restarts the current phase 1 stage from its tier without changing the thresholds or the
     * clock limit. The stage must be between 1 and the tier count.
     */
    public final void beginLevel() {
        final LootTier tier = LootTier.tiers[stage - 1];
        inPlay = false;
        // The next update shows the stage intro; inputDelay 3 lets a key act after two more
        // frames.
        retryRequested = true;
        inputDelay = 3;
        nextStageAnim = -1;
        resultAnim = -1;
        for (int i = 0; i < lanes.length; i++) {
            lanes[i].occupant = -1;
            lanes[i].lastKind = -1;
            lanes[i].streak = 1;
            lanes[i].streakCounted = false;
            lanes[i].hasLeftover = false;
            if (tier.bedTypes[i] >= 1) {
                lanes[i].inUse = true;
                lanes[i].bedType = tier.bedTypes[i];
                if( phase == 1) {
                    if (lanes[i].bedType == 3 && laneOption == 2) {
                        lanes[i].bedType = 2;
                    } else if (lanes[i].bedType == 2 && laneOption == 1) {
                        lanes[i].bedType = 3;
                    }
                }
            } else {
                lanes[i].inUse = false;
            }

        }
        // Unlike loadLevel, this puts the stage 4 leftovers in place at any difficulty.
        if(stage==4){
            lanes[2].hasLeftover = true;
            lanes[5].hasLeftover = true;
        }

        while (!isQueueEmpty()) {
            nextPiece();
        }
        for (int i = 0; i < pieces.length; i++) {
            pieces[i].state = Piece.SPAWNED;
            pieces[i].lane = -1;
            pieces[i].x = GameController.screenWidth / 2 - 3;
            pieces[i].y = GameController.screenHeight - 28 + (20 * 5) / 2;
        }
        timeLeft = 0L;
        score = 0;
        while (!leftCart.isEmpty()) {
            leftCart.poll();
        }

        while (!rightCart.isEmpty()) {
            rightCart.poll();
        }
        // The same cooldowns as loadLevel: 10 and 90 frames.
        leftCart.setCooldown(20 / 2);
        rightCart.setCooldown(20 * 9 / 2);
            if(stage <= 6) initQueue(1);
            else if(stage <= 12) initQueue(2);
            else initQueue(3);
        setDelay(tier.spawnDelay);
        nurse.x = Actor.homeX;
        nurse.y = Actor.homeY;
        nurse.atAim = false;
        nurse.slot = SLOT_REST;
        nurse.dropLeftItem();
        nurse.dropRightItem();
        nurse.state = 1;
        nurse.animFrame = 1;
        nurse.choosingBed = false;
        if (stage == 1) {
            guideStep = 0;
        }if (stage == 2) {
            guideStep = 22;
        }if (stage == 3) {
            guideStep = 24;
        }if (stage == 4) {
            guideStep = 25;
        }if (stage == 5) {
            guideStep = 29;
        }if (stage == 9) {
            guideStep = 32;
        }if (stage == 13) {
            guideStep = 35;
        }
        missLimit = -1;
        baseScoreTotal = 0;
        bonusScoreTotal = 0;
        markerX[0] = -100;
        markerX[1] = -100;
        markerX[2] = -100;
        markerX[3] = -100;
        plainWildcardNext = true;
        wildcardDue = 0;
        healItemNext = true;
        aidPoints = 0;
        Item[] templates = new Item[4];
        templates[0] = TYPE_5;
        templates[1] = TYPE_6;
        templates[2] = TYPE_7;
        templates[3] = TYPE_8;
        rightCart.templates = templates;
        rightCart.nextTemplate = 0;
        optionCursor = 1;
        leftoverCombo = 0;
        completeCombo = 0;
        checkInCombo = 0;
        popupShowsAll = false;
        clearWait = 0;
        // The clock restarts with the full limit.
        startTime = MainCanvas.getPlayTime();
        timeLeft = timeLimit - ((MainCanvas.getPlayTime() - startTime)/1000);
        completedCount = 0;
        lostCount = 0;
        comboPoints = 0;
        healthSum = 0;
        activeTime = 0;
        for (int i = 0; i < pieceStats.length; i++) {
            pieceStats[i] = 0;
        }
        activeFrames = 0;
    }

    /**
     * Leaves play and clears lanes, queue and piece pool without reloading the stage. The phase is
     * set from the stage number alone.
     */
    public final void restartWave() {
        inPlay = false;
        inputDelay = 0;
        if(stage <= 16) phase = 1;
        else phase = 2;
        for (int i = 0; i < lanes.length; i++) {
            if (lanes[i].occupant != -1) {
                lanes[i].occupant = -1;
            }
        }

        while (!isQueueEmpty()) {
            nextPiece();
        }
        for (int i = 0; i < pieces.length; i++) {
            pieces[i].state = Piece.SPAWNED;
            pieces[i].lane = -1;
            pieces[i].x = GameController.screenWidth / 2 - 3;
            pieces[i].y = GameController.screenHeight - 28 + (20 * 5) / 2;
        }
        timeLeft = 0L;
        score = 100000;
    }

    /**
     * Draws the dialog frame with no text.
     */
    public static void drawDialog(Graphics g, int mask) {
        drawDialogBox(g, mask, null);
    }

    /**
     * Draws a framed dialog placed by mask bits, which are checked in order so later bits
     * override. Bit 1 places it at the top, 2 at the bottom, 4 makes it full height depending on
     * screen height, 8 drops the top margin and 16 widens it.
     */
    public static void drawDialogBox(Graphics g, int mask, String text) {
        int w;
        int left = 0;
        int y = 0;
        int top = 0;
        int boxWidth = GameController.screenWidth - 32 + 8;

        if ((mask & 0x1) == 1) {
            y = 0;
            top = 0;
            left = DIALOG_INSET;
        }

        if ((mask & 0x2) == 2) {
            y = GameController.screenHeight - 69 - 10;
            left = (GameController.screenWidth - boxWidth) / 2 - (20 / 2);
            top = -(20);
        }

        if ((mask & 0x4) == 4) {
            if (GameController.screenHeight < 185) {
                y = 0;
                top = -(20);
            } else if (GameController.screenHeight < 208) {
                y = 0;
                top = 0;
            } else {
                y = GameController.screenHeight < 208 ? 0 : 13;
                top = (GameController.screenHeight < 208 ? 0 : 13) - 0;
            }
            left = DIALOG_INSET;
        }
        if ((mask & 0x8) == 8) {
            y = 0;
            top = 20;
            left = 0;
        }
        // With text, only the shared text panel is laid out inside the frame's area; nothing is
        // drawn and the frame is skipped.
        if (text != null) {
            int spacing = 6;
            MainCanvas.textPanel.clear();
            MainCanvas.textPanel.appendText(text);
            MainCanvas.textPanel.layout(left + 10 + spacing, y + 10 + spacing + 7 + 1, GameController.screenWidth - left - 10 - 12, GameController.screenHeight - 10 - top - 4 - 7 - 3, 8);
            return;
        }

        w = GameController.screenWidth - 20 - left * 2;
        int h = GameController.screenHeight - 10 - top - y - 10;
        if ((mask & 0x10) == 16) {
            w = GameController.screenWidth - 10 - left;
        }

        g.setColor(255, 255, 255);
        Draw.fillRect(g, 10 + left, 10 + y, w, h);
        // Side and top and bottom edges are tiled every 10 pixels with icon sprite frames, then
        // the four corners.
        for (int i = y + (20 / 2); i < GameController.screenHeight - 10 - top; i = i + (20 / 2)) {
            GameController.iconSprite.setFrame(3);
            GameController.iconSprite.setPosition(left, i);
            GameController.iconSprite.paint(g);

            GameController.iconSprite.setFrame(4);
            GameController.iconSprite.setPosition(GameController.screenWidth - 10 - left, i);
            GameController.iconSprite.paint(g);
        }
        for (int i = 10 + left; i < GameController.screenWidth - 10 - left; i = i + (20 / 2)) {
            GameController.iconSprite.setFrame(1);
            GameController.iconSprite.setPosition(i, y);
            GameController.iconSprite.paint(g);

            GameController.iconSprite.setFrame(6);
            GameController.iconSprite.setPosition(i, GameController.screenHeight - 10 - top);
            GameController.iconSprite.paint(g);
        }
        GameController.iconSprite.setFrame(0);
        GameController.iconSprite.setPosition(left, y);
        GameController.iconSprite.paint(g);

        GameController.iconSprite.setFrame(2);
        GameController.iconSprite.setPosition(GameController.screenWidth - 10 - left, y);
        GameController.iconSprite.paint(g);

        GameController.cursorSprite.setFrame(0);
        GameController.cursorSprite.setPosition(GameController.screenWidth / 2 - (18 / 2 + 24), y - 3 - 1);
        GameController.cursorSprite.paint(g);

        GameController.iconSprite.setFrame(5);
        GameController.iconSprite.setPosition(left, GameController.screenHeight - 10 - top);
        GameController.iconSprite.paint(g);

        GameController.iconSprite.setFrame(7);
        GameController.iconSprite.setPosition(GameController.screenWidth - 10 - left, GameController.screenHeight - 10 - top);
        GameController.iconSprite.paint(g);

        // The inner band is 27-pixel pieces centred between two end caps: on 176 wide with left 10
        // that is (176 - 40 - 54) / 27 = 3 pieces.
        int columnCount = (GameController.screenWidth - 2 * (left + 10) - 54) / 27;
        int clipX = (GameController.screenWidth - (2 + columnCount) * 27) / 2;

        GameController.selectSprite.setFrame(0);
        GameController.selectSprite.setPosition(clipX, y + 10 + 6);
        GameController.selectSprite.paint(g);

        GameController.selectSprite.setFrame(3);
        GameController.selectSprite.setPosition(clipX, GameController.screenHeight - 10 - top - 4 - 7);
        GameController.selectSprite.paint(g);

        clipX = clipX + 27;

        for (int i = 0; i < columnCount; i++) {
            GameController.selectSprite.setFrame(1);
            GameController.selectSprite.setPosition(clipX, y + 10 + 6);
            GameController.selectSprite.paint(g);

            GameController.selectSprite.setFrame(4);
            GameController.selectSprite.setPosition(clipX, GameController.screenHeight - 10 - top - 4 - 7);
            GameController.selectSprite.paint(g);
            clipX = clipX + 27;
        }

        GameController.selectSprite.setFrame(2);

        GameController.selectSprite.setPosition(clipX, y + 10 + 6);
        GameController.selectSprite.paint(g);

        GameController.selectSprite.setFrame(5);
        GameController.selectSprite.setPosition(clipX, GameController.screenHeight - 10 - top - 4 - 7);
        GameController.selectSprite.paint(g);
    }

	// Draws the stage summary screen; the vertical offset of 13 applies on screens at least 208 pixels high.
	private void drawStage(Graphics g) {
		// Phase 1 intro: stage title, the three thresholds with medal icons, the time limit, and a
		// prompt.
		if (phase == 1) {

			char[] stxt = (TextBundle.getText("gt0") + " " + stage + "!").toCharArray();
			int len = (stxt.length) * 6;

			GameController.drawChars(g, stxt, 0, stxt.length, GameController.screenWidth / 2 - len / 2, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 20 + 3, 20);

			stxt = (TextBundle.getText("gt1") + ": " + scoreThresholds[0]).toCharArray();
			GameController.drawChars(g, stxt, 0, stxt.length, 3 + DIALOG_INSET + 40, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 40 + 3, 20);

			stxt = (TextBundle.getText("gt3") + ": " + scoreThresholds[1]).toCharArray();
			GameController.drawChars(g, stxt, 0, stxt.length, 3 + DIALOG_INSET + 40, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 70 + 3, 20);

			stxt = (TextBundle.getText("gt4") + ": " + scoreThresholds[2]).toCharArray();
			GameController.drawChars(g, stxt, 0, stxt.length, 3 + DIALOG_INSET + 40, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 100 + 3, 20);

			g.setClip(3 + DIALOG_INSET + 10, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 30 + 3 + 2, 27, 22);
			g
					.drawImage(GameController.spriteSheet, 3 + DIALOG_INSET + 10 - 113,
							((GameController.screenHeight < 208) ? 0 : 13)
									+ 30 + 3 + 2 - 57,
							Graphics.TOP | Graphics.LEFT);

			g.setClip(3 + DIALOG_INSET + 10, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 60 + 3 + 2, 27, 22);
			g
					.drawImage(GameController.spriteSheet, 3 + DIALOG_INSET + 10 - 140,
							((GameController.screenHeight < 208) ? 0 : 13)
									+ 60 + 3 + 2 - 57,
							Graphics.TOP | Graphics.LEFT);

			g.setClip(3 + DIALOG_INSET + 10, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 90 + 3 + 2, 27, 22);
			g
					.drawImage(GameController.spriteSheet, 3 + DIALOG_INSET + 10 - 167,
							((GameController.screenHeight < 208) ? 0 : 13)
									+ 90 + 3 + 2 - 57,
							Graphics.TOP | Graphics.LEFT);

			g.setClip(3 + DIALOG_INSET + 10 + 4, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 120 + 3 + 4, 19, 19);
			g.drawImage(clockImage, 
					3 + DIALOG_INSET + 10 + 4, ((GameController.screenHeight < 208) ? 0
							: 13)
							+ 120 + 3 + 4,
			
					Graphics.TOP | Graphics.LEFT);
			
			for (int cx=25;cx<GameController.screenWidth-16;cx+=9) {
				
				
				int cw=0;
				if (cx+9>=GameController.screenWidth-16)
					cw = GameController.screenWidth-16-cx;
				for (int ww=0;ww<5;ww++) {
					g.setClip(cx,
							((GameController.screenHeight < 208) ? 0
									: 13)
									+ 10 * (3+3*ww) + 3 - 2,
							9-cw,
							1);
					g.drawImage(GameController.spriteSheet,
							cx- 102, ((GameController.screenHeight < 208) ? 0 : 13)
									+ 10 * (3+3*ww) + 3 - 2 - 40, Graphics.TOP | Graphics.LEFT);
				}
			}
			
			// Seconds are padded to two digits: 150 shows 2:30 and 125 shows 2:05.
			if ((timeLimit % 60) <= 9) {
				stxt = (TextBundle.getText("gt2") + ": " + (timeLimit / 60) + ":"
						+ 0 + (timeLimit % 60)).toCharArray();
			} else {
				stxt = (TextBundle.getText("gt2") + ": " + (timeLimit / 60) + ":"
						+ (timeLimit % 60)).toCharArray();
			}
			GameController.drawChars(g, stxt, 0, stxt.length, 3 + DIALOG_INSET + 40, ((GameController.screenHeight < 208) ? 0
																											  : 13) + 130 + 3, 20);

			stxt = (TextBundle.getText("gt6")).toCharArray();
			len = (stxt.length) * 6;
			GameController.drawChars(g, stxt, 0, stxt.length, GameController.screenWidth / 2 - len / 2, (
																												((GameController.screenHeight < 208) ? 0
																														: 13)
																												+ 150 + 3), 20);

		} else if (phase == 2) {
			// Challenge intro: name and allowed misses.
			Draw.drawString(g, TextBundle.getText("gt"+(stage-296))+"!",
					0, ((GameController.screenHeight < 208) ? 0
							: 13)
							+ 20 + 3,
						1);


			char[] stxt = (TextBundle.getText("gt13") + ": " + missLimit).toCharArray();
			int len = (stxt.length) * 6;
			GameController.drawChars(g, stxt, 0, stxt.length, GameController.screenWidth / 2 - len / 2, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 40 + 3, 20);

			for (int cx=25;cx<GameController.screenWidth-16;cx+=9) {
				
				
				int cw=0;
				if (cx+9>=GameController.screenWidth-16)
					cw = GameController.screenWidth-16-cx;
				for (int ww=0;ww<2;ww++) {
					g.setClip(cx,
							((GameController.screenHeight < 208) ? 0
									: 13)
									+ 10 * (3+3*ww) + 3 - 2,
							9-cw,
							1);
					g.drawImage(GameController.spriteSheet,
							cx- 102, ((GameController.screenHeight < 208) ? 0 : 13)
									+ 10 * (3+3*ww) + 3 - 2 - 40, Graphics.TOP | Graphics.LEFT);
				}
			}

			stxt = (TextBundle.getText("gt6")).toCharArray();
			len = (stxt.length) * 6;
			GameController.drawChars(g, stxt, 0, stxt.length, GameController.screenWidth / 2 - len / 2, (
																												((GameController.screenHeight < 208) ? 0
																														: 13)
																												+ 150 + 3), 20);

		}

		// Phase 3 intro: title, clock icon and time limit.
		if (phase == 3) {

			char[] stxt = TextBundle.getText("t05").toCharArray();
			int len = (stxt.length) * 6;
			GameController.drawChars(g, stxt, 0, stxt.length, GameController.screenWidth / 2 - len / 2, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 20 + 3, 20);
			
			g.setClip(3 + DIALOG_INSET + 10 + 4, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 30 + 3 + 4, 19, 19);
			g.drawImage(clockImage, 
					3 + DIALOG_INSET + 10 + 4, ((GameController.screenHeight < 208) ? 0
							: 13)
							+ 30 + 3 + 4,
			
					Graphics.TOP | Graphics.LEFT);
			
			for (int cx=25;cx<GameController.screenWidth-16;cx+=9) {
				
				
				int cw=0;
				if (cx+9>=GameController.screenWidth-16)
					cw = GameController.screenWidth-16-cx;
				for (int ww=0;ww<2;ww++) {
					g.setClip(cx,
							((GameController.screenHeight < 208) ? 0
									: 13)
									+ 10 * (3+3*ww) + 3 - 2,
							9-cw,
							1);
					g.drawImage(GameController.spriteSheet,
							cx- 102, ((GameController.screenHeight < 208) ? 0 : 13)
									+ 10 * (3+3*ww) + 3 - 2 - 40, Graphics.TOP | Graphics.LEFT);
				}
			}
			if ((timeLimit % 60) <= 9) {
				stxt = (TextBundle.getText("gt2") + ": " + (timeLimit / 60) + ":"
						+ 0 + (timeLimit % 60)).toCharArray();
			} else {
				stxt = (TextBundle.getText("gt2") + ": " + (timeLimit / 60) + ":"
						+ (timeLimit % 60)).toCharArray();
			}
			GameController.drawChars(g, stxt, 0, stxt.length, 3 + DIALOG_INSET + 40, ((GameController.screenHeight < 208) ? 0
																											  : 13) + 40 + 3, 20);

			stxt = (TextBundle.getText("gt6")).toCharArray();
			len = (stxt.length) * 6;
			GameController.drawChars(g, stxt, 0, stxt.length, GameController.screenWidth / 2 - len / 2, (
																												((GameController.screenHeight < 208) ? 0
																														: 13)
																												+ 150 + 3), 20);

		}

	}

	/**
	 * Ends a run early. Outside challenge and bonus stages it just leaves play. Otherwise each
	 * piece still in a lane or queue costs a miss and 500 points, and the end check in update
	 * takes over.
	 */
	public final void scoreRound() {
		if (stage < 303) {
			totalScore = 0;
			inPlay = false;
			return;
		}
		if (stage == 500)
			inPlay = false;
		for (int slot = 0; slot < lanes.length; slot++) {
			if (lanes[slot].occupant != -1)
					missCount++;
		}
		// The queue must have been created (initQueue) before this runs.
		for (int i = 0; i < reservePieces.length; i++) {
			if (reservePieces[i]!=null)
					missCount++;
		}
		// In phase 2 the total misses are capped at the limit, so at most that many are charged.
		if (phase==2)
			if (missCount>missLimit)
				missCount=missLimit;

		// Two pieces in lanes and one queued, with no earlier misses, cost 1500.
		score += missCount * -500;
		if (score < 0)
			score = 0;
		forceFinish = true;
		lostCount = missCount;
		gamePause = false;
		// waitCounter 30 lets the phase 2 end fire on the next update without the usual wait.
		waitCounter = 30;
		syncClock(timeLeft);
	}

    // a reaction cue (effectIndex -1) plays its jingle; the cue and the screen transitions move on each frame
    public final void updateState() {
        // Maps the cue to music: type 4 plays music1, 2 music2, 1 music4, and 5 or 6 music3.
        // effectIndex keeps the id, so the cue plays once.
        if (effectIndex == -1 && this.effectType > 0) {
            effectIndex = this.effectType == 4 ? GameController.music1Id : this.effectType == 2 ? GameController.music2Id
                    : this.effectType == 1 ? GameController.music4Id : GameController.music3Id;
            GameController.playEffect(effectIndex);
        }
        // Once effectTimer reaches 0, the cue is cleared and a new one may be set.
        if (this.effectTimer > 0) {
            this.effectTimer--;
        } else {
            this.effectType = -1;
        }
        if (this.nextStageAnim != -1) {
            this.nextStageAnim++;
        }
        if (this.resultAnim != -1) {
            this.resultAnim++;
        }
    }

    // frames between two new patients
    private void setDelay(int frames) {
        this.delay = frames;
        // The first automatic placement can happen right away.
        this.spawnTimer = 0;
    }

    /**
     * Counts down to 0, and not below.
     */
    private void tickSpawnTimer() {
        if (this.spawnTimer > 0) {
            this.spawnTimer--;
        }
    }

    // no new patients once a challenge run is decided
    private boolean isSpawnPaused() {
        return forceFinish || phase == 2 && this.missCount >= this.missLimit;
    }

    /**
     * The last queue place must be free, so automatic placement never overfills the queue.
     */
    private boolean canAutoPlace() {
        return this.spawnTimer <= 0 && reservePieces != null && reservePieces[reservePieces.length - 1] == null;
    }

    /**
     * Starts the wait before the next automatic placement.
     */
    private void prepareAutoPlace() {
        this.spawnTimer = this.delay;
    }

    /**
     * One of three entrance columns, 0 to 2.
     */
    private int randomColumn() {
        return Math.abs(random.nextInt() % 3);
    }

    // key 0: the arrow over the next waiting patient starts again from its first frame
    private void beginSelect() {
        this.tickerCount = 1;
    }

    // key 0 again while choosing a bed: the choice starts over
    private void cancelSelect() {
        this.tickerCount = 1;
        this.lastBedKey = -1;
    }

    // the patients waiting at the entrance, first in line at 0
    private static void initQueue(int places) {
        // A new empty array each stage discards any waiting pieces.
        reservePieces = new Piece[places];
    }

    /**
     * The queue is packed from the front, so an empty first place means it is empty.
     */
    private static boolean isQueueEmpty() {
        return reservePieces == null || reservePieces[0] == null;
    }

    /**
     * Index of the head piece; the queue must not be empty.
     */
    private static int nextPieceIndex() {
        return reservePieces[0].index;
    }

    /**
     * Adds the piece at the first free place; with no free place the piece is not added.
     */
    private static void registerPiece(Piece piece) {
        for (int i = 0; i < reservePieces.length; i++) {
            if (reservePieces[i] == null) {
                reservePieces[i] = piece;
                return;
            }
        }
    }

    // a patient lost while waiting goes to the head of the line, so that nextPiece() takes it out
    private static void releasePiece(Piece piece) {
        // With a queue of A, B, C, releasing C gives C, A, B, and nextPiece then leaves A, B and
        // an empty place.
        int i = 0;
        while (i < reservePieces.length - 1 && reservePieces[i] != piece) {
            i++;
        }
        for (; i > 0; i--) {
            reservePieces[i] = reservePieces[i - 1];
        }
        reservePieces[0] = piece;
    }

    /**
     * Moves every waiting piece up one place and frees the last; on an empty queue nothing
     * changes.
     */
    private static void nextPiece() {
        for (int i = 0; i < reservePieces.length - 1; i++) {
            reservePieces[i] = reservePieces[i + 1];
        }
        reservePieces[reservePieces.length - 1] = null;
    }
}
