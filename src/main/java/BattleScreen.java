/*
 * Runs one boxing match as a state machine. A caller sets `state`, calls enterState() to run the
 * entry action of a newly requested state, then calls update() and paint() each frame and passes
 * keys to keyPressed(); all three dispatch on activeState. The match moves through loading one
 * resource step per update, intro, round, fury combo, rock-paper-scissors, knockdown, tag,
 * knockout, win animation, score and continue screens, each reached by setting `state`. The
 * fighters live in paired arrays (playerWins and enemyWins with matching sprite arrays) selected
 * by playerIndex and enemyIndex, and the states share one frameTimer. parent.lives doubles as a
 * countdown: combat, battle keys and sprite animation run only while it is below -11.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** In stage the main controller of screen and logic of game */
public class BattleScreen {
	/** screen width */
	private int w;
	/** screen height */
	private int h;
	/** center x */
	private int center_x;
	/** center y */
	private int center_y;
	/**
	 * Sequencer that loads fighter animation data in steps: prepare() takes a list of ids,
	 * loadPart() fills one part per loadStep call and finishLoading() ends the load, after which
	 * sprites bind to it. Win loading and tagging reuse it through reset() and reload().
	 */
	private Sequencer midi;
	/**
	 * Owning canvas. It supplies mode, difficulty, stage, character choices, sound, frame delay,
	 * menu hooks and drawing helpers, and nearly every frame reads it, so nothing here can run
	 * after releaseAll clears it.
	 */
	private BoxingCanvas parent;
	/** requested state, entered by enterState() */
	byte state;
	/**
	 * Count of round time-outs. A nonzero value makes paintKnockout show the time-up banner and
	 * makes updateKnockout decide the round by comparing life instead of by a fall.
	 */
	private byte timeUps;
	/** state that is currently updated and painted */
	byte activeState;
	/**
	 * Frame counter shared by all states; its meaning depends on activeState. It counts up in the
	 * round (wrapping above 60000) and counts down by 2 from 200 in the intro and from 90 in the
	 * revive intro. During the combo it holds -1 when no spark is showing. Entry actions reset it,
	 * so a state change restarts whatever timeline reads it.
	 */
	int frameTimer;
	/**
	 * Round clock in ticks, reset to 1188 by startRound. It drops by one on each even frameTimer,
	 * and drawHud shows roundTime / 12, so a fresh round shows 99.
	 */
	private int roundTime;
	/**
	 * Tap state for reviveKey: 0 before any tap, 1 once a key has been pressed.
	 */
	private byte tapCount;
	/**
	 * Last key handled in battle or during a knockdown; reviveKey compares each new key with it,
	 * so repeats of one key count as taps.
	 */
	private int lastKey;
	/**
	 * Set only by finishBattle and cleared by startRound. It decides whether the result leads to
	 * the score screen and whether a continue advances the stage or retries it.
	 */
	private boolean playerWon;
	/**
	 * Set when the player's active team fighter has fallen and a teammate comes in; paintKnockout
	 * and updateKnockout then treat another fall of that side as the end of a team match.
	 */
	private boolean playerTagging;
	/**
	 * Enemy-side counterpart of playerTagging.
	 */
	private boolean enemyTagging;
	/**
	 * Index into Texts.tips for the tip overlay. Tip 3 belongs to the fury combo, so closing it
	 * returns to the combo instead of the round.
	 */
	byte tipIndex;
	/**
	 * Ball state read by updateBall2 and drawBall: 0 waits for a random spawn, 1 flies and 3
	 * blinks before a hit. 2 is set after a hit and matches no case in either method, so the ball
	 * then neither moves nor draws.
	 */
	private byte ballState;
	/**
	 * Heading in degrees; a wall bounce turns it by about 180.
	 */
	private int ballAngle;
	/**
	 * Ticks spent in ball state 3; its parity also picks the blink image.
	 */
	private int ballTimer;
	/**
	 * Ball centre, kept inside leftB..rightB and topB..bottomB by the bounce test in updateBall2.
	 */
	private int ball2_x;
	private int ball2_y;
	/**
	 * Step per tick, 5 * parent.sin or cos of ballAngle / 1000. It is recomputed only on spawn and
	 * on a bounce.
	 */
	private int ballDx;
	private int ballDy;
	/** left wall of ball */
	private int leftB = 49;
	/** right wall of ball */
	private int rightB;
	/** top of ball */
	private int topB = 79;
	/** bottom of ball */
	private int bottomB = 176;
	private static final byte speedA = 5;
	private static final byte HIT_NO = 0;
	private static final byte HIT_FP = 1;
	private static final byte HIT_BP = 2;
	private static final byte HIT_D = 3;
	private static final byte HIT_SH = 5;
	private static final byte TIME_C = 20;
	/**
	 * Animated sprites per team slot. Slot 1 is filled only in team mode (mode 2), and each sprite
	 * is bound to midi and linked to the Fighter of the same slot.
	 */
	private AnimatedSprite[] playerSprites;
	private AnimatedSprite[] enemySprites;
	/**
	 * Two sprites for the after-match animation; only the playerIndex slot is drawn.
	 * startWinLoading builds both again.
	 */
	private AnimatedSprite[] winSprites;
	/**
	 * Frame strips cut from loaded images by loadStep. The number passed to each constructor is
	 * its frame width, e.g. 19 pixels for faces.
	 */
	private ImageFont faces;
	private ImageFont itemIcons;
	private ImageFont furyBadge;
	private ImageFont furyGlow;
	private ImageFont itemAnim;
	private ImageFont handsFont;
	private ImageFont handIconsFont;
	private ImageFont flashFont;
	private ImageFont promptFont;
	private ImageFont sparkFont;
	/**
	 * HUD images, all loaded on the first sequencer step. Slot 10 is drawn as 25-pixel round
	 * digits and slot 12 as the time-up banner.
	 */
	Image[] hudImages;
	private Image[] bgImages;
	private Image[] battleImages;
	private Image[] itemImages;
	/**
	 * Fighter state per team slot. The arrays are built with two entries, but only slot 0 is set
	 * up unless parent.mode is 2.
	 */
	Fighter[] playerWins;
	Fighter[] enemyWins;
	/**
	 * Active slot in the player arrays and in the enemy arrays. Only startTag moves them, wrapping
	 * at the array length.
	 */
	byte playerIndex;
	byte enemyIndex;
	/**
	 * Foot baseline of each fighter, set by loadStage. startIntro moves playerY below the screen
	 * so the intro can slide the player up.
	 */
	private int playerY;
	private int enemyY;
	/**
	 * Spark timers for the life bars. -1 means no spark; otherwise drawLifeBar shows frame value /
	 * 3 and counts up until it passes three ticks per spark frame.
	 */
	byte playerSparkFrame = -1;
	byte enemySparkFrame = -1;
	/**
	 * Background set, chosen per enemy by loadBackground. It selects the drawing routine in
	 * drawBackground, and 0 also turns on white particles in startRound.
	 */
	private byte stageIndex = 0;
	/**
	 * Row of the stepFour vs tables used for the mode 1 opponent; confirmContinue advances it
	 * modulo 7.
	 */
	private byte vsOpponent;
	/**
	 * Screen shake, started by setShake and played out by applyShake over four paints.
	 */
	private boolean shake;
	private boolean shake_x;
	private boolean shake_y;
	private int shake_timer;
	private int shake_power;
	/** x, y and size kind of each rising bubble */
	private short[][] bubbles = { { 20, 31, 0 }, { 23, 20, 1 }, { 52, 24, 1 }, { 101, 37, 1 }, { 130, 89, 0 },
			{ 161, 84, 1 }, { 18, 68, 1 }, { 148, 23, 0 }, { 76, 105, 1 } };
	/**
	 * Vertical bob of each dusk-stage bird, moving one pixel per tick between -4 and 4; birdRising
	 * holds each bird's current direction.
	 */
	private byte[] birdOffsets = { 0, 0, 0, 0, 0, 0, 0, 0 };
	private boolean[] birdRising = { false, true, false, true, true, false, true, false };
	/**
	 * Kind of knockout sequence. 0 is a fury hit that left the target standing: black background,
	 * then back to the round after 21 ticks. 1 is a fall, loss or time-up, decided by
	 * updateKnockout.
	 */
	private byte resultType;
	/**
	 * Direction in which the struck sprite slides and the speed lines run on the knockout screen.
	 * Punch state 4 and knockback characters set it true.
	 */
	private boolean knockRight;
	/**
	 * True when the player took the last hit or lost; it is set alongside each hit and result.
	 */
	private boolean playerDown;
	private static final byte PARTICLES_NONE = 0;
	private static final byte PARTICLES_WHITE = 1;
	private static final byte PARTICLE_LIMIT = 20;
	private int particleMode;
	/**
	 * Particles as [layer][index][x, y, colour], with x and y in hundredths of a pixel so slow
	 * movement fits in integers. startRound allocates 3 layers of 30.
	 */
	private int[][][] particles;
	/**
	 * Sideways drift and base fall per frame, also in hundredths of a pixel; random() draws a new
	 * drift below 200.
	 */
	private int particleDrift = 30;
	private int particleFall = 100;
	private static final byte five_zero = 100;
	private static final byte zero_pos = 0;
	private static final byte five_one = 1;
	private static final byte five_two = 2;
	/**
	 * Counters that cycle 0, 1, 2 while the player's or the enemy's fury is full.
	 */
	private byte blinkCount;
	private byte blinkThread;
	private static final byte four_eight_battle = 3;
	/**
	 * Index of the next key pair expected in comboKeys. It moves in steps of 2, and reaching the
	 * row length completes the input.
	 */
	private short comboStep;
	/**
	 * X of the combo markers' reference point. Each marker is drawn at comboX plus its
	 * stepFour.comboOffsets entry, and all move left by comboSpeed per tick.
	 */
	private short comboX;
	/**
	 * Whether the fury combo belongs to the player. The enemy's turn takes no input; its strike
	 * starts when comboX reaches 130.
	 */
	private boolean playerFuryTurn = true;
	/**
	 * Combo phase: 0 while markers move and keys are checked, 1 once the strike animation runs and
	 * its hit frame is awaited.
	 */
	byte comboPhase;
	/**
	 * Hazard timers per side, index 0 for the enemy and 1 for the player. A nonzero value counts
	 * down each round frame and draws the hazard. cooldown0 picks itemImages[10] over the side's
	 * battle image, and cooldown1 places it left of centre instead of right.
	 */
	byte[] cooldown = { 0, 0 };
	boolean[] cooldown0 = { false, false };
	boolean[] cooldown1 = { false, false };
	/**
	 * True while the player is the fighter knocked down in state 50; only then does reviveKey
	 * accept taps.
	 */
	private boolean playerRevive;
	/**
	 * True during the 20 flash frames that open a knockdown.
	 */
	private boolean flashActive;
	/**
	 * Set when that side gets up from a knockdown, so in stage mode its next fall ends the match.
	 */
	boolean enemyRound;
	boolean playerRound2;
	/**
	 * Frames counted during a knockdown; the count ends after 91.
	 */
	private short reviveTimer;
	/**
	 * True while the knockdown state shows its "Round N" and "fight" captions instead of the
	 * count.
	 */
	private boolean roundIntro;
	/**
	 * Round number shown after a knockdown. It starts at 1 and grows with each knockdown.
	 */
	private byte roundNumber = 1;
	/**
	 * True when the enemy is the fighter knocked down in state 50.
	 */
	private boolean enemyRevive;
	/**
	 * Side and slot of the fighter leaving in a tag.
	 */
	private boolean tagPlayerSide;
	private int tagOutIndex;
	/**
	 * Frames into the tag slide; paintTag advances it.
	 */
	private int tagStep;
	/**
	 * Sign of the leaving fighter's slide offsets; false when it leaves from struck state 6.
	 */
	private boolean tagForward = true;
	/**
	 * Top of the HUD clock image and the y of its digits.
	 */
	private byte timerY = 3;
	private int timerTextY = 10;
	private static final short BAR_X = 5;
	private static final short BAR_PAD = 3;
	private static final short BAR_Y = 11;
	private static final short BAR_Y_PAD = 3;
	private static final short BAR_LEN = 50;
	private static final short ICON_X = 6;
	private static final short ICON_Y = 33;
	private static final byte ICON_SIZE = 16;
	private static final byte ICON_GAP = 30;
	/**
	 * X of the enemy's fury gauge, w - 22 = 154, mirroring the player's gauge at x 6.
	 */
	private int furyIconX;
	/**
	 * Frames since a punch landed; updateRound clears totalHit at 5 and puts frameDelay back to
	 * 70.
	 */
	byte itr;
	/**
	 * Set when a punch lands, together with frameDelay 20.
	 */
	boolean totalHit;
	/**
	 * Enemy item attempts modulo 11. The item is used only when the count reaches 10, so once in
	 * eleven eligible visits.
	 */
	byte itemTryCount;
	/**
	 * True when exactly one rock-paper-scissors hand was 3. applyItem then skips the usual life
	 * loss of items 0 to 6, and the strike in updateRps skips knockback.
	 */
	boolean itemClash;
	/** key pairs of the fury combo per difficulty */
	private byte[][] comboKeys = { { 2, 12, 8, 18, 4, 14 }, { 2, 12, 8, 18, 4, 14, 6, 16, 8, 18 },
			{ 2, 12, 8, 18, 4, 14, 8, 18, 8, 18, 6, 16 } };
	/**
	 * Pixels per tick the combo markers move: 3, 4 or 5 by difficulty.
	 */
	byte comboSpeed;
	/**
	 * Frames of the knockdown flash; the flash ends at 20.
	 */
	byte flashCount;
	/**
	 * Knockdown count digit: its x, its value, and the ticks it has waited at x 75.
	 */
	int roundDigitX;
	byte roundDigit = 1;
	byte roundDigitPause;
	/**
	 * Baseline y of the intro and revive captions.
	 */
	public int textY = 84;
	private boolean playerAttacks;
	/**
	 * Rock-paper-scissors step: 0 waits for fire, 1 and 2 cycle the hands, 3 waits for the hit
	 * frame, 4 waits for both fighters to settle.
	 */
	private byte rpsStep;
	/**
	 * Hands 0 to 2 beat one another in a cycle; hand 3 is the item hand and beats the other three.
	 */
	private byte playerHand;
	private byte enemyHand;
	private static final byte eight_zero_battle = 0;
	private static final byte eight_one_battle = 1;
	private static final byte eight_two_battle = 2;
	private static final byte eight_three_battle = 3;
	private static final byte mode_four_battle = 4;
	private static final byte zero_hp_timer = 0;
	private static final byte ten_hp_timer = 1;
	private static final byte twenty_fanty_two_hp_timer = 2;
	private static final byte fourty_eight_three_hp_timer = 3;
	/**
	 * Offsets for the tag slide, rebuilt by startTag. The leaving fighter uses them in order and
	 * the arriving one in reverse.
	 */
	public int[] slideSteps;
	public static final byte snow = 1;
	/** speed lines: x, y and length */
	public int[][] budding;
	public static final byte show = 15;
	public static final int show_bar = 15;
	public static final int distance = 10;
	/**
	 * Per-character pixel offsets for the punch effect image. drawEnemy takes its distance from
	 * centre from timingXs and drawPlayer from timingYs; both take its height above the head from
	 * timingWidths. startRound rebuilds all three.
	 */
	public int[] timingXs;
	public int[] timingYs;
	public int[] timingWidths;
	/** start x position */
	public short pos_x = 10;
	/** start y position */
	public short pos_y = 15;
	/**
	 * Row spacing of the score screen.
	 */
	public short interval = 20;
	/**
	 * Panel width for the score and ending screens: 176 - 2 * 10 = 156.
	 */
	public int textBox_width = 176 - pos_x * 2;
	public short textBox_height = 154;
	public short textBox_y_padding = 10;
	private int tipBoxHeight = 80;
	/**
	 * Tip box width 136, centred with 20 pixels on each side, leaving 126 pixels for text inside
	 * 5-pixel margins.
	 */
	public int textBox2 = 136;
	public int textBox_x_padding = (176 - textBox2) / 2;
	public int selRectWidth = 5;
	public int textWidth = textBox2 - selRectWidth * 2;
	public int line_interval = 10;
	/**
	 * Losses in a row in stage mode; at the third, resultKey clears progress and returns to the
	 * menu.
	 */
	byte retryCount;

	/**
	 * activeState starts at -1 so it differs from the requested state 53, and the first enterState
	 * call runs initLoading.
	 */
	public BattleScreen(BoxingCanvas canvas) {
		this.parent = canvas;
		initialize();
		activeState = -1;
		state = 53;
	}

	/** Screen size and the positions derived from it */
	private void initialize() {
		// for screen length = 208
		switch (0) {
		case 0:
			// The switch always takes case 0. That gives a 176 by 208 screen centred at 88, 104,
			// the ball starting at the centre, rightB = 176 - 49 = 127 and the enemy fury gauge at
			// 154. Case 1 would set only size and centre.
			w = 176;
			h = 208;
			center_x = w / 2;
			center_y = h / 2;
			ball2_x = center_x;
			ball2_y = center_y;
			rightB = w - leftB;
			furyIconX = w - 6 - 16;
			break;
		case 5:
			w = 240;
			h = 309;
			center_x = w / 2;
			center_y = h / 2;
			ball2_x = center_x;
			ball2_y = center_y;
			rightB = w - leftB;
			furyIconX = w - 6 - 16;
			break;
		case 1:
			w = 176;
			h = 220;
			center_x = w / 2;
			center_y = h / 2;
			break;
		default:
			break;
		}
	}

	/** free the memory */
	public void releaseAll() {
		// Releases every sprite, font and fighter before dropping the reference, then clears
		// parent and all arrays. After this no update, paint or key method can run, so another
		// battle needs a new screen.
		timingXs = null;
		timingYs = null;
		timingWidths = null;
		budding = null;
		slideSteps = null;
		if (midi != null) {
			midi.dispose();
		}
		midi = null;
		if (playerSprites != null) {
			int size = playerSprites.length;
			for (int i = 0; i < size; i++) {
				if (playerSprites[i] != null) {
					playerSprites[i].release();
				}
				playerSprites[i] = null;
			}
		}
		playerSprites = null;
		if (enemySprites != null) {
			int size = enemySprites.length;
			for (int i = 0; i < size; i++) {
				if (enemySprites[i] != null) {
					enemySprites[i].release();
				}
				enemySprites[i] = null;
			}
		}
		enemySprites = null;
		if (winSprites != null) {
			int size = winSprites.length;
			for (int i = 0; i < size; i++) {
				if (winSprites[i] != null) {
					winSprites[i].release();
				}
				winSprites[i] = null;
			}
		}
		winSprites = null;
		if (faces != null) {
			faces.release();
		}
		faces = null;
		if (itemIcons != null) {
			itemIcons.release();
		}
		itemIcons = null;
		if (furyBadge != null) {
			furyBadge.release();
		}
		furyBadge = null;
		if (furyGlow != null) {
			furyGlow.release();
		}
		furyGlow = null;
		if (itemAnim != null) {
			itemAnim.release();
		}
		itemAnim = null;
		if (handsFont != null) {
			handsFont.release();
		}
		handsFont = null;
		if (handIconsFont != null) {
			handIconsFont.release();
		}
		handIconsFont = null;
		if (flashFont != null) {
			flashFont.release();
		}
		flashFont = null;
		if (promptFont != null) {
			promptFont.release();
		}
		promptFont = null;
		if (sparkFont != null) {
			sparkFont.release();
			sparkFont = null;
		}
		if (battleImages != null) {
			int size = battleImages.length;
			for (int i = 0; i < size; i++) {
				battleImages[i] = null;
			}
			battleImages = null;
		}
		if (itemImages != null) {
			int size = itemImages.length;
			for (int i = 0; i < size; i++) {
				itemImages[i] = null;
			}
			itemImages = null;
		}
		if (bgImages != null) {
			int size = bgImages.length;
			for (int i = 0; i < size; i++) {
				bgImages[i] = null;
			}
			bgImages = null;
		}
		hudImages = null;
		if (enemyWins != null) {
			int size = enemyWins.length;
			for (int i = 0; i < size; i++) {
				if (enemyWins[i] != null) {
					enemyWins[i].release();
				}
				enemyWins[i] = null;
			}
			enemyWins = null;
		}
		if (playerWins != null) {
			int size = playerWins.length;
			for (int i = 0; i < size; i++) {
				if (playerWins[i] != null) {
					playerWins[i].release();
				}
				playerWins[i] = null;
			}
			playerWins = null;
		}
		particles = null;
		parent = null;
		playerSprites = null;
		enemySprites = null;
		winSprites = null;
		faces = null;
		itemIcons = null;
		furyBadge = null;
		furyGlow = null;
		itemAnim = null;
		handsFont = null;
		handIconsFont = null;
		flashFont = null;
		promptFont = null;
		sparkFont = null;
		hudImages = null;
		bgImages = null;
		battleImages = null;
		itemImages = null;
		playerWins = null;
		enemyWins = null;
		bubbles = null;
		birdOffsets = null;
		birdRising = null;
		particles = null;
		comboKeys = null;
		cooldown = null;
		cooldown0 = null;
		cooldown1 = null;
	}

