/*
 * A drag card standing for one tab; it carries the tab's data and label, and a listener is told
 * when it is dropped. moveTo records the pointer, draw paints the card there, and advance reports
 * that nothing animates.
 */
package com.melnofen.akebifree.views.holo.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.backup.CharClasses;
import app.ui.TypefaceCache;
import app.ui.ViewHelper;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.drag.Draggable;
import com.melnofen.akebifree.views.drag.DropHole;

public class TabDragItem implements Draggable  {
	private Object data;
	private String label;
	private double dragX;
	private double dragY;
	TabItemListener listener;
	private Context context;
	private int colour;
	private int shadowColour;

	TabDragItem(Object data, String label, int colour, int shadowColour, Context context) {
		this.data = data;
		this.label = label;
		this.colour = colour;
		this.shadowColour = shadowColour;
		this.context = context;
	}

	@Override
	public void drop() {
		if (listener != null) {
			listener.onItemChanged(this);
		}
	}

	@Override
	public void moveTo(double x, double y) {
		this.dragX = x;
		this.dragY = y;
	}

	@Override
	public void draw(Canvas canvas) {
		int x = (int)dragX;
		int y = (int)dragY;
		int size = ViewUtils.dpToPx(48.0f, context);
		int pad = ViewUtils.dpToPx(8.0f, context);
		// With size at 48 dp, the card spans from 2*size above the pointer down to the pointer
		// itself.
		y -= size;

		Paint paint = ViewHelper.getFillPaint();
		paint.setTypeface(TypefaceCache.getRadicalTypeface(context));
		paint.setTextSize(size);
		final int textMargin = pad;
		paint.getTextBounds(label, 0, label.length(), AnimatedTabs.textBounds);
		// Half-width is at least size, so the card is at least 96 dp wide. It gets wider when the
		// label plus 8 dp margins on each side needs more.
		int w = Math.max(textMargin * 2 + AnimatedTabs.textBounds.width(), size * 2) / 2;
		int left = x - w;
		int top = y - size;
		int right = x + w;
		int bottom = y + size;

		paint = ViewHelper.getPlainPaint();
		paint.setColor(0xFFFFFFFF);
		paint.setShadowLayer(pad, 0, 0, shadowColour);
		canvas.drawRect(left, top, right, bottom, paint);
		// Clears the shadow after the card so the paint's later uses draw without it.
		paint.setShadowLayer(0, 0, 0, 0x00000000);

		paint = ViewHelper.getFillPaint();
		paint.setColor(context.getResources().getColor(R.color.sub_text_colour));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		canvas.drawText(label, (left + right) / 2, (top + bottom) / 2 + paint.getTextSize() / 3.0f, paint);

		paint = ViewHelper.getPlainPaint();
		paint.setColor(colour);
		// Accent bar along the bottom 8 dp, like the tab's selection bar.
		top = bottom - ViewUtils.dpToPx(8.0f, context);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	@Override
	public boolean advance(float frameSec) {
		return false;
	}

	@Override
	public void onHoleChanged(DropHole hole) {}

	public void setListener(TabItemListener listener) {
		this.listener = listener;
	}

	public Object getData() {
		return data;
	}

	public String getLabel() {
		return label;
	}

	public boolean isSingleCharacter() {
		// True for one char that CharClasses.isKanji accepts, or for exactly one surrogate pair,
		// which is a single code point outside the Basic Multilingual Plane.
		return (label.length() == 1 && CharClasses.isKanji(label.charAt(0)))
				|| (label.length() == 2 && Character.isHighSurrogate(label.charAt(0)) && Character.isLowSurrogate(label.charAt(1)));
	}

	public void setDropTarget(TabMarker dropTarget) {
	}
}
