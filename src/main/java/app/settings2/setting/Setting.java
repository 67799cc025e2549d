/*
 * Base for typed settings: a database key, a default, and conversions from a cached object, from
 * stored text, and back to text.
 */
package app.settings2.setting;

public abstract class Setting<T> {
    public final String key;
    public final T defaultValue;

    /**
     * Package-private, so settings can only be created inside this package.
     */
    Setting (String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public abstract T fromObject (Object obj);
    public abstract T parse (String value);
    public abstract String encode (T value);
}
