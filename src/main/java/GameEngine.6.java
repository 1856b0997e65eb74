import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine {
	public static final int cellSize = 10 * (GameController.screenWidth / 160);
	public static Piece[] activePieces = null;
	public int delay;
	
	public static boolean paused = false;
	public static final Item SLOT_CENTER = new Item(2);
	public static Lane[] buttons = new Lane[6];
	public static final Item ROUTE_EAST = new Item(6);
	
	public static int phase = 1;
	public static long timeLimit = 0;
	public static long timeLeft = 0;
	public static boolean isPlayerTurn = false;
	public static int stage = 1;
	public static int score = 0;
	private int[] thresholds = new int[3];
	public int health = 0;
	public int clearedCount = 0;
	public int bonusCount = 0;
	public int ammo = 0;
	public static boolean locked = false;
	public int flashTime = 0;
	private Image barImage;

	// Draws the stage summary screen; the vertical offset of 13 applies on screens at least 208 pixels high.
	private void drawStage(Graphics g) {
		if (phase == 1) {

			char[] stxt = (new String(TextBundle.getText("gt0") + " " + stage + "!")).toCharArray();
			int len = (stxt.length) * 6;

			GameController.drawChars(g, stxt, 0, stxt.length, GameController.screenWidth / 2 - len / 2, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 20 + 3, 20);

			stxt = (new String(TextBundle.getText("gt1") + ": " + thresholds[0])).toCharArray();
			GameController.drawChars(g, stxt, 0, stxt.length, 3 + cellSize + 40, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 40 + 3, 20);

			stxt = (new String(TextBundle.getText("gt3") + ": " + thresholds[1])).toCharArray();
			GameController.drawChars(g, stxt, 0, stxt.length, 3 + cellSize + 40, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 70 + 3, 20);

			stxt = (new String(TextBundle.getText("gt4") + ": " + thresholds[2])).toCharArray();
			GameController.drawChars(g, stxt, 0, stxt.length, 3 + cellSize + 40, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 100 + 3, 20);

			g.setClip(3 + cellSize + 10, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 30 + 3 + 2, 27, 22);
			g
					.drawImage(GameController.titleImage, 3 + cellSize + 10 - 113,
							((GameController.screenHeight < 208) ? 0 : 13)
									+ 30 + 3 + 2 - 57,
							Graphics.TOP | Graphics.LEFT);

			g.setClip(3 + cellSize + 10, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 60 + 3 + 2, 27, 22);
			g
					.drawImage(GameController.titleImage, 3 + cellSize + 10 - 140,
							((GameController.screenHeight < 208) ? 0 : 13)
									+ 60 + 3 + 2 - 57,
							Graphics.TOP | Graphics.LEFT);

			g.setClip(3 + cellSize + 10, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 90 + 3 + 2, 27, 22);
			g
					.drawImage(GameController.titleImage, 3 + cellSize + 10 - 167,
							((GameController.screenHeight < 208) ? 0 : 13)
									+ 90 + 3 + 2 - 57,
							Graphics.TOP | Graphics.LEFT);

			g.setClip(3 + cellSize + 10 + 4, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 120 + 3 + 4, 19, 19);
			g.drawImage(barImage, 
					3 + cellSize + 10 + 4, ((GameController.screenHeight < 208) ? 0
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
					g.drawImage(GameController.titleImage,
							cx- 102, ((GameController.screenHeight < 208) ? 0 : 13)
									+ 10 * (3+3*ww) + 3 - 2 - 40, Graphics.TOP | Graphics.LEFT);
				}
			}
			
			if ((timeLimit % 60) <= 9) {
				stxt = (new String(TextBundle.getText("gt2") + ": " + (timeLimit / 60) + ":"
						+ 0 + (timeLimit % 60))).toCharArray();
			} else {
				stxt = (new String(TextBundle.getText("gt2") + ": " + (timeLimit / 60) + ":"
						+ (timeLimit % 60))).toCharArray();
			}
			GameController.drawChars(g, stxt, 0, stxt.length, 3 + cellSize + 40, ((GameController.screenHeight < 208) ? 0
																											  : 13) + 130 + 3, 20);

			stxt = (TextBundle.getText("gt6")).toCharArray();
			len = (stxt.length) * 6;
			GameController.drawChars(g, stxt, 0, stxt.length, GameController.screenWidth / 2 - len / 2, (
																												((GameController.screenHeight < 208) ? 0
																														: 13)
																												+ 150 + 3), 20);

		} else if (phase == 2) {
			Draw.drawText(g, TextBundle.getText("gt"+(stage-296))+"!",
					0, ((GameController.screenHeight < 208) ? 0
							: 13)
							+ 20 + 3,
						1);


			char[] stxt = (new String(TextBundle.getText("gt13") + ": " + ammo)).toCharArray();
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
					g.drawImage(GameController.titleImage,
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

		if (phase == 3) {

			char[] stxt = TextBundle.getText("t05").toCharArray();
			int len = (stxt.length) * 6;
			GameController.drawChars(g, stxt, 0, stxt.length, GameController.screenWidth / 2 - len / 2, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 20 + 3, 20);
			
			g.setClip(3 + cellSize + 10 + 4, ((GameController.screenHeight < 208) ? 0
					: 13)
					+ 30 + 3 + 4, 19, 19);
			g.drawImage(barImage, 
					3 + cellSize + 10 + 4, ((GameController.screenHeight < 208) ? 0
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
					g.drawImage(GameController.titleImage,
							cx- 102, ((GameController.screenHeight < 208) ? 0 : 13)
									+ 10 * (3+3*ww) + 3 - 2 - 40, Graphics.TOP | Graphics.LEFT);
				}
			}
			if ((timeLimit % 60) <= 9) {
				stxt = (new String(TextBundle.getText("gt2") + ": " + (timeLimit / 60) + ":"
						+ 0 + (timeLimit % 60))).toCharArray();
			} else {
				stxt = (new String(TextBundle.getText("gt2") + ": " + (timeLimit / 60) + ":"
						+ (timeLimit % 60))).toCharArray();
			}
			GameController.drawChars(g, stxt, 0, stxt.length, 3 + cellSize + 40, ((GameController.screenHeight < 208) ? 0
																											  : 13) + 40 + 3, 20);

			stxt = (TextBundle.getText("gt6")).toCharArray();
			len = (stxt.length) * 6;
			GameController.drawChars(g, stxt, 0, stxt.length, GameController.screenWidth / 2 - len / 2, (
																												((GameController.screenHeight < 208) ? 0
																														: 13)
																												+ 150 + 3), 20);

		}

	}

	public final void scoreRound() {
		if (stage < 303) {
			health = 0;
			isPlayerTurn = false;
			return;
		}
		if (stage == 500)
			isPlayerTurn = false;
		for (int cellIndex = 0; cellIndex < buttons.length; cellIndex++) {
			if (buttons[cellIndex].occupant != -1)
					bonusCount++;
		}
		for (int cellIndex = 0; cellIndex < activePieces.length; cellIndex++) {
			if (activePieces[cellIndex]!=null)
					bonusCount++;
		}
		if (phase==2)
			if (bonusCount>ammo)
				bonusCount=ammo;

		score += bonusCount * -500;
		if (score < 0)
			score = 0;
		paused = true;
		clearedCount = bonusCount;
		locked = false;
		flashTime = 30;
		syncClock(timeLeft);
	}
	
	
}
