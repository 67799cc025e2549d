/*
 * Drop hole shaped as an integer rectangle. A point inside scores distance 0. Otherwise it scores
 * the squared distance to the rectangle edge, or infinity when the subclass marks it unreachable.
 * When hovered it fills itself with a half-transparent accent colour.
 */
package com.melnofen.akebifree.views.drag;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.ui.ViewHelper;
import app.util.AppUtils;

import com.melnofen.akebifree.R;

public abstract class RectDropHole extends DropHole {
    protected abstract int left();
    protected abstract int right();
    protected abstract int top();
    protected abstract int bottom();
    protected abstract boolean isUnreachable();

    @Override
    public double centerX() {
        // The halving is integer division, done before the result widens to double. Left 3 and
        // right 8 give 11/2 = 5, not 5.5.
        return (left() + right()) / 2;
    }

    @Override
    public double centerY() {
        return (top() + bottom()) / 2;
    }

    public boolean contains(double x, double y) {
        // Left and top are inclusive, right and bottom exclusive, so two rectangles that share an
        // edge never both contain a point.
        return left() <= x && right() > x && top() <= y && bottom() > y;
    }

    @Override
    public double distanceSquared(double x, double y) {
        // A hole that contains the point always scores 0, so it beats any hole the point lies
        // outside of.
        if(contains(x, y))
            return 0;

        // Infinity makes the drag layer skip this hole, even when it is near.
        if(isUnreachable())
            return Double.POSITIVE_INFINITY;

        double dist = AppUtils.distanceToRect(x, y, top(), left(), right(), bottom());
        return Math.pow(dist, 2);
    }

    @Override
    public void draw(Canvas canvas, boolean hovered) {
        if(hovered && owner != null) {
            Paint p = ViewHelper.getFillPaint();
            // The highlight needs an owner, which is only set once attach has run.
            p.setColor(AppUtils.withAlpha(owner.getContext().getResources().getColor(R.color.cyan_accent_colour), 0.5f));
            canvas.drawRect(left(), top(), right(), bottom(), p);
        }
    }
}
