/**
 * Holds fixed data as public static fields of a final class with no methods: boolean switches,
 * many named byte, short and int numbers, parallel arrays of eight, eleven or sixteen entries,
 * three-row tables whose rows have 6, 7 and 8 entries, and lists of resource and menu name
 * strings. The only value computed at load time is statusTexts, built during class initialization
 * from lifeTable, strengthTable and defenceTable. Java forbids a static initializer from reading a
 * later field by its simple name, so those tables must stay above it. Array fields are final only
 * as references, so their elements stay writable.
 */
public final class GameConstants {
    /**
     * These flags are compile-time constants, so javac copies their values into each class that
     * reads them; after changing one, recompile those classes as well, not only this one.
     */
    public static final boolean debugEnabled = false;
    public static final boolean extraFeature = false;
    public static final boolean charMode = false;
    public static final boolean dashSupport = false;
    public static final boolean pauseOnStart = true;
    public static final boolean offlineMode = false;

    /**
     * Values run from -1 to -13 in no numeric order and leave out -10. Like the other primitive
     * constants here with literal initializers, they are inlined into the code that reads them.
     */
    public static final byte codeIntNeg2 = -2;
    public static final byte codeIntNeg3 = -3;
    public static final byte codeIntNeg4 = -4;
    public static final byte codeIntNeg5 = -5;
    public static final byte codeIntNeg6 = -6;
    public static final byte codeIntNeg7 = -7;
    public static final byte codeIntNeg8 = -8;
    public static final byte codeIntNeg12 = -12;
    public static final byte codeIntNeg9 = -9;
    public static final byte codeIntNeg13 = -13;
    public static final byte codeIntNeg1 = -1;
    public static final byte codeIntNeg11 = -11;

    /**
     * After 1 through 9 the values jump to 41, then continue from 45 to 60 with no gaps; 42 to 44
     * are absent.
     */
    public static final byte codeIntPos1 = 1;
    public static final byte codeIntPos2 = 2;
    public static final byte codeIntPos3 = 3;
    public static final byte codeIntPos4 = 4;
    public static final byte codeIntPos5 = 5;
    public static final byte codeIntPos6 = 6;
    public static final byte codeIntPos7 = 7;
    public static final byte codeIntPos8 = 8;
    public static final byte codeIntPos9 = 9;
    public static final byte codeIntPos41 = 41;
    public static final byte codeIntPos45 = 45;
    public static final byte codeIntPos46 = 46;
    public static final byte codeIntPos47 = 47;
    public static final byte codeIntPos48 = 48;
    public static final byte codeIntPos49 = 49;
    public static final byte codeIntPos50 = 50;
    public static final byte codeIntPos51 = 51;
    public static final byte codeIntPos52 = 52;
    public static final byte codeIntPos53 = 53;
    public static final byte codeIntPos54 = 54;
    public static final byte codeIntPos55 = 55;
    public static final byte codeIntPos56 = 56;
    public static final byte codeIntPos57 = 57;
    public static final byte codeIntPos58 = 58;
    public static final byte codeIntPos59 = 59;
    public static final byte codeIntPos60 = 60;

    /**
     * stateIdle, phaseZero, dirNone, sideLeft, rowZero and colZero all hold 0, so a comparison
     * against one of them also matches a value set from any of the others.
     */
    public static final byte stateIdle = 0;
    public static final byte stateActive = 1;
    public static final byte stateThree = 3;
    public static final byte stateFive = 5;

    public static final byte phaseZero = 0;
    public static final byte phaseOne = 1;
    public static final byte phaseTwo = 2;
    public static final byte phaseThree = 3;
    public static final byte phaseFour = 4;
    public static final byte phaseFive = 5;
    public static final byte phaseSix = 6;

    public static final byte dirNone = 0;
    public static final byte dirOne = 1;
    public static final byte dirTwo = 2;
    public static final byte dirThree = 3;

    public static final byte sideLeft = 0;
    public static final byte sideRight = 1;
    public static final byte sideCenter = 2;

