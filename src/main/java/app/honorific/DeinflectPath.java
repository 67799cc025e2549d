/*
 * Pairs a rule chain with the candidate words found by following it.
 */
package app.honorific;

import text.furigana.Candidate;

public class DeinflectPath {
    public final DeinflectChain chain;
    private final Candidate[] words;
    
    public DeinflectPath(DeinflectChain chain, Candidate[] words) {
        this.chain = chain;
        this.words = words;
    }
    
    public DeinflectPath(DeinflectRule[] rules, Candidate[] words) {
        this(new DeinflectChain(rules), words);
    }
    
    public int wordCount() {
        return words.length;
    }
    
    public Candidate wordAt(int index) {
        return words[index];
    }
    
    /**
     * Returns the internal array itself, so changes made by the caller show in this path.
     */
    public Candidate[] getWords() {
        return words;
    }
}
