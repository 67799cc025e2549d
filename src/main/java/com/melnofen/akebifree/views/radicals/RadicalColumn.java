/*
 * Lays out, animates and draws one labelled group of radical tiles as a grid of square cells that
 * fills the column height top to bottom, then moves one cell to the right. setHeight stores the
 * height and re-runs layout, which gives each active tile a target cell; measureWidth predicts how
 * wide that grid will be. update advances every tile and reports whether any is still changing, so
 * the caller knows whether to keep redrawing. draw paints the label, rotated into a bitmap built
 * on the first draw and reused after that, and then each tile. height starts at -1, so layout and
 * measureWidth only give useful results after setHeight.
 */
package com.melnofen.akebifree.views.radicals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.ui.ViewHelper;
import app.util.ViewUtils;

import java.util.ArrayList;

class RadicalColumn {
    public ArrayList<RadicalTile> items = new ArrayList<RadicalTile>();
    public String label;
    private final RadicalsView view;
    private Bitmap cache = null;
    public int padding = 0;
    public int height = -1;

    RadicalColumn(final RadicalsView view) {
        this.view = view;
    }

    /**
     * Uses current, possibly mid-animation positions rather than targets, and returns 0 when no
     * tile is active.
     */
    public double getContentWidth() {
        double width = 0;
        for (int i = 0; i < items.size(); i ++) {
            if (items.get(i).isActive()) {
                width = Math.max(width, items.get(i).getRight());
            }
        }
        return width;
    }

    /**
     * Re-lays out without animation, and only when the height really changes.
     */
    public void setHeight(final int value) {
        if (value != height) {
            height = value;
            layout(false);
        }
    }
    
    public void draw(final Canvas canvas) {
        final int columnWidth = ViewUtils.dpToPx(18, view.getContext());

        if (cache == null) {
            final Paint text = ViewHelper.getLightTextPaint(view.getContext());
            text.setAlpha(255);
            text.setTextSize(ViewUtils.dpToPx(18, view.getContext()));
            text.setTextAlign(Paint.Align.RIGHT);
            final float textWidth = text.measureText(label);
            
            // The label is drawn rotated by -90 degrees, so the bitmap is a 24dp strip as tall as
            // the text width plus padding at both ends; right alignment at the rotated origin
            // makes the text run from y = padding down to y = padding + textWidth.
            cache = Bitmap.createBitmap(ViewUtils.dpToPx(24, view.getContext()),
                    (int)(textWidth + padding * 2),
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas2 = new Canvas(cache);
            canvas2.translate(columnWidth, padding);
            canvas2.rotate(-90);
            canvas2.drawText(label, 0, 0, text);
        }
        
        canvas.drawBitmap(cache, 0, 0, null);
        for (int i = 0; i < items.size(); i ++) {
            items.get(i).draw(canvas);
        }
    }

    public void layout(final boolean animate) {
        final int itemDim = ViewUtils.dpToPx(48, view.getContext());
        // Rounds the height down to whole cells and centres the grid; for example height 500 with
        // 144-pixel cells gives gridheight 432 and padding 34.
        final int gridheight = (height / itemDim) * itemDim;
        padding = (height - gridheight) / 2;
        // Starts half a cell (24dp) in, which is the width of the label strip.
        int x = itemDim / 2;
        int y = padding;
        for (int i = 0; i < items.size(); i ++) {
            final RadicalTile item = items.get(i);
            if (!item.isActive()) {
                continue;
            }
            item.setTarget(
                    x, y,
                    itemDim, itemDim,
                    animate);
            y += itemDim;

            // Moves to the next column when another cell would not fit; with height 500, cells of
            // 144 and padding 34, y runs 34, 178, 322, then 466 > 356 wraps, giving 3 per column.
            if (y > height - itemDim) {
                x += itemDim;
                y = padding;
            }
        }
    }

    /**
     * Every tile is updated, with no early exit, so all animations advance even after one reports
     * activity.
     */
    public boolean update(final float timeDelta, final int mouseX, final int mouseY) {
        boolean active = false;
        for (int i = 0; i < items.size(); i ++) {
            final RadicalTile item = items.get(i);
            if (item.update(timeDelta, mouseX, mouseY)) {
                active = true;
            }
        }
        return active;
    }

    /**
     * Returns 0 when the height cannot hold one cell or no tile is active.
     */
    public int measureWidth() {
        final int columnHeight = ViewUtils.dpToPx(48, view.getContext());
        final int itemsPerColumn = height / columnHeight;
        if (itemsPerColumn == 0) {
            return 0;
        }

        int itemCount = 0;
        for (int i = 0; i < items.size(); i ++) {
            if (items.get(i).isActive()) {
                itemCount ++;
            }
        }
        if (itemCount == 0) {
            return 0;
        }
        // The decrement stops an exact multiple from adding an empty column: 6 items at 3 per
        // column give 5/3+1 = 2 columns, while 7 give 3; the extra half cell matches the 24dp
        // offset used in layout.
        itemCount--;
        final int totalColumnWidth = ((itemCount / itemsPerColumn) + 1) * columnHeight;
        return totalColumnWidth + (columnHeight / 2);
    }

    public void drawSelections(final Canvas canvas) {
        for (int i = 0; i < items.size(); i ++) {
            items.get(i).drawSelection(canvas);
        }
    }
}
