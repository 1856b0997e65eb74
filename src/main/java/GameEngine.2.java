import java.util.Random;
import javax.microedition.lcdui.Image;

public final class GameEngine
{
	public int status;

	public static Piece[] activePieces = null;

	public static TextPanel messageBox = new TextPanel();

	public static int globalCounter = 0;

	public static boolean paused = false;

	private Image cursorImage;

	public static final Item SLOT_LEFT = new Item(3);
	public static final Item TYPE_4 = new Item(4);
	public static final Item SLOT_RIGHT = new Item(0);
	public static final Item SLOT_CENTER = new Item(2);
	public static final Item SLOT_BOSS = new Item(12);

	private static Piece[] enemies = new Piece[9];
	public static Lane[] buttons = new Lane[6];

	public final int[] levelCosts =
	{
		150000,
		195000,
		240000,
		300000
	};

	public static final Item ROUTE_NORTH = new Item(5);
	public static final Item ROUTE_EAST = new Item(6);
	public static final Item ROUTE_SOUTH = new Item(7);
	public static final Item ROUTE_WEST = new Item(8);

	public static final int[] laneOrder =
	{
		0, 1, 2, 3, 4, 5
	};

	private static Actor cursor = new Actor();

	private final EntryQueue effectSpawner;
	private final EntryQueue dropSpawner;

	public static int phase = 1;

	public int levelBase = 0;

	public static Random random;

	public static long startTime = 0;

	public static long timeLimit = 0;
	public static long timeLeft = 0;
	public static int maxPlayers = 2;
	public static int stage = 1;
	public static int score = 0;

	private int[] thresholds = new int[3];

	public int totalScore = 0;
	public int attack = 0;
	public int levelMisses = 0;
	public int bonusTotal = 0;
	public int accuracySum = 0;
	public int bonus = 0;

	public int[] kills = new int[12];
	public int bonusCount = 0;
	public int totalMisses = 0;
	public int ammo = 0;

	private int baseScoreTotal = 0;
	private int bonusScoreTotal = 0;
	public static int stageNo = 0;
	public int boss = 0;
	public int selectedIndex = -1;

	public static int bonusMode = 0;

	public static boolean soundEnabled = true;
	public boolean canMove = true;
	public int lastAction = 0;
	public int frameCount;
	public int multiplier = 0;
	public int combo = 0;
	public int chain = 0;
	public boolean acc = false;

	public static int[] highScoreArr = new int[10];

	public int[] animX =
	{
		-1, -1, -1, -1
	};
	public int[] animY =
	{
		-1, -1, -1, -1
	};
	public int[] animKinds =
	{
		0, 0, 0, 0
	};
	public int[] animTimers =
	{
		0, 0, 0, 0
	};

	public static int difficulty = 0;

	public int dropSpeed = 1;

	private int levelScore = 0;

	private int heldKey = 0;

	private Image[] icons = new Image[13];

	private Image[] arrowImages = new Image[6];

	private Image[] damageIcons = new Image[3];

	private Image[] buttonImages = new Image[1];

	private Image[] iconImages = new Image[1];

	private Image[] effectImages = new Image[1];

	private Image backgroundImage2;

	public Image[] frameImages = new Image[8];

	private Image hudIconA;
	private Image hudIconB;
	private Image frameImage;

	private Image[] bigImages = new Image[21];

	public static Image backgroundImage;

	private Image bulletImage;

	private Image panelImage;

	private Image barImage;

	private Image iconB;

	private Image iconC;

	private Image altImage;

	private Image backdrop;

	public static int state = 0;
	public int countdown = 0;
	public int wanpaku = 0;

	public boolean anyButtonIdle = false;

	private static int shakeX = 0;
	private static int idx = 0;
	private static boolean first = true;

	// Inserts the total score into the lower half of the high-score table.
	private void recordHighScore()
	{
		if (totalScore > highScoreArr[5])
		{
			highScoreArr[9] = highScoreArr[8];
			highScoreArr[8] = highScoreArr[7];
			highScoreArr[7] = highScoreArr[6];
			highScoreArr[6] = highScoreArr[5];
			highScoreArr[5] = totalScore;
		} else
		{
			if (totalScore > highScoreArr[6])
			{
				highScoreArr[9] = highScoreArr[8];
				highScoreArr[8] = highScoreArr[7];
				highScoreArr[7] = highScoreArr[6];
				highScoreArr[6] = totalScore;
			} else
			{
				if (totalScore > highScoreArr[7])
				{
					highScoreArr[9] = highScoreArr[8];
					highScoreArr[8] = highScoreArr[7];
					highScoreArr[7] = totalScore;
				} else
				{
					if (totalScore > highScoreArr[8])
					{
						highScoreArr[9] = highScoreArr[8];
						highScoreArr[8] = totalScore;
					} else
					{
						if (totalScore > highScoreArr[9])
						{
							highScoreArr[9] = totalScore;
						}
					}
				}
			}
		}
	}

