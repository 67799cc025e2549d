/*
 * Stores a StringSet as its entries joined by a comma and a space, the same separator parse splits
 * on.
 */
package app.settings2.setting;

import app.settings2.StringSet;
import app.util.AppUtils;

public final class StringSetSetting extends Setting<StringSet> {
    StringSetSetting (String key, StringSet defaultValue) {
        super(key, defaultValue);
    }

    @Override public StringSet fromObject (Object obj) {
        return (StringSet) obj;
    }

    @Override public StringSet parse (String value) {
        // "VerbPolite, VerbPassive" parses to those two names in that order. Empty text gives a
        // set holding one empty string.
        return new StringSet(value.split(", "));
    }

    @Override public String encode (StringSet value) {
        return AppUtils.joinWithSeparator(", ", value);
    }
}
