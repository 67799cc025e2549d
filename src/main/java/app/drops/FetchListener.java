/*
 * Once user data has loaded, decides whether drops may be sent and whether the stored batch is
 * still fresh. A fresh batch goes straight to the DropListener, and an old one starts a
 * RefreshTask, which reuses this object's context, listener and manager. Each early exit in
 * onUserDataLoaded, and onLoadFailed, clears DropFetchTask.inProgress so a later fetch can run.
 * onDictionaryLoaded does nothing.
 */
package app.drops;

import android.content.Context;

import app.dict.loader.DictionaryManager;
import app.dict.loader.DictionarySession;
import app.dict.loader.UserDataStore;
import app.override.error.OverrideException;
import app.prefs.store.Prefs;
import app.prefs.store.SampleUploadMode;
import app.settings2.SampleBatch;
import app.settings2.setting.SettingKeys;

import java.util.Date;

class Listener implements DictionaryManager.Listener
{
	final Context context;
	final DropFetchTask.DropListener listener;
	final DictionaryManager manager;

	Listener(Context context, DropFetchTask.DropListener listener, DictionaryManager manager)
	{
		this.context = context;
		this.listener = listener;
		this.manager = manager;
	}

	@Override
	public void onDictionaryLoaded(DictionarySession session)
	{
	}

	@Override
	public void onUserDataLoaded(UserDataStore store)
	{
		SampleUploadMode uploadMode = store.getDataStore().get(Prefs.handwritingSamples);
		// Uploads are not permitted for this mode, so the fetch stops without notifying the
		// listener.
		if (!SampleUploader.canSend(uploadMode, context))
		{
			DropFetchTask.inProgress = false;
			return;
		}

		SampleBatch loaded = store.getStatsStore().get(SettingKeys.handwritingSampleDrops);

		// Stored drops are reused until they are FeedbackSync.maxAgeMillis old. At exactly that age
		// they count as old and are refreshed.
		boolean old = new Date().getTime() - loaded.timestamp.getTime() >= FeedbackSync.maxAgeMillis;
		if (!old)
		{
			listener.onDropsLoaded(uploadMode, loaded);
			DropFetchTask.inProgress = false;
			return;
		}
		// The flag stays set here, and RefreshTask clears it after its download.
		new RefreshTask(this, uploadMode, loaded).execute();
	}

	@Override
	public void onLoadFailed(OverrideException e)
	{
		DropFetchTask.inProgress = false;
	}
}