    public static final byte rowZero = 0;
    public static final byte colZero = 0;
    public static final byte colOne = 1;
    public static final byte colTwo = 2;
    public static final byte colThree = 3;
    public static final byte colFour = 4;

    /**
     * Many names in this class hold the same number; for example twoValue, twoValueU and twoValueB
     * through twoValueM all hold 2. Each is a separate literal, so changing one leaves the others
     * unchanged.
     */
    public static final byte levelTwo = 2;
    public static final byte eightValue = 8;
    public static final byte twoValue = 2;
    /**
     * Nine entries that climb from 0 to 2, return to 0, fall to -2 and return to 0. Their sum is
     * 0, so adding all nine in order ends where it began; index 2 gives 2 and index 6 gives -2.
     */
    public static final byte[] directionOffsets = new byte[] {0, 1, 2, 1, 0, (byte) -1, (byte) -2, (byte) -1, 0};
    public static final byte twoValueU = 2;
    public static final byte fourValue = 4;
    public static final byte sixValueA = 6;
    public static final byte eightValueB = 8;
    public static final byte sevenValue = 7;
    public static final byte threeValueB = 3;
    public static final byte fiveValue = 5;
    public static final byte tenValue = 10;
    public static final byte elevenValue = 11;
    public static final byte twelveValue = 12;
    public static final byte thirteenValue = 13;
    public static final byte fourteenValue = 14;
    public static final byte fifteenValue = 15;
    public static final byte sixteenValue = 16;
    public static final byte seventeenValue = 17;
    public static final byte eighteenValue = 18;
    public static final byte nineteenValue = 19;
    public static final byte fortyTwoValue = 42;
    public static final byte thirtyFiveValue = 35;
    public static final byte thirtyEightValue = 38;
    public static final byte fiveValueB = 5;
    public static final byte oneValue = 1;
    public static final byte twoValueB = 2;
    public static final byte oneValueB = 1;
    public static final byte twoValueC = 2;
    public static final byte zeroValue = 0;
    public static final byte zeroValueB = 0;
    public static final byte oneValueC = 1;
    public static final byte twoValueD = 2;
    public static final byte threeValueC = 3;
    public static final byte fourValueB = 4;
    public static final byte fiveValueC = 5;
    public static final byte sixValueB = 6;
    public static final byte sevenValueB = 7;
    public static final byte eightValueC = 8;
    /**
     * Entry i equals i at each of the sixteen indexes, so animationIds[7] is 7.
     */
    public static final byte[] animationIds = new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    /**
     * Sixteen values, the same count as animationNames and animationIds.
     */
    public static final int[] animationFileSizes = new int[] {3782, 2315, 2960, 3059, 2783, 2622, 2686, 2682, 2159, 2294, 3308, 3388, 3396, 3265,
            2634, 2558};
    /**
     * Sixteen names in pairs: indexes 2k and 2k + 1 end in A and B. The number of pairs matches
     * the eight entries of characterNames, and the length matches animationFileSizes and
     * animationIds.
     */
    public static final String[] animationNames = new String[] {"player_laohuA", "player_laohuB", "bearA", "bearB", "player_wuzeiA",
            "player_wuzeiB", "houziA", "houziB", "qieA", "qieB", "daishuA", "daishuB", "banmaA", "banmaB",
            "waixingrenA", "waixingrenB"};
    /**
     * Eight entries, the same count as characterNames, the hit-frame, foot-offset and
     * collapse-frame arrays, playerSpecialKnocksRight and enemySpecialKnocksRight.
     */
    public static final byte[] fighterSizes = new byte[] {69, 46, 44, 40, 41, 39, 40, 35};
    /**
     * Several names differ from the stems in animationNames at the same pair index (xiong against
     * bearA and bearB, bm against banmaA and banmaB), so neither list can be built from the other
     * by adding or removing a prefix or suffix.
     */
    public static final String[] characterNames = new String[] {"laohu", "xiong", "wuzei", "houzi", "qie", "daishu", "bm", "waixing"};
    public static final byte fifteenValueB = 15;
    public static final byte zeroValueC = 0;
    public static final byte oneValueD = 1;
    public static final byte twoValueE = 2;
    public static final byte threeValueD = 3;
    public static final byte eighteenValueB = 18;
    public static final byte thirtyValue = 30;
    public static final byte fortyOneValue = 41;
    public static final byte twentySixValue = 26;
    public static final byte thirtySevenValue = 37;
    public static final byte thirteenValueC = 13;
    public static final byte nineteenValueB = 19;
    public static final byte twentyNineValue = 29;
    public static final byte sevenValueC = 7;
    /**
     * zeroValueD through twentyOneValue form an unbroken run from 0 to 21.
     */
    public static final byte zeroValueD = 0;
    public static final byte oneValueE = 1;
    public static final byte twoValueF = 2;
    public static final byte threeValueE = 3;
    public static final byte fourValueC = 4;
    public static final byte fiveValueD = 5;
    public static final byte sixValueC = 6;
    public static final byte sevenValueD = 7;
    public static final byte eightValueD = 8;
    public static final byte nineValue = 9;
    public static final byte tenValueB = 10;
    public static final byte elevenValueB = 11;
    public static final byte twelveValueB = 12;
    public static final byte thirteenValueD = 13;
    public static final byte fourteenValueB = 14;
    public static final byte fifteenValueC = 15;
    public static final byte sixteenValueB = 16;
    public static final byte seventeenValueB = 17;
    public static final byte eighteenValueC = 18;
    public static final byte nineteenValueC = 19;
    public static final byte twentyValue = 20;
    public static final byte twentyOneValue = 21;
    /**
     * zeroValueE to sevenValueE run 0 to 7, zeroValueF to threeValueG run 0 to 3, and zeroValueG
     * to fourValueE run 0 to 4.
     */
    public static final byte zeroValueE = 0;
    public static final byte oneValueF = 1;
    public static final byte twoValueG = 2;
    public static final byte threeValueF = 3;
    public static final byte fourValueD = 4;
    public static final byte fiveValueE = 5;
    public static final byte sixValueD = 6;
    public static final byte sevenValueE = 7;
    public static final byte zeroValueF = 0;
    public static final byte oneValueG = 1;
    public static final byte twoValueH = 2;
    public static final byte threeValueG = 3;
    public static final byte zeroValueG = 0;
    public static final byte oneValueH = 1;
    public static final byte twoValueI = 2;
    public static final byte threeValueH = 3;
    public static final byte fourValueE = 4;
    /**
     * Eight entries: 2 at index 2, 0 at index 4, 4 at index 7 and -1 at each other index. Using an
     * entry directly as an array index throws ArrayIndexOutOfBoundsException for -1, so such a use
     * has to test for it first.
     */
    public static final byte[] enemyBackgrounds = new byte[] {(byte) -1, (byte) -1, 2, (byte) -1, 0, (byte) -1, (byte) -1, 4};
    /**
     * zeroValueI through elevenValueC run 0 to 11, and nineValueC repeats 9 after them.
     */
    public static final byte zeroValueI = 0;
    public static final byte oneValueI = 1;
    public static final byte twoValueJ = 2;
    public static final byte threeValueI = 3;
    public static final byte fourValueF = 4;
    public static final byte fiveValueF = 5;
    public static final byte sixValueE = 6;
    public static final byte sevenValueF = 7;
    public static final byte eightValueE = 8;
    public static final byte nineValueB = 9;
    public static final byte tenValueC = 10;
    public static final byte elevenValueC = 11;
    public static final byte nineValueC = 9;

