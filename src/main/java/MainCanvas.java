/*
 * Runs a J2ME game's screen flow, drawing and main loop on one canvas whose state is nearly all
 * static. The constructor starts a thread in run(), which sizes the screen, loads fonts, config,
 * sound and text in initGame while the splash shows progress, then loops: handle one buffered key,
 * tick play, draw a frame into the off-screen buffer, and sleep out the rest of frameDelay.
 * screenId chooses both the draw routine in paint and the key handler in processKey. changeState
 * moves between screens and records prevScreen and prevSelection for returning. The drawing and
 * busy flags keep key handling and drawing from overlapping, and settings persist in the record
 * "Cfg".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * One instance is built; the constructor stores it in instance so static methods can repaint and
 * reach the display.
 */
public final class MainCanvas extends GameCanvas implements Runnable, CommandListener {
	static {
		new Random();
	}

	/**
	 * Counts only frames drawn by the game loop, since paint increments it only when given
	 * backBuffer; getPlayTime turns it into milliseconds.
	 */
	private static int frames = 0;
	/**
	 * Screen that returnToPrev and the language menu go back to; -1 until the first change of
	 * screen.
	 */
	private static int prevScreen = -1;
	private static Graphics curGraphics;
	public static TBTakeYerMeds midlet;
	/**
	 * Holds a single key press for processKey, so a newer press before the next loop pass replaces
	 * an unhandled one.
	 */
	private static int pendingKey = 0;
	public static MainCanvas instance;
	public static Thread gameThread;
	public static Font mainFont;
	public static Font smallFont;
	public static MenuScreen menu;
	public static SoundPlayer sound;
	public static TextBundle textRes;
	public static TextPanel textPanel;
	private static Image footerImage;
	public Display display;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Milliseconds each loop pass should take; replaced by GameController.playFrameDelay whenever
	 * play starts or draws.
	 */
	private static int frameDelay = 80;
	private static int tickCount = 0;
	/**
	 * Loading percentage shown on the splash; only grows and is capped at 100 by setProgress.
	 */
	private static int progress;
	/**
	 * Sixteen grey levels that rise then fall, so stepping an index through it modulo its length
	 * gives a pulsing colour.
	 */
	public static final int[] palette = { 0x202020, 0x404040, 0x606060, 0x808080, 0xA0A0A0, 0xC0C0C0, 0xE0E0E0,
			0xF0F0F0, 0xFFFFFF, 0xF0F0F0, 0xE0E0E0, 0xC0C0C0, 0xA0A0A0, 0x808080, 0x606060, 0x404040 };
	public static StringBuffer textBuf;
	// menu elements
	public static int languageIndex;
	private static int lastLanguageIndex;
	private static int listTop;
	/**
	 * -1 means the language list spacing has not been computed; drawLanguageMenu computes it once
	 * and keeps it.
	 */
	private static int itemSpacing = -1;
	public static byte[] menuIds;
	public static int pendingTarget;
	public static int musicId = -1;
	/**
	 * Index into the target array that moveSelection walks, not a screen id.
	 */
	public static int selection = 2;
	public static int prevSelection;
	private static int lastFlag;
	private static String lastLabel;
	private static String menuLabel;
	private static String okLabel;
	public static Command leftCommand;
	public static Command rightCommand;
	/**
	 * Set to 1 when setLabel places a right label, so updateCommands leaves it alone; changeState
	 * resets it on each screen change.
	 */
	private static int rightLabelSet = 0;
	private static String leftText;
	private static String rightText;
	/**
	 * Bounds of the left and right soft-key labels, kept anchored to the bottom-left and
	 * bottom-right corners by setLabelInternal.
	 */
	private static int leftX;
	private static int leftY;
	private static int leftW;
	private static int leftH;
	private static int rightX;
	private static int rightY;
	private static int rightW;
	private static int rightH;
	private static Image leftImage;
	private static Image rightImage;
	private static Image startImage;
	private static int lineHeight;
	private static int padding;

	// current screen
	public static int screenId = 0;

	private static int inited = 0;
	/**
	 * 1 while paint is inside its drawing section; processKey and pausePlay check it to avoid
	 * acting mid-frame.
	 */
	private static int drawing = 0;
	public static int paused;
	public static int soundOff;
	private static int lastSoundId;
	public static int extraOpt;
	public static int canResume;
	private static int hasConfig;
	private static Graphics backBuffer;
	/**
	 * Once 1, the run loop ends and paint returns at once without drawing.
	 */
	private static int exitFlag;
	/**
	 * Set when a pause is asked for while a frame is being drawn; paint does the pause after
	 * flushing that frame.
	 */
	public static int pauseRequest;

	private static Image logoTop;
	private static Image logoBottom;
	/**
	 * Stays 0 until initGame ends, so the splash cannot time out while loading; after that it
	 * advances 1000 ms later.
	 */
	private static long splashStart;
	private static Image loadingImage;
	/**
	 * 0 means the loading screen's 3000 ms timer has not started; drawLoading starts it on its
	 * first frame.
	 */
	private static long loadingStart;
	/**
	 * 1 asks the next menu or language-screen frame to start the music, which then clears it.
	 */
	public static int musicPending;
	private static int animStep;
	private static int maxCharWidth;
	private static int scrollOffset = 0;
	private static int textX;
	private static int blinkIndex;
	/**
	 * 1 means changeState should enter play, 2 means enter play by resuming; startPending
	 * additionally asks for startPlay.
	 */
	private static int enterPlay;
	private static int startPending;
	/**
	 * Starts true so neither paint nor processKey acts before run() has sized the screen;
	 * processKey also holds it while handling a key.
	 */
	public static boolean busy = true;
	public static boolean needRedraw = true;

