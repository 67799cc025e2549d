/*
 * Passive-stem rules: ichidan る→れ, kuru くる→くれ, suru する→すれ and suru-special する→せ or すれ, while the
 * table maps kana2 to kana3. Every rule produces None, so wordsFor reaches them only for untyped
 * candidates.
 */
package conjugation.forms;

import app.grammar.WordType;
import app.honorific.ConjugationEntry;
import app.honorific.rule.InflectionRules;
import app.honorific.rule.InflectionRules.Rule;

import java.util.ArrayList;

public class PassiveRules extends InflectionRules {
  private PassiveRules() {
    super("", IdentityRules.instance, rules());
  }

  private static Rule[] rules() {
    final ArrayList<Rule> rules = new ArrayList<Rule>(32);
    final WordType toPos = WordType.None;

    rules.add(new Rule(WordType.VerbIchidan, toPos, "る", "れ"));
    // Both rules share fromPos and dictionary ending, so expand yields two words for one such
    // verb.
    rules.add(new Rule(WordType.VerbSuruSpecial, toPos, "する", "せ"));
    rules.add(new Rule(WordType.VerbSuruSpecial, toPos, "する", "すれ"));

    addKuruRules(rules, "く", "れ", toPos);
    addSuruRules(rules, "す", "れ", toPos);

    for (final ConjugationEntry e : ConjugationEntry.TABLE) {
      rules.add(new Rule(e.verbType, toPos, e.kana2+"", e.kana3+""));
    }
    return rules.toArray(new Rule[rules.size()]);
  }

  public static PassiveRules instance = new PassiveRules();
}
