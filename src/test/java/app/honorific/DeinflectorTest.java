/*
 * Checks Deinflector, which builds the forms of a dictionary word for a rule found by name in
 * GrammarForms. forms renders each result as its key's reading, kana and kanji joined by a slash,
 * followed by its first note when it has one. This lets a whole list be compared as one string.
 * The cases are an ichidan verb, a na adjective, an ichidan verb whose honorific and humble forms
 * are other words, and a godan ru verb.
 */
package app.honorific;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.grammar.GrammarForms;
import app.grammar.WordType;
import text.furigana.InflectedWord;
import text.furigana.WordKey;

public class DeinflectorTest {

  /** Each form as kana/kanji, followed by its reading notes when it has any. */
  private static List<String> forms(Deinflector d, String rule) {
    List<String> out = new ArrayList<String>();
    for (InflectedWord w : d.deinflect(GrammarForms.find(rule))) {
      // Only forms[0] is shown, so any further notes are not compared.
      out.add(w.key.reading + (w.forms.length == 0 ? "" : " " + w.forms[0]));
    }
    return out;
  }

  @Test
  public void verbTable() {
    Deinflector d = new Deinflector(new WordKey("たべる", "食べる", WordType.VerbIchidan));
    assertEquals("[たべない/食べない]", forms(d, "VerbNegative").toString());
    assertEquals("[たべます/食べます]", forms(d, "VerbPolite").toString());
    // The potential rule gives two forms, each with a note; contains is used so that their order
    // does not matter.
    List<String> potential = forms(d, "VerbPotential");
    assertEquals(2, potential.size());
    assertTrue(potential.contains("たべられる/食べられる Written"));
    assertTrue(potential.contains("たべれる/食べれる Colloquial"));
    assertEquals("[めしあがる/召し上がる]", forms(d, "VerbHonorific").toString());
  }

  @Test
  public void naAdjectiveTable() {
    Deinflector d = new Deinflector(new WordKey("しずか", "静か", WordType.AdjectiveNa));
    assertEquals("[しずかじゃない/静かじゃない]", forms(d, "AdjNaNegative").toString());
    assertEquals("[しずかだった/静かだった]", forms(d, "AdjNaPast").toString());
    assertEquals("[しずかなら/静かなら]", forms(d, "AdjNaConditional").toString());
  }

  @Test
  public void irregularHonorificVerbKeepsItsKanji() {
    Deinflector d = new Deinflector(new WordKey("あげる", "上げる", WordType.VerbIchidan));
    assertEquals("[くださる/下さる]", forms(d, "VerbHonorific").toString());
    assertEquals("[さしあげる/差し上げる]", forms(d, "VerbHumble").toString());
  }

  @Test
  public void godanVerbWithAnIchidanLookingEndingFindsItsHonorific() {
    // The word is given as VerbGodanRu although しる ends like an ichidan verb, and the honorific
    // must still come out as ご存じです.
    Deinflector d = new Deinflector(new WordKey("しる", "知る", WordType.VerbGodanRu));
    assertEquals("[ごぞんじです/ご存じです]", forms(d, "VerbHonorific").toString());
  }
}
