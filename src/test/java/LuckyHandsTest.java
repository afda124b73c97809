import static org.junit.Assert.*;

import org.junit.Test;

/** Lucky hands: rock-paper-scissors rounds decide which side punches. */
public class LuckyHandsTest {
  @Test
  public void theHandThatWinsPunches() {
    Play.toMenu();
    Play.newGame(3);
    Play.untilFight(49, 15000);
    FightScreen fight = Play.battle();
    Fighter player = fight.players[0], enemy = fight.enemies[0];
    Play.until(() -> {
      if (Play.number(fight, "rpsPhase") == 0) {
        Play.press(53);
      }
      return Play.number(fight, "rpsPhase") == 3 && !fight.itemDuel;
    }, 120000);
    boolean playerWins = (Boolean) Play.field(fight, "playerWinsHand");
    int playerHand = Play.number(fight, "playerHand"), enemyHand = Play.number(fight, "enemyHand");
    assertNotEquals(playerHand, enemyHand);
    assertEquals(playerHand == 3 || (enemyHand + 1) % 3 == playerHand && enemyHand != 3, playerWins);
    Fighter loser = playerWins ? enemy : player;
    Play.until(() -> Play.number(fight, "rpsPhase") == 0 || fight.state != 49, 20000);
    assertTrue(loser.hp < loser.maxHp);
  }
}
