/*
 * Starts a quick play fight and walks the pause menu opened by the left soft key. While paused,
 * the round timer stays within 2 of its value. Fire resumes the same FightScreen, and the
 * settings, help and exit entries each return to the pause menu with the right soft key. The
 * back-to-main-menu entry, confirmed with UP and fire, ends the fight and lands on menu page 0
 * with inGame false.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The soft key in a fight opens the pause menu: resume, settings, help, main menu, exit. */
public class PauseMenuTest {
  @Test
  public void pauseMenuResumesOpensSettingsAndHelpAndLeavesTheFight() {
    GameCanvas canvas = Play.toMenu();
    Play.newGame(1);
    Play.untilFight(41, 15000);
    FightScreen fight = Play.battle();
    int timer = Play.number(fight, "roundTimer");
    Play.press(Play.LEFT_SOFT);
    assertEquals(-4, GameCanvas.prevState);
    assertTrue(GameCanvas.inGame);
    Play.sleep(1000);
    assertEquals("the fight stands still", timer, Play.number(fight, "roundTimer"), 2);
    Play.press(53);
    assertEquals(-5, GameCanvas.prevState);
    assertSame(fight, canvas.battle);
    Play.press(Play.LEFT_SOFT, Play.DOWN, 53);
    assertEquals(3, GameCanvas.prevState);
    Play.press(Play.RIGHT_SOFT, Play.DOWN, Play.DOWN, 53);
    assertEquals(2, GameCanvas.prevState);
    Play.press(Play.RIGHT_SOFT, Play.UP, 53);
    assertEquals(-6, GameCanvas.prevState);
    assertEquals("exit game?", GameCanvas.textBox.text);
    Play.press(Play.RIGHT_SOFT);
    assertEquals(-4, GameCanvas.prevState);
    Play.press(Play.UP, Play.UP, 53);
    assertEquals("back to main menu?", GameCanvas.textBox.text);
    Play.press(Play.UP, 53);
    Play.until(() -> GameCanvas.prevState == -4, 10000);
    assertFalse(GameCanvas.inGame);
    assertEquals(0, canvas.menuPage);
  }
}
