/*
 * Labelled value with a LanguageEntry kind, whose labels Section orders and joins into summaries.
 */
package app.ui.model;

import app.dict.index.LanguageEntry;

public abstract class Item {
    public abstract LanguageEntry getKind();
    public abstract String getLabel();
}
