/*
 * Base of deinflection rules that form a tree through parent links, each rule acting on what its
 * parent yields. deinflect works forward from the root word: it asks the Deinflector for the
 * parent's candidates and passes each one through the subclass's expand. findWords works backward
 * from text: the subclass collects words for the input, and each is then handed to the parent.
 * Tags come from combining the ancestors' tags with each rule's own. Static helpers check that a
 * reading ends as its word type requires and grow quality arrays.
 */
package app.honorific;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import app.grammar.WordType;
import text.furigana.Candidate;
import text.furigana.InflectedWord;
import text.furigana.KanaUtils;
import text.furigana.ReadingQuality;
import text.furigana.WordKey;

public abstract class DeinflectRule {
    /**
     * Display name used by DeinflectChain.toString.
     */
    public final String ruleName;
    /**
     * Null marks a root rule: deinflect then starts from the root candidates, and findWords
     * returns the collected words unchanged.
     */
    protected final DeinflectRule parent;
    
    public DeinflectRule(String ruleName, DeinflectRule parent) {
        this.ruleName = ruleName;
        this.parent = parent;
    }
    
    /**
     * Types in the first group pass without any check of the reading. Every other type needs the
     * reading's endsMatch check to pass and the right ending on both its base and reading forms.
     */
    protected static boolean isInflectable(WordKey word) {
        if (word == null) {
            return false;
        }
        switch (word.wordType) {
        case None: case Unknown: case TeForm: case Expression: case Adverb: case Auxilary: case CommonNoun:
        case AdjectiveNa:
            return true;
        default:
            if (!word.reading.endsMatch()) {
                return false;
            }
            // both forms of the reading must carry the ending the word type requires
            return matchesEnding(word.reading.base, word.wordType)
                    && matchesEnding(word.reading.reading, word.wordType);
        }
    }
    
    /**
     * Checks the last character, and for some types the one before it, against the ending of the
     * word type; any type not listed returns false. For VerbKuru, くる passes: the second-to-last
     * character is く and the last is る.
     */
    private static boolean matchesEnding(String word, WordType wordType) {
        final char ch = KanaUtils.lastChar(word);
        switch (wordType) {
        case AdjectiveI: case AdjectiveYoiIi:
            return ch == 'い';
        case VerbIchidan: case VerbGodanRu: case VerbGodanAru: case VerbYodanRu:
            return ch == 'る';
        case VerbGodanRuIrregular:
            // Two-character endings need a length of at least 2, or charAt(length - 2) would be
            // out of range.
            if (word.length() < 2) {
                return false;
            }
            final char ch2 = word.charAt(word.length() - 2);
            return (ch2 == 'あ' || KanaUtils.isAruKanji(ch2)) && ch == 'る';
        case VerbGodanU: case VerbGodanUSpecial:
            return ch == 'う';
        case VerbKuru:
            if (word.length() < 2) {
                return false;
            }
            final char ch3 = word.charAt(word.length() - 2);
            return (ch3 == 'く' || KanaUtils.isKuruKanji(ch3)) && ch == 'る';
        case VerbSuruIrregular:
            if (word.length() < 2) {
                return false;
            }
            final char ch4 = word.charAt(word.length() - 2);
            return (ch4 == 'す' || KanaUtils.isSuruKanji(ch4)) && ch == 'る';
        case VerbSuruSpecial:
            if (word.length() < 2) {
                return false;
            }
            final char ch5 = word.charAt(word.length() - 2);
            return ch5 == 'す' && ch == 'る';
        case VerbGodanTsu:
            return ch == 'つ';
        case VerbGodanKu:
            return ch == 'く';
        case VerbGodanGu:
            return ch == 'ぐ';
        case VerbGodanBu:
            return ch == 'ぶ';
        case VerbGodanNu:
            return ch == 'ぬ';
        case VerbGodanMu:
            return ch == 'む';
        case VerbGodanSu:
            return ch == 'す';
        case VerbGodanIkuYukuSpecial:
            if (word.length() < 2) {
                return false;
            }
            final char ch6 = word.charAt(word.length() - 2);
            return (ch6 == 'い' || ch6 == 'ゆ' || KanaUtils.isIkuKanji(ch6)) && ch == 'く';
        }
        return false;
    }
    
