/*
 * Builds the start-download dialog: a text block and a log-sending checkbox, checked by default,
 * with buttons to start or to read the offline notes. Starting and cancelling both report the
 * checkbox state through ConfirmCallback, so backing out of the dialog still proceeds with the
 * download. The offline button opens OfflineDialog, and dismissing that rebuilds this dialog, so
 * the user stays in this loop until they confirm or cancel.
 */
package com.melnofen.akebifree.activities.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ViewHelper;
import app.util.ViewUtils;
import com.melnofen.akebifree.R;

class DownloadDialogs {
	interface ConfirmCallback {
		void onConfirm(boolean sendLog);
	}

	public static Dialog createDialog(final Context ctx, final ConfirmCallback callback) {
		final LinearLayout layout = createLayout(ctx);
		// Found by the id that createLogCheckbox assigns; if the two ids differ, this lookup
		// returns null.
		final CheckBox checkbox = (CheckBox) layout.findViewById(R.id.download_about_dialog_log_checkbox);
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);
		dlg.setTitle(R.string.download_hi);
		dlg.setView(layout);
		dlg.setPositiveButton(R.string.download_start_download, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.onConfirm(checkbox.isChecked());
			}
		});
	
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				callback.onConfirm(checkbox.isChecked());
			}
		});
		
		// The listener keeps the context and callback so that the same dialog can be rebuilt after
		// the offline notes close.
		dlg.setNegativeButton(R.string.download_offline, new OfflineClickListener(ctx, callback));
		return dlg.show();
	}

	private static CheckBox createLogCheckbox(Context ctx) {
		CheckBox checkbox = new CheckBox(ctx);
		checkbox.setText(R.string.download_log);
		checkbox.setChecked(true);
		checkbox.setId(R.id.download_about_dialog_log_checkbox);
		return checkbox;
	}

	private static LinearLayout createLayout(Context ctx) {
		// 24 dp of padding on the top and sides, with none at the bottom above the buttons.
		final int padding = ViewUtils.dpToPx(24, ctx);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(ViewHelper.getWhiteColor());
		layout.setPadding(padding, padding, padding, 0);
		layout.addView(createTextView(ctx));
		layout.addView(createLogCheckbox(ctx));
		return layout;
	}
	
	private static TextView createTextView(Context ctx) {
		TextView textView = new TextView(ctx);
		textView.setText(R.string.download_text);
		textView.setTextSize(14);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(0, 0, 0, ViewUtils.dpToPx(8, ctx));
		return textView;
	}
}
