/*
 * Stores a String as it is. parse passes stored text through validate and encode passes values
 * through validateStored, and both return their input unchanged.
 */
package app.settings2.setting;

public final class StringSetting extends Setting<String> {
    StringSetting (String key, String defaultValue) {
        super(key, defaultValue);
    }

    /**
     * Stored text comes back exactly as written, with no decoding step.
     */
    @Override public String parse (String value) {
        return validate(value);
    }

    @Override public String fromObject (Object obj) {
        return (String) obj;
    }

    public String validate (String value) {
        return value;
    }

    @Override public String encode (String s) {
        return validateStored(s);
    }

    public String validateStored (String value) {
        return value;
    }
}
