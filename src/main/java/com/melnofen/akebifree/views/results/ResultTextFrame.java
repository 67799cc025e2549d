/*
 * Draws up to four centred text lines for a result, each in its own font: a bold small line, a
 * kana line, a large main line and a small last line. The main line may show an alternative beside
 * it, joined by a translucent "or" word. The paints, font metrics and density factors are static
 * and built once from the first context passed in. The constructor measures the required width and
 * height from those metrics, and drawContent repeats the same line steps, centring the block
 * vertically when the row is taller than required.
 */
package com.melnofen.akebifree.views.results;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import app.ui.TypefaceCache;
import app.ui.view.TextLocale;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;

public class ResultTextFrame extends DrawableResultItem {
    /**
     * Indexed by the font constants below; filled by initResources before any instance measures
     * text.
     */
    private static final Paint[] paints = new Paint[5];
    private static final Paint.FontMetrics[] fontMetrics = new Paint.FontMetrics[5];
    /**
     * Pixel sizes of 1 dp and 1 sp, -1 until initResources runs.
     */
    private static float dp1Factor = -1;
    private static float sp1Factor = -1;

    private static final int BaseFont = 0;
    private static final int KanaFont = 1;
    private static final int GlossFont = 2;
    private static final int SmallFont = 3;
    private static final int OrFont = 4;

    private final String line1;
    private final String pronx;
    private final String heads;
    private final String rtype;
    private final String alt;

    private int fillColor;
    private int requireWidth;
    private int requireHeight;

    private float getLineHeight(int font, String content) {
        // Absent or empty lines take no height, so a frame with only main text shrinks to that
        // line plus padding.
        if (content == null || content.length() == 0) {
            return 0;
        }
        Paint.FontMetrics r = fontMetrics[font];
        // Lines use 80 percent of the font's full height so they sit closer together.
        return (r.leading + r.bottom - r.top) * 0.8f;
    }

    private float drawLine(Canvas canvas, int font, String content, float x, float y) {
        if (content == null || content.length() == 0) {
            return 0;
        }
        Paint.FontMetrics r = fontMetrics[font];
        if (canvas != null) {
            // FontMetrics.top is negative, so subtracting its scaled value puts the baseline below
            // y and the top of the text near y.
            canvas.drawText(content, x, y - r.top * 0.8f, paints[font]);
        }
        return (r.leading + r.bottom - r.top) * 0.8f;
    }

    private static boolean initialized = false;

    private static void initPaint(int index, Context context, float fontSize, boolean bold, int alpha) {
        Paint paint = new Paint();

        // locale
        TextLocale.setPaintLocale(paint);

        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTextSize(ViewUtils.spToPxFloat(fontSize, context));
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAlpha(alpha);
        if (bold) {
            paint.setTypeface(TypefaceCache.getBoldTypeface());
        }

        paints[index] = paint;
        fontMetrics[index] = paint.getFontMetrics();
    }

    private static void initResources(Context context) {
        if (initialized) {
            return;
        }

        // Checked again under the class lock so two constructors running at once build the paints
        // only once.
        synchronized (ResultTextFrame.class) {
            if (initialized) {
                return;
            }
            initPaint(BaseFont, context, 16, true, 255);
            initPaint(KanaFont, context, 18, false, 255);
            initPaint(GlossFont, context, 24, false, 255);
            initPaint(SmallFont, context, 16, false, 255);
            // The "or" word uses a bold 18 sp font at half opacity.
            initPaint(OrFont, context, 18, true, 128);

            dp1Factor = ViewUtils.dpToPxFloat(1, context);
            sp1Factor = ViewUtils.spToPxFloat(1, context);
            // The word is trimmed and then padded with one space on each side, so its measured
            // width already includes the gaps.
            orText = " " + context.getString(R.string.results_text_frame_or).trim() + " ";
            initialized = true;
        }
    }

    private static String orText = "";

    private float getTextWidth(int font, String content) {
        if (content == null || content.length() == 0) {
            return 0;
        }
        return paints[font].measureText(content);
    }

    private float drawTextLine(Canvas canvas, int font, String content, float x, float y) {
        // Subtracting half the text width makes x the centre of the line.
        return drawLine(canvas, font, content, x - getTextWidth(font, content) / 2.0f, y);
    }

