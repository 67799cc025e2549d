/*
 * Section of a group whose items carry a kind and a label, and whose labels are turned into
 * summary text. Labels are emitted kind by kind in EntryOrdering order, and within a kind in item
 * order; items whose kind is absent from the ordering are left out. appendSummary writes every
 * non-empty label in full, separated by ", ". writeSummary fills a char buffer under length, count
 * and depth limits and reports where it stopped through LayoutState, which formatRange and
 * Group.formatRange read.
 */
package app.ui.model;

import app.observable.ObservableBase;
import app.settings.EntryOrdering;
import app.dict.index.LanguageEntry;

public abstract class Section extends ObservableBase {

    String formatRange(int maxLength, int maxCount, int maxDepth, EntryOrdering ordering) {
        // writeSummary keeps the last three slots of this buffer free for the "..." it may add.
        char[] buf = new char[maxLength * 2 + 32];
        final LayoutState helper = new LayoutState();
        writeSummary(buf, 0, maxLength, maxCount, maxDepth, ordering, helper);
        return new String(buf, 0, helper.length);
    }

    public String format(EntryOrdering ordering) {
        final StringBuilder buf = new StringBuilder();
        appendSummary(buf, ordering);
        return buf.toString();
    }

    // Text inside brackets is skipped; "..." marks a summary cut short by the length limits.
    void writeSummary(char[] buf, int offs, int maxLength, int maxCount, int maxDepth, EntryOrdering ordering, LayoutState helper) {
        if (ordering == null) {
            throw new NullDescriptorException();
        }
        // length, maxLength and maxDepth are absolute positions in buf, so text written before
        // offs counts against the limits.
        maxDepth = Math.min(maxDepth, maxLength);
        int lengthLimit = buf.length - 3;
        int length = offs;
        int count = 0;
        boolean partial = true;
        boolean overflow = false;
        int index = getItemCount();
        loop:
        for (int i = 0, n = ordering.count, f; i < n; i++) {
            LanguageEntry entry = ordering.get(i);
            for (int k = 0; k < index; k++) {
                Item item = getItem(k);
                if (item == null) {
                    throw new NullItemException();
                }
                if (item.getKind() != entry) {
                    continue;
                }
                String s = item.getLabel();
                if (s == null) {
                    throw new NullLabelException();
                }
                f = s.length();
                int depth = 0;
                // Nesting depth is tracked so that bracketed text is skipped: "Noun (pl. {x})"
                // writes "Noun ", and the trailing space is trimmed after the label.
                for (int j = 0; j < f; j++) {
                    char c = s.charAt(j);
                    switch (c) {
                        case '(':
                        case '{': {
                            depth++;
                            break;
                        }
                        case ')':
                        case '}': {
                            if (depth > 0) {
                                depth--;
                                break;
                            }
                            // an unmatched closer is written like any other character
                        }
                        default: {
                            if (depth > 0) {
                                break;
                            }
                            // Runs of spaces collapse to one, and no space is written at the start
                            // of the output or right after a ", " separator.
                            if (c == ' ') {
                                if (length != offs && buf[length - 1] != ' ') {
                                    buf[length++] = c;
                                    partial = true;
                                }
                                break;
                            }
                            // Beyond maxLength the text is cut only at a word boundary, so a word
                            // already begun may run on until lengthLimit stops it.
                            if (length >= maxLength && length != offs && buf[length - 1] == ' ') {
                                overflow = true;
                                break loop;
                            }
                            buf[length++] = c;
                            partial = true;
                            if (length > lengthLimit) {
                                overflow = true;
                                break loop;
                            }
                        }
                    }
                }
                if (length != offs && buf[length - 1] == ' ') {
                    length--;
                }
                // partial is true only when text was written since the last ", ", so a label that
                // brackets reduce to nothing is not counted and adds no second separator.
                if (length != offs && partial) {
                    // The label that reaches maxCount is kept and the loop ends before its
                    // separator: maxCount 2 with labels a, b, c gives "a, b" and count 2.
                    if (++count >= maxCount || length + 2 >= maxDepth) {
                        break loop;
                    }
                    buf[length++] = ',';
                    buf[length++] = ' ';
                    partial = false;
                }
            }
        }
        // When partial is false, the output ends in the ", " that was just written.
        if (!partial) {
            length -= 2;
        }
        if (length != offs && buf[length - 1] == ' ') {
            length--;
        }
        if (overflow) {
            // Clamping to lengthLimit (buf.length - 3) makes sure the three dots still fit inside
            // buf.
            if (length > lengthLimit) {
                length = lengthLimit;
            }
            buf[length++] = '.';
            buf[length++] = '.';
            buf[length++] = '.';
        }
        helper.length = length;
        helper.count = count;
    }


    /**
     * Returns whether any label was appended; null and empty labels are skipped, brackets are kept
     * as written, and the trailing ", " is removed.
     */
    public boolean appendSummary(StringBuilder buf, EntryOrdering ordering) {
        boolean r = false;
        String s;
        int index = getItemCount();
        for (int i = 0, n = ordering.count; i < n; i++) {
            LanguageEntry et = ordering.get(i);
            for (int k = 0; k < index; k++) {
                Item tag = getItem(k);
                if (tag.getKind() != et) {
                    continue;
                }
                s = tag.getLabel();
                if (s == null || s.length() <= 0) {
                    continue;
                }
                buf.append(s).append(',');
                buf.append(' ');
                r = true;
            }
        }
        if (r) {
            buf.setLength(buf.length() - 2);
        }
        return r;
    }

    public abstract boolean matchesNode(Element node);
    public abstract Selection getSelection(int index);
    public abstract Item getItem(int index);
    public abstract int getCount();
    public abstract String getNameAt(int index);
    public abstract int getItemCount();
    public abstract Descriptor getDescriptor(int index);
    public abstract int getSelectionCount();
    public abstract Selection getSelectionAt(int index);
    public abstract int getKindCount();
    public abstract Titled getElementAt(int index);
    public abstract int getDescriptorCount();
    public abstract int getColumnCount();
    public abstract boolean isCollapsed();

    private static final class NullItemException extends RuntimeException {}

    private static final class NullLabelException extends RuntimeException {}

    private static final class NullDescriptorException extends RuntimeException {}

    /**
     * Filled by writeSummary: length is the end index in the buffer and count is the number of
     * labels counted. Group.formatRange reuses one instance, which each call overwrites.
     */
    static class LayoutState {
        int length;
        int count;
    }

}