	private void scorePiece(int idx)
	{
		acc = false;

		int accuracyBonus;
		if (enemies[idx].accuracy == 100)
			accuracyBonus = 350;
		else if (enemies[idx].accuracy >= 83)
			accuracyBonus = 300;
		else if (enemies[idx].accuracy >= 67)
			accuracyBonus = 250;
		else if (enemies[idx].accuracy >= 50)
			accuracyBonus = 200;
		else if (enemies[idx].accuracy >= 33)
			accuracyBonus = 150;
		else if (enemies[idx].accuracy >= 17)
			accuracyBonus = 100;
		else if (enemies[idx].accuracy >= 1)
			accuracyBonus = 50;
		else
			accuracyBonus = 0;

		score += enemies[idx].points * combo + accuracyBonus;

		lastAction += enemies[idx].points * combo + accuracyBonus;

		animKinds[0] = enemies[idx].points * combo;
		animTimers[0] = 20;
		animX[0] = enemies[idx].posX - 20;
		animY[0] = enemies[idx].posY - 30;
		if (enemies[idx].accuracy > 0)
			accuracySum += enemies[idx].accuracy;
		kills[enemies[idx].kind]++;

		baseScoreTotal += enemies[idx].points * combo;
		if (enemies[idx].accuracy >= 1)
			bonusScoreTotal += accuracyBonus;

		animKinds[1] = enemies[idx].points * combo;
		if (enemies[idx].accuracy >= 1)
		{
			animKinds[2] = accuracyBonus;
		} else
			animKinds[2] = 0;

		animTimers[1] = 20;
		animX[1] = animX[0];
		if (animX[1] < GameController.screenWidth / 2)
		{
			animX[1] += 20;
		}
		animY[1] = animY[0] + 10;

		animX[0] = -100;
		animY[0] = -100;

		if (combo >= 2)
		{
			animKinds[3] = combo;
			animTimers[3] = 20;
			animX[3] = animX[1];
			animY[3] = animY[1] - 20 + 6;

			bonusTotal += enemies[idx].points * (combo - 1);

		}
	}

	private void placeTypedPiece(Item item, int idx)
	{

		enemies[idx].setItem(item);

		animKinds[0] = 3;
		animTimers[0] = 20;
		animX[0] = enemies[idx].posX - 20;
		animY[0] = enemies[idx].posY - 30;

	}

	private void applyBonusScore(boolean positive)
	{
		acc = false;

		if (positive)
		{
			animKinds[0] = 50;
		} else
		{
			animKinds[0] = -50;
		}
		animTimers[0] = 20;
		animX[0] = cursor.x - 20;
		animY[0] = cursor.y - 30;

		score += animKinds[0];
		if (score < 0)
		{
			score = 0;
		}
	}

	private void applyComboScore(int kind, int var, int idx)
	{
		acc = true;

		animKinds[0] = kind;
		MainCanvas.stopSound();

		state = -1;

		if (anyButtonIdle == false || timeLeft != 0)
		{
			countdown = 2;
		}
		animTimers[0] = 20;
		animX[0] = cursor.x - 20;
		animY[0] = cursor.y - 30;

		score += animKinds[0];
		if (score < 0)
		{
			score = 0;
		}

		lastAction += animKinds[0];
		if (idx >= 2)
		{
			animKinds[3] = idx + 20;
			animTimers[3] = 20;
			animX[3] = animX[0];
			animY[3] = animY[0] - 20 + 9;
			bonusTotal += var;
		}
	}

	private void applyChainScore()
	{

		animKinds[0] = 100 * chain;
		animTimers[0] = 20;
		animX[0] = cursor.x - 20;
		animY[0] = cursor.y - 30;
		score += animKinds[0];
		if (score < 0)
		{
			score = 0;
		}

		lastAction += animKinds[0];
		if (chain >= 2)
		{
			animKinds[3] = chain + 30;
			animTimers[3] = 20;
			animX[3] = animX[0];
			animY[3] = animY[0] - 20 + 9;
			bonusTotal += 100 * chain;
		}
	}

