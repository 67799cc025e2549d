/*
 * Gives a vertical layout a card background: a coloured shape, rounded or square, layered under
 * the theme's selectable-item highlight.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melnofen.akebifree.R;
import app.util.ViewUtils;
import app.util.compat.ViewOutline;

import com.melnofen.akebifree.R;

/**
 * A layout with a rounded card background and a touch highlight
 *
 */
public class MaterialCard extends LinearLayout {
	
	/**
	 * RoundRectShape takes eight radii, an x and a y value for each corner, here all 2 dp;
	 * rect=true gives square corners instead.
	 */
	public static Drawable createCardBackground(Context context, int color, boolean rect) {
		float radius = ViewUtils.dpToPxFloat(2f, context);
		float[] radii = new float[8];
		
		for(int i = 0; i < radii.length; i++) {
			radii[i] = radius;
		}
		
		ShapeDrawable shape = new ShapeDrawable(
				rect ? new RectShape() : new RoundRectShape(radii, null, null));
		shape.getPaint().setColor(color);
		
		return shape;
	}
	
	/**
	 * Applies the style to this card
	 */
	@SuppressWarnings("deprecation")
	private void applyCardStyle(AttributeSet attrs) {
		Context ctx = getContext();
		
		// The theme's highlight drawable becomes the top layer of the background.
		TypedArray array = ctx.getTheme().obtainStyledAttributes(new int[] { R.attr.selectableItemBackground });
		Drawable selectable = array.getDrawable(0);
		array.recycle();
		
		array = getContext().obtainStyledAttributes(attrs, R.styleable.MaterialCard);
		
		int color = 0;
		
		try {
			// Colour from the first MaterialCard attribute; if it is absent the fill stays 0,
			// which is fully transparent.
			color = array.getColor(0, color);
		} finally {
			array.recycle();
		}
		
		Drawable card = createCardBackground(ctx, color, false);
		// Later layers draw on top, so the highlight shows over the coloured card.
		Drawable layer = new LayerDrawable(new Drawable[] { card, selectable });
		
		setBackgroundDrawable(layer);
		ViewOutline.setClipToOutline(this, true);
	}
	
	public MaterialCard(Context ctx) {
		super(ctx);
		applyCardStyle(null);
	}
	
	public MaterialCard(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		applyCardStyle(attrs);
	}
}
