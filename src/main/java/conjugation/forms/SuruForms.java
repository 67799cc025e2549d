/*
 * Builds one shared rule set whose rules all carry WordType.Unknown as their head instead of None.
 * It starts with する variants, then adds ichidan, kuru and する rules. It ends with one rule per
 * ConjugationEntry row that maps kana2 to kana3.
 */
package conjugation.forms;

import app.grammar.WordType;
import app.honorific.ConjugationEntry;
import text.furigana.Furigana;
import text.furigana.ReadingQuality;
import app.honorific.rule.InflectionRules;
import java.util.ArrayList;

public class SuruForms extends InflectionRules {
  public static SuruForms instance = new SuruForms();
  private SuruForms() {
    super("", IdentityRules.instance, buildForms());
  }

  private static Rule[] buildForms() {
    final ArrayList<Rule> rules = new ArrayList<>(32);
    final WordType head = WordType.Unknown;

    // Both the kana-only する and the 為る spelling map to でき written as 出来; the rule after these maps
    // する to a kana-only でき.
    rules.add(new Rule(WordType.VerbSuruIrregular, head, new Furigana("する"), new Furigana("でき", "出来", 2), true, true, false));
    rules.add(new Rule(WordType.VerbSuruIrregular, head, new Furigana("する", "為る"), new Furigana("でき", "出来", 2), true, false));
    rules.add(new Rule(WordType.VerbSuruIrregular, head, new Furigana("する"), new Furigana("でき", "でき"), false, true, false));
    // Both せ forms, kana and 為, are tagged ReadingQuality.Uncommon.
    rules.add(new Rule(WordType.VerbSuruIrregular, head, new Furigana("する"), new Furigana("せ", "せ"), ReadingQuality.Uncommon, false));
    rules.add(new Rule(WordType.VerbSuruIrregular, head, new Furigana("する", "為る"), new Furigana("せ", "為"), ReadingQuality.Uncommon, false));

    // Two ichidan rules cover the same る ending: られ is tagged Written and れ is tagged Colloquial.
    rules.add(new Rule(WordType.VerbIchidan, WordType.Unknown, "る", "られ", ReadingQuality.Written));
    rules.add(new Rule(WordType.VerbIchidan, WordType.Unknown, "る", "れ", ReadingQuality.Colloquial));
    addKuruRules(rules, "こ", "られ", head);
    rules.add(new Rule(WordType.VerbSuruSpecial, head, "する", "せ"));

    for (ConjugationEntry entry : ConjugationEntry.TABLE) {
      String base = entry.kana2 + "";
      String inflected = entry.kana3 + "";
      rules.add(new Rule(entry.verbType, head, base, inflected));
    }

    return rules.toArray(new Rule[rules.size()]);
  }
}
