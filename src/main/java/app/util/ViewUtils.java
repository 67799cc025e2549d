/*
 * Static helpers for Android views: converting dp and sp to pixels, picking sizes from measure
 * specs, finding a view's offset inside an ancestor, finding the Activity behind a context, hiding
 * the soft keyboard, and drawing text scaled to fit a box. The methods share no state. The int
 * converters round the results of the float converters, and hideKeyboardOnUiThread reaches
 * hideSoftInput through hideKeyboard.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {

    /**
     * Rounds by adding 0.5 before the int cast truncates: at density 1.5, 1.3dp gives 1.95, then
     * 2.45, then 2. For negative values the cast truncates toward zero.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) (dpToPxFloat(dp, context) + 0.5f);
    }

    /**
     * UNSPECIFIED gives desiredSize and EXACTLY gives the spec size. AT_MOST gives the smaller of
     * the two, so AT_MOST 300 with a desired 500 yields 300. Any other mode yields 0.
     */
    public static int resolveSize(int measureSpec, int desiredSize) {
        int size;
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) {
            size = desiredSize;
        } else if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) {
            size = MeasureSpec.getSize(measureSpec);
        } else if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
            if (MeasureSpec.getSize(measureSpec) < desiredSize) {
                size = MeasureSpec.getSize(measureSpec);
            } else {
                size = desiredSize;
            }
        } else {
            size = 0;
        }
        return size;
    }

    /**
     * Sums getLeft up the parent chain and stops at parent, so the result is view's x in parent's
     * coordinates; parent's own left is not added. If parent is not an ancestor, the sum runs up
     * to the first parent that is not a View.
     */
    public static int getLeftOffset(View view, View parent) {
        if (view == null || view == parent) {
            return 0;
        }
        if (view.getParent() != null && View.class.isAssignableFrom(view.getParent().getClass())) {
            return view.getLeft() + getLeftOffset((View) view.getParent(), parent);
        }
        return view.getLeft();
    }

    /**
     * Peels ContextWrapper layers through getBaseContext until it finds an Activity. Returns null
     * when the chain ends at a context that is neither.
     */
    public static Activity unwrapActivity(Context context) {
        while (!(context instanceof Activity) && (context instanceof ContextWrapper)) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (context instanceof Activity) {
            return (Activity) context;
        }

        return null;
    }

    /**
     * The focused view is read inside the runnable, so it is whatever has focus when the UI thread
     * runs it. Nothing happens when no view has focus.
     */
    public static void hideKeyboardOnUiThread(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View focusedChild = activity.getCurrentFocus();
                if(focusedChild != null) {
                    hideKeyboard(activity, focusedChild);
                }
            }
        });
    }

    private static void hideSoftInput(Context context, IBinder iBinder) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(iBinder,
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    public static void hideKeyboard(Context context, View view) {
        view.clearFocus();
        hideSoftInput(context, view.getWindowToken());
    }

    /**
     * Scales the text down, never up, until its bounds fit both limits, using the tighter ratio:
     * bounds of 200 by 40 in a 100 by 30 box give min(0.5, 0.75) = 0.5. The translate puts the
     * centre of the scaled bounds on (centerX, centerY). Save and restore keep the transform out
     * of later drawing on the canvas.
     */
    public static void drawScaledTextCentered(Canvas c, int centerX, int centerY,
                                              String text, Paint paint, int maxWidth, int maxHeight) {
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float scale = 1;
        if(textBounds.width() > maxWidth) {
            scale = maxWidth / (float) textBounds.width();
        }
        if(textBounds.height() > maxHeight) {
            scale = Math.min(scale, maxHeight / (float) textBounds.height());
        }
        int x = centerX - (int) (textBounds.exactCenterX() * scale);
        int y = centerY - (int) (textBounds.exactCenterY() * scale);
        c.save();
        c.translate(x, y);
        c.scale(scale, scale);
        c.drawText(text, 0, 0, paint);
        c.restore();
    }

    /**
     * Requests a layout only when the width or height actually changes, so repeated calls with the
     * same size add no layout pass. The view must already have layout params.
     */
    public static void setViewSize(View view, int w, int h) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp.width != w || lp.height != h) {
            lp.width = w;
            lp.height = h;
            view.requestLayout();
        }
    }

    public static float dpToPxFloat(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Always returns a square {width, height}, with the width mode deciding the size. EXACTLY
     * takes the width size. UNSPECIFIED takes the height size when height is bounded, otherwise
     * desiredWidth. AT_MOST takes the width size when height is unspecified, the height size when
     * height is exact, and the smaller of the two when both are AT_MOST: AT_MOST 400 with AT_MOST
     * 300 gives 300 by 300.
     */
    public static int[] resolveMeasureSpecs(int widthMeasureSpec, int heightMeasureSpec, int desiredWidth) {
        int measuredWidth;
        int measuredHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED) {
            if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
                measuredWidth = heightSize;
            } else {
                measuredWidth = desiredWidth;
            }

            measuredHeight = measuredWidth;
        } else if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
            measuredHeight = measuredWidth;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                measuredWidth = widthSize;
                measuredHeight = measuredWidth;
            } else if (heightMode == MeasureSpec.EXACTLY) {
                measuredWidth = heightSize;
                measuredHeight = measuredWidth;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                if (widthSize > heightSize) {
                    measuredWidth = heightSize;
                } else {
                    measuredWidth = widthSize;
                }

                measuredHeight = measuredWidth;
            } else {
                measuredWidth = 0;
                measuredHeight = 0;
            }
        } else {
            measuredWidth = 0;
            measuredHeight = 0;
        }

        return new int[] {measuredWidth, measuredHeight};
    }

    /**
     * Unlike resolveSize, AT_MOST returns the spec size without comparing it to desiredSize:
     * AT_MOST 300 yields 300 whether the desired size is 500 or 100.
     */
    public static int getSizeIfSpecified(int measureSpec, int desiredSize) {
        int result;
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) {
            result = desiredSize;
        } else if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY ||
                MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
            result = MeasureSpec.getSize(measureSpec);
        } else {
            result = 0;
        }
        return result;
    }

    public static int getTopOffset(View view, View parent) {
        if (view == null || view == parent) {
            return 0;
        }
        if (view.getParent() != null && View.class.isAssignableFrom(view.getParent().getClass())) {
            return view.getTop() + getTopOffset((View) view.getParent(), parent);
        }
        return view.getTop();
    }

    /**
     * Returns null when context is null or the window service is unavailable.
     */
    public static Display getDisplay(Context context) {
        Display display = null;
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                display = windowManager.getDefaultDisplay();
            }
        }
        return display;
    }

    public static int spToPx(float sp, Context context) {
        return (int) (spToPxFloat(sp, context) + 0.5f);
    }

    public static float spToPxFloat(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
