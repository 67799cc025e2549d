/*
 * Draws a language badge: a rounded accent-coloured square with a centred white bold label and a
 * faint shadow trailing down and to the right of the letters. draw measures the area inside the
 * padding and draws a cached bitmap. updateBitmap rebuilds that bitmap only when the area's size
 * differs from the cached one: createBackground paints the square, then renderGlow draws the label
 * with drawLabel and composites shadow and label over it. setText only stores the label, which is
 * used the next time the bitmap is rebuilt.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import app.ui.TypefaceCache;
import app.util.AppUtils;

public class LanguageIconDrawable extends Drawable {
    private Paint paint = new Paint();
    private Bitmap bitmap = null;
    private String text = "??";
    private Typeface typeface;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public LanguageIconDrawable(Context context) {
        this.typeface = TypefaceCache.getRegularTypeface(context);
    }

    /**
     * The radius scales with the shorter side, e.g. a 46 by 46 px area gives 4px corners.
     */
    private static Bitmap createBackground(int width, int height) {
        // 8 / 92
        float radius = 0.08695652f * Math.min(width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(0xff33b5e5);
        paint.setStyle(Paint.Style.FILL);

        RectF oval = new RectF(0, 0, width, height);
        canvas.drawRoundRect(oval, radius, radius, paint);

        return bitmap;
    }

    private static Bitmap renderGlow(Typeface typeface, String text, Bitmap bitmap, int width, int height) {
        Bitmap glowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        glowBitmap.eraseColor(Color.TRANSPARENT);
        // The label is drawn into the output bitmap first, then its pixels are read back and
        // overwritten with the composite, so the returned bitmap holds the whole badge.
        drawLabel(typeface, text, width, height, glowBitmap);

        int[] inpixels = new int[width * height];
        bitmap.getPixels(inpixels, 0, width, 0, 0, width, height);
        int[] pixels = new int[width * height];
        glowBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int offset = 0;
        // One running maximum of label alpha per column. Offset drops by one each row, so the
        // value stored for column x is read again for column x+1 on the next row, which spreads
        // each letter's alpha diagonally down and to the right.
        int[] accumulator = new int[width];

        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int colour1 = inpixels[i];
                int colour2 = pixels[i];
                int texAlpha = colour2 >>> 24;
                int nuAlpha = Math.max(accumulator[(x + offset) % width], texAlpha);

                accumulator[(x + offset) % width] = nuAlpha;
                int alpha = nuAlpha;
                int invAlpha = colour1 >>> 24;
                // Shadow strength is at most 20% and scales with the background's alpha, so no
                // shadow appears outside the rounded square; e.g. full label and background alpha
                // give 0.2.
                float fAlpha = (alpha / 255.0f) * 0.2f * (invAlpha / 255.0f);

                int outAlpha = AppUtils.withAlpha(0x000000, fAlpha) & 0xff000000;
                // The background is combined with the shadow first, then with the label pixel, so
                // the letters sit on top of their own trail.
                pixels[i] = AppUtils.blendArgb(AppUtils.blendArgb(colour1, outAlpha), colour2);
                ++i;
            }

            --offset;
            if (offset < 0)
                offset = accumulator.length - 1;

            // The slot just reached maps to column 0 of the next row and held the right-edge
            // column's trail, so clearing it stops the shadow from wrapping around to the left
            // edge.
            accumulator[offset] = 0;
        }

        glowBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return glowBitmap;
    }

    private static void drawLabel(Typeface typeface, String text, int width, int height, Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setXfermode(null);
        paint.setColor(0xffffffff);
        paint.setFakeBoldText(true);
        paint.setTypeface(typeface);
        // Text size is 70% of the height. Centring subtracts the bounds' exact centre, e.g. a
        // width of 44 with a bounds centre x of 12 gives x = 10.
        paint.setTextSize(0.7f * height);
        paint.setSubpixelText(false);

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        paint.setAntiAlias(true);

        float xPos = width / 2.0f - rect.exactCenterX();
        float yPos = height / 2.0f - rect.exactCenterY();

        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, (int) xPos, (int) yPos, paint);
    }

    private synchronized void updateBitmap(int width, int height) {
        Bitmap background = createBackground(width, height);
        Bitmap glow = renderGlow(typeface, text, background, width, height);

        if (bitmap != null)
            bitmap.recycle();

        bitmap = glow;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width() - getLeftPadding() - getRightPadding();
        int height = bounds.height() - getTopPadding() - getBottomPadding();

        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height)
            updateBitmap(width, height);

        // The bitmap is placed inside the padding, and paint carries any alpha or colour filter
        // set on the drawable.
        canvas.drawBitmap(bitmap, bounds.left + getLeftPadding(), bounds.top + getTopPadding(), paint);
    }

    public int getBottomPadding() {
        return paddingBottom;
    }

    public int getLeftPadding() {
        return paddingLeft;
    }

    public int getRightPadding() {
        return paddingRight;
    }

    public int getTopPadding() {
        return paddingTop;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingTop = top;
        paddingLeft = left;
        paddingRight = right;
        paddingBottom = bottom;
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public void setText(String text) {
        this.text = text;
    }
}
