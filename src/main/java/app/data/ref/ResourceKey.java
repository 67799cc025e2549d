/*
 * Immutable pair of a language kind and a code string, used as an item and serialized as the
 * kind's language code followed by the code. Both parts are required at construction.
 */
package app.data.ref;

import app.cache.view.LocaleTag;
import app.dict.index.LanguageEntry;
import app.stream.DataWriter;
import app.stream.Writable;
import app.ui.model.Item;

public class ResourceKey extends Item implements Writable {

    private final LanguageEntry kind;
    private final String code;

    /**
     * Both arguments are required: a null kind throws IllegalArgumentException and a null code a
     * plain RuntimeException.
     */
    public ResourceKey(LanguageEntry kind, String code) {
        if (kind == null) {
            throw new IllegalArgumentException();
        }
        if (code == null) {
            throw new RuntimeException();
        }
        this.kind = kind;
        this.code = code;
    }

    /**
     * Copies the tag's kind and label as-is, so a null in either throws through the constructor.
     */
    public static ResourceKey fromDescriptor(LocaleTag tag) {
        return new ResourceKey(tag.getKind(), tag.getLabel());
    }

    @Override
    public void write(DataWriter writer) {
        writer.writeString(kind.langCode);
        writer.writeString(code);
    }

    @Override
    public LanguageEntry getKind() {
        return kind;
    }

    @Override
    public String getLabel() {
        return code;
    }

    /**
     * Delegates to Item's clone and narrows the type; both fields are final, so a clone shares the
     * same kind and code.
     */
    @Override
    public ResourceKey clone() throws CloneNotSupportedException {
        return (ResourceKey) super.clone();
    }

    /**
     * The kind is compared by identity and the code by value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ResourceKey.class != o.getClass()) return false;

        ResourceKey that = (ResourceKey) o;
        if (kind != that.kind) return false;
        return code != null ? code.equals(that.code) : that.code == null;
    }

    @Override
    public int hashCode() {
        int result = kind != null ? kind.hashCode() : 0;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        return result;
    }
}
