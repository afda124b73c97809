/*
 * Runs a full-screen game: a thread started in the constructor repeats a fixed-rate loop that
 * drains queued key presses, runs exit and entry steps when the requested screen changes, advances
 * the current screen and repaints it. Two static bytes carry the state machine: handlers write
 * screenState, and updateState runs the entry step and then copies it into prevState, which key
 * handling, per-frame updates and painting all dispatch on. Menus, a loading screen that fetches
 * one resource per frame, fighter selection, name entry and a high-score table lead into a
 * FightScreen. Progress and scores are kept in four records of a RecordStoreHelper store, and a
 * tile dissolve covers the switch from the title to the menu.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
  implements Runnable
{
  /**
   * Bitmap font behind the six-argument drawText; loadFonts fills its glyphs in the constructor,
   * and release disposes it.
   */
  static BitmapFont textRenderer;
  static StringBuffer textBuffer;
  /**
   * Created in initSplash; until then, and after release, randomInt returns 0 for every bound.
   */
  private static Random random;
  boolean running;
  /**
   * Written by hideNotify and showNotify on the platform's event thread and read by run on the
   * loop thread, hence volatile; while it is true run skips whole passes.
   */
  volatile boolean paused;
  boolean loaded;
  /**
   * Per-screen frame counter: updateState zeroes it on every entry, and each screen's update or
   * draw method advances it and wraps it near 60000.
   */
  int frameCount;
  /**
   * Stamp wipe width on the fighter screens: 0 means idle, a positive value grows by 3 per frame,
   * and while it is positive handleFightKey ignores keys.
   */
  private int pressTimer;
  /**
   * Minimum milliseconds from the start of a loop pass to the end of its busy wait; resetGame puts
   * it back to 70.
   */
  int frameDelay = 70;

  private SpriteSheet portrait;

  private SpriteSheet ornament;

  private SpriteSheet[] portraits;

  private SpriteSheet extraSprite;

  Image background;

  private Image logo;

  private Image[] sprites;

  static Image[] uiImages;

  private Image[] fighterImages;

  private Image[] iconImages;

  private Image fighterSheet;
  /**
   * Requested screen. Handlers only write this; the change takes effect when updateState enters
   * it.
   */
  static byte screenState;
  /**
   * Screen currently entered. Starting at -1 against screenState -13 makes the first loop pass run
   * the logo entry step.
   */
  static byte prevState;
  /**
   * Chosen entry of the mode page and index into Texts.modeDescriptions. Mode 0 has unlocks and a
   * shuffled opponent order; mode 2 picks two fighters in turn.
   */
  byte mode;
  /**
   * Row of GameConstants.levelIndexTable for the current career round; the routing after loading
   * moves it from 0 up to 2.
   */
  byte roundIndex;
  /**
   * Added to the main menu cursor before dispatch in handleMainKey, so with its value 1 the first
   * item runs case 1.
   */
  private static byte teamSide = 1;

  /**
   * Fighter picked at each pick step; element 0 is the player's fighter for the next fight.
   */
  byte[] pickedRoles = { 2, 1 };

  /**
   * Fighters handed to the fight as opponents; element 0 is the next one, element 1 is only filled
   * by pickRoles.
   */
  byte[] nextRoles = { 1, 2 };

  /**
   * Index of the pick being made in mode 2: 0 for player 1, 1 for player 2.
   */
  byte pickStep;

  /**
   * Career fighter, saved in record byte 40 and copied back into pickedRoles[0] when a career
   * continues.
   */
  byte pickedRole;

  /**
   * Career unlock level: handleFightKey and loadFighterImages open fighter 5 at 1, 6 at 2 and 7 at
   * 3.
   */
  byte storyProgress;

  /**
   * How far the career has got through opponentOrder; once it reaches the row length minus 1,
   * opponentOrder no longer supplies the opponent.
   */
  byte stageIndex;

  /**
   * Where the loading screen goes when it finishes: 0 main menu, 1 mode page, 2 fighter select, 3
   * opponent reveal, 4 next round. Values 3 and 4 also keep the fight object, the music and the
   * loaded images across loading.
   */
  byte menuOrigin;

  /**
   * Saved in record bytes 3 and 44; in mode 2 a rank below 2 keeps the fighter cursor within 0 to
   * 6.
   */
  byte rank;
  /**
   * Screen that help, about and the quit prompt go back to.
   */
  public byte returnState;
  static SpriteLoader resources;
  FightScreen battle;
  static TextWrapper textBox;
  SoundPlayer musicPlayer;
  private static RecordStoreHelper recordStore;
  /**
   * Frame count at which loading ends and the progress bar is full; set by resetGame.
   */
  int totalFrames;
  byte inputState, menuScroll, menuOffset;
  int loadStep;
  private int inputIndex;
  private int keyCount;
  /**
   * Up to five presses per loop pass as {flag, mapped key}; flag 1 marks a press, and processKeys
   * empties the queue.
   */
  private int[][] keyQueue;
  static boolean musicOn;
  /**
   * Volume level from 0 to 5, saved in record byte 0; drawVolume fills one bar column per level.
   */
  static byte volume = 2;
  /**
   * True from startGame until the player leaves for the main menu; switches menus, backgrounds and
   * label images to the fight's versions.
   */
  static boolean inGame;
  private static long lastFrameTime;
  /**
   * Shared selection index: menu item, 0 for Yes and 1 for No on prompts, fighter on the select
   * screens, and 1 for the name row during name entry.
   */
  byte cursor;
  /**
   * Entry of opponentOrder being flashed on the rival screen; updateFightEnd advances it.
   */
  byte revealStep;
  /**
   * Shuffled opponent indices for the current round; null means no career is in progress, which
   * decides between the continue page and name entry.
   */
  byte[] opponentOrder;
  /**
   * Main menu page: 0 main or pause list, 1 settings, 3 modes, 5 continue.
   */
  public byte menuPage;
  /**
   * Counts every loop pass up to 60000 and drives the bobbing of the selected menu item.
   */
  private int tickCounter;
  /**
   * Page of textBox shown on text screens, paged with wrap-around.
   */
  private byte selectIndex;
  /**
   * 0 asks to go back to the main menu, 1 asks to exit the game.
   */
  public byte exitChoice;
  private int screenWidth;
  private int screenHeight;
  private int centerX;
  private int centerY;
  /**
   * Set by hideNotify and cleared by resumeFromPause; while set, updateState reruns the current
   * entry step every pass and the -12 prompt shows without Yes and No.
   */
  boolean wasHidden;
  /**
   * Screen that resumeFromPause returns to.
   */
  byte savedState;
  Image logoImage;
  /**
   * Dot strip widths for the splash, all starting at 7.
   */
  byte[] stripCounts;
  /**
   * Number of dot strips still drawn; falls to 0 as the splash is revealed.
   */
  byte stripCount;
  int stripWidth;
  /**
   * Right edge of the revealed splash image, moving right by slideStep each frame.
   */
  int slideX;
  int slideStep;
  /**
   * Left edge of the centred splash image, where the reveal starts.
   */
  int slideStartX;
  int logoWidth;
  int logoY;
  int stripGap;
  int stepTimer;
  int[] stripColors;
  Image splashImage;
  Image titleBg;
  Image titleImage;
  /**
   * Tells updateWait to apply the volume on the second main menu frame; set when leaving the
   * title, while fighters load and when leaving the volume screen.
   */
  boolean actionPending;
  /**
   * Two copies of sprites[1] scroll left 3 px per paint, 233 px apart, and swap places when one
   * reaches -233.
   */
  int scrollX1;
  int scrollX2;
  /**
   * Eight high-score names matched to scores by index; "???" marks an empty row.
   */
  String[] names = { "???", "???", "???", "???",
    "???", "???", "???", "???" };

  /**
   * Record 2 text: each name followed by a comma.
   */
  private String nameList = "";

  /**
   * Record 3 text: each score in decimal followed by a comma.
   */
  private String scoreList = "";

  /**
   * Row recordScore found for the latest result.
   */
  byte scoreSlot;

  /**
   * Row found on the call before; the next result in the same career overwrites it.
   */
  byte prevScoreSlot;

  /**
   * High scores, kept in descending order by sortScores.
   */
  int[] scores = { 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * Dissolve step: 12 shuffles the tiles, 11 to 1 cover one row each, 0 is fully black, -11 to -1
   * uncover rows, and -12 or less is idle. The title and main menu ignore keys while it is at
   * least -11.
   */
  public int transition;
  /**
   * One flag per 20-px cell: true lets the screen show, false paints the cell black.
   */
  private static boolean[] tileUsed;
  /**
   * Random tile order, one row of tile indices per covering step.
   */
  private static short[][] tileOrder;
  public int[] sinTable = { 0, 17, 35, 52, 70, 87, 
    105, 122, 139, 156, 174, 
    191, 208, 225, 242, 259, 
    276, 292, 309, 326 };

  /**
   * Quarter-wave table read by sinOf, 19 entries rising from 0 to 1000.
   */
  public int[] cosTable = { 0, 87, 174, 259, 342, 
    423, 500, 574, 643, 707, 
    766, 819, 866, 906, 940, 
    966, 985, 996, 1000 };
  public Image fontSheet;
  /**
   * Position within the current charRanges row while one key is pressed repeatedly.
   */
  private int charTimer;
  /**
   * Name written into the high scores and saved as record 4.
   */
  String playerName = "QQQ";
  private int cursorBlink;
  /**
   * Letter being chosen on the name screen; a space means none.
   */
  private char pendingChar;
  /**
   * 1-based caret position in playerName.
   */
  private byte nameCursor;
  private final byte maxLives = 8;
  private int lastKey;
  /**
   * One {start, extra} row per letter key 10 to 19: the first charTable index and how many further
   * letters repeated presses cycle through.
   */
  private byte[][] charRanges;
  /**
   * Cell size of the fontSheet glyph strip used by the five-argument drawText and the name caret.
   */
  private static byte charWidth = 7;
  private static byte charHeight = 10;

  /**
   * Order matters: the screen size must be set before the tile grid and text box are sized,
   * textRenderer must exist before loadFonts, and start sets running before the loop thread is
   * launched. Saved data is read first, so names, scores and volume are in place before any screen
   * draws.
   */
  public GameCanvas()
  {
    setFullScreenMode(true);

    initScreenSize();

    openRecordStore();

    resources = new SpriteLoader();
    // prevState -1 differs from screenState -13, so the first loop pass enters the logo screen.
    prevState = -1;
    screenState = -13;
    inGame = false;
    this.keyQueue = new int[5][2];

    this.musicPlayer = new SoundPlayer(9);

    // One flag per 20-px cell: 240 by 320 gives 12 by 16, 192 tiles.
    tileUsed = 
      new boolean[this.screenWidth / 20 * 
      (this.screenHeight / 20)];
    // 192 / 9 gives 21 indices per tileOrder row.
    int cellCount = tileUsed.length / 9;

    // Eleven rows, one per covering step from 11 down to 1; 11 times 21 is 231 slots, so
    // renderTransition's shuffle fills rows 0 to 8 and three entries of row 9 before all 192 tiles
    // are placed.
    tileOrder = new short[11][];
    int tileRows = tileOrder.length;
    for (int row = 0; row < tileRows; row++) {
      tileOrder[row] = new short[cellCount];
    }

    textRenderer = new BitmapFont();
    textBox = new TextWrapper(this, this.screenWidth, 
      this.screenHeight);

    loadFonts();

    // UI and icon images are loaded before the sprite sheets below, which wrap sprites[1] and
    // uiImages[4].
    this.sprites = new Image[GameConstants.uiSpriteNames.length];
    uiImages = new Image[GameConstants.iconSpriteNames.length];
    int spriteCount = GameConstants.uiSpriteNames.length;
    for (int i = 0; i < spriteCount; i++) {
      this.sprites[i] = resources.loadImage(GameConstants.uiSpriteNames[i]);
    }
    int uiCount = GameConstants.iconSpriteNames.length;
    for (int i = 0; i < uiCount; i++) {
      uiImages[i] = resources.loadImage(GameConstants.iconSpriteNames[i]);
    }

    this.portrait = new SpriteSheet(this.sprites[1], 29);

    this.ornament = new SpriteSheet(uiImages[4], 7);

    this.titleImage = resources.loadImage("biaoti");
    this.titleBg = resources.loadImage("bg");
    this.background = resources.loadImage("menubg");

    start();

    // The loop thread starts last, after every field it reads is set.
    new Thread(this).start();
  }

  /**
   * The selector is the constant 5, so the 240 by 320 layout is used, with its centre at 120, 160.
   */
  private void initScreenSize()
  {
    switch (5) {
    case 0:
      this.screenWidth = 176;
      this.screenHeight = 208;
      this.centerX = (this.screenWidth / 2);
      this.centerY = (this.screenHeight / 2);
      break;
    case 1:
      this.screenWidth = 176;
      this.screenHeight = 220;
      this.centerX = (this.screenWidth / 2);
      this.centerY = (this.screenHeight / 2);
      break;
    case 5:
      this.screenWidth = 240;
      this.screenHeight = 320;
      this.centerX = (this.screenWidth / 2);
      this.centerY = (this.screenHeight / 2);
      break;
    default:
      break;
    }
  }

  /**
   * Drops every image, sheet and text helper plus the fight, and stops and closes the player.
   * quitGame calls it before stop while the screen is -7, whose paint draws nothing.
   */
  public void release()
  {
    this.scores = null;
    this.names = null;
    this.nameList = null;
    this.scoreList = null;
    this.cosTable = null;
    this.sinTable = null;
    this.playerName = null;
    this.fontSheet = null;
    this.charRanges = null;

    recordStore.storeName = null;

    if (textRenderer != null) {
      textRenderer.dispose();
    }
    textRenderer = null;
    random = null;

    if (this.portrait != null) {
      this.portrait.release();
    }
    this.portrait = null;
    if (this.ornament != null) {
      this.ornament.release();
    }
    this.ornament = null;

    if (this.portraits != null) {
      int count = this.portraits.length;

      for (int i = 0; i < count; i++) {
        if (this.portraits[i] != null) {
          this.portraits[i].release();
        }
        this.portraits[i] = null;
      }

      this.portraits = null;
    }

    if (this.extraSprite != null) {
      this.extraSprite.release();
    }
    this.extraSprite = null;

    if (this.background != null)
    {
      this.background = null;
    }

    if (this.sprites != null) {
      int count = this.sprites.length;

      for (int i = 0; i < count; i++) {
        this.sprites[i] = null;
      }

      this.sprites = null;
    }

    if (this.iconImages != null) {
      int count = this.iconImages.length;

      for (int i = 0; i < count; i++) {
        this.iconImages[i] = null;
      }

      this.iconImages = null;
    }

    if (this.fighterImages != null) {
      int count = this.fighterImages.length;

      for (int i = 0; i < count; i++) {
        this.fighterImages[i] = null;
      }

      this.fighterImages = null;
    }

    this.fighterSheet = null;

    if (resources != null) {
      resources.reset();
    }
    resources = null;

    if (textBox != null) {
      textBox.release();
    }
    textBox = null;
    recordStore = null;
    this.keyQueue = null;

    tileUsed = null;
    tileOrder = null;

    if (this.musicPlayer != null) {
      this.musicPlayer.stop();
      this.musicPlayer.close();
      this.musicPlayer = null;
    }

    textRenderer = null;
    textBuffer = null;
    random = null;
    this.portrait = null;
    this.ornament = null;
    this.portraits = null;
    this.extraSprite = null;
    this.background = null;
    this.sprites = null;
    uiImages = null;
    this.fighterImages = null;
    this.iconImages = null;
    this.fighterSheet = null;
    this.pickedRoles = null;
    this.nextRoles = null;
    resources = null;
    textBox = null;
    this.musicPlayer = null;
    recordStore = null;
    this.keyQueue = null;

    if (this.battle != null) {
      this.battle.speedLines = null;

      this.battle.dispose();
    }
    this.battle = null;
  }

  /**
   * Sets the flags run checks; the constructor calls it before the thread starts.
   */
  public void start()
  {
    this.running = true;

    this.paused = false;
  }

  /**
   * run leaves its loop at the end of the current pass.
   */
  public void stop()
  {
    this.running = false;
  }

  /**
   * Freezes the loop and remembers the screen the first time the canvas is hidden; a second hide
   * before the player resumes keeps the first saved screen. The sound player is closed and
   * replaced by a new SoundPlayer(9), so resumed music starts with selectSound.
   */
  protected void hideNotify()
  {
    if (!this.wasHidden) {
      this.savedState = screenState;
      this.wasHidden = true;
      this.paused = true;

      if (this.musicPlayer != null) {
        this.musicPlayer.stop();
        this.musicPlayer.close();
        this.musicPlayer = null;
      }

      this.musicPlayer = null;
      this.musicPlayer = new SoundPlayer(9);
    }
  }

  /**
   * Resumes the loop; after a hide it routes to -12, the prompt whose key 7 handler restores
   * savedState.
   */
  protected void showNotify()
  {
    this.paused = false;
    if (this.wasHidden)
      screenState = -12;
  }

  /**
   * Keys are drained against the entered screen, exit and entry steps run, the screen updates,
   * then paints synchronously. Keys that change screenState are entered in the same pass; changes
   * made during update wait for the next. The pass then yields until frameDelay ms have passed
   * since it started and sleeps 10 ms more, so at 70 ms a pass lasts at least 80 ms.
   */
  public void run()
  {
    while (this.running) {
      if (this.paused) {
        continue;
      }
      lastFrameTime = System.currentTimeMillis();

      processKeys();

      checkStateChange();

      updateState();

      updateScreen();

      repaint();
      try
      {
        serviceRepaints();
      } catch (Exception exception) {
      }
      while (System.currentTimeMillis() - lastFrameTime < 
        this.frameDelay) {
        Thread.yield();
      }

      try
      {
        Thread.sleep(10L);
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Runs the entry step of a newly requested screen, or of the same one while wasHidden is set,
   * then records it in prevState so update, paint and key dispatch switch over. frameCount is
   * zeroed before every entry step; screens 3 and 8 have no entry step.
   */
  public void updateState()
  {
    // The fight gets enterState on every pass while -5 is requested, even unchanged ones; on the
    // first such pass the fight may not exist yet, since startGame creates it below.
    if ((screenState == -5) && (this.battle != null)) {
      this.battle.enterState();
    }

    if ((screenState == prevState) && (!this.wasHidden)) {
      return;
    }
    this.frameCount = 0;
    switch (screenState)
    {
    case -13:
      resetStage();
      break;
    case -12:
    case -8:
      initConfirm();
      break;
    case -11:
      startCareer();
      break;
    case -9:
      initSplash();
      break;
    case -7:
      initSavePrompt();
      break;
    case -6:
      initQuitPrompt();
      break;
    case -5:
      startGame();
      break;
    case -4:
      initMenu();
      break;
    case -3:
      resetGame();
      break;
    case -2:
      resetFrame();
      break;
    case 1:
      initAbout();
      break;
    case 2:
      initHelp();
      break;
    case 4:
      noOpEnter();
      break;
    case 6:
      loadFighterImages();
      break;
    case 7:
      resetFight();
      loadFighterImages();
      break;
    case 9:
      initModeInfo();
      break;
    default:
      break;
    }

    prevState = screenState;
  }

  /**
   * Per-frame logic for the entered screen. Entering -7 quits on the same pass because updateState
   * has already copied it to prevState. Screens 1, 2 and 3 advance frameCount inside their draw
   * methods instead.
   */
  public void updateScreen()
  {
    if (this.frameCount > 60520) {
      this.frameCount = 0;
    }
    this.tickCounter += 1;
    if (this.tickCounter > 60000) {
      this.tickCounter = 0;
    }
    switch (prevState)
    {
    case -13:
      updateLogo();
      break;
    case -11:
      updateNameEntry();
      break;
    case -9:
      updateSplashSlide();
      break;
    case -7:
      quitGame();
      break;
    case -5:
      this.battle.update();
      break;
    case -4:
      updateWait();
      break;
    case -3:
      updateLoading();
      break;
    case -2:
      tickLogo();
      break;
    case 6:
      updateCharSelect();
      break;
    case 7:
      updateFightEnd();
      break;
    default:
      break;
    }
  }

  /**
   * Draws whatever prevState names, with the clip first reset to the full screen because several
   * draw methods leave narrower clips. States 6 and 7 share drawFight, which tells them apart by
   * prevState.
   */
  protected void paint(Graphics graphics)
  {
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

    switch (prevState)
    {
    case -13:
      drawLogo(graphics);
      break;
    case -12:
    case -8:
      drawConfirm(graphics);
      break;
    case -11:
      drawNameInput(graphics);
      break;
    case -9:
      drawSplash(graphics);
      break;
    case -7:
      drawEmpty(graphics);
      break;
    case -6:
      drawConfirm(graphics);
      break;
    case -5:
      this.battle.paint(graphics);
      break;
    case -4:
      drawMainMenu(graphics);
      break;
    case -3:
      drawLoading(graphics);
      break;
    case -2:
      drawPressAnyKey(graphics);
      break;
    case 1:
      drawAbout(graphics);
      break;
    case 2:
      drawHelp(graphics);
      break;
    case 3:
      drawVolume(graphics);
      break;
    case 4:
      drawHighscore(graphics);
      break;
    case 6:
    case 7:
      drawFight(graphics);
      break;
    case 9:
      drawInfoScreen(graphics);
      break;
    default:
      break;
    }
  }

  /**
   * Exit steps for the screen being left, run before updateState enters the next: leaving the
   * splash drops its images, and leaving the title sets actionPending so the main menu applies the
   * volume.
   */
  public void checkStateChange()
  {
    if (screenState == prevState) {
      return;
    }
    switch (prevState)
    {
    case -9:
      disposeSplash();
      break;
    case -2:
      setPending();
      break;
    default:
      break;
    }
  }

  /**
   * Runs on the platform's event thread and queues the mapped key; presses beyond five per loop
   * pass are dropped. Synchronized with processKeys so the queue is not changed mid-drain.
   */
  public synchronized void keyPressed(int keyCode)
  {
    if (this.keyCount < 5) {
      this.keyQueue[this.keyCount][0] = 1;
      this.keyQueue[(this.keyCount++)][1] = 
        KeyCodes.mapKeyCode(keyCode);
    }
  }

  /**
   * Hands each queued press to the handler of the entered screen; inputIndex must advance in both
   * branches or a loop would not end. Screens without a case, such as the logo, splash, loading
   * and opponent reveal, lose their presses when the count is reset below.
   */
  public synchronized void processKeys()
  {
    this.inputIndex = 0;

    switch (prevState)
    {
    case -12:
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          resumeFromPause(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    case -11:
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          handleNameKey(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    case -8:
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          handleVolumeKey(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    case -6:
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          handleSelect(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    case -5:
      // only the most recent key is handed to the fight
      if (this.keyCount > 0) {
        this.inputIndex = (this.keyCount - 1);
      }
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          this.battle.keyPressed(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    case -4:
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          handleMainKey(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    case -2:
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          handleLogoKey(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    case 1:
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          scrollAbout(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    case 2:
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          scrollHelp(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    case 3:
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          handleVolumeAdjust(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    case 4:
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          handleHighscoreKey(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    case 6:
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          handleFightKey(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    case 8:
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          handleKeyCommand(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    case 9:
      while (this.inputIndex < this.keyCount) {
        if (this.keyQueue[this.inputIndex][0] != 1) {
          this.inputIndex += 1;
        }
        else {
          handleSelectKey(this.keyQueue[(this.inputIndex++)][1]);
        }
      }
      break;
    default:
      break;
    }

    // Reset for every screen, so presses are never carried into the next pass.
    this.keyCount = 0;
  }

  /**
   * Title screen entry: transition -12 is below the -11 threshold, so handleLogoKey accepts the
   * first key.
   */
  private void resetFrame()
  {
    this.frameCount = 0;

    this.transition = -12;
  }

  private void tickLogo()
  {
    if (this.frameCount > 60000) {
      this.frameCount = 0;
    }

    this.frameCount += 1;
  }

  /**
   * The prompt shows while bit 3 of frameCount is set, 8 frames on and 8 off. A key sets
   * transition to 12; this paint counts it down through the dissolve and requests loading when it
   * reaches 0, so the countdown needs a paint every pass.
   */
  private void drawPressAnyKey(Graphics graphics)
  {
    graphics.drawImage(this.titleBg, this.centerX, this.centerY, 3);

    graphics.drawImage(this.titleImage, this.centerX, this.centerY, 3);

    if ((this.frameCount & 0x8) != 0) {
      drawText(graphics, "Press Any Key", this.centerX, 
        this.screenHeight - 10, 33, 0);
    }
    if (this.transition > 0) {
      drawTransition(graphics);

      this.transition -= 1;
      if (this.transition == 0)
        screenState = -3;
    }
  }

  private void setPending()
  {
    this.actionPending = true;
  }

  /**
   * Keys are ignored once the dissolve has started; any code other than -1 starts it.
   */
  private void handleLogoKey(int keyCode)
  {
    if (this.transition >= -11) {
      return;
    }
    if (keyCode != -1)
      this.transition = 12;
  }

  /**
   * Logo screen entry; stepTimer drives the image sequence.
   */
  private void resetStage()
  {
    this.stepTimer = 0;
  }

  /**
   * Shows Logo1 from stepTimer 0, Logo2 from 10 and Logo3 from 20. The splash is requested when an
   * image fails to load or on the frame stepTimer reaches 31. The return value is always -1.
   */
  private int updateLogo()
  {
    if (this.stepTimer == 0) {
      this.logoImage = resources.loadImage("Logo1");
    }
    else if (this.stepTimer == 10) {
      this.logoImage = resources.loadImage("Logo2");
    }
    else if (this.stepTimer == 20) {
      this.logoImage = resources.loadImage("Logo3");
    }
    if ((this.logoImage == null) || (this.stepTimer > 30)) {
      screenState = -9;
    }
    this.stepTimer += 1;

    return -1;
  }

  /**
   * Centres the image on white; the shift applies to the whole difference, so x is (screenWidth -
   * width) / 2.
   */
  private void drawLogo(Graphics graphics)
  {
    if (this.logoImage == null) {
      return;
    }
    graphics.setColor(GameConstants.colorWhite);

    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

    graphics.drawImage(this.logoImage, 
      this.screenWidth - this.logoImage.getWidth() >> 1, 
      this.screenHeight - this.logoImage.getHeight() >> 1, 20);
  }

  // scatters random coloured dots in strips behind the sliding splash edge
  void drawStrip(Graphics graphics, byte[] bytes, byte count, int x, int y, int w, int h, int clipY, int clipW, int stepX, int[] colors)
  {
    // Parameters are used by position: x is the dot count per strip, y the edge the strips hang
    // from, w the step whose sign picks the side, clipY the top of the band and stepX its base
    // height.
    if (count == 1) {
      y -= 3;
    }
    // total is the running sum of widths, so strip s ends where strip s - 1 began. Example: widths
    // 7 and y 105 put strip 0 at x 98 to 104 and strip 1 at 91 to 97.
    int total = 0;
    for (int s = 0; s < count; s++) {
      total += bytes[s];

      int unusedA = 0;
      int unusedB = 0;
      int unusedC = 0;
      int unusedD = 0;

      int[] palette;
      // Strip 0 uses colors[0], strips 1 to 3 mix two neighbouring colours, later strips use
      // colors[3].
      switch (s) {
      case 0:
        palette = new int[1];
        palette[0] = colors[0];
        break;
      case 1:
      case 2:
      case 3:
        palette = new int[2];
        palette[0] = colors[(s - 1)];
        palette[1] = colors[s];
        break;
      default:
        palette = new int[1];
        palette[0] = colors[3];
        break;
      }
      int stripX;
      if (w > 0)
        stripX = y - total;
      else {
        stripX = y + total - bytes[s];
      }
      byte stripW = bytes[s];

      // Each later strip starts 3 px higher and is 6 px taller: with stepX 10, strip 0 spans clipY
      // to clipY + 9 and strip 1 spans clipY - 3 to clipY + 12.
      int stripY = clipY - s * 3;

      int rowY = stepX + s * 6;
      for (int dot = 0; dot < x; dot++) {
        graphics.setColor(
          palette[randomInt(palette.length)]);

        graphics.fillRect(
          stripX + randomInt(stripW), 
          stripY + randomInt(rowY), 1, 1);
      }
    }
  }

  /**
   * Splash entry: creates the random source used by randomInt, loads the splash image and sets up
   * a reveal that slides from x 0 across it.
   */
  private void initSplash()
  {
    random = new Random();

    textBuffer = new StringBuffer("");

    this.splashImage = resources.loadImage("Logosoco");
    // Without a splash image loading starts at once. updateState records -3 as entered when
    // this returns, so its enter step runs here.
    if (this.splashImage == null) {
      screenState = -3;
      resetGame();
      return;
    }
    this.stripColors = new int[] { 16766143, 16755585, 
      16546876, 16733440 };

    byte[] counts = { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 };

    this.stripCounts = counts;
    this.stripCount = (byte)counts.length;

    // 30 dots per strip per frame; the reveal starts moving 5 px per frame.
    this.stripWidth = 30;
    this.slideX = 0;
    this.slideStep = 5;

    // Left edge of the centred image.
    this.slideStartX = (this.screenWidth - this.splashImage.getWidth() >> 1);

    // The dot band sits one sixth of the screen height, 53 px at 320, below the image's top.
    this.logoY = ((this.screenHeight - this.splashImage.getHeight() >> 1) + 
      this.screenHeight / 6);

    this.logoWidth = this.splashImage.getWidth();
    this.stripGap = 10;

    this.stepTimer = 0;
  }

  private void disposeSplash()
  {
    this.stripCounts = null;
    this.stripColors = null;
    this.splashImage = null;
  }

  /**
   * Moves the reveal edge right, speeding up by 1 every third frame to at most 8 px. After the
   * first tenth of the image, each further tenth removes a strip and widens every strip by 2 px.
   * Example: logoWidth 200, slideStartX 20 and slideX 80 give (80 - 20) / 20 = 3, so 7 strips of
   * 13 px. When the edge passes the image the sound prompt -8 is requested at once, since
   * stepTimer is then 1.
   */
  private void updateSplashSlide()
  {
    if (this.slideX < this.slideStartX + this.logoWidth) {
      this.slideX += this.slideStep;

      if ((this.frameCount % 3 == 0) && 
        (this.slideStep < 8)) {
        this.slideStep += 1;
      }

      // logoWidth / stripCounts.length must not be 0, so the image has to be at least 10 px wide.
      if (this.slideX > this.slideStartX + this.logoWidth / this.stripCounts.length)
      {
        this.stripCount = ((byte)(this.stripCounts.length - (this.slideX - 
          this.slideStartX) / (this.logoWidth / 
          this.stripCounts.length)));

        // Ten widths are written, matching the ten entries set in initSplash.
        for (int i = 0; i < 10; i++)
          this.stripCounts[i] = ((byte)(7 + (10 - this.stripCount) * 2));
      }
    }
    else {
      this.stripCount = 0;
      this.stepTimer += 1;

      if (this.stepTimer > 0)
        screenState = -8;
    }
  }

  /**
   * Clips the image to the part left of slideX, then restores the full clip so the dots can fall
   * outside it. Until slideX passes slideStartX the clip width is 0.
   */
  private void drawSplash(Graphics graphics)
  {
    if (this.splashImage == null) {
      return;
    }
    graphics.setColor(0);

    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

    int clipW = Math.max(0, this.slideX - this.slideStartX);

    graphics.setClip(this.slideStartX, 
      this.screenHeight - this.splashImage.getHeight() >> 1, 
      clipW, this.splashImage.getHeight());

    graphics.drawImage(this.splashImage, 
      this.screenWidth - this.splashImage.getWidth() >> 1, 
      this.screenHeight - this.splashImage.getHeight() >> 1, 20);

    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

    drawStrip(graphics, this.stripCounts, this.stripCount, 
      this.stripWidth, this.slideX + 5, this.slideStep, 
      this.slideStartX, this.logoY, this.logoWidth, 
      this.stripGap, this.stripColors);
  }

  /**
   * Draws cell index of a strip of equal-width cells by clipping to one cell and shifting the
   * image left by index * width, then restores the caller's clip. Example: index 2 and width 13 at
   * x 50 draw the image at x 24 and show its x 26 to 38 at 50 to 62.
   */
  void drawClippedImage(Graphics graphics, Image image, int index, int width, int x, int y)
  {
    int clipX = graphics.getClipX();

    int clipY = graphics.getClipY();

    int clipWidth = graphics.getClipWidth();

    int clipHeight = graphics.getClipHeight();

    graphics.setClip(x, y, width, image.getHeight());

    graphics.drawImage(image, x - index * width, y, 20);

    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Calls loadGlyphs once per GameConstants.wordSpriteNames entry with that entry's index, then
   * trimGlyphs after the last.
   */
  private void loadFonts()
  {
    int count = GameConstants.wordSpriteNames.length;

    for (int i = 0; i < count; i++)
      textRenderer.loadGlyphs(resources, "w", 47, 7, 10, i, false);
    textRenderer.trimGlyphs();
  }

  /**
   * Entry of the sound and resume prompts: after a hide the text asks for the left soft key,
   * otherwise it asks about sound. Music is muted only outside a fight; the prompts' key handlers
   * set the volume again.
   */
  private void initConfirm()
  {
    if (this.wasHidden)
      textBox.wrap("press left softkey");
    else {
      textBox.wrap("Enable Sound?");
    }
    musicOn = false;

    if ((this.musicPlayer != null) && (this.battle == null))
      this.musicPlayer.setVolume(0);
  }

  /**
   * Draws the Yes and No prompt over the fight's result pose when a fight has ended at lastState
   * 58, otherwise over black. The chosen item bobs by GameConstants.directionOffsets over 8 phases
   * of 2 ticks; the other gets flag 2. When hidden only the prompt and Select show.
   */
  public void drawConfirm(Graphics graphics)
  {
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

    int top = this.centerY - 20;

    int gap = 20;
    int yesY = top + 40;
    int noY = yesY + gap;
    int unusedZero = 0;

    byte yesOff = 0;
    byte noOff = 0;

    int yesFlag = 0;
    int noFlag = 0;

    // tickCounter 10 gives phase 10 / 2 % 8 = 5.
    int phase = this.tickCounter / 2 % 8;
    byte bob = GameConstants.directionOffsets[phase];

    if (this.cursor == 0) {
      yesOff = bob;
      noFlag = 2;
    }
    else {
      noOff = bob;
      yesFlag = 2;
    }

    // At lastState 58 the result pose stays and Continue? replaces the text, in mode 0 with the
    // remaining continues, 3 minus battle.continueCount.
    if (this.battle != null)
      if ((this.battle.lastState == 58) && 
        (!this.wasHidden)) {
        this.battle.drawResultPose(graphics);

        textBox.wrap("Continue?");

        if (this.mode == 0) {
          drawText(graphics, textBox.text + " " + (3 - this.battle.continueCount), 
            this.centerX, top, 17, 0);
        }
        else drawText(graphics, textBox.text, 
          this.centerX, top, 17, 0);
      }
      else {
        graphics.setColor(0);

        graphics.fillRect(0, 0, this.screenWidth, 
          this.screenHeight);
        drawText(graphics, textBox.text, 
          this.centerX, top, 17, 0);
      }
    else {
      graphics.setClip(0, 0, this.screenWidth, 
        this.screenHeight);
      graphics.setColor(0);

      graphics.fillRect(0, 0, this.screenWidth, 
        this.screenHeight);
      drawText(graphics, textBox.text, 
        this.centerX, top, 17, 0);
    }

    if (!this.wasHidden) {
      drawText(graphics, "Yes", this.centerX, yesY + yesOff, 
        3, yesFlag);
      drawText(graphics, "No", this.centerX, noY + noOff, 3, 
        noFlag);
    }

    drawSoftKey(graphics, "Select", 1);

    // Back reads battle whenever inGame is true, which startGame ensures by creating it.
    if ((!this.wasHidden) && (inGame) && 
      (this.battle.lastState != 58))
      drawSoftKey(graphics, "Back", 2);
  }

  /**
   * Sound prompt keys: select with Yes sets volume 2 and starts sound 0 with play(-1), with No
   * sets volume 0; both go to the title. Up and down toggle the cursor between 0 and 1.
   */
  private void handleVolumeKey(int keyCode)
  {
    switch (keyCode)
    {
    case 5:
    case 7:
    case 15:
      if (this.cursor == 0) {
        musicOn = true;
        volume = 2;
        this.musicPlayer.selectSound(0);
        this.musicPlayer.setVolume(volume);
        this.musicPlayer.play(-1);
      } else {
        musicOn = false;
        volume = 0;
      }
      screenState = -2;
      this.cursor = 0;
      break;
    case 2:
    case 8:
    case 12:
    case 18:
      this.cursor += 1;
      if (this.cursor > 1)
        this.cursor = 0;
      break;
    default:
      break;
    }
  }

  /**
   * Only mapped key 7 resumes. Setting screenState to savedState goes back through updateState, so
   * that screen's entry step runs again; for a fight, startGame returns early because inGame is
   * still set. Outside a fight and outside menuOrigin 3 and 4, sound 0 restarts, muted when volume
   * is 0.
   */
  private void resumeFromPause(int keyCode)
  {
    if (this.wasHidden)
      switch (keyCode)
      {
      case 7:
        screenState = this.savedState;

        if ((this.musicPlayer != null) && (!inGame) && (this.menuOrigin != 3) && (this.menuOrigin != 4))
        {
          if (volume > 0) {
            musicOn = true;
            this.musicPlayer.selectSound(0);
            this.musicPlayer.setVolume(volume);
            this.musicPlayer.play(-1);
          }
          else {
            musicOn = false;
            this.musicPlayer.selectSound(0);
            this.musicPlayer.setVolume(0);
            this.musicPlayer.play(-1);
          }
        }
        if (inGame) {
          if (volume > 0) {
            musicOn = true;
          }
          this.musicPlayer.setVolume(volume);
        }

        this.wasHidden = false;
        break;
      default:
        break;
      }
  }

  /**
   * Loading screen entry. totalFrames is C + D + 4 for C fighters and D digit sprites, which the
   * frame layout in updateLoading relies on. Unless a career continues (menuOrigin 3 or 4), the
   * fight is disposed and the music muted.
   */
  private void resetGame()
  {
    this.loadStep = 0;
    this.frameCount = 0;
    this.frameDelay = 70;
    inGame = false;

    if ((this.battle != null) && (this.menuOrigin != 3) && (this.menuOrigin != 4))
    {
      this.battle.dispose();
      this.battle = null;
    }
    if ((this.menuOrigin != 3) && (this.menuOrigin != 4)) {
      this.musicPlayer.setVolume(0);
    }
    this.totalFrames = 
      (GameConstants.characterNames.length + 
      GameConstants.digitSpriteNames.length + 4);

    System.gc();
  }

  // loads one resource per frame so the progress bar can advance
  private void updateLoading()
  {
    int introStart = 1 + GameConstants.digitSpriteNames.length;

    // Frame 0 allocates the fighter arrays only when both are null, as at first start or after
    // resetAssets.
    if (this.frameCount == 0) {
      if ((this.portraits == null) && 
        (this.fighterImages == null)) {
        this.fighterImages = 
          new Image[GameConstants.characterNames.length];
        this.portraits = 
          new SpriteSheet[GameConstants.characterNames.length];
      }
    }
    else if (this.frameCount < 1 + GameConstants.digitSpriteNames.length) {
      // Frames 1 to D load digit sprite frameCount - 1.
      loadIcon(this.frameCount - 1);
    }
    else if ((this.frameCount - introStart >= 0) && 
      (this.frameCount - introStart < this.fighterImages.length)) {
      // Frames D + 1 to D + C load one fighter each; outside menuOrigin 3 and 4 the muted music
      // restart repeats on each of these frames, and actionPending lets the main menu apply the
      // volume.
      loadFighter(this.frameCount - introStart);
      if ((this.menuOrigin != 3) && (this.menuOrigin != 4)) {
        this.musicPlayer.setVolume(0);
        this.musicPlayer.selectSound(0);
        this.musicPlayer.play(-1);

        this.actionPending = true;
      }
    }
    else if (this.frameCount <= this.totalFrames) {
      // The remaining frames up to totalFrames reload the UI sprites when resetAssets has dropped
      // them.
      if (this.sprites == null) {
        this.sprites = 
          new Image[GameConstants.uiSpriteNames.length];
        int count = GameConstants.uiSpriteNames.length;

        for (int i = 0; i < count; i++) {
          this.sprites[i] = resources.loadImage(GameConstants.uiSpriteNames[i]);
        }
        if (this.portrait == null)
          this.portrait = new SpriteSheet(this.sprites[1], 29);
      }
    }
    else if (this.frameCount > this.totalFrames) {
      // One frame past totalFrames, route by menuOrigin; updateState enters the new screen on the
      // next pass, so for origins 0 to 4 this runs once.
      if (this.menuOrigin == 0) {
        this.menuPage = 0;
        screenState = -4;
      }
      else if (this.menuOrigin == 1) {
        this.menuPage = 3;
        screenState = -4;
      }
      else if (this.menuOrigin == 2) {
        this.cursor = 0;
        screenState = 6;
      }
      else if (this.menuOrigin == 3) {
        this.cursor = 0;
        screenState = 7;
      }
      else if (this.menuOrigin == 4) {
        screenState = 7;
        this.cursor = 0;
        // Round 0 goes to 1 and 1 to 2; at round 2 the reveal request is replaced by the mode
        // page.
        if (this.roundIndex == 0) {
          this.roundIndex = 1;
        }
        else if (this.roundIndex == 1) {
          this.roundIndex = 2;
        }
        else if (this.roundIndex == 2) {
          this.roundIndex = 2;
          this.menuPage = 3;
          screenState = -4;
        }

        this.opponentOrder = 
          new byte[GameConstants.levelIndexTable[this.roundIndex].length - 1];

        this.opponentOrder[0] = this.pickedRole;

        this.opponentOrder = null;
        this.opponentOrder = 
          new byte[GameConstants.levelIndexTable[this.roundIndex].length - 1];

        // A new order for the new round holds the values 0 to the row length minus 2, shuffled;
        // revealStep and stageIndex restart and the career is saved.
        int[] shuffled = 
          shuffledIndices(GameConstants.levelIndexTable[this.roundIndex].length - 1);

        for (int i = 0; i < GameConstants.levelIndexTable[this.roundIndex].length - 1; i++)
        {
          this.opponentOrder[i] = ((byte)shuffled[i]);
        }
        this.revealStep = 0;
        this.stageIndex = 0;

        saveData();
      }
      else if (this.menuOrigin == 5) {
      }
    }
    this.frameCount += 1;
  }

  /**
   * The bar is uiImages[2] clipped to frameCount * 152 / totalFrames px, so halfway through
   * loading 76 px show. totalFrames must be above 0, which resetGame sets on entry before the
   * first paint.
   */
  private void drawLoading(Graphics graphics)
  {
    int y = this.centerY - 19;

    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

    graphics.setColor(GameConstants.colorYellow);

    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

    drawText(graphics, "Loading...", this.centerX, y, 1, 0);

    int barX = (this.screenWidth - 152) / 2;
    int barY = y + 20;

    graphics.setClip(barX, barY, this.frameCount * 152 / 
      this.totalFrames, 50);

    graphics.drawImage(uiImages[2], barX, barY, 20);
  }

  /**
   * Drops menu and selection images before a fight so loading reloads them; the frame-0 check in
   * updateLoading relies on both fighter arrays being null afterwards.
   */
  public void resetAssets()
  {
    this.fontSheet = null;
    this.charRanges = null;

    if (this.sprites != null) {
      for (int i = 0; i < this.sprites.length; i++) {
        this.sprites[i] = null;
      }
      this.sprites = null;
    }

    if (this.fighterImages != null) {
      for (int i = 0; i < this.fighterImages.length; i++) {
        this.fighterImages[i] = null;
      }
      this.fighterImages = null;
    }

    if (this.iconImages != null) {
      for (int i = 0; i < this.iconImages.length; i++) {
        this.iconImages[i] = null;
      }
      this.iconImages = null;
    }

    if (this.portraits != null) {
      for (int i = 0; i < this.portraits.length; i++) {
        if (this.portraits[i] != null) {
          this.portraits[i].release();
        }
        this.portraits[i] = null;
      }
      this.portraits = null;
    }

    this.portrait = null;
    this.fighterSheet = null;

    if (this.extraSprite != null) {
      this.extraSprite.release();
    }
    this.extraSprite = null;
  }

  /**
   * Lazily creates the digit sprite array and loads one entry; out-of-range or already loaded
   * indices are skipped.
   */
  private void loadIcon(int index)
  {
    int count = GameConstants.digitSpriteNames.length;

    if (this.iconImages == null) {
      this.iconImages = new Image[count];
    }
    if ((index > -1) && (index < count) && 
      (this.iconImages[index] == null))
      this.iconImages[index] = 
        resources.loadImage(GameConstants.digitSpriteNames[index]);
  }

  /**
   * Loads fighter index and its portrait sheet only when not yet loaded; both arrays must already
   * exist from loading frame 0.
   */
  private void loadFighter(int index)
  {
    if (this.fighterImages[index] == null) {
      this.fighterImages[index] = 
        resources.loadImage(GameConstants.characterNames[index]);

      this.portraits[index] = null;
      this.portraits[index] = 
        new SpriteSheet(this.fighterImages[index], 
        GameConstants.fighterSizes[index]);
    }
  }

  /**
   * Opens the store and loads saved data only when record 1 exists, so a first run keeps the field
   * defaults.
   */
  public void openRecordStore()
  {
    recordStore = 
      new RecordStoreHelper("Boxing");

    if (recordStore.readRecord(1) != null)
      loadData();
  }

  /**
   * Record 1 layout (60 bytes): 0 volume, 3 and 44 rank, 40 pickedRole, 41 stageIndex, 42
   * roundIndex, 43 storyProgress, 45 sequence length, 46 onward the sequence, 56 scoreSlot, 57
   * prevScoreSlot. A sequence of more than 10 entries runs into byte 56.
   */
  public void saveData()
  {
    byte[] data = new byte[60];
    data[0] = volume;
    data[3] = this.rank;
    data[40] = this.pickedRole;
    data[41] = this.stageIndex;
    data[42] = this.roundIndex;
    data[43] = this.storyProgress;
    data[44] = this.rank;

    if (this.opponentOrder != null) {
      data[45] = (byte)this.opponentOrder.length;
      byte length = (byte)this.opponentOrder.length;
      // Entries go to bytes 46 to 45 + length; a 7-entry order fills 46 to 52.
      for (byte i = 46; i <= length + 45; i++)
      {
        data[i] = this.opponentOrder[(i - 46)];
      }
    }
    data[56] = this.scoreSlot;
    data[57] = this.prevScoreSlot;

    recordStore.writeRecord(1, data);

    // Names and scores are joined with trailing commas, so scores {120, 0, ...} become
    // "120,0,0,0,0,0,0,0,"; loadData splits them back in the same order.
    this.nameList = "";
    this.scoreList = "";
    for (byte i = 0; i < 8; i++) {
      this.nameList = this.nameList + this.names[i];
      this.scoreList = this.scoreList + Integer.toString(this.scores[i]);
      this.nameList = this.nameList + ",";
      this.scoreList = this.scoreList + ",";
    }
    recordStore.writeRecord(2, this.nameList.getBytes());

    recordStore.writeRecord(3, this.scoreList.getBytes());

    recordStore.writeRecord(4, this.playerName.getBytes());
  }

  /**
   * Byte 44 overwrites the rank read from byte 3; saveData writes the same value to both. A length
   * byte of 0 leaves opponentOrder as it was.
   */
  public void loadData()
  {
    byte[] data = recordStore.readRecord(1);
    if (data != null) {
      volume = data[0];
      this.rank = data[3];
      this.pickedRole = data[40];
      this.stageIndex = data[41];
      this.roundIndex = data[42];
      this.storyProgress = data[43];
      this.rank = data[44];

      if (data[45] > 0) {
        this.opponentOrder = new byte[data[45]];
        byte length = data[45];
        for (byte i = 46; i <= 45 + length; i++) {
          this.opponentOrder[(i - 46)] = data[i];
        }
      }

      this.scoreSlot = data[56];
      this.prevScoreSlot = data[57];
    }

    if (recordStore.readString(2) != null) {
      this.nameList = recordStore.readString(2);
    }

    if (recordStore.readString(3) != null) {
      this.scoreList = recordStore.readString(3);
    }

    if (recordStore.readString(4) != null) {
      this.playerName = recordStore.readString(4);
    }

    // The tables restart from defaults and are refilled only when both strings are non-empty.
    this.names = null;
    this.scores = null;

    this.scores = new int[] { 0, 0, 0, 0, 
      0, 0, 0, 0 };

    this.names = new String[] { "???", "???", 
      "???", "???", "???", 
      "???", "???", "???" };

    if ((this.nameList.length() > 0) && 
      (this.scoreList.length() > 0)) {
      // Each pass cuts the text before the first comma and keeps the rest, so each string needs
      // eight commas, and score text that is not a number makes parseInt throw.
      for (byte i = 0; i < 8; i++) {
        int comma = this.nameList.indexOf(",");

        this.names[i] = this.nameList.substring(0, comma);

        this.nameList = this.nameList.substring(comma + 1);

        int commaScore = this.scoreList.indexOf(",");

        this.scores[i] = Integer.parseInt(
          this.scoreList.substring(0, commaScore));

        this.scoreList = 
          this.scoreList.substring(commaScore + 1);
      }
    }
  }

  /**
   * Main menu entry: restarts the scroll, bob and cursor; transition keeps whatever the title
   * left.
   */
  private void initMenu()
  {
    this.frameCount = 0;
    this.pressTimer = 0;
    this.scrollX1 = 0;
    this.scrollX2 = 233;
    this.exitChoice = 0;
    this.tickCounter = 0;
    this.cursor = 0;
  }

  /**
   * On the second frame of the main menu outside a fight, applies the volume when actionPending is
   * set and drops the title images, which only the title screen draws.
   */
  private void updateWait()
  {
    this.frameCount += 1;
    if (this.frameCount > 60000) {
      this.frameCount = 0;
    }

    if ((this.frameCount == 2) && (!inGame) && 
      (this.actionPending))
    {
      this.musicPlayer.setVolume(volume);
      this.actionPending = false;

      this.titleImage = null;
      this.titleBg = null;
      if (this.logo != null)
        this.logo = null;
    }
  }

  private void drawBackground(Graphics graphics)
  {
    graphics.drawImage(this.background, this.centerX, this.centerY, 3);
  }

  /**
   * Draws sprites[3] centred over the menu background and sprites[0] at the bottom on page 0 only.
   */
  private void drawMainBackground(Graphics graphics)
  {
    int bottom = this.screenHeight - 1;

    drawBackground(graphics);

    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

    if (this.sprites[3] != null) {
      graphics.drawImage(this.sprites[3], this.centerX, 
        this.centerY, 3);
    }
    if ((this.sprites[0] != null) && (this.menuPage == 0))
      graphics.drawImage(this.sprites[0], this.centerX, 
        bottom, 33);
  }

  /**
   * Draws the background, the scrolling band outside a fight, the item list of menuPage and the
   * soft keys, then plays the uncovering half of the dissolve. The list starts at a third of the
   * screen height with rows 20 px apart, and the selected row bobs.
   */
  private void drawMainMenu(Graphics graphics)
  {
    String[] items = Texts.mainMenuItems;
    int itemGap = 20;
    int unusedGap = 5;

    if (inGame)
    {
      if (this.battle != null)
        this.battle.drawBackground(graphics);
    }
    else {
      drawMainBackground(graphics);
    }

    if (!inGame)
    {
      this.scrollX1 -= 3;
      graphics.drawImage(this.sprites[1], this.scrollX1, 20, 20);

      this.scrollX2 -= 3;
      graphics.drawImage(this.sprites[1], this.scrollX2, 20, 20);

      // When a copy passes -233 it jumps to 233 and the other snaps to 0, keeping them 233 px
      // apart.
      if (this.scrollX1 <= -233) {
        this.scrollX1 = 233;
        this.scrollX2 = 0;
      } else if (this.scrollX2 <= -233) {
        this.scrollX1 = 0;
        this.scrollX2 = 233;
      }
    }

    switch (this.menuPage)
    {
    case 0:
      if (inGame) {
        items = GameConstants.pauseMenuItems;
      }
      else items = Texts.mainMenuItems;
      break;
    case 1:
      items = Texts.settingsItems;
      break;
    case 3:
      items = Texts.modeItems;
      break;
    case 5:
      items = Texts.continueItems;
      break;
    default:
      break;
    }

    int unusedZero = 0;
    int listTop = this.screenHeight / 3;

    int count = items.length;

    for (int i = 0; i < count; i++) {
      if (i == this.cursor) {
        int phase = this.tickCounter / 2 % 8;

        byte bob = GameConstants.directionOffsets[phase];

        drawLabel(graphics, items[i], this.centerX, 
          listTop + i * itemGap + bob, 17, 0);
      }
      else {
        drawLabel(graphics, items[i], this.centerX, 
          listTop + i * itemGap, 17, 0);
      }
    }

    drawSoftKey(graphics, "Select", 1);
    if ((inGame) || (this.menuPage != 0)) {
      drawSoftKey(graphics, "Back", 2);
    }
    // Continues a dissolve started on the title: 0 is drawn black once and becomes -11, then each
    // frame uncovers one row until -1 becomes 0 and the idle value -22 lets handleMainKey take
    // keys again.
    if (this.transition >= -11) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

      drawTransition(graphics);
      if (this.transition > 0)
        this.transition -= 1;
      else if (this.transition == 0)
        this.transition = -11;
      else {
        this.transition += 1;
        if (this.transition == 0)
          this.transition = -22;
      }
    }
  }

  // draws a menu label as its image when one exists, otherwise as text
  public int drawLabel(Graphics graphics, String text, int x, int y, int anchor, int flag)
  {
    int unusedA = 0;
    int unusedB = 0;

    // Labels are matched in lower case against the in-game or main menu name list; the match index
    // picks the image.
    String lower = text.toLowerCase();

    int index;

    if (inGame) {
      int count = GameConstants.inGameMenuItems.length;

      for (index = 0; (index < count) && 
        (GameConstants.inGameMenuItems[index].compareTo(lower) != 0); index++);
    }
    else {
      int count = GameConstants.mainMenuItems.length;

      for (index = 0; (index < count) && 
        (GameConstants.mainMenuItems[index].compareTo(lower) != 0); index++);
    }
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

    int width;
    // Indices from 14 up are drawn as text; below that an image is used when loaded, else text.
    if (index >= 14) {
      width = drawText(graphics, text, x, y, anchor, flag);
    }
    else
    {
      if (inGame) {
        if (this.battle.commonImages[index] != null) {
          graphics.drawImage(this.battle.commonImages[index], x, y, anchor);

          width = this.battle.commonImages[index].getWidth();
        }
        else {
          width = drawText(graphics, text, x, y, anchor, flag);
        }
      }
      else
      {
        if (this.iconImages[index] != null) {
          graphics.drawImage(this.iconImages[index], x, y, 
            anchor);

          width = this.iconImages[index].getWidth();
        }
        else
        {
          width = drawText(graphics, text, x, y, anchor, flag);
        }
      }
    }
    // The drawn image or text width.
    return width;
  }

  /**
   * Advances the stamp wipe after a pick and makes the pick once pressTimer exceeds half of
   * sprites[4]'s width. Mode 0 takes the cursor as the career fighter and goes to the opponent
   * reveal. In mode 2 the first pick moves on to player 2, and the second is accepted only if it
   * differs from the first, after which opponents are chosen and the fight requested.
   */
  private void updateCharSelect()
  {
    this.frameCount += 1;

    if (this.pressTimer > 0) {
      this.pressTimer += 3;
    }

    if (this.pressTimer > this.sprites[4].getWidth() / 2)
    {
      this.pressTimer = 0;

      this.pickedRoles[this.pickStep] = this.cursor;

      switch (this.mode)
      {
      case 0:
        this.pickedRole = this.cursor;
        screenState = 7;
        break;

      case 2:
        if (this.pickStep == 0) {
          this.pickStep = (byte)(this.pickStep + 1);
          break;
        }
        if (this.cursor != this.pickedRoles[0]) {
          this.pickStep = (byte)(this.pickStep + 1);
          if (this.pickStep >= this.pickedRoles.length)
          {
            pickRoles();
            screenState = -5;

            // pressTimer stays above the threshold so the stamp stays drawn and keys stay ignored
            // until the fight is entered on the next pass.
            this.pressTimer = (this.sprites[4].getWidth() / 2 + 2);
          }
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * Draws the fighter select (prevState 6) and the opponent reveal (7): big portrait, stamps and
   * an info panel with small portrait, name and description. Select adds arrows and soft keys.
   */
  private void drawFight(Graphics graphics)
  {
    graphics.drawImage(this.background, 0, 0, 20);

    if (prevState == 6) {
      // The arrows jump 5 px every 2 frames.
      drawIcon(graphics, 10 + this.frameCount / 2 % 2 * 5, 
        this.centerY, 3);

      drawIcon(graphics, this.screenWidth - 10 - 
        11 - this.frameCount / 2 % 2 * 5, this.centerY, 2);
    }

    if (prevState == 6) {
      drawText(graphics, "Select fighter", this.centerX, 10, 1, 
        0);
      if (this.mode == 0) {
        drawText(graphics, this.playerName, this.centerX, 
          this.screenHeight - 100 - 75 - 50, 1, 0);
      }

    }
    else
    {
      drawText(graphics, "Waiting Rival", this.centerX, 10, 
        1, 0);
    }

    // In the mode 0 opponent screen, sel follows the reveal. It is opponentOrder[revealStep] while
    // stepping and opponentOrder[stageIndex] once all steps have shown. It becomes the last table
    // index when stageIndex has reached the final opponent.
    int sel = this.cursor;
    switch (this.mode)
    {
    case 0:
      if (prevState == 6)
        sel = this.cursor;
      else if (this.stageIndex >= GameConstants.levelIndexTable[this.roundIndex].length - 1)
      {
        sel = GameConstants.levelIndexTable[this.roundIndex].length - 1;
      }
      else
      {
        if (this.revealStep > GameConstants.levelIndexTable[this.roundIndex].length - 2)
          sel = this.opponentOrder[this.stageIndex];
        else sel = this.opponentOrder[this.revealStep];
      }
      break;
    case 2:
      sel = this.cursor;
      break;
    default:
      break;
    }

    // The big portrait advances a frame every third paint and is drawn bottom-centred 150 px above
    // the screen bottom.
    if ((sel > -1) && (sel < this.portraits.length) && 
      (this.portraits[sel] != null)) {
      if (this.frameCount % 3 == 0) {
        this.portraits[sel].nextFrame();
      }
      this.portraits[sel].draw(graphics, this.centerX, 
        this.screenHeight - 100 - 50, 33);
    }

    if (this.mode == 2)
    {
      if (this.pickStep < 1)
        drawText(graphics, "player 1", this.centerX, 25, 1, 0);
      else {
        drawText(graphics, "player 2", this.centerX, 25, 1, 0);
      }
    }

    // In mode 2 the fighter taken by player 1 shows stamp cell 0 while player 2 picks.
    if ((sel == this.pickedRoles[0]) && (this.pickStep > 0) && (this.mode == 2))
    {
      drawClippedImage(graphics, this.sprites[4], 0, 37, 
        this.centerX - 18, this.screenHeight - 
        100 - 38 - 50);
    }
    // On the reveal, stamp cell 1 marks opponents before stageIndex, except when the final
    // opponent is next.
    if ((prevState != 6) && (this.mode == 0))
    {
      int flagged = 0;

      if ((this.revealStep < this.stageIndex) && 
        (this.stageIndex < GameConstants.levelIndexTable[this.roundIndex].length - 1))
        flagged = 1;
      if (flagged != 0)
        drawClippedImage(graphics, this.sprites[4], 1, 37, 
          this.centerX - 18, this.screenHeight - 
          100 - 38 - 50);
    }
    // The wipe shows the first pressTimer px of sprites[4], at most one 37-px cell.
    if (this.pressTimer > 0)
    {
      int clipW = this.pressTimer;
      if (clipW > 37) {
        clipW = 37;
      }
      graphics.setClip(this.centerX - 18, 
        this.screenHeight - 100 - 38 - 50, 
        clipW, 38);

      graphics.drawImage(this.sprites[4], this.centerX - 
        18, this.screenHeight - 100 - 38 - 
        50, 0);
    }

    int panelX = 18;
    int panelY = this.screenHeight - 90;

    drawPanel(graphics, panelX, panelY, this.screenWidth - 22, 60);

    int portX = 4;
    int portY = panelY + 15;
    int portOffX = 5;
    int portOffY = 5;

    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

    graphics.drawImage(this.sprites[2], portX, portY, 0);

    this.portrait.drawFrame(sel, graphics, portX + portOffX, portY + 
      portOffY, 0);

    int nameOffX = 29;
    int nameOffY = 4;
    int rightX = this.screenWidth - 51;
    int descY = 62;

    // The small sprite goes 10 px past the end of the drawn name.
    int nameW = drawText(graphics, 
      Texts.fighterNames[sel], 
      panelX + nameOffX, panelY + nameOffY, 0, 0) + 10;

    if (this.extraSprite != null) {
      this.extraSprite.drawFrame(sel, graphics, panelX + nameOffX + nameW, 
        panelY + nameOffY - 2, 0);
    }
    this.selectIndex = 0;

    textBox.setSize(panelX + nameOffX + rightX - 40, panelY + nameOffY + descY + 15);

    // Select shows the fighter's description; the reveal shows the round's status text for that
    // fighter, drawn from page 0.
    if (prevState == 6)
      textBox.wrap(Texts.fighterItemDescriptions[sel]);
    else {
      textBox.wrap(GameConstants.statusTexts[this.roundIndex][sel]);
    }
    textBox.setFont(Font.getFont(64, 0, 8));
    textBox.drawPageLeft(graphics, panelX + nameOffX, panelY + 
      15, 16777215, 0);

    if (prevState == 6) {
      drawSoftKey(graphics, "Select", 1);
      drawSoftKey(graphics, "Back", 2);
    }
  }

  /**
   * Fighter screen keys, ignored while a stamp wipe runs. Select in mode 0 checks the unlock, then
   * starts a career at round 0 with a freshly shuffled opponent order before the wipe begins. Left
   * and right wrap within 0 to 7, or 0 to 6 in mode 2 below rank 2. Back returns to the mode page.
   */
  private void handleFightKey(int keyCode)
  {
    if (this.pressTimer > 0) {
      return;
    }
    switch (keyCode)
    {
    case 5:
    case 7:
    case 15:
      if (this.mode == 0)
      {
        // the last three fighters unlock with progress
        if (this.cursor == 5)
        {
          if (this.storyProgress < 1) return; 
        }
        else if (this.cursor == 6)
        {
          if (this.storyProgress < 2) return; 
        }
        else if ((this.cursor == 7) && 
          (this.storyProgress < 3)) {
          return;
        }

        this.roundIndex = 0;

        this.revealStep = 0;
        this.stageIndex = 0;

        this.pickedRoles[0] = this.cursor;
        this.pickedRole = this.pickedRoles[0];

        this.opponentOrder = 
          new byte[GameConstants.levelIndexTable[this.roundIndex].length - 1];

        this.opponentOrder[0] = this.pickedRole;

        this.opponentOrder = null;
        this.opponentOrder = 
          new byte[GameConstants.levelIndexTable[this.roundIndex].length - 1];

        // The order has the row length minus 1 entries holding 0 up to that count minus 1; once
        // stageIndex passes them, updateFightEnd takes the last table entry.
        int[] shuffled = 
          shuffledIndices(GameConstants.levelIndexTable[this.roundIndex].length - 1);

        for (int i = 0; i < GameConstants.levelIndexTable[this.roundIndex].length - 1; i++)
        {
          this.opponentOrder[i] = ((byte)shuffled[i]);
        }
      }
      this.pressTimer = 1;
      break;
    case 4:
    case 14:
      this.cursor -= 1;
      if (this.cursor < 0) {
        switch (this.mode)
        {
        case 0:
          this.cursor = 7;
          break;
        case 2:
          if (this.rank < 2) {
            this.cursor = 6;
          }
          else {
            this.cursor = 7;
          }
          break;
        default:
          break;
        }
      }
      break;
    case 6:
    case 16:
      this.cursor += 1;

      switch (this.mode)
      {
      case 0:
        if (this.cursor > 7) {
          this.cursor = 0;
        }
        return;
      case 2:
        if (this.rank < 2)
        {
          if (this.cursor > 6) {
            this.cursor = 0;
          }
          return;
        }
        if (this.cursor > 7) {
          this.cursor = 0;
        }
        return;
      default:
        return;
      }
    // Mode 0 puts the cursor on the first mode item, other modes on item 2.
    case 3:
      switch (this.mode)
      {
      case 0:
        this.menuPage = 3;
        this.cursor = 0;
        break;
      case 1:
      case 2:
      case 3:
        this.menuPage = 3;
        this.cursor = 2;
        break;
      default:
        break;
      }

      screenState = -4;
      break;
    default:
      break;
    }
  }

  /**
   * Fighters 5-7 are reloaded on entering selection. In career mode, those still locked at the
   * current storyProgress go through loadImageWithPalette(name, 1), matching the unlock rule in
   * handleFightKey. That is all three at storyProgress 0, fighters 6 and 7 at 1, and only 7 at 2.
   * Portrait sheets for 5-7 are rebuilt even when the images were kept.
   */
  private void loadFighterImages()
  {
    // Mode 2 loads fighters 5 to 7 with plain loadImage whatever storyProgress is.
    if (this.mode == 2)
    {
      this.pressTimer = 0;
      this.pickStep = 0;

      this.fighterImages[5] = null;
      this.fighterImages[5] = 
        resources.loadImage(GameConstants.characterNames[5]);

      this.fighterImages[6] = null;
      this.fighterImages[6] = 
        resources.loadImage(GameConstants.characterNames[6]);

      this.fighterImages[7] = null;
      this.fighterImages[7] = 
        resources.loadImage(GameConstants.characterNames[7]);
    }
    else if ((this.mode == 0) && (this.menuOrigin != 3) && (this.menuOrigin != 4))
    {
      if (this.storyProgress == 0)
      {
        this.fighterImages[5] = null;

        this.fighterImages[5] = 
          resources.loadImageWithPalette(GameConstants.characterNames[5], 1);

        this.fighterImages[6] = null;

        this.fighterImages[6] = 
          resources.loadImageWithPalette(GameConstants.characterNames[6], 1);

        this.fighterImages[7] = null;

        this.fighterImages[7] = 
          resources.loadImageWithPalette(GameConstants.characterNames[7], 1);
      }
      else if (this.storyProgress == 1)
      {
        this.fighterImages[5] = null;
        this.fighterImages[5] = 
          resources.loadImage(GameConstants.characterNames[5]);

        this.fighterImages[6] = null;
        this.fighterImages[6] = 
          resources.loadImageWithPalette(GameConstants.characterNames[6], 1);

        this.fighterImages[7] = null;
        this.fighterImages[7] = 
          resources.loadImageWithPalette(GameConstants.characterNames[7], 1);
      }
      else if (this.storyProgress == 2)
      {
        this.fighterImages[5] = null;
        this.fighterImages[5] = 
          resources.loadImage(GameConstants.characterNames[5]);

        this.fighterImages[6] = null;
        this.fighterImages[6] = 
          resources.loadImage(GameConstants.characterNames[6]);

        this.fighterImages[7] = null;
        this.fighterImages[7] = 
          resources.loadImageWithPalette(GameConstants.characterNames[7], 1);

      }
      else if (this.storyProgress == 3)
      {
        this.fighterImages[5] = null;
        this.fighterImages[5] = 
          resources.loadImage(GameConstants.characterNames[5]);

        this.fighterImages[6] = null;
        this.fighterImages[6] = 
          resources.loadImage(GameConstants.characterNames[6]);

        this.fighterImages[7] = null;
        this.fighterImages[7] = 
          resources.loadImage(GameConstants.characterNames[7]);
      }

    }

    this.portraits[5] = null;
    this.portraits[5] = 
      new SpriteSheet(this.fighterImages[5], 
      GameConstants.fighterSizes[5]);

    this.portraits[6] = null;
    this.portraits[6] = 
      new SpriteSheet(this.fighterImages[6], 
      GameConstants.fighterSizes[6]);

    this.portraits[7] = null;
    this.portraits[7] = 
      new SpriteSheet(this.fighterImages[7], 
      GameConstants.fighterSizes[7]);

    // resetAssets drops fighterSheet, so it is reloaded on the first selection after a fight;
    // extraSprite is only rebuilt when it is null too.
    if (this.fighterSheet == null) {
      this.fighterSheet = 
        resources.loadImage(GameConstants.iconSpriteNames[1]);
      if (this.extraSprite == null)
        this.extraSprite = new SpriteSheet(this.fighterSheet, 13);
    }
  }

  /**
   * Opponent reveal entry: restarts the reveal, the wipe and the cursor.
   */
  private void resetFight()
  {
    this.frameCount = 0;
    this.pressTimer = 0;
    this.revealStep = 0;
    this.cursor = 0;
  }

  /**
   * After 10 frames, each step advances revealStep and restarts the count, so every reveal step
   * takes 11 frames. Once the reveal is done, pressTimer runs 1, 4, ... up to 37 (13 frames) and
   * the fight starts against the chosen opponent.
   */
  private void updateFightEnd()
  {
    this.frameCount += 1;
    if (this.frameCount > 10) {
      // All row length minus 1 entries have flashed: run the wipe and fight
      // opponentOrder[stageIndex].
      if (this.revealStep > GameConstants.levelIndexTable[this.roundIndex].length - 2)
      {
        if (this.pressTimer < 1) {
          this.pressTimer = 1;
        } else {
          this.pressTimer += 3;

          if (this.pressTimer >= 37) {
            screenState = -5;
            this.nextRoles[0] = 
              this.opponentOrder[this.stageIndex];
          }
        }
      }
      else if (this.stageIndex >= GameConstants.levelIndexTable[this.roundIndex].length - 1)
      {
        // For the final opponent revealStep is not advanced; the wipe runs 3, 6, ... 39, 13
        // frames, and the fight uses the table entry at stageIndex.
        this.pressTimer += 3;

        if (this.pressTimer >= 37) {
          this.nextRoles[0] = 
            GameConstants.levelIndexTable[this.roundIndex][this.stageIndex];

          screenState = -5;
        }
      }
      else
      {
        // frameCount restarts so each reveal step takes 11 frames.
        this.revealStep++;
        this.frameCount = 0;
      }
    }
  }

  /**
   * When the two mode 2 picks differ, the second player's fighter becomes nextRoles[0] and
   * nextRoles[1] is drawn from 0 to 6 until it matches neither pick. Equal picks get two different
   * random fighters from 0 to 6 instead.
   */
  public void pickRoles()
  {
    if (this.pickedRoles[0] != this.pickedRoles[1]) {
      this.nextRoles[0] = this.pickedRoles[1];
      this.nextRoles[1] = ((byte)randomInt(7));
      while ((this.nextRoles[1] == this.pickedRoles[0]) || 
        (this.nextRoles[1] == this.pickedRoles[1]))
        this.nextRoles[1] = ((byte)randomInt(7));
      return;
    }
    this.nextRoles[0] = ((byte)randomInt(7));
    this.nextRoles[1] = ((byte)randomInt(7));
    while (this.nextRoles[0] == this.nextRoles[1])
      this.nextRoles[1] = ((byte)randomInt(7));
  }

  /**
   * Draws a framed panel whose inner area starts 4 px right of and 5 px below (x, y), w - 8 wide
   * and h tall. Each side gets a 3-px band in the fill colour, a 3-px dark band and a 1-px light
   * outline; ornament frames 0 to 3 fill the corner gaps the bands leave. Example: (10, 15, 220,
   * 266) fills x 14 to 225 and y 20 to 285.
   */
  public void drawPanel(Graphics graphics, int x, int y, int w, int h)
  {
    int left = x;
    int top = y;
    int border = 4;
    int shadow = 5;

    int innerW = w - border * 2;

    int innerH = h;

    int innerX = left + border;
    int innerY = top + shadow;

    int fillColor = 43415;
    int edgeColor = 43415;
    int darkColor = 24698;
    int lightColor = 16777215;

    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

    graphics.setColor(fillColor);

    graphics.fillRect(left + border, top + shadow, innerW, 
      innerH);

    // Anchor 40 is RIGHT | BOTTOM, so frame 0 ends at the top-left corner; 36, 24 and 20 mirror
    // this for the other corners.
    this.ornament.drawFrame(0, graphics, left + border, top + 
      shadow, 40);

    this.ornament.drawFrame(1, graphics, left + border + innerW, 
      top + shadow, 36);

    this.ornament.drawFrame(2, graphics, left + border, top + 
      shadow + innerH, 24);

    this.ornament.drawFrame(3, graphics, left + border + innerW, 
      top + shadow + innerH, 
      20);

    graphics.setColor(edgeColor);

    graphics.fillRect(innerX, innerY - 3, innerW, 3);

    graphics.fillRect(innerX - 3, innerY, 3, innerH);

    graphics.fillRect(innerX + innerW, innerY, 3, innerH);

    graphics.fillRect(innerX, innerY + innerH, innerW, 3);

    graphics.setColor(darkColor);

    graphics.fillRect(innerX, innerY - 3 - 3, innerW, 3);

    graphics.fillRect(innerX - 3 - 3, innerY, 3, innerH);

    graphics.fillRect(innerX + innerW + 3, innerY, 3, innerH);

    graphics.fillRect(innerX, innerY + innerH + 3, innerW, 3);

    graphics.setColor(lightColor);

    graphics.fillRect(innerX, 
      innerY - 3 - 3 - 1, innerW, 1);

    graphics.fillRect(innerX - 
      3 - 3 - 1, innerY, 1, innerH);

    graphics.fillRect(innerX + 
      innerW + 3 + 3, innerY, 1, innerH);

    graphics.fillRect(innerX, 
      innerY + innerH + 3 + 3, innerW, 
      1);
  }

  /**
   * Main menu keys, ignored while the dissolve runs. Up and down wrap over the items of the
   * current page, and back steps out one page or resumes the fight from the pause list. On the
   * pause list, select resumes, opens volume or help, or opens the quit prompt with exitChoice 0
   * or 1.
   */
  private void handleMainKey(int keyCode)
  {
    if (this.transition >= -11) {
      return;
    }
    int maxIndex = 1;

    switch (this.menuPage)
    {
    case 0:
      maxIndex = (inGame ? 
        GameConstants.pauseMenuItems.length : teamSide == 0 ? 
        Texts.mainMenuItems.length : 
        Texts.mainMenuItems.length) - 1;

      break;
    case 1:
      maxIndex = Texts.settingsItems.length - 1;
      break;
    case 3:
      maxIndex = Texts.modeItems.length - 1;
      break;
    case 5:
      maxIndex = Texts.continueItems.length - 1;
      break;
    default:
      break;
    }

    switch (keyCode)
    {
    case 2:
    case 12:
      if (this.cursor > 0) {
        this.cursor -= 1;
        break;
      }
      this.cursor = (byte)maxIndex;
      break;
    case 3:
      switch (this.menuPage)
      {
      case 0:
        if (inGame) {
          screenState = -5;
        }
        break;
      case 1:
        this.menuPage = 0;
        this.cursor = (byte)(3 - teamSide);
        break;
      // 1 - teamSide puts the cursor back on item 0, which opens the mode page when teamSide is 1.
      case 3:
        this.menuPage = 0;
        this.cursor = (byte)(1 - teamSide);
        break;
      case 5:
        this.menuPage = 3;
        this.cursor = this.mode;
        break;
      default:
        break;
      }
      break;
    case 5:
    case 7:
    case 15:
      if (this.menuPage == 0) {
        if (inGame) {
          switch (this.cursor)
          {
          case 0:
            screenState = -5;
            break;
          case 1:
            screenState = 3;
            break;
          case 2:
            this.returnState = prevState;

            screenState = 2;
            break;
          case 3:
            this.returnState = prevState;

            screenState = -6;
            this.exitChoice = 0;
            break;
          case 4:
            this.returnState = prevState;

            screenState = -6;
            this.exitChoice = 1;
            break;
          default:
            break;
          }
          break;
        }
        // With teamSide 1, cursor 0 opens the mode page, 1 the high scores, 2 volume, 3 help, 4
        // about and 5 the exit prompt.
        switch (this.cursor + teamSide)
        {
        case 0:
          this.cursor = 4;
          break;
        case 1:
          this.menuPage = 3;
          this.cursor = 0;
          break;
        case 2:
          screenState = 4;
          break;
        case 3:
          screenState = 3;
          break;
        case 4:
          this.returnState = prevState;

          screenState = 2;
          break;
        case 5:
          this.returnState = prevState;

          screenState = 1;
          break;
        case 6:
          this.returnState = prevState;

          this.exitChoice = 1;
          screenState = -6;
          break;
        default:
          break;
        }
        break;
      }
      if (this.menuPage == 1) {
        if (this.cursor == 0) {
          screenState = 3;
        }
        break;
      }
      // Every mode shows its description screen first; handleSelectKey then starts it.
      if (this.menuPage == 3) {
        this.mode = this.cursor;
        screenState = 9;
        break;
      }
      // On the continue page, cursor 0 resumes a saved career if an opponent order exists. The
      // next opponent is opponentOrder[stageIndex], or the last table index once past its end. Any
      // other item wipes progress, saves and opens name entry.
      if (this.menuPage == 5) {
        if (this.cursor == 0) {
          if (this.opponentOrder != null) {
            this.pickedRoles[0] = this.pickedRole;

            if (this.stageIndex > GameConstants.levelIndexTable[this.roundIndex].length - 2)
            {
              this.nextRoles[0] = 
                ((byte)(GameConstants.levelIndexTable[this.roundIndex].length - 1));
            }
            else
            {
              this.nextRoles[0] = 
                this.opponentOrder[this.stageIndex];
            }

            screenState = -5;
            break;
          }
          this.stageIndex = 0;
          this.opponentOrder = null;

          saveData();

          this.cursor = 0;

          this.menuPage = 3;
          screenState = -4;
          break;
        }
        this.stageIndex = 0;
        this.opponentOrder = null;

        saveData();

        this.cursor = 0;
        screenState = -11;
      }
      break;
    case 8:
    case 18:
      if (this.cursor < maxIndex) {
        this.cursor += 1;
        break;
      }
      this.cursor = 0;
      break;
    default:
      break;
    }
  }

  /**
   * Mode description keys. Left and right page the text with wrap-around: with 3 pages, left from
   * page 0 gives (0 + 2) % 3 = 2. Select acts on cursor, which still holds the mode page choice: 0
   * goes to the continue page or name entry, 1 and 3 start a fight between two different random
   * fighters from 0 to 6, and 2 opens the two-player pick.
   */
  private void handleSelectKey(int keyCode)
  {
    switch (keyCode)
    {
    case 6:
    case 16:
      this.selectIndex = ((byte)((this.selectIndex + 1) % textBox.getPageCount()));
      break;
    case 5:
    case 7:
    case 15:
      switch (this.cursor)
      {
      case 0:
        if (this.opponentOrder != null) {
          this.cursor = 0;
          this.menuPage = 5;
          screenState = -4;
          break;
        }
        screenState = -11;
        break;
      case 1:
        this.pickedRoles[0] = ((byte)randomInt(7));
        this.nextRoles[0] = ((byte)randomInt(7));
        while (this.nextRoles[0] == this.pickedRoles[0]) {
          this.nextRoles[0] = ((byte)randomInt(7));
        }

        screenState = -5;
        break;
      case 2:
        this.pickStep = 0;
        screenState = 6;
        this.menuPage = 0;
        this.cursor = 0;
        break;
      case 3:
        this.pickedRoles[0] = ((byte)randomInt(7));
        this.nextRoles[0] = ((byte)randomInt(7));

        while (this.nextRoles[0] == this.pickedRoles[0]) {
          this.nextRoles[0] = ((byte)randomInt(7));
        }

        screenState = -5;
        break;
      default:
        break;
      }
      break;
    case 4:
    case 14:
      this.selectIndex = ((byte)((this.selectIndex + (
        textBox.getPageCount() - 1)) % textBox.getPageCount()));
      break;
    case 3:
      screenState = -4;
      break;
    default:
      break;
    }
  }

  /**
   * Mode description entry: sizes the text box to the panel and wraps the mode's text, starting on
   * page 0.
   */
  private void initModeInfo()
  {
    this.selectIndex = 0;

    textBox.setSize(this.screenWidth - 30, 
      this.screenHeight - 54 - 10);

    textBox.wrap(Texts.modeDescriptions[this.mode]);
    textBox.setFont(Font.getFont(64, 0, 8));
  }

  /**
   * Page arrows appear only when the text has more than one page.
   */
  private void drawInfoScreen(Graphics graphics)
  {
    drawBackground(graphics);

    drawPanel(graphics, 10, 15, this.screenWidth - 20, 
      this.screenHeight - 54);

    textBox.drawPageLeft(graphics, 15, 25, 16777215, 
      this.selectIndex);

    if (textBox.getPageCount() > 1) {
      drawIcon(graphics, this.centerX - 10 - 
        11, this.screenHeight - 30, 
        2);

      drawIcon(graphics, this.centerX + 10, this.screenHeight - 30, 3);
    }
    drawSoftKey(graphics, "Select", 1);

    drawSoftKey(graphics, "Back", 2);
  }

  /**
   * Keys for screen 8: back returns to the mode page on the current mode, and select codes 5 and
   * 15 request the fight.
   */
  private void handleKeyCommand(int keyCode)
  {
    switch (keyCode)
    {
    case 3:
      screenState = -4;
      this.menuPage = 3;
      this.cursor = this.mode;
      break;
    case 5:
    case 15:
      screenState = -5;
      this.menuPage = 0;
      break;
    default:
      break;
    }
  }

  /**
   * Draws five bar columns, the first volume of them filled with a base cell, a stack of 3, 6, 8,
   * 10 or 13 cells 4 px apart and a cap. At 240 by 320 the columns are 29 px apart from x 38, barY
   * is 170, and the outline heights grow by 10 px per column.
   */
  private void drawVolume(Graphics graphics)
  {
    this.frameCount += 1;
    if (this.frameCount > 60000) {
      this.frameCount = 1;
    }

    if (inGame)
    {
      if (this.battle != null)
        this.battle.drawBackground(graphics);
    }
    else {
      drawMainBackground(graphics);
    }

    drawLabel(graphics, "volume", this.centerX, 
      this.screenHeight >> 2, 33, 1);

    graphics.setColor(195, 73, 56);
    int barY = this.centerY + 10;
    int barGap = (this.screenWidth >> 1) / 5 + 5;
    int barStep = (this.screenHeight >> 1) / 7 / 2 - 1;
    int barX = this.screenWidth - ((barGap + 4) * 5 - 2) >> 1;

    for (int i = 0; i < 5; i++) {
      if (i < volume) {
        drawClippedImage(graphics, uiImages[5], 0, 9, barX + 
          10 + i * barGap, barY - 4);

        byte[] heights = { 1, 1, 1, 1, 1 };
        if (i == 0)
          heights[i] = 3;
        else if (i == 1)
          heights[i] = 6;
        else if (i == 2)
          heights[i] = 8;
        else if (i == 3)
          heights[i] = 10;
        else if (i == 4) {
          heights[i] = 13;
        }
        for (byte step = 1; step <= heights[i]; step++)
        {
          drawClippedImage(graphics, uiImages[5], 
            2, 9, barX + 10 + 
            i * barGap, barY - 4 - 
            step * 4);
        }

        // The cap sits 4 px above the top stack cell: for column 0 at barY - 20.
        drawClippedImage(graphics, uiImages[5], 1, 9, barX + 
          10 + i * barGap, 
          barY - 8 - heights[i] * 4);
      }

      graphics.drawLine(barX + 9 + i * barGap, 
        barY + 1, barX + 20 + 
        i * barGap, barY + 1);

      graphics.drawLine(barX + 20 + i * barGap, 
        barY - (i + 2) * barStep - 1, barX + 20 + 
        i * barGap, barY + 1);
    }

    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    drawIcon(graphics, 10 + this.frameCount / 3 % 2 * 3, 
      this.centerY, 2);

    drawIcon(graphics, this.screenWidth - 10 - 
      this.frameCount / 3 % 2 - 
      11, this.centerY, 3);

    drawSoftKey(graphics, "Back", 2);
  }

  /**
   * Left and right change volume within 0 to 5. Back derives musicOn from it, applies it at once
   * in a fight, and sets actionPending so updateWait applies it on the main menu.
   */
  private void handleVolumeAdjust(int keyCode)
  {
    switch (keyCode)
    {
    case 3:
      if (volume > 0)
        musicOn = true;
      else {
        musicOn = false;
      }

      if (inGame) {
        this.musicPlayer.setVolume(volume);
      }
      screenState = -4;

      this.actionPending = true;
      break;
    case 4:
    case 14:
      if (volume > 0) {
        volume -= 1;
      }

      if (!inGame && volume > 0) {
      }
      break;
    case 6:
    case 16:
      if (volume < 5) {
        volume += 1;
      }

      if (!inGame && volume <= 5) {
      }
      break;
    default:
      break;
    }
  }

  /**
   * About entry: the -ver- placeholder is cut out and the MIDlet-Version property put in its
   * place; when the property is absent getAppProperty returns null and the text shows the word
   * null.
   */
  private void initAbout()
  {
    this.selectIndex = 0;

    textBox.setSize(this.screenWidth - 20, 
      this.screenHeight - 54 - 10);

    String version = MidMain.instance.getAppProperty("MIDlet-Version");

    String aboutText = "-|-ABOUT/n/nVersion: -ver-/nInformation and /nSupport/nExample Games/nCo.,Ltd/nCopyright/n( 2007 EXAMPLE GAMES/n";

    int verIndex = aboutText.indexOf("-ver-");

    String head = aboutText.substring(0, verIndex);

    String tail = aboutText.substring(verIndex + "-ver-".length());

    String full = head + version + tail;

    textBox.wrap(full);
    textBox.setFont(Font.getFont(64, 0, 8));
  }

  /**
   * Centred text page on a panel, with arrows when there is more than one page.
   */
  private void drawAbout(Graphics graphics)
  {
    this.frameCount += 1;
    if (this.frameCount > 60000) {
      this.frameCount = 0;
    }
    graphics.drawImage(this.background, 0, 0, 20);

    drawPanel(graphics, 10, 15, this.screenWidth - 20, 
      this.screenHeight - 54);

    textBox.drawPageCentered(graphics, 10, 25, 16777215, 
      this.selectIndex);

    if (textBox.getPageCount() > 1) {
      drawIcon(graphics, this.centerX - 11 - 
        10, this.screenHeight - 30, 2);

      drawIcon(graphics, this.centerX + 10, this.screenHeight - 
        30, 3);
    }
    drawSoftKey(graphics, "Back", 2);
  }

  private void initHelp()
  {
    this.selectIndex = 0;

    textBox.setSize(this.screenWidth - 11, this.screenHeight - 58);

    textBox.wrap("-|-howtoplay/n/n2/up: use items/n4/left: dodge left/n5/ok key: punch/n6/right: dodge right/n8/down: Block/n0: hard punch/n/p-|-gamemode/n/ncareer mode/nBelt:/nPlayer choose one role./nAfter player knocked down all opponents,will win golden belt [different fighter has different property attribute]./pQuick Play:/nPlayer choose one role./nAfter player knocked down each opponent,will be asked if go on game or quit to be back to previous menu./n/pTeam Battle:/nPlayer choose two roles as a team to defeat opponent team./n/pRock, Paper, Scissors:/nPlayer will be given one role by random to fight against opponent in a finger-guessing game./nThe winner of RPS [Rock/nPaper, Scissors] game gets right to punch opponent./n");
    textBox.setFont(Font.getFont(64, 0, 8));
  }

  /**
   * Draws over the fight's background while in a fight, else over the menu background.
   */
  private void drawHelp(Graphics graphics)
  {
    this.frameCount += 1;
    if (this.frameCount > 60000) {
      this.frameCount = 0;
    }
    if (inGame) {
      if (this.battle != null)
        this.battle.drawBackground(graphics);
      else {
        graphics.drawImage(this.background, 0, 0, 0);
      }
    }
    else graphics.drawImage(this.background, 0, 0, 0);

    drawPanel(graphics, 5, 20, this.screenWidth - 10, 
      this.screenHeight - 58);

    textBox.drawPageLeft(graphics, 9, 25, 16777215, 
      this.selectIndex);

    if (textBox.getPageCount() > 1) {
      drawIcon(graphics, this.centerX - 11 - 
        10, this.screenHeight - 30 - 
        13, 2);

      drawIcon(graphics, this.centerX + 10, this.screenHeight - 
        30 - 13, 3);
    }
    drawSoftKey(graphics, "Back", 2);
  }

  /**
   * Back returns to the main menu; left and right page with wrap-around, as in handleSelectKey.
   */
  private void scrollAbout(int keyCode)
  {
    switch (keyCode)
    {
    case 3:
      screenState = -4;
      break;
    case 4:
    case 14:
      this.selectIndex = ((byte)((this.selectIndex + (
        textBox.getPageCount() - 1)) % textBox.getPageCount()));
      break;
    case 6:
    case 16:
      this.selectIndex = ((byte)((this.selectIndex + 1) % textBox.getPageCount()));
      break;
    default:
      break;
    }
  }

  /**
   * Same keys as scrollAbout, for the help text.
   */
  private void scrollHelp(int keyCode)
  {
    switch (keyCode)
    {
    case 3:
      screenState = -4;
      break;
    case 4:
    case 14:
      this.selectIndex = ((byte)((this.selectIndex + (
        textBox.getPageCount() - 1)) % textBox.getPageCount()));
      break;
    case 6:
    case 16:
      this.selectIndex = ((byte)((this.selectIndex + 1) % textBox.getPageCount()));
      break;
    default:
      break;
    }
  }

  /**
   * Fight entry. Cursor and page are reset even when resuming from the pause list, which returns
   * early and leaves the fight as it was. A new fight drops menu assets unless a career continues,
   * then reuses the existing FightScreen with state 53 and lastState -1, or creates one.
   */
  private void startGame()
  {
    this.cursor = 0;
    this.menuPage = 0;

    if (inGame) {
      return;
    }
    if ((this.menuOrigin != 3) && (this.menuOrigin != 4)) {
      resetAssets();
    }
    inGame = true;

    if (this.battle == null) {
      this.battle = new FightScreen(this);
    }
    else {
      this.battle.lastState = -1;
      this.battle.state = 53;
    }
  }

  /**
   * Quit prompt entry: the text follows exitChoice and the cursor starts on No.
   */
  public void initQuitPrompt()
  {
    String message = "exit game?";

    if (this.exitChoice == 0)
    {
      message = "back to main menu?";
    }
    else if (this.exitChoice == 1) {
      message = "exit game?";
    }

    textBox.wrap(message);
    this.cursor = 1;
  }

  /**
   * Quit prompt keys. Yes inside a fight either goes back to the main menu through loading
   * (exitChoice 0) or saves and quits (1); outside a fight it saves and quits. No and back return
   * to returnState.
   */
  public void handleSelect(int keyCode)
  {
    switch (keyCode)
    {
    case 2:
    case 8:
    case 12:
    case 18:
      this.cursor += 1;
      if (this.cursor > 1) {
        this.cursor = 0;
      }
      break;
    case 3:
      screenState = this.returnState;
      break;
    case 5:
    case 7:
    case 15:
      if (this.cursor == 0) {
        if (inGame) {
          if (this.exitChoice == 0) {
            inGame = false;
            this.menuOrigin = 0;
            screenState = -3;
          } else if (this.exitChoice == 1) {
            this.menuOrigin = 0;
            saveData();
            screenState = -7;
          }
        } else {
          saveData();

          screenState = -7;
        }
      }
      else screenState = this.returnState; 
      break;
    default:
      break;
    }
  }

  /**
   * Entry of screen -7; updateScreen calls quitGame on the same pass.
   */
  private void initSavePrompt()
  {
    this.frameCount = 0;
    textBox.setSize(this.screenWidth - 32, this.screenHeight - 32);
  }

  /**
   * Frees everything, ends the loop after this pass and asks the MIDlet to destroy itself, in that
   * order.
   */
  private void quitGame() {
    release();
    stop();
    MidMain.instance.destroyApp(false);
  }

  private void drawEmpty(Graphics graphics)
  {
  }

  private void noOpEnter()
  {
  }

  /**
   * Eight rows 16 px apart from y 50: rank at x 35, name at x 85 and score at screenWidth - 45, so
   * row 3 is at y 82.
   */
  private void drawHighscore(Graphics graphics)
  {
    graphics.drawImage(this.background, 0, 0, 0);

    drawPanel(graphics, 20, 20, this.screenWidth - 40, 
      this.screenHeight - 53);

    int titleOff = 3;
    int rowH = 16;
    int nameX = 15;
    int scoreGap = 15;

    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

    drawLabel(graphics, "highscore", this.centerX, 25 + titleOff, 
      17, 1);

    for (int i = 0; i < 8; i++)
    {
      drawText(graphics, (i + 1) + "", 
        20 + nameX, 45 + i * rowH + 5, 1, 0);

      drawText(graphics, this.names[i], 20 + nameX + 50, 45 + 
        i * rowH + 5, 1, 0);

      drawText(graphics, this.scores[i] + "", this.screenWidth - 
        20 - scoreGap - 10, 45 + i * rowH + 5, 1, 0);
    }

    drawSoftKey(graphics, "Back", 2);
  }

  private void handleHighscoreKey(int keyCode)
  {
    switch (keyCode)
    {
    case 3:
      screenState = -4;
      break;
    default:
      break;
    }
  }

  /**
   * The first row with a strictly lower score marks a new entry; equal scores do not qualify. In
   * the first match (stageIndex 0) the result replaces the last row. Later in the same career it
   * overwrites the row found on the previous call. The table is then re-sorted.
   */
  public void recordScore(int points)
  {
    int slot = -1;
    this.prevScoreSlot = this.scoreSlot;

    // Example: scores 900, 500, 300, 0 and 400 at stageIndex 0 find row 2, scores[7] becomes 400
    // and sorting gives 900, 500, 400, 300. A later 600 finds row 1 and overwrites row 2, giving
    // 900, 600, 500, 300.
    for (int i = 0; i < this.scores.length; i++) {
      if (this.scores[i] < points) {
        slot = i;
        this.scoreSlot = ((byte)slot);
        break;
      }
    }
    if (slot >= 0) {
      if (this.stageIndex == 0)
      {
        this.scores[7] = points;
        this.names[7] = this.playerName;

        sortScores(this.scores, this.names, 8);
      }
      else {
        this.scores[this.prevScoreSlot] = points;
        this.names[this.prevScoreSlot] = this.playerName;

        sortScores(this.scores, this.names, 8);
      }
    }
  }

  /**
   * Insertion sort into descending order that moves each name with its score; equal scores keep
   * their order because only a strictly larger value moves up.
   */
  void sortScores(int[] values, String[] labels, int count)
  {
    for (int i = 1; i < count; i++)
      for (int j = i; (j > 0) && (values[j] > values[(j - 1)]); j--)
        swapScores(values, labels, j, j - 1);
  }

  void swapScores(int[] values, String[] labels, int a, int b)
  {
    int tmp = values[a];
    String s = labels[a];

    values[a] = values[b];
    labels[a] = labels[b];

    values[b] = tmp;
    labels[b] = s;
  }

  /**
   * Returns 0 to bound - 1 for a positive bound from the absolute remainder; 0 when bound is 0 or
   * before initSplash creates the source.
   */
  static int randomInt(int bound)
  {
    if ((bound != 0) && (random != null)) {
      return Math.abs(random.nextInt() % bound);
    }
    return 0;
  }

  /**
   * Boxes are {x, y, w, h}; on each axis the doubled centre distance must be less than the summed
   * sizes. Example: {0, 0, 10, 10} and {9, 0, 10, 10} give 18 < 20 and return 1; at x 10 they only
   * touch, 20 < 20 fails and 0 is returned.
   */
  public byte collides(int[] a, int[] b)
  {
    if ((a == null) || (b == null)) {
      return 0;
    }
    if ((Math.abs((a[0] - b[0] << 1) + a[2] - b[2]) < a[2] + b[2]) && 
      (Math.abs((a[1] - b[1] << 1) + a[3] - b[3]) < a[3] + b[3]))
    {
      return 1;
    }
    return 0;
  }

  /**
   * frameCount & 7 gives d = |4 - f|, cycling 4, 3, 2, 1, 0, 1, 2, 3. The grey is 255 - 16d, and
   * lines run for offsets d to 8 - d, fanning out from (x, y + 4) in mode 0 and into it in mode 1.
   * At d 0 nine white lines are drawn; at d 4 one line in grey 191.
   */
  public void drawWipe(Graphics graphics, int x, int y, int mode)
  {
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

    int shade = 255 - (Math.abs(4 - (this.frameCount & 0x7)) << 4);

    graphics.setColor(shade, shade, shade);

    switch (mode)
    {
    case 0:
      for (int abs = Math.abs(4 - (this.frameCount & 0x7)); 
        abs < 9 - Math.abs(4 - (this.frameCount & 0x7)); abs++)
      {
        graphics.drawLine(x, y + 4, x + 10, 
          y + abs);
      }
      break;
    case 1:
      for (int abs = Math.abs(4 - (this.frameCount & 0x7)); 
        abs < 9 - Math.abs(4 - (this.frameCount & 0x7)); abs++)
      {
        graphics.drawLine(x, y + abs, x + 10, 
          y + 4);
      }
      break;
    default:
      break;
    }
  }

  /**
   * uiImages[0] holds 14-px cells, and the draw offset chooses which cell lands in the 14-px
   * corner clip. The side comes from KeyCodes.softKeySide(key). The label text is not drawn; it
   * only selects the "Menu" cell.
   */
  public void drawSoftKey(Graphics graphics, String label, int key)
  {
    int bottom = this.screenHeight - 2;
    int size = 14;
    int height = uiImages[0].getHeight();

    // Right side: the 14-px clip ends 2 px from the right edge and the image is right-aligned 28
    // px beyond it, so the third cell from the image's right end shows.
    if (KeyCodes.softKeySide(key) == 1) {
      int anchor = 40;
      int right = this.screenWidth - 2;

      graphics.setClip(right - size, bottom - 
        height, size, height);
      graphics.drawImage(uiImages[0], right + size + size, 
        bottom, anchor);

    }
    else if (label.compareTo("Menu") == 0) {
      int anchor = 36;
      int left = 2;

      // For "Menu" the image starts 28 px left of the clip, showing cell 2; other labels show cell
      // 0.
      graphics.setClip(left, bottom - height, 
        size, height);
      graphics.drawImage(uiImages[0], left - size * 2, bottom, 
        anchor);
    }
    else {
      int anchor = 36;
      int left = 2;

      graphics.setClip(left, bottom - height, 
        size, height);
      graphics.drawImage(uiImages[0], left, 
        bottom, anchor);
    }
  }

  /**
   * Returns what BitmapFont.drawString returns, which drawLabel and drawFight use as the text
   * width.
   */
  public int drawText(Graphics graphics, String text, int x, int y, int anchor, int flag)
  {
    return textRenderer.drawString(graphics, text, x, y, anchor, flag);
  }

  public void drawTransition(Graphics graphics)
  {
    renderTransition(graphics);
  }

  // tile dissolve: 12 shuffles the tiles, 11..1 covers rows, 0 fills, negatives uncover
  public void renderTransition(Graphics graphics)
  {
    int tr = this.transition;
    if ((tr <= 12) && (tr >= -11)) {
      int cell = 20;
      // Tiles are numbered row-major in 20-px cells; with 12 columns tile 25 is at (20, 40).
      int columns = this.screenWidth / cell;
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

      graphics.setColor(0);
      if (tr == 12)
      {
        // All tiles are marked free, then each slot draws random indices until it hits a free one,
        // so no tile appears twice; afterwards every tile is uncovered again.
        for (int i = 0; i < tileUsed.length; i++) {
          tileUsed[i] = true;
        }
        short filled = 0;

        for (int row = 0; row < tileOrder.length; row++)
          for (int col = 0; 
            (col < tileOrder[row].length) && 
            (filled <= tileUsed.length - 1); col++) { int picked = 1;
            while (picked != 0) {
              int idx = randomInt(tileUsed.length);
              if (tileUsed[idx]) {
                tileUsed[idx] = false;
                tileOrder[row][col] = ((short)idx);

                filled = (short)(filled + 1); picked = 0;
              }
            }
          }

        for (int i = 0; i < tileUsed.length; i++)
          tileUsed[i] = true;
      }
      else if ((tr > 0) && (tr <= 11))
      {
        // Step 11 covers tileOrder row 0 and step 1 row 10; every covered tile is repainted each
        // step because the screen below is redrawn each frame.
        int row = 11 - tr;

        if ((row < 0) || (row >= tileOrder.length)) {
          return;
        }
        for (int col = 0; col < tileOrder[row].length; col++)
        {
          short t = tileOrder[row][col];

          if ((t >= 0) && (t < tileUsed.length)) {
            tileUsed[t] = false;
          }
        }

        for (int i = 0; i < tileUsed.length; i++) {
          if (!tileUsed[i]) {
            graphics.fillRect(i % columns * cell, 
              i / columns * cell, cell, cell);
          }
        }
      }
      else if (tr == 0)
      {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      }
      else if (tr < 0)
      {
        // Step -11 uncovers row 10 and -1 row 0, the covering order reversed.
        int row = -1 * tr - 1;

        if ((row < 0) || (row >= tileOrder.length)) {
          return;
        }
        for (int col = 0; col < tileOrder[row].length; col++)
        {
          short t = tileOrder[row][col];

          if ((t >= 0) && (t < tileUsed.length)) {
            tileUsed[t] = true;
          }
        }

        for (int i = 0; i < tileUsed.length; i++)
          if (!tileUsed[i])
            graphics.fillRect(i % columns * cell, 
              i / columns * cell, cell, cell);
      }
    }
  }

  public static void showMessage(String message)
  {
  }

  /**
   * Treats cosTable as a quarter wave over 72 steps per turn: rising for 0 to 18, mirrored for 19
   * to 36, negated for the second half. Example: 40 gives -cosTable[4], -342. The angle must be
   * non-negative, since % keeps a negative sign and the index would then be negative.
   */
  public int sinOf(int angle)
  {
    int a = angle % 72;
    if (a <= 18) {
      return this.cosTable[a];
    }
    if (a <= 36) {
      return this.cosTable[(36 - a)];
    }
    if (a <= 54) {
      return -this.cosTable[(a - 36)];
    }
    return -this.cosTable[(72 - a)];
  }

  /**
   * 90 is 18 past a full 72-step turn, a quarter turn, so cosOf(0) is sinOf(90), cosTable[18] =
   * 1000.
   */
  public int cosOf(int angle)
  {
    return sinOf(angle + 90);
  }

  /**
   * Name entry screen entry: clears the name, loads the glyph strip for the five-argument
   * drawText, and starts the caret at position 1 of the name row with no pending letter.
   */
  private void startCareer()
  {
    this.playerName = "";
    // Key 12 uses {2, 3}, so repeated presses cycle charTable[2] to [5]; key 10 uses {0, 0} and
    // always gives charTable[0].
    this.charRanges = new byte[][] { { 0, 0 }, { 1, 0 }, 
      { 2, 3 }, { 6, 3 }, { 10, 3 }, { 14, 3 }, 
      { 18, 3 }, { 22, 4 }, { 27, 3 }, { 31, 4 } };

    this.fontSheet = resources.loadImage("/word0");

    this.pendingChar = ' ';
    this.cursor = 1;
    this.nameCursor = 1;
    this.selectIndex = 0;

    textBox.setSize(this.screenWidth - 30, 
      this.screenHeight - 54 - 10);

    textBox.wrap(Texts.modeDescriptions[this.mode]);
    textBox.wrap("-|-career mode/n/n/n");
    textBox.setFont(Font.getFont(64, 0, 8));
  }

  /**
   * Commits the pending letter after more than 10 frames without a letter key: the caret moves on,
   * and at the end of the name the letter is appended. Clearing lastKey lets the same key start a
   * new letter next.
   */
  private void updateNameEntry()
  {
    this.cursorBlink += 1;

    if ((this.cursorBlink > 10) && (this.pendingChar != ' ') && (this.nameCursor <= 8))
    {
      this.nameCursor++;

      if ((this.cursor == 1) && (this.nameCursor > this.playerName.length()))
      {
        this.playerName = this.playerName + this.pendingChar;
      }

      this.pendingChar = ' ';
      this.lastKey = 0;
    }
  }

  /**
   * The name starts at centerX - 41 in 7-px cells. The caret is a 2-px bar blinking every 2 frames
   * at centerX - 49 + 7 * nameCursor, x 78 for position 1 on a 240-px screen; while a letter is
   * pending, a black 9-px box holding the letter takes its place.
   */
  private void drawNameInput(Graphics graphics)
  {
    drawBackground(graphics);

    drawPanel(graphics, 10, 15, this.screenWidth - 20, 
      this.screenHeight - 54);

    textBox.drawPageLeft(graphics, 15, 25, 16777215, 
      this.selectIndex);

    drawText(graphics, "Input Name: ", this.centerX, 50, 3, 0);

    drawText(graphics, this.playerName, this.centerX - 40 - 1, 72, this.cursor == 1 ? 0 : 1);

    if (this.nameCursor <= 8) {
      if (this.pendingChar == ' ') {
        graphics.setColor(0);

        if (this.cursorBlink / 2 % 2 == 0)
        {
          graphics.setClip(this.centerX - 
            40 - charWidth + 
            this.nameCursor * charWidth - 2, 
            71 + (this.cursor - 1) * 25, 2, 
            charHeight + 1);

          graphics.fillRect(this.centerX - 
            40 - charWidth + 
            this.nameCursor * charWidth - 2, 
            71 + (this.cursor - 1) * 25, 2, 
            charHeight + 1);
        }
      }
      else
      {
        graphics.setColor(0);
        graphics.setClip(this.centerX - 40 - 
          charWidth + this.nameCursor * 
          charWidth - 2, 71 + 
          (this.cursor - 1) * 25, 
          charWidth + 2, charHeight + 1);

        graphics.fillRect(this.centerX - 40 - 
          charWidth + this.nameCursor * 
          charWidth - 2, 71 + 
          (this.cursor - 1) * 25, 
          charWidth + 2, charHeight + 1);

        drawText(graphics, String.valueOf(this.pendingChar), 
          this.centerX - 40 - charWidth - 
          1 + this.nameCursor * 
          charWidth, 72 + 
          (this.cursor - 1) * 25, 1);
      }

    }

    drawSoftKey(graphics, "Select", 1);

    drawSoftKey(graphics, "Back", 2);
  }

  /**
   * Moves the caret back and removes the letter at the new position: "ABC" with the caret at 3
   * becomes "AC" with the caret at 2. When the caret was past the end, the last letter is cut and
   * the pending one dropped.
   */
  private void deleteNameChar()
  {
    if (this.nameCursor > 1) {
      this.nameCursor--;

      if (this.cursor == 1)
      {
        if (this.nameCursor <= this.playerName.length()) {
          this.playerName = this.playerName.substring(0, this.nameCursor - 1)
            + this.playerName.substring(this.nameCursor, this.playerName.length());
        }
        else
        {
          this.pendingChar = ' ';
          this.playerName = this.playerName.substring(0, 
            this.playerName.length() - 1);
        }

        this.charTimer = 0;
      }
    }
  }

  /**
   * Name entry keys: 5 and 7 accept a non-empty name and open fighter select; 4 and 6 move the
   * caret; 38 deletes; 3 deletes when the caret is past position 1 and then goes back to the mode
   * page. Codes 10 to 19 enter letters, at most 8 on the name row.
   */
  private void handleNameKey(int keyCode)
  {
    switch (keyCode)
    {
    case 5:
    case 7:
      if (this.playerName.equals(""))
        break;
      this.cursor = 0;
      this.menuOrigin = 0;
      screenState = 6;
      this.fontSheet = null;
      break;
    case 6:
      if (this.nameCursor <= this.playerName.length()) {
        if (this.pendingChar == ' ') {
          this.nameCursor++;
        }

        // Inside the name the pending letter is already written in, so it is only committed.
        if ((this.pendingChar != ' ') && (this.nameCursor <= 8) && (this.cursor == 1))
        {
          // The caret then jumps to just past the end of the name.
          this.nameCursor = ((byte)(this.playerName.length() + 1));
          this.charTimer = 0;
        }

        this.pendingChar = ' ';
      }
      break;
    case 4:
      if (this.nameCursor > 1) {
        this.nameCursor--;
      }
      break;
    case 38:
      deleteNameChar();
      break;
    case 3:
      if (this.nameCursor == 1) {
        this.menuPage = 3;
        screenState = -4;
        this.cursor = 0;
      }
      else
      {
        deleteNameChar();
        this.menuPage = 3;
        screenState = -4;
        this.cursor = 0;
      }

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
      if ((this.cursor == 1) && (this.playerName.length() >= 8))
      {
        return;
      }

      // repeated presses of the same key cycle through its letters
      if (this.lastKey != keyCode) {
        this.charTimer = 0;
        this.lastKey = keyCode;
      }
      else if (this.charTimer < this.charRanges[(keyCode - 10)][1]) {
        this.charTimer += 1;
      }
      else {
        this.charTimer = 0;
      }

      // Key 12 pressed three times with no pause of more than 10 frames gives charTimer 0, 1, 2,
      // so charTable[2], [3], [4].
      this.pendingChar = GameConstants.charTable[(this.charRanges[(keyCode - 10)][0] + this.charTimer)];

      // Inside the name, a letter after a pause of more than 10 frames is inserted at the caret; a
      // quicker repeat replaces the letter there. Past the end nothing is written until
      // updateNameEntry appends it.
      if ((this.cursor == 1) && (this.nameCursor <= this.playerName.length()))
      {
        if (this.cursorBlink > 10) {
          this.playerName = this.playerName.substring(0, this.nameCursor - 1)
            + this.pendingChar + this.playerName.substring(this.nameCursor - 1, this.playerName.length());
        }
        else
        {
          this.playerName = this.playerName.substring(0, this.nameCursor - 1)
            + this.pendingChar + this.playerName.substring(this.nameCursor, this.playerName.length());
        }

      }

      this.cursorBlink = 0;
      break;
    default:
      break;
    }
  }

  /**
   * Draws each character in its own 7 by 10 clip at x + 7i, shifting fontSheet so the right cell
   * lands there: letters of either case use cells 0 to 25, digits 26 to 35, and other characters
   * leave a gap. Example: 'c' at i 0 draws the sheet at x - 14; '3' draws it at x - 203, cell 29.
   */
  public void drawText(Graphics graphics, String text, int x, int y, int anchor)
  {
    for (int i = 0; i < text.length(); i++) {
      graphics.setClip(x + i * charWidth, y, charWidth, 
        charHeight);

      if ((text.charAt(i) >= 'a') && (text.charAt(i) <= 'z'))
      {
        graphics.drawImage(this.fontSheet, x - (
          text.charAt(i) - 97) * charWidth + i * 
          charWidth, y, 20);
      }
      else if ((text.charAt(i) >= 'A') && 
        (text.charAt(i) <= 'Z'))
      {
        graphics.drawImage(this.fontSheet, x - (
          text.charAt(i) - 65) * charWidth + i * 
          charWidth, y, 20);
      }
      else if ((text.charAt(i) >= '0') && 
        (text.charAt(i) <= '9')) {
        graphics.drawImage(this.fontSheet, x - (
          text.charAt(i) - 48) * charWidth + i * 
          charWidth - 26 * charWidth, y, 
          20);
      }
    }
  }

  /**
   * Kinds 0 to 3 show 13-px cells 0, 1, 3 and 2 of uiImages[3].
   */
  public void drawIcon(Graphics graphics, int x, int y, int kind)
  {
    switch (kind) {
    case 0:
      drawClippedImage(graphics, uiImages[3], 0, 13, x, y);
      break;
    case 1:
      drawClippedImage(graphics, uiImages[3], 1, 13, x, y);
      break;
    case 2:
      drawClippedImage(graphics, uiImages[3], 3, 13, x, y);
      break;
    case 3:
      drawClippedImage(graphics, uiImages[3], 2, 13, x, y);
      break;
    default:
      break;
    }
  }

  /**
   * Fills 0 to count - 1, then for each position from the end down to 1 swaps in the entry at an
   * index picked from 0 to count - 3. Example: count 4 swaps positions 3, 2 and 1, each with index
   * 0 or 1. count must be at least 1, since the first loop writes order[0] before testing.
   */
  private int[] shuffledIndices(int count)
  {
    int[] order = new int[count];
    int init = 0;
    do
    {
      order[init] = init;
    } while (++init < count);

    int swaps = 0;
    do
    {
      int pick = randomInt(count - 2);

      int tmp = order[(count - swaps - 1)];

      order[(count - swaps - 1)] = order[pick];
      order[pick] = tmp;

      swaps++;
    } while (swaps < count - 1);

    return order;
  }
}
