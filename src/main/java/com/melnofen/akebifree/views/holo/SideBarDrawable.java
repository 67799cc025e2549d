/*
 * A background that paints a solid strip, 4dp wide, down the left edge and a translucent fill over
 * the remaining area. When highlighted is set, the fill is AppUtils.blendArgb of white with that
 * translucent colour. Alpha and colour filter are applied to the single shared paint.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.util.AppUtils;
import app.util.ViewUtils;

public class SideBarDrawable extends Drawable {
	private int         inset;
	private Paint       paint       = new Paint();
	private boolean     highlighted;

	public SideBarDrawable (Context context, boolean highlighted) {
		super();
		this.inset = ViewUtils.dpToPx(4, context);
		this.highlighted = highlighted;
	}

	@Override
	public void draw (Canvas canvas) {
		final Rect bounds = getBounds();

		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(highlighted ? AppUtils.blendArgb(0xFFFFFFFF, 0x4033B5E5) : 0x4033B5E5);
		// The fill starts at the inset, so it does not overlap the strip drawn next.
		canvas.drawRect(bounds.left + inset, bounds.top, bounds.right, bounds.bottom, paint);
		paint.setColor(0xFF33B5E5);
		canvas.drawRect(bounds.left, bounds.top, bounds.left + inset, bounds.bottom, paint);
	}

	@Override
	public int getOpacity () {
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha (int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter (ColorFilter cf) {
		paint.setColorFilter(cf);
	}
}
