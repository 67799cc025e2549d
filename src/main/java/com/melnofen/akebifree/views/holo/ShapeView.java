/*
 * Custom view that fills its whole area with a solid shape in the icon colour, or draws a drawable
 * icon, chosen by an integer shape type read from XML attributes. init picks the drawable for the
 * type once, at construction. onLayout then stretches the drawable to the view's size. onDraw
 * switches on the same type: 0 draws a rectangle, 1 an ellipse, 2 to 7 the drawable, and any other
 * value draws nothing.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.R;

public class ShapeView extends View
{
    /**
     * Stays 0 (rectangle) when built with the single-argument constructor, since only the
     * attribute constructors read it.
     */
    private int shapeType;

    private Paint  paint;
    private RectF  bounds;
    private Drawable drawable;

    public ShapeView(Context context)
    {
        super(context);
        init();
    }

    public ShapeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Attributes are read before init because init chooses the drawable from shapeType.
        readAttributes(attrs);
        init();
    }

    public ShapeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        init();
    }

    private void init()
    {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.icon_colour));
        paint.setAntiAlias(true);
        bounds = new RectF();

        switch (shapeType) {
            case 2:
                drawable = getResources().getDrawable(R.drawable.search);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.list);
                break;
            case 4:
                drawable = getResources().getDrawable(R.drawable.kanjigrid);
                break;
            case 5:
                drawable = getResources().getDrawable(R.drawable.tutorial);
                break;
            case 6:
                drawable = getResources().getDrawable(R.drawable.feedback);
                break;
            case 7:
                drawable = getResources().getDrawable(R.drawable.survey);
                break;
        }
    }

    private void readAttributes(AttributeSet attrs)
    {
        TypedArray a;
        a = getContext().obtainStyledAttributes(attrs, R.styleable.ShapeView, 0, 0);
        // Reads the first ShapeView styleable attribute, defaulting to 0 when it is absent.
        shapeType = a.getInteger(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        switch (shapeType) {
            case 1: // Ellipse
                // The shared bounds object is refilled on each draw, so onDraw allocates nothing.
                bounds.set(0, 0, getWidth(), getHeight());
                canvas.drawOval(bounds, paint);
                break;
            case 0: // Rectangle
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // init loaded a drawable for each of types 2 to 7, so it is non-null here; its
                // size comes from onLayout.
                drawable.draw(canvas);
                break;
            default: // Draw nothing
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Rectangles and ellipses have no drawable
        if (drawable != null) {
            // Bounds are set on every layout pass so the icon always fills the view's current
            // size.
            drawable.setBounds(0, 0, getWidth(), getHeight());
        }
    }
}
