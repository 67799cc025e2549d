/*
 * Runnable that LoadingOverlay queues with the service provider. When run, from whatever thread,
 * it hands a RemoveViewTask to the activity's UI thread.
 */
package com.melnofen.akebifree.views.holo;

import android.app.Activity;
import android.view.ViewGroup;

class RemoveLoadingTask implements Runnable {

    final Activity activity;
    final LoadingOverlay overlay;
    final ViewGroup group;

    RemoveLoadingTask(LoadingOverlay overlay, Activity act, ViewGroup group) {
        this.overlay = overlay;
        activity = act;
        this.group = group;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new RemoveViewTask(this));
    }
}