    /**
     * Eleven names, the same count as itemSpriteNames, statsA and statsB.
     */
    public static final String[] itemNames = new String[] {"brick", "bamboo", "ink", "banana", "ice", "roo", "mati", "thunder", "bomb", "water", "medicine"};
    /**
     * twoValueK to twentyThreeValue rise from 2 to 23 but skip 7, 8, 16 and 19.
     */
    public static final byte twoValueK = 2;
    public static final byte threeValueJ = 3;
    public static final byte fourValueG = 4;
    public static final byte fiveValueG = 5;
    public static final byte sixValueF = 6;
    public static final byte nineValueD = 9;
    public static final byte tenValueD = 10;
    public static final byte elevenValueD = 11;
    public static final byte twelveValueC = 12;
    public static final byte thirteenValueE = 13;
    public static final byte fourteenValueC = 14;
    public static final byte fifteenValueD = 15;
    public static final byte seventeenValueC = 17;
    public static final byte eighteenValueD = 18;
    public static final byte twentyValueB = 20;
    public static final byte twentyOneValueB = 21;
    public static final byte twentyTwoValue = 22;
    public static final byte twentyThreeValue = 23;

    /**
     * Differs from enemyHitFrames only at indexes 1 and 2. specialHitFrames and footOffsets hold
     * identical values.
     */
    public static final byte[] playerHitFrames = new byte[] {2, 1, 3, 2, 2, 2, 2, 2};
    /**
     * All eight entries are 2.
     */
    public static final byte[] enemyHitFrames = new byte[] {2, 2, 2, 2, 2, 2, 2, 2};
    public static final byte[] specialHitFrames = new byte[] {4, 4, 4, 4, 4, 4, 4, 4};
    public static final byte[] footOffsets = new byte[] {4, 4, 4, 4, 4, 4, 4, 4};
    /**
     * Differs from enemyCollapseFrames only at index 4, where this array has 11 and
     * enemyCollapseFrames has 17.
     */
    public static final byte[] playerCollapseFrames = new byte[] {1, 1, 1, 0, 11, 2, 11, 2};
    public static final byte[] enemyCollapseFrames = new byte[] {1, 1, 1, 0, 17, 2, 11, 2};
    /**
     * True only at indexes 0 and 4, while enemySpecialKnocksRight is true at 0, 1, 2, 5 and 6; the
     * two arrays agree only at indexes 0, 3 and 7.
     */
    public static final boolean[] playerSpecialKnocksRight = new boolean[] {true, false, false, false, true, false, false, false};
    public static final boolean[] enemySpecialKnocksRight = new boolean[] {true, true, true, false, false, true, true, false};

