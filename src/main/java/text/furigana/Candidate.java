/*
 * Immutable pair of text and word type, held in public final fields and compared by value.
 */
package text.furigana;

import app.grammar.WordType;

/**
 * Plain text plus word type, used while deconjugating. equals and hashCode both use the two
 * fields and accept nulls, so this works as a hash key.
 */
public final class Candidate {

  public final String text;
  public final WordType wordType;

  /**
   * Any word type (WordType.None).
   */
  public Candidate(String text) {
    this(text, WordType.None);
  }

  public Candidate(String text, WordType type) {
    this.text = text;
    this.wordType = type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || Candidate.class != o.getClass()) return false;

    Candidate that = (Candidate) o;

    if (text != null ? !text.equals(that.text) : that.text != null) return false;
    // Compared with ==, so word types count as equal only when they are the same instance.
    return wordType == that.wordType;
  }

  @Override
  public int hashCode() {
    int result = text != null ? text.hashCode() : 0;
    // Example: text "a" with a null type gives 31 * 97 + 0 = 3007.
    result = 31 * result + (wordType != null ? wordType.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Concatenation prints nulls as "null", so a candidate with both fields null shows as
    // "null(null)".
    return text + "(" + wordType + ")";
  }

}