    public ResultTextFrame(Context context, String line1, String pronx, String heads, String alt, String rtype, Drawable drawable, int bgColor, int lineColor) {
        super(drawable);
        initResources(context);
        setBackgroundColor(bgColor);

        this.line1 = line1;
        this.pronx = pronx;
        this.heads = heads;
        this.rtype = rtype;
        this.alt = alt;
        this.fillColor = lineColor;

        // Both paddings are 5 dp: the total height starts at 10 dp, and 10 dp is added to the
        // width at the end.
        final float baseXPadding = dp1Factor * 5;
        final float baseHeight = baseXPadding * 2;
        float requireWidth = 0;
        float requireHeight = baseHeight;

        requireWidth = Math.max(requireWidth, getTextWidth(BaseFont, line1));
        requireHeight += getLineHeight(BaseFont, line1);     // line 1

        requireWidth = Math.max(requireWidth, getTextWidth(KanaFont, pronx));
        requireHeight += getLineHeight(KanaFont, pronx);     // line 2

        if (alt == null) {
            requireWidth = Math.max(requireWidth, getTextWidth(GlossFont, heads));
            requireHeight += getLineHeight(GlossFont, heads);     // line 3
        } else {
            // Side by side the three widths add up, while the row's height is the tallest of the
            // three parts.
            float widthContent = getTextWidth(GlossFont, heads) + getTextWidth(OrFont, orText) + getTextWidth(GlossFont, alt);
            float heightContent = Math.max(getLineHeight(GlossFont, heads),
                    Math.max(getLineHeight(OrFont, orText), getLineHeight(GlossFont, alt))
            );
            requireWidth = Math.max(requireWidth, widthContent);
            requireHeight += heightContent;
        }

        requireWidth = Math.max(requireWidth, getTextWidth(SmallFont, rtype));
        requireHeight += getLineHeight(SmallFont, rtype);     // line 4

        requireWidth += baseXPadding * 2;

        this.requireWidth = (int) requireWidth;
        this.requireHeight = (int)requireHeight;
    }

    @Override
        public int measureHeight (int rowWidth){
            return requireHeight;
        }

        @Override
        public void drawContent (Canvas canvas){
            super.drawContent(canvas);
            // content
            float cx = getLeft();
            int wrap = getHeight() - requireHeight;
            float cy = getTop() + (wrap / 2);

            float yLine = cy + dp1Factor * 5;
            yLine += drawTextLine(canvas, BaseFont, line1, cx + getWidth() / 2, yLine);

            yLine += drawTextLine(canvas, KanaFont, pronx, cx + getWidth() / 2, yLine);

            // gloss
            if (alt == null) {
                yLine += drawTextLine(canvas, GlossFont, heads, cx + getWidth() / 2, yLine);
            } else {
                // heads、「或」、alt 并排居中绘制
                float wHeads = getTextWidth(GlossFont, heads);
                float wOrText = getTextWidth(OrFont, orText);
                float wAlt = getTextWidth(GlossFont, alt);

                // The main-text row is shifted down by 0.5 sp, and the "or" word a further 1.2 sp
                // down and 0.4 sp left relative to it.
                float yGloss = yLine + sp1Factor * 0.5f;
                float xLine = cx + getWidth() / 2;
                xLine -= (wHeads + wOrText + wAlt) / 2;
                float lineHeight = 0;
                lineHeight = Math.max(lineHeight, drawLine(canvas, GlossFont, heads, xLine, yGloss));
                xLine += wHeads;
                lineHeight = Math.max(lineHeight, drawLine(canvas, OrFont, orText, xLine + sp1Factor * -0.4f, yGloss + sp1Factor * 1.2f));
                lineHeight = Math.max(lineHeight, drawLine(canvas, GlossFont, alt, xLine + wOrText, yGloss));
                // The row advances by its tallest part, matching the constructor's measurement.
                yLine += lineHeight;
            }

            yLine += drawTextLine(canvas, SmallFont, rtype, cx + getWidth() / 2, yLine);

        }

        @Override
        public int measureWidth () {
            return requireWidth;
        }

        @Override
        public int getBackgroundColor () {
            return fillColor;
        }

        @Override
        public int getBorderColor () {
            return fillColor;
        }
    }
