import java.util.Random;

public final class GameEngine {
    public int delay;
    public static Piece[] reservePieces = null;
    public static ScreenEffect screenEffect = new ScreenEffect();
    public static int spareCounter = 0;
    public static boolean forceFinish = false;
    public static final Item TYPE_4 = new Item(4);
    public static final Item TYPE_0 = new Item(0);
    public static final Item TYPE_2 = new Item(2);
    public static final Item TYPE_12 = new Item(12);
    public static final Item TYPE_10 = new Item(10);
    public static final Item TYPE_18 = new Item(18);
    public static final Item TYPE_19 = new Item(19);
    private static Piece[] enemies = new Piece[9];
    public static Button[] buttons = new Button[6];
    public static final Item TYPE_15 = new Item(15);
    public static final Item ROUTE_NORTH = new Item(5);
    public static final Item ROUTE_EAST = new Item(6);
    public static final Item ROUTE_SOUTH = new Item(7);
    public static final Item ROUTE_WEST = new Item(8);
    public static final Item TYPE_14 = new Item(14);
    public static final Item TYPE_16 = new Item(16);
    public static final Item TYPE_20 = new Item(20);
    public static final Item TYPE_22 = new Item(22);
    public static final int[] byButtonId = {0, 1, 2, 3, 4, 5};
    private static Cursor cursor = new Cursor();
    private int[] pairBuffer = new int[2];
    private int preX = -1;
    private int preY = -1;
    private final ItemSpawner effectSpawner;
    private final ItemSpawner otherSpawner;
    public static int phase = 1;
    public int bonusWidth = 0;
    public static long startTime = 0L;
    public static long timeLimit = 0L;
    public static long timeLeft = 0L;
    public static boolean isPlayerTurn = false;
    public static int resultStep = 2;
    public static int stage = 1;
    public static int score = 0;
    private int[] scoreThresholds = new int[3];
    public boolean cleared = false;
    public int totalScore = 0;
    public int totalCompleted = 0;
    public int totalBonus = 0;
    public int totalCombo = 0;
    public int totalChain = 0;
    public int totalActiveTime = 0;
    public int[] totalPieceStats = new int[12];
    public int completedCount = 0;
    public int bonusCount = 0;
    public int comboCount = 0;
    public int chainCount = 0;
    public int activeTime = 0;
    public int[] pieceStats = new int[12];
    public int activeFrames = 0;
    public int missCount = 0;
    public int missLimit = 0;
    public static int guideStep = 0;
    public static boolean gamePause = false;
    public int waitCounter = 0;
    public int tutorialFlag = 0;
    public int clearRank = -1;
    public static int inputDelay = 0;
    public int nextStageAnim = -1;
    public int resultAnim = -1;
    public int endingStep = -1;
    public int allClearStep = -1;
    public static int baseOption = 1;
    public int colors = 0;
    public int combinationsOfTypeLevel = 0;
    public static int bonusOneUpScore = 0;
    public static boolean soundEnabled = true;
    public boolean isEnemyState = true;
    public int ATime = 0;
    private Random random;
    public int clearWait;
    public int bombCombo = 0;
    public int completeCombo = 0;
    public int lockCombo = 0;
    public static int[] highScores = new int[10];
    public int nextStage = 1;
    public int savedMode = 1;
    public int resultLine = 0;
    public int[] resultLineTimers = new int[8];
    public int scrollOffset = 0;
    public int[] markerX = {-1, -1, -1, -1};
    public int[] markerY = {-1, -1, -1, -1};
    public int[] markerType = {0, 0, 0, 0};
    public int[] markerTimer = {0, 0, 0, 0};
    public int hintX = -100;
    public int hintY = -100;
    public int tickerCount = 1;
    private int input = -1;
    public static int laneOption = 0;
    public static int specialOption = 0;
    public static int bonusOption = 0;
    public int optionCursor = 1;
    private int levelBonusPoint = 0;
    private int stage_10 = 0;
    public static int effectIndex = 0;
    public int effectType = 0;
    public static boolean effectsEnabled = true;
    public int effectTimer = 0;
    public boolean creditsShown = false;
    public boolean hasFreeSlot = false;
    public boolean retryRequested = false;

