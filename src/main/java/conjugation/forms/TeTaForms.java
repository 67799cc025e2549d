/*
 * Builds three rule sets that replace verb endings using the character pair each one is given:
 * て/で, た/だ or ち/じ. Each instance keeps its pair and reports it as its own tags. Every rule takes
 * the unvoiced character, except table rows whose suffix does not end in て.
 */
package conjugation.forms;

import app.grammar.WordType;
import app.honorific.ConjugationEntry;
import app.honorific.rule.InflectionRules;
import java.util.ArrayList;

public class TeTaForms extends InflectionRules {

  public static final TeTaForms teForm = new TeTaForms("VerbTeForm", 'て', 'で');
  public static final TeTaForms taForm = new TeTaForms("VerbTaForm", 'た', 'だ');
  public static final TeTaForms empty = new TeTaForms("", 'ち', 'じ');

  private final String[] kanaPair;

  private TeTaForms(String printable, char unvoiced, char voiced) {
    super(printable, IdentityRules.instance, buildForms(unvoiced, voiced));
    kanaPair = new String [] { unvoiced+"", voiced+"" };
  }

  @Override
  protected String[] ownTags() {
    return kanaPair;
  }

  private static Rule[] buildForms(char unvoiced, char voiced) {
    final ArrayList<Rule> rules = new ArrayList<>(32);
    // only the te-form rules are tagged as TeForm
    WordType head = unvoiced == 'て' && voiced == 'で' ? WordType.TeForm : WordType.None;

    rules.add(new Rule(WordType.VerbIchidan, head, "る", unvoiced + ""));
    addKuruRules(rules, "き", unvoiced + "", head);
    addSuruRules(rules, "し", unvoiced + "", head);
    rules.add(new Rule(WordType.VerbSuruSpecial, head, "する", "し" + unvoiced));

    for (ConjugationEntry entry : ConjugationEntry.TABLE) {
      String s = entry.suffix;
      String base = entry.kana2 + "";
      // A suffix ending in て has its last char replaced by the unvoiced char, and any other suffix
      // by the voiced one. For taForm, いて becomes いた and んで becomes んだ. The suffix must be
      // non-empty, or substring throws.
      String inflected = s.endsWith("て") ?
              s.substring(0, s.length()-1) + unvoiced :
              s.substring(0, s.length()-1) + voiced;
      rules.add(new Rule(entry.verbType, head, base, inflected));
    }

    return rules.toArray(new Rule[rules.size()]);
  }
}
