/*
 * String specialization of OrderedSet with helpers that test, add or remove all names of a
 * ConjugationForm at once. Each helper that changes content returns a new StringSet.
 */
package app.settings2;

import app.backup.ConjugationForm;

import java.util.Collections;
import java.util.LinkedHashSet;

public final class StringSet extends OrderedSet<String, StringSet> {
    private StringSet (LinkedHashSet<String> items) {
        super(items);
    }

    public StringSet (String[] values) {
        super(values);
    }

    @Override
    protected StringSet withItems (LinkedHashSet<String> items) {
        return new StringSet(items);
    }

    /**
     * Returns true as soon as one of the form's names is present, and false for a form with no
     * names.
     */
    public boolean containsAny (ConjugationForm form) {
        for (String s : form.names)
            if (contains(s))
                return true;
        return false;
    }

    /**
     * Unlike add, this always builds a new instance, even when every name is already present. New
     * names go to the end, in the form's order.
     */
    public StringSet with (ConjugationForm form) {
        final LinkedHashSet<String> items = new LinkedHashSet<>(this.items);
        Collections.addAll(items, form.names);
        return new StringSet(items);
    }

    public StringSet without (ConjugationForm form) {
        final LinkedHashSet<String> items = new LinkedHashSet<>(this.items);
        for (String s : form.names)
            items.remove(s);
        return new StringSet(items);
    }
}
