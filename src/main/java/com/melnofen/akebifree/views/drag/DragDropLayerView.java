/*
 * Runs drag and drop over its children. Once setDragging gets an item, every touch is intercepted,
 * and a DragLayer child is added on top. On each frame the layer moves the item to the touch point
 * and picks the nearest hole that is enabled and accepts the item. It then draws all holes and the
 * item. On touch up or cancel, the item goes to the hovered hole, or drop() is called on it, and
 * setDragging(null) removes the layer. Hole groups from addHoleGroup are kept across drags, and
 * their holes are re-attached each time a drag starts.
 */
package com.melnofen.akebifree.views.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.util.ViewUtils;

import com.melnofen.akebifree.views.AnimatingView;
import com.melnofen.akebifree.views.holo.penetrating.PenetrationHelper;

import java.util.ArrayList;

public class DragDropLayerView extends FrameLayout {
    DragLayer layer = null;
    /**
     * The contains check stops a group from being added twice, so its holes are never scanned
     * twice per frame.
     */
    ArrayList<HoleGroup> holeGroups = new ArrayList<>();

    Draggable dragging = null;
    float touchX, touchY;
    /**
     * Holds the hole that was closest in the last layer draw. It is reset to null whenever the
     * dragged item changes.
     */
    DropHole hoveredHole = null;

    public DragDropLayerView(Context context) {
        super(context);
        setWillNotDraw(true);
    }

    public DragDropLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(true);
    }

    /**
     * The layer is created on the first show and then reused for every later drag.
     */
    private void setLayerVisible(boolean visible) {
        if(visible) {
            if(layer == null)
                layer = new DragLayer(getContext());

            this.addView(layer);
        } else {
            removeView(layer);
        }
    }

    public void addHoleGroup(HoleGroup group) {
        if(!holeGroups.contains(group)) {
            holeGroups.add(group);
            // A repaint is only requested while a drag is in progress.
            if(dragging != null)
                invalidate();
        }
    }

    public Draggable getDragging() {
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While an item is dragged, every touch is taken from the children and sent to
        // onTouchEvent.
        return dragging != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The touch position is stored before the drag check, so the layer uses the latest finger
        // position on its next draw.
        touchX = ev.getX();
        touchY = ev.getY();

        if(dragging != null) {
            if(ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                // Without a hovered hole the item handles its own drop. Otherwise the hole
                // receives it.
                if(hoveredHole == null)
                    dragging.drop();
                else
                    hoveredHole.onDropped(dragging);

                setDragging(null);
            }
            // The layer redraws so the item follows the finger.
            layer.invalidate();
            return true;
        } else {
            return false;
        }
    }

    public void setDragging(Draggable dragging) {
        // The helper is notified before the field changes, so it runs while the previous item is
        // still set.
        PenetrationHelper.onDraggingChanged(this);

        this.dragging = dragging;
        // Clearing the hover means the next frame's nearest-hole search calls onHoleChanged for
        // the new item, even if the same hole is closest.
        hoveredHole = null;

        if(dragging != null) {
            for (int i = 0; i < holeGroups.size(); i++) {
                HoleGroup g = holeGroups.get(i);
                for (int j = 0; j < g.getHoleCount(); j++) {
                    // attach recomputes each hole's enabled flag from accepts() for the new item,
                    // so eligibility is decided again for every drag.
                    g.getHole(j).attach(DragDropLayerView.this);
                }
            }

            setLayerVisible(true);
        } else {
            setLayerVisible(false);
        }

        layer.invalidate();
    }

    private class DragLayer extends AnimatingView {
        public DragLayer(Context context) {
            super(context);
        }

        /**
         * Moves the item to the touch point plus the layer offset from ViewUtils, then scans all
         * holes for the smallest squared distance. The value -1 means nothing has been found yet,
         * so the first eligible hole always wins. Example: eligible holes at squared distances 25
         * and 9 give the 9 hole. Holes returning infinity, such as unreachable RectDropHoles, are
         * never picked.
         */
        private void initialize() {
            if (dragging != null) {
                float rectLeft = ViewUtils.getLeftOffset(this, null);
                float rectTop = ViewUtils.getTopOffset(this, null);

                float left = rectLeft + touchX;
                float top = rectTop + touchY;

                dragging.moveTo(left, top);
                DropHole closestHole = null;
                double closestDistance = -1;

                for (int i = 0; i < holeGroups.size(); i++) {
                    HoleGroup g = holeGroups.get(i);
                    int holeCount = g.getHoleCount();
                    for(int j = 0; j < holeCount; j++) {
                        DropHole hole = g.getHole(j);
                        if(!hole.isEnabled() || !hole.accepts(dragging))
                            continue;

                        double distance = hole.distanceSquared(left, top);
                        if(!Double.isInfinite(distance) && (distance < closestDistance || closestDistance < 0)) {
                            closestDistance = distance;
                            closestHole = hole;
                        }
                    }
                }

                // onHoleChanged fires only when the choice changes, including a change to null.
                if(hoveredHole != closestHole) {
                    hoveredHole = closestHole;
                    dragging.onHoleChanged(hoveredHole);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (dragging != null) {
                // advance reports whether the item is still animating. setAnimating keeps frames
                // coming until it returns false.
                boolean isAnimating = dragging.advance(getAndResetDeltaTime());
                setAnimating(isAnimating);

                float rectLeft = ViewUtils.getLeftOffset(this, null);
                float rectTop = ViewUtils.getTopOffset(this, null);

                canvas.save();
                // Translating by the negative offset puts the canvas in the same space as the
                // coordinates computed in initialize().
                canvas.translate(-rectLeft, -rectTop);

                // Position and hover are recomputed before drawing, so the highlighted hole
                // matches this frame.
                initialize();

                for (int i = 0; i < holeGroups.size(); i++) {
                    HoleGroup g = holeGroups.get(i);
                    for(int j = 0; j < g.getHoleCount(); j++) {
                        DropHole hole = g.getHole(j);
                        hole.draw(canvas, hole == hoveredHole);
                    }
                }

                dragging.draw(canvas);
                canvas.restore();
            }
        }
    }
}