    /**
     * Eleven entries: the first eight lie between 58 and 88 and the last three are 1. At each
     * index the statsB entry is not larger than this one, for example 33 against 77 at index 0,
     * and the last three are equal.
     */
    public static final short[] statsA = new short[] {77, 83, 58, 76, 71, 87, 88, 75, 1, 1, 1};
    public static final short[] statsB = new short[] {33, 42, 18, 40, 31, 46, 30, 40, 1, 1, 1};
    /**
     * Declared short, not byte, because 180 is above 127, the largest byte value; the same holds
     * for the 500 values in lifeTable and lifeRow.
     */
    public static final short oneEightyValue = 180;

    /**
     * Nine names, the same count as soundFormats.
     */
    public static final String[] soundNames = new String[] {"title", "win", "lost", "hurt", "hurtfury", "hurtman", "gun", "countdown", "bomb"};

    /**
     * 1 for the first three names in soundNames and 0 for the remaining six.
     */
    public static final byte[] soundFormats = new byte[] {1, 1, 1, 0, 0, 0, 0, 0, 0};
    public static final int eightyValue = 80;

    /**
     * Rows are of different lengths (6, 7, 8). Loops over a row must use that row's own length.
     * defenceTable, lifeTable, the four chance tables and levelIndexTable keep the same shape.
     */
    public static final byte[][] strengthTable = new byte[][] {
            {13, 15, 15, 16, 16, 17},
            {13, 14, 15, 15, 16, 17, 18},
            {15, 15, 16, 16, 17, 18, 19, 20}
    };
    /**
     * Within each row the values never decrease from left to right, as in strengthTable. Row 1 is
     * identical to defenceRow.
     */
    public static final byte[][] defenceTable = new byte[][] {
            {10, 10, 11, 12, 13, 15},
            {10, 10, 10, 12, 12, 13, 15},
            {10, 12, 15, 15, 15, 15, 15, 16}
    };
    /**
     * All 21 entries are 500, stored as short because 500 exceeds the byte range.
     */
    public static final short[][] lifeTable = new short[][] {
            {500, 500, 500, 500, 500, 500},
            {500, 500, 500, 500, 500, 500, 500},
            {500, 500, 500, 500, 500, 500, 500, 500}
    };
    /**
     * The four chance tables hold values from 25 to 60, and each of their rows is non-decreasing
     * from left to right and has the same length as the matching row of strengthTable.
     */
    public static final byte[][] dodgeChanceTable = new byte[][] {
            {45, 50, 50, 50, 55, 55},
            {45, 45, 45, 50, 50, 50, 55},
            {45, 50, 50, 50, 55, 55, 55, 60}
    };
    public static final byte[][] blockChanceTable = new byte[][] {
            {40, 45, 50, 50, 50, 55},
            {40, 45, 45, 45, 50, 50, 55},
            {45, 45, 45, 50, 50, 50, 55, 60}
    };
    public static final byte[][] counterChanceTable = new byte[][] {
            {35, 40, 45, 50, 50, 50},
            {40, 45, 45, 45, 50, 50, 55},
            {40, 45, 45, 50, 50, 50, 55, 55}
    };
    /**
     * The lowest of the four chance tables, with values from 25 to 45.
     */
    public static final byte[][] attackChanceTable = new byte[][] {
            {25, 25, 30, 35, 40, 40},
            {30, 30, 30, 35, 35, 35, 40},
            {35, 35, 35, 40, 40, 40, 40, 45}
    };