	// action when start a new round
	public void startRound() {
		// Called through startIntro, so it runs on each entry to the intro. It resets the clock,
		// effect timers and each fighter slot in use, and fills enemy stats from stepFour tables
		// chosen by mode. It then allocates particles and ends with loadStage, which needs both
		// charIndex values set in the loop.
		roundTime = 1188;
		timingXs = null;
		timingYs = null;
		timingWidths = null;
		timingXs = new int[] { 7, 3, 8, 35, 25, 25, 35, 18, 18 };
		timingYs = new int[] { 7, 35, 8, 25, 35, 18, 35, 20, 18 };
		timingWidths = new int[] { 28, 22, 20, 30, 36, 23, 25, 27, 23, 23 };
		parent.frameDelay = 70;
		playerWon = false;
		playerRevive = false;
		reviveTimer = 0;
		cooldown[1] = 0;
		cooldown[0] = 0;
		playerSparkFrame = -1;
		enemySparkFrame = -1;
		flashActive = false;
		// Only team mode sets up both slots; the other modes touch slot 0 alone.
		int count = 1;
		if (parent.mode == 2) {
			count = playerWins.length;
		}
		int pick = 0;
		int lastPick = 0;
		for (int i = 0; i < count; i++) {
			playerWins[i].reset();
			playerWins[i].maxLife = 250;
			playerWins[i].life = 250;
			playerWins[i].isPlayer = true;
			playerWins[i].charIndex = parent.playerChoices[i];
			playerWins[i].damage = 20;
			playerWins[i].defence = 10;
			playerWins[i].setAction((byte) 0);
			enemyWins[i].reset();
			// parameter according Stage mode
			switch (parent.mode) {
			case 0:
				// Stage mode reads enemy stats indexed by difficulty and stage.
				enemyWins[i].life = enemyWins[i].maxLife = stepFour.stageLife[parent.difficulty][parent.stage];
				enemyWins[i].damage = (short) stepFour.stageDamage[parent.difficulty][parent.stage];
				enemyWins[i].defence = (short) stepFour.stageDefence[parent.difficulty][parent.stage];
				enemyWins[i].attackChance = stepFour.stageAttackChance[parent.difficulty][parent.stage];
				enemyWins[i].specialChance = stepFour.stageSpecialChance[parent.difficulty][parent.stage];
				enemyWins[i].furyChance = stepFour.stageFuryChance[parent.difficulty][parent.stage];
				enemyWins[i].hitChance = stepFour.stageHitChance[parent.difficulty][parent.stage];
				break;
			case 1:
				// Versus mode reads the row of the current vsOpponent.
				enemyWins[i].life = enemyWins[i].maxLife = stepFour.vsLife[vsOpponent];
				enemyWins[i].damage = (short) stepFour.vsDamage[vsOpponent];
				enemyWins[i].defence = (short) stepFour.vsDefence[vsOpponent];
				enemyWins[i].attackChance = stepFour.vsAttackChance[vsOpponent];
				enemyWins[i].specialChance = stepFour.vsSpecialChance[vsOpponent];
				enemyWins[i].furyChance = stepFour.vsFuryChance[vsOpponent];
				enemyWins[i].hitChance = stepFour.vsHitChance[vsOpponent];
				break;
			case 2:
				// Let the two opponents of the team not be the same
				while (pick == lastPick) {
					pick = BoxingCanvas.randomInt(3);
				}
				lastPick = pick;
				enemyWins[i].life = enemyWins[i].maxLife = stepFour.vsLife[lastPick];
				enemyWins[i].damage = (short) stepFour.vsDamage[lastPick];
				enemyWins[i].defence = (short) stepFour.vsDefence[lastPick];
				enemyWins[i].attackChance = stepFour.vsAttackChance[lastPick];
				enemyWins[i].specialChance = stepFour.vsSpecialChance[lastPick];
				enemyWins[i].furyChance = stepFour.vsFuryChance[lastPick];
				enemyWins[i].hitChance = stepFour.vsHitChance[lastPick];
				break;
			case 3:
				// Rock-paper-scissors mode gives both fighters 500 life and keeps the other stats
				// set above.
				playerWins[0].maxLife = 500;
				playerWins[0].life = 500;
				enemyWins[0].maxLife = 500;
				enemyWins[0].life = 500;
				break;
			default:
				break;
			}
			enemyWins[i].isPlayer = false;
			enemyWins[i].charIndex = parent.pendingChoices[i];
			enemyWins[i].setAction((byte) 0);
		}
		particles = new int[3][30][3];
		if (stageIndex == 0) {
			particleMode = 1;
			random();
		} else {
			particleMode = 0;
		}
		comboStep = 0;
		// Setting state 49 here, while enterState is still handling state 52, makes enterState
		// copy 49 into activeState. The intro is therefore never painted in mode 3, but loadStage
		// below still places both fighters.
		if (parent.mode == 3) {
			state = 49;
			rpsStep = 0;
		}
		loadStage();
	}

	/**
	 * Per-frame logic of the round (state 41): hazard timers, one-time tips, fighter updates,
	 * combat, the ball, knockout checks for the current mode, the result countdown in parent.lives
	 * and the clock. A requested state takes effect only at the next enterState, so a later check
	 * in the same call can overwrite an earlier request.
	 */
	private void updateRound() {
		frameTimer++;
		if (frameTimer > 60000) {
			frameTimer = 1;
		}
		parent.frameDelay = 70;
		int chance = 10;
		// Each side's hazard runs for 37 frames once started. A new one starts when
		// randomInt(1000) is at most 10. A kind of 10 after the +8 shift picks the item image
		// variant, and a second roll above 50 puts the hazard on the left.
		for (int i = 0; i < 2; i++) {
			if (cooldown[i] > 0) {
				cooldown[i]--;
			} else if (BoxingCanvas.randomInt(1000) <= chance) {
				cooldown[i] = 37;
				int kind = BoxingCanvas.randomInt(7);
				kind += 8;
				if (kind == 10) {
					cooldown0[i] = true;
				} else {
					cooldown0[i] = false;
				}
				if (BoxingCanvas.randomInt(100) > 50) {
					cooldown1[i] = true;
				} else {
					cooldown1[i] = false;
				}
			}
		}
		// Each tip is shown once per the canvas flags: tip 1 the first time a player hazard is
		// active, tip 0 on the first round frame. State 61 pauses the round behind the tip box.
		if (!parent.pauseFlagsUnused[1] && cooldown[1] > 0) {
			state = 61;
			tipIndex = 1;
			parent.pauseFlagsUnused[1] = true;
		} else if (!parent.pauseFlagsUnused[0]) {
			state = 61;
			tipIndex = 0;
			parent.pauseFlagsUnused[0] = true;
		}
		playerWins[playerIndex].update();
		enemyWins[enemyIndex].update();
		// When the player's sprite reports state 1, the player drops its hurt flag and returns to
		// action 0.
		if (playerSprites[playerIndex].state == 1) {
			playerWins[playerIndex].hurt = false;
			playerWins[playerIndex].setAction((byte) 0);
		}
		// Combat runs only while parent.lives is below -11; values at or above -11 are countdowns
		// owned by the result screens.
		if (parent.lives < -11) {
			playerAttack();
			enemyAttack();
			updateBall2();
			// A landed hit runs with frameDelay 20 for five frames, then the delay returns to 70.
			if (totalHit) {
				itr++;
				if (itr == 5) {
					totalHit = false;
					itr = 0;
					parent.frameDelay = 70;
				}
			}
			switch (parent.mode) {
			case 0:
				// In stage mode a fighter at zero life with lives 0 gets a knockdown. Both
				// fighters return to action 0 and are updated, the fallen one takes action 9, and
				// state 50 starts with flash and count reset. Any other lives value ends the match
				// through the knockout screen.
				if (playerWins[playerIndex].life < 1) {
					if (playerWins[playerIndex].lives == 0) {
						enemyWins[enemyIndex].setAction((byte) 0);
						enemyWins[enemyIndex].update();
						playerWins[playerIndex].setAction((byte) 0);
						playerWins[playerIndex].update();
						playerWins[playerIndex].setAction((byte) 9);
						playerRevive = true;
						playerWins[playerIndex].life = 0;
						reviveTimer = 0;
						state = 50;
						flashActive = true;
						flashCount = 0;
						roundDigitX = 0;
						roundDigit = 1;
						roundDigitPause = 0;
						parent.frameDelay = 20;
					} else {
						playerDown = true;
						resultType = 1;
						state = 55;
					}
				}
				if (enemyWins[enemyIndex].life < 1) {
					if (enemyWins[enemyIndex].lives == 0) {
						enemyWins[enemyIndex].setAction((byte) 0);
						enemyWins[enemyIndex].update();
						playerWins[playerIndex].setAction((byte) 0);
						playerWins[playerIndex].update();
						enemyWins[enemyIndex].setAction((byte) 9);
						playerRevive = false;
						enemyWins[enemyIndex].life = 0;
						state = 50;
						enemyRevive = true;
						flashActive = true;
						flashCount = 0;
						roundDigitX = 0;
						roundDigit = 1;
						roundDigitPause = 0;
						parent.frameDelay = 20;
						// Leaves the switch so that the enemy knockdown is not replaced by a
						// match-ending knockout.
						break;
					}
					playerDown = false;
					resultType = 1;
					state = 55;
				}
				break;
			case 1:
				if (playerWins[playerIndex].life < 1) {
					playerDown = true;
					resultType = 1;
					state = 55;
					break;
				}
				if (enemyWins[enemyIndex].life < 1) {
					playerDown = false;
					resultType = 1;
					state = 55;
				}
				break;
			case 2: {
				// Team mode: a fallen fighter is pinned at life 0 and the other slot is checked,
				// wrapping from 1 to 0. If that slot still has life, tag state 54 brings it in;
				// otherwise the side has lost.
				int next = playerIndex;
				if (playerWins[next].life < 1) {
					playerWins[next].life = 0;
					tagPlayerSide = true;
					tagOutIndex = next;
					next++;
					if (next >= playerWins.length) {
						next = 0;
					}
					if (playerWins[next].life < 1) {
						playerDown = true;
						resultType = 1;
						state = 55;
						break;
					}
					playerTagging = true;
					state = 54;
					break;
				}
				if (enemyWins[enemyIndex].life < 1) {
					int nextEnemy = enemyIndex;
					enemyWins[nextEnemy].life = 0;
					tagPlayerSide = false;
					tagOutIndex = nextEnemy;
					nextEnemy++;
					if (nextEnemy >= playerWins.length) {
						nextEnemy = 0;
					}
					if (enemyWins[nextEnemy].life < 1) {
						playerDown = false;
						resultType = 1;
						state = 55;
						break;
					}
					enemyTagging = true;
					state = 54;
				}
				break;
			}
			default:
				break;
			}
		}
		// A positive parent.lives counts down here, and reaching 0 starts the result state 51.
		if (parent.lives > 0) {
			parent.lives--;
		} else if (parent.lives == 0) {
			state = 51;
		}
		// The clock ticks on every second frame. At zero the round ends as a time-up knockout, and
		// timeUps is raised so updateKnockout compares life.
		if (frameTimer % 2 == 0) {
			roundTime--;
		}
		if (roundTime < 1) {
			resultType = 1;
			timeUps++;
			state = 55;
		}
	}

	/** Checks whether the player's punch lands and applies its damage */
	private void playerAttack() {
		// A punch lands only when three things hold together: the player is in punch state 4 or 5
		// or fury state 8; the sprite's frameTick equals the character's playerHitFrame; and
		// either both guard values match or the enemy's stance is 0. Otherwise an idle player with
		// more than four landed hits is given action 14.
		if (playerWins[playerIndex].stateId != 4 && playerWins[playerIndex].stateId != 5
				&& playerWins[playerIndex].stateId != 8
				|| playerWins[playerIndex].guard != enemyWins[enemyIndex].guard && enemyWins[enemyIndex].stance >= 1
				|| playerSprites[playerIndex].frameTick != stepFour.playerHitFrame[playerWins[playerIndex].charIndex]) {
			if (playerWins[playerIndex].stateId == 0 && playerWins[playerIndex].hitCounter > 4) {
				playerWins[playerIndex].setAction((byte) 14);
			}
		} else {
			playerWins[playerIndex].hitCounter++;
			playerDown = false;
			if (enemyWins[enemyIndex].stateId != 1) {
				// actual damage
				int damage = 20 - enemyWins[enemyIndex].defence;
				if (damage < 0) {
					damage = 0;
				}
				if (playerWins[playerIndex].stateId == 8) {
					damage = (20 - enemyWins[enemyIndex].defence) * 2;
					setShake(true, true, 4);
				}
				enemyWins[enemyIndex].life = enemyWins[enemyIndex].life - damage;
				if (enemyWins[enemyIndex].life > 0) {
					enemyWins[enemyIndex].playAnim(6);
				}
				if (playerWins[playerIndex].life > 0) {
					playerWins[playerIndex].playAnim(3);
				}
				enemyWins[enemyIndex].hurt = true;
				if (BoxingCanvas.soundOn) {
				}
				// Punch state 4 knocks the enemy into action 7 and sets knockRight; any other
				// landing gives action 6. Both shake the player sprite.
				if (playerWins[playerIndex].stateId == 4) {
					playerSprites[playerIndex].startShake(true, true, 3, 3);
					enemyWins[enemyIndex].setAction((byte) 7);
					knockRight = true;
				} else {
					playerSprites[playerIndex].startShake(true, true, 3, 3);
					knockRight = false;
					enemyWins[enemyIndex].setAction((byte) 6);
				}
				parent.frameDelay = 20;
				totalHit = true;
			} else {
				// A blocking enemy (stateId 1) is hurt only by fury state 8, for half the floored
				// damage; e.g. defence 10 gives 10 / 2 = 5. The enemy is then held in action 0 for
				// stepFour.itemCooldowns[0] ticks; a plain punch only plays anim 34.
				enemySprites[enemyIndex].startShake(true, true, 3, 3);
				if (playerWins[playerIndex].stateId == 8) {
					int damage = 20 - enemyWins[enemyIndex].defence;
					if (damage < 0) {
						damage = 0;
					}
					int half = damage / 2;
					enemyWins[enemyIndex].life = enemyWins[enemyIndex].life - half;
					enemyWins[enemyIndex].hurt = true;
					enemyWins[enemyIndex].setTimedAction((byte) 0, stepFour.itemCooldowns[0]);
				} else {
					enemyWins[enemyIndex].playAnimAlt((byte) 34);
				}
			}
		}
		// While the fury gauge is full at 60 the blink counter cycles 0 to 2.
		if (playerWins[playerIndex].furyPower == 60) {
			blinkCount++;
			if (blinkCount >= 3) {
				blinkCount = 0;
			}
		}
	}

	/** Enemy decisions: blocking, dodging, attacking, items and fury */
	private void enemyAttack() {
		// Status 31 or 32 on the enemy suspends all its decisions. Otherwise the first matching
		// branch runs: dodge or block a player punch in progress, counter from a block, choose an
		// action when idle with no item cooldown, or land its own punch on its hit frame.
		if (enemyWins[enemyIndex].status != 31 && enemyWins[enemyIndex].status != 32) {
			if (enemyWins[enemyIndex].stateId == 0
					&& (playerWins[playerIndex].stateId == 4 || playerWins[playerIndex].stateId == 5)) {
				// attackChance picks a dodge whose side follows the punch: punch 5 gives action 3,
				// punch 4 gives action 2. Failing that, specialChance picks block action 1. Each
				// check uses a fresh roll.
				if (BoxingCanvas.randomInt(100) < enemyWins[enemyIndex].attackChance) {
					if (playerWins[playerIndex].stateId == 5) {
						enemyWins[enemyIndex].setAction((byte) 3);
					} else if (playerWins[playerIndex].stateId == 4) {
						enemyWins[enemyIndex].setAction((byte) 2);
					}
				} else if (BoxingCanvas.randomInt(100) < enemyWins[enemyIndex].specialChance) {
					enemyWins[enemyIndex].setAction((byte) 1);
				}
			} else if (enemyWins[enemyIndex].stateId == 1) {
				// From a block, furyChance sends a counterpunch on the same side as the player's
				// punch.
				if (BoxingCanvas.randomInt(100) < enemyWins[enemyIndex].furyChance) {
					if (playerWins[playerIndex].stateId == 5) {
						enemyWins[enemyIndex].setAction((byte) 5);
					} else if (playerWins[playerIndex].stateId == 4) {
						enemyWins[enemyIndex].setAction((byte) 4);
					}
				}
			} else if (enemyWins[enemyIndex].stateId == 0 && enemyWins[enemyIndex].itemCooldown == 0) {
				enemyWins[enemyIndex].hurt = false;
				int roll = BoxingCanvas.randomInt(100);
				// A full fury gauge is spent at once on the enemy's own combo: state 48 with
				// playerFuryTurn false.
				if (enemyWins[enemyIndex].furyPower == 60) {
					enemyWins[enemyIndex].furyPower = 0;
					playerFuryTurn = false;
					state = 48;
				} else if (enemyWins[enemyIndex].life * 100 / enemyWins[enemyIndex].maxLife > 30) {
					if (roll < enemyWins[enemyIndex].hitChance) {
						if (BoxingCanvas.randomInt(100) < 50) {
							enemyWins[enemyIndex].setAction((byte) 4);
						} else {
							enemyWins[enemyIndex].setAction((byte) 5);
						}
						if (BoxingCanvas.randomInt(100) < -10) {
							enemyWins[enemyIndex].stunTimer = 30;
						}
					} else if (enemyWins[enemyIndex].item < 0 && cooldown[0] > 0 && cooldown[0] < 27) {
						if (BoxingCanvas.randomInt(100) < 50) {
							enemyWins[enemyIndex].setAction((byte) 2);
						} else {
							enemyWins[enemyIndex].setAction((byte) 3);
						}
					} else if (BoxingCanvas.randomInt(100) < 90 && enemyWins[enemyIndex].item > -1) {
						// The count wraps at 11, so useItem is reached once every eleven visits,
						// on the count of 10.
						itemTryCount = (byte) (++itemTryCount % 11);
						if (itemTryCount == 10) {
							useItem(false);
						}
					} else if (cooldown[0] > 0 && cooldown[0] < 18) {
						if (BoxingCanvas.randomInt(100) < 50) {
							enemyWins[enemyIndex].setAction((byte) 2);
						} else {
							enemyWins[enemyIndex].setAction((byte) 3);
						}
					}
				} else if (roll < enemyWins[enemyIndex].hitChance) {
					if (BoxingCanvas.randomInt(100) < 50) {
						enemyWins[enemyIndex].setAction((byte) 4);
					} else {
						enemyWins[enemyIndex].setAction((byte) 5);
					}
					if (BoxingCanvas.randomInt(100) < -10) {
						enemyWins[enemyIndex].stunTimer = 30;
					}
				} else {
					if (cooldown[0] > 0 && cooldown[0] < 27) {
						if (BoxingCanvas.randomInt(100) < 50) {
							enemyWins[enemyIndex].setAction((byte) 2);
						} else {
							enemyWins[enemyIndex].setAction((byte) 3);
						}
					}
					itemTryCount = (byte) (++itemTryCount % 11);
					if (enemyWins[enemyIndex].item >= 0 && itemTryCount == 10) {
						useItem(false);
					}
				}
			} else if ((enemyWins[enemyIndex].stateId == 4 || enemyWins[enemyIndex].stateId == 5)
					&& playerWins[playerIndex].guard == enemyWins[enemyIndex].guard
					&& enemySprites[enemyIndex].frameTick == stepFour.enemyHitFrame[enemyWins[enemyIndex].charIndex]) {
				// The enemy's punch connects by the same rule as the player's, except that the
				// guards must always match. Damage is the enemy's damage stat minus 10 with no
				// floor, e.g. 30 gives 20. A blocking player takes no damage, only anim 34 and a
				// shake.
				enemyWins[enemyIndex].hitCounter++;
				playerDown = true;
				if (playerWins[playerIndex].stateId != 1) {
					if (BoxingCanvas.randomInt(100) < -10) {
						enemyWins[enemyIndex].stunTimer = 30;
						if (enemyWins[enemyIndex].life > 0) {
							enemyWins[enemyIndex].playAnim(5);
						}
					}
					int damage = enemyWins[enemyIndex].damage - 10;
					playerWins[playerIndex].life -= damage;
					playerWins[playerIndex].hurt = true;
					if (enemyWins[enemyIndex].life > 0) {
						enemyWins[enemyIndex].playAnim(3);
					}
					if (playerWins[playerIndex].life > 0) {
						playerWins[playerIndex].playAnim(6);
					}
					if (BoxingCanvas.soundOn) {
						parent.sound.load(5);
						parent.sound.play(1);
					}
					if (enemyWins[enemyIndex].stateId == 4) {
						enemySprites[enemyIndex].startShake(true, true, 3, 3);
						knockRight = true;
						playerWins[playerIndex].setAction((byte) 7);
					} else {
						enemySprites[enemyIndex].startShake(true, true, 3, 3);
						knockRight = false;
						playerWins[playerIndex].setAction((byte) 6);
					}
					parent.frameDelay = 20;
					totalHit = true;
				} else {
					playerWins[playerIndex].playAnimAlt((byte) 34);
					playerSprites[playerIndex].startShake(true, true, 3, 3);
				}
			}
		}
		if (enemyWins[enemyIndex].furyPower == 60) {
			blinkThread++;
			if (blinkThread >= 3) {
				blinkThread = 0;
			}
		}
	}

