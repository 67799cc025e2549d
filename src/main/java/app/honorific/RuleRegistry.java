/*
 * Indexes every rule of GrammarForms.allForms by each of its tags in a suffix trie, filled once
 * when the class loads, and answers lookups by a word's text.
 */
package app.honorific;

import java.util.Iterator;

import app.grammar.GrammarForms;
import text.furigana.SuffixTrie;

public final class RuleRegistry {
    private static final SuffixTrie<DeinflectRule> index = new SuffixTrie<DeinflectRule>();
    
    static {
        for (DeinflectRule rule : GrammarForms.allForms) {
            String[] tags = rule.getTags();
            if (tags.length == 0) {
                // Rules with no tags, root rules among them, are stored under the empty string.
                index.add("", rule);
            } else {
                for (String tag : tags) {
                    index.add(tag, rule);
                }
            }
        }
    }
    
    public static Iterator<SuffixTrie.TrieEntry<DeinflectRule>> rulesFor(String word) {
        return index.suffixIterator(word);
    }
}