    /**
     * Seven entries, the length of row 1 of the tables above. strengthRow starts 15, 15, 15 where
     * strengthTable[1] starts 13, 14, 15, while defenceRow matches defenceTable[1] entry for
     * entry.
     */
    public static final byte[] strengthRow = new byte[] {15, 15, 15, 16, 16, 17, 18};
    public static final byte[] defenceRow = new byte[] {10, 10, 10, 12, 12, 13, 15};
    public static final short[] lifeRow = new short[] {500, 500, 500, 500, 500, 500, 500};
    /**
     * dodgeChanceRow, blockChanceRow and counterChanceRow each repeat one value five times and
     * then step up by 5 for the last two entries, as in 55 to 60.
     */
    public static final byte[] dodgeChanceRow = new byte[] {55, 55, 55, 55, 55, 60, 60};
    public static final byte[] blockChanceRow = new byte[] {50, 50, 50, 50, 50, 55, 55};
    public static final byte[] counterChanceRow = new byte[] {45, 45, 45, 45, 45, 50, 50};
    /**
     * Non-decreasing from 20 to 45; entry 0, 20, is below the smallest value in attackChanceTable.
     */
    public static final byte[] attackChanceRow = new byte[] {20, 25, 30, 30, 35, 40, 45};
    public static final byte twentyValueC = 20;
    public static final byte tenValueE = 10;
    public static final int twoFiftyValue = 250;
    public static final byte twoValueL = 2;

    /**
     * levelIndexTable[r][j] equals j in each row, so the table has the same row lengths of 6, 7
     * and 8 as the tables above.
     */
    public static final byte[][] levelIndexTable = new byte[][] {
            {0, 1, 2, 3, 4, 5},
            {0, 1, 2, 3, 4, 5, 6},
            {0, 1, 2, 3, 4, 5, 6, 7}
    };

