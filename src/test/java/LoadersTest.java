/*
 * Exercises the resource readers on the files written by tools/MakePlaceholders. SpriteLoader
 * returns an image or null and records the outcome in loaded, and AnimationPack resolves sequences
 * 0..23. SpriteAnimator plays a one-shot to its end, and TextWrapper's page count follows /n, /p
 * and the box size. The emulator is started once so that the canvas and its text renderer exist.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** SpriteLoader and AnimationPack read the shipped placeholder formats; TextWrapper pages text. */
public class LoadersTest {
  @BeforeClass
  public static void start() {
    Play.toMenu();
  }

  @Test
  public void spriteLoaderOpensAnRspByNameAndGivesNullWhenItIsMissing() {
    SpriteLoader loader = new SpriteLoader();
    Image strip = loader.loadImage("touxiang.png");
    assertTrue(loader.loaded);
    // The strip is 8 cells of 29 px, matching the 232-px width that MakePlaceholders gives
    // touxiang.
    assertEquals(8 * 29, strip.getWidth());
    assertNull("the logo steps rely on this", loader.loadImage("Logo1"));
    assertFalse(loader.loaded);
  }

  @Test
  public void animationPackReadsEveryPlayedSequenceOfAnAnjPastAMissingOne() {
    AnimationPack pack = new AnimationPack();
    pack.load(2, new short[] { -1, 0 });
    assertEquals(1, pack.getCount());
    assertTrue(pack.hasImage(0));
    assertFalse(pack.hasImage(1));
    // Each sequence id resolves to the part of the same index, 20 steps long, because the
    // placeholder .anj writes sequences 0..23 in order with 20 steps each.
    for (int sequence = 0; sequence <= 23; sequence++) {
      int part = pack.findPartIndex(1, sequence);
      assertEquals(sequence, part);
      assertEquals(20, pack.getSequenceLength(1, part));
    }
  }

  @Test
  public void spriteAnimatorDrawsTheLastFrameOnceBeforeAOneShotEnds() {
    AnimationPack pack = new AnimationPack();
    pack.load(1, new short[] { 0 });
    SpriteAnimator sprite = new SpriteAnimator((short) 0);
    sprite.bind(pack);
    sprite.setAnimation(5, false);
    int steps = 0, lastDrawn = 0;
    // The loop keeps the frame shown before each advance: a 20-step one-shot shows frames up to
    // 19, ends after 20 advances, and leaves frame at 0.
    while (sprite.state == 0) {
      lastDrawn = sprite.frame;
      sprite.advance();
      steps++;
    }
    assertEquals(19, lastDrawn);
    assertEquals(20, steps);
    assertEquals(0, sprite.frame);
  }

  @Test
  public void textWrapperBreaksLinesAndPages() {
    // Each line takes the font's first height plus 2 px, so a box of 2 + 2 lines holds exactly two
    // lines.
    int lineHeight = GameCanvas.textRenderer.heights[0] + 2;
    TextWrapper box = new TextWrapper(Play.canvas, 200, 2 + 2 * lineHeight);
    box.wrap("one/ntwo/nthree");
    assertEquals("two lines a page", 2, box.getPageCount());
    box.wrap("one/ptwo");
    assertEquals("/p closes a page however short", 2, box.getPageCount());
    box.setSize(200, 2 + 10 * lineHeight);
    box.wrap("one/ntwo/nthree");
    assertEquals(1, box.getPageCount());
    box.setSize(30, 2 + 10 * lineHeight);
    // This 52-letter word has no space to break at, so the wrapper must split it inside the word.
    box.wrap("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz");
    assertTrue("a word wider than the line is split", box.lineStarts[1] > 1);
    // one line a page, four 7-px glyphs a line
    box.setSize(32, 24);
    // 'ab cdef' needs 7 glyphs, more than the 4 a line holds, so cdef moves to its own line and
    // therefore its own page.
    box.wrap("ab cdef");
    assertEquals("a word that fits a line alone moves to the next", 2, box.getPageCount());
  }
}
