/*
 * Abstract description of an entry, exposing a LanguageEntry kind, a label and whether its
 * coverage is full or partial.
 */
package app.ui.model;

import app.dict.index.LanguageEntry;

public abstract class Descriptor {
    public abstract LanguageEntry getKind();
    public abstract String getLabel();
    public abstract Coverage getCoverage();
    public abstract boolean isFull();

    public enum Coverage{
        Full,Part
    }
}
