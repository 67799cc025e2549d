/*
 * Builds honorific forms by wrapping the masu stem as お…になる; HonorificVerb entries with their own
 * polite pattern are taken from that pattern instead, and results are typed VerbGodanRu.
 */
package conjugation.forms;

import app.grammar.WordType;
import app.honorific.HonorificVerb;
import text.furigana.Furigana;
import text.furigana.InflectedWord;
import text.furigana.WordKey;

/**
 * Honorific verb forms (お…になる).
 */
public class HonorificRules extends KeigoRules {
  private HonorificRules() {
    super("VerbHonorific");
  }

  @Override protected WordKey selectPattern(HonorificVerb value) {
    return value.polite;
  }

  @Override protected Furigana buildForm(InflectedWord key) {
    return key.key.reading.prependSame("お").appendSame("になる");
  }

  /**
   * Drops the leading character and the three-character になる, so おかきになる gives かき; without
   * isFullSuffix the お must be present, and a missing になる always gives null.
   */
  @Override protected String stripAffix(String wordKey, boolean isFullSuffix) {
    if (!isFullSuffix && !wordKey.startsWith("お")) return null;
    if (!wordKey.endsWith("になる")) return null;
    return wordKey.substring(1, wordKey.length() - 3);
  }

  @Override protected WordType getPos() { return WordType.VerbGodanRu; }

  public static HonorificRules instance = new HonorificRules();
}
