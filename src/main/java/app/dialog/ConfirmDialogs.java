/*
 * Two entry points, one by resource ids and one by text; the id form resolves both strings and
 * delegates, so both give the same OK/Cancel dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melnofen.akebifree.R;

/**
 * Builds yes/no confirmation dialogs. The dialog is returned unshown; the callback hears true for
 * OK and false for Cancel.
 */
public class ConfirmDialogs {
	public static AlertDialog confirm(Context context, int messageResId,
			int titleResId, ConfirmCallback callback) {
		return confirmWithText(context, context.getString(messageResId),
				context.getString(titleResId), callback);
	}

	public static AlertDialog confirmWithText(Context context, String message,
			String title, final ConfirmCallback callback) {
		// One listener serves both buttons; the button id tells them apart.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// BUTTON_POSITIVE comes only from OK, so Cancel's BUTTON_NEGATIVE gives false.
				callback.onResult(which == DialogInterface.BUTTON_POSITIVE);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.dialog_ok, listener);
		builder.setNegativeButton(R.string.dialog_cancel, listener);
		// Not shown here; the caller must call show() on the result.
		return builder.create();
	}

	public static interface ConfirmCallback {
		public void onResult(boolean accepted);
	}
}
