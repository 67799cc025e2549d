/*
 * Named, observable list of word lists. It links each list back to itself while the list is held,
 * and belongs to a WordListManager set through setParent.
 */
package app.wordlist;

import app.data.ref.RefSource;
import app.observable.ObservableArrayList;

import java.util.List;

public class WordFolder extends ObservableArrayList<WordList> implements List<WordList> {
    private String name;
    private WordListManager parent;

    public WordFolder(String name) {
        this.name = name;
    }

    public void setParent(WordListManager parent) {
        this.parent = parent;
    }

    public void applyUpdate(RefSource source) {
        for (WordList list : this) {
            list.applyUpdate(source);
        }
    }

    @Override
    protected void observe(Object obj) {
        super.observe(obj);
        if (obj instanceof WordList)
            ((WordList) obj).register(this);
    }

    public void setName(String name) {
        // Requires the current name to be non-null. A change is fired only when the new name
        // differs.
        if (!this.name.equals(name)) {
            this.name = name;
            changed(0);
        }
    }

    @Override
    protected void unobserve(Object obj) {
        super.unobserve(obj);
        if (obj instanceof WordList)
            ((WordList) obj).register((WordFolder) null);
    }

    public WordListManager getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }
}
