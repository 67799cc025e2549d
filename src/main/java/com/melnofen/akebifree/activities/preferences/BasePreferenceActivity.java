package com.melnofen.akebifree.activities.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import app.dict.loader.DictionaryManager;
import app.dict.loader.DictionarySession;
import app.dict.loader.UserDataStore;
import app.handwriting.ServiceProvider;
import app.override.error.OverrideException;

import com.melnofen.akebifree.activities.ActivityDelegate;

public class BasePreferenceActivity extends PreferenceActivity {
	private ActivityDelegate delegate = new ActivityDelegate(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onPreCreate must run before super.onCreate.
		delegate.onPreCreate();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// On leaving the screen, the cached preferences are dropped once user data has loaded, as the
		// screens wrote them directly. Dictionary loads and load failures are ignored here.
		ServiceProvider.provider.startLoad(this, new DictionaryManager.Listener() {
			@Override
			public void onDictionaryLoaded(DictionarySession session) {

			}

			@Override
			public void onUserDataLoaded(UserDataStore data) {
				data.getDataStore().clearCache();
			}

			@Override
			public void onLoadFailed(OverrideException exception) {

			}
		});
		super.onPause();
	}
}
