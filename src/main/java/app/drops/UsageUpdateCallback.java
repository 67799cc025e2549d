/*
 * Finishes a successful usage upload on the stats store. It subtracts the sent snapshot from each
 * counter, stamps the upload time and clears the uploading flag.
 */
package app.drops;

import app.dict.loader.DictionaryManager;
import app.dict.loader.DictionarySession;
import app.dict.loader.UserDataStore;
import app.override.error.OverrideException;
import app.settings2.SettingsStore;
import app.settings2.setting.SettingKeys;

import java.util.Date;

class UsageUpdateCallback implements DictionaryManager.Listener {
	final UsageUpdatePoster poster;

	UsageUpdateCallback(UsageUpdatePoster poster) {
		this.poster = poster;
	}

	@Override
	public void onDictionaryLoaded(DictionarySession dict) {
	}

	@Override
	public void onUserDataLoaded(UserDataStore data) {
		SettingsStore settings = data.getStatsStore();

		// Subtracting instead of zeroing keeps uses counted while the request ran: a sent value of
		// 5 against a stored 7 leaves 2.
		for (int i = 0, l = poster.task.values.length; i < l; i++) {
			// Subtract the values that were just uploaded
			int val = settings.get(FeedbackSync.counters[i].key) - poster.task.values[i];
			settings.set(FeedbackSync.counters[i].key, val);
		}

		settings.set(SettingKeys.lastBasicTime, new Date());
		FeedbackSync.uploading = false;
	}

	@Override
	public void onLoadFailed(OverrideException error) {
	}
}
