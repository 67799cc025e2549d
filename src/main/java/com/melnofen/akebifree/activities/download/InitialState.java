/*
 * Decides where the download flow starts. An unfinished recorded download resumes in
 * DownloadingState. Otherwise the local data is loaded, and the result picks between finishing,
 * asking for storage permission, the override dialog, a fresh download and an access error.
 */
package com.melnofen.akebifree.activities.download;

import app.override.OverrideLoader;
import app.ui.view.PermissionRequester;
import app.crashreport.CrashReport;
import com.melnofen.akebifree.R;

class InitialState extends DownloadState {
	private final boolean useReadyState;

	InitialState(DownloadActivity activity, boolean useReadyState) {
		super(activity);
		this.useReadyState = useReadyState;
	}

	public void enter() {
		if (ObbDownloader.isAvailable(activity)) {
			activity.setState(new DownloadingState(activity));
			return;
		}

		int loadResult = OverrideLoader.load(activity);

		if (loadResult == 0) {
			activity.finishDownload();
			return;
		}

		// Checked only after a failed load, so result 0 never asks for permission. States created
		// here get this state back, so they re-run these checks.
		if (!PermissionRequester.hasStoragePermission(activity)) {
			activity.setState(new StoragePermissionState(activity, this));
			return;
		}

		if (loadResult == 4) {
			activity.setState(new OverrideErrorState(activity, this));
			return;
		}

		// Any result other than 0, 2 and 4 starts a new download; for example, result 1 with
		// useReadyState false opens ConfirmState.
		if (loadResult != 2) {
			if (useReadyState) {
				activity.setState(new PrepareState(activity));
			} else {
				activity.setState(new ConfirmState(activity));
			}
			return;
		}

		// Files are visible but cannot be accessed
		String errorMessage = String.format(activity.getString(R.string.download_permission_error_still_occuring), OverrideLoader.resolvePath(activity));
		CrashReport.getInstance().append("Download Error! Files visible, no access.");
		CrashReport.getInstance().sendAsync();
		// The fallback asks for storage permission again, and a grant re-enters this state.
		activity.setState(new ErrorState(errorMessage, activity, new StoragePermissionState(activity, this)));
	}

	@Override
	public void exit() {
	}

}
