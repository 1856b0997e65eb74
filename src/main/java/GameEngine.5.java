import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine {

    private static final int SLOT_REST = 10;

    private static final int ITEM_ROUTE_NORTH = 5;
    private static final int ITEM_ROUTE_EAST = 6;
    private static final int ITEM_ROUTE_SOUTH = 7;
    private static final int ITEM_ROUTE_WEST = 8;

    public int state;
    public static Piece[] activePieces = null;
    public static TextPanel messageBox = new TextPanel();
    public static int frameTick = 0;
    public static boolean paused = false;

    public static final Item SLOT_LEFT = new Item(3);
    public static final Item SLOT_RIGHT = new Item(0);
    public static final Item SLOT_CENTER = new Item(2);
    public static final Item SLOT_BOSS = new Item(12);
    private static Piece[] enemies = new Piece[9];

    public static Lane[] buttons = new Lane[6];

    public static final Item ROUTE_NORTH = new Item(ITEM_ROUTE_NORTH);
    public static final Item ROUTE_EAST = new Item(ITEM_ROUTE_EAST);
    public static final Item ROUTE_SOUTH = new Item(ITEM_ROUTE_SOUTH);
    public static final Item ROUTE_WEST = new Item(ITEM_ROUTE_WEST);
    private static Actor cursor = new Actor();

    private final EntryQueue effectSpawner, dropSpawner;
    public static int phase = 1;
    public static long startTime = 0;
    public static long timeLimit = 0;
    public static long timeLeft = 0;
    public static boolean isPlayerTurn = false;

    public static int maxPlayers = 2;
    public static int stage = 1;
    public static int score = 0;

    public int attack = 0;
    public int clearedCount = 0;
    public int bonusTotal = 0;
    public int accuracySum = 0;
    public int bonus = 0;
    public int[] kills = new int[12];
    public int fallCounter = 0;
    public int ammo = 0;
    private int baseScoreTotal = 0;
    private int bonusScoreTotal = 0;

    public static int backgroundFrame = 0;
    public int demoMode = 0;
    public static int menuTimer = 0;

    public int leftIndex = -1;

    public int pendingB = -1;
    public int pendingC = -1;

    public static int bonusMode = 0;
    public static boolean soundEnabled = true;
    public boolean canMove = true;
    public int lastAction = 0;
    public int frameCount;

    public int comboCount = 0;
    public int comboMultiplier = 0;
    public int chainCount = 0;
    public boolean flag = false;

    public int[] animX = {-1 , -1 , -1 , -1};

    public static int difficulty = 0;
    public int dropSpeed = 1;

    private Image[] damageIcons = {null , null , null};
    public Image[] frameImages = {null , null , null, null , null, null , null, null};
    private Image hudIconA , frameImage;
    private Image[] bigImages = {null , null , null , null , null , null , null, null, null , null , null, null , null, null, null, null, null , null , null, null , null };
    private Image bulletImage , panelImage  , barImage , iconB;
    public static final int COLUMN_WIDTH = 10 * (GameController.screenWidth / 160);
    public boolean jumpHeld = false;

    private void drawUnit(Graphics g, Piece unit)
    {
        int width = 10;
        int height = 12;
        int offset = 6;
        if (unit.x > GameController.screenWidth / 2) {
            offset = -1;
        }

        if (unit.kind != 6 && unit.visible) {
            if (unit.timer <= 0) {
                int icon = 0;
                if (unit.side == 2) {
                    icon = 1;
                }

                g.drawImage(damageIcons[icon], unit.x - (1 != unit.side ? 15 : 30) + offset, unit.y - height * 2 - 10 + 10 * 0, 20);
                if (unit.health <= 25 && unit.blinkTick % 16 == 0 || unit.health <= 17 && unit.blinkTick % 8 == 0 || unit.health <= 8 && unit.blinkTick % 2 == 0) {
                    g.drawImage(damageIcons[2], unit.x - (1 != unit.side ? 15 : 27) + offset, unit.y - height * 2 - 10 + 10 * 0 + 3, 20);
                }
            } else {
                int count = 0;
                int fg;

                if (unit.boss) {
                    if (unit.timer > 10) {
                        count = 0;
                    } else if (unit.timer > 8) {
                        count = width * 1 + 9;
                    } else if (unit.timer > 6) {
                        count = width * 2 + 37;
                    } else if (unit.timer > 4) {
                        count = width * 3 + 8;
                    } else {
                        count = width * 4 + 36;
                    }
                }
                if (!unit.boss) {
                    if (unit.timer > 64) {
                        count = 0;
                    } else if (unit.timer > 48) {
                        count = width * 1 + 9;
                    } else if (unit.timer > 32) {
                        count = width * 2 + 37;
                    } else if (unit.timer > 16) {
                        count = width * 3 + 8;
                    } else {
                        count = width * 4 + 36;
                    }
                }
                fg = 0;
                g.setClip(unit.x - (1 != unit.side ? 15 : 30) + offset, unit.y - height * 2 - 10 + 10 * 0 + 5 - fg, 19, 19);
                g.drawImage(barImage, unit.x - (1 != unit.side ? 15 : 30) + offset - count, unit.y - height * 2 - 10 + 10 * 0 + 5 - fg, 20);

                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            }
            if (unit.timer <= 0) {
                int walkCount = unit.firstItem;
                int remaining = 0;
                while (unit.items[walkCount] != null) {
                    if (unit.items[walkCount].type == 13 || unit.items[walkCount].type == 12 || unit.items[walkCount].type == 18) break;
                    if (unit.items[walkCount].type != 22)
                        remaining++;
                    walkCount++;
                }
                if (unit.slot == 3 || unit.slot == 5 || unit.slot == 11)
                    remaining++;
                for (int i = 0; i < remaining; i++) {
                    if (unit.side == 2) {
                        g.drawImage(iconB, unit.x - 23 + 8 - 3 * i + offset + 14, unit.y - height * 3 + 16 + 3 + 10 * 0, 20);
                    } else {
                        g.drawImage(iconB, unit.x - 11 + 3 * i + offset - 15, unit.y - height * 3 + 16 + 3 + 10 * 0, 20);
                    }
                }
            }
        }
        int imgIndex;
        if (unit.percent == 100) {
            imgIndex = 0;
        } else if (unit.percent >= 83) {
            imgIndex = 1;
        } else if (unit.percent >= 100 - 100 * 2 / 6) {
            imgIndex = 2;
        } else if (unit.percent >= 100 - 100 / 2) {
            imgIndex = 3;
        } else if (unit.percent >= 33) {
            imgIndex = 4;
        } else if (unit.percent >= 100 - 100 * 5 / 6) {
            imgIndex = 5;
        } else if (unit.percent >= 1) {
            imgIndex = 6;
        } else {
            imgIndex = 7;
        }
        int fg;
        if (unit.side == 2 && unit.kind <= 5 && unit.kind >= 0) {
            fg = 0;
            g.drawImage(hudIconA, unit.x - 25 + offset - fg, unit.y - height * 2 - 14 + 10 * 0, 20);
            g.drawImage(frameImages[imgIndex], unit.x - 23 + offset - fg, unit.y - height * 2 - 12 + 10 * 0, 20);
        } else if (unit.side == 1 && unit.kind <= 5 && unit.kind >= 0) {
            fg = 0;
            g.drawImage(hudIconA, unit.x - 13 + offset - fg, unit.y - height * 2 - 14 + 10 * 0, 20);
            g.drawImage(frameImages[imgIndex], unit.x - (10 + 1) + offset - fg, unit.y - height * 2 - 12 + 10 * 0, 20);
        } else if (unit.kind == 6) {
            fg = 0;
            g.drawImage(hudIconA, unit.x - 25 + 12 + 5 + offset - fg - 0, unit.y - 38 + 16 + 0, 20);
            g.drawImage(frameImages[imgIndex], unit.x - 23 + 12 + 5 + offset - fg - 0, unit.y - 36 + 16 + 0, 20);
        }

        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
    }

    private void drawLanes(Graphics g) {
        int w;
        g.drawImage(bulletImage, 0, EntryQueue.limitX - 15 - 5, 20);

        g.drawImage(panelImage, EntryQueue.limitBottom - 20 , EntryQueue.limitY - 15 - 5 , 20);
        for(int i = 0; i < effectSpawner.entries.size() ;i++)
        {
            Item item = effectSpawner.getEntry(i);
            w = 0;
            if(item.type == ITEM_ROUTE_NORTH) w=7;
            if(item.type == ITEM_ROUTE_WEST) w=8;
            if(item.type == ITEM_ROUTE_SOUTH) w=10;
            if(item.type == ITEM_ROUTE_EAST) w=7;
            if(item.type == 14) w=11;
            if(item.type == 16) w=10;
            if(i == 0)
            {
                g.drawImage(frameImage, item.x-18+i*5, item.y-10+i*14, 20);
                g.drawImage(bigImages[item.type], item.x-10*2+i*5-0, item.y-10*3+i*14+w, 20);
            }
            else
            {
                g.drawImage(frameImage, item.x-19+i*5, item.y-10+i*14, 20);
                g.drawImage(bigImages[item.type], item.x-20+i*5-0, item.y-10*3+i*14+w, 20);
            }
        }
        for(int i = 0; i < dropSpawner.entries.size() ;i++)
        {
            Item item = dropSpawner.getEntry(i);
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
                g.drawImage(frameImage, item.x+2, item.y-10+i*14, 20);
                g.drawImage(bigImages[item.type], item.x+dx, item.y-10*3+i*14+dy, 20);
            }
            else
            {
                g.drawImage(frameImage, item.x+1, item.y-10+i*14, 20);
                g.drawImage(bigImages[item.type], item.x+dx, item.y-10*3+i*14+dy, 20);
            }

        }

    }

    private static void drawClippedImage(Graphics g, int[] rect, int x, int y, Image img)
    {
        g.setClip(x, y, rect[2], rect[3]);
        g.drawImage(img, x + rect[0], y + rect[1], 20);
    }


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

    public final void startLevel(int newStage, int demoFlag) {
        isPlayerTurn = false;
        menuTimer = 0;
        demoMode = demoFlag;
        stage = newStage;
        demoMode = demoFlag;
        if(stage <= LootTier.tiers.length) phase = 1;
        else if(stage == 303 || stage == 304 || stage == 305 || stage == 306 || stage == 307) phase = 2;
        else
        {
            phase = 3;
            leftIndex = -1;
            pendingB = -1;
            pendingC = -1;
        }
        loadLevelResources(newStage);
        score = 0;
        maxPlayers = 3;
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].occupant != -1) {
                buttons[i].occupant = -1;
            }
        }

        while (!isQueueEmpty()) {
            dequeue();
        }
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].mode = Piece.EMPTY;
            enemies[i].kind = -1;
            enemies[i].x = GameController.screenWidth / 2 - 3;
            enemies[i].y = GameController.screenHeight - 28 + (20 * 5) / 2;
        }
        System.gc();
    }

    public static void syncClock(long elapsedMillis) {
        startTime = MainCanvas.getPlayTime() - (timeLimit - elapsedMillis) * 1000L;
    }

    public final void beginLevel() {
        final LootTier lr = LootTier.tiers[stage - 1];
        isPlayerTurn = false;
        jumpHeld = true;
        menuTimer = 3;
        leftIndex = -1;
        pendingB = -1;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].occupant = -1;
            buttons[i].lastIndex = -1;
            buttons[i].speed = 1;
            buttons[i].blocked = false;
            buttons[i].full = false;
            if (lr.counts[i] >= 1) {
                buttons[i].ready = true;
                buttons[i].count = lr.counts[i];
                if( phase == 1) {
                    if (buttons[i].count == 3 && difficulty == 2) {
                        buttons[i].count = 2;
                    } else if (buttons[i].count == 2 && difficulty == 1) {
                        buttons[i].count = 3;
                    }
                }
            } else {
                buttons[i].ready = false;
            }

        }
        if(stage==4){
            buttons[2].full = true;
            buttons[5].full = true;
        }

        while (!isQueueEmpty()) {
            dequeue();
        }
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].mode = Piece.EMPTY;
            enemies[i].kind = -1;
            enemies[i].x = GameController.screenWidth / 2 - 3;
            enemies[i].y = GameController.screenHeight - 28 + (20 * 5) / 2;
        }
        timeLeft = 0L;
        score = 0;
        while (!dropSpawner.isEmpty()) {
            dropSpawner.poll();
        }

        while (!effectSpawner.isEmpty()) {
            effectSpawner.poll();
        }
        dropSpawner.setCooldown(20 / 2);
        effectSpawner.setCooldown(20 * 9 / 2);
            if(stage <= 6) initQueue(1);
            else if(stage <= 12) initQueue(2);
            else initQueue(3);
        setDelay(lr.weight);
        cursor.x = Actor.homeX;
        cursor.y = Actor.homeY;
        cursor.atAim = false;
        cursor.slot = SLOT_REST;
        cursor.takeRight();
        cursor.takeLeft();
        cursor.state = 1;
        cursor.animFrame = 1;
        cursor.dead = false;
        if (stage == 1) {
            backgroundFrame = 0;
        }if (stage == 2) {
            backgroundFrame = 22;
        }if (stage == 3) {
            backgroundFrame = 24;
        }if (stage == 4) {
            backgroundFrame = 25;
        }if (stage == 5) {
            backgroundFrame = 29;
        }if (stage == 9) {
            backgroundFrame = 32;
        }if (stage == 13) {
            backgroundFrame = 35;
        }
        ammo = -1;
        baseScoreTotal = 0;
        bonusScoreTotal = 0;
        animX[0] = -100;
        animX[1] = -100;
        animX[2] = -100;
        animX[3] = -100;
        soundEnabled = true;
        bonusMode = 0;
        canMove = true;
        lastAction = 0;
        Item[] templates = new Item[4];
        templates[0] = ROUTE_NORTH;
        templates[1] = ROUTE_EAST;
        templates[2] = ROUTE_SOUTH;
        templates[3] = ROUTE_WEST;
        effectSpawner.templates = templates;
        effectSpawner.nextTemplate = 0;
        dropSpeed = 1;
        comboCount = 0;
        comboMultiplier = 0;
        chainCount = 0;
        flag = false;
        frameCount = 0;
        startTime = MainCanvas.getPlayTime();
        timeLeft = timeLimit - ((MainCanvas.getPlayTime() - startTime)/1000);
        attack = 0;
        clearedCount = 0;
        bonusTotal = 0;
        accuracySum = 0;
        bonus = 0;
        for (int i = 0; i < enemies.length; i++) {
            kills[i] = 0;
        }
        fallCounter = 0;
    }

    public final void restartWave() {
        isPlayerTurn = false;
        menuTimer = 0;
        if(stage <= 16) phase = 1;
        else phase = 2;
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].occupant != -1) {
                buttons[i].occupant = -1;
            }
        }

        while (!isQueueEmpty()) {
            dequeue();
        }
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].mode = Piece.EMPTY;
            enemies[i].kind = -1;
            enemies[i].x = GameController.screenWidth / 2 - 3;
            enemies[i].y = GameController.screenHeight - 28 + (20 * 5) / 2;
        }
        timeLeft = 0L;
        score = 100000;
    }

    public static void drawDialog(Graphics g, int mask) {
        drawDialogBox(g, mask, null);
    }

    public static void drawDialogBox(Graphics g, int mask, String text) {
        int w;
        int left = 0;
        int y = 0;
        int top = 0;
        int query = GameController.screenWidth - 32 + 8;

        if ((mask & 0x1) == 1) {
            y = 0;
            top = 0;
            left = COLUMN_WIDTH;
        }

        if ((mask & 0x2) == 2) {
            y = GameController.screenHeight - 69 - 10;
            left = (GameController.screenWidth - query) / 2 - (20 / 2);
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
            left = COLUMN_WIDTH;
        }
        if ((mask & 0x8) == 8) {
            y = 0;
            top = 20;
            left = 0;
        }
        if (text != null) {
            int spacing = 6;
            MainCanvas.world.clear();
            MainCanvas.world.appendText(text);
            MainCanvas.world.layout(left + 10 + spacing, y + 10 + spacing + 7 + 1, GameController.screenWidth - left - 10 - 12, GameController.screenHeight - 10 - top - 4 - 7 - 3, 8);
            return;
        }

        w = GameController.screenWidth - 20 - left * 2;
        int h = GameController.screenHeight - 10 - top - y - 10;
        if ((mask & 0x10) == 16) {
            w = GameController.screenWidth - 10 - left;
        }

        g.setColor(255, 255, 255);
        Draw.drawBox(g, 10 + left, 10 + y, w, h);
        for (int i = y + (20 / 2); i < GameController.screenHeight - 10 - top; i = i + (20 / 2)) {
            GameController.iconSprite.setFrame(3);
            GameController.iconSprite.setPosition(left, i);
            GameController.iconSprite.draw(g);

            GameController.iconSprite.setFrame(4);
            GameController.iconSprite.setPosition(GameController.screenWidth - 10 - left, i);
            GameController.iconSprite.draw(g);
        }
        for (int i = 10 + left; i < GameController.screenWidth - 10 - left; i = i + (20 / 2)) {
            GameController.iconSprite.setFrame(1);
            GameController.iconSprite.setPosition(i, y);
            GameController.iconSprite.draw(g);

            GameController.iconSprite.setFrame(6);
            GameController.iconSprite.setPosition(i, GameController.screenHeight - 10 - top);
            GameController.iconSprite.draw(g);
        }
        GameController.iconSprite.setFrame(0);
        GameController.iconSprite.setPosition(left, y);
        GameController.iconSprite.draw(g);

        GameController.iconSprite.setFrame(2);
        GameController.iconSprite.setPosition(GameController.screenWidth - 10 - left, y);
        GameController.iconSprite.draw(g);

        GameController.cursorSprite.setFrame(0);
        GameController.cursorSprite.setPosition(GameController.screenWidth / 2 - (18 / 2 + 24), y - 3 - 1);
        GameController.cursorSprite.draw(g);

        GameController.iconSprite.setFrame(5);
        GameController.iconSprite.setPosition(left, GameController.screenHeight - 10 - top);
        GameController.iconSprite.draw(g);

        GameController.iconSprite.setFrame(7);
        GameController.iconSprite.setPosition(GameController.screenWidth - 10 - left, GameController.screenHeight - 10 - top);
        GameController.iconSprite.draw(g);

        int columnCount = (GameController.screenWidth - 2 * (left + 10) - 54) / 27;
        int clipX = (GameController.screenWidth - (2 + columnCount) * 27) / 2;

        GameController.selectSprite.setFrame(0);
        GameController.selectSprite.setPosition(clipX, y + 10 + 6);
        GameController.selectSprite.draw(g);

        GameController.selectSprite.setFrame(3);
        GameController.selectSprite.setPosition(clipX, GameController.screenHeight - 10 - top - 4 - 7);
        GameController.selectSprite.draw(g);

        clipX = clipX + 27;

        for (int i = 0; i < columnCount; i++) {
            GameController.selectSprite.setFrame(1);
            GameController.selectSprite.setPosition(clipX, y + 10 + 6);
            GameController.selectSprite.draw(g);

            GameController.selectSprite.setFrame(4);
            GameController.selectSprite.setPosition(clipX, GameController.screenHeight - 10 - top - 4 - 7);
            GameController.selectSprite.draw(g);
            clipX = clipX + 27;
        }

        GameController.selectSprite.setFrame(2);

        GameController.selectSprite.setPosition(clipX, y + 10 + 6);
        GameController.selectSprite.draw(g);

        GameController.selectSprite.setFrame(5);
        GameController.selectSprite.setPosition(clipX, GameController.screenHeight - 10 - top - 4 - 7);
        GameController.selectSprite.draw(g);
    }

}
