/*
 * Defines an inflection rule for one fixed Furigana whose alternatives are built and checked
 * before the InflectionRules constructor runs. The shorter constructors chain to the main one,
 * defaulting the word type to WordType.Unknown and building the Furigana from one string, or from
 * a suffix and whole key with 2 or 0 as third argument depending on disambiguates.
 * buildAlternatives is static because it runs inside the super call, before the reading field is
 * set.
 */
package app.honorific.rule;

import app.grammar.WordType;
import app.honorific.DeinflectRule;
import text.furigana.Furigana;

/**
 * Matches on a single {@link Furigana}. When its base differs from its
 * reading, a second alternative matching the base alone is added.
 */
public class SingleReadingRule extends InflectionRules {
    /**
     * Never null on a constructed rule, since buildAlternatives throws on null first.
     */
    private final Furigana reading;

    public SingleReadingRule(String nameTag, DeinflectRule child, WordType resultPos, WordType wordType, Furigana reading) {
        super(nameTag, child, buildAlternatives(resultPos, wordType, reading));
        this.reading = reading;
    }

    public SingleReadingRule(String nameTag, DeinflectRule child, WordType resultPos, WordType wordType, String singleFuri) {
        this(nameTag, child, resultPos, wordType, new Furigana(singleFuri));
    }

    public SingleReadingRule(String nameTag, DeinflectRule child, WordType resultPos, String singleFuri) {
        this(nameTag, child, resultPos, WordType.Unknown, new Furigana(singleFuri));
    }

    public SingleReadingRule(String nameTag, DeinflectRule child, WordType resultPos, boolean disambiguates, String suffix, String wholeKey) {
        this(nameTag, child, resultPos, WordType.Unknown, new Furigana(suffix, wholeKey, disambiguates ? 2 : 0));
    }

    private static Rule[] buildAlternatives(WordType resultPos, WordType wordType, Furigana reading) {
        if (reading == null) {
            throw new IllegalArgumentException();
        }

        String suffix = reading.base;
        String wholeWord = reading.reading;

        // Example: base "ab" with reading "xab" fails, while "ab" with "cd" passes because equal
        // lengths skip the check.
        if (suffix.length() != wholeWord.length()) {
            // of different lengths, neither may end with the other
            if (wholeWord.endsWith(suffix) || suffix.endsWith(wholeWord)) {
                throw new AssertionError();
            }
        }
        // With a non-empty reading an empty base already failed above, since every string ends
        // with the empty string.
        if (suffix.length() == 0) {
            throw new AssertionError();
        }

        // Identical base and reading give one Rule on the full Furigana; otherwise a second Rule
        // matches a Furigana of the base alone and differs from the first in its fifth argument.
        if (suffix.equals(wholeWord)) {
            return new Rule[] {
                new Rule(wordType, resultPos, new Furigana(""), reading, true, true)
            };

        } else {
            return new Rule[] {
                new Rule(wordType, resultPos, new Furigana(""), reading, true, true),
                new Rule(wordType, resultPos, new Furigana(""), new Furigana(reading.base), false, true)
            };
        }
    }

    /**
     * Lists the reading first, then the base, dropping the base when it equals the reading.
     */
    @Override
    protected String[] ownTags() {
        if (reading == null) {
            return new String[0];
        } else if (reading.reading.equals(reading.base)) {
            return new String[] { reading.reading };
        } else {
            return new String[] { reading.reading, reading.base };
        }
    }
}
