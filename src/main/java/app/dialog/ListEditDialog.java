/*
 * Opens a dialog for renaming a word list and, when canActivate is true, for choosing whether it
 * becomes the selected list. The choice is held as a Boolean in the activate button's tag; the
 * button's click listener flips it and the OK handler reads it. Nothing is saved until OK. At that
 * point the name is always written, and the selection is updated through the WordListManager
 * returned by ServiceProvider.getConfig. Cancel only closes the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.ui.ViewHelper;
import app.ui.view.TextLocale;
import app.handwriting.ServiceProvider;
import app.wordlist.WordList;
import app.wordlist.WordListManager;

import com.melnofen.akebifree.R;

public class ListEditDialog {
	public static void show(final Context context,
			final WordList selectedList, final boolean canActivate) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.list_dialog_title);

		final View view = View.inflate(context, R.layout.list_edit_dialog, null);
		view.setBackgroundColor(ViewHelper.getWhiteColor());

		final EditText nameField = (EditText) view
				.findViewById(R.id.list_edit_dialog_name_edit_text);
		nameField.setText(selectedList.getName());
		TextLocale.setViewLocale(nameField);

		final Button activateButton = (Button) view
				.findViewById(R.id.list_edit_dialog_activate_button);

		builder.setView(view);

		if (canActivate) {
			android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
				public void onClick(View view) {
					Button button = (Button) view;
					// Flips the Boolean tag and relabels the button to offer the opposite action;
					// true shows the deactivate label.
					boolean isActivated = !((Boolean) button.getTag())
							.booleanValue();
					button.setTag(Boolean.valueOf(isActivated));
					button.setText(isActivated ? R.string.list_deactivate
							: R.string.list_activate);
				}
			};

			// The starting state comes from isInTopLevelList, so a list that returns true starts
			// with the deactivate label.
			activateButton.setTag(Boolean.valueOf(selectedList
					.isInTopLevelList()));
			activateButton
					.setText(((Boolean) activateButton.getTag()).booleanValue() ? R.string.list_deactivate
							: R.string.list_activate);
			activateButton.setOnClickListener(clickListener);
		} else {
			activateButton.setVisibility(View.GONE);
		}

		builder.setPositiveButton(context.getResources().getString(
				R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedList.setName(nameField.getText().toString());

				WordListManager searchLog = ServiceProvider.getConfig(context);
				// The tag is only set when canActivate is true, so this check also stops the tag
				// from being read as null.
				if ((searchLog != null) && (canActivate)) {
					boolean isSelected = ((Boolean) activateButton.getTag())
							.booleanValue();
					// True makes this list the selected one. False clears the selection only if
					// isInTopLevelList holds; otherwise the selection is left as it is.
					if (isSelected) {
						searchLog.setSelectedList(selectedList);
					} else if (selectedList.isInTopLevelList()) {
						searchLog.setSelectedList(null);
					}
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(context.getResources().getString(
				R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
