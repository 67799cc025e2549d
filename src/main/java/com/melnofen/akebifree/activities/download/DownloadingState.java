/*
 * Runs and watches the expansion file download. enter starts the downloader service, retrying once
 * after deleting local data if the service says nothing is needed, then connects an ObbDownloader
 * whose callbacks arrive in onUpdate. onUpdate turns each status into text and progress and sends
 * errors to ErrorState with a PrepareState fallback. On completion it verifies the data in the
 * background and finishes the activity once the fade-out ends. onResume and onStop connect and
 * disconnect the downloader along with the activity.
 */
package com.melnofen.akebifree.activities.download;

import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.crashreport.CrashReport;
import app.override.OverrideDirs;
import app.override.OverrideLoader;
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.services.OBBDownloaderService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;

import java.text.DecimalFormat;

class DownloadingState extends DownloadState implements ObbDownloader.StateListener {
	/**
	 * Set while the verification task runs, so repeated completion updates do not start a second
	 * one.
	 */
	private boolean updating;
	private ObbDownloader downloader;

	DownloadingState(DownloadActivity activity) {
		super(activity);
	}

	/**
	 * At least three integer digits and exactly two decimals: 7.5 becomes "007.50" and 100 becomes
	 * "100.00".
	 */
	private static String formatPercent(double percent) {
		DecimalFormat fmt = new DecimalFormat();
		fmt.setGroupingUsed(false);
		fmt.setMaximumFractionDigits(2);
		fmt.setMinimumFractionDigits(2);
		fmt.setMinimumIntegerDigits(3);
		return fmt.format(percent);
	}

	/**
	 * Pads to two digits with no decimals, so 5 seconds becomes "05".
	 */
	private static String formatTime(long time) {
		DecimalFormat fmt = new DecimalFormat();
		fmt.setGroupingUsed(false);
		fmt.setMaximumFractionDigits(0);
		fmt.setMinimumFractionDigits(0);
		fmt.setMinimumIntegerDigits(2);
		return fmt.format(time);
	}

	private void showError(String text) {
		CrashReport.getInstance().append("Download Error: " + text);
		CrashReport.getInstance().sendAsync();
		// When the user restarts, the PrepareState fallback deletes the data and starts a fresh
		// download.
		activity.setState(new ErrorState(text, activity, new PrepareState(activity)));
	}

	// Verifies the downloaded data in the background, then finishes or reports corruption
	private void startDownload() {
		if (updating)
			return;

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Succeeds only when the verified load returns 0, the same code that InitialState
				// treats as ready.
				return OverrideLoader.loadFileVerified(activity, OverrideDirs.dataPath(activity), null, false) == 0;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				updating = false;

				if (result) {
					// The fade-out started at the end of startDownload then runs finishDownload.
					activity.setFadeoutListener(new Runnable() {
						public void run() {
							activity.finishDownload();
						}
					});
				} else {
					showError(activity.getString(R.string.download_corrupt));
				}
			}
		}.execute();

		// Marks the check as running, fills the bar and starts the fade-out while verification
		// proceeds.
		updating = true;
		activity.setDownloadProgress(100);
		activity.setFadeOut(true);
	}

	@Override
	public void onUpdate() {
		// Updates that arrive while no downloader is held are ignored.
		if (downloader == null)
			return;

		if (downloader.isComplete()) {
			startDownload();
			return;
		}

		String statusText = downloader.getStatusText();

		if (downloader.isError()) {
			showError(statusText);
			return;
		}

		if (downloader.canShowProgress()) {
			// Example: progress 512, total 2048, 125000 ms remaining gives "025.00", minutes "2" and seconds "05".
			DownloadProgressInfo progress = downloader.getProgress();
			String speed = progress == null ? "??" : Helpers.getSpeedString(progress.mCurrentSpeed);
			String perc = progress == null ? "??" : formatPercent(progress.mOverallProgress * 100.0 / progress.mOverallTotal);
			String totalTimeMin = progress == null ? "??" : "" + (progress.mTimeRemaining / 60000L);
			String totalTimeSecs = progress == null ? "??" : formatTime((progress.mTimeRemaining / 1000L) % 60L);

			// The status string is the format: its placeholders take speed, percent, minutes and
			// seconds in that order, and any unused arguments are ignored.
			statusText = String.format(statusText, speed, perc, totalTimeMin, totalTimeSecs);
			activity.setFadeOut(false);
			// Integer percentage for the bar: 512 of 2048 gives 25.
			int progressInt = progress == null ? 0 : (int) (progress.mOverallProgress * 100L / progress.mOverallTotal);
			activity.setDownloadProgress(progressInt);
		}

		activity.showStatus(statusText);
	}

	@Override
	public void enter() {
		OverrideDirs.ensureDirectory(activity);
		activity.setFadeOut(false);

		try {
			// Lets the download service reopen this activity with its current intent;
			// FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, activity.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity, pendingIntent, OBBDownloaderService.class);

			// If the service reports nothing to do, clear the data once and try again
			if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				OverrideDirs.deleteData(activity);
				startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity, pendingIntent, OBBDownloaderService.class);

				// A second NO_DOWNLOAD_REQUIRED after clearing data throws AssertionError. The catch
				// below does not handle it.
				if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
					throw new AssertionError();
			}
		} catch (PackageManager.NameNotFoundException e) {
			CrashReport.getInstance().append("Download Error!");
			CrashReport.getInstance().logException(e);
			CrashReport.getInstance().sendAsync();
			// This ErrorState falls back to InitialState in ready mode, so a restart skips the
			// confirmation dialog.
			activity.setState(new ErrorState(e.getMessage(), activity));
			return;
		}

		// Drops any earlier downloader, so only one stays connected when enter runs again.
		if (downloader != null) {
			downloader.stop();
			downloader = null;
		}
		
		downloader = ObbDownloader.create(activity, this);
		// create has already connected, so this start does nothing while bound is true.
		downloader.start();
	}

	@Override
	public void exit() {
	}

	@Override
	public void onResume() {
		// Reconnects after onStop disconnected; start does nothing if the downloader is still
		// bound.
		if (downloader != null) {
			downloader.start();
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		if (downloader != null)
			downloader.stop();

		super.onStop();
	}

}
