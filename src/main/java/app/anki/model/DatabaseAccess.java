/*
 * Static Android helpers: requesting and checking the read/write database permission, detecting
 * through AddContentApi whether the database app is installed, and sharing plain text with a send
 * intent.
 */
package app.anki.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;

import com.ichi2.anki.api.AddContentApi;

public class DatabaseAccess {

    public static void requestDatabasePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{"com.ichi2.anki.permission.READ_WRITE_DATABASE"}, requestCode);
    }

    public static void shareText(Activity activity, String title, String text) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
        builder.setType("text/plain");
        builder.setText((CharSequence) text);
        builder.setSubject(title);
        Intent target = builder.getIntent();
        // Starting the activity only when some app resolves the intent avoids the
        // ActivityNotFoundException that startActivity would otherwise throw.
        if (target.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(target);
        }
    }

    public static boolean isDatabaseInstalled(Context context) {
        return AddContentApi.getAnkiDroidPackageName(context) != null;
    }

    public static boolean isPermissionMissing(Context context) {
        // Before API 23 (M), permissions are granted at install time, so none is reported missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context,
            "com.ichi2.anki.permission.READ_WRITE_DATABASE") != PackageManager.PERMISSION_GRANTED;
    }
}
