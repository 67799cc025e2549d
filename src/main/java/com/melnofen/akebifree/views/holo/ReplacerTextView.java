/*
 * Compound input row with an auto-complete text field, a clear button and a replace button. The
 * text watcher enables clear only for non-empty text and sets replace according to the optional
 * ReplaceValidator; both text and focus changes retint the two icons. Pressing replace passes the
 * current text to the OnReplaceListener and clears the field when it returns true.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnofen.akebifree.R;

import app.ui.view.TextLocale;
import app.util.ColorUtils;

public class ReplacerTextView extends LinearLayout {

    private AutoCompleteTextView editText;
    private ImageView closeButton;
    private ImageView replaceButton;
    private OnReplaceListener replaceListener;
    private ReplaceValidator replaceValidator;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Clearing the field through the close button also passes through here, so clear
            // disables itself once the text is empty.
            closeButton.setEnabled(editable.length() != 0);

            // Without a validator, replace stays enabled for any text, including empty text.
            if (replaceValidator != null)
                replaceButton.setEnabled(replaceValidator.canReplace(ReplacerTextView.this, editable));
            else
                replaceButton.setEnabled(true);

            updateButtons();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == closeButton) {
                editText.setText("");

                // Focus goes back to the field only while this view is shown.
                if (!isShown())
                    return;

                editText.requestFocus();
            } else if (view == replaceButton) {
                if (replaceListener == null)
                    return;

                // Only a true result from the listener clears the field; on false the text stays.
                if (replaceListener.onReplace(ReplacerTextView.this, editText.getText()))
                    editText.setText("");

                if (!isShown())
                    return;

                editText.requestFocus();
            }
        }
    };

    public ReplacerTextView(Context context) {
        super(context);
        init(null);
    }

    public ReplacerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void updateButtons() {
        updateIconTint(closeButton);
        updateIconTint(replaceButton);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.replacer_text_view, this, true);

        editText = (AutoCompleteTextView) findViewById(R.id.replacer_text_view_text);
        closeButton = (ImageView) findViewById(R.id.replacer_text_view_close_button);
        replaceButton = (ImageView) findViewById(R.id.replacer_text_view_replace_button);

        closeButton.setOnClickListener(clickListener);
        replaceButton.setOnClickListener(clickListener);
        // Matches the initially empty field; the watcher updates both buttons on the first text
        // change.
        closeButton.setEnabled(false);
        replaceButton.setEnabled(true);

        // Tint depends on focus, so it is refreshed when the field gains or loses focus.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (view == editText)
                    updateButtons();
            }
        });

        editText.addTextChangedListener(textWatcher);
        TextLocale.setViewLocale(editText);
        updateButtons();
    }

    private void updateIconTint(ImageView button) {
        boolean enabled = button.isEnabled();
        // Any focused part of the row selects the activated colour; otherwise the normal control
        // colour is used.
        boolean focused = editText.isFocused() || closeButton.isFocused() || replaceButton.isFocused();
        final int resColour = focused ? R.attr.colorControlActivated : R.attr.colorControlNormal;

        // Disabled buttons get the disabled variant of the same colour attribute.
        int filterColour = enabled ? ColorUtils.getColor(getContext(), resColour) : ColorUtils.getDisabledColor(getContext(), resColour);
        button.setColorFilter(filterColour);
    }

    public AutoCompleteTextView getActualEditText() {
        return editText;
    }

    /**
     * The validator is consulted only on the next text change; the replace button's state is not
     * recomputed here.
     */
    public void setAllowReplace(ReplaceValidator replaceValidator) {
        this.replaceValidator = replaceValidator;
    }

    public void setOnReplaceListener(ReplacerTextView.OnReplaceListener listener) {
        replaceListener = listener;
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public interface ReplaceValidator {
        boolean canReplace(ReplacerTextView textView, CharSequence text);
    }

    /**
     * Returns true when the query was handled, which clears the field.
     */
    public interface OnReplaceListener {
        boolean onReplace(ReplacerTextView textView, CharSequence query);
    }
}
