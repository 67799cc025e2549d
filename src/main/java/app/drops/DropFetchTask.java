/*
 * Starts a fetch of handwriting sample drops. fetch loads user data through DictionaryManager,
 * Listener decides whether the stored drops are enough, and subclasses such as RefreshTask
 * download and parse fresh drops off the main thread.
 */
package app.drops;

import android.content.Context;
import android.os.AsyncTask;

import app.dict.loader.DictionaryManager;
import app.prefs.store.SampleUploadMode;
import app.settings2.SampleBatch;
import app.util.HttpFetcher;

abstract class DropFetchTask extends AsyncTask<Void, Void, SampleBatch>
{
	public static String url = "https://drops.example/hwdrops";
	/**
	 * Blocks overlapping fetches. Listener and RefreshTask clear it when a fetch ends.
	 */
	static boolean inProgress;

	public static void fetch(final Context context, final DictionaryManager manager, final DropListener listener)
	{
		synchronized (DropFetchTask.class)
		{
			if (inProgress)
				return;
			inProgress = true;
		}
		manager.startLoad(context, new Listener(context, listener, manager));
	}

	public interface DropListener
	{
		void onDropsLoaded(SampleUploadMode uploadMode, SampleBatch batch);
	}

	@Override
	protected SampleBatch doInBackground(Void... params)
	{
		String json = HttpFetcher.fetch(HttpFetcher.serverUrl(url));
		return SampleBatch.parse(json);
	}
}
