/*
 * Reads and writes plain text on the system clipboard, choosing per call between
 * android.content.ClipboardManager on Honeycomb and later and android.text.ClipboardManager below
 * it. Reads take the first clip item as text and return null when the service is absent, the
 * clipboard holds nothing or a SecurityException is thrown. Writes label the clip with itemName
 * only on the newer API, and the toast variants show a short toast after copying, the resource
 * variant first resolving both strings.
 */
package app.util.compat;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import app.util.AppUtils;

public class ClipboardUtil {

    public static String getClipboardText(Context context) {
        try {
            // The Honeycomb-only methods are reached only after this SDK check.
            if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                return new ModernClipboard().getText(context);
            } else {
                return new LegacyClipboard().getText(context);
            }
        } catch (SecurityException e) {
            // Access to the clipboard may be denied.
            return null;
        }
    }

    public static void copyResWithToast(Context context, int itemNameResId, int toastResId, String text) {
        copyWithToast(context, context.getString(itemNameResId), context.getString(toastResId), text);
    }

    public static void copyText(Context context, String itemName, String text) {
        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            new ModernClipboard().setText(context, itemName, text);
        } else {
            // The older clipboard has no label, so itemName is dropped on this path.
            new LegacyClipboard().setText(context, text);
        }
    }

    public static void copyWithToast(Context context, String itemName, String toastText, String text) {
        copyText(context, itemName, text);
        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
    }

    private static class LegacyClipboard {

        public String getText(Context context) {
            android.text.ClipboardManager clipboard =
                    (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Text is read only when hasText reports some; otherwise the method falls through
                // to null.
                if (clipboard.hasText()) {
                    return clipboard.getText().toString();
                }
            }

            return null;
        }

        public void setText(Context context, String text) {
            android.text.ClipboardManager clipboard =
                    (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setText(text);
            }
        }
    }

    private static class ModernClipboard {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public String getText(Context context) {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    // Only the first item is read; coerceToText turns it into text using the given
                    // context.
                    return clip.getItemAt(0).coerceToText(context).toString();
                }
            }

            return null;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void setText(Context context, String itemName, String text) {
            final android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // itemName becomes the clip's label, text its content.
                clipboard.setPrimaryClip(ClipData.newPlainText(itemName, text));
            }
        }
    }
}