    /**
     * Built once by string concatenation when the class is initialized, so later writes to
     * lifeTable, strengthTable or defenceTable elements do not change these texts. Entry [r][j]
     * reads those three tables at [r][j]; for [0][0] the result is "life: 500/nSTRENGTH:
     * 13/nDEFENCE: 10/n". The field itself is not final and can be replaced as a whole.
     */
    public static String[][] statusTexts = new String[][] {
            {"life: " + lifeTable[0][0] + "/n" + "STRENGTH: " + strengthTable[0][0] + "/n" + "DEFENCE: " + defenceTable[0][0] + "/n",
             "life: " + lifeTable[0][1] + "/n" + "STRENGTH: " + strengthTable[0][1] + "/n" + "DEFENCE: " + defenceTable[0][1] + "/n",
             "life: " + lifeTable[0][2] + "/n" + "STRENGTH: " + strengthTable[0][2] + "/n" + "DEFENCE: " + defenceTable[0][2] + "/n",
             "life: " + lifeTable[0][3] + "/n" + "STRENGTH: " + strengthTable[0][3] + "/n" + "DEFENCE: " + defenceTable[0][3] + "/n",
             "life: " + lifeTable[0][4] + "/n" + "STRENGTH: " + strengthTable[0][4] + "/n" + "DEFENCE: " + defenceTable[0][4] + "/n",
             "life: " + lifeTable[0][5] + "/n" + "STRENGTH: " + strengthTable[0][5] + "/n" + "DEFENCE: " + defenceTable[0][5] + "/n"},
            {"life: " + lifeTable[1][0] + "/n" + "STRENGTH: " + strengthTable[1][0] + "/n" + "DEFENCE: " + defenceTable[1][0] + "/n",
             "life: " + lifeTable[1][1] + "/n" + "STRENGTH: " + strengthTable[1][1] + "/n" + "DEFENCE: " + defenceTable[1][1] + "/n",
             "life: " + lifeTable[1][2] + "/n" + "STRENGTH: " + strengthTable[1][2] + "/n" + "DEFENCE: " + defenceTable[1][2] + "/n",
             "life: " + lifeTable[1][3] + "/n" + "STRENGTH: " + strengthTable[1][3] + "/n" + "DEFENCE: " + defenceTable[1][3] + "/n",
             "life: " + lifeTable[1][4] + "/n" + "STRENGTH: " + strengthTable[1][4] + "/n" + "DEFENCE: " + defenceTable[1][4] + "/n",
             "life: " + lifeTable[1][5] + "/n" + "STRENGTH: " + strengthTable[1][5] + "/n" + "DEFENCE: " + defenceTable[1][5] + "/n",
             "life: " + lifeTable[1][6] + "/n" + "STRENGTH: " + strengthTable[1][6] + "/n" + "DEFENCE: " + defenceTable[1][6] + "/n"},
            {"life: " + lifeTable[2][0] + "/n" + "STRENGTH: " + strengthTable[2][0] + "/n" + "DEFENCE: " + defenceTable[2][0] + "/n",
             "life: " + lifeTable[2][1] + "/n" + "STRENGTH: " + strengthTable[2][1] + "/n" + "DEFENCE: " + defenceTable[2][1] + "/n",
             "life: " + lifeTable[2][2] + "/n" + "STRENGTH: " + strengthTable[2][2] + "/n" + "DEFENCE: " + defenceTable[2][2] + "/n",
             "life: " + lifeTable[2][3] + "/n" + "STRENGTH: " + strengthTable[2][3] + "/n" + "DEFENCE: " + defenceTable[2][3] + "/n",
             "life: " + lifeTable[2][4] + "/n" + "STRENGTH: " + strengthTable[2][4] + "/n" + "DEFENCE: " + defenceTable[2][4] + "/n",
             "life: " + lifeTable[2][5] + "/n" + "STRENGTH: " + strengthTable[2][5] + "/n" + "DEFENCE: " + defenceTable[2][5] + "/n",
             "life: " + lifeTable[2][6] + "/n" + "STRENGTH: " + strengthTable[2][6] + "/n" + "DEFENCE: " + defenceTable[2][6] + "/n",
             "life: " + lifeTable[2][7] + "/n" + "STRENGTH: " + strengthTable[2][7] + "/n" + "DEFENCE: " + defenceTable[2][7] + "/n"}
    };
    public static final byte eightValueF = 8;

