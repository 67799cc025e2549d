/*
 * Collects free-text feedback from the user. feedbackText is package-visible and read by
 * SendClickListener, which starts a SendThread to send it. A second button opens the replies page
 * in an external viewer. Back navigation plays slide-out animations.
 */
package com.melnofen.akebifree.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.view.TextLocale;

import com.melnofen.akebifree.R;

public class FeedbackActivity extends BaseActivity2 {
    /**
     * Assigned in onCreate. The send listener reads it on each click.
     */
    TextView feedbackText;

    /**
     * The listener keeps this activity, which later steps use to show dialogs and finish.
     */
    private View.OnClickListener sendClickListener = new SendClickListener(this);

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default transition so the screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback);
        feedbackText = (TextView) findViewById(R.id.txt_feedback);
        TextLocale.setViewLocale(feedbackText);

        Button send_btn = (Button)findViewById(R.id.btn_sendFeedback);
        send_btn.setOnClickListener(sendClickListener);

        Button replies_btn = (Button)findViewById(R.id.btn_replies);
        replies_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ACTION_VIEW intent lets the system pick an app to show the replies web page.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.maker.example/app/replies.php"));
                startActivity(myIntent);
            }
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.feedback));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!handleMenuItem(this, item)) return super.onOptionsItemSelected(item);
        return true;
    }
}
