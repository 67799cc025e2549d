package app.anki.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.l;

public class DatabaseAccess {

    public static void requestDatabasePermission(Activity activity, int requestCode) {
        androidx.core.app.a_2.a(activity, new String[]{"com.ichi2.anki.permission.READ_WRITE_DATABASE"}, requestCode);
    }

    public static void shareText(Activity activity, String title, String text) {
        l builder = l.a(activity);
        builder.b("text/plain");
        builder.a((CharSequence) text);
        builder.a(title);
        Intent target = builder.a();
        // Starting the intent only when some activity resolves it avoids
        // ActivityNotFoundException.
        if (target.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(target);
        }
    }

    public static boolean isDatabaseInstalled(Context context) {
        return c.d.a.b.a_2.a(context) != null;
    }

    /**
     * Below API 23 (M), permissions are granted at install time, so there is no runtime permission
     * to miss.
     */
    public static boolean isPermissionMissing(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return b.f.d.a_2.a(context,
            "com.ichi2.anki.permission.READ_WRITE_DATABASE") != PackageManager.PERMISSION_GRANTED;
    }
}
