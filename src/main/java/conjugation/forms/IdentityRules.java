/*
 * Rules whose dictionary and surface endings match, so expand passes a word through unchanged
 * within each verb class; the VerbSuru rules are the exception and append する. It has no inner
 * rule, and the other rule sets here use it as theirs.
 */
package conjugation.forms;

import app.grammar.WordType;
import app.honorific.ConjugationEntry;
import text.furigana.Furigana;
import app.honorific.rule.InflectionRules;
import app.honorific.rule.InflectionRules.Rule;

import java.util.ArrayList;

/** Rules that keep a word in its dictionary form. */
public class IdentityRules extends InflectionRules {
  private IdentityRules() {
    super("", null, rules());
  }

  private static Rule[] rules() {
    final ArrayList<Rule> rules = new ArrayList<Rule>(32);

    // A VerbSuru noun has an empty dictionary ending, and the kana rule appends する: in reverse,
    // べんきょうする typed VerbSuruIrregular gives べんきょう as VerbSuru. The second rule has requiresMatch
    // false, so only wordsFor uses it.
    rules.add(new Rule(WordType.VerbSuru, WordType.VerbSuruIrregular, "", "する"));
    rules.add(new Rule(WordType.VerbSuru, WordType.VerbSuruIrregular,
        new Furigana("", ""), new Furigana("する", "為る"), false, true));

    // ある gets a kana rule plus 有る and 在る spellings here, which is why table entries of this type
    // are skipped in the loop below.
    rules.add(new Rule(WordType.VerbGodanRuIrregular,
        WordType.VerbGodanRuIrregular, "ある", "ある", false));
    final Furigana ariNonHonorific = new Furigana("ある", "有る");
    rules.add(new Rule(WordType.VerbGodanRuIrregular,
        WordType.VerbGodanRuIrregular, ariNonHonorific, ariNonHonorific, true, true));
    final Furigana aruNonHonorific = new Furigana("ある", "在る");
    rules.add(new Rule(WordType.VerbGodanRuIrregular,
        WordType.VerbGodanRuIrregular, aruNonHonorific, aruNonHonorific, true, true));

    rules.add(new Rule(WordType.VerbIchidan, WordType.VerbIchidan, "る", "る"));
    rules.add(new Rule(WordType.VerbSuruSpecial, WordType.VerbSuruSpecial, "する", "する"));
    addKuruRules(rules, "く", "る", WordType.VerbKuru);
    addSuruRules(rules, "す", "る", WordType.VerbSuruIrregular);
    for (final ConjugationEntry e : ConjugationEntry.TABLE) {
      if (e.verbType != WordType.VerbGodanRuIrregular) {
        rules.add(new Rule(e.verbType, e.verbType, e.kana2+"", e.kana2+""));
      }
    }
    return rules.toArray(new Rule[rules.size()]);
  }

  public static IdentityRules instance = new IdentityRules();
}
