/*
 * Derives an honorific common noun by putting 御, read as お or ご, before its reading, and in
 * reverse strips a leading 御, ご or お from candidate text. expand asks guessReading for a Guess:
 * kana-only words get a probable お, then WordOriginIndex is consulted, and otherwise each
 * character of the reading field is looked up through the deinflector's TextLookup and scored by
 * matchScore along the base field. Positive scores lean to お, negative to ご. Zero, or no lookup,
 * yields CantTell, and a plain 御 is prepended with the result marked as having an unguessed
 * reading.
 */
package app.honorific.rule;

import app.grammar.WordType;
import app.honorific.DeinflectRule;
import app.honorific.Deinflector;
import app.honorific.TextLookup;
import java.util.ArrayList;
import text.furigana.Candidate;
import text.furigana.Furigana;
import text.furigana.InflectedWord;
import text.furigana.KanaUtils;
import text.furigana.ReadingQuality;
import text.furigana.WordKey;

/**
 * Prepends お or ご to a common noun, depending on a guess of the word's
 * origin, or 御 with the same reading when it cannot tell.
 */
public class NounHonorificRule extends DeinflectRule {
    /**
     * Shared instance; the private constructor makes it the only one.
     */
    public static NounHonorificRule instance = new NounHonorificRule();

    private NounHonorificRule() {
        super("NounHonorific", null);
    }

    /**
     * Result of guessReading; guessed is set only on the two Probably values, which make expand
     * add ReadingQuality.Guessed.
     */
    enum Guess {
        O("お", false),
        Go("ご", false),
        ProbablyO("お", true),
        ProbablyGo("ご", true),
        CantTell(null, false);

        public final Furigana reading;
        public final boolean guessed;
        Guess(String reading, boolean guessed) {
            // Every value but CantTell pairs its kana with 御; CantTell has a null reading, which
            // expand never touches because it tests for CantTell first.
            this.reading = reading == null  ? null : new Furigana(reading, "御", 2);
            this.guessed = guessed;
        }
    }


    /**
     * Forms for one character of the segmented word: secondaryForms come from the lookup's second
     * array and push the score toward お, primaryForms from the first array and push it toward ご;
     * both are null when the lookup gave nothing usable.
     */
    private static final class CharEntry {

        final String[] primaryForms;
        final String[] secondaryForms;
        final String surface;
        CharEntry(String[] primary, String[] secondary, String surface) {
            this.primaryForms = primary;
            this.secondaryForms = secondary;
            this.surface = surface;
        }
    }

    /**
     * Adds the bias to a branch's score, then keeps whichever of the current and biased scores has
     * the larger magnitude, ties keeping the current one. Example: current 0 with a branch of -1
     * and bias -1 gives -2, replacing 0; current +2 with a branch of -2 and bias +1 gives -1, so
     * +2 stays. Integer.MIN_VALUE counts as no score on either side.
     */
    private static int mergeScore(int score, int independent, int willPositiveBeGo) {
        if (independent != Integer.MIN_VALUE) {
            independent += willPositiveBeGo;
        }
        if (score == Integer.MIN_VALUE) {
            score = independent;
        } else if (independent != Integer.MIN_VALUE) {
            if (Math.abs(score) < Math.abs(independent)) {
                score = independent;
            }
        }
        return score;
    }

    /**
     * Recursively finds the best-scoring alignment of character i onward with the word from
     * position j; every primary form matched along a path adds -1 and every secondary form +1, and
     * running out of characters or word ends the path at 0. Example: two characters whose primary
     * forms match in turn score 0 past the end, -1 at the last and -2 at the first.
     */
    private static int matchScore(ArrayList<CharEntry> entries, String word, int i, int j) {
        if (i >= entries.size() || j >= word.length()) {
            return 0;
        }
        CharEntry entry = entries.get(i);
        int currentScore = 0;
        // A literal match of the character advances both indexes with no bias and sets the
        // starting score.
        if (word.startsWith(entry.surface, j)) {
            int score = matchScore(entries, word, i+1, j + entry.surface.length());
            currentScore = score;
        }

        if (entry.secondaryForms != null) {
            for (String str : entry.secondaryForms) {
                if (matchesAt(word, j, str)) {
                    int score = matchScore(entries, word, i+1, j + str.length());
                    currentScore = mergeScore(currentScore, score, +1);
                }
            }
        }

        if (entry.primaryForms != null) {
            for (String str : entry.primaryForms) {
                if (matchesAt(word, j, str)) {
                    int score = matchScore(entries, word, i + 1, j + str.length());
                    currentScore = mergeScore(currentScore, score, -1);
                }
            }
        }

        // Zero also covers branches whose biases cancelled; the same character is then retried one
        // word position later, so unmatched text is skipped.
        if (currentScore == 0) {
            int score = matchScore(entries, word, i, j+1);
            currentScore = score;
        }
        return currentScore;
    }

