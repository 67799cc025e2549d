/*
 * Models one radical cell that slides, grows or shrinks and lights up over time. Layout sets a
 * target with setTarget, then each frame update finds whether the pointer is over the tile and
 * steps the highlight, position and scale, reporting whether any of them is still changing. draw
 * paints the highlight fill and then the glyph, which is rendered once into an alpha-only bitmap
 * and tinted with the view's text colour. The glyph fades with scale and also when later active
 * tiles in the same column come close, so setColumn must be called before draw. The static bounds
 * rectangles are shared by every tile.
 */
package com.melnofen.akebifree.views.radicals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.handwriting.ServiceProvider;
import app.ui.ViewHelper;
import app.dict.loader.DictionarySession;
import app.util.AppUtils;
import app.util.ViewUtils;

class RadicalTile {
    
    private final RadicalsView view;
    private RadicalColumn column;
    
    private double currentX;
    private double currentY;
    private double targetX;
    private double targetY;
    private int width;
    private int height;
    
    /**
     * Recomputed on every draw from the distances to later tiles, so its starting value is only
     * used before the first draw.
     */
    private float glow = 1;
    /**
     * 0 = hidden, 1 = fully visible
     */
    private float scale = 1;
    /**
     * This tile's position in column.items; draw only compares against tiles after it.
     */
    private int columnIndex;
    private String text;
    private int index;
    private boolean enabled = true;
    private Bitmap bitmap = null;

    private boolean locked = false;

    /**
     * 0 = hidden, 1 = fully highlighted
     */
    private float highlight = 0;
    
    // avoid allocations
    private static Rect bounds = new Rect();
    private static Rect textBounds = new Rect();

    RadicalTile(final RadicalsView view) {
        this.view = view;
    }
    
    public double getBottom() {
        return currentY + height;
    }

    /**
     * Measures between current top-left corners, not centres or targets.
     */
    public double distanceSquared(final RadicalTile other) {
        final double dx = other.currentX - currentX;
        final double dy = other.currentY - currentY;
        return dx*dx + dy*dy;
    }

    /**
     * The per-axis checks return the cap without a square root when either gap alone is too large;
     * for example dx = 200 with a cap of 144 returns 144 at once.
     */
    public double distanceCapped(final RadicalTile other, final double maxDistance) {
        if (Math.abs(other.currentX - currentX) > maxDistance) {
            return maxDistance;
        }
        if (Math.abs(other.currentY - currentY) > maxDistance) {
            return maxDistance;
        }
        final double d = Math.sqrt(distanceSquared(other));
        if (d > maxDistance) {
            return maxDistance;
        } else {
            return d;
        }
    }
    
    public void setTarget(final double targetX, final double targetY, final int width, final int height, final boolean animate) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.width = width;
        this.height = height;

