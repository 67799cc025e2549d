/*
 * Stores a Rate as its toString() text and rebuilds it with Rate.parse; an absent key, or text
 * that parse turns into null, yields defaultValue.
 */
package app.prefs.store;

import android.content.SharedPreferences;

import app.settings.Rate;

public final class RatePref extends Pref<Rate> {
    RatePref(String key, Rate def) {
        super(key, def);
    }

    @Override
    public Rate read(SharedPreferences sp) {
        if (!sp.contains(key)) {
            return defaultValue;
        }

        Rate rate = Rate.parse(sp.getString(key, ""));
        return rate != null ? rate : defaultValue;
    }

    @Override
    public Rate coerce(Object obj) {
        return (Rate) obj;
    }

    @Override
    public void write(Rate value, SharedPreferences.Editor edit) {
        edit.putString(key, value.toString());
    }
}
