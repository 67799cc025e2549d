/*
 * Appends one Selection to a SpannableStringBuilder as stacked text through StackedSpan, with a
 * main text and an optional side text drawn at a given scale. The mode chooses which of the
 * selection's node name and display text fill the two parts. applyRubyStyled then colours and
 * outlines the returned span. When a listener is given, it also covers exactly the appended
 * characters with a clickable span that reports the selection.
 */
package app.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import app.text.span.NoUnderlineClickableSpan;
import app.text.span.StackedSpan;
import app.ui.model.Selection;

/**
 * RubyTextHelper - common methods for decorating Spannables with clickable ruby text,
 * including input Selections from the backing store and click listeners.
 *
 */
public class RubyTextHelper {
    public interface RubyClickListener {
        void onSelect(Selection item);
    }

    public enum RubyMode {
        OnlyRubyOtherwiseMain, Normal, OnlyMain
    }

    public static StackedSpan createRubySpan(Selection item, SpannableStringBuilder builder,
            RubyMode itemRuby, boolean shrinkable, float rubyScale) {
        String mainData = item.getNodeName();
        String sideData = item.getDisplayText();

        String main, side;
        // Normal uses the display text as main and the node name as side; OnlyMain drops the side
        // text.
        switch (itemRuby) {
            case Normal:
                main = sideData;
                side = mainData;
                break;
            case OnlyMain:
                main = sideData;
                side = "";
                break;
            case OnlyRubyOtherwiseMain:
                // An empty node name falls back to the display text, so the main text is empty
                // only when both strings are empty.
                if (mainData.length() == 0) {
                    main = sideData;
                    side = "";
                } else {
                    main = mainData;
                    side = "";
                }
                break;
            default:
                // Unknown mode: nothing is built.
                return null;
        }

        return StackedSpan.appendStacked(builder, shrinkable, side, main, rubyScale);
    }

    public static void applyRuby(final Selection item, SpannableStringBuilder builder,
            final RubyClickListener listener, RubyMode itemRuby) {
        applyRubyStyled(item, builder, listener, itemRuby, false, 0xd0ffffff, 0xff000000, false);
    }

    public static void applyRubyStyled(final Selection item, SpannableStringBuilder builder, 
        final RubyClickListener listener, RubyMode itemRuby, boolean shrinkable, int fill,
        int stroke, boolean outlined) {
        // The lengths before and after the append bound the click span: with 10 chars before and 3
        // appended, it covers 10 to 13.
        int charsBefore = builder.length();
        StackedSpan built = createRubySpan(item, builder, itemRuby, shrinkable, 0.5f);
        built.setOutlined(outlined);
        built.setBackgroundColor(fill);
        built.setTextColor(stroke);
        int end = builder.length();

        if (listener != null) {
            // INCLUSIVE_EXCLUSIVE lets text inserted at the span's start join the clickable range,
            // while text appended after it stays outside.
            builder.setSpan(new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onSelect(item);
                }
            }, charsBefore, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
}
