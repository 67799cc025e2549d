/*
 * Asks for storage permission and waits for the activity to forward the result to onResult. A
 * grant re-enters the state that asked; a refusal shows ErrorState with this state as the
 * fallback, so restarting asks again.
 */
package com.melnofen.akebifree.activities.download;

import app.ui.view.PermissionRequester;
import com.melnofen.akebifree.R;

class StoragePermissionState extends DownloadState implements PermissionRequester.PermissionListener {
	private final DownloadState previousState;

	StoragePermissionState(DownloadActivity ctx, DownloadState prev) {
		super(ctx);
		previousState = prev;
	}

	@Override
	public void onResult(boolean granted) {
		if (granted) {
			activity.setState(previousState);
		} else {
			activity.setState(new ErrorState(R.string.download_storage_rationale, activity, this));
		}
	}

	@Override
	public void enter() {
		activity.showStatusResource(R.string.download_await_confirm);
		activity.startPermissionCheck();
	}

	@Override
	public void exit() {

	}

}
