/*
 * Runs deinflection for one root word and caches each rule's candidate list by rule identity, so a
 * parent shared by many rules is evaluated only once. Each rule calls back into deinflect for its
 * parent, so the recursion climbs to the root and fills the cache on the way back. It also holds a
 * settable TextLookup.
 */
package app.honorific;

import java.util.IdentityHashMap;

import text.furigana.InflectedWord;
import text.furigana.WordKey;

public class Deinflector {
    private final IdentityHashMap<DeinflectRule, CandidateList> cache = new IdentityHashMap<DeinflectRule, CandidateList>();
    private final CandidateList rootCandidates;
    private TextLookup lookup;
    
    public Deinflector(WordKey rootWord) {
        if (rootWord == null) {
            rootCandidates = null;
        } else {
            // Before becoming the single root candidate, the root word's reading is marked with
            // flag 1.
            rootWord  = new WordKey(rootWord.reading.withFlag(1), rootWord.wordType);
            rootCandidates = new CandidateList(null, new InflectedWord[] { new InflectedWord(rootWord) });
        }
    }
    
    public CandidateList deinflect(DeinflectRule rule) {
        // A null rule stands for the root and gets the root candidates; with no root word, every
        // call returns null.
        if (rootCandidates == null || rule == null) {
            return rootCandidates;
        } else {
            CandidateList result;
            if (cache.containsKey(rule)) {
                result = cache.get(rule);
            } else {
                result = rule.deinflect(this);
                cache.put(rule, result);
            }
            return result;
        }
    }

    public TextLookup getLookup() {
        return lookup;
    }
    
    public void setLookup(TextLookup lookup) {
        this.lookup = lookup;
    }
}
