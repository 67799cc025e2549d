/*
 * Keeps an integer setting as decimal text, parsing it back on read and using defaultValue when
 * the key is missing or the text is not a valid int.
 */
package app.prefs.store;

import android.content.SharedPreferences;

/**
 * Integer preference stored as a string.
 */
public final class IntPref extends Pref<Integer> {
    IntPref(String key, Integer def) {
        super(key, def);
    }

    @Override
    public Integer read(SharedPreferences sp) {
        if (sp.contains(key)) {
            // For example, "18" reads as 18, while "" or "12px" throw NumberFormatException and
            // fall through to the default.
            try {
                String str = sp.getString(key, "");
                return Integer.parseInt(str);

            }
            catch (NumberFormatException ignore) { }
        }

        return defaultValue;
    }

    @Override
    public Integer coerce(Object obj) {
        return (Integer) obj;
    }

    @Override
    public void write(Integer value, SharedPreferences.Editor edit) {
        edit.putString(key, Integer.toString(value));
    }
}
