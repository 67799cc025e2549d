/*
 * Paragraph span that reserves a leading margin and paints a filled circle in it, once per span,
 * on the line where the span begins. applyBullet is the usual entry point: it converts fixed dp
 * sizes to pixels and attaches a new span. The layout then asks getLeadingMargin for the indent
 * and calls drawLeadingMargin for each line. Drawing borrows the layout's Paint, so its style (and
 * color, when a custom color is used) is changed only for the circle and then put back.
 */
package app.text.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import app.util.ViewUtils;
import app.util.compat.HardwareAccel;

public class BulletSpan implements LeadingMarginSpan {

    // Shared circle path, built on first use for hardware accelerated canvases
    private static Path circlePath;
    private final float textIndent;
    private final boolean useCustomColor;
    private final int color;
    private final float radius, gap;
    /**
     * Reused on every draw so that reading the ascent allocates nothing per line.
     */
    private Paint.FontMetrics fontMetrics;

    public BulletSpan(float radius, float gap, float textIndent) {
        this.fontMetrics = new Paint.FontMetrics();
        this.textIndent = textIndent;
        this.useCustomColor = false;
        this.color = 0;
        this.radius = radius;
        this.gap = gap;
    }

    public static void applyBullet(Context context, Editable editable, int start, int end) {
        // With a density of 2, the sizes come to a radius of 5.2px, a gap of 12px and an indent of
        // 12px.
        float radius = ViewUtils.dpToPxFloat(2.6f, context);
        float gap = ViewUtils.dpToPxFloat(6.0f, context);
        float textIndent = ViewUtils.dpToPxFloat(6.0f, context);
        // INCLUSIVE_EXCLUSIVE means text typed at the span's start joins the bullet paragraph,
        // while text typed at its end does not.
        editable.setSpan(new BulletSpan(radius, gap, textIndent), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Circle diameter plus gap plus indent, truncated: with the sizes from applyBullet at
        // density 2, 10.4 + 12 + 12 = 34.4 gives 34px.
        return (int) (2 * this.radius + gap + textIndent);
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {

        // The method is called for every line of the paragraph, and this check limits the bullet
        // to the line where the span starts. It requires text to be a Spanned.
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Style style = p.getStyle();
            int oldcolor = 0;

            if (useCustomColor) {
                oldcolor = p.getColor();
                p.setColor(color);
            }

            p.setStyle(Paint.Style.FILL);
            p.getFontMetrics(fontMetrics);

            // On hardware canvases the circle is drawn as a prebuilt path, moved into place by
            // translating the canvas. save and restore keep that translation from leaking into the
            // rest of the drawing.
            if (HardwareAccel.isHardwareAccelerated(canvas)) {
                // The path is built once, with the radius of whichever instance draws first, and
                // then shared by every instance.
                if (circlePath == null) {
                    circlePath = new Path();
                    circlePath.addCircle(0.0f, 0.0f, radius, Path.Direction.CW);
                }
                canvas.save();
                // dir is -1 for right-to-left text, so the centre lies radius+gap inward from x on
                // either side. Ascent is negative, so 0.37 of it lifts the centre above the
                // baseline; an ascent of -20 places it 7.4px above.
                canvas.translate(x + dir * (radius + gap), baseline + 0.37f * fontMetrics.ascent);
                canvas.drawPath(circlePath, p);
                canvas.restore();
            } else {
                canvas.drawCircle(x + dir * (radius + gap), baseline + 0.37f * fontMetrics.ascent, radius, p);
            }

            if (useCustomColor) {
                p.setColor(oldcolor);
            }

            // Restores the caller's style, because the layout goes on using this Paint for the
            // text itself.
            p.setStyle(style);
        }
    }
}
