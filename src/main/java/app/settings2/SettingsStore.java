/*
 * Reads and writes typed settings through an OptionDao, with a per-key cache so get asks the
 * database about a key only until it is cached. get answers from the cache, or loads and parses
 * the stored option. set updates the cache, writes the encoded text by insert or update, then
 * dispatches a change. The embedded usage listener turns each usage event into a read, increment
 * and write of one counter setting.
 */
package app.settings2;

import app.db.cache.Repository;
import app.dict.loader.UsageListener;
import app.observable.ObservableBase;
import app.settings2.setting.IntSetting;
import app.settings2.setting.Setting;
import app.settings2.setting.SettingKeys;

import com.melnofen.akebimodel.dao.Option;
import com.melnofen.akebimodel.dao.OptionDao;

import java.util.HashMap;

public final class SettingsStore extends ObservableBase implements Repository {
    private final OptionDao optionDao;
    /**
     * Maps a setting key to its last parsed or set value. A key mapped to null means no option was
     * stored, and get then returns the setting's default.
     */
    private final HashMap<String, Object> values;

    public SettingsStore (OptionDao optionDao) {
        this.optionDao = optionDao;
        values = new HashMap<>();
    }

    public <T> T get (Setting<T> setting) {
        // A cached null also results from set with a null value; both cases fall back to
        // defaultValue.
        if (values.containsKey(setting.key)) {
            final Object value = values.get(setting.key);
            return value == null
                    ? setting.defaultValue
                    : setting.fromObject(value);
        } else {
            final Option opt = optionDao.load(setting.key);
            if (opt == null)
                // remember that no option is stored, so the database is not asked again
                values.put(setting.key, null);
            else {
                final T value = setting.parse(opt.getValue());
                values.put(setting.key, value);
                return value;
            }
            return setting.defaultValue;
        }
    }

    public <T> void set (Setting<T> setting, T value) {
        // The cache is written first, so later get calls return this value from memory without
        // reloading it.
        values.put(setting.key, value);
        // Loading the existing option decides between an insert for a new key and an update for an
        // existing one.
        final Option opt = optionDao.load(setting.key);
        final String encoded = setting.encode(value);
        if (opt == null)
            optionDao.insert(new Option(setting.key, encoded));
        else {
            opt.setValue(encoded);
            optionDao.update(opt);
        }
        dispatchChange(setting, 1);
    }

    public <T> void setIfNotNull (Setting<T> setting, T value) {
        if (value != null)
            set(setting, value);
    }

    private final UsageListener usageCounter = new UsageListener() {
        // Loads the current count through get, adds one and stores it through set, so every usage
        // event writes to the database and dispatches a change.
        private void increment (IntSetting of) {
            set(of, get(of) + 1);
        }

        @Override public void onRadicalSelection() {
            increment(SettingKeys.radicalSelections);
        }

        @Override public void onPartialMaskSearch() {
            increment(SettingKeys.partialMaskSearches);
        }

        @Override public void onHandwritingUse() {
            increment(SettingKeys.handwritingUses);
        }

        @Override public void onFlashcardUse() {
            increment(SettingKeys.flashcardUses);
        }

        @Override public void onKanjiTest() {
            increment(SettingKeys.kanjiTests);
        }

        @Override public void onImeUse() {
            increment(SettingKeys.imeUses);
        }
        @Override public void onSearch() {
            increment(SettingKeys.searches);
        }
    };

    /**
     * Returns the same listener instance on every call, and that listener is bound to this store.
     */
    public UsageListener counter () {
        return usageCounter;
    }
}
