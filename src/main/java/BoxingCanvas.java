/*
 * Runs the menus, loading, fighter selection, name entry, options and high-score screens of a MIDP
 * boxing game on one Canvas, and hands the fight itself to a BattleScreen. The constructor starts
 * a worker thread that loops processInput, handleTransition, updateState, tickState, repaint and
 * serviceRepaints, taking at least frameDelay milliseconds per pass. Key events from the UI thread
 * are only queued in keyQueue, and processInput drains that queue under the same lock. Setting the
 * static byte state asks for a screen switch: updateState runs that screen's entry step once and
 * copies it into prevState, and input, per-frame ticks and painting all dispatch on prevState.
 * Volume, career progress, the opponent order in moveList and an eight-entry high-score table
 * persist through SaveStore records 1 to 4.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the constructor can start a thread on this same instance; many fields are
 * static, so they are shared by the helpers that read them through the class.
 */
public class BoxingCanvas extends Canvas implements Runnable {
	/**
	 * Draws all label text for drawLabel; its fonts are registered one per icon image in
	 * loadImages and finalised by finishFonts.
	 */
	static FontRenderer fontRenderer;
	static StringBuffer debugLog;

	/**
	 * Created only in initSplash; before then randomInt returns 0 for every call.
	 */
	private static Random random;

	/**
	 * Clearing running ends run after the current pass; paused makes the loop go on without
	 * reading keys, ticking or painting.
	 */
	boolean running;
	boolean paused;
	boolean skipIntro;
	/**
	 * Per-screen timer: updateState sets it to 0 whenever the screen changes, and each screen's
	 * tick or paint step counts it up.
	 */
	int frameCounter;
	/**
	 * Confirmation overlay width: starts at 1 when a pick is confirmed and grows by 3 each frame;
	 * while above 0 the selection screen ignores keys.
	 */
	private int hitTimer;
	/**
	 * Minimum milliseconds between the starts of two passes of run, before its extra 10 ms sleep.
	 */
	int frameDelay = 70;

	/**
	 * Thirteen-frame strip cut from uiImages[3]; frames 3 and 2 are drawn as the left and right
	 * arrows on paged and selection screens.
	 */
	static ImageFont cursorSprite;
	private ImageFont fighterSprite;
	/**
	 * Seven-frame strip from uiImages[4]; frames 0 to 3 are the four outer corners of the panel
	 * drawn by drawHealthBar.
	 */
	private ImageFont buttonSprite;
	/**
	 * Animated fighter sprites indexed by fighter number, built beside loadedImages during loading
	 * and rebuilt for fighters 5 to 7 by loadFighterSprites.
	 */
	private ImageFont[] spriteArray;
	private ImageFont nullSprite;

	Image background;
	/**
	 * The three intro backgrounds "bg1" to "bg3", cycled one per frame by paintIntro and dropped
	 * by updateCountdown once music has started.
	 */
	private Image[] bgImages;
	private Image[] menuImages;
	/**
	 * Static UI strips: index 0 holds the softkey icons, 2 the loading bar, 3 the arrows, 4 the
	 * panel corners and 5 the volume bar pieces.
	 */
	static Image[] uiImages;
	private Image[] loadedImages;
	/**
	 * Prerendered label images, indexed like stepFour.menuTextKeys, which drawLabelNoWrap draws in
	 * place of font text.
	 */
	private Image[] levelImages;
	private Image portraitImage;

	/**
	 * Requested screen; writing it is how every handler asks for a switch, and the switch takes
	 * effect at the next updateState.
	 */
	static byte state;
	/**
	 * Screen whose entry step has run; -1 at start makes the first updateState enter state -13.
	 */
	static byte prevState;
	/**
	 * Game mode, copied from the cursor on the mode list; mode 0 goes through name entry and
	 * locked fighters, mode 2 makes two distinct picks.
	 */
	byte mode;
	byte round;
	/**
	 * Fixed at 1; onFightKey adds it to the main-menu cursor, so item 0 of that list maps to case
	 * 1 of the action switch.
	 */
	private static byte sfxDefault = 1;
	/**
	 * Fighters picked by the player or players; index 0 is the player's own fighter when a fight
	 * starts.
	 */
	byte[] playerChoices = { 2, 1 };
	/**
	 * Opponents for the next fight; index 0 is set before every switch to state -5.
	 */
	byte[] pendingChoices = { 1, 2 };
	byte playerIndex;
	byte savedFighter;
	/**
	 * Career unlock level: fighter 5 needs at least 1, fighter 6 at least 2 and fighter 7 at least
	 * 3, both for picking and for drawing in normal colours.
	 */
	byte progress;
	byte stage;
	/**
	 * Decides where loading leads once it finishes; values 3 and 4 also keep fightScene and loaded
	 * assets alive across fights and leave the music alone.
	 */
	byte gameType;
	byte difficulty;
	boolean[] keyDown = { true, true, true, true };

	/**
	 * Screen to go back to from help, about and the quit dialog; set to prevState just before
	 * leaving.
	 */
	public byte returnState;
	static ResourceImageLoader imageLoader;

	/**
	 * Created on the first entry to state -5 and kept while inFight; resetGame drops it unless
	 * gameType is 3 or 4.
	 */
	BattleScreen fightScene;
	static TextBox textBox;
	SoundPlayer soundPlayer;
	private static SaveStore saveStore;

	/**
	 * Number of loading steps; paintLoading draws frameCounter/totalFrames of the bar.
	 */
	int totalFrames;
	int menuIndex;
	private int keyIndex;
	private int keyCount;
	/**
	 * Up to five queued key presses per frame as {1, mapped key code}; presses beyond five within
	 * a frame are dropped.
	 */
	private int[][] keyQueue;

	static boolean soundOn;
	/**
	 * Music volume from 0 to 5, changed on the volume screen and stored in byte 0 of record 1.
	 */
	static byte volume = 2;
	/**
	 * True from startFight until the quit dialog ends the fight; menus reached from a fight draw
	 * the battle behind them and read inFight to choose their items.
	 */
	static boolean inFight;

	private static long lastFrameTime;

	/**
	 * Highlighted item of whichever list is on screen; each screen's entry or the handler that
	 * leads to it sets the start value.
	 */
	byte cursor;
	/**
	 * Position of the rival roulette on the waiting screen; updateWinPause steps it through
	 * moveList before the next opponent is fixed.
	 */
	byte moveIndex;
	/**
	 * Shuffled career opponent order; the entry at index stage is the next opponent, and it is
	 * stored at bytes 45 onward of record 1.
	 */
	byte[] moveList;
	/**
	 * Which list state -4 shows: 0 the main or battle menu, 3 the game modes, 5 the continue
	 * options.
	 */
	public byte subMenu;

	private int tickCount;

	private byte selection;
	/**
	 * Meaning of Yes in the quit dialog: 0 leaves the fight for the main menu, 1 exits the game.
	 */
	public byte fightChoice;

	private int screenWidth;
	private int screenHeight;
	private int centerX;
	private int centerY;

	/**
	 * Set by hideNotify so a repeated hide keeps the first savedState; savedState is the screen
	 * restored when the player confirms the resume prompt.
	 */
	boolean pausedByHide;
	byte savedState;

	Image logoImage;
	int logoTimer;
	Image splashImage;
	Image titleImage;
	/**
	 * Set once music has been started by the intro or loading; the menu's second tick consumes it
	 * to apply the volume and free the intro images.
	 */
	boolean introDone;
	/**
	 * Horizontal positions of two copies of the scrolling banner, kept 233 pixels apart so one
	 * follows the other.
	 */
	int scrollX;
	int scrollX2;

	/**
	 * High-score table, eight names with matching scores kept highest first by sortScores.
	 */
	String[] nameList = { "???", "???", "???", "???", "???", "???", "???",
			"???" };
	/**
	 * Comma-terminated serialised forms of nameList and scoreList, stored in records 2 and 3.
	 */
	private String namesJoined = "";
	private String scoresJoined = "";
	/**
	 * scoreSlot is the rank found by the latest addHighScore that placed a score; lastSlot keeps
	 * the one found before it.
	 */
	byte scoreSlot;
	byte lastSlot;

