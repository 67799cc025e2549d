/*
 * Finishes the feedback activity when the success dialog is cancelled, reaching it through the
 * runnable's send thread and its click listener.
 */
package com.melnofen.akebifree.activities;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final FeedbackResultRunnable runnable;

    CancelListener(FeedbackResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        runnable.thread.listener.activity.finish();
    }
}
