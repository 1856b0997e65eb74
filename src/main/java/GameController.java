/*
 * Runs the game's menus, staged loading and play loop as static state shared with MainCanvas and
 * GameEngine. Menu entries are byte ids held in MainCanvas.menuIds, where negative ids are gaps
 * that are never drawn or counted. selectMenuItem turns a chosen id into a screen code and sets
 * startKind, mode, difficulty and startStage, which applyState then reads to start a new level,
 * restart one or restore a saved one. Loading is split into numbered steps counted down one per
 * frame (gameLoadStep in tick, menuLoadStep in paintFrame), so a progress bar can be drawn between
 * steps, and each side frees the other's resources. High scores and a saved-game string pass
 * through readSave and writeSave, and encodeState and loadState define the string's format.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameController {

	public static TextBundle text;
	/**
	 * Time of the last sound effect played by playEffect, used to space effects at least 500 ms
	 * apart.
	 */
	public static long lastPlayTime;
	public static TextPanel textBox;
	public static int screenWidth;
	public static int screenHeight;
	public static int playFrameDelay = 120;
	static {
		new Random();
	}
	/**
	 * Scratch buffer shared by selectMenuItem and getMenuLabel; each user sets its length to 0
	 * before appending, so a returned string must be taken with toString before the next use.
	 */
	private static StringBuffer textBuilder;
	public static Image[] messageImages = new Image[ 2 ];
	public static Image[] hudImages = new Image[ 6 ];
	public static Image spriteSheet;
	public static Image pointerImage;
	public static Image barImage;
	public static SpriteFrames pointerSprite;
	public static SpriteFrames cursorSprite;
	public static SpriteFrames iconSprite;
	public static SpriteFrames arrowSprite;
	public static SpriteFrames selectSprite;
	public static SpriteFrames barSprite;
	public static int lineHeight;
	public static int rowHeight;
	public static int bottomBarHeight;
	public static int cellWidth;
	public static int cellHeight;
	public static int leftSlots;
	public static int centerSlots;
	public static int leftMargin;
	public static int visibleRows;
	public static int topBarY;
	public static int barY;
	public static int listOffset;
	public static GameEngine level;
	/**
	 * Chooses what applyState does: 0 starts a fresh level from startStage and difficulty, 1 calls
	 * beginLevel, 2 restores savedGame.
	 */
	public static int startKind = 0;
	/**
	 * Countdown of game loading steps; -1 means idle, and tick sets it to 45 when a load begins
	 * and lets it fall back to -1, which paint treats as finished.
	 */
	public static int gameLoadStep = -1;
	/**
	 * Countdown of menu loading steps used by paintFrame; -1 means idle, and a load starts at 15.
	 */
	public static int menuLoadStep = -1;
	public static int dialogState = 0;
	public static int scrollOffset = 0;
	public static int pendingKey = 0;
	/**
	 * Source handles returned by the sound player for the four music tracks; -2 means not loaded,
	 * and stopMusic removes only handles greater than 0.
	 */
	public static int music1Id = -2;
	public static int music2Id = -2;
	public static int music3Id = -2;
	public static int music4Id = -2;
	public static int difficulty = 0;
	public static int mode = 0;
	public static int startStage = 0;
	/**
	 * Menu the list belongs to: 1 is the main menu, 73 the pause menu, 77 the first-run sound
	 * question, 52 and 53 submenus, and -1 while playing.
	 */
	public static int currentMenu = 1;
	/**
	 * Which yes/no question is open: 0 for id 58, 1 for id 72, 2 for starting a new game over a
	 * save; handleDialogKey branches on it.
	 */
	public static int questionKind = -1;
	/**
	 * Number of entries the current menu shows; paintMenu recounts when it is 0.
	 */
	public static int itemCount = 0;
	public static int firstVisible = 0;
	/**
	 * 1 until startFirstRun has shown the sound question once.
	 */
	public static int firstRun = 1;
	public static int menuLoaded = 0;
	public static int gameLoaded = 0;
	/**
	 * 1 when savedGame holds a game that can be continued; while it is 0, entry 76 is hidden and
	 * skipped.
	 */
	public static int hasSavedGame = 0;
	/**
	 * Saved game in the text format built by encodeState and parsed by loadState.
	 */
	public static String savedGame;
	// key sequences compared against the end of the key history
	private static final byte[][] cheatSequences = new byte[][] {};
	/**
	 * Most recent 11 keys, oldest first; recordKey shifts it left and writes each new key into the
	 * last slot.
	 */
	private static int[] keyHistory = new int[ 11 ];
	/**
	 * Set to 1 when a text page is due, so paintTextPage first draws a wait message for one frame
	 * before handing over pendingText.
	 */
	private static int waitMessageDue = 0;
	private static String pendingText = null;

	/**
	 * Runs the garbage collector and then sleeps 50 ms, giving freed images time to be reclaimed
	 * between loading stages; interruption is ignored.
	 */
	private static void pauseBriefly() {
		System.gc();
		try {
			Thread.sleep( 50 );
		} catch (Exception ex) {
		}
	}

	public static void setScreenSize( int width, int height ) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * Must run after setScreenSize, since loadImage(0) and loadImage(7) derive topBarY and the bar
	 * layout from the screen size. The ascending loop loads image kind 2 before kind 7, so
	 * bottomBarHeight is set when barY is computed; lineHeight is set first for the same reason,
	 * since kind 7 divides by it.
	 */
	public static void initGame() {
		text = MainCanvas.textRes;
		textBox = MainCanvas.textPanel;
		MainCanvas.setProgress( 70 );
		textBuilder = new StringBuffer();
		lineHeight = Draw.fontHeight( null );
		rowHeight = lineHeight;
		loadImages();
		level = new GameEngine();
		for (int i = 0; i < 10; ++i) {
			loadImage( i );
		}
		pauseBriefly();
		menuLoaded = 1;
		MainCanvas.setProgress( 75 );
		pauseBriefly();
		MainCanvas.setProgress( 100 );
	}

	/**
	 * Resets keyState at the end so a key held on the menu does not act in the first frames of
	 * play. pauseIfZero(0) always pauses here because its argument is below 1.
	 */
	public static void applyState( int state ) {
		pauseIfZero( 0 );
		// A fresh start sets retryRequested both before and after startLevel, so the value holds
		// whatever startLevel does with it, and clears the score total.
		if (startKind == 0) {
			GameEngine.baseOption = mode;
			level.retryRequested = true;
			level.startLevel( startStage, difficulty );
			level.totalScore = 0;
			level.nextStageAnim = 2;
			level.retryRequested = true;
		} else if (startKind == 1) {
			level.beginLevel();
		} else if (startKind == 2) {
			loadState( savedGame );
			level.retryRequested = true;
		}
		if (MainCanvas.soundOff == 0) {
			MainCanvas.sound.setMuted( false );
		}
		pauseBriefly();
		KeyMap.keyState = 0;
	}

	/**
	 * Returns the screen to show: 73 (the pause menu) with sound muted while a round is running,
	 * that is while resultStep is 0, otherwise 4.
	 */
	public static int onPause() {
		MainCanvas.stopSound();
		MainCanvas.selection = 1;
		if (GameEngine.resultStep == 0) {
			MainCanvas.sound.setMuted( true );
			return 73;
		}
		return 4;
	}

	/**
	 * Resynchronises the game clock with the remaining time so time spent paused is not counted,
	 * then leaves menu mode with currentMenu -1.
	 */
	public static void resumePlay() {
		KeyMap.keyState = 0;
		GameEngine.syncClock( GameEngine.timeLeft );
		currentMenu = -1;
		if (MainCanvas.soundOff == 0) {
			MainCanvas.sound.setMuted( false );
		}
	}

	/**
	 * Pauses only for a value below 1; 0 or a negative value pauses, 1 or more returns at once.
	 */
	private static void pauseIfZero( int seconds ) {
		if (seconds >= 1) {
			return;
		}
		pauseBriefly();
	}

	private static void recordKey( int key ) {
		int i;
		// Shifts every entry one slot toward index 0, dropping the oldest key; i ends at length -
		// 1, the slot the new key takes.
		for (i = 0; i < keyHistory.length - 1; ++i) {
			keyHistory[ i ] = keyHistory[ i + 1 ];
		}
		keyHistory[ i ] = key;
		for (int s = 0; s < cheatSequences.length; ++s) {
			int k;
			// A sequence of length n is compared with the last n history entries; for n = 3 its
			// entries are checked against keyHistory[8], [9] and [10], and k reaches n only if all
			// three match.
			for (k = 0; k < cheatSequences[ s ].length; ++k) {
				if (cheatSequences[ s ][ k ] != keyHistory[ keyHistory.length
					- cheatSequences[ s ].length + k ]) {
					break;
				}
			}
			if (k != cheatSequences[ s ].length)
			 {
				continue;
			}
			switch (s) {
			case 0:
				level.restartWave();
				break;
			case 1:
				level.missLimit = 10;
				break;
			case 2:
				GameEngine.waveTotal = GameEngine.maxWaveTotal;
				GameEngine.timeLeft = 1;
				break;
			}
		}
	}

	/**
	 * Every key is recorded first. During a running round outside the pause menu, clear or the
	 * right soft key calls hideNotify and is not queued; any other key waits in pendingKey for the
	 * next tick.
	 */
	public static void onKeyPressed( int key ) {
		recordKey( key );
		if (GameEngine.resultStep == 0 && currentMenu != 73 && (KeyMap.isKeyClear( key )
			|| KeyMap.isSoftRightKey( key ))) {
			MainCanvas.instance.hideNotify();
			return;
		}
		pendingKey = key;
	}

	public static void tick() {
		// The ending text scrolls up while bit 1 of keyState is set and down while bit 2 is set,
		// checked before loading so it also moves during a load.
		if (GameEngine.endingText.totalLines != 0) {
			if ((KeyMap.keyState & 1) > 0) {
				GameEngine.endingText.scroll( -1 );
			} else if ((KeyMap.keyState & 2) > 0) {
				GameEngine.endingText.scroll( 1 );
			}
		}
		// Steps 45 to 30 call loadMusic(15) to loadMusic(0), of which only 3 to 0 load a track;
		// step 39 frees the menu images on the way down; steps 29 to 0 hand the step number to
		// level.loadImages. One step runs per tick and the method returns, so the progress bar is
		// painted between steps.
		if (gameLoaded == 0) {
			if (gameLoadStep == -1) {
				gameLoadStep = 45;
			}
			if (gameLoadStep == 39) {
				menuLoaded = 0;
				menuLoadStep = -1;
				unloadImages();
				System.gc();
			}
			if (gameLoadStep > 29) {
				loadMusic( gameLoadStep - 30 );
			} else if (level.loadImages( gameLoadStep ) == -1) {
				gameLoadStep = 38;
			}
			--gameLoadStep;
			if (gameLoadStep < 0) {
				gameLoaded = 1;
			}
			return;
		}
		// pendingKey is cleared after update so each queued key reaches the level once; the 30 ms
		// sleep paces the loop.
		level.update( pendingKey );
		level.updateState();
		pendingKey = 0;
		try {
			Thread.sleep( 30 );
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads ten high scores, the saved-game flag and the saved-game string in the same order
	 * writeSave uses; if any read fails, the fields read before it keep their new values and the
	 * rest keep their old ones.
	 */
	public static final void readSave( DataInputStream dis ) {
		try {
			for (int i = 0; i < 10; ++i) {
				GameEngine.highScores[ i ] = dis.readInt();
			}
			hasSavedGame = dis.readInt();
			savedGame = dis.readUTF();
		} catch (Exception ex) {
		}
	}

	public static final void writeSave( DataOutputStream dos ) {
		try {
			for (int i = 0; i < 10; ++i) {
				dos.writeInt( GameEngine.highScores[ i ] );
			}
			dos.writeInt( hasSavedGame );
			dos.writeUTF( savedGame );
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the progress bar while a game load is running. Otherwise it draws the level and
	 * returns true only while the round runs (resultStep 0); on the result screen it adds
	 * hudImages[3] at the bottom-left corner and returns false.
	 */
	public static boolean paint( Graphics g ) {
		if (gameLoadStep != -1) {
			paintProgress( g );
			return false;
		}
		level.paint( g );
		if (GameEngine.resultStep == 0) {
			return true;
		}
		Draw.drawImage( g, hudImages[ 3 ], 0, screenHeight
			- hudImages[ 3 ].getHeight(), 0 );
		return false;
	}

	/**
	 * Maps a chosen menu id to the screen code the caller should switch to, setting the start
	 * parameters on the way; ids it does not handle, including 55, are returned unchanged.
	 */
	public static int selectMenuItem( int id ) {
		if (id == 56) {
			setAboutText();
			dialogState = 1;
			return 3;
		}
		if (id == 76) {
			startKind = 2;
			return 2;
		}
		if (id == 71) {
			startKind = 1;
			currentMenu = -1;
			return 2;
		}
		// Opening the pause menu from play; loadPauseMenu picks the entry list by startStage.
		if (id == 73) {
			loadPauseMenu();
			currentMenu = 73;
			return 1;
		}
		// Ids 77 and 78 answer the first-run sound question with on (soundOff 0) or off (soundOff
		// 1); both then load the main menu and preselect index 2 (entry 76) when a save exists,
		// else index 3 (entry 52).
		if (id == 77) {
			MainCanvas.soundOff = 0;
			currentMenu = 1;
			MainCanvas.musicPending = 1;
			loadMenu( new byte[] { -1, 4, 76, 52, 53, 75, 54, 100, 12, 56, -1, -1, 58, -1 } );
			if (hasSavedGame == 1) {
				MainCanvas.selection = 2;
			} else {
				MainCanvas.selection = 3;
			}
			return 1;
		}
		if (id == 78) {
			MainCanvas.soundOff = 1;
			currentMenu = 1;
			MainCanvas.musicPending = 1;
			loadMenu( new byte[] { -1, 4, 76, 52, 53, 75, 54, 100, 12, 56, -1, -1, 58, -1 } );
			if (hasSavedGame == 1) {
				MainCanvas.selection = 2;
			} else {
				MainCanvas.selection = 3;
			}
			return 1;
		}
		// Ids 62 and 63 start at stage 1 in mode 1 or 2; ids 69 and 70 change only the mode and
		// keep the current startStage.
		if (id == 62) {
			startStage = 1;
			mode = 1;
			startKind = 0;
			return 2;
		}
		if (id == 63) {
			startStage = 1;
			mode = 2;
			startKind = 0;
			return 2;
		}
		if (id == 69) {
			mode = 1;
			startKind = 0;
			return 2;
		}
		if (id == 70) {
			mode = 2;
			startKind = 0;
			return 2;
		}
		// Ids 59 to 61 set difficulty 1, 2 or 3 and start at stage 1 in mode 1.
		if (id == 59) {
			difficulty = 1;
			mode = 1;
			startStage = 1;
			startKind = 0;
			return 2;
		}
		if (id == 60) {
			difficulty = 2;
			mode = 1;
			startStage = 1;
			startKind = 0;
			return 2;
		}
		if (id == 61) {
			difficulty = 3;
			mode = 1;
			startStage = 1;
			startKind = 0;
			return 2;
		}
		// Ids 64 to 68 select stages 303 to 307; any startStage above 302 also makes loadPauseMenu
		// leave out entry 71.
		if (id == 64) {
			startStage = 303;
			mode = 1;
			startKind = 0;
			return 2;
		}
		if (id == 65) {
			startStage = 304;
			mode = 1;
			startKind = 0;
			return 2;
		}
		if (id == 66) {
			startStage = 305;
			mode = 1;
			startKind = 0;
			return 2;
		}
		if (id == 67) {
			startStage = 306;
			mode = 1;
			startKind = 0;
			return 2;
		}
		if (id == 68) {
			startStage = 307;
			mode = 1;
			startKind = 0;
			return 2;
		}
		// With a save present, a new game first asks for confirmation (questionKind 2, screen 57);
		// the question box is placed inside the bar, starting 4 pixels right of max(10,
		// leftMargin).
		if (id == 52) {
			if (hasSavedGame == 1) {
				questionKind = 2;
				MainCanvas.textPanel.clear();
				MainCanvas.textPanel.appendText( TextBundle.getText( "mqn" ) );
				int left = Math.max( 10, leftMargin );
				MainCanvas.textPanel.layout( left + 4, barY, screenWidth - ( left + 4 ),
					barY + cellHeight, 8 );
				return 57;
			}
			loadMenu( new byte[] { -1, 59, 60, 61, -1 } );
			currentMenu = 52;
			return 1;
		}
		if (id == 53) {
			loadMenu( new byte[] { -1, 64, -1, 66, -1, 68, -1 } );
			currentMenu = 53;
			return 1;
		}
		if (id == 55) {
		} else {
			// Builds the scores page: five scores from highScores[5..9], one per line, then the
			// scores at indices 0, 2 and 4 under their headings. The text is queued in pendingText
			// for paintTextPage, and screen 3 is returned.
			if (id == 75) {
				textBuilder.setLength( 0 );
				textBuilder.append( TextBundle.getText( "msc" ) );
				textBuilder.append( "\n\n" );
				textBuilder.append( TextBundle.getText( "mss" ) );
				textBuilder.append( "\n\n" );
				for (int i = 5; i < 10; ++i) {
					textBuilder.append( GameEngine.highScores[ i ] );
					textBuilder.append( "\n" );
				}
				textBuilder.append( "\n\n" );
				textBuilder.append( TextBundle.getText( "mch" ) );
				textBuilder.append( "\n\n" );
				textBuilder.append( TextBundle.getText( "gt7" ) );
				textBuilder.append( "\n" );
				textBuilder.append( GameEngine.highScores[ 0 ] );
				textBuilder.append( "\n" );
				textBuilder.append( TextBundle.getText( "gt9" ) );
				textBuilder.append( "\n" );
				textBuilder.append( GameEngine.highScores[ 2 ] );
				textBuilder.append( "\n" );
				textBuilder.append( TextBundle.getText( "gt11" ) );
				textBuilder.append( "\n" );
				textBuilder.append( GameEngine.highScores[ 4 ] );
				textBuilder.append( "\n" );
				pendingText = textBuilder.toString();
				waitMessageDue = 1;
				return 3;
			}
			if (id == 58) {
				questionKind = 0;
				MainCanvas.textPanel.clear();
				MainCanvas.textPanel.appendText( TextBundle.getText( "mqx" ) );
				int left = Math.max( 10, leftMargin );
				MainCanvas.textPanel.layout( left + 4, barY, screenWidth - ( left + 4 ),
					barY + cellHeight, 8 );
				return 57;
			}
			if (id == 72) {
				questionKind = 1;
				MainCanvas.textPanel.clear();
				MainCanvas.textPanel.appendText( TextBundle.getText( "mqe" ) );
				int left = Math.max( 10, leftMargin );
				MainCanvas.textPanel.layout( left + 4, barY, screenWidth - ( left + 4 ),
					barY + cellHeight, 8 );
				return 74;
			}
			if (id == 54) {
				pendingText = TextBundle.getText( "mht" );
				waitMessageDue = 1;
				return 3;
			}
		}
		return id;
	}

	/**
	 * Queues a fixed multi-line text as pendingText and raises waitMessageDue, so it goes through
	 * the same wait-then-show sequence as the other text pages.
	 */
	private static void setAboutText() {
		pendingText = "Bluefern Studios\n" + "\n" + "Producer:\n" + "Olen Marsh\n"
			+ "\n" + "Asst. Producer:\n" + "Rita Calloway\n" + "\n" + "Port Engineer:\n"
			+ "Bram Okafor\n" + "\n" + "QA Lead:\n" + "Lise van Dorn\n" + "\n"
			+ "QA Testers:\n" + "Corin Pell\n" + "Tess Yarrow\n" + "\n" + "\n"
			+ "Prize Fulfillment Coordinator:\n" + "Hugo Lindqvist\n" + "\n" + "Studio Head:\n"
			+ "Mara Quince\n" + "\n" + "Special thanks:\n" + "Dov Stellan\n"
			+ "Fen Albright\n" + "Ivo Brandt\n" + "Nell Fairweather\n"
			+ "Pia Thornbury\n" + "Saul Wexley\n" + "Uma Garnet\n"
			+ "Wren Holloway\n" + "Abel Tamsin\n" + "Cleo Ravensworth\n"
			+ "Ezra Pimlott\n" + "\n" + "Marmot Works\n" + "\n" + "Producer:\n"
			+ "Gina Oakhurst\n" + "\n" + "Designer:\n" + "Jonas Ferrier\n" + "\n"
			+ "Lead Programmer:\n" + "Lena Cardew\n" + "\n" + "Programmers:\n"
			+ "Nico Halvard\n" + "Orla Penrose\n" + "Quin Ashdown\n" + "\n"
			+ "Lead Artist:\n" + "Sila Brightwater\n" + "\n" + "Character Artist:\n"
			+ "Theo Marchbank\n" + "\n" + "Cutscene Artist:\n" + "Vera Lowell\n" + "\n"
			+ "Artist:\n" + "Yuri Marchbank\n" + "\n" + "Music and Sound:\n"
			+ "Arlo Finchley\n" + "\n" + "Marmot QA Testers:\n" + "Bea Tolliver\n"
			+ "Cass Morrow\n" + "\n" + "Special Thanks:\n" + "Dane Whitcombe\n"
			+ "Edda Sorell\n" + "Faye Renwick\n" + "Zola Lowell\n" + "Gus Everly\n" + "\n"
			+ "About\n" + "Version 1.7.2\n" + "\n"
			+ "Bluefern Studios and its logo are trademarks of\n" + "Bluefern\n"
			+ "Interactive Corp.\n" + "\n" + "©^ 2007 Bluefern\n"
			+ "Interactive Corp.\n" + "All rights reserved.\n" + "\n"
			+ "help@bluefern.example\n" + "\n"
			+ "The \"Take Yer Meds!\" mark is used under license from the developer Quillon Co.\n";
		waitMessageDue = 1;
	}

	/**
	 * Handles keys for the yes/no screens 57 and 74 and returns the next screen, or -1 when the
	 * key or screen is not handled. Confirming question 0 frees the menu images and returns 5.
	 * Confirming question 1 scores the round and returns 4 when phase is not 1, else goes to the
	 * main menu. Confirming question 2 drops the save and returns 52, the id that now opens the
	 * difficulty menu because hasSavedGame is 0.
	 */
	public static int handleDialogKey( int k, int screen ) {
		if (screen == 57 || screen == 74) {
			if (!KeyMap.isSoftRightKey( k ) && !KeyMap.isKeyClear( k )) {
				if (KeyMap.isSoftLeftKey( k ) || KeyMap.isKeyFire( k )) {
					MainCanvas.textPanel.clear();
					if (questionKind == 0) {
						unloadImages();
						return 5;
					}
					if (questionKind == 1) {
						if (GameEngine.phase != 1) {
							level.scoreRound();
							level.retryRequested = false;
							return 4;
						}
						backToMainMenu();
						return 1;
					}
					if (questionKind == 2) {
						hasSavedGame = 0;
						return 52;
					}
				}
			} else {
				// Declining returns to the main menu for questions 0 and 2 and to the pause menu
				// (73) for question 1.
				MainCanvas.textPanel.clear();
				if (questionKind == 0 || questionKind == 2) {
					currentMenu = 1;
					return 1;
				}
				if (questionKind == 1) {
					return 73;
				}
			}
		}
		return -1;
	}

	/**
	 * Screen 57 is drawn over the title background and screen 74 over the running level with a
	 * dialog frame; it returns false for any other id so the caller can draw it.
	 */
	public static boolean paintDialog( Graphics g, int id ) {
		if (id == 57) {
			paintTitle( g );
			MainCanvas.textPanel.paint( g, true, false );
			return true;
		}
		if (id == 74) {
			level.paint( g );
			GameEngine.drawDialog( g, 2 );
			Draw.setColor( g, 0 );
			MainCanvas.textPanel.paint( g, true, false );
			return true;
		}
		return false;
	}

	/**
	 * Returns the label for a menu id, or an empty string for ids without one.
	 */
	public static String getMenuLabel( int id ) {
		if (id == 51) {
			return TextBundle.getText( "mmm" );
		}
		if (id == 76) {
			return TextBundle.getText( "mct" );
		}
		// The sound labels drop the last character of the "mso" text and append a space and the on
		// or off text.
		if (id == 77) {
			textBuilder.setLength( 0 );
			textBuilder.append( TextBundle.getText( "mso" ) );
			textBuilder.setLength( textBuilder.length() - 1 );
			textBuilder.append( " " );
			textBuilder.append( TextBundle.getText( "on" ) );
			return textBuilder.toString();
		}
		if (id == 78) {
			textBuilder.setLength( 0 );
			textBuilder.append( TextBundle.getText( "mso" ) );
			textBuilder.setLength( textBuilder.length() - 1 );
			textBuilder.append( " " );
			textBuilder.append( TextBundle.getText( "off" ) );
			return textBuilder.toString();
		}
		if (id == 71) {
			return TextBundle.getText( "mrs" );
		}
		if (id == 72) {
			return TextBundle.getText( "meg" );
		}
		if (id == 52) {
			return TextBundle.getText( "mng" );
		}
		if (id == 53) {
			return TextBundle.getText( "mch" );
		}
		if (id == 55) {
			return TextBundle.getText( "mmg" );
		}
		if (id == 54) {
			return TextBundle.getText( "mhe" );
		}
		if (id == 58) {
			return TextBundle.getText( "mqu" );
		}
		if (id == 67) {
			return TextBundle.getText( "gt10" );
		}
		if (id == 68) {
			return TextBundle.getText( "gt11" );
		}
		if (id == 56) {
			return TextBundle.getText( "mab" );
		}
		if (id == 59 || id == 64) {
			return TextBundle.getText( "mez" );
		}
		if (id == 62 || id == 69) {
			return TextBundle.getText( "mm1" );
		}
		if (id == 63 || id == 70) {
			return TextBundle.getText( "mm2" );
		}
		if (id == 60 || id == 65) {
			return TextBundle.getText( "mnm" );
		}
		if (id == 61) {
			return TextBundle.getText( "mhd" );
		}
		if (id == 66) {
			return TextBundle.getText( "gt9" );
		}
		return "";
	}

	/**
	 * Ignores keys while the menu images are still loading, except in the pause menu, which is
	 * drawn over the level and needs no menu images.
	 */
	public static void handleKey( int key ) {
		if (currentMenu != 73 && menuLoaded == 0) {
			return;
		}
		if (KeyMap.isSoftRightKey( key ) || KeyMap.isKeyClear( key )) {
			// Back from a submenu reloads the parent list and puts the selection back on the entry
			// that opened it; for example, leaving menu 52 selects index 3 of the main list, which
			// holds 52.
			if (currentMenu != 1) {
				if (currentMenu == 52) {
					loadMenu( new byte[] { -1, 4, 76, 52, 53, 75, 54, 100, 12, 56, -1, -1, 58, -1 } );
					currentMenu = 1;
					setSoftKeys( 1 );
					MainCanvas.selection = 3;
					MainCanvas.prevSelection = 3;
					return;
				}
				if (currentMenu == 53) {
					loadMenu( new byte[] { -1, 4, 76, 52, 53, 75, 54, 100, 12, 56, -1, -1, 58, -1 } );
					currentMenu = 1;
					setSoftKeys( 1 );
					MainCanvas.selection = 4;
					return;
				}
				if (currentMenu == 59) {
					loadMenu( new byte[] { -1, 59, 60, 61, -1 } );
					currentMenu = 52;
					setSoftKeys( 1 );
					MainCanvas.selection = 1;
					return;
				}
				if (currentMenu == 60) {
					loadMenu( new byte[] { -1, 59, 60, 61, -1 } );
					currentMenu = 52;
					setSoftKeys( 1 );
					MainCanvas.selection = 2;
					return;
				}
				if (currentMenu == 61) {
					loadMenu( new byte[] { -1, 59, 60, 61, -1 } );
					currentMenu = 52;
					setSoftKeys( 1 );
					MainCanvas.selection = 3;
					return;
				}
				if (currentMenu == 64) {
					loadMenu( new byte[] { -1, 64, -1, 66, -1, 68, -1 } );
					currentMenu = 53;
					setSoftKeys( 1 );
					MainCanvas.selection = 1;
					return;
				}
				if (currentMenu == 65) {
					loadMenu( new byte[] { -1, 64, -1, 66, -1, 68, -1 } );
					currentMenu = 53;
					setSoftKeys( 1 );
					MainCanvas.selection = 2;
					return;
				}
				if (currentMenu == 66) {
					loadMenu( new byte[] { -1, 64, -1, 66, -1, 68, -1 } );
					currentMenu = 53;
					setSoftKeys( 1 );
					MainCanvas.selection = 3;
					return;
				}
				if (currentMenu == 67) {
					loadMenu( new byte[] { -1, 64, -1, 66, -1, 68, -1 } );
					currentMenu = 53;
					setSoftKeys( 1 );
					MainCanvas.selection = 4;
					return;
				}
				if (currentMenu == 68) {
					loadMenu( new byte[] { -1, 64, -1, 66, -1, 68, -1 } );
					currentMenu = 53;
					setSoftKeys( 1 );
					MainCanvas.selection = 5;
					return;
				}
				if (currentMenu != 73) {
					if (currentMenu == 77) {
						loadMenu( new byte[] { -1, 4, 76, 52, 53, 75, 54, 100, 12, 56, -1, -1, 58, -1 } );
						MainCanvas.selection = 1;
						MainCanvas.moveSelection( Canvas.KEY_NUM5, MainCanvas.menuIds, 0 );
						return;
					}
				} else if (KeyMap.isKeyClear( key )) {
					MainCanvas.selection = 1;
					MainCanvas.moveSelection( Canvas.KEY_NUM5, MainCanvas.menuIds, 0 );
					return;
				}
			} else {
				// In the main menu, clear jumps to index 12, which holds 58, and is passed on as
				// KEY_NUM5.
				if (KeyMap.isKeyClear( key )) {
					MainCanvas.selection = 12;
					key = Canvas.KEY_NUM5;
				}
				MainCanvas.moveSelection( key, MainCanvas.menuIds, 0 );
				// If the move lands on entry 76 without a save, the selection is moved once more
				// so the hidden entry is skipped.
				if (MainCanvas.menuIds[ MainCanvas.selection ] == 76
					&& hasSavedGame == 0) {
					MainCanvas.moveSelection( key, MainCanvas.menuIds, 0 );
					return;
				}
			}
			return;
		}
		// Moves at least once, then repeats while the selection sits on 76 or a gap, but only when
		// there is no save; with a save, one move is made.
		do {
			MainCanvas.moveSelection( key, MainCanvas.menuIds, 0 );
		} while (( (MainCanvas.menuIds[ MainCanvas.selection ] == 76)
			|| (MainCanvas.menuIds[ MainCanvas.selection ] == -1) ) && hasSavedGame == 0);
		// Firing on entry 100 in the pause menu clears musicPending.
		if (MainCanvas.menuIds[ MainCanvas.selection ] == 100 && currentMenu == 73
			&& KeyMap.isKeyFire( key )) {
			MainCanvas.musicPending = 0;
		}
	}

	/**
	 * Draws the menu screen. While the menu images load, one image kind is loaded per frame,
	 * counting down from 15, with the progress bar shown. At step 10 the game's images and music
	 * are released and gameLoaded is reset, so tick reloads them next time.
	 */
	public static void paintFrame( Graphics g ) {
		// Pushes the selection past entry 76 when it is hidden because there is no save.
		if (MainCanvas.menuIds[ MainCanvas.selection ] == 76 && hasSavedGame == 0) {
			MainCanvas.selection++;
		}
		if (currentMenu != 73) {
			if (menuLoaded == 0) {
				if (menuLoadStep == -1) {
					menuLoadStep = 15;
				}
				if (menuLoadStep == 10) {
					level.releaseImages();
					stopMusic();
					gameLoaded = 0;
					gameLoadStep = -1;
					System.gc();
				}
				// Kinds are loaded in descending order, so kind 7 runs before kind 2; barY then
				// uses the bottomBarHeight kept from the earlier load in initGame.
				loadImage( menuLoadStep-- );
				if (menuLoadStep < 0) {
					menuLoaded = 1;
				}
				if (menuLoadStep != -1) {
					paintProgress( g );
				}
				return;
			}
			paintTitle( g );
		} else {
			level.paint( g );
			GameEngine.drawDialog( g, 2 );
		}
		paintMenu( g, 1 );
		// Submenu entries that start a level get an arrow near the right end of the bar, drawn
		// with frame 1 when the first row is selected and frame 0 otherwise.
		if (currentMenu == 59 || currentMenu == 60 || currentMenu == 61 || currentMenu == 64
			|| currentMenu == 65 || currentMenu == 66 || currentMenu == 67
			|| currentMenu == 68) {
			if (MainCanvas.selection == 1) {
				arrowSprite.setFrame( 1 );
			} else {
				arrowSprite.setFrame( 0 );
			}
			arrowSprite
				.setPosition( screenWidth - leftMargin - (2 * cellWidth), barY + cellHeight
					* 3 / 4 );
			arrowSprite.paint( g );
		}
		// Resets the clip to the full screen after the menu, since drawing the list may narrow it.
		g.setClip( 0, 0, screenWidth, screenHeight );
	}

	private static void loadMusic( int i ) {
		if (i == 0) {
			music1Id = MainCanvas.sound.addSource("/m2.mid" );
		}
		if (i == 1) {
			music2Id = MainCanvas.sound.addSource("/m3.mid");
		}
		if (i == 2) {
			music3Id = MainCanvas.sound.addSource("/m7.mid" );
		}
		if (i == 3) {
			music4Id = MainCanvas.sound.addSource("/m8.mid" );
		}
	}

	private static void stopMusic() {
		if (music1Id > 0) {
			MainCanvas.sound.removeSource( music1Id );
		}
		if (music2Id > 0) {
			MainCanvas.sound.removeSource( music2Id );
		}
		if (music3Id > 0) {
			MainCanvas.sound.removeSource( music3Id );
		}
		if (music4Id > 0) {
			MainCanvas.sound.removeSource( music4Id );
		}
	}

	/**
	 * Drops any effect requested within 500 ms of the last one played. A dropped call or a
	 * negative id leaves lastPlayTime unchanged, so only played effects restart the interval.
	 */
	public static void playEffect( int soundId ) {
		if (MainCanvas.getPlayTime() - lastPlayTime < 500L) {
			return;
		}
		if (soundId >= 0) {
			MainCanvas.playSound( soundId, 1 );
			lastPlayTime = MainCanvas.getPlayTime();
		}
	}

	/**
	 * Loads the images both menu and game need. The first image is cut into three sprite strips at
	 * y 0, 10 and 29. The pointer image holds two frames side by side, and its offset of a quarter
	 * width and half height places each frame's centre at the given position. hudImages[3] and [4]
	 * are the soft-key images.
	 */
	private static final void loadImages() {
		try {
			messageImages[ 0 ] = Draw
				.loadImage( ("/msg" ) );
			iconSprite = new SpriteFrames( messageImages[ 0 ], 0, 0, 10, 10,
				8 );
			cursorSprite = new SpriteFrames( messageImages[ 0 ], 0, 10, 67,
				19, 1 );
			selectSprite = new SpriteFrames( messageImages[ 0 ], 0, 29, 27,
				7, 6 );
			pointerImage = Draw.loadImage( ("/ptr" ) );
			pointerSprite = new SpriteFrames( pointerImage,
				pointerImage.getWidth() / (2), pointerImage.getHeight() );
			pointerSprite.setOffset( pointerImage.getWidth() / (4),
				pointerImage.getHeight() / (2) );
			hudImages[ 3 ] = Draw
				.loadImage( ("/skl" ) );
			hudImages[ 4 ] = Draw
				.loadImage( ("/skr" ) );
		} catch (Exception ex) {
		}
	}

	/**
	 * Loads one menu image by kind; kinds other than 0, 1, 2, 5 and 7 do nothing, and a load
	 * failure leaves the fields for that kind unchanged.
	 */
	private static final void loadImage( int kind ) {
		try {
			if (kind == 0) {
				hudImages[ kind ] = Draw
					.loadImage( ("/ttl" ) );
				// topBarY is the screen height minus the title height, the space paintBackground
				// fills above and below.
				topBarY = screenHeight - hudImages[ kind ].getHeight() - 0;
			} else if (kind == 1) {
				hudImages[ kind ] = Draw.loadImage( ("/bnd" ) );
			} else if (kind == 2) {
				hudImages[ kind ] = Draw.loadImage( ("/ftr" ) );
				bottomBarHeight = hudImages[ kind ].getHeight();
			} else if (kind == 5) {
				hudImages[ kind ] = Draw.loadImage( ("/arw" ) );
				arrowSprite = new SpriteFrames( hudImages[ 5 ],
					hudImages[ 5 ].getWidth()
					/ (2), hudImages[ 5 ].getHeight() );
				arrowSprite.setOffset( 0, hudImages[ 5 ].getHeight() );
			} else if (kind == 6) {
			} else if (kind == 7) {
				// The panel image holds seven cells. With cellWidth 10 on a 176-pixel screen there
				// are 17 cells across, so centerSlots = (17-4)/3 = 4, leftSlots = (17-4-4)/2 = 4,
				// the bar uses 4+4+2*4 = 16 cells and leftMargin = (176-160)>>1 = 8. visibleRows
				// is the number of text lines that fit in the cell height, less 2; for example
				// 80/16 - 2 = 3.
				barImage = Draw.loadImage( ("/pnl" ) );
				cellWidth = barImage.getWidth() / (7);
				cellHeight = barImage.getHeight();
				barSprite = new SpriteFrames( barImage, cellWidth, cellHeight );
				centerSlots = (screenWidth / cellWidth - 4) / 3;
				leftSlots = (screenWidth / cellWidth - 4 - centerSlots) / 2;
				leftMargin = (screenWidth - (4 + centerSlots + 2 * leftSlots)
					* cellWidth) >> (1);
				barY = screenHeight - bottomBarHeight - cellHeight;
				visibleRows = cellHeight / lineHeight - 2;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Frees the menu-only images, but keeps hudImages[3] and [4], which the soft keys and the
	 * result screen still draw. arrowSprite and barSprite must be set, so kinds 5 and 7 must have
	 * been loaded.
	 */
	private static final void unloadImages() {
		hudImages[ 0 ] = null;
		hudImages[ 1 ] = null;
		hudImages[ 2 ] = null;
		hudImages[ 5 ] = null;
		arrowSprite.reset();
		arrowSprite = null;
		barImage = null;
		barSprite.reset();
		barSprite = null;
		System.gc();
	}

	/**
	 * Draws the bar as cell frames from left to right: frame 0, leftSlots of frame 1, frame 2,
	 * centerSlots of frame 3, frame 4, leftSlots of frame 5, frame 6, which is the 4 + centerSlots
	 * + 2*leftSlots cells the layout in loadImage(7) reserves.
	 */
	private static final void paintBar( Graphics g ) {
		int x = leftMargin;
		barSprite.setFrame( 0 );
		barSprite.setPosition( x, barY );
		barSprite.paint( g );
		x += cellWidth;
		for (int i = 0; i < leftSlots; ++i) {
			barSprite.setFrame( 1 );
			barSprite.setPosition( x, barY );
			barSprite.paint( g );
			x += cellWidth;
		}
		barSprite.setFrame( 2 );
		barSprite.setPosition( x, barY );
		barSprite.paint( g );
		x += cellWidth;
		for (int i = 0; i < centerSlots; ++i) {
			barSprite.setFrame( 3 );
			barSprite.setPosition( x, barY );
			barSprite.paint( g );
			x += cellWidth;
		}
		barSprite.setFrame( 4 );
		barSprite.setPosition( x, barY );
		barSprite.paint( g );
		x += cellWidth;
		for (int i = 0; i < leftSlots; ++i) {
			barSprite.setFrame( 5 );
			barSprite.setPosition( x, barY );
			barSprite.paint( g );
			x += cellWidth;
		}
		barSprite.setFrame( 6 );
		barSprite.setPosition( x, barY );
		barSprite.paint( g );
	}

	/**
	 * Returns the index of the last row that fits when the window starts at firstVisible, counting
	 * only shown entries; if fewer than visibleRows remain, it returns firstVisible + visibleRows.
	 */
	private static final int findVisibleIndex() {
		int nvis = 0;
		for (int i = firstVisible; i < MainCanvas.menuIds.length; ++i) {
			// An entry is shown if its id is not negative, id 4 only when canResume is set, id 12
			// only with more than one text entry, and id 76 only with a save; countVisibleItems
			// and paintMenu use the same test.
			if (MainCanvas.menuIds[ i ] >= 0
				&& ((MainCanvas.menuIds[ i ] != 4 || MainCanvas.canResume != 0)
					&& (MainCanvas.menuIds[ i ] != 12 || TextBundle.getEntryCount() > 1)
					&& (MainCanvas.menuIds[ i ] != 76 || hasSavedGame != 0))
			) {
				++nvis;
			}
			if (nvis == visibleRows) {
				return i;
			}
		}
		return firstVisible + visibleRows;
	}

	private static final void paintMenu( Graphics g, int withPointers ) {
		if (MainCanvas.menuIds != null && itemCount == 0) {
			countVisibleItems();
		}
		// Scrolls the window so the selection is on screen: back down to the selection if it is
		// above the window, otherwise forward until the last row that fits reaches it.
		if (firstVisible > MainCanvas.selection) {
			while (firstVisible > MainCanvas.selection) {
				--firstVisible;
			}
		} else {
			while (findVisibleIndex() < MainCanvas.selection) {
				++firstVisible;
			}
		}
		int dy = barY + listOffset;
		int k = 0;
		// k moves past hidden entries while i counts drawn rows, so at most min(visibleRows,
		// itemCount) rows are drawn.
		for (int i = 0; i < Math.min( visibleRows, itemCount )
			&& k + firstVisible < MainCanvas.menuIds.length; ++i, ++k) {
			while (k + firstVisible < MainCanvas.menuIds.length
				&& (MainCanvas.menuIds[ k + firstVisible ] < 0
					|| (MainCanvas.menuIds[ k + firstVisible ] == 4 && MainCanvas.canResume == 0)
					|| (MainCanvas.menuIds[ k + firstVisible ] == 12
						&& TextBundle.getEntryCount() <= 1) || (MainCanvas.menuIds[ k
					+ firstVisible ] == 76 && hasSavedGame == 0))
			) {
				++k;
			}
			// The selected row gets a filled highlight between the bar's end cells, inset by
			// max(leftMargin, 10) plus one cell on each side.
			if (k + firstVisible == MainCanvas.selection) {
				int margin = Math.max( leftMargin, 10 );
				Draw.setColor( g, 16767826 );
				Draw.fillRect( g, margin + cellWidth, dy, screenWidth - 2
					* margin - 2 * cellWidth, lineHeight );
			}
			if (k + firstVisible < MainCanvas.menuIds.length) {
				String s;

				s = MainCanvas.getEntryLabel( MainCanvas.menuIds[ k + firstVisible ] );
				Draw.setColor( g, 0 );
				Draw.drawString( g, s, 0, dy, 1 );
			}
			dy += lineHeight;
		}
		// Draws the two pointer frames at the top and bottom of the bar, centred horizontally.
		if (withPointers == 1) {
			pointerSprite.setFrame( 0 );
			pointerSprite.setPosition( screenWidth / 2, barY + lineHeight / 2 );
			pointerSprite.paint( g );
			pointerSprite.setFrame( 1 );
			pointerSprite.setPosition( screenWidth / 2, barY + cellHeight
				- lineHeight / 2 - 1 );
			pointerSprite.paint( g );
		}
	}

	/**
	 * Counts the shown entries, starts the window at the current selection and centres the rows
	 * vertically in the bar; for example 5 entries with 3 visible rows, 16-pixel lines and an
	 * 80-pixel bar give listOffset (80-48)>>1 = 16.
	 */
	public static final void countVisibleItems() {
		itemCount = 0;
		for (int i = 0; i < MainCanvas.menuIds.length; ++i) {
			if (MainCanvas.menuIds[ i ] >= 0
				&& ((MainCanvas.menuIds[ i ] != 4 || MainCanvas.canResume != 0)
					&& (MainCanvas.menuIds[ i ] != 12 || TextBundle.getEntryCount() > 1)
					&& (MainCanvas.menuIds[ i ] != 76 || hasSavedGame != 0))
			) {
				++itemCount;
			}
		}
		firstVisible = MainCanvas.selection;
		listOffset = (cellHeight - Math.min( itemCount, visibleRows ) * lineHeight) >> (1);
	}

	/**
	 * Sets the soft-key labels for a screen: slot 0 uses hudImages[3] and slot 1 uses
	 * hudImages[4]. The top-level menus 1, 73 and 77 get no back label. It returns true, leaving
	 * the labels as they are, for screens it does not handle.
	 */
	public static boolean setSoftKeys( int screen ) {
		switch (screen) {
		case 57:
		case 74:
			MainCanvas.setLabel( TextBundle.getText( "mno" ), 1, hudImages[ 4 ] );
			MainCanvas.setLabel( TextBundle.getText( "myes" ), 0, hudImages[ 3 ] );
			break;
		case 1:
			if (currentMenu != 1 && currentMenu != 73 && currentMenu != 77) {
				MainCanvas.setLabel( TextBundle.getText( "mbk" ), 1, hudImages[ 4 ] );
				MainCanvas.setLabel( TextBundle.getText( "msl" ), 0, hudImages[ 3 ] );
			} else {
				MainCanvas.setLabel( TextBundle.getText( "msl" ), 0, hudImages[ 3 ] );
				MainCanvas.clearLabel( 1 );
			}
			break;
		case 2:
			MainCanvas.clearLabel( 0 );
			MainCanvas.setLabel( TextBundle.getText( "m" ), 1, hudImages[ 4 ] );
			break;
		case 3:
			MainCanvas.setLabel( TextBundle.getText( "mbk" ), 0, hudImages[ 3 ] );
			MainCanvas.clearLabel( 1 );
			break;
		case 4:
			MainCanvas.clearLabel( 0 );
			MainCanvas.setLabel( TextBundle.getText( "m" ), 1, hudImages[ 4 ] );
			break;
		default:
			return true;
		}
		return false;
	}

	/**
	 * Shows a text page in three frames: the centred wait message while waitMessageDue is set,
	 * then one frame that passes pendingText to drawDialogBox, then the scrollable text panel on
	 * every later frame.
	 */
	public static final void paintTextPage( Graphics g ) {
		if (waitMessageDue == 1) {
			paintBackground( g );
			GameEngine.drawDialog( g, 4 );
			Draw.setColor( g, 0 );
			String message = TextBundle.getText( "mwt" );
			Draw
				.drawString( g, message, (screenWidth - Draw.textWidth(
					Draw.getFont( g ), message )) / (2), (screenHeight - Draw
					.fontHeight( Draw.getFont( g ) )) / (2), 0 );
			waitMessageDue = 0;
			return;
		}
		if (pendingText != null) {
			GameEngine.drawDialogBox( null, 4, pendingText );
			pendingText = null;
			return;
		}
		paintBackground( g );
		GameEngine.drawDialog( g, 4 );
		Draw.setColor( g, 0 );
		MainCanvas.textPanel.paint( g, true, true );
	}

	/**
	 * Up and down scroll the panel two lines and left and right move a page; select, fire or clear
	 * closes the page and returns to the previous screen with index 3 selected.
	 */
	public static final void handleTextPageKey( int key ) {
		if (KeyMap.isKeyUp( key )) {
			MainCanvas.textPanel.scroll( -2 );
		} else if (KeyMap.isKeyDown( key )) {
			MainCanvas.textPanel.scroll( 2 );
		} else if (KeyMap.isKeyLeft( key )) {
			MainCanvas.textPanel.pageUp();
		} else if (KeyMap.isKeyRight( key )) {
			MainCanvas.textPanel.pageDown();
		} else if (KeyMap.isSoftLeftKey( key ) || KeyMap.isKeyFire( key )
			|| KeyMap.isKeyClear( key )) {
			MainCanvas.textPanel.clear();
			pauseBriefly();
			MainCanvas.returnToPrev();
			MainCanvas.prevSelection = 3;
			MainCanvas.selection = 3;
		}
	}

	/**
	 * Fills the strips above and below the title with topBarY + 1 rows each, then tiles
	 * hudImages[1] every 4 pixels across the middle; the loop runs to screenWidth + 4 so the right
	 * edge is covered. Anchor 3 centres each tile on its point.
	 */
	private static void paintBackground( Graphics g ) {
		Draw.setColor( g, 4423786 );
		if (topBarY > 0) {
			Draw.fillRect( g, 0, 0, screenWidth, topBarY + 1 );
			Draw.fillRect( g, 0, screenHeight - topBarY - 1, screenWidth, topBarY + 1 );
		}
		for (int xx = 0; xx < screenWidth + 4; xx += 4) {
			g.drawImage( hudImages[ 1 ], xx, screenHeight / (2), 3 );
		}
	}

	/**
	 * Anchors 17 and 33 centre the title on the top edge and the footer on the bottom edge.
	 */
	private static final void paintTitle( Graphics g ) {
		paintBackground( g );
		int y = 0;
		g.drawImage( hudImages[ 0 ], screenWidth / (2), y, 17 );
		g.drawImage( hudImages[ 2 ], screenWidth / (2), screenHeight, 33 );
		paintBar( g );
	}

	/**
	 * Replaces the menu list, recounts its shown entries and selects index 1, the first slot after
	 * the leading gap.
	 */
	private static void loadMenu( byte[] menu ) {
		MainCanvas.menuIds = menu;
		countVisibleItems();
		MainCanvas.selection = 1;
	}

	private static void loadPauseMenu() {
		if (startStage > 302) {
			loadMenu( new byte[] { -1, 4, 100, 72, -1 } );
		} else {
			loadMenu( new byte[] { -1, 4, 71, 100, 72, -1 } );
		}
		MainCanvas.selection = 1;
	}

	/**
	 * Joins the values with a different separator after each one, so loadState can find each field
	 * by its separators, for example "3,1500.2;1011(..." for stage 3, score 1500, difficulty 2 and
	 * options 1011. All values must be non-negative, because a minus sign would be taken for the
	 * separator after lost.
	 */
	public static String encodeState( int stage, int score, int difficulty, int options,
		int completed, int lost, int comboPoints, int health, int activeTime, int[] pieceStats ) {
		return stage + "," + score + "." + difficulty + ";" + options + "(" + completed + ")" + lost + "-"
			+ comboPoints + "_" + health + "=" + activeTime + "+" + pieceStats[ 0 ] + "a" + pieceStats[ 1 ]
			+ "b" + pieceStats[ 2 ] + "c" + pieceStats[ 3 ] + "d" + pieceStats[ 4 ] + "e" + pieceStats[ 5 ] + "f"
			+ pieceStats[ 6 ] + "g" + pieceStats[ 7 ] + "h" + pieceStats[ 8 ] + "i" + pieceStats[ 9 ] + "j"
			+ pieceStats[ 10 ] + "k" + pieceStats[ 11 ];
	}

	/**
	 * Finds each field by the first occurrence of its separator characters, and a missing one
	 * raises an exception. Stage and difficulty are read first because startLevel needs them; the
	 * totals are assigned after it, so the saved values replace whatever startLevel sets.
	 */
	private static void loadState( String state ) {
		level.nextStage = parseBefore( state, ',' );
		level.savedDifficulty = parseBetween( state, '.', ';' );
		int options = parseBetween( state, ';', '(' );
		decodeOptions( options );
		level.startLevel( level.nextStage, level.savedDifficulty );

		level.totalScore = parseBetween( state, ',', '.' );

		level.totalCompleted = parseBetween( state, '(', ')' );
		level.totalLost = parseBetween( state, ')', '-' );
		level.totalComboPoints = parseBetween( state, '-', '_' );
		level.totalHealth = parseBetween( state, '_', '=' );
		level.totalActiveTime = parseBetween( state, '=', '+' );

		level.totalPieceStats[ 0 ] = parseBetween( state, '+', 'a' );
		level.totalPieceStats[ 1 ] = parseBetween( state, 'a', 'b' );
		level.totalPieceStats[ 2 ] = parseBetween( state, 'b', 'c' );
		level.totalPieceStats[ 3 ] = parseBetween( state, 'c', 'd' );
		level.totalPieceStats[ 4 ] = parseBetween( state, 'd', 'e' );
		level.totalPieceStats[ 5 ] = parseBetween( state, 'e', 'f' );
		level.totalPieceStats[ 6 ] = parseBetween( state, 'f', 'g' );
		level.totalPieceStats[ 7 ] = parseBetween( state, 'g', 'h' );
		level.totalPieceStats[ 8 ] = parseBetween( state, 'h', 'i' );
		level.totalPieceStats[ 9 ] = parseBetween( state, 'i', 'j' );
		level.totalPieceStats[ 10 ] = parseBetween( state, 'j', 'k' );
		level.totalPieceStats[ 11 ] = parseAfter( state, 'k' );

		level.nextStageAnim = 2;
	}

	private static int parseBefore( String state, char c ) {
		return Integer.parseInt( state.substring( 0, state.indexOf( c ) ) );
	}

	private static int parseBetween( String state, char start, char end ) {
		return Integer.parseInt( state.substring( state.indexOf( start ) + 1, state
			.indexOf( end ) ) );
	}

	private static int parseAfter( String state, char c ) {
		return Integer.parseInt( state.substring( state.indexOf( c ) + 1 ) );
	}

	// splits the value into its thousands, hundreds, tens and ones digits
	private static void decodeOptions( int options ) {
		if (options < 1000) {
			GameEngine.bonusOption = 0;
		} else if (options < 2000) {
			GameEngine.bonusOption = 1;
			options -= 1000;
		} else {
			GameEngine.bonusOption = 2;
			options -= 2000;
		}
		if (options < 100) {
			GameEngine.specialOption = 0;
		} else if (options < 200) {
			GameEngine.specialOption = 1;
			options -= 100;
		} else {
			GameEngine.specialOption = 2;
			options -= 200;
		}
		if (options < 10) {
			GameEngine.laneOption = 0;
		} else if (options < 20) {
			GameEngine.laneOption = 1;
			options -= 10;
		} else {
			GameEngine.laneOption = 2;
			options -= 20;
		}
		GameEngine.baseOption = options;
		if (GameEngine.baseOption == 0) {
			GameEngine.baseOption = 1;
		}
	}

	/**
	 * Shifts the text up 3 pixels for a VCENTER anchor or 7 for a BOTTOM anchor, then draws it
	 * with anchor 0 over the whole-screen clip.
	 */
	public static final void drawChars( Graphics g, char[] text, int start, int len,
		int x, int y, int anchor ) {
		y -= (anchor & 0x2) == (2) ? 3
			: (anchor & 0x20) == (32) ? 7 : 0;
		g.setClip( 0, 0, screenWidth, screenHeight );
		Draw.drawString( g, new String( text, start, len ), x, y, 0 );
	}

	/**
	 * Opens the main menu, recounts its entries, unmutes unless sound is off and flags the menu
	 * music to start.
	 */
	public static void backToMainMenu() {
		MainCanvas.openMainMenu( 0 );
		countVisibleItems();
		currentMenu = 1;
		if (MainCanvas.soundOff == 0) {
			MainCanvas.sound.setMuted( false );
		}
		MainCanvas.musicPending = 1;
	}

	/**
	 * Draws a 33-pixel band of eight 4-pixel stripes, each one a fixed step lighter in colour,
	 * with a bar filled by the share of steps done; for example a 176-pixel screen with
	 * menuLoadStep 5 fills 156*(15-5)/15 = 104 pixels.
	 */
	private static void paintProgress( Graphics g ) {
		if (gameLoadStep == -1 && menuLoadStep == -1) {
			return;
		}
		g.setColor( 0 );
		g.drawRect( 0, screenHeight / 2 - 17, screenWidth, 33 );
		int bandColor = 0xd69b69;
		for (int i = 0; i < 8; i++) {
			g.setColor( bandColor );
			bandColor += 0x20810;
			g.fillRect( 0, screenHeight / 2 - 16 + 4 * i, screenWidth, 4 );
		}
		g.setColor( 0xd69b69 );
		g.drawRect( 10 + 1, screenHeight / 2 - 3 + 1, screenWidth - 20, 6 );
		g.setColor( 0xffffff );
		g.fillRect( 10, screenHeight / 2 - 3, screenWidth - 20, 6 );
		g.setColor( 0xd69b69 );
		if (menuLoadStep != -1) {
			g.fillRect( 10, screenHeight / 2 - 3,
				(screenWidth - 20) * (15 - menuLoadStep) / 15, 6 );
		} else {
			g.fillRect( 10, screenHeight / 2 - 3,
				(screenWidth - 20) * (45 - gameLoadStep) / 45, 6 );
		}
		g.setColor( 0x0 );
		g.drawRect( 10, screenHeight / 2 - 3, screenWidth - 20, 6 );
	}

	/**
	 * Pads the credits with blank lines before and after, so the text scrolls in from the bottom
	 * and fully out; with a 208-pixel screen, y 0 and rows of 16, each pad is 14 lines, since the
	 * loop runs for i from -1 to 12.
	 */
	public static void showCredits( int y ) {
		scrollOffset = 0;
		textBox.clear();
		for (int i = -1; i < (screenHeight - y) / rowHeight; ++i) {
			textBox.appendText( "\n" );
		}
		textBox
			.appendText( TextBundle.getText( "mcg" )
				+ "\n\n\n"
				+ "Bluefern Studios\n"
				+ "\n"
				+ "Producer:\n"
				+ "Olen Marsh\n"
				+ "\n"
				+ "Asst. Producer:\n"
				+ "Rita Calloway\n"
				+ "\n"
				+ "Port Engineer:\n"
				+ "Bram Okafor\n"
				+ "\n"
				+ "QA Lead:\n"
				+ "Lise van Dorn\n"
				+ "\n"
				+ "QA Testers:\n"
				+ "Corin Pell\n"
				+ "Tess Yarrow\n"
				+ "\n"
				+ "\n"
				+ "Prize Fulfillment Coordinator:\n"
				+ "Hugo Lindqvist\n"
				+ "\n"
				+ "Studio Head:\n"
				+ "Mara Quince\n"
				+ "\n"
				+ "Special thanks:\n"
				+ "Dov Stellan\n"
				+ "Fen Albright\n"
				+ "Ivo Brandt\n"
				+ "Nell Fairweather\n"
				+ "Pia Thornbury\n"
				+ "Saul Wexley\n"
				+ "Uma Garnet\n"
				+ "Wren Holloway\n"
				+ "Abel Tamsin\n"
				+ "Cleo Ravensworth\n"
				+ "Ezra Pimlott\n"
				+ "\n"
				+ "Marmot Works\n"
				+ "\n"
				+ "Producer:\n"
				+ "Gina Oakhurst\n"
				+ "\n"
				+ "Designer:\n"
				+ "Jonas Ferrier\n"
				+ "\n"
				+ "Lead Programmer:\n"
				+ "Lena Cardew\n"
				+ "\n"
				+ "Programmers:\n"
				+ "Nico Halvard\n"
				+ "Orla Penrose\n"
				+ "Quin Ashdown\n"
				+ "\n"
				+ "Lead Artist:\n"
				+ "Sila Brightwater\n"
				+ "\n"
				+ "Character Artist:\n"
				+ "Theo Marchbank\n"
				+ "\n"
				+ "Cutscene Artist:\n"
				+ "Vera Lowell\n"
				+ "\n"
				+ "Artist:\n"
				+ "Yuri Marchbank\n"
				+ "\n"
				+ "Music and Sound:\n"
				+ "Arlo Finchley\n"
				+ "\n"
				+ "Marmot QA Testers:\n"
				+ "Bea Tolliver\n"
				+ "Cass Morrow\n"
				+ "\n"
				+ "Special Thanks:\n"
				+ "Dane Whitcombe\n"
				+ "Edda Sorell\n"
				+ "Faye Renwick\n"
				+ "Zola Lowell\n"
				+ "Gus Everly\n"
				+ "\n"
				+ "About\n"
				+ "Version " + "1.7.2"
				+ "\n"
				+ "\n"
				+ "Bluefern Studios and its logo are trademarks of\n"
				+ "Bluefern\n"
				+ "Interactive Corp.\n"
				+ "\n"
				+ "©^ 2007 Bluefern\n"
				+ "Interactive Corp.\n"
				+ "All rights reserved.\n"
				+ "\n"
				+ "help@bluefern.example\n"
				+ "\n"
				+ "The \"Take Yer Meds!\" mark is used under license from the developer Quillon Co.\n");
		for (int i = -1; i < (screenHeight - y) / rowHeight; ++i) {
			textBox.appendText( "\n" );
		}
		textBox.layout( 0, y, screenWidth, screenHeight, 8 );
		MainCanvas.playSound( MainCanvas.musicId, 0 );
		dialogState = 2;
	}

	/**
	 * Moves the panel up 2 pixels per call; once the offset reaches a full row, the remainder is
	 * kept (-16 % 16 = 0, -17 % 16 = -1) and the panel scrolls one line. At the end of the text it
	 * sends KEY_NUM5 to the level.
	 */
	public static void updateCredits( Graphics g ) {
		textBox.paint( g, true, false );
		scrollOffset -= 2;
		if (-scrollOffset >= rowHeight) {
			scrollOffset %= rowHeight;
			textBox.scroll( 1 );
			if (textBox.isAtEnd()) {
				level.update( Canvas.KEY_NUM5 );
			} else if (textBox.scrollOffset + 100 > textBox.totalLines) {
				GameEngine.creditsEnd = level.scrollOffset - 1;
			}
		}
		textBox.offsetY = scrollOffset;
	}

	/**
	 * On the first call it shows the sound question with sound off and index 2 (id 77) selected.
	 * Later calls load the main menu and select index 2 (continue) when savedGame is set, else
	 * index 3.
	 */
	public static void startFirstRun() {
		if (firstRun == 1) {
			firstRun = 0;
			MainCanvas.soundOff = 1;
			currentMenu = 77;
			loadMenu( new byte[] { -1, 78, 77, -1 } );
			MainCanvas.selection = 2;
			return;
		}
		loadMenu( new byte[] { -1, 4, 76, 52, 53, 75, 54, 100, 12, 56, -1, -1, 58, -1 } );
		if (savedGame != null) {
			MainCanvas.selection = 2;
		} else {
			MainCanvas.prevSelection = 3;
			MainCanvas.selection = 3;
		}
	}
}
