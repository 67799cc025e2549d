/*
 * Shows a static handwriting tutorial, an HTML string resource rendered into a TextView, with an
 * up button in the action bar.
 */
package com.melnofen.akebifree.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import app.util.AppUtils;

import com.melnofen.akebifree.R;

public class HandwritingTutorialActivity extends BaseActivity2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handwriting_tutorial);

        TextView text = (TextView) findViewById(R.id.handwriting_tutorial_text);
        // The string resource holds HTML, which AppUtils converts into styled text.
        text.setText(AppUtils.htmlFromResource(this, R.string.handwritingtutorial_text));

        getSupportActionBar().setTitle(getResources().getString(R.string.handwritingtutorial_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!handleMenuItem(this, item)) return super.onOptionsItemSelected(item);
        return true;
    }
}
