/*
 * Copies a native property's kind, name, enabled flag and coverage into fields at construction, so
 * the getters never call back into the native object.
 */
package app.cache.view;

import app.dict.index.LanguageEntry;
import app.dict.loader.NativeDictionary;
import app.ui.model.Descriptor;
import com.melnofen.akebimodel.swig.Property;

public class DescriptionRef extends Descriptor {
    LanguageEntry kind;
    String label;
    boolean full;
    Descriptor.Coverage coverage;

    public DescriptionRef(NativeDictionary database, Property description) {
        // Kind is looked up by the property's flags in the dictionary's converter.
        this.kind = database.getConverter().getById(description.getFlags());
        this.label = description.getName();
        this.full = description.isEnabled();
        // Any coverage other than kFull maps to Part.
        this.coverage = description.getCoverage() == Property.Coverage.kFull ?
                Descriptor.Coverage.Full : Descriptor.Coverage.Part;
    }

    @Override
    public LanguageEntry getKind() {
        return kind;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Coverage getCoverage() {
        return coverage;
    }

    @Override
    public boolean isFull() {
        return full;
    }
}
