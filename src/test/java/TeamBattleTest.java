/*
 * Starts a team battle and picks fighter 0 twice, checking that the second pick is refused, then
 * picks fighter 1. In the fight it sets the first player's hp to 0 and checks that playerIndex
 * moves to the partner, who comes in at full hp.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Team battle: two fighters are picked, and the partner comes in when the first is knocked down. */
public class TeamBattleTest {
  @Test
  public void partnerComesInWhenTheFirstFighterIsDown() {
    GameCanvas canvas = Play.toMenu();
    Play.newGame(2);
    Play.until(() -> GameCanvas.prevState == 6, 3000);
    Play.press(53);
    Play.until(() -> canvas.pickStep == 1, 3000);
    Play.press(53);
    Play.sleep(1500);
    assertEquals("the same fighter twice is refused", 1, canvas.pickStep);
    Play.press(Play.RIGHT, 53);
    Play.untilFight(41, 15000);
    FightScreen fight = Play.battle();
    assertEquals(0, fight.players[0].character);
    assertEquals(1, fight.players[1].character);
    assertEquals(0, fight.playerIndex);
    fight.players[0].hp = 0;
    Play.until(() -> fight.playerIndex == 1 && fight.state == 41, 20000);
    assertEquals(fight.players[1].maxHp, fight.players[1].hp);
  }
}
