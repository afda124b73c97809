/*
 * Wins one career fight under a two-character name and checks that the win lands in scores[0] and
 * names[0]. It then reads the Boxing record store directly: record 2 holds the names joined by
 * commas with ??? for empty rows, and record 3 starts with the new score. Reloading with
 * openRecordStore brings the name back, and after leaving to the menu the high score page shows
 * the same score.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A career win records the entered name and score; the table shows it and the record store keeps it. */
public class HighScoreTest {
  @Test
  public void aWinIsRecordedUnderTheEnteredNameAndKept() {
    GameCanvas canvas = Play.toMenu();
    Play.newGame(0);
    Play.until(() -> GameCanvas.prevState == -11, 3000);
    Play.press(50, 50);
    Play.sleep(1500);
    Play.press(56);
    Play.until(() -> canvas.playerName.length() == 2, 3000);
    String name = canvas.playerName;
    Play.press(Play.LEFT_SOFT, 53);
    Play.untilFight(41, 20000);
    Play.knockOut();
    Play.press(53);
    Play.untilFight(46, 3000);
    int score = canvas.scores[0];
    assertTrue(score > 0);
    assertEquals(name, canvas.names[0]);
    Play.press(53);

    Play.until(() -> GameCanvas.prevState == 7, 10000);
    RecordStoreHelper store = new RecordStoreHelper("Boxing");
    assertEquals(name + ",???,???,???,???,???,???,???,", store.readString(2));
    assertTrue(store.readString(3).startsWith(score + ",0,"));
    canvas.names[0] = "???";
    canvas.scores[0] = 0;
    canvas.openRecordStore();
    assertEquals(name, canvas.names[0]);

    Play.untilFight(41, 20000);
    Play.press(Play.LEFT_SOFT, Play.DOWN, Play.DOWN, Play.DOWN, 53, Play.UP, 53);
    Play.toMenu();
    Play.press(Play.DOWN, 53);
    assertEquals(4, GameCanvas.prevState);
    assertEquals(score, canvas.scores[0]);
  }
}
