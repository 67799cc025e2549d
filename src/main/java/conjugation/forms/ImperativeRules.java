/*
 * Imperative endings: ichidan verbs take よ (Written) or ろ (Spoken), suru takes しろ or せよ, kuru
 * takes こい, and the table maps kana2 to kana3. Every rule produces Unknown, so wordsFor scans them
 * only through the full list for untyped candidates.
 */
package conjugation.forms;

import app.grammar.WordType;
import app.honorific.ConjugationEntry;
import text.furigana.ReadingQuality;
import app.honorific.rule.InflectionRules;
import app.honorific.rule.InflectionRules.Rule;

import java.util.ArrayList;

public class ImperativeRules extends InflectionRules {
  private ImperativeRules() {
    super("VerbImperative", IdentityRules.instance, rules());
  }

  private static Rule[] rules() {
    final ArrayList<Rule> rules = new ArrayList<Rule>(32);
    final WordType toPos = WordType.Unknown;

    // The flag constructor makes expand add this ReadingQuality to the resulting word's forms.
    rules.add(new Rule(WordType.VerbIchidan, toPos, "る", "よ", ReadingQuality.Written));
    rules.add(new Rule(WordType.VerbIchidan, toPos, "る", "ろ", ReadingQuality.Spoken));
    addSuruRules(rules, "し", "ろ", toPos);
    addSuruRules(rules, "せ", "よ", toPos);
    addKuruRules(rules, "こ", "い", toPos);
    rules.add(new Rule(WordType.VerbSuruSpecial, toPos, "する", "せ"));

    for (final ConjugationEntry e : ConjugationEntry.TABLE) {
      rules.add(new Rule(e.verbType, toPos, e.kana2+"", e.kana3+""));
    }
    return rules.toArray(new Rule[rules.size()]);
  }

  public static ImperativeRules instance = new ImperativeRules();
}
