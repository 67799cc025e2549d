/*
 * Downloads drops through the inherited doInBackground, then on the main thread saves a non-null
 * result into the session's user data. It then notifies the DropListener with the mode and batch
 * given at creation.
 */
package app.drops;

import app.dict.loader.DictionarySession;
import app.prefs.store.SampleUploadMode;
import app.settings2.SampleBatch;
import app.settings2.setting.SettingKeys;

class RefreshTask extends DropFetchTask
{
	final Listener outer;
	final SampleUploadMode mode;
	final SampleBatch batch;

	RefreshTask(Listener outer, SampleUploadMode mode, SampleBatch batch)
	{
		this.outer = outer;
		this.mode = mode;
		this.batch = batch;
	}

	@Override
	protected void onPostExecute(SampleBatch fetched)
	{
		if (fetched != null)
		{
			DictionarySession session = outer.manager.getSession(outer.context);
			// With no session the fetch ends without saving or notifying.
			if (session == null)
			{
				DropFetchTask.inProgress = false;
				return;
			}

			session.getUserData().getStoreProvider().set(SettingKeys.handwritingSampleDrops, fetched);
		}
		outer.listener.onDropsLoaded(mode, batch);
		inProgress = false;
	}
}
