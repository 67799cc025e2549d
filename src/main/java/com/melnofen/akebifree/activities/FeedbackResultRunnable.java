/*
 * Runs on the UI thread, posted by SendThread with the outcome of the send. On success it shows a
 * dialog whose cancellation finishes the feedback activity. On failure it shows an error and
 * restores the send button so the user can retry.
 */
package com.melnofen.akebifree.activities;

import android.app.AlertDialog;

import com.melnofen.akebifree.R;

class FeedbackResultRunnable implements Runnable {
    final SendThread thread;
    final boolean success;

    FeedbackResultRunnable(SendThread thread, boolean success) {
        this.thread = thread;
        this.success = success;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(thread.listener.activity);
        if (success) {
            builder.setTitle(R.string.feedback_success_title);
            builder.setMessage(R.string.feedback_success_message);
            // Only the success dialog closes the activity when cancelled; the failure dialog
            // leaves it open.
            builder.setOnCancelListener(new CancelListener(this));
            builder.show();
        }
        else {
            builder.setTitle(R.string.feedback_failed_title);
            builder.setMessage(R.string.feedback_failed_message);
            builder.show();

            // Undoes the sending label and disabled state that SendClickListener set before the
            // send began.
            thread.button.setText(thread.listener.activity.getResources().getString(R.string.feedback_send));
            thread.button.setEnabled(true);
        }
    }
}
