/*
 * Plays a whole career through the running game by key presses: the name entry refuses an empty
 * name, the fighter select refuses a locked fighter, and each opponent is knocked out in turn
 * while its character is checked against opponentOrder. After the finishing text, the test clears
 * the progress fields and reloads them with openRecordStore. It then checks that a later new game
 * offers to continue and fights the saved order's first entry.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Career: name, fighter select with locked fighters, the opponents in order, the finished text, resume. */
public class CareerTest {
  @Test
  public void careerBeatsTheOpponentsInOrderAndResumesFromTheSave() {
    GameCanvas canvas = Play.toMenu();
    Play.newGame(0);
    Play.until(() -> GameCanvas.prevState == -11, 3000);
    Play.press(Play.LEFT_SOFT);
    assertEquals("an empty name is refused", -11, GameCanvas.prevState);
    // Key 50 types one character, so the name reaches length 1 and the left soft key is then
    // accepted.
    Play.press(50);
    Play.until(() -> canvas.playerName.length() == 1, 3000);
    Play.press(Play.LEFT_SOFT);
    assertEquals(6, GameCanvas.prevState);
    Play.press(Play.LEFT, 53);
    Play.sleep(1500);
    assertEquals("fighter 7 is locked", 6, GameCanvas.prevState);
    Play.press(Play.RIGHT, 53);
    int opponents = GameConstants.levelIndexTable[0].length;
    for (int round = 0; round < opponents; round++) {
      Play.untilFight(41, 20000);
      FightScreen fight = Play.battle();
      // Every round but the last fights opponentOrder[round]; the last fights character
      // opponents-1. For example, with n opponents, rounds 0 to n-2 read opponentOrder and round
      // n-1 expects n-1.
      int expected = round < opponents - 1 ? canvas.opponentOrder[round] : opponents - 1;
      assertEquals(expected, canvas.nextRoles[0]);
      Play.knockOut();
      assertTrue("the opponent was revived once", fight.enemyRevived);
      Play.press(53, 53);
    }
    Play.untilFight(57, 5000);
    assertEquals(1, canvas.storyProgress);
    Play.sleep(300);
    assertEquals(Texts.bossDescriptions[0], GameCanvas.textBox.text);
    Play.press(53);
    Play.until(() -> GameCanvas.prevState == 7, 10000);
    assertEquals(1, canvas.roundIndex);
    byte[] order = canvas.opponentOrder.clone();

    // a new start reads the record store again
    canvas.opponentOrder = null;
    canvas.roundIndex = canvas.storyProgress = 0;
    canvas.openRecordStore();
    assertEquals(1, canvas.roundIndex);
    assertEquals(1, canvas.storyProgress);
    assertArrayEquals(order, canvas.opponentOrder);

    Play.untilFight(41, 20000);
    // The left soft key opens the pause menu, three DOWNs and fire reach its back-to-main-menu
    // prompt, and UP then fire picks the confirming answer, as in ExitTest.
    Play.press(Play.LEFT_SOFT, Play.DOWN, Play.DOWN, Play.DOWN, 53, Play.UP, 53);
    Play.toMenu();
    Play.newGame(0);
    // With a save present, a new career stops on menu page 5 instead of asking for a name, and
    // fire there continues the saved career.
    Play.until(() -> GameCanvas.prevState == -4 && canvas.menuPage == 5, 3000);
    Play.press(53);
    Play.untilFight(41, 20000);
    assertEquals(order[0], Play.battle().enemies[0].character);
  }
}
