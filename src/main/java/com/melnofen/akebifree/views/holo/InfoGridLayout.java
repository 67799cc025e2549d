/*
 * Rebuilds a vertical layout from a source. setInfoGridsSource clears all children, then for each
 * index adds an 18sp black underlined heading and lets the source append that row's own views. The
 * source does the binding itself through bindRow, which receives this layout and must add its
 * views directly; nothing is returned to the layout.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dynamically produces a vertical listing of underlined labels and rows
 * given an InfoGridSource.
 */
public class InfoGridLayout extends LinearLayout
{
    public InfoGridLayout(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        setOrientation(LinearLayout.VERTICAL);
    }

    private static void addInfoRow(LinearLayout layout, String label)
    {
        // A null label adds no heading, so that row's views follow straight after the previous
        // row's.
        if (label == null) return;
        TextView labelText = new TextView(layout.getContext());
        labelText.setTextColor(0xFF000000);
        labelText.setTextSize(18);
        SpannableStringBuilder label2 = new SpannableStringBuilder(label);
        // The underline spans the whole label, from 0 to its length.
        label2.setSpan(new UnderlineSpan(), 0, label2.length() , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        labelText.setText(label2, TextView.BufferType.SPANNABLE);

        layout.addView(labelText);
    }

    public interface InfoGridSource {
        public int getInfoRowCount();
        public String getInfoRowLabel(int index);
        public void bindRow(InfoGridLayout layout, int index);
    }

    public void setInfoGridsSource(InfoGridSource source)
    {
        // Clearing first means a repeated call replaces the listing instead of appending to it.
        removeAllViews();
        for (int i = 0; i < source.getInfoRowCount(); ++i)
        {
            addInfoRow(this, source.getInfoRowLabel(i));
            // The heading is added before bindRow so it sits above whatever views the source adds
            // for the same index.
            source.bindRow(this, i);
        }
    }
}
