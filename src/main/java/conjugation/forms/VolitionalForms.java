/*
 * Builds one shared rule set whose endings use よ or そ: kuru こよ, suru しよ, ichidan る→よ, and two する
 * rules, しよ and そ.
 */
package conjugation.forms;

import app.grammar.WordType;
import app.honorific.ConjugationEntry;
import app.honorific.rule.InflectionRules;
import java.util.ArrayList;

public class VolitionalForms extends InflectionRules {
  public static VolitionalForms instance = new VolitionalForms();

  private VolitionalForms() {
    super("", IdentityRules.instance, buildForms());
  }

  private static Rule[] buildForms() {
    final ArrayList<Rule> rules = new ArrayList<>(32);
    final WordType head = WordType.None;

    addKuruRules(rules, "こ", "よ", head);
    addSuruRules(rules, "し", "よ", head);

    rules.add(new Rule(WordType.VerbIchidan, head, "る", "よ"));
    rules.add(new Rule(WordType.VerbSuruSpecial, head, "する", "しよ"));
    rules.add(new Rule(WordType.VerbSuruSpecial, head, "する", "そ"));

    // Every ConjugationEntry row adds a rule that maps its kana2 ending to its kana4 ending, with
    // no verb type skipped.
    for (ConjugationEntry entry : ConjugationEntry.TABLE) {
      String base = entry.kana2 + "";
      String inflected = entry.kana4 + "";
      rules.add(new Rule(entry.verbType, head, base, inflected));
    }

    return rules.toArray(new Rule[rules.size()]);
  }
}
