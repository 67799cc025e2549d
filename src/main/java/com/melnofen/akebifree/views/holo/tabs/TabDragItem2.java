/*
 * Models a rectangular drop target at a tab position in AnimatedTabs. The owner places it with
 * setStart, setCenter and setExtra, and the four edge methods work out the rectangle from those
 * values on each call. Accepting, dropping and the enabled state are all passed to the tabs'
 * dropHandler with this item's index, so setIndex must be called whenever tab positions shift.
 */
package com.melnofen.akebifree.views.holo.tabs;

import app.util.ViewUtils;
import com.melnofen.akebifree.views.drag.Draggable;
import com.melnofen.akebifree.views.drag.RectDropHole;

// Drop hole between tabs: horizontally it spans the margin around the center,
// vertically it runs from start to start + extra.
class TabDragItem2 extends RectDropHole {

    public TabDragItem2(AnimatedTabs tabs, int index) {
        this.tabs = tabs;
        this.index = index;
        // The margin is 8dp in pixels and is applied on both sides of center, so the hole is 16dp
        // wide.
        this.margin = ViewUtils.dpToPxFloat(8, tabs.getContext());
    }

    double start;
    double center;
    double extra;
    double margin;

    @Override public double centerX() { return center; }
    /**
     * The anchor sits on the bottom edge, so it matches bottom.
     */
    @Override public double centerY() { return start + extra; }

    @Override
    protected int bottom() {
        return (int) (start + extra);
    }

    @Override
    protected int left() {
        // The int cast truncates, e.g. center 100.7 with margin 12.0 gives left 88 and right 112.
        return (int) (center - margin);
    }

    @Override
    protected int right() {
        return (int) (center + margin);
    }

    @Override
    protected int top() {
        return (int) start;
    }

    @Override
    protected boolean isUnreachable() {
        return false;
    }

    public void setExtra(double extra) {
        this.extra = extra;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCenter(double center) {
        this.center = center;
    }

    public void setStart(double start) {
        this.start = start;
    }

    @Override public boolean accepts(Draggable drag) { return tabs.dropHandler.canDropOn(drag, index); }
    @Override public void onDropped(Draggable drag) { tabs.dropHandler.onDrop(drag, index); }

    int index;
    AnimatedTabs tabs;

    @Override
    public boolean isEnabled() {
        // Enabled state asks whether dragging from this index is allowed, not whether a drop here
        // is allowed.
        return tabs.dropHandler.canDragFrom(index);
    }
}
