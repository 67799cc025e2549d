/*
 * Holds one tab's title, colours, attached data and animation state; its owning AnimatedTabs sets
 * width and offsetX on each frame. selectionAnim and pressAnim run from 0 to 1 and drive the
 * colours in draw. Setters for drawn values invalidate the owner so the change appears.
 */
package com.melnofen.akebifree.views.holo.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.ui.TypefaceCache;
import app.ui.view.TextLocale;
import app.util.AppUtils;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;

public class Tab {
	String title = "a";
	boolean visible = true;
	double width = 0.0;
	double offsetX = 0.0;
	private final AnimatedTabs owner;
	/**
	 * Zero means the tab takes an even share of the leftover width.
	 */
	private double targetWidth = 0.0;
	boolean selected = false;
	double selectionAnim = 0.0;
	boolean pressed = false;
	private double pressAnim = 0.0;
	private Object data;
	private int colour = R.color.cyan_accent_colour;
	private int darkColour = R.color.cyan_accent_colour_dark;

	Tab(AnimatedTabs owner) {
		this.owner = owner;
	}

	/**
	 * darkColour becomes the drag card's shadow colour.
	 */
	public TabDragItem toDragItem() {
		return new TabDragItem(data, title, colour, darkColour, owner.getContext());
	}

	public void setTargetWidth(double width) {
		this.targetWidth = width;
		owner.invalidate();
	}

	public void setColour(int colour) {
		this.colour = colour;
		owner.invalidate();
	}

	public void draw(Context context, Canvas canvas, Rect bounds) {
		if (!visible)
			return;

		Paint paint = owner.tabPaint;
		paint.setColor(AppUtils.interpolateColor(0xFFFFFFFF, AppUtils.withAlpha(colour, 0.5f), pressAnim));
		// The 1 px inset on each side leaves a gap between adjacent tabs. bounds is altered in
		// place.
		bounds.left++;
		bounds.right--;
		canvas.drawRect(bounds, paint);

		paint.setTypeface(TypefaceCache.getRadicalTypeface(owner.getContext()));
		paint.setTextSize(bounds.height() / 2);
		paint.setColor(context.getResources().getColor(R.color.sub_text_colour));
		paint.getTextBounds(title, 0, title.length(), AnimatedTabs.textBounds);
		// Fades the title once the tab is barely wider than its text. Example: width 100 and text
		// 80 give 20*255/32 = 159. A tab 32 px wider than the text is fully opaque, and one
		// narrower than the text is invisible.
		paint.setAlpha(Math.max(0, Math.min(255, (((int)width) - AnimatedTabs.textBounds.width()) * 255 / 32)));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		TextLocale.setPaintLocale(paint);
		canvas.drawText(title, bounds.centerX(), bounds.centerY() + paint.getTextSize() / 3.0f, paint);

		paint.setColor(AppUtils.interpolateColor(colour, darkColour, selectionAnim));
		// The bottom 8 dp bar blends from colour to darkColour as selectionAnim grows.
		bounds.top = bounds.bottom - ViewUtils.dpToPx(8.0f, context);
		canvas.drawRect(bounds, paint);
	}

	/**
	 * No invalidate because data is never drawn.
	 */
	public void setData(Object data) {
		this.data = data;
	}

	public void setTitle(String title) {
		this.title = title;
		owner.invalidate();
	}

	public Object getData() {
		return data;
	}

	public void setDarkColour(int darkColour) {
		this.darkColour = darkColour;
		owner.invalidate();
	}

	/**
	 * Selection takes 0.25 s each way. A press rises in 1/16 s and fades in 0.25 s. Returns true
	 * until both values reach their end.
	 */
	public boolean animate(double frameSec) {
		selectionAnim += frameSec * 4.0 * (selected ? (+1) : (-1));
		selectionAnim = Math.max(0.0, Math.min(1.0, selectionAnim));
		if (pressed) {
			pressAnim += frameSec * 16.0;
		} else {
			pressAnim -= frameSec * 4.0;
		}
		pressAnim = Math.max(0.0, Math.min(1.0, pressAnim));
		if (selected && selectionAnim != 1.0) {
			return true;
		} else if (!selected && selectionAnim != 0.0) {
			return true;
		} else if (pressed && pressAnim != 1.0) {
			return true;
		} else if (!pressed && pressAnim != 0.0) {
			return true;
		}
		return false;
	}

	public double getTargetWidth() {
		return targetWidth;
	}

	public String getTitle() {
		return title;
	}
}
