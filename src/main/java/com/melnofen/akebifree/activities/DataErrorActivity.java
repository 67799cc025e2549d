/*
 * Shown when user data fails to load. It displays the error report passed in its intent and lets
 * the user open backups, clear data, copy the report, upload stored crash reports or retry.
 * Clearing and retrying both reset the service provider, fire the crash report PendingIntent if
 * one was passed, and finish. A crash_flag file in the app's files directory makes onCreate throw
 * on its first start after saving the report; later starts show the screen normally.
 */
package com.melnofen.akebifree.activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.handwriting.ServiceProvider;
import app.dialog.ConfirmDialogs;
import app.dialog.ProgressTask;
import app.crashreport.CrashReport;
import app.crashreport.ReportSender;
import app.backup.BackupManager;
import app.drops.CrashReporter;
import app.util.AppUtils;
import app.util.compat.ClipboardUtil;

import com.melnofen.akebifree.R;

import java.io.File;

public class DataErrorActivity extends BaseActivity2 implements View.OnClickListener {
	private PendingIntent crashReportIntent;
	private String exceptionText;

	/**
	 * The PendingIntent goes under "EOR" and the text from AppUtils.buildErrorReport under "EXM";
	 * onCreate reads both back.
	 */
	public static Intent createIntent(Context context, PendingIntent crashReportIntent, Exception e) {
		Intent intent = new Intent(context, DataErrorActivity.class);

		intent.putExtra("EOR", crashReportIntent);
		intent.putExtra("EXM", AppUtils.buildErrorReport(context, e));

		return intent;
	}

	/**
	 * The flag helpers swallow every Throwable: a failed delete or create is ignored, and a failed
	 * check counts as no flag.
	 */
	public static void clearCrashFlag(Context context) {
		try {
			File flag = getCrashFlagFile(context);

			flag.delete();
		} catch (Throwable e) {
			// Ignored
		}
	}

	private static boolean hasCrashFlag(Context context) {
		try {
			File flag = getCrashFlagFile(context);

			return flag.exists();
		} catch (Throwable e) {
			// Treated as no flag
		}

		return false;
	}

	private static File getCrashFlagFile(Context context) {
		File crashFlag = new File(context.getFilesDir(), "crash_flag");
		return crashFlag;
	}

	private static void setCrashFlag(Context context) {

		try {
			File flag = getCrashFlagFile(context);

			flag.createNewFile();
		} catch (Throwable e) {
			// Ignored
		}
	}

	private void openBackup() {
		Intent intent = new Intent(this, BackupActivity.class);

		startActivity(intent);
	}

	private void confirmClearData() {
		ConfirmDialogs.confirm(this, R.string.data_error_clear_are_you_sure_text, R.string.data_error_clear_are_you_sure_title, new ConfirmDialogs.ConfirmCallback() {

			@Override
			public void onResult(boolean confirm) {
				if (confirm) {
					ServiceProvider.provider.reset();
					// The provider is reset before the data is cleared, and the screen then ends
					// the same way as a retry.
					BackupManager.clearData(DataErrorActivity.this);

					sendReportAndFinish();
				}
			}
		}).show();
	}

	private void copyAdvancedData() {
		ClipboardUtil.copyResWithToast(this, R.string.exception_clipboard_label, R.string.exception_copied_to_clipboard, exceptionText);
	}

	private void reportError() {
		new ProgressTask<Void, Boolean>(this, R.string.data_error_report_failed, R.string.data_error_report_ok,
				R.string.data_error_report_reporting) {
			@Override
			protected Boolean doInBackground(Void... data) {
				// Upload is forced on for this one call on the background thread, and the previous
				// setting is restored afterwards.
				boolean wasUploading = CrashReporter.isUploadEnabled();

				CrashReporter.setUploadEnabled(true);

				boolean result = ReportSender.getInstance().uploadStored();

				CrashReporter.setUploadEnabled(wasUploading);

				return result;
			}

			@Override
			protected boolean accept(Boolean result) {
				// The report button is disabled after any attempt, and the upload result is passed
				// on unchanged.
				findViewById(R.id.data_error_report).setEnabled(false);
				return result;
			}
		}.execute();
	}

	private void retry() {
		sendReportAndFinish();
	}

	private void sendReportAndFinish() {
		ServiceProvider.provider.reset();

		try {
			if (crashReportIntent != null) {
				// A cancelled PendingIntent is ignored, so the screen still finishes.
				crashReportIntent.send();
			}
		} catch (PendingIntent.CanceledException e) {
			// Ignored
		}

		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.data_error_backup:
			openBackup();
			break;
		case R.id.data_error_clear:
			confirmClearData();
			break;
		case R.id.data_error_copy_advanced_data:
			copyAdvancedData();
			break;
		case R.id.data_error_report:
			reportError();
			break;
		case R.id.data_error_retry:
			retry();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.data_error);

		getSupportActionBar().setTitle(getResources().getString(R.string.data_error_title));
		getSupportActionBar().setHomeButtonEnabled(false);

		findViewById(R.id.data_error_backup).setOnClickListener(this);
		findViewById(R.id.data_error_clear).setOnClickListener(this);
		findViewById(R.id.data_error_retry).setOnClickListener(this);
		findViewById(R.id.data_error_report).setOnClickListener(this);
		findViewById(R.id.data_error_copy_advanced_data).setOnClickListener(this);

		crashReportIntent = getIntent().getParcelableExtra("EOR");
		exceptionText = getIntent().getStringExtra("EXM");

		// A null or empty report hides the whole advanced section.
		if (exceptionText != null && !exceptionText.equals("")) {
			TextView advancedText = (TextView) findViewById(R.id.data_error_advanced_text);

			advancedText.setText(exceptionText);
		} else {
			View advanced = findViewById(R.id.data_error_advanced);
			advanced.setVisibility(View.GONE);
		}

		CrashReport.getInstance().append("DataErrorActivity");
		CrashReport.getInstance().append("%s", exceptionText);
		// The report is saved at once so it persists even when the next step throws.
		CrashReport.getInstance().saveNow();

		// Crash only once: the flag stops later starts from throwing again
		if (!hasCrashFlag(this)) {
			// The flag is written before the throw, so the next start finds it and shows the
			// screen.
			setCrashFlag(this);

			throw new UnknownError(exceptionText);
		}
	}
}
