/*
 * Checks RomajiBuffer.romajiToKana on whole words, including long vowels, a doubled consonant and
 * a syllable-final n. It also checks that a letter with no kana, like the r in jordan, is kept as
 * it is.
 */
package app.handwriting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RomajiBufferTest {

  @Test
  public void romajiToKana() {
    assertEquals("たべる", RomajiBuffer.romajiToKana("taberu"));
    assertEquals("きょうと", RomajiBuffer.romajiToKana("kyouto"));
    assertEquals("ちょっと", RomajiBuffer.romajiToKana("chotto"));
    assertEquals("しんぶん", RomajiBuffer.romajiToKana("shinbun"));
  }

  @Test
  public void everyLetterBecomesKanaOrStays() {
    assertEquals("じょrだん", RomajiBuffer.romajiToKana("jordan"));
  }
}
