/*
 * Text view that draws a tag shape behind its text: a rectangle with a pointed left end, a round
 * hole near the point and a light drop shadow. setPadding widens every padding by fixed dp offsets
 * so the tag fits around the text, and onDraw reverses those offsets to place the shape. When a
 * drawing cache bitmap exists, onDraw draws that bitmap instead; setColor turns the cache off.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melnofen.akebifree.R;

import com.melnofen.akebifree.R;
import app.ui.ViewHelper;
import app.ui.view.TextLocale;
import app.ui.model.Titled;
import app.cache.view.TagValue;
import app.util.AppUtils;
import app.util.ViewUtils;

/**
 * @brief Represents an extended TextView
 * @descr This text view adds a tag to the left of its cell.  The tag has a particular colour.
 */
public class TagView extends AppCompatTextView {

    /**
     * Static and reset by every drawTag call, so drawTag must only run on one thread at a time.
     */
    private static Path tagPath = new Path();
    private int colour = 0;

    public static void drawTag(Context context, Canvas canvas, int top, int left, int bottom, int right, int fillColour) {
        // Zero means no colour was chosen and selects the cyan accent resource.
        if (fillColour == 0)
            fillColour = context.getResources().getColor(R.color.cyan_accent_colour);

        int inset = ViewUtils.dpToPx(10, context);
        tagPath.reset();

        int vCentre = (top + bottom) / 2;
        tagPath.moveTo(left, vCentre);
        tagPath.lineTo(left + inset, bottom);
        tagPath.lineTo(right, bottom);
        tagPath.lineTo(right, top);
        tagPath.lineTo(left + inset, top);
        tagPath.close();

        // inset / 5 is integer division. Example at a density of 2: inset is 20px, the radius is
        // 4px, and the hole centre sits 12.8px right of the point.
        float holeRadius = Math.min(inset / 5, ViewUtils.dpToPxFloat(8, context));
        float holeX = left + holeRadius * 16.0f / 5.0f;
        tagPath.addCircle(holeX, vCentre, holeRadius, Path.Direction.CW);

        Paint paint = ViewHelper.getFillPaint();

        paint.setColor(fillColour);
        float d = ViewUtils.dpToPxFloat(1, context);
        float radius = ViewUtils.dpToPxFloat(2, context);
        paint.setShadowLayer(radius, d, d, 0x20000000);
        canvas.drawPath(tagPath, paint);
        // Clears the shadow again so the paint is not left with a shadow layer.
        paint.setShadowLayer(0, 0, 0, 0);
    }

    public TagView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        setDrawingCacheEnabled(true);
        buildDrawingCache();

        setTextSize(15.0f);
        TypedArray tagViewAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.TagView);
        // A missing attribute leaves 0, which drawTag replaces with the accent colour.
        colour = tagViewAttrs.getColor(0, 0);
        tagViewAttrs.recycle();

        // Passing the current padding through the override adds the tag offsets; every setPadding
        // call adds them again on top of what it is given.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

        TextLocale.setViewLocale(this);
    }

    public int getColour() {
        return colour;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap cache = getDrawingCache();
        if (cache != null)
            canvas.drawBitmap(cache, 0, 0, null);
        else {
            final int TAG_INSET = ViewUtils.dpToPx(10, getContext());
            final int LEFT_OFF = ViewUtils.dpToPx(2, getContext());
            final int RIGHT_OFF = ViewUtils.dpToPx(4, getContext());
            final int TOP_OFF = ViewUtils.dpToPx(2, getContext());
            final int BOTTOM_OFF = ViewUtils.dpToPx(4, getContext());

            int top = getPaddingTop() - TOP_OFF;
            // Undoes the offsets added in setPadding, so the tag spans the area inside the
            // caller's own padding; e.g. at density 2 a requested left padding of 10px is stored
            // as 34px and gives left = 10.
            int left = getPaddingLeft() - TAG_INSET - LEFT_OFF;
            int bottom = getHeight() - getPaddingBottom() + BOTTOM_OFF;
            int right = getWidth() - getPaddingRight() + RIGHT_OFF;
            drawTag(getContext(), canvas, top, left, bottom, right, colour);

            super.onDraw(canvas);
        }
    }

    public void setAkebiTag(Titled item) {
        CharSequence content = item instanceof TagValue ? ((TagValue) item).getDisplayTitle(getContext()) : item.getTitle();
        setText(content);
    }

    public void setColor(int icolour) {
        colour = icolour;

        // The text colour is the tag colour combined with a translucent black through blendOpaque.
        int textColour = AppUtils.blendOpaque(icolour, 0xb0000000);
        setTextColor(textColour);
        // Otherwise the cached bitmap would keep being drawn and the new colour would not show.
        setDrawingCacheEnabled(false);
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        final int TAG_INSET = ViewUtils.dpToPx(10, getContext());
        final int LEFT_OFF = ViewUtils.dpToPx(2, getContext());
        final int RIGHT_OFF = ViewUtils.dpToPx(4, getContext());
        final int TOP_OFF = ViewUtils.dpToPx(2, getContext());
        final int BOTTOM_OFF = ViewUtils.dpToPx(4, getContext());
        super.setPadding(left + TAG_INSET + LEFT_OFF, top + TOP_OFF, right + RIGHT_OFF, bottom + BOTTOM_OFF);
    }
}
