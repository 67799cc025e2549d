/*
 * Defines causative-stem rules: each dictionary ending is swapped for the stem taking the
 * causative suffix, e.g. る→さ for ichidan verbs and する→さ, while the table maps kana2 to kana0.
 * Every rule produces None, so wordsFor reaches them only for untyped candidates; IdentityRules is
 * the inner rule.
 */
package conjugation.forms;

import app.grammar.WordType;
import app.honorific.ConjugationEntry;
import app.honorific.rule.InflectionRules;
import app.honorific.rule.InflectionRules.Rule;

import java.util.ArrayList;

public class CausativeRules extends InflectionRules {
  private CausativeRules() {
    super("", IdentityRules.instance, rules());
  }

  private static Rule[] rules() {
    final ArrayList<Rule> rules = new ArrayList<Rule>(32);
    final WordType toPos = WordType.None;

    rules.add(new Rule(WordType.VerbIchidan, toPos, "る", "さ"));
    rules.add(new Rule(WordType.VerbSuruSpecial, toPos, "する", "さ"));

    addKuruRules(rules, "こ", "さ", toPos);
    addSuruRules(rules, "さ", "", toPos);

    for (final ConjugationEntry e : ConjugationEntry.TABLE) {
      rules.add(new Rule(e.verbType, toPos, e.kana2+"", e.kana0+""));
    }
    return rules.toArray(new Rule[rules.size()]);
  }

  public static CausativeRules instance = new CausativeRules();
}
