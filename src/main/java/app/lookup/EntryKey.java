/*
 * Wraps a deinflection chain as a sortable, hashable key and renders it as a comma-separated list
 * of localized form titles. A null chain acts as the empty key: it has a count of zero and empty
 * text, and it sorts before every non-null chain. Keys are ordered first by rule count and then
 * rule by rule by rule name.
 */
package app.lookup;

import android.content.res.Resources;

import app.backup.ConjugationForm;
import app.honorific.DeinflectChain;
import app.honorific.DeinflectRule;

public class EntryKey implements Comparable<EntryKey> {

    /**
     * May be null; every method checks for that before reading its rules.
     */
    private final DeinflectChain key;
    /**
     * Holds the display text once it has been built; later calls return it as is, and the
     * Resources argument is then ignored.
     */
    private String cachedText;

    public EntryKey() {
        this(null);
    }

    public EntryKey(DeinflectChain key) {
        this.key = key;
    }

    public int charCount() {
        return this.key == null ? 0 : this.key.rules.length;
    }

    @Override
    public int compareTo(EntryKey entryKey) {
        final DeinflectChain k1 = this.key;
        final DeinflectChain k2 = entryKey.key;

        // Identical chains, including two nulls, compare equal without further checks.
        if (k1 == k2) return 0;

        if (k1 == null) return -1;
        if (k2 == null) return 1;

        // Shorter chains sort first, e.g. a chain of one rule comes before any chain of two.
        if (k1.rules.length < k2.rules.length) return -1;
        if (k1.rules.length > k2.rules.length) return 1;

        for (int i = 0; i < k1.rules.length; i++) {
            String otherName = k2.rules[i].ruleName;
            // A null name on the other side counts as equal at that position.
            int comp = otherName == null ? 0 : k1.rules[i].ruleName.compareTo(otherName);
            if (comp != 0) return comp;
        }

        return 0;
    }

    public String toDisplayString(Resources res) {
        if (key == null) return "";
        if (cachedText != null) return cachedText;

        StringBuilder ret = new StringBuilder();
        for (DeinflectRule rule : this.key.rules) {
            String ruleName = rule.ruleName;
            // Rules without a name add neither a title nor a separator, so two named rules out of
            // three give "A, B".
            if (ruleName == null || ruleName.length() == 0) continue;

            if (ret.length() != 0) {
                ret.append(", ");
            }
            ret.append(res.getString(ConjugationForm.forName(ruleName).shortTitle));
        }
        return cachedText = ret.toString();
    }

    public boolean hasParts() {
        return this.key != null && this.key.rules.length > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || EntryKey.class != o.getClass()) return false;

        EntryKey entryKey = (EntryKey) o;
        return key != null ? key.equals(entryKey.key) : entryKey.key == null;
    }

    @Override
    public int hashCode() {
        return key != null ? this.key.hashCode() : 0;
    }

}
