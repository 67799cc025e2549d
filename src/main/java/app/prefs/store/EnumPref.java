/*
 * Keeps an enum setting as the decimal text of its position in the values array, and turns that
 * text back into a constant by index on read.
 */
package app.prefs.store;

import android.content.SharedPreferences;

/**
 * Enum preference stored as the ordinal index (as a string) into {@code values}.
 */
public final class EnumPref<T extends Enum<T>> extends Pref<T> {
    private final T[] values;

    EnumPref(String key, T def, T[] values) {
        super(key, def);
        this.values = values;
    }

    @Override
    public T read(SharedPreferences sp) {
        if (!sp.contains(key)) {
            return defaultValue;
        }

        // Missing keys, non-numeric text and out-of-range indexes all yield defaultValue; with
        // three values, "2" gives values[2], while "5" or "x" give the default.
        try {
            String text = sp.getString(key, "");
            int idx = Integer.parseInt(text);

            if (idx >= 0 && idx < values.length)
                return values[idx];

            return defaultValue;
        }
        catch (NumberFormatException ignore) {
            return defaultValue;
        }
    }

    @Override
    public T coerce(Object obj) {
        // Needs values to be non-empty, and compares runtime classes exactly rather than using
        // instanceof.
        if (obj.getClass() != values[0].getClass())
            throw new ClassCastException();

        return (T) obj;
    }

    @Override
    public void write(T value, SharedPreferences.Editor edit) {
        // A linear identity search; a value not found in values leaves idx at values.length, which
        // read later treats as out of range and maps to defaultValue.
        int idx = 0;

        for (T other : values) {
            if (other == value)
                break;

            ++idx;
        }

        edit.putString(key, Integer.toString(idx));
    }
}
