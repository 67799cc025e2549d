/*
 * Base for the download screen's states: each one implements enter and exit, and may override the
 * resume and stop hooks that the activity forwards.
 */
package com.melnofen.akebifree.activities.download;

abstract class DownloadState {
	protected DownloadActivity activity;

	public abstract void enter();

	public abstract void exit();

	public void onResume() {
	}

	public void onStop() {
	}

	DownloadState(DownloadActivity activity) {
		this.activity = activity;
	}
}
