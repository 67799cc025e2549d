/*
 * Hosts the download screen and the state machine that drives it. onCreate binds the animation,
 * fade overlay and message views, reads the callback PendingIntent and enters InitialState. From
 * then on, each DownloadState calls back into the package-private methods here to show text,
 * progress and errors, and to switch to the next state. Resume, stop and permission results go to
 * whichever state is current, and finishDownload ends the flow by firing the callback and closing.
 */
package com.melnofen.akebifree.activities.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.handwriting.ServiceProvider;
import app.ui.TypefaceCache;
import app.ui.view.PermissionRequester;
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.BaseActivity2;
import com.melnofen.akebifree.views.holo.DownloadAnimationView;
import com.melnofen.akebifree.views.holo.FadeOverlayView;

public class DownloadActivity extends BaseActivity2 implements PermissionRequester.PermissionListener {
	private DownloadAnimationView animationView;
	private FadeOverlayView faderView;
	private TextView messageView;
	/**
	 * Written by ConfirmState from the dialog checkbox and read by PrepareState; it stays false
	 * unless ConfirmState has run in this activity instance.
	 */
	private boolean logEnabled = false;
    PermissionRequester permissionChecker;

	private DownloadState currentState;
	private PendingIntent pendingIntent;

	public static Intent newIntent(Context ctx, PendingIntent callback) {
		Intent intent = new Intent(ctx, DownloadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The callback is stored under the key "EOC"; onCreate reads it back and finishDownload
		// fires it.
		intent.putExtra("EOC", callback);
		return intent;
	}
	
	/**
	 * Creates the requester on first use, with the storage rationale text, and reuses it for later
	 * permission checks.
	 */
	private void ensurePermissionChecker(){
		if (permissionChecker == null){
			permissionChecker = new PermissionRequester(this, this, R.string.download_storage_rationale);
		}
	}

	/**
	 * Exits the old state before entering the new one. enter often calls setState itself, as when
	 * InitialState hands straight to DownloadingState, so the calls nest and the last state
	 * entered ends up current.
	 */
	void setState(DownloadState state) {
		if (currentState != null)
			currentState.exit();
		currentState = state;
		if (currentState != null)
			currentState.enter();
	}

	public void setFadeoutListener(Runnable listener) {
		faderView.setOnFadeoutListener(listener);
	}
	
	void showError(String text) {
		messageView.setText(text);
		animationView.setErrorMode(true);
	}

	@Override
	public void onResult(boolean granted) {
		// Among these states only StoragePermissionState implements the listener, so a result that
		// arrives in any other state is dropped.
		if (currentState instanceof PermissionRequester.PermissionListener) {
			((PermissionRequester.PermissionListener) currentState).onResult(granted);
		}
	}

	void showStatus(String text) {
		messageView.setText(text);
		animationView.setErrorMode(false);		
	}
	
	public void setFadeOut(boolean fadeOut) {
		faderView.setFadeOut(fadeOut);
	}

	void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	void showErrorResource(int id) {
		showError(getResources().getString(id));
	}

	void showStatusResource(int id) {
		showStatus(getString(id));
	}
	
	void setDownloadProgress(int progress) {
		animationView.setProgress(progress);
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		getSupportActionBar().setTitle(getResources().getString(R.string.download_title));
		setContentView(R.layout.download_holo);
		
		animationView = (DownloadAnimationView) findViewById(R.id.downloadholo_animation);
		faderView = (FadeOverlayView) findViewById(R.id.downloadholo_fader);
		messageView = (TextView) findViewById(R.id.downloadholo_message);
		messageView.setTypeface(TypefaceCache.getVisitorTypeface(this));

		// May be null; finishDownload then skips sending it.
		pendingIntent = getIntent().getParcelableExtra("EOC");

		// false means a missing download goes through the confirmation dialog rather than straight
		// to PrepareState.
		setState(new InitialState(this, false));
	}

	@Override
	protected void onResume() {
		// The state's hook runs before the platform's, so a DownloadingState reconnects its
		// downloader as the screen returns.
		currentState.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		currentState.onStop();
		super.onStop();
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public void startPermissionCheck() {
		ensurePermissionChecker();
		permissionChecker.requestIfNeeded();
	}

	void startAnimation() {
		animationView.initialize();
	}

	void finishDownload() {
		ServiceProvider.provider.reset();

		try {
			// A cancelled callback intent is ignored, so the result is still set and the activity
			// still finishes.
			if (pendingIntent != null)
				pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
		}

		setResult(RESULT_OK);
		finish();
	}
}
