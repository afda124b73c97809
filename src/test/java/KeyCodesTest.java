/*
 * Pins KeyCodes.mapKeyCode: device codes map to fixed game numbers, with digit characters '0'..'9'
 * going to 10..19 and unlisted codes such as 35 passing through unchanged.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Device key codes become the game's key numbers; fire means punch only in a fight. */
public class KeyCodesTest {
  @Test
  public void keysMapToGameNumbers() {
    assertEquals(7, KeyCodes.mapKeyCode(-6));
    assertEquals(3, KeyCodes.mapKeyCode(-7));
    assertEquals(38, KeyCodes.mapKeyCode(-8));
    assertEquals(2, KeyCodes.mapKeyCode(-1));
    assertEquals(8, KeyCodes.mapKeyCode(-2));
    assertEquals(4, KeyCodes.mapKeyCode(-3));
    assertEquals(6, KeyCodes.mapKeyCode(-4));
    assertEquals(10, KeyCodes.mapKeyCode('0'));
    assertEquals(19, KeyCodes.mapKeyCode('9'));
    assertEquals(35, KeyCodes.mapKeyCode(35));
  }

  @Test
  public void fireSelectsOutsideAFightAndPunchesInOne() {
    // The fire code -5 is the one mapping that depends on GameCanvas.prevState, so the test sets
    // prevState directly: -4 gives 7 (select) and -5 gives 5 (punch).
    GameCanvas.prevState = -4;
    assertEquals(7, KeyCodes.mapKeyCode(-5));
    GameCanvas.prevState = -5;
    assertEquals(5, KeyCodes.mapKeyCode(-5));
  }
}
