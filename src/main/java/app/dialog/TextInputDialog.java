/*
 * Asks for one or several lines of text and reports the outcome to a ResultListener. Both buttons
 * share one click handler, so OK and Cancel each call onResult with the current text, and only the
 * accepted flag differs. No cancel listener is set, so closing the dialog other than through a
 * button calls no listener.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import app.ui.view.TextLocale;

import com.melnofen.akebifree.R;

public class TextInputDialog {
	public static void show(Context context, String title,
							final ResultListener listener, boolean multiLine,
							String initialText) {
		final EditText input = new EditText(context);
		input.setText(initialText);
		// Single-line mode is the reverse of multiLine.
		input.setSingleLine(!multiLine);
		TextLocale.setViewLocale(input);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// -1 is the positive button
				listener.onResult(which == -1, input.getText().toString());
			}
		};

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setPositiveButton(R.string.dialog_ok, onClickListener);
		dialogBuilder.setNegativeButton(R.string.dialog_cancel,
				onClickListener);
		dialogBuilder.setTitle(title);
		dialogBuilder.setView(input);
		dialogBuilder.show();
	}

	public static abstract interface ResultListener {
		public abstract void onResult(boolean accepted,
									  String text);
	}
}
