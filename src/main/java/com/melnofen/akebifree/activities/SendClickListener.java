/*
 * Ignores feedback that is blank after trimming. Otherwise it disables the button, shows the
 * sending label and starts a SendThread, which reaches the activity through this listener.
 */
package com.melnofen.akebifree.activities;

import android.view.View;
import android.widget.Button;

import com.melnofen.akebifree.R;

class SendClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    SendClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String text = activity.feedbackText.getText().toString().trim();
        // An empty message leaves the button untouched and sends nothing.
        if (text.length() == 0) return;

        Button button = (Button) v;
        button.setText(R.string.feedback_sending);
        button.setEnabled(false);

        new SendThread(this, text, button).start();
    }
}
