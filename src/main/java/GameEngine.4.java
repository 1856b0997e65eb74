import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine {

    public int delay;

    //说明文本框
    public static TextPanel messageBox = new TextPanel();

    public static final Item SLOT_RIGHT = new Item(0);
    public static final Item ROUTE_EAST = new Item(6);

    private static Piece[] enemies = new Piece[9];
    public static Lane[] buttons = new Lane[6];
    private static Actor cursor = new Actor();
    public static int phase = 1;
    public static boolean isPlayerTurn = false;
    public static int maxPlayers = 2;
    public static int stage = 1;
    public static int score = 0;
    private int[] thresholds = new int[3];
    public int bonusCount = 0;
    public static int backgroundFrame = 0;
    public int leftIndex = -1;
    public int pendingB = -1;
    public int pendingC = -1;
    public static int textAlign = 1;
    public boolean textVisible = true;
    public int cursorX = -100;
    public int cursorY = -100;
    public int frame = 1;                         //光标动画帧
    public int dropSpeed = 1;

    //图片变量
    private Image[] icons = {null, null, null, null, null, null, null, null, null, null, null, null, null};
    private Image[] arrowImages = {null, null, null, null, null, null};

    private Image backgroundImage2;
    private Image frameImage;

    private Image[] bigImages = {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null};
    private Image iconC;

    // 进度条的横坐标
    public static final int RIGHT_X = GameController.screenWidth / 2 * 2 - 57 - 6 + 2;
    // 随屏幕高度缩放的文字纵向偏移
    public static int textOffset = 60 * GameController.screenHeight / 280;
    public static final int bottomLimit = Board.height - 12 - 14;

    private static void resetClip(Graphics g) {
        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
    }

    private void drawPanel(Graphics g) {
        int pH = 100;

        if ((maxPlayers != 0 || isPlayerTurn)) {
            textVisible = true;
            if (!((leftIndex != -1 && maxPlayers == 3)
                    || (pendingB != -1 && maxPlayers == 1))) {
                if (backgroundFrame > 28 && backgroundFrame < 38) {
                    pH = pH + 12;

                }
                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                g.setColor(0xFFFFFF);
                Draw.fillBox(g, 10, 11, GameController.screenWidth - 20 + 1 + 2,
                        pH - 20 + 2 + 2);

                // 左右边
                for (int x = 12; x < pH - 8 + 2; x = x + 7) {
                    int clipOffset = 0;
                    if (x + 7 >= pH - 8 + 2) {
                        clipOffset = (x + 7) - (pH - 8 + 2);
                    }
                    g.setClip(7, x, 4, 7 - clipOffset);
                    g.drawImage(GameController.titleImage, -53, -19 + x, 20);  //左边
                    g.setClip((0 + GameController.screenWidth - 10), x, 6, 7 - clipOffset);
                    g.drawImage(GameController.titleImage, (0 + GameController.screenWidth - 10) - 64, -19 + x, 20); //右边
                }
                // 上下边
                for (int x = 8; x < GameController.screenWidth - 8 + 1; x = x + 7) {
                    int clipOffset = 0;
                    if (x + 7 >= (GameController.screenWidth - 8 + 1)) {
                        clipOffset = (x + 7) - (GameController.screenWidth - 8 + 1);
                    }
                    g.setClip((0 + x), 11, 7 - clipOffset, 4);
                    g.drawImage(GameController.titleImage, (0 + x) - 70, -8, 20);  //上边
                    g.setClip((0 + x), pH - 10, 7 - clipOffset, 6);
                    g.drawImage(GameController.titleImage, (0 + x) - 70, -23 + pH - 10, 20);//下边
                }
                g.setClip(7, 11, 5, 5);
                g.drawImage(GameController.titleImage, -73, -6, 20);
                //上左角
                g.setClip((1 + GameController.screenWidth - 10 - 2), 11, 7, 5);
                g.drawImage(GameController.titleImage, (1 + GameController.screenWidth - 10 - 2) - 85,
                        -6, 20);
                //上右角
                g.setClip(7, pH - 10 - 1, 5, 7);
                g.drawImage(GameController.titleImage, -73, (pH - 10 - 1) - 22,
                        20);
                // 下左角
                g.setClip((1 + GameController.screenWidth - 10 - 2), pH - 10 - 1, 7, 7);
                g.drawImage(GameController.titleImage, (1 + GameController.screenWidth - 10 - 2) - 85,
                        (pH - 10 - 1) - 22, 20);
                // 下右角
            }

            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            g.setColor(0x000000);
            if ((leftIndex == -1 && pendingB == -1)) {
                if ((maxPlayers != 0 || isPlayerTurn)) {
                    if (backgroundFrame >= 0 && backgroundFrame <= 37) {
                        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                        if (backgroundFrame == 31 || backgroundFrame == 34
                                || backgroundFrame == 37) {
                            g.setColor(0xFBDB51); //控制button背景色
                            if (dropSpeed == 1) {
                                Draw.fillBox(g, 11, 49, (GameController.screenWidth - 20) / 2 - 1, 53);
                            } else if (dropSpeed == 2) {
                                Draw.fillBox(g, 10 + (GameController.screenWidth - 20) / 2, 49,
                                        (GameController.screenWidth - 20) / 2, 53);
                            }
                        }
                        drawWrappedText(g, TextBundle.getText("gt" + (backgroundFrame + 33)).
                                toCharArray());

                        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                        if (backgroundFrame == 29) {
                            g.drawImage(arrowImages[1], GameController.screenWidth / 2 - 20, 54, 20);
                        }
                        if (backgroundFrame == 30) {
                            g.drawImage(arrowImages[2], GameController.screenWidth / 2 - 20, 54, 20);
                        }
                        if (backgroundFrame == 31) {
                            g.drawImage(arrowImages[1], GameController.screenWidth / 2 - 60 - 10, 54, 20);
                            g.drawImage(arrowImages[2], GameController.screenWidth / 2 + 10, 54, 20);
                        }

                        if (backgroundFrame == 32) {
                            g.drawImage(bigImages[15], GameController.screenWidth / 2 - 8, 66, 20);
                        }
                        if (backgroundFrame == 33) {
                            g.drawImage(bigImages[14], GameController.screenWidth / 2 - 8, 66, 20);
                        }
                        if (backgroundFrame == 34) {
                            g.drawImage(bigImages[15], GameController.screenWidth / 2 - 40 - 8, 66, 20);
                            g.drawImage(bigImages[14], GameController.screenWidth / 2 + 20 + 8, 66, 20);
                        }

                        if (backgroundFrame == 35) {
                            g.drawImage(bigImages[17], GameController.screenWidth / 2 - 8, 66, 20);
                        }
                        if (backgroundFrame == 36) {
                            g.drawImage(bigImages[16], GameController.screenWidth / 2 - 8, 66, 20);
                        }
                        if (backgroundFrame == 37) {
                            g.drawImage(bigImages[17], GameController.screenWidth / 2 - 40 - 8, 66, 20);
                            g.drawImage(bigImages[16], GameController.screenWidth / 2 + 20 + 8, 66, 20);
                        }
                    }

                    if (backgroundFrame >= 100) {
                        String text;
                        if (backgroundFrame == 100 || backgroundFrame == 101) {
                            if (phase == 3) {
                                text = TextBundle.getText("t04");
                            } else {
                                text = new String(TextBundle.getText("gt" + 0) + " " + stage + " " + TextBundle.getText("gt" + (backgroundFrame - 71)));
                            }
                        } else {
                            text = new String(TextBundle.getText("gt" + (stage - 296)) + " " + TextBundle.getText("gt" + (backgroundFrame - 71)));
                        }
                        drawWrappedText(g, text.toCharArray());
                    }
                    if (backgroundFrame == 1 || backgroundFrame == 9) {
                        cursorX = buttons[5].x - 22;
                        cursorY = buttons[5].y - 16;

                        if (frame <= 2) {
                            g.setClip(cursorX, cursorY, 11, 17);
                        } else {
                            g.setClip(cursorX, cursorY, 11, 11);
                        }
                        if (frame == 1) {
                            g.drawImage(GameController.titleImage, (cursorX - 70), cursorY, 20);
                        } else if (frame == 2) {
                            g.drawImage(GameController.titleImage, (cursorX - 70) - 11, cursorY, 20);
                        } else {
                            g.drawImage(GameController.titleImage, (cursorX - 70) - 22, cursorY, 20);
                        }
                        cursorX = buttons[2].x - 22;
                        cursorY = buttons[2].y - 16;
                        if (frame <= 2) {
                            g.setClip(cursorX, cursorY, 11, 17);
                        } else {
                            g.setClip(cursorX, cursorY, 11, 11);
                        }
                        if (frame == 1) {
                            g.drawImage(GameController.titleImage, (cursorX - 70), cursorY, 20);
                        } else if (frame == 2) {
                            g.drawImage(GameController.titleImage, (cursorX - 70) - 11, cursorY, 20);
                        } else {
                            g.drawImage(GameController.titleImage, (cursorX - 70) - 22, cursorY, 20);
                        }
                    }
                    if (frame <= 2) {
                        g.setClip(cursorX, cursorY, 11, 17);
                    } else {
                        g.setClip(cursorX, cursorY, 11, 11);
                    }
                    if (frame == 1) {
                        g.drawImage(GameController.titleImage, (cursorX - 70), cursorY, 20);
                    } else if (frame == 2) {
                        g.drawImage(GameController.titleImage, (cursorX - 70) - 11, cursorY, 20);
                    } else {
                        g.drawImage(GameController.titleImage, (cursorX - 70) - 22, cursorY, 20);
                    }
                }
            }
        }

        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
    }

    private void drawWrappedText(Graphics g, char[] chars) {
        if (maxPlayers != 0 || isPlayerTurn) {
            int maxCharsPerLine = (GameController.screenWidth - 3 - 32) / 6;
            if (leftIndex != -1 || pendingB != -1) {
                maxCharsPerLine = (GameController.screenWidth - 55 - 16) / 6;
            }
            if (pendingC != -1) {
                maxCharsPerLine = (GameController.screenWidth - 16) / 6;
            }
            int totalLines = chars.length / maxCharsPerLine;
            int lineLength = 0;
            int highlightOffset = 0;
            int lineIndex = 0;
            while (highlightOffset + 1 < chars.length) {
                if (highlightOffset + maxCharsPerLine >= chars.length) {
                    maxCharsPerLine = chars.length - highlightOffset;
                    lineLength = chars.length - highlightOffset;
                } else {
                    // 在行内最后一个空格处断行
                    for (int j = maxCharsPerLine + highlightOffset; j > highlightOffset; j--) {
                        if (chars[j] == ' ') {
                            lineLength = j - highlightOffset + 1;
                            j = highlightOffset;
                        }
                    }
                }

                if ((leftIndex != -1 || pendingB != -1)
                        && textVisible && pendingC == -1) {

                    if (textAlign == 1) {
                        GameController.drawChars(g, chars, highlightOffset, lineLength,
                                63, 7 * (1 + lineIndex) + 4 + 2 + 3 + textOffset / 2 - 2, 20);
                    } else {
                        GameController.drawChars(g, chars, highlightOffset, lineLength,
                                11, 7 * (1 + lineIndex) + 4 + 2 + 3 + textOffset / 2 - 2, 20);
                    }
                } else if ((leftIndex != -1 || pendingB != -1) && pendingC == -1) {
                    int offsetFix = 0;
                    if (GameController.screenHeight < 192) {
                        offsetFix = offsetFix - 2;
                    }
                    int lineLimit = 7;
                    int screenAdjust = 0;
                    if (GameController.screenHeight <= 177) {
                        screenAdjust = 1;
                    }
                    lineLimit = lineLimit - screenAdjust;

                    if (textAlign == 2) {
                        GameController.drawChars(g, chars, highlightOffset, lineLength,
                                63, (100) + textOffset + lineLimit * (1 + lineIndex)
                                        + 4 + 2 - 4 + 3 + textOffset / 2 + offsetFix, 20);

                    } else {
                        GameController.drawChars(g, chars, highlightOffset, lineLength,
                                11, (100) + textOffset + lineLimit * (1 + lineIndex)
                                        + 4 + 2 - 4 + 3 + textOffset / 2 + offsetFix, 20);
                    }
                } else if (pendingC != -1) {
                    if (messageBox.lineCount == 0) {
                        messageBox.setText(new String(chars));
                        messageBox.setBounds(12, 105, GameController.screenWidth - 12,
                                GameController.screenHeight - 12, 8);
                    }
                    messageBox.paint(g, false, true);
                } else {
                    // 行数少时文字下移
                    int lineShift = 0;
                    if (backgroundFrame < 29 || backgroundFrame > 37) {
                        if (totalLines == 0) {
                            lineShift = 20;
                        }
                        if (totalLines == 1) {
                            lineShift = 10;
                        }
                    }
                    GameController.drawChars(g, chars, highlightOffset, lineLength,
                            16, 7 * (2 + lineIndex) + 2 + 3 + lineShift, 20);
                }
                highlightOffset = highlightOffset + lineLength;
                lineIndex++;
            }
        }
    }

    /***************绘制进度条****************************************/
    private void drawProgressBar(Graphics g) {
        int currentScoreProgress = 0;
        int progressWidth = 43;                      //进度条的长度
        if (score >= thresholds[1] && phase == 1) {
            g.setClip(RIGHT_X, 3, progressWidth, 7);
            g.drawImage(GameController.titleImage, RIGHT_X - 37, -62, 20);
            if (bonusCount == 0) {
                currentScoreProgress = ((score - thresholds[1])) / ((thresholds[2] - thresholds[1]) / progressWidth);
                if (currentScoreProgress > progressWidth) {
                    currentScoreProgress = progressWidth;
                }
                g.setClip(RIGHT_X, 3, currentScoreProgress, 7);
                g.drawImage(GameController.titleImage, RIGHT_X - 37, -69, 20);
            }
        } else if (score >= thresholds[0] && phase == 1) {
            g.setClip(RIGHT_X, 3, progressWidth, 7);
            g.drawImage(GameController.titleImage, RIGHT_X - 37, -55, 20);
            currentScoreProgress = ((score - thresholds[0])) / ((thresholds[1] - thresholds[0]) / progressWidth);
            g.setClip(RIGHT_X, 3, currentScoreProgress, 7);
            g.drawImage(GameController.titleImage, RIGHT_X - 37, -62, 20);
        } else {
            if (phase == 1) {
                currentScoreProgress = score / (thresholds[0] / progressWidth);
            } else {
                currentScoreProgress = (score % (3000)) / (3000 / progressWidth);
            }
            g.setClip(RIGHT_X, 3, currentScoreProgress, 7);
            g.drawImage(GameController.titleImage, RIGHT_X - 37, -55, 20);
        }
    }

    /********************************************************************/

    private static int sizeForType(int typeId) {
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

    private void drawSprites(Graphics g, boolean aboveCursor) {
        for (int heapIdx = 0; heapIdx < enemies.length; ++heapIdx) {
            if (((enemies[heapIdx].depth >= cursor.y && aboveCursor)
                    || (enemies[heapIdx].depth < cursor.y && !aboveCursor))) {
                if (enemies[heapIdx].state == Piece.ROLE_X
                        || enemies[heapIdx].state == Piece.ROLE_Z) {

                    if (enemies[heapIdx].tick % 2 == 0) {
                        if (enemies[heapIdx].posX <= buttons[0].x) {
                            drawClippedImage(g,
                                    SpriteRegions.pieceIconRegion(enemies[heapIdx]),
                                    enemies[heapIdx].posX - (27),
                                    enemies[heapIdx].posY - sizeForType(enemies[heapIdx].typeId),
                                    icons[enemies[heapIdx].typeId]);
                        } else if (enemies[heapIdx].posX >= buttons[3].x) {
                            drawClippedImage(g,
                                    SpriteRegions.pieceShadowRegion(enemies[heapIdx]),
                                    enemies[heapIdx].posX - (27),
                                    enemies[heapIdx].posY - sizeForType(enemies[heapIdx].typeId),
                                    icons[enemies[heapIdx].typeId]);
                        } else {
                            drawClippedImage(g, SpriteRegions.pieceFrameRegion(enemies[heapIdx]),
                                    enemies[heapIdx].posX - (27),
                                    enemies[heapIdx].posY - sizeForType(enemies[heapIdx].typeId),
                                    icons[enemies[heapIdx].typeId]);
                        }
                    }
                }
            }
        }
    }

    private void drawSpriteLayer(Graphics g, boolean aboveCursor, boolean showSpecial) {
        for (int j = 0; j < enemies.length; ++j) {
            if (((!showSpecial && ((!aboveCursor && enemies[j].posY <= cursor.y) || (aboveCursor && enemies[j].posY + 5 >= cursor.y)) && enemies[j].posY <= GameController.screenHeight
                    && (enemies[j].state != Piece.ROLE_A || enemies[j].state != Piece.ROLE_C))
                    || (showSpecial && enemies[j].posY > (bottomLimit)))
                    && (enemies[j].state != Piece.ROLE_X && enemies[j].state != Piece.ROLE_Z)) {

                int bounceOffset = 0;
                if (enemies[j].lane >= 0 && enemies[j].lane <= 5
                        && (((enemies[j].lane <= 2 && enemies[j].posX > Lane.laneX[enemies[j].lane])
                        || (enemies[j].lane >= 3 && enemies[j].posX < Lane.laneX[enemies[j].lane])))) {
                    bounceOffset = 8;
                    if (enemies[j].typeId == 3) {
                        bounceOffset = -4;
                    }
                    if (enemies[j].typeId == 6) {
                        bounceOffset = 4;
                    }
                }

                if (enemies[j].lane <= 5
                        && enemies[j].mode != 1) {
                    drawClippedImage(g, SpriteRegions.pieceFrameRegion(enemies[j]),
                            enemies[j].posX - (32),
                            enemies[j].posY - sizeForType(enemies[j].typeId) + bounceOffset,
                            icons[enemies[j].typeId]);
                } else {
                    drawClippedImage(g, SpriteRegions.pieceFrameRegion(enemies[j]),
                            enemies[j].posX - (27),
                            enemies[j].posY - sizeForType(enemies[j].typeId) + bounceOffset,
                            icons[enemies[j].typeId]);
                }
            }
        }
    }

    /***********drawButtons*******************************************/
    private void drawButtons(Graphics g, boolean aboveCursor) {
        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
        for (int j = 0; j < buttons.length; ++j) {
            if (((!aboveCursor && buttons[j].y <= cursor.y) || (aboveCursor && buttons[j].y > cursor.y))
                    && buttons[j].ready) {
                int colorIndex = 0;
                if (buttons[j].count == 3) {
                    colorIndex = 1;
                }
                if (buttons[j].count == 2) {
                    colorIndex = 2;
                }
                g.drawImage(arrowImages[colorIndex], buttons[j].x - (40), buttons[j].y - 15, 20);

                if (buttons[j].full) {
                    g.drawImage(iconC, buttons[j].x - (40) + 10, buttons[j].y - 15 + 10, 20);
                }
                if (buttons[j].lastIndex != -1 || buttons[j].occupant == -1 || buttons[j].speed >= 2) {

                    if (buttons[j].lastIndex == 0) {
                        g.drawImage(frameImage, buttons[j].x - (40) + 16, buttons[j].y - 15 + 10, 20);
                        g.drawImage(bigImages[10], buttons[j].x - (40) + 16, buttons[j].y - 15, 20);
                    }
                    if (buttons[j].lastIndex == 3) {
                        g.drawImage(frameImage, buttons[j].x - (40) + 16, buttons[j].y - 15 + 10, 20);
                        g.drawImage(bigImages[12], buttons[j].x - (40) + 16, buttons[j].y - 15, 20);
                    }
                    if (buttons[j].lastIndex == 4) {
                        g.drawImage(frameImage, buttons[j].x - (40) + 16, buttons[j].y - 15 + 10, 20);
                        g.drawImage(bigImages[9], buttons[j].x - (40) + 16, buttons[j].y - 15, 20);
                    }
                    if (buttons[j].lastIndex == 5) {
                        g.drawImage(frameImage, buttons[j].x - (40) + 16, buttons[j].y - 15 + 10, 20);
                        g.drawImage(bigImages[13], buttons[j].x - (40) + 16, buttons[j].y - 15, 20);
                    }
                    if (buttons[j].lastIndex == 6) {
                        g.drawImage(frameImage, buttons[j].x - (40) + 16, buttons[j].y - 15 + 10, 20);
                        g.drawImage(bigImages[11], buttons[j].x - (40) + 16, buttons[j].y - 15, 20);
                    }
                    if (buttons[j].lastIndex == 10) {
                        g.drawImage(frameImage, buttons[j].x - (40) + 16, buttons[j].y - 15 + 10, 20);
                        g.drawImage(bigImages[19], buttons[j].x - (40) + 16, buttons[j].y - 15, 20);
                    }
                    if (buttons[j].lastIndex == 11) {
                        g.drawImage(frameImage, buttons[j].x - (40) + 16, buttons[j].y - 15 + 10, 20);
                        g.drawImage(bigImages[18], buttons[j].x - (40) + 16, buttons[j].y - 15, 20);
                    }
                }
            }
        }

        for (int j = 0; j < buttons.length; ++j) {
            if (((!aboveCursor && buttons[j].y <= cursor.y) || (aboveCursor && buttons[j].y > cursor.y))
                    && buttons[j].ready) {
                drawClippedImage(g, SpriteRegions.playerRegion(j),
                        buttons[j].x + (20) - ((j <= 2 ? 11 : 59)),
                        buttons[j].y + 15 - 4,
                        backgroundImage2);
            }
        }
    }

}
