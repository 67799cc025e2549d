/*
 * Opens AboutActivity and checks its two text views. The about text must carry the version string
 * and the license text must not be empty. Each view must have exactly one heading made bold
 * through a TextAppearanceSpan.
 */
package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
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
        // Resets the provider so nothing opened for the activity carries into other tests.
        ServiceProvider.provider.reset();
    }

    @Test
    public void showsVersionFromThePackageAndCredits() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) about.findViewById(R.id.about_text)).getText().toString();
        assertTrue(text, text.contains("Version 3.00 (build 79)"));
        assertTrue(((TextView) about.findViewById(R.id.about_license)).getText().length() > 0);
        // each heading is set large and bold on its own; the text after it is plain
        for (int id : new int[] {R.id.about_text, R.id.about_license}) {
            Spanned shown = (Spanned) ((TextView) about.findViewById(id)).getText();
            int headings = 0;
            for (TextAppearanceSpan span : shown.getSpans(0, shown.length(), TextAppearanceSpan.class)) {
                // Non-bold appearance spans are skipped: they only set the spacing of gaps.
                if (span.getTextStyle() != android.graphics.Typeface.BOLD) continue; // the gaps' spacing
                // The heading is the span's covered text, trimmed of surrounding whitespace and
                // line breaks.
                String heading = shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)).toString().trim();
                assertTrue(heading, heading.equals("Japanese Dictionary") || heading.equals("Credits"));
                headings++;
            }
            // Exactly one bold span per view; either accepted heading may be the one found in
            // either view.
            assertEquals(1, headings);
        }
    }
}
