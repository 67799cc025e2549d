/*
 * Reads and writes a boolean setting through SharedPreferences' native boolean storage, returning
 * defaultValue when the key is missing; coerce throws ClassCastException for any non-Boolean
 * input.
 */
package app.prefs.store;

import android.content.SharedPreferences;

public final class BooleanPref extends Pref<Boolean> {
    BooleanPref(String key, Boolean def) {
        super(key, def);
    }

    @Override
    public Boolean read(SharedPreferences sp) {
        return sp.getBoolean(key, defaultValue);
    }

    @Override
    public Boolean coerce(Object obj) {
        return (Boolean) obj;
    }

    @Override
    public void write(Boolean value, SharedPreferences.Editor edit) {
        edit.putBoolean(key, value);
    }
}