    /**
     * Returns a new array one longer and leaves the input untouched; e.g. [a, b] plus c gives [a,
     * b, c].
     */
    protected static ReadingQuality[] appendItem(ReadingQuality[] quality, ReadingQuality newItem) {
        ReadingQuality[] newArray = Arrays.copyOf(quality, quality.length + 1);
        newArray[quality.length] = newItem;
        return newArray;
    }
    
    protected static ReadingQuality[] appendAll(ReadingQuality[] quality1, ReadingQuality[] quality2) {
        ReadingQuality[] newArray = Arrays.copyOf(quality1, quality1.length + quality2.length);
        System.arraycopy(quality2, 0, newArray, quality1.length, quality2.length);
        return newArray;
    }
    
    /**
     * The parent's candidates come through the Deinflector, whose cache computes each rule's list
     * once per root word. Results go into a set, so duplicates from different words collapse and
     * their order is not kept. A null list, which arises when there is no root word, gives an
     * empty result.
     */
    public final CandidateList deinflect(Deinflector deinflector) {
        CandidateList lastCandidates = deinflector.deinflect(parent);
        if (lastCandidates == null) {
            return new CandidateList(this, new InflectedWord[0]);
        } else {
            int wordCount = lastCandidates.size();
            HashSet<InflectedWord> candidates = new HashSet<InflectedWord>(wordCount);
            for (int i = 0; i < wordCount; i++) {
                InflectedWord word = lastCandidates.get(i);
                InflectedWord[] deinflectedCandidates = expand(deinflector, word);
                // A null from expand means this word yields nothing.
                if (deinflectedCandidates != null) {
                    Collections.addAll(candidates, deinflectedCandidates);
                }
            }
            return new CandidateList(this, candidates.toArray(new InflectedWord[candidates.size()]));
        }
    }
    
    /**
     * Subclasses return the words one step further from the root, or null for none.
     */
    protected abstract InflectedWord[] expand(Deinflector deinflector, InflectedWord lastWord);
    
    /**
     * Null or empty input gives an empty array. Otherwise the collected words are each passed to
     * the parent with the same deep flag, and the union of what the parent finds is returned
     * without duplicates.
     */
    public final Candidate[] findWords(Candidate input, boolean deep) {
        if (input == null || input.text.length() == 0) {
            return new Candidate[0];
        } else {
            Candidate[] words = collectWords(input, deep);
            if (words == null) {
                return new Candidate[0];
            } else if (parent == null) {
                return words;
            } else {
                HashSet<Candidate> wordSet = new HashSet<Candidate>(words.length);
                for (Candidate word : words) {
                    Candidate[] set = parent.findWords(word, deep);
                    Collections.addAll(wordSet, set);
                }
                return wordSet.toArray(new Candidate[wordSet.size()]);
            }
        }
    }
    
    protected String[] ownTags() {
        return new String[0];
    }
    
    /**
     * By default deep is ignored and the work goes to wordsFor. Since wordsFor throws here, a
     * subclass must override one of the two methods.
     */
    protected Candidate[] collectWords(Candidate input, boolean deep) {
        return wordsFor(input);
    }
    
    protected Candidate[] wordsFor(Candidate input) {
        throw new AssertionError();
    }
    
    /**
     * A root rule contributes no tags even if ownTags returns some. Below it, the parent's full
     * tags are combined with this rule's own through cartesianConcat.
     */
    public String[] getTags() {
        if (parent == null) {
            return new String[0];
        } else {
            return KanaUtils.cartesianConcat(parent.getTags(), ownTags());
        }
    }
}
