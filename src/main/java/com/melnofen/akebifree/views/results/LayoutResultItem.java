/*
 * Lays out a block of text with StaticLayout inside a padded area and draws it over the background
 * handled by DrawableResultItem. The layout is cached against the width it was built for, so
 * measureHeight and drawContent share one instance until the width changes. measureWidth reports
 * either the unwrapped text width plus padding or -1 to ask for the full row.
 */
package com.melnofen.akebifree.views.results;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * 使用StaticLayout排版文本的结果项
 */
public class LayoutResultItem extends DrawableResultItem {
    private final CharSequence text;
    /**
     * Total horizontal padding for both sides; the text is wrapped to the width minus this and
     * shifted right by half of it.
     */
    private final int horizontalPadding;
    private final int verticalPadding;
    private final Layout.Alignment alignment;
    private final float lineSpacingMultiplier;
    private final float lineSpacingExtra;
    private StaticLayout layout;
    private final TextPaint textPaint = new TextPaint();
    private int cachedWidth;
    private final int borderColor;
    private final int backgroundColor;
    private boolean fillWidth;

    public LayoutResultItem(CharSequence text, int textSize, int horizontalPadding, int verticalPadding, Drawable drawable, Layout.Alignment alignment, float lineSpacingMultiplier, float lineSpacingExtra, int borderColor, int backgroundColor) {
        super(drawable);

        this.text = text;
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
        this.alignment = alignment;
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        this.lineSpacingExtra = lineSpacingExtra;
        this.borderColor = borderColor;
        this.backgroundColor = backgroundColor;

        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
    }

    private StaticLayout layoutForWidth(int width) {
        // Rebuilds only when the width differs from the cached one; for width 300 and padding 48
        // the text wraps at 252, and a padding larger than the width gives a wrap width of 0.
        if (layout == null || cachedWidth != width) {
            cachedWidth = width;
            layout = new StaticLayout(text, textPaint, Math.max(0, width - horizontalPadding), alignment, lineSpacingMultiplier, lineSpacingExtra, false);
        }
        return layout;
    }

    @Override
    public int measureHeight(int rowWidth) {
        return layoutForWidth(rowWidth).getHeight() + verticalPadding;
    }

    public LayoutResultItem setFillWidth(boolean fillWidth) {
        this.fillWidth = fillWidth;
        return this;
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        StaticLayout layout = layoutForWidth(getWidth());
        canvas.save();
        // Half of each padding goes on the left and top, so paddings of 48 and 32 give an offset
        // of 24 and 16.
        canvas.translate(getLeft() + (horizontalPadding / 2), getTop() + (verticalPadding / 2));
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int measureWidth() {
        // getDesiredWidth measures the text without wrapping, so this is the width at which its
        // longest line fits with the padding added.
        return fillWidth ? -1 : (int) StaticLayout.getDesiredWidth(text, textPaint) + horizontalPadding;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int getBorderColor() {
        return borderColor;
    }
}
