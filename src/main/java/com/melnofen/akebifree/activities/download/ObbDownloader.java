/*
 * Wraps the expansion downloader client stub for one listener. The stub connects to
 * OBBDownloaderService; once it is connected, the service gets this client's messenger and is
 * asked for its status. Each status change or progress report is stored here before the listener's
 * onUpdate runs. The listener then reads the stored code through isComplete, isError,
 * canShowProgress and getStatusText, and the latest progress through getProgress. start and stop
 * connect and disconnect the stub, with bound keeping each from running twice.
 */
package com.melnofen.akebifree.activities.download;

import android.content.Context;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.services.OBBDownloaderService;

public class ObbDownloader {
	/**
	 * Set by start and by onServiceConnected, and cleared by stop; it guards against repeated
	 * connect or disconnect calls.
	 */
	private boolean bound = false;
	/**
	 * Stays 0 until the service reports; 0 reads as not complete, not an error and able to show
	 * progress.
	 */
	private int statusCode;
	private Context context;
	private IStub downloaderStub;
	private DownloadProgressInfo progress;
	private ObbDownloader.StateListener listener;

	public static interface StateListener {
		void onUpdate();
	}

	private ObbDownloader(Context context, StateListener listener) {
		this.context = context;
		this.listener = listener;
		// The stub is created once here and reused by every start and stop.
		this.downloaderStub = DownloaderClientMarshaller.CreateStub(new ServiceCallback(), OBBDownloaderService.class);
	}

	public static ObbDownloader create(Context context, StateListener listener) {
		// The returned downloader is already connecting.
		return createAndStart(context, listener);
	}

	/**
	 * True only when a first entry exists and all five checks on its status are false. A null or
	 * empty result gives false.
	 */
	public static boolean isAvailable(Context ctx) {
		boolean result = false;

		DownloadsDB infos = DownloadsDB.getDB(ctx);

		if (infos == null)
			return result;

		DownloadInfo[] entries = infos.getDownloads();

		if (entries == null)
			return result;

		if (entries.length == 0)
			return result;

		DownloadInfo downloadEntry = entries[0];
		result = !DownloaderService.isStatusSuccess(downloadEntry.mStatus);
		result = result && !DownloaderService.isStatusError(downloadEntry.mStatus);
		result = result && !DownloaderService.isStatusClientError(downloadEntry.mStatus);
		result = result && !DownloaderService.isStatusServerError(downloadEntry.mStatus);
		result = result && !DownloaderService.isStatusCompleted(downloadEntry.mStatus);
		return result;
	}

	private static ObbDownloader createAndStart(Context ctx, StateListener listener) {
		ObbDownloader downloader = new ObbDownloader(ctx, listener);
		downloader.start();
		return downloader;
	}

	public void start() {
		if (downloaderStub != null && !bound) {
			downloaderStub.connect(context);
			bound = true;
		}
	}

	public void stop() {
		if (downloaderStub != null && bound) {
			downloaderStub.disconnect(context);
			bound = false;
		}
	}

	public DownloadProgressInfo getProgress() {
		return progress;
	}

	public String getStatusText() {
		// Starts from the library's text for the code, then adjusts some codes: 4 uses the app's
		// own downloading text, and 6 to 14 get the paused text on a line above it.
		int resourceId = Helpers.getDownloaderStringResourceIDFromState(statusCode);
		String order = context.getString(resourceId);

		switch (statusCode) {
			case 2:
			case 3:
			break;
			case 4:
			order = context.getString(R.string.download_downloading);
			break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			// paused states get a prefix
			order = context.getString(R.string.download_paused) + "\n" + order;
			// Codes 6 to 14 fall through to here and stop, keeping the prefix.
			case 5:
			break;
		}

		return order;
	}

	public boolean canShowProgress() {
		// Codes 5 to 19 hide the progress; every other code, including 4 and the initial 0, shows
		// it.
		switch (statusCode) {
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			return false;
			default:
			return true;
		}
	}

	public boolean isComplete() {
		return statusCode == 5;
	}

	public boolean isError() {
		// Codes 15 to 19; onUpdate checks isComplete first, so code 5 never reaches this check
		// there.
		switch (statusCode) {
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			return true;
			default:
			return false;
		}
	}

	private class ServiceCallback implements IDownloaderClient {
		@Override
		public void onDownloadStateChanged(int newStatus) {
			// The code is stored before the listener is notified, so the listener reads the new
			// value.
			statusCode = newStatus;
			listener.onUpdate();
		}

		@Override
		public void onServiceConnected(Messenger m) {
			// Also set here, so that stop disconnects after any connection the service reports.
			bound = true;
			IDownloaderService service = DownloaderServiceMarshaller.CreateProxy(m);
			// Registers this client's messenger so that the service sends state and progress here,
			// then asks the service to report its current status.
			service.onClientUpdated(downloaderStub.getMessenger());
			service.requestDownloadStatus();
		}

		@Override
		public void onDownloadProgress(DownloadProgressInfo progress) {
			ObbDownloader.this.progress = progress;
			listener.onUpdate();
		}
	}
}
