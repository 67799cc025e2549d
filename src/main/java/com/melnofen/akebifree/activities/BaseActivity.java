package com.melnofen.akebifree.activities;

import android.app.PendingIntent;
import android.os.Bundle;

import app.dict.loader.DictionaryManager;
import app.dict.loader.DictionarySession;
import app.dict.loader.UserDataStore;
import app.handwriting.ServiceProvider;
import app.override.error.OverrideException;
import app.override.error.OverrideLoadException;

import com.melnofen.akebifree.activities.download.DownloadActivity;

/**
 * Base of the screens that need the dictionary. The load starts in onCreate; the hooks below run
 * on the loader thread (or at once when the load is already done), so subclasses move UI work to
 * the UI thread themselves.
 */
public class BaseActivity extends BaseActivity2 implements DictionaryManager.Listener {

	public LoadMode getLoadMode() {
		return LoadMode.Sync;
	}

	@Override
	public void onUserDataLoaded(UserDataStore userData) {
	}

	@Override
	public void onDictionaryLoaded(DictionarySession session) {
		// A good load ends the data error, so the next one is reported again.
		DataErrorActivity.clearCrashFlag(this);
	}

	/**
	 * A missing or invalid data file goes to the download screen, any other failure to the data
	 * error screen. Both reopen this screen through the pending intent when they are done.
	 */
	@Override
	public void onLoadFailed(final OverrideException exception) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PendingIntent reopen = PendingIntent.getActivity(BaseActivity.this, 0, getIntent(),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				OverrideLoadException.ErrorCode code = exception instanceof OverrideLoadException
						? ((OverrideLoadException) exception).errorCode : null;
				if (code == OverrideLoadException.ErrorCode.ObbIsMissing || code == OverrideLoadException.ErrorCode.ObbIsInvalid) {
					startActivity(DownloadActivity.newIntent(BaseActivity.this, reopen));
				} else {
					startActivity(DataErrorActivity.createIntent(BaseActivity.this, reopen, exception));
				}
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ServiceProvider.provider.startLoad(this, this);
		if (getLoadMode() == LoadMode.Sync) {
			// Waits for the dictionary or the failure before the screen builds its content.
			ServiceProvider.provider.getSession(this);
		}
	}
}
