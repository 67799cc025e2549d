/*
 * Stores a CategoryOrdering as the string from its serialize() and rebuilds it with
 * CategoryOrdering.parse when read.
 */
package app.prefs.store;

import android.content.SharedPreferences;

import app.settings.CategoryOrdering;

public final class CategoryPref extends Pref<CategoryOrdering> {
    CategoryPref(String key, CategoryOrdering def) {
        super(key, def);
    }

    @Override
    public CategoryOrdering read(SharedPreferences sp) {
        // Checking contains first makes an absent key yield defaultValue itself, rather than
        // whatever parse makes of the empty fallback string.
        if (!sp.contains(key)) {
            return defaultValue;
        }

        return CategoryOrdering.parse(sp.getString(key, ""));
    }

    @Override
    public CategoryOrdering coerce(Object obj) {
        return (CategoryOrdering) obj;
    }

    @Override
    public void write(CategoryOrdering value, SharedPreferences.Editor edit) {
        edit.putString(key, value.serialize());
    }
}
