/*
 * Builds a usable dictionary: it removes stale files, resolves and validates the dictionary file
 * through OverrideLoader, binds it into a NativeDictionary and opens a UserDataSession over the
 * given store. It then runs DictionaryUpgrader against itself. Each failing step raises
 * OverrideLoadException with its own code. reload swaps in a new UserDataSession over the same
 * dictionary.
 */
package app.dict.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import app.override.error.OverrideLoadException;
import app.override.error.OverrideMessageException;
import app.override.OverrideLoader;
import app.util.ActionCallback;
import app.util.LibraryException;

import com.melnofen.akebimodel.swig.NativeStringPair;

import java.io.File;

/**
 * Owns one native dictionary and its user data. After close() shuts both, the getters throw
 * LibraryException.
 */
public class DictionarySession implements ActionCallback {

    /**
     * Kept for reload, which opens a new store from it.
     */
    private final Context context;

    private boolean closed;
    private NativeDictionary dictionary;
    private UserDataSession userData;

    public DictionarySession(@NonNull Context context, @NonNull UserDataStore userDataStore) throws OverrideLoadException {
        this.context = context;

        clearOldFiles(context);

        String filePath = OverrideLoader.resolvePath(context);
        if (filePath == null) throw new OverrideLoadException(OverrideLoadException.ErrorCode.ObbIsMissing);

        // Loading proceeds only if the pair reports a positive total and a zero count; otherwise
        // the two values go into the cause as count@total.
        NativeStringPair pair = new NativeStringPair(filePath, "rb");
        if (pair.getTotal() <= 0 || pair.getCount() != 0)
            throw new OverrideLoadException(OverrideLoadException.ErrorCode.ObbIsInvalid, new RuntimeException(pair.getCount() + "@" + pair.getTotal()));

        // Any nonzero result from loadFile counts as failure.
        if (OverrideLoader.loadFile(context, filePath, pair) != 0)
            throw new OverrideLoadException(OverrideLoadException.ErrorCode.ObbIsInvalid);

        try {
            dictionary = new NativeDictionary(userDataStore, pair);
        } catch (OverrideMessageException e) {
            throw new OverrideLoadException(OverrideLoadException.ErrorCode.JniLoadFailed, e);
        }

        try {
            userData = new UserDataSession(dictionary, userDataStore);
        } catch (Throwable t) {
            throw new OverrideLoadException(OverrideLoadException.ErrorCode.UserDataLoadFailed, t);
        }

        // Runs last because the upgrader reads getDictionary and getUserData and may call reload.
        DictionaryUpgrader.upgrade(this, context);
    }

    /**
     * Deletes a fixed set of names from the app's files directory, plus the zip file there if
     * present.
     */
    private static void clearOldFiles(Context context){
        final String[] fileList = context.fileList();
        for (String file : fileList) {
            switch (file) {
                case "edict_mod":
                case "kdict2_mod":
                case "tomoe_mod":
                case "jdict_mod":
                case "radfile":
                case "licence.txt":
                case "kradfile_mod":
                case "VERSION.txt":
                    context.deleteFile(file);
            }
        }

        String zipPath = context.getFilesDir() + "/akebi_files.zip";
        File zipFile = new File(zipPath);
        if (zipFile.exists()) {
            zipFile.delete();
        }
    }

    @NonNull
    public NativeDictionary getDictionary() {
        if (closed) throw new LibraryException();
        return dictionary;
    }

    /**
     * The flag makes a second call do nothing; closing the user data also closes its
     * UserDataStore.
     */
    @Override
    public void close() {
        if (!closed) {
            closed = true;
            dictionary.close();
            userData.close();
        }
    }

    @NonNull
    public UserDataSession getUserData() {
        if (closed) throw new LibraryException();
        return userData;
    }

    /**
     * Closes the current user data and its store, then opens a fresh UserDataStore from the saved
     * context.
     */
    public void reload() throws OverrideLoadException {
        try {
            userData.close();
            userData = new UserDataSession(dictionary, context);
        } catch (Throwable t) {
            throw new OverrideLoadException(OverrideLoadException.ErrorCode.UserDataLoadFailed, t);
        }
    }
}
