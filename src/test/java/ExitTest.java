/*
 * Drives the main menu's exit entry: the prompt opens with cursor 1, and fire there returns to the
 * menu; UP then fire picks the other answer, which clears MidMain.instance and stops the canvas
 * loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Exit from the main menu asks first: No goes back, Yes ends the MIDlet. */
public class ExitTest {
  @Test
  public void exitAsksThenNoGoesBackAndYesEndsTheMidlet() {
    GameCanvas canvas = Play.toMenu();
    Play.press(Play.UP, 53);
    assertEquals(-6, GameCanvas.prevState);
    assertEquals("exit game?", GameCanvas.textBox.text);
    assertEquals(1, canvas.cursor);
    Play.press(53);
    assertEquals(-4, GameCanvas.prevState);
    Play.press(Play.UP, 53, Play.UP, 53);
    Play.until(() -> MidMain.instance == null, 3000);
    assertFalse(canvas.running);
    assertNotNull("the exit's reset leaves a new loader, as a restart makes, able to load",
      new SpriteLoader().loadImage("touxiang.png"));
  }
}
