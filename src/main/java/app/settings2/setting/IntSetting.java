/*
 * Stores an Integer as its decimal text.
 */
package app.settings2.setting;

public final class IntSetting extends Setting<Integer> {
    IntSetting (String key, Integer defaultValue) {
        super(key, defaultValue);
    }

    @Override public Integer fromObject (Object obj) {
        return (Integer) obj;
    }

    @Override public Integer parse (String value) {
        // Throws NumberFormatException for text that is not numeric or lies outside the int range.
        return Integer.parseInt(value);
    }

    @Override public String encode (Integer value) {
        return value + "";
    }
}
