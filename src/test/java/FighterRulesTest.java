/*
 * Drives a lone Fighter update by update to pin down when setAction accepts or refuses an action,
 * how power caps, and how a dodge takes a pickup. The placeholder animation pack is loaded once
 * for the class. Before each test, a fresh FightScreen holds the fighter as its only enemy, and
 * the fighter is idled with setAction(0) and one update, so every test starts its timers from the
 * same point.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Fighter's action gates and timers, power, and picking up items, on a fighter bound to its .anj. */
public class FighterRulesTest {
  static AnimationPack pack;
  FightScreen screen;
  Fighter fighter;

  @BeforeClass
  public static void loadAnimation() {
    Play.toMenu();
    pack = new AnimationPack();
    pack.load(1, new short[] { 0 });
    for (int i = 0; i < pack.getCount(); i++) {
      pack.hasImage(i);
    }
  }

  @Before
  public void idleFighter() {
    screen = new FightScreen(null);
    fighter = new Fighter(null, screen);
    fighter.maxHp = fighter.hp = 250;
    fighter.animator = new SpriteAnimator((short) 0);
    fighter.animator.bind(pack);
    screen.enemies = new Fighter[] { fighter };
    fighter.setAction((byte) 0);
    update(1);
  }

  void update(int times) {
    for (int i = 0; i < times; i++) {
      fighter.update();
    }
  }

  @Test
  public void aDodgeRefusesAnotherUntilItsWindowCloses() {
    fighter.setAction((byte) 2);
    assertEquals(2, fighter.action);
    assertEquals(1, fighter.dodgeSide);
    assertEquals(GameConstants.cooldowns[0], fighter.lockTimer);
    fighter.setAction((byte) 3);
    assertEquals("refused while the first one runs", 2, fighter.action);
    // The dodge lasts 8 updates: dodgeSide is still 1 after 7 and back to 0 after the 8th.
    update(7);
    assertEquals(1, fighter.dodgeSide);
    update(1);
    assertEquals(0, fighter.dodgeSide);
    assertEquals(0, fighter.action);
    assertEquals("back to idle, 5 updates to wait with this one counted", 4, fighter.stateTimer);
    // A new dodge is refused while stateTimer is 4; four more updates bring it to 0, and the same
    // call is then accepted.
    fighter.setAction((byte) 3);
    assertEquals(0, fighter.action);
    update(4);
    fighter.setAction((byte) 3);
    assertEquals(3, fighter.action);
    assertEquals(2, fighter.dodgeSide);
  }

  @Test
  public void punchesAreSpacedByBothTimersButAKnockdownIsNeverRefused() {
    update(GameConstants.cooldowns[0]);
    fighter.setAction((byte) 4);
    assertEquals(4, fighter.action);
    assertEquals(4, fighter.stateTimer);
    assertEquals(3, fighter.lockTimer);
    // After 5 updates the second punch is still refused, and after a 6th it is accepted.
    update(5);
    fighter.setAction((byte) 5);
    assertEquals("lockTimer still runs", 4, fighter.action);
    update(1);
    fighter.setAction((byte) 5);
    assertEquals(5, fighter.action);
    // Action 6 is accepted straight over a running punch and ends 4 updates later.
    fighter.setAction((byte) 6);
    assertEquals(6, fighter.action);
    update(4);
    assertEquals(0, fighter.action);
  }

  @Test
  public void fullPowerOnceStartsTheWinPoseAndCaps() {
    fighter.power = 55;
    fighter.addPower(10);
    // 55 + 10 is capped at 60, and reaching 60 switches the fighter to action 16.
    assertEquals(60, fighter.power);
    assertEquals(16, fighter.action);
    fighter.action = 0;
    fighter.addPower(3);
    assertEquals(60, fighter.power);
    // Once at the cap, more power neither raises it nor restarts action 16.
    assertEquals(0, fighter.action);
  }

  @Test
  public void aDodgeTowardAPickupTakesItOnceAndAFlashHeals() {
    screen.pickupOnLeft[0] = false;
    screen.pickupTimers[0] = 20;
    fighter.setAction((byte) 2);
    update(4);
    // Dodge action 2 goes to side 1, which does not meet a pickup whose pickupOnLeft is false.
    assertEquals("a dodge away from the pickup misses it", -1, fighter.item);
    update(4);
    screen.pickupOnLeft[0] = true;
    // The 4 + 4 + 5 updates close the first dodge's window and its stateTimer, so the second dodge
    // is accepted.
    update(5);
    fighter.setAction((byte) 2);
    update(3);
    // A common pickup gives item 8, item 9 or the fighter's own character.
    assertTrue(fighter.item == 8 || fighter.item == 9 || fighter.item == fighter.character);
    assertEquals(0, screen.pickupTimers[0]);

    update(9);
    fighter.item = -1;
    fighter.hp = 230;
    // A rare pickup gives no item and heals to maxHp instead: 230 goes to 250.
    screen.pickupRare[0] = true;
    screen.pickupTimers[0] = 20;
    fighter.setAction((byte) 2);
    update(3);
    assertEquals(250, fighter.hp);
    assertEquals(-1, fighter.item);
    assertEquals(0, screen.enemyBurstFrame);
  }
}
