/**
 * Contains all text strings and labels used in the game.
 */
public final class GameText {
	
	/**
	 * Main menu options
	 */
	public static final String[] MAIN_MENU_ITEMS = {
		"newgame",
		"highscore",
		"settings",
		"help",
		"about",
		"exit"
	};
	
	/**
	 * Settings menu options
	 */
	public static final String[] SETTING_ITEMS = {
		"volume",
		"vibrate"
	};
	
	/**
	 * Simple toggle options
	 */
	public static final String[] ON_OFF_OPTIONS = {
		"ON",
		"OFF"
	};
	
	/**
	 * Game mode names
	 */
	public static final String[] GAME_MODE_NAMES = {
		"career mode",
		"quick play",
		"teambattle",
		"luckyhands"
	};
	
	/**
	 * Continue game options
	 */
	public static final String[] CONTINUE_OPTIONS = {
		"continue",
		"newgame"
	};
	
	/**
	 * Common UI text
	 */
	public static final String SELECT_FIGHTER_TEXT = "Select fighter";
	/**
	 * The short strings from here to VOLUME_TEXT contain no "/n" or "-|-" markers, unlike the
	 * multi-line texts further down, so each is a single line exactly as written.
	 */
	public static final String WAITING_RIVAL_TEXT = "Waiting Rival";
	public static final String LOADING_TEXT = "Loading...";
	public static final String EXIT_GAME_PROMPT = "exit game?";
	public static final String BACK_TO_MENU_PROMPT = "back to main menu?";
	public static final String YES_TEXT = "Yes";
	public static final String NO_TEXT = "No";
	public static final String THANK_YOU_TEXT = "Thank you.";
	public static final String CONTINUE_PROMPT = "Continue?";
	public static final String SELECT_TEXT = "Select";
	public static final String BACK_TEXT = "Back";
	public static final String MENU_TEXT = "Menu";
	/**
	 * Holds the same characters as SETTING_ITEMS[0]. It is a separate constant, so editing one
	 * leaves the other unchanged.
	 */
	public static final String VOLUME_TEXT = "volume";
	
	/**
	 * Level descriptions
	 */
	public static final String[] LEVEL_DESCRIPTIONS = {
		"normal/n" +
		"Open./n" +
		"Boss: Ozzy/n" +
		"Open./n",
		
		"hard/n" +
		"Open./n" +
		"Boss: Billy/n" +
		"Open./n",
		
		"Super Boss: /n" +
		"Spock/n" +
		"Open./n"
	};
	
	/**
	 * Tutorial hints
	 */
	public static final String[] TUTORIAL_HINTS = {
		"4/left: dodge left/n" +
		"6/right: dodge right/n" +
		"5/ok key: punch/n" +
		"8/down: Block",
		
		"Move to get item/n" +
		"2/up: use item",
		
		"Press 0 to release hard punch ",
		
		"When the directional keys sign move to the circle, press related keys. If all are correct, hard punch will be released."
	};
	
	/**
	 * About screen text
	 */
	public static final String SEPARATOR_TEXT = "-|-";
	/**
	 * The same five characters appear in the version line of ABOUT_TEXT. Changing this marker
	 * without changing that line, or the reverse, leaves the two out of step.
	 */
	public static final String VERSION_MARKER = "-ver-";
	/**
	 * Opens with the SEPARATOR_TEXT sequence, like HOW_TO_PLAY_TEXT and each
	 * GAME_MODE_DESCRIPTIONS entry. Line breaks are written as the two characters slash and n, not
	 * as a Java newline escape, so the text holds no real newline characters.
	 */
	public static final String ABOUT_TEXT = 
		"-|-ABOUT/n" +
		"/n" +
		"Version: -ver-/n" +
		"Information and /n" +
		"Support/n" +
		"Sample Studio/n" +
		"Co.,Ltd/n" +
		"Copyright/n" +
		"( 2007 SAMPLE STUDIO/n";
	
	/**
	 * How to play help text
	 */
	public static final String HOW_TO_PLAY_TEXT = 
		"-|-howtoplay/n" +
		"/n" +
		"2/up: use items/n" +
		"4/left: dodge left/n" +
		"5/ok key: punch/n" +
		"6/right: dodge right/n" +
		"8/down: Block/n" +
		"0: hard punch/n" +
		"/p-|-gamemode/n" +
		"/n" +
		"career mode/n" +
		"Belt:/n" +
		"Player choose one role./n" +
		
