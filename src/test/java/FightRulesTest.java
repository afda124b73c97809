/*
 * Checks FightScreen.applyItem on hand-built fighters that share one placeholder animation pack,
 * and the career's single revive in a live fight. applyItem reads the user's usedItem and changes
 * the target's hp, action and power and the user's cooldown. The second test drops the player's hp
 * to 0, mashes fire to get up, downs it again and then follows the continue prompt.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** What a thrown item does to its target, and the career's one revive before a KO ends the round. */
public class FightRulesTest {
  /**
   * Builds a 250 hp fighter whose animator is bound to the given pack, which is enough for
   * applyItem and update to run without a real fight.
   */
  static Fighter boundFighter(AnimationPack pack, FightScreen screen) {
    Fighter fighter = new Fighter(null, screen);
    fighter.maxHp = fighter.hp = 250;
    fighter.animator = new SpriteAnimator((short) 0);
    fighter.animator.bind(pack);
    return fighter;
  }

  @Test
  public void itemsHitLessWhenBlockedNotAtAllInADuelAndDrainPower() {
    Play.toMenu();
    AnimationPack pack = new AnimationPack();
    pack.load(1, new short[] { 0 });
    FightScreen screen = new FightScreen(null);
    Fighter user = boundFighter(pack, screen), target = boundFighter(pack, screen);
    screen.players = new Fighter[] { user };
    screen.enemies = new Fighter[] { target };
    Play.set(screen, "playerSprites", new SpriteAnimator[] { user.animator });
    Play.set(screen, "enemySprites", new SpriteAnimator[] { target.animator });

    user.usedItem = 0;
    screen.applyItem(false);
    // Item 0 takes 30 hp (250 to 220) and puts the target in action 6.
    assertEquals(220, target.hp);
    assertEquals(6, target.action);
    assertEquals(GameConstants.cooldowns[0], user.cooldown);

    target.action = 1;
    screen.applyItem(false);
    // While the target blocks (action 1), the same item takes 10 instead of 30, so hp goes from
    // 220 to 210.
    assertEquals("a block takes a third", 210, target.hp);

    screen.itemDuel = true;
    screen.applyItem(false);
    // With itemDuel set, the item does no damage.
    assertEquals(210, target.hp);
    screen.itemDuel = false;

    user.usedItem = 4;
    target.action = 0;
    target.power = 5;
    screen.applyItem(false);
    // Item 4 takes 30 hp (210 to 180) and also zeroes the target's power of 5.
    assertEquals(180, target.hp);
    assertEquals(0, target.power);

    user.usedItem = 9;
    target.power = 40;
    screen.applyItem(false);
    assertEquals(0, target.power);
    // Item 9 drains power from 40 to 0 but does no damage.
    assertEquals(180, target.hp);
  }

  @Test
  public void aDownedCareerPlayerMashesBackUpOnceThenTheNextKnockdownEndsTheRound() {
    GameCanvas canvas = Play.toMenu();
    Play.newGame(0);
    Play.until(() -> GameCanvas.prevState == -11, 3000);
    Play.press(50);
    Play.sleep(1500);
    Play.press(Play.LEFT_SOFT, 53);
    Play.untilFight(41, 30000);
    FightScreen fight = Play.battle();
    Fighter player = fight.players[0];
    player.hp = 0;
    Play.untilFight(50, 3000);
    // Twelve fire presses 100 ms apart get the downed player back up.
    for (int i = 0; i < 12; i++) {
      canvas.keyPressed(53);
      Play.sleep(100);
    }
    assertTrue(player.hp > 0 && player.hp <= player.maxHp * 80 / 100);
    Play.untilFight(41, 15000);
    assertTrue(fight.playerRevived);
    // Once the fight runs again, hp lies between half and 80% of maxHp, for example 125..200 of
    // 250.
    assertTrue(player.hp >= player.maxHp / 2 && player.hp <= player.maxHp * 80 / 100);
    player.hp = 0;
    Play.untilFight(51, 10000);
    Play.until(() -> canvas.transition < -11, 5000);
    Play.press(53);
    assertEquals(58, fight.state);
    // continueCount counts the continue prompt's answers: 0 before fire and 1 after.
    assertEquals(0, fight.continueCount);
    Play.press(53);
    assertEquals(1, fight.continueCount);
    Play.untilFight(41, 30000);
    assertEquals(player.maxHp, fight.players[0].hp);
  }
}
