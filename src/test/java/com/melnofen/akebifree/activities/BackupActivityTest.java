/*
 * Tests BackupActivity against the app's storage directory. One test makes a backup with the
 * create button, removes a folder, then restores by picking the first entry of the backup list
 * dialog and finds the folder and its list again. The other starts the activity twice with the
 * create_backup action and checks that each run finishes at once with the zip's path, and that
 * BackupManager.listBackups puts the newer zip first. setUp empties the AkebiBackup directory and
 * grants storage permissions; tearDown resets the shared provider.
 */
package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.backup.BackupManager;
import app.handwriting.ServiceProvider;
import app.util.AppUtils;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.wordlist.WordListManager;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.R;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
        context = RuntimeEnvironment.getApplication();
        // backups left by other tests in this run (the storage directory is the process's)
        File[] old = new File(AppUtils.getStorageDir(), "AkebiBackup").listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        // Backups are written to and read from external storage, so both permissions are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        ServiceProvider.provider.reset();
    }

    /**
     * Linear search by name; returns the first folder with that name, or null when there is none.
     */
    private static WordFolder folderNamed(WordListManager lists, String name) {
        for (int i = 0; i < lists.getFolderCount(); i++) {
            if (lists.getFolder(i).getName().equals(name)) return lists.getFolder(i);
        }
        return null;
    }

    @Test
    public void restoredBackupBringsBackDeletedList() throws Exception {
        WordListManager lists = ServiceProvider.getConfig(context);
        // The folder is registered before the backup is made, so the zip holds it.
        WordFolder folder = new WordFolder("Kept folder");
        lists.register(folder);
        folder.add(new WordList("Kept list"));

        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.backup_create).performClick();
        // Runs the work the create button posted, so the backup exists before the folder is
        // removed.
        shadowOf(Looper.getMainLooper()).idle();

        lists = ServiceProvider.getConfig(context);
        lists.removeFolder(folderNamed(lists, "Kept folder"));
        assertEquals(null, folderNamed(lists, "Kept folder"));

        activity.findViewById(R.id.backup_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.backup_select), shadowOf(dialog).getTitle().toString());
        // setUp left the backup directory empty, so item 0 is the backup made above, which is also
        // the newest.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Read through a fresh getConfig so the check sees the data as restored.
        WordFolder restored = folderNamed(ServiceProvider.getConfig(context), "Kept folder");
        assertEquals("Kept list", restored.get(0).getName());
    }

    /** Another app asks for a backup: it gets the zip's path back; the newest backup is listed first. */
    @Test
    public void backupRequestedByAnotherAppReturnsItsFile() throws Exception {
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            Intent request = new Intent("com.melnofen.akebifree.intent.create_backup");
            BackupActivity activity = Robolectric.buildActivity(BackupActivity.class, request).setup().get();
            // With this action the activity answers during setup: it finishes with RESULT_OK and
            // the zip's path as the result intent's data.
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            paths[i] = shadowOf(activity).getResultIntent().getData().toString();
            // Keeps the two backups apart in time, so the listing has a clear newest one.
            Thread.sleep(5);
        }
        // paths[1] is the second, newer backup; its Akebi.db entry must be non-empty.
        try (ZipFile zip = new ZipFile(paths[1])) {
            assertTrue(zip.getEntry("Akebi.db").getSize() > 0);
        }
        assertEquals(new File(paths[1]).getName(), BackupManager.listBackups(context)[0]);
        assertEquals(new File(paths[0]).getName(), BackupManager.listBackups(context)[1]);
    }
}
