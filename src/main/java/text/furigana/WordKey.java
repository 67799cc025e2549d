/*
 * Pairs a Furigana reading with a WordType for use as a value key. Equality and hashing combine
 * both fields, and a null reading equals only another null reading.
 */
package text.furigana;

import app.grammar.WordType;

public final class WordKey {

  public final Furigana reading;
  public final WordType wordType;

  public WordKey(Furigana reading, WordType type) {
    this.reading = reading;
    this.wordType = type;
  }

  public WordKey(String base, String reading, WordType type) {
    this.reading = new Furigana(base, reading);
    this.wordType = type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || WordKey.class != o.getClass()) return false;

    WordKey that = (WordKey) o;

    if (reading != null ? !reading.equals(that.reading) : that.reading != null) return false;
    return wordType == that.wordType;
  }

  @Override
  public int hashCode() {
    int result = reading != null ? reading.hashCode() : 0;
    result = 31 * result + (wordType != null ? wordType.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints the reading followed by the type in parentheses, for example reading(VerbIchidan).
    return "" + reading + "(" + wordType + ")";
  }

}
