/*
 * Sends the feedback text through FeedbackSync off the UI thread. It then posts the result to the
 * UI thread in a FeedbackResultRunnable, which reads this thread's listener and button.
 */
package com.melnofen.akebifree.activities;

import android.widget.Button;

import app.drops.FeedbackSync;

class SendThread extends Thread {
    final SendClickListener listener;
    final String text;
    final Button button;

    SendThread(SendClickListener listener, String text, Button button) {
        this.listener = listener;
        this.text = text;
        this.button = button;
    }

    @Override
    public void run() {
        boolean success = FeedbackSync.sendFeedback(listener.activity, text);
        listener.activity.runOnUiThread(new FeedbackResultRunnable(this, success));
    }
}