	/**
	 * Starts an item use for the chosen side; applyItem later applies the effect from usedItem.
	 * Nothing happens when no item is held (item below 0), or while itemDelay or itemCooldown is
	 * positive.
	 */
	private void useItem(boolean isPlayer) {
		Fighter user;
		Fighter target;
		if (isPlayer) {
			user = playerWins[playerIndex];
			target = enemyWins[enemyIndex];
		} else {
			user = enemyWins[enemyIndex];
			target = playerWins[playerIndex];
		}
		if (user.item < 0) {
			return;
		}
		if (user.itemDelay <= 0 && user.itemCooldown <= 0) {
			// The user plays action 17 for 10 ticks and the target's overlay timer starts at 6.
			// The item moves to usedItem and to the target's itemHitBy and the slot is emptied, so
			// each pickup is used once.
			user.setTimedAction((byte) 17, 10);
			if (user.item == 5) {
				target.itemEffectTimer = 6;
			} else {
				target.itemEffectTimer = 6;
			}
			user.usedItem = user.item;
			target.itemHitBy = user.usedItem;
			user.item = -1;
			// Item 7 has its own full-screen animation state, 56.
			if (user.usedItem == 7) {
				state = 56;
			}
			return;
		}
	}

	/**
	 * Applies the given side's usedItem to the other fighter. Items 0 to 6 deal 10 to a blocking
	 * target (stateId 1) and 30 otherwise, skipped when itemClash is set. Items 8 and 9 ignore
	 * itemClash, and an id with no case, such as 7, changes nothing here.
	 */
	void applyItem(boolean byEnemy) {
		Fighter user;
		Fighter target;
		AnimatedSprite sprite;
		if (byEnemy) {
			user = enemyWins[enemyIndex];
			target = playerWins[playerIndex];
			sprite = enemySprites[enemyIndex];
		} else {
			user = playerWins[playerIndex];
			target = enemyWins[enemyIndex];
			sprite = playerSprites[playerIndex];
		}
		switch (user.usedItem) {
		case 0:
			if (!itemClash) {
				if (target.stateId == 1) {
					target.life -= 10;
				} else {
					target.life -= 30;
				}
			}
			// Items 0, 5 and 6 also put the user on itemCooldown from stepFour.itemCooldowns[0].
			// Item 1 instead empties the target's item slot.
			user.itemCooldown = stepFour.itemCooldowns[0];
			target.setAction((byte) 6);
			break;
		case 1:
			if (!itemClash) {
				if (target.stateId == 1) {
					target.life -= 10;
				} else {
					target.life -= 30;
				}
			}
			target.item = -1;
			target.setAction((byte) 6);
			break;
		case 2:
			// Item 2 gives status 31 for 1 when the target is blocking and 3 otherwise. Status 31
			// covers the screen with ink in paintBattle when the player has it, and stops
			// enemyAttack when the enemy has it.
			target.setAction((byte) 12);
			if (!itemClash) {
				if (target.stateId == 1) {
					target.life -= 10;
					target.applyStatus((byte) 31, 1);
					break;
				}
				target.life -= 30;
				target.applyStatus((byte) 31, 3);
			}
			break;
		case 3:
			if (!itemClash) {
				if (target.stateId == 1) {
					target.life -= 10;
				} else {
					target.life -= 30;
				}
			}
			target.playAnimAlt((byte) 33);
			break;
		case 4:
			if (!itemClash) {
				if (target.stateId == 1) {
					target.life -= 10;
					// Item 4 also drains fury, 10 when blocked and 20 otherwise, clamped at 0
					// below.
					target.furyPower -= 10;
					target.setAction((byte) 0);
				} else {
					target.life -= 30;
					target.furyPower -= 20;
					target.setAction((byte) 7);
				}
			}
			if (target.furyPower < 0) {
				target.furyPower = 0;
			}
			break;
		case 5:
			if (!itemClash) {
				if (target.stateId == 1) {
					target.life -= 10;
				} else {
					target.life -= 30;
				}
			}
			user.itemCooldown = stepFour.itemCooldowns[0];
			target.setAction((byte) 6);
			break;
		case 6:
			if (!itemClash) {
				if (target.stateId == 1) {
					target.life -= 10;
				} else {
					target.life -= 30;
				}
			}
			user.itemCooldown = stepFour.itemCooldowns[0];
			// Item 6 sets action 35, during which battleKey ignores the player's moves, and
			// restarts frameTimer at 1.
			target.setAction((byte) 35);
			frameTimer = 1;
			break;
		case 8:
			if (BoxingCanvas.soundOn) {
			}
			// Item 8 always deals damage, starts the target's flash at frame 0, and shakes the
			// user sprite and the screen.
			if (target.stateId == 1) {
				target.life -= 10;
			} else {
				target.life -= 30;
			}
			target.flashFrame = 0;
			target.setAction((byte) 10);
			sprite.startShake(true, true, 3, 3);
			setShake(true, true, 4);
			break;
		case 9:
			target.furyPower = 0;
			target.setAction((byte) 11);
			break;
		default:
			break;
		}
	}

