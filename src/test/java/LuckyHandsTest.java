/*
 * Checks the rock-paper-scissors mode (fight state 49) two ways: in a live game, and on a
 * hand-built FightScreen whose private updateRps is called by reflection. The live test presses
 * fire every poll until a hand resolves after one marked as an item duel. The reflective test
 * places the enemy's animation on its hit frame before the call. In both tests the loser of the
 * hand loses 25 hp.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Lucky hands: rock-paper-scissors rounds decide which side punches. */
public class LuckyHandsTest {
  @Test
  public void theHandThatWinsPunchesAndFireMashedAfterAnItemDuelStartsAPlainHand() {
    Play.toMenu();
    Play.newGame(3);
    Play.untilFight(49, 15000);
    FightScreen fight = Play.battle();
    Fighter player = fight.players[0], enemy = fight.enemies[0];
    boolean[] ended = new boolean[1];
    int[] hpBefore = new int[2];
    // fire is held down throughout, so each hand starts on the frame after the last one ends;
    // every ended hand is left as an item duel leaves it
    Play.until(() -> {
      Play.canvas.keyPressed(53);
      // hp is saved in phase 2 and compared after phase 4; setting itemDuel in phase 4 makes the
      // next hand start from what an item duel leaves.
      int phase = Play.number(fight, "rpsPhase");
      if (phase == 2) {
        hpBefore[0] = player.hp;
        hpBefore[1] = enemy.hp;
      } else if (phase == 4) {
        fight.itemDuel = ended[0] = true;
      }
      // Only hands whose values are both below 3 are checked, since the win rule below works
      // modulo 3.
      return phase == 3 && ended[0] && Play.number(fight, "playerHand") < 3
        && Play.number(fight, "enemyHand") < 3;
    }, 120000);
    boolean playerWins = (Boolean) Play.field(fight, "playerWinsHand");
    int playerHand = Play.number(fight, "playerHand"), enemyHand = Play.number(fight, "enemyHand");
    assertFalse(fight.itemDuel);
    assertNotEquals(playerHand, enemyHand);
    // A hand beats the one just before it modulo 3: with enemyHand 2, the player wins only with 0.
    assertEquals((enemyHand + 1) % 3 == playerHand, playerWins);
    Play.until(() -> Play.number(fight, "rpsPhase") == 4 || fight.state != 49, 20000);
    assertEquals(hpBefore[0] - (playerWins ? 0 : 25), player.hp);
    assertEquals(hpBefore[1] - (playerWins ? 25 : 0), enemy.hp);
  }

  @Test
  public void aHandTheEnemyWinsLandsOnTheEnemysHitFrame() throws Exception {
    Play.start();
    AnimationPack pack = new AnimationPack();
    pack.load(1, new short[] { 0 });
    FightScreen screen = new FightScreen(Play.canvas);
    Fighter player = FightRulesTest.boundFighter(pack, screen), enemy = FightRulesTest.boundFighter(pack, screen);
    screen.players = new Fighter[] { player };
    screen.enemies = new Fighter[] { enemy };
    Play.set(screen, "playerSprites", new SpriteAnimator[] { player.animator });
    Play.set(screen, "enemySprites", new SpriteAnimator[] { enemy.animator });
    Play.set(screen, "rpsPhase", (byte) 3);
    // the two hit-frame tables differ for character 2
    enemy.character = 2;
    // Setting elapsed to enemyHitFrames[2] puts the enemy's animation on its hit frame, so this
    // single updateRps call lands the hit.
    enemy.animator.elapsed = GameConstants.enemyHitFrames[2];
    java.lang.reflect.Method update = FightScreen.class.getDeclaredMethod("updateRps");
    update.setAccessible(true);
    update.invoke(screen);
    assertEquals(4, Play.number(screen, "rpsPhase"));
    // The player loses the hand and drops from 250 to 225 hp, and the phase moves on to 4.
    assertEquals(225, player.hp);
  }
}
