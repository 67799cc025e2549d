/*
 * Stores a Long as its decimal text.
 */
package app.settings2.setting;

public final class LongSetting extends Setting<Long> {
    LongSetting (String key, Long defaultValue) {
        super(key, defaultValue);
    }

    @Override public Long fromObject (Object obj) {
        return (Long) obj;
    }

    @Override public Long parse (String value) {
        // Throws NumberFormatException for text that is not numeric or lies outside the long
        // range.
        return Long.parseLong(value);
    }

    @Override public String encode (Long value) {
        return value + "";
    }
}