	/** Prepares the fury combo: speed and a random key sequence */
	private void startCombo() {
		// Resets the combo to its first pair with markers at x 160 and no spark (frameTimer -1),
		// sets marker speed by difficulty, and fills comboKeys[difficulty] with random pairs. Each
		// switch case writes a key and its alternative, e.g. 2 and 12, into two slots; the loop's
		// own increment then steps past both, so the even-length rows fill pair by pair.
		// Difficulty 0 draws 3 pairs from 3 kinds, 1 draws 5 pairs from 5, and 2 draws 6 pairs
		// from 6; kinds 4 and 5 repeat earlier pairs.
		comboStep = 0;
		comboX = 160;
		comboPhase = 0;
		parent.frameDelay = 70;
		if (parent.difficulty == 0) {
			comboSpeed = 3;
		} else if (parent.difficulty == 1) {
			comboSpeed = 4;
		} else if (parent.difficulty == 2) {
			comboSpeed = 5;
		}
		frameTimer = -1;
		int kind = 0;
		for (int i = 0; i < comboKeys[parent.difficulty].length; i++) {
			if (parent.difficulty == 0) {
				kind = BoxingCanvas.randomInt(3);
			} else if (parent.difficulty == 1) {
				kind = BoxingCanvas.randomInt(5);
			} else if (parent.difficulty == 2) {
				kind = BoxingCanvas.randomInt(6);
			}
			switch (kind) {
			case 0:
				comboKeys[parent.difficulty][i] = 2;
				i++;
				comboKeys[parent.difficulty][i] = 12;
				break;
			case 1:
				comboKeys[parent.difficulty][i] = 8;
				i++;
				comboKeys[parent.difficulty][i] = 18;
				break;
			case 2:
				comboKeys[parent.difficulty][i] = 4;
				i++;
				comboKeys[parent.difficulty][i] = 14;
				break;
			case 3:
				comboKeys[parent.difficulty][i] = 6;
				i++;
				comboKeys[parent.difficulty][i] = 16;
				break;
			case 4:
				comboKeys[parent.difficulty][i] = 8;
				i++;
				comboKeys[parent.difficulty][i] = 18;
				break;
			case 5:
				comboKeys[parent.difficulty][i] = 6;
				i++;
				comboKeys[parent.difficulty][i] = 16;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Per-frame logic of the fury combo (state 48) for whichever side owns it. In phase 0 the
	 * markers move: the player fails when a marker passes the hit zone, and the enemy simply
	 * starts its strike. In phase 1 the strike resolves on the attacker's furyHitFrame.
	 */
	private void updateCombo() {
		Fighter attacker = playerWins[playerIndex];
		Fighter target = enemyWins[enemyIndex];
		AnimatedSprite sprite = playerSprites[playerIndex];
		if (!playerFuryTurn) {
			attacker = enemyWins[enemyIndex];
			sprite = enemySprites[enemyIndex];
			target = playerWins[playerIndex];
			playerDown = true;
		} else {
			playerDown = false;
		}
		// The player's first combo shows tip 3 once; tipKey returns to state 48 without rerunning
		// startCombo.
		if (playerFuryTurn && !parent.pauseFlagsUnused[3]) {
			state = 61;
			tipIndex = 3;
			parent.pauseFlagsUnused[3] = true;
		}
		// The enemy's combo needs no keys: once comboX reaches 130 it switches to phase 1 and
		// action 8.
		if (!playerFuryTurn && comboPhase == 0 && comboX <= 130) {
			comboPhase = 1;
			enemyWins[enemyIndex].setAction((byte) 8);
		}
		if (comboPhase == 0) {
			comboX -= comboSpeed;
			if (playerFuryTurn) {
				for (int i = 0; i < comboKeys[parent.difficulty].length; i += 2) {
					// A pair is missed when its marker reaches x 76 or less before comboStep has
					// passed it. The hit zone in comboKey spans 77 to 99, so this fires on the
					// first frame after a marker leaves it. activeState is set too, so the round
					// resumes without an entry action.
					if (Math.abs(comboX + stepFour.comboOffsets[i]) <= 76 && comboStep < i + 1) {
						state = 41;
						activeState = 41;
						return;
					}
				}
				return;
			}
		} else if (comboPhase == 1) {
			byte hitFrame = stepFour.furyHitFrame[attacker.charIndex];
			// On the hit frame an unguarded target (guard 0) takes 10 when blocking or 30
			// otherwise. It is knocked in the direction given by the attacker's entry in the
			// KnockBack tables, and knockout state 55 starts. A guarded target means the strike is
			// lost and the round resumes.
			if (sprite.frameTick == hitFrame) {
				if (target.guard == 0) {
					setShake(true, true, 4);
					int damage;
					if (target.stateId == 1) {
						damage = 10;
					} else {
						damage = 30;
					}
					target.life -= damage;
					target.hurt = true;
					if (playerFuryTurn) {
						if (BoxingCanvas.soundOn) {
							parent.sound.load(4);
							parent.sound.play(1);
						}
						if (stepFour.playerKnockBack[playerWins[playerIndex].charIndex]) {
							target.setAction((byte) 7);
							knockRight = true;
						} else {
							target.setAction((byte) 6);
							knockRight = false;
						}
					} else {
						if (BoxingCanvas.soundOn) {
							parent.sound.load(4);
							parent.sound.play(1);
						}
						if (stepFour.enemyKnockBack[enemyWins[enemyIndex].charIndex]) {
							knockRight = true;
							target.setAction((byte) 7);
						} else {
							target.setAction((byte) 6);
							knockRight = false;
						}
					}
					state = 55;
					// resultType 1 marks the end of the fight. In stage mode that needs the target
					// at zero life with lives above 0, matching updateRound, where lives 0 still
					// allows a knockdown; other modes need only zero life.
					if (parent.mode == 0) {
						if (target.life < 1 && target.lives > 0) {
							resultType = 1;
						} else {
							resultType = 0;
						}
					} else if (target.life < 1) {
						resultType = 1;
					} else {
						resultType = 0;
					}
				} else {
					state = 41;
					activeState = 41;
				}
			}
		}
	}

	private void comboKey(int key) {
		int i;
		// Finds the first even index whose marker is within 12 pixels of x 88, that is at 77 to
		// 99; e.g. comboX 100 with offset -12 puts that marker at 88. When no marker is there the
		// press missed and the round resumes.
		for (i = 0; i < comboKeys[parent.difficulty].length
				&& Math.abs(comboX + stepFour.comboOffsets[i] - 88) >= 12; i += 2) {
		}
		if (i >= comboKeys[parent.difficulty].length) {
			state = 41;
			activeState = 41;
			return;
		}
		// The press counts only for the pair comboStep expects, and only with one of its two keys.
		// A correct press restarts the spark at frameTimer 0; a wrong press during phase 0 ends
		// the combo.
		if (comboStep == i && (key == comboKeys[parent.difficulty][comboStep]
				|| key == comboKeys[parent.difficulty][comboStep + 1])) {
			frameTimer = 0;
			comboStep += 2;
		} else if (comboPhase == 0) {
			state = 41;
			activeState = 41;
			return;
		}
		// Clearing every pair adds one fury attack to the score count and starts the strike in
		// phase 1.
		if (comboStep >= comboKeys[parent.difficulty].length && comboPhase == 0) {
			playerWins[playerIndex].furyCount++;
			comboPhase = 1;
			playerWins[playerIndex].setAction((byte) 8);
		}
	}

	/**
	 * Paints the combo on black without stage or hazards; markers are drawn only on the player's
	 * turn.
	 */
	public void paintComboInput(Graphics graphics) {
		graphics.setClip(0, 0, w, h);
		graphics.setColor(0);
		graphics.fillRect(0, 0, w, h);
		drawEnemy(graphics);
		drawPlayer(graphics);
		drawHud(graphics);
		parent.drawSoftKey(graphics, "Menu", 1);
		if (playerFuryTurn) {
			drawComboKeys(graphics);
		}
	}

	/**
	 * The first key of each pair picks the arrow frame, and every marker bobs 2 pixels up or down,
	 * flipping every 250 ms of system time. Image 5 marks the target near the centre.
	 */
	private void drawComboKeys(Graphics graphics) {
		int arrow = 3;
		long now = System.currentTimeMillis();
		int bob = 2;
		graphics.setClip(0, 0, w, h);
		graphics.setColor(16711680);
		for (int i = 0; i < comboKeys[parent.difficulty].length; i += 2) {
			switch (comboKeys[parent.difficulty][i]) {
			case 2:
			case 12:
				arrow = 0;
				break;
			case 4:
			case 14:
				arrow = 3;
				break;
			case 6:
			case 16:
				arrow = 2;
				break;
			case 8:
			case 18:
				arrow = 1;
				break;
			default:
				break;
			}
			if (now / 250L % 2L == 0L) {
				BoxingCanvas.arrows.drawFrame(arrow, graphics, comboX + stepFour.comboOffsets[i], 47 - bob, 3);
			} else {
				BoxingCanvas.arrows.drawFrame(arrow, graphics, comboX + stepFour.comboOffsets[i], 47 + bob, 3);
			}
		}
		if (battleImages[5] != null) {
			graphics.setClip(0, 0, w, h);
			graphics.drawImage(battleImages[5], center_x - 8, 37, 0);
		}
		// After a correct press frameTimer counts up from 0. The spark shows frame frameTimer / 3
		// at the offset entry comboStep - 1, the one after the pair just hit, until it passes
		// three ticks per spark frame; then frameTimer returns to -1.
		if (frameTimer > -1) {
			if (sparkFont != null) {
				drawSpark(graphics, comboX + stepFour.comboOffsets[comboStep - 1], 45 - bob, frameTimer / 3);
			}
			frameTimer++;
			if (frameTimer > sparkFont.frameCount * 3) {
				frameTimer = -1;
			}
		}
	}

	/** Knocked down fighter recovers life by key tapping (player) or by chance (enemy) */
	private void updateRevive() {
		// Per-frame logic of the knockdown (state 50). A knocked-down enemy regains 10 life on 35
		// of 100 rolls each frame, capped at 80% of maxLife; the player regains life only through
		// reviveKey taps.
		if (!playerRevive && enemyRevive && !roundIntro) {
			BoxingCanvas.randomInt(100);
			if (BoxingCanvas.randomInt(100) < 35) {
				enemyWins[enemyIndex].life += 10;
				if (enemyWins[enemyIndex].life > enemyWins[enemyIndex].maxLife * 80 / 100) {
					enemyWins[enemyIndex].life = enemyWins[enemyIndex].maxLife * 80 / 100;
				}
			}
		}
		reviveTimer++;
		// After 91 counted frames the count ends. The player's life is clamped to between half and
		// four fifths of maxLife: with 250, anything at or above 200 becomes 200 and anything at
		// or below 125 becomes 125. The enemy's life is set to a fraction fixed by difficulty and
		// a coin roll.
		if (reviveTimer > 90 && !roundIntro) {
			reviveTimer = 0;
			if (playerRevive) {
				if (playerWins[playerIndex].life >= playerWins[playerIndex].maxLife
						- playerWins[playerIndex].maxLife / 5) {
					playerWins[playerIndex].life = playerWins[playerIndex].maxLife - playerWins[playerIndex].maxLife / 5;
				} else if (playerWins[playerIndex].life <= playerWins[playerIndex].maxLife / 2) {
					playerWins[playerIndex].life = playerWins[playerIndex].maxLife / 2;
				}
			} else {
				if (enemyWins[enemyIndex].life >= enemyWins[enemyIndex].maxLife) {
					enemyWins[enemyIndex].life = enemyWins[enemyIndex].maxLife;
				}
				int roll = BoxingCanvas.randomInt(100);
				if (parent.difficulty == 0) {
					if (roll > 50) {
						enemyWins[enemyIndex].life = enemyWins[enemyIndex].maxLife * 65 / 100;
					} else {
						enemyWins[enemyIndex].life = enemyWins[enemyIndex].maxLife * 75 / 100;
					}
				} else if (parent.difficulty == 1) {
					if (roll > 50) {
						enemyWins[enemyIndex].life = enemyWins[enemyIndex].maxLife * 80 / 100;
					} else {
						enemyWins[enemyIndex].life = enemyWins[enemyIndex].maxLife * 70 / 100;
					}
				} else if (parent.difficulty == 2) {
					if (roll > 50) {
						enemyWins[enemyIndex].life = enemyWins[enemyIndex].maxLife * 85 / 100;
					} else {
						enemyWins[enemyIndex].life = enemyWins[enemyIndex].maxLife * 75 / 100;
					}
				}
			}
			// The revive intro then starts at frameTimer 90 with the round number raised. Both
			// fighters get at least 100 life and the clock returns to at least 1188. The side that
			// got up is marked, so its next fall ends the match.
			parent.frameDelay = 70;
			roundIntro = true;
			roundNumber++;
			frameTimer = 90;
			if (playerRevive) {
				playerWins[playerIndex].setAction((byte) 16);
				playerRound2 = true;
			}
			if (enemyRevive) {
				enemyWins[enemyIndex].setAction((byte) 16);
				enemyRound = true;
			}
			if (playerWins[playerIndex].life <= 100) {
				playerWins[playerIndex].life = 100;
			}
			if (enemyWins[enemyIndex].life <= 100) {
				enemyWins[enemyIndex].life = 100;
			}
			if (roundTime < 1188) {
				roundTime = 1188;
			}
		}
	}

	/**
	 * Paints the three phases of state 50: 20 flash frames, then the knockdown count (with the tap
	 * prompt when the player is down), then a round intro. The intro also drives the state
	 * machine. frameTimer drops by 2 per paint from 90. "Round N" shows from 58 to 12, with a jump
	 * from 58 to 30 and a sound; "fight" shows from 10 to -4. At -6 both fighters return to action
	 * 0 and state 41 resumes.
	 */
	private void paintRevive(Graphics graphics) {
		if (!flashActive) {
			if (roundIntro) {
				drawBackground(graphics);
				drawEnemy(graphics);
				drawPlayer(graphics);
				drawHud(graphics);
				frameTimer -= 2;
				if (frameTimer < 60) {
					if (frameTimer <= 11) {
						if (frameTimer > -5) {
							parent.drawString(graphics, 16711680, "fight", center_x, textY, 17, 1);
						} else {
							playerWins[playerIndex].setAction((byte) 0);
							playerWins[playerIndex].update();
							enemyWins[enemyIndex].setAction((byte) 0);
							enemyWins[enemyIndex].update();
							enemySprites[enemyIndex].draw(graphics, center_x, enemyY);
							enemySprites[enemyIndex].nextFrame();
							playerSprites[playerIndex].draw(graphics, center_x, playerY);
							playerSprites[playerIndex].nextFrame();
							state = 41;
							roundIntro = false;
							if (enemyRevive) {
								enemyRevive = false;
							}
						}
					} else if (frameTimer > 0) {
						graphics.setClip(0, 0, w, h);
						if (frameTimer % 80 > 2 && frameTimer > 11) {
							if (playerRevive) {
								playerWins[playerIndex].setAction((byte) 16);
							}
							if (enemyRevive) {
								enemyWins[enemyIndex].setAction((byte) 16);
							}
							parent.drawString(graphics, 16711680, "Round", center_x, textY, 17, 1);
							drawClipped(graphics, hudImages[10], roundNumber, 25, center_x - 10, textY + 30);
							if (frameTimer == 58) {
								frameTimer = 30;
								if (BoxingCanvas.soundOn) {
									parent.sound.load(7);
									parent.sound.play(1);
								}
							}
						}
					}
				}
			} else {
				long now = System.currentTimeMillis();
				// The array yields its second entry, so arrowY is 40 + 15 + 25 = 80 and the prompt
				// sits at 105.
				int arrowY = (new int[] { enemyY + 10, 40 })[1] + 15 + 25;
				int promptY = arrowY + 25;
				drawBackground(graphics);
				if (playerRevive) {
					drawPlayer(graphics);
				} else {
					drawEnemy(graphics);
				}
				drawHud(graphics);
				// The count digit slides in 25 pixels per frame to x 75 and holds there for six
				// frames while roundDigitPause climbs to 5. It then jumps to 100 and slides on to
				// 225, where it restarts at 0 with the next digit: x runs 0, 25, 50, 75, 100, 125
				// ... 225.
				drawClipped(graphics, hudImages[10], roundDigit, 25, roundDigitX, 100);
				if (roundDigitX != 75) {
					roundDigitX += 25;
				} else {
					if (roundDigitPause == 5) {
						roundDigitX = 100;
					}
					roundDigitPause++;
				}
				if (roundDigitX >= 225) {
					roundDigitX = 0;
					roundDigit++;
					roundDigitPause = 0;
				}
				if (playerRevive) {
					if (battleImages[9] == null) {
						return;
					}
					graphics.setClip(0, 0, w, h);
					if (now / 300L % 2L == 0L) {
						BoxingCanvas.arrows.drawFrame(1, graphics, center_x, arrowY - 3, 33);
					} else {
						BoxingCanvas.arrows.drawFrame(1, graphics, center_x, arrowY + 3, 33);
					}
					if (now / 300L % 2L == 0L) {
						promptFont.drawFrame(0, graphics, center_x, promptY, 33);
					} else {
						promptFont.drawFrame(1, graphics, center_x, promptY, 33);
					}
				}
			}
		} else {
			// Even flashCount paints white behind the fighters and odd paints the stage; the flash
			// ends after 20 frames.
			if (flashCount % 2 == 0) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 176, 208);
				drawEnemy(graphics);
				drawPlayer(graphics);
				drawHud(graphics);
			} else {
				drawBackground(graphics);
				drawEnemy(graphics);
				drawPlayer(graphics);
				drawHud(graphics);
			}
			flashCount++;
			if (flashCount == 20) {
				flashActive = false;
			}
		}
		parent.drawSoftKey(graphics, "Menu", 1);
	}

	/**
	 * Drops the stage images and clears the sequencer cache; saveScore calls it when the score
	 * screen is entered.
	 */
	public void releaseBackground() {
		if (bgImages != null) {
			int length = bgImages.length;
			for (int i = 0; i < length; i++) {
				bgImages[i] = null;
			}
			bgImages = null;
		}
		midi.clearCache();
	}

	private void dropRpsImages() {
		// Outside mode 3 the hand images 19 to 21 are freed right after loading.
		if (parent.mode != 3) {
			battleImages[19] = null;
			battleImages[21] = null;
			battleImages[20] = null;
		}
	}

	/**
	 * Entry action of state 53. It clears the per-match flags and canvas counters, stops sound
	 * unless menuTarget is 3 or 4, frees the win sprites and restarts loadStep at 0. Fighter and
	 * sprite arrays are kept, so a retry reuses them.
	 */
	private void initLoading() {
		parent.frameDelay = 70;
		BoxingCanvas.resources.needsReload = true;
		state = 53;
		playerRevive = false;
		enemyRound = false;
		playerRound2 = false;
		roundIntro = false;
		roundNumber = 1;
		timeUps = 0;
		enemyRevive = false;
		playerTagging = false;
		enemyTagging = false;
		parent.tally = 0;
		parent.selection = 0;
		parent.bonus = 0;
		parent.streak = 0;
		if (parent.menuTarget != 3 && parent.menuTarget != 4) {
			parent.sound.stop();
		}
		playerHand = 0;
		enemyHand = 0;
		if (winSprites != null) {
			int length = winSprites.length;
			for (int i = 0; i < length; i++) {
				if (winSprites[i] != null) {
					winSprites[i].release();
				}
				winSprites[i] = null;
			}
		}
		winSprites = null;
		playerIndex = 0;
		enemyIndex = 0;
		if (midi == null) {
			midi = new Sequencer();
		}
		parent.loadStep = 0;
	}

	/** Loads one piece of the battle resources per call */
	private void loadStep() {
		short[] ids = new short[4];
		int step = parent.loadStep;
		int steps = midi.getLoadSteps();
		if (step == 0) {
			int count = 2;
			// Player characters use odd ids (choice * 2 + 1) and enemies even ones (choice * 2),
			// e.g. choice 3 gives 7 and 6; team mode prepares four ids.
			ids[0] = (short) (parent.playerChoices[0] * 2 + 0 + 1);
			ids[1] = (short) (parent.pendingChoices[0] * 2 + 0);
			if (parent.mode == 2) {
				ids[2] = (short) (parent.playerChoices[1] * 2 + 0 + 1);
				ids[3] = (short) (parent.pendingChoices[1] * 2 + 0);
				count = 4;
			}
			midi.prepare(count, ids);
		} else if (step <= steps) {
			midi.loadPart(step - 1);
			if (battleImages == null) {
				battleImages = new Image[stepFour.battleImages.length];
			}
			if (itemImages == null) {
				itemImages = new Image[stepFour.itemImages.length];
			}
			if (hudImages == null) {
				hudImages = new Image[stepFour.hudImages.length];
				for (int i = 0; i < stepFour.hudImages.length; i++) {
					hudImages[i] = BoxingCanvas.resources.loadImage(stepFour.hudImages[i]);
				}
			}
			if (winSprites == null) {
				winSprites = new AnimatedSprite[2];
			}
			if (faces == null) {
				faces = new ImageFont(BoxingCanvas.sharedImages[2], 19);
			}
			if (playerSprites == null && enemySprites == null) {
				playerSprites = new AnimatedSprite[2];
				enemySprites = new AnimatedSprite[2];
			}
			if (playerWins == null && enemyWins == null) {
				playerWins = new Fighter[2];
				enemyWins = new Fighter[2];
			}
		} else if (step == steps + 1) {
			midi.finishLoading();
			loadBackground();
		} else {
			if (step <= steps + 1 + stepFour.battleImages.length) {
				int length = stepFour.battleImages.length;
				int i = 0;
				// Each call loads the first image still missing and returns after counting the
				// step itself, skipping the shared increment at the end. When every image is
				// already loaded, as on a retry, the step is only counted.
				while (true) {
					if (i >= length) {
						parent.loadStep++;
						return;
					}
					if (battleImages[i] == null) {
						battleImages[i] = BoxingCanvas.resources.loadImage(stepFour.battleImages[i]);
						parent.loadStep++;
						return;
					}
					i++;
				}
			}
			if (step <= steps + 1 + stepFour.battleImages.length + stepFour.itemImages.length) {
				int length = stepFour.itemImages.length;
				int i = 0;
				while (true) {
					if (i >= length) {
						parent.loadStep++;
						return;
					}
					if (itemImages[i] == null) {
						itemImages[i] = BoxingCanvas.resources.loadImage(stepFour.itemImages[i]);
						parent.loadStep++;
						return;
					}
					i++;
				}
			}
			if (step == steps + 2 + stepFour.battleImages.length + stepFour.itemImages.length) {
				if (BoxingCanvas.sharedImages[1] == null) {
					BoxingCanvas.sharedImages[1] = BoxingCanvas.resources.loadImage(stepFour.fontImages[1]);
				}
				if (itemIcons == null) {
					itemIcons = new ImageFont(BoxingCanvas.sharedImages[1], 13);
				}
				dropRpsImages();
			} else if (step == steps + 3 + stepFour.battleImages.length + stepFour.itemImages.length) {
				if (parent.mode == 3) {
					if (handsFont == null) {
						handsFont = new ImageFont(battleImages[19], 41);
					}
					if (handIconsFont == null) {
						handIconsFont = new ImageFont(battleImages[20], 26);
					}
				}
				if (furyBadge == null) {
					furyBadge = new ImageFont(battleImages[3], 18);
				}
				if (furyGlow == null) {
					furyGlow = new ImageFont(battleImages[4], 30);
				}
				if (flashFont == null) {
					flashFont = new ImageFont(battleImages[12], 37);
				}
				if (promptFont == null) {
					promptFont = new ImageFont(battleImages[9], 19);
				}
				if (itemAnim == null) {
					itemAnim = new ImageFont(itemImages[7], 43);
				}
				if (sparkFont == null) {
					sparkFont = new ImageFont(battleImages[15], 15);
				}
			} else if (step > steps + 3 + stepFour.battleImages.length + stepFour.itemImages.length) {
				// Sprites are rebuilt on every load, while a Fighter is created only once per slot
				// and then linked to the new sprite. State 52 makes the next enterState run
				// startIntro.
				int count = 1;
				if (parent.mode == 2) {
					count = 2;
				}
				for (int i = 0; i < count; i++) {
					playerSprites[i] = null;
					playerSprites[i] = new AnimatedSprite((short) (parent.playerChoices[i] * 2 + 0 + 1));
					enemySprites[i] = null;
					enemySprites[i] = new AnimatedSprite((short) (parent.pendingChoices[i] * 2 + 0));
					playerSprites[i].bind(midi);
					enemySprites[i].bind(midi);
				}
				for (int i = 0; i < count; i++) {
					if (playerWins[i] == null) {
						playerWins[i] = new Fighter(parent, this);
					}
					if (enemyWins[i] == null) {
						enemyWins[i] = new Fighter(parent, this);
					}
					playerWins[i].sprite = playerSprites[i];
					enemyWins[i].sprite = enemySprites[i];
				}
				state = 52;
			}
		}
		parent.loadStep++;
	}

	/**
	 * The bar image is clipped to loadStep * 152 / 45 pixels, so it is full at step 45. It starts
	 * at x (176 - 152) / 2 = 12.
	 */
	private void paintLoading(Graphics graphics) {
		int textTop = center_y - 19;
		graphics.setClip(0, 0, w, h);
		graphics.setColor(16776885);
		graphics.fillRect(0, 0, w, h);
		drawString(graphics, 16711680, "Loading...", center_x, textTop, 33, 0);
		int barX = (w - 152) / 2;
		int barY = textTop + 20;
		graphics.setClip(barX, barY, parent.loadStep * 152 / 45, 19);
		graphics.drawImage(BoxingCanvas.sharedImages[2], barX, barY, 20);
	}

	/**
	 * The stage set comes from stepFour.stageBackgrounds for the first enemy character. A negative
	 * entry picks 1 or 3 at even odds, and an index past the table is clamped to its last set. The
	 * old images are dropped before the new set is loaded in full.
	 */
	private void loadBackground() {
		stageIndex = stepFour.stageBackgrounds[parent.pendingChoices[0]];
		if (stageIndex < 0) {
			if (BoxingCanvas.randomInt(100) < 50) {
				stageIndex = 1;
			} else {
				stageIndex = 3;
			}
		}
		if (stageIndex >= stepFour.backgroundImages.length) {
			stageIndex = (byte) (stepFour.backgroundImages.length - 1);
		}
		if (bgImages != null) {
			int length = bgImages.length;
			for (int i = 0; i < length; i++) {
				bgImages[i] = null;
			}
			bgImages = null;
		}
		bgImages = new Image[stepFour.backgroundImages[stageIndex].length];
		int length = stepFour.backgroundImages[stageIndex].length;
		for (int i = 0; i < length; i++) {
			bgImages[i] = BoxingCanvas.resources.loadImage(stepFour.backgroundImages[stageIndex][i]);
		}
	}

	/**
	 * Draws nothing until loadBackground has run; a stageIndex past 4 falls back to the underwater
	 * routine.
	 */
	public void drawBackground(Graphics graphics) {
		if (bgImages == null) {
			return;
		}
		switch (stageIndex) {
		case 0:
			drawPlainStage(graphics);
			break;
		case 1:
			drawAnimatedStage(graphics);
			break;
		case 2:
			drawUnderwaterStage(graphics);
			break;
		case 3:
			drawSunsetStage(graphics);
			break;
		case 4:
			drawDuskStage(graphics);
			break;
		default:
			drawUnderwaterStage(graphics);
			break;
		}
	}

	/**
	 * Image 2 is drawn at every row from 110 down, filling the floor one row at a time. Image 1 is
	 * then drawn three times, the first clipped to the 23 pixels at the left edge.
	 */
	private void drawPlainStage(Graphics graphics) {
		graphics.setClip(0, 0, w, h);
		for (int y = 110; y < h; y++) {
			graphics.drawImage(bgImages[2], 0, y, 0);
		}
		graphics.drawImage(bgImages[0], 0, 0, 0);
		graphics.setClip(0, 144, 23, bgImages[1].getHeight());
		graphics.drawImage(bgImages[1], -23, 144, 0);
		graphics.setClip(0, 0, w, h);
		graphics.drawImage(bgImages[1], -10, 110, 0);
		graphics.setClip(0, 0, w, h);
		graphics.drawImage(bgImages[1], w, 125, 24);
	}

	/**
	 * Image 2 holds two frames side by side. Each spot is clipped to one frame width, and the
	 * frame flips every 4 frameTimer ticks by shifting the image left by one frame.
	 */
	private void drawAnimatedStage(Graphics graphics) {
		int top = 115;
		graphics.setClip(0, 0, w, h);
		for (int y = top; y < h; y++) {
			graphics.drawImage(bgImages[1], 0, y, 0);
		}
		graphics.drawImage(bgImages[0], 0, 0, 0);
		graphics.drawImage(bgImages[3], -5, 110, 0);
		graphics.drawImage(bgImages[3], 111, 103, 0);
		int[][] spots = { { 3, 152 }, { 152, 133 } };
		int frameWidth = bgImages[2].getWidth() / 2;
		int height = bgImages[2].getHeight();
		int length = spots.length;
		for (int i = 0; i < length; i++) {
			int x = spots[i][0];
			int y = spots[i][1];
			graphics.setClip(x, y, frameWidth, height);
			if (frameTimer / 4 % 2 == 0) {
				graphics.drawImage(bgImages[2], x, y, 0);
			} else {
				graphics.drawImage(bgImages[2], x - frameWidth, y, 0);
			}
		}
	}

	/**
	 * The sky is six colour bands between consecutive bands entries, e.g. rows 0 to 20 for the
	 * first, under image 1; image 2 is drawn at four fixed spots.
	 */
	private void drawSunsetStage(Graphics graphics) {
		int[][] spots = { { 164, 130 }, { -25, 146 }, { 36, 177 }, { 113, 166 } };
		graphics.setClip(0, 0, w, h);
		graphics.setColor(14595672);
		int groundY = 110;
		graphics.fillRect(0, groundY, w, h - groundY);
		int[] colors = { 15376410, 16300073, 16304413, 16308762, 16310810, 16315930 };
		int[] bands = { 0, 21, 32, 40, 47, 53, 66 };
		graphics.setClip(0, 0, w, h);
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			graphics.setColor(colors[i]);
			graphics.fillRect(0, bands[i], w, bands[i + 1] - bands[i]);
		}
		graphics.drawImage(bgImages[1], 0, 0, 0);
		graphics.setClip(0, 0, w, h);
		int spotCount = spots.length;
		for (int i = 0; i < spotCount; i++) {
			graphics.drawImage(bgImages[2], spots[i][0], spots[i][1], 0);
		}
	}

