/*
 * Stores values in a SuffixTrie under the base text of a Furigana key. A lookup picks the best
 * rule whose key is a suffix of the queried base.
 */
package text.furigana;

import java.util.Iterator;

public class SuffixRules<T> {
  final SuffixTrie<SuffixRule<T>> entries = new SuffixTrie<>();

  public SuffixRule<T> find(Furigana key) {
    Iterator<SuffixTrie.TrieEntry<SuffixRule<T>>> it = entries.suffixIterator(key.base);
    int matchedLength = -1;
    SuffixRule<T> match = null;
    while (it.hasNext()) {
      SuffixRule<T> rule = it.next().value;
      if (!rule.matches(key)) continue;
      int length = rule.pattern.minLength();
      // The rule with the longest minLength wins. A tie keeps the first rule the iterator
      // returned, and null is returned when nothing matches.
      if (length > matchedLength) {
        matchedLength = length;
        match = rule;
      }
    }
    return match;
  }

  public void add(Furigana key, boolean strict, T value) {
    entries.add(key.base, new SuffixRule<>(key, strict, value));
  }

  public static final class SuffixRule<T> {
    public final Furigana pattern;
    public final boolean suffixMatch;
    public final T value;

    private SuffixRule(Furigana pattern, boolean suffixMatch, T value) {
      this.pattern = pattern;
      this.suffixMatch = suffixMatch;
      this.value = value;
    }

    public boolean matches(Furigana other) {
      // Non-strict rules match any reading, while strict rules also need the queried reading to
      // end with the pattern's reading.
      return !suffixMatch || other.reading.endsWith(pattern.reading);
    }
  }

}
