/*
 * Takes a snapshot of the usage counters once user data is loaded and passes it to UsageUpdateTask
 * on the executor. The chain stops here and clears FeedbackSync.uploading when analytics are
 * turned off, when every counter is zero, or when loading fails.
 */
package app.drops;

import android.content.Context;

import app.dict.loader.DictionaryManager;
import app.dict.loader.DictionarySession;
import app.dict.loader.UserDataStore;
import app.override.error.OverrideException;
import app.prefs.store.Prefs;
import app.settings2.SettingsStore;

class UsageSyncListener
		implements DictionaryManager.Listener {
	final Context context;
	final DictionaryManager manager;

	UsageSyncListener(Context context,
					  DictionaryManager manager) {
		this.context = context;
		this.manager = manager;
	}

	@Override
	public void onDictionaryLoaded(DictionarySession dict) {
	}

	@Override
	public void onUserDataLoaded(UserDataStore data) {
		if (!data.getDataStore().get(Prefs.analyticsEnabled)) {
			FeedbackSync.uploading = false;
			return;
		}

		SettingsStore settings = data.getStatsStore();

		// complete stays true only when every counter is zero, since then there is nothing to
		// send.
		final int[] counterValues = new int[FeedbackSync.counters.length];
		boolean complete = true;

		for (int i = 0; i < counterValues.length; i++) {
			counterValues[i] = settings.get(FeedbackSync.counters[i].key);

			if (counterValues[i] != 0)
				complete = false;
		}

		if (complete) {
			FeedbackSync.uploading = false;
			return;
		}

		FeedbackSync.executor.execute(new UsageUpdateTask(this, counterValues));
	}

	@Override
	public void onLoadFailed(OverrideException error) {
		FeedbackSync.uploading = false;
	}
}