		"After player knocked down all opponents," +
		"will win golden belt [different fighter has different property attribute]./p" +
		
		"Quick Play:/n" +
		"Player choose one role./n" +
		
		"After player knocked down each opponent,will be asked " +
		"if go on game or quit to be back to previous menu./n" +
		"/p" +
		
		"Team Battle:/n" +
		"Player choose two roles as a team to defeat opponent team./n" +
		"/p" +
		
		"Rock, Paper, Scissors:/n" +
		"Player will be given one role by random to fight against " +
		"opponent in a finger-guessing game./n" +
		"The winner of RPS [Rock/n" +
		"Paper, Scissors] game gets right to punch opponent./n";
	
	/**
	 * Game mode descriptions
	 */
	public static final String[] GAME_MODE_DESCRIPTIONS = {
		"-|-career mode/n" +
		"/n" +
		"Player chooses a fighter to fight through light/middle/heavy weights\u2019opponents. " +
		"Then three strongest hidden opponents will be unlocked. Beat all of them and become the boxing Champion and the Animal King!",
		
		"-|-quick play/n" +
		"/n" +
		"Fighters fight with each other freely, for practice and enjoyment. " +
		"Knock down as many opponents as possible!",
		
		"-|-teambattle/n" +
		"/n" +
		"Choose a fighter and a partner as a team to fight against other teams. " +
		"Fight on to become the strongest team!",
		
		"-|-luckyhands/n" +
		"/n" +
		"Play paper, scissors, stone game. Who wins will have the chance to punch the opponent. " +
		"Purely luck. Let\u2019s see how far you can go with luck!"
	};
	
	/**
	 * Misc UI text
	 */
	public static final String PRESS_ANY_KEY_TEXT = "Press Any Key";
	/**
	 * A single-line question with a trailing question mark, in the same style as EXIT_GAME_PROMPT
	 * and CONTINUE_PROMPT.
	 */
	public static final String ENABLE_SOUND_PROMPT = "Enable Sound?";
	public static final String HIGH_SCORE_TEXT = "High Score";
	
	/**
	 * Character descriptions
	 */
	public static final String[] CHARACTER_DESCRIPTIONS = {
		"Ali: Item-brick. Give opponent a great blow.",
		"Momoko: Item-ink. Blind opponent for a while.",
		"Kong: Item-Bamboo. Knock out opponent's item.",
		"Albert: Item-banana skin. Slip opponent fall over.",
		"James: Item-ice. Cool down opponent's anger.",
		"Billy: Item-horseshoe. Knock opponent dizzy.",
		"Ozzy: Item-teat. Call baby kangaroo to attack opponent.",
		"Spock: Item-lightning. Strike opponent."
	};
	
	/**
	 * Character names
	 */
	public static final String[] CHARACTER_NAMES = {
		"Ali",
		"Kong",
		"Momoko",
		"ALbert",
		"James",
		"Ozzy",
		"Billy",
		"Spock"	
	};
	
	/**
	 * Game HUD labels
	 */
	public static final String TIME_LABEL = "Time:";
	/**
	 * TIME_LABEL, LIFE_LABEL, FURY_ATTACK_LABEL and INPUT_NAME_PROMPT end in a colon. SCORE_LABEL
	 * and TOTAL_SCORE_LABEL end without one, so any text joined straight after them has no
	 * separator.
	 */
	public static final String LIFE_LABEL = "Life:";
	public static final String FURY_ATTACK_LABEL = "FuryAttack:";
	public static final String SCORE_LABEL = "Score";
	public static final String TOTAL_SCORE_LABEL = "TotalScore";
	public static final String INPUT_NAME_PROMPT = "Input Name:";
	/**
	 * The two player labels differ only in their final digit. Their spelling differs from the
	 * lowercase "fight" below, since the capitalization here follows each string and not one
	 * shared style.
	 */
	public static final String PLAYER1_TEXT = "Player 1";
	public static final String PLAYER2_TEXT = "Player 2";
	public static final String PRESS_SOFTKEY_TEXT = "Press left softkey";
	public static final String FIGHT_TEXT = "fight";
	public static final String READY_TEXT = "Ready";
	public static final String ROUND_TEXT = "Round";

}
