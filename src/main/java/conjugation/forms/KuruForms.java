/*
 * Builds one shared rule set: kuru with the stems こ and こら, suru with the stem さ, ichidan る→ら and
 * する→さ, then one rule for every ConjugationEntry row.
 */
package conjugation.forms;

import app.grammar.WordType;
import app.honorific.ConjugationEntry;
import app.honorific.rule.InflectionRules;
import java.util.ArrayList;

public class KuruForms extends InflectionRules {
  public static KuruForms instance = new KuruForms();

  private KuruForms() {
    super("", IdentityRules.instance, buildForms());
  }

  private static Rule[] buildForms() {
    final ArrayList<Rule> rules = new ArrayList<>(32);
    final WordType head = WordType.None;

    addKuruRules(rules, "こ", "", head);
    addKuruRules(rules, "こ", "ら", head);
    addSuruRules(rules, "さ", "", head);

    rules.add(new Rule(WordType.VerbIchidan, head, "る", "ら"));
    rules.add(new Rule(WordType.VerbSuruSpecial, head, "する", "さ"));

    // Unlike IrregularForms, no verb type is skipped here, so VerbGodanRuIrregular rows also map
    // kana2 to kana0.
    for (ConjugationEntry entry : ConjugationEntry.TABLE) {
      String base = entry.kana2 + "";
      String inflected = entry.kana0 + "";
      rules.add(new Rule(entry.verbType, head, base, inflected));
    }

    return rules.toArray(new Rule[rules.size()]);
  }
}
