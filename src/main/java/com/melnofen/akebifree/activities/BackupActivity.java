/*
 * Creates and restores backups in two ways: from two buttons, each gated by a permission request,
 * or from an intent whose action asks for a backup or a restore, in which case the activity
 * reports through setResult and finishes. Creating closes the database, backs it up and then any
 * legacy tables, and always reloads the dictionary session in between. Restoring resets the
 * service provider first, then warns about files a partial restore left out or otherwise shows a
 * toast.
 */
package com.melnofen.akebifree.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.handwriting.ServiceProvider;
import app.ui.view.ExceptionDialog;
import app.ui.view.PermissionRequester;
import app.backup.BackupManager;
import app.dict.loader.DictionarySession;
import app.override.error.OverrideLoadException;
import app.util.AppUtils;

import com.melnofen.akebifree.R;

import java.io.IOException;

public class BackupActivity extends BaseActivity2 {
	/**
	 * Replaced on every button press; it holds the requester for the current request.
	 */
	private PermissionRequester permissionHelper = null;

	private void restoreBackup(String backup) throws IOException {
		// The provider is reset before the restore runs, even when the restore then throws.
		ServiceProvider.provider.reset();

		BackupManager.BackupResult result = BackupManager.restore(this, backup);

		if (result instanceof BackupManager.PartialRestore) {
			// A partial restore names its missing files, joined as "a, b" into the warning; a full
			// restore only gets a toast.
			String files = AppUtils.joinWithSeparator(", ", ((BackupManager.PartialRestore) result).getFiles());

			String warning = String.format(getString(R.string.backup_warning_missing_files), files);

			showMessageDialog(R.string.backup_warning_title, warning);
		} else {
			Toast.makeText(this, R.string.backup_loaded, Toast.LENGTH_SHORT).show();
		}
	}

	private void handleIntent(Intent data) {
		// The two actions are checked independently. An intent with neither leaves the screen open
		// for manual use, and a restore also needs the backup name in EXTRA_TEXT.
		String action = data.getAction();
		String param = data.getStringExtra(Intent.EXTRA_TEXT);

		if(action != null && action.equals("com.melnofen.akebifree.intent.create_backup")) {
			try {
				String path = createBackup();

				// A null path becomes an exception so it reaches the catch below, and the caller
				// gets RESULT_CANCELED like any other failure.
				if(path == null) {
					throw new RuntimeException("Failed to create backup");
				}

				Log.i("AkebiBackup", "OK");
				Log.i("AkebiBackup", "PATH: " + path);

				data = new Intent();
				// On success the caller receives the created path as the result data URI; on
				// failure it receives the exception text parsed as a URI.
				data.setData(Uri.parse(path));

				setResult(RESULT_OK, data);

				finish();
			} catch (Exception e) {
				e.printStackTrace();

				Log.i("AkebiBackup", "FAIL " + e.toString());

				Intent errorData = new Intent();
				errorData.setData(Uri.parse(e.toString()));

				setResult(RESULT_CANCELED, errorData);

				finish();
			}
		}

		if(action != null && action.equals("com.melnofen.akebifree.intent.restore_backup") && param != null) {
			try {
				restoreBackup(param);

				Log.i("AkebiBackup", "OK");

				data = new Intent();
				// A restore has no path to report, so success carries an empty URI.
				data.setData(Uri.parse(""));

				setResult(RESULT_OK, data);

				finish();
			} catch (Exception e) {
				e.printStackTrace();

				Log.i("AkebiBackup", "FAIL " + e.toString());

				Intent errorData = new Intent();
				errorData.setData(Uri.parse(e.toString()));

				setResult(RESULT_CANCELED, errorData);

				finish();
			}
		}
	}

