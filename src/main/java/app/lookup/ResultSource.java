/*
 * Describes where one search result came from: a BaseRef, an optional EntryKey for the inflection
 * chain it was reached through, and a numeric kind that getDisplayText maps to a localized label.
 * getDescription adds a deconjugation note when the key has parts, and a free label and an
 * arbitrary payload travel along for callers.
 */
package app.lookup;

import android.content.res.Resources;
import com.melnofen.akebifree.R;
import app.ui.model.Selection;
import app.data.ref.BaseRef;

public class ResultSource {
    private BaseRef source;
    private String label = null;
    private EntryKey type;
    private int sourceKind;
    private Object payload;

    public ResultSource(BaseRef source, EntryKey type, int sourceKind) {
        this.source = source;
        this.type = type;
        this.sourceKind = sourceKind;
    }

    /**
     * Fixes the kind to 6, which getDisplayText maps to the split label; type stays null, so
     * getDescription adds no deconjugation note.
     */
    public ResultSource(BaseRef source, String label) {
        this.source = source;
        this.sourceKind = 6;
        this.label = label;
    }

    public EntryKey getType() {
        return type;
    }

    public final String getDisplayText(Resources resources) {
        int resourceId;

        // Kinds 0 to 6 each map to one string resource; any other kind yields an empty string.
        switch (getKind()) {
        case 0:
            resourceId = R.string.wordsource_list;
            break;
        case 1:
            resourceId = R.string.wordsource_implicit;
            break;
        case 2:
            resourceId = R.string.wordsource_dict;
            break;
        case 3:
            resourceId = R.string.wordsource_kana;
            break;
        case 4:
            resourceId = R.string.wordsource_translation;
            break;
        case 5:
            resourceId = R.string.wordsource_autocorrect;
            break;
        case 6:
            resourceId = R.string.wordsource_split;
            break;
        default:
            return "";
        }

        return resources.getText(resourceId).toString();
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public BaseRef getSource() {
        return source;
    }

    public String getDescription(Resources resources) {
        String label = getDisplayText(resources);
        EntryKey type = this.type;
        // Only a key with parts adds the formatted deconjugation text after a space.
        if (type != null && type.hasParts()) {
            label += " ";
            label += String.format(resources.getString(R.string.wordsource_deconjugated), type.toDisplayString(resources));
        }

        return label;
    }

    public String getLabel() {
        return label;
    }

    public final int getKind() {
        return sourceKind;
    }

    public Object getPayload() {
        return payload;
    }

    public int getRank() {
        // The assignment compiles only because BaseRef is a Selection; a null source ranks 0.
        Selection selection = source;
        return selection == null ? 0 : selection.getNode().getRank();
    }
}
