/*
 * Draws a filled circle with an optional ring and a centred label in place of one placeholder
 * character, and can append such a badge with a click handler to a text builder.
 * appendClickableBadge puts a single placeholder character at the end and covers it with both this
 * span and a click span. getSize reserves a square slot sized from the host font. draw enlarges
 * the paint's text size, paints, then restores the colour, style and size.
 */
package com.melnofen.akebifree.views.holo;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.View;

import app.text.span.NoUnderlineClickableSpan;

public class CircleBadgeSpan extends ReplacementSpan {
	/**
	 * Scratch objects shared by draw and getSize; each call overwrites them before reading.
	 */
	final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	final Rect bounds = new Rect();
	int strokeColor = 0xFF505050, fillColor = 0xFFF8F8F8, textColor = 0xFF505050;
	/**
	 * textScale multiplies the host text size to give the circle's font height. strokeWidthRatio
	 * sets ring width as a fraction of the radius, so radius 14 gives a stroke of 2.
	 */
	float textScale = 1.7f, strokeWidthRatio = 1.0f / 7.0f;
	String label = "?";

	public static CircleBadgeSpan appendClickableBadge (SpannableStringBuilder text, final Runnable onClick) {
		// The character is never shown because the replacement span covers it, so start = end - 1
		// spans exactly that one character.
		text.append('x');

		int end = text.length();
		int start = end - 1;

		CircleBadgeSpan result = new CircleBadgeSpan();

		// this span draws the badge in place of the placeholder character
		text.setSpan(result, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		// this span handles clicks
		text.setSpan(new NoUnderlineClickableSpan() {
			@Override
			public void onClick (View view) {
				onClick.run();
			}
		}, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		// Only the drawing span is returned; the click span stays attached to the text.
		return result;
	}

	@Override
	public void draw (Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		int oldColor = paint.getColor();
		Paint.Style oldStyle = paint.getStyle();
		float oldTextSize = paint.getTextSize();
		paint.setTextSize(oldTextSize * textScale);
		paint.getFontMetrics(fontMetrics);

		// y is the baseline and ascent is negative. With ascent -28 and descent 7 the height is
		// 35, so radius is 17.5 and centerY is y - 10.5, midway between the ascent and descent
		// lines.
		final float centerY = y + fontMetrics.ascent + (fontMetrics.descent - fontMetrics.ascent) / 2;
		final float radius = (fontMetrics.descent - fontMetrics.ascent) / 2;
		// Offsetting by the radius puts the circle's left edge at the span's start x.
		final float centerX = x + radius;

		// always draw a circle
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawCircle(centerX, centerY, radius, paint);

		// draw the ring unless its colour is zero
		if (strokeColor != 0x00000000) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(strokeColor);
			paint.setStrokeWidth(strokeWidthRatio * radius);
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
		
		// laying out text
		paint.setStyle(Paint.Style.FILL);
		paint.getTextBounds(label, 0, label.length(), bounds);
		paint.setColor(textColor);
		// drawText positions by baseline, so subtracting the glyph bounds' centre puts the label's
		// ink box on the circle centre.
		canvas.drawText(label, centerX - bounds.centerX(), centerY - bounds.centerY(), paint);

		// restore paint state
		paint.setColor(oldColor);
		paint.setTextSize(oldTextSize);
		paint.setStyle(oldStyle);
	}

	@Override
	public int getSize (Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// apply the text-size effect of the replacement span
		final float fontScale = textScale * (1.0f + strokeWidthRatio);

		// This paint is the unscaled host paint, so the metrics are those of the surrounding text.
		paint.getFontMetrics(fontMetrics);

		if (fm != null) {
			fm.ascent = (int) (fontMetrics.ascent * fontScale);
			fm.descent = (int) (fontMetrics.descent * fontScale);

			// top and bottom are only widened, never shrunk, so the line still fits taller
			// neighbouring text.
			if (fm.bottom < fm.descent) {
				fm.bottom = fm.descent;
			}

			if (fm.top > fm.ascent) {
				fm.top = fm.ascent;
			}
		}

		// Width equals the scaled line height, giving a square slot. With ascent -16 and descent 4
		// this is (int)(20 × 1.94) = 38.
		return (int) ((fontMetrics.descent - fontMetrics.ascent) * fontScale);
	}
}
