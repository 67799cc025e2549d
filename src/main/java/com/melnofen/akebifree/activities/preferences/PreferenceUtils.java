/*
 * Opens the settings screen suited to the platform level and attaches a listener to every
 * preference in a group that keeps its summary filled in. Each preference's original summary
 * serves as a format string. It is filled with the current value, or with a name for NameProvider
 * preferences, when bound and again on each change. A change to the language preference reloads
 * data in the background, and the analytics preference switches crash-report upload.
 */
package com.melnofen.akebifree.activities.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import app.backup.NameProvider;
import app.dialog.ProgressTask;
import app.drops.CrashReporter;
import app.handwriting.ServiceProvider;
import app.prefs.store.Prefs;

import com.melnofen.akebifree.R;

import java.util.Map;

public class PreferenceUtils {
	public static void startPreferences(Context context) {
		Intent intent;
		// Below Honeycomb the legacy activity is used, which picks its screen from the intent
		// action instead of from fragments.
		if (Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB) {
			intent = new Intent(context, PreferencesActivityPre11.class);
		} else {
			intent = new Intent(context, PreferencesActivityPost11.class);
		}
		context.startActivity(intent);
	}

	static private class SummaryChangeListener implements Preference.OnPreferenceChangeListener {
		private Context context;
		private String summary;

		SummaryChangeListener(Context context, Preference preference) {
			this.context = context;
			CharSequence text = preference.getSummary();
			// The summary as first loaded is kept as the template, so later updates always format
			// from it and never from text that was already filled in.
			summary = text == null ? null : text.toString();

			updateSummary(preference, getCurrentValue(preference));
		}

		private Object getCurrentValue(Preference preference) {
			// Reads the stored value, which is null when the key has never been written.
			Map<String, ?> prefs = preference.getSharedPreferences().getAll();
			return prefs.get(preference.getKey());
		}

		private void reloadData() {
			new ProgressTask<Void, Void>(context, 0, 0, R.string.reloading_data) {
				@Override
				protected Void doInBackground(Void... voids) {
					// Runs off the UI thread: drops the current session, then requests one for the
					// context so the data loads again.
					ServiceProvider.provider.reset();
					ServiceProvider.provider.getSession(SummaryChangeListener.this.context);
					return null;
				}
			}.execute();
		}

		private void updateSummary(Preference preference, Object value) {
			// List preferences keep their summary untouched.
			if (preference instanceof ListPreference) {
				return;
			}

			String newText = null;
			if (summary != null) {
				if (preference instanceof NameProvider) {
					String name = ((NameProvider) preference).getName();
					newText = String.format(summary, name);
				} else {
					newText = String.format(summary, value);
				}

				preference.setSummary(newText);
			}
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			updateSummary(preference, newValue);

			if (Prefs.languagePref.key.equals(preference.getKey())) {
				reloadData();
			}

			if (Prefs.analyticsEnabled.key.equals(preference.getKey())) {
				// The cast assumes this preference stores a Boolean.
				CrashReporter.setUploadEnabled((Boolean) newValue);
			}

			// Always returns true, so every change is accepted.
			return true;
		}
	}

	static void bindSummaries(PreferenceGroup group) {
		Context context = group.getContext();
		int count = group.getPreferenceCount();
		for (int i = 0; i < count; i += 1) {
			Preference preference = group.getPreference(i);
			if (preference instanceof PreferenceGroup) {
				// Nested groups are bound recursively, and the group preference itself also gets a
				// listener on the line below.
				bindSummaries((PreferenceGroup) preference);
			}

			// Constructing the listener fills the summary from the stored value right away.
			preference.setOnPreferenceChangeListener(new SummaryChangeListener(context, preference));
		}
	}
}
