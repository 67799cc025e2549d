/*
 * Sets a view's clip-to-outline flag on Lollipop and later and does nothing on older platforms.
 */
package app.util.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import app.util.AppUtils;

public class ViewOutline {

    /**
     * Created on the first call that finds SDK 21 or newer; on older platforms it stays null, so
     * each call repeats the version check.
     */
    private static OutlineApi21 outlineApi;

    public static void setClipToOutline(View view, boolean clipToOutline) {
        // Check whether the current platform supports the API
        if (outlineApi == null && AppUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            outlineApi = new OutlineApi21();
        }

        if (outlineApi != null) {
            outlineApi.apply(view, clipToOutline);
        }
    }

    private static class OutlineApi21 {
        @TargetApi(21)
        void apply(View view, boolean clipToOutline) {
            view.setClipToOutline(clipToOutline);
        }
    }
}
