/*
 * Stores a Boolean as the text true or false.
 */
package app.settings2.setting;

public final class BooleanSetting extends Setting<Boolean> {
    BooleanSetting (String key, Boolean defaultValue) {
        super(key, defaultValue);
    }

    @Override public Boolean fromObject (Object obj) {
        return (Boolean) obj;
    }

    /**
     * parseBoolean yields true only for "true" in any letter case; any other text, including null,
     * yields false.
     */
    @Override public Boolean parse (String value) {
        return Boolean.parseBoolean(value);
    }

    @Override public String encode (Boolean value) {
        return value + "";
    }
}