    public final void update(int keyCode) {
        if (!MainCanvas.busy) {
            this.tickerCount++;
            if (this.tickerCount > 4) {
                this.tickerCount = 1;
            }
            if (isPlayerTurn && !gamePause) {
                if (this.ATime >= 1000) {
                    if (phase == 1 && specialOption <= 1 && bonusOption <= 1) {
                        this.isEnemyState = false;
                    }
                    if (phase == 1 && (specialOption == 2 || specialOption == 0) && (bonusOption == 2 || bonusOption == 0)) {
                        this.isEnemyState = true;
                    }
                    if (stage < 9) {
                        specialOption = 0;
                        bonusOption = 0;
                    }
                    if (stage < 13) {
                        bonusOption = 0;
                    }
                    if ((this.isEnemyState && stage >= 5 || stage >= 5 && stage < 9)
                            && (phase == 2 && this.isEnemyState || phase == 3 && this.isEnemyState
                            || (specialOption == 2 || bonusOption == 2) && phase == 1)) {
                        this.isEnemyState = false;
                        Item[] oneArea = new Item[4];
                        oneArea[0] = ROUTE_NORTH;
                        oneArea[1] = ROUTE_EAST;
                        oneArea[2] = ROUTE_SOUTH;
                        oneArea[3] = ROUTE_WEST;
                        boolean noenemy = true;
                        for (int i0 = 0; i0 < enemies.length; i0++) {
                            if (enemies[i0].index >= 0 && enemies[i0].index <= 5 && enemies[i0].fuse >= 1 && enemies[i0].health <= 0) {
                                noenemy = false;
                            }
                        }
                        if (!noenemy && stage >= 13 || specialOption != 2 && phase != 2 && phase != 3) {
                            oneArea[this.effectSpawner.nextTemplate] = TYPE_16;
                        } else {
                            oneArea[this.effectSpawner.nextTemplate] = TYPE_14;
                        }
                        this.effectSpawner.templates = oneArea;
                        this.ATime -= 1000;
                    } else if (stage >= 9 && (specialOption == 1 || bonusOption == 1) || phase == 2 || phase == 3) {
                        this.isEnemyState = true;
                        if ((!soundEnabled && stage >= 13 || specialOption != 1) && (!soundEnabled || phase != 2 && phase != 3)) {
                            if (bonusOption == 1 || phase == 2 || phase == 3) {
                                bonusOneUpScore = 2;
                            }
                        } else {
                            bonusOneUpScore = 1;
                        }
                        this.ATime -= 1000;
                    }
                }
                if (phase == 2 || phase == 3) {
                    if (score >= this.levelBonusPoint * 3000) {
                        int temp0 = this.levelBonusPoint;
                        this.levelBonusPoint = (score + 3000 * this.stage_10) / 3000;
                        if (temp0 != this.levelBonusPoint) {
                            this.delay -= 30 * (this.levelBonusPoint - temp0);
                            if (this.delay < 10) {
                                this.delay = 10;
                            }
                        }
                        this.bonusWidth = this.levelBonusPoint;
                    }
                    if (this.levelBonusPoint / 5 >= 1) {
                        this.colors++;
                        if (this.colors >= 60 - this.levelBonusPoint * 3 / 5) {
                            for (int i1 = 0; i1 < enemies.length; i1++) {
                                if (enemies[i1].hitTimer <= 0) {
                                    enemies[i1].health -= this.levelBonusPoint * 3 / 5;
                                }
                            }
                            this.colors = 0;
                        }
                    }
                    if (this.levelBonusPoint / 10 >= 1) {
                        this.combinationsOfTypeLevel++;
                        if (this.combinationsOfTypeLevel >= 120 - this.levelBonusPoint * 3 / 10) {
                            for (int i2 = 0; i2 < enemies.length; i2++) {
                                if (!enemies[i2].frozen && enemies[i2].hitTimer <= 0) {
                                    enemies[i2].fuse -= this.levelBonusPoint * 3 / 10;
                                }
                                if (enemies[i2].fuse <= 0 && enemies[i2].index != -1 && enemies[i2].state == Piece.ACTIVE && enemies[i2].y <= GameController.screenHeight) {
                                    enemies[i2].state = Piece.MARKED;
                                    enemies[i2].tier = 1;
                                    enemies[i2].prevY = enemies[i2].y;
                                }
                            }
                            this.combinationsOfTypeLevel = 0;
                        }
                    }
                }
                int myKey = keyCode;
                if (keyCode == 49 && !buttons[byButtonId[0]].ready || myKey == 52 && !buttons[byButtonId[1]].ready
                        || myKey == 55 && !buttons[byButtonId[2]].ready || myKey == 51 && !buttons[byButtonId[3]].ready
                        || myKey == 54 && !buttons[byButtonId[4]].ready || myKey == 57 && !buttons[byButtonId[5]].ready) {
                    myKey = -1;
                    this.preX = -1;
                    this.preY = -1;
                }
                // keys pressed while the cursor is busy are queued and replayed once it becomes free
                if (this.pairBuffer[0] == -1 && cursor.state != 1 && !cursor.dead) {
                    if (isActionKey(myKey)) {
                        this.pairBuffer[0] = myKey;
                        myKey = -1;
                    }
                } else if (this.pairBuffer[0] != -1 && cursor.state != 1 && !cursor.dead) {
                    if (isActionKey(myKey)) {
                        this.pairBuffer[1] = myKey;
                        myKey = -1;
                    }
                } else if (this.pairBuffer[0] != -1 && cursor.state == 1 && !cursor.dead) {
                    myKey = this.pairBuffer[0];
                    this.pairBuffer[0] = this.pairBuffer[1];
                    this.pairBuffer[1] = -1;
                }
                if (myKey == 42 || myKey == 35) {
                    this.preX = myKey;
                }
                if (myKey == 49 || myKey == 52 || myKey == 55 || myKey == 51 || myKey == 54 || myKey == 57) {
                    this.preY = myKey;
                }
                if (this.input != -1) {
                    myKey = this.input;
                    this.input = -1;
                }
                if (!cursor.dead && isActionKey(myKey)) {
                    cursor.onKey(myKey);
                }
                cursor.update();
                if (buttons[byButtonId[1]].ready) {
                    cursor.avoidLane(buttons[1]);
                }
                if (buttons[byButtonId[2]].ready) {
                    cursor.avoidLane(buttons[2]);
                }
                if (buttons[byButtonId[4]].ready) {
                    cursor.avoidLane(buttons[byButtonId[4]]);
                }
                if (buttons[byButtonId[5]].ready) {
                    cursor.avoidLane(buttons[byButtonId[5]]);
                }
                cursor.tick();
                // picking up an item from one of the two spawners
                if (cursor.x == ItemSpawner.LEFT_X && cursor.y == ItemSpawner.LEFT_Y - 30 && !this.effectSpawner.isEmpty() && (myKey == 35 || this.preX == 35)
                        || cursor.x == 40 && cursor.y == ItemSpawner.RIGHT_Y - 30 && !this.otherSpawner.isEmpty() && (myKey == 42 || this.preX == 42)) {
                    this.preX = -1;
                    this.lockCombo = 0;
                    this.bombCombo = 0;
                    boolean discarded = false;
                    if (cursor.activeSide == 3 && (cursor.rightItem == null || cursor.rightItem != null && cursor.rightItem.type != 20)) {
                        if (cursor.rightItem != null) {
                            cursor.dropRightItem();
                            discarded = true;
                        }
                        if (cursor.x == ItemSpawner.LEFT_X) {
                            cursor.rightItem = this.effectSpawner.take();
                            this.completeCombo = 0;
                            if (cursor.rightItem.type == 14) {
                                Item[] routes = new Item[4];
                                routes[0] = ROUTE_NORTH;
                                routes[1] = ROUTE_EAST;
                                routes[2] = ROUTE_SOUTH;
                                routes[3] = ROUTE_WEST;
                                for (int slot = 0; slot < routes.length; slot++) {
                                    if (this.effectSpawner.templates[slot].equals(TYPE_16)) {
                                        routes[slot] = TYPE_16;
                                    }
                                }
                                this.effectSpawner.templates = routes;
                            } else if (cursor.rightItem.type == 16) {
                                Item[] routes = new Item[4];
                                routes[0] = ROUTE_NORTH;
                                routes[1] = ROUTE_EAST;
                                routes[2] = ROUTE_SOUTH;
                                routes[3] = ROUTE_WEST;
                                for (int slot = 0; slot < routes.length; slot++) {
                                    if (this.effectSpawner.templates[slot].equals(TYPE_14)) {
                                        routes[slot] = TYPE_14;
                                    }
                                }
                                this.effectSpawner.templates = routes;
                            }
                        } else {
                            cursor.rightItem = this.otherSpawner.take();
                        }
                        cursor.activeSide = 4;
                    } else if (cursor.leftItem == null || cursor.leftItem != null && cursor.leftItem.type != 20) {
                        if (cursor.leftItem != null) {
                            cursor.dropLeftItem();
                            discarded = true;
                        }
                        if (cursor.x == ItemSpawner.LEFT_X) {
                            cursor.leftItem = this.effectSpawner.take();
                            this.completeCombo = 0;
                            if (cursor.leftItem.type == 14) {
                                Item[] routes = new Item[4];
                                routes[0] = ROUTE_NORTH;
                                routes[1] = ROUTE_EAST;
                                routes[2] = ROUTE_SOUTH;
                                routes[3] = ROUTE_WEST;
                                for (int slot = 0; slot < routes.length; slot++) {
                                    if (this.effectSpawner.templates[slot].equals(TYPE_16)) {
                                        routes[slot] = TYPE_16;
                                    }
                                }
                                this.effectSpawner.templates = routes;
                            } else if (cursor.leftItem.type == 16) {
                                Item[] routes = new Item[4];
                                routes[0] = ROUTE_NORTH;
                                routes[1] = ROUTE_EAST;
                                routes[2] = ROUTE_SOUTH;
                                routes[3] = ROUTE_WEST;
                                for (int slot = 0; slot < routes.length; slot++) {
                                    if (this.effectSpawner.templates[slot].equals(TYPE_14)) {
                                        routes[slot] = TYPE_14;
                                    }
                                }
                                this.effectSpawner.templates = routes;
                            }
                        } else {
                            cursor.leftItem = this.otherSpawner.take();
                        }
                        cursor.activeSide = 3;
                    }
                    if (discarded) {
                        refreshItems(false);
                    }
                }
                if (cursor.x == 40 && cursor.y == ItemSpawner.RIGHT_Y - 30 && this.otherSpawner.isEmpty()
                        || cursor.x == ItemSpawner.LEFT_X && cursor.y == ItemSpawner.LEFT_Y - 30 && this.effectSpawner.isEmpty()) {
                    this.preX = -1;
                }
                if (score < 0) {
                    score = 0;
                }
                // using a held item on the piece in the selected lane
                if (cursor.state == 1 && cursor.lane < buttons.length && buttons[cursor.lane].pieceIndex != -1
                        && (cursor.leftItem != null || cursor.rightItem != null) && cursor.armed) {
                    int target = buttons[cursor.lane].pieceIndex;
                    if (enemies[target].state == Piece.ACTIVE && enemies[target].locked) {
                        if ((cursor.leftItem != null && cursor.leftItem.isRecovery() || cursor.rightItem != null && cursor.rightItem.isRecovery())
                                && enemies[target].health <= 99 && enemies[target].health >= 1
                                || (cursor.leftItem != null && cursor.leftItem.type == 16
                                || cursor.rightItem != null && cursor.rightItem.type == 16) && enemies[target].health <= 99
                                || cursor.leftItem != null && cursor.leftItem.type == 14 && enemies[target].health >= 1
                                || cursor.rightItem != null && cursor.rightItem.type == 14 && enemies[target].health >= 1) {
                            cursor.state = 5;
                            cursor.stateTimer = 1;
                            if (effectsEnabled) {
                                showHitEffect(false);
                            }
                            if (cursor.leftItem != null && cursor.leftItem.isRecovery() && cursor.leftItem.type != 16 && cursor.leftItem.type != 14 && enemies[target].health >= 1
                                    || cursor.leftItem != null && cursor.leftItem.isRecovery()
                                    && (cursor.leftItem.type == 16 || cursor.leftItem.type == 14 && enemies[target].health >= 1)) {
                                if (cursor.leftItem.type == 14) {
                                    for (int other = 0; other < enemies.length; other++) {
                                        if (enemies[other].health >= 1) {
                                            enemies[other].health = 100;
                                            enemies[other].bonus += 50;
                                        }
                                    }
                                }
                                if (cursor.leftItem.type == 16) {
                                    enemies[target].health = 100;
                                    enemies[target].bonus += 50;
                                }
                                useItem(cursor.leftItem, target);
                                cursor.dropLeftItem();
                                this.completeCombo = 0;
                                this.preY = -1;
                                this.bombCombo = 0;
                                this.lockCombo = 0;
                            } else {
                                if (cursor.rightItem.type == 14) {
                                    for (int other = 0; other < enemies.length; other++) {
                                        if (enemies[other].health >= 1) {
                                            enemies[other].health = 100;
                                            enemies[other].bonus += 50;
                                        }
                                    }
                                }
                                if (cursor.rightItem.type == 16) {
                                    enemies[target].health = 100;
                                    enemies[target].bonus += 50;
                                }
                                useItem(cursor.rightItem, target);
                                cursor.dropRightItem();
                                this.preY = -1;
                                this.bombCombo = 0;
                                this.lockCombo = 0;
                                this.completeCombo = 0;
                            }
                        } else if (cursor.leftItem != null && (cursor.leftItem.type == enemies[target].needs[enemies[target].needIndex].type || cursor.leftItem.type == 15
                                || cursor.leftItem.type == 17 && !enemies[target].frozen) || cursor.rightItem != null && (cursor.rightItem.type
                                == enemies[target].needs[enemies[target].needIndex].type || cursor.rightItem.type == 15 || cursor.rightItem.type == 17 && !enemies[target].frozen)) {
                            cursor.state = 5;
                            cursor.stateTimer = 1;
                            if (effectsEnabled) {
                                showHitEffect(true);
                            }
                            if (cursor.leftItem != null && (cursor.leftItem.type == enemies[target].needs[enemies[target].needIndex].type || cursor.leftItem.type == 15
                                    && (cursor.rightItem == null || cursor.rightItem != null && cursor.rightItem.type != enemies[target].needs[enemies[target].needIndex].type)
                                    || cursor.leftItem.type == 17 && !enemies[target].frozen
                                    && (cursor.rightItem == null || cursor.rightItem != null && cursor.rightItem.type != enemies[target].needs[enemies[target].needIndex].type))) {
                                enemies[target].applyItem(cursor.leftItem);
                                cursor.dropLeftItem();
                                this.preY = -1;
                                this.bombCombo = 0;
                                this.lockCombo = 0;
                            } else {
                                enemies[target].applyItem(cursor.rightItem);
                                cursor.dropRightItem();
                                this.preY = -1;
                                this.bombCombo = 0;
                                this.lockCombo = 0;
                            }
                            if (enemies[target].state == Piece.COMPLETED) {
                                this.completeCombo++;
                                if (this.completeCombo >= 6) {
                                    this.completeCombo = 6;
                                }
                                onPieceCompleted(target);
                                this.completedCount++;
                                buttons[cursor.lane].pieceIndex = -1;
                                buttons[cursor.lane].holding = true;
                                buttons[cursor.lane].counted = false;
                                if (enemies[target].kind != 0 && enemies[target].kind != 3 && enemies[target].kind != 4 && enemies[target].kind != 5 && enemies[target].kind != 6
                                        && enemies[target].kind != 10 && enemies[target].kind != 11) {
                                    buttons[cursor.lane].lastKind = -1;
                                    buttons[cursor.lane].streak = 1;
                                } else {
                                    buttons[cursor.lane].lastKind = enemies[target].kind;
                                }
                            } else {
                                this.completeCombo = 0;
                            }
                        }
                    }
                }
                // locking the piece in the selected lane
                if (cursor.state == 1 && cursor.lane < buttons.length && buttons[cursor.lane].pieceIndex != -1) {
                    int target = buttons[cursor.lane].pieceIndex;
                    if (!enemies[target].locked && enemies[target].state == Piece.ACTIVE && enemies[target].index != 6) {
                        cursor.state = 5;
                        cursor.stateTimer = 1;
                        cursor.armed = false;
                        enemies[target].locked = true;
                        enemies[target].bonus += 30;
                        enemies[target].hitTimer = 12;
                        this.preY = -1;
                        this.bombCombo = 0;
                        this.completeCombo = 0;
                        this.lockCombo++;
                        if (this.lockCombo >= 6) {
                            this.lockCombo = 6;
                        }
                        if (this.lockCombo >= 2) {
                            lockComboEffect();
                        }
                    }
                }
                for (int slot = 0; slot < buttons.length; slot++) {
                    boolean holding = false;
                    if (buttons[slot].holding) {
                        holding = true;
                    }
                    if (!holding) {
                        this.hasFreeSlot = true;
                    }
                }
                // throwing a bomb item
                if (cursor.state == 1 && cursor.lane == 10 && (cursor.leftItem != null && cursor.leftItem.type == 20 || cursor.rightItem != null && cursor.rightItem.type == 20)) {
                    this.lockCombo = 0;
                    this.completeCombo = 0;
                    int thrown = 0;
                    if (cursor.rightItem != null && cursor.rightItem.type == 20) {
                        cursor.activeSide = 4;
                        cursor.dropRightItem();
                        cursor.state = 5;
                        cursor.stateTimer = 1;
                        thrown++;
                    }
                    if (cursor.leftItem != null && cursor.leftItem.type == 20) {
                        cursor.activeSide = 3;
                        cursor.dropLeftItem();
                        cursor.state = 5;
                        cursor.stateTimer = 1;
                        thrown++;
                    }
                    if (thrown == 1) {
                        this.bombCombo++;
                        if (this.bombCombo >= 6) {
                            this.bombCombo = 6;
                        }
                        addBombBonus(100 * this.bombCombo, 100 * (this.bombCombo - 1), this.bombCombo);
                    } else {
                        if (this.bombCombo >= 6) {
                            this.bombCombo = 6;
                        }
                        addBombBonus(100 * (this.bombCombo + 1) + 100 * (this.bombCombo + 2), 100 * this.bombCombo + 100 * (this.bombCombo + 1), this.bombCombo + 2);
                        this.bombCombo += 2;
                        if (this.bombCombo >= 6) {
                            this.bombCombo = 6;
                        }
                    }
                }
                if (myKey == 48 && Cursor.anyReady(buttons, 0, buttons.length) && !isSpawnFinished()) {
                    if (cursor.dead) {
                        cancelSelect();
                    } else {
                        beginSelect();
                    }
                    cursor.dead = true;
                }
                // placing the next piece into a chosen lane
                if (cursor.dead) {
                    for (int slot = 0; slot < buttons.length; slot++) {
                        if ((slot == byButtonId[0] && myKey == 49 || slot == byButtonId[1] && myKey == 52 || slot == byButtonId[2] && myKey == 55
                                || slot == byButtonId[3] && myKey == 51 || slot == byButtonId[4] && myKey == 54 || slot == byButtonId[5] && myKey == 57)
                                && buttons[byButtonId[slot]].ready) {
                            if (buttons[slot].pieceIndex == -1 && !buttons[slot].holding) {
                                this.preY = -1;
                                this.completeCombo = 0;
                                this.lockCombo = 0;
                                this.bombCombo = 0;
                                myKey = -1;
                                buttons[slot].assign(nextPieceIndex());
                                enemies[nextPieceIndex()].index = slot;
                                nextPiece();
                                cursor.dead = false;
                            } else {
                                cursor.dead = false;
                                this.preY = -1;
                                this.completeCombo = 0;
                                this.lockCombo = 0;
                                this.bombCombo = 0;
                                myKey = -1;
                            }
                        }
                    }
                    if (myKey == 42 || myKey == 35 || myKey == 50 || myKey == -1) {
                        cursor.dead = false;
                    }
                }
                // collecting a bomb from a lane
                if (cursor.state == 1 && cursor.lane < buttons.length && buttons[cursor.lane].holding && (cursor.leftItem == null || cursor.rightItem == null
                        || cursor.leftItem != null && cursor.leftItem.type != 20 || cursor.rightItem != null && cursor.rightItem.type != 20) && ((myKey == 49
                        || this.preY == 49) && cursor.lane == 0 || (myKey == 52 || this.preY == 52) && cursor.lane == 1
                        || (myKey == 55 || this.preY == 55) && cursor.lane == 2 || (myKey == 51 || this.preY == 51) && cursor.lane == 3
                        || (myKey == 54 || this.preY == 54) && cursor.lane == 4 || (myKey == 57 || this.preY == 57) && cursor.lane == 5)) {
                    cursor.state = 5;
                    cursor.stateTimer = 1;
                    this.preY = -1;
                    this.completeCombo = 0;
                    this.lockCombo = 0;
                    buttons[cursor.lane].holding = false;
                    Item bomb = TYPE_20;
                    if (cursor.rightItem == null) {
                        cursor.rightItem = bomb;
                        cursor.activeSide = 4;
                    } else if (cursor.leftItem == null) {
                        cursor.leftItem = bomb;
                        cursor.activeSide = 3;
                    } else if (cursor.leftItem.type != 20) {
                        cursor.dropLeftItem();
                        cursor.leftItem = bomb;
                        cursor.activeSide = 3;
                        this.bombCombo = 1;
                        refreshItems(false);
                    } else if (cursor.rightItem.type != 20) {
                        cursor.dropRightItem();
                        cursor.rightItem = bomb;
                        cursor.activeSide = 4;
                        this.bombCombo = 1;
                        refreshItems(false);
                    }
                }
                if (cursor.lane < buttons.length && !buttons[cursor.lane].holding) {
                    this.preY = -1;
                }
                // same kind placed again in a lane builds a streak
                for (int slot = 0; slot < buttons.length; slot++) {
                    if (buttons[slot].pieceIndex != -1 && !buttons[slot].counted) {
                        if (buttons[slot].lastKind == enemies[buttons[slot].pieceIndex].kind && enemies[buttons[slot].pieceIndex].state == Piece.ACTIVE && enemies[buttons[slot].pieceIndex].y < GameController.screenHeight - 28) {
                            buttons[slot].streak++;
                            if (buttons[slot].streak >= 6) {
                                buttons[slot].streak = 6;
                            }
                            buttons[slot].counted = true;
                            addLaneBonus(buttons[slot].streak, buttons[slot].pieceIndex);
                        } else if (buttons[slot].lastKind != enemies[buttons[slot].pieceIndex].kind && enemies[buttons[slot].pieceIndex].state == Piece.ACTIVE && enemies[buttons[slot].pieceIndex].y < GameController.screenHeight - 28) {
                            buttons[slot].lastKind = -1;
                            buttons[slot].streak = 1;
                        }
                    }
                }
                if (this.tutorialFlag != 1 || stage != 1 || stage == 1 && guideStep > 9) {
                    this.effectSpawner.update(enemies, cursor);
                }
                this.otherSpawner.update(enemies, cursor);
                if (this.activeFrames >= 10) {
                    this.activeFrames -= 10;
                    this.activeTime++;
                }
                for (int idx = 0; idx < enemies.length; idx++) {
                    if (enemies[idx].state != Piece.COMPLETED && enemies[idx].state != Piece.REMOVED && enemies[idx].state != Piece.MARKED && enemies[idx].state != Piece.FALLING && enemies[idx].state != Piece.RELEASED
                            && enemies[idx].y < GameController.screenHeight) {
                        this.activeFrames++;
                    }
                    if (enemies[idx].state == Piece.MARKED) {
                        enemies[idx].tier = 1;
                        enemies[idx].state = Piece.REMOVED;
                        onPieceLost(idx);
                        if (enemies[idx].index >= byButtonId[0] && enemies[idx].index <= byButtonId[5]) {
                            buttons[enemies[idx].index].pieceIndex = -1;
                            buttons[enemies[idx].index].lastKind = -1;
                            buttons[enemies[idx].index].streak = 1;
                        } else {
                            releasePiece(enemies[idx]);
                            nextPiece();
                            cursor.dead = false;
                        }
                    }
                    if (enemies[idx].index >= byButtonId[0] && enemies[idx].index <= byButtonId[5] && enemies[idx].state != Piece.COMPLETED && enemies[idx].state != Piece.REMOVED
                            && enemies[idx].state != Piece.RELEASED) {
                        enemies[idx].updateInLane();
                    }
                    if (enemies[idx].state == Piece.COMPLETED || enemies[idx].state == Piece.REMOVED || enemies[idx].state == Piece.FALLING || enemies[idx].state == Piece.RELEASED) {
                        enemies[idx].updateFinished();
                    }
                    if (idx != Math.abs(this.random.nextInt() % 12)) {
                        enemies[idx].animate();
                    }
                    if (enemies[idx].index >= byButtonId[0] && enemies[idx].index <= byButtonId[5]) {
                        if (buttons[enemies[idx].index].speedMode != 3) {
                            enemies[idx].advance();
                        } else {
                            enemies[idx].advanceSlow();
                        }
                        if (buttons[enemies[idx].index].speedMode != 2) {
                            enemies[idx].tick();
                        } else {
                            enemies[idx].tickFast();
                        }
                    } else {
                        enemies[idx].advance();
                        enemies[idx].tick();
                    }
                    if (enemies[idx].state == Piece.RELEASED) {
                        enemies[idx].reset();
                        enemies[idx].index = -1;
                    }
                    if (enemies[idx].state == Piece.SPAWNED) {
                        enemies[idx].state = Piece.ACTIVE;
                    }
                    if (enemies[idx].state == Piece.ACTIVE && canAutoPlace() && (timeLeft > 0L || phase == 2) && !isSpawnPaused() && isReadyToFall(enemies[idx])) {
                        prepareAutoPlace();
                        if (0 < stage && stage < StageData.STAGES.length) {
                            applyPattern(idx, StageData.STAGES[stage - 1]);
                        } else if (stage == 303) {
                            applyPattern(idx, StageData.STAGE_303);
                        } else if (stage == 305) {
                            applyPattern(idx, StageData.STAGE_305);
                        } else if (stage == 307 || stage == 500) {
                            applyPattern(idx, StageData.STAGE_307);
                        }
                        enemies[idx].y = GameController.screenHeight - 28;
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
                        enemies[idx].x += offsetX;
                        enemies[idx].y += 16;
                        registerPiece(enemies[idx]);
                        enemies[idx].index = 6;
                        if (effectsEnabled && this.effectType == -1) {
                            MainCanvas.playAlert();
                            effectIndex = -1;
                            this.effectType = 4;
                            this.effectTimer = 10;
                        }
                    }
                }
                if (!isSpawnPaused()) {
                    spawnPieces();
                }
                timeLeft = timeLimit - (MainCanvas.now() - startTime) / 1000L;
                if (timeLeft < 0L) {
                    timeLeft = 0L;
                }
                // checking whether the stage is over
                if (phase != 1 && phase != 3 || timeLeft > 0L || !isSpawnFinished() || gamePause) {
                    resultStep = 0;
                    this.nextStageAnim = -1;
                    this.resultAnim = -1;
                    isPlayerTurn = true;
                } else {
                    boolean busy = false;
                    for (int slot = 0; slot < buttons.length; slot++) {
                        if (buttons[slot].pieceIndex != -1 || buttons[slot].holding) {
                            busy = true;
                        }
                    }
                    if (!busy || this.clearWait >= 1) {
                        boolean falling = false;
                        for (int idx = 0; idx < enemies.length; idx++) {
                            if (enemies[idx].y <= GameController.screenHeight + 20 || enemies[idx].state == Piece.FALLING) {
                                if (enemies[idx].state == Piece.FALLING) {
                                    falling = true;
                                } else {
                                    busy = true;
                                }
                            }
                        }
                        if (cursor.leftItem != null && cursor.leftItem.type == 20 || cursor.rightItem != null && cursor.rightItem.type == 20 || cursor.state == 5) {
                            busy = true;
                        } else if (!busy) {
                            this.clearWait += 8;
                        }
                        if (!busy || this.clearWait >= 100) {
                            this.waitCounter++;
                            if (!falling || this.waitCounter >= 30 && falling) {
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
                if (phase == 2 && (this.missCount >= this.missLimit || forceFinish) && !gamePause) {
                    this.waitCounter++;
                    if (this.waitCounter >= 30) {
                        gamePause = true;
                        this.hintX = -100;
                        this.hintY = -100;
                        guideStep = 102;
                        this.waitCounter = 0;
                        if (score >= 20000 || score >= 12500) {}
                    }
                } else {
                    resultStep = 0;
                    this.nextStageAnim = -1;
                    this.resultAnim = -1;
                    isPlayerTurn = true;
                }
                // tutorial messages shown at the start of some stages
                if (!gamePause && (stage == 13 && (guideStep <= 35 || guideStep == 36 || guideStep == 37)
                        || stage == 9 && (guideStep <= 32 || guideStep == 33 || guideStep == 34)
                        || stage == 5 && (guideStep <= 29 || guideStep == 30 || guideStep == 31) || (stage == 4 && (guideStep <= 25
                        || guideStep == 26 && (cursor.leftItem != null || cursor.rightItem != null)
                        || guideStep == 27 && cursor.leftItem != null && cursor.rightItem != null
                        || guideStep == 28 && cursor.leftItem == null && cursor.rightItem == null && this.markerTimer[3] <= 0) || stage == 3 && guideStep <= 24
                        || stage == 2 && (guideStep <= 22 || guideStep == 23)) && this.tutorialFlag == 1)) {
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
                    this.markerTimer[0]--;
                    gamePause = true;
                    this.pairBuffer[0] = -1;
                    this.pairBuffer[1] = -1;
                }
                // tutorial steps of the first stage
                if (!gamePause && stage == 1 && this.tutorialFlag == 1) {
                    for (int idx = 0; idx < enemies.length; idx++) {
                        if (guideStep == 0 && enemies[idx].state == Piece.ACTIVE && enemies[idx].index == 6 || guideStep == 1
                                || guideStep == 2 && enemies[idx].state == Piece.ACTIVE && enemies[idx].index <= 5 && enemies[idx].index >= 0 || guideStep == 3
                                && enemies[idx].state == Piece.ACTIVE && enemies[idx].index <= 5 && enemies[idx].index >= 0 && enemies[idx].locked && !this.otherSpawner.isEmpty()
                                || guideStep == 4 && (cursor.leftItem != null && !cursor.leftItem.isRecovery() || cursor.rightItem != null && !cursor.rightItem.isRecovery())
                                || guideStep == 5 && enemies[idx].state == Piece.COMPLETED
                                || guideStep == 6 && enemies[idx].y > GameController.screenHeight - 20 && enemies[idx].y < GameController.screenHeight && (buttons[2].holding || buttons[5].holding)
                                || (guideStep == 7 || guideStep == 6)
                                && (cursor.leftItem != null && cursor.leftItem.type == 20 || cursor.rightItem != null && cursor.rightItem.type == 20)
                                || guideStep == 8 && enemies[idx].state == Piece.ACTIVE && enemies[idx].y < GameController.screenHeight && (enemies[idx].index > 5 || enemies[idx].index < 0)
                                || guideStep == 9 || guideStep == 10 && enemies[idx].state == Piece.ACTIVE && enemies[idx].index <= 5 && enemies[idx].index >= 0
                                || guideStep == 11 && enemies[idx].state == Piece.ACTIVE && enemies[idx].index <= 5 && enemies[idx].index >= 0 && enemies[idx].locked
                                || guideStep == 12 && (cursor.leftItem != null && cursor.leftItem.isRecovery()
                                || cursor.rightItem != null && cursor.rightItem.isRecovery())
                                || guideStep == 13 && this.markerType[0] == 3 && this.markerTimer[0] >= 20 || guideStep == 14 && this.markerType[0] == 3 && this.markerTimer[0] >= 20
                                || guideStep == 15 && this.markerType[0] == 3 && this.markerTimer[0] >= 20 || (guideStep == 13 || guideStep == 14 || guideStep == 15
                                || guideStep == 16) && enemies[idx].y > GameController.screenHeight - 20 && enemies[idx].y < GameController.screenHeight && (buttons[2].holding || buttons[5].holding)
                                || (guideStep == 17 || guideStep == 13 || guideStep == 14 || guideStep == 15 || guideStep == 16)
                                && (cursor.leftItem != null && cursor.leftItem.type == 20 || cursor.rightItem != null && cursor.rightItem.type == 20)
                                || guideStep == 18 && (cursor.leftItem == null || cursor.leftItem != null && cursor.leftItem.type != 20)
                                && (cursor.rightItem == null || cursor.rightItem != null && cursor.rightItem.type != 20) || guideStep == 19
                                || guideStep <= 20 && timeLeft <= 1L || guideStep == 21) {
                            if ((guideStep == 9 || guideStep == 10) && enemies[idx].state == Piece.ACTIVE && enemies[idx].index <= 5 && enemies[idx].index >= 0) {
                                guideStep = 10;
                            }
                            if ((guideStep == 17 || guideStep == 13 || guideStep == 14 || guideStep == 15 || guideStep == 16)
                                    && (cursor.leftItem != null && cursor.leftItem.type == 20 || cursor.rightItem != null && cursor.rightItem.type == 20)) {
                                guideStep = 17;
                            }
                            if ((guideStep == 13 || guideStep == 14 || guideStep == 15 || guideStep == 16) && enemies[idx].y > GameController.screenHeight - 20
                                    && enemies[idx].y < GameController.screenHeight) {
                                guideStep = 16;
                            }
                            if (guideStep <= 20 && timeLeft <= 1L) {
                                guideStep = 20;
                            }
                            if ((guideStep == 7 || guideStep == 6)
                                    && (cursor.leftItem != null && cursor.leftItem.type == 20 || cursor.rightItem != null && cursor.rightItem.type == 20)) {
                                guideStep = 7;
                            }
                            // where the tutorial pointer is drawn
                            if (guideStep != 0 && guideStep != 8 && guideStep != 2 && guideStep != 4 && guideStep != 10 && guideStep != 12) {
                                if (guideStep != 6 && guideStep != 16) {
                                    if (guideStep != 1 && guideStep != 9) {
                                        if (guideStep != 3 && guideStep != 15) {
                                            if (guideStep == 11) {
                                                this.hintX = this.effectSpawner.x - 22 + 3;
                                                this.hintY = this.effectSpawner.y - 16 - 8 - 22;
                                            } else {
                                                this.hintX = -100;
                                                this.hintY = -100;
                                            }
                                        } else {
                                            this.hintX = this.otherSpawner.x - 22 + 30 - 5;
                                            this.hintY = this.otherSpawner.y - 16 - 8 - 15;
                                        }
                                    } else {
                                        this.hintX = buttons[2].x - 22;
                                        this.hintY = buttons[2].y - 16;
                                    }
                                } else {
                                    int slot = 0;
                                    if (buttons[5].holding) {
                                        slot = 5;
                                    }
                                    if (buttons[2].holding) {
                                        slot = 2;
                                    }
                                    if (slot != 0) {
                                        this.hintX = buttons[slot].x - 22 - 2 + 10;
                                        this.hintY = buttons[slot].y - 16 - 2;
                                    } else {
                                        this.hintX = -100;
                                        this.hintY = -100;
                                    }
                                }
                            } else {
                                this.hintX = enemies[idx].x - 22;
                                this.hintY = enemies[idx].y - 16;
                            }
                            this.markerTimer[0]--;
                            gamePause = true;
                            idx = enemies.length;
                            this.pairBuffer[0] = -1;
                            this.pairBuffer[1] = -1;
                        }
                    }
                }
            } else if (isPlayerTurn && gamePause) {
                // waiting for the key that closes the current message
                if ((guideStep == 0 || guideStep == 8) && keyCode == 48
                        || (guideStep == 2 || guideStep == 10) && (keyCode == 55 && buttons[2].pieceIndex != -1 || keyCode == 57 && buttons[5].pieceIndex != -1)
                        || (guideStep == 6 || guideStep == 16) && (keyCode == 55 && buttons[2].holding || keyCode == 57 && buttons[5].holding)
                        || (guideStep == 7 || guideStep == 17) && keyCode == 50 || (guideStep == 3 || guideStep == 15) && keyCode == 42
                        || (guideStep == 4 || guideStep == 12) && (keyCode == 55 && buttons[2].pieceIndex != -1 || keyCode == 57 && buttons[5].pieceIndex != -1)
                        || (guideStep == 1 || guideStep == 9) && (keyCode == 55 || keyCode == 57) || guideStep == 11 && keyCode == 35
                        || guideStep == 25 && keyCode == 55 || guideStep == 26 && keyCode == 57 || guideStep == 27 && keyCode == 50
                        || (guideStep == 31 || guideStep == 34 || guideStep == 37) && (Keys.isFireKey(keyCode) || Keys.isSoftKeyLeft(keyCode) || Keys.isSoftKeyRight(keyCode))
                        || guideStep >= 99 && (Keys.isSoftKeyRight(keyCode) || Keys.isFireKey(keyCode)) || (guideStep == 5
                        || (guideStep == 6 || guideStep == 16) && !buttons[2].holding && !buttons[5].holding || guideStep >= 13 && guideStep != 15 && guideStep != 16
                        && guideStep != 17 && guideStep != 31 && guideStep != 34 && guideStep != 37 && guideStep < 99 && guideStep != 25 && guideStep != 26
                        && guideStep != 27 || guideStep == 12 && buttons[2].pieceIndex != -1 && buttons[5].pieceIndex != -1) && (Keys.isSoftKeyLeft(keyCode) || Keys.isSoftKeyRight(keyCode) || keyCode == 49
                        || keyCode == 50 || keyCode == 51 || keyCode == 52 || Keys.isFireKey(keyCode) || keyCode == 54 || keyCode == 55 || keyCode == 56 || keyCode == 57
                        || keyCode == 48 || keyCode == 42 || keyCode == 35)) {
                    if (guideStep == 31) {
                        if (this.optionCursor == 1) {
                            laneOption = 1;
                        } else {
                            laneOption = 2;
                        }
                        for (int slot = 0; slot < buttons.length; slot++) {
                            if (buttons[slot].speedMode == 3 && laneOption == 2) {
                                buttons[slot].speedMode = 2;
                            } else if (buttons[slot].speedMode == 2 && laneOption == 1) {
                                buttons[slot].speedMode = 3;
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
                    if (guideStep >= 100) {
                        isPlayerTurn = false;
                    } else {
                        if (guideStep != 5 && guideStep < 13 && guideStep != 1 && guideStep != 9 || guideStep == 15 || guideStep == 2 || guideStep == 10 || guideStep == 6
                                || guideStep == 16 || guideStep == 7 || guideStep == 17 || guideStep == 25 || guideStep == 26 || guideStep == 27) {
                            this.pairBuffer[0] = keyCode;
                        }
                        if (guideStep == 1 || guideStep == 9) {
                            this.input = keyCode;
                        }
                        guideStep++;
                        this.pairBuffer[1] = -1;
                    }
                    gamePause = false;
                    resumeTimer(timeLeft);
                }
                if ((guideStep == 31 || guideStep == 34 || guideStep == 37) && (Keys.isLeftKey(keyCode) || Keys.isRightKey(keyCode))) {
                    this.optionCursor++;
                    if (this.optionCursor == 3) {
                        this.optionCursor = 1;
                    }
                }
            } else if (!isPlayerTurn) {
                // result screen
                for (int idx = 0; idx < this.markerType.length; idx++) {
                    this.markerX[idx] = -100;
                    this.markerY[idx] = -100;
                }
                if (resultStep == 1 && this.resultAnim == -1 && this.nextStageAnim == -1 && this.endingStep == -1 && (phase == 1 && this.resultLine <= 7 || (phase == 2 || phase == 3) && this.resultLine <= 5)) {
                    if ((Keys.isFireKey(keyCode) || Keys.isSoftKeyLeft(keyCode) || Keys.isSelectKey(keyCode) || Keys.isSoftKeyRight(keyCode)) && (phase == 1 && this.resultLine < 7 || (phase == 2 || phase == 3) && this.resultLine < 5)) {
                        if (phase == 1) {
                            this.resultLine = 7;
                        } else {
                            this.resultLine = 5;
                        }
                        for (int idx = 0; idx < this.resultLineTimers.length; idx++) {
                            this.resultLineTimers[idx] = 1;
                        }
                        keyCode = -1;
                    }
                    this.resultLineTimers[this.resultLine - 1]--;
                    if (this.resultLineTimers[this.resultLine - 1] <= 1) {
                        this.resultLineTimers[this.resultLine - 1] = 1;
                        this.resultLine++;
                    }
                }
                if (this.allClearStep == 0 && this.resultLine <= 8) {
                    if ((Keys.isFireKey(keyCode) || Keys.isSoftKeyLeft(keyCode) || Keys.isSelectKey(keyCode) || Keys.isSoftKeyRight(keyCode)) && this.resultLine < 8) {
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
                            this.totalScore += score;
                            int followingStage = stage + 1;
                            this.nextStage = followingStage;
                            this.totalCompleted += this.completedCount;
                            this.totalBonus += this.bonusCount;
                            this.totalCombo += this.comboCount;
                            this.totalChain += this.chainCount;
                            this.totalActiveTime += this.activeTime;
                            for (int idx = 0; idx < enemies.length; idx++) {
                                this.totalPieceStats[idx] += this.pieceStats[idx];
                            }
                            if (stage >= 16) {
                                saveProgress();
                                this.nextStage = 1;
                                this.completedCount = this.totalCompleted;
                                this.bonusCount = this.totalBonus;
                                this.comboCount = this.totalCombo;
                                this.chainCount = this.totalChain;
                                this.activeTime = this.totalActiveTime;
                                for (int idx = 0; idx < enemies.length; idx++) {
                                    this.pieceStats[idx] = this.totalPieceStats[idx];
                                }
                                this.totalCompleted = 0;
                                this.totalBonus = 0;
                                this.totalCombo = 0;
                                this.totalChain = 0;
                                this.totalActiveTime = 0;
                                for (int idx = 0; idx < enemies.length; idx++) {
                                    this.totalPieceStats[idx] = 0;
                                }
                            } else {
                                saveProgress();
                            }
                            // the options are packed into one number, one decimal digit each
                            int options = baseOption + laneOption * 10 + specialOption * 100 + bonusOption * 1000;
                            if (stage >= 16) {
                                GameController.resumeFlag = 0;
                            } else {
                                GameController.resumeFlag = 1;
                                GameController.saveData = GameController.buildSaveData(followingStage, this.totalScore, this.tutorialFlag, options, this.totalCompleted, this.totalBonus, this.totalCombo, this.totalChain, this.totalActiveTime, this.totalPieceStats);
                            }
                            this.nextStage = followingStage;
                            this.savedMode = this.tutorialFlag;
                        }
                    } else {
                        this.cleared = false;
                    }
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
                        int option;
                        baseOption = option = baseOption;
                    }
                }
                if (this.resultAnim != -1 && this.resultAnim >= 2) {
                    this.resultAnim = -1;
                }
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
                    loadStage(stage);
                    score = 0;
                }
                if (this.nextStageAnim != -1 && this.nextStageAnim >= 2) {
                    this.nextStageAnim = -1;
                }
                if (inputDelay <= 1000) {
                    inputDelay++;
                }
                if (inputDelay >= 5 && (Keys.isFireKey(keyCode) || Keys.isSelectKey(keyCode) || Keys.isSoftKeyLeft(keyCode) || Keys.isSoftKeyRight(keyCode))) {
                    if (this.allClearStep == 1) {
                        this.allClearStep = -1;
                        GameController.resumeFlag = 0;
                        GameController.saveData = null;
                        GameController.menu.reset();
                        GameController.nextScreen = 1;
                        GameController.changeScreen();
                        GameController.initScreen();
                        return;
                    }
                    if (this.allClearStep == 0) {
                        this.allClearStep = -1;
                        this.endingStep = -1;
                        if (phase == 2) {
                            this.totalScore = 0;
                            isPlayerTurn = false;
                            GameController.nextScreen = 1;
                            GameController.changeScreen();
                            GameController.initScreen();
                            return;
                        }
                        if (phase == 1) {
                            this.allClearStep = 1;
                            this.scrollOffset = -10;
                            this.creditsShown = false;
                        }
                    }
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
                        screenEffect.reset();
                        screenEffect.frame = 0;
                    }
                    if (resultStep == 3 && this.nextStageAnim == -1 && this.allClearStep != 1) {
                        resultStep = 4;
                    }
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
                if (resultStep == 4 && this.endingStep == -1) {
                    resultStep = 0;
                    score = 0;
                    this.missCount = 0;
                    gamePause = false;
                    if (stage == 1) {
                        guideStep = 0;
                    }
                    if (0 < stage && stage <= StageData.STAGES.length) {
                        startStage(StageData.STAGES[stage - 1]);
                    }
                    if (stage == 500) {
                        startStage(StageData.STAGES[8]);
                    }
                    isPlayerTurn = true;
                }
            }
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
}
