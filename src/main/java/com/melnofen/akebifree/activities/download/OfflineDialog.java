/*
 * Shows the offline information dialog, with a fixed string formatted into its text and a single
 * OK button that only closes it.
 */
package com.melnofen.akebifree.activities.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melnofen.akebifree.R;

public class OfflineDialog {
	public static Dialog show(Context ctx, DialogInterface.OnDismissListener onDismiss) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.download_offline);
		builder.setMessage(String.format(ctx.getString(R.string.download_offline_text), "79"));
		builder.setPositiveButton(R.string.dialog_ok, null);
		Dialog result = builder.show();
		// Attached after show, so any dismissal, whether by OK or by cancelling, reaches the
		// listener.
		result.setOnDismissListener(onDismiss);
		return result;
	}
}
