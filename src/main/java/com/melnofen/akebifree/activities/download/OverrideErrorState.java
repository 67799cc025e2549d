/*
 * Blocks the flow when InitialState's load returns 4. The dialog cannot be cancelled and offers
 * only a delete button, which deletes the override and re-enters the given next state so the load
 * is tried again.
 */
package com.melnofen.akebifree.activities.download;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.override.OverrideLoader;
import com.melnofen.akebifree.R;

public class OverrideErrorState extends DownloadState {
	private final DownloadState nextState;

	OverrideErrorState(DownloadActivity activity, DownloadState nextState) {
		super(activity);
		this.nextState = nextState;
	}

	private void deleteAndRetry() {
		OverrideLoader.deleteOverride();
		activity.setState(nextState);
	}

	@Override
	public void enter() {
		activity.showErrorResource(R.string.download_fatal_error);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.download_override_error_title);
		builder.setCancelable(false);
		// The message takes the override path and a fixed string as its two format arguments.
		builder.setMessage(String.format(activity.getString(R.string.download_override_error_text), OverrideLoader.overridePath(), "a16bfe1206b2de7bde8ee839c4d2f77dc729eac5806fae1e1cd3dbd4ecb86910"));
		builder.setPositiveButton(R.string.download_override_error_delete_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				deleteAndRetry();
			}
		});
		builder.show();
	}

	@Override
	public void exit() {

	}

}
