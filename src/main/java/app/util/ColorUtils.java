/*
 * Resolves theme color attributes to ARGB ints. getDisabledColor prefers the disabled-state color
 * of a stateful ColorStateList. Otherwise it takes the attribute's plain color and scales its
 * alpha by the theme's disabledAlpha. The helpers share a one-element attribute array and reuse
 * one TypedValue per thread.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

public class ColorUtils {

    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    private static final int[] disabledStateSet = new int[] {-android.R.attr.state_enabled};
    private static final int[] attrBuffer = new int[1];

    public static int getDisabledColor(Context context, int attr) {
        ColorStateList csl = getColorStateList(context, attr);
        // The state set negates state_enabled, so it matches entries for the not-enabled state;
        // the list's default color is used when none matches.
        if (csl != null && csl.isStateful()) {
            return csl.getColorForState(disabledStateSet, csl.getDefaultColor());
        }
        TypedValue tv = obtainTypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, tv, true);
        // For example, a color with alpha 255 and a disabledAlpha of 0.3 gives round(76.5) = 77 as
        // the new alpha.
        return withAlpha(context, attr, tv.getFloat());
    }

    private static int withAlpha(Context context, int attr, float alpha) {
        int color = getColor(context, attr);
        int originalAlpha = Color.alpha(color);
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, Math.round(originalAlpha * alpha));
    }

    public static int getStyledColor(Context context, AttributeSet set, int attr) {
        attrBuffer[0] = attr;
        TypedArray a = context.obtainStyledAttributes(set, attrBuffer);
        try {
            // Yields 0 (fully transparent) when the attribute does not resolve to a color; the
            // finally block recycles the TypedArray even if reading throws.
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
    
    /**
     * The same instance comes back on every call from a thread, so a caller must read its contents
     * before the next call on that thread.
     */
    private static TypedValue obtainTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    public static int getColor(Context context, int attr) {
        return getStyledColor(context, null, attr);
    }

    private static ColorStateList getColorStateList(Context context, int attr) {
        attrBuffer[0] = attr;
        TypedArray a = context.obtainStyledAttributes(null, attrBuffer);
        try {
            return a.getColorStateList(0);
        } finally {
            a.recycle();
        }
    }

}
