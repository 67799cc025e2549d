/*
 * Reports whether a Canvas is hardware accelerated, returning false below Honeycomb.
 */
package app.util.compat;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.os.Build;

import app.util.AppUtils;

public class HardwareAccel {

    public static boolean isHardwareAccelerated(Canvas canvas) {
        // The local class confines the Honeycomb-only call to a method annotated for that level,
        // reached only after the version check.
        class Checker {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            private boolean check(Canvas canvas) {
                return canvas.isHardwareAccelerated();
            }
        }

        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            return new Checker().check(canvas);
        }

        return false;
    }
}
