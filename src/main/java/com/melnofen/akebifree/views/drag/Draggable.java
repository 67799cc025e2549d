/*
 * Contract for an item the drag layer animates, draws, moves to the touch point and drops.
 */
package com.melnofen.akebifree.views.drag;

import android.graphics.Canvas;

public interface Draggable {
    boolean advance(float delta);
    void draw(Canvas canvas);
    void moveTo(double x, double y);
    void drop();
    void onHoleChanged(DropHole hole);
}