    public static final byte nineValueE = 9;

    public static final int zeroIntValue = 0;
    /**
     * Colors are packed as 0xRRGGBB with the top byte 0; colorYellow, for example, splits into red
     * FF, green FE and blue B5.
     */
    public static final int colorRed = 0xFF0000;
    public static final int colorYellow = 0xFFFEB5;
    public static final int colorWhite = 0xFFFFFF;
    public static final int colorPink = 0xFF7DAB;

    public static final int thousandValue = 1000;
    public static final byte zeroValueJ = 0;
    public static final byte oneValueJ = 1;
    public static final byte hundredValue = 100;
    public static final byte twentyValueD = 20;
    public static final byte ninetyValue = 90;
    public static final byte fiftyValue = 50;
    /**
     * negTenValue is the only negative number in this group.
     */
    public static final byte negTenValue = -10;

    public static final byte thirtyValueB = 30;
    /**
     * The double negation is evaluated at compile time and gives 1188, which needs int or short
     * because it exceeds 127.
     */
    public static final int elevenEightyEight = -(-1188);
    public static final byte fortyFiveValueB = 45;
    public static final byte fiftyValueB = 50;
    /**
     * Twelve entries, each value appearing twice in a row: entry i is 30 * (i / 2) with integer
     * division, so i = 5 gives 30 * 2 = 60 and i = 11 gives 150.
     */
    public static final int[] arrowOffsets = new int[] {0, 0, 30, 30, 60, 60, 90, 90, 120, 120, 150, 150};

    public static final byte oneValueK = 1;
    /**
     * Three equal entries of 3; cooldowns below holds three equal entries of 4.
     */
    public static final byte[] recoverTimes = new byte[] {3, 3, 3};
    public static final byte zeroValueK = 0;
    public static final byte oneValueL = 1;
    public static final byte twoValueM = 2;

    /**
     * Ten entries that rise to a peak of 30 at index 4, fall back, and end at 0. enemyDodgeOffsets
     * below follows the same shape with a peak of 28.
     */
    public static final byte[] playerDodgeOffsets = new byte[] {10, 17, 24, 28, 30, 28, 24, 17, 10, 0};
    /**
     * At each index this value is below the playerDodgeOffsets entry, except the last, where both
     * are 0; index 4, for example, holds 28 against 30.
     */
    public static final byte[] enemyDodgeOffsets = new byte[] {5, 12, 18, 24, 28, 24, 18, 12, 5, 0};

    public static final byte eightValueG = 8;
    public static final byte sixtyValue = 60;

    public static final byte sixtyValueB = 60;
    public static final byte fourValueH = 4;
    public static final byte[] cooldowns = new byte[] {4, 4, 4};
    public static final byte threeValueK = 3;

    public static final byte sixtyValueC = 60;
    public static final byte eightValueH = 8;
    public static final byte fourValueI = 4;

    public static final byte thirtySevenValueB = 37;
    public static final byte threeValueL = 3;
    public static final byte elevenValueE = 11;

    /**
     * 36 entries holding each of the ten digits and the 26 lowercase letters once, the letters in
     * alphabetical order. '0' is followed directly by '1', and later digits are separated by three
     * letters, or by four after '6' and after '8'; charTable[6], for example, is 'd'.
     */
    public static final char[] charTable = new char[] {
            '0', '1', 'a', 'b', 'c',
            '2', 'd', 'e', 'f',
            '3', 'g', 'h', 'i',
            '4', 'j', 'k', 'l',
            '5', 'm', 'n', 'o',
            '6', 'p', 'q', 'r', 's',
            '7', 't', 'u', 'v',
            '8', 'w', 'x', 'y', 'z',
            '9'
    };

