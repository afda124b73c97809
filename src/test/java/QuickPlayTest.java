import static org.junit.Assert.*;

import org.junit.Test;

/** Quick play: a random pair fights; after a KO the Continue? prompt starts the next fight or goes back. */
public class QuickPlayTest {
  @Test
  public void knockOutAsksToContinueThenNextFightOrBack() {
    GameCanvas canvas = Play.toMenu();
    Play.newGame(1);
    Play.untilFight(41, 15000);
    FightScreen fight = Play.battle();
    assertNotEquals(fight.players[0].character, fight.enemies[0].character);
    Play.knockOut();
    assertTrue((Boolean) Play.field(fight, "playerWon"));
    Play.press(53);
    assertEquals(58, fight.state);
    byte lastEnemy = canvas.nextRoles[0];
    Play.press(53);
    Play.untilFight(41, 15000);
    assertNotEquals(lastEnemy, fight.enemies[0].character);
    assertEquals(fight.enemies[0].maxHp, fight.enemies[0].hp);
    Play.knockOut();
    Play.press(53, Play.DOWN, 53);
    Play.until(() -> GameCanvas.prevState == -4, 10000);
    assertFalse(GameCanvas.inGame);
    assertEquals(3, canvas.menuPage);
  }
}
