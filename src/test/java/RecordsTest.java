/*
 * Checks RecordStoreHelper's writes and reads on a store name used only here, and feeds
 * recordScore a fixed eight-row table to see where new scores go. The canvas is started once for
 * the class so that the record store system is running.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record store helper and the high score table's order. */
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
    // Writing record 5 while only record 1 exists appends it as record 2.
    assertEquals("second", store.readString(2));
    store.writeRecord(1, "again".getBytes());
    assertEquals("again", store.readString(1));
    // Reading past the last record gives null.
    assertNull(store.readString(3));
  }

  @Test
  public void aCareerKeepsOneRowThatRisesAndTiesDoNotPassOlderRows() {
    canvas.scores = new int[] { 900, 500, 500, 400, 300, 200, 100, 50 };
    canvas.names = new String[] { "A", "B", "C", "D", "E", "F", "G", "H" };
    canvas.playerName = "NEW";
    canvas.stageIndex = 0;
    // 50 only equals the last row's 50, so it does not enter the table.
    canvas.recordScore(50);
    assertEquals("too low for the table", "H", canvas.names[7]);
    canvas.recordScore(500);
    assertArrayEquals(new int[] { 900, 500, 500, 500, 400, 300, 200, 100 }, canvas.scores);
    // A tie goes below the older equal scores: 500 enters at row 3, after B and C, and H drops
    // out.
    assertEquals("NEW", canvas.names[3]);
    canvas.stageIndex = 1;
    // With stageIndex 1, the same career's row moves rather than being added: NEW rises from row 3
    // to row 0, C shifts back to row 3, and H does not return.
    canvas.recordScore(1000);
    assertArrayEquals(new int[] { 1000, 900, 500, 500, 400, 300, 200, 100 }, canvas.scores);
    assertEquals("NEW", canvas.names[0]);
    assertEquals("C", canvas.names[3]);
  }
}