    /**
     * 22 names; "fury_circle" also appears at index 1 of wordSpriteNames.
     */
    public static final String[] fightImageNames = new String[] {
            "hp0", "hp2", "hp3", "nu", "nu_huo",
            "fury_circle", "clock", "ui_win", "ui_lost",
            "anniu", "xiaoguo2", "xiaoguo1", "zhadan",
            "daoju1", "daoju2", "star", "bazi", "bazi2",
            "effect_02", "caiquan", "caiquan_bjc", "deng"
    };
    public static final String[] uiSpriteNames = new String[] {
            "soco", "touxiang", "kuang", "biaoti2", "jueding"
    };
    public static final String[] iconSpriteNames = new String[] {
            "selectcancel", "tubiao", "xiaotouxiang", "jiantou", "shuxingkuang", "ui_sound"
    };
    /**
     * Fourteen names, as in digitSpriteNames. The two lists share zi02, zi03, zi05, zi06, zi013,
     * zi019howtoplay and zi020gamemode, but only zi02 and zi03 sit at the same indexes, 1 and 2,
     * in both, so an index into one list does not in general pick the same string in the other.
     */
    public static final String[] textSpriteNames = new String[] {
            "zi011", "zi02", "zi03", "zi018mainmenu", "zi06", "zi013",
            "zi019howtoplay", "zi05", "zi020gamemode", "zi019ready", "zi_shuzi", "round", "timeover", "fight"
    };
    /**
     * zi08 comes before zi07 here, so the numbers in these names are not in ascending order.
     */
    public static final String[] digitSpriteNames = new String[] {
            "zi01", "zi02", "zi03", "zi04", "zi05", "zi06", "zi08", "zi07",
            "zi09", "zi010", "zi012", "zi013", "zi019howtoplay", "zi020gamemode"
    };

    /**
     * Fourteen entries, two of which contain a space: "career mode" and "quick play".
     */
    public static final String[] mainMenuItems = new String[] {"newgame", "settings", "help", "about", "highscore", "exit", "career mode", "quick play", "teambattle", "luckyhands", "continue", "volume", "howtoplay", "gamemode"};
    public static final String[] pauseMenuItems = new String[] {"resume", "settings", "help", "mainmenu", "exit"};
    /**
     * Its first five entries repeat pauseMenuItems in the same order, and its last three equal the
     * last three of textSpriteNames.
     */
    public static final String[] inGameMenuItems = new String[] {"resume", "settings", "help", "mainmenu", "exit", "volume", "howtoplay", "highscore", "gamemode", "ready", "shuzi", "round", "timeover", "fight"};

    public static final int thirteenIntValue = 13;
    public static final int fortyThreeValue = 43;
    /**
     * Eleven names, each starting with "daoju_", the same count as itemNames.
     */
    public static final String[] itemSpriteNames = new String[] {
            "daoju_zhuan", "daoju_zhutong", "daoju_moshui", "daoju_xiangjiao",
            "daoju_bing", "daoju_daishu", "daoju_mazhang", "daoju_dian",
            "daoju_zhadan", "daoju_shui", "daoju_yao"
    };

    /**
     * Rows hold 3, 4, 5, 3 and 4 names, so a row index runs from 0 to 4 and a loop over a row must
     * use that row's length; row 0 lists bc0 after bc1 and bc2.
     */
    public static final String[][] backgroundImageNames = new String[][] {
            {"bc1", "bc2", "bc0"},
            {"cl1", "cl2", "cl3", "cl4"},
            {"hd1", "hd2", "hd3", "hd4", "hd5"},
            {"py1", "py2", "py3"},
            {"wx1", "wx2", "wx3", "wx4"}
    };
    /**
     * Indexes 0 and 2 hold the same name, and wordWidths gives both the same width, 7.
     */
    public static final String[] wordSpriteNames = new String[] {"word0", "fury_circle", "word0"};
    /**
     * Three entries, the same length as wordSpriteNames.
     */
    public static final int[] wordWidths = new int[] {7, 12, 7};
}
