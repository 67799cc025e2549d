/*
 * Base for a drop target. By default it measures squared distance from its centre to a point. It
 * draws itself with a hover flag and is enabled on attach only if it accepts the current item.
 * Subclasses supply the centre, drawing, acceptance and drop handling.
 */
package com.melnofen.akebifree.views.drag;

import android.graphics.Canvas;

public abstract class DropHole {
    protected DragDropLayerView owner;
    protected boolean enabled = true;

    public abstract double centerX();

    public double distanceSquared(double x, double y) {
        double xDiff = x - centerX();
        double yDiff = y - centerY();
        return xDiff * xDiff + yDiff * yDiff;
    }

    public abstract void draw(Canvas canvas, boolean hovered);

    public void attach(DragDropLayerView owner) {
        this.owner = owner;
        // The enabled flag is set once per drag start. The layer still checks accepts() again on
        // every frame.
        this.enabled = accepts(owner.getDragging());
    }

    public abstract void onDropped(Draggable item);

    public abstract double centerY();

    public abstract boolean accepts(Draggable item);

    public boolean isEnabled() {
        return enabled;
    }
}
