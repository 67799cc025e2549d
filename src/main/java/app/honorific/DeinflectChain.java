/*
 * Represents an ordered sequence of deinflection rules with value equality, so equal chains hash
 * alike in hash-based collections. concat builds a new chain and leaves both operands unchanged.
 * toString joins rule names with arrows for display.
 */
package app.honorific;

import java.util.Arrays;

public class DeinflectChain {
    public final DeinflectRule[] rules;
    private int hash;
    
    DeinflectChain(DeinflectRule[] rules) {
        this.rules = rules;
    }
    
    public DeinflectChain concat(DeinflectChain subChain) {
        return concat(subChain.rules);
    }
    
    public DeinflectChain concat(DeinflectRule[] rules) {
        // The new chain holds this chain's rules first, then the given ones; e.g. [A, B] concat
        // [C] gives [A, B, C].
        DeinflectRule[] newRules = new DeinflectRule[this.rules.length + rules.length];
        System.arraycopy(this.rules, 0, newRules, 0, this.rules.length);
        System.arraycopy(rules, 0, newRules, this.rules.length, rules.length);
        return new DeinflectChain(newRules);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || DeinflectChain.class != obj.getClass()) {
            return false;
        } else {
            // Arrays.equals compares the rules element by element, using each rule's own equals.
            return Arrays.equals(rules, ((DeinflectChain)obj).rules);
        }
    }

    @Override
    public int hashCode() {
        if (hash == 0) { // | 1 keeps a computed hash non-zero, as zero marks it as not yet computed
            hash = Arrays.hashCode(rules) | 1;
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (DeinflectRule rule : rules) {
            if (sb.length() != 0) {
                sb.append(" -> ");
            }
            String ruleName = rule.ruleName;
            // A rule with a null or empty name is shown by its class name instead.
            if (ruleName == null || ruleName.length() == 0) {
                ruleName = rule.getClass().getCanonicalName();
            }
            sb.append(ruleName);
        }
        return sb.toString();
    }
}
