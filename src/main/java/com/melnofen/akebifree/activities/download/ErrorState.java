/*
 * Shows a fatal-error status and a dialog carrying the failure message. Restart and cancel both
 * reset the progress display and enter the fallback state, which defaults to InitialState in ready
 * mode. The offline button shows OfflineDialog, and once that is dismissed, the error dialog is
 * shown again.
 */
package com.melnofen.akebifree.activities.download;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melnofen.akebifree.R;

class ErrorState extends DownloadState implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private final String message;
	private final DownloadState fallbackState;

	ErrorState(int message, DownloadActivity ctx, DownloadState state) {
		this(ctx.getString(message), ctx, state);
	}

	ErrorState(String message, DownloadActivity ctx) {
		this(message, ctx, null);
	}

	ErrorState(String message, DownloadActivity ctx, DownloadState fallback) {
		super(ctx);
		this.message = message;
		// The default fallback reruns the initial checks, but a missing download then goes to
		// PrepareState instead of the confirmation dialog.
		fallbackState = fallback != null ? fallback : new InitialState(ctx, true);
	}

	private void showOfflineDialog() {
		OfflineDialog.show(activity, new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				showErrorDialog();
			}
		});
	}

	private void goOffline() {
		// Clears the message, restarts the animation and empties the bar before handing over, so
		// the next state begins from a blank display.
		activity.showStatus("");
		activity.startAnimation();
		activity.setDownloadProgress(0);
		activity.setState(fallbackState);
	}

	private void showErrorDialog() {
		// The offline dialog can be dismissed while the activity is closing; no new dialog is
		// shown then.
		if (activity.isFinishing())
			return;

		AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
		dlg.setTitle(R.string.download_error);
		// The failure message fills the placeholder in the description text.
		dlg.setMessage(String.format(activity.getString(R.string.download_failed_desc), message));
		dlg.setPositiveButton(R.string.download_restart_download, this);
		dlg.setOnCancelListener(this);
		dlg.setNegativeButton(activity.getString(R.string.download_offline), this);
		dlg.show();
	}

	public void enter() {
		activity.showErrorResource(R.string.download_fatal_error);
		showErrorDialog();
	}

	public void exit() {
	}

	public void onCancel(DialogInterface dialog) {
		goOffline();
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			goOffline();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			showOfflineDialog();
		}
	}

}
