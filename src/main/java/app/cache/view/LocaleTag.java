/*
 * Wraps a native text entry as an item carrying its language entry and text, both fixed at
 * construction.
 */
package app.cache.view;

import app.dict.index.LanguageEntry;
import app.dict.loader.NativeDictionary;
import app.ui.model.Item;
import com.melnofen.akebimodel.swig.Text;

public class LocaleTag extends Item {
    private final LanguageEntry kind;
    private final String label;

    public LocaleTag(NativeDictionary database, Text name) {
        // Checks run in this order, so a null name is reported before a null database. A kind id
        // the converter does not know, or null text, also rejects the object.
        if (name == null)
            throw new AssertionError();

        if (database == null)
            throw new IllegalStateException();

        this.kind = database.getConverter().getById(name.getKind());
        this.label = name.getText();

        if (kind == null)
            throw new IllegalArgumentException();

        if (label == null)
            throw new RuntimeException();
    }

    @Override
    public LanguageEntry getKind() {
        return kind;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