    /**
     * Checks run in order and the first decisive one wins, so kana-only words never reach the
     * origin index or the lookup.
     */
    private static Guess guessReading(TextLookup lookup, Furigana reading) {
        if (KanaUtils.isAllKatakana(reading.base) &&
                KanaUtils.isAllKatakana(reading.reading)) {
            return Guess.ProbablyO;
        } else if (KanaUtils.isAllHiragana(reading.base) &&
                   KanaUtils.isAllHiragana(reading.reading)) {
            return Guess.ProbablyO;
        }

        // The base field is tried before the reading field; null means the index gave no answer.
        Guess guess = WordOriginIndex.lookup(reading.base);
        if (guess != null) { return guess; }
        guess = WordOriginIndex.lookup(reading.reading);
        if (guess != null) { return guess; }

        if (lookup == null) { return Guess.CantTell; }

        // The reading field is split into characters whose forms are matched along the base field
        // from position 0.
        ArrayList<CharEntry> entries = segment(lookup, reading.reading);
        int score = matchScore(entries, reading.base, 0, 0);
        if (score > 0) { return Guess.ProbablyO; }
        if (score < 0) { return Guess.ProbablyGo; }

        return Guess.CantTell;
    }

    private static ArrayList<CharEntry> segment(TextLookup lookup, String word) {
        // one entry per character; a surrogate pair stays one entry
        ArrayList<CharEntry> entries = new ArrayList<>(word.length());
        for (int i = 0; i < word.length(); i++) {
            String str;
            if (i+1 < word.length() && Character.isHighSurrogate(word.charAt(i)) &&
                    Character.isLowSurrogate(word.charAt(i + 1))) {
                str = word.substring(i, i + 2);
                i++;
            } else {
                str = "" + word.charAt(i);
            }

            String[][] readings = lookup.lookup(str);
            // A character whose lookup is null or not exactly two arrays gets no forms and can
            // match only itself literally.
            if (readings == null || readings.length != 2) {
                entries.add(new CharEntry(null, null, str));
            } else {
                entries.add(new CharEntry(
                        normalizeEntries(readings[0]),
                        normalizeEntries(readings[1]),
                        str));
            }
        }

        return entries;
    }

    /**
     * Only the word's character goes through KanaUtils.toBaseKana, since the matcher was already
     * normalized; a matcher longer than the remaining word fails at once.
     */
    private static boolean matchesAt(String word, int offset, String matcher) {
        if (matcher.length() > word.length() - offset) {
            return false;
        }
        for (int i = 0; i < matcher.length(); i++) {
            char c = word.charAt(offset + i);
            char m = matcher.charAt(i);
            if (c == m) {
                continue;
            }
            if (KanaUtils.toBaseKana(c) != m) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rewrites the lookup's array in place and returns it: each string is cut at its first '.',
     * loses every '-', and has katakana turned into hiragana, so "-abc.de" becomes "abc". Null
     * passes through.
     */
    private static String[] normalizeEntries(String[] entries) {
        if (entries == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entries.length; i++) {
            String s = entries[i];
            // copy up to the first '.', skipping any '-'
            sb.setLength(0);
            for (int j = 0; j < s.length(); j++) {
                char c = s.charAt(j);
                if (c == '.') {
                    break;
                }
                if (c == '-') {
                    continue;
                }
                sb.append(c);
            }
            KanaUtils.katakanaToHiraganaInPlace(sb);
            entries[i] = sb.toString();
        }
        return entries;
    }

    @Override
    protected InflectedWord[] expand(Deinflector deinflector, InflectedWord inflected) {
        WordKey wk = inflected.key;
        // Anything but a common noun with a non-empty reading yields an empty array, not null.
        if (wk.wordType != WordType.CommonNoun || wk.reading.minLength() == 0) {
            return new InflectedWord[0];
        }
        Guess guess = guessReading(deinflector.getLookup(), inflected.key.reading);
        // Without a guess, 御 is added through prependSame instead of a Guess reading, and
        // CouldNotGuessReading is appended to the forms.
        if (guess == Guess.CantTell) {
            InflectedWord derived = new InflectedWord(
                    inflected.key.reading.prependSame("御"),
                    WordType.CommonNoun,
                    DeinflectRule.appendItem(inflected.forms, ReadingQuality.CouldNotGuessReading));
            return new InflectedWord[] { derived };
        } else {
            // Definite O or Go answers from the origin index leave the forms unchanged; only the
            // Probably values add ReadingQuality.Guessed.
            InflectedWord derived = new InflectedWord(
                    guess.reading.append(inflected.key.reading),
                    WordType.CommonNoun,
                    guess.guessed ? DeinflectRule.appendItem(inflected.forms, ReadingQuality.Guessed) : inflected.forms);
            return new InflectedWord[] { derived };
        }
    }

    @Override
    protected Candidate[] wordsFor(Candidate guess) {
        if (guess.text.length() == 0) {
            return null;
        }
        if (guess.wordType != WordType.CommonNoun && guess.wordType != WordType.Unknown && guess.wordType != WordType.None) {
            return null;
        }
        char c = guess.text.charAt(0);
        if (c != '御' && c != 'ご' && c != 'お') {
            return null;
        }
        return new Candidate[] {
                new Candidate(guess.text.substring(1), WordType.CommonNoun)
        };
    }
}
