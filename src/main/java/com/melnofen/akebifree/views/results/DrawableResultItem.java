/*
 * Draws a result item's background fill and, once the item is touched, a private mutable copy of
 * its highlight drawable whose state follows the touch. The first touch event makes the copy
 * through ensureStateDrawable, giving it the stored callback and the current bounds. After that,
 * releaseRunnable is non-null and drawContent starts painting the copy. A press moves the copy to
 * the pressed state 120 ms later through the callback, or at once without one, while release and
 * cancel drop that pending switch and return the copy to the idle state.
 */
package com.melnofen.akebifree.views.results;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;

public abstract class DrawableResultItem extends ResultItem {
    /**
     * Idle state for the highlight copy; pressedState adds state_pressed on top of it.
     */
    private static final int[] focusedEnabledState = {android.R.attr.state_window_focused, android.R.attr.state_enabled};
    private static final int[] pressedState = {android.R.attr.state_window_focused, android.R.attr.state_enabled, android.R.attr.state_pressed};

    private Drawable drawable;
    private Runnable releaseRunnable;
    private Drawable.Callback callback;
    /**
     * Shared by all instances; drawContent sets its colour before every use.
     */
    private static final Paint fillPaint = new Paint();
    private int backgroundColor;

    public DrawableResultItem(Drawable drawable) {
        this.drawable = drawable;
        releaseRunnable = null;
    }

    private void updateHotspot(float x, float y) {
        if (drawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setHotspot(x, y);
        }
    }

    /**
     * Returns false only when there is no drawable, so items without one ignore touches. A
     * non-null releaseRunnable marks that the copy already exists, which keeps each item to one
     * mutate() call however many touch events arrive.
     */
    private boolean ensureStateDrawable() {
        if (drawable == null) {
            return false;
        }

        if (releaseRunnable != null) {
            return true;
        }

        drawable = drawable.getConstantState().newDrawable().mutate();
        drawable.setState(focusedEnabledState);
        drawable.setCallback(callback);
        // The fresh copy has no bounds yet, so it takes the item's current frame; later moves
        // reach it through setBounds.
        drawable.setBounds(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight());

        releaseRunnable = new Runnable() {
            @Override
            public void run() {
                if (drawable != null) {
                    drawable.setState(pressedState);
                }
            }
        };

        return true;
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        if (drawable != null) {
            drawable.setBounds(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight());
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        fillPaint.setColor(backgroundColor);
        // Fills the whole item frame first so the drawable, when present, is painted on top of
        // this colour.
        canvas.drawRect(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight(), fillPaint);

        // 已创建按下效果用的Drawable
        if (drawable != null && releaseRunnable != null) {
            int count = canvas.save();
            // 限定Canvas区域，相对于View
            canvas.clipRect(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight());
            // 调自己的Drawable的draw方法
            drawable.draw(canvas);
            canvas.restoreToCount(count);
        }
    }

    @Override
    public void setCallback(Drawable.Callback callback) {
        // Kept so that a drawable copy created later by ensureStateDrawable gets the same
        // callback.
        this.callback = callback;
        if (drawable != null) {
            drawable.setCallback(callback);
        }
    }

    @Override
    public void onPress(float x, float y) {
        if (ensureStateDrawable()) {
            updateHotspot(x, y);

            if (callback != null) {         // 如果设置了回调，延迟切换到按下状态
                // The pressed look appears only after 120 ms, so a touch released or cancelled
                // sooner removes this runnable before it runs.
                callback.scheduleDrawable(drawable, releaseRunnable, SystemClock.uptimeMillis() + 120L);
            } else {                        // 否则立刻执行
                releaseRunnable.run();
            }
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void onMove(float x, float y) {
        if (ensureStateDrawable()) {
            updateHotspot(x, y);
        }
    }

    @Override
    public void onRelease(float x, float y) {
        if (ensureStateDrawable()) {
            // Transition to the "pressed" state, then clear the pressed state.
            if (callback != null) {
                // Removes a pending delayed press so it cannot fire after the release has already
                // reset the state.
                callback.unscheduleDrawable(drawable, releaseRunnable);
            }
            // Setting pressed and then idle back to back lets a tap shorter than the 120 ms delay
            // still pass through the pressed state before clearing.
            drawable.setState(pressedState);
            drawable.setState(focusedEnabledState);
            updateHotspot(x, y);
        }
    }

    @Override
    public void onCancel() {
        if (ensureStateDrawable()) {
            if (callback != null) {
                callback.unscheduleDrawable(drawable, releaseRunnable);
            }
            drawable.setState(focusedEnabledState);
        }
    }
}
