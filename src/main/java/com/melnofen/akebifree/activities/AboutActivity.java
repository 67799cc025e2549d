/*
 * Shows the about screen. It reads this package's own version name and code, substitutes them into
 * the about text resource, and renders that text and the credits string as HTML in two text views.
 */
package com.melnofen.akebifree.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import app.util.AppUtils;

import com.melnofen.akebifree.R;

public class AboutActivity extends BaseActivity2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.akebi);
        getSupportActionBar().setSubtitle(getResources().getString(R.string.about_title));
        
        // Both values stay "unknown" when the lookup fails, so the placeholders below are always
        // replaced by something.
        String versionName = "unknown";
        String versionCode = "unknown";
        
        try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			
			versionName = pInfo.versionName;
			versionCode = pInfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			// Keeps the "unknown" values
		}
        
        String aboutText = getString(R.string.about_text);
        
        // This is plain substring replacement. With versionName "1.2" and versionCode 42,
        // "$VERSION_NAME ($VERSION_NUMBER)" becomes "1.2 (42)".
        aboutText = aboutText.replace("$VERSION_NAME", versionName);
        aboutText = aboutText.replace("$VERSION_NUMBER", versionCode);
        
        TextView text = (TextView) findViewById(R.id.about_text);

        text.setText(AppUtils.parseHtml(this, aboutText));

        TextView license = (TextView) findViewById(R.id.about_license);

        license.setText(AppUtils.htmlFromResource(this, R.string.options_credits));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared BaseActivity2 handler gets the first chance, and only items it declines fall
        // through to the default handling.
        if (BaseActivity2.handleMenuItem(this, item)) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
