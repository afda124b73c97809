/*
 * Each test starts from the main menu through Play.toMenu and walks one entry by key presses: two
 * DOWNs open settings, three open help and four open about, and the right soft key leaves each of
 * them. Settings moves volume with LEFT and RIGHT, and musicOn follows whether the volume is above
 * zero. hideNotify and showNotify pause the game and show a prompt that fire does not clear but
 * the left soft key does.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Jobs reached from the main menu: start, settings, help, about, and hiding the game. */
public class MenuJobsTest {
  GameCanvas canvas;

  @Before
  public void mainMenu() {
    canvas = Play.toMenu();
  }

  @Test
  public void startAnswersSoundPromptAndReachesMainMenu() {
    assertEquals(-4, GameCanvas.prevState);
    assertEquals(0, canvas.menuPage);
    assertFalse(GameCanvas.inGame);
    assertEquals(2, GameCanvas.volume);
  }

  @Test
  public void settingsTurnSoundOffAtVolumeZeroAndOnAgain() {
    Play.press(Play.DOWN, Play.DOWN, 53);
    assertEquals(3, GameCanvas.prevState);
    // Three LEFTs from volume 2 stop at 0, which turns music off.
    Play.press(Play.LEFT, Play.LEFT, Play.LEFT, Play.RIGHT_SOFT);
    assertEquals(-4, GameCanvas.prevState);
    assertEquals(0, GameCanvas.volume);
    assertFalse(GameCanvas.musicOn);
    Play.press(Play.DOWN, Play.DOWN, 53);
    // Seven RIGHTs from 0 stop at 5, so volume does not pass 5.
    for (int i = 0; i < 7; i++) {
      Play.press(Play.RIGHT);
    }
    Play.press(Play.RIGHT_SOFT);
    assertEquals(5, GameCanvas.volume);
    assertTrue(GameCanvas.musicOn);
  }

  @Test
  public void helpPagesTurnBothWaysAndWrap() {
    Play.press(Play.DOWN, Play.DOWN, Play.DOWN, 53);
    assertEquals(2, GameCanvas.prevState);
    int pages = GameCanvas.textBox.getPageCount();
    assertTrue(pages > 1);
    Play.press(Play.RIGHT);
    assertEquals(1, Play.number(canvas, "selectIndex"));
    // Two LEFTs from page 1 pass page 0 and wrap to the last page, pages-1.
    Play.press(Play.LEFT, Play.LEFT);
    assertEquals(pages - 1, Play.number(canvas, "selectIndex"));
    Play.press(Play.RIGHT_SOFT);
    assertEquals(-4, GameCanvas.prevState);
  }

  @Test
  public void aboutShowsTheJadVersion() {
    Play.press(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, 53);
    assertEquals(1, GameCanvas.prevState);
    assertTrue(GameCanvas.textBox.text, GameCanvas.textBox.text.contains("Version: 1.0.0/"));
    Play.press(Play.RIGHT_SOFT);
    assertEquals(-4, GameCanvas.prevState);
  }

  @Test
  public void hidingPausesAndTheLeftSoftKeyResumes() {
    canvas.hideNotify();
    assertTrue(canvas.paused);
    canvas.showNotify();
    Play.until(() -> GameCanvas.prevState == -12, 3000);
    assertEquals("press left softkey", GameCanvas.textBox.text);
    // Fire leaves the pause prompt in place.
    Play.press(53);
    assertEquals(-12, GameCanvas.prevState);
    Play.press(Play.LEFT_SOFT);
    Play.until(() -> GameCanvas.prevState == -4, 3000);
  }
}
