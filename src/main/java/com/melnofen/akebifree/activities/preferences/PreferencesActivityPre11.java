/*
 * Pre-Honeycomb settings activity that picks one preference XML from the launching intent's action
 * and binds summaries on that screen.
 */
package com.melnofen.akebifree.activities.preferences;

import android.annotation.TargetApi;
import android.os.Bundle;

import com.melnofen.akebifree.R;

@TargetApi(1)
public class PreferencesActivityPre11 extends BasePreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String action = getIntent().getAction();
		final int id;
		// A null action becomes an empty string because switching on a null String throws. A
		// missing or unknown action falls to the legacy headers screen.
		switch (action == null ? "" : action) {
			case "PreferencesActivityPre11.main":
				id = R.xml.preferences_main;
				break;
			case "PreferencesActivityPre11.search":
				id = R.xml.preferences_search;
				break;
			case "PreferencesActivityPre11.kanjigrid":
				id = R.xml.preferences_kanji_grid;
				break;
			default:
				id = R.xml.preferences_headers_legacy;
		}
		addPreferencesFromResource(id);
		PreferenceUtils.bindSummaries(getPreferenceScreen());
	}
}
