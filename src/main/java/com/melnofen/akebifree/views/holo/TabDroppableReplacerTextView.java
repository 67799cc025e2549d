/*
 * Text view that acts as a drop target for dragged tabs. When a TabDragItem with a
 * single-character label is dropped on it, the view's text is replaced by that label. The view
 * exposes one drop hole while it is shown and none otherwise. getHole refreshes the cached left
 * and top offsets that the hole's edge methods read, so those edges are valid only after getHole
 * has been called.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.util.AttributeSet;

import app.util.ViewUtils;
import com.melnofen.akebifree.views.drag.Draggable;
import com.melnofen.akebifree.views.drag.DropHole;
import com.melnofen.akebifree.views.drag.HoleGroup;
import com.melnofen.akebifree.views.drag.RectDropHole;
import com.melnofen.akebifree.views.holo.tabs.TabDragItem;

/**
 * Uses RectDropHole, whose position is recomputed each time the hole is
 * requested.
 */
public class TabDroppableReplacerTextView extends ReplacerTextView implements HoleGroup
{
    /**
     * Anonymous hole bound to this view; accepts and onDropped apply the same single-character
     * test.
     */
    private RectDropHole dropListener = new RectDropHole() {

        @Override
        public void onDropped(Draggable item)
        {
            if (item instanceof TabDragItem)
            {
                TabDragItem tabDragItem = (TabDragItem) item;
                if (tabDragItem.isSingleCharacter()) {
                    // Multi-character tabs are ignored here, matching accepts.
                    TabDroppableReplacerTextView.this.setText(tabDragItem.getLabel());
                }
            }
        }

        @Override
        public boolean accepts(Draggable item)
        {

            if (item instanceof TabDragItem) {
                return ((TabDragItem)item).isSingleCharacter();
            }
            else {
                return false;
            }
        }

        @Override
        protected int left()
        {
            return TabDroppableReplacerTextView.this.left;
        }

        @Override
        protected int right()
        {
            // Right and bottom add the view's current size to the offsets cached by getHole.
            return TabDroppableReplacerTextView.this.left + TabDroppableReplacerTextView.this.getWidth();
        }

        @Override
        protected int top()
        {
            return TabDroppableReplacerTextView.this.top;
        }

        @Override
        protected int bottom()
        {
            return TabDroppableReplacerTextView.this.top + TabDroppableReplacerTextView.this.getHeight();
        }

        @Override
        protected boolean isUnreachable()
        {
            return true;
        }
    };

    public TabDroppableReplacerTextView(Context context)
    {
        super(context);
    }

    public TabDroppableReplacerTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public int getHoleCount()
    {
        // isShown requires this view and all its ancestors to be visible, so hiding a parent also
        // removes the hole.
        return isShown() ? 1 : 0;
    }

    /**
     * Written by getHole from ViewUtils and read by the hole's edge methods.
     */
    int left, top;

    @Override
    public DropHole getHole(int holeIndex)
    {
        // Offsets are recomputed on every request so the hole follows the view if it has moved;
        // holeIndex is ignored because there is at most one hole.
        left = ViewUtils.getLeftOffset(this, null);
        top = ViewUtils.getTopOffset(this, null);
        return dropListener;
    }
}