	/**
	 * super(false) keeps key events flowing to keyPressed; the thread is started last, after the
	 * canvas is current.
	 */
	public MainCanvas(TBTakeYerMeds midlet, Display display) {
		super(false);
		this.setFullScreenMode(true);

		instance = this;
		logoTop = Draw.loadImage("/de1.png");
		logoBottom = Draw.loadImage("/de2.png");

		Draw.bindCanvas(this);
		KeyMap.init(this);
		this.midlet = midlet;
		this.display = display;
		this.display.setCurrent(this);
		System.gc();
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/**
	 * Pauses a running game when the canvas is hidden and stops sound; musicPending is cleared so
	 * music does not restart by itself.
	 */
	public final void hideNotify() {
		int pauseScreen = -1;
		needRedraw = true;
		if (screenId == 2 && paused == 0) {
			pauseScreen = pausePlay();
			musicPending = 0;
		}

		KeyMap.keyState = 0;
		stopSound();
		if (pauseScreen != -1) {
			changeState(pauseScreen);
		}
	}

	/**
	 * If play is still on screen it is paused, since pausePlay acts only when not already paused;
	 * music is requested again for the next menu frame.
	 */
	public final void showNotify() {
		int pauseScreen = -1;

		needRedraw = true;
		if (screenId == 2) {
			pauseScreen = pausePlay();
		}
		musicPending = 1;
		KeyMap.keyState = 0;
		if (pauseScreen != -1) {
			changeState(pauseScreen);
		}

	}

	public final void paint(Graphics graphics) {
		if (graphics != backBuffer) {
			// the phone's own repaint: show the off-screen buffer the game draws into; only the game loop's frames count
			super.paint(graphics);
		} else {
			frames++;
			tickCount++;
		}
		// Becomes false when a game draw routine reports failure, and then the soft-key labels are
		// not drawn over that frame.
		boolean ok = true;
		if (exitFlag == 1) {
			drawing = 0;
			return;
		}

		// the game loop and the phone's own repaint both come here: only one of them draws at a time
		boolean own = false;
		// Takes the drawing slot only if no other caller holds it and setup or key handling is not
		// running; a caller that misses just skips this frame.
		synchronized (MainCanvas.class) {
			if (drawing != 1 && busy == false) {
				drawing = 1;
				own = true;
			}
		}
		if (own) {
			// The buffer may still be null when the phone repaints before run() has fetched it.
			if (backBuffer == null) {
				backBuffer = getGraphics();
			}
			curGraphics = backBuffer;
			if (mainFont != null) {
				Draw.setFont(curGraphics, mainFont);
			}
			// Resets the clip each frame because drawLabel and screen routines may leave a smaller
			// one.
			curGraphics.setClip(0, 0, screenWidth, screenHeight);

			if (screenId != -1) {
				if (screenId == 0) {
					drawSplash(curGraphics);
				} else if (screenId == 11) {
					drawLoading(curGraphics);
				} else if (screenId == 12) {
					drawLanguageMenu(curGraphics);
				} else if (screenId == 1) {

					// Main menu music starts on the first menu frame after a request, and only
					// while not paused.
					if (screenId == 1 && musicPending == 1 && paused == 0) {
						musicPending = 0;
						playSound(musicId, 0);
						needRedraw = true;
					}

					GameController.paintFrame(curGraphics);

					// Advances the palette index used for pulsing colours on the menu.
					animStep++;
					animStep %= palette.length;
				} else if (screenId == 3) {
					drawTextPage();
				} else if (screenId == 2) {
					if (paused == 0) {
						// The & keeps ok false once any routine has failed.
						ok = ok & GameController.paint(curGraphics);

						if (screenId == 2) {
							needRedraw = false;
							frameDelay = GameController.playFrameDelay;
						}
					}
				} else if (screenId == 5) {
					// Exit screen: blank the screen once and set exitFlag so the loop ends after
					// this pass.
					if (needRedraw) {
						Draw.setColorRgb(curGraphics, 0, 0, 0);
						Draw.fillRect(curGraphics, 0, 0, screenWidth, screenHeight);
					}

					exitFlag = 1;
					return;
				} else {
					// Any other screen id is a game dialog drawn by GameController.
					ok = ok & GameController.paintDialog(curGraphics, screenId);
				}

			}
			if (ok) {
				drawLabel(curGraphics, 0);
				drawLabel(curGraphics, 1);
			}

			// Shows the frame before any deferred pause, so the pause screen follows a complete
			// frame.
			flushGraphics();
			// A pause asked for mid-frame is handled here; onPause returns the screen to show, or
			// -1 meaning the main menu with the first entry after the top selected.
			if (pauseRequest == 1) {
				int target = GameController.onPause();
				pauseRequest = 0;
				if (target != -1) {
					changeState(target);
				} else {
					selection = 1;
					changeState(1);
				}
			}
			drawing = 0;
		}
	}

	/**
	 * Code 0 is passed to KeyMap but never buffered, so it cannot overwrite a real pending key.
	 */
	public final void keyPressed(int keyCode) {
		KeyMap.pressKey(keyCode);
		if (keyCode != 0) {
			pendingKey = keyCode;
		}
	}

	public final void keyReleased(int keyCode) {
		KeyMap.releaseKey(keyCode);
	}

	/**
	 * Soft-key commands are turned into the matching key press; labels are matched by String
	 * reference, so the command must carry the same String object as leftCommand or rightCommand.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (leftCommand != null && leftCommand.getLabel() == c.getLabel()) {
			instance.keyPressed(KeyMap.getSoftLeftKey());
		} else if (rightCommand != null && rightCommand.getLabel() == c.getLabel()) {
			instance.keyPressed(KeyMap.getSoftRightKey());
		}
	}

	/**
	 * GameController is told first so its layout matches before the next frame is drawn.
	 */
	public final void sizeChanged(int newWidth, int newHeight) {
		GameController.setScreenSize(newWidth, newHeight);
		screenWidth = newWidth;
		screenHeight = newHeight;
		needRedraw = true;
	}

	/**
	 * On play, text-page and some dialog screens the right label becomes menuLabel over startImage
	 * unless setLabel already placed one; the language screen gets okLabel as plain text.
	 */
	private static void updateCommands() {
		if (screenId == 4 || screenId == 75 || screenId == -1 || screenId == 3 || screenId == 2) {
			if (rightLabelSet == 0) {
				setLabelInternal(menuLabel, 1, startImage, startImage.getWidth());
				return;
			}
		} else if (screenId == 12) {
			setLabelInternal(okLabel, 1, null, 0);
		}
	}

	/**
	 * kind 0 is the left label, 1 the right; an image's own width is used when one is given.
	 */
	public static void setLabel(String text, int kind, Image image) {
		if (kind == 1) {
			rightLabelSet = 1;
		}

		int imageWidth = 0;
		if (image != null) {
			imageWidth = image.getWidth();
		}
		setLabelInternal(text, kind, image, imageWidth);
	}

	/**
	 * Text labels are the text width plus one space (padding) wide and one small-font line high;
	 * when both sides hold text, the text side being set grows to the wider of the two and resizes
	 * a text-only partner to match. Example: left text 30 px, padding 4, right already 40 px wide
	 * gives max(34, 40) = 40 for both. Image labels use the width argument, or the image width if
	 * it is 0.
	 */
	private static void setLabelInternal(String text, int kind, Image image, int width) {
		int spare = 0;
		if (kind == 0) {
			leftText = text;
			leftImage = image;
			if (leftImage == null) {
				if (leftText == null) {
					return;
				}

				int textW = Draw.textWidth(smallFont, leftText);
				if (rightText != null) {
					leftW = Math.max(textW + padding, rightW);
					if (rightImage == null) {
						rightW = leftW;
						rightX = screenWidth - rightW;
						rightY = screenHeight - rightH;
					}
				} else {
					leftW = textW + padding;
				}
				leftH = lineHeight;
			} else {
				if (width != 0) {
					leftW = width;
				} else {
					leftW = leftImage.getWidth();
				}
				leftH = leftImage.getHeight();
			}
			leftX = 0;
			leftY = screenHeight - leftH;
			return;
		}
		if (kind == 1) {
			rightText = text;
			rightImage = image;
			if (rightImage == null) {
				if (rightText == null) {
					return;
				}

				int textW = Draw.textWidth(smallFont, rightText);
				if (leftText != null) {
					rightW = Math.max(textW + padding, leftW);
					if (leftImage == null) {
						leftW = rightW;
						leftX = 0;
						leftY = screenHeight - leftH;
					}
				} else {
					rightW = textW + padding;
				}
				rightH = lineHeight;
			} else {
				if (width != 0) {
					rightW = width;
				} else {
					rightW = rightImage.getWidth();
				}
				rightH = rightImage.getHeight();
			}
			rightX = screenWidth - rightW;
			rightY = screenHeight - rightH;
		}

	}

	public static void clearLabel(int kind) {
		if (kind == 0) {
			leftText = null;
			leftImage = null;
			return;
		}
		if (kind == 1) {
			rightText = null;
			rightImage = null;
		}
	}

	/**
	 * Draws one label inside a clip of its own bounds and then restores the caller's clip.
	 */
	private static void drawLabel(Graphics graphics, int which) {
		int textW = -1;
		int x, y, w, h;
		String txt;
		Image img;
		if (which == 0) {
			x = leftX;
			y = leftY;
			w = leftW;
			h = leftH;
			txt = leftText;
			img = leftImage;
		} else {
			x = rightX;
			y = rightY;
			w = rightW;
			h = rightH;
			txt = rightText;
			img = rightImage;
		}
		if (txt == null && img == null) {
			return;
		}

		if (txt != null) {
			textW = Draw.textWidth(smallFont, txt);
		}
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.setClip(x, y, w, h);
		if (img != null) {
			Draw.drawImage(graphics, img, x, y, 0);
		} else {
			Draw.setColor(graphics, 16767826);
			Draw.fillRoundRect(graphics, x, y, w, h, 5, 5);
			Draw.setColor(graphics, 16777215);
			Draw.setFont(graphics, smallFont);
			// Centres the text in the box; for a 40 px box and 30 px of text it starts at x + 5.
			Draw.drawString(graphics, txt, (x + (w - textW) / 2), (y + ((h - lineHeight) / 2)), 0);
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * The first repaint happens while busy is still true, so it only shows the buffer; the screen
	 * size is read after it.
	 */
	public final void run() {
		pauseRequest = 0;
		if (backBuffer == null) {
			backBuffer = getGraphics();
		}
		repaint();
		serviceRepaints();
		screenWidth = getWidth();
		screenHeight = getHeight();
		textPanel = new TextPanel();
		GameController.setScreenSize(screenWidth, screenHeight);
		busy = false;

		initGame();

		while (exitFlag == 0) {
			long startMillis = System.currentTimeMillis();
			processKey();

			if (screenId == 2 && paused == 0) {
				GameController.tick();
			}
			paint(backBuffer);
			long elapsed;
			// Sleeps only the remainder: with frameDelay 80 and a 30 ms pass it sleeps 50 ms, and
			// a pass of 80 ms or more goes straight on.
			if ((elapsed = System.currentTimeMillis() - startMillis) < frameDelay) {
				try {
					Thread.sleep(frameDelay - elapsed);
				} catch (Exception ex) {

				}
			}
		}
		// After the loop ends, sound stops and settings are saved before the MIDlet is destroyed.
		stopSound();
		saveConfig();
		try {
			midlet.destroyApp(false);
		} catch (Exception ex) {
		}
		return;
	}

	/**
	 * Handles at most one key per loop pass; while a frame is drawing or busy is set, the key
	 * stays pending for a later pass.
	 */
	private static void processKey() {
		int nextScreen = -1;
		if (pendingKey == 0 || drawing == 1 || busy == true) {
			return;
		}
		int key = pendingKey;
		pendingKey = 0;
		busy = true;
		switch (screenId) {
			case 0:
				handleSplashKey(key);
				break;
			case 1:
				GameController.handleKey(key);
				break;
			case 2:
				handleLevelKey(key);
				break;
			case 3:
				onTextPageKey(key);
				break;
			case 5:
				exitFlag = 1;
				return;
			case 11:
				skipLoadingScreen();
				break;
			case 12:
				handleLanguageKeys(key);
				break;
			default:
				nextScreen = GameController.handleDialogKey(key, screenId);
				break;
		}
		if (nextScreen > -1) {
			changeState(nextScreen);
		}
		busy = false;
		// Outside play, held-key state is cleared after each key so it does not carry over to the
		// next screen.
		if (screenId != 2) {
			KeyMap.keyState = 0;
		}
	}

	/**
	 * Values not above the current one are ignored, so setProgress(14) right after 15 does
	 * nothing; each accepted value forces a repaint at once so the splash bar moves during
	 * loading.
	 */
	public static void setProgress(int value) {
		if (value <= progress) {
			return;
		}
		if (value > 100) {
			progress = 100;
		} else {
			progress = value;
		}
		instance.repaint();
		instance.serviceRepaints();
	}

	/**
	 * Runs once; inited = 1 at the end also lets a key skip the splash.
	 */
	private static void initGame() {
		if (inited == 1) {
			return;
		}
		lastSoundId = -2;
		smallFont = Draw.loadFont(0, 0, 8);
		// Screens larger than 230 px both ways get the 16 variant, larger than 120 px the 0
		// variant, and smaller screens the same arguments as smallFont.
		if (screenHeight > 120 && screenWidth > 120) {
			if (screenHeight > 230 && screenWidth > 230) {
				mainFont = Draw.loadFont(0, 1, 16);
			} else {
				mainFont = Draw.loadFont(0, 1, 0);
			}
		} else {
			mainFont = Draw.loadFont(0, 0, 8);
		}
		setProgress(0);
		menuLabel = "Stop";
		footerImage = Draw.loadImage("/bu2.png");
		instance.setCommandListener(instance);
		setProgress(5);
		hasConfig = loadConfig();
		setProgress(10);
		sound = new SoundPlayer(15);
		sound.setVolume(60);
		if (hasConfig == 1 && soundOff == 1) {
			sound.setMuted(true);
		}
		setProgress(15);
		setProgress(14);
		menu = new MenuScreen(instance.display);
		setProgress(17);
		setProgress(21);
		setProgress(38);

		Draw.loadFontImage("/font.png");
		Draw.setFontEnabled(true);

		setProgress(42);
		textBuf = new StringBuffer();
		textRes = new TextBundle("/t");
		setProgress(49);
		// A saved language is applied only if its index is still inside the list.
		if (hasConfig == 1 && languageIndex < TextBundle.getEntryCount()) {
			TextBundle.selectEntry((String) TextBundle.getEntries().elementAt(languageIndex));
		}
		okLabel = TextBundle.getText("mok");
		TextBundle.getText("mca");
		menuLabel = TextBundle.getText("m");
		setProgress(56);
		setProgress(59);
		loadingImage = Draw.loadImage("/lo.png");
		setProgress(70);
		setProgress(63);
		musicId = sound.addSource("/m0.mid");
		GameController.initGame();
		padding = Draw.charWidth(smallFont, ' ');
		lineHeight = Draw.fontHeight(smallFont);
		startImage = Draw.loadImage("/bu1.png");
		setProgress(100);
		System.gc();
		// The splash timer starts only now, so the splash lasts at least 1000 ms after loading
		// ends.
		splashStart = System.currentTimeMillis();
		musicPending = 1;
		tickCount = 0;
		inited = 1;
		return;
	}

	/**
	 * Switches screens: records where it came from, prepares the target, and enters play when
	 * needed; asking for the current screen only clears enterPlay and startPending.
	 */
	private static void changeState(int nextScreen) {

		int state = nextScreen;

		enterPlay = 0;
		startPending = 0;
		if (screenId == nextScreen) {
			return;
		}

		if (prevScreen != screenId && nextScreen != 100 && nextScreen != -1) {
			prevScreen = screenId;
			prevSelection = selection;
		}

		if ((screenId) > 50 && nextScreen == 1) {
			selection = prevSelection;
		} else if (screenId > 4 && (nextScreen == 1 && (canResume == 0))) {
			selection = prevSelection;
		}

		// 100 toggles the sound instead of switching screens
		if (nextScreen == 100) {
			if (soundOff == 1) {
				soundOff = 0;
				sound.setMuted(false);
				sound.setVolume(60);
				musicPending = 1;
			} else {
				sound.setVolume(0);
				soundOff = 1;
				sound.setMuted(true);
				stopSound();
				musicPending = 0;
			}
			saveConfig();
			return;
		}

		try {
			Thread.sleep(100);
		} catch (Exception ex) {
		}

		// Labels from the old screen are cleared so the new screen starts without them.
		MainCanvas.clearLabel(0);
		MainCanvas.clearLabel(1);
		rightLabelSet = 0;
		// Choosing play from the main menu starts a new game; screen 4 resumes a paused one with
		// music stopped.
		if (nextScreen == 2 && (screenId == 1)) {
			enterPlay = 1;
			startPending = 1;
		} else if (nextScreen == 5) {
			stopSound();
		} else if (nextScreen == 1) {
			resetScreen();
		} else if (nextScreen == 4) {
			stopSound();
			enterPlay = 2;
		} else if (nextScreen == 12) {
			prepareLanguageMenu();
		} else if (nextScreen == 3 || nextScreen == 11) {
			// screens 3 and 11 need no preparation
		} else {
			if ((screenId) == 1) {
				prevSelection = selection;
			}
			// Other ids go to GameController, which can return a different state; a returned 2
			// starts play.
			state = GameController.selectMenuItem(nextScreen);
			if (state == 2) {
				enterPlay = 1;
				startPending = 1;
			}
		}
		// Takes effect only if the first check was skipped, that is when nextScreen was -1 and
		// selectMenuItem returned a real state.
		if (prevScreen != screenId && state != 100 && state != -1) {
			prevScreen = screenId;
			prevSelection = selection;
		}
		screenId = state;
		if (GameController.setSoftKeys(state)) {
			updateCommands();
		}
		needRedraw = true;
		// Entering play always leaves screenId at 2 and unpaused, even after routing through
		// screen 4; only startPending calls startPlay, while resuming calls resumePlay instead.
		if (enterPlay > 0) {
			runGc();
			if (enterPlay == 2) {
				GameController.resumePlay();
			}
			enterPlay = 0;
			frameDelay = GameController.playFrameDelay;
			screenId = 2;
			if (GameController.setSoftKeys(state)) {
				updateCommands();
			}
			paused = 0;
			if (startPending == 1) {
				startPending = 0;
				stopSound();
				startPlay();
			}
		}
		System.gc();
	}

	/**
	 * canResume = 1 makes the main menu offer its resume entry.
	 */
	private static void startPlay() {
		GameController.applyState(pendingTarget);
		paused = 0;
		canResume = 1;
	}

	/**
	 * Returns the screen the caller should switch to, or -1 when nothing more is to be done; a
	 * second call while paused does nothing.
	 */
	private static int pausePlay() {
		int target;
		if (paused == 0) {
			paused = 1;
			// Mid-frame, the pause is deferred to paint through pauseRequest.
			if (drawing == 1) {
				pauseRequest = 1;
				return -1;
			}
			if ((target = GameController.onPause()) == -1) {
				selection = 1;
				changeState(1);
				return -1;
			}
			return target;
		}
		return -1;
	}

	/**
	 * Mode 0 ends the game: canResume 0 hides the resume entry and selection goes to 2; any other
	 * mode selects 1.
	 */
	public static void openMainMenu(int mode) {
		MainCanvas.clearLabel(0);
		MainCanvas.clearLabel(1);
		if (mode == 0) {
			canResume = 0;
			selection = 2;
		} else {
			selection = 1;
		}
		resetScreen();
		changeState(1);
	}

	/**
	 * The left soft key pauses play; every other key goes to the game.
	 */
	private static void handleLevelKey(int key) {
		if (KeyMap.isSoftLeftKey(key)) {
			openPauseMenu();
		} else {
			GameController.onKeyPressed(key);
		}
	}

	private static void openPauseMenu() {
		int target;
		if ((target = pausePlay()) != -1) {
			changeState(target);
		}
	}

	/**
	 * With a loading image the loading screen comes next; otherwise the language menu appears only
	 * when there is more than one language and no valid saved choice. prevScreen is set after
	 * changeState so that confirming a language leads to the main menu, and the logos are dropped
	 * to free memory.
	 */
	private static void advanceSplash() {
		if (loadingImage != null) {
			loadingStart = 0;
			changeState(11);
		} else if (TextBundle.getEntryCount() <= 1
				|| (hasConfig == 1 && languageIndex < TextBundle.getEntryCount())) {
			changeState(1);
		} else {
			languageIndex = TextBundle.defaultIndex;
			changeState(12);
			prevScreen = 1;
			prevSelection = 2;
		}
		logoTop = null;
		logoBottom = null;
		System.gc();
	}

	/**
	 * The left soft key exits from the splash; other keys skip it only once loading is done.
	 */
	private static void handleSplashKey(int key) {
		if (KeyMap.isSoftLeftKey(key)) {
			stopSound();
			exitFlag = 1;
		} else if (inited == 1) {
			advanceSplash();
		}
	}

	private static final void drawSplash(Graphics g) {
		processKey();
		int width = instance.getWidth();
		int height = instance.getHeight();
		Draw.setColor(g, 16777215);
		Draw.fillRect(g, 0, 0, width, height);
		// Once loading has finished, the splash advances after 1000 ms without a key.
		if (splashStart != 0 && splashStart + 1000 < System.currentTimeMillis()) {
			advanceSplash();
			return;
		}
		if (logoTop != null && logoBottom != null) {
			// Both logos and a 3 px gap between them are centred vertically as one block.
			Draw.drawImage(g, logoTop, 0, (height - ((logoTop.getHeight() + logoBottom.getHeight()) + 3)) / 2, 1);
			if (progress != 0) {
				// The bottom logo is revealed from the centre outward: for a 100 px image at 40%
				// each side is covered by a white strip of (100 - 40) / 2 = 30 px, leaving 40 px
				// visible.
				int fillW = (logoBottom.getWidth() - ((logoBottom.getWidth() * progress) / 100)) / 2;
				int barY = ((height - ((logoTop.getHeight() + logoBottom.getHeight()) + 3)) / 2)
						+ logoTop.getHeight() + 3;
				int barX = (width - logoBottom.getWidth()) / 2;
				Draw.drawImage(g, logoBottom, barX, barY, 0);
				if (progress < 100) {
					Draw.setColor(g, 16777215);
					Draw.fillRect(g, barX, barY, fillW, logoBottom.getHeight());
					Draw.fillRect(g, (barX + logoBottom.getWidth()) - fillW, barY, fillW, logoBottom.getHeight());
				}
			}
		}
		if (footerImage != null) {
			Draw.drawImage(g, footerImage, screenWidth - footerImage.getWidth(),
					screenHeight - footerImage.getHeight(), 0);
		}
	}

	/**
	 * Same language decision as advanceSplash, taken when the loading screen ends.
	 */
	private static void endSplash() {
		if (TextBundle.getEntryCount() <= 1
				|| (hasConfig == 1 && languageIndex < TextBundle.getEntryCount())) {
			changeState(1);
		} else {
			languageIndex = TextBundle.defaultIndex;
			changeState(12);
			prevScreen = 1;
			prevSelection = 2;
		}
		loadingImage = null;
		System.gc();
	}

	/**
	 * Shows the loading image for up to 3000 ms from its first frame, and redraws only when
	 * needRedraw is set.
	 */
	private static void drawLoading(Graphics screen) {

		if (loadingStart == 0) {
			loadingStart = System.currentTimeMillis();
		}
		if (loadingImage == null
				|| (loadingStart != 0 && loadingStart + 3000 < System.currentTimeMillis())) {

			endSplash();
			return;
		}
		if (needRedraw && loadingImage != null) {
			needRedraw = false;
			Draw.setColor(screen, 0xffffff);
			Draw.fillRect(screen, 0, 0, screenWidth, screenHeight);
			Draw.drawImage(screen, loadingImage, 0, 0, 3);
		}

	}

	private static void skipLoadingScreen() {
		endSplash();
	}

	private static void drawTextPage() {
		GameController.paintTextPage(curGraphics);
		needRedraw = false;
	}

	public static void returnToPrev() {
		changeState(prevScreen);
	}
	
	private static void onTextPageKey(int key) {
		GameController.handleTextPageKey(key);
	}

	/**
	 * Without a selected language the bundle text is not available, so the OK label falls back to
	 * "Ok".
	 */
	private static void prepareLanguageMenu() {
		String cur = TextBundle.getCurrentEntry();
		if (cur == null) {
			okLabel = "Ok";
		}
		maxCharWidth = Math.max(Draw.charWidth(mainFont, '<'), Draw.charWidth(mainFont, '>'));
	}

	/**
	 * Up and down move within 0 to count - 1 without wrapping; confirm reloads texts and saves
	 * only when the choice changed or no config exists yet.
	 */
	private static void handleLanguageKeys(int key) {
		if (KeyMap.isKeyUp(key)) {
			if (languageIndex > 0) {
				languageIndex--;
			}
			return;
		}

		if (KeyMap.isKeyDown(key)) {
			languageIndex++;
			if (languageIndex >= TextBundle.getEntryCount()) {
				languageIndex = TextBundle.getEntryCount() - 1;
			}
			return;
		}

		if (KeyMap.isKeyClear(key) || KeyMap.isKeyFire(key) || KeyMap.isSoftLeftKey(key)) {
			if (hasConfig == 0 || TextBundle.getCurrentEntry() == null
					|| TextBundle.getCurrentEntry().compareTo((String) TextBundle.getEntries().elementAt(languageIndex)) != 0) {
				TextBundle.selectEntry((String) TextBundle.getEntries().elementAt(languageIndex));
				menuLabel = TextBundle.getText("m");
				okLabel = TextBundle.getText("mok");
				TextBundle.getText("mca");
				saveConfig();
			}
			// Opened from a screen with id 50 or more, it returns there with the old selection;
			// otherwise it goes to the main menu.
			if (prevScreen >= 50) {
				changeState(prevScreen);
				selection = prevSelection;
				return;
			}
			changeState(1);
		}
	}

	private static void drawLanguageMenu(Graphics screen) {

		int entryCount;
		int textHeight;
		Vector entries;
		// Music starts here only when a saved config exists, so the first-start language choice is
		// silent.
		if (hasConfig == 1 && musicPending == 1 && soundOff == 0) {
			musicPending = 0;
			playSound(musicId, 0);
			needRedraw = true;
		}
		// The full list is redrawn only after a redraw request or a change of choice; other frames
		// just animate the chosen row.
		if (needRedraw || languageIndex != lastLanguageIndex) {
			Font font = Draw.getFont(screen);
			textHeight = Draw.fontHeight(font);
			entryCount = TextBundle.getEntryCount();
			entries = TextBundle.getEntries();
			lastLanguageIndex = languageIndex;
			needRedraw = false;
			if (itemSpacing < 0) {
				// Spreads the rows over the height, capped at one text height: height 200, text 20
				// and 4 entries give (200 - 80) / 3 = 40, capped to 20, then listTop = (200 - 80 -
				// 60) / 2 = 30.
				itemSpacing = (screenHeight - (textHeight * entryCount)) / (entryCount - 1);
				if (itemSpacing > textHeight) {
					itemSpacing = textHeight;
				} else if (itemSpacing < 0) {
					itemSpacing = 0;
				}
			}
			listTop = (screenHeight - (textHeight * entryCount)
					- ((entryCount - 1) * itemSpacing)) / 2;
			if (listTop < 0) {
				listTop = 0;
			}
			Draw.setColor(screen, 0x43806A);
			Draw.fillRect(screen, 0, 0, screenWidth, screenHeight);
			String cur;
			Draw.setColor(screen, 0x43806A);
			for (int i = 0; i < entryCount; i++) {

				cur = (String) entries.elementAt(i);
				if (i == languageIndex) {
					drawScrollText(screen, 0, '<', '>', listTop + (i * (textHeight + itemSpacing)), 10, cur, palette,
							false, 1,
							screenWidth, 0);
					lastLabel = cur;
				}
				Draw.setColor(screen, 0x43806A);
				Draw.drawString(screen, cur, 0, listTop + (i * (textHeight + itemSpacing)), 129);

			}
			// listTop now points at the chosen row, which every frame below redraws.
			listTop += languageIndex * (textHeight + itemSpacing);

		}

		// Each frame clears the chosen row, draws its label in the next palette colour and scrolls
		// the arrows beside it.
		animStep++;
		animStep %= palette.length;
		Draw.setColor(screen, 0x43806A);
		Draw.fillRect(screen, 0, listTop, screenWidth, Draw.fontHeight(Draw.getFont(screen)));
		Draw.setColor(screen, palette[animStep]);
		Draw.drawString(screen, lastLabel, 0, listTop, 129);
		drawScrollText(screen, 0, '<', '>', listTop, 10, lastLabel, palette, false, 0, screenWidth, 0);

	}

	/**
	 * Clears labels, remeasures the arrow width and asks for music when leaving play or when
	 * screenId is below 1 with lastFlag 0.
	 */
	private static void resetScreen() {
		MainCanvas.clearLabel(0);
		MainCanvas.clearLabel(1);
		maxCharWidth = Math.max(Draw.charWidth(mainFont, '<'), Draw.charWidth(mainFont, '>'));
		if ((((screenId) == 2) || ((screenId) < 1 && lastFlag == 0))) {
			musicPending = 1;
		}

		GameController.startFirstRun();
	}

	private static void runGc() {
		System.gc();
	}

	/**
	 * Steps past entries that cannot be chosen: negative ids, and on the main menu the resume
	 * entry (4) while no game can resume and the language entry (12) when there is one language.
	 * Wrapping happens only while skipping: down at the last index resets to 0 and the next
	 * pre-increment tests index 1; up at index 0 jumps to the last index and tests the one before
	 * it.
	 */
	public static void moveSelection(int key, byte[] targets, int leftRight) {
		if (KeyMap.isKeyDown(key) || (leftRight == 1 && KeyMap.isKeyRight(key))) {
			while (targets[++selection] < 0
					|| ((screenId == 1) && (targets[selection] == 4) && (canResume == 0))
					|| ((screenId == 1) && (targets[selection] == 12) && TextBundle.getEntryCount() <= 1)) {
				if (selection == targets.length - 1) {
					selection = 0;
				}
			}
			return;
		}
		if (KeyMap.isKeyUp(key) || (leftRight == 1 && KeyMap.isKeyLeft(key))) {
			while (targets[--selection] < 0
					|| (((screenId) == 1) && (targets[selection] == 4) && (canResume == 0))
					|| ((screenId) == 1) && (targets[selection] == 12) && TextBundle.getEntryCount() <= 1) {
				if (selection == 0) {
					selection = targets.length - 1;
				}
			}
			return;
		}
		// Confirm switches to the id stored at the selection.
		if (KeyMap.isKeyClear(key) || KeyMap.isKeyFire(key)) {
			changeState(targets[selection]);
			return;
		}
	}

	/**
	 * Main menu ids map to text keys; ids on other screens, and unknown main menu ids, go to
	 * GameController.
	 */
	public static String getEntryLabel(int id) {
		if (screenId == 1) {
			if ((id) == -1) {
				return "n/a";
			}
			if (id == 4) {
				if (canResume == 1) {
					return TextBundle.getText("mre");
				}
				// With no game to resume the entry has no text, and selection is moved back to 2.
				selection = 2;
				return "";
			}
			if (id == 2) {
				return TextBundle.getText("mst");
			}
			if (id == 3) {
				return TextBundle.getText("mhe");
			}
			if (id == 100) {
				// Builds the sound entry in the shared textBuf as the sound text, a space and on
				// or off.
				textBuf.setLength(0);
				textBuf.append(TextBundle.getText("mso"));
				textBuf.append(" ");
				return textBuf.append(soundOff == 1 ? TextBundle.getText("off") : TextBundle.getText("on")).toString();
			}
			if (id == 75) {
				return TextBundle.getText("msc");
			}
			if (id == 12) {
				return TextBundle.getText("mla");
			}
			if (id == 5) {
				return TextBundle.getText("mqu");
			}
			return GameController.getMenuLabel(id);
		}
		return GameController.getMenuLabel(id);
	}

	/**
	 * Returns 1 only when every field was read; a read failing partway returns 0, though fields
	 * already read keep their new values.
	 */
	private static int loadConfig() {
		byte[] data;
		int result = 0;
		if ((data = Draw.readRecord("Cfg")) == null) {
			return 0;
		}
		ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
		DataInputStream dataIn = new DataInputStream(byteIn);
		try {
			// A leading 0 byte means no settings; saveConfig always writes 1.
			if (dataIn.readByte() != 0) {
				languageIndex = dataIn.readInt();
				soundOff = dataIn.readByte();
				extraOpt = dataIn.readByte();
				GameController.readSave(dataIn);
				// the sound question is for the first start; later starts keep the saved choice
				GameController.firstRun = 0;
				result = 1;
			}
		} catch (Exception ex) {
		}
		try {
			dataIn.close();
		} catch (Exception ex) {
		}
		try {
			byteIn.close();
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Writes fields in the order loadConfig reads them, so both must change together; hasConfig
	 * becomes 1 only after the record is written.
	 */
	private static void saveConfig() {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);
		try {
			dataOut.writeByte(1);
			dataOut.writeInt(languageIndex);
			dataOut.writeByte(soundOff);
			dataOut.writeByte(extraOpt);
			GameController.writeSave(dataOut);
			Draw.writeRecord("Cfg", byteOut.toByteArray());
			hasConfig = 1;
		} catch (Exception ex) {

		}
		try {
			dataOut.close();
		} catch (Exception ex) {
		}
		try {
			byteOut.close();
		} catch (Exception ex) {
		}

	}

	/**
	 * Draws count copies of charA to the left of the text and charB to the right, shifted by one
	 * pixel per call so they seem to move, each in its own palette colour. textX is recomputed
	 * only when align is 1, otherwise the value from the previous call is used.
	 */
	private static void drawScrollText(Graphics g, int count, char charA, char charB, int y, int gap, String text,
			int[] colors, boolean reverse, int align, int width, int baseX) {
		int i;
		if (maxCharWidth == 0) {
			maxCharWidth = Math.max(Draw.charWidth(mainFont, charA), Draw.charWidth(mainFont, charB));
		}
		if (align == 1) {
			textX = (width - Draw.textWidth(Draw.getFont(g), text)) / 2 + baseX;
		}
		// count 0 fills from the text start to the left edge: a 60 px text centred in 176 px has
		// textX 58, and a 6 px character gives count 10.
		if (count == 0) {
			count = (textX / maxCharWidth) + 1;
		}
		blinkIndex++;
		blinkIndex %= colors.length;
		// reverse swaps the two characters and scrolls the other way.
		if (reverse) {
			scrollOffset++;
			if (scrollOffset >= maxCharWidth) {
				scrollOffset = 0;
			}
			char swap = charA;
			charA = charB;
			charB = swap;
		} else {
			scrollOffset--;
			if (scrollOffset < 0) {
				scrollOffset = maxCharWidth - 1;
			}
		}
		int colorIdx = blinkIndex;
		// Starts a second colour index count steps ahead, run backward, so the two sides get
		// opposite colour sequences.
		int idxBack = blinkIndex + count;
		while (idxBack >= colors.length) {
			idxBack -= colors.length;
		}

		int leftPos = (((textX + scrollOffset) - gap) - maxCharWidth);
		int rightPos = ((((Draw.textWidth(Draw.getFont(g), text) + textX) - scrollOffset) + gap) - maxCharWidth)
				+ (count * maxCharWidth);
		for (i = 0; i < count; i++) {
			colorIdx++;
			colorIdx %= colors.length;
			idxBack--;
			if (idxBack < 0) {
				idxBack = colors.length - 1;
			}
			int idxA;
			int idxB;
			if (reverse) {
				idxA = colorIdx;
				idxB = idxBack;
			} else {
				idxB = colorIdx;
				idxA = idxBack;
			}

			// Copy i is placed (count - 1 - i) character widths outward, so the last copy sits
			// nearest the text on each side.
			int offset = (i + 1 - count) * maxCharWidth;
			int posA = offset + rightPos;
			int posB = offset + leftPos;
			Draw.setColor(g, colors[idxB]);
			Draw.drawChar(g, charA, posB, y, 0);
			Draw.setColor(g, colors[idxA]);
			Draw.drawChar(g, charB, posA, y, 0);

		}
		return;
	}

	/**
	 * A channel-0 request for the sound already playing is ignored so music does not restart;
	 * stopSound sets lastSoundId to -2 so the next request plays. With sound off nothing plays.
	 */
	public static void playSound(int id, int channel) {

		if ((channel == 0 && lastSoundId == id) || sound == null) {
			return;
		}
		if (soundOff == 0) {
			lastSoundId = id;
			sound.play(id, channel);
		}
		// After a sound on another channel, the next channel-0 request plays even if its id
		// matches the last one.
		if (channel != 0 && lastSoundId > -1) {
			lastSoundId = -1;
		}
	}

	public static void stopSound() {
		lastSoundId = -2;
		if (sound != null) {
			sound.stop();
		}
	}

	/**
	 * Turns the frame count into milliseconds at eight frames per second: 80 frames give 10000.
	 */
	public static long getPlayTime() {
		return (frames * 1000) / 8;
	}
}
