import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record store helper, the high score table's order, and saving and loading progress. */
public class RecordsTest {
  static GameCanvas canvas;

  @BeforeClass
  public static void start() {
    canvas = Play.toMenu();
  }

  @Test
  public void recordStoreHelperAppendsOverwritesAndReadsNullForWhatIsMissing() {
    RecordStoreHelper store = new RecordStoreHelper("RecordsTest");
    assertNull("no store yet", store.readRecord(1));
    assertTrue(store.writeRecord(1, "first".getBytes()));
    assertTrue(store.writeRecord(5, "second".getBytes()));
    assertEquals("second", store.readString(2));
    store.writeRecord(1, "again".getBytes());
    assertEquals("again", store.readString(1));
    assertNull(store.readString(3));
  }

  @Test
  public void aCareerKeepsOneRowThatRisesAndTiesDoNotPassOlderRows() {
    canvas.scores = new int[] { 900, 500, 500, 400, 300, 200, 100, 50 };
    canvas.names = new String[] { "A", "B", "C", "D", "E", "F", "G", "H" };
    canvas.playerName = "NEW";
    canvas.moveIndex = 0;
    canvas.recordScore(50);
    assertEquals("too low for the table", "H", canvas.names[7]);
    canvas.recordScore(500);
    assertArrayEquals(new int[] { 900, 500, 500, 500, 400, 300, 200, 100 }, canvas.scores);
    assertEquals("NEW", canvas.names[3]);
    canvas.moveIndex = 1;
    canvas.recordScore(1000);
    assertArrayEquals(new int[] { 1000, 900, 500, 500, 400, 300, 200, 100 }, canvas.scores);
    assertEquals("NEW", canvas.names[0]);
    assertEquals("C", canvas.names[3]);
  }

  @Test
  public void progressAndTableSurviveSaveAndLoad() {
    canvas.scores = new int[] { 70, 60, 50, 40, 30, 20, 10, 5 };
    canvas.names = new String[] { "a", "b", "c", "d", "e", "f", "g", "h" };
    canvas.roundIndex = 2;
    canvas.difficulty = 2;
    canvas.moveIndex = 3;
    canvas.moveSequence = new byte[] { 6, 5, 4, 3, 2, 1, 0 };
    GameCanvas.volume = 4;
    canvas.saveData();
    canvas.scores = new int[8];
    canvas.moveSequence = null;
    canvas.roundIndex = canvas.difficulty = canvas.moveIndex = 0;
    GameCanvas.volume = 1;
    canvas.loadData();
    assertArrayEquals(new int[] { 70, 60, 50, 40, 30, 20, 10, 5 }, canvas.scores);
    assertEquals("h", canvas.names[7]);
    assertEquals(2, canvas.roundIndex);
    assertEquals(2, canvas.difficulty);
    assertEquals(3, canvas.moveIndex);
    assertArrayEquals(new byte[] { 6, 5, 4, 3, 2, 1, 0 }, canvas.moveSequence);
    assertEquals(4, GameCanvas.volume);
  }
}
