/*
 * Waits for the user to accept the download: enter shows the start dialog, and onConfirm records
 * whether logs may be sent, both in the activity and in the crash reporter, and then moves to
 * PrepareState.
 */
package com.melnofen.akebifree.activities.download;

import app.drops.CrashReporter;
import com.melnofen.akebifree.R;

class ConfirmState extends DownloadState implements DownloadDialogs.ConfirmCallback {
	ConfirmState(DownloadActivity activity) {
		super(activity);
	}

	@Override
	public void enter() {
		activity.showStatusResource(R.string.download_await_confirm);
		DownloadDialogs.createDialog(activity, this);
	}

	@Override
	public void onConfirm(boolean sendLog) {
		activity.setLogEnabled(sendLog);
		CrashReporter.setUploadEnabled(sendLog);

		activity.setState(new PrepareState(activity));
	}

	@Override
	public void exit() {

	}
}