	private String createBackup() {
		String result = null;
		// The session is taken before the database closes so the finally block can reload it,
		// whatever the backup step did.
		DictionarySession session = ServiceProvider.provider.getSession(this);

		// greenDAO writes at once, so nothing is pending when the database closes.
		BackupManager.closeDatabase(this);

		OverrideLoadException reloadError = null;

		try {
			try {
				// NoSourceException leaves result null and moves on to the legacy tables. An
				// IOException shows a dialog and returns null, and the finally block still reloads
				// the session first.
				result = BackupManager.createBackup(this, "Manual");
			} catch (BackupManager.NoSourceException e) {
				// Database does not exist, can still backup tables
			} catch (IOException e) {
				ExceptionDialog.show(BackupActivity.this, e, R.string.exception_message_create_part);

				return null;
			}
		} finally {
			if (session != null) {
				try {
					session.reload();
				} catch (OverrideLoadException e) {
					reloadError = e;
				}
			}
		}

		// Only reported when the backup step itself did not fail
		if (reloadError != null) {
			// Wrapped unchecked. When called from handleIntent this becomes RESULT_CANCELED; when
			// called from the button it propagates.
			throw new RuntimeException(reloadError);
		}

		String tablesResult = null;

		try {
			tablesResult = BackupManager.createTablesBackup(this, "ManualLegacyData");
		} catch (BackupManager.NoSourceException e) {
			// No legacy tables to back up
		} catch (IOException e) {
			ExceptionDialog.show(BackupActivity.this, e, R.string.exception_message_create_part);

			return null;
		}

		// If both backups exist, their paths are joined by a space, so "a.zip" and "b.zip" give
		// "a.zip b.zip". If only the tables exist, their path is used. If neither exists, an error
		// is shown and null is returned.
		if (result == null && tablesResult == null) {
			showErrorDialog(R.string.backup_error_title, R.string.backup_error_no_files_create);
			return null;
		} else if (tablesResult != null && result != null) {
			result += " " + tablesResult;
		} else if (tablesResult != null) {
			result = tablesResult;
		}

		Toast.makeText(this, String.format(getString(R.string.backup_created), result), Toast.LENGTH_SHORT).show();

		return result;
	}

	@SuppressWarnings({ "deprecation" })
	private void showRestoreDialog() {
		String[] backups;

		try {
			backups = BackupManager.listBackups(this);
		} catch (BackupManager.NoBackupDirException e) {
			showErrorDialog(R.string.backup_error_title, R.string.backup_error_cant_find_folder);
			return;
		} catch (IOException e) {
			ExceptionDialog.show(BackupActivity.this, e, R.string.exception_message_restore_part);

			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.backup_select);

		// The listed names double as the arguments to restoreBackup, indexed by the tapped
		// position.
		builder.setItems(backups, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					restoreBackup(backups[which]);
				} catch (BackupManager.NoBackupDirException e) {
					showErrorDialog(R.string.backup_error_title, R.string.backup_error_cant_find_folder);
				} catch (BackupManager.MissingDataException e) {
					showErrorDialog(R.string.backup_error_title, R.string.backup_error_no_files_restore);
				} catch (IOException e) {
					ExceptionDialog.show(BackupActivity.this, e, R.string.exception_message_restore_part);
				}

				// The list is dismissed whether the restore succeeded or failed.
				dialog.dismiss();
			}
		});

		builder.show();
	}

	public void showErrorDialog(int titleId, int errorMsg) {
		showMessageDialog(titleId, getString(errorMsg));
	}

	@SuppressWarnings("deprecation")
	public void showMessageDialog(int title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);

		builder.setMessage(message);

		builder.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.backup);

		findViewById(R.id.backup_create).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				permissionHelper = new PermissionRequester(BackupActivity.this, new PermissionRequester.PermissionListener() {
					@Override
					public void onResult(boolean granted) {
						if(granted) {
							createBackup();
						}
					}
				}, R.string.backup_create_permission_rationale);

				// Each press builds a fresh requester that shows the rationale first and runs its
				// action only when permission is granted.
				permissionHelper.setRationaleFirst(true);

				permissionHelper.requestIfNeeded();
			}
		});

		findViewById(R.id.backup_restore).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				permissionHelper = new PermissionRequester(BackupActivity.this, new PermissionRequester.PermissionListener() {
					@Override
					public void onResult(boolean granted) {
						if(granted) {
							showRestoreDialog();
						}
					}
				}, R.string.backup_restore_permission_rationale);

				permissionHelper.setRationaleFirst(true);

				permissionHelper.requestIfNeeded();

			}
		});

		// Intents arriving at start and later through onNewIntent take the same path.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (BaseActivity2.handleMenuItem(this, item)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
