package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.handwriting.ServiceProvider;

import com.melnofen.akebifree.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void tearDown() {
        ServiceProvider.provider.reset();
    }

    @Test
    public void showsVersionFromThePackageAndCredits() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) about.findViewById(R.id.about_text)).getText().toString();
        assertTrue(text, text.contains("Version 3.00 (build 79)"));
        assertTrue(((TextView) about.findViewById(R.id.about_license)).getText().length() > 0);
    }
}
