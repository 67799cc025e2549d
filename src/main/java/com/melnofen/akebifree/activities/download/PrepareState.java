/*
 * Clears the downloaded data and starts a fresh download in DownloadingState; when log sending is
 * on, it first asks the feedback sync for the initial download.
 */
package com.melnofen.akebifree.activities.download;

import app.drops.FeedbackSync;
import app.override.OverrideDirs;

class PrepareState extends DownloadState {
	PrepareState(DownloadActivity activity) {
		super(activity);
	}

	@Override
	public void enter() {
		if (activity.isLogEnabled())
			FeedbackSync.requestInitialDownload(activity);

		OverrideDirs.deleteData(activity);
		activity.setState(new DownloadingState(activity));
	}

	@Override
	public void exit() {

	}
}
