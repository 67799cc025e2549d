/*
 * Two adjective rules: い-adjectives drop い, and いい becomes よ with isTerminal false; both produce
 * None, and there is no inner rule.
 */
package conjugation.rules.adjective;

import app.grammar.WordType;
import app.honorific.rule.InflectionRules;
import app.honorific.rule.InflectionRules.Rule;

public class AdjectiveRules extends InflectionRules {
  private AdjectiveRules() {
    super("",
        null, new Rule[] {
            new Rule(WordType.AdjectiveI, WordType.None, "い", ""),
            new Rule(WordType.AdjectiveYoiIi, WordType.None, "いい", "よ", false),
        });
  }

  public static AdjectiveRules instance = new AdjectiveRules();
}
