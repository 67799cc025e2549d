/*
 * Checks that Deconjugator.deconjugate, given an inflected kana string and a depth, returns some
 * path whose rule chain matches the expected rule names in order, and whose words include the
 * dictionary form with the expected word type. found scans every path, and one match is enough.
 */
package app.grammar;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.honorific.DeinflectPath;
import app.honorific.DeinflectRule;
import text.furigana.Candidate;

public class DeconjugatorTest {

  /** True when some path of exactly these rules yields word as the given type. */
  private static boolean found(String input, int depth, String word, WordType type, String... rules) {
    for (DeinflectPath path : Deconjugator.deconjugate(input, depth)) {
      DeinflectRule[] chain = path.chain.rules;
      // A chain of a different length never matches, so an extra or missing rule fails the check;
      // the names are then compared position by position.
      boolean same = chain.length == rules.length;
      for (int i = 0; same && i < rules.length; i++) {
        same = chain[i].ruleName.equals(rules[i]);
      }
      for (Candidate c : path.getWords()) {
        // same is tested inside the word loop, so a path with the wrong chain is still scanned but
        // can never return true.
        if (same && c.text.equals(word) && c.wordType == type) return true;
      }
    }
    return false;
  }

  @Test
  public void causativePassivePastGoesBackToDictionaryForm() {
    assertTrue(found("たべさせられた", 2, "たべる", WordType.VerbIchidan, "VerbTaForm", "VerbCausativePassive"));
  }

  @Test
  public void naAdjectiveFormsGoBackToTheAdjective() {
    assertTrue(found("しずかだった", 2, "しずか", WordType.AdjectiveNa, "AdjNaPast"));
    assertTrue(found("しずかなら", 2, "しずか", WordType.AdjectiveNa, "AdjNaConditional"));
  }

  @Test
  public void receivingAuxiliaryConjugatesAsAGodanVerb() {
    assertTrue(found("たべてもらった", 3, "たべる", WordType.VerbIchidan, "VerbTaForm", "VerbReceive"));
  }
}
