/*
 * Abstract group model that holds indexed leaves, branches and sections, and whose identity comes
 * from its key. Summary text is built by asking each Section in order to write its labels and
 * joining the non-empty results with "; ". format produces the full text. formatRange shares one
 * char buffer across all sections and stops once the length or count budget runs out. getNodeAt
 * treats leaves and branches as one list, with the leaves first.
 */
package app.ui.model;

import app.observable.ObservableBase;
import app.settings.EntryOrdering;

public abstract class Group extends ObservableBase {

    public String format(EntryOrdering ordering) {
        final StringBuilder buf = new StringBuilder();
        boolean sep = false;
        for (int i = 0, k = getSectionCount(); i < k; i++) {
            // appendSummary returns false when the section appended nothing, so empty sections add
            // no separator; sections giving "a, b", nothing and "c" yield "a, b; c".
            if (getSectionAt(i).appendSummary(buf, ordering)) {
                buf.append(';').append(' ');
                sep = true;
            }
        }
        if (sep) {
            buf.setLength(buf.length() - 2);
        }
        return buf.toString();
    }

    public String formatRange(int maxLength, int count, int depth, EntryOrdering ordering) {
        int n = getSectionCount();
        // Every section writes into this one buffer, so maxLength and depth bound the total text
        // rather than each section's share.
        char[] buf = new char[maxLength * 2 + 32];
        int offs = 0;
        depth = Math.min(depth, maxLength);
        Section.LayoutState helper = new Section.LayoutState();
        boolean sep = false;
        int length;
        for (int i = 0; i < n; i++) {
            Section section = getSectionAt(i);
            length = offs;
            section.writeSummary(buf, offs, maxLength, count, depth, ordering, helper);
            // helper.length is the new end, and an unchanged end means the section wrote nothing;
            // otherwise its label count is taken off the remaining budget.
            if ((length = helper.length) == offs) {
                length = offs;
            } else {
                count -= helper.count;
                offs = length;
                sep = true;
            }
            if (length + 2 >= depth || count <= 0) {
                break;
            }
            if (sep) {
                buf[offs++] = ';';
                buf[offs++] = ' ';
                sep = false;
            }
        }
        // sep is still true only after a break right behind written text; otherwise a non-empty
        // buffer ends in "; ", which is cut off here, and offs below 2 means nothing was written.
        if (sep || offs < 2) {
            length = offs;
        } else {
            length = offs - 2;
        }
        return new String(buf, 0, length);
    }

    public boolean containsName(String name) {
        for (int i = 0, n = getBranchCount(); i < n; i++) {
            if (getBranchAt(i).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        // Two groups of the same class are equal when their keys are equal, and two null keys also
        // count as equal; hashCode is derived from the same key.
        Key key = ((Group) obj).getKey();
        Key myKey = getKey();

        if (myKey == null) {
            if (key != null) {
                return false;
            }
        } else if (!myKey.equals(key)) {
            return false;
        }

        return true;
    }

    public Element getNodeAt(int index) {
        if (index < 0) {
            return null;
        }
        int k = getLeafCount();
        // Leaves come first, then branches: with 3 leaves and 2 branches, index 3 is branch 0,
        // index 4 is branch 1 and index 5 gives null.
        return index < k ? getLeafAt(index) : (index - k >= getBranchCount() ? null : getBranchAt(index - k));
    }

    public abstract Leaf getLeafAt(int index);

    public abstract long getId();

    public abstract Branch getBranchAt(int index);

    public abstract int getLeafCount();

    public abstract Section getSectionAt(int index);

    public abstract int getBranchCount();

    public abstract int getSectionCount();

    public abstract Key getKey();

    @Override
    public int hashCode() {
        Key key = getKey();
        return key != null ? key.hashCode() : 0;
    }

    public int getTotalLength() {
        int length = 0;
        for (int i = 0, n = getLeafCount(); i < n; i++) {
            length += getLeafAt(i).getDepth();
        }
        for (int i = 0, n = getBranchCount(); i < n; i++) {
            length += getBranchAt(i).getDepth();
        }
        return length;
    }
}
