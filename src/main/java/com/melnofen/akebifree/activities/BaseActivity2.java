package com.melnofen.akebifree.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Base of every AppCompat screen: installs the crash reporter before the screen is created and
 * passes permission results on to the listeners that asked for them.
 */
public class BaseActivity2 extends AppCompatActivity {
	private final ActivityDelegate delegate = new ActivityDelegate(this);
	private final ArrayList<PermissionResultListener> permissionResultListeners = new ArrayList<PermissionResultListener>();

	public interface PermissionResultListener {
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}

	/**
	 * The Up button goes back like the back key, so each screen keeps its own back handling.
	 * Returns false for any other item.
	 */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			activity.onBackPressed();
			return true;
		}
		return false;
	}

	public void addPermissionResultListener(PermissionResultListener listener) {
		permissionResultListeners.add(listener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Each listener checks the request code itself.
		for (PermissionResultListener listener : new ArrayList<PermissionResultListener>(permissionResultListeners))
			listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onPreCreate must run before super.onCreate.
		delegate.onPreCreate();
		super.onCreate(savedInstanceState);
	}
}
