/*
 * Value descriptor that combines an enabled flag, a language kind, a coverage level and a name. It
 * can be built directly or copied field by field from a DescriptionRef, and it can be serialized;
 * equal descriptors hash alike.
 */
package app.data.ref;

import app.cache.view.DescriptionRef;
import app.dict.index.LanguageEntry;
import app.stream.DataWriter;
import app.stream.Writable;
import app.ui.model.Descriptor;

public class PageRef extends Descriptor
        implements Writable {

    private boolean enabled;
    private LanguageEntry owner;
    private Coverage level;
    private String name;

    public PageRef(boolean enabled, LanguageEntry kind, Coverage coverage, String name) {
        this.enabled = enabled;
        this.owner = kind;
        this.level = coverage;
        this.name = name;
    }

    public static PageRef fromSpec(DescriptionRef spec) {
        return new PageRef(
                spec.isFull(),
                spec.getKind(),
                spec.getCoverage(),
                spec.getLabel()
        );
    }

    @Override
    public void write(DataWriter writer) {
        writer.writeBoolean(enabled);
        writer.writeString(owner.langCode);
        writer.writeBoolean(level == Coverage.Full);
        writer.writeString(name);
    }

    @Override
    public LanguageEntry getKind() {
        return owner;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public Coverage getCoverage() {
        return level;
    }

    @Override
    public boolean isFull() {
        return enabled;
    }

    /**
     * Kind and coverage are compared by identity, the name by value with null allowed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PageRef.class != o.getClass()) return false;

        PageRef fullRef = (PageRef) o;
        if (enabled != fullRef.enabled) return false;
        if (owner != fullRef.owner) return false;
        if (level != fullRef.level) return false;
        return name != null ? name.equals(fullRef.name) : fullRef.name == null;
    }

    @Override
    public int hashCode() {
        int result = (enabled ? 1 : 0);
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + (level != null ? level.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
