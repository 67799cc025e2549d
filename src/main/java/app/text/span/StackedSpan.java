/*
 * Draws a column of text pieces in place of the span's characters. Each piece is scaled from the
 * paint's text size and centred horizontally, with optional insets, a rounded background and an
 * outline. getSize measures the stack, caches the result by text size and font metrics, and
 * stretches the line's metrics so the column fits. draw uses the width, height and offsets that
 * measure stored, so getSize must have run first with the same paint. appendStacked writes only
 * the bottom text into the builder; the top text lives only inside the span.
 */
package app.text.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

/**
 * A span for stacking small text on top of a bigger primary text.
 */
public class StackedSpan extends ReplacementSpan {

    /**
     * One anti-aliased Paint per thread for backgrounds, so draw never allocates and never alters
     * the caller's paint for them.
     */
    private static final ThreadLocal<Paint> sharedPaint = new ThreadLocal<Paint>() {
        @Override
        protected Paint initialValue() {
            Paint p = new Paint();
            p.setAntiAlias(true);

            return p;
        }
    };
    /**
     * Ordered top to bottom; the last piece sits on the line's baseline under the baseline
     * alignments.
     */
    private final Segment[] pieces;
    private int backgroundColor;
    private int textColor;
    /**
     * The four insets are fractions of the text size, not pixels; 0.5 at a 20px size is 10px.
     */
    private float startInset;
    private float endInset;
    private float topInset;
    private float bottomInset;
    private RectF backgroundRect = new RectF();
    private float cornerScale;
    private Alignment alignment;
    private boolean outlined, trimBlank;
    private float cachedTextSize;
    private Paint.FontMetrics baseMetrics = new Paint.FontMetrics();
    private boolean measured = false;

    private Paint.FontMetrics layoutMetrics = new Paint.FontMetrics();
    /**
     * Results of measure that draw reads back: stack height, width with and without insets, the
     * vertical shift from trimmed blanks, and the stack's top relative to the baseline.
     */
    private float layoutHeight = 0, totalWidth = 0, textWidth = 0, trimOffset = 0, layoutTop = 0;
    private Paint.FontMetrics cachedMetrics = new Paint.FontMetrics();

    private StackedSpan(Segment[] segments) {
        this.pieces = segments;
        this.backgroundColor = 0;
        this.textColor = 0;
        this.cornerScale = 1.0f;
        this.alignment = Alignment.Center;
    }

    public static StackedSpan appendStacked(SpannableStringBuilder builder, String top, String bottom) {
        return appendStacked(builder, true, top, bottom, 0.5f);
    }

