/*
 * Horizontal row that shows a gloss text next to an optional square language badge drawn by
 * LanguageIconDrawable. init captures the text view's original text size and vertical padding.
 * setTextScale and setLanguageVisible always compute from those originals, so repeated calls do
 * not compound.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnofen.akebifree.R;

import app.ui.view.TextLocale;
import app.dict.index.LanguageEntry;
import app.util.ViewUtils;

public class LanguageGlossesView extends LinearLayout {

    private TextView textView;
    private float textSize;
    private int paddingTop;
    private int paddingBottom;
    private ImageView languageIcon;

    public LanguageGlossesView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.language_glosses_view, this, true);

        textView = (TextView) findViewById(R.id.language_glosses_text);
        TextLocale.setViewLocale(textView);

        // Pixel size before any scaling; setTextScale multiplies this value, not the current size.
        textSize = textView.getTextSize();
        languageIcon = (ImageView) findViewById(R.id.language_glosses_lang_icon);

        paddingTop = textView.getPaddingTop();
        paddingBottom = textView.getPaddingBottom();

        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setLanguage(LanguageEntry language) {
        // For these 48dp bounds with 2dp padding on each side, the drawable's draw renders a 44dp
        // square label bitmap.
        int size = ViewUtils.dpToPx(48, getContext());
        int padding = ViewUtils.dpToPx(2, getContext());

        LanguageIconDrawable icon = new LanguageIconDrawable(getContext());
        icon.setText(language.langName.toUpperCase());
        icon.setBounds(0, 0, size, size);
        icon.setPadding(padding, padding, padding, padding);

        languageIcon.setImageDrawable(icon);
        languageIcon.setContentDescription(language.label);
    }

    public void setLanguageVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the icon takes no space in the horizontal layout.
        languageIcon.setVisibility(visible ? VISIBLE : GONE);

        int left = textView.getPaddingLeft();
        int right = textView.getPaddingRight();

        // With the icon hidden, fixed 1dp top and 2dp bottom padding are used; with it shown, the
        // padding read in init is restored, and left and right padding are kept in both cases.
        int top = ViewUtils.dpToPx(1, getContext());
        int bottom = ViewUtils.dpToPx(2, getContext());

        if (visible) {
            top = paddingTop;
            bottom = paddingBottom;
            textView.setPadding(left, top, right, bottom);
        } else {
            textView.setPadding(left, top, right, bottom);
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextScale(float scale) {
        // Example: an original 20px text with scale 1.5 gives 30px, and a later scale of 1.0
        // returns it to 20px.
        float size = textSize * scale;
        // textSize was read in pixels, so it is set back in pixels
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
