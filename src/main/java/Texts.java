/**
 * Holds the game's fixed strings: menu lists, prompts, the about and help pages, mode and boss
 * descriptions, and fighter names with their item descriptions. Long texts mark line breaks with
 * the two characters "/n" rather than a newline escape. helpText also puts "/p" between its mode
 * sections. separator opens aboutText, each modeDescriptions entry, and the howtoplay and gamemode
 * parts of helpText.
 */
public final class Texts {
    /**
     * Six entries in menu order, with exit at index 5.
     */
    public static final String[] mainMenuItems = {"newgame", "highscore", "settings", "help", "about", "exit" };
    public static final String[] settingsItems = {"volume", "vibrate" };
    public static final String[] onOffItems = {"ON", "OFF" }; 
    /**
     * The four modes come in the same order as modeDescriptions, so one index selects both the
     * label and its page.
     */
    public static final String[] modeItems = {"career mode", "Quick Play", "teambattle", "luckyhands" };
    public static final String[] continueItems = {"continue", "newgame" }; 
    public static final String selectFighterText = "Select fighter";
    public static final String waitingRivalText = "Waiting Rival";
    public static final String loadingText = "Loading...";
    public static final String exitConfirmText = "exit game?";
    public static final String backToMenuText = "back to main menu?";
    public static final String yesText = "Yes";
    public static final String noText = "No";
    public static final String continueQuestionText = "Continue?";
    public static final String selectText = "Select";
    public static final String backText = "Back";
    public static final String menuText = "Menu";
    public static final String volumeText = "volume";
    /**
     * Three entries, one for each tier the texts name: normal, hard and super boss.
     */
    public static final String[] bossDescriptions = {
        "normal/n Open./nBoss: Ozzy/nOpen./n",
        "hard/nOpen./nBoss: Billy/nOpen./n",
        "Super Boss: /nSpock/nOpen./n"
    };
    
    public static final String separator = "-|-";
    /**
     * aboutText holds this marker in its version field, and versionNumber is defined just below.
     */
    public static final String versionPlaceholder = "-ver-"; 
    
    public static final String aboutText = "-|-ABOUT/n/nVersion: -ver-/nInformation and /nSupport/nNordwind Games/nInc./nCopyright/n( 2007 NORDWIND GAMES/n";
    public static final String versionNumber = "0.0.1";
    /**
     * Keys are listed as digit/direction pairs, for example 4/left to dodge left and 0 for a hard
     * punch.
     */
    public static final String helpText = "-|-howtoplay/n/n2/up: use items/n4/left: dodge left/n5/ok key: punch/n6/right: dodge right/n8/down: Block/n0: hard punch/n/p-|-gamemode/n/ncareer mode/nBelt:/nPlayer choose one role./nAfter player knocked down all opponents,will win golden belt [different fighter has different property attribute]./pQuick Play:/nPlayer choose one role./nAfter player knocked down each opponent,will be asked if go on game or quit to be back to previous menu./n/pTeam Battle:/nPlayer choose two roles as a team to defeat opponent team./n/pRock, Paper, Scissors:/nPlayer will be given one role by random to fight against opponent in a finger-guessing game./nThe winner of RPS [Rock/nPaper, Scissors] game gets right to punch opponent./n";

    public static final String[] modeDescriptions = {
    "-|-career mode/n/nPlayer chooses a fighter to fight through light/middle/heavy weights\u2019opponents. Then three strongest hidden opponents will be unlocked. Beat all of them and become the boxing Champion and the Animal King!",
    "-|-Quick Play/n/nFighters fight with each other freely, for practice and enjoyment. Knock down as many opponents as possible!",
    "-|-teambattle/n/nChoose a fighter and a partner as a team to fight against other teams. Fight on to become the strongest team!",
    "-|-luckyhands/n/nPlay paper, scissors, stone game . Who wins will have the chance to punch the opponent. Purely luck. Let\u2019s see how far you can go with luck!"
    };
    
    public static final String pressAnyKeyText = "Press Any Key";

    public static final String enableSoundText = "Enable Sound?";
    public static final String highscoreText = "highscore";   



    /**
     * Eight entries, each starting with a fighter name followed by that fighter's item and its
     * effect.
     */
    public static final String[] fighterItemDescriptions = {
        "Ali: Item-brick. Give opponent a great blow.",
        "Momoko: Item-ink. Blind opponent for a while.", 
        "Kong: Item-Bamboo. Knock out opponent's item.", 
        "Albert: Item-banana skin. Slip opponent fall over.", 
        "James: Item-ice. Cool down opponent's anger.", 
        "Ozzy: Item-teat. Call baby kangaroo to attack opponent.", 
        "Billy: Item-horseshoe. Knock opponent dizzy.",
        "Spock: Item-lightning. Strike opponent."
    };
            
    /**
     * Eight names, the same count as fighterItemDescriptions.
     */
    public static final String[] fighterNames = {
        "Ali", "Kong", "Momoko", "ALbert", "James", "Ozzy","Billy","Spock"
    };
}
