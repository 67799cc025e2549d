/*
 * Keeps kanji entries keyed by their character in two places: a map of new entries not yet stored,
 * and a repository backed by the DAO. getOrCreate and toEntries hand out entries from either
 * place. A new entry stays in the map until its first change or invalidation, when the listener
 * moves it into the repository. applyDecay and updateLevels adjust stored levels by elapsed time
 * under a repository lock and transaction, and each keeps its own timestamp in the settings store.
 */
package app.kanji.cache;

import app.db.cache.Repository;
import app.settings2.SettingsStore;
import app.settings2.setting.DateSetting;
import app.settings2.setting.SettingKeys;
import app.settings.PrefStore;
import app.settings.Rate;
import app.prefs.store.Prefs;
import app.observable.Observer;

import com.melnofen.akebimodel.dao.KanjiDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public final class KanjiEntryCache implements Repository {
    /**
     * Holds only entries created by getOrCreate after find missed them in both the map and the
     * repository. A key is therefore never in both places, so size can add the two counts.
     */
    private final HashMap<String, KanjiEntry> entries = new HashMap<>();
    private final KanjiEntryRepository repository;

    public KanjiEntryCache(KanjiDao dao) {
        this.repository = new KanjiEntryRepository(dao);
    }

    /**
     * Returns null for a null or empty key. Otherwise returns the existing entry, or a new level-0
     * entry that is not stored until it changes.
     */
    public KanjiEntry getOrCreate(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }

        KanjiEntry entry = find(key);
        if (entry == null) {
            entry = new KanjiEntry(key);
            entry.register(listener);
            entries.put(key, entry);
        }
        return entry;
    }

    public void beginTransaction() {
        repository.beginTransaction();
    }

    /**
     * Promotes level-0 entries from the iterator to half the committed minimum, as many as the
     * time since the stored timestamp allows at the introduction rate. It then runs updateLevels
     * while still holding the same lock.
     */
    public void applyDecay(SettingsStore settings, PrefStore prefs, Iterator<KanjiEntry> indices) {
        long lastSetting = settings.get(SettingKeys.kanjiTimeLastUnknownElevated).getTime();
        Rate introductionRate = prefs.get(Prefs.introductionRate);
        int committedMinimum = prefs.get(Prefs.committedMinimum);

        synchronized (repository) {
            repository.beginTransaction();
            try {
                long currentMillis = System.currentTimeMillis();
                long unitMillis = introductionRate.unit.toMillis();
                // The promotion budget comes from elapsed time. Example: 36 hours at a rate of 2
                // per day gives 3, truncated toward zero.
                long counterLowest = (long) ((double) (currentMillis - lastSetting) * introductionRate.value / unitMillis);
                // Kept so the number of promotions actually made is allowedLowest minus what is
                // left.
                long allowedLowest = counterLowest;

                while (indices.hasNext()) {
                    KanjiEntry entry = indices.next();
                    // Checked after next(), so the loop stops once the budget is spent, even if
                    // entries remain.
                    if (counterLowest <= 0) {
                        break;
                    }
                    if (entry.getLevel() == 0) {
                        // Integer division: a committed minimum of 5 sets level 2.
                        entry.setLevel(committedMinimum / 2);
                        counterLowest--;
                    }
                }

                DateSetting timeLastSetting = SettingKeys.kanjiTimeLastUnknownElevated;
                // The stored time advances only by the time the promotions made used up. Example:
                // 7 allowed and 4 promoted advances it by 4 promotion intervals, so unused budget
                // and fractions carry over. A zero rate restarts the clock, so no backlog builds up.
                settings.set(timeLastSetting, introductionRate.value > 0
                        ? new Date(lastSetting + (long) ((double) (allowedLowest - counterLowest) * unitMillis / introductionRate.value))
                        : new Date(currentMillis));

                // Runs while the repository monitor is held. Java monitors are reentrant, so the
                // synchronized block inside updateLevels does not block.
                updateLevels(settings, prefs);
                repository.setTransactionSuccessful();
            } finally {
                repository.endTransaction();
            }
        }
    }

    /**
     * Returns false for null or for a key already found in the map or the repository. Otherwise it
     * stores the entry and returns true.
     */
    public boolean insert(KanjiEntry entry) {
        if (entry == null) {
            return false;
        }

        KanjiEntry cacheEntry = find(entry.getKey());
        if (cacheEntry != null) {
            return false;
        }

        repository.insert(entry);
        return true;
    }

    /**
     * Lowers stored levels by the number of whole stagnation steps elapsed. With less than one
     * step it returns false and leaves the timestamp alone, so time keeps accumulating. Otherwise
     * it stamps now and returns true, dropping any fraction of a step.
     */
    public boolean updateLevels(SettingsStore settings, PrefStore prefs) {
        long currentMillis = System.currentTimeMillis();

        long lastSetting = settings.get(SettingKeys.kanjiTimeLastStagnated).getTime();

        // A zero timestamp means no stagnation has been recorded yet
        if (lastSetting != 0) {
            Rate rate = prefs.get(Prefs.stagnationRate);
            int committedMinimum = prefs.get(Prefs.committedMinimum);
            boolean resetToZero = prefs.get(Prefs.stagnationToUnknown);
            boolean updateCommitted = prefs.get(Prefs.committedStagnation);

            long unitMillis = rate.unit.toMillis();
            // Example: 10 days at a rate of 1 per 3 days gives 3 steps.
            long counter = (long) ((double) (currentMillis - lastSetting) * rate.value / unitMillis);

            if (counter <= 0) {
                return false;
            }

            synchronized (repository) {
                repository.beginTransaction();
                try {
                    // Only stored entries decay; entries still pending in the map are not visited.
                    for (KanjiEntry entry : repository.getAll()) {
                        int level = entry.getLevel();
                        // Level 0 is never touched. Levels below the committed minimum always
                        // decay; levels at or above it decay only when committed stagnation is on.
                        if (((level < committedMinimum && level > 0) || (level >= committedMinimum && updateCommitted))) {
                            int value = (int) (level - counter);

                            // Example: level 2 with 3 steps gives -1, so the entry ends at 0 or 1,
                            // depending on stagnationToUnknown, instead of going negative.
                            if (value <= 0) {
                                entry.setLevel(resetToZero ? 0 : 1);
                            } else {
                                entry.setLevel(value);
                            }
                        }
                    }
                    repository.setTransactionSuccessful();
                } finally {
                    repository.endTransaction();
                }
            }
        }

        settings.set(SettingKeys.kanjiTimeLastStagnated, new Date(currentMillis));
        return true;
    }

    /**
     * Checks the map first, then the repository; a null or empty key gives null.
     */
    public KanjiEntry find(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }

        KanjiEntry entry = entries.get(key);
        if (entry != null) {
            return entry;
        }

        return repository.findByKey(key);
    }

    /**
     * Unregistering first means dropped entries are not inserted later if they change. The
     * repository is emptied as well.
     */
    public void clear() {
        for (KanjiEntry indexEntry : entries.values()) {
            indexEntry.unregister(listener);
        }

        entries.clear();
        repository.deleteAll();
    }

    public void setTransactionSuccessful() {
        repository.setTransactionSuccessful();
    }

    public void endTransaction() {
        repository.endTransaction();
    }

    /**
     * Splits the text by code point, so a surrogate pair forms one key. Example: "日本" yields two
     * entries, each created on demand if not already known.
     */
    public KanjiEntry[] toEntries(String text) {
        ArrayList<KanjiEntry> items = new ArrayList<>();

        int i = 0;
        int length = text.length();

        while (i < length) {
            int codePoint = text.codePointAt(i);
            int count = Character.charCount(codePoint);

            String partialString = text.substring(i, i + count);
            KanjiEntry entry = getOrCreate(partialString);
            items.add(entry);

            i += count;
        }

        return items.toArray(new KanjiEntry[items.size()]);
    }

    public int size() {
        return entries.size() + repository.size();
    }

    /**
     * Moves a pending entry into the repository on its first change or invalidation. The entry
     * leaves the map before insert, so insert's find does not see it there; unregistering makes
     * this run once per entry.
     */
    private Observer listener = new Observer() {
        @Override
        public void onChanged2(Object sender, Object item) {
            if (item instanceof KanjiEntry) {
                KanjiEntry entry = (KanjiEntry) item;
                entry.unregister(this);

                entries.remove(entry.getKey());
                insert(entry);
            }
        }

        @Override
        public void onInvalidated2(Object sender, Object item) {
            onChanged2(sender, item);
        }
    };
}
