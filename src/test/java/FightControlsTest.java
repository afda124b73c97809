/*
 * Tests each fight key in a live quick play fight. The @Before either starts a quick play game or,
 * if a fight screen is still up from an earlier test, presses past its finished round, so every
 * test begins in fight state 41 with player and enemy set. Tests then set fields such as pickup
 * timers, item, power, hp and roundTimer directly and watch the fighter's action or the fight's
 * state change.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Fight keys in a quick play fight: 4/6 dodge (and pick up), 8 block, 5 punch, 2 item, 0 hard punch. */
public class FightControlsTest {
  FightScreen fight;
  Fighter player, enemy;

  @Before
  public void fight() {
    // prevState -5 means a fight screen is still shown. Its state 51 is a finished round, and two
    // fire presses move on to the next fight.
    if (GameCanvas.prevState != -5) {
      Play.toMenu();
      Play.newGame(1);
    } else if (Play.battle().state == 51) {
      Play.press(53, 53);
    }
    Play.untilFight(41, 20000);
    fight = Play.battle();
    player = fight.players[0];
    enemy = fight.enemies[0];
  }

  /** Presses a key once the player is idle and waits for the action it starts. */
  void move(int key, int... actions) {
    // All four values must be zero before the key is sent, because setAction refuses a new action
    // while any of them runs, as FighterRulesTest shows.
    Play.until(() -> player.action == 0 && player.stateTimer == 0 && player.lockTimer == 0
      && player.dodgeSide == 0, 5000);
    Play.canvas.keyPressed(key);
    // actions lists every accepted result, since a punch may show as action 4 or 5.
    Play.until(() -> java.util.Arrays.stream(actions).anyMatch(a -> a == player.action), 2000);
  }

  @Test
  public void keysStartDodgesBlockAndPunches() {
    move(52, 2);
    assertEquals(1, player.dodgeSide);
    move(54, 3);
    assertEquals(2, player.dodgeSide);
    move(56, 1);
    move(53, 4, 5);
  }

  @Test
  public void dodgeTowardAPickupTakesAnItemAndKey2ThrowsIt() {
    fight.pickupRare[1] = false;
    fight.pickupOnLeft[1] = true;
    // A timer of 30 makes pickup slot 1 live on the left, so a left dodge (key 52) meets it.
    fight.pickupTimers[1] = 30;
    move(52, 2);
    Play.until(() -> player.item >= 0, 2000);
    assertEquals(0, fight.pickupTimers[1]);
    int item = player.item;
    // The picked item is swapped for item 2, whose throw must take at least 10 hp from the enemy
    // once the player's lock and cooldown have run out.
    player.item = 2;
    Play.until(() -> player.lockTimer <= 0 && player.cooldown <= 0, 5000);
    int hp = enemy.hp;
    Play.press(50);
    assertEquals(-1, player.item);
    assertEquals(2, enemy.heldItem);
    Play.until(() -> enemy.hp <= hp - 10, 3000);
    assertTrue(item >= 0 && item <= 9);
  }

  @Test
  public void hardPunchNeedsFullPowerAndTheArrowCombo() {
    Play.until(() -> player.action == 0, 5000);
    Play.press(48);
    assertEquals("no hard punch below full power", 41, fight.state);
    player.power = 60;
    Play.until(() -> player.action == 0 && fight.state == 41, 5000);
    Play.canvas.keyPressed(48);
    Play.untilFight(48, 2000);
    assertEquals(0, player.power);
    // arrowSequences holds byte pairs for each round index; the second byte of each pair plus 38
    // is the key the combo expects.
    byte[] keys = ((byte[][]) Play.field(fight, "arrowSequences"))[Play.canvas.roundIndex];
    for (int i = 0; i < keys.length; i += 2) {
      int arrow = i;
      Play.until(() -> {
        int x = Play.number(fight, "arrowScrollX") + GameConstants.arrowOffsets[arrow];
        // An arrow counts as hit only while its scrolled x lies in 115..126, so the key is sent
        // inside that window.
        return x <= 126 && x > 114;
      }, 5000);
      Play.canvas.keyPressed(38 + keys[i + 1]);
      Play.until(() -> Play.number(fight, "arrowProgress") == arrow + 2, 1000);
    }
    assertEquals(1, player.specialCount);
    int hp = enemy.hp;
    Play.untilFight(41, 10000);
    assertTrue(enemy.hp < hp);
  }

  @Test
  public void timeOverEndsTheRoundOnHp() {
    enemy.hp = enemy.maxHp;
    player.hp = player.maxHp - 1;
    Play.set(fight, "roundTimer", 1);
    Play.untilFight(51, 10000);
    Play.until(() -> Play.canvas.transition < -11, 5000);
    assertFalse((Boolean) Play.field(fight, "playerWon"));
  }

  @Test
  public void losingAsksToContinue() {
    player.hp = 0;
    Play.untilFight(51, 10000);
    Play.until(() -> Play.canvas.transition < -11, 5000);
    assertFalse((Boolean) Play.field(fight, "playerWon"));
    Play.press(53);
    assertEquals(58, fight.state);
    Play.press(53);
    Play.untilFight(41, 20000);
    assertEquals(player.maxHp, player.hp);
  }
}
