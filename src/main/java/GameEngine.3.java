import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine {
    public int mode;
    public static int frameTick = 0;

    public static final Item SLOT_RIGHT = new Item(4);
    public static final Item SLOT_CENTER = new Item(0);
    public static final Item ROUTE_EAST = new Item(2);

    private static Piece[] enemies = new Piece[9];
    public static final Item ROUTE_WEST = new Item(6);
    private static Actor cursor = new Actor();
    public static int phase = 1;
    public int progressCount = 0;

    public static long timeLeft = 0L;
    public static boolean isPlayerTurn = false;

    public static int maxPlayers = 2;
    public static int stage = 1;
    public static int score = 0;
    private int[] thresholds = new int[3];

    public int health = 0;
    public int bonusTotal = 0;
    public int clearedCount = 0;
    public int attack = 0;
    public int accuracySum = 0;
    public int bonus = 0;
    public int[] kills = new int[12];
    public int bonusCount = 0;
    private int baseScoreTotal = 0;
    private int bonusScoreTotal = 0;

    public static boolean locked = false;
    public int medalTier = -1;
    public int leftIndex = -1;
    public int pendingB = -1;
    public int pendingC = -1;
    public int pendingD = -1;
    public static int textAlign = 1;
    public boolean showAllPopups = false;
    public int chainStage = 0;
    public int[] chainWeights = new int[8];
    public int creditsTick = 0;

    public int[] animX = {-1, -1, -1, -1};
    public int[] animY = {-1, -1, -1, -1};
    public int[] animKinds = {0, 0, 0, 0};
    public int[] animTimers = {0, 0, 0, 0};
    public int frame = 1;
    private int scoreLevel = 0;
    private Image[] buttonImages = {null};
    private Image[] iconImages = {null};
    private Image[] effectImages = {null};
    public Image[] popupImages = {null, null, null, null, null, null, null, null};
    private Image hudIconB;
    private Image cursorImage;
    private Image[] bigImages = new Image[21];
    public static Image backgroundImage;
    private Image bulletImage;
    private Image altImage;
    private Image centerMarkImage;

    public static final int LEFT_X = Game.screenWidth/2 - 57-6;
    public static final int TOP_Y = Game.screenWidth/2 - 11-6-2;
    public static final int BOTTOM_Y = (Game.screenWidth/2-19)*-1;
    public static final int ROW_HEIGHT = 39 + 10*Game.screenWidth/220;
    public static final int COLUMN_WIDTH = 10*(Game.screenWidth/160);
    public static final int CENTER_Y = Game.screenWidth/2+4;
    public static int maxGold = 5000;
    public static final int menuY = CENTER_Y - 10;
    public boolean finished = false;

    public final void paint(Graphics g) {
        if ((isPlayerTurn || (leftIndex == -1 && pendingB == -1 &&
                (maxPlayers == 1 || maxPlayers == 3) && pendingC == -1) || pendingD != -1) && pendingD != 1) {
            if (Game.screenHeight > 176) {
                g.setColor(0x00C5A886);
                Draw.fillRect(g, 0, 0, Game.screenWidth, Game.screenHeight-176);
            }
            int column = 0;
            for (int x = 0-2; x < Game.screenWidth; x += 30) {
                g.setClip(0 + x, 0+(Lane.laneY[0] - 58)+13, 30, 47);
                if (column != 0 && column != 5) {
                    g.drawImage(this.buttonImages[0], 0 + x - 30, 0+(Lane.laneY[0] - 58)+13, 20);
                } else {
                    g.drawImage(this.buttonImages[0], 0 + x, 0+(Lane.laneY[0] - 58)+13, 20);
                }
                column++;
            }
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            for (int x = 0; x < Game.screenWidth; x += 16) {
                g.drawImage(this.iconImages[0], x, (0+(Lane.laneY[0] - 58)), 20);
            }
            g.drawImage(this.centerMarkImage, (Game.screenWidth - 23) / 2, Lane.laneY[0] - 17, 20);
            if (phase != 3) {
                g.setClip(Game.screenWidth/2+LEFT_X, 0, 57, 15);
                g.drawImage(Game.gameImage, Game.screenWidth/2+LEFT_X-37, -43, 20);
            }
            if (phase == 1) {
                drawProgressBar(g);
                if (score >= this.thresholds[2] && bonusCount == 0) {
                    g.setClip(Game.screenWidth/2+TOP_Y, 1, 11, 10);
                    g.drawImage(Game.gameImage,Game.screenWidth/2+TOP_Y-181, -42, 20);
                } else if (score >= this.thresholds[1]) {
                    g.setClip(Game.screenWidth/2+TOP_Y, 1, 11, 10);
                    g.drawImage(Game.gameImage,Game.screenWidth/2+TOP_Y-161, -42, 20);
                } else if (score >= this.thresholds[0]) {
                    g.setClip(Game.screenWidth/2+TOP_Y, 1, 11, 10);
                    g.drawImage(Game.gameImage,Game.screenWidth/2+TOP_Y-127, -42, 20);
                }
            } else if (phase == 2) {
                drawProgressBar(g);
            }
            g.setClip(Game.screenWidth/2-19, 0, 37, 31);
            g.drawImage(Game.gameImage,Game.screenWidth/2-19, -48, 20);

            int tempincrease2x = (Game.screenWidth-176)/4;

            g.setClip(Game.screenWidth/2+BOTTOM_Y+tempincrease2x, 0, 26, 5);
            g.drawImage(Game.gameImage, Game.screenWidth/2+BOTTOM_Y+tempincrease2x, -43, 20);
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            int increase = 0;
            int increase2 = 0;
            if (cursor.heldA != null) {
                if (cursor.heldA.pieceId == 4) {
                    increase = 3;
                }
                if (cursor.heldA.pieceId == 10) {
                    increase2 = -1;
                }
                if (cursor.heldA.pieceId == 17) {
                    increase = 2;
                }
                if (cursor.heldA.pieceId == 8) {
                    increase = 2;
                }
                if (cursor.heldA.pieceId == 16) {
                    increase = -2;
                }
                g.drawImage(bigImages[cursor.heldA.pieceId], Game.screenWidth/2 - 16+increase, 16+increase2, 20);
            }
            if (cursor.heldB != null) {
                increase = 0;
                increase2 = 0;
                if (cursor.heldB.pieceId == 4) {
                    increase = 3;
                }
                if (cursor.heldB.pieceId == 10) {
                    increase2 = -1;
                }
                if (cursor.heldB.pieceId == 17) {
                    increase = 2;
                }
                if (cursor.heldB.pieceId == 8) {
                    increase = 2;
                }
                if (cursor.heldB.pieceId == 16) {
                    increase = -2;
                }
                g.drawImage(bigImages[cursor.heldB.pieceId], Game.screenWidth/2 + 0+increase, 16+increase2, 20);
            }
            g.setColor(0x00A5A6FF);

            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            Draw.fillRect(g, 0, Lane.laneY[0] - 58 + 60-GameEngine.frameTick, Game.screenWidth, Game.screenHeight - (Lane.laneY[0] - 58 - 60)+GameEngine.frameTick);
            int temp = 0;
            increase2 = 0;
            for (int x = 0; x < Game.screenWidth; x += 16) {
                increase = 307 - stage;
                if (stage <= 16) {
                    increase = stage;
                }
                temp += 3;
                increase2++;
                if ((x < Lane.laneX[0] + 20 || x > Lane.laneX[3] - 20)) {
                    continue;
                }
                for (int y = 4 + (Lane.laneY[0] - 58) + 60; y < Game.screenHeight; y += 16) {
                    increase += 7;
                    increase2 += 2;
                    int type = increase+temp+increase2;
                    type %= 10;
                    if ((type == 2 || type == 5 || type == 7)) {
                           if (type == 5) type=1;
                           if (type == 7) type=3;
                        g.setClip(x, y, 16, 16);
                        g.drawImage(this.effectImages[0], x, y - type * 16, 20);
                    }
                }
            }
            int tempincrease = 0;

            if (phase == 1 || phase == 3) {
                // 剩余时间（分:秒）
                int[] number = null;
                if (timeLeft % 60 == 0) {
                    number = new int[]{0, 0};
                } else if (timeLeft % 60 < 10) {
                    number = new int[]{0, (int) timeLeft % 60};
                } else {
                    number = SpriteRegions.toDigits(timeLeft % 60);
                }
               int minuits = 0;
                if ((timeLeft <= 10 && this.frame < 3) || timeLeft <= 0) {
                    minuits = 1;
                }
                for (int x = number.length - 1; x > -1; x--) {
                    if(minuits == 0) number[x] += 10;
                    int[] sprite = SpriteRegions.typeRegion(number[x]);
                    drawClippedImage(g, sprite, CENTER_Y+3 - tempincrease, 4, Game.gameImage);
                    tempincrease += 2 + sprite[2];
                }
                tempincrease += 1 + SpriteRegions.spriteRect11[2];
                temp = tempincrease;
                number = null;
                if (timeLeft / 60 == 0) {
                    number = new int[]{0};
                } else {
                    number = SpriteRegions.toDigits(timeLeft / 60);
                }
                for (int x = number.length - 1; x > -1; x--) {
                    if(minuits == 0) number[x] += 10;
                    int[] sprite = SpriteRegions.typeRegion(number[x]);
                    drawClippedImage(g, sprite, CENTER_Y+1-temp, 4, Game.gameImage);
                    temp += 2 + sprite[2];
                }
                if (minuits == 1) {
                    g.setClip(menuY, 5, 3, 5);
                    g.drawImage(Game.gameImage,menuY - 60-3, -9, 20);
                }
            } else if (phase == 2) {
                g.setClip(menuY, 5, 3, 5);
                g.drawImage(Game.gameImage,menuY - 60, -9, 20);
                scoreLevel = score/3000;
                int[] numbers = SpriteRegions.toDigits(this.progressCount);
                tempincrease = 0;
                for (int x = numbers.length - 1; x > -1; x--) {
                    int[] sprite = SpriteRegions.digitRegion(numbers[x]);
                    drawClippedImage(g, sprite, (CENTER_Y+3-tempincrease), 4, Game.gameImage);
                    tempincrease += sprite[2];
                }
            }
            //分数
            increase2 = 0;
            int[] numbers = SpriteRegions.toDigits(score);
           for (int x = numbers.length - 1; x > -1; x--) {
                int[] sprite = SpriteRegions.digitRegion(numbers[x]);
                drawClippedImage(g, sprite, ROW_HEIGHT-increase2, 6, Game.gameImage);
                increase2 += sprite[2];
            }
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            drawButtons(g, false);
            drawSpriteLayer(g, false, false);
            drawSprites(g, false);
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            if (cursor.facing == 4 && cursor.state != 1 && cursor.state != 5) {
                if(cursor.heldA != null) g.drawImage(bigImages[cursor.heldA.pieceId], cursor.x - 4, cursor.y - 7, 20);
                if(cursor.heldB != null) g.drawImage(bigImages[cursor.heldB.pieceId], cursor.x - 30, cursor.y - 7, 20);
            }
            drawClippedImage(g, SpriteRegions.cellRegion(cursor), cursor.x - 21, cursor.y - 25, backgroundImage);
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            if ((cursor.facing == 3 || cursor.state == 1) && cursor.state != 5) {
                if (cursor.heldA != null) {
                    increase = 0;
                    increase2 = 0;
                    if (cursor.heldA.pieceId == 4) {
                        increase = 3;
                    }
                    if (cursor.heldA.pieceId == 10) {
                        increase2 = -1;
                    }
                    if (cursor.heldA.pieceId == 17) {
                        increase = 2;
                    }
                    if (cursor.heldA.pieceId == 8) {
                        increase = 2;
                    }
                    if (cursor.heldA.pieceId == 16) {
                        increase = -2;
                    }
                    g.drawImage(bigImages[cursor.heldA.pieceId], (cursor.x - 30+increase), cursor.y - 7+increase2, 20);
                }
                if (cursor.heldB != null) {
                    increase = 0;
                    increase2 = 0;
                    if (cursor.heldB.pieceId == 4) {
                        increase = 3;
                    }
                    if (cursor.heldB.pieceId == 10) {
                        increase2 = -1;
                    }
                    if (cursor.heldB.pieceId == 17) {
                        increase = 2;
                    }
                    if (cursor.heldB.pieceId == 8) {
                        increase = 2;
                    }
                    if (cursor.heldB.pieceId == 16) {
                        increase = -2;
                    }
                    g.drawImage(bigImages[cursor.heldB.pieceId], cursor.x - 10 + increase, cursor.y - 7+increase2, 20);
                }
            }
            if (cursor.facing == 2 && (cursor.state != 1 && cursor.state != 5)&& cursor.heldB != null) {
                g.drawImage(bigImages[cursor.heldB.pieceId], cursor.x - 20, cursor.y - 7, 20);
            }
            if (cursor.facing == 1 && (cursor.state != 1 && cursor.state != 5) && cursor.heldA != null) {
                g.drawImage(bigImages[cursor.heldA.pieceId], cursor.x - 10, cursor.y - 7, 20);
            }
            drawButtons(g, true);
            drawSpriteLayer(g, true, false);
            g.setClip(0, 0, Game.screenWidth+20, Game.screenHeight+20);
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

            drawLanes(g);
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

            for (int x = 0; x < enemies.length; x++) {
                int side = 6;
                if (enemies[x].x > Game.screenWidth / 2) {
                    side = -1;
                }
                if ((enemies[x].state == Piece.ACTIVE && enemies[x].pos <= 5 && enemies[x].pos >= 0) || (enemies[x].state == Piece.ACTIVE && enemies[x].pos == 6)) {
                    drawUnit(g, enemies[x]);
                    increase2 = 0;
                    increase = 0;
                    if (enemies[x].countdown <= 0 && enemies[x].state == Piece.ACTIVE && enemies[x].pos <= 5 && enemies[x].pos >= 0 && enemies[x].alive) {
                        if (enemies[x].kind == 2) {
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 3) {
                                increase2 = 1;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 0) {
                                increase2 = 1;
                                increase = -1;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 1) {
                                increase2 = 1;
                                increase = -1;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 4) {
                                increase2 = 2;
                                increase = 3;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 11) {
                                increase2 = 1;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 9) {
                                increase2 = 2;
                                increase = 1;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 10) {
                                increase2 = 1;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 18) {
                                increase2 = 3;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 13) {
                                increase2 = 1;
                                increase = 1;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 19) {
                                increase2 = 3;
                                increase = 1;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 12) {
                                increase2 = 2;
                                increase = 2;
                            }
                            g.drawImage(bigImages[enemies[x].items[enemies[x].itemIndex].pieceId], enemies[x].x + side - 10 - 3+increase, enemies[x].y - 32 + increase2 + 0, 20);
                        } else {
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 2) {
                                increase = -2;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 3) {
                                increase2 = 1;
                                increase = -2;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 0) {
                                increase2 = 1;
                                increase = -1;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 1) {
                                increase2 = 1;
                                increase = -2;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 4) {
                                increase2 = 2;
                                increase = 1;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 11) {
                                increase2 = 1;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 9) {
                                increase2 = 2;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 10) {
                                increase2 = 1;
                                increase = -1;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 18) {
                                increase2 = 3;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 13) {
                                increase2 = 1;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 19) {
                                increase2 = 3;
                            }
                            if (enemies[x].items[enemies[x].itemIndex].pieceId == 12) {
                                increase2 = 2;
                                increase = 1;
                            }
                            g.drawImage(bigImages[enemies[x].items[enemies[x].itemIndex].pieceId], enemies[x].x + side - 25+increase, enemies[x].y - 32 + increase2 + 0, 20);
                        }
                    } else if (enemies[x].state == Piece.ACTIVE && enemies[x].pos <= 5 && enemies[x].pos >= 0 && enemies[x].alive) {
                            enemies[x].countdown--;
                            if (phase == 1 && timeLeft <= 0) {
                                enemies[x].countdown--;
                            }
                        if (enemies[x].countdown <= 0) {
                            enemies[x].countdown = 0;
                            enemies[x].visible = false;
                            enemies[x].release();
                        }
                    }
                }
            }
            for (int x = 0; x < enemies.length; x++) {
                increase = 0;
                increase2 = 6;
                if (enemies[x].x > Game.screenWidth / 2) {
                    increase2 = -1;
                }

                if ((enemies[x].state == Piece.ACTIVE && enemies[x].pos <= 5 && enemies[x].pos >= 0) || (enemies[x].state == Piece.ACTIVE && enemies[x].pos == 6)) {
                    if (enemies[x].kind == 2 && (enemies[x].state == Piece.ACTIVE && enemies[x].pos <= 5 && enemies[x].pos >= 0)) {
                        g.setClip(enemies[x].x - 21 + increase2 - 0, enemies[x].y - 27 + (15 - enemies[x].barHeight / 7) + 0, 5, enemies[x].barHeight / 7);
                        g.drawImage(this.hudIconB, enemies[x].x - 21 + increase2 - 0, enemies[x].y - 27 + 0, 20);
                    } else if (enemies[x].kind == 1 && (enemies[x].state == Piece.ACTIVE && enemies[x].pos <= 5 && enemies[x].pos >= 0)) {
                        g.setClip(enemies[x].x - 9 + increase2 - 0, enemies[x].y - 27 + (15 - enemies[x].barHeight / 7) + 0, 5, enemies[x].barHeight / 7);
                        g.drawImage(this.hudIconB, enemies[x].x - 9 + increase2 - 0, enemies[x].y - 27 + 0, 20);
                    } else if (enemies[x].state == Piece.ACTIVE && enemies[x].pos == 6) {
                        g.setClip(enemies[x].x - 21 + 12 + 5 + increase2 - 0 - 0, enemies[x].y - 27 + 16 + (15 - enemies[x].barHeight / 7) + 0, 5, enemies[x].barHeight / 7);
                        g.drawImage(this.hudIconB, enemies[x].x - 21 + 12 + 5 + increase2 - 0 - 0, enemies[x].y - 27 + 16 + 0, 20);
                    }
                }
                if (!isQueueEmpty() && enemies[x].owner == currentItemId() && cursor.dead) {
                    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                    increase = 0;
                    if (enemies[x].type == 5 || enemies[x].type == 3) {
                        increase = 3;
                    }
                    if (enemies[x].type == 0 || enemies[x].type == 6) {
                        increase = 2;
                    }
                    if (enemies[x].type == 8 || enemies[x].type == 10 || enemies[x].type == 11 || enemies[x].type == 7) {
                        increase = 1;
                    }
                    if (this.frame<=3) {
                    g.drawImage(this.cursorImage, (enemies[x].x - 22) + increase, enemies[x].y - 16 - this.frame, 20);
                    } else {
                    g.drawImage(this.cursorImage, (enemies[x].x - 22) + increase, enemies[x].y - 16 - this.frame/2, 20);
                    }
                }
            }

            drawSprites(g, true);

            animTimers[3]--;
            if (animTimers[3] >= 1) {
                animY[3]--;
                int type = -1;
                if (this.animKinds[3] == 2 || this.animKinds[3] == 12 || this.animKinds[3] == 22 || this.animKinds[3] == 32 || this.animKinds[3] == 42) {
                    type=0;
                }
                if (this.animKinds[3] == 3 || this.animKinds[3] == 13 || this.animKinds[3] == 23 || this.animKinds[3] == 33 || this.animKinds[3] == 43) {
                    type=1;
                }
                if (this.animKinds[3] == 4 || this.animKinds[3] == 14 || this.animKinds[3] == 24 || this.animKinds[3] == 34 || this.animKinds[3] == 44) {
                    type=2;
                }
                if (this.animKinds[3] == 5 || this.animKinds[3] == 15 || this.animKinds[3] == 25 || this.animKinds[3] == 35 || this.animKinds[3] == 45) {
                    type=3;
                }
                if (this.animKinds[3] == 6 || this.animKinds[3] == 16 || this.animKinds[3] == 26 || this.animKinds[3] == 36 || this.animKinds[3] == 46) {
                    type=4;
                }
                if (this.animKinds[3] == 2 || this.animKinds[3] == 3 || this.animKinds[3] == 4 || this.animKinds[3] == 5|| this.animKinds[3] == 6) {
                    g.setClip(animX[3] - 10, animY[3], 9, 9);
                    g.drawImage(bulletImage, animX[3] - 10 - 2, animY[3] - 1, 20);
                }
                if (this.animKinds[3] == 22 || this.animKinds[3] == 23 || this.animKinds[3] == 24 || this.animKinds[3] == 25|| this.animKinds[3] == 26) {
                    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                    g.drawImage(bigImages[20], animX[3] - 10, animY[3] - 4, 20);
                }
                if (this.animKinds[3] == 32 || this.animKinds[3] == 33 || this.animKinds[3] == 34 || this.animKinds[3] == 35|| this.animKinds[3] == 36) {
                    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                    g.drawImage(bigImages[0], animX[3] - 11, animY[3] - 4, 20);
                }
                if (this.animKinds[3] == 42 || this.animKinds[3] == 43 || this.animKinds[3] == 44 || this.animKinds[3] == 45|| this.animKinds[3] == 46) {
                    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                    g.drawImage(altImage, animX[3] - 10, animY[3] - 4, 20);
                }
                g.setClip(animX[3], animY[3], 8, 10);
                g.drawImage(Game.gameImage, animX[3] - 80, animY[3] - 58, 20);
                g.setClip(animX[3]+8, animY[3], 8, 10);
                if (type <=2) {
                    g.drawImage(Game.gameImage, animX[3] + 8 - 88 - (type * 8), animY[3] - 58, 20);
                } else {
                    g.drawImage(Game.gameImage, animX[3] + 8 - 88 - ((type-3) * 8), animY[3] - 68, 20);
                }
                }

            animTimers[0]--;
            animTimers[1]--;
            animTimers[2]--;
            if (animTimers[1] >= 4) {
                if(animTimers[1] >= 13) animY[1] -= 3;
                else animY[1]--;
                animY[3] -= 2;

                   drawClippedImage(g, SpriteRegions.spriteRect43, animX[1]-7, animY[1], Game.gameImage);
                   int spriteWidthFix = -7+SpriteRegions.spriteRect43[2];
               int[] digits = SpriteRegions.toDigits(Math.abs(animKinds[1]));
               for (int x = 0; x < digits.length; x++) {
                   int[] sprite = SpriteRegions.digitAltRegion(digits[x]);
                   drawClippedImage(g, sprite, (animX[1] + spriteWidthFix), animY[1], Game.gameImage);
                   spriteWidthFix += sprite[2];
               }
               g.setClip(animX[1]-16-5, animY[1]+1, 9, 9);
               g.drawImage(bulletImage, animX[1] - 16-5 - 2, animY[1] +1- 1, 20);
               if (animTimers[1] == 12) {
                   animTimers[2] = 20;
                   animX[2] = animX[1];
                   animY[2] = animY[1]+15;
               }
               if (animTimers[1] == 7) {
                   animTimers[3] = 0;
               }
            }
            if (animTimers[2] >= 4) {
                animY[2]--;

                   drawClippedImage(g, SpriteRegions.spriteRect43, animX[2]-7, animY[2], Game.gameImage);
                   int spriteWidthFix = -7+SpriteRegions.spriteRect43[2];
               int[] digits = SpriteRegions.toDigits(Math.abs(animKinds[2]));
               for (int x = 0; x < digits.length; x++) {
                   int[] sprite = SpriteRegions.digitAltRegion(digits[x]);
                   drawClippedImage(g, sprite, (animX[2] + spriteWidthFix), animY[2], Game.gameImage);
                   spriteWidthFix += (sprite[2]);
               }
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
               g.drawImage(popupImages[0], (animX[2] + 3) - 16-8, animY[2] + 3 - 4, 20);
               }

            if (animTimers[0] >= 1 && (animKinds[0] >= 13 || animKinds[0] <= 0) && (animKinds[0] <= 0 || showAllPopups || (animKinds[0] == 200) || (animKinds[0] == 200) || (animKinds[0] == 300) || (animKinds[0] == 400) || (animKinds[0] == 500)|| (animKinds[0] == 600))) {
                animY[0]--;
                if (animKinds[0] > -400) {
                   boolean avoid = false;
                   if (animKinds[0] <= 0) {
                       drawClippedImage(g, SpriteRegions.spriteRect42, animX[0]-7, animY[0], Game.gameImage);
                       avoid = true;
                   } else {
                       drawClippedImage(g, SpriteRegions.spriteRect43, animX[0]-7, animY[0], Game.gameImage);
                   }
                   int spriteWidthFix = -7 + (avoid ? SpriteRegions.spriteRect42[2] : SpriteRegions.spriteRect43[2]);
                   int[] digits = SpriteRegions.toDigits(Math.abs(animKinds[0]));
                   for (int x = 0; x < digits.length; x++) {
                       int[] sprite = SpriteRegions.digitAltRegion(digits[x]);
                       drawClippedImage(g, sprite, (animX[0] + spriteWidthFix), animY[0], Game.gameImage);
                       spriteWidthFix += (sprite[2]);
                   }
                }
                }
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            if (locked && maxPlayers == 0) {
                drawPanel(g);
            }
        }
        if (!isPlayerTurn) {
            if (leftIndex == -1 && pendingB == -1 && (maxPlayers == 1 || maxPlayers == 3) && pendingC == -1) {
                resetClip(g);
            }
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            if ((leftIndex == -1 && pendingB == -1 && (maxPlayers == 1 || maxPlayers == 3) && pendingC == -1) || pendingD != -1) {
                drawDialog(g, 4);
            }
            if (phase == 1 && leftIndex == -1 && pendingB == -1 && (maxPlayers == 1) && pendingC == -1 && this.chainStage >= 6) {
                if (this.chainWeights[5] <= 5) {
                    if (this.medalTier == 2) {
                        g.setClip(Game.screenWidth / 2 - 14, ((Game.screenHeight < 208) ? 0 : 13)+110 + 3 + 2, 27, 22);
                        g.drawImage(Game.gameImage, Game.screenWidth / 2 - 14 - 167, ((Game.screenHeight < 208) ? 0 : 13)+110 + 3 + 2 - 57, 20);
                    } else if (this.medalTier == 1) {
                        g.setClip(Game.screenWidth / 2 - 14, ((Game.screenHeight < 208) ? 0 : 13)+110 + 3 + 2, 27, 22);
                        g.drawImage(Game.gameImage, Game.screenWidth / 2 - 14 - 140, ((Game.screenHeight < 208) ? 0 : 13)+110 + 3 + 2 - 57, 20);
                    } else if (this.medalTier == 0) {
                        g.setClip(Game.screenWidth / 2 - 14, ((Game.screenHeight < 208) ? 0 : 13)+110 + 3 + 2, 27, 22);
                        g.drawImage(Game.gameImage, Game.screenWidth / 2 - 14 - 113, ((Game.screenHeight < 208) ? 0 : 13)+110 + 3 + 2 - 57, 20);
                    }
                }
            }
            if ((maxPlayers == 1) && pendingB == -1 && pendingC == -1 && pendingD == -1
                    || ((maxPlayers == 1) && pendingD == 0 && phase == 3)) {
                // 关卡结算统计
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                g.setColor(0, 0, 0);
                char[] statText = null;
                if (phase == 1) {
                    if (score >= this.thresholds[0]) {
                        if (stage >= 16) {
                            statText = new String(TextBundle.getText("gt14")).toCharArray();
                        } else {
                         statText = new String(new StringBuffer().append(TextBundle.getText("gt0")).append(" ").append(stage).append(" ").append(TextBundle.getText("gt15")).toString()).toCharArray();
                        }
                    } else {
                     statText = new String(new StringBuffer().append(TextBundle.getText("gt0")).append(" ").append(stage).append(" ").append(TextBundle.getText("gt22")).toString()).toCharArray();
                    }
                } else if (phase == 2) {
                   statText = new String(new StringBuffer().append(TextBundle.getText("gt"+(stage-296))).append(" ").append(TextBundle.getText("gt26")).toString()).toCharArray();
                } else {
                   statText = new String(new StringBuffer().append(TextBundle.getText("t01")).append(" ").append(TextBundle.getText("gt26")).toString()).toCharArray();
                }
                if (statText != null) {
                    Draw.drawText(g, new String(statText), 0, ((Game.screenHeight < 208) ? 0 : 13)+20 + 3, 1);
                }
                if (this.chainStage >= 1) {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt71")).append(": ").append(this.baseScoreTotal/this.chainWeights[0]).toString()).toCharArray();
                Game.drawChars(g, statText, 0, statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+30+5+1+3, 20);
                }
                if (this.chainStage >= 2) {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt72")).append(": ").append(this.bonusScoreTotal/this.chainWeights[1]).toString()).toCharArray();
                Game.drawChars(g, statText, 0, statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+40+5+1+3, 20);
                }
                if (this.chainStage >= 3) {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt73")).append(": ").append((score-(this.baseScoreTotal+this.bonusScoreTotal))/this.chainWeights[2]).toString()).toCharArray();
                Game.drawChars(g, statText, 0, statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+50+5+1+3, 20);
                }
                if (this.chainStage >= 4) {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt28")).append(": ").append(this.bonusCount).toString()).toCharArray();
                Game.drawChars(g, statText, 0, statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+60+5+1+3, 20);
                }
                if (this.chainStage >= 5) {
                Draw.drawText(g, new StringBuffer().append(TextBundle.getText("gt19")).append(": ").append(score/this.chainWeights[4]).toString(), 0, ((Game.screenHeight < 208) ? 0 : 13)+80+3, 1);
                }
                if (this.chainStage >= 6 && phase == 1) {
                    int medalText = 0;
                    if (score >= this.thresholds[2] && this.bonusCount == 0) {
                        medalText = 16;
                    } else if (score >= this.thresholds[1]) {
                        medalText = 17;
                    } else if (score >= this.thresholds[0]) {
                        medalText = 18;
                    }
                    if (medalText > 0) {
                        Draw.drawText(g, TextBundle.getText("gt"+medalText), 0, ((Game.screenHeight < 208) ? 0 : 13)+100+3, 1);
                    }
               }
                for (int x = 25; x < Game.screenWidth - 16; x += 9) {
                int increase = 0;
                   if (x + 9 >= Game.screenWidth -16) {
                    increase = Game.screenWidth - 16 - x;
                }
                for (int y = 0; y < 2; y++) {
                g.setClip(x, ((Game.screenHeight < 208) ? 0 : 13)+10 * (3 + 5 * y)+3-2, (9-increase), 1);
                g.drawImage(Game.gameImage, x - 102, ((Game.screenHeight < 208) ? 0 : 13)+10 * (3 + 5 * y)+3-2-40, 20);
                }
                g.setClip(x, ((Game.screenHeight < 208) ? 0 : 13)+150+3-2, (9-increase), 1);
                g.drawImage(Game.gameImage, x - 102, ((Game.screenHeight < 208) ? 0 : 13)+150+3-2-40, 20);
            }
                if (this.chainStage >= 7 && phase == 1) {
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                Draw.drawText(g, new StringBuffer().append(TextBundle.getText("gt21")).append(": ").append(this.health/this.chainWeights[6]).toString(), 0, ((Game.screenHeight < 208) ? 0 : 13)+150+3, 1);
                }
            }
            if (pendingD == 0 && phase != 3) {
                Draw.drawText(g, TextBundle.getText("gt74"), 0, ((Game.screenHeight < 208) ? 0 : 13)+20 + 3, 1);
               for (int x = 25; x < Game.screenWidth - 16; x += 9) {
                int increase = 0;
                   if (x + 9 >= Game.screenWidth -16) {
                    increase = Game.screenWidth - 16 - x;
                }
                for (int y = 0; y < 2; y++) {
                g.setClip(x, ((Game.screenHeight < 208) ? 0 : 13)+10 * (4 + 8 * y)+3-2, (9-increase), 1);
                g.drawImage(Game.gameImage, x - 102, ((Game.screenHeight < 208) ? 0 : 13)+10 * (4 + 8 * y)+3-2-40, 20);
                }
            }
                char[] statText;
                if (this.chainStage >= 1) {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt75")).append(": ").append(this.attack/this.chainWeights[0]).toString()).toCharArray();
                Game.drawChars(g, statText, 0, statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+40+5+1+3, 20);
                }
               if (this.chainStage >= 2) {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt76")).append(": ").append(this.bonusTotal/this.chainWeights[1]).toString()).toCharArray();
                Game.drawChars(g, statText, 0, statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+50+5+1+3, 20);
                }
               if (this.chainStage >= 3) {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt77")).append(": ").append(this.clearedCount).toString()).toCharArray();
                Game.drawChars(g, statText, 0, statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+60+5+1+3, 20);
                }
               if (this.chainStage >= 4) {
                   if (this.bonusTotal + this.clearedCount > 0) {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt78")).append(": ").append(this.accuracySum/(this.bonusTotal + this.clearedCount)/this.chainWeights[2]).append("%").toString()).toCharArray();
                Game.drawChars(g, statText, 0, statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+70+5+1+3, 20);
                   } else {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt78")).append(": 0%").toString()).toCharArray();
                Game.drawChars(g, statText, 0, statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+70+5+1+3, 20);
                }
               }
                        if (this.chainStage >= 5) {
                            String zero1 = new String("");
                            String zero2 = new String("");
                            if (this.bonusTotal + this.clearedCount > 0) {
                               if (this.bonus/ (this.bonusTotal + this.clearedCount) %60 <= 9)  {
                                   zero1 = new String("0");
                                }
                               if (this.bonus/ (this.bonusTotal + this.clearedCount) < 60) {
                                   zero2 = new String("0");
                               }
                            } else {
                                zero1 = new String("0");
                                zero2 = new String("0");
                            }

                            if (bonus > 60 && (this.bonusTotal + this.clearedCount) > 0) {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt79")).append(": ").append(this.bonus/(this.bonusTotal + this.clearedCount)/60).append(":").append(zero1).append("").append(this.bonus/ (this.bonusTotal + this.clearedCount) %60).toString()).toCharArray();
                Game.drawChars(g, statText, 0, statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+80+5+1+3, 20);
                            } else if (this.bonusTotal + this.clearedCount > 0) {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt79")).append(": ").append(zero2).append(":").append(zero1).append("").append(this.bonus/ (this.bonusTotal + this.clearedCount) %60).toString()).toCharArray();
                Game.drawChars(g, statText, 0, statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+80+5+1+3, 20);
                            } else {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt79")).append(": ").append(zero1).append(":").append(zero1).append("").append(zero1).toString()).toCharArray();
                Game.drawChars(g, statText, 0, statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+80+5+1+3, 20);
                            }
                        }
                // 击杀最多与最少的种类
                int max = 0;
                int min = 10000000;
                int index1 = -1;
                int index2 = -1;
                this.kills[1] = this.kills[1] + this.kills[2] + this.kills[7] + this.kills[8] + this.kills[9];
                this.kills[2] = 0;
                this.kills[7] = 0;
                this.kills[8] = 0;
                this.kills[9] = 0;
                for (int x = 0; x < enemies.length; x++) {
                    if (this.kills[x] <= 0) {
                        continue;
                    }

                    if (this.kills[x] > max) {
                        max = this.kills[x];
                        index1 = x;
                    }
                    if (this.kills[x] < min) {
                        min = this.kills[x];
                        index2 = x;
                    }
                }
                if (index1 < 0) {
                    index1 = 12;
                }
                if (index2 < 0) {
                    index2 = 12;
                }
                               if (index1 < 12 && index2 < 12 &&
                               index1 != index2 && this.kills[index1] == this.kills[index2]) {
                                   index2 = 12;
                                }

                if (this.chainStage >= 6) {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt80")).append(": ").append(TextBundle.getText("gt"+(82+index1))).toString()).toCharArray();
                Game.drawChars(g, statText, 0, statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+90+5+1+3, 20);
                }
                if (this.chainStage >= 7) {
                statText = new String(new StringBuffer().append(TextBundle.getText("gt81")).append(": ").append(TextBundle.getText("gt"+(82+index2))).toString()).toCharArray();
                Game.drawChars(g, statText, 0 , statText.length, 3+COLUMN_WIDTH+10, ((Game.screenHeight < 208) ? 0 : 13)+100+5+1+3, 20);
                }
                if (this.chainStage >= 8) {
                if (phase == 1) {
                Draw.drawText(g, new StringBuffer().append(TextBundle.getText("gt21")).append(": ").append(this.health/this.chainWeights[7]).toString(), 0, ((Game.screenHeight < 208) ? 0 : 13)+150+3, 1);
                } else {
                Draw.drawText(g, new StringBuffer().append(TextBundle.getText("gt19")).append(": ").append(score/this.chainWeights[7]).toString(), 0, ((Game.screenHeight < 208) ? 0 : 13)+150+3, 1);
                }
                }
                }
            if (pendingD == 1) {
                // 片尾字幕
                cursor.y = Game.screenHeight / 4;
                cursor.facing = 1;
                cursor.state = 2;
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                g.setColor(0x00FFFFFF);
                Draw.fillRect(g, 0, Game.screenHeight / 3, Game.screenWidth, Game.screenHeight);
                if (this.creditsTick < GameEngine.maxGold) {
                this.creditsTick += 1;
                    cursor.x = Game.screenWidth /3;
                } else {
                this.creditsTick += 1;
                    if (!finished)
                    cursor.x += 1;
                    else cursor.x += 5;
                    if (cursor.x > Game.screenWidth * 2) {
                    cursor.x = (Game.screenWidth * 2) +1;
                    }
                }

                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                 if (Game.dialogState == 0) {
                Game.showCredits(Game.screenHeight / 3);
                }
                Game.updateCredits(g);
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                g.setColor(0, 0, 0);
                Draw.fillRect(g, 0, 0, Game.screenWidth, cursor.y + 50);
                cursor.tick();
                drawClippedImage(g, SpriteRegions.cellRegion(cursor), cursor.x - 21, cursor.y - 25, backgroundImage);
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                if (cursor.x > Game.screenWidth + 40 && !finished) {
                finished = true;
                    if (textAlign == 1) {
                        textAlign = 2;
                    } else {
                        textAlign = 1;
                    }
                    }
                g.setColor(0x00FFFFFF);
                Draw.fillRect(g, 0, cursor.y + 25, Game.screenWidth, 25);
                Draw.fillRect(g, 0, Game.screenHeight - 25, Game.screenWidth, 25);
            }
            if ((maxPlayers == 1 || maxPlayers == 3) && pendingC == -1) {
                if (leftIndex != -1 || pendingB != -1) {
                    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                    g.setColor(0, 0, 0);
                    Draw.fillRect(g, 0, 0, Game.screenWidth, Game.screenHeight);
                    drawPanel(g);
                    resetClip(g);
                }
                if (leftIndex == -1 && maxPlayers == 3 && pendingB == -1) {
                    drawStage(g);
                }
            }
        }
    }
}
