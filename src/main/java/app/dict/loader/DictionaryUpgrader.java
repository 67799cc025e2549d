/*
 * Moves data read by KanjiStore, ListLoaders and SetCache into the database of a newly opened
 * session. Each of the three loads is tried on its own. If any of them returned data or failed,
 * the table files are backed up and deleted, and any loaded data is then written in one
 * transaction. When the database already holds entries in an affected store, it is first backed up
 * and the session reloaded. The result is null when nothing was found, else an UpgradeResult.
 */
package app.dict.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.backup.BackupManager;
import app.data.ref.Document;
import app.override.error.OverrideLoadException;
import app.store.file.DeserializationException;
import app.store.file.kanji.KanjiData;
import app.store.file.kanji.KanjiStore;
import app.cache.lists.ListData;
import app.cache.lists.ListLoaders;
import app.cache.sets.SetCache;
import app.cache.sets.SetCacheResult;
import app.kanji.cache.KanjiEntry;
import app.kanji.cache.KanjiEntryCache;
import app.kanji.set.KanjiSet;
import app.kanji.set.KanjiSetCatalog;
import app.settings2.SettingsStore;
import app.settings2.setting.SettingKeys;
import app.word.cache.WordManager;
import app.wordlist.WordFolder;
import app.wordlist.WordListManager;

import java.io.IOException;

@WorkerThread
final class DictionaryUpgrader {

    /**
     * Called from the DictionarySession constructor, so any OverrideLoadException thrown here
     * fails the whole load.
     */
    static DictionaryUpgrader.UpgradeResult upgrade(@NonNull DictionarySession session, @NonNull Context context) throws OverrideLoadException {
        KanjiData kanjiState = null;
        DeserializationException kanjiError = null;
        ListData listState = null;
        DeserializationException listError = null;
        SetCacheResult setState = null;
        DeserializationException setError = null;

        // Each load has its own try, so a failure in one still lets the others run; the error is
        // kept rather than thrown.
        try {
            kanjiState = KanjiStore.load(context);
        } catch (DeserializationException e) {
            kanjiError = e;
        }

        try {
            listState = ListLoaders.loadLists(context, session.getDictionary());
        } catch (DeserializationException e) {
            listError = e;
        }

        try {
            setState = SetCache.load(context);
        } catch (DeserializationException e) {
            setError = e;
        }

        // A load error alone is enough to trigger this branch. Example: with only listError set,
        // the files are backed up and deleted, nothing is written, and the result carries that
        // error.
        if(kanjiState != null || listState != null || setState != null || kanjiError != null || listError != null || setError != null) {
            saveLegacyBackup(context, "PreUpgrade");
            // Runs after the backup, so a later start finds no files and returns null.
            BackupManager.deleteTableFiles(context);

            if(kanjiState != null || listState != null || setState != null) {
                UserDataSession uds = session.getUserData();
                // Existing user data would be overwritten: back it up and start from a reloaded session.
                if(needsMigration(uds, kanjiState, listState, setState)) {
                    // The database is closed before the full backup, and session.reload opens a
                    // new UserDataSession, which is why uds is fetched again.
                    uds.close();

                    try {
                        BackupManager.createBackup(context, "UpgradePreClear");
                    } catch (IOException e) {
                        throw new OverrideLoadException(OverrideLoadException.ErrorCode.BackupSaveDatabaseBackup, e);
                    }

                    session.reload();
                    uds = session.getUserData();
                }

                // Every write below shares one transaction. endTransaction runs even on an
                // exception, and the writes count only if commitAll marked success first.
                uds.beginTransaction();

                try {
                    if(kanjiState != null) {
                        KanjiEntryCache cache = uds.getBookmarkStore();
                        // Each target store is cleared before inserting, so loaded data replaces
                        // what was there instead of merging with it.
                        cache.clear();
                        if(kanjiState.entries != null) {
                            KanjiEntry[] entries = kanjiState.entries;

                            for (KanjiEntry entry : entries) {
                                cache.insert(entry);
                            }
                        }

                        SettingsStore statsStore = uds.getStoreProvider();
                        // endDate goes to kanjiTimeLastStagnated and startDate to
                        // kanjiTimeLastUnknownElevated.
                        statsStore.setIfNotNull(SettingKeys.kanjiTimeLastStagnated, kanjiState.endDate);
                        statsStore.setIfNotNull(SettingKeys.kanjiTimeLastUnknownElevated, kanjiState.startDate);
                    }

                    if(listState != null) {
                        WordManager wordManager = uds.getCardStore();
                        wordManager.flushAll();
                        if(listState.parts != null) {
                            for (Document part : listState.parts) {
                                wordManager.put(part);
                            }
                        }

                        WordListManager listManager = uds.getSearchLog();
                        listManager.clear();
                        if(listState.lists != null) {
                            for (WordFolder folder : listState.lists) {
                                listManager.register(folder);
                            }
                        }

                        // The selected list changes only when the loaded data names one.
                        if(listState.activeList != null) {
                            listManager.setSelectedList(listState.activeList);
                        }
                    }

                    if(setState != null) {
                        KanjiSetCatalog setCatalog = uds.getKanjiStore();
                        setCatalog.clear();
                        if(setState.sets != null) {
                            KanjiSet[] sets = setState.sets;
                            int setCount = sets.length;

                            for(int i = 0; i < setCount; ++i) {
                                setCatalog.register(sets[i]);
                            }
                        }
                    }

                    uds.commitAll();
                } finally {
                    uds.endTransaction();
                }
            }

            return new DictionaryUpgrader.UpgradeResult(kanjiError, listError, setError);
        } else {
            return null;
        }
    }

    /**
     * An IOException becomes BackupSaveLegacyBackup, which stops the load; NoSourceException is
     * raised as an AssertionError.
     */
    private static void saveLegacyBackup(@NonNull Context context, @NonNull String label) throws OverrideLoadException {
        try {
            BackupManager.createTablesBackup(context, label);
        } catch (BackupManager.NoSourceException e) {
            throw new AssertionError(e);
        } catch (IOException e) {
            throw new OverrideLoadException(OverrideLoadException.ErrorCode.BackupSaveLegacyBackup, e);
        }
    }

    /**
     * True when a category with loaded data targets a store that is already non-empty. Example:
     * with listState present, an empty search log and a card store counting 2, it returns true.
     */
    private static boolean needsMigration(@NonNull UserDataSession userData, @Nullable KanjiData kanjiState, @Nullable ListData listState, @Nullable SetCacheResult setState) {
        if(kanjiState != null && userData.getBookmarkStore().size() > 0) {
            return true;
        } else if(listState != null && (userData.getSearchLog().size() > 0 || userData.getCardStore().count() > 0)) {
            return true;
        } else {
            return setState != null && userData.getKanjiStore().size() > 0;
        }
    }

    public static class UpgradeResult {
        public UpgradeResult(@Nullable Exception kanjiError, @Nullable Exception listError, @Nullable Exception setError) {
        }
    }
}
