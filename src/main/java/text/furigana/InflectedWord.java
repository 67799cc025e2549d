/*
 * Pairs a WordKey with an array of ReadingQuality values. The array is stored as given, and the
 * one-argument constructor shares one static empty array.
 */
package text.furigana;

import app.grammar.WordType;

public class InflectedWord {
  private static final ReadingQuality[] noForms = {};
  public final WordKey key;
  public final ReadingQuality[] forms;

  public InflectedWord(WordKey key) {
    this(key, noForms);
  }

  public InflectedWord(WordKey key, ReadingQuality[] forms) {
    this.key = key;
    this.forms = forms;
  }

  public InflectedWord(Furigana reading, WordType type, ReadingQuality[] forms) {
    this(new WordKey(reading, type), forms);
  }
}
