/*
 * Keeps a text setting as a native SharedPreferences string; getString hands back defaultValue
 * when the key is missing, and write stores the value as given.
 */
package app.prefs.store;

import android.content.SharedPreferences;

public final class StringPref extends Pref<String> {
    StringPref(String key, String def) {
        super(key, def);
    }

    @Override
    public String read(SharedPreferences sp) {
        return sp.getString(key, defaultValue);
    }

    @Override
    public String coerce(Object obj) {
        return (String) obj;
    }

    @Override
    public void write(String value, SharedPreferences.Editor edit) {
        edit.putString(key, value);
    }
}