	private void applyMultiplierScore(int multiplierIdx, int idx)
	{
		animKinds[0] = 500 * multiplierIdx;
		animTimers[0] = 20;
		animX[0] = enemies[idx].posX - 20;
		animY[0] = enemies[idx].posY - 30;
		score += animKinds[0];
		if (score < 0)
			score = 0;

		lastAction += animKinds[0];
		if (multiplierIdx >= 2)
		{
			MainCanvas.stopSound();
			state = -1;
			countdown = 2;
			animKinds[3] = multiplierIdx + 40;
			animTimers[3] = 20;
			animX[3] = animX[0];
			animY[3] = animY[0] - 20 + 9;
			bonusTotal += 500 * multiplierIdx;
		}
	}

	private void applyMissPenalty(int key)
	{
		acc = false;

		totalMisses++;
		animKinds[0] = -500;
		animTimers[0] = 20;
		animX[0] = enemies[key].posX - 20;
		animY[0] = enemies[key].posY - 30;
		score += animKinds[0];
		if (score < 0)
		{
			score = 0;
		}
		levelMisses++;
		wanpaku = 30;
	}

	private void advanceState(boolean success)
	{
		MainCanvas.stopSound();
		state = -1;
		if ((countdown == 6) || (countdown == 1))
		{
			countdown = 5;
		} else
		{
			if (success)
			{
				countdown = 6;
			} else
			{
				countdown = 1;
			}
		}
		wanpaku = 10;
	}

	private static boolean isActionKey(int key)
	{
		if ((isDigitKey(key)) || (key == 42) || (key == 35))
		{
			return true;
		}
		return false;
	}

	public static boolean isDigitKey(int key)
	{
		if ((key == 49) || (key == 51) || (key == 52) || (key == 54) || (key == 55) || (key == 57) || (key == 50))
		{
			return true;
		}
		return false;
	}

