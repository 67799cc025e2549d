package app.settings2.setting;

/**
 * Extends the raw Setting type, so parse returns Object.
 */
public final class StringSetting extends Setting {
    StringSetting (String key, String defaultValue) {
        super(key, defaultValue);
    }

    @Override public Object parse (String value) {
        return validate(value);
    }

    @Override public String fromObject (Object obj) {
        return (String) obj;
    }

    /**
     * Text read from the database passes through validate, and text being written passes through
     * validateStored. Both return it unchanged.
     */
    public String validate (String value) {
        return value;
    }

    @Override public String encode (Object s) {
        return validateStored((String) s);
    }

    public String validateStored (String value) {
        return value;
    }
}
