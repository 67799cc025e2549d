/*
 * Settings activity for Honeycomb and later: it lists headers from preferences_headers and shows
 * each section in a fragment. Each of the three fragments loads one preference XML and then binds
 * summaries across its whole screen.
 */
package com.melnofen.akebifree.activities.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.melnofen.akebifree.R;

import java.util.List;

/**
 * Preference screen built from headers and fragments.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferencesActivityPost11 extends BasePreferenceActivity {
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only these three fragment classes may be created by name; any other fragment name is
		// refused.
		return MainPreferencesFragment.class.getName().equals(fragmentName)
				|| SearchPreferencesFragment.class.getName().equals(fragmentName)
				|| KanjiGridPreferencesFragment.class.getName().equals(fragmentName);
	}

	/**
	 * Loads the preference headers to display.
	 */
	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		loadHeadersFromResource(R.xml.preferences_headers, target);
	}

	public static class KanjiGridPreferencesFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.preferences_kanji_grid);
			// Bound after loading, because bindSummaries walks the preferences that are currently
			// on the screen.
			PreferenceUtils.bindSummaries(getPreferenceScreen());
		}
	}

	public static class SearchPreferencesFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences_search);
			PreferenceUtils.bindSummaries(getPreferenceScreen());
		}
	}

	public static class MainPreferencesFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences_main);

			PreferenceUtils.bindSummaries(getPreferenceScreen());
		}
	}

}