    public static StackedSpan appendStacked(SpannableStringBuilder builder, boolean scaleBottom, String top, String bottom, float topScale) {
        StackedSpan span = create(scaleBottom, top, bottom, topScale);
        // Only the bottom text goes into the builder; after appending "5" to "ab", end is 3 and
        // the span covers index 2 to 3.
        builder.append(bottom);
        int end = builder.length();
        builder.setSpan(span, end - bottom.length(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return span;
    }

    private static StackedSpan create(boolean scaleBottom, String top, String bottom, float topScale) {
        // The top piece is scaled by topScale; the bottom piece keeps the full text size.
        StackedSpan span = new StackedSpan(new Segment[] { new Segment(top, topScale), new Segment(bottom) });
        span.setTrimBlank(true);

        Alignment alignment;

        // Stacking over scaled bottom text aligns the last line with the surrounding baseline.
        // Otherwise the stack gets padding for a badge-like look and is placed by the rule in
        // measure.
        if (scaleBottom) {
            alignment = Alignment.LastLineBaseline;
        } else {
            span.setStartInset(0.5f);
            span.setEndInset(0.5f);
            span.setTopInset(0.25f);
            span.setBottomInset(0.15f);
            alignment = Alignment.OnlyLastLineBaseline;
        }

        span.setAlignment(alignment);

        return span;
    }

    private void measure(Paint paint) {
        // Insets scale with the current text size, so the measurement has to be redone whenever
        // the size changes.
        final float topAreaHeight = topInset * paint.getTextSize();
        final float bottomAreaHeight = bottomInset * paint.getTextSize();
        final float startAreaWidth = startInset * paint.getTextSize();
        final float endAreaWidth = endInset * paint.getTextSize();

        paint.getFontMetrics(baseMetrics);

        // Each piece takes textHeight times its scale, plus scaled leading above every piece but
        // the first. With ascent -16, descent 4 and leading 0, a 0.5 top and a 1.0 bottom stack to
        // 10 + 20 = 30.
        float textHeight = baseMetrics.descent - baseMetrics.ascent;
        float maxWidth = 0;
        float stackedHeight = 0;

        for (int i = 0; i < this.pieces.length; i++) {
            Segment segment = this.pieces[i];
            float width = paint.measureText(segment.text) * segment.scale;

            if (i != 0) {
                stackedHeight += baseMetrics.leading * segment.scale;
            }

            stackedHeight += textHeight * segment.scale;

            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        // An empty stack still takes one line's height.
        if (this.pieces.length == 0) {
            stackedHeight = textHeight;
        }

        // Height of the text lines alone, without the top and bottom insets
        float contentHeight = stackedHeight;
        stackedHeight += topAreaHeight + bottomAreaHeight;

        float bottom;
        // Scale of the last piece, which the baseline alignments use to place its descent.
        float imageScale = this.pieces.length == 0 ? 1 : this.pieces[pieces.length - 1].scale;

        switch (alignment) {
            case Center: {
                // Centres the stack against the font's top; with top -18 and height 30, the stack
                // spans -24 to 6.
                bottom = (baseMetrics.top - stackedHeight) / 2;
                break;
            }
            case LastLineBaseline: {
                // Puts the last line's baseline on the real baseline. With descent 4 and height
                // 30, bottom is -26, so the stack spans -26 to 4.
                bottom = imageScale * baseMetrics.descent - stackedHeight;
                break;
            }
            case OnlyLastLineBaseline: {
                // Half of the content height above the last line is moved below the baseline, and
                // bottomAreaHeight is added back. Subtracting -placementHeight/2 adds half of it.
                // With insets 5 and 3 and content 30 (height 38), placement is 10 and bottom = -38
                // + 3 + 5 + 4 = -26.
                float placementHeight = contentHeight;
                float reductionAmount = this.pieces.length <= 1 ? 0f : baseMetrics.leading;
                reductionAmount += textHeight;
                reductionAmount *= imageScale;
                placementHeight -= reductionAmount;
                bottom = -stackedHeight
                        + bottomAreaHeight
                        - (-placementHeight) / 2
                        + baseMetrics.descent * imageScale;
                break;
            }
            default:
                bottom = 0;
                break;
        }

        float trimAmount = 0;

        // Sums the height that blank pieces would take, using the same leading rule as the
        // stacking loop.
        if (trimBlank) {
            for (int i = 0; i < pieces.length; i++) {
                Segment s = pieces[i];
                if ((s.text == null || s.text.length() == 0)) {
                    if (i != 0) {
                        trimAmount += baseMetrics.leading * s.scale;
                    }

                    trimAmount += textHeight * s.scale;
                }
            }
        }

        float verticalOffset = 0;

        // Under LastLineBaseline the blank height is removed from the layout and its top moves
        // down. Other alignments keep the full height and lift the drawn text by half the blank
        // height.
        if (alignment == Alignment.LastLineBaseline) {
            bottom += trimAmount;
            stackedHeight -= trimAmount;
        } else {
            verticalOffset = -trimAmount / 2;
        }

        textWidth = maxWidth;
        totalWidth = maxWidth + startAreaWidth + endAreaWidth;
        layoutHeight = stackedHeight;
        trimOffset = verticalOffset;
        layoutTop = bottom;

        // Float metrics truncated toward zero; getSize hands them to the line layout.
        layoutMetrics.ascent = (int) bottom;
        layoutMetrics.descent = (int) (bottom + stackedHeight);
        layoutMetrics.bottom = layoutMetrics.descent;
        layoutMetrics.top = layoutMetrics.ascent;
        layoutMetrics.leading = baseMetrics.leading;
    }

    /**
     * Returns the live Segment, so changing its text or scale after measurement is not seen until
     * something invalidates the cache.
     */
    public Segment getPiece(int l) {
        return pieces[l];
    }

    public void setBottomInset(float bottomInset) {
        this.bottomInset = bottomInset;
        measured = false;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    public void setStartInset(float startInset) {
        this.startInset = startInset;
        this.measured = false;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Each setter that changes geometry clears measured, so the next getSize measures again.
     */
    public void setTrimBlank(boolean trimBlank) {
        this.trimBlank = trimBlank;
        measured = false;
    }

    public void setEndInset(float endInset) {
        this.endInset = endInset;
        measured = false;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTopInset(float topInset) {
        this.topInset = topInset;
        measured = false;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {
        // Inset sizes are recomputed from the current paint, while the stack height and width come
        // from the last measure.
        final float bottomAreaOnRealHeight = bottomInset * paint.getTextSize();
        final float startAreaOnRealWidth = startInset * paint.getTextSize();
        final float endAreaOnRealWidth = endInset * paint.getTextSize();

        paint.getFontMetrics(baseMetrics);

        float textSize = paint.getTextSize();
        int color = paint.getColor();

        if (backgroundColor != 0) {
            Paint backgroundPaint = sharedPaint.get();
            // With cornerScale 1 the corner radius is half the height, which gives pill-shaped
            // ends.
            float cornerSize = cornerScale * layoutHeight / 2;
            backgroundRect.set(x, 0,
                    x + textWidth + startAreaOnRealWidth + endAreaOnRealWidth, layoutHeight);
            // layoutTop is relative to the baseline, so the rectangle is moved by y to reach
            // canvas coordinates.
            backgroundRect.offset(0, y + layoutTop);

            backgroundPaint.setColor(backgroundColor);

            if (this.outlined) {
                backgroundPaint.setStyle(Paint.Style.STROKE);
                float strokeWidth = (baseMetrics.bottom - baseMetrics.top) * 0.1f;
                backgroundPaint.setStrokeWidth(strokeWidth);
                // Pulls the rectangle in by half the stroke so the whole stroke stays inside the
                // measured box.
                backgroundRect.inset(strokeWidth / 2.0f, strokeWidth / 2.0f);
            } else {
                backgroundPaint.setStyle(Paint.Style.FILL);
            }

            canvas.drawRoundRect(backgroundRect, (int) cornerSize, (int) cornerSize, backgroundPaint);
        }

        if (textColor != 0) {
            paint.setColor(textColor);
        }

        int pieceCount = this.pieces.length;
        int topIndex = pieceCount - 1;

        // Skips trailing blank pieces, so the lowest drawn line does not subtract leading meant
        // for a line below it.
        if (trimBlank) {
            while (topIndex >= 0) {
                Segment s = pieces[topIndex];
                if (s.text != null && s.text.length() != 0) {
                    break;
                }
                topIndex--;
            }
        }

        // Starts at the bottom of the content area, above the bottom inset and shifted by any trim
        // offset.
        float absoluteY = y + layoutTop + layoutHeight - bottomAreaOnRealHeight + trimOffset;
        int oldAlpha = paint.getAlpha();

        // Lines are drawn bottom-up, starting from the last piece
        for (int i = topIndex; i >= 0; i--) {
            Segment l = pieces[i];

            // With trimBlank set, blank pieces are skipped and take no vertical space.
            if (!trimBlank || !(l.text == null || l.text.length() == 0)) {
                // The paint is resized per piece, so measureText gives this piece's real width for
                // centring within textWidth.
                paint.setTextSize(textSize * l.scale);
                float wordLen = paint.measureText(l.text);

                if (topIndex != i) {
                    absoluteY -= baseMetrics.leading * l.scale;
                }

                // Moving up by the scaled descent gives this piece's baseline. Adding the negative
                // ascent after drawing moves up to its top, ready for the next piece.
                absoluteY -= baseMetrics.descent * l.scale;
                paint.setAlpha(l.alpha);
                canvas.drawText(l.text, (textWidth - wordLen) / 2 + x + startAreaOnRealWidth, absoluteY, paint);
                absoluteY += baseMetrics.ascent * l.scale;
            }
        }

        // Restores alpha, color and size, because the caller keeps drawing with this paint.
        paint.setAlpha(oldAlpha);
        paint.setColor(color);
        paint.setTextSize(textSize);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        paint.getFontMetrics(baseMetrics);

        // Measurement is reused only while the text size and all five font metrics match the
        // cached copy.
        if (measured == false || cachedTextSize != paint.getTextSize()
                || cachedMetrics.top != baseMetrics.top
                || cachedMetrics.ascent != baseMetrics.ascent
                || cachedMetrics.descent != baseMetrics.descent
                || cachedMetrics.bottom != baseMetrics.bottom
                || cachedMetrics.leading != baseMetrics.leading) {
            cachedTextSize = paint.getTextSize();
            paint.getFontMetrics(cachedMetrics);

            measure(paint);
            measured = true;
        }

        // Writing the stack's extents into fm makes the line tall enough to hold the column.
        if (fm != null) {
            fm.top = (int) layoutMetrics.top;
            fm.ascent = (int) layoutMetrics.ascent;
            fm.descent = (int) layoutMetrics.descent;
            fm.bottom = (int) layoutMetrics.bottom;
            fm.leading = (int) layoutMetrics.leading;
        }

        return (int) totalWidth;
    }

    public enum Alignment {
        /**
         * OnlyLastLineBaseline places the stack by the rule in measure.
         */
        LastLineBaseline, Center, OnlyLastLineBaseline
    }

    public static class Segment {

        /**
         * Fully opaque by default; draw applies it to each piece.
         */
        public int alpha = 0xFF;
        public String text;
        /**
         * Multiplier of the paint's text size for this piece.
         */
        public float scale;

        public Segment(String text) {
            this.text = text;
            this.scale = 1.0f;
        }

        public Segment(String text, float scale) {
            this.text = text;
            this.scale = scale;
        }
    }
}