        // A tile whose currentX is still 0, as it is before its first placement, jumps straight to
        // its target instead of sliding in from the origin.
        if (!animate || currentX == 0) {
            currentX = this.targetX;
            currentY = this.targetY;
        }
    }

    public void setIndex(final int index) {
        this.index = index;
    }
    
    /**
     * A tile that is hovered but not locked stops at 75% highlight; a locked tile reaches 100%.
     */
    private static final float ANIM_MODE_HOVER = 0.75f;
    
    /**
     * Moves vertically first, halving the remaining gap on each call whatever timeDelta is, and
     * moves horizontally only once y is within 1 pixel; a 100-pixel gap takes 7 halvings before it
     * snaps.
     */
    private boolean stepPosition(final float timeDelta) {
        if (currentX != targetX || currentY != targetY) {
            if (Math.abs(targetY - currentY) >= 1) {
                currentY += (targetY - currentY) / 2;
                return true;
            } else {
                currentY = targetY;
                if (Math.abs(targetX - currentX) >= 1) {
                    currentX += (targetX - currentX) / 2;
                    return true;
                } else {
                    currentX = targetX;
                }
            }
        }
        return false;
    }
    
    /**
     * Grows at 16 per unit of timeDelta and shrinks at 4, so tiles appear four times faster than
     * they vanish; a zero timeDelta at full scale still returns true, because the clamp branch is
     * not reached.
     */
    private boolean stepScale(final float timeDelta) {
        if (timeDelta < 0) throw new RuntimeException();
        if (isActive()) {
            scale += 16 * timeDelta;
            if (scale > 1) {
                scale = 1;
                return false;
            }
        } else {
            scale -= 4 * timeDelta;
            if (scale < 0) {
                scale = 0;
                return false;
            }
        }
        return true;
    }
    
    /**
     * If a tile is unlocked while hovered with highlight at 1, the next step clamps it down to
     * 0.75 at once.
     */
    private boolean stepHighlight(final float timeDelta) {
        if (locked || hovered) {
            highlight += 16 * timeDelta;
            float limit = 1;
            if (!locked && hovered) {
                limit = ANIM_MODE_HOVER;
            }
            if (highlight > limit) {
                highlight = limit;
                return false;
            }
        } else {
            highlight -= 4 * timeDelta;
            if (highlight < 0) {
                highlight = 0;
                return false;
            }
        }
        return true;
    }
    
    private void updateBounds() {
        bounds.set((int) currentX, (int) currentY, (int) currentX + width, (int) currentY + height);
    }
    
    /**
     * Reset on every update; set only for an active tile while the view reports a touch inside the
     * tile's current bounds.
     */
    private boolean hovered;
    
    public boolean update(final float timeDelta, final int mouseX, final int mouseY) {
        hovered = false;

        if (isActive() && view.touching) {
            if (contains(mouseX, mouseY)) {
                hovered = true;
            }
        }

        boolean active = false;
        // Each step is called on its own line, so all three run on every update even when an
        // earlier one reports activity.
        if (stepHighlight(timeDelta)) {
            active = true;
        }
        if (stepPosition(timeDelta)) {
            active = true;
        }
        if (stepScale(timeDelta)) {
            active = true;
        }
        return active;
    }
    
    public int getIndex() {
        return index;
    }
    
    public void showNicknames(final Context context) {
        final DictionarySession dictionary = ServiceProvider.provider.getSession(context);
        // Without a dictionary session no dialog is shown, and nothing signals this to the caller.
        if (dictionary == null) return;
        RadicalNicknamesDialog.showDialog(context, dictionary, index);
    }
    
    /**
     * Edges are inclusive, and the test uses the current position, so a sliding tile is hit where
     * it is drawn.
     */
    public boolean contains(final double x, final double y) {
        return currentX <= x && x <= currentX + width && currentY <= y && y <= currentY + height;
    }
    
    public void drawSelection(final Canvas canvas) {
        if (hovered) {
            updateBounds();
            // The selection alpha is highlight times scale, so it fades out along with a shrinking
            // tile.
            ViewHelper.drawHighlight(view.getContext(), canvas, AppUtils.withAlpha(view.accentColor, highlight * scale), bounds, true);
        }
    }
    
    public void draw(final Canvas canvas) {
        final int x = (int) currentX;
        final int y = (int) currentY;
        
        updateBounds();

        if (highlight > 0) {
            final Paint fill = ViewHelper.getFillPaint();
            fill.setColor(view.accentColor);
            // Fill alpha follows highlight; a hovered tile at 0.75 gets 191.
            fill.setAlpha((int) (highlight * 255));
            canvas.drawRect(bounds, fill);
        }
        
        // The glyph bitmap is rebuilt only when the cell size changes, with the old one recycled;
        // a zero-sized cell leaves it null, so no glyph is drawn.
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
                final Canvas buffer = new Canvas(bitmap);
                final Paint textPaint = view.getRadicalTextPaint();
                textPaint.setTextSize(width / 2 * RadicalsView.glyphScale(text));
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
                RadicalsView.fitGlyphBounds(textPaint.getTextSize(), text, textBounds);
                // Offsets by the text-bounds centre so the glyph is centred in the cell; for
                // example width 144 and bounds centre x 30 give cx = 42.
                final int cx = width / 2 - textBounds.centerX();
                final int cy = height / 2 - textBounds.centerY();
                buffer.drawText(text, cx, cy, textPaint);
            }
        }

        if (scale > 0) {
            glow = 1;
            // Glow is the product of capped-distance ratios to later active tiles; one later tile
            // 72 pixels away within a 144 range halves it, and an overlapping one drops it to 0.
            final int range = ViewUtils.dpToPx(48, view.getContext());
            for (int i = columnIndex + 1; i < column.items.size(); i ++) {
                final RadicalTile tile = column.items.get(i);
                if (tile.isActive()) {
                    // capped distance to the later tile
                    final double dd = distanceCapped(tile, range);
                    // fade out when later tiles are close by
                    glow *= dd / range;
                }
            }
            if (bitmap != null) {
                // The bitmap holds only alpha, so the paint colour gives the glyph the view's text
                // colour, and the paint alpha scales it by glow and scale.
                final Paint text = ViewHelper.getPlainPaint();
                text.setColor(view.textColor);
                text.setAlpha((int)(255 * glow * scale));
                canvas.drawBitmap(bitmap, x, y, text);
            }
        }
    }

    public void setColumn(final RadicalColumn column, final int columnIndex) {
        this.column = column;
        this.columnIndex = columnIndex;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public double getCurrentX() {
        return currentX;
    }

    public double getRight() {
        return currentX + width;
    }

    public String getText() {
        return text;
    }

    public double getCurrentY() {
        return currentY;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * A locked tile stays active even when disabled, so it keeps its place in layout and stays
     * visible.
     */
    public boolean isActive() {
        return enabled || locked;
    }

    public void toggleLocked() {
        this.locked = !locked;
    }
}
