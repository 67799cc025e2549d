/*
 * Masu-stem rules: each dictionary ending becomes the stem typed CommonNoun, e.g. たべる→たべ, くる→き and
 * する→し, while the table maps kana2 to kana1. KeigoRules passes words through this set before
 * adding its affixes, and strips back to it in reverse.
 */
package conjugation.forms;

import app.grammar.WordType;
import app.honorific.ConjugationEntry;
import app.honorific.rule.InflectionRules;
import app.honorific.rule.InflectionRules.Rule;

import java.util.ArrayList;

public class MasuStemRules extends InflectionRules {
  private MasuStemRules() {
    super("VerbMasuStem", IdentityRules.instance, rules());
  }

  private static Rule[] rules() {
    final ArrayList<Rule> rules = new ArrayList<Rule>(32);
    final WordType toPos = WordType.CommonNoun;

    rules.add(new Rule(WordType.VerbIchidan, toPos, "る", ""));
    addKuruRules(rules, "き", "", toPos);
    addSuruRules(rules, "し", "", toPos);
    rules.add(new Rule(WordType.VerbSuruSpecial, toPos, "する", "し"));

    for (final ConjugationEntry e : ConjugationEntry.TABLE) {
      // Appending "" turns each table value into a String for the kana-only constructor.
      rules.add(new Rule(e.verbType, toPos, e.kana2+"", e.kana1+""));
    }
    return rules.toArray(new Rule[rules.size()]);
  }

  public static MasuStemRules instance = new MasuStemRules();
}
