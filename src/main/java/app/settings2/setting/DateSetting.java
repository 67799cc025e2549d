/*
 * Stores a Date as its epoch milliseconds in decimal, e.g. new Date(0) encodes to "0".
 */
package app.settings2.setting;

import java.util.Date;

public final class DateSetting extends Setting<Date> {
    DateSetting (String key, Date defaultValue) {
        super(key, defaultValue);
    }

    @Override public String encode (Date value) {
        return (value.getTime()) + "";
    }

    @Override public Date parse (String value) {
        // Stored text that is not numeric throws NumberFormatException, which propagates out of
        // SettingsStore.get.
        return new Date(Long.parseLong(value));
    }

    @Override public Date fromObject (Object obj) {
        return (Date) obj;
    }
}
