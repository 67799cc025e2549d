/*
 * Stores a LanguageOrdering as the string from its serialize() and rebuilds it with
 * LanguageOrdering.parse when read.
 */
package app.prefs.store;

import android.content.SharedPreferences;

import app.settings.LanguageOrdering;

public final class LanguagePref extends Pref<LanguageOrdering> {
    LanguagePref(String key, LanguageOrdering def) {
        super(key, def);
    }

    @Override
    public LanguageOrdering read(SharedPreferences sp) {
        // Checking contains first returns defaultValue itself for an absent key, instead of
        // parsing the empty fallback string.
        if (!sp.contains(key)) {
            return defaultValue;
        }

        return LanguageOrdering.parse(sp.getString(key, ""));
    }

    @Override
    public LanguageOrdering coerce(Object obj) {
        return (LanguageOrdering) obj;
    }

    @Override
    public void write(LanguageOrdering value, SharedPreferences.Editor edit) {
        edit.putString(key, value.serialize());
    }
}
