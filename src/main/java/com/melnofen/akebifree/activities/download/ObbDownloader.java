package com.melnofen.akebifree.activities.download;

import android.content.Context;
import android.os.Messenger;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.services.OBBDownloaderService;

/**
 * Wraps the service binding. Keeps the latest status code and progress the service pushed, and
 * notifies one listener on each change.
 */
public class ObbDownloader {
	private boolean bound = false;
	private int statusCode;
	private Context context;
	private c.c.a.b.a.a.h downloaderStub;
	private c.c.a.b.a.a.b_2 progress;
	private ObbDownloader.StateListener listener;

	public static interface StateListener {
		void onUpdate();
	}

	private ObbDownloader(Context context, StateListener listener) {
		this.context = context;
		this.listener = listener;
		this.downloaderStub = c.c.a.b.a.a.c_2.a(new ServiceCallback(), OBBDownloaderService.class);
	}

	public static ObbDownloader create(Context context, StateListener listener) {
		return createAndStart(context, listener);
	}

	/**
	 * True only when a first entry exists and all five checks on its h field are false. A null or
	 * empty result gives false.
	 */
	public static boolean isAvailable(Context ctx) {
		boolean result = false;

		c.c.a.b.a.a.i.f infos = c.c.a.b.a.a.i.f.a(ctx);

		if (infos == null)
			return result;

		c.c.a.b.a.a.i.b_2[] entries = infos.a();

		if (entries == null)
			return result;

		if (entries.length == 0)
			return result;

		c.c.a.b.a.a.i.b_2 downloadEntry = entries[0];
		result = !c.c.a.b.a.a.i.e.c(downloadEntry.h);
		result = result && !c.c.a.b.a.a.i.e.f(downloadEntry.h);
		result = result && !c.c.a.b.a.a.i.e.e(downloadEntry.h);
		result = result && !c.c.a.b.a.a.i.e.b(downloadEntry.h);
		result = result && !c.c.a.b.a.a.i.e.d(downloadEntry.h);
		return result;
	}

	private static ObbDownloader createAndStart(Context ctx, StateListener listener) {
		ObbDownloader downloader = new ObbDownloader(ctx, listener);
		downloader.start();
		return downloader;
	}

	public void start() {
		// bound keeps bind and unbind from repeating. It is also set when the service connects.
		if (downloaderStub != null && !bound) {
			downloaderStub.a(context);
			bound = true;
		}
	}

	public void stop() {
		if (downloaderStub != null && bound) {
			downloaderStub.b(context);
			bound = false;
		}
	}

	public c.c.a.b.a.a.b_2 getProgress() {
		return progress;
	}

	/**
	 * Code 4 is replaced with download_downloading. Codes 6-14 get a paused line first. Codes 2, 3
	 * and 5 and unlisted codes keep the mapped text.
	 */
	public String getStatusText() {
		int resourceId = c.c.a.b.a.a.e.a(statusCode);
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
			case 5:
			break;
		}

		return order;
	}

	/**
	 * Progress is hidden for code 5 (complete), 6-14 (paused) and 15-19 (errors).
	 */
	public boolean canShowProgress() {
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

	private class ServiceCallback implements c.c.a.b.a.a.f {
		@Override
		public void a(int newStatus) {
			// Stored before notifying, so the listener reads the new code.
			statusCode = newStatus;
			listener.onUpdate();
		}

		@Override
		public void a(Messenger m) {
			bound = true;
			c.c.a.b.a.a.g service = c.c.a.b.a.a.d_2.a(m);
			service.a(downloaderStub.a());
			service.b();
		}

		@Override
		public void a(c.c.a.b.a.a.b_2 progress) {
			ObbDownloader.this.progress = progress;
			listener.onUpdate();
		}
	}
}
