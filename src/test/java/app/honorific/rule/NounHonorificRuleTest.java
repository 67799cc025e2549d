/*
 * Checks NounHonorificRule through a Deinflector built on a common-noun WordKey. Known nouns get
 * their fixed prefix. For other nouns the prefix is chosen from the kanji readings a TextLookup
 * supplies, and the result carries a Guessed or CouldNotGuessReading form.
 */
package app.honorific.rule;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.grammar.WordType;
import app.honorific.Deinflector;
import app.honorific.TextLookup;
import text.furigana.InflectedWord;
import text.furigana.WordKey;

public class NounHonorificRuleTest {

  /**
   * Runs the rule on one noun and renders its first result as the key's reading, then a space and
   * the first form when there is one. Known nouns carry no forms, so their string is the reading
   * alone.
   */
  private static String honorific(String kana, String kanji, TextLookup lookup) {
    Deinflector d = new Deinflector(new WordKey(kana, kanji, WordType.CommonNoun));
    d.setLookup(lookup);
    InflectedWord w = d.deinflect(NounHonorificRule.instance).get(0);
    return w.key.reading + (w.forms.length == 0 ? "" : " " + w.forms[0]);
  }

  @Test
  public void knownNounsTakeTheirPrefix() {
    assertEquals("おちゃ/御茶", honorific("ちゃ", "茶", null));
    assertEquals("おでんわ/御電話", honorific("でんわ", "電話", null));
  }

  @Test
  public void unknownNounIsGuessedFromKanjiReadings() {
    // on readings (first list) lean to ご, kun readings (second list) to お
    TextLookup readings = new TextLookup() {
      public String[][] lookup(String kanji) {
        if (kanji.equals("翻")) return new String[][] { { "ホン" }, { "ひるがえ.る" } };
        if (kanji.equals("訳")) return new String[][] { { "ヤク" }, { "わけ" } };
        return null;
      }
    };
    assertEquals("ごほんやく/御翻訳 Guessed", honorific("ほんやく", "翻訳", readings));
    // With no lookup the prefix cannot be chosen, so the kana is left behind 御 unprefixed and the
    // result is marked CouldNotGuessReading.
    assertEquals("御ほんやく/御翻訳 CouldNotGuessReading", honorific("ほんやく", "翻訳", null));
  }

  @Test
  public void readingsWithAffixMarksOrLongVowelsStillMatch() {
    TextLookup readings = new TextLookup() {
      public String[][] lookup(String kanji) {
        // -ホン carries an affix mark and must still count as the on reading ほん, even though it is
        // not the first reading in the list.
        if (kanji.equals("翻")) return new String[][] { { "ハン", "-ホン" }, { "ひるがえ.る" } };
        if (kanji.equals("訳")) return new String[][] { { "ヤク" }, { "わけ" } };
        if (kanji.equals("粁")) return new String[][] { { "キロメートル" }, { } };
        return null;
      }
    };
    assertEquals("ごほんやく/御翻訳 Guessed", honorific("ほんやく", "翻訳", readings));
    // 粁 has only an on reading, キロメートル, which must still match the kana with a long-vowel mark,
    // きろめーとる.
    assertEquals("ごきろめーとる/御粁 Guessed", honorific("きろめーとる", "粁", readings));
  }
}