	int[] scoreList = { 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Dissolve counter: 12 builds a random tile order, 11 down to 1 covers the screen, 0 is full
	 * black, -11 up to -1 uncovers it, and any value below -11 means no transition is running.
	 */
	public int fadeLevel;

	/**
	 * One flag per tile, true where the screen shows through; for a 176x208 screen the constructor
	 * sizes it to 8*10 = 80 tiles.
	 */
	private static boolean[] pixelMask;

	/**
	 * Eleven groups of tile indices; group n is covered or uncovered in one frame of the dissolve.
	 */
	private static short[][] pixelOrder;

	/**
	 * Sine at 5-degree steps from 0 to 90 degrees, scaled by 1000.
	 */
	public int[] sinTable = { 0, 87, 174, 259, 342, 423, 500, 574, 643, 707,
			766, 819, 866, 906, 940, 966, 985, 996, 1000 };

	/**
	 * Bitmap font strip from "/word0" used by drawBitmapString: 7-pixel cells, letters in cells 0
	 * to 25 and digits from cell 26.
	 */
	public Image fontImage;
	private int charTimer;

	String playerName = "A";
	private int blinkTimer;
	private char pendingChar;
	/**
	 * Caret position counted from 1: the caret sits before character nameLength-1, so 1 is the
	 * start of the name and length+1 is past its end.
	 */
	private byte nameLength;
	private final byte maxNameLength;
	private int lastKey;
	/**
	 * Per letter key code 10 to 19, the first index into stepFour.hexDigits and how many more
	 * letters the key cycles through.
	 */
	private byte[][] nameTable;

	/**
	 * Size of one glyph cell in fontImage; paintNameEntry also places the caret on this grid.
	 */
	private static byte charWidth = 7;
	private static byte charHeight = 10;

	/**
	 * The order matters: the screen size is needed to size pixelMask and textBox, fontRenderer
	 * must exist before loadImages registers fonts, and uiImages must be loaded before the sprite
	 * strips are cut from it.
	 */
	public BoxingCanvas() {
		maxNameLength = 8;
		setFullScreenMode(true);
		setScreenSize();
		loadSaveData();

		imageLoader = new ResourceImageLoader();
		prevState = -1;
		state = -13;
		inFight = false;

		keyQueue = new int[5][2];
		soundPlayer = new SoundPlayer(9);
		// 176/20 * 208/20 = 8 * 10 = 80 tiles.
		pixelMask = new boolean[(screenWidth / 20) * (screenHeight / 20)];

		// 80/9 = 8 indices per group, so 11 groups give 88 slots for 80 tiles.
		int j = pixelMask.length / 9;
		pixelOrder = new short[11][];

		int k = pixelOrder.length;
		for (int i = 0; i < k; i++) {
			pixelOrder[i] = new short[j];
		}
		fontRenderer = new FontRenderer();

		textBox = new TextBox(this, screenWidth, screenHeight);
		loadImages();
		menuImages = new Image[stepFour.menuImageNames.length];
		uiImages = new Image[stepFour.uiImageNames.length];

		k = stepFour.menuImageNames.length;
		for (int i = 0; i < k; i++) {
			menuImages[i] = imageLoader
					.loadImage(stepFour.menuImageNames[i]);
		}
		k = stepFour.uiImageNames.length;

		for (int i = 0; i < k; i++) {
			uiImages[i] = imageLoader.loadImage(stepFour.uiImageNames[i]);
		}
		cursorSprite = new ImageFont(uiImages[3], 13);
		fighterSprite = new ImageFont(menuImages[1], 29);
		buttonSprite = new ImageFont(uiImages[4], 7);
		bgImages = new Image[3];

		for (int i = 0; i < 3; i++) {
			bgImages[i] = imageLoader.loadImage("bg" + (i + 1));
		}
		titleImage = imageLoader.loadImage("biaoti");
		// running is set before the thread starts, so run sees true on its first check.
		startLoop();
		new Thread(this).start();
	}

	/**
	 * The switch is on the constant 0, so only the first case runs: 176x208 with the centre at
	 * (88, 104).
	 */
	private void setScreenSize() {
		switch (0) {
		case 0: {
			screenWidth = 176;
			screenHeight = 208;
			centerX = screenWidth / 2;
			centerY = screenHeight / 2;
		}
			break;
		case 1: {
			screenWidth = 176;
			screenHeight = 220;
			centerX = screenWidth / 2;
			centerY = screenHeight / 2;
		}
			break;
		case 5: {
			screenWidth = 240;
			screenHeight = 309;
			centerX = screenWidth / 2;
			centerY = screenHeight / 2;
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Drops every asset reference before exit; it dereferences saveStore and then nulls it, so it
	 * can run only once.
	 */
	public void releaseAll() {
		scoreList = null;
		nameList = null;
		namesJoined = null;
		scoresJoined = null;
		sinTable = null;
		playerName = null;
		fontImage = null;
		nameTable = null;
		saveStore.store = null;
		if (fontRenderer != null) {
			fontRenderer.dispose();
		}
		fontRenderer = null;
		random = null;
		if (cursorSprite != null) {
			cursorSprite.release();
		}
		cursorSprite = null;
		if (fighterSprite != null) {
			fighterSprite.release();
		}
		fighterSprite = null;
		if (buttonSprite != null) {
			buttonSprite.release();
		}
		buttonSprite = null;

		int k = 0;
		if (spriteArray != null) {
			k = spriteArray.length;
			for (int i = 0; i < k; i++) {
				if (spriteArray[i] != null) {
					spriteArray[i].release();
				}
				spriteArray[i] = null;
			}
			spriteArray = null;
		}
		if (nullSprite != null) {
			nullSprite.release();
		}
		nullSprite = null;
		if (background != null) {
			background = null;
		}
		if (menuImages != null) {
			k = menuImages.length;
			for (int i = 0; i < k; i++) {
				menuImages[i] = null;
			}
			menuImages = null;
		}
		if (levelImages != null) {
			k = levelImages.length;
			for (int i = 0; i < k; i++) {
				levelImages[i] = null;
			}
			levelImages = null;
		}
		if (loadedImages != null) {
			k = loadedImages.length;
			for (int i = 0; i < k; i++) {
				loadedImages[i] = null;
			}
			loadedImages = null;
		}
		portraitImage = null;
		if (imageLoader != null) {
			imageLoader.reset();
		}
		imageLoader = null;
		if (textBox != null) {
			textBox.release();
		}
		textBox = null;
		saveStore = null;
		keyQueue = null;
		pixelMask = null;
		pixelOrder = null;
		// The player is stopped and closed before its reference is dropped.
		if (soundPlayer != null) {
			soundPlayer.stop();
			soundPlayer.close();
			soundPlayer = null;
		}
		fontRenderer = null;
		debugLog = null;
		random = null;
		cursorSprite = null;
		fighterSprite = null;
		buttonSprite = null;
		spriteArray = null;
		nullSprite = null;
		background = null;
		menuImages = null;
		uiImages = null;
		loadedImages = null;
		levelImages = null;
		portraitImage = null;
		playerChoices = null;
		pendingChoices = null;
		imageLoader = null;
		textBox = null;
		soundPlayer = null;
		saveStore = null;
		keyQueue = null;
		// The scene's snow particles are cleared before its own releaseAll runs.
		if (fightScene != null) {
			fightScene.snowParticles = null;
			fightScene.releaseAll();
		}
		fightScene = null;
	}

	public void startLoop() {
		running = true;
		paused = false;
	}

	public void stopLoop() {
		running = false;
	}

	/**
	 * Called by the platform when the canvas is hidden; it keeps the current screen in savedState,
	 * pauses the loop and replaces the sound player with a fresh one that resume can start.
	 */
	protected void hideNotify() {
		if (!pausedByHide) {
			savedState = state;
			pausedByHide = true;
			paused = true;
			if (soundPlayer != null) {
				soundPlayer.stop();
				soundPlayer.close();
				soundPlayer = null;
			}
			soundPlayer = null;
			soundPlayer = new SoundPlayer(9);
		}
	}

	/**
	 * A hide makes the next visible screen the resume prompt -12, which only onConfirmKey can
	 * leave.
	 */
	protected void showNotify() {
		paused = false;
		if (pausedByHide) {
			state = -12;
		}
	}

	/**
	 * One pass handles queued keys, exit and entry steps, the per-frame tick and a synchronous
	 * repaint; exceptions from serviceRepaints are ignored.
	 */
	public void run() {
		while (running) {
			if (!paused) {
				lastFrameTime = System.currentTimeMillis();
				processInput();
				handleTransition();
				updateState();
				tickState();
				repaint();

				try {
					serviceRepaints();
				} catch (Exception localException) {
				}
				// Busy-waits with yield until frameDelay has passed since the pass began, then
				// sleeps 10 ms, so a pass at the default 70 takes at least 80 ms.
				while (System.currentTimeMillis() - lastFrameTime < frameDelay) {
					Thread.yield();
				}
				try {
					Thread.sleep(10L);
				} catch (Exception localException1) {
				}
			}
		}
	}

	/**
	 * Change detection: it compares state with prevState once per pass, so several writes to state
	 * within one pass lead to one entry step for the last value.
	 */
	public void updateState() {
		// The fight's own tick runs before the entry check, so it is skipped on the pass that
		// first creates fightScene.
		if (state == -5 && fightScene != null) {
			fightScene.tick();
		}
		if (state == prevState) {
			return;
		}
		// Entering any screen restarts its timer before its entry step runs.
		frameCounter = 0;

		switch (state) {
		case -13:
			resetLogo();
			break;
		case -12:
		case -8:
			showStartHint();
			break;
		case -11:
			initNameEntry();
			break;
		case -9:
			initSplash();
			break;
		case -7:
			initEnding();
			break;
		case -6:
			showQuitPrompt();
			break;
		case -5:
			startFight();
			break;
		case -4:
			resetFightState();
			break;
		case -3:
			resetGame();
			break;
		case -2:
			startIntro();
			break;
		case 1:
			initAbout();
			break;
		case 2:
			initHowToPlay();
			break;
		case 6:
			loadFighterSprites();
			break;
		case 7:
			resetSelection();
			loadFighterSprites();
			break;
		case 9:
			initMode();
			break;
		default:
			break;
		}
		// Recorded after the entry step, so a switch made by that step is taken as already entered
		// and its own entry never runs.
		prevState = state;
	}

	/**
	 * Per-frame update of the current screen; screens with no case here advance only through keys
	 * or their paint step.
	 */
	public void tickState() {
		if (frameCounter > 60520) {
			frameCounter = 0;
		}
		tickCount += 1;
		if (tickCount > 60000) {
			tickCount = 0;
		}
		switch (prevState) {
		case -13: {
			updateLogo();
			break;
		}
		case -11:
			blinkCursor();
			break;
		case -9:
			updateSplash();
			break;
		// quitGame runs on the same pass that entered -7, before that pass's repaint.
		case -7:
			quitGame();
			break;
		case -5:
			fightScene.updateState();
			break;
		case -4:
			updateCountdown();
			break;
		case -3:
			updateLoading();
			break;
		case -2:
			incrementCounter();
			break;
		case 6:
			updateHitEffect();
			break;
		case 7:
			updateWinPause();
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches on prevState, so a newly requested screen is first drawn after its entry step has
	 * run; the quit dialog reuses the sound-prompt layout.
	 */
	protected void paint(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		switch (prevState) {
		case -13:
			paintLogo(graphics);
			break;
		case -12:
		case -8:
			paintMainMenu(graphics);
			break;

		case -11:
			paintNameEntry(graphics);
			break;

		case -9:
			paintSplash(graphics);
			break;

		case -6:
			paintMainMenu(graphics);

			break;
		case -5:
			fightScene.drawState(graphics);
			break;
		case -4:
			paintFight(graphics);
			break;

		case -3:

			paintLoading(graphics);
			break;
		case -2:

			paintIntro(graphics);
			break;
		case 1:

			paintAbout(graphics);
			break;
		case 2:

			paintHowToPlay(graphics);
			break;
		case 3:

			paintVolume(graphics);
			break;
		case 4:

			paintHighScore(graphics);
			break;
		case 6:
		case 7:

			paintFightRound(graphics);
			break;
		case 9:

			paintModeInfo(graphics);
			break;
		default:
			break;
		}
	}

	/**
	 * Exit steps for the screen being left; they run before updateState enters the new one, using
	 * prevState as the old screen.
	 */
	public void handleTransition() {
		if (state == prevState) {
			return;
		}
		switch (prevState) {
		case -9:
			clearSplash();
			break;
		case -2:

			markIntroDone();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the platform's event thread; synchronized with processInput so the queue is not read
	 * while it is filled.
	 */
	public synchronized void keyPressed(int i) {
		if (keyCount < 5) {
			keyQueue[keyCount][0] = 1;

			keyQueue[(keyCount++)][1] = KeyMapper.mapKey(i);
		}
	}

	/**
	 * Hands each queued press to the handler of prevState; presses made while a switch is pending
	 * still reach the old screen.
	 */
	public synchronized void processInput() {
		int i = 0;
		keyIndex = i;
		switch (prevState) {
		case -12:

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					onConfirmKey(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		case -11:

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					onNameKey(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		case -8:

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					onMenuKey(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		case -6:

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					onDialogKey(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		case -5:
			// Only the most recent key press reaches the fight
			if (keyCount > 0) {
				keyIndex = keyCount - 1;
			}

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					fightScene.onKey(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		case -4:

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					onFightKey(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		case -2:

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					onIntroKey(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		case 1:

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					onCreditsKey(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		case 2:

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					onHelpKey(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		case 3:

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					onVolumeKey(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		case 4:

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					onScoreKey(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		case 6:

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					onSelectKey(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		case 8:

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					onFightOption(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		case 9:

			while (keyIndex < keyCount) {
				if (keyQueue[keyIndex][0] == 1) {
					onOptionKey(keyQueue[(keyIndex++)][1]);
				} else
					keyIndex += 1;
			}
			break;
		default:
			break;
		}

		// The queue is emptied on every pass, so presses on a screen without a handler are
		// discarded.
		keyCount = 0;
	}

	/**
	 * A fadeLevel of -12 means no dissolve, so onIntroKey accepts keys.
	 */
	private void startIntro() {
		frameCounter = 0;
		fadeLevel = -12;
	}

	private void incrementCounter() {
		if (frameCounter > 60000)
			frameCounter = 0;
		++frameCounter;
	}

	/**
	 * The background cycles through bgImages[0..2] every frame under the centred title.
	 */
	private void paintIntro(Graphics graphics) {
		int i = frameCounter % 3;
		graphics.drawImage(bgImages[i], centerX, centerY, 3);
		graphics.drawImage(titleImage, centerX, centerY, 3);
		// Bit 3 of the counter shows the hint for 8 frames and hides it for 8.
		if ((frameCounter & 8) != 0) {
			drawLabel(graphics, 16777215, "Press Any Key", centerX,
					screenHeight - 10, 33, 0, true);
		}

		// Counts the dissolve down from 12; at 0 the screen is black and loading starts, and
		// fadeLevel stays 0 so the menu later dissolves in from black.
		if (fadeLevel > 0) {
			paintFade(graphics);
			fadeLevel -= 1;
			if (fadeLevel == 0) {
				state = -3;
			}
		}
	}

	private void markIntroDone() {
		introDone = true;
	}

	/**
	 * Keys are ignored while the dissolve runs, and mapped code -1 does not start it.
	 */
	private void onIntroKey(int i) {
		if (fadeLevel >= -11) {
			return;
		}

		if (i != -1) {
			fadeLevel = 12;
		}
	}

	private void resetLogo() {
		logoTimer = 0;
	}

	/**
	 * Loads "Logo1", "Logo2" and "Logo3" at ticks 0, 10 and 20 and moves to the splash after tick
	 * 30 or as soon as a load gives null; the returned -1 is not read.
	 */
	private int updateLogo() {
		switch (logoTimer) {
		case 0:
			logoImage = imageLoader.loadImage("Logo1");
			break;
		case 10:
			logoImage = imageLoader.loadImage("Logo2");
			break;
		case 20:
			logoImage = imageLoader.loadImage("Logo3");
			break;
		default:
			break;
		}
		if ((logoImage == null) || (logoTimer > 30)) {
			state = -9;
		}
		++logoTimer;
		return -1;
	}

	private void paintLogo(Graphics graphics) {
		if (logoImage == null) {
			return;
		}

		graphics.setColor(16777215);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		// Shift binds looser than minus, so this is (screenWidth - width) / 2: a 100-pixel logo on
		// 176 pixels lands at x 38.
		graphics.drawImage(logoImage, screenWidth - logoImage.getWidth() >> 1,
				screenHeight - logoImage.getHeight() >> 1, 20);
	}

	/**
	 * The Random behind randomInt is created here, so shuffles and random picks before the splash
	 * all yield 0.
	 */
	private void initSplash() {
		random = new Random();

		debugLog = new StringBuffer("");

		splashImage = imageLoader.loadImage("Logosoco");
		// updateState records -3 as entered when this returns, so its enter step runs here.
		if (splashImage == null) {
			state = -3;
			resetGame();
		}
		logoTimer = 0;
	}

	private void clearSplash() {
		splashImage = null;
	}

	/**
	 * Shows the splash for width/4 ticks, for example 30 for a 120-pixel image, then opens the
	 * sound prompt.
	 */
	private void updateSplash() {
		++logoTimer;
		if (logoTimer > splashImage.getWidth() / 4) {
			state = -8;
		}
	}

	private void paintSplash(Graphics graphics) {
		if (splashImage == null) {
			return;
		}

		graphics.setColor(16777215);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		graphics.drawImage(splashImage, screenWidth - splashImage.getWidth() >> 1,
				screenHeight - splashImage.getHeight() >> 1, 20);
	}

	/**
	 * Draws cell i of a strip of j-pixel cells at (k, l): clip to one cell, shift the image left
	 * by i*j, then restore the caller's clip; cell 2 of 9-pixel cells draws the image at k-18.
	 */
	void drawClippedImage(Graphics graphics, Image image, int i, int j, int k, int l) {
		int i1 = graphics.getClipX();
		int j1 = graphics.getClipY();
		int k1 = graphics.getClipWidth();
		int l1 = graphics.getClipHeight();

		graphics.setClip(k, l, j, image.getHeight());
		graphics.drawImage(image, k - i * j, l, 20);
		graphics.setClip(i1, j1, k1, l1);
	}

	/**
	 * Registers each icon image with fontRenderer under its palette and index, then drops the
	 * local reference; the image at index 2 is loaded through loadRecoloredImage.
	 */
	private void loadImages() {
		Image[] images = new Image[stepFour.iconNames.length];
		int i = 0;
		for (int j = stepFour.iconNames.length; i < j; i++) {
			if (i == 2) {
				images[i] = imageLoader.loadRecoloredImage(
						stepFour.iconNames[i], stepFour.iconNames[i]);
			} else {
				images[i] = imageLoader.loadImage(stepFour.iconNames[i]);
			}

			fontRenderer.registerFont(images[i], stepFour.iconPalettes[i], i);
			images[i] = null;
		}

		images = null;

		// Called once after all fonts are registered.
		fontRenderer.finishFonts();
	}

	private void showStartHint() {
		if (pausedByHide) {
			textBox.setText("Press left softkey");

		} else {
			textBox.setText("Enable Sound?");
		}
	}

	/**
	 * Prompt at centerY-20 = 84, Yes 40 pixels below at 124 and No at 144, over black or over the
	 * fight outro.
	 */
	public void paintMainMenu(Graphics graphics) {

		graphics.setClip(0, 0, screenWidth, screenHeight);

		int i = centerY - 20;
		int j = 20;
		int k = i + 40;
		int l = k + j;

		byte byte1 = 0;
		byte byte0 = 0;
		int j1 = 0;
		int k1 = 0;
		int l1 = tickCount / 2 % 8;
		byte byte2 = stepFour.wobbleOffsets[l1];
		// The highlighted choice bobs by stepFour.wobbleOffsets, one step per two ticks, while the
		// other is drawn in style 2.
		if (cursor == 0) {
			byte1 = byte2;
			k1 = 2;
		} else {
			byte0 = byte2;
			j1 = 2;
		}
		if (fightScene != null) {
			// When the fight scene's prevState is 58 its outro stays behind the prompt and the
			// text becomes "Continue?".
			if ((fightScene.prevState == 58) && (!pausedByHide)) {
				fightScene.drawOutro(graphics);
				textBox.setText("Continue?");
				drawLabel(graphics, 16777215, textBox.text, centerX, i,
						17, 0, true);
			} else {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth,
						screenHeight);
				drawLabel(graphics, 16777215, textBox.text, centerX, i,
						17, 0, true);
			}
		} else {
			graphics.setClip(0, 0, screenWidth, screenHeight);

			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			drawLabel(graphics, 16777215, textBox.text, centerX, i,
					17, 0, true);
		}

		if (!pausedByHide) {
			drawLabel(graphics, 16777215, "Yes", centerX, k + byte1,
					17, j1, true);

			drawLabel(graphics, 16777215, "No", centerX, l + byte0,
					17, k1, true);
		}

		drawSoftKey(graphics, "Select", 1);

		// Back is offered only in a running fight whose scene is not at its state 58, and never on
		// the resume prompt.
		if ((!pausedByHide) && (inFight) && (fightScene.prevState != 58)) {
			drawSoftKey(graphics, "Back", 2);
		}
	}

	/**
	 * Up/down codes toggle between the two choices; confirming Yes starts track 0 looping at
	 * volume 2, No sets volume 0, and both go to the intro.
	 */
	private void onMenuKey(int i) {

		switch (i) {
		case 2:
		case 8:
		case 12:
		case 18:
			cursor = (byte) (cursor + 1);
			if (cursor > 1) {
				cursor = 0;
			}
			break;
		case 5:
		case 7:
		case 15:
			if (cursor == 0) {
				soundOn = true;
				volume = 2;
				soundPlayer.play(0);

				soundPlayer.setVolume(volume);

				soundPlayer.setLoop(-1);
			} else {
				soundOn = false;
				volume = 0;
			}
			state = -2;
			cursor = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Only code 7 resumes, restoring savedState; outside a fight, and unless gameType is 3 or 4,
	 * track 0 restarts, at volume 0 when sound is off.
	 */
	private void onConfirmKey(int i) {
		if (paused) {
			return;
		}

		switch (i) {
		case 7:
			state = savedState;
			if ((soundPlayer != null) && (!inFight) && (gameType != 3)
					&& (gameType != 4)) {
				if (soundOn) {
					soundPlayer.play(0);
					soundPlayer.setVolume(volume);
					soundPlayer.setLoop(-1);
				} else {
					soundPlayer.play(0);
					soundPlayer.setVolume(0);
					soundPlayer.setLoop(-1);
				}
			}

			if (inFight) {
				soundPlayer.setVolume(volume);
			}
			pausedByHide = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Entry of the loading screen: the fight scene is released unless gameType is 3 or 4, which
	 * keep it for the next fight.
	 */
	private void resetGame() {
		menuIndex = 0;
		frameCounter = 0;
		frameDelay = 70;
		inFight = false;
		if (fightScene != null) {
			if ((gameType != 3) && (gameType != 4)) {
				fightScene.releaseAll();
				fightScene = null;
			}
		}
		if ((gameType != 3) && (gameType != 4)) {

			soundPlayer.setVolume(0);
		}
		// One step per sprite, one per label image and four for the rest, for example 8 + 10 + 4 =
		// 22.
		totalFrames = (stepFour.spriteNames.length
				+ stepFour.levelImageNames.length + 4);
	}

	/**
	 * Loads one asset per tick: tick 0 allocates the sprite arrays, ticks 1 to L load label
	 * images, the next S ticks load fighter sprites, the ticks up to totalFrames reload freed menu
	 * images and the background, and the tick after that routes on gameType; with L 10 and S 8,
	 * sprites load on ticks 11 to 18 and routing happens on tick 23.
	 */
	private void updateLoading() {
		int i = 1 + stepFour.levelImageNames.length;
		if (frameCounter == 0) {
			if ((spriteArray == null) && (loadedImages == null)) {
				loadedImages = new Image[stepFour.spriteNames.length];
				spriteArray = new ImageFont[stepFour.spriteNames.length];
			}
		} else if (frameCounter < 1 + stepFour.levelImageNames.length) {
			loadLevelImage(frameCounter - 1);
		} else if ((frameCounter - i >= 0)
				&& (frameCounter - i < loadedImages.length)) {
			loadFighterImage(frameCounter - i);
			// Each sprite step restarts track 0 muted and sets introDone, so the menu's second
			// tick later applies the real volume.
			if ((gameType != 3) && (gameType != 4)) {
				soundPlayer.setVolume(0);
				soundPlayer.play(0);
				soundPlayer.setLoop(-1);
				introDone = true;
			}
		} else if (frameCounter <= totalFrames) {
			// Menu images and the background may have been freed by releaseLevelAssets when a
			// fight started, so they are reloaded only if null.
			if (menuImages == null) {
				menuImages = new Image[stepFour.menuImageNames.length];
				int j = 0;
				for (int k = stepFour.menuImageNames.length; j < k; j++) {
					menuImages[j] = imageLoader
							.loadImage(stepFour.menuImageNames[j]);
				}
				if (fighterSprite == null) {
					fighterSprite = new ImageFont(menuImages[1], 29);
				}
			}
			if (background == null) {
				background = imageLoader.loadImage("menubg");
			}
		} else if (frameCounter > totalFrames) {
			if (gameType == 0) {
				subMenu = 0;
				state = -4;
			} else if (gameType == 1) {
				subMenu = 3;

				state = -4;
			} else if (gameType == 2) {
				cursor = 0;
				state = 6;
			} else if (gameType == 3) {
				cursor = 0;
				state = 7;
			} else if (gameType == 4) {
				state = 7;
				cursor = 0;
				if (round == 2) {
					subMenu = 3;
					state = -4;
				}
				round = (byte) (round + 1);
				moveList = new byte[stepFour.stageLevelTable[round].length - 1];
				moveList[0] = savedFighter;
				if (round == 0) {
					moveList = null;
					moveList = new byte[5];
					int[] arrayOfInt = shuffleIndices(5);
					for (int m = 0; m < 5; m++) {
						moveList[m] = ((byte) arrayOfInt[m]);
					}

				} else if (round == 1) {
					moveList = null;
					moveList = new byte[6];
					int[] arrayOfInt = shuffleIndices(6);
					for (int m = 0; m < 6; m++) {
						moveList[m] = ((byte) arrayOfInt[m]);
					}

				} else if (round == 2) {
					moveList = null;
					moveList = new byte[7];
					int[] arrayOfInt = shuffleIndices(7);
					for (int m = 0; m < 7; m++) {
						moveList[m] = ((byte) arrayOfInt[m]);
					}

				}

				moveIndex = 0;
				stage = 0;
				writeSaveData();
			}
		}
		frameCounter += 1;
	}

	/**
	 * A red "Loading..." above a bar drawn from uiImages[2] on a pale background.
	 */
	private void paintLoading(Graphics graphics) {
		int i = centerY - 19;
		graphics.setClip(0, 0, screenWidth, screenHeight);

		graphics.setColor(16776885);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		drawLabel(graphics, 16711680, "Loading...", centerX, i,
				33, 1, false);
		int j = (screenWidth - 152) / 2;
		int k = i + 20;

		// The bar is 152 pixels wide at x (176-152)/2 = 12; at tick 11 of 22 the clip shows 76
		// pixels.
		graphics.setClip(j, k, frameCounter * 152 / totalFrames, 50);
		graphics.drawImage(uiImages[2], j, k, 20);
	}

	/**
	 * Frees menu, label and sprite assets while a fight runs; loading rebuilds them, since it
	 * checks each for null.
	 */
	public void releaseLevelAssets() {
		int i = 0;
		fontImage = null;
		nameTable = null;
		if (menuImages != null) {
			i = menuImages.length;
			for (int j = 0; j < menuImages.length; j++) {
				menuImages[j] = null;
			}
			menuImages = null;
		}
		if (loadedImages != null) {
			i = loadedImages.length;
			for (int j = 0; j < loadedImages.length; j++) {
				loadedImages[j] = null;
			}
			loadedImages = null;
		}
		if (levelImages != null) {
			i = levelImages.length;
			for (int j = 0; j < levelImages.length; j++) {
				levelImages[j] = null;
			}
			levelImages = null;
		}
		if (spriteArray != null) {
			i = spriteArray.length;
			for (int j = 0; j < spriteArray.length; j++) {
				if (spriteArray[j] != null) {
					spriteArray[j].release();
				}
				spriteArray[j] = null;
			}
			spriteArray = null;
		}
		fighterSprite = null;
		portraitImage = null;
		if (nullSprite != null) {
			nullSprite.release();
		}
		nullSprite = null;
	}

	/**
	 * Allocates the array on first use, ignores indices outside it and skips images already
	 * loaded.
	 */
	private void loadLevelImage(int i) {
		if (levelImages == null) {
			levelImages = new Image[stepFour.levelImageNames.length];
		}
		if ((i > -1) && (i < stepFour.levelImageNames.length)) {
			if (levelImages[i] == null) {
				levelImages[i] = imageLoader
						.loadImage(stepFour.levelImageNames[i]);
			}
		}
	}

	/**
	 * Skips fighters already loaded, so repeated loading only fetches what was freed.
	 */
	private void loadFighterImage(int i) {
		if (loadedImages[i] == null) {
			loadedImages[i] = imageLoader.loadImage(stepFour.spriteNames[i]);

			spriteArray[i] = null;
			spriteArray[i] = new ImageFont(loadedImages[i],
					stepFour.spriteFrameCounts[i]);
		}
	}

	/**
	 * Opens the store named "Boxing" and reads settings only when record 1 exists.
	 */
	public void loadSaveData() {
		saveStore = new SaveStore("Boxing");
		if (saveStore.readBytes(1) != null) {
			readSaveData();
		}
	}

	/**
	 * Record 1 layout: byte 0 volume, bytes 3 and 44 difficulty, 40 savedFighter, 41 stage, 42
	 * round, 43 progress, 45 the moveList length with its entries from byte 46, 56 scoreSlot and
	 * 57 lastSlot.
	 */
	public void writeSaveData() {
		byte[] arrayOfByte = new byte[60];
		arrayOfByte[0] = volume;

		arrayOfByte[3] = difficulty;
		arrayOfByte[40] = savedFighter;
		arrayOfByte[41] = stage;
		arrayOfByte[42] = round;
		arrayOfByte[43] = progress;
		arrayOfByte[44] = difficulty;
		if (moveList != null) {
			arrayOfByte[45] = ((byte) moveList.length);
			byte byte0 = (byte) moveList.length;
			// Copies moveList into bytes 46 to 45+length, for example 46 to 52 for seven
			// opponents.
			for (byte byte1 = 46; byte1 <= byte0 + 45; byte1 = (byte) (byte1 + 1)) {
				arrayOfByte[byte1] = moveList[(byte1 - 46)];
			}
		}
		arrayOfByte[56] = scoreSlot;
		arrayOfByte[57] = lastSlot;

		saveStore.writeBytes(1, arrayOfByte);
		namesJoined = "";
		scoresJoined = "";
		// Each name and each score gets a trailing comma, as in "???,???," and "0,0,", which
		// readSaveData relies on to split them.
		for (byte byte0 = 0; byte0 < 8; byte0 = (byte) (byte0 + 1)) {
			namesJoined = namesJoined + nameList[byte0];
			scoresJoined += Integer.toString(scoreList[byte0]);
			namesJoined += ",";
			scoresJoined += ",";
		}

		saveStore.writeBytes(2, namesJoined.getBytes());
		saveStore.writeBytes(3, scoresJoined.getBytes());
		saveStore.writeBytes(4, playerName.getBytes());
		arrayOfByte = null;
	}

	/**
	 * Mirrors writeSaveData; difficulty ends up with byte 44, since it is read after byte 3.
	 */
	public void readSaveData() {
		byte[] arrayOfByte = saveStore.readBytes(1);
		if (arrayOfByte != null) {
			volume = arrayOfByte[0];
			difficulty = arrayOfByte[3];
			savedFighter = arrayOfByte[40];
			stage = arrayOfByte[41];
			round = arrayOfByte[42];
			progress = arrayOfByte[43];
			difficulty = arrayOfByte[44];
			// A stored length of 0 leaves the current moveList untouched.
			if (arrayOfByte[45] > 0) {
				moveList = new byte[arrayOfByte[45]];
				byte byte0 = arrayOfByte[45];
				for (byte byte1 = 46; byte1 <= 45 + byte0; byte1 = (byte) (byte1 + 1)) {
					moveList[(byte1 - 46)] = arrayOfByte[byte1];
				}
			}
			scoreSlot = arrayOfByte[56];
			lastSlot = arrayOfByte[57];
		}
		arrayOfByte = null;
		if (saveStore.readString(2) != null) {
			namesJoined = saveStore.readString(2);
		}
		if (saveStore.readString(3) != null) {
			scoresJoined = saveStore.readString(3);
		}
		if (saveStore.readString(4) != null) {
			playerName = saveStore.readString(4);
		}
		// The table is reset to its defaults before parsing, so when either saved string is empty
		// the defaults remain.
		nameList = null;
		scoreList = null;
		scoreList = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		nameList = new String[] { "???", "???", "???", "???", "???", "???",
				"???", "???" };
		if ((namesJoined.length() <= 0) || (scoresJoined.length() <= 0)) {
			return;
		}

		// Takes the text up to each next comma, eight times; the saved strings must hold at least
		// eight commas.
		for (byte byte0 = 0; byte0 < 8; byte0 = (byte) (byte0 + 1)) {
			int i = namesJoined.indexOf(",");
			nameList[byte0] = namesJoined.substring(0, i);
			namesJoined = namesJoined.substring(i + 1);

			i = scoresJoined.indexOf(",");
			scoreList[byte0] = Integer.parseInt(scoresJoined
					.substring(0, i));
			scoresJoined = scoresJoined.substring(i + 1);
		}
	}

	/**
	 * Clears the career position fields in memory only; nothing is written to the store here.
	 */
	private void resetProgress() {
		round = 0;
		progress = 0;
		stage = 0;
		savedFighter = 0;
	}

	/**
	 * Entry of the menu screen: the two banner copies start at 0 and 233, and the cursor starts on
	 * the first item.
	 */
	private void resetFightState() {
		frameCounter = 0;
		hitTimer = 0;
		scrollX = 0;
		scrollX2 = 233;
		fightChoice = 0;
		tickCount = 0;
		cursor = 0;
	}

	/**
	 * On the menu's second tick, if music has been started outside a fight, applies the chosen
	 * volume and frees the title and intro backgrounds; introDone is cleared so this happens once.
	 */
	private void updateCountdown() {
		frameCounter += 1;
		if ((frameCounter == 2) && (!inFight) && (introDone)) {

			soundPlayer.setVolume(volume);
			introDone = false;
			titleImage = null;
			if (bgImages != null) {
				for (int i = 0; i < 3; i++) {
					bgImages[i] = null;
				}

			}
		}
	}

	private void paintBackground(Graphics graphics) {
		if (background != null) {
			graphics.drawImage(background, centerX, centerY, 3);
		} else {
			System.out.println("imgLegal = NULL");
		}
	}

	/**
	 * Menu backdrop: the background, then menuImages[3] centred and, on the main list only,
	 * menuImages[0] anchored at the bottom centre.
	 */
	private void paintFightRoundBase(Graphics graphics) {
		paintBackground(graphics);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if (menuImages[3] != null) {
			graphics.drawImage(menuImages[3], centerX, centerY, 3);
		}

		if ((menuImages[0] != null) && (subMenu == 0)) {
			graphics.drawImage(menuImages[0], centerX, screenHeight - 1, 33);
		}
	}

	/**
	 * Draws the list chosen by subMenu and inFight over the battle or the menu backdrop, then
	 * advances the dissolve left running by the intro.
	 */
	private void paintFight(Graphics graphics) {

		String[] items = GameText.MAIN_MENU_ITEMS;
		int itemHeight = 20;
		int textOffset = 5;
		if (inFight) {
			if (fightScene != null) {
				fightScene.drawBattle(graphics);
			}

		} else {

			paintFightRoundBase(graphics);
		}

		if (!inFight) {
			// Both copies move 3 pixels per frame; once one reaches -233 the pair is reset so the
			// other leads, which takes 78 frames from the start values 0 and 233.
			graphics.drawImage(menuImages[1], scrollX -= 3, 20, 20);

			graphics.drawImage(menuImages[1], scrollX2 -= 3, 20, 20);
			if (scrollX <= -233) {
				scrollX = 233;
				scrollX2 = 0;
			} else if (scrollX2 <= -233) {
				scrollX = 0;
				scrollX2 = 233;
			}
		}

		switch (subMenu) {
		case 0:
			if (inFight) {
				items = stepFour.battleMenu;

			} else {
				items = GameText.MAIN_MENU_ITEMS;

			}
			break;
		case 3:
			items = GameText.GAME_MODE_NAMES;

			break;

		case 5:
			items = GameText.CONTINUE_OPTIONS;
			break;
		default:
			break;
		}

		// The main and battle lists start at screenHeight/3 = 69, the others at centerY-20 = 84,
		// with 20 pixels per item.
		int listStartY = 0;
		if ((subMenu == 0) || (inFight)) {
			listStartY = screenHeight / 3;
		} else {
			listStartY = centerY - 20;
		}

		for (int m = 0; m < items.length; m++) {
			if (m == cursor) {
				int n = tickCount / 2 % 8;
				byte yOffset = stepFour.wobbleOffsets[n];
				drawLabelNoWrap(graphics, 16777215, items[m],
						centerX, listStartY + m * itemHeight + yOffset, 17, 0);
			} else {
				drawLabelNoWrap(graphics, 16777215, items[m],
						centerX, listStartY + m * itemHeight, 17, 0);
			}
		}

		drawSoftKey(graphics, "Select", 1);

		if ((inFight) || (subMenu != 0)) {
			drawSoftKey(graphics, "Back", 2);
		}

		// From 0 it draws full black and jumps to -11, then uncovers one group per frame up to -1;
		// the value after -1 is set to -22, below the range that draws.
		if (fadeLevel < -11) {
			return;
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
		paintFade(graphics);
		if (fadeLevel > 0) {
			fadeLevel -= 1;
		} else if (fadeLevel == 0) {
			fadeLevel = -11;
		} else {
			fadeLevel += 1;
			if (fadeLevel == 0) {
				fadeLevel = -22;
			}
		}
	}

	// Draws a label from a prerendered image when one matches the text,
	// otherwise falls back to the font renderer
	public int drawLabelNoWrap(Graphics graphics, int i, String s, int j, int k,
			int m, int n) {
		int i1 = 0;

		int j1 = 0;
		// Labels are matched in lower case against the battle or the menu key table; on a miss k1
		// ends equal to the table length.
		String s1 = s.toLowerCase();
		int k1 = 0;
		int l1 = 0;
		if (inFight) {
			l1 = stepFour.battleTextKeys.length;
			for (k1 = 0; (k1 < l1)
					&& (stepFour.battleTextKeys[k1].compareTo(s1) != 0); k1++)
				;

		} else {
			l1 = stepFour.menuTextKeys.length;
			for (k1 = 0; (k1 < l1)
					&& (stepFour.menuTextKeys[k1].compareTo(s1) != 0); k1++)
				;
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
		// Indices of 17 or more are drawn with the font renderer; the return value is the width
		// drawn.
		if (k1 >= 17)
			j1 = drawLabel(graphics, i, s1, j, k, m, n, false);
		else if (inFight) {
			if (fightScene.roundImages[k1] != null) {
				graphics.drawImage(fightScene.roundImages[k1], j, k, m);

				j1 = fightScene.roundImages[k1].getWidth();
			} else {
				j1 = drawLabel(graphics, i, s1, j, k, m, n,
						true);
			}
		} else if (levelImages[k1] != null) {
			graphics.drawImage(levelImages[k1], j, k, m);
			j1 = levelImages[k1].getWidth();
		} else {
			j1 = drawLabel(graphics, i, s1, j, k, m, n, false);
		}

		return j1;
	}

	// Draws frame i of the six-frame strip in round image 10
	public int drawSpriteFrame(Graphics graphics, int i, int j, int k, int m,
			int n) {
		// Only frames 1 to 5 are drawn; any other value returns 1 without drawing.
		if ((i < 1) || (i >= 6)) {
			return 1;
		}
		int i1 = fightScene.roundImages[10].getWidth() / 6;
		int j1 = fightScene.roundImages[10].getHeight();
		int k1 = graphics.getClipX();
		int l1 = graphics.getClipY();
		int i2 = graphics.getClipWidth();
		int j2 = graphics.getClipHeight();
		int k2 = j;
		int l2 = k;

		// Honours the MIDP anchor bits: HCENTER (1) moves left by half a frame, RIGHT (8) by a
		// whole one, VCENTER (2) up by half the height and BOTTOM (32) by all of it.
		if ((m & 0x1) > 0) {
			k2 = j - i1 / 2;
		} else if ((m & 0x8) > 0) {
			k2 = j - i1;
		}
		if ((m & 0x2) > 0) {
			l2 = k - j1 / 2;
		} else if ((m & 0x20) > 0) {
			l2 = k - j1;
		}
		graphics.setClip(k2, l2, i1, j1);
		graphics.drawImage(fightScene.roundImages[10], k2 - i1
				* i, l2, 0);

		graphics.setClip(k1, l1, i2, j2);
		return i1;
	}

	/**
	 * Tick of the selection screen: once the overlay passes half the width of menuImages[4], the
	 * highlighted fighter is recorded; for a 74-pixel image the overlay grows 1, 4, ... 40 and
	 * commits on the 13th frame.
	 */
	private void updateHitEffect() {
		frameCounter += 1;
		if (hitTimer > 0) {
			hitTimer += 3;
		}
		if (hitTimer > menuImages[4].getWidth() / 2) {
			hitTimer = 0;
			playerChoices[playerIndex] = cursor;
			switch (mode) {
			case 0:
				savedFighter = cursor;
				state = 7;
				break;
			case 2:
				if (playerIndex == 0) {
					playerIndex += 1;

				} else if (cursor != playerChoices[0]) {
					playerIndex += 1;
					if (playerIndex >= playerChoices.length) {
						pickOpponents();
						state = -5;
						// Setting the overlay just past its limit keeps it fully drawn until the
						// fight screen takes over.
						hitTimer = (menuImages[4].getWidth() / 2 + 2);
					}

				}

				break;
			default:
				break;
			}

		}
	}

	/**
	 * Shared paint of the selection screen (6) and the rival roulette (7): the animated fighter,
	 * its name and description, and an info panel below.
	 */
	private void paintFightRound(Graphics graphics) {
		graphics.drawImage(background, 0, 0, 20);

		if (prevState == 6) {
			cursorSprite.drawFrame(3, graphics, 10 + frameCounter / 2 % 2
					* 5, centerY, 20);
			cursorSprite.drawFrame(2, graphics, screenWidth - 10 - frameCounter
					/ 2 % 2 * 5, centerY, 24);
			drawLabel(graphics, 0, "Select fighter", centerX, 5, 17,
					0, false);
			if (mode == 0) {
				drawLabel(graphics, 0, playerName, centerX, 30, 17, 0,
						false);
			}
		} else {
			drawLabel(graphics, 0, "Waiting Rival", centerX, 2, 17, 0,
					false);
		}

		int currentSprite = cursor;
		// On the roulette the fighter shown is the ladder's last index once stage reaches the end,
		// the fixed next opponent moveList[stage] after the roulette, and otherwise
		// moveList[moveIndex].
		switch (mode) {
		case 0:
			if (prevState == 6) {
				currentSprite = cursor;

			} else if (stage >= stepFour.stageLevelTable[round].length - 1) {
				currentSprite = stepFour.stageLevelTable[round].length - 1;

			} else if (moveIndex > stepFour.stageLevelTable[round].length - 2) {
				currentSprite = moveList[stage];

			} else {
				currentSprite = moveList[moveIndex];
			}
			break;
		case 2:
			currentSprite = cursor;
			break;
		default:
			break;
		}
		if ((currentSprite > -1) && (currentSprite < spriteArray.length)
				&& (spriteArray[currentSprite] != null)) {
			if (frameCounter % 3 == 0) {
				spriteArray[currentSprite].advanceFrame();
			}
			spriteArray[currentSprite].draw(graphics, centerX,
					screenHeight - 100, 33);
		}
		if (mode == 2) {
			if (playerIndex < 1) {
				drawLabel(graphics, 0, "Player 1", centerX, 30, 17, 0,
						false);
			} else {
				drawLabel(graphics, 0, "Player 2", centerX, 30, 17, 0,
						false);
			}

		}

		// During the second pick of mode 2, the first player's fighter is marked with cell 0 of
		// menuImages[4].
		if ((currentSprite == playerChoices[0]) && (playerIndex > 0)
				&& (mode == 2)) {
			drawClippedImage(graphics, menuImages[4], 0, 37, centerX - 18,
					screenHeight - 100 - 38);
		}

		if ((prevState != 6) && (mode == 0)) {
			int j = 0;
			// Cell 1 marks an opponent whose ladder position is before stage.
			if ((moveIndex < stage)
					&& (stage < stepFour.stageLevelTable[round].length - 1)) {
				j = 1;
			}
			if (j != 0) {
				drawClippedImage(graphics, menuImages[4], 1, 37,
						centerX - 18, screenHeight - 100 - 38);
			}

		}

		int k = 0;
		int l = 0;
		// The confirmation overlay is revealed left to right, hitTimer pixels wide, at most 37.
		if (hitTimer > 0) {
			l = hitTimer;
			if (l > 37) {
				l = 37;
			}

			graphics.setClip(centerX - 18, screenHeight - 100 - 38,
					l, 38);
			graphics.drawImage(menuImages[4], centerX - 18, screenHeight
					- 100 - 38, 0);
		}
		// The panel sits at y screenHeight-90 = 118; the portrait frame and fighter name follow
		// inside it.
		k = 18;
		l = screenHeight - 90;
		drawHealthBar(graphics, k, l, screenWidth - 22,
				60);
		int i1 = 4;
		int j1 = l + 15;
		int k1 = 5;
		int l1 = 5;

		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(menuImages[2], i1, j1, 0);
		fighterSprite.drawFrame(currentSprite, graphics, i1 + k1, j1
				+ l1, 0);

		int i2 = 29;
		int j2 = 4;
		int k2 = screenWidth - 51;
		int l2 = 62;
		int i3 = drawLabel(graphics, 16777215,
				GameText.CHARACTER_NAMES[currentSprite], k + i2, l + j2,
				0, 0, false) + 10;
		if (nullSprite != null) {
			nullSprite.drawFrame(currentSprite, graphics, k + i2 + i3, l + j2
					- 2, 0);
		}
		selection = 0;
		textBox.setPos(k + i2 + k2 - 40, l + j2 + l2 + 15);
		if (prevState == 6) {
			textBox.setText(GameText.CHARACTER_DESCRIPTIONS[currentSprite]);

		} else {
			textBox.setText(stepFour.stageFighterNames[round][currentSprite]);

		}
		textBox.setFont(Font.getFont(64, 0, 8));
		textBox.draw(graphics, k + i2, l + 18, 16777215, 0);

		if (prevState == 6) {
			drawSoftKey(graphics, "Select", 1);
			drawSoftKey(graphics, "Back", 2);
		}
	}

	/**
	 * Keys are ignored while a confirmation overlay is growing.
	 */
	private void onSelectKey(int i) {
		if (hitTimer > 0) {
			return;
		}

		switch (i) {
		// Back returns to the mode list with the cursor on item 0 for mode 0 and on item 2 for
		// modes 1 to 3.
		case 3:
			switch (mode) {
			case 0:
				subMenu = 3;
				cursor = 0;
				break;
			case 1:
			case 2:
			case 3:
				subMenu = 3;
				cursor = 2;
				break;
			default:
				break;
			}
			state = -4;
			break;
		case 4:
		case 14:
			// Left wraps to 7 in mode 0; in mode 2 it wraps to 6 when difficulty is below 2 and to
			// 7 otherwise.
			cursor = (byte) (cursor - 1);
			if (cursor < 0) {
				switch (mode) {
				case 0:
					cursor = 7;
					break;
				case 2:
					if (difficulty < 2) {
						cursor = 6;
						break;
					}
					cursor = 7;
					break;
				default:
					break;
				}
			}
			break;
		case 5:
		case 7:
		case 15:
			if (mode == 0) {
				// Locked fighters need enough career progress
				if (cursor == 5) {
					if (progress < 1) {
						return;
					}
				} else if (cursor == 6) {
					if (progress < 2) {
						return;
					}
				} else if (cursor == 7 && progress < 3) {
					return;
				}

				// Confirming in mode 0 restarts the career: the first opponent order is a shuffle
				// of 0 to 4, since round is 0.
				round = 0;
				moveIndex = 0;
				stage = 0;
				playerChoices[0] = cursor;

				savedFighter = playerChoices[0];
				moveList = new byte[stepFour.stageLevelTable[round].length - 1];

				moveList[0] = savedFighter;
				if (round == 0) {
					moveList = null;
					moveList = new byte[5];
					int[] arrayOfInt = shuffleIndices(5);
					for (int n = 0; n < 5; n++) {
						moveList[n] = ((byte) arrayOfInt[n]);
					}

				} else if (round == 1) {
					moveList = null;
					moveList = new byte[6];
					int[] arrayOfInt = shuffleIndices(6);
					for (int n = 0; n < 6; n++) {
						moveList[n] = ((byte) arrayOfInt[n]);
					}

				} else if (round == 2) {
					moveList = null;
					moveList = new byte[7];
					int[] arrayOfInt = shuffleIndices(7);
					for (int n = 0; n < 7; n++) {
						moveList[n] = ((byte) arrayOfInt[n]);
					}

				}
			}
			// Starts the overlay that updateHitEffect grows before committing the pick.
			hitTimer = 1;
			break;
		case 6:
		case 16:
			cursor = (byte) (cursor + 1);
			switch (mode) {
			case 0:
				if (cursor > 7) {
					cursor = 0;
				}
				return;
			case 2:
				if (difficulty < 2) {
					if (cursor > 6) {
						cursor = 0;
					}
					return;
				}
				if (cursor > 7) {
					cursor = 0;
				}
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Entry of screens 6 and 7: mode 2 gets fighters 5 to 7 in normal images; mode 0 outside
	 * gameType 3 and 4 gets them recoloured where progress has not unlocked them.
	 */
	private void loadFighterSprites() {
		if (mode == 2) {
			hitTimer = 0;
			playerIndex = 0;

			loadedImages[5] = null;
			loadedImages[5] = imageLoader.loadImage(stepFour.spriteNames[5]);
			loadedImages[6] = null;
			loadedImages[6] = imageLoader.loadImage(stepFour.spriteNames[6]);
			loadedImages[7] = null;
			loadedImages[7] = imageLoader.loadImage(stepFour.spriteNames[7]);

			spriteArray[5] = null;
			spriteArray[5] = new ImageFont(loadedImages[5],
					stepFour.spriteFrameCounts[5]);
			spriteArray[6] = null;
			spriteArray[6] = new ImageFont(loadedImages[6],
					stepFour.spriteFrameCounts[6]);
			spriteArray[7] = null;
			spriteArray[7] = new ImageFont(loadedImages[7],
					stepFour.spriteFrameCounts[7]);
		} else if ((mode == 0) && (gameType != 3) && (gameType != 4)) {
			// progress 0 recolours all three, 1 leaves fighter 5 normal, 2 fighters 5 and 6, and 3
			// none.
			if (progress == 0) {
				loadedImages[5] = null;

				loadedImages[5] = imageLoader.loadRecoloredImage(
						stepFour.spriteNames[5], stepFour.spriteNames[5]);
				loadedImages[6] = null;

				loadedImages[6] = imageLoader.loadRecoloredImage(
						stepFour.spriteNames[6], stepFour.spriteNames[6]);
				loadedImages[7] = null;

				loadedImages[7] = imageLoader.loadRecoloredImage(
						stepFour.spriteNames[7], stepFour.spriteNames[7]);

			} else if (progress == 1) {
				loadedImages[5] = null;

				loadedImages[5] = imageLoader.loadImage(stepFour.spriteNames[5]);
				loadedImages[6] = null;

				loadedImages[6] = imageLoader.loadRecoloredImage(
						stepFour.spriteNames[6], stepFour.spriteNames[6]);
				loadedImages[7] = null;

				loadedImages[7] = imageLoader.loadRecoloredImage(
						stepFour.spriteNames[7], stepFour.spriteNames[7]);

			} else if (progress == 2) {
				loadedImages[5] = null;

				loadedImages[5] = imageLoader.loadImage(stepFour.spriteNames[5]);
				loadedImages[6] = null;

				loadedImages[6] = imageLoader.loadImage(stepFour.spriteNames[6]);
				loadedImages[7] = null;

				loadedImages[7] = imageLoader.loadRecoloredImage(
						stepFour.spriteNames[7], stepFour.spriteNames[7]);

			} else if (progress == 3) {
				loadedImages[5] = null;

				loadedImages[5] = imageLoader.loadImage(stepFour.spriteNames[5]);
				loadedImages[6] = null;

				loadedImages[6] = imageLoader.loadImage(stepFour.spriteNames[6]);
				loadedImages[7] = null;

				loadedImages[7] = imageLoader.loadImage(stepFour.spriteNames[7]);
			}

			spriteArray[5] = null;
			spriteArray[5] = new ImageFont(loadedImages[5],
					stepFour.spriteFrameCounts[5]);
			spriteArray[6] = null;
			spriteArray[6] = new ImageFont(loadedImages[6],
					stepFour.spriteFrameCounts[6]);
			spriteArray[7] = null;
			spriteArray[7] = new ImageFont(loadedImages[7],
					stepFour.spriteFrameCounts[7]);
		}
		// The portrait strip of 13 frames is loaded once and kept until releaseLevelAssets frees
		// it.
		if (portraitImage == null) {
			portraitImage = imageLoader.loadImage(stepFour.uiImageNames[1]);
			if (nullSprite == null) {
				nullSprite = new ImageFont(portraitImage, 13);
			}
		}
	}

	private void resetSelection() {
		frameCounter = 0;
		hitTimer = 0;
		moveIndex = 0;
		cursor = 0;
	}

	/**
	 * Tick of the rival roulette: every 11 frames moveIndex steps on; after the last step the
	 * overlay grows by 3 and the fight starts at 37, against moveList[stage] or, at the ladder's
	 * end, against the stageLevelTable entry for stage.
	 */
	private void updateWinPause() {
		frameCounter += 1;
		if (frameCounter > 10) {
			// With a ladder row of length 6, moveIndex steps 0 to 4 and the overlay starts once it
			// reaches 5.
			if (moveIndex > stepFour.stageLevelTable[round].length - 2) {
				if (hitTimer < 1) {
					hitTimer = 1;
				} else {
					hitTimer += 3;
					if (hitTimer >= 37) {
						state = -5;

						pendingChoices[0] = moveList[stage];

					}

				}

			} else if (stage >= stepFour.stageLevelTable[round].length - 1) {
				hitTimer += 3;
				if (hitTimer >= 37) {
					pendingChoices[0] = stepFour.stageLevelTable[round][stage];

					state = -5;
				}
			} else {
				moveIndex += 1;
				frameCounter = 0;
			}

		}
	}

	/**
	 * With two different picks, the second player's fighter becomes the first opponent and the
	 * second is drawn from 0 to 6 until it matches neither pick; with equal picks two distinct
	 * random opponents are drawn.
	 */
	public void pickOpponents() {
		if (playerChoices[0] != playerChoices[1]) {
			pendingChoices[0] = playerChoices[1];

			pendingChoices[1] = ((byte) randomInt(7));
			while ((pendingChoices[1] == playerChoices[0])
					|| (pendingChoices[1] == playerChoices[1])) {
				pendingChoices[1] = ((byte) randomInt(7));
			}
		} else {
			pendingChoices[0] = ((byte) randomInt(7));

			pendingChoices[1] = ((byte) randomInt(7));
			while (pendingChoices[0] == pendingChoices[1]) {
				pendingChoices[1] = ((byte) randomInt(7));
			}
		}
	}

	/**
	 * Draws a framed panel: an inner fill inset by 4 and 5 pixels, a 3-pixel band around it, a
	 * second band 3 pixels further out, a 1-pixel white outline and corner pieces;
	 * drawHealthBar(10, 15, 156, 154) fills a 148-pixel-wide rectangle at (14, 20).
	 */
	public void drawHealthBar(Graphics graphics, int x, int y, int w, int h) {
		int xPos = x + 4;
		int yPos = y + 5;
		int width = w - 4 * 2;
		int extra = 3;
		int lineT = 3;
		int colorDark = 43415;
		int colorMid = 43415;
		int colorLight = 24698;
		int colorW = 16777215;

		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(colorDark);
		graphics.fillRect(xPos, yPos, width, h);
		// Each corner frame is anchored outward, so it sits just outside its corner of the fill.
		buttonSprite.drawFrame(0, graphics, xPos, yPos, 40);
		buttonSprite.drawFrame(1, graphics, xPos + width, yPos, 36);
		buttonSprite.drawFrame(2, graphics, xPos, yPos + h, 24);
		buttonSprite.drawFrame(3, graphics, xPos + width, yPos + h, 20);

		graphics.setColor(colorMid);
		graphics.fillRect(xPos, yPos - lineT, width, lineT);

		graphics.fillRect(xPos - lineT, yPos, lineT, h);

		graphics.fillRect(xPos + width, yPos, lineT, h);

		graphics.fillRect(xPos, yPos + h, width, lineT);

		// Outer layer
		graphics.setColor(colorLight);
		graphics.fillRect(xPos, yPos - lineT - extra, width, lineT);

		graphics.fillRect(xPos - lineT - extra, yPos, lineT, h);

		graphics.fillRect(xPos + width + extra, yPos, lineT, h);

		graphics.fillRect(xPos, yPos + h + extra, width, lineT);

		// White outline
		graphics.setColor(colorW);
		graphics.fillRect(xPos, yPos - lineT - extra - 1, width, 1);

		graphics.fillRect(xPos - lineT - extra - 1, yPos, 1, h);

		graphics.fillRect(xPos + width + lineT + extra, yPos, 1, h);

		graphics.fillRect(xPos, yPos + h + lineT + extra, width, 1);

	}

	/**
	 * Keys are ignored while a dissolve runs.
	 */
	private void onFightKey(int i) {
		if (fadeLevel >= -11) {
			return;
		}
		int lastItem = 1;
		switch (subMenu) {
		case 0:
			// Both branches of the sfxDefault test give the same list length, so only inFight
			// decides the main-list size.
			lastItem = (inFight ? stepFour.battleMenu.length
					: sfxDefault == 0 ? GameText.MAIN_MENU_ITEMS.length
							: GameText.MAIN_MENU_ITEMS.length) - 1;
			break;
		case 3:
			lastItem = GameText.GAME_MODE_NAMES.length - 1;
			break;
		case 5:
			lastItem = GameText.CONTINUE_OPTIONS.length - 1;
			break;
		default:
			break;
		}
		switch (i) {
		case 2:
		case 12:
			if (cursor > 0) {
				cursor = (byte) (cursor - 1);
				break;
			}
			cursor = (byte) lastItem;
			break;
		case 3:
			// Back in the battle menu resumes the fight; from the mode list it returns to the main
			// list with the cursor on item 1-sfxDefault.
			switch (subMenu) {
			case 0:
				if (inFight) {
					state = -5;
				}
				break;
			case 3:
				subMenu = 0;
				cursor = (byte) (1 - sfxDefault);
				break;
			case 4:
				subMenu = 3;
				cursor = mode;
				break;
			case 5:
				subMenu = 3;
				cursor = mode;
				break;
			default:
				break;
			}
			break;
		case 5:
		case 7:
		case 15:
			if (subMenu == 0) {
				if (inFight) {
					// Battle menu items: resume, volume, help, back to the main menu and exit, the
					// last two through the quit dialog.
					switch (cursor) {
					case 0:
						state = -5;
						break;
					case 1:
						state = 3;
						break;
					case 2:
						returnState = prevState;
						state = 2;
						break;
					case 3:
						returnState = prevState;
						state = -6;
						fightChoice = 0;
						break;
					case 4:
						returnState = prevState;
						state = -6;
						fightChoice = 1;
						break;
					default:
						break;
					}
					break;
				}
				// With sfxDefault 1, main items 0 to 5 lead to the mode list, the high scores,
				// volume, help, about and the exit dialog.
				switch (cursor + sfxDefault) {
				case 0:
					cursor = 4;
					break;
				case 1:
					subMenu = 3;
					cursor = 0;
					break;
				case 2:
					state = 4;
					break;
				case 3:
					state = 3;
					break;
				case 4:
					returnState = prevState;
					state = 2;
					break;
				case 5:
					returnState = prevState;
					state = 1;
					break;
				case 6:
					returnState = prevState;
					fightChoice = 1;
					state = -6;
					break;
				default:
					break;
				}
				break;
			}
			if (subMenu == 3) {
				mode = cursor;
				state = 9;
				break;
			}
			// Continue: with a saved ladder the fight resumes against the next opponent, or the
			// last index once stage is past the ladder; without one the ladder is cleared and
			// saved and the mode list returns.
			if (subMenu == 5) {
				if (cursor == 0) {
					if (moveList != null) {
						playerChoices[0] = savedFighter;
						if (stage > stepFour.stageLevelTable[round].length - 2) {
							pendingChoices[0] = (byte) (stepFour.stageLevelTable[round].length - 1);
						} else {
							pendingChoices[0] = moveList[stage];
						}
						state = -5;
						break;
					}
					stage = 0;
					moveList = null;
					writeSaveData();
					cursor = 0;
					subMenu = 3;
					state = -4;
					break;
				}
				// Any other continue option clears and saves the ladder and opens name entry for a
				// new career.
				stage = 0;
				moveList = null;
				writeSaveData();
				cursor = 0;
				state = -11;
			}
			break;
		case 8:
		case 18:
			if (cursor < lastItem) {
				cursor = (byte) (cursor + 1);
				break;
			}
			cursor = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Keys of the mode description screen: left and right turn pages with wrap-around; textBox
	 * must hold at least one page.
	 */
	private void onOptionKey(int i) {
		switch (i) {
		case 3:
			state = -4;
			break;
		case 4:
		case 14:
			// Adding pageCount-1 steps back without a negative remainder: with 3 pages, 0 becomes
			// 2.
			selection = (byte) ((selection + (textBox.pageCount() - 1)) % textBox.pageCount());
			break;
		case 5:
		case 7:
		case 15:
			// The cursor still holds the mode picked on the mode list: 0 continues or starts a
			// career, 1 and 3 start a fight between a random fighter and a different random
			// opponent, 2 opens the two-player pick.
			switch (cursor) {
			case 0:
				if (moveList != null) {
					cursor = 0;
					subMenu = 5;
					state = -4;
					break;
				}
				state = -11;
				break;
			case 1:
				playerChoices[0] = (byte) randomInt(7);
				pendingChoices[0] = (byte) randomInt(7);
				while (pendingChoices[0] == playerChoices[0]) {
					pendingChoices[0] = (byte) randomInt(7);
				}
				state = -5;
				break;
			case 2:
				playerIndex = 0;
				state = 6;
				subMenu = 0;
				cursor = 0;
				break;
			case 3:
				playerChoices[0] = (byte) randomInt(7);
				pendingChoices[0] = (byte) randomInt(7);
				while (pendingChoices[0] == playerChoices[0]) {
					pendingChoices[0] = (byte) randomInt(7);
				}
				state = -5;
				break;
			default:
				break;
			}
			break;
		case 6:
		case 16:
			selection = (byte) ((selection + 1) % textBox.pageCount());
			break;
		default:
			break;
		}
	}

	private void initMode() {
		selection = 0;
		textBox.setPos(screenWidth - 30, screenHeight - 54 - 10);
		textBox.setText(GameText.MODE_DESCRIPTIONS[mode]);
		textBox.setFont(Font.getFont(64, 0, 8));
	}

	private void paintModeInfo(Graphics graphics) {
		paintBackground(graphics);
		drawHealthBar(graphics, 10, 15, screenWidth - 20, screenHeight - 54);
		textBox.draw(graphics, 15, 25, 16777215, selection);
		if (textBox.pageCount() > 1) {
			cursorSprite.drawFrame(3, graphics, centerX, screenHeight - 30, 40);
			cursorSprite.drawFrame(2, graphics, centerX, screenHeight - 30, 36);
		}
		drawSoftKey(graphics, "Select", 1);
		drawSoftKey(graphics, "Back", 2);
	}

	/**
	 * Back returns to the mode list on the current mode; confirm starts the fight.
	 */
	private void onFightOption(int i) {
		switch (i) {
		case 3:
			state = -4;
			subMenu = 3;
			cursor = mode;
			break;
		case 5:
		case 15:
			state = -5;
			subMenu = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * The timer is advanced here, in paint, since this screen has no tick step.
	 */
	private void paintVolume(Graphics graphics) {
		frameCounter += 1;
		if (frameCounter > 60000) {
			frameCounter = 1;
		}
		if (inFight) {
			if (fightScene != null) {
				fightScene.drawBattle(graphics);
			}
		} else {
			paintFightRoundBase(graphics);
		}
		drawLabelNoWrap(graphics, 16777215, "volume", centerX, screenHeight >> 2, 33, 1);
		graphics.setColor(195, 73, 56);
		int baseY = centerY + 10;
		// For 176x208: barStep 88/5+5 = 22, stepHeight 104/7/2-1 = 6, startX (176-128)>>1 = 24.
		int barStep = (screenWidth >> 1) / 5 + 5;
		int stepHeight = (screenHeight >> 1) / 7 / 2 - 1;
		int startX = screenWidth - ((barStep + 4) * 5 - 2) >> 1;
		for (int i = 0; i < 5; i++) {
			if (i < volume) {
				drawClippedImage(graphics, uiImages[5], 0, 9, startX + 10 + i * barStep, baseY - 4);
				// Bars 0 to 4 stack 1, 2, 4, 5 and 7 middle pieces, 4 pixels apart, between the
				// base piece and the top piece.
				byte[] heights = { 1, 1, 1, 1, 1 };
				if (i == 0) {
					heights[i] = 1;
				} else if (i == 1) {
					heights[i] = 2;
				} else if (i == 2) {
					heights[i] = 4;
				} else if (i == 3) {
					heights[i] = 5;
				} else if (i == 4) {
					heights[i] = 7;
				}
				for (byte b = 1; b <= heights[i]; b++) {
					drawClippedImage(graphics, uiImages[5], 2, 9, startX + 10 + i * barStep, baseY - 4 - b * 4);
				}
				drawClippedImage(graphics, uiImages[5], 1, 9, startX + 10 + i * barStep, baseY - 8 - heights[i] * 4);
			}
			graphics.drawLine(startX + 9 + i * barStep, baseY + 1, startX + 20 + i * barStep, baseY + 1);
			graphics.drawLine(startX + 20 + i * barStep, baseY - (i + 2) * stepHeight - 1, startX + 20 + i * barStep,
					baseY + 1);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		cursorSprite.drawFrame(3, graphics, 10 + frameCounter / 3 % 2 * 3, centerY, 0);
		cursorSprite.drawFrame(2, graphics, screenWidth - 10 - frameCounter / 3 % 2 * 3, centerY, 24);
		drawSoftKey(graphics, "Back", 2);
	}

	/**
	 * Left and right keep volume within 0 to 5.
	 */
	private void onVolumeKey(int i) {
		switch (i) {
		// Back sets soundOn from the volume and applies it at once only in a fight; outside one,
		// setting introDone lets the menu's second tick apply it.
		case 3:
			if (volume > 0) {
				soundOn = true;
			} else {
				soundOn = false;
			}
			if (inFight) {
				soundPlayer.setVolume(volume);
			}
			state = -4;
			introDone = true;
			break;
		case 4:
		case 14:
			if (volume > 0) {
				volume--;
			}
			break;
		case 6:
		case 16:
			if (volume < 5) {
				volume++;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the "-ver-" marker in the text with the MIDlet-Version application property.
	 */
	private void initAbout() {
		selection = 0;
		textBox.setPos(screenWidth - 20, screenHeight - 54 - 10);
		String version = MidMain.instance.getAppProperty("MIDlet-Version");
		String text = "-|-ABOUT/n/nVersion: -ver-/nInformation and /nSupport/nExample Games/nCo.,Ltd/nCopyright/n( 2007 EXAMPLE GAMES/n";
		int index = text.indexOf("-ver-");
		String head = text.substring(0, index);
		String tail = text.substring(index + "-ver-".length());
		String about = head + version + tail;
		textBox.setText(about);
		textBox.setFont(Font.getFont(64, 0, 8));
	}

	private void paintAbout(Graphics graphics) {
		frameCounter += 1;
		if (frameCounter > 60000) {
			frameCounter = 0;
		}
		graphics.drawImage(background, 0, 0, 0);
		drawHealthBar(graphics, 10, 15, screenWidth - 20, screenHeight - 54);
		// Uses drawPage rather than draw, with the same page index that onCreditsKey turns.
		textBox.drawPage(graphics, 10, 25, 16777215, selection);
		if (textBox.pageCount() > 1) {
			cursorSprite.drawFrame(3, graphics, centerX, screenHeight - 30, 40);
			cursorSprite.drawFrame(2, graphics, centerX, screenHeight - 30, 36);
		}
		drawSoftKey(graphics, "Back", 2);
	}

	/**
	 * Help text paged by onHelpKey, set in a large block of the markup that TextBox reads.
	 */
	private void initHowToPlay() {
		selection = 0;
		textBox.setPos(screenWidth - 11, screenHeight - 58);
		textBox.setText("-|-howtoplay/n/n2/up: use items/n4/left: dodge left/n5/ok key: punch/n6/right: dodge right/n8/down: Block/n0: hard punch/n/p-|-gamemode/n/ncareer mode/nBelt:/nPlayer choose one role./nAfter player knocked down all opponents,will win golden belt [different fighter has different property attribute]./pQuick Play:/nPlayer choose one role./nAfter player knocked down each opponent,will be asked if go on game or quit to be back to previous menu./n/pTeam Battle:/nPlayer choose two roles as a team to defeat opponent team./n/pRock, Paper, Scissors:/nPlayer will be given one role by random to fight against opponent in a finger-guessing game./nThe winner of RPS [Rock/nPaper, Scissors] game gets right to punch opponent./n");
		textBox.setFont(Font.getFont(64, 0, 8));
	}

	private void paintHowToPlay(Graphics graphics) {
		frameCounter += 1;
		if (frameCounter > 60000) {
			frameCounter = 0;
		}
		// Reached from the battle menu, help keeps the battle behind it.
		if (inFight) {
			if (fightScene != null) {
				fightScene.drawBattle(graphics);
			} else {
				graphics.drawImage(background, 0, 0, 0);
			}
		} else {
			graphics.drawImage(background, 0, 0, 0);
		}
		drawHealthBar(graphics, 5, 20, screenWidth - 10, screenHeight - 58);
		textBox.draw(graphics, 9, 25, 16777215, selection);
		if (textBox.pageCount() > 1) {
			cursorSprite.drawFrame(3, graphics, centerX, screenHeight - 30, 40);
			cursorSprite.drawFrame(2, graphics, centerX, screenHeight - 30, 36);
		}
		drawSoftKey(graphics, "Back", 2);
	}

	/**
	 * Same paging as onOptionKey, without a confirm action.
	 */
	private void onCreditsKey(int i) {
		switch (i) {
		case 3:
			state = -4;
			break;
		case 4:
		case 14:
			selection = (byte) ((selection + (textBox.pageCount() - 1)) % textBox.pageCount());
			break;
		case 6:
		case 16:
			selection = (byte) ((selection + 1) % textBox.pageCount());
			break;
		default:
			break;
		}
	}

	private void onHelpKey(int i) {
		switch (i) {
		case 3:
			state = -4;
			break;
		case 4:
		case 14:
			selection = (byte) ((selection + (textBox.pageCount() - 1)) % textBox.pageCount());
			break;
		case 6:
		case 16:
			selection = (byte) ((selection + 1) % textBox.pageCount());
			break;
		default:
			break;
		}
	}

	/**
	 * Entry of the fight screen: when already in a fight (returning from a menu) only the cursor
	 * and subMenu are reset and the scene is kept.
	 */
	private void startFight() {
		cursor = 0;
		subMenu = 0;
		if (inFight) {
			return;
		}
		// Menu and selection assets are freed for the fight unless gameType is 3 or 4.
		if (gameType != 3 && gameType != 4) {
			releaseLevelAssets();
		}
		inFight = true;
		if (fightScene == null) {
			fightScene = new BattleScreen(this);
		} else {
			// A kept scene is restarted by setting its state to 53 with a prevState of -1, so the
			// two differ.
			fightScene.prevState = -1;
			fightScene.state = 53;
		}
	}

	/**
	 * The cursor starts on No, since paintMainMenu highlights item 1.
	 */
	public void showQuitPrompt() {
		String prompt = "exit game?";
		if (fightChoice == 0) {
			prompt = "back to main menu?";
		} else if (fightChoice == 1) {
			prompt = "exit game?";
		}
		textBox.setText(prompt);
		cursor = 1;
	}

	/**
	 * Up/down toggle Yes and No; back or No return to returnState.
	 */
	public void onDialogKey(int i) {
		switch (i) {
		case 2:
		case 8:
		case 12:
		case 18:
			cursor = (byte) (cursor + 1);
			if (cursor > 1) {
				cursor = 0;
			}
			break;
		case 3:
			state = returnState;
			break;
		case 5:
		case 7:
		case 15:
			if (cursor == 0) {
				if (inFight) {
					// In a fight, choice 0 ends it and reloads to the main menu, choice 1 saves
					// and exits; outside a fight Yes saves and exits.
					if (fightChoice == 0) {
						inFight = false;
						gameType = 0;
						state = -3;
						break;
					}
					if (fightChoice == 1) {
						gameType = 0;
						writeSaveData();
						state = -7;
					}
					break;
				}
				writeSaveData();
				state = -7;
				break;
			}
			state = returnState;
			break;
		default:
			break;
		}
	}

	/**
	 * Entry of the exit screen; its tick calls quitGame on the same pass.
	 */
	private void initEnding() {
		frameCounter = 0;
		textBox.setPos(screenWidth - 32, screenHeight - 32);
		textBox.setText("Thank you.");
		textBox.setFont(Font.getFont(64, 0, 8));
	}

	/**
	 * Frees everything, stops the loop so run returns, and asks the MIDlet to destroy itself.
	 */
	private void quitGame() {
		releaseAll();
		stopLoop();
		MidMain.instance.destroyApp(false);
	}

	/**
	 * Eight rows 16 pixels apart from y 53: rank, name 50 pixels to the right and score near the
	 * right edge.
	 */
	private void paintHighScore(Graphics graphics) {
		graphics.drawImage(background, 0, 0, 0);
		drawHealthBar(graphics, 20, 20, screenWidth - 40, screenHeight - 53);
		int titleOffset = 3;
		int rowHeight = 16;
		int leftMargin = 15;
		int rightMargin = 15;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		drawLabelNoWrap(graphics, 16777215, "High Score", centerX, 20 + titleOffset, 17, 1);
		for (int i = 0; i < 8; i++) {
			drawLabel(graphics, 16777215, (i + 1) + "", 20 + leftMargin, 45 + i * rowHeight + 8,
					33, 0, false);
			drawLabel(graphics, 16777215, nameList[i], 20 + leftMargin + 50, 45 + i * rowHeight + 8, 33, 0, false);
			drawLabel(graphics, 16777215, scoreList[i] + "", screenWidth - 20 - rightMargin - 10,
					45 + i * rowHeight + 8, 33, 0, false);
		}
		drawSoftKey(graphics, "Back", 2);
	}

	private void onScoreKey(int i) {
		switch (i) {
		case 3:
			state = -4;
			break;
		default:
			break;
		}
	}

	/**
	 * Finds the first rank with a lower score and does nothing if there is none; lastSlot keeps
	 * the rank found by the previous placing call.
	 */
	public void addHighScore(int score) {
		int slot = -1;
		lastSlot = scoreSlot;
		for (int i = 0; i < scoreList.length; i++) {
			if (scoreList[i] < score) {
				slot = i;
				scoreSlot = (byte) slot;
				break;
			}
		}
		if (slot >= 0) {
			// At the start of a career (stage 0, gameType 0) the score replaces the bottom entry;
			// otherwise it overwrites the entry at lastSlot, then the table is sorted again.
			if (stage == 0 && gameType == 0) {
				scoreList[7] = score;
				nameList[7] = playerName;
				sortScores(scoreList, nameList, 8);
			} else {
				scoreList[lastSlot] = score;
				nameList[lastSlot] = playerName;
				sortScores(scoreList, nameList, 8);
			}
		}
	}

	// Insertion sort, highest score first
	void sortScores(int[] scores, String[] names, int count) {
		for (int i = 1; i < count; i++) {
			for (int j = i; j > 0 && scores[j] > scores[j - 1]; j--) {
				swapScores(scores, names, j, j - 1);
			}
		}
	}

	void swapScores(int[] scores, String[] names, int first, int second) {
		int score = scores[first];
		String name = names[first];
		scores[first] = scores[second];
		names[first] = names[second];
		scores[second] = score;
		names[second] = name;
	}

	/**
	 * Returns 0 to max-1 for positive max from the remainder's magnitude, for example -17 % 7 = -3
	 * gives 3; gives 0 for max 0 or before initSplash creates the Random.
	 */
	static int randomInt(int max) {
		if (max != 0 && random != null) {
			return Math.abs(random.nextInt() % max);
		}
		return 0;
	}

	/**
	 * Only the icon is drawn: KeyMapper.softKeySide picks the side, and each branch shifts
	 * uiImages[0] so a different 14-pixel cell falls inside the clip.
	 */
	public void drawSoftKey(Graphics graphics, String s, int side) {
		int y = screenHeight - 2;
		int iconWidth = 14;
		int height = uiImages[0].getHeight();
		if (KeyMapper.softKeySide(side) == 1) {
			int anchor = 40;
			int x = screenWidth - 2;
			graphics.setClip(x - iconWidth, y - height, iconWidth, height);
			graphics.drawImage(uiImages[0], x + iconWidth + iconWidth, y, anchor);
		} else if (s.compareTo("Menu") == 0) {
			int anchor = 36;
			int x = 2;
			graphics.setClip(x, y - height, iconWidth, height);
			graphics.drawImage(uiImages[0], x - iconWidth * 2, y, anchor);
		} else {
			int anchor = 36;
			int x = 2;
			graphics.setClip(x, y - height, iconWidth, height);
			graphics.drawImage(uiImages[0], x, y, anchor);
		}
	}

	/**
	 * Text goes through fontRenderer.drawString with its style; color and battleFont are not
	 * passed on, and the return value is the drawn width.
	 */
	public int drawLabel(Graphics graphics, int color, String s, int x, int y, int anchor, int style,
			boolean battleFont) {
		return fontRenderer.drawString(graphics, s, x, y, anchor, style);
	}

	public void paintFade(Graphics graphics) {
		drawDissolve(graphics);
	}

	// Dissolve transition: black tiles appear or vanish in a random order
	public void drawDissolve(Graphics graphics) {
		// Values outside -11 to 12 draw nothing.
		int level = fadeLevel;
		if (level <= 12 && level >= -11) {
			int tile = 22;
			int columns = screenWidth / tile;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0);
			// Marks all 80 tiles free, deals them at random into the groups, 8 per group, and
			// marks them all visible again; all 80 are dealt by the end of the tenth group.
			if (level == 12) {
				for (int i = 0; i < pixelMask.length; i++) {
					pixelMask[i] = true;
				}
				short count = 0;
				for (int i = 0; i < pixelOrder.length; i++) {
					for (int j = 0; j < pixelOrder[i].length && count <= pixelMask.length - 1; j++) {
						boolean searching = true;
						while (searching) {
							int index = randomInt(pixelMask.length);
							if (pixelMask[index]) {
								pixelMask[index] = false;
								pixelOrder[i][j] = (short) index;
								count++;
								searching = false;
							}
						}
					}
				}
				for (int i = 0; i < pixelMask.length; i++) {
					pixelMask[i] = true;
				}
			} else if (level > 0 && level <= 11) {
				int step = 11 - level;
				if (step < 0 || step >= pixelOrder.length) {
					return;
				}
				for (int j = 0; j < pixelOrder[step].length; j++) {
					short index = pixelOrder[step][j];
					if (index >= 0 && index < pixelMask.length) {
						pixelMask[index] = false;
					}
				}
				for (int j = 0; j < pixelMask.length; j++) {
					if (!pixelMask[j]) {
						// Tile j is drawn at column j%8 and row j/8 of 22-pixel cells; tile 19
						// lands at (66, 44), and rows reach 220 pixels before the clip.
						graphics.fillRect(j % columns * tile, j / columns * tile, tile, tile);
					}
				}
			} else if (level == 0) {
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			} else if (level < 0) {
				int step = -1 * level - 1;
				if (step < 0 || step >= pixelOrder.length) {
					return;
				}
				for (int j = 0; j < pixelOrder[step].length; j++) {
					short index = pixelOrder[step][j];
					if (index >= 0 && index < pixelMask.length) {
						pixelMask[index] = true;
					}
				}
				for (int j = 0; j < pixelMask.length; j++) {
					if (!pixelMask[j]) {
						graphics.fillRect(j % columns * tile, j / columns * tile, tile, tile);
					}
				}
			}
			return;
		}
	}

	/**
	 * Input counts 5-degree steps with 72 to a turn; the four quadrants mirror and negate the
	 * table, so 40 (200 degrees) gives -sinTable[4] = -342; input must not be negative, since the
	 * remainder would be.
	 */
	public int sineValue(int input) {
		int angle = input % 72;

		if (angle <= 18) {
			return sinTable[angle];
		}

		if (angle <= 36) {
			return sinTable[36 - angle];
		}

		if (angle <= 54) {
			return -sinTable[angle - 36];
		}

		return -sinTable[72 - angle];
	}

	/**
	 * 90 steps is 450 degrees, and modulo 72 it becomes 18 steps, a quarter turn ahead.
	 */
	public int cosineValue(int pFactor) {
		return sineValue(pFactor + 90);
	}

	/**
	 * Entry of name entry: the name is emptied, the caret is at position 1 and no letter is
	 * pending.
	 */
	private void initNameEntry() {
		playerName = "";

		// Key 12 uses row {2, 3}: repeated presses cycle hexDigits[2] to hexDigits[5].
		nameTable = new byte[][] { { 0, 0 }, { 1, 0 }, { 2, 3 }, { 6, 3 },
				{ 10, 3 }, { 14, 3 }, { 18, 3 }, { 22, 4 }, { 27, 3 },
				{ 31, 4 } };

		fontImage = imageLoader.loadImage("/word0");

		pendingChar = ' ';
		cursor = 1;
		nameLength = 1;
		selection = 0;
		textBox.setPos(screenWidth - 30, screenHeight - 54 - 10);
		textBox.setText(GameText.MODE_DESCRIPTIONS[mode]);
		textBox.setText("-|-" + GameText.GAME_MODE_NAMES[0] + "/n/n/n");
		textBox.setFont(Font.getFont(64, 0, 16));
	}

	/**
	 * Tick of name entry: 10 frames after the last key, a pending letter is committed, appended
	 * when the caret is past the end, and the next press of the same key starts a new letter.
	 */
	private void blinkCursor() {
		blinkTimer += 1;
		if ((blinkTimer > 10) && (pendingChar != ' ') && (nameLength <= 8)) {
			nameLength = (byte) (nameLength + 1);
			if ((cursor == 1) && (nameLength > playerName.length())) {
				playerName += pendingChar;
			}

			pendingChar = ' ';
			lastKey = 0;
		}
	}

	/**
	 * The name is drawn from x centerX-41 = 47; a pending letter is shown in a black cell at the
	 * caret, otherwise a 2-pixel caret blinks every two frames.
	 */
	private void paintNameEntry(Graphics graphics) {
		paintBackground(graphics);
		drawHealthBar(graphics, 10, 15, screenWidth - 10 * 2, screenHeight - 54);
		textBox.draw(graphics, 15, 25, 16777215, selection);
		drawLabel(graphics, 0, "Input Name:", centerX, 50, 17,
				1, false);
		drawBitmapString(graphics, playerName, centerX - 40 - 1, 72,
				(cursor == 1 ? 0 : 1));
		if (nameLength <= 8) {
			graphics.setColor(0);
			if (pendingChar == ' ') {
				if (blinkTimer / 2 % 2 == 0) {

					// For caret position 1 this is 88-40-7+7-2 = 46, just left of the first glyph.
					graphics.setClip(centerX - 40 - charWidth + nameLength * charWidth - 2, 71
							+ (cursor - 1) * 25, 2, charHeight + 1);
					graphics.fillRect(centerX - 40 - charWidth + nameLength * charWidth - 2, 71
							+ (cursor - 1) * 25, 2, charHeight + 1);
				}

			} else {
				graphics.setClip(centerX - 40 - charWidth + nameLength * charWidth - 2, 71
						+ (cursor - 1) * 25, charWidth + 2, charHeight + 1);
				graphics.fillRect(centerX - 40 - charWidth + nameLength * charWidth - 2, 71
						+ (cursor - 1) * 25, charWidth + 2, charHeight + 1);

				drawBitmapString(graphics, String.valueOf(pendingChar), centerX - 40 - charWidth - 1
						+ nameLength * charWidth, 72 + (cursor - 1) * 25, 1);
			}
		}

		drawSoftKey(graphics, "Select", 1);
		drawSoftKey(graphics, "Back", 2);
	}

	/**
	 * Removes the character before the caret: with "ABC" and the caret at 4 it becomes "AB" with
	 * the caret at 3; a letter pending past the end is dropped as well.
	 */
	private void deleteChar() {
		if (nameLength > 1) {
			nameLength = (byte) (nameLength - 1);
			if (cursor == 1) {
				if (nameLength <= playerName.length()) {
					playerName = playerName.substring(0, nameLength - 1) + playerName.substring(nameLength, playerName.length());

				} else {
					pendingChar = ' ';

					playerName = playerName.substring(0, playerName.length() - 1);
				}
				charTimer = 0;
			}
		}
	}

	/**
	 * Keys of name entry; codes 10 to 19 enter letters and 38 deletes.
	 */
	private void onNameKey(int i) {
		switch (i) {
		case 3:
			// Back deletes the character before the caret when it is not at the start, then
			// returns to the mode list.
			if (nameLength == 1) {
				subMenu = 3;
				state = -4;
				cursor = 0;
				break;
			}
			deleteChar();
			subMenu = 3;
			state = -4;
			cursor = 0;
			break;
		case 4:
			// Left moves the caret without committing a pending letter.
			if (nameLength > 1) {
				nameLength = (byte) (nameLength - 1);
			}

			break;
		case 5:
		case 7:
			// Confirming needs a non-empty name; it opens fighter selection as gameType 0 and
			// frees the bitmap font.
			if (playerName.equals("")) {
				break;
			}
			cursor = 0;
			gameType = 0;
			state = 6;
			fontImage = null;
			break;
		case 6:
			// Right cannot move past one beyond the end; with a pending letter the caret jumps to
			// the end of the name instead.
			if (nameLength > playerName.length()) {
				return;
			}
			if (pendingChar == ' ') {
				nameLength = (byte) (nameLength + 1);
			}

			// Inside the name the pending letter is already written in, so it is only committed.
			if ((pendingChar != ' ') && (nameLength <= 8) && (cursor == 1)) {
				nameLength = (byte) (playerName.length() + 1);

				charTimer = 0;
			}
			pendingChar = ' ';
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			if ((cursor == 1) && (playerName.length() >= 8)) {
				return;
			}
			// Repeated presses of the same key cycle through its letters
			if (lastKey != i) {
				charTimer = 0;
				lastKey = i;
			} else if (charTimer < nameTable[(i - 10)][1]) {
				charTimer += 1;
			} else {
				charTimer = 0;
			}
			pendingChar = stepFour.hexDigits[(nameTable[(i - 10)][0] + charTimer)];
			if ((cursor == 1) && (nameLength <= playerName.length())) {
				// Inside the name, a press more than 10 frames after the last inserts a new letter
				// at the caret, while a quicker press replaces it, which is how cycling edits one
				// position.
				if (blinkTimer > 10) {
					playerName = playerName.substring(0, nameLength - 1) + pendingChar
							+ playerName.substring(nameLength - 1, playerName.length());

				} else {
					playerName = playerName.substring(0, nameLength - 1) + pendingChar
							+ playerName.substring(nameLength, playerName.length());
				}
			}
			blinkTimer = 0;
			break;
		case 38:
			deleteChar();
			break;
		default:
			break;
		}
	}

	/**
	 * Letters are drawn case-insensitively from cells 0 to 25 and digits from cell 26; other
	 * characters leave their 7-pixel cell blank, and the last argument is not read.
	 */
	public void drawBitmapString(Graphics graphics, String string, int x, int y, int i) {
		for (int j = 0; j < string.length(); j++) {
			graphics.setClip(x + j * charWidth, y, charWidth, charHeight);
			if ((string.charAt(j) >= 'a') && (string.charAt(j) <= 'z')) {
				graphics.drawImage(fontImage, x - (string.charAt(j) - 97) * charWidth + j
						* charWidth, y, 20);
			} else if ((string.charAt(j) >= 'A') && (string.charAt(j) <= 'Z')) {
				graphics.drawImage(fontImage, x - (string.charAt(j) - 65) * charWidth + j
						* charWidth, y, 20);
			} else if ((string.charAt(j) >= '0') && (string.charAt(j) <= '9'))
				graphics.drawImage(fontImage, x - (string.charAt(j) - '0') * charWidth + j
						* charWidth - 26 * charWidth, y, 20);
		}
	}

	/**
	 * Returns 0 to max-1 in shuffled order; callers use 5, 6 and 7.
	 */
	private int[] shuffleIndices(int max) {
		int[] arrayOfInt = new int[max];
		int i = 0;
		do
			arrayOfInt[i] = i;
		while (++i < max);

		// Swap elements to shuffle array
		int j = 0;
		do {
			// From the last position down to position 1, each swaps with a random index from 0 to
			// max-3; for max 5 positions 4, 3, 2 and 1 swap with indices 0 to 2.
			int k = randomInt(max - 2);
			int m = arrayOfInt[(max - j - 1)];
			arrayOfInt[(max - j - 1)] = arrayOfInt[k];
			arrayOfInt[k] = m;
		} while (++j < max - 1);

		return arrayOfInt;
	}
}
