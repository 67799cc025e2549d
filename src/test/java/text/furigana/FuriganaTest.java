/*
 * Checks how Furigana values split into parts when trimmed, flagged and appended, by comparing a
 * flat string of their parts.
 */
package text.furigana;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FuriganaTest {

  /**
   * Renders each part as [surface/reading], adding * when flagOne and ~ when flagTwo is set.
   */
  private static String parts(Furigana f) {
    StringBuilder sb = new StringBuilder();
    for (Furigana.Part p : f) {
      sb.append('[').append(p.surface).append('/').append(p.reading)
          .append(p.flagOne ? "*" : "").append(p.flagTwo ? "~" : "").append(']');
    }
    return sb.toString();
  }

  @Test
  public void stemAndEndingSplitIntoChunks() {
    Furigana stem = new Furigana("たべる", "食べる").withFlag(1).trimEnds(1, 1);
    assertEquals("[たべ/食べ*][ない/ない]", parts(stem.appendSame("ない")));
    assertEquals("[お/御~][ちゃ/茶]", parts(new Furigana("お", "御", 2).append(new Furigana("ちゃ", "茶"))));
  }
}
