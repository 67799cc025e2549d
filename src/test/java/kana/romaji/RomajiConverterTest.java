/*
 * Checks kana-to-romaji conversion of long vowels, a doubled consonant and katakana, and that
 * convertParticles returns the written form "かは" unchanged for this reading.
 */
package kana.romaji;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RomajiConverterTest {

  @Test
  public void kanaToRomaji() {
    assertEquals("tōkyō", RomajiConverter.toRomaji("とうきょう", 0));
    assertEquals("gakkō", RomajiConverter.toRomaji("がっこう", 0));
    assertEquals("shatsu", RomajiConverter.toRomaji("シャツ", 0));
  }

  @Test
  public void particlesOfAWrittenFormLongerThanTheReadingLeaveItUnchanged() {
    assertEquals("かは", RomajiConverter.convertParticles("かは", "あかはいいいいい"));
  }
}
