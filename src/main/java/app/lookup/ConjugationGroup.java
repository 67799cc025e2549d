/*
 * Groups the dictionary forms a deconjugator finds for a query, so each distinct form can be
 * searched once with the inflection chains and word types that lead to it. build flattens the
 * native query tokens into a string with NUL placeholders, runs Deconjugator.deconjugate on it,
 * maps each candidate's text back to native tokens, and collects one CandidateSet per distinct
 * chain for that text. The resulting groups are sorted so those with the smallest key charCount
 * come first. A group made from tokens alone carries a single catch-all CandidateSet whose null
 * part set accepts any word.
 */
package app.lookup;

import app.backup.PartOfSpeechMapper;
import app.model.ModelConverter;
import app.ui.model.Group;
import app.grammar.Deconjugator;
import app.grammar.WordType;
import app.honorific.DeinflectChain;
import app.honorific.DeinflectPath;
import text.furigana.Candidate;
import com.melnofen.akebimodel.swig.NativeStringValue;
import com.melnofen.akebimodel.swig.NativeWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConjugationGroup {
    /**
     * Shared by every group built without chains; its one CandidateSet has a key from EntryKey's
     * no-argument constructor and null parts, so matches accepts every word.
     */
    private static final CandidateSet[] EMPTY_GROUPS = {new CandidateSet()};
    /**
     * Orders groups by the smallest key charCount among their CandidateSets, ascending; a null
     * group sorts before any non-null one, and two nulls compare equal through the identity check.
     */
    private static final Comparator<ConjugationGroup> ORDER = new Comparator<ConjugationGroup>() {
        private int minCharCount(ConjugationGroup item) {
            int result = Integer.MAX_VALUE;
            for (CandidateSet group : item.groups) {
                int count = group.key.charCount();
                if (count < result) {
                    result = count;
                }
            }

            return result;
        }

        @Override
        public int compare(ConjugationGroup lhs, ConjugationGroup rhs) {
            if (lhs == rhs) {
                return 0;
            }

            if (lhs == null) {
                return -1;
            }

            // For example, a group whose keys have charCount 2 and 0 scores 0 and sorts ahead of a
            // group whose only key has charCount 1.
            return rhs == null
                ? 1
                : minCharCount(lhs) - minCharCount(rhs);
        }
    };
    public final NativeWriter tokens;
    public final CandidateSet[] groups;

    /**
     * Wraps the tokens with no deconjugation data, so the group gets the shared EMPTY_GROUPS
     * array.
     */
    public ConjugationGroup(NativeStringValue[] tokens) {
        this(tokens, null);
    }

    /**
     * Builds one CandidateSet per map entry, in the map's iteration order; chains is null only
     * when called from the public constructor.
     */
    private ConjugationGroup(NativeStringValue[] tokens, HashMap<DeinflectChain, HashSet<WordType>> chains) {
        this.tokens = ModelConverter.toSwigCharArray(tokens);
        if (chains == null) {
            this.groups = EMPTY_GROUPS;
        } else {
            this.groups = new CandidateSet[chains.size()];
            int index = 0;
            for (Map.Entry<DeinflectChain, HashSet<WordType>> item : chains.entrySet()) {
                this.groups[index] = new CandidateSet(item.getKey(), item.getValue());
                index++;
            }
        }
    }

    /**
     * Folds both a missing type and Unknown into None, which later makes CandidateSet drop its
     * part-of-speech filter.
     */
    private static WordType noneIfUnknown(WordType value) {
        return value == null || value == WordType.Unknown
            ? WordType.None
            : value;
    }

    public static Collection<ConjugationGroup> build(NativeStringValue[] tokens) {
        // Deconjugation runs on the NUL-placeholder text from toText, so tokenize can later
        // restore the native entry each NUL stood for.
        DeinflectPath[] results = Deconjugator.deconjugate(toText(tokens), 2);
        return build(tokens, results);
    }

    /**
     * Builds one GroupBuilder per distinct candidate text across all paths, and within it one
     * word-type set per chain; each builder then becomes one ConjugationGroup. Because the map is
     * keyed by text, the same word found through several paths or chains ends up in a single
     * group.
     */
    private static Collection<ConjugationGroup> build(NativeStringValue[] tokens, DeinflectPath[] paths) {
        HashMap<String, GroupBuilder> groups = new HashMap<String, GroupBuilder>();
        for (DeinflectPath item : paths) {
            for (int i = 0, count = item.wordCount(); i < count; i++) {
                Candidate word = item.wordAt(i);
                GroupBuilder group;
                if (groups.containsKey(word.text)) {
                    group = groups.get(word.text);
                } else {
                    group = new GroupBuilder(tokenize(word.text, tokens));
                    groups.put(word.text, group);
                }

                HashSet<WordType> types;
                // The same chain reached again for this text adds its word type to the existing
                // set instead of creating a second CandidateSet.
                if (group.sets.containsKey(item.chain)) {
                    types = group.sets.get(item.chain);
                } else {
                    types = new HashSet<WordType>();
                    group.sets.put(item.chain, types);
                }

                // A None in the set later disables part-of-speech filtering for that chain, so one
                // unknown type widens the whole set.
                types.add(noneIfUnknown(word.wordType));
            }
        }

        ArrayList<ConjugationGroup> results = new ArrayList<ConjugationGroup>(groups.size());
        for (GroupBuilder item : groups.values()) {
            results.add(new ConjugationGroup(item.chars, item.sets));
        }

        // HashMap iteration order is unspecified, so this stable sort is what fixes the output
        // order; groups with equal scores keep whatever order the map gave.
        Collections.sort(results, ORDER);
        return results;
    }

    // NUL characters are mapped back to the next flagged entry of the original tokens.
    private static NativeStringValue[] tokenize(String value, NativeStringValue[] tokens) {
        // Builds the native form of a candidate text one code point at a time. tokenIndex restarts
        // at zero on every call and only moves on NULs, so the k-th NUL in value takes the k-th
        // entry of tokens whose isValid is true; value must hold no more NULs than tokens has such
        // entries, or the skip loop runs past the end of the array.
        ArrayList<NativeStringValue> result = new ArrayList<NativeStringValue>();
        int tokenIndex = 0;
        for (int i = 0, count = value.length(); i < count;) {
            // A well-formed surrogate pair becomes one paired entry and advances by two chars; the
            // i != count - 1 check keeps charAt(i + 1) in range.
            if (i != count - 1
                && Character.isHighSurrogate(value.charAt(i))
                && Character.isLowSurrogate(value.charAt(i + 1))) {
                result.add(NativeStringValue.ofPair(
                    (short)value.charAt(i), (short)value.charAt(i + 1)));
                i += 2;
            } else {
                if (value.charAt(i) == 0) {
                    // Entries whose isValid is false were written as plain text by toText, not as
                    // NULs, so they are skipped here.
                    while (!tokens[tokenIndex].isValid()) {
                        tokenIndex++;
                    }

                    result.add(tokens[tokenIndex]);
                    tokenIndex++;
                } else {
                    // A surrogate left over here is unpaired; it aborts the whole build with a
                    // RuntimeException instead of being stored as a single code.
                    if (Character.isLowSurrogate(value.charAt(i))
                        || Character.isHighSurrogate(value.charAt(i))) {
                        throw new RuntimeException();
                    }

                    result.add(NativeStringValue.ofCode((short)value.charAt(i)));
                }

                i++;
            }
        }

        return result.toArray(new NativeStringValue[result.size()]);
    }

    // Flagged entries become NUL; other entries contribute their text without NULs.
    private static String toText(NativeStringValue[] chars) {
        // Starts at two chars per entry; ensureCapacity grows the buffer before a longer text is
        // appended.
        StringBuilder result = new StringBuilder(chars.length * 2);
        for (NativeStringValue item : chars) {
            if (item.isValid()) {
                result.append('\0');
            } else {
                String text = item.getText();
                int count = text.length();
                result.ensureCapacity(result.length() + count);
                for (int i = 0; i < count; i++) {
                    char value = text.charAt(i);
                    // Dropping NULs from text entries keeps the rule tokenize relies on: every NUL
                    // in the result stands for exactly one entry whose isValid is true.
                    if (value != 0) {
                        result.append(value);
                    }
                }
            }
        }

        return result.toString();
    }

    /**
     * Accumulates, for one candidate text, its native tokens and the word types seen per chain
     * until build turns it into a ConjugationGroup.
     */
    private static class GroupBuilder {
        public final HashMap<DeinflectChain, HashSet<WordType>> sets = new HashMap<DeinflectChain, HashSet<WordType>>();
        public final NativeStringValue[] chars;

        public GroupBuilder(NativeStringValue[] chars) {
            this.chars = chars;
        }
    }

    /**
     * One inflection chain within a group: key is built from the chain and is used by ORDER and by
     * LookupSession to merge searches that share it, while parts limits which dictionary words the
     * chain accepts.
     */
    public static class CandidateSet {
        final EntryKey key;
        final Set<WordType> parts;

        public CandidateSet() {
            key = new EntryKey();
            parts = null;
        }

        public CandidateSet(DeinflectChain chain, Set<WordType> parts) {
            key = new EntryKey(chain);
            // When any candidate for this chain had no known type, parts becomes null so no
            // part-of-speech filter applies; otherwise callers get a read-only view of the
            // builder's set.
            this.parts = parts.contains(WordType.None)
                ? null
                : Collections.unmodifiableSet(parts);
        }

        /**
         * A null part set accepts every word; otherwise PartOfSpeechMapper.hasMatchingPos decides
         * against the set.
         */
        public boolean matches(Group word) {
            return parts == null
                || PartOfSpeechMapper.hasMatchingPos(word, parts);
        }
    }
}
