/*
 * Builds humble forms as お + masu stem + する, paired with 為る; HonorificVerb entries with a humble
 * pattern use that pattern instead, and results are typed VerbSuruIrregular.
 */
package conjugation.forms;

import app.grammar.WordType;
import app.honorific.HonorificVerb;
import text.furigana.Furigana;
import text.furigana.InflectedWord;
import text.furigana.WordKey;

/**
 * Humble verb forms (お…する).
 */
public class HumbleRules extends KeigoRules {
  private HumbleRules() {
    super("VerbHumble");
  }

  @Override protected WordKey selectPattern(HonorificVerb value) {
    return value.humble;
  }

  @Override protected Furigana buildForm(InflectedWord key) {
    return key.key.reading.prependSame("お").appendWithFlag("する", "為る", 2);
  }

  /**
   * The two accepted endings, する and 為る, are both two characters long, so one substring removes
   * either one along with the leading character.
   */
  @Override protected String stripAffix(String wordKey, boolean isFullSuffix) {
    if (!isFullSuffix && !wordKey.startsWith("お")) return null;
    if (!wordKey.endsWith("する") && !wordKey.endsWith("為る")) return null;
    return wordKey.substring(1, wordKey.length() - 2);
  }

  @Override protected WordType getPos() { return WordType.VerbSuruIrregular; }

  public static HumbleRules instance = new HumbleRules();
}
