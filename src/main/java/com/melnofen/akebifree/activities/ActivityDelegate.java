package com.melnofen.akebifree.activities;

import android.app.Activity;

import app.drops.CrashReporter;

/**
 * Work every screen does before it is created, shared by the AppCompat screens and the
 * preference screens, which have different base classes.
 */
public class ActivityDelegate {
	private final Activity activity;

	public ActivityDelegate(Activity activity) {
		this.activity = activity;
	}

	public void onPreCreate() {
		// Installs only once per process; later calls do nothing.
		CrashReporter.install(activity.getApplicationContext());
	}
}
