/*
 * Forwards the loaded cursor of stored samples to SampleUploader.processCursor, together with the
 * context, policy, batch settings and manager kept by its SampleLoadListener.
 */
package app.drops;

import android.database.Cursor;

import androidx.loader.content.Loader;

class SampleLoaderCallback implements Loader.OnLoadCompleteListener<Cursor> {
	final SampleLoadListener listener;

	SampleLoaderCallback(SampleLoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
		SampleUploader.processCursor(listener.context, listener.policy, listener.settings, cursor, listener.manager);
	}
}