	/**
	 * The four colour bands start below image 0's height. Bubbles move in this paint method, not
	 * in update, so they rise one pixel per paint.
	 */
	private void drawUnderwaterStage(Graphics graphics) {
		graphics.setClip(0, 0, w, h);
		graphics.setColor(1433838);
		graphics.fillRect(0, 110, w, h - 110);
		bgImages[1].getWidth();
		int height = bgImages[0].getHeight();
		int[] colors = { 1237503, 52991, 43775, 34047 };
		int[] bands = { 0, 8, 21, 35, 82 };
		graphics.setClip(0, 0, w, h);
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			graphics.setColor(colors[i]);
			graphics.fillRect(0, height + bands[i], w, bands[i + 1] - bands[i]);
		}
		graphics.drawImage(bgImages[0], 0, 0, 0);
		graphics.drawImage(bgImages[2], 0, 69, 0);
		graphics.drawImage(bgImages[3], -17, 149, 0);
		graphics.drawImage(bgImages[3], 117, 148, 0);
		graphics.drawImage(bgImages[3], 159, 156, 0);
		// Only the first half of the table, bubbles.length / 2 = 4 entries, is drawn and moved. A
		// bubble that rises above y -12 comes back at a random x, at y 63 plus randomInt(52), with
		// a new size kind.
		int half = bubbles.length / 2;
		int count = bubbles.length;
		for (int i = 0; i < count && i < half; i++) {
			// Size kind 0 clips a 5-pixel bubble from offset 12, 6 of image 4; kind 1 shows the
			// image's top-left 12 pixels.
			if (bubbles[i][2] == 0) {
				graphics.setClip(bubbles[i][0], bubbles[i][1], 5, 5);
				graphics.drawImage(bgImages[4], bubbles[i][0] - 12, bubbles[i][1] - 6, 0);
			} else {
				graphics.setClip(bubbles[i][0], bubbles[i][1], 12, 12);
				graphics.drawImage(bgImages[4], bubbles[i][0], bubbles[i][1], 0);
			}
			bubbles[i][1]--;
			if (bubbles[i][1] < -12) {
				bubbles[i][0] = (short) BoxingCanvas.randomInt(w);
				bubbles[i][1] = (short) (BoxingCanvas.randomInt(52) + 63);
				if (BoxingCanvas.randomInt(100) < 50) {
					bubbles[i][2] = 0;
				} else {
					bubbles[i][2] = 1;
				}
			}
		}
	}

	/**
	 * Draws a ten-band sky, a foreground anchored to the bottom edge and eight bobbing birds. Bird
	 * 0 moves on multiples of 9 of frameTimer and the others on multiples of 5. Bird 0 uses image
	 * 3 whole; birds 1 to 3 and 4 to 7 show the two 16-pixel frames of image 2.
	 */
	private void drawDuskStage(Graphics graphics) {
		short[][] spots = { { 118, 35 }, { 14, 10 }, { 19, 64 }, { 148, 87 }, { 29, 14 }, { 95, 16 }, { 164, 5 },
				{ 54, 97 } };
		bgImages[0].getWidth();
		graphics.setClip(0, 0, w, h);
		int[] colors = { 1966403, 3282263, 4594537, 5779576, 7882848, 8799059, 10371886, 12084020, 14184504,
				14191416 };
		int[] bands = { 0, 54, 68, 81, 88, 95, 103, 109, 115, 121, 131 };
		graphics.setClip(0, 0, w, h);
		for (int i = 0; i < colors.length; i++) {
			graphics.setColor(colors[i]);
			graphics.fillRect(0, bands[i], w, bands[i + 1] - bands[i]);
		}
		graphics.drawImage(bgImages[1], 0, h, 36);
		// tick is not cleared between birds, so once set it also moves every later bird in the
		// same pass.
		int tick = 0;
		int length = birdOffsets.length;
		for (int i = 0; i < length; i++) {
			if (i == 0 && frameTimer % 9 == 0) {
				tick = 1;
			} else if (i != 0 && frameTimer % 5 == 0) {
				tick = 1;
			}
			if (tick != 0) {
				if (birdRising[i]) {
					birdOffsets[i]--;
					if (birdOffsets[i] < -3) {
						birdRising[i] = !birdRising[i];
					}
				} else {
					birdOffsets[i]++;
					if (birdOffsets[i] > 3) {
						birdRising[i] = !birdRising[i];
					}
				}
			}
			short x = spots[i][0];
			int y = spots[i][1] + birdOffsets[i];
			if (i == 0) {
				graphics.setClip(0, 0, w, h);
				graphics.drawImage(bgImages[3], x, y, 0);
			} else if (i < 4) {
				graphics.setClip(x, y, 16, 16);
				graphics.drawImage(bgImages[2], x, y, 0);
			} else {
				graphics.setClip(x, y, 16, 16);
				graphics.drawImage(bgImages[2], x - 16, y, 0);
			}
		}
	}

	/**
	 * Paints state 41 back to front: shake, stage, each side's hazard, sprite and item overlay,
	 * particles (hidden while the player is inked), ball, HUD, and ink on top. Sprite frames
	 * advance inside drawEnemy and drawPlayer.
	 */
	private void paintBattle(Graphics graphics) {
		applyShake(graphics);
		drawBackground(graphics);
		drawEnemyHazard(graphics);
		drawEnemy(graphics);
		if (enemyWins[enemyIndex].itemEffectTimer > 0 && activeState == 41) {
			drawItemEffect(graphics, false);
		}
		drawPlayerHazard(graphics);
		drawPlayer(graphics);
		if (playerWins[playerIndex].itemEffectTimer > 0 && activeState == 41) {
			drawItemEffect(graphics, true);
		}
		if (playerWins[playerIndex].status != 31 && particleMode == 1) {
			drawParticles(graphics);
		}
		if (ballState == 1 || ballState == 3) {
			drawBall(graphics);
		}
		drawHud(graphics);
		if (playerWins[playerIndex].status == 31) {
			drawInk(graphics);
		}
		parent.drawSoftKey(graphics, "Menu", 1);
	}

	/**
	 * The 52 splat spots alternate between a 27-pixel piece at the start of image 18 and a
	 * 32-pixel piece taken from x 32.
	 */
	private void drawInk(Graphics graphics) {
		if (battleImages[18] != null && playerWins[playerIndex].status == 31) {
			short[][] spots = { { 90, 105 }, { 91, 113 }, { 84, 77 }, { 60, 91 }, { 101, 89 }, { 63, 101 },
					{ 100, 101 }, { 67, 120 }, { 91, 117 }, { 83, 118 }, { 79, 44 }, { 59, 66 }, { 100, 64 },
					{ 56, 40 }, { 38, 50 }, { 40, 70 }, { 32, 90 }, { 36, 114 }, { 46, 158 }, { 63, 149 },
					{ 77, 168 }, { 128, 49 }, { 116, 80 }, { 128, 50 }, { 128, 78 }, { 149, 78 }, { 124, 104 },
					{ 144, 105 }, { 114, 114 }, { 132, 132 }, { 144, 156 }, { 30, 135 }, { 51, 138 }, { 47, 155 },
					{ 60, 147 }, { 75, 168 }, { 92, 149 }, { 118, 150 }, { 75, 143 }, { 53, 112 }, { 64, 87 },
					{ 80, 94 }, { 76, 70 }, { 54, 71 }, { 27, 75 }, { 30, 110 }, { 53, 98 }, { 26, 117 },
					{ 27, 156 }, { 10, 116 }, { 4, 75 }, { 25, 70 } };
			int length = spots.length;
			for (int i = 0; i < length; i++) {
				short x = spots[i][0];
				short y = spots[i][1];
				if (i % 2 == 0) {
					graphics.setClip(x, y, 27, 27);
					graphics.drawImage(battleImages[18], x - 0, y, 0);
				} else {
					graphics.setClip(x, y, 32, 32);
					graphics.drawImage(battleImages[18], x - 32, y, 0);
				}
			}
			return;
		}
		log("imgink null");
	}

	/**
	 * Entry action of state 52. startRound resets the fighters and sets the baselines. Outside
	 * mode 3 the player's baseline then moves past the screen bottom by half the height offset
	 * plus 35, e.g. offset 40 gives 208 + 20 + 35 = 263, so paintIntro can slide it up.
	 */
	private void startIntro() {
		startRound();
		int offset = stepFour.fighterHeights[playerWins[playerIndex].charIndex]
				+ stepFour.fighterHeights[enemyWins[enemyIndex].charIndex]
				- stepFour.headOffsets[enemyWins[enemyIndex].charIndex];
		frameTimer = 200;
		if (parent.mode != 3) {
			playerY = 208 + offset / 2 + 35;
		}
	}

	/**
	 * Paints and times the intro. frameTimer drops by 2 per paint from 200. The enemy throws
	 * actions 4 and 5 at 200 and 180 and takes action 16 at 160, where the timer jumps to 120.
	 */
	private void paintIntro(Graphics graphics) {
		enemyWins[enemyIndex].update();
		drawBackground(graphics);
		drawEnemy(graphics);
		drawPlayer(graphics);
		drawHud(graphics);
		if (frameTimer == 200) {
			enemyWins[enemyIndex].setAction((byte) 4);
		} else if (frameTimer == 180) {
			enemyWins[enemyIndex].setAction((byte) 5);
		} else if (frameTimer == 160) {
			enemyWins[enemyIndex].setAction((byte) 16);
			frameTimer = 120;
		}
		// From 90 the player rises 15 pixels per paint and is clamped at its baseline, e.g. 263,
		// 248 ... down to 150 for offset 40.
		if (frameTimer <= 90) {
			int offset = (stepFour.fighterHeights[playerWins[playerIndex].charIndex]
					+ stepFour.fighterHeights[enemyWins[enemyIndex].charIndex]
					- stepFour.headOffsets[enemyWins[enemyIndex].charIndex]) / 2;
			playerY -= 15;
			if (playerY <= 130 + offset) {
				playerY = 130 + offset;
			}
		}
		frameTimer -= 2;
		// "Round 1" (stage mode) or "Ready" shows from 58, with the jump from 58 to 30 and a
		// sound, and "fight" shows at 11 and below. Below -5 the round state begins.
		if (frameTimer <= 60) {
			if (frameTimer <= 11) {
				parent.drawString(graphics, 0, "fight", center_x, textY, 17, 1);
				if (frameTimer < -5) {
					state = 41;
				}
			} else if (frameTimer > 0) {
				graphics.setClip(0, 0, w, h);
				if (frameTimer % 80 > 2 && frameTimer > 11 && frameTimer <= 60) {
					if (parent.mode == 0) {
						parent.drawString(graphics, 0, "Round", center_x, textY, 17, 1);
						parent.drawImageFrame(graphics, hudImages[10], 1, 25, center_x - 10, textY + 30);
					} else {
						parent.drawString(graphics, 0, "Ready", center_x, textY, 17, 1);
					}
					if (frameTimer == 58) {
						frameTimer = 30;
						if (BoxingCanvas.soundOn) {
							parent.sound.load(7);
							parent.sound.play(1);
						}
					}
				}
			}
		}
		parent.drawSoftKey(graphics, "Menu", 1);
	}

	/**
	 * Key 7 opens the menu with the first entry selected by leaving command -4 for the canvas.
	 */
	private void introKey(int key) {
		switch (key) {
		case 7:
			parent.selection = 0;
			BoxingCanvas.pendingCommand = -4;
			break;
		default:
			break;
		}
	}

	private void enterIdle() {
	}

	private void idleKey(int key) {
	}

	private void paintIdle(Graphics graphics) {
	}

	/** Rock-paper-scissors mode: roll, compare hands, then strike */
	private void updateRps() {
		// Per-frame logic of rock-paper-scissors mode (state 49). It runs instead of updateRound,
		// so it keeps its own life checks and clock.
		switch (rpsStep) {
		case 0:
			// Step 0 waits for rpsKey and keeps the sprites animating.
			frameTimer = 0;
			itemClash = false;
			playerSprites[playerIndex].nextFrame();
			enemySprites[enemyIndex].nextFrame();
			break;
		case 1:
			frameTimer++;
			// Step 1 cycles the hands for 20 ticks; step 2 then resumes at 25.
			if (frameTimer == 20) {
				rpsStep = 2;
				frameTimer = 25;
			}
			break;
		case 2:
			frameTimer++;
			// Each tick up to 40 adds 20 to frameDelay, slowing the cycling. drawRpsHands fixes
			// both hands on tick 40, and the delay returns to 70.
			if (frameTimer <= 40) {
				parent.frameDelay += 20;
			}
			if (frameTimer == 40) {
				parent.frameDelay = 70;
				break;
			}
			// The hands are compared ten ticks later, and equal hands restart at step 0. Hand 0
			// loses to 1, 1 loses to 2, 2 loses to 0, and 3 beats every other hand.
			if (frameTimer == 50) {
				rpsStep = 3;
				frameTimer = 0;
				parent.frameDelay = 70;
				if (playerHand == enemyHand) {
					rpsStep = 0;
					break;
				}
				playerAttacks = true;
				switch (playerHand) {
				case 0:
					if (enemyHand != 1 && enemyHand != 3) {
						break;
					}
					playerAttacks = false;
					break;
				case 1:
					if (enemyHand != 2 && enemyHand != 3) {
						break;
					}
					playerAttacks = false;
					break;
				case 2:
					if (enemyHand != 0 && enemyHand != 3) {
						break;
					}
					playerAttacks = false;
					break;
				case 3:
					if (enemyHand != 3) {
						playerAttacks = true;
						break;
					}
					rpsStep = 0;
					break;
				default:
					break;
				}
				// itemClash is set when exactly one hand is 3, since two 3s sum to 6 and were
				// already a tie. The winner then uses its item instead of a punch 4 or 5 picked at
				// even odds; itemDelay is zeroed first so it cannot hold back useItem.
				if ((playerHand == 3 || enemyHand == 3) && playerHand + enemyHand != 6) {
					itemClash = true;
				}
				if (rpsStep == 3) {
					playerWins[0].itemDelay = 0;
					enemyWins[0].itemDelay = 0;
					int roll = BoxingCanvas.randomInt(100);
					if (playerAttacks) {
						if (itemClash) {
							useItem(true);
						} else if (roll > 50) {
							playerWins[0].setAction((byte) 4);
						} else {
							playerWins[0].setAction((byte) 5);
						}
					} else if (itemClash) {
						useItem(false);
					} else if (roll > 50) {
						enemyWins[0].setAction((byte) 4);
					} else {
						enemyWins[0].setAction((byte) 5);
					}
					frameTimer = 0;
				}
			}
			break;
		case 3:
			// Step 3 waits for the winner's hit frame and takes 25 life from slot 0 of the other
			// side, with knockback only when itemClash is not set.
			if (playerAttacks) {
				if (playerSprites[playerIndex].frameTick == stepFour.playerHitFrame[playerWins[playerIndex].charIndex]) {
					rpsStep = 4;
					enemyWins[0].life -= 25;
					if (BoxingCanvas.soundOn) {
						parent.sound.load(3);
						parent.sound.play(1);
					}
					if (!itemClash) {
						if (playerWins[playerIndex].stateId == 4) {
							enemyWins[enemyIndex].setAction((byte) 7);
							knockRight = true;
							break;
						}
						knockRight = false;
						enemyWins[enemyIndex].setAction((byte) 6);
					}
				}
				break;
			}
			if (enemySprites[enemyIndex].frameTick == stepFour.enemyHitFrame[enemyWins[enemyIndex].charIndex]) {
				rpsStep = 4;
				playerWins[0].life -= 25;
				if (BoxingCanvas.soundOn) {
					parent.sound.load(5);
					parent.sound.play(1);
				}
				if (!itemClash) {
					if (enemyWins[enemyIndex].stateId == 4) {
						playerWins[playerIndex].setAction((byte) 7);
						knockRight = true;
						break;
					}
					knockRight = false;
					playerWins[enemyIndex].setAction((byte) 6);
				}
			}
			break;
		case 4:
			// Step 4 waits until both slot-0 fighters are back in state 0; a new throw can then
			// begin.
			frameTimer++;
			if (playerWins[0].stateId == 0 && enemyWins[0].stateId == 0) {
				rpsStep = 0;
			}
			break;
		default:
			break;
		}
		// Zero life ends the match at once. On a time-up the side with less life loses, and the
		// player wins ties.
		if (playerWins[0].life < 1) {
			playerDown = true;
			resultType = 1;
			state = 55;
		} else if (enemyWins[0].life < 1) {
			playerDown = false;
			resultType = 1;
			state = 55;
		}
		if (frameTimer > 60000) {
			frameTimer = 0;
		}
		if (frameTimer % 2 == 0) {
			roundTime--;
		}
		if (roundTime < 1) {
			if (playerWins[0].life < enemyWins[enemyIndex].life) {
				playerDown = true;
			} else {
				playerDown = false;
			}
			resultType = 1;
			state = 55;
		}
	}

	/**
	 * Also updates both fighters on each paint, since this mode runs no updateRound.
	 */
	public void paintRps(Graphics graphics) {
		drawBackground(graphics);
		drawEnemyHazard(graphics);
		drawEnemy(graphics);
		if (enemyWins[enemyIndex].itemEffectTimer > 0) {
			drawItemEffect(graphics, false);
		}
		drawPlayerHazard(graphics);
		drawPlayer(graphics);
		if (playerWins[playerIndex].itemEffectTimer > 0) {
			drawItemEffect(graphics, true);
		}
		enemyWins[0].update();
		playerWins[0].update();
		drawHud(graphics);
		parent.drawSoftKey(graphics, "Menu", 1);
		drawRpsHands(graphics);
	}

	/**
	 * Draws both hand panels and picks the hands. While cycling up to tick 40, each paint steps
	 * both hands through 0 to 3; on tick 40 they are drawn at random.
	 */
	private void drawRpsHands(Graphics graphics) {
		drawClipped(graphics, battleImages[19], 0, 41, 3, 145);
		drawClipped(graphics, battleImages[19], 1, 41, 130, 46);
		int playerHandX = 10;
		int playerHandY = 153;
		if ((rpsStep == 1 || rpsStep == 2) && frameTimer <= 40) {
			if (frameTimer == 40) {
				// Hands are fixed on the 40th update. A hand 3 is kept on 35 of 100 rolls, else
				// rerolled with randomInt(3).
				playerHand = (byte) BoxingCanvas.randomInt(4);
				if (playerHand == 3 && BoxingCanvas.randomInt(100) < 35) {
					playerHand = 3;
				} else if (playerHand == 3) {
					playerHand = (byte) BoxingCanvas.randomInt(3);
				}
				enemyHand = (byte) BoxingCanvas.randomInt(4);
				if (enemyHand == 3) {
					if (BoxingCanvas.randomInt(100) < 35) {
						enemyHand = 3;
					} else {
						enemyHand = (byte) BoxingCanvas.randomInt(3);
					}
				}
			} else {
				playerHand = (byte) (++playerHand % 4);
				enemyHand = (byte) (++enemyHand % 4);
			}
		}
		// From tick 40 an item hand shows the fighter's item icon. On tick 40 itself the item is
		// set to the character's index, so each character brings its own item.
		if (frameTimer >= 40) {
			graphics.setClip(0, 0, w, h);
			if (playerHand == 3) {
				if (frameTimer == 40) {
					playerWins[playerIndex].item = playerWins[playerIndex].charIndex;
				}
				itemIcons.drawFrame(playerWins[playerIndex].item, graphics, 30, 33, 17);
			}
			if (enemyHand == 3) {
				if (frameTimer == 40) {
					enemyWins[enemyIndex].item = enemyWins[enemyIndex].charIndex;
				}
				itemIcons.drawFrame(enemyWins[enemyIndex].item, graphics, w - 30, 33, 17);
			}
		}
		if (playerHand == 0) {
			drawClipped(graphics, battleImages[20], 0, 26, playerHandX, playerHandY);
		} else if (playerHand == 1) {
			drawClipped(graphics, battleImages[20], 1, 26, playerHandX, playerHandY);
		} else if (playerHand == 2) {
			drawClipped(graphics, battleImages[20], 2, 26, playerHandX, playerHandY);
		} else if (playerHand == 3) {
			drawClipped(graphics, battleImages[20], 3, 26, playerHandX, playerHandY);
		}
		// && binds tighter than ||, so the shuffle dots show through all of step 1 and through
		// step 2 up to tick 40, each dot a random frame of image 21.
		if (rpsStep == 1 || rpsStep == 2 && frameTimer <= 40) {
			int i = 0;
			int dx = 0;
			while (i < 3) {
				int dot = BoxingCanvas.randomInt(3);
				drawClipped(graphics, battleImages[21], dot, 7, 11 + dx, playerHandY + 26);
				i++;
				dx += 9;
			}
		}
		int enemyHandX = 137;
		int enemyHandY = 54;
		if (enemyHand == 0) {
			drawClipped(graphics, battleImages[20], 0, 26, enemyHandX, enemyHandY);
		} else if (enemyHand == 1) {
			drawClipped(graphics, battleImages[20], 1, 26, enemyHandX, enemyHandY);
		} else if (enemyHand == 2) {
			drawClipped(graphics, battleImages[20], 2, 26, enemyHandX, enemyHandY);
		} else if (enemyHand == 3) {
			drawClipped(graphics, battleImages[20], 3, 26, enemyHandX, enemyHandY);
		}
		if (rpsStep == 1 || rpsStep == 2 && frameTimer <= 40) {
			int i = 0;
			int dx = 0;
			while (i < 3) {
				int dot = BoxingCanvas.randomInt(3);
				drawClipped(graphics, battleImages[21], dot, 7, 139 + dx, enemyHandY + 26);
				i++;
				dx += 9;
			}
		}
	}

	/**
	 * Entry action of state 51. It decides the winner by current life, ties going to the enemy,
	 * and starts the matching win-sprite animation, plus coloured particles (mode 2) on a win.
	 * parent.lives = -11 starts paintResult's progress count and keeps keys and sprite frames
	 * blocked until it ends.
	 */
	private void finishBattle() {
		if (playerWins[playerIndex].life > enemyWins[enemyIndex].life) {
			playerWon = true;
			winSprites[playerIndex].play(17, true);
			if (BoxingCanvas.soundOn) {
			}
			particleMode = 2;
			random();
		} else {
			playerWon = false;
			if (playerWins[playerIndex].charIndex == 7) {
				winSprites[playerIndex].play(6, true);
			} else {
				winSprites[playerIndex].play(20, true);
			}
			if (BoxingCanvas.soundOn) {
			}
		}
		if (parent.mode == 0 && playerWins[playerIndex].life > 0) {
		}
		parent.lives = -11;
	}

	/**
	 * While parent.lives is -11 or more, each paint draws progress and adds one. After 11 paints
	 * it reaches 0 and is set to -22, which is below the -11 that resultKey needs.
	 */
	private void paintResult(Graphics graphics) {
		drawBackground(graphics);
		graphics.setClip(0, 0, w, h);
		winSprites[playerIndex].nextFrame();
		winSprites[playerIndex].draw(graphics, center_x, 150);
		if (particleMode == 2) {
			drawParticles(graphics);
		}
		parent.drawSoftKey(graphics, "Select", 1);
		if (parent.lives >= -11) {
			parent.drawProgress(graphics);
			parent.lives++;
			if (parent.lives >= 0) {
				parent.lives = -22;
			}
		}
	}

	/**
	 * Draws the win animation and particles without HUD or soft key.
	 */
	void paintWinner(Graphics graphics) {
		drawBackground(graphics);
		graphics.setClip(0, 0, w, h);
		winSprites[playerIndex].nextFrame();
		winSprites[playerIndex].draw(graphics, center_x, 150);
		if (particleMode == 2) {
			drawParticles(graphics);
		}
	}

	/**
	 * Entry action of state 59. It frees knockout images 7 and 8, resets the sequencer for the
	 * player's even id (charIndex * 2) and builds both win sprites on it. parent.lives = 12 sets a
	 * minimum of 12 ticks before the result shows, even when loading is faster.
	 */
	private void startWinLoading() {
		parent.frameDelay = 70;
		parent.loadStep = 0;
		battleImages[7] = null;
		battleImages[8] = null;
		short[] ids = { 0 };
		ids[0] = (short) (playerWins[playerIndex].charIndex * 2);
		midi.reset();
		midi.prepare(1, ids);
		parent.loadTotal = midi.getLoadSteps();
		for (int i = 0; i < winSprites.length; i++) {
			winSprites[i] = new AnimatedSprite((short) (playerWins[playerIndex].charIndex * 2));
		}
		parent.lives = 12;
	}

	/**
	 * Loads one sequencer part per tick, then finishes loading and binds the sprites. The
	 * countdown in parent.lives waits at 1 while parts remain, so state 51 starts only once both
	 * the 12 ticks and the loading are done.
	 */
	private void updateWinLoading() {
		if (parent.loadStep < parent.loadTotal) {
			midi.loadPart(parent.loadStep);
			parent.loadStep++;
		} else {
			midi.finishLoading();
			winSprites[0].bind(midi);
			winSprites[1].bind(midi);
		}
		if (parent.lives > 0) {
			parent.lives--;
			if (parent.lives == 0) {
				if (parent.loadStep < parent.loadTotal) {
					parent.lives++;
				} else {
					state = 51;
				}
			}
		}
	}

	private void paintWinLoading(Graphics graphics) {
		parent.drawProgress(graphics);
	}

	/** Team mode: the knocked out fighter leaves and the next one comes in */
	private void startTag() {
		// Entry action of state 54. It rebuilds slideSteps, moves the fallen side's index to its
		// other slot (wrapping 1 to 0) and keeps the fallen slot in tagOutIndex. The leaving
		// fighter takes action 15. The arriving sprite plays 21, or 4 when the leaver was in
		// struck state 6, which also reverses the slide.
		tagStep = 0;
		slideSteps = null;
		slideSteps = new int[] { 5, 12, 18, 24, 28, 39, 49, 59, 69, 85, 105, 125, 145 };
		if (playerWins[playerIndex].life < 1) {
			tagPlayerSide = true;
			tagOutIndex = playerIndex;
			playerIndex++;
			if (playerIndex >= playerWins.length) {
				playerIndex = 0;
			}
		} else if (enemyWins[enemyIndex].life < 1) {
			tagPlayerSide = false;
			tagOutIndex = enemyIndex;
			enemyIndex++;
			if (enemyIndex >= playerWins.length) {
				enemyIndex = 0;
			}
		}
		byte index;
		Fighter[] side;
		if (tagPlayerSide) {
			index = playerIndex;
			side = playerWins;
		} else {
			index = enemyIndex;
			side = enemyWins;
		}
		side[index].itemDelay = 0;
		if (side[tagOutIndex].stateId != 6) {
			tagForward = true;
			side[tagOutIndex].setAction((byte) 15);
			side[index].sprite.play(21, true);
		} else {
			tagForward = false;
			side[tagOutIndex].setAction((byte) 15);
			side[index].sprite.play(4, true);
		}
	}

	/**
	 * When the slide reaches its middle (tagStep 13) the sequencer reloads data for the new pair;
	 * both sprites are bound again every tick so they pick up the reload.
	 */
	private void updateTag() {
		int length = slideSteps.length;
		if (tagStep == length) {
			log(new StringBuffer().append("id0=").append(playerIndex * 2).append(" id1=")
					.append(enemyIndex * 2 + 1).toString());
			midi.reload(playerIndex * 2, enemyIndex * 2 + 1);
		}
		playerSprites[playerIndex].bind(midi);
		enemySprites[enemyIndex].bind(midi);
	}

	/**
	 * Paints the tag slide and advances tagStep. Steps 0 to 12 move the leaving fighter out by
	 * slideSteps, step 13 draws neither, and steps 14 to 25 bring the new one in with the offsets
	 * reversed: step 14 uses index 11 (125 pixels) and step 25 index 0 (5 pixels). At 26 the round
	 * resumes with the new fighter idle, and activeState is set directly so no entry action runs.
	 */
	private void paintTag(Graphics graphics) {
		drawBackground(graphics);
		int length = slideSteps.length;
		int direction = 1;
		if (!tagForward) {
			direction = -1;
		}
		if (tagPlayerSide) {
			enemySprites[enemyIndex].draw(graphics, center_x, enemyY);
			if (tagStep < length) {
				playerSprites[tagOutIndex].draw(graphics, center_x - slideSteps[tagStep] * direction, playerY);
			} else if (tagStep > length) {
				playerSprites[playerIndex].draw(graphics,
						center_x - slideSteps[length - 1 - (tagStep - length)] * direction, playerY);
			}
		} else {
			if (tagStep < length) {
				enemySprites[tagOutIndex].draw(graphics, center_x - slideSteps[tagStep] * direction, enemyY);
			} else if (tagStep > length) {
				enemySprites[enemyIndex].draw(graphics,
						center_x - slideSteps[length - 1 - (tagStep - length)] * direction, enemyY);
			}
			playerSprites[playerIndex].draw(graphics, center_x, playerY);
		}
		tagStep++;
		if (tagStep >= length * 2) {
			activeState = 41;
			state = 41;
			if (tagPlayerSide) {
				playerWins[playerIndex].setAction((byte) 0);
			} else {
				enemyWins[enemyIndex].setAction((byte) 0);
			}
		}
		if (particleMode == 1) {
			drawParticles(graphics);
		}
		drawHud(graphics);
		parent.drawSoftKey(graphics, "Menu", 1);
	}

	private void paintKnockout(Graphics graphics) {
		applyShake(graphics);
		// The struck fighter slides (88 + 50) / 20 = 6 pixels per frameTimer tick. For resultType
		// 0 it is the fury target; for resultType 1 the player moves when its life is not above
		// the enemy's. A time-up draws both still.
		int speed = (center_x + 50) / 20;
		if (resultType == 0) {
			graphics.setClip(0, 0, w, h);
			graphics.setColor(0);
			graphics.fillRect(0, 0, w, h);
		} else {
			drawBackground(graphics);
			drawHud(graphics);
		}
		if (resultType == 0) {
			if (knockRight) {
				drawSpeedLines(graphics, true);
				if (playerFuryTurn) {
					enemySprites[enemyIndex].draw(graphics, center_x + frameTimer * speed, enemyY);
					playerSprites[playerIndex].draw(graphics, center_x, playerY);
				} else {
					enemySprites[enemyIndex].draw(graphics, center_x, enemyY);
					playerSprites[playerIndex].draw(graphics, center_x + frameTimer * speed, playerY);
				}
			} else {
				drawSpeedLines(graphics, false);
				if (playerFuryTurn) {
					enemySprites[enemyIndex].draw(graphics, center_x - frameTimer * speed, enemyY);
					playerSprites[playerIndex].draw(graphics, center_x, playerY);
				} else {
					enemySprites[enemyIndex].draw(graphics, center_x, enemyY);
					playerSprites[playerIndex].draw(graphics, center_x - frameTimer * speed, playerY);
				}
			}
		} else if (resultType == 1 && timeUps == 0) {
			if (knockRight) {
				drawSpeedLines(graphics, true);
				if (enemyWins[enemyIndex].life >= playerWins[playerIndex].life) {
					enemySprites[enemyIndex].draw(graphics, center_x, enemyY);
					playerSprites[playerIndex].draw(graphics, center_x + frameTimer * speed, playerY);
				} else {
					enemySprites[enemyIndex].draw(graphics, center_x + frameTimer * speed, enemyY);
					playerSprites[playerIndex].draw(graphics, center_x, playerY);
				}
			} else {
				drawSpeedLines(graphics, false);
				if (enemyWins[enemyIndex].life >= playerWins[playerIndex].life) {
					enemySprites[enemyIndex].draw(graphics, center_x, enemyY);
					playerSprites[playerIndex].draw(graphics, center_x - frameTimer * speed, playerY);
				} else {
					enemySprites[enemyIndex].draw(graphics, center_x - frameTimer * speed, enemyY);
					playerSprites[playerIndex].draw(graphics, center_x, playerY);
				}
			}
		} else {
			enemySprites[enemyIndex].draw(graphics, center_x, enemyY);
			playerSprites[playerIndex].draw(graphics, center_x, playerY);
		}
		// The banner appears after tick 6 and only when the mode's end-of-match test holds, the
		// same test updateKnockout uses, plus a time-up. It is image 7 when the player has more
		// life, image 8 otherwise, or the time-up banner.
		if ((resultType == 1 || resultType == 0) && frameTimer > 6
				&& (parent.mode == 2 && (enemyTagging && enemyWins[enemyIndex].life < 1
						|| playerTagging && playerWins[playerIndex].life < 1 || roundTime < 1)
						|| parent.mode == 0 && (enemyRound && enemyWins[enemyIndex].life < 1
								|| playerWins[playerIndex].life < 1 && playerRound2 || roundTime < 1)
						|| (parent.mode == 1 || parent.mode == 3) && (enemyWins[enemyIndex].life < 1
								|| playerWins[playerIndex].life < 1 || roundTime < 1))) {
			Image image = battleImages[7];
			if (timeUps == 0) {
				if (playerWins[playerIndex].life > enemyWins[enemyIndex].life) {
					image = battleImages[7];
				} else {
					image = battleImages[8];
				}
			} else if (timeUps >= 1) {
				image = hudImages[12];
			}
			if (image == null) {
				return;
			}
			int imageWidth = 46;
			int imageHeight = 47;
			if (timeUps >= 1) {
				imageHeight = 50;
				imageWidth = 60;
			}
			int top = center_y - imageHeight / 2;
			int left = center_x - imageWidth / 2;
			int lowerLeft = center_x - 44;
			// Ticks 7 and 8 reveal the top 21 rows in thirds of the width, 15 then 30 pixels.
			// Ticks 9 to 14 show the full top and open the rest from center_x - 44 by 14 pixels a
			// tick, 0 to 70. From tick 15 the whole banner is drawn.
			if (frameTimer < 15) {
				int reveal = frameTimer - 6;
				if (reveal < 3) {
					graphics.setClip(left, top, imageWidth / 3 * reveal, 21);
					graphics.drawImage(image, center_x, top, 17);
				} else {
					int lowerReveal = frameTimer - 6 - 3;
					graphics.setClip(left, top, imageWidth, 21);
					graphics.drawImage(image, center_x, top, 17);
					graphics.setClip(lowerLeft, top, 14 * lowerReveal, imageHeight);
					graphics.drawImage(image, center_x, top, 17);
				}
			} else {
				graphics.setClip(0, 0, w, h);
				graphics.drawImage(image, center_x, top, 17);
			}
		}
	}

	/**
	 * Entry action of state 55: restarts the knockout timeline and lays out 11 speed lines as x, y
	 * and length.
	 */
	private void startKnockout() {
		frameTimer = 0;
		parent.frameDelay = 70;
		budding = null;
		budding = new int[][] { { 104, 7, 80 }, { 31, 19, 89 }, { 54, 43, 150 }, { 0, 51, 25 }, { 142, 54, 53 },
				{ 6, 69, 106 }, { 0, 86, 65 }, { 54, 106, 100 }, { 99, 125, 87 }, { 14, 133, 50 },
				{ 43, 150, 120 } };
	}

	/**
	 * Advances the knockout. resultType 0 returns to the round after 21 ticks. For resultType 1,
	 * tick 20 decides whether the match is over (win loading, state 59) or the round goes on.
	 */
	private void updateKnockout() {
		frameTimer++;
		if (resultType == 0) {
			if (frameTimer > 20) {
				state = 41;
				activeState = 41;
			}
		} else if (resultType == 1) {
			if (timeUps == 0) {
				// In team mode the match ends when a side that has tagged falls again, or on time.
				if (parent.mode == 2) {
					if (frameTimer == 20) {
						if (enemyTagging && enemyWins[enemyIndex].life < 1
								|| playerTagging && playerWins[playerIndex].life < 1 || roundTime < 1) {
							state = 59;
						} else {
							state = 41;
							activeState = 41;
						}
					}
				} else if (parent.mode == 0) {
					// In stage mode the match ends when a side falls after already getting up
					// once.
					if (frameTimer == 20) {
						if (enemyRound && enemyWins[enemyIndex].life < 1
								|| playerWins[playerIndex].life < 1 && playerRound2) {
							state = 59;
						} else {
							state = 41;
							activeState = 41;
						}
					}
				} else if (frameTimer == 20) {
					state = 59;
				}
			} else if (timeUps >= 1) {
				if (parent.mode == 0) {
					// After a stage-mode time-up the side with less life goes down, the enemy on
					// ties: to the knockdown state when its lives are 0, otherwise to zero life
					// and a plain knockout. In that second case state stays 55, so enterState
					// would skip startKnockout, and frameTimer is reset here by hand.
					if (frameTimer == 20) {
						if (enemyWins[enemyIndex].life >= playerWins[playerIndex].life) {
							if (playerWins[playerIndex].lives == 0) {
								enemyWins[enemyIndex].setAction((byte) 0);
								enemyWins[enemyIndex].update();
								playerWins[playerIndex].setAction((byte) 0);
								playerWins[playerIndex].update();
								playerWins[playerIndex].setAction((byte) 9);
								playerRevive = true;
								playerWins[playerIndex].life = 0;
								reviveTimer = 0;
								state = 50;
							} else {
								frameTimer = 0;
								playerWins[playerIndex].life = 0;
								timeUps = 0;
								resultType = 1;
								state = 55;
							}
						} else if (enemyWins[enemyIndex].lives == 0) {
							enemyWins[enemyIndex].setAction((byte) 0);
							enemyWins[enemyIndex].update();
							playerWins[playerIndex].setAction((byte) 0);
							playerWins[playerIndex].update();
							enemyWins[enemyIndex].setAction((byte) 9);
							playerRevive = false;
							enemyWins[enemyIndex].life = 0;
							state = 50;
							enemyRevive = true;
						} else {
							frameTimer = 0;
							timeUps = 0;
							enemyWins[enemyIndex].life = 0;
							resultType = 1;
							state = 55;
							activeState = 55;
						}
						// The time-up is over once decided, so a later knockout is a plain one.
						timeUps = 0;
						roundTime = 1188;
					}
				} else if (frameTimer == 20) {
					frameTimer = 0;
					timeUps = 0;
					resultType = 1;
					state = 55;
					activeState = 55;
				}
			}
		}
	}

	private void drawSpeedLines(Graphics graphics, boolean toRight) {
		graphics.setClip(0, 0, w, h);
		graphics.setColor(16777215);
		if (toRight) {
			int length = budding.length;
			for (int i = 0; i < length; i++) {
				budding[i][0] += 15;
				if (budding[i][0] > w) {
					budding[i][0] = -budding[i][2];
				}
				graphics.fillRect(budding[i][0], budding[i][1], budding[i][2], 1);
			}
		} else {
			int length = budding.length;
			for (int i = 0; i < length; i++) {
				budding[i][0] -= 15;
				if (budding[i][0] + budding[i][2] < 0) {
					budding[i][0] = w;
				}
				graphics.fillRect(budding[i][0], budding[i][1], budding[i][2], 1);
			}
		}
	}

	/**
	 * Entry action of state 56: restarts the tick count and rewinds the item animation.
	 */
	private void startItemAnim() {
		frameTimer = 0;
		itemAnim.frame = 0;
	}

	/**
	 * Paints item 7 on black. When the player was hit by it, the animation is placed from enemyY
	 * and drawn over both fighters; otherwise it is placed from playerY and drawn under the
	 * player.
	 */
	public void paintItem(Graphics graphics) {
		applyShake(graphics);
		graphics.setClip(0, 0, w, h);
		graphics.setColor(0);
		graphics.fillRect(0, 0, w, h);
		drawEnemy(graphics);
		if (playerWins[playerIndex].itemHitBy == 7) {
			drawPlayer(graphics);
			graphics.setClip(0, 0, w, h);
			itemAnim.drawAnim(graphics, center_x, -(h - enemyY), 17);
		} else {
			graphics.setClip(0, 0, w, h);
			itemAnim.drawAnim(graphics, center_x, -(h - playerY), 17);
			drawPlayer(graphics);
		}
		itemAnim.advance();
		parent.drawSoftKey(graphics, "Menu", 1);
	}

	/**
	 * After 11 ticks it returns to rock-paper-scissors if the item came from a clash, otherwise to
	 * the round, with activeState set directly. Whichever fighter has an active effect timer plays
	 * action 10 and shakes.
	 */
	private void updateItemAnim() {
		frameTimer++;
		if (frameTimer > 60000) {
			frameTimer = 0;
		}
		if (frameTimer > 10) {
			if (itemClash) {
				state = 49;
				activeState = 49;
			} else {
				state = 41;
				activeState = 41;
			}
			if (playerWins[playerIndex].itemEffectTimer > 0) {
				playerWins[playerIndex].setAction((byte) 10);
				playerSprites[playerIndex].startShake(true, true, 3, 3);
			} else {
				enemyWins[enemyIndex].setAction((byte) 10);
				enemySprites[enemyIndex].startShake(true, true, 3, 3);
			}
		}
	}

	/**
	 * Draws the clock and both life bars. Outside mode 3 it adds fury gauges and held items, and
	 * in team mode the bench faces. seconds is roundTime / 12, so 1188 shows 99, and a negative
	 * clock shows 0.
	 */
	private void drawHud(Graphics graphics) {
		graphics.setClip(0, 0, w, h);
		graphics.drawImage(battleImages[6], center_x, timerY, 17);
		int seconds = roundTime / 12;
		BoxingCanvas.textBuffer.delete(0, BoxingCanvas.textBuffer.length());
		BoxingCanvas.textBuffer.append(seconds);
		if (seconds >= 0) {
			drawString(graphics, 16711680, BoxingCanvas.textBuffer.toString(), center_x, timerTextY + 1, 17, 0);
		} else {
			drawString(graphics, 0, "0", center_x, timerTextY + 1, 17, 0);
		}
		// The percent is life * 100 / maxLife, e.g. 125 of 250 gives 50; drawLifeBar clamps it to
		// 0..100.
		drawLifeBar(graphics, (byte) (playerWins[playerIndex].life * 100 / playerWins[playerIndex].maxLife), true);
		drawLifeBar(graphics, (byte) (enemyWins[enemyIndex].life * 100 / enemyWins[enemyIndex].maxLife), false);
		if (parent.mode == 3) {
			return;
		}
		drawFuryGauges(graphics);
		graphics.setClip(0, 0, w, h);
		if (playerWins[playerIndex].item > -1) {
			itemIcons.drawFrame(playerWins[playerIndex].item, graphics, 30, 33, 17);
		}
		if (enemyWins[enemyIndex].item > -1) {
			itemIcons.drawFrame(enemyWins[enemyIndex].item, graphics, w - 30, 33, 17);
		}
		if (parent.mode == 2) {
			// The bench face is the other team slot. The mark is a tinted copy of sharedImages[0],
			// built on every paint and drawn only when the bench is slot 0.
			int playerBench = playerIndex + 1;
			if (playerBench > 1) {
				playerBench = 0;
			}
			faces.drawFrame(playerWins[playerBench].charIndex, graphics, 60, 33, 17);
			Image image = tintImage(-2013265920, BoxingCanvas.sharedImages[0]);
			if (playerBench == 0) {
				drawClipped(graphics, image, 3, 14, 53, 36);
			}
			int enemyBench = enemyIndex + 1;
			if (enemyBench > 1) {
				enemyBench = 0;
			}
			faces.drawFrame(enemyWins[enemyBench].charIndex, graphics, w - 60, 33, 17);
			if (enemyBench == 0) {
				drawClipped(graphics, image, 3, 14, w - 60 - 7, 36);
			}
		}
	}

	/** Returns a copy of the image with the given value added to every ARGB pixel */
	public static Image tintImage(int delta, Image image) {
		// Adds delta to each packed ARGB int as one number, so carries can spill from one channel
		// into the next. If getRGB throws, the source stays 0 and every result pixel equals delta.
		// The image is built with alpha processing on.
		int width = image.getWidth();
		int height = image.getHeight();
		int size = width * height;
		int[] source = new int[size];
		int[] result = new int[size];
		try {
			image.getRGB(source, 0, width, 0, 0, width, height);
		} catch (Exception e) {
		}
		for (int i = 0; i < size; i++) {
			result[i] = source[i] + delta;
		}
		return Image.createRGBImage(result, width, height, true);
	}

	/**
	 * Draws the overlay of the item the other side used, timed by the target's itemEffectTimer.
	 * Item 5 slides in by xs[timer]: timer 6 puts it at w - 5 = 171. Item 7 draws nothing here
	 * because paintItem shows it. Other items use ys[timer / 2], so timers 1 and 0 draw nothing,
	 * and the player side uses its own heights for indexes 1 and 2.
	 */
	private void drawItemEffect(Graphics graphics, boolean onPlayer) {
		int[] ys = { 0, 67, 24, 0, 0 };
		int[] xs = { 0, 170, 133, 99, 67, 26, 5, 5, 5, 5 };
		int y = 150;
		Fighter target = playerWins[playerIndex];
		Fighter user = enemyWins[enemyIndex];
		if (onPlayer) {
			ys[2] = 38;
			ys[1] = 118;
		} else {
			target = enemyWins[enemyIndex];
			user = playerWins[playerIndex];
			y = 88;
		}
		graphics.setClip(0, 0, w, h);
		if (target.itemEffectTimer == 0) {
			return;
		}
		if (user.usedItem < itemImages.length && user.usedItem >= 0) {
			switch (user.usedItem) {
			case 5:
				graphics.drawImage(itemImages[user.usedItem], w - xs[target.itemEffectTimer], y, 20);
				break;
			case 7:
				break;
			default:
				if (target.itemEffectTimer / 2 != 0) {
					graphics.drawImage(itemImages[user.usedItem], center_x, ys[target.itemEffectTimer / 2], 17);
				}
				break;
			}
		}
	}

	/**
	 * Draws the player's hazard 50 pixels left or right of centre, anchored at the foot line; the
	 * enemy's hazard uses 60.
	 */
	private void drawPlayerHazard(Graphics graphics) {
		int y = this.playerY;
		graphics.setClip(0, 0, w, h);
		if (cooldown[1] > 0) {
			if (cooldown0[1]) {
				if (cooldown1[1]) {
					graphics.drawImage(itemImages[10], center_x - 50, y, 33);
				} else {
					graphics.drawImage(itemImages[10], center_x + 50, y, 33);
				}
			} else if (cooldown1[1]) {
				graphics.drawImage(battleImages[13], center_x - 50, y, 33);
			} else {
				graphics.drawImage(battleImages[13], center_x + 50, y, 33);
			}
		}
	}

	private void drawEnemyHazard(Graphics graphics) {
		int y = this.enemyY;
		graphics.setClip(0, 0, w, h);
		if (cooldown[0] > 0) {
			if (cooldown0[0]) {
				if (cooldown1[0]) {
					graphics.drawImage(itemImages[10], center_x - 60, y, 33);
				} else {
					graphics.drawImage(itemImages[10], center_x + 60, y, 33);
				}
			} else if (cooldown1[0]) {
				graphics.drawImage(battleImages[14], center_x - 60, y, 33);
			} else {
				graphics.drawImage(battleImages[14], center_x + 60, y, 33);
			}
		}
	}

	/**
	 * Clamps the percent, then draws one 1-pixel cell per 2 percent. For example, 60% gives 30
	 * cells from x 8 for the player, or leftward from w - 8 for the enemy. The bar end carries the
	 * face, or a spark while that side's spark timer runs.
	 */
	private void drawLifeBar(Graphics graphics, byte percent, boolean isPlayer) {
		if (percent > 100) {
			percent = 100;
		}
		if (percent < 0) {
			percent = 0;
		}
		graphics.setClip(0, 0, w, h);
		if (isPlayer) {
			graphics.drawImage(battleImages[0], 5, 11, 20);
			for (int i = 0; i < 51; i++) {
				if (i < 50 * percent / 100) {
					graphics.drawImage(battleImages[1], 8 + i, 14, 20);
				}
			}
			if (playerSparkFrame > -1) {
				drawSpark(graphics, 5 + 50 * percent / 100, 14, playerSparkFrame / 3);
				playerSparkFrame++;
				if (playerSparkFrame > sparkFont.frameCount * 3) {
					playerSparkFrame = -1;
				}
			} else {
				faces.drawFrame(playerWins[playerIndex].charIndex, graphics, 5 + 50 * percent / 100 + 1, 14, 6);
			}
		} else {
			graphics.drawImage(battleImages[0], w - 5, 11, 24);
			int cells = 51;
			for (int i = 0; i < cells; i++) {
				if (i < 50 * percent / 100) {
					graphics.drawImage(battleImages[2], w - 5 - 3 - i, 14, 24);
				}
			}
			if (enemySparkFrame > -1) {
				drawSpark(graphics, w - 5 - 50 * percent / 100, 14, enemySparkFrame / 3);
				enemySparkFrame++;
				if (enemySparkFrame > sparkFont.frameCount * 3) {
					enemySparkFrame = -1;
				}
			} else {
				faces.drawFrame(enemyWins[enemyIndex].charIndex, graphics, w - 5 - 50 * percent / 100 - 1, 14, 10);
			}
		}
	}

	/**
	 * Fury runs up to 60. Below that, a circle clipped to 16 * fury / 60 pixels of width shows the
	 * level (30 fills 8 pixels); at 60 the animated glow and the second badge frame replace it.
	 * furyGlow advances once per call.
	 */
	private void drawFuryGauges(Graphics graphics) {
		graphics.setClip(0, 0, w, h);
		graphics.setColor(16743851);
		furyGlow.advance();
		if (playerWins[playerIndex].furyPower >= 60) {
			furyGlow.drawAnim(graphics, 14, 49, 33);
			furyBadge.drawFrame(1, graphics, 2, 30, 0);
		} else {
			graphics.setClip(6, 33, 16 * playerWins[playerIndex].furyPower / 60, 16);
			graphics.fillArc(6, 34, 15, 15, 0, 360);
			graphics.setClip(0, 0, w, h);
			furyBadge.drawFrame(0, graphics, 6, 33, 0);
		}
		if (enemyWins[enemyIndex].furyPower >= 60) {
			graphics.setClip(0, 0, w, h);
			furyGlow.drawAnim(graphics, furyIconX + 8 + 2, 47, 33);
			furyBadge.drawFrame(1, graphics, furyIconX - 2, 28, 0);
		} else {
			graphics.setClip(0, 0, w, h);
			graphics.setClip(furyIconX, 33, 16 * enemyWins[enemyIndex].furyPower / 60, 16);
			graphics.fillArc(furyIconX, 34, 15, 15, 0, 360);
			graphics.setClip(0, 0, w, h);
			furyBadge.drawFrame(0, graphics, furyIconX, 33, 0);
		}
	}

	/**
	 * Draws the same spark frame at five points around x, y: above, left, right and two below.
	 */
	private void drawSpark(Graphics graphics, int x, int y, int frame) {
		if (sparkFont == null) {
			return;
		}
		int[][] offsets = { { 0, -9 }, { -9, 0 }, { 9, 0 }, { -7, 7 }, { 7, 7 } };
		graphics.setClip(0, 0, w, h);
		for (int i = 0; i < 5; i++) {
			sparkFont.drawFrame(frame, graphics, x + offsets[i][0], y + offsets[i][1], 3);
		}
	}

	/**
	 * Ball state 1 draws image 16; state 3 alternates images 16 and 17 by ballTimer parity.
	 */
	private void drawBall(Graphics graphics) {
		if (battleImages[16] != null && battleImages[17] != null) {
			graphics.setClip(0, 0, w, h);
			switch (ballState) {
			case 1:
				graphics.drawImage(battleImages[16], ball2_x, ball2_y, 3);
				break;
			case 3:
				if (ballTimer % 2 == 0) {
					graphics.drawImage(battleImages[16], ball2_x, ball2_y, 3);
					break;
				}
				graphics.drawImage(battleImages[17], ball2_x, ball2_y, 3);
				break;
			default:
				break;
			}
			return;
		}
	}

	/** Bouncing ball that may appear and hit a fighter standing in its way */
	private void updateBall2() {
		// The enemy's hit zone runs from upperY to lowerY and the player's from lowerY to playerY.
		// For example, enemyY 140, height 60 and head offset 20 give upperY 80 and lowerY 120.
		int upperY = enemyY - stepFour.fighterHeights[enemyWins[enemyIndex].charIndex];
		int lowerY = upperY + stepFour.fighterHeights[enemyWins[enemyIndex].charIndex]
				- stepFour.headOffsets[enemyWins[enemyIndex].charIndex];
		int bottomY = this.playerY;
		switch (ballState) {
		case 0:
			// A ball appears on a roll of 98 out of 100, at a random point in the box with a
			// random heading.
			if (BoxingCanvas.randomInt(100) == 98) {
				ballAngle = BoxingCanvas.randomInt(360);
				ballDx = 5 * parent.sin(ballAngle) / 1000;
				ballDy = 5 * parent.cos(ballAngle) / 1000;
				ball2_x = leftB + BoxingCanvas.randomInt(rightB - leftB);
				ball2_y = topB + BoxingCanvas.randomInt(bottomB - topB);
				ballState = 1;
			}
			break;
		case 1: {
			int oldX = ball2_x;
			int oldY = ball2_y;
			ball2_x += ballDx;
			ball2_y += ballDy;
			// A step that leaves the box is undone, and the heading turns about 180 degrees with
			// up to 15 degrees of jitter either way.
			if (ball2_x < leftB || ball2_x > rightB || ball2_y < topB || ball2_y > bottomB) {
				ball2_x = oldX;
				ball2_y = oldY;
				ballAngle += 180;
				ballAngle += BoxingCanvas.randomInt(30) - 15;
				if (ballAngle >= 360) {
					ballAngle %= 360;
				}
				ballDx = 5 * parent.sin(ballAngle) / 1000;
				ballDy = 5 * parent.cos(ballAngle) / 1000;
			}
			// A ball within 20 pixels of centre and inside an unguarded fighter's zone starts a
			// hit on 20 of 100 rolls.
			if (enemyWins[enemyIndex].guard == 0 && BoxingCanvas.randomInt(100) < 20 && ball2_x > center_x - 20
					&& ball2_x < center_x + 20 && ball2_y > upperY && ball2_y < lowerY) {
				ballTimer = 0;
				ballState = 3;
				break;
			}
			if (playerWins[playerIndex].guard == 0 && BoxingCanvas.randomInt(100) < 20 && ball2_x > center_x - 20
					&& ball2_x < center_x + 20 && ball2_y > lowerY && ball2_y < bottomY) {
				ballTimer = 0;
				ballState = 3;
			}
			break;
		}
		case 3:
			ballTimer++;
			// After 6 ticks the ball hits the fighter whose zone its y lies in, if that fighter is
			// still unguarded, for 35 life and action 6; otherwise it flies on.
			if (ballTimer > 5) {
				int hit = 0;
				if (ball2_y < lowerY) {
					if (enemyWins[enemyIndex].guard == 0) {
						if (BoxingCanvas.soundOn) {
							parent.sound.load(6);
							parent.sound.play(1);
						}
						enemySprites[enemyIndex].startShake(true, true, 3, 3);
						ballTimer = 0;
						enemyWins[enemyIndex].life -= 35;
						enemyWins[enemyIndex].setAction((byte) 6);
						hit = 1;
					}
				} else if (playerWins[playerIndex].guard == 0) {
					if (BoxingCanvas.soundOn) {
						parent.sound.load(6);
						parent.sound.play(1);
					}
					playerSprites[playerIndex].startShake(true, true, 3, 3);
					ballTimer = 0;
					playerWins[playerIndex].life -= 35;
					playerWins[playerIndex].setAction((byte) 6);
					hit = 1;
				}
				if (hit != 0) {
					ballState = 2;
					break;
				}
				ballState = 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the enemy at an offset set by its state. Dodge states 2 and 3 move it by
	 * enemyDodgeOffsets[stance] left or right, and struck states 6 and 7 by 15 pixels, with the
	 * punch effect clipped to the outer side. The knockdown flash frame (flashFrame / 3 for
	 * flashFrame 0 to 11) shows only when lives is below 1.
	 */
	private void drawEnemy(Graphics graphics) {
		graphics.setClip(0, 0, w, h);
		if (enemyWins[enemyIndex].stateId != 2 && enemyWins[enemyIndex].stateId != 3) {
			if (enemyWins[enemyIndex].stateId == 6) {
				enemySprites[enemyIndex].draw(graphics, center_x - 15, enemyY);
			} else if (enemyWins[enemyIndex].stateId == 7) {
				enemySprites[enemyIndex].draw(graphics, center_x + 15, enemyY);
			} else {
				enemySprites[enemyIndex].draw(graphics, center_x, enemyY);
			}
		} else {
			int direction = enemyWins[enemyIndex].stateId == 3 ? 1 : -1;
			enemySprites[enemyIndex].draw(graphics,
					center_x + stepFour.enemyDodgeOffsets[enemyWins[enemyIndex].stance] * direction, enemyY);
		}
		int punchY = enemyY - stepFour.fighterHeights[enemyWins[enemyIndex].charIndex]
				- timingWidths[enemyWins[enemyIndex].charIndex];
		int punchX = 15 + timingXs[enemyWins[enemyIndex].charIndex];
		if (enemyWins[enemyIndex].stateId == 6) {
			graphics.setClip(0, 0, center_x - punchX, h);
			graphics.drawImage(battleImages[11], center_x - punchX, punchY, 17);
		} else if (enemyWins[enemyIndex].stateId == 7) {
			graphics.setClip(center_x + punchX, 0, center_x, h);
			graphics.drawImage(battleImages[11], center_x + punchX, punchY, 17);
		}
		if (enemyWins[enemyIndex].flashFrame >= 0 && enemyWins[enemyIndex].flashFrame < 12
				&& enemyWins[enemyIndex].lives < 1) {
			graphics.setClip(0, 0, w, h);
			flashFont.drawFrame(enemyWins[enemyIndex].flashFrame / 3, graphics, center_x, punchY, 17);
		}
		// The frame advances unless combat is paused by parent.lives, the combo is in its input
		// phase, or an inked enemy with lives below 1 has reached its ink frame.
		if ((enemyWins[enemyIndex].status != 31
				|| enemySprites[enemyIndex].frameTick < stepFour.enemyInkFrame[enemyWins[enemyIndex].charIndex]
				|| enemyWins[enemyIndex].lives >= 1) && (activeState != 48 || comboPhase != 0) && parent.lives < -11) {
			if (enemySprites[enemyIndex].action != 5 && enemySprites[enemyIndex].action == 22) {
			}
			enemySprites[enemyIndex].nextFrame();
		}
	}

	/**
	 * Same layout as drawEnemy, with 10-pixel struck offsets, image 10 and the player tables.
	 */
	private void drawPlayer(Graphics graphics) {
		graphics.setClip(0, 0, w, h);
		if (playerWins[playerIndex].stateId != 2 && playerWins[playerIndex].stateId != 3) {
			if (playerWins[playerIndex].stateId == 6) {
				playerSprites[playerIndex].draw(graphics, center_x - 10, playerY);
			} else if (playerWins[playerIndex].stateId == 7) {
				playerSprites[playerIndex].draw(graphics, center_x + 10, playerY);
			} else {
				playerSprites[playerIndex].draw(graphics, center_x, playerY);
			}
		} else {
			int direction = playerWins[playerIndex].stateId == 3 ? 1 : -1;
			playerSprites[playerIndex].draw(graphics,
					center_x + stepFour.playerDodgeOffsets[playerWins[playerIndex].stance] * direction, playerY);
		}
		int punchY = playerY - stepFour.fighterHeights[playerWins[playerIndex].charIndex]
				- timingWidths[playerWins[playerIndex].charIndex];
		int punchX = 10 + timingYs[playerWins[playerIndex].charIndex];
		if (playerWins[playerIndex].stateId == 6) {
			graphics.setClip(0, 0, center_x - punchX, h);
			graphics.drawImage(battleImages[10], center_x - punchX, punchY, 17);
		} else if (playerWins[playerIndex].stateId == 7) {
			graphics.setClip(center_x + punchX, 0, center_x, h);
			graphics.drawImage(battleImages[10], center_x + punchX, punchY, 17);
		}
		if (playerWins[playerIndex].flashFrame >= 0 && playerWins[playerIndex].flashFrame < 12
				&& playerWins[playerIndex].lives < 1) {
			graphics.setClip(0, 0, w, h);
			flashFont.drawFrame(playerWins[playerIndex].flashFrame / 3, graphics, center_x, punchY, 17);
		}
		if ((playerWins[playerIndex].status != 31
				|| playerSprites[playerIndex].frameTick < stepFour.playerInkFrame[playerWins[playerIndex].charIndex]
				|| playerWins[playerIndex].lives >= 1) && (activeState != 48 || comboPhase != 0)
				&& parent.lives < -11) {
			playerSprites[playerIndex].nextFrame();
		}
	}

	/** Scatters the particles at random positions and colours */
	public void random() {
		// Scatters every particle over the screen in hundredths of a pixel with a random colour,
		// and draws a new drift.
		for (int i = 0; i < particles.length; i++) {
			for (int j = 0; j < particles[i].length; j++) {
				particles[i][j][0] = BoxingCanvas.randomInt(w * 100);
				particles[i][j][1] = BoxingCanvas.randomInt(h * 100);
				particles[i][j][2] = BoxingCanvas.randomInt(16777215);
			}
		}
		particleDrift = BoxingCanvas.randomInt(200);
	}

	/**
	 * Moves each particle left by particleDrift and down by (layer + 1) * 30 + particleFall, e.g.
	 * 130 hundredths or 1.3 pixels for layer 0, then draws it. Mode 1 paints white and mode 2
	 * paints each particle's own colour.
	 */
	private void drawParticles(Graphics graphics) {
		graphics.setClip(0, 0, w, h);
		graphics.setColor(16777215);
		for (int layer = 0; layer < 3; layer++) {
			for (int j = 0; j < particles[layer].length; j++) {
				// A particle below the screen comes back at an x up to twice the width. Over the
				// screen it restarts above the top; past the right edge it restarts at any height,
				// and the leftward drift carries it into view.
				if (particles[layer][j][1] >= h * 100) {
					particles[layer][j][0] = BoxingCanvas.randomInt((w + w) * 100);
					if (particles[layer][j][0] < w * 100) {
						particles[layer][j][1] = -BoxingCanvas.randomInt(h * 100);
					} else {
						particles[layer][j][1] = BoxingCanvas.randomInt(h * 100);
					}
					particles[layer][j][2] = BoxingCanvas.randomInt(16777215);
				} else {
					particles[layer][j][0] -= particleDrift;
					particles[layer][j][1] += (layer + 1) * 30 + particleFall;
					int x = particles[layer][j][0];
					int y = particles[layer][j][1];
					switch (particleMode) {
					case 1:
						graphics.setColor(16777215);
						break;
					case 2:
						graphics.setColor(particles[layer][j][2]);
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
	 * Entry action of the score state 46. It frees the stage images and, after a stage-mode win,
	 * records calcScore plus the profile's stored score through parent.addScore.
	 */
	private void saveScore() {
		releaseBackground();
		if (parent.mode == 0 && playerWon) {
			int total = calcScore() + parent.scores[parent.profile];
			parent.addScore(total);
		}
	}

	/**
	 * Score is factor times the remaining seconds, plus factor times life, plus ten times factor
	 * per fury attack, with factor 10, 15 or 20 by difficulty. For example, difficulty 1, 50
	 * seconds, 100 life and 2 furies give 750 + 1500 + 300 = 2550. Negative life is set to 0 on
	 * the fighter itself.
	 */
	private int calcScore() {
		long seconds = roundTime / 12;
		int factor = 10;
		if (parent.difficulty == 1) {
			factor = 15;
		} else if (parent.difficulty == 2) {
			factor = 20;
		}
		if (seconds < 0L) {
			seconds = 0L;
		}
		if (playerWins[playerIndex].life < 0) {
			playerWins[playerIndex].life = 0;
		}
		return (int) seconds * factor + playerWins[playerIndex].life * factor
				+ playerWins[playerIndex].furyCount * factor * 10;
	}

	/**
	 * Shows each term of calcScore on a panel, labels on the left and values right-aligned, one
	 * interval apart; the last row shows the profile's stored score.
	 */
	private void paintScore(Graphics graphics) {
		long seconds = roundTime / 12;
		int factor = 10;
		if (parent.difficulty == 1) {
			factor = 15;
		} else if (parent.difficulty == 2) {
			factor = 20;
		}
		if (seconds < 0L) {
			seconds = 0L;
		}
		int score = calcScore();
		int leftX = pos_x + textBox_y_padding;
		int rightX = pos_x + textBox_width - textBox_y_padding;
		graphics.setClip(0, 0, w, h);
		frameTimer++;
		if (frameTimer > 60000) {
			frameTimer = 0;
		}
		graphics.drawImage(parent.backgroundImage, 0, 0, 0);
		parent.drawPanel(graphics, pos_x, pos_y, textBox_width, textBox_height);
		if (hudImages[7] != null) {
			drawString(graphics, 16711680, "High Score", center_x, pos_y + 5, 17, 0);
		}
		graphics.setClip(0, 0, w, h);
		int top = pos_y + 10 + 26;
		drawString(graphics, 0, new StringBuffer().append("Time:").append(seconds).append("/99").toString(), leftX,
				top + this.interval * 0, 0, 0);
		drawString(graphics, 0,
				new StringBuffer().append("Life:").append(playerWins[playerIndex].life).append("/250").toString(),
				leftX, top + this.interval * 1, 0, 0);
		drawString(graphics, 0,
				new StringBuffer().append("FuryAttack:").append(playerWins[playerIndex].furyCount).toString(), leftX,
				top + this.interval * 2, 0, 0);
		drawString(graphics, 0, "Score", pos_x + textBox_y_padding, top + this.interval * 4, 0, 0);
		drawString(graphics, 0, "TotalScore", pos_x + textBox_y_padding, top + this.interval * 5, 0, 0);
		String multiplier = new StringBuffer().append("x").append(factor).toString();
		drawString(graphics, 0, new StringBuffer().append("").append((int) seconds).append(multiplier).toString(),
				rightX, top + this.interval * 0, 24, 0);
		drawString(graphics, 0,
				new StringBuffer().append("").append(playerWins[playerIndex].life).append(multiplier).toString(),
				rightX, top + this.interval * 1, 24, 0);
		drawString(graphics, 0, new StringBuffer().append(playerWins[playerIndex].furyCount).append("x")
				.append(factor * 10).toString(), rightX, top + this.interval * 2, 24, 0);
		drawString(graphics, 0, new StringBuffer().append("").append(score).toString(), rightX,
				top + this.interval * 4, 24, 0);
		drawString(graphics, 0, new StringBuffer().append("").append(parent.scores[parent.profile]).toString(),
				rightX, top + this.interval * 5, 24, 0);
		parent.drawSoftKey(graphics, "Select", 1);
	}

	private void paintNameEntry(Graphics graphics) {
		graphics.setClip(0, 0, w, h);
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, w, h);
		graphics.setColor(0);
		graphics.drawString("Score:   37000", center_x, 70, 1);
		graphics.drawString("Pls input your name", center_x, 90, 1);
		graphics.drawString("player", center_x, 110, 1);
	}

	/**
	 * Picks the ending text by unlockedLevel, which unlockNext has already raised.
	 */
	private void paintEnding(Graphics graphics) {
		graphics.setClip(0, 0, w, h);
		graphics.drawImage(parent.backgroundImage, 0, 0, 0);
		parent.drawPanel(graphics, pos_x, pos_y, textBox_width, textBox_height);
		BoxingCanvas.textBox.setSize(156, 150);
		if (parent.unlockedLevel == 1) {
			BoxingCanvas.textBox.setText(Texts.endings[0]);
			BoxingCanvas.textBox.setFont(Font.getFont(64, 0, 8));
		} else if (parent.unlockedLevel == 2) {
			BoxingCanvas.textBox.setText(Texts.endings[1]);
			BoxingCanvas.textBox.setFont(Font.getFont(64, 0, 8));
		} else if (parent.unlockedLevel == 3) {
			BoxingCanvas.textBox.setText(Texts.endings[2]);
			BoxingCanvas.textBox.setFont(Font.getFont(64, 0, 8));
		}
		BoxingCanvas.textBox.drawShadowed(graphics, 10, 30, 16777215, 0);
		parent.drawSoftKey(graphics, "Select", 1);
	}

	/**
	 * Keys 5, 7 and 15 leave the game with command -3.
	 */
	private void endingKey(int key) {
		switch (key) {
		case 5:
		case 7:
		case 15:
			BoxingCanvas.inGame = false;
			BoxingCanvas.pendingCommand = -3;
			break;
		default:
			break;
		}
	}

	/** After the last stage of a difficulty, unlocks the next one */
	private boolean unlockNext() {
		// Runs once the stage counter wraps to 0. Finishing difficulty 0 unlocks level 1 and
		// finishing difficulty 1 unlocks level 2, both with menuTarget 4. Finishing difficulty 2
		// unlocks level 3 and clears saved progress, with menuTarget 1. Replaying an already
		// unlocked level changes only the target.
		if (parent.stage == 0) {
			switch (parent.difficulty) {
			case 0:
				switch (parent.unlockedLevel) {
				case 0:
					parent.menuTarget = 4;
					parent.unlockedLevel = 1;
					parent.savedLevel = 1;
					return true;
				case 1:
					parent.menuTarget = 4;
					return true;
				default:
					break;
				}
				break;
			case 1:
				switch (parent.unlockedLevel) {
				case 1:
					parent.menuTarget = 4;
					parent.unlockedLevel = 2;
					parent.savedLevel = 2;
					return true;
				case 2:
					parent.menuTarget = 4;
					return true;
				default:
					break;
				}
				break;
			case 2:
				switch (parent.unlockedLevel) {
				case 2:
					parent.stage = 0;
					parent.menuTarget = 1;
					parent.saveData = null;
					parent.unlockedLevel = 3;
					parent.savedLevel = 3;
					return true;
				case 3:
					parent.menuTarget = 1;
					parent.stage = 0;
					parent.saveData = null;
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

	/**
	 * Lays the tip out at full height to count its lines (lineInfo[1]), then sizes it to 11 pixels
	 * a line plus 4, with the box 20 pixels taller; e.g. 3 lines give 37 and 57.
	 */
	private void startTip() {
		BoxingCanvas.textBox.setSize(textWidth, h);
		BoxingCanvas.textBox.setText(Texts.tips[tipIndex]);
		int textHeight = 11 * BoxingCanvas.textBox.lineInfo[1] + 4;
		tipBoxHeight = (short) (textHeight + 2 * line_interval);
		BoxingCanvas.textBox.setSize(textWidth, textHeight);
	}

	/**
	 * Key 7 closes the tip. activeState is set directly, so the round or combo resumes without its
	 * entry action.
	 */
	private void tipKey(int key) {
		switch (key) {
		case 7:
			if (tipIndex == 3) {
				state = 48;
				activeState = 48;
				break;
			}
			state = 41;
			activeState = 41;
			break;
		default:
			break;
		}
	}

	/**
	 * The combo tip sits over the black combo view; other tips sit over the full battle scene.
	 */
	private void paintTip(Graphics graphics) {
		if (tipIndex == 3) {
			graphics.setClip(0, 0, w, h);
			graphics.setColor(0);
			graphics.fillRect(0, 0, w, h);
			drawEnemy(graphics);
			drawPlayer(graphics);
			drawHud(graphics);
		} else {
			drawBackground(graphics);
			drawEnemyHazard(graphics);
			drawEnemy(graphics);
			drawPlayerHazard(graphics);
			drawPlayer(graphics);
			if (playerWins[playerIndex].status != 31 && particleMode == 1) {
				drawParticles(graphics);
			}
			drawHud(graphics);
			if (playerWins[playerIndex].status == 31) {
				drawInk(graphics);
			}
		}
		int top = center_y - tipBoxHeight / 2;
		parent.drawPanel(graphics, textBox_x_padding, top, textBox2, tipBoxHeight);
		BoxingCanvas.textBox.draw(graphics, textBox_x_padding + selRectWidth, top + line_interval, 0, 0);
		parent.drawSoftKey(graphics, "Select", 1);
	}

	/**
	 * Entry action of the continue prompt (state 58): defaults the choice to the first entry.
	 */
	private void startContinue() {
		parent.selection = 0;
		BoxingCanvas.textBox.setText("Continue?");
	}

	/**
	 * Acts on the continue prompt; selection 0 is the first entry. Yes in stage mode after a win
	 * advances the stage, wrapping after 6, 7 or 8 stages by difficulty. It then shows the ending
	 * through unlockNext or returns to menu target 3; after a loss it counts a retry and reloads.
	 * No clears stage progress and returns to menu target 1.
	 */
	private void confirmContinue() {
		if (parent.selection == 0) {
			switch (parent.mode) {
			case 0:
				if (playerWon) {
					if (parent.difficulty == 0) {
						parent.stage = (byte) (++parent.stage % 6);
					} else if (parent.difficulty == 1) {
						parent.stage = (byte) (++parent.stage % 7);
					} else if (parent.difficulty == 2) {
						parent.stage = (byte) (++parent.stage % 8);
					}
					if (parent.stage == 0) {
						if (unlockNext()) {
							state = 57;
						} else {
							BoxingCanvas.inGame = false;
							BoxingCanvas.pendingCommand = -3;
						}
					} else {
						parent.menuTarget = 3;
						BoxingCanvas.inGame = false;
						BoxingCanvas.pendingCommand = -3;
					}
					parent.save();
					break;
				}
				retryCount++;
				state = 53;
				break;
			case 1: {
				byte previousEnemy = parent.pendingChoices[0];
				byte previousPlayer = parent.playerChoices[0];
				// Versus mode draws new enemy and player characters, each rerolled until it
				// differs from its last pick, and moves to the next opponent row.
				parent.pendingChoices[0] = (byte) BoxingCanvas.randomInt(7);
				while (previousEnemy == parent.pendingChoices[0]) {
					parent.pendingChoices[0] = (byte) BoxingCanvas.randomInt(7);
				}
				byte newEnemy = parent.pendingChoices[0];
				parent.playerChoices[0] = (byte) BoxingCanvas.randomInt(7);
				while (previousPlayer == parent.playerChoices[0]) {
					parent.playerChoices[0] = (byte) BoxingCanvas.randomInt(7);
				}
				byte newPlayer = parent.playerChoices[0];
				for (; newEnemy == newPlayer && newEnemy == previousEnemy; newEnemy = (byte) BoxingCanvas.randomInt(7)) {
				}
				parent.pendingChoices[0] = newEnemy;
				vsOpponent = (byte) (++vsOpponent % 7);
				state = 53;
				break;
			}
			case 2:
				// Team mode moves to the next round after a win and returns to menu target 2 after
				// a loss.
				if (playerWon) {
					parent.nextRound();
					state = 53;
					break;
				}
				BoxingCanvas.inGame = false;
				parent.menuTarget = 2;
				BoxingCanvas.pendingCommand = -3;
				break;
			case 3: {
				byte previousEnemy = parent.pendingChoices[0];
				byte previousPlayer = parent.playerChoices[0];
				byte originalPlayer = parent.playerChoices[0];
				parent.pendingChoices[0] = (byte) BoxingCanvas.randomInt(7);
				while (previousEnemy == parent.pendingChoices[0]) {
					parent.pendingChoices[0] = (byte) BoxingCanvas.randomInt(7);
				}
				byte newEnemy = parent.pendingChoices[0];
				parent.playerChoices[0] = (byte) BoxingCanvas.randomInt(7);
				while (previousPlayer == parent.playerChoices[0]) {
					parent.playerChoices[0] = (byte) BoxingCanvas.randomInt(7);
				}
				for (; newEnemy == originalPlayer && newEnemy == previousEnemy; newEnemy = (byte) BoxingCanvas
						.randomInt(7)) {
				}
				parent.pendingChoices[0] = newEnemy;
				vsOpponent = (byte) (++vsOpponent % 7);
				state = 53;
				break;
			}
			default:
				BoxingCanvas.inGame = false;
				BoxingCanvas.pendingCommand = -3;
				break;
			}
		} else {
			parent.stage = 0;
			parent.saveData = null;
			parent.save();
			retryCount = 0;
			vsOpponent = 0;
			parent.menuTarget = 1;
			BoxingCanvas.inGame = false;
			BoxingCanvas.pendingCommand = -3;
		}
	}

	/**
	 * Keys 2, 8, 12 and 18 toggle the selection between 0 and 1; keys 5, 7 and 15 confirm it.
	 */
	private void continueKey(int key) {
		switch (key) {
		case 2:
		case 8:
		case 12:
		case 18:
			if (parent.selection == 0) {
				parent.selection = 1;
				break;
			}
			parent.selection = 0;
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
	 * Ignored while parent.lives is -11 or more, and status 33 or action 35 blocks every move.
	 * 2/12 use the item, 4/14 and 6/16 start actions 2 and 3, and 8/18 start action 1. 5/15 punch
	 * with 4 or 5 at even odds when guard is 0, and 10 starts the player's combo only at full fury
	 * from state 0. Key 7 opens the menu.
	 */
	private void battleKey(int key) {
		if (parent.lives >= -11) {
			return;
		}
		switch (key) {
		case 2:
		case 12:
			if (playerWins[playerIndex].status != 33 && playerWins[playerIndex].stateId != 35) {
				useItem(true);
			}
			break;
		case 4:
		case 14:
			if (playerWins[playerIndex].status != 33 && playerWins[playerIndex].stateId != 35) {
				playerWins[playerIndex].setAction((byte) 2);
			}
			break;
		case 5:
		case 15:
			if (playerWins[playerIndex].guard == 0 && playerWins[playerIndex].status != 33
					&& playerWins[playerIndex].stateId != 35) {
				if (BoxingCanvas.randomInt(100) < 50) {
					playerWins[playerIndex].setAction((byte) 4);
					break;
				}
				playerWins[playerIndex].setAction((byte) 5);
			}
			break;
		case 6:
		case 16:
			if (playerWins[playerIndex].status != 33 && playerWins[playerIndex].stateId != 35) {
				playerWins[playerIndex].setAction((byte) 3);
			}
			break;
		case 7:
			parent.selection = 0;
			BoxingCanvas.pendingCommand = -4;
			break;
		case 8:
		case 18:
			if (playerWins[playerIndex].status != 33 && playerWins[playerIndex].stateId != 35) {
				playerWins[playerIndex].setAction((byte) 1);
			}
			break;
		case 10:
			if (playerWins[playerIndex].guard == 0 && playerWins[playerIndex].status != 33
					&& playerWins[playerIndex].stateId != 35 && playerWins[playerIndex].furyPower == 60
					&& playerWins[playerIndex].stateId == 0) {
				playerWins[playerIndex].furyPower = 0;
				playerFuryTurn = true;
				state = 48;
			}
			break;
		default:
			break;
		}
		this.lastKey = key;
	}

	/**
	 * Ignored until paintResult's countdown ends. A stage-mode win goes to the score screen, and a
	 * third loss in a row clears progress and returns to the menu; otherwise the continue prompt
	 * follows.
	 */
	private void resultKey(int key) {
		if (parent.lives >= -11) {
			return;
		}
		switch (key) {
		case 5:
		case 7:
		case 15:
			parent.selection = 0;
			BoxingCanvas.textBox.setText("Continue?");
			switch (parent.mode) {
			case 0:
				if (playerWon) {
					state = 46;
					break;
				}
				if (retryCount == 3) {
					parent.stage = 0;
					parent.saveData = null;
					parent.save();
					retryCount = 0;
					vsOpponent = 0;
					parent.menuTarget = 1;
					BoxingCanvas.inGame = false;
					BoxingCanvas.pendingCommand = -3;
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
	 * After a stage-mode win, confirming here acts as an immediate yes, relying on resultKey
	 * having set selection to 0.
	 */
	private void scoreKey(int key) {
		switch (key) {
		case 5:
		case 7:
		case 15:
			switch (parent.mode) {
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

	private void nameKey(int key) {
		switch (key) {
		default:
			return;
		}
	}

	/**
	 * The fire keys start a throw only from step 0.
	 */
	private void rpsKey(int key) {
		switch (key) {
		case 5:
		case 15:
			switch (rpsStep) {
			case 0:
				rpsStep = 1;
				return;
			default:
				return;
			}
		case 7:
			parent.selection = 0;
			BoxingCanvas.pendingCommand = -4;
			break;
		default:
			break;
		}
	}

	/** Tapping the same fire key while knocked down restores some life */
	private void reviveKey(int key) {
		// Only the player's own knockdown takes taps. The first press of a key records it; each
		// later press of the same key adds 7 life, up to 80% of maxLife (200 of 250). Pressing
		// another key starts over.
		if (playerRevive && !roundIntro) {
			switch (key) {
			case 5:
			case 15:
				if (this.lastKey == key) {
					if (tapCount == 0) {
						tapCount = 1;
						break;
					}
					if (tapCount < 3) {
						tapCount = 1;
						playerWins[playerIndex].life += 7;
						if (playerWins[playerIndex].life > playerWins[playerIndex].maxLife * 80 / 100) {
							playerWins[playerIndex].life = playerWins[playerIndex].maxLife * 80 / 100;
						}
						break;
					}
					tapCount = 1;
					break;
				}
				tapCount = 1;
				this.lastKey = key;
				break;
			default:
				break;
			}
		}
		if (key == 7) {
			parent.selection = 0;
			BoxingCanvas.pendingCommand = -4;
		}
	}

	/**
	 * Runs the entry action of a newly requested state once, then makes that state active;
	 * requesting the active state again does nothing. An entry action may itself request another
	 * state, and the final copy makes that one active without its entry action, as with
	 * startRound's 49 in mode 3. States 41, 49 and 57 have no entry action.
	 */
	public void enterState() {
		if (state == activeState) {
			return;
		}
		switch (state) {
		case 46:
			saveScore();
			break;
		case 48:
			startCombo();
			break;
		case 50:
			reviveTimer = 0;
			break;
		case 51:
			finishBattle();
			break;
		case 52:
			startIntro();
			break;
		case 53:
			initLoading();
			break;
		case 54:
			startTag();
			break;
		case 55:
			startKnockout();
			break;
		case 56:
			startItemAnim();
			break;
		case 58:
			startContinue();
			break;
		case 59:
			startWinLoading();
			break;
		case 60:
			enterIdle();
			break;
		case 61:
			startTip();
			break;
		default:
			break;
		}
		activeState = state;
	}

	/**
	 * Runs the active state's logic. States 46, 47, 51, 52, 57, 58, 60 and 61 have none here; some
	 * of them advance in paint instead.
	 */
	public void update() {
		switch (activeState) {
		case 41:
			updateRound();
			break;
		case 48:
			updateCombo();
			break;
		case 49:
			updateRps();
			break;
		case 50:
			updateRevive();
			break;
		case 53:
			loadStep();
			break;
		case 54:
			updateTag();
			break;
		case 55:
			updateKnockout();
			break;
		case 56:
			updateItemAnim();
			break;
		case 59:
			updateWinLoading();
			break;
		default:
			break;
		}
	}

	/**
	 * Paints the active state. Several painters also advance timers and request states, so paint
	 * and update together drive the intro, knockdown, tag, result and rock-paper-scissors flow.
	 */
	public void paint(Graphics graphics) {
		switch (activeState) {
		case 41:
			paintBattle(graphics);
			break;
		case 46:
			paintScore(graphics);
			break;
		case 47:
			paintNameEntry(graphics);
			break;
		case 48:
			paintComboInput(graphics);
			break;
		case 49:
			paintRps(graphics);
			break;
		case 50:
			paintRevive(graphics);
			break;
		case 51:
			paintResult(graphics);
			break;
		case 52:
			paintIntro(graphics);
			break;
		case 53:
			paintLoading(graphics);
			break;
		case 54:
			paintTag(graphics);
			break;
		case 55:
			paintKnockout(graphics);
			break;
		case 56:
			paintItem(graphics);
			break;
		case 57:
			paintEnding(graphics);
			break;
		case 58:
			parent.paintConfirm(graphics);
			break;
		case 59:
			paintWinLoading(graphics);
			break;
		case 60:
			paintIdle(graphics);
			break;
		case 61:
			paintTip(graphics);
			break;
		default:
			break;
		}
	}

	/**
	 * Routes a key to the active state's handler; during the combo only the player's own turn
	 * takes keys.
	 */
	public void keyPressed(int key) {
		switch (activeState) {
		case 41:
			battleKey(key);
			break;
		case 46:
			scoreKey(key);
			break;
		case 47:
			nameKey(key);
			break;
		case 48:
			if (playerFuryTurn) {
				comboKey(key);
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
		case 61:
			tipKey(key);
			break;
		default:
			break;
		}
	}

	public static void log(String message) {
	}

	/**
	 * Starts a shake of the given strength, which applyShake plays on the next paints.
	 */
	private void setShake(boolean shake_x, boolean shake_y, int shake_power) {
		this.shake_x = shake_x;
		this.shake_y = shake_y;
		this.shake_power = shake_power;
		shake_timer = 0;
		shake = true;
	}

	/**
	 * Undoes whatever translation the Graphics holds and stops the shake.
	 */
	private void resetShake(Graphics graphics) {
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		shake_timer = -1;
		shake = false;
	}

	/**
	 * Shakes for four paints after setShake, with offset power - timer / 3 (4, 4, 3, 3 for power
	 * 4). x is flipped on odd ticks and y on even ones, and the translation is undone afterwards.
	 */
	private void applyShake(Graphics graphics) {
		if (shake && shake_timer <= 3) {
			shake_timer++;
			int dx = 0;
			int dy = 0;
			if (shake_x) {
				dx = shake_power - shake_timer / 3;
			}
			if (shake_y) {
				dy = shake_power - shake_timer / 3;
			}
			if ((shake_timer & 1) == 1) {
				dx *= -1;
			} else {
				dy *= -1;
			}
			graphics.translate(dx, dy);
			return;
		}
		resetShake(graphics);
		graphics.translate(0, 0);
	}

	/** Sets the baseline y of both fighters from their heights */
	public void loadStage() {
		// Places the fighters from the stepFour heights: playerY = 130 + (player height + enemy
		// height - enemy head offset) / 2, and enemyY sits one player height above it, lowered by
		// the head offset. For example, heights 60 and 60 with offset 20 give 180 and 140.
		playerY = 130 + (stepFour.fighterHeights[playerWins[playerIndex].charIndex]
				+ stepFour.fighterHeights[enemyWins[enemyIndex].charIndex]
				- stepFour.headOffsets[enemyWins[enemyIndex].charIndex]) / 2;
		enemyY = playerY - stepFour.fighterHeights[playerWins[playerIndex].charIndex]
				+ stepFour.headOffsets[enemyWins[enemyIndex].charIndex];
	}

	/**
	 * Forwards to the canvas's drawString with false as the last argument.
	 */
	public int drawString(Graphics graphics, int color, String text, int x, int y, int anchor, int style) {
		return parent.drawString(graphics, color, text, x, y, anchor, style, false);
	}

	/** Draws one frame of a horizontal strip image, keeping the current clip */
	void drawClipped(Graphics graphics, Image image, int frame, int frameWidth, int x, int y) {
		// Frame n of the strip starts n * frameWidth pixels in, so the image is shifted left by
		// that much under a one-frame clip; e.g. round digit 2 at width 25 draws the image from x
		// - 50. The clip that was set before is restored afterwards.
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.setClip(x, y, frameWidth, image.getHeight());
		graphics.drawImage(image, x - frame * frameWidth, y, 20);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
