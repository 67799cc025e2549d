/*
 * Sends the counter snapshot as one request on an executor thread. Only when the server answers OK
 * does it post the follow-up to the handler; otherwise it clears the uploading flag.
 */
package app.drops;

import app.util.HttpFetcher;

class UsageUpdateTask implements Runnable {
	final UsageSyncListener listener;
	final int[] values;

	UsageUpdateTask(UsageSyncListener listener, int[] values) {
		this.listener = listener;
		this.values = values;
	}

	@Override
	public void run() {
		StringBuilder address = new StringBuilder();
		address.append("https://app-server.example/akebi/files/akebi_files.php?" +
				"version=").append(FeedbackSync.getVersionCode(listener.context)).append("&action=UPDATE");

		// Each counter is appended as name=value in counters order, for example
		// &numberOfSearches=5&numberOfHWUses=0.
		for (int i = 0, l = values.length; i < l; i++) {
			address.append("&").append(FeedbackSync.counters[i].name).append("=").append(values[i]);
		}

		if (!FeedbackSync.isServerReachable(HttpFetcher.serverUrl(address.toString()))) {
			FeedbackSync.uploading = false;
			return;
		}

		FeedbackSync.handler.post(new UsageUpdatePoster(this));
	}
}
