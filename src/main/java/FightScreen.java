/*
 * Runs one fight from asset loading to the continue prompt as a state machine. Code anywhere sets
 * state; enterState runs that state's one-time setup and copies it to lastState; update, paint and
 * keyPressed each dispatch on lastState. A typical path is loading (53), one resource per frame,
 * then the intro (52) and the fight loop (41), with detours into specials (48), item effects (56),
 * revives (50) and team swaps (54), then the KO (55), the winner-sprite load (59), the result
 * (51), the score (46) after a story mode win, and the continue prompt (58). Mode 3 uses
 * rock-paper-scissors (49) in place of the fight loop. The fighters, their animators, frameTick,
 * canvas.frameDelay and canvas.transition are shared by all states, and code that sets lastState
 * together with state skips that state's setup.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FightScreen {
   /**
    * Screen size and its centre, filled in by initScreen; fighters, HUD, pickups and backgrounds
    * are all placed relative to these values.
    */
   private int screenWidth;
   private int screenHeight;
   private int centerX;
   private int centerY;
   /**
    * Shared animation frame pack. initLoading creates it with the fighters' sprite ids,
    * initWinnerLoad reloads it with the winner's set, and updateSwap merges it for a new pair;
    * every SpriteAnimator here is bound to it.
    */
   private AnimationPack spriteGroup;
   private GameCanvas canvas;
   /**
    * Requested screen state. Any code may assign it, but it takes effect only when enterState runs
    * the matching setup and copies it to lastState.
    */
   byte state;
   /**
    * Counts time-ups: updateFight increments it when roundTimer runs out. While it is non-zero,
    * drawKo shows commonImages[12] with both fighters standing and updateKo takes the time-up
    * branch, which sets it back to 0.
    */
   private byte overtimeFlag;
   /**
    * State whose update, paint and key handlers run. It starts at -1 so that the first enterState
    * sees a difference from state and runs initLoading.
    */
   byte lastState;
   /**
    * Frame counter shared by many states, each with its own meaning: fight tick, intro and revive
    * countdown, arrow-burst frame, KO frame, rock-paper-scissors phase clock. The states that only
    * count up wrap it at 60000.
    */
   int frameTick;
   /**
    * Round clock in ticks. It drops by one on every second update frame, and drawHud shows
    * roundTimer / 12 as seconds, so the starting 1188 shows 99 and lasts 2376 frames.
    */
   private int roundTimer;
   /**
    * Fire-key mashing state for reviveKey: 0 until the first repeated press, then 1.
    */
   private byte mashState;
   /**
    * Last key stored by fightKey, or a new fire key stored by reviveKey; reviveKey heals only on
    * presses that repeat it.
    */
   private int lastKey;
   /**
    * Set by initResult from the final hit points; finishStage, resultKey, scoreKey and
    * confirmContinue branch on it.
    */
   private boolean playerWon;
   /**
    * Team mode flags set by updateFight when a player or enemy member falls while its teammate
    * still stands; updateKo and drawKo use them to decide whether a later knockout ends the match.
    */
   private boolean playerDown;
   private boolean enemyDown;
   /**
    * Bird phase: 0 hidden, 1 flying, 3 warning before a peck, 2 after a peck lands. updateBird has
    * no case for 2, and drawFight draws the bird only in phases 1 and 3.
    */
   private byte birdState;
   /**
    * Heading in degrees, used to derive birdDx and birdDy whenever the bird launches or turns
    * back.
    */
   private int birdAngle;
   /**
    * Frames spent in the warning phase; the bird pecks after more than 5, and drawBird alternates
    * its two images on this counter.
    */
   private int birdTimer;
   /**
    * Bird centre in pixels, kept inside the birdMinX..birdMaxX and birdMinY..birdMaxY box.
    */
   private int birdX;
   private int birdY;
   /**
    * Per-frame movement: 5 * cosOf or sinOf of birdAngle, divided by 1000 and truncated toward
    * zero.
    */
   private int birdDx;
   private int birdDy;
   /**
    * Flight box for the bird. initScreen sets birdMaxX to screenWidth - birdMinX, so the box is
    * symmetric: 49..191 on a 240-wide screen.
    */
   private int birdMinX = 49;
   private int birdMaxX;
   private int birdMinY = 79;
   private int birdMaxY = 176;
   /**
    * Selects the branch of initScreen; with the value 5, the 240x320 layout is applied.
    */
   private static final byte SCREEN_TYPE = 5;
   private static final byte SCREEN_176X208 = 0;
   private static final byte SCREEN_176X220 = 1;
   private static final byte SCREEN_SMALL = 2;
   private static final byte SCREEN_MEDIUM = 3;
   private static final byte SCREEN_240X320 = 5;
   /**
    * Equals Graphics.TOP | LEFT, the anchor that the drawImage calls here pass as the literal 20.
    */
   private static final byte TOP_LEFT = 20;
   /**
    * Animators indexed by team slot, two each; slot 1 is filled only in team mode 2. Each
    * fighter's animator field points at the same objects.
    */
   private SpriteAnimator[] playerSprites;
   private SpriteAnimator[] enemySprites;
   /**
    * Winner-pose animators built in initWinnerLoad; only the entry at playerIndex is advanced and
    * drawn.
    */
   private SpriteAnimator[] resultSprites;
   /**
    * Sprite sheets built during loading: faceIcons from GameCanvas.uiImages[2], itemIcons from
    * uiImages[1], and the rest from fightImages or effectImages entries.
    */
   private SpriteSheet faceIcons;
   private SpriteSheet itemIcons;
   private SpriteSheet powerBadge;
   private SpriteSheet powerGlow;
   private SpriteSheet itemEffect;
   private SpriteSheet sparks;
   private SpriteSheet arrowHint;
   private SpriteSheet burst;
   /**
    * Image arrays whose indexes follow GameConstants name tables: commonImages uses
    * textSpriteNames, fightImages uses fightImageNames, effectImages uses itemSpriteNames, and
    * backgroundImages uses the chosen background set.
    */
   Image[] commonImages;
   private Image[] backgroundImages;
   private Image[] fightImages;
   private Image[] effectImages;
   /**
    * Fighter state per team slot. playerIndex and enemyIndex pick the active member, and the
    * per-frame methods read only those two.
    */
   Fighter[] players;
   Fighter[] enemies;
   byte playerIndex;
   byte enemyIndex;
   /**
    * Baseline y of each fighter, computed in layoutFighters; playerY also animates during the
    * intro slide.
    */
   private int playerY;
   private int enemyY;
   /**
    * Frame counters for the burst drawn at the end of a health bar; -1 means none is playing, and
    * drawHealthBar advances them back to -1.
    */
   byte playerBurstFrame = -1;
   byte enemyBurstFrame = -1;
   /**
    * Index of the arena background, chosen in loadBackground from the enemy's character; 0 also
    * turns on white snow in startRound.
    */
   private byte backgroundId = 0;
   /**
    * Stat row for mode 1 enemies; confirmContinue steps it through 0..6, and the quit paths reset
    * it to 0.
    */
   private byte arcadeOpponent;
   /**
    * Screen shake set by startShake and used by applyShake, which offsets the Graphics for four
    * paints and then restores it.
    */
   private boolean shaking;
   private boolean shakeX;
   private boolean shakeY;
   private int shakeTick;
   private int shakeAmount;
   // x, y, size flag of the rising bubbles
   private short[][] bubbles = {{20, 31, 0}, {23, 20, 1}, {52, 24, 1}, {101, 37, 1}, {130, 89, 0}, {161, 84, 1},
         {18, 68, 1}, {148, 23, 0}, {76, 105, 1}};
   /**
    * Vertical bob offset and current direction for each of the eight floating-scene sprites.
    */
   private byte[] floatOffsets = {0, 0, 0, 0, 0, 0, 0, 0};
   private boolean[] floatUp = {false, true, false, true, true, false, true, false};
   /**
    * KO_CONTINUE makes the knockout a short interruption that returns to the fight; KO_FINAL lets
    * updateKo end the round or the match.
    */
   private byte koResult;
   /**
    * Direction of the latest knockback; drawKo slides the loser and the speed lines that way.
    */
   private boolean knockRight;
   private static final byte KO_CONTINUE = 0;
   private static final byte KO_FINAL = 1;
   private static final byte RESULT_FRAMES = 20;
   /**
    * SNOW_NONE, SNOW_WHITE during a fight on background 0, or SNOW_COLOR on the winner screen.
    */
   private int snowMode;
   /**
    * Flakes per layer as {x, y, colour}, with x and y in hundredths of a pixel; startRound
    * allocates 3 x 30 of them.
    */
   private int[][][] snowflakes;
   /**
    * Leftward drift per paint in hundredths of a pixel, rerolled in initSnow; snowSpeed is the
    * base fall speed that each layer adds its own speed to.
    */
   private int snowDrift = 30;
   private int snowSpeed = 100;
   private static final byte SNOW_SPEED = 100;
   private static final byte SNOW_NONE = 0;
   private static final byte SNOW_WHITE = 1;
   private static final byte SNOW_COLOR = 2;
   /**
    * Cycle through 0, 1, 2 on each check while a fighter's power is full at 60.
    */
   private byte playerPowerBlink;
   private byte enemyPowerBlink;
   private static final byte SNOW_LAYERS = 3;
   /**
    * Index of the next arrow pair to enter, in steps of 2; it equals the sequence length once all
    * pairs are entered.
    */
   private short arrowProgress;
   /**
    * X of the arrow row's origin; each arrow is drawn at arrowScrollX +
    * GameConstants.arrowOffsets[i].
    */
   private short arrowScrollX;
   /**
    * True when the player performs the special, false when the enemy does; it decides who attacks
    * in updateSpecial and who slides off in a KO_CONTINUE.
    */
   private boolean playerSpecial = true;
   /**
    * 0 while the arrows scroll and input is checked, 1 once the attacker throws the power punch
    * and the hit frame is awaited.
    */
   byte specialPhase;
   /**
    * Pickups per side: slot 1 is drawn at the player and slot 0 at the enemy. The timer counts
    * down from 37 while the pickup shows.
    */
   byte[] pickupTimers = {0, 0};
   boolean[] pickupRare = {false, false};
   boolean[] pickupOnLeft = {false, false};
   /**
    * True when the fighter down in the revive state is the player, false when it is the enemy.
    */
   private boolean playerRevive;
   /**
    * True during the 20-paint white flash that opens the revive state.
    */
   private boolean flashing;
   /**
    * Set once a fighter's revive finishes; in mode 0, updateKo and drawKo treat a later knockdown
    * of that fighter as final.
    */
   boolean enemyRevived;
   boolean playerRevived;
   /**
    * Frames spent in the revive state; the ending starts after more than 90.
    */
   private short reviveTimer;
   /**
    * True once updateRevive has set the revived hit points; drawRevive then plays the round
    * count-in.
    */
   private boolean reviveEnding;
   /**
    * Round shown in the revive count-in; each revive increments it.
    */
   private byte roundNumber = 1;
   private boolean enemyRevive;
   /**
    * Team swap data: which side is swapping, the slot that leaves, the slide step, and the slide
    * direction chosen from how the outgoing member was knocked.
    */
   private boolean playerSwitching;
   private int outgoingIndex;
   private int swapStep;
   private boolean slideRight = true;
   /**
    * Y of the timer frame image and of its seconds text in drawHud.
    */
   private byte timerY = 3;
   private int timerTextY = 13;
   /**
    * HUD layout values for the health bars and power gauges; the draw code uses the same numbers
    * as literals.
    */
   private static final short HP_FRAME_X = 5;
   private static final short HP_BAR_OFFSET_X = 3;
   private static final short HP_FRAME_Y = 11;
   private static final short HP_BAR_OFFSET_Y = 3;
   private static final short HP_BAR_LENGTH = 77;
   private static final short POWER_ICON_X = 6;
   private static final short POWER_ICON_Y = 33;
   private static final byte POWER_ICON_SIZE = 16;
   private static final byte ITEM_ICON_X = 30;
   /**
    * X of the enemy power gauge, mirrored from the player's at x 6: screenWidth - 6 - 16.
    */
   private int enemyPowerX;
   /**
    * After a landed hit, frames run at delay 20 for five frames; hitPauseTick counts those frames
    * in updateFight.
    */
   byte hitPauseTick;
   boolean hitPause;
   /**
    * Counts 0..10 while the enemy AI wants to use its item; the item fires on 10, so on every
    * eleventh qualifying frame.
    */
   byte enemyItemDelay;
   /**
    * True when a rock-paper-scissors hand involved exactly one item; the winner throws the item
    * instead of punching, and applyItem skips its usual damage.
    */
   boolean itemDuel;
   // key pairs of the arrow sequence per difficulty
   private byte[][] arrowSequences = {{2, 12, 8, 18, 4, 14}, {2, 12, 8, 18, 4, 14, 6, 16, 8, 18},
         {2, 12, 8, 18, 4, 14, 8, 18, 8, 18, 6, 16}};
   /**
    * Pixels the arrow row moves per frame: 3, 4 or 5 by canvas.roundIndex.
    */
   byte arrowSpeed;
   /**
    * Paint count of the white flash, which ends at 20.
    */
   byte flashTick;
   /**
    * Sliding round digit on the revive screen: its x position, the digit shown, and the frames
    * held at the centre stop.
    */
   int roundTextX;
   byte roundDigit = 1;
   byte roundTextPause;
   /**
    * Y of the round, ready and fight labels; initIntro sets it to centerY.
    */
   public int messageY;
   /**
    * Rock-paper-scissors state: who won the hand, the phase, and each side's hand from HAND_ROCK
    * to HAND_ITEM.
    */
   private boolean playerWinsHand;
   private byte rpsPhase;
   private byte playerHand;
   private byte enemyHand;
   private static final byte RPS_IDLE = 0;
   private static final byte RPS_START = 1;
   private static final byte RPS_SPIN = 2;
   private static final byte RPS_ATTACK = 3;
   private static final byte RPS_RECOVER = 4;
   private static final byte HAND_ROCK = 0;
   private static final byte HAND_PAPER = 1;
   private static final byte HAND_SCISSORS = 2;
   private static final byte HAND_ITEM = 3;
   /**
    * Slide offsets for the team swap, growing from 5 to 145 px; the outgoing member reads them
    * forwards and the incoming one backwards.
    */
   public int[] swapOffsets;
   public static final byte PANEL_BORDER = 1;
   /**
    * KO speed lines as {x, y, length}; drawSpeedLines moves and wraps them on each paint.
    */
   public int[][] speedLines;
   public static final byte PANEL_TOP = 15;
   public static final int PANEL_TOP_MARGIN = 15;
   public static final int PANEL_SIDE_MARGIN = 10;
   /**
    * Per-character half widths and head heights, used to place the knock mark and sparks above
    * each fighter; filled in startRound.
    */
   public int[] enemyHalfWidths;
   public int[] playerHalfWidths;
   public int[] headHeights;
   /**
    * Layout of the score and ending panel; panelWidth is 240 - 2 * 10 = 220.
    */
   public short panelX = 10;
   public short panelY = 15;
   public short lineHeight = 20;
   public int panelWidth = 240 - panelX * 2;
   public short panelHeight = 267;
   public short panelPadding = 10;
   /**
    * Continues used after losses in mode 0; resultKey ends the game when this reaches 3.
    */
   byte continueCount;

   /**
    * Computes the layout, then requests state 53; lastState -1 makes the first enterState call run
    * initLoading.
    */
   public FightScreen(GameCanvas canvas) {
      this.canvas = canvas;
      initScreen();
      lastState = -1;
      state = 53;
   }

   /**
    * Sets the screen size, centre, bird start and bounds, and enemy gauge x for the layout named
    * by SCREEN_TYPE. On 240x320 that gives centre (120, 160), birdMaxX 191 and enemyPowerX 218.
    * The 176x220 branch sets only the size and centre.
    */
   private void initScreen() {
      switch (SCREEN_TYPE) {
         case SCREEN_176X208:
            screenWidth = 176;
            screenHeight = 208;
            centerX = screenWidth / 2;
            centerY = screenHeight / 2;
            birdX = centerX;
            birdY = centerY;
            birdMaxX = screenWidth - birdMinX;
            enemyPowerX = screenWidth - 6 - 16;
            break;
         case SCREEN_176X220:
            screenWidth = 176;
            screenHeight = 220;
            centerX = screenWidth / 2;
            centerY = screenHeight / 2;
            break;
         case SCREEN_240X320:
            screenWidth = 240;
            screenHeight = 320;
            centerX = screenWidth / 2;
            centerY = screenHeight / 2;
            birdX = centerX;
            birdY = centerY;
            birdMaxX = screenWidth - birdMinX;
            enemyPowerX = screenWidth - 6 - 16;
            break;
         default:
            break;
      }
   }

   /**
    * Releases every animator, sprite sheet and fighter, then drops all array references and the
    * canvas. The state handlers use canvas and these arrays without null checks, so update, paint
    * and keyPressed must not run after this.
    */
   public void dispose() {
      enemyHalfWidths = null;
      playerHalfWidths = null;
      headHeights = null;
      speedLines = null;
      swapOffsets = null;
      // The pack is released first, then each animator and fighter is released and its slot
      // cleared.
      if (spriteGroup != null) {
         spriteGroup.releaseAll();
      }
      spriteGroup = null;
      if (playerSprites != null) {
         int length = playerSprites.length;
         for (int i = 0; i < length; i++) {
            if (playerSprites[i] != null) {
               playerSprites[i].release();
            }
            playerSprites[i] = null;
         }
      }
      playerSprites = null;
      if (enemySprites != null) {
         int length = enemySprites.length;
         for (int i = 0; i < length; i++) {
            if (enemySprites[i] != null) {
               enemySprites[i].release();
            }
            enemySprites[i] = null;
         }
      }
      enemySprites = null;
      if (resultSprites != null) {
         int length = resultSprites.length;
         for (int i = 0; i < length; i++) {
            if (resultSprites[i] != null) {
               resultSprites[i].release();
            }
            resultSprites[i] = null;
         }
      }
      resultSprites = null;
      if (faceIcons != null) {
         faceIcons.release();
      }
      faceIcons = null;
      if (itemIcons != null) {
         itemIcons.release();
      }
      itemIcons = null;
      if (powerBadge != null) {
         powerBadge.release();
      }
      powerBadge = null;
      if (powerGlow != null) {
         powerGlow.release();
      }
      powerGlow = null;
      if (itemEffect != null) {
         itemEffect.release();
      }
      itemEffect = null;
      if (sparks != null) {
         sparks.release();
      }
      sparks = null;
      if (arrowHint != null) {
         arrowHint.release();
      }
      arrowHint = null;
      if (burst != null) {
         burst.release();
         burst = null;
      }
      if (fightImages != null) {
         int length = fightImages.length;
         for (int i = 0; i < length; i++) {
            fightImages[i] = null;
         }
         fightImages = null;
      }
      if (effectImages != null) {
         int length = effectImages.length;
         for (int i = 0; i < length; i++) {
            effectImages[i] = null;
         }
         effectImages = null;
      }
      if (backgroundImages != null) {
         int length = backgroundImages.length;
         for (int i = 0; i < length; i++) {
            backgroundImages[i] = null;
         }
         backgroundImages = null;
      }
      commonImages = null;
      if (enemies != null) {
         int length = enemies.length;
         for (int i = 0; i < length; i++) {
            if (enemies[i] != null) {
               enemies[i].release();
            }
            enemies[i] = null;
         }
         enemies = null;
      }
      if (players != null) {
         int length = players.length;
         for (int i = 0; i < length; i++) {
            if (players[i] != null) {
               players[i].release();
            }
            players[i] = null;
         }
         players = null;
      }
      snowflakes = null;
      canvas = null;
      playerSprites = null;
      enemySprites = null;
      resultSprites = null;
      faceIcons = null;
      itemIcons = null;
      powerBadge = null;
      powerGlow = null;
      itemEffect = null;
      sparks = null;
      arrowHint = null;
      burst = null;
      commonImages = null;
      backgroundImages = null;
      fightImages = null;
      effectImages = null;
      players = null;
      enemies = null;
      bubbles = null;
      floatOffsets = null;
      floatUp = null;
      snowflakes = null;
      arrowSequences = null;
      pickupTimers = null;
      pickupRare = null;
      pickupOnLeft = null;
   }

   /**
    * Prepares a round: refills the clock, rebuilds the layout tables, resets both sides' fighters
    * and sets the enemy stats by mode, then sets the snow and places the fighters. initIntro calls
    * it after loading, when the fighters, animators and backgroundId already exist.
    */
   public void startRound() {
      // 1188 ticks show as 99 seconds in drawHud (1188 / 12).
      roundTimer = 1188;
      enemyHalfWidths = null;
      playerHalfWidths = null;
      headHeights = null;
      // Indexed by character id: half widths for the knock marks, and head heights above the
      // sprite.
      enemyHalfWidths = new int[]{7, 3, 8, 35, 25, 25, 35, 18, 18};
      playerHalfWidths = new int[]{7, 35, 8, 25, 35, 18, 35, 20, 18};
      headHeights = new int[]{28, 22, 20, 30, 36, 23, 25, 27, 23, 23};
      canvas.frameDelay = 70;
      playerWon = false;
      playerRevive = false;
      reviveTimer = 0;
      pickupTimers[1] = 0;
      pickupTimers[0] = 0;
      playerBurstFrame = -1;
      enemyBurstFrame = -1;
      flashing = false;
      // Only slot 0 is set up, except in team mode 2, where every player slot and the enemy slot
      // with the same index are set up.
      int fighterCount = 1;
      if (canvas.mode == 2) {
         fighterCount = players.length;
      }
      int pick = 0;
      int lastPick = 0;
      for (int i = 0; i < fighterCount; i++) {
         players[i].reset();
         // Players get 250 hp (500 in mode 3, below), attack 20 and defense 10 in every mode; only
         // the enemy's stats vary.
         players[i].maxHp = 250;
         players[i].hp = 250;
         players[i].isPlayer = true;
         players[i].character = canvas.pickedRoles[i];
         players[i].attack = 20;
         players[i].defense = 10;
         players[i].setAction(Fighter.ACTION_IDLE);
         enemies[i].reset();
         switch (canvas.mode) {
            case 0:
               // Story mode: each stat comes from a table indexed by canvas.roundIndex and
               // canvas.stageIndex.
               enemies[i].hp = enemies[i].maxHp = GameConstants.lifeTable[canvas.roundIndex][canvas.stageIndex];
               enemies[i].attack = GameConstants.strengthTable[canvas.roundIndex][canvas.stageIndex];
               enemies[i].defense = GameConstants.defenceTable[canvas.roundIndex][canvas.stageIndex];
               enemies[i].dodgeChance = GameConstants.dodgeChanceTable[canvas.roundIndex][canvas.stageIndex];
               enemies[i].blockChance = GameConstants.blockChanceTable[canvas.roundIndex][canvas.stageIndex];
               enemies[i].counterChance = GameConstants.counterChanceTable[canvas.roundIndex][canvas.stageIndex];
               enemies[i].attackChance = GameConstants.attackChanceTable[canvas.roundIndex][canvas.stageIndex];
               break;
            case 1:
               // Mode 1: stats come from the row tables at arcadeOpponent, which confirmContinue
               // advances after each fight.
               enemies[i].hp = enemies[i].maxHp = GameConstants.lifeRow[arcadeOpponent];
               enemies[i].attack = GameConstants.strengthRow[arcadeOpponent];
               enemies[i].defense = GameConstants.defenceRow[arcadeOpponent];
               enemies[i].dodgeChance = GameConstants.dodgeChanceRow[arcadeOpponent];
               enemies[i].blockChance = GameConstants.blockChanceRow[arcadeOpponent];
               enemies[i].counterChance = GameConstants.counterChanceRow[arcadeOpponent];
               enemies[i].attackChance = GameConstants.attackChanceRow[arcadeOpponent];
               break;
            case 2:
               // each team member gets a different stat set
               for (; pick == lastPick; pick = GameCanvas.randomInt(3)) {}
               // pick and lastPick both start at 0, so the first member draws until it gets 1 or
               // 2, and the second draws anything except the first's pick; for example 2, then 0
               // or 1.
               lastPick = pick;
               enemies[i].hp = enemies[i].maxHp = GameConstants.lifeRow[lastPick];
               enemies[i].attack = GameConstants.strengthRow[lastPick];
               enemies[i].defense = GameConstants.defenceRow[lastPick];
               enemies[i].dodgeChance = GameConstants.dodgeChanceRow[lastPick];
               enemies[i].blockChance = GameConstants.blockChanceRow[lastPick];
               enemies[i].counterChance = GameConstants.counterChanceRow[lastPick];
               enemies[i].attackChance = GameConstants.attackChanceRow[lastPick];
               break;
            case 3:
               {
                  // Only hit points are set in mode 3; the enemy's attack, defense and chances are
                  // not assigned here.
                  players[0].maxHp = 500;
                  players[0].hp = 500;
                  enemies[0].maxHp = 500;
                  enemies[0].hp = 500;
                  break;
               }
            default:
               break;
         }
         enemies[i].isPlayer = false;
         enemies[i].character = canvas.nextRoles[i];
         enemies[i].setAction(Fighter.ACTION_IDLE);
      }
      // 3 layers of 30 flakes, each {x, y, colour}, reallocated for every round.
      snowflakes = new int[3][30][3];
      // backgroundId was chosen in loadBackground during loading, before this runs.
      if (backgroundId == 0) {
         snowMode = SNOW_WHITE;
         initSnow();
      } else {
         snowMode = SNOW_NONE;
      }
      arrowProgress = 0;
      // Rock-paper-scissors starts from the idle phase and waits for fire in rpsKey.
      if (canvas.mode == 3) {
         state = 49;
         rpsPhase = RPS_IDLE;
      }
      // Needs both characters set, because the fighter heights depend on them.
      layoutFighters();
   }

   /**
    * One frame of the fight: spawns pickups, updates both fighters, resolves hits, runs the enemy
    * AI and the bird, applies the mode's knockdown rules, and advances canvas.transition and the
    * round clock.
    */
   private void updateFight() {
      frameTick++;
      // Wrapping keeps the modulo checks on frameTick (every second frame, flicker every four)
      // running without overflow.
      if (frameTick > 60000) {
         frameTick = 1;
      }
      canvas.frameDelay = 70;
      int pickupChance = 10;
      // Each side's pickup shows for 37 frames; while none shows, a randomInt(1000) <= 10 roll on
      // each frame can spawn a new one.
      for (int i = 0; i < 2; i++) {
         if (pickupTimers[i] > 0) {
            pickupTimers[i]--;
         } else if (GameCanvas.randomInt(1000) <= pickupChance) {
            pickupTimers[i] = 37;
            // Only randomInt(7) == 2 (roll 10) makes a rare pickup, which is drawn with
            // effectImages[10] instead of the normal image.
            int roll = GameCanvas.randomInt(7);
            roll += 8;
            if (roll == 10) {
               pickupRare[i] = true;
            } else {
               pickupRare[i] = false;
            }
            if (GameCanvas.randomInt(100) > 50) {
               pickupOnLeft[i] = true;
            } else {
               pickupOnLeft[i] = false;
            }
         }
      }
      players[playerIndex].update();
      enemies[enemyIndex].update();
      // When the player's animator reports state 1, the player returns to idle with its hit flag
      // cleared.
      if (playerSprites[playerIndex].state == 1) {
         players[playerIndex].wasHit = false;
         players[playerIndex].setAction(Fighter.ACTION_IDLE);
      }
      // Hit tests, AI, the bird and the knockdown rules run only while canvas.transition is below
      // -11, the same threshold fightKey and the fighter draw code use.
      if (canvas.transition < -11) {
         checkPlayerHit();
         updateEnemyAi();
         updateBird();
         // A landed hit sets hitPause with frameDelay 20; five frames later the normal delay of 70
         // returns.
         if (hitPause) {
            hitPauseTick++;
            if (hitPauseTick == 5) {
               hitPause = false;
               hitPauseTick = 0;
               canvas.frameDelay = 70;
            }
         }
         switch (canvas.mode) {
            // Story mode: the first time a fighter drops to 0 hp with reviveCount 0, the fight
            // moves to the revive state with a white flash at frame delay 20; a fighter whose
            // reviveCount is not 0 is knocked out for good.
            case 0:
               if (players[playerIndex].hp < 1) {
                  if (players[playerIndex].reviveCount == 0) {
                     enemies[enemyIndex].setAction(Fighter.ACTION_IDLE);
                     enemies[enemyIndex].update();
                     players[playerIndex].setAction(Fighter.ACTION_IDLE);
                     players[playerIndex].update();
                     players[playerIndex].setAction(Fighter.ACTION_DOWN);
                     // playerRevive tells updateRevive and drawRevive that the player is the one
                     // down; reviveKey heals only in that case.
                     playerRevive = true;
                     players[playerIndex].hp = 0;
                     reviveTimer = 0;
                     state = 50;
                     flashing = true;
                     flashTick = 0;
                     // Restarts the sliding round digit shown on the revive screen.
                     roundTextX = 0;
                     roundDigit = 1;
                     roundTextPause = 0;
                     canvas.frameDelay = 20;
                  } else {
                     koResult = KO_FINAL;
                     state = 55;
                  }
               }
               if (enemies[enemyIndex].hp < 1) {
                  if (enemies[enemyIndex].reviveCount == 0) {
                     enemies[enemyIndex].setAction(Fighter.ACTION_IDLE);
                     enemies[enemyIndex].update();
                     players[playerIndex].setAction(Fighter.ACTION_IDLE);
                     players[playerIndex].update();
                     enemies[enemyIndex].setAction(Fighter.ACTION_DOWN);
                     playerRevive = false;
                     enemies[enemyIndex].hp = 0;
                     state = 50;
                     enemyRevive = true;
                     flashing = true;
                     flashTick = 0;
                     roundTextX = 0;
                     roundDigit = 1;
                     roundTextPause = 0;
                     canvas.frameDelay = 20;
                     // Leaves the switch, so the final-KO lines below are skipped.
                     break;
                  }
                  koResult = KO_FINAL;
                  state = 55;
               }
               break;
            case 1:
               // Mode 1 has no revives: the first knockdown on either side ends the match.
               if (players[playerIndex].hp < 1) {
                  koResult = KO_FINAL;
                  state = 55;
                  break;
               }
               if (enemies[enemyIndex].hp < 1) {
                  koResult = KO_FINAL;
                  state = 55;
               }
               break;
            case 2:
               {
                  // Team mode: a fallen member is swapped for the next slot, wrapping to 0; if
                  // that member is also down, the side has lost. Example: player slot 1 falls
                  // while slot 0 still has hp, so state 54 swaps slot 0 in.
                  int current = playerIndex;
                  if (players[current].hp < 1) {
                     players[current].hp = 0;
                     playerSwitching = true;
                     outgoingIndex = current;
                     current++;
                     if (current >= players.length) {
                        current = 0;
                     }
                     if (players[current].hp < 1) {
                        koResult = KO_FINAL;
                        state = 55;
                        break;
                     }
                     playerDown = true;
                     state = 54;
                     break;
                  }
                  if (enemies[enemyIndex].hp < 1) {
                     int next = enemyIndex;
                     enemies[next].hp = 0;
                     playerSwitching = false;
                     outgoingIndex = next;
                     next++;
                     // Both teams have two slots, so players.length also bounds the enemy index.
                     if (next >= players.length) {
                        next = 0;
                     }
                     if (enemies[next].hp < 1) {
                        koResult = KO_FINAL;
                        state = 55;
                        break;
                     }
                     enemyDown = true;
                     state = 54;
                  }
                  break;
               }
            default:
               break;
         }
      }
      // A positive transition counts down to the result screen, which starts when it reaches 0.
      if (canvas.transition > 0) {
         canvas.transition--;
      } else if (canvas.transition == 0) {
         state = 51;
      }
      // The clock drops on even frames only, which halves its rate.
      if (frameTick % 2 == 0) {
         roundTimer--;
      }
      // Time up: a final KO with overtimeFlag raised, which updateKo settles by comparing hit
      // points.
      if (roundTimer < 1) {
         koResult = KO_FINAL;
         overtimeFlag++;
         state = 55;
      }
   }

   /**
    * A player hit lands only when three things hold: the player is in action 4, 5 or 8; it shares
    * the enemy's dodgeSide or the enemy's dodgeStep is below 1; and the player's sprite shows that
    * character's hit frame. Otherwise, an idle player with more than 4 combo hits is put into
    * action 14.
    */
   private void checkPlayerHit() {
      if (players[playerIndex].action != Fighter.ACTION_PUNCH_LEFT && players[playerIndex].action != Fighter.ACTION_PUNCH_RIGHT && players[playerIndex].action != Fighter.ACTION_POWER_PUNCH
            || players[playerIndex].dodgeSide != enemies[enemyIndex].dodgeSide && enemies[enemyIndex].dodgeStep >= 1
            || playerSprites[playerIndex].elapsed != GameConstants.playerHitFrames[players[playerIndex].character]) {
         if (players[playerIndex].action == Fighter.ACTION_IDLE && players[playerIndex].comboCount > 4) {
            players[playerIndex].setAction(Fighter.ACTION_TAUNT);
         }
      } else {
         // The combo counts every connecting punch, blocked or not.
         players[playerIndex].comboCount++;
         if (enemies[enemyIndex].action != Fighter.ACTION_BLOCK) {
            // Base damage is 20 minus the enemy's defense, floored at 0: defense 12 gives 8.
            int damage = 20 - enemies[enemyIndex].defense;
            if (damage < 0) {
               damage = 0;
            }
            if (players[playerIndex].action == Fighter.ACTION_POWER_PUNCH) {
               // A power punch doubles the base before the floor (defense 12 gives (20 - 12) * 2 =
               // 16) and shakes the screen.
               damage = (20 - enemies[enemyIndex].defense) * 2;
               startShake(true, true, 4);
            }
            enemies[enemyIndex].hp = enemies[enemyIndex].hp - damage;
            // Power gains: the struck enemy gains 6 and the attacker 3, each only while still
            // alive.
            if (enemies[enemyIndex].hp > 0) {
               enemies[enemyIndex].addPower(6);
            }
            if (players[playerIndex].hp > 0) {
               players[playerIndex].addPower(3);
            }
            enemies[enemyIndex].wasHit = true;
            if (GameCanvas.musicOn) {}
            // A left punch knocks the enemy to the right and the other punches knock it to the
            // left; knockRight records this for drawKo.
            if (players[playerIndex].action == Fighter.ACTION_PUNCH_LEFT) {
               playerSprites[playerIndex].shake(true, true, 3, 3);
               enemies[enemyIndex].setAction(Fighter.ACTION_KNOCKED_RIGHT);
               knockRight = true;
            } else {
               playerSprites[playerIndex].shake(true, true, 3, 3);
               knockRight = false;
               enemies[enemyIndex].setAction(Fighter.ACTION_KNOCKED_LEFT);
            }
            canvas.frameDelay = 20;
            hitPause = true;
         } else {
            // the enemy is blocking
            enemySprites[enemyIndex].shake(true, true, 3, 3);
            if (players[playerIndex].action == Fighter.ACTION_POWER_PUNCH) {
               int damage = 20 - enemies[enemyIndex].defense;
               if (damage < 0) {
                  damage = 0;
               }
               // A blocked power punch deals half the floored base (defense 12 gives 8 / 2 = 4); a
               // blocked normal punch deals nothing and only triggers the block recoil effect.
               int blockedDamage = damage / 2;
               enemies[enemyIndex].hp = enemies[enemyIndex].hp - blockedDamage;
               enemies[enemyIndex].wasHit = true;
               enemies[enemyIndex].applyAction(Fighter.ACTION_IDLE, GameConstants.cooldowns[0]);
            } else {
               enemies[enemyIndex].setEffect(Fighter.EFFECT_BLOCK_RECOIL);
            }
         }
      }
      if (players[playerIndex].power == 60) {
         playerPowerBlink++;
         if (playerPowerBlink >= 3) {
            playerPowerBlink = 0;
         }
      }
   }

   /**
    * Picks the enemy's reaction each frame and resolves its punches. It dodges or blocks an
    * incoming punch and counters from a block; when idle with no cooldown, it starts a special,
    * attacks, goes for a pickup or uses its item. The ink effect and effect 32 suppress every
    * decision, but not the power blink.
    */
   private void updateEnemyAi() {
      if (enemies[enemyIndex].effect != Fighter.EFFECT_INK && enemies[enemyIndex].effect != 32) {
         // The block roll happens only when the dodge roll fails, so blockChance applies only to
         // what is left after dodging.
         if (enemies[enemyIndex].action == Fighter.ACTION_IDLE && (players[playerIndex].action == Fighter.ACTION_PUNCH_LEFT || players[playerIndex].action == Fighter.ACTION_PUNCH_RIGHT)) {
            if (GameCanvas.randomInt(100) < enemies[enemyIndex].dodgeChance) {
               if (players[playerIndex].action == Fighter.ACTION_PUNCH_RIGHT) {
                  enemies[enemyIndex].setAction(Fighter.ACTION_DODGE_RIGHT);
               } else if (players[playerIndex].action == Fighter.ACTION_PUNCH_LEFT) {
                  enemies[enemyIndex].setAction(Fighter.ACTION_DODGE_LEFT);
               }
            } else if (GameCanvas.randomInt(100) < enemies[enemyIndex].blockChance) {
               enemies[enemyIndex].setAction(Fighter.ACTION_BLOCK);
            }
         } else if (enemies[enemyIndex].action == Fighter.ACTION_BLOCK) {
            if (GameCanvas.randomInt(100) < enemies[enemyIndex].counterChance) {
               if (players[playerIndex].action == Fighter.ACTION_PUNCH_RIGHT) {
                  enemies[enemyIndex].setAction(Fighter.ACTION_PUNCH_RIGHT);
               } else if (players[playerIndex].action == Fighter.ACTION_PUNCH_LEFT) {
                  enemies[enemyIndex].setAction(Fighter.ACTION_PUNCH_LEFT);
               }
            }
         } else if (enemies[enemyIndex].action == Fighter.ACTION_IDLE && enemies[enemyIndex].cooldown == 0) {
            enemies[enemyIndex].wasHit = false;
            int roll = GameCanvas.randomInt(100);
            // For an idle enemy, full power takes priority: the power is spent and the enemy
            // special starts (state 48 with playerSpecial false).
            if (enemies[enemyIndex].power == 60) {
               enemies[enemyIndex].power = 0;
               playerSpecial = false;
               state = 48;
            } else if (enemies[enemyIndex].hp * 100 / enemies[enemyIndex].maxHp > 30) {
               if (roll < enemies[enemyIndex].attackChance) {
                  if (GameCanvas.randomInt(100) < 50) {
                     enemies[enemyIndex].setAction(Fighter.ACTION_PUNCH_LEFT);
                  } else {
                     enemies[enemyIndex].setAction(Fighter.ACTION_PUNCH_RIGHT);
                  }
                  if (GameCanvas.randomInt(100) < -10) {
                     enemies[enemyIndex].guardTime = 30;
                  }
               } else if (enemies[enemyIndex].item < 0 && pickupTimers[0] > 0 && pickupTimers[0] < 27) {
                  if (GameCanvas.randomInt(100) < 50) {
                     enemies[enemyIndex].setAction(Fighter.ACTION_DODGE_LEFT);
                  } else {
                     enemies[enemyIndex].setAction(Fighter.ACTION_DODGE_RIGHT);
                  }
               } else if (GameCanvas.randomInt(100) < 90 && enemies[enemyIndex].item > -1) {
                  enemyItemDelay = (byte) (++enemyItemDelay % 11);
                  if (enemyItemDelay == 10) {
                     useItem(false);
                  }
               } else if (pickupTimers[0] > 0 && pickupTimers[0] < 18) {
                  if (GameCanvas.randomInt(100) < 50) {
                     enemies[enemyIndex].setAction(Fighter.ACTION_DODGE_LEFT);
                  } else {
                     enemies[enemyIndex].setAction(Fighter.ACTION_DODGE_RIGHT);
                  }
               }
            } else if (roll < enemies[enemyIndex].attackChance) {
               if (GameCanvas.randomInt(100) < 50) {
                  enemies[enemyIndex].setAction(Fighter.ACTION_PUNCH_LEFT);
               } else {
                  enemies[enemyIndex].setAction(Fighter.ACTION_PUNCH_RIGHT);
               }
               if (GameCanvas.randomInt(100) < -10) {
                  enemies[enemyIndex].guardTime = 30;
               }
            } else {
               // Low-health branch after a failed attack roll: the enemy dodges while a pickup
               // shows, and counts toward the item throw in the same frame.
               if (pickupTimers[0] > 0 && pickupTimers[0] < 27) {
                  if (GameCanvas.randomInt(100) < 50) {
                     enemies[enemyIndex].setAction(Fighter.ACTION_DODGE_LEFT);
                  } else {
                     enemies[enemyIndex].setAction(Fighter.ACTION_DODGE_RIGHT);
                  }
               }
               enemyItemDelay = (byte) (++enemyItemDelay % 11);
               if (enemies[enemyIndex].item >= 0 && enemyItemDelay == 10) {
                  useItem(false);
               }
            }
         } else if ((enemies[enemyIndex].action == Fighter.ACTION_PUNCH_LEFT || enemies[enemyIndex].action == Fighter.ACTION_PUNCH_RIGHT)
               && players[playerIndex].dodgeSide == enemies[enemyIndex].dodgeSide
               && enemySprites[enemyIndex].elapsed == GameConstants.enemyHitFrames[enemies[enemyIndex].character]) {
            enemies[enemyIndex].comboCount++;
            if (players[playerIndex].action != Fighter.ACTION_BLOCK) {
               if (GameCanvas.randomInt(100) < -10) {
                  enemies[enemyIndex].guardTime = 30;
                  if (enemies[enemyIndex].hp > 0) {
                     enemies[enemyIndex].addPower(5);
                  }
               }
               // Damage is attack - 10, with no defense or floor: attack 25 removes 15 hp.
               int damage = enemies[enemyIndex].attack - 10;
               players[playerIndex].hp -= damage;
               players[playerIndex].wasHit = true;
               if (enemies[enemyIndex].hp > 0) {
                  // Power gains mirror the player's hits: the attacker gains 3 and the struck
                  // player 6.
                  enemies[enemyIndex].addPower(3);
               }
               if (players[playerIndex].hp > 0) {
                  players[playerIndex].addPower(6);
               }
               if (GameCanvas.musicOn) {
                  canvas.musicPlayer.selectSound(5);
                  canvas.musicPlayer.play(1);
               }
               // A left punch knocks the player to the right.
               if (enemies[enemyIndex].action == Fighter.ACTION_PUNCH_LEFT) {
                  enemySprites[enemyIndex].shake(true, true, 3, 3);
                  knockRight = true;
                  players[playerIndex].setAction(Fighter.ACTION_KNOCKED_RIGHT);
               } else {
                  enemySprites[enemyIndex].shake(true, true, 3, 3);
                  knockRight = false;
                  players[playerIndex].setAction(Fighter.ACTION_KNOCKED_LEFT);
               }
               canvas.frameDelay = 20;
               hitPause = true;
            } else {
               // A blocked enemy punch deals no damage; the player recoils and its sprite shakes.
               players[playerIndex].setEffect(Fighter.EFFECT_BLOCK_RECOIL);
               playerSprites[playerIndex].shake(true, true, 3, 3);
            }
         }
      }
      if (enemies[enemyIndex].power == 60) {
         enemyPowerBlink++;
         if (enemyPowerBlink >= 3) {
            enemyPowerBlink = 0;
         }
      }
   }

   /**
    * Fires the user's held item if it has one and both lockTimer and cooldown have run out. The
    * user plays action 17 for 10, the target gets effectTimer 6 for drawItemHit, and the item moves
    * into usedItem and heldItem. Item 7 opens the full-screen item state (56).
    */
   private void useItem(boolean byPlayer) {
      Fighter user;
      Fighter target;
      if (byPlayer) {
         user = players[playerIndex];
         target = enemies[enemyIndex];
      } else {
         user = enemies[enemyIndex];
         target = players[playerIndex];
      }
      if (user.item < 0) {
         return;
      }
      // While either timer runs, the item is kept and nothing happens, so a later call can still
      // fire it.
      if (user.lockTimer <= 0 && user.cooldown <= 0) {
         user.applyAction(Fighter.ACTION_THROW_ITEM, 10);
         if (user.item == 5) {
            target.effectTimer = 6;
         } else {
            target.effectTimer = 6;
         }
         user.usedItem = user.item;
         // The target's heldItem records what hit it, which drawItemEffect reads for item 7.
         target.heldItem = user.usedItem;
         user.item = -1;
         if (user.usedItem == 7) {
            state = 56;
         }
         return;
      }
   }

   /**
    * Applies the effect of the thrower's usedItem to the target; byEnemy makes the enemy the
    * thrower. Most items take 10 hp from a blocking target and 30 otherwise, but that damage is
    * skipped while itemDuel is set, except for item 8, which always deals it. Item 7 and unknown
    * ids do nothing here.
    */
   void applyItem(boolean byEnemy) {
      Fighter user;
      Fighter target;
      SpriteAnimator targetSprite;
      if (byEnemy) {
         user = enemies[enemyIndex];
         target = players[playerIndex];
         targetSprite = enemySprites[enemyIndex];
      } else {
         user = players[playerIndex];
         target = enemies[enemyIndex];
         targetSprite = playerSprites[playerIndex];
      }
      switch (user.usedItem) {
         // Items 0 and 5 deal damage and knock the target left, and the thrower waits
         // GameConstants.cooldowns[0] before its next action.
         case 0:
            if (!itemDuel) {
               if (target.action == Fighter.ACTION_BLOCK) {
                  target.hp -= 10;
               } else {
                  target.hp -= 30;
               }
            }
            user.cooldown = GameConstants.cooldowns[0];
            target.setAction(Fighter.ACTION_KNOCKED_LEFT);
            break;
         // Item 1 also takes away the target's own item.
         case 1:
            if (!itemDuel) {
               if (target.action == Fighter.ACTION_BLOCK) {
                  target.hp -= 10;
               } else {
                  target.hp -= 30;
               }
            }
            target.item = -1;
            target.setAction(Fighter.ACTION_KNOCKED_LEFT);
            break;
         // Item 2 inks the target: effect length 1 against a block, 3 otherwise. While inked, the
         // enemy AI stops, and the player's view is covered by splashes with the snow hidden.
         case 2:
            target.setAction(Fighter.ACTION_INK_HIT);
            if (!itemDuel) {
               if (target.action == Fighter.ACTION_BLOCK) {
                  target.hp -= 10;
                  target.setTimedEffect(Fighter.EFFECT_INK, 1);
                  break;
               }
               target.hp -= 30;
               target.setTimedEffect(Fighter.EFFECT_INK, 3);
            }
            break;
         // Item 3 makes the target slip; a slipping player can do nothing in fightKey except key
         // 7.
         case 3:
            if (!itemDuel) {
               if (target.action == Fighter.ACTION_BLOCK) {
                  target.hp -= 10;
               } else {
                  target.hp -= 30;
               }
            }
            target.setEffect(Fighter.EFFECT_SLIP);
            break;
         // Item 4 also drains power, 10 against a block and 20 otherwise, floored at 0 even in a
         // duel; a blocker goes idle instead of being knocked back.
         case 4:
            if (!itemDuel) {
               if (target.action == Fighter.ACTION_BLOCK) {
                  target.hp -= 10;
                  target.power -= 10;
                  target.setAction(Fighter.ACTION_IDLE);
               } else {
                  target.hp -= 30;
                  target.power -= 20;
                  target.setAction(Fighter.ACTION_KNOCKED_RIGHT);
               }
            }
            if (target.power < 0) {
               target.power = 0;
            }
            break;
         case 5:
            if (!itemDuel) {
               if (target.action == Fighter.ACTION_BLOCK) {
                  target.hp -= 10;
               } else {
                  target.hp -= 30;
               }
            }
            user.cooldown = GameConstants.cooldowns[0];
            target.setAction(Fighter.ACTION_KNOCKED_LEFT);
            break;
         // Item 6 makes the target dizzy, which also locks the player's moves, and restarts
         // frameTick.
         case 6:
            if (!itemDuel) {
               if (target.action == Fighter.ACTION_BLOCK) {
                  target.hp -= 10;
               } else {
                  target.hp -= 30;
               }
            }
            user.cooldown = GameConstants.cooldowns[0];
            target.setAction(Fighter.ACTION_DIZZY);
            frameTick = 1;
            break;
         // Item 8 deals its damage even in a duel, starts the target's spark animation from frame
         // 0, and shakes targetSprite and the screen.
         case 8:
            if (GameCanvas.musicOn) {}
            if (target.action == Fighter.ACTION_BLOCK) {
               target.hp -= 10;
            } else {
               target.hp -= 30;
            }
            target.sparkFrame = 0;
            target.setAction(Fighter.ACTION_BLAST_HIT);
            targetSprite.shake(true, true, 3, 3);
            startShake(true, true, 4);
            break;
         // Item 9 empties the target's power gauge with no hp loss.
         case 9:
            target.power = 0;
            target.setAction(Fighter.ACTION_WATER_HIT);
            break;
         default:
            break;
      }
   }

   /**
    * Sets up the arrow-input special for state 48. The row starts at x 225 and scrolls left by
    * arrowSpeed px per frame (3, 4 or 5 by canvas.roundIndex), and that difficulty's sequence is
    * rerolled. frameTick -1 means no arrow burst is playing.
    */
   private void initSpecial() {
      arrowProgress = 0;
      arrowScrollX = 225;
      specialPhase = 0;
      canvas.frameDelay = 70;
      if (canvas.roundIndex == 0) {
         arrowSpeed = 3;
      } else if (canvas.roundIndex == 1) {
         arrowSpeed = 4;
      } else if (canvas.roundIndex == 2) {
         arrowSpeed = 5;
      }
      frameTick = -1;
      int choice = 0;
      // Fills the sequence two entries at a time (the case's i++ plus the loop's step); lengths 6,
      // 10 and 12 keep both in range. Round 0 draws from three pairs, round 1 from five choices
      // and round 2 from six, where choices 1 and 4, and choices 3 and 5, give the same pair. Each
      // pair holds two codes that fightKey treats as the same key, and either is accepted.
      for (int i = 0; i < arrowSequences[canvas.roundIndex].length; i++) {
         if (canvas.roundIndex == 0) {
            choice = GameCanvas.randomInt(3);
         } else if (canvas.roundIndex == 1) {
            choice = GameCanvas.randomInt(5);
         } else if (canvas.roundIndex == 2) {
            choice = GameCanvas.randomInt(6);
         }
         switch (choice) {
            case 0:
               arrowSequences[canvas.roundIndex][i] = 2;
               i++;
               arrowSequences[canvas.roundIndex][i] = 12;
               break;
            case 1:
               arrowSequences[canvas.roundIndex][i] = 8;
               i++;
               arrowSequences[canvas.roundIndex][i] = 18;
               break;
            case 2:
               arrowSequences[canvas.roundIndex][i] = 4;
               i++;
               arrowSequences[canvas.roundIndex][i] = 14;
               break;
            case 3:
               arrowSequences[canvas.roundIndex][i] = 6;
               i++;
               arrowSequences[canvas.roundIndex][i] = 16;
               break;
            case 4:
               arrowSequences[canvas.roundIndex][i] = 8;
               i++;
               arrowSequences[canvas.roundIndex][i] = 18;
               break;
            case 5:
               arrowSequences[canvas.roundIndex][i] = 6;
               i++;
               arrowSequences[canvas.roundIndex][i] = 16;
               break;
            default:
               break;
         }
      }
   }

   /**
    * Runs the special. In phase 0 the arrow row scrolls, and a missed arrow cancels the player's
    * special. In phase 1 it waits for the attacker's hit frame and resolves a 10 or 30 hp hit, or
    * a miss if the target is dodging. Attacker and target swap when the enemy performs it.
    */
   private void updateSpecial() {
      Fighter attacker = players[playerIndex];
      Fighter target = enemies[enemyIndex];
      SpriteAnimator attackerSprite = playerSprites[playerIndex];
      if (!playerSpecial) {
         attacker = enemies[enemyIndex];
         attackerSprite = enemySprites[enemyIndex];
         target = players[playerIndex];
      }
      // The enemy's special skips input: once the row reaches x 200, it throws the power punch. At
      // speed 5 this happens after five moves: 225, 220, ..., 200.
      if (!playerSpecial && specialPhase == 0 && arrowScrollX <= 200) {
         specialPhase = 1;
         enemies[enemyIndex].setAction(Fighter.ACTION_POWER_PUNCH);
      }
      if (specialPhase == 0) {
         arrowScrollX -= arrowSpeed;
         if (playerSpecial) {
            // an arrow that scrolled past the target without being pressed ends the special
            for (int i = 0; i < arrowSequences[canvas.roundIndex].length; i += 2) {
               // Pair i counts as entered once arrowProgress reaches i + 2, so arrowProgress < i +
               // 1 means not yet entered; the window is any arrow within 108 px of x 0.
               if (Math.abs(arrowScrollX + GameConstants.arrowOffsets[i]) <= 108 && arrowProgress < i + 1) {
                  state = 41;
                  lastState = 41;
                  return;
               }
            }
            return;
         }
      } else if (specialPhase == 1) {
         byte hitFrame = GameConstants.specialHitFrames[attacker.character];
         // Nothing happens until the attacker's animator shows that character's specialHitFrames
         // frame.
         if (attackerSprite.elapsed == hitFrame) {
            // Any dodge by the target (dodgeSide not 0) makes the special miss and returns to the
            // fight.
            if (target.dodgeSide == 0) {
               startShake(true, true, 4);
               int damage;
               if (target.action == Fighter.ACTION_BLOCK) {
                  damage = 10;
               } else {
                  damage = 30;
               }
               target.hp -= damage;
               target.wasHit = true;
               if (playerSpecial) {
                  if (GameCanvas.musicOn) {
                     canvas.musicPlayer.selectSound(4);
                     canvas.musicPlayer.play(1);
                  }
                  if (GameConstants.playerSpecialKnocksRight[players[playerIndex].character]) {
                     target.setAction(Fighter.ACTION_KNOCKED_RIGHT);
                     knockRight = true;
                  } else {
                     target.setAction(Fighter.ACTION_KNOCKED_LEFT);
                     knockRight = false;
                  }
               } else {
                  if (GameCanvas.musicOn) {
                     canvas.musicPlayer.selectSound(4);
                     canvas.musicPlayer.play(1);
                  }
                  if (GameConstants.enemySpecialKnocksRight[enemies[enemyIndex].character]) {
                     knockRight = true;
                     target.setAction(Fighter.ACTION_KNOCKED_RIGHT);
                  } else {
                     target.setAction(Fighter.ACTION_KNOCKED_LEFT);
                     knockRight = false;
                  }
               }
               // Every connecting special goes through the KO state; KO_CONTINUE returns to the
               // fight after 20 frames while the hit fighter slides off.
               state = 55;
               // In story mode, a target downed with no revive used gets KO_CONTINUE, so once the
               // fight resumes, updateFight's knockdown check starts the revive; only a second
               // downing is final here.
               if (canvas.mode == 0) {
                  if (target.hp < 1 && target.reviveCount > 0) {
                     koResult = KO_FINAL;
                  } else {
                     koResult = KO_CONTINUE;
                  }
               } else if (target.hp < 1) {
                  koResult = KO_FINAL;
               } else {
                  koResult = KO_CONTINUE;
               }
            } else {
               state = 41;
               lastState = 41;
            }
         }
      }
   }

   /**
    * Checks a key during the player's special. The press must match the pair currently within 12
    * px of x 120, and that pair must be the next one expected; anything else cancels the special
    * while input is still open. Entering the last pair starts the power punch.
    */
   private void handleArrowKey(int key) {
      int index;
      // Finds the first pair whose arrow is under 12 px from x 120; an arrow drawn at x 125
      // matches, since |125 - 120| = 5.
      for (index = 0; index < arrowSequences[canvas.roundIndex].length && Math.abs(arrowScrollX + GameConstants.arrowOffsets[index] - 120) >= 12; index += 2) {}
      if (index >= arrowSequences[canvas.roundIndex].length) {
         state = 41;
         lastState = 41;
         return;
      }
      // After phase 1 has started, wrong keys are ignored instead of cancelling.
      if (arrowProgress == index && (key == arrowSequences[canvas.roundIndex][arrowProgress] || key == arrowSequences[canvas.roundIndex][arrowProgress + 1])) {
         // frameTick 0 starts the burst that drawArrows plays on the entered arrow.
         frameTick = 0;
         arrowProgress += 2;
      } else if (specialPhase == 0) {
         state = 41;
         lastState = 41;
         return;
      }
      if (arrowProgress >= arrowSequences[canvas.roundIndex].length && specialPhase == 0) {
         // specialCount feeds the score, at ten times the multiplier each.
         players[playerIndex].specialCount++;
         specialPhase = 1;
         players[playerIndex].setAction(Fighter.ACTION_POWER_PUNCH);
      }
   }

   /**
    * Draws the special on black: both fighters and the HUD without the background, plus the arrow
    * row only during the player's special.
    */
   public void drawSpecial(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      drawEnemy(graphics);
      drawPlayer(graphics);
      drawHud(graphics);
      canvas.drawSoftKey(graphics, "Menu", 1);
      if (playerSpecial) {
         drawArrows(graphics);
      }
   }

   /**
    * Draws each pair's arrow with an icon direction taken from its codes, bobbing 2 px up or down
    * every 250 ms of wall-clock time, then the burst on the last entered arrow.
    */
   private void drawArrows(Graphics graphics) {
      int direction = 2;
      long currentTimeMillis = System.currentTimeMillis();
      int bounce = 2;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(GameConstants.colorRed);
      for (int i = 0; i < arrowSequences[canvas.roundIndex].length; i += 2) {
         switch (arrowSequences[canvas.roundIndex][i]) {
            case 2:
            case 12:
               direction = 0;
               break;
            case 4:
            case 14:
               direction = 2;
               break;
            case 6:
            case 16:
               direction = 3;
               break;
            case 8:
            case 18:
               direction = 1;
               break;
            default:
               break;
         }
         if (currentTimeMillis / 250L % 2L == 0L) {
            canvas.drawIcon(graphics, arrowScrollX + GameConstants.arrowOffsets[i], 50 - bounce, direction);
         } else {
            canvas.drawIcon(graphics, arrowScrollX + GameConstants.arrowOffsets[i], 50 + bounce, direction);
         }
      }
      if (fightImages[5] != null) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.drawImage(fightImages[5], centerX - 8, 42, 0);
      }
      // The burst shows frame frameTick / 3, so each frame lasts three paints and the burst ends
      // after burst.frameCount * 3 + 1 paints; it follows the scrolling arrow at index
      // arrowProgress - 1.
      if (frameTick > -1) {
         if (burst != null) {
            drawBurst(graphics, arrowScrollX + GameConstants.arrowOffsets[arrowProgress - 1], 50 - bounce, frameTick / 3);
         }
         frameTick++;
         if (frameTick > burst.frameCount * 3) {
            frameTick = -1;
         }
      }
   }

   /**
    * Runs the revive: while the enemy is down it regains hp at random; after 90 frames both
    * fighters' hit points are set for the next round and the count-in starts.
    */
   private void updateRevive() {
      if (!playerRevive && enemyRevive && !reviveEnding) {
         GameCanvas.randomInt(100);
         // On each frame, a roll under 35 gives the downed enemy 10 hp, up to 80% of maxHp (160
         // for maxHp 200).
         if (GameCanvas.randomInt(100) < 35) {
            enemies[enemyIndex].hp += 10;
            if (enemies[enemyIndex].hp > enemies[enemyIndex].maxHp * 80 / 100) {
               enemies[enemyIndex].hp = enemies[enemyIndex].maxHp * 80 / 100;
            }
         }
      }
      reviveTimer++;
      // Triggers once 91 frames have passed and the ending has not yet started.
      if (reviveTimer > 90 && !reviveEnding) {
         reviveTimer = 0;
         if (playerRevive) {
            // A player revived by mashing ends between 50% and 80% of maxHp: for 250, below 125
            // becomes 125, 200 or more becomes 200, and values between are kept.
            if (players[playerIndex].hp >= players[playerIndex].maxHp - players[playerIndex].maxHp / 5) {
               players[playerIndex].hp = players[playerIndex].maxHp - players[playerIndex].maxHp / 5;
            } else if (players[playerIndex].hp <= players[playerIndex].maxHp / 2) {
               players[playerIndex].hp = players[playerIndex].maxHp / 2;
            }
         } else {
            if (enemies[enemyIndex].hp >= enemies[enemyIndex].maxHp) {
               enemies[enemyIndex].hp = enemies[enemyIndex].maxHp;
            }
            // A revived enemy's regained hp is replaced by a fixed share chosen by difficulty and
            // a coin roll: 65 or 75% for roundIndex 0, 70 or 80% for 1, 75 or 85% for 2.
            int roll = GameCanvas.randomInt(100);
            if (canvas.roundIndex == 0) {
               if (roll > 50) {
                  enemies[enemyIndex].hp = enemies[enemyIndex].maxHp * 65 / 100;
               } else {
                  enemies[enemyIndex].hp = enemies[enemyIndex].maxHp * 75 / 100;
               }
            } else if (canvas.roundIndex == 1) {
               if (roll > 50) {
                  enemies[enemyIndex].hp = enemies[enemyIndex].maxHp * 80 / 100;
               } else {
                  enemies[enemyIndex].hp = enemies[enemyIndex].maxHp * 70 / 100;
               }
            } else if (canvas.roundIndex == 2) {
               if (roll > 50) {
                  enemies[enemyIndex].hp = enemies[enemyIndex].maxHp * 85 / 100;
               } else {
                  enemies[enemyIndex].hp = enemies[enemyIndex].maxHp * 75 / 100;
               }
            }
         }
         canvas.frameDelay = 70;
         reviveEnding = true;
         roundNumber++;
         // frameTick 90 starts the count-in that drawRevive runs down by 2 per paint.
         frameTick = 90;
         if (playerRevive) {
            players[playerIndex].setAction(Fighter.ACTION_WIN);
            playerRevived = true;
         }
         if (enemyRevive) {
            enemies[enemyIndex].setAction(Fighter.ACTION_WIN);
            enemyRevived = true;
         }
         // Both fighters start the next round with at least 100 hp and the clock refilled to at
         // least 1188.
         if (players[playerIndex].hp <= 100) {
            players[playerIndex].hp = 100;
         }
         if (enemies[enemyIndex].hp <= 100) {
            enemies[enemyIndex].hp = 100;
         }
         if (roundTimer < 1188) {
            roundTimer = 1188;
         }
      }
   }

   /**
    * Draws the revive in three phases. First a 20-paint white flash; then the downed fighter with
    * a sliding round digit and, when the player is down, a bobbing fire hint; once updateRevive
    * ends that phase, the round count-in that returns to the fight.
    */
   private void drawRevive(Graphics graphics) {
      if (!flashing) {
         if (reviveEnding) {
            drawBackground(graphics);
            drawEnemy(graphics);
            drawPlayer(graphics);
            drawHud(graphics);
            // Counts down by 2 per paint from 90. At 58 the round label shows and frameTick jumps
            // to 30 with a sound; 28..12 keep the round label, 10..-4 show the fight label, and at
            // -6 play resumes.
            frameTick -= 2;
            if (frameTick < 60) {
               if (frameTick <= 11) {
                  if (frameTick > -5) {
                     canvas.drawLabel(graphics, "fight", centerX, messageY, 3, 1);
                  } else {
                     // Resets both fighters to idle and draws one frame, then sets state 41 with
                     // no setup step, since enterState has no case for it.
                     players[playerIndex].setAction(Fighter.ACTION_IDLE);
                     players[playerIndex].update();
                     enemies[enemyIndex].setAction(Fighter.ACTION_IDLE);
                     enemies[enemyIndex].update();
                     enemySprites[enemyIndex].draw(graphics, centerX, enemyY);
                     enemySprites[enemyIndex].advance();
                     playerSprites[playerIndex].draw(graphics, centerX, playerY);
                     playerSprites[playerIndex].advance();
                     state = 41;
                     reviveEnding = false;
                     if (enemyRevive) {
                        enemyRevive = false;
                     }
                  }
               } else if (frameTick > 0) {
                  graphics.setClip(0, 0, screenWidth, screenHeight);
                  if (frameTick % 80 > 2 && frameTick > 11) {
                     if (playerRevive) {
                        players[playerIndex].setAction(Fighter.ACTION_WIN);
                     }
                     if (enemyRevive) {
                        enemies[enemyIndex].setAction(Fighter.ACTION_WIN);
                     }
                     canvas.drawLabel(graphics, "round", centerX, messageY, 3, 1);
                     drawFrame(graphics, commonImages[10], roundNumber, 25, centerX - 10, messageY + 30);
                     if (frameTick == 58) {
                        frameTick = 30;
                        if (GameCanvas.musicOn) {
                           canvas.musicPlayer.selectSound(7);
                           canvas.musicPlayer.play(1);
                        }
                     }
                  }
               }
            }
         } else {
            long currentTimeMillis = System.currentTimeMillis();
            // The array lookup takes its second entry, so arrowY is 40 + 15 + 25 = 80 and the hint
            // sits at 105.
            int arrowY = (new int[]{enemyY + 10, 40})[1] + 15 + 25;
            int hintY = arrowY + 25;
            drawBackground(graphics);
            if (playerRevive) {
               drawPlayer(graphics);
            } else {
               drawEnemy(graphics);
            }
            drawHud(graphics);
            // The digit slides in by 21 px per paint (0, 21, ..., 105), holds at 105 for six
            // paints, jumps to 212, slides on (233, 254, 275, 296), and once past 290 restarts at
            // 0 with the next digit.
            drawFrame(graphics, commonImages[10], roundDigit, 25, roundTextX, 180);
            if (roundTextX != 105) {
               roundTextX += 21;
            } else {
               if (roundTextPause == 5) {
                  roundTextX = 212;
               }
               roundTextPause++;
            }
            if (roundTextX >= 290) {
               roundTextX = 0;
               roundDigit++;
               roundTextPause = 0;
            }
            if (playerRevive) {
               // Without the hint image, the method returns before the soft key is drawn.
               if (fightImages[9] == null) {
                  return;
               }
               graphics.setClip(0, 0, screenWidth, screenHeight);
               if (currentTimeMillis / 300L % 2L == 0L) {
                  canvas.drawIcon(graphics, centerX, arrowY - 3, 1);
               } else {
                  canvas.drawIcon(graphics, centerX, arrowY + 3, 1);
               }
               if (currentTimeMillis / 300L % 2L == 0L) {
                  arrowHint.drawFrame(0, graphics, centerX, hintY, 33);
               } else {
                  arrowHint.drawFrame(1, graphics, centerX, hintY, 33);
               }
            }
         }
      } else {
         // white flash when a fighter goes down
         if (flashTick % 2 == 0) {
            graphics.setColor(GameConstants.colorWhite);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawEnemy(graphics);
            drawPlayer(graphics);
            drawHud(graphics);
         } else {
            drawBackground(graphics);
            drawEnemy(graphics);
            drawPlayer(graphics);
            drawHud(graphics);
         }
         flashTick++;
         // Twenty paints alternate white and the background; after that the revive screen proper
         // shows.
         if (flashTick == 20) {
            flashing = false;
         }
      }
      canvas.drawSoftKey(graphics, "Menu", 1);
   }

   /**
    * Frees the arena images and the pack's frames at the end of a stage; spriteGroup must still
    * exist when this runs.
    */
   public void releaseBackground() {
      if (backgroundImages != null) {
         int length = backgroundImages.length;
         for (int i = 0; i < length; i++) {
            backgroundImages[i] = null;
         }
         backgroundImages = null;
      }
      spriteGroup.release();
   }

   /**
    * Outside mode 3, the hand images (fightImages 19 to 21) are dropped right after loading.
    */
   private void releaseRpsImages() {
      if (canvas.mode != 3) {
         fightImages[19] = null;
         fightImages[21] = null;
         fightImages[20] = null;
      }
   }

   /**
    * Starts loading a new fight. It resets per-match flags and the menu cursor, stops the music
    * unless canvas.menuOrigin is 3 or 4 (the values confirmContinue and advanceStory set after a
    * story mode win), drops the result sprites, and loads the fighters' sprite sets into
    * spriteGroup. updateLoading then loads the rest one step per frame.
    */
   private void initLoading() {
      canvas.frameDelay = 70;
      GameCanvas.resources.loaded = true;
      state = 53;
      playerRevive = false;
      enemyRevived = false;
      playerRevived = false;
      reviveEnding = false;
      roundNumber = 1;
      overtimeFlag = 0;
      enemyRevive = false;
      playerDown = false;
      enemyDown = false;
      canvas.inputState = 0;
      canvas.cursor = 0;
      canvas.menuScroll = 0;
      canvas.menuOffset = 0;
      if (canvas.menuOrigin != 3 && canvas.menuOrigin != 4) {
         canvas.musicPlayer.stop();
      }
      playerHand = HAND_ROCK;
      enemyHand = HAND_ROCK;
      if (resultSprites != null) {
         int length = resultSprites.length;
         for (int i = 0; i < length; i++) {
            if (resultSprites[i] != null) {
               resultSprites[i].release();
            }
            resultSprites[i] = null;
         }
      }
      resultSprites = null;
      playerIndex = 0;
      enemyIndex = 0;
      if (spriteGroup == null) {
         spriteGroup = new AnimationPack();
      }
      canvas.loadStep = 0;
      short[] ids = new short[4];
      if (canvas.loadStep == 0) {
         int count = 2;
         // Sprite set ids: a player character uses id * 2 + 1 and an enemy id * 2, so player 3
         // loads 7 and enemy 2 loads 4; team mode loads four sets.
         ids[0] = (short) (canvas.pickedRoles[0] * 2 + 0 + 1);
         ids[1] = (short) (canvas.nextRoles[0] * 2 + 0);
         if (canvas.mode == 2) {
            ids[2] = (short) (canvas.pickedRoles[1] * 2 + 0 + 1);
            ids[3] = (short) (canvas.nextRoles[1] * 2 + 0);
            count = 4;
         }
         spriteGroup.load(count, ids);
      }
      for (int i = 1; i <= spriteGroup.getCount(); i++) {
         spriteGroup.hasImage(i - 1);
      }
   }

   // loads one resource per frame, driven by canvas.loadStep
   private void updateLoading() {
      // With count sprite sets: step 0 does nothing, steps 1..count allocate the arrays, count + 1
      // loads the background, the following steps fill fightImages and then effectImages one image
      // each, then come the item icons and the sprite sheets, and the step after that creates the
      // animators and fighters and moves on to the intro (52). For count 2, the background loads
      // at step 3.
      int step = canvas.loadStep;
      int count = spriteGroup.getCount();
      if (step != 0) {
         if (step <= count) {
            // The null checks make only the first of these steps allocate anything, so later
            // fights keep the arrays.
            if (fightImages == null) {
               fightImages = new Image[GameConstants.fightImageNames.length];
            }
            if (effectImages == null) {
               effectImages = new Image[GameConstants.itemSpriteNames.length];
            }
            if (commonImages == null) {
               commonImages = new Image[GameConstants.textSpriteNames.length];
               for (int i = 0; i < GameConstants.textSpriteNames.length; i++) {
                  commonImages[i] = GameCanvas.resources.loadImage(GameConstants.textSpriteNames[i]);
               }
            }
            if (resultSprites == null) {
               resultSprites = new SpriteAnimator[2];
            }
            if (faceIcons == null) {
               faceIcons = new SpriteSheet(GameCanvas.uiImages[2], 19);
            }
            if (playerSprites == null && enemySprites == null) {
               playerSprites = new SpriteAnimator[2];
               enemySprites = new SpriteAnimator[2];
            }
            if (players == null && enemies == null) {
               players = new Fighter[2];
               enemies = new Fighter[2];
            }
         } else if (step == count + 1) {
            spriteGroup.clearFrames();
            loadBackground();
         } else {
            if (step <= count + 1 + GameConstants.fightImageNames.length) {
               int length = GameConstants.fightImageNames.length;
               int i = 0;
               // Loads the first missing image, advances the step and returns, so each image costs
               // one frame and the increment at the end is skipped. Entries dropped elsewhere,
               // such as the banners cleared in initWinnerLoad, are loaded again here.
               while (true) {
                  if (i >= length) {
                     canvas.loadStep++;
                     return;
                  }
                  if (fightImages[i] == null) {
                     fightImages[i] = GameCanvas.resources.loadImage(GameConstants.fightImageNames[i]);
                     canvas.loadStep++;
                     return;
                  }
                  i++;
               }
            }
            if (step <= count + 1 + GameConstants.fightImageNames.length + GameConstants.itemSpriteNames.length) {
               int length = GameConstants.itemSpriteNames.length;
               int i = 0;
               while (true) {
                  if (i >= length) {
                     canvas.loadStep++;
                     return;
                  }
                  if (effectImages[i] == null) {
                     effectImages[i] = GameCanvas.resources.loadImage(GameConstants.itemSpriteNames[i]);
                     canvas.loadStep++;
                     return;
                  }
                  i++;
               }
            }
            if (step == count + 2 + GameConstants.fightImageNames.length + GameConstants.itemSpriteNames.length) {
               if (GameCanvas.uiImages[1] == null) {
                  GameCanvas.uiImages[1] = GameCanvas.resources.loadImage(GameConstants.iconSpriteNames[1]);
               }
               if (itemIcons == null) {
                  itemIcons = new SpriteSheet(GameCanvas.uiImages[1], 13);
               }
               releaseRpsImages();
            } else if (step == count + 3 + GameConstants.fightImageNames.length + GameConstants.itemSpriteNames.length) {
               if (powerBadge == null) {
                  powerBadge = new SpriteSheet(fightImages[3], 18);
               }
               if (powerGlow == null) {
                  powerGlow = new SpriteSheet(fightImages[4], 30);
               }
               if (sparks == null) {
                  sparks = new SpriteSheet(fightImages[12], 37);
               }
               if (arrowHint == null) {
                  arrowHint = new SpriteSheet(fightImages[9], 19);
               }
               if (itemEffect == null) {
                  itemEffect = new SpriteSheet(effectImages[7], 43);
               }
               if (burst == null) {
                  burst = new SpriteSheet(fightImages[15], 15);
               }
            } else if (step > count + 3 + GameConstants.fightImageNames.length + GameConstants.itemSpriteNames.length) {
               // The animator ids match those loaded in initLoading; each animator is bound to
               // spriteGroup and linked to its fighter.
               int fighterCount = 1;
               if (canvas.mode == 2) {
                  fighterCount = 2;
               }
               for (int i = 0; i < fighterCount; i++) {
                  playerSprites[i] = null;
                  playerSprites[i] = new SpriteAnimator((short) (canvas.pickedRoles[i] * 2 + 0 + 1));
                  enemySprites[i] = null;
                  enemySprites[i] = new SpriteAnimator((short) (canvas.nextRoles[i] * 2 + 0));
                  playerSprites[i].bind(spriteGroup);
                  enemySprites[i].bind(spriteGroup);
               }
               for (int i = 0; i < fighterCount; i++) {
                  if (players[i] == null) {
                     players[i] = new Fighter(canvas, this);
                  }
                  if (enemies[i] == null) {
                     enemies[i] = new Fighter(canvas, this);
                  }
                  players[i].animator = playerSprites[i];
                  enemies[i].animator = enemySprites[i];
               }
               // Loading is done; the next enterState runs initIntro.
               state = 52;
            }
         }
      }
      canvas.loadStep++;
   }

   /**
    * Draws a progress bar by clipping uiImages[2] to loadStep * 152 / 45 px: step 18 shows 60 of
    * the 152 px, and step 45 the full bar.
    */
   private void drawLoading(Graphics graphics) {
      int textY = centerY - 19;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(GameConstants.colorYellow);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      drawText(graphics, "Loading...", centerX, textY, 1, 0);
      int barX = (screenWidth - 152) / 2;
      int barY = textY + 20;
      graphics.setClip(barX, barY, canvas.loadStep * 152 / 45, 19);
      graphics.drawImage(GameCanvas.uiImages[2], barX, barY, 20);
   }

   /**
    * Chooses the arena from the first enemy's character. A negative entry picks set 1 or 3 at
    * random, and an index past the table is clamped to its last set. All images of the set are
    * loaded at once.
    */
   private void loadBackground() {
      backgroundId = GameConstants.enemyBackgrounds[canvas.nextRoles[0]];
      if (backgroundId < 0) {
         if (GameCanvas.randomInt(100) < 50) {
            backgroundId = 1;
         } else {
            backgroundId = 3;
         }
      }
      if (backgroundId >= GameConstants.backgroundImageNames.length) {
         backgroundId = (byte) (GameConstants.backgroundImageNames.length - 1);
      }
      if (backgroundImages != null) {
         int length = backgroundImages.length;
         for (int i = 0; i < length; i++) {
            backgroundImages[i] = null;
         }
         backgroundImages = null;
      }
      backgroundImages = new Image[GameConstants.backgroundImageNames[backgroundId].length];
      int length = GameConstants.backgroundImageNames[backgroundId].length;
      for (int i = 0; i < length; i++) {
         backgroundImages[i] = GameCanvas.resources.loadImage(GameConstants.backgroundImageNames[backgroundId][i]);
      }
   }

   /**
    * Backgrounds 0 to 4 each have their own scene, and any other id uses the bubble scene. Nothing
    * is drawn before loadBackground has run.
    */
   public void drawBackground(Graphics graphics) {
      if (backgroundImages == null) {
         return;
      }
      switch (backgroundId) {
         case 0:
            drawGroundScene(graphics);
            break;
         case 1:
            drawFlickerScene(graphics);
            break;
         case 2:
            drawBubbleScene(graphics);
            break;
         case 3:
            drawSunsetScene(graphics);
            break;
         case 4:
            drawFloatingScene(graphics);
            break;
         default:
            drawBubbleScene(graphics);
            break;
      }
   }

   /**
    * Fills from y 110 down with backgroundImages[2], drawn once per pixel row, then draws the sky
    * image and three copies of image 1: a 23-px slice at y 144 showing the image from its x 23,
    * one at (-10, 110), and one right-aligned at y 125 (anchor 24 is TOP | RIGHT).
    */
   private void drawGroundScene(Graphics graphics) {
      int groundTop = 110;
      int pieceWidth = 23;
      int pieceY = 144;
      int rightPieceY = 125;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      for (int y = groundTop; y < screenHeight; y++) {
         graphics.drawImage(backgroundImages[2], 0, y, 0);
      }
      graphics.drawImage(backgroundImages[0], 0, 0, 0);
      graphics.setClip(0, pieceY, pieceWidth, backgroundImages[1].getHeight());
      graphics.drawImage(backgroundImages[1], -pieceWidth, pieceY, 0);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(backgroundImages[1], -10, 110, 0);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(backgroundImages[1], screenWidth, rightPieceY, 24);
   }

   /**
    * Draws ground rows from y 146, the sky and two copies of image 3, then two animated spots from
    * image 2, a two-frame strip whose clip shows the other half every four frameTicks.
    */
   private void drawFlickerScene(Graphics graphics) {
      int groundTop = 146;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      for (int y = groundTop; y < screenHeight; y++) {
         graphics.drawImage(backgroundImages[1], 0, y, 0);
      }
      graphics.drawImage(backgroundImages[0], 0, 0, 0);
      graphics.drawImage(backgroundImages[3], -5, 110, 0);
      graphics.drawImage(backgroundImages[3], 111, 103, 0);
      int[][] positions = {{3, 152}, {152, 133}};
      int frameWidth = backgroundImages[2].getWidth() / 2;
      int height = backgroundImages[2].getHeight();
      int length = positions.length;
      for (int i = 0; i < length; i++) {
         int x = positions[i][0];
         int y = positions[i][1];
         graphics.setClip(x, y, frameWidth, height);
         if (frameTick / 4 % 2 == 0) {
            graphics.drawImage(backgroundImages[2], x, y, 0);
         } else {
            graphics.drawImage(backgroundImages[2], x - frameWidth, y, 0);
         }
      }
   }

   /**
    * Fills the ground from y 110, paints six sky bands between consecutive bands entries (band 0
    * covers y 0..20, band 5 covers y 53..65), then the horizon image and four copies of image 2 at
    * fixed spots.
    */
   private void drawSunsetScene(Graphics graphics) {
      int[][] positions = {{164, 130}, {-25, 146}, {36, 177}, {113, 166}};
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(14595672);
      int groundTop = 110;
      graphics.fillRect(0, groundTop, screenWidth, screenHeight - groundTop);
      int[] colors = {15376410, 16300073, 16304413, 16308762, 16310810, 16315930};
      int[] bands = {0, 21, 32, 40, 47, 53, 66};
      graphics.setClip(0, 0, screenWidth, screenHeight);
      int length = colors.length;
      for (int i = 0; i < length; i++) {
         graphics.setColor(colors[i]);
         graphics.fillRect(0, bands[i], screenWidth, bands[i + 1] - bands[i]);
      }
      graphics.drawImage(backgroundImages[1], 0, 0, 0);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      int count = positions.length;
      for (int i = 0; i < count; i++) {
         graphics.drawImage(backgroundImages[2], positions[i][0], positions[i][1], 0);
      }
   }

   /**
    * Fills the ground from y 110 and four colour bands starting below image 0's height, draws the
    * scene images, then animates the first half of the bubbles (9 / 2 = 4). Each rises 1 px per
    * paint; a small bubble is a 5 x 5 window into image 4 offset by (-12, -6), a large one a 12 x
    * 12 window.
    */
   private void drawBubbleScene(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(1433838);
      graphics.fillRect(0, 110, screenWidth, screenHeight - 110);
      backgroundImages[1].getWidth();
      int height = backgroundImages[0].getHeight();
      int[] colors = {1237503, 52991, 43775, 34047};
      int[] bands = {0, 8, 21, 35, 82};
      graphics.setClip(0, 0, screenWidth, screenHeight);
      int length = colors.length;
      for (int i = 0; i < length; i++) {
         graphics.setColor(colors[i]);
         graphics.fillRect(0, height + bands[i], screenWidth, bands[i + 1] - bands[i]);
      }
      graphics.drawImage(backgroundImages[0], 0, 0, 0);
      graphics.drawImage(backgroundImages[2], 0, 69, 0);
      graphics.drawImage(backgroundImages[3], -17, 149, 0);
      graphics.drawImage(backgroundImages[3], 117, 148, 0);
      graphics.drawImage(backgroundImages[3], 159, 156, 0);
      int visible = bubbles.length / 2;
      int count = bubbles.length;
      for (int i = 0; i < count && i < visible; i++) {
         if (bubbles[i][2] == 0) {
            graphics.setClip(bubbles[i][0], bubbles[i][1], 5, 5);
            graphics.drawImage(backgroundImages[4], bubbles[i][0] - 12, bubbles[i][1] - 6, 0);
         } else {
            graphics.setClip(bubbles[i][0], bubbles[i][1], 12, 12);
            graphics.drawImage(backgroundImages[4], bubbles[i][0], bubbles[i][1], 0);
         }
         bubbles[i][1]--;
         // respawn a bubble below once it leaves the top
         if (bubbles[i][1] < -12) {
            bubbles[i][0] = (short) GameCanvas.randomInt(screenWidth);
            bubbles[i][1] = (short) (GameCanvas.randomInt(52) + 63);
            if (GameCanvas.randomInt(100) < 50) {
               bubbles[i][2] = 0;
            } else {
               bubbles[i][2] = 1;
            }
         }
      }
   }

   /**
    * Paints ten sky bands and the bottom image anchored at the screen's bottom-left (36 is BOTTOM
    * | LEFT), then eight bobbing sprites whose offsets step by 1 and turn at -4 and 4. Sprite 0
    * uses image 3 whole; sprites 1 to 3 show the first 16-px frame of image 2, and sprites 4 to 7
    * the second.
    */
   private void drawFloatingScene(Graphics graphics) {
      short[][] positions = {{118, 35}, {14, 10}, {19, 64}, {148, 87}, {29, 14}, {95, 16}, {164, 5}, {54, 97}};
      backgroundImages[0].getWidth();
      graphics.setClip(0, 0, screenWidth, screenHeight);
      int[] colors = {1966403, 3282263, 4594537, 5779576, 7882848, 8799059, 10371886, 12084020, 14184504, 14191416};
      int[] bands = {0, 54, 68, 81, 88, 105, 123, 159, 175, 191, 211};
      graphics.setClip(0, 0, screenWidth, screenHeight);
      for (int i = 0; i < colors.length; i++) {
         graphics.setColor(colors[i]);
         graphics.fillRect(0, bands[i], screenWidth, bands[i + 1] - bands[i]);
      }
      graphics.drawImage(backgroundImages[1], 0, screenHeight, 36);
      int moveNow = 0;
      int length = floatOffsets.length;
      for (int i = 0; i < length; i++) {
         if (i == 0 && frameTick % 9 == 0) {
            moveNow = 1;
         } else if (i != 0 && frameTick % 5 == 0) {
            moveNow = 1;
         }
         if (moveNow != 0) {
            if (floatUp[i]) {
               floatOffsets[i]--;
               if (floatOffsets[i] < -3) {
                  floatUp[i] = !floatUp[i];
               }
            } else {
               floatOffsets[i]++;
               if (floatOffsets[i] > 3) {
                  floatUp[i] = !floatUp[i];
               }
            }
         }
         short x = positions[i][0];
         int y = positions[i][1] + floatOffsets[i];
         if (i == 0) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(backgroundImages[3], x, y, 0);
         } else if (i < 4) {
            graphics.setClip(x, y, 16, 16);
            graphics.drawImage(backgroundImages[2], x, y, 0);
         } else {
            graphics.setClip(x, y, 16, 16);
            graphics.drawImage(backgroundImages[2], x - 16, y, 0);
         }
      }
   }

   /**
    * Paint order: shake offset, background, each fighter after its pickup, item hits, snow (hidden
    * while the player is inked), the bird, the HUD, and the player's ink splashes last, so they
    * cover the HUD.
    */
   private void drawFight(Graphics graphics) {
      applyShake(graphics);
      drawBackground(graphics);
      drawEnemyPickup(graphics);
      drawEnemy(graphics);
      if (enemies[enemyIndex].effectTimer > 0 && lastState == 41) {
         drawItemHit(graphics, false);
      }
      drawPlayerPickup(graphics);
      drawPlayer(graphics);
      if (players[playerIndex].effectTimer > 0 && lastState == 41) {
         drawItemHit(graphics, true);
      }
      if (players[playerIndex].effect != Fighter.EFFECT_INK && snowMode == SNOW_WHITE) {
         drawSnow(graphics);
      }
      if (birdState == 1 || birdState == 3) {
         drawBird(graphics);
      }
      drawHud(graphics);
      if (players[playerIndex].effect == Fighter.EFFECT_INK) {
         drawInkSplash(graphics);
      }
      canvas.drawSoftKey(graphics, "Menu", 1);
   }

   /**
    * Covers the arena with splashes from fightImages[18], a strip of two sizes: even spots show
    * the first 27 x 27 frame, odd spots a 32 x 32 window shifted by 32 px.
    */
   private void drawInkSplash(Graphics graphics) {
      if (fightImages[18] != null && players[playerIndex].effect == Fighter.EFFECT_INK) {
         short[][] spots = {{90, 105}, {91, 113}, {84, 77}, {60, 91}, {101, 89}, {63, 101}, {100, 101}, {67, 120},
               {91, 117}, {83, 118}, {79, 44}, {59, 66}, {100, 64}, {56, 40}, {38, 50}, {40, 70}, {32, 90},
               {36, 114}, {46, 158}, {63, 149}, {77, 168}, {128, 49}, {116, 80}, {128, 50}, {128, 78}, {149, 78},
               {124, 104}, {144, 105}, {114, 114}, {132, 132}, {144, 156}, {30, 135}, {51, 138}, {47, 155},
               {60, 147}, {75, 168}, {92, 149}, {118, 150}, {75, 143}, {53, 112}, {64, 87}, {80, 94}, {76, 70},
               {54, 71}, {27, 75}, {30, 110}, {53, 98}, {26, 117}, {27, 156}, {10, 116}, {4, 75}, {25, 70}};
         int length = spots.length;
         for (int i = 0; i < length; i++) {
            short x = spots[i][0];
            short y = spots[i][1];
            if (i % 2 == 0) {
               graphics.setClip(x, y, 27, 27);
               graphics.drawImage(fightImages[18], x - 0, y, 0);
            } else {
               graphics.setClip(x, y, 32, 32);
               graphics.drawImage(fightImages[18], x - 32, y, 0);
            }
         }
         return;
      }
      log("imgink null");
   }

   /**
    * Starts the round and, outside mode 3, parks the player below the screen at screenHeight +
    * half the fighters' combined height + 20, for drawIntro to slide up. frameTick 200 starts the
    * intro countdown.
    */
   private void initIntro() {
      messageY = centerY;
      startRound();
      int heightSum = GameConstants.fighterSizes[players[playerIndex].character] + GameConstants.fighterSizes[enemies[enemyIndex].character] - GameConstants.footOffsets[enemies[enemyIndex].character];
      frameTick = 200;
      if (canvas.mode != 3) {
         playerY = screenHeight + heightSum / 2 + 20;
      }
   }

   /**
    * Runs the intro as a countdown of 2 per paint. The enemy punches left at 200 and right at 180,
    * poses at 160 and jumps to 120; from 90 the player slides up 15 px per paint. At 60 the round
    * or ready label appears, and at 58 it jumps to 30 with a sound; the fight label shows from 10,
    * and below -5 the fight starts.
    */
   private void drawIntro(Graphics graphics) {
      enemies[enemyIndex].update();
      drawBackground(graphics);
      drawEnemy(graphics);
      drawPlayer(graphics);
      drawHud(graphics);
      if (frameTick == 200) {
         enemies[enemyIndex].setAction(Fighter.ACTION_PUNCH_LEFT);
      } else if (frameTick == 180) {
         enemies[enemyIndex].setAction(Fighter.ACTION_PUNCH_RIGHT);
      } else if (frameTick == 160) {
         enemies[enemyIndex].setAction(Fighter.ACTION_WIN);
         frameTick = 120;
      }
      if (frameTick <= 90) {
         // the player slides up into place
         int halfHeight = (GameConstants.fighterSizes[players[playerIndex].character] + GameConstants.fighterSizes[enemies[enemyIndex].character] - GameConstants.footOffsets[enemies[enemyIndex].character]) / 2;
         playerY -= 15;
         // Stops at the resting y that layoutFighters uses. With h the half height, the slide from
         // 320 + h + 20 down to 180 + h covers 160 px and takes 11 paints.
         if (playerY <= 180 + halfHeight) {
            playerY = 180 + halfHeight;
         }
      }
      frameTick -= 2;
      if (frameTick <= 60) {
         if (frameTick <= 11) {
            canvas.drawLabel(graphics, "fight", centerX, messageY, 3, 1);
            if (frameTick < -5) {
               // State 41 has no setup in enterState, so the fight starts directly.
               state = 41;
            }
         } else if (frameTick > 0) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (frameTick % 80 > 2 && frameTick > 11 && frameTick <= 60) {
               if (canvas.mode == 0) {
                  canvas.drawLabel(graphics, "round", centerX, messageY, 3, 1);
                  canvas.drawClippedImage(graphics, commonImages[10], 1, 25, centerX - 10, messageY + 30);
               } else {
                  canvas.drawLabel(graphics, "ready", centerX, messageY, 3, 1);
               }
               if (frameTick == 58) {
                  frameTick = 30;
                  if (GameCanvas.musicOn) {
                     canvas.musicPlayer.selectSound(7);
                     canvas.musicPlayer.play(1);
                  }
               }
            }
         }
      }
      canvas.drawSoftKey(graphics, "Menu", 1);
   }

   /**
    * Only key 7 acts: it resets the cursor and sets GameCanvas.screenState to -4, as fightKey,
    * rpsKey and reviveKey do.
    */
   private void introKey(int key) {
      switch (key) {
         case 7:
            canvas.cursor = 0;
            GameCanvas.screenState = -4;
            break;
         default:
            break;
      }
   }

   private void initIdle() {}

   private void idleKey(int key) {}

   private void drawIdle(Graphics graphics) {}

   // rock-paper-scissors mode
   private void updateRps() {
      // Phases: idle animates the fighters; start runs 20 frames; spin runs from 25 to 50 and
      // lengthens canvas.frameDelay until 40, when drawRpsHands fixes both hands; at 50 the hand
      // is decided and the winner attacks; attack waits for the winner's hit frame and deals 25;
      // recover waits for both fighters to be idle.
      switch (rpsPhase) {
         case RPS_IDLE:
            frameTick = 0;
            itemDuel = false;
            playerSprites[playerIndex].advance();
            enemySprites[enemyIndex].advance();
            break;
         case RPS_START:
            frameTick++;
            if (frameTick == 20) {
               rpsPhase = RPS_SPIN;
               frameTick = 25;
            }
            break;
         case RPS_SPIN:
            frameTick++;
            if (frameTick <= 40) {
               // Frames 26 to 39 grow the delay from 70 to 350, slowing the spin; frame 40
               // restores 70.
               canvas.frameDelay += 20;
            }
            if (frameTick == 40) {
               canvas.frameDelay = 70;
               break;
            }
            if (frameTick == 50) {
               rpsPhase = RPS_ATTACK;
               frameTick = 0;
               canvas.frameDelay = 70;
               // A tie, including item against item, replays from idle.
               if (playerHand == enemyHand) {
                  rpsPhase = RPS_IDLE;
                  break;
               }
               playerWinsHand = true;
               // Each plain hand loses to the hand that beats it and to an item; an item beats
               // every plain hand.
               switch (playerHand) {
                  case HAND_ROCK:
                     if (enemyHand != HAND_PAPER && enemyHand != HAND_ITEM) {
                        break;
                     }
                     playerWinsHand = false;
                     break;
                  case HAND_PAPER:
                     if (enemyHand != HAND_SCISSORS && enemyHand != HAND_ITEM) {
                        break;
                     }
                     playerWinsHand = false;
                     break;
                  case HAND_SCISSORS:
                     if (enemyHand != HAND_ROCK && enemyHand != HAND_ITEM) {
                        break;
                     }
                     playerWinsHand = false;
                     break;
                  case HAND_ITEM:
                     if (enemyHand != HAND_ITEM) {
                        playerWinsHand = true;
                        break;
                     }
                     rpsPhase = RPS_IDLE;
                     break;
                  default:
                     break;
               }
               // The sum is 6 only for two items, so a single item makes an item duel: item 3
               // against scissors 2 sums to 5.
               if ((playerHand == HAND_ITEM || enemyHand == HAND_ITEM) && playerHand + enemyHand != 6) {
                  itemDuel = true;
               }
               if (rpsPhase == RPS_ATTACK) {
                  // Clearing lockTimer lets useItem throw at once, since it waits for that timer
                  // to run out.
                  players[0].lockTimer = 0;
                  enemies[0].lockTimer = 0;
                  int roll = GameCanvas.randomInt(100);
                  if (playerWinsHand) {
                     if (itemDuel) {
                        useItem(true);
                     } else if (roll > 50) {
                        players[0].setAction(Fighter.ACTION_PUNCH_LEFT);
                     } else {
                        players[0].setAction(Fighter.ACTION_PUNCH_RIGHT);
                     }
                  } else if (itemDuel) {
                     useItem(false);
                  } else if (roll > 50) {
                     enemies[0].setAction(Fighter.ACTION_PUNCH_LEFT);
                  } else {
                     enemies[0].setAction(Fighter.ACTION_PUNCH_RIGHT);
                  }
                  frameTick = 0;
               }
            }
            break;
         case RPS_ATTACK:
            if (playerWinsHand) {
               // The 25 hp loss lands on the winner's hit frame; in an item duel no knockback is
               // set here.
               if (playerSprites[playerIndex].elapsed == GameConstants.playerHitFrames[players[playerIndex].character]) {
                  rpsPhase = RPS_RECOVER;
                  enemies[0].hp -= 25;
                  if (GameCanvas.musicOn) {
                     canvas.musicPlayer.selectSound(3);
                     canvas.musicPlayer.play(1);
                  }
                  if (!itemDuel) {
                     if (players[playerIndex].action == Fighter.ACTION_PUNCH_LEFT) {
                        enemies[enemyIndex].setAction(Fighter.ACTION_KNOCKED_RIGHT);
                        knockRight = true;
                        break;
                     }
                     knockRight = false;
                     enemies[enemyIndex].setAction(Fighter.ACTION_KNOCKED_LEFT);
                  }
               }
               break;
            }
            if (enemySprites[enemyIndex].elapsed == GameConstants.enemyHitFrames[enemies[enemyIndex].character]) {
               rpsPhase = RPS_RECOVER;
               players[0].hp -= 25;
               if (GameCanvas.musicOn) {
                  canvas.musicPlayer.selectSound(5);
                  canvas.musicPlayer.play(1);
               }
               if (!itemDuel) {
                  if (enemies[enemyIndex].action == Fighter.ACTION_PUNCH_LEFT) {
                     players[playerIndex].setAction(Fighter.ACTION_KNOCKED_RIGHT);
                     knockRight = true;
                     break;
                  }
                  knockRight = false;
                  players[enemyIndex].setAction(Fighter.ACTION_KNOCKED_LEFT);
               }
            }
            break;
         case RPS_RECOVER:
            frameTick++;
            // Returns to idle once both fighters' actions are back to idle.
            if (players[0].action == Fighter.ACTION_IDLE && enemies[0].action == Fighter.ACTION_IDLE) {
               rpsPhase = RPS_IDLE;
            }
            break;
         default:
            break;
      }
      // Knockouts and the clock are checked on every frame, whatever the phase; either side at 0
      // hp ends the match.
      if (players[0].hp < 1) {
         koResult = KO_FINAL;
         state = 55;
      } else if (enemies[0].hp < 1) {
         koResult = KO_FINAL;
         state = 55;
      }
      if (frameTick > 60000) {
         frameTick = 0;
      }
      if (frameTick % 2 == 0) {
         roundTimer--;
      }
      if (roundTimer < 1) {
         koResult = KO_FINAL;
         state = 55;
      }
   }

   /**
    * Draws the mode 3 screen and also updates both slot 0 fighters here, during paint; the hands
    * and their panels go on top.
    */
   public void drawRps(Graphics graphics) {
      drawBackground(graphics);
      drawEnemyPickup(graphics);
      drawEnemy(graphics);
      if (enemies[enemyIndex].effectTimer > 0) {
         drawItemHit(graphics, false);
      }
      drawPlayerPickup(graphics);
      drawPlayer(graphics);
      if (players[playerIndex].effectTimer > 0) {
         drawItemHit(graphics, true);
      }
      enemies[0].update();
      players[0].update();
      drawHud(graphics);
      canvas.drawSoftKey(graphics, "Menu", 1);
      drawRpsHands(graphics);
   }

   /**
    * Draws both hand panels and hands (frames 0..3 of fightImages[20] by hand) at (10, 193) for
    * the player and (203, 54) for the enemy on a 240-wide screen.
    */
   private void drawRpsHands(Graphics graphics) {
      drawFrame(graphics, fightImages[19], 0, 41, 3, 185);
      drawFrame(graphics, fightImages[19], 1, 41, screenWidth - 3 - 41, 46);
      int playerHandX = 10;
      int playerHandY = 193;
      if ((rpsPhase == RPS_START || rpsPhase == RPS_SPIN) && frameTick <= 40) {
         // At frameTick 40 the final hands are drawn at random; before that they cycle by one on
         // each paint.
         if (frameTick == 40) {
            // A hand 3 is kept only on a roll below 35 out of 100; otherwise it is rerolled with
            // random(3).
            playerHand = (byte) GameCanvas.randomInt(4);
            if (playerHand == HAND_ITEM && GameCanvas.randomInt(100) < 35) {
               playerHand = HAND_ITEM;
            } else if (playerHand == HAND_ITEM) {
               playerHand = (byte) GameCanvas.randomInt(3);
            }
            enemyHand = (byte) GameCanvas.randomInt(4);
            if (enemyHand == HAND_ITEM) {
               if (GameCanvas.randomInt(100) < 35) {
                  enemyHand = HAND_ITEM;
               } else {
                  enemyHand = (byte) GameCanvas.randomInt(3);
               }
            }
         } else {
            // cycle the hands while spinning
            playerHand = (byte) (++playerHand % 4);
            enemyHand = (byte) (++enemyHand % 4);
         }
      }
      if (frameTick >= 40) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         if (playerHand == HAND_ITEM) {
            // An item hand gives each side the item numbered like its own character, drawn as its
            // icon.
            if (frameTick == 40) {
               players[playerIndex].item = players[playerIndex].character;
            }
            itemIcons.drawFrame(players[playerIndex].item, graphics, 30, 33, 17);
         }
         if (enemyHand == HAND_ITEM) {
            if (frameTick == 40) {
               enemies[enemyIndex].item = enemies[enemyIndex].character;
            }
            itemIcons.drawFrame(enemies[enemyIndex].item, graphics, screenWidth - 30, 33, 17);
         }
      }
      if (playerHand == HAND_ROCK) {
         drawFrame(graphics, fightImages[20], 0, 26, playerHandX, playerHandY);
      } else if (playerHand == HAND_PAPER) {
         drawFrame(graphics, fightImages[20], 1, 26, playerHandX, playerHandY);
      } else if (playerHand == HAND_SCISSORS) {
         drawFrame(graphics, fightImages[20], 2, 26, playerHandX, playerHandY);
      } else if (playerHand == HAND_ITEM) {
         drawFrame(graphics, fightImages[20], 3, 26, playerHandX, playerHandY);
      }
      // && binds before ||, so the dots show for the whole start phase but during the spin only up
      // to frame 40; each dot picks a random frame on every paint, so the dots flicker.
      if (rpsPhase == RPS_START || rpsPhase == RPS_SPIN && frameTick <= 40) {
         int dot = 0;
         int offset = 0;
         while (dot < 3) {
            int frame = GameCanvas.randomInt(3);
            drawFrame(graphics, fightImages[21], frame, 7, 11 + offset, playerHandY + 26);
            dot++;
            offset += 9;
         }
      }
      int enemyHandX = screenWidth - 3 - 41 + 7;
      int enemyHandY = 54;
      if (enemyHand == HAND_ROCK) {
         drawFrame(graphics, fightImages[20], 0, 26, enemyHandX, enemyHandY);
      } else if (enemyHand == HAND_PAPER) {
         drawFrame(graphics, fightImages[20], 1, 26, enemyHandX, enemyHandY);
      } else if (enemyHand == HAND_SCISSORS) {
         drawFrame(graphics, fightImages[20], 2, 26, enemyHandX, enemyHandY);
      } else if (enemyHand == HAND_ITEM) {
         drawFrame(graphics, fightImages[20], 3, 26, enemyHandX, enemyHandY);
      }
      if (rpsPhase == RPS_START || rpsPhase == RPS_SPIN && frameTick <= 40) {
         int dot = 0;
         int offset = 0;
         while (dot < 3) {
            int frame = GameCanvas.randomInt(3);
            drawFrame(graphics, fightImages[21], frame, 7, screenWidth - 3 - 41 + 9 + offset, enemyHandY + 26);
            dot++;
            offset += 9;
         }
      }
   }

   /**
    * The higher hp wins, and a tie goes to the enemy. A win brings coloured snow. transition -11
    * starts the 11-frame transition in drawResult and blocks keys until it ends.
    */
   private void initResult() {
      if (players[playerIndex].hp > enemies[enemyIndex].hp) {
         playerWon = true;
         resultSprites[playerIndex].setAnimation(17, true);
         if (GameCanvas.musicOn) {}
         snowMode = SNOW_COLOR;
         initSnow();
      } else {
         playerWon = false;
         if (players[playerIndex].character == 7) {
            resultSprites[playerIndex].setAnimation(6, true);
         } else {
            resultSprites[playerIndex].setAnimation(20, true);
         }
         if (GameCanvas.musicOn) {}
      }
      if (canvas.mode == 0 && players[playerIndex].hp > 0) {}
      canvas.transition = -11;
   }

   /**
    * Draws the winner pose, coloured snow after a win, and the transition. canvas.transition
    * counts up from -11 on each paint and on reaching 0 is set to -22, which stops the transition
    * and unblocks resultKey: -11, -10, ..., -1, 0, then -22.
    */
   private void drawResult(Graphics graphics) {
      drawBackground(graphics);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      resultSprites[playerIndex].advance();
      resultSprites[playerIndex].draw(graphics, centerX, 200);
      if (snowMode == SNOW_COLOR) {
         drawSnow(graphics);
      }
      canvas.drawSoftKey(graphics, "Select", 1);
      if (canvas.transition >= -11) {
         canvas.drawTransition(graphics);
         canvas.transition++;
         if (canvas.transition >= 0) {
            canvas.transition = -22;
         }
      }
   }

   /**
    * Draws the same pose and snow as drawResult, without the soft key or the transition.
    */
   void drawResultPose(Graphics graphics) {
      drawBackground(graphics);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      resultSprites[playerIndex].advance();
      resultSprites[playerIndex].draw(graphics, centerX, 200);
      if (snowMode == SNOW_COLOR) {
         drawSnow(graphics);
      }
   }

   /**
    * Reloads spriteGroup with only the player's sprite set (id character * 2) for the result pose
    * and builds both result animators from it. fightImages 7 and 8, the KO banners, are dropped
    * first. transition 12 then counts down in updateWinnerLoad while loadStep advances.
    */
   private void initWinnerLoad() {
      canvas.frameDelay = 70;
      canvas.loadStep = 0;
      fightImages[7] = null;
      fightImages[8] = null;
      short[] ids = {0};
      ids[0] = (short) (players[playerIndex].character * 2);
      spriteGroup.reset();
      spriteGroup.load(1, ids);
      canvas.totalFrames = spriteGroup.getCount();
      for (int i = 0; i < resultSprites.length; i++) {
         resultSprites[i] = new SpriteAnimator((short) (players[playerIndex].character * 2));
      }
      canvas.transition = 12;
      for (int i = 0; i < canvas.totalFrames; i++) {
         spriteGroup.hasImage(i);
      }
   }

   /**
    * Advances one load step per frame; once loadStep has reached totalFrames at the start of a
    * frame, it clears the pack's frames and binds both result animators. The transition holds at 1
    * while loading lags: with 20 steps it reaches 0 at frame 12, is bumped back to 1 each frame,
    * and switches to the result state 51 at frame 20.
    */
   private void updateWinnerLoad() {
      if (canvas.loadStep < canvas.totalFrames) {
         canvas.loadStep++;
      } else {
         spriteGroup.clearFrames();
         resultSprites[0].bind(spriteGroup);
         resultSprites[1].bind(spriteGroup);
      }
      if (canvas.transition > 0) {
         canvas.transition--;
         if (canvas.transition == 0) {
            if (canvas.loadStep < canvas.totalFrames) {
               canvas.transition++;
            } else {
               state = 51;
            }
         }
      }
   }

   private void drawWinnerLoad(Graphics graphics) {
      canvas.drawTransition(graphics);
   }

   // team mode: the beaten fighter slides out and the next one slides in
   private void initSwap() {
      // swapOffsets has 13 steps, so the swap lasts 26 paints. The fallen member's slot goes into
      // outgoingIndex and the side's index moves to the next slot, wrapping to 0; the incoming
      // member's lockTimer is cleared.
      swapStep = 0;
      swapOffsets = null;
      swapOffsets = new int[]{5, 12, 18, 24, 28, 39, 49, 59, 69, 85, 105, 125, 145};
      if (players[playerIndex].hp < 1) {
         playerSwitching = true;
         outgoingIndex = playerIndex;
         playerIndex++;
         if (playerIndex >= players.length) {
            playerIndex = 0;
         }
      } else if (enemies[enemyIndex].hp < 1) {
         playerSwitching = false;
         outgoingIndex = enemyIndex;
         enemyIndex++;
         if (enemyIndex >= players.length) {
            enemyIndex = 0;
         }
      }
      byte incoming;
      Fighter[] team;
      if (playerSwitching) {
         incoming = playerIndex;
         team = players;
      } else {
         incoming = enemyIndex;
         team = enemies;
      }
      team[incoming].lockTimer = 0;
      // A member that was knocked left slides the other way: slideRight is false, and the incoming
      // member plays animation 4 instead of 21.
      if (team[outgoingIndex].action != Fighter.ACTION_KNOCKED_LEFT) {
         slideRight = true;
         team[outgoingIndex].setAction(Fighter.ACTION_TAG_OUT);
         team[incoming].animator.setAnimation(21, true);
      } else {
         slideRight = false;
         team[outgoingIndex].setAction(Fighter.ACTION_TAG_OUT);
         team[incoming].animator.setAnimation(4, true);
      }
   }

   /**
    * When swapStep equals the table length (13), the step where neither member is drawn, it merges
    * the pack for the new pair with ids playerIndex * 2 and enemyIndex * 2 + 1. The active
    * animators are rebound on every frame.
    */
   private void updateSwap() {
      int length = swapOffsets.length;
      if (swapStep == length) {
         log("id0=" + playerIndex * 2 + " id1=" + (enemyIndex * 2 + 1));
         spriteGroup.mergeGroups(playerIndex * 2, enemyIndex * 2 + 1);
      }
      playerSprites[playerIndex].bind(spriteGroup);
      enemySprites[enemyIndex].bind(spriteGroup);
   }

   /**
    * Steps 0..12 slide the outgoing member out by swapOffsets[step]; step 13 draws neither member;
    * steps 14..25 slide the incoming one in, reading the offsets backwards (step 14 uses 125, step
    * 25 uses 5). At 26 the fight resumes with the new member idle. direction 1 moves the sprite
    * toward smaller x.
    */
   private void drawSwap(Graphics graphics) {
      drawBackground(graphics);
      int length = swapOffsets.length;
      int direction = 1;
      if (!slideRight) {
         direction = -1;
      }
      if (playerSwitching) {
         enemySprites[enemyIndex].draw(graphics, centerX, enemyY);
         if (swapStep < length) {
            playerSprites[outgoingIndex].draw(graphics, centerX - swapOffsets[swapStep] * direction, playerY);
         } else if (swapStep > length) {
            playerSprites[playerIndex].draw(graphics, centerX - swapOffsets[length - 1 - (swapStep - length)] * direction, playerY);
         }
      } else {
         if (swapStep < length) {
            enemySprites[outgoingIndex].draw(graphics, centerX - swapOffsets[swapStep] * direction, enemyY);
         } else if (swapStep > length) {
            enemySprites[enemyIndex].draw(graphics, centerX - swapOffsets[length - 1 - (swapStep - length)] * direction, enemyY);
         }
         playerSprites[playerIndex].draw(graphics, centerX, playerY);
      }
      swapStep++;
      if (swapStep >= length * 2) {
         lastState = 41;
         state = 41;
         if (playerSwitching) {
            players[playerIndex].setAction(Fighter.ACTION_IDLE);
         } else {
            enemies[enemyIndex].setAction(Fighter.ACTION_IDLE);
         }
      }
      if (snowMode == SNOW_WHITE) {
         drawSnow(graphics);
      }
      drawHud(graphics);
      canvas.drawSoftKey(graphics, "Menu", 1);
   }

   /**
    * Draws the knockout. The hit fighter slides off by slideStep px per KO frame beside the speed
    * lines: on black for a KO_CONTINUE, over the arena for a final KO. After a time-up both
    * fighters stand. From frame 7, when the KO settles the match, the result banner is revealed.
    */
   private void drawKo(Graphics graphics) {
      applyShake(graphics);
      // (120 + 50) / 20 = 8 px per frame on a 240-wide screen.
      int slideStep = (centerX + 50) / 20;
      if (koResult == KO_CONTINUE) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
      } else {
         drawBackground(graphics);
         drawHud(graphics);
      }
      if (koResult == KO_CONTINUE) {
         if (knockRight) {
            drawSpeedLines(graphics, true);
            // For a KO_CONTINUE the special's target slides: the enemy when the player performed
            // the special.
            if (playerSpecial) {
               enemySprites[enemyIndex].draw(graphics, centerX + frameTick * slideStep, enemyY);
               playerSprites[playerIndex].draw(graphics, centerX, playerY);
            } else {
               enemySprites[enemyIndex].draw(graphics, centerX, enemyY);
               playerSprites[playerIndex].draw(graphics, centerX + frameTick * slideStep, playerY);
            }
         } else {
            drawSpeedLines(graphics, false);
            if (playerSpecial) {
               enemySprites[enemyIndex].draw(graphics, centerX - frameTick * slideStep, enemyY);
               playerSprites[playerIndex].draw(graphics, centerX, playerY);
            } else {
               enemySprites[enemyIndex].draw(graphics, centerX, enemyY);
               playerSprites[playerIndex].draw(graphics, centerX - frameTick * slideStep, playerY);
            }
         }
      } else if (koResult == KO_FINAL && overtimeFlag == 0) {
         if (knockRight) {
            drawSpeedLines(graphics, true);
            // For a final KO the fighter whose hp is not above the other's slides; on a tie the
            // player slides.
            if (enemies[enemyIndex].hp >= players[playerIndex].hp) {
               enemySprites[enemyIndex].draw(graphics, centerX, enemyY);
               playerSprites[playerIndex].draw(graphics, centerX + frameTick * slideStep, playerY);
            } else {
               enemySprites[enemyIndex].draw(graphics, centerX + frameTick * slideStep, enemyY);
               playerSprites[playerIndex].draw(graphics, centerX, playerY);
            }
         } else {
            drawSpeedLines(graphics, false);
            if (enemies[enemyIndex].hp >= players[playerIndex].hp) {
               enemySprites[enemyIndex].draw(graphics, centerX, enemyY);
               playerSprites[playerIndex].draw(graphics, centerX - frameTick * slideStep, playerY);
            } else {
               enemySprites[enemyIndex].draw(graphics, centerX - frameTick * slideStep, enemyY);
               playerSprites[playerIndex].draw(graphics, centerX, playerY);
            }
         }
      } else {
         enemySprites[enemyIndex].draw(graphics, centerX, enemyY);
         playerSprites[playerIndex].draw(graphics, centerX, playerY);
      }
      // The banner shows only when the KO ends the match by the same rules updateKo uses to go to
      // state 59, or when the clock has run out.
      if ((koResult == KO_FINAL || koResult == KO_CONTINUE) && frameTick > 6 && (canvas.mode == 2 && (enemyDown && enemies[enemyIndex].hp < 1 || playerDown && players[playerIndex].hp < 1 || roundTimer < 1)
            || canvas.mode == 0 && (enemyRevived && enemies[enemyIndex].hp < 1 || players[playerIndex].hp < 1 && playerRevived || roundTimer < 1)
            || (canvas.mode == 1 || canvas.mode == 3) && (enemies[enemyIndex].hp < 1 || players[playerIndex].hp < 1 || roundTimer < 1))) {
         Image image = fightImages[7];
         // fightImages[7] when the player has more hp, otherwise fightImages[8]; after a time-up,
         // the wider commonImages[12].
         if (overtimeFlag == 0) {
            if (players[playerIndex].hp > enemies[enemyIndex].hp) {
               image = fightImages[7];
            } else {
               image = fightImages[8];
            }
         } else if (overtimeFlag >= 1) {
            image = commonImages[12];
         }
         if (image == null) {
            return;
         }
         int width = 46;
         int height = 47;
         if (overtimeFlag >= 1) {
            height = 50;
            width = 60;
         }
         int top = centerY - height / 2;
         int left = centerX - width / 2;
         int secondLeft = centerX - 44;
         // reveal the banner gradually
         if (frameTick < 15) {
            int revealStep = frameTick - 6;
            if (revealStep < 3) {
               graphics.setClip(left, top, width / 3 * revealStep, 21);
               graphics.drawImage(image, centerX, top, 17);
            } else {
               int secondStep = frameTick - 6 - 3;
               graphics.setClip(left, top, width, 21);
               graphics.drawImage(image, centerX, top, 17);
               graphics.setClip(secondLeft, top, 14 * secondStep, height);
               graphics.drawImage(image, centerX, top, 17);
            }
         } else {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(image, centerX, top, 17);
         }
      }
   }

   /**
    * Resets the KO frame count and the 16 speed lines, each {x, y, length}.
    */
   private void initKo() {
      frameTick = 0;
      canvas.frameDelay = 70;
      speedLines = null;
      speedLines = new int[][]{{104, 7, 80}, {31, 190, 89}, {154, 43, 150}, {0, 251, 25}, {142, 254, 53}, {116, 269, 106},
            {200, 86, 65}, {54, 106, 100}, {99, 125, 87}, {150, 200, 150}, {43, 150, 120}, {0, 86, 65},
            {200, 50, 40}, {9, 125, 87}, {220, 33, 150}, {143, 200, 120}};
   }

   /**
    * Advances the KO. A KO_CONTINUE returns to the fight after 20 frames. A final KO at frame 20
    * goes to the winner load (59) when it ends the match under the mode's rules, and otherwise
    * back to the fight, where a story mode knockdown with a revive left starts the revive.
    */
   private void updateKo() {
      frameTick++;
      if (koResult == KO_CONTINUE) {
         if (frameTick > 20) {
            state = 41;
            lastState = 41;
         }
      } else if (koResult == KO_FINAL) {
         if (overtimeFlag == 0) {
            if (canvas.mode == 2) {
               if (frameTick == 20) {
                  if (enemyDown && enemies[enemyIndex].hp < 1 || playerDown && players[playerIndex].hp < 1 || roundTimer < 1) {
                     state = 59;
                  } else {
                     state = 41;
                     lastState = 41;
                  }
               }
            } else if (canvas.mode == 0) {
               if (frameTick == 20) {
                  if (enemyRevived && enemies[enemyIndex].hp < 1 || players[playerIndex].hp < 1 && playerRevived) {
                     state = 59;
                  } else {
                     state = 41;
                     lastState = 41;
                  }
               }
            } else if (frameTick == 20) {
               state = 59;
            }
         } else if (overtimeFlag >= 1) {
            // Time up in story mode: the fighter whose hp is not above the other's (a tie counts
            // against the player) is downed. It gets a revive if it has not used one; otherwise a
            // plain final KO restarts at frame 0. In other modes, a time-up always restarts as a
            // plain final KO.
            if (canvas.mode == 0) {
               if (frameTick == 20) {
                  if (enemies[enemyIndex].hp >= players[playerIndex].hp) {
                     if (players[playerIndex].reviveCount == 0) {
                        enemies[enemyIndex].setAction(Fighter.ACTION_IDLE);
                        enemies[enemyIndex].update();
                        players[playerIndex].setAction(Fighter.ACTION_IDLE);
                        players[playerIndex].update();
                        players[playerIndex].setAction(Fighter.ACTION_DOWN);
                        playerRevive = true;
                        players[playerIndex].hp = 0;
                        reviveTimer = 0;
                        state = 50;
                     } else {
                        // state and lastState are already 55, so enterState will not run initKo
                        // again; frameTick is reset here instead.
                        frameTick = 0;
                        players[playerIndex].hp = 0;
                        overtimeFlag = 0;
                        koResult = KO_FINAL;
                        state = 55;
                     }
                  } else if (enemies[enemyIndex].reviveCount == 0) {
                     enemies[enemyIndex].setAction(Fighter.ACTION_IDLE);
                     enemies[enemyIndex].update();
                     players[playerIndex].setAction(Fighter.ACTION_IDLE);
                     players[playerIndex].update();
                     enemies[enemyIndex].setAction(Fighter.ACTION_DOWN);
                     playerRevive = false;
                     enemies[enemyIndex].hp = 0;
                     state = 50;
                     enemyRevive = true;
                  } else {
                     frameTick = 0;
                     overtimeFlag = 0;
                     enemies[enemyIndex].hp = 0;
                     koResult = KO_FINAL;
                     state = 55;
                     lastState = 55;
                  }
                  // The timer is refilled for the round that follows a revive, and the time-up
                  // is over, so a later knockout is a plain one.
                  overtimeFlag = 0;
                  roundTimer = 1188;
               }
            } else if (frameTick == 20) {
               frameTick = 0;
               overtimeFlag = 0;
               koResult = KO_FINAL;
               state = 55;
               lastState = 55;
            }
         }
      }
   }

   private void drawSpeedLines(Graphics graphics, boolean toRight) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(GameConstants.colorWhite);
      if (toRight) {
         int length = speedLines.length;
         for (int i = 0; i < length; i++) {
            speedLines[i][0] += 15;
            if (speedLines[i][0] > screenWidth) {
               speedLines[i][0] = -speedLines[i][2];
            }
            graphics.fillRect(speedLines[i][0], speedLines[i][1], speedLines[i][2], 1);
         }
      } else {
         int length = speedLines.length;
         for (int i = 0; i < length; i++) {
            speedLines[i][0] -= 15;
            if (speedLines[i][0] + speedLines[i][2] < 0) {
               speedLines[i][0] = screenWidth;
            }
            graphics.fillRect(speedLines[i][0], speedLines[i][1], speedLines[i][2], 1);
         }
      }
   }

   /**
    * Restarts the full-screen item animation from its first frame.
    */
   private void initItemEffect() {
      frameTick = 0;
      itemEffect.currentFrame = 0;
   }

   /**
    * Draws item 7's full-screen effect on black, top-centred at -(screenHeight - baseline) from a
    * fighter's baseline. When the player was hit (heldItem 7) it uses the enemy's baseline and is
    * drawn over both fighters; otherwise it uses the player's baseline and is drawn before the
    * player, who covers it.
    */
   public void drawItemEffect(Graphics graphics) {
      applyShake(graphics);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      drawEnemy(graphics);
      if (players[playerIndex].heldItem == 7) {
         drawPlayer(graphics);
         graphics.setClip(0, 0, screenWidth, screenHeight);
         itemEffect.draw(graphics, centerX, -(screenHeight - enemyY), 17);
      } else {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         itemEffect.draw(graphics, centerX, -(screenHeight - playerY), 17);
         drawPlayer(graphics);
      }
      itemEffect.nextFrame();
      canvas.drawSoftKey(graphics, "Menu", 1);
   }

   /**
    * After 10 frames it returns to rock-paper-scissors in a duel or to the fight otherwise,
    * skipping setup; the player plays the blast hit if its effectTimer is still running, otherwise
    * the enemy does.
    */
   private void updateItemEffect() {
      frameTick++;
      if (frameTick > 60000) {
         frameTick = 0;
      }
      if (frameTick > 10) {
         if (itemDuel) {
            state = 49;
            lastState = 49;
         } else {
            state = 41;
            lastState = 41;
         }
         if (players[playerIndex].effectTimer > 0) {
            players[playerIndex].setAction(Fighter.ACTION_BLAST_HIT);
            playerSprites[playerIndex].shake(true, true, 3, 3);
         } else {
            enemies[enemyIndex].setAction(Fighter.ACTION_BLAST_HIT);
            enemySprites[enemyIndex].shake(true, true, 3, 3);
         }
      }
   }

   /**
    * Draws the clock, both health bars as percentages and, outside mode 3, the power gauges, held
    * items and, in team mode, the waiting members' faces.
    */
   private void drawHud(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(fightImages[6], centerX, timerY, 17);
      int seconds = roundTimer / 12;
      GameCanvas.textBuffer.delete(0, GameCanvas.textBuffer.length());
      GameCanvas.textBuffer.append(seconds);
      // A clock below -11 ticks gives negative seconds, which are shown as 0.
      if (seconds >= 0) {
         drawText(graphics, GameCanvas.textBuffer.toString(), centerX + 1, timerTextY + 1, 17, 0);
      } else {
         drawText(graphics, "0", centerX, timerTextY + 1, 17, 0);
      }
      // Integer percent: 137 of 250 hp gives 54.
      drawHealthBar(graphics, players[playerIndex].hp * 100 / players[playerIndex].maxHp, true);
      drawHealthBar(graphics, enemies[enemyIndex].hp * 100 / enemies[enemyIndex].maxHp, false);
      if (canvas.mode == 3) {
         return;
      }
      drawPowerGauges(graphics);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      if (players[playerIndex].item > -1) {
         itemIcons.drawFrame(players[playerIndex].item, graphics, 30, 33, 17);
      }
      if (enemies[enemyIndex].item > -1) {
         itemIcons.drawFrame(enemies[enemyIndex].item, graphics, screenWidth - 30, 33, 17);
      }
      if (canvas.mode == 2) {
         // face of the waiting team member
         int nextPlayer = playerIndex + 1;
         if (nextPlayer > 1) {
            nextPlayer = 0;
         }
         faceIcons.drawFrame(players[nextPlayer].character, graphics, 60, 33, 17);
         // tintImage builds a new image from uiImages[0] on every paint; frame 3 of it overlays
         // the face when the waiting member is slot 0.
         Image image = tintImage(-2013265920, GameCanvas.uiImages[0]);
         if (nextPlayer == 0) {
            drawFrame(graphics, image, 3, 14, 53, 36);
         }
         int nextEnemy = enemyIndex + 1;
         if (nextEnemy > 1) {
            nextEnemy = 0;
         }
         faceIcons.drawFrame(enemies[nextEnemy].character, graphics, screenWidth - 60, 33, 17);
         if (nextEnemy == 0) {
            drawFrame(graphics, image, 3, 14, screenWidth - 60 - 7, 36);
         }
      }
   }

   /**
    * Adds delta to every packed ARGB pixel as a plain int, so a carry can cross from one channel
    * into the next, and returns a new image with alpha processing on. If getRGB throws, the pixels
    * stay 0 and every result pixel equals delta.
    */
   public static Image tintImage(int delta, Image image) {
      int width = image.getWidth();
      int height = image.getHeight();
      int size = width * height;
      int[] source = new int[size];
      int[] tinted = new int[size];
      try {
         image.getRGB(source, 0, width, 0, 0, width, height);
      } catch (Exception e) {}
      for (int i = 0; i < size; i++) {
         tinted[i] = source[i] + delta;
      }
      return Image.createRGBImage(tinted, width, height, true);
   }

   /**
    * Draws the thrown item's hit graphic on the target while its effectTimer runs. Item 5 slides
    * in from the right at screenWidth - slideX[timer] (timer 1 gives 240 - 170 = 70). Item 7 draws
    * nothing here. Other items show at effectY[timer / 2] only while timer / 2 is not 0, with the
    * player side using 118 and 38 for indexes 1 and 2 instead of 67 and 24.
    */
   private void drawItemHit(Graphics graphics, boolean onPlayer) {
      int[] effectY = {0, 67, 24, 0, 0};
      int[] slideX = {0, 170, 133, 99, 67, 26, 5, 5, 5, 5};
      int slideY = 150;
      Fighter target = players[playerIndex];
      Fighter user = enemies[enemyIndex];
      if (onPlayer) {
         effectY[2] = 38;
         effectY[1] = 118;
      } else {
         target = enemies[enemyIndex];
         user = players[playerIndex];
         slideY = 88;
      }
      graphics.setClip(0, 0, screenWidth, screenHeight);
      if (target.effectTimer == 0) {
         return;
      }
      if (user.usedItem < effectImages.length && user.usedItem >= 0) {
         switch (user.usedItem) {
            case 5:
               graphics.drawImage(effectImages[user.usedItem], screenWidth - slideX[target.effectTimer], slideY, 20);
               break;
            case 7:
               break;
            default:
               if (target.effectTimer / 2 != 0) {
                  graphics.drawImage(effectImages[user.usedItem], centerX, effectY[target.effectTimer / 2], 17);
               }
               break;
         }
      }
   }

   /**
    * Draws the player-side pickup 50 px left or right of centre, bottom-centred on the player's
    * baseline (anchor 33 is BOTTOM | HCENTER); a rare pickup uses effectImages[10].
    */
   private void drawPlayerPickup(Graphics graphics) {
      int playerY = this.playerY;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      if (pickupTimers[1] > 0) {
         if (pickupRare[1]) {
            if (pickupOnLeft[1]) {
               graphics.drawImage(effectImages[10], centerX - 50, playerY, 33);
            } else {
               graphics.drawImage(effectImages[10], centerX + 50, playerY, 33);
            }
         } else if (pickupOnLeft[1]) {
            graphics.drawImage(fightImages[13], centerX - 50, playerY, 33);
         } else {
            graphics.drawImage(fightImages[13], centerX + 50, playerY, 33);
         }
      }
   }

   /**
    * Draws the enemy-side pickup the same way, 60 px from centre and with fightImages[14].
    */
   private void drawEnemyPickup(Graphics graphics) {
      int enemyY = this.enemyY;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      if (pickupTimers[0] > 0) {
         if (pickupRare[0]) {
            if (pickupOnLeft[0]) {
               graphics.drawImage(effectImages[10], centerX - 60, enemyY, 33);
            } else {
               graphics.drawImage(effectImages[10], centerX + 60, enemyY, 33);
            }
         } else if (pickupOnLeft[0]) {
            graphics.drawImage(fightImages[14], centerX - 60, enemyY, 33);
         } else {
            graphics.drawImage(fightImages[14], centerX + 60, enemyY, 33);
         }
      }
   }

   /**
    * Clamps percent to 0..100 and draws 77 * percent / 100 one-pixel columns (54% gives 41). The
    * player's bar grows right from x 8 and the enemy's grows left from screenWidth - 8. The bar
    * end carries the fighter's face, or a burst while one plays.
    */
   private void drawHealthBar(Graphics graphics, int percent, boolean isPlayer) {
      if (percent > 100) {
         percent = 100;
      }
      if (percent < 0) {
         percent = 0;
      }
      int frameStep = 3;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      if (isPlayer) {
         graphics.drawImage(fightImages[0], 5, 11, 20);
         for (int i = 0; i < 78; i++) {
            if (i < 77 * percent / 100) {
               graphics.drawImage(fightImages[1], 8 + i, 14, 20);
            }
         }
         if (playerBurstFrame > -1) {
            // Each burst frame lasts frameStep (3) paints; the counter returns to -1 after
            // burst.frameCount * 3 + 1 paints.
            drawBurst(graphics, 5 + 77 * percent / 100, 14, playerBurstFrame / frameStep);
            playerBurstFrame++;
            if (playerBurstFrame > burst.frameCount * frameStep) {
               playerBurstFrame = -1;
            }
         } else {
            faceIcons.drawFrame(players[playerIndex].character, graphics, 5 + 77 * percent / 100 + 1, 14, 6);
         }
      } else {
         graphics.drawImage(fightImages[0], screenWidth - 5, 11, 24);
         int barLength = 78;
         for (int i = 0; i < barLength; i++) {
            if (i < 77 * percent / 100) {
               graphics.drawImage(fightImages[2], screenWidth - 5 - 3 - i, 14, 24);
            }
         }
         if (enemyBurstFrame > -1) {
            drawBurst(graphics, screenWidth - 5 - 77 * percent / 100, 14, enemyBurstFrame / frameStep);
            enemyBurstFrame++;
            if (enemyBurstFrame > burst.frameCount * frameStep) {
               enemyBurstFrame = -1;
            }
         } else {
            faceIcons.drawFrame(enemies[enemyIndex].character, graphics, screenWidth - 5 - 77 * percent / 100 - 1, 14, 10);
         }
      }
   }

   /**
    * Power runs from 0 to 60. Below full, the clip reveals a pink disc 16 * power / 60 px wide
    * (power 30 shows 8 px) under badge frame 0; at 60 the animated glow and badge frame 1 show.
    * powerGlow advances on every paint.
    */
   private void drawPowerGauges(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(GameConstants.colorPink);
      powerGlow.nextFrame();
      if (players[playerIndex].power >= 60) {
         powerGlow.draw(graphics, 14, 49, 33);
         powerBadge.drawFrame(1, graphics, 2, 30, 0);
      } else {
         graphics.setClip(6, 33, 16 * players[playerIndex].power / 60, 16);
         graphics.fillArc(6, 34, 15, 15, 0, 360);
         graphics.setClip(0, 0, screenWidth, screenHeight);
         powerBadge.drawFrame(0, graphics, 6, 33, 0);
      }
      if (enemies[enemyIndex].power >= 60) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         powerGlow.draw(graphics, enemyPowerX + 8 + 2, 47, 33);
         powerBadge.drawFrame(1, graphics, enemyPowerX - 2, 28, 0);
      } else {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.setClip(enemyPowerX, 33, 16 * enemies[enemyIndex].power / 60, 16);
         graphics.fillArc(enemyPowerX, 34, 15, 15, 0, 360);
         graphics.setClip(0, 0, screenWidth, screenHeight);
         powerBadge.drawFrame(0, graphics, enemyPowerX, 33, 0);
      }
   }

   /**
    * Draws the burst frame five times around (x, y), each centred (anchor 3): above, left, right,
    * and two diagonals below, 7 to 9 px out.
    */
   private void drawBurst(Graphics graphics, int x, int y, int frame) {
      if (burst == null) {
         return;
      }
      int[][] offsets = {{0, -9}, {-9, 0}, {9, 0}, {-7, 7}, {7, 7}};
      graphics.setClip(0, 0, screenWidth, screenHeight);
      for (int i = 0; i < 5; i++) {
         burst.drawFrame(frame, graphics, x + offsets[i][0], y + offsets[i][1], 3);
      }
   }

   /**
    * Phase 1 shows image 16; phase 3 alternates images 16 and 17 on birdTimer as the peck warning.
    */
   private void drawBird(Graphics graphics) {
      if (fightImages[16] != null && fightImages[17] != null) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         switch (birdState) {
            case 1:
               graphics.drawImage(fightImages[16], birdX, birdY, 3);
               break;
            case 3:
               if (birdTimer % 2 == 0) {
                  graphics.drawImage(fightImages[16], birdX, birdY, 3);
                  break;
               }
               graphics.drawImage(fightImages[17], birdX, birdY, 3);
               break;
            default:
               break;
         }
         return;
      }
   }

   // a bird that wanders over the arena and may peck a fighter
   private void updateBird() {
      // The enemy zone runs from enemyY - size down to enemyY - foot, and the player zone from
      // there down to playerY.
      int enemyTop = enemyY - GameConstants.fighterSizes[enemies[enemyIndex].character];
      int enemyBottom = enemyTop + GameConstants.fighterSizes[enemies[enemyIndex].character] - GameConstants.footOffsets[enemies[enemyIndex].character];
      int playerY = this.playerY;
      switch (birdState) {
         case 0:
            // On each hidden frame, a randomInt(100) of 98 launches the bird at a random heading
            // and a random spot inside the box.
            if (GameCanvas.randomInt(100) == 98) {
               birdAngle = GameCanvas.randomInt(360);
               birdDx = 5 * canvas.cosOf(birdAngle) / 1000;
               birdDy = 5 * canvas.sinOf(birdAngle) / 1000;
               birdX = birdMinX + GameCanvas.randomInt(birdMaxX - birdMinX);
               birdY = birdMinY + GameCanvas.randomInt(birdMaxY - birdMinY);
               birdState = 1;
            }
            break;
         case 1:
            {
               int oldX = birdX;
               int oldY = birdY;
               birdX += birdDx;
               birdY += birdDy;
               // Leaving the box undoes the move and reverses the heading with up to about 15
               // degrees of spread; the added turn of about 180 degrees keeps the angle
               // non-negative, and % 360 folds it back into range.
               if (birdX < birdMinX || birdX > birdMaxX || birdY < birdMinY || birdY > birdMaxY) {
                  // turn back with a little random spread
                  birdX = oldX;
                  birdY = oldY;
                  birdAngle += 180;
                  birdAngle += GameCanvas.randomInt(30) - 15;
                  if (birdAngle >= 360) {
                     birdAngle %= 360;
                  }
                  birdDx = 5 * canvas.cosOf(birdAngle) / 1000;
                  birdDy = 5 * canvas.sinOf(birdAngle) / 1000;
               }
               // Over the middle 40 px and inside a non-dodging fighter's zone, a 20% roll on each
               // frame starts the peck warning.
               if (enemies[enemyIndex].dodgeSide == 0 && GameCanvas.randomInt(100) < 20 && birdX > centerX - 20 && birdX < centerX + 20 && birdY > enemyTop && birdY < enemyBottom) {
                  birdTimer = 0;
                  birdState = 3;
                  break;
               }
               if (players[playerIndex].dodgeSide == 0 && GameCanvas.randomInt(100) < 20 && birdX > centerX - 20 && birdX < centerX + 20 && birdY > enemyBottom && birdY < playerY) {
                  birdTimer = 0;
                  birdState = 3;
               }
               break;
            }
         case 3:
            birdTimer++;
            // After six warning frames, the bird pecks the fighter whose zone it is in, if that
            // fighter is still not dodging: 35 hp and a knock to the left, and the bird moves to
            // phase 2. If the target dodged, the bird goes back to flying.
            if (birdTimer > 5) {
               int hit = 0;
               if (birdY < enemyBottom) {
                  if (enemies[enemyIndex].dodgeSide == 0) {
                     if (GameCanvas.musicOn) {
                        canvas.musicPlayer.selectSound(6);
                        canvas.musicPlayer.play(1);
                     }
                     enemySprites[enemyIndex].shake(true, true, 3, 3);
                     birdTimer = 0;
                     enemies[enemyIndex].hp -= 35;
                     enemies[enemyIndex].setAction(Fighter.ACTION_KNOCKED_LEFT);
                     hit = 1;
                  }
               } else if (players[playerIndex].dodgeSide == 0) {
                  if (GameCanvas.musicOn) {
                     canvas.musicPlayer.selectSound(6);
                     canvas.musicPlayer.play(1);
                  }
                  playerSprites[playerIndex].shake(true, true, 3, 3);
                  birdTimer = 0;
                  players[playerIndex].hp -= 35;
                  players[playerIndex].setAction(Fighter.ACTION_KNOCKED_LEFT);
                  hit = 1;
               }
               if (hit != 0) {
                  birdState = 2;
                  break;
               }
               birdState = 1;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Draws the enemy 15 px aside when knocked, or at the dodge table's offset for its dodgeStep
    * when dodging. Then it draws the knock mark above the head on the knocked side, clipped to
    * that half, and the hit sparks (frame sparkFrame / 3, while sparkFrame is 0..11 and no revive
    * has been used).
    */
   private void drawEnemy(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      if (enemies[enemyIndex].action != Fighter.ACTION_DODGE_LEFT && enemies[enemyIndex].action != Fighter.ACTION_DODGE_RIGHT) {
         if (enemies[enemyIndex].action == Fighter.ACTION_KNOCKED_LEFT) {
            enemySprites[enemyIndex].draw(graphics, centerX - 15, enemyY);
         } else if (enemies[enemyIndex].action == Fighter.ACTION_KNOCKED_RIGHT) {
            enemySprites[enemyIndex].draw(graphics, centerX + 15, enemyY);
         } else {
            enemySprites[enemyIndex].draw(graphics, centerX, enemyY);
         }
      } else {
         int side = enemies[enemyIndex].action == Fighter.ACTION_DODGE_RIGHT ? 1 : -1;
         enemySprites[enemyIndex].draw(graphics, centerX + GameConstants.enemyDodgeOffsets[enemies[enemyIndex].dodgeStep] * side, enemyY);
      }
      // Mark y is the baseline minus the character's height minus its head height from
      // headHeights.
      int markY = enemyY - GameConstants.fighterSizes[enemies[enemyIndex].character] - headHeights[enemies[enemyIndex].character];
      int markOffset = 15 + enemyHalfWidths[enemies[enemyIndex].character];
      if (enemies[enemyIndex].action == Fighter.ACTION_KNOCKED_LEFT) {
         graphics.setClip(0, 0, centerX - markOffset, screenHeight);
         graphics.drawImage(fightImages[11], centerX - markOffset, markY, 17);
      } else if (enemies[enemyIndex].action == Fighter.ACTION_KNOCKED_RIGHT) {
         graphics.setClip(centerX + markOffset, 0, centerX, screenHeight);
         graphics.drawImage(fightImages[11], centerX + markOffset, markY, 17);
      }
      if (enemies[enemyIndex].sparkFrame >= 0 && enemies[enemyIndex].sparkFrame < 12 && enemies[enemyIndex].reviveCount < 1) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         sparks.drawFrame(enemies[enemyIndex].sparkFrame / 3, graphics, centerX, markY, 17);
      }
      // The animation freezes when the ink effect reaches the collapse frame (unless the fighter
      // has revived), during the arrow input of a special, and until transition drops below -11.
      if ((enemies[enemyIndex].effect != Fighter.EFFECT_INK || enemySprites[enemyIndex].elapsed < GameConstants.enemyCollapseFrames[enemies[enemyIndex].character] || enemies[enemyIndex].reviveCount >= 1) && (lastState != 48 || specialPhase != 0) && canvas.transition < -11) {
         if (enemySprites[enemyIndex].animation != 5 && enemySprites[enemyIndex].animation == 22) {}
         enemySprites[enemyIndex].advance();
      }
   }

   /**
    * Works like drawEnemy for the player, but 10 px aside and with fightImages[10] as the mark.
    */
   private void drawPlayer(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      if (players[playerIndex].action != Fighter.ACTION_DODGE_LEFT && players[playerIndex].action != Fighter.ACTION_DODGE_RIGHT) {
         if (players[playerIndex].action == Fighter.ACTION_KNOCKED_LEFT) {
            playerSprites[playerIndex].draw(graphics, centerX - 10, playerY);
         } else if (players[playerIndex].action == Fighter.ACTION_KNOCKED_RIGHT) {
            playerSprites[playerIndex].draw(graphics, centerX + 10, playerY);
         } else {
            playerSprites[playerIndex].draw(graphics, centerX, playerY);
         }
      } else {
         int side = players[playerIndex].action == Fighter.ACTION_DODGE_RIGHT ? 1 : -1;
         playerSprites[playerIndex].draw(graphics, centerX + GameConstants.playerDodgeOffsets[players[playerIndex].dodgeStep] * side, playerY);
      }
      int markY = playerY - GameConstants.fighterSizes[players[playerIndex].character] - headHeights[players[playerIndex].character];
      int markOffset = 10 + playerHalfWidths[players[playerIndex].character];
      if (players[playerIndex].action == Fighter.ACTION_KNOCKED_LEFT) {
         graphics.setClip(0, 0, centerX - markOffset, screenHeight);
         graphics.drawImage(fightImages[10], centerX - markOffset, markY, 17);
      } else if (players[playerIndex].action == Fighter.ACTION_KNOCKED_RIGHT) {
         graphics.setClip(centerX + markOffset, 0, centerX, screenHeight);
         graphics.drawImage(fightImages[10], centerX + markOffset, markY, 17);
      }
      if (players[playerIndex].sparkFrame >= 0 && players[playerIndex].sparkFrame < 12 && players[playerIndex].reviveCount < 1) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         sparks.drawFrame(players[playerIndex].sparkFrame / 3, graphics, centerX, markY, 17);
      }
      if ((players[playerIndex].effect != Fighter.EFFECT_INK || playerSprites[playerIndex].elapsed < GameConstants.playerCollapseFrames[players[playerIndex].character] || players[playerIndex].reviveCount >= 1) && (lastState != 48 || specialPhase != 0) && canvas.transition < -11) {
         playerSprites[playerIndex].advance();
      }
   }

   /**
    * Scatters every flake over the screen in hundredths of a pixel with a random colour, and
    * rerolls the drift.
    */
   public void initSnow() {
      for (int layer = 0; layer < snowflakes.length; layer++) {
         for (int i = 0; i < snowflakes[layer].length; i++) {
            snowflakes[layer][i][0] = GameCanvas.randomInt(screenWidth * 100);
            snowflakes[layer][i][1] = GameCanvas.randomInt(screenHeight * 100);
            snowflakes[layer][i][2] = GameCanvas.randomInt(16777215);
         }
      }
      snowDrift = GameCanvas.randomInt(200);
   }

   // flake positions are kept in hundredths of a pixel
   private void drawSnow(Graphics graphics) {
      // Each layer falls faster and is drawn larger: (layer + 1) * 30 + snowSpeed hundredths per
      // paint, i.e. 1.3, 1.6 and 1.9 px, with flakes from 2 x 4 to 4 x 6. A flake past the bottom
      // is respawned instead of drawn: its new x spans twice the screen width, and it starts above
      // the screen when on screen or at a random height off to the right, from where the drift
      // brings it in.
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(GameConstants.colorWhite);
      for (int layer = 0; layer < 3; layer++) {
         for (int i = 0; i < snowflakes[layer].length; i++) {
            if (snowflakes[layer][i][1] >= screenHeight * 100) {
               snowflakes[layer][i][0] = GameCanvas.randomInt((screenWidth + screenWidth) * 100);
               if (snowflakes[layer][i][0] < screenWidth * 100) {
                  snowflakes[layer][i][1] = -GameCanvas.randomInt(screenHeight * 100);
               } else {
                  snowflakes[layer][i][1] = GameCanvas.randomInt(screenHeight * 100);
               }
               snowflakes[layer][i][2] = GameCanvas.randomInt(16777215);
            } else {
               snowflakes[layer][i][0] -= snowDrift;
               snowflakes[layer][i][1] += (layer + 1) * 30 + snowSpeed;
               int x = snowflakes[layer][i][0];
               int y = snowflakes[layer][i][1];
               switch (snowMode) {
                  case SNOW_WHITE:
                     graphics.setColor(GameConstants.colorWhite);
                     break;
                  case SNOW_COLOR:
                     graphics.setColor(snowflakes[layer][i][2]);
                     break;
                  default:
                     break;
               }
               graphics.fillArc(x / 100, y / 100, 2 + layer, 4 + layer, 0, 360);
            }
         }
      }
   }

   /**
    * Frees the arena and, after a story mode win, records the stage score plus the slot's saved
    * total.
    */
   private void finishStage() {
      releaseBackground();
      if (canvas.mode == 0 && playerWon) {
         int total = calcScore() + canvas.scores[canvas.scoreSlot];
         canvas.recordScore(total);
      }
   }

   /**
    * Score is (seconds left + hp) * multiplier + specials * multiplier * 10, with multiplier 10,
    * 15 or 20 by roundIndex. Round 1 with 50 s, 120 hp and 2 specials gives 750 + 1800 + 300 =
    * 2850. Negative hp is set to 0 on the fighter itself.
    */
   private int calcScore() {
      long seconds = roundTimer / 12;
      int multiplier = 10;
      if (canvas.roundIndex == 1) {
         multiplier = 15;
      } else if (canvas.roundIndex == 2) {
         multiplier = 20;
      }
      if (seconds < 0L) {
         seconds = 0L;
      }
      if (players[playerIndex].hp < 0) {
         players[playerIndex].hp = 0;
      }
      return (int) seconds * multiplier + players[playerIndex].hp * multiplier + players[playerIndex].specialCount * multiplier * 10;
   }

   /**
    * Draws the score panel with the same breakdown calcScore uses: labels on the left,
    * right-aligned factors (anchor 24), and the slot's saved total. It also advances frameTick.
    */
   private void drawScore(Graphics graphics) {
      long seconds = roundTimer / 12;
      int multiplier = 10;
      if (canvas.roundIndex == 1) {
         multiplier = 15;
      } else if (canvas.roundIndex == 2) {
         multiplier = 20;
      }
      if (seconds < 0L) {
         seconds = 0L;
      }
      int score = calcScore();
      int leftX = panelX + panelPadding;
      int rightX = panelX + panelWidth - panelPadding;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      frameTick++;
      if (frameTick > 60000) {
         frameTick = 0;
      }
      canvas.drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
      if (commonImages[7] != null) {
         int titleWidth = commonImages[7].getWidth() - 37;
         int height = commonImages[7].getHeight();
         // The clip shows 44 px of commonImages[7], starting 37 px into the image.
         graphics.setClip(centerX - titleWidth / 2, panelY + 10, 44, height);
         graphics.drawImage(commonImages[7], centerX - 37 - titleWidth / 2, panelY + 10, 20);
      }
      graphics.setClip(0, 0, screenWidth, screenHeight);
      int top = panelY + 10 + 26;
      drawText(graphics, "Time :" + seconds + "/99", leftX, top + lineHeight * 0, 0, 0);
      drawText(graphics, "Life :" + players[playerIndex].hp + "/250", leftX, top + lineHeight * 1, 0, 0);
      drawText(graphics, "Power attack:" + players[playerIndex].specialCount, leftX, top + lineHeight * 2, 0, 0);
      drawText(graphics, "score:", panelX + panelPadding, top + lineHeight * 4, 0, 0);
      drawText(graphics, "Total:", panelX + panelPadding, top + lineHeight * 5, 0, 0);
      String factor = "x" + multiplier;
      drawText(graphics, "" + (int) seconds + factor, rightX, top + lineHeight * 0, 24, 0);
      drawText(graphics, "" + players[playerIndex].hp + factor, rightX, top + lineHeight * 1, 24, 0);
      drawText(graphics, players[playerIndex].specialCount + "x" + multiplier * 10, rightX, top + lineHeight * 2, 24, 0);
      drawText(graphics, "" + score, rightX, top + lineHeight * 4, 24, 0);
      drawText(graphics, "" + canvas.scores[canvas.scoreSlot], rightX, top + lineHeight * 5, 24, 0);
      canvas.drawSoftKey(graphics, "Select", 1);
   }

   private void drawNameEntry(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(GameConstants.colorWhite);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.drawString("Score:   37000", centerX, 70, 1);
      graphics.drawString("Pls input your name", centerX, 90, 1);
      graphics.drawString("player", centerX, 110, 1);
   }

   /**
    * Shows the boss description that matches storyProgress 1..3 in the panel, using a
    * proportional, plain, small font (64, 0, 8).
    */
   private void drawEnding(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      canvas.drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
      GameCanvas.textBox.setSize(panelWidth, 150);
      if (canvas.storyProgress == 1) {
         GameCanvas.textBox.wrap(Texts.bossDescriptions[0]);
         GameCanvas.textBox.setFont(Font.getFont(64, 0, 8));
      } else if (canvas.storyProgress == 2) {
         GameCanvas.textBox.wrap(Texts.bossDescriptions[1]);
         GameCanvas.textBox.setFont(Font.getFont(64, 0, 8));
      } else if (canvas.storyProgress == 3) {
         GameCanvas.textBox.wrap(Texts.bossDescriptions[2]);
         GameCanvas.textBox.setFont(Font.getFont(64, 0, 8));
      }
      GameCanvas.textBox.drawPageLeft(graphics, 10, 40, 16777215, 0);
      canvas.drawSoftKey(graphics, "Select", 1);
   }

   /**
    * Keys 5, 7 and 15 leave the game by setting GameCanvas.screenState to -3.
    */
   private void endingKey(int key) {
      switch (key) {
         case 5:
         case 7:
         case 15:
            GameCanvas.inGame = false;
            GameCanvas.screenState = -3;
            break;
         default:
            break;
      }
   }

   /**
    * Reached when the stage index wraps to 0. Finishing round d raises storyProgress to d + 1
    * only when it equals d, so replays leave it unchanged. After the last round, the stage
    * and story state are cleared and the ending returns to screen 1 instead of 4.
    */
   private boolean advanceStory() {
      if (canvas.stageIndex == 0) {
         switch (canvas.roundIndex) {
            case 0:
               switch (canvas.storyProgress) {
                  case 0:
                     // menuOrigin 4 also keeps the music playing the next time initLoading runs.
                     canvas.menuOrigin = 4;
                     canvas.storyProgress = 1;
                     canvas.rank = 1;
                     return true;
                  case 1:
                     canvas.menuOrigin = 4;
                     return true;
                  default:
                     break;
               }
               break;
            case 1:
               switch (canvas.storyProgress) {
                  case 1:
                     canvas.menuOrigin = 4;
                     canvas.storyProgress = 2;
                     canvas.rank = 2;
                     return true;
                  case 2:
                     canvas.menuOrigin = 4;
                     return true;
                  default:
                     break;
               }
               break;
            case 2:
               switch (canvas.storyProgress) {
                  case 2:
                     canvas.stageIndex = 0;
                     canvas.menuOrigin = 1;
                     canvas.opponentOrder = null;
                     canvas.storyProgress = 3;
                     canvas.rank = 3;
                     return true;
                  case 3:
                     canvas.menuOrigin = 1;
                     canvas.stageIndex = 0;
                     canvas.opponentOrder = null;
                     return true;
                  default:
                     break;
               }
               break;
            default:
               break;
         }
      }
      return true;
   }

   private void initContinue() {
      // The continue prompt starts on the first option.
      canvas.cursor = 0;
      GameCanvas.textBox.wrap("Continue?");
   }

   /**
    * cursor 0 is the first option. In mode 0 a win advances the stage modulo 6, 7 or 8 by
    * difficulty, and wrapping to 0 shows the ending (57). A loss counts a continue and reloads.
    * Modes 1 and 3 load a new pair of characters, each different from the last, and step
    * arcadeOpponent through 0..6. The other option resets progress and leaves.
    */
   private void confirmContinue() {
      if (canvas.cursor == 0) {
         switch (canvas.mode) {
            case 0:
               if (playerWon) {
                  if (canvas.roundIndex == 0) {
                     canvas.stageIndex = (byte) (++canvas.stageIndex % 6);
                  } else if (canvas.roundIndex == 1) {
                     canvas.stageIndex = (byte) (++canvas.stageIndex % 7);
                  } else if (canvas.roundIndex == 2) {
                     canvas.stageIndex = (byte) (++canvas.stageIndex % 8);
                  }
                  if (canvas.stageIndex == 0) {
                     if (advanceStory()) {
                        state = 57;
                     } else {
                        GameCanvas.inGame = false;
                        GameCanvas.screenState = -3;
                     }
                  } else {
                     canvas.menuOrigin = 3;
                     GameCanvas.inGame = false;
                     GameCanvas.screenState = -3;
                  }
                  // Progress is saved after either outcome of a won stage.
                  canvas.saveData();
                  break;
               }
               // A loss spends a continue and reloads the same stage; resultKey ends the game
               // after the third.
               continueCount++;
               state = 53;
               break;
            case 1:
               {
                  // pick new fighters that differ from the last ones
                  byte lastEnemy = canvas.nextRoles[0];
                  byte lastPlayer = canvas.pickedRoles[0];
                  // Modes 1 and 3 draw a new enemy and player from seven characters, each
                  // different from its previous value.
                  canvas.nextRoles[0] = (byte) GameCanvas.randomInt(7);
                  while (lastEnemy == canvas.nextRoles[0]) {
                     canvas.nextRoles[0] = (byte) GameCanvas.randomInt(7);
                  }
                  byte newEnemy = canvas.nextRoles[0];
                  canvas.pickedRoles[0] = (byte) GameCanvas.randomInt(7);
                  while (lastPlayer == canvas.pickedRoles[0]) {
                     canvas.pickedRoles[0] = (byte) GameCanvas.randomInt(7);
                  }
                  byte newPlayer = canvas.pickedRoles[0];
                  for (; newEnemy == newPlayer && newEnemy == lastEnemy; newEnemy = (byte) GameCanvas.randomInt(7)) {}
                  canvas.nextRoles[0] = newEnemy;
                  arcadeOpponent = (byte) (++arcadeOpponent % 7);
                  state = 53;
                  break;
               }
            case 2:
               if (playerWon) {
                  // In team mode, a win picks new rosters and reloads; a loss leaves with
                  // menuOrigin 2.
                  canvas.pickRoles();
                  state = 53;
                  break;
               }
               GameCanvas.inGame = false;
               canvas.menuOrigin = 2;
               GameCanvas.screenState = -3;
               break;
            case 3:
               {
                  byte lastEnemy = canvas.nextRoles[0];
                  byte lastPlayer = canvas.pickedRoles[0];
                  byte previousPlayer = canvas.pickedRoles[0];
                  canvas.nextRoles[0] = (byte) GameCanvas.randomInt(7);
                  while (lastEnemy == canvas.nextRoles[0]) {
                     canvas.nextRoles[0] = (byte) GameCanvas.randomInt(7);
                  }
                  byte newEnemy = canvas.nextRoles[0];
                  canvas.pickedRoles[0] = (byte) GameCanvas.randomInt(7);
                  while (lastPlayer == canvas.pickedRoles[0]) {
                     canvas.pickedRoles[0] = (byte) GameCanvas.randomInt(7);
                  }
                  for (; newEnemy == previousPlayer && newEnemy == lastEnemy; newEnemy = (byte) GameCanvas.randomInt(7)) {}
                  canvas.nextRoles[0] = newEnemy;
                  arcadeOpponent = (byte) (++arcadeOpponent % 7);
                  state = 53;
                  break;
               }
            default:
               GameCanvas.inGame = false;
               GameCanvas.screenState = -3;
               break;
         }
      } else {
         // The second option clears stage progress, saves, sets menuOrigin 1 and leaves.
         canvas.stageIndex = 0;
         canvas.opponentOrder = null;
         canvas.saveData();
         continueCount = 0;
         arcadeOpponent = 0;
         canvas.menuOrigin = 1;
         GameCanvas.inGame = false;
         GameCanvas.screenState = -3;
      }
   }

   /**
    * Keys 2, 8, 12 and 18 toggle between the two options, and 5, 7 and 15 confirm.
    */
   private void continueKey(int key) {
      switch (key) {
         case 2:
         case 8:
         case 12:
         case 18:
            if (canvas.cursor == 0) {
               canvas.cursor = 1;
               break;
            }
            canvas.cursor = 0;
            break;
         case 5:
         case 7:
         case 15:
            confirmContinue();
            break;
         default:
            break;
      }
   }

   /**
    * Ignores input until canvas.transition drops below -11. 2/12 throws the item, 4/14 and 6/16
    * dodge, 5/15 punches on a random side when not dodging, 8/18 blocks, and 10 starts the special
    * at full power from idle. 7 sets GameCanvas.screenState to -4, the only key a slipping or
    * dizzy player can use.
    */
   private void fightKey(int key) {
      if (canvas.transition >= -11) {
         return;
      }
      switch (key) {
         case 2:
         case 12:
            if (players[playerIndex].effect != Fighter.EFFECT_SLIP && players[playerIndex].action != Fighter.ACTION_DIZZY) {
               useItem(true);
            }
            break;
         case 4:
         case 14:
            if (players[playerIndex].effect != Fighter.EFFECT_SLIP && players[playerIndex].action != Fighter.ACTION_DIZZY) {
               players[playerIndex].setAction(Fighter.ACTION_DODGE_LEFT);
            }
            break;
         case 5:
         case 15:
            if (players[playerIndex].dodgeSide == 0 && players[playerIndex].effect != Fighter.EFFECT_SLIP && players[playerIndex].action != Fighter.ACTION_DIZZY) {
               if (GameCanvas.randomInt(100) < 50) {
                  players[playerIndex].setAction(Fighter.ACTION_PUNCH_LEFT);
                  break;
               }
               players[playerIndex].setAction(Fighter.ACTION_PUNCH_RIGHT);
            }
            break;
         case 6:
         case 16:
            if (players[playerIndex].effect != Fighter.EFFECT_SLIP && players[playerIndex].action != Fighter.ACTION_DIZZY) {
               players[playerIndex].setAction(Fighter.ACTION_DODGE_RIGHT);
            }
            break;
         case 7:
            canvas.cursor = 0;
            GameCanvas.screenState = -4;
            break;
         case 8:
         case 18:
            if (players[playerIndex].effect != Fighter.EFFECT_SLIP && players[playerIndex].action != Fighter.ACTION_DIZZY) {
               players[playerIndex].setAction(Fighter.ACTION_BLOCK);
            }
            break;
         case 10:
            if (players[playerIndex].dodgeSide == 0 && players[playerIndex].effect != Fighter.EFFECT_SLIP && players[playerIndex].action != Fighter.ACTION_DIZZY && players[playerIndex].power == 60 && players[playerIndex].action == Fighter.ACTION_IDLE) {
               players[playerIndex].power = 0;
               playerSpecial = true;
               state = 48;
            }
            break;
         default:
            break;
      }
      // Stored for the repeat check in reviveKey.
      this.lastKey = key;
   }

   /**
    * After the transition, fire acts: a story mode win goes to the score screen (46), a story mode
    * loss with three continues spent resets progress and leaves, and everything else goes to the
    * continue prompt (58).
    */
   private void resultKey(int key) {
      if (canvas.transition >= -11) {
         return;
      }
      switch (key) {
         case 5:
         case 7:
         case 15:
            canvas.cursor = 0;
            GameCanvas.textBox.wrap("Continue?");
            switch (canvas.mode) {
               case 0:
                  if (playerWon) {
                     state = 46;
                     break;
                  }
                  if (continueCount == 3) {
                     canvas.stageIndex = 0;
                     canvas.opponentOrder = null;
                     canvas.saveData();
                     continueCount = 0;
                     arcadeOpponent = 0;
                     canvas.menuOrigin = 1;
                     GameCanvas.inGame = false;
                     GameCanvas.screenState = -3;
                     break;
                  }
                  state = 58;
                  break;
               case 1:
                  state = 58;
                  break;
               case 2:
                  state = 58;
                  break;
               case 3:
                  state = 58;
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }
   }

   /**
    * From the score screen a story mode win confirms at once, and since resultKey set the cursor
    * to 0 this counts as choosing to continue.
    */
   private void scoreKey(int key) {
      switch (key) {
         case 5:
         case 7:
         case 15:
            switch (canvas.mode) {
               case 0:
                  if (playerWon) {
                     confirmContinue();
                     return;
                  }
                  state = 58;
                  return;
               default:
                  state = 58;
                  return;
            }
         default:
            break;
      }
   }

   private void nameEntryKey(int key) {
      switch (key) {
         default:
            return;
      }
   }

   /**
    * Fire only starts a hand from phase 0, so presses during a hand are ignored. A hand starts
    * clear of the last one's frame count and item duel, even when no phase 0 frame ran between.
    */
   private void rpsKey(int key) {
      switch (key) {
         case 5:
         case 15:
            switch (rpsPhase) {
               case RPS_IDLE:
                  frameTick = 0;
                  itemDuel = false;
                  rpsPhase = RPS_START;
                  return;
               default:
                  return;
            }
         case 7:
            canvas.cursor = 0;
            GameCanvas.screenState = -4;
            break;
         default:
            break;
      }
   }

   // tapping the fire key heals the downed player
   private void reviveKey(int key) {
      // Only repeats of the previous key heal. While mashState is still 0, a repeat only sets it
      // to 1; after that each repeat adds 7 hp, capped at 80% of maxHp (200 for 250). Pressing the
      // other fire code resets lastKey without healing, so alternating 5 and 15 never heals.
      if (playerRevive && !reviveEnding) {
         switch (key) {
            case 5:
            case 15:
               if (this.lastKey == key) {
                  if (mashState == 0) {
                     mashState = 1;
                     break;
                  }
                  if (mashState < 3) {
                     mashState = 1;
                     players[playerIndex].hp += 7;
                     if (players[playerIndex].hp > players[playerIndex].maxHp * 80 / 100) {
                        players[playerIndex].hp = players[playerIndex].maxHp * 80 / 100;
                     }
                     break;
                  }
                  mashState = 1;
                  break;
               }
               mashState = 1;
               this.lastKey = key;
               break;
            default:
               break;
         }
      }
      // Key 7 works in every revive phase.
      if (key == 7) {
         canvas.cursor = 0;
         GameCanvas.screenState = -4;
      }
   }

   /**
    * Runs the setup for a newly requested state, then makes it current. Nothing happens while
    * state equals lastState, so a state entered by setting both fields skips its setup.
    */
   public void enterState() {
      if (state == lastState) {
         return;
      }
      switch (state) {
         case 46:
            finishStage();
            break;
         case 48:
            initSpecial();
            break;
         case 50:
            reviveTimer = 0;
            break;
         case 51:
            initResult();
            break;
         case 52:
            initIntro();
            break;
         case 53:
            initLoading();
            break;
         case 54:
            initSwap();
            break;
         case 55:
            initKo();
            break;
         case 56:
            initItemEffect();
            break;
         case 58:
            initContinue();
            break;
         case 59:
            initWinnerLoad();
            break;
         case 60:
            initIdle();
            break;
         default:
            break;
      }
      // This copy happens after the setup call, so a setup that changes state again moves straight
      // to the new state without running that state's setup. In mode 3, initIntro sets state
      // 49 through startRound, so the intro screen is never shown.
      lastState = state;
   }

   /**
    * Per-frame logic for the current state. States with no case here (intro, result, score,
    * continue and others) advance through their paint or key handlers.
    */
   public void update() {
      switch (lastState) {
         case 41:
            updateFight();
            break;
         case 48:
            updateSpecial();
            break;
         case 49:
            updateRps();
            break;
         case 50:
            updateRevive();
            break;
         case 53:
            updateLoading();
            break;
         case 54:
            updateSwap();
            break;
         case 55:
            updateKo();
            break;
         case 56:
            updateItemEffect();
            break;
         case 59:
            updateWinnerLoad();
            break;
         default:
            break;
      }
   }

   /**
    * Draws the current state; state 58 is drawn by the canvas's confirm prompt.
    */
   public void paint(Graphics graphics) {
      switch (lastState) {
         case 41:
            drawFight(graphics);
            break;
         case 46:
            drawScore(graphics);
            break;
         case 47:
            drawNameEntry(graphics);
            break;
         case 48:
            drawSpecial(graphics);
            break;
         case 49:
            drawRps(graphics);
            break;
         case 50:
            drawRevive(graphics);
            break;
         case 51:
            drawResult(graphics);
            break;
         case 52:
            drawIntro(graphics);
            break;
         case 53:
            drawLoading(graphics);
            break;
         case 54:
            drawSwap(graphics);
            break;
         case 55:
            drawKo(graphics);
            break;
         case 56:
            drawItemEffect(graphics);
            break;
         case 57:
            drawEnding(graphics);
            break;
         case 58:
            canvas.drawConfirm(graphics);
            break;
         case 59:
            drawWinnerLoad(graphics);
            break;
         case 60:
            drawIdle(graphics);
            break;
         default:
            break;
      }
   }

   /**
    * Routes a key to the current state; during a special, keys are handled only when the player is
    * the one performing it.
    */
   public void keyPressed(int key) {
      switch (lastState) {
         case 41:
            fightKey(key);
            break;
         case 46:
            scoreKey(key);
            break;
         case 47:
            nameEntryKey(key);
            break;
         case 48:
            if (playerSpecial) {
               handleArrowKey(key);
            }
            break;
         case 49:
            rpsKey(key);
            break;
         case 50:
            reviveKey(key);
            break;
         case 51:
            resultKey(key);
            break;
         case 52:
            introKey(key);
            break;
         case 57:
            endingKey(key);
            break;
         case 58:
            continueKey(key);
            break;
         case 60:
            idleKey(key);
            break;
         default:
            break;
      }
   }

   /**
    * Discards the message.
    */
   public static void log(String message) {}

   /**
    * Starts a four-paint shake of shakeAmount px on the chosen axes.
    */
   private void startShake(boolean shakeX, boolean shakeY, int shakeAmount) {
      this.shakeX = shakeX;
      this.shakeY = shakeY;
      this.shakeAmount = shakeAmount;
      shakeTick = 0;
      shaking = true;
   }

   /**
    * Undoes any translation by moving back by the current translate values.
    */
   private void stopShake(Graphics graphics) {
      graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
      shakeTick = -1;
      shaking = false;
   }

   /**
    * Offsets the Graphics for four paints, then restores the origin. The offset is shakeAmount -
    * shakeTick / 3 and flips sign between the axes on alternate paints: amount 4 gives (-4, 4),
    * (4, -4), (-3, 3), (3, -3).
    */
   private void applyShake(Graphics graphics) {
      if (shaking && shakeTick <= 3) {
         shakeTick++;
         int dx = 0;
         int dy = 0;
         if (shakeX) {
            dx = shakeAmount - shakeTick / 3;
         }
         if (shakeY) {
            dy = shakeAmount - shakeTick / 3;
         }
         if ((shakeTick & 1) == 1) {
            dx *= -1;
         } else {
            dy *= -1;
         }
         graphics.translate(dx, dy);
         return;
      }
      stopShake(graphics);
      graphics.translate(0, 0);
   }

   /**
    * Places the player 180 px plus half the combined height down, and the enemy one player-height
    * above it, shifted by the enemy's foot: sizes 60 and 50 with foot 10 give playerY 230 and
    * enemyY 180.
    */
   public void layoutFighters() {
      playerY = 180 + (GameConstants.fighterSizes[players[playerIndex].character] + GameConstants.fighterSizes[enemies[enemyIndex].character] - GameConstants.footOffsets[enemies[enemyIndex].character]) / 2;
      enemyY = playerY - GameConstants.fighterSizes[players[playerIndex].character] + GameConstants.footOffsets[enemies[enemyIndex].character];
   }

   public int drawText(Graphics graphics, String text, int x, int y, int anchor, int style) {
      return canvas.drawText(graphics, text, x, y, anchor, style);
   }

   // draws one frame of a horizontal strip, keeping the current clip
   void drawFrame(Graphics graphics, Image image, int frame, int frameWidth, int x, int y) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      // Frame 2 of a 26-px strip draws the image at x - 52 behind a 26-px clip; the caller's clip
      // is restored afterwards.
      graphics.setClip(x, y, frameWidth, image.getHeight());
      graphics.drawImage(image, x - frame * frameWidth, y, 20);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }
}
