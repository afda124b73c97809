import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Test helper: starts MidMain in MicroEmulator's headless device inside the test JVM, as the
 * README's start command joins it, and drives it through GameCanvas.keyPressed.
 */
class Play {
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

  static GameCanvas canvas;

  /** Starts the game once per JVM and waits for the canvas. */
  static GameCanvas start() {
    if (canvas == null) {
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] { "--rms", "memory", "--propertiesjad", "src/main/jad/MidMain.jad",
        "--appclassloader", "system", "MidMain" });
      until(() -> MidMain.instance != null
        && Display.getDisplay(MidMain.instance).getCurrent() instanceof GameCanvas, 20000);
      canvas = (GameCanvas) Display.getDisplay(MidMain.instance).getCurrent();
    }
    return canvas;
  }

  /** Starts the game and answers the sound prompt, or waits out a loading, until the main menu takes keys. */
  static GameCanvas toMenu() {
    start();
    if (GameCanvas.prevState < -7) {
      until(() -> GameCanvas.prevState == -8, 10000);
      press(LEFT_SOFT);
      until(() -> GameCanvas.prevState == -2, 3000);
      press(53);
    }
    // the menu takes keys once its dissolve has run out
    until(() -> GameCanvas.prevState == -4 && canvas.transition < -11, 15000);
    return canvas;
  }

  static FightScreen battle() {
    return canvas.battle;
  }

  /** From the main menu: new game, the mode at that row of the mode page, past its description. */
  static void newGame(int modeRow) {
    toMenu();
    press(53);
    for (int i = 0; i < modeRow; i++) {
      press(DOWN);
    }
    press(53);
    until(() -> GameCanvas.prevState == 9, 3000);
    press(LEFT_SOFT);
  }

  /** Waits until the fight reaches the given state. */
  static void untilFight(int state, long millis) {
    until(() -> GameCanvas.prevState == -5 && battle() != null && battle().state == state, millis);
  }

  /** Knocks out the current opponent: its hp is set to 1 whenever the fight runs, and 5 punches. */
  static void knockOut() {
    until(() -> {
      FightScreen fight = battle();
      if (fight.state == 41) {
        fight.enemies[fight.enemyIndex].hp = 1;
        press(53);
      }
      return fight.state == 51;
    }, 60000);
    // the result screen takes keys once its transition has run
    until(() -> battle().lastState == 51 && canvas.transition < -11, 5000);
  }

  /** Reads a private field of the program's classes. */
  static Object field(Object owner, String name) {
    try {
      java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  /** Sets a private field of the program's classes. */
  static void set(Object owner, String name, Object value) {
    try {
      java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      field.set(owner, value);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  static int number(Object owner, String name) {
    return ((Number) field(owner, name)).intValue();
  }

  /** Presses one key and lets a few frames run. */
  static void press(int... keys) {
    for (int key : keys) {
      canvas.keyPressed(key);
      sleep(300);
    }
  }

  static boolean until(java.util.function.BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out; screen state " + GameCanvas.prevState);
      }
      sleep(50);
    }
    return true;
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
