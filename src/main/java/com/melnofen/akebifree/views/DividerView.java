/*
 * Draws a solid line filling the view's bounds in one colour, with the colour and orientation read
 * from styled attributes or set by code. The orientation value picks which dimension onMeasure
 * resolves from its spec and which it takes only when specified. The factory builds a divider with
 * the dark white accent colour and orientation 1.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melnofen.akebifree.R;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;

public class DividerView extends View
{
	/**
	 * Orientation 0 and 1 select the two measuring modes; any other value is handled in onMeasure.
	 */
	private int orientation = 0;
	private int lineColour = 0;

	//Cached Paint and Rect for drawing
	Paint linePaint = new Paint();
	Rect lineRect = new Rect();
	
	public DividerView(Context context) { super(context); }
	public DividerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray dividerViewDef = context.obtainStyledAttributes(attrs, R.styleable.DividerView);
		// Index 0 of the DividerView styleable gives the colour, defaulting to 0, and index 1
		// gives the orientation, defaulting to 1.
		this.lineColour = dividerViewDef.getColor(0, 0);
		this.orientation = dividerViewDef.getInt(1, 1);
		// The TypedArray is recycled once both values have been read.
		dividerViewDef.recycle();
	}
	
	public static DividerView create(Context context)
	{
		DividerView out = new DividerView(context);
		out.setLineColour( context.getResources().getColor(R.color.white_accent_colour_dark) );
		// Orientation 1 resolves the height from its spec and takes the width only when specified.
		out.setOrientation( 1 );
		return out;
	}

	public int getLineColour() { return lineColour; }
	public int getOrientation() { return orientation; }

	protected void onDraw(Canvas canvas)
	{
		//Clear any shader left on the paint
		linePaint.setShader(null);
		// The whole view is filled, so the line's thickness is the measured size of the view.
		linePaint.setColor(this.lineColour);
		lineRect.set(0, 0, this.getWidth(), this.getHeight());
		canvas.drawRect(lineRect, linePaint);
		super.onDraw(canvas);
	}
	
	//Measures each dimension from its spec, depending on the orientation;
	//an unknown orientation leaves the measurement untouched
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int outWidth = 0, outHeight = 0;
		if(orientation == 0) {
			// Orientation 0 resolves the width from its spec; the height is taken only when the
			// spec gives one, passing 1 as the second argument.
			outWidth = ViewUtils.resolveSize(widthMeasureSpec, 1);
			outHeight = ViewUtils.getSizeIfSpecified(heightMeasureSpec, 1);
		} else if( orientation == 1 ) {
			// The roles are swapped: the height is resolved and the width comes from the spec only
			// when specified.
			outWidth = ViewUtils.getSizeIfSpecified(widthMeasureSpec, 1);
			outHeight = ViewUtils.resolveSize(heightMeasureSpec, 1);
		} else return;
		setMeasuredDimension(outWidth, outHeight);
	}

	/**
	 * Neither setter invalidates or requests layout, so any change shows only on the next draw or
	 * measure pass.
	 */
	public void setLineColour(int lineColour) { this.lineColour = lineColour; }

	public void setOrientation(int orientation) { this.orientation = orientation; }
}
