/*
 * Handles one step of the sample upload loop once the dictionary is loaded. It deletes the rows of
 * the batch that was just uploaded, then loads the remaining samples and passes the cursor on
 * through SampleLoaderCallback. ids is null on the first step, so nothing is deleted then.
 */
package app.drops;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

import app.dict.loader.DictionaryManager;
import app.dict.loader.DictionarySession;
import app.dict.loader.UserDataStore;
import app.override.error.OverrideException;
import app.prefs.store.SampleUploadMode;
import app.settings2.SampleBatch;
import app.main.core.store.handwriting.HandwritingSampleStore;

import java.util.ArrayList;

class SampleLoadListener
		implements DictionaryManager.Listener {
	final ArrayList ids;
	final Context context;
	final SampleUploadMode policy;
	final SampleBatch settings;
	final DictionaryManager manager;

	SampleLoadListener(ArrayList ids, Context context, SampleUploadMode policy, SampleBatch settings, DictionaryManager manager) {
		this.ids = ids;
		this.context = context;
		this.policy = policy;
		this.settings = settings;
		this.manager = manager;
	}

	@Override
	public void onDictionaryLoaded(DictionarySession dict) {
		HandwritingSampleStore store = dict.getUserData().getSentenceStore();

		// The deletes run in one transaction. setSuccessful is reached only if every delete
		// succeeded; otherwise endTransaction rolls them back. Each element is cast to Long, so
		// ids must hold only Long values.
		if (this.ids != null) {
			store.beginTransaction();

			try {
				for (int i = 0, l = this.ids.size(); i < l; i++) {
					store.deleteById((Long) this.ids.get(i));
				}

				store.setSuccessful();
			}

			finally {
				store.endTransaction();
			}
		}

		Loader<Cursor> loader = store.createLoader(context);
		loader.registerListener(0, new SampleLoaderCallback(this));
		loader.startLoading();
	}

	@Override
	public void onUserDataLoaded(UserDataStore data) {
	}

	@Override
	public void onLoadFailed(OverrideException error) {
		// The run ends here, so a later run may start.
		SampleUploader.uploading = false;
	}
}
