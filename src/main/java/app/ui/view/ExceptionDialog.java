/*
 * Shows an error dialog for an exception, with a localized message and a full report built by
 * AppUtils.buildErrorReport. The report is also written to the log. The dialog has a close button
 * and a button that copies the report to the clipboard with a toast. The caller picks the message
 * through a string resource id.
 */
package app.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnofen.akebifree.R;

import app.util.AppUtils;
import app.util.compat.ClipboardUtil;

public class ExceptionDialog {
	public static void show(final Context context, Exception e, int messageResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.exception_title);
		String bodyMsg = context.getString(R.string.exception_message);
		String messageKey = context.getString(messageResId);
		final String details = AppUtils.buildErrorReport(context, e);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogMessageView = inflater.inflate(R.layout.exception_message, null);
		
		TextView messageView = (TextView) dialogMessageView.findViewById(R.id.backup_error_message_message);
		// The exception_message string is used as a format pattern, with the text of messageResId
		// put in as its argument.
		messageView.setText(String.format(bodyMsg, messageKey));
		
		TextView detailsView = (TextView) dialogMessageView.findViewById(R.id.backup_error_message_exception);
		detailsView.setText(details);
		
		Log.i("AKEBI - Exception", details);
		builder.setView(dialogMessageView);
		builder.setNegativeButton(R.string.exception_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setNeutralButton(R.string.exception_copy_exception, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Copies the same report text shown in the dialog, then closes it.
				ClipboardUtil.copyResWithToast(context,
						R.string.exception_clipboard_label, 
						R.string.exception_copied_to_clipboard, 
						details);
				dialog.dismiss();
			}
		});
		
		builder.show();
	}
}
