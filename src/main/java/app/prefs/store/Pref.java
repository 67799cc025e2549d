package app.prefs.store;

import android.content.SharedPreferences;

/**
 * A typed preference with a key and a default value.
 */
public abstract class Pref<T> {
    /**
     * Each key must be distinct across Prefs, since subclasses read and write the same key with
     * different stored types.
     */
    public final String key;

    public final T defaultValue;

    Pref(String key, T def) {
        this.key = key;
        this.defaultValue = def;
    }

    public abstract T read(SharedPreferences sp);

    /**
     * Casts a raw value to this preference's type.
     */
    public abstract T coerce(Object obj);

    /**
     * Only stages the value on the editor; nothing persists until the caller applies or commits
     * it.
     */
    public abstract void write(T value, SharedPreferences.Editor edit);
}