	private void loadLevel(LootTier tier)
	{

		thresholds[0] = tier.t1 * 3;
		thresholds[1] = tier.t2 * 3;
		thresholds[2] = tier.t3 * 3;

		if (stage <= 16)
			timeLimit = tier.baseSpawn / 1000;

		while (!dropSpawner.isEmpty())
		{
			dropSpawner.poll();
		}
		while (!effectSpawner.isEmpty())
		{
			effectSpawner.poll();
		}
		dropSpawner.setCooldown(10);
		effectSpawner.setCooldown(90);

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

		setDelay(tier.delay);

		cursor.x = Actor.homeX;
		cursor.y = Actor.homeY;
		cursor.atAim = false;
		cursor.slot = 10;
		cursor.takeRight();
		cursor.takeLeft();
		cursor.state = 1;
		cursor.animFrame = 1;
		cursor.dead = false;

		for (int i = 0; i < enemies.length; i++)
		{
			enemies[i].state = Piece.STATE_IDLE;
			enemies[i].lane = -1;
			enemies[i].posX = GameController.screenWidth / 2 - 3;
			enemies[i].posY = GameController.screenHeight - 28 + 50;
		}

		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].occupant = -1;
			buttons[i].lastIndex = -1;
			buttons[i].speed = 1;
			buttons[i].blocked = false;
			buttons[i].full = false;
			if (tier.lanes[i] >= 1)
			{
				buttons[i].ready = true;
				buttons[i].count = tier.lanes[i];
				if (phase == 1)
				{
					if (buttons[i].count == 3 && difficulty == 2)
					{
						buttons[i].count = 2;
					} else
					{
						if (buttons[i].count == 2 && difficulty == 1)
						{
							buttons[i].count = 3;
						}
					}
				}
			} else
			{
				buttons[i].ready = false;
			}
		}
		if ((stage == 4) && (boss == 1))
		{
			buttons[2].full = true;
			buttons[5].full = true;
		}

		if (boss >= 2)
		{
			for (int i = 0; i < thresholds.length; i++)
			{
				thresholds[i] += thresholds[i] / 10 * boss;
			}
			setDelay(tier.delay - 10 * boss);
		}

		if (stage == 1)
		{
			stageNo = 0;
		}
		if (stage == 2)
		{
			stageNo = 22;
		}
		if (stage == 3)
		{
			stageNo = 24;
		}
		if (stage == 4)
		{
			stageNo = 25;
		}
		if (stage == 5)
		{
			stageNo = 29;
		}
		if (stage == 9)
		{
			stageNo = 32;
		}
		if (stage == 13)
		{
			stageNo = 35;
		}

		levelScore = 0;

		if (stage >= 303)
		{
			ammo = 10;
		}
		if (stage >= 304)
		{
			levelScore = 2;
			ammo = 7;
		}
		if (stage >= 305)
		{
			levelScore = 4;
			ammo = 5;
		}
		if (stage >= 306)
		{
			levelScore = 6;
			ammo = 3;
		}
		if (stage >= 307)
		{
			levelScore = 8;
			ammo = 1;
		}
		if (stage < 303)
		{
			ammo = -1;
		}

		if (stage == 500)
		{
			levelScore = 0;
			timeLimit = levelCosts[0] / 1000;
			if (shakeX % 4 == 1)
			{
				levelScore = 4;
				timeLimit = levelCosts[1] / 1000;
			}
			if (shakeX % 4 == 2)
			{
				levelScore = 8;
				timeLimit = levelCosts[2] / 1000;
			}
			if (shakeX % 4 == 3)
			{
				levelScore = 12;
				timeLimit = levelCosts[3] / 1000;
			}
		}
		levelBase = levelScore;
		heldKey = levelScore;
		baseScoreTotal = 0;
		bonusScoreTotal = 0;
		animX[1] = -100;
		animX[2] = -100;
		animX[3] = -100;
		soundEnabled = true;
		bonusMode = 0;
		canMove = true;
		lastAction = 0;

		Item[] arrows =
		{
			ROUTE_NORTH, ROUTE_EAST, ROUTE_SOUTH, ROUTE_WEST
		};
		effectSpawner.templates = arrows;
		effectSpawner.nextTemplate = 0;

		dropSpeed = 1;
		combo = 0;
		multiplier = 0;
		chain = 0;
		acc = false;
		frameCount = 0;
		startTime = MainCanvas.getPlayTime();
		timeLeft = timeLimit - (MainCanvas.getPlayTime() - startTime) / 1000;

		attack = 0;
		levelMisses = 0;
		bonusTotal = 0;
		accuracySum = 0;
		bonus = 0;

		for (int i = 0; i < enemies.length; i++)
		{
			kills[i] = 0;
		}

		bonusCount = 0;
		anyButtonIdle = false;
		paused = false;

		System.gc();
	}

	private void resetTimer(LootTier tier)
	{
		if (stage <= 16)
			timeLimit = tier.baseSpawn / 1000;

		if (stage == 500)
		{
			timeLimit = levelCosts[0] / 1000;
			if (shakeX % 4 == 1)
				timeLimit = levelCosts[1] / 1000;
			if (shakeX % 4 == 2)
				timeLimit = levelCosts[2] / 1000;
			if (shakeX % 4 == 3)
				timeLimit = levelCosts[3] / 1000;
		}
		startTime = MainCanvas.getPlayTime();
		timeLeft = timeLimit - (MainCanvas.getPlayTime() - startTime) / 1000;
	}

	// Phase 3 steps through a fixed sequence instead of rolling randomly.
	private static void spawnPiece(int key, LootTier tier)
	{

		int weight = 0;

		if (phase != 3)
		{
			weight = Math.abs(random.nextInt() % 100);
		} else
		{

			if (!first)
			{
				first = true;
				weight = idx % 100;
			} else
			{
				weight = (idx + 17) % 100;
			}
			idx = weight;
		}

		int[] w = tier.weights;
		if (stage == 500)
		{
			w = LootTier.tierC.weights;
		}

		if (weight < w[Piece.typeIds[0]])
		{
			enemies[key].setup(Piece.typeIds[0], 99 - weight / 3, 69 - weight / 3, 20 + weight / 3 / 15, 18 - weight / 3 / 20);
		} else if (weight < w[Piece.typeIds[1]])
		{
			enemies[key].setup(Piece.typeIds[1], 50 + weight / 3, 30, 15 - weight / 3 / 10, 50);
		} else if (weight < w[Piece.typeIds[2]])
		{
			enemies[key].setup(Piece.typeIds[2], 69 + weight / 3, 80 + weight / 3 / 2, 30 + weight / 3 / 10, 4 + weight / 3 / 20);
		} else if (weight < w[Piece.typeIds[3]])
		{
			enemies[key].setup(Piece.typeIds[3], 40 + weight / 3 * 2, 30 + weight / 3 * 2, 15 - weight / 3 / 10, 15 - weight / 3 / 10);
		} else if (weight < w[Piece.typeIds[4]])
		{
			enemies[key].setup(Piece.typeIds[4], 20 + weight / 3 * 4, 30 + weight / 3, 25 - weight / 3 / 5, 15 - weight / 3 / 10);
		} else if (weight < w[Piece.typeIds[5]])
		{
			enemies[key].setup(Piece.typeIds[5], 40 + weight / 3 * 2, 40 + weight / 3 / 7 * 5, 50 - weight / 3, 40 - weight / 3);
		} else if (weight < w[Piece.typeIds[6]])
		{
			enemies[key].setup(Piece.typeIds[6], 90 + weight / 3, 20 + weight / 3, 10 - weight / 15, 25 - weight / 3 / 10);
		} else if (weight < w[Piece.typeIds[7]])
		{
			enemies[key].setup(Piece.typeIds[7], 60 + weight / 1, 70 + weight / 3, 30 - weight / 7, 8 - weight / 15);
		} else if (weight < w[Piece.typeIds[8]])
		{
			enemies[key].setup(Piece.typeIds[8], 30 + weight / 10 * 7, 3 + weight / 10 * 7, 12 - weight / 50, 12 - weight / 50);
		} else if (weight < w[Piece.typeIds[9]])
		{
			enemies[key].setup(Piece.typeIds[9], 70 + weight / 10, 20 + weight / 10, 40 - weight / 4, 37 - weight / 4);
		} else if (weight < w[Piece.typeIds[10]])
		{
			enemies[key].setup(Piece.typeIds[10], 30 + weight / 10 * 7, 3 + weight / 10 * 7, 12 - weight / 50, 12 - weight / 50);
		} else if (weight < w[Piece.typeIds[11]])
		{
			enemies[key].setup(Piece.typeIds[11], 30 + weight / 10 * 7, 3 + weight / 10 * 7, 12 - weight / 50, 12 - weight / 50);
		}
	}

	private static boolean isEmptySlot(Piece piece)
	{
		if (piece.state == Piece.STATE_WAITING && piece.lane == -1)
		{
			return true;
		}
		return false;
	}

	public final void releaseImages()
	{

		backdrop = null;
		backgroundImage = null;
		bulletImage = null;
		panelImage = null;
		effectImages[0] = null;
		iconImages[0] = null;
		buttonImages[0] = null;
		icons[0] = null;
		icons[1] = null;
		icons[2] = null;
		icons[3] = null;
		icons[4] = null;
		icons[5] = null;
		icons[6] = null;
		icons[7] = null;
		icons[8] = null;
		icons[9] = null;
		icons[10] = null;
		icons[11] = null;

		barImage = null;
		iconB = null;
		iconC = null;
		altImage = null;
		backgroundImage2 = null;
		damageIcons[0] = null;
		damageIcons[1] = null;
		damageIcons[2] = null;
		frameImages[0] = null;
		frameImages[1] = null;
		frameImages[2] = null;
		frameImages[3] = null;
		frameImages[4] = null;
		frameImages[5] = null;
		frameImages[6] = null;
		frameImages[7] = null;
		hudIconA = null;
		hudIconB = null;
		cursorImage = null;
		frameImage = null;
		bigImages[0] = null;
		bigImages[1] = null;
		bigImages[2] = null;
		bigImages[3] = null;
		bigImages[4] = null;
		bigImages[5] = null;
		bigImages[6] = null;
		bigImages[7] = null;
		bigImages[8] = null;
		bigImages[9] = null;
		bigImages[10] = null;
		bigImages[11] = null;
		bigImages[12] = null;
		bigImages[13] = null;
		bigImages[14] = null;
		bigImages[15] = null;
		bigImages[16] = null;
		bigImages[17] = null;
		bigImages[18] = null;
		bigImages[19] = null;
		bigImages[20] = null;
		arrowImages[0] = null;
		arrowImages[1] = null;
		arrowImages[2] = null;
		GameController.titleImage = null;
	}

	// Loads one batch of images per loading step; returns -1 on failure.
	public final byte loadImages(int loadState)
	{

		try
		{
			if (loadState == 3)
			{

				backdrop = Draw.loadImage("/b0");
				backgroundImage = Draw.loadImage("/d1");
				bulletImage = Draw.loadImage("/b4");
				panelImage = Draw.loadImage("/bj");
			}
			if (loadState == 4)
			{

				buttonImages[0] = Draw.loadImage("/b8");
				iconImages[0] = Draw.loadImage("/bd");
				effectImages[0] = Draw.loadImage("/b3");
			}
			if (loadState == 6)
			{

				icons[0] = Draw.loadImage("/p5");
				icons[1] = icons[9];
				icons[2] = icons[9];
				icons[3] = Draw.loadImage("/p3");
			}
			if (loadState == 7)
			{

				icons[4] = icons[9];
				icons[5] = Draw.loadImage("/p4");
				icons[6] = Draw.loadImage("/p1");
				icons[7] = Draw.loadImage("/pc");
			}
			if (loadState == 8)
			{

				icons[9] = Draw.loadImage("/pa");
				icons[8] = icons[9];
				icons[10] = Draw.loadImage("/p6");
			}
			if (loadState == 9)
			{

				icons[11] = Draw.loadImage("/p7");
				barImage = Draw.loadImage("/h5");
				iconB = Draw.loadImage("/h4");
				iconC = Draw.loadImage("/b5");
				altImage = Draw.loadImage("/s1");
			}
			if (loadState == 11)
			{

				backgroundImage2 = Draw.loadImage("/b2");
				damageIcons[0] = Draw.loadImage("/h1");
				damageIcons[1] = Draw.loadImage("/h7");
				damageIcons[2] = Draw.loadImage("/h8");
			}
			if (loadState == 16)
			{

				frameImages[0] = Draw.loadImage("/f1");
				frameImages[1] = Draw.loadImage("/f2");
				frameImages[2] = Draw.loadImage("/f3");
				frameImages[3] = Draw.loadImage("/f4");
			}
			if (loadState == 17)
			{

				frameImages[4] = Draw.loadImage("/f5");
				frameImages[5] = Draw.loadImage("/f6");
				frameImages[6] = Draw.loadImage("/f7");
				frameImages[7] = Draw.loadImage("/f8");
			}
			if (loadState == 18)
			{

				hudIconA = Draw.loadImage("/h2");
				hudIconB = Draw.loadImage("/h3");
				cursorImage = Draw.loadImage("/h6");
				frameImage = Draw.loadImage("/k0");
			}
			if (loadState == 24)
			{

				bigImages[0] = Draw.loadImage("/i2");
				bigImages[1] = Draw.loadImage("/i4");
				bigImages[2] = Draw.loadImage("/i3");
				bigImages[3] = Draw.loadImage("/i1");
			}
			if (loadState == 25)
			{

				bigImages[4] = Draw.loadImage("/i0");
				bigImages[5] = Draw.loadImage("/k2");
				bigImages[6] = Draw.loadImage("/k5");
				bigImages[7] = Draw.loadImage("/k4");
			}
			if (loadState == 26)
			{

				bigImages[8] = Draw.loadImage("/k3");
				bigImages[9] = Draw.loadImage("/j4");
				bigImages[10] = Draw.loadImage("/j5");
				bigImages[11] = Draw.loadImage("/j6");
				bigImages[12] = Draw.loadImage("/j2");
				bigImages[13] = Draw.loadImage("/j1");
				bigImages[14] = Draw.loadImage("/k1");
				bigImages[15] = Draw.loadImage("/k7");
				bigImages[16] = Draw.loadImage("/k6");
				bigImages[17] = Draw.loadImage("/k8");
				bigImages[18] = Draw.loadImage("/j3");
				bigImages[19] = Draw.loadImage("/j7");
				bigImages[20] = Draw.loadImage("/j0");
			}
			if (loadState == 27)
			{

				arrowImages[0] = Draw.loadImage("/b1");
				arrowImages[1] = Draw.loadImage("/b7");
				arrowImages[2] = Draw.loadImage("/b6");
			}
		} catch (Exception e)
		{
			return -1;
		}
		if (loadState == 28)
		{
			try
			{
				GameController.titleImage = Draw.loadImage("/n2");
			} catch (Exception e)
			{
				return -1;
			}
		}
		return 0;
	}
}
