/*
 * Builds two fixed rule sets, one positive and one negative, that extend InflectionRules with
 * ending replacements keyed by WordType. The boolean picks the suru stem and decides what
 * VerbGodanRuIrregular gets: three ある rules when positive, a single る→ら rule when negative. After
 * that, the shared ConjugationEntry table fills in the remaining verb types.
 */
package conjugation.forms;

import app.grammar.WordType;
import app.honorific.ConjugationEntry;
import text.furigana.Furigana;
import app.honorific.rule.InflectionRules;
import java.util.ArrayList;

public class IrregularForms extends InflectionRules {
  public static IrregularForms positive = new IrregularForms(true);
  public static IrregularForms negative = new IrregularForms(false);

  private IrregularForms(boolean positive) {
    super("", IdentityRules.instance, buildForms(positive));
  }

  private static Rule[] buildForms(boolean positive) {
    final ArrayList<Rule> rules = new ArrayList<>(32);
    final WordType head = WordType.None;

    addKuruRules(rules, "こ", "", head);
    // Positive builds use し as the suru stem and negative builds use せ.
    addSuruRules(rules, positive ? "し": "せ", "", head);

    rules.add(new Rule(WordType.VerbIchidan, head, "る", ""));
    rules.add(new Rule(WordType.VerbSuruSpecial, head, "する", "さ"));

    Rule lastRule;
    if (positive) {
      rules.add(new Rule(WordType.VerbSuruSpecial, head, "する", "し"));
      rules.add(new Rule(WordType.VerbGodanRuIrregular, head, new Furigana("ある"), new Furigana(""), true, true, false));
      rules.add(new Rule(WordType.VerbGodanRuIrregular, head, new Furigana("ある", "有る"), new Furigana(""), true, false));
      lastRule = new Rule(WordType.VerbGodanRuIrregular, head, new Furigana("ある", "在る"), new Furigana(""), true, false);
    } else {
      lastRule = new Rule(WordType.VerbGodanRuIrregular, head, "る", "ら");
    }
    rules.add(lastRule);

    // Each table row maps its kana2 ending to its kana0 ending. VerbGodanRuIrregular rows are
    // skipped because the branch above already supplied the rules for that type.
    for (ConjugationEntry entry : ConjugationEntry.TABLE) {
      WordType type = entry.verbType;
      if (type == WordType.VerbGodanRuIrregular) continue; // već dodato
      String base = entry.kana2 + "";
      String inflected = entry.kana0 + "";
      rules.add(new Rule(type, head, base, inflected));
    }

    return rules.toArray(new Rule[rules.size()]);
  }
}
