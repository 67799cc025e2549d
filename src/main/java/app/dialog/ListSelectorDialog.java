/*
 * Lets the user pick one word list from an expandable view of folders and reports the choice to an
 * ItemPickListener. Tapping a valid child passes its WordList and then dismisses the dialog. The
 * Cancel button, or any other cancel, passes null through the cancel listener. Dismissing after a
 * pick does not fire that cancel listener, so each pick is reported once. When there is no manager
 * or every folder is empty, a "none" view replaces the list.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import app.adapter.WordListAdapter;
import app.dict.loader.DictionarySession;
import app.dict.loader.UserDataSession;
import app.ui.ViewHelper;
import app.wordlist.WordList;
import app.wordlist.WordListManager;

import com.melnofen.akebifree.R;

public class ListSelectorDialog {
	public static void show(final Context context,
			DictionarySession dictionarySession,
			final ItemPickListener listener) {
		UserDataSession userData = dictionarySession.getUserData();
		final WordListManager wordListManager = userData.getSearchLog();

		LinearLayout alertView = new LinearLayout(context);
		alertView.setBackgroundColor(ViewHelper.getWhiteColor());

		LayoutInflater.from(context).inflate(R.layout.list_selector_dialog,
				alertView, true);

		// Declared before creation so the child-click listener can capture it; it is assigned at
		// builder.create, before the dialog is shown.
		final AlertDialog dialog;
		ExpandableListView listsView = (ExpandableListView) alertView
				.findViewById(R.id.list_selector_expandable);

		// Total lists across all folders. Folders of sizes 2 and 0 give 2, so the list is shown,
		// while folders that are all empty give 0.
		int listCount = 0;

		if (wordListManager != null) {
			listsView.setAdapter(new WordListAdapter(wordListManager));
			for (int i = 0; i < wordListManager.getFolderCount(); i++) {
				listCount += wordListManager.getFolder(i).size();
			}
		}

		if (listCount == 0) {
			alertView.findViewById(R.id.list_selector_none).setVisibility(View.VISIBLE);
			listsView.setVisibility(View.GONE);
		} else {
			alertView.findViewById(R.id.list_selector_none).setVisibility(View.GONE);
			listsView.setVisibility(View.VISIBLE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(alertView);
		 builder.setNegativeButton(R.string.dialog_cancel,
		 new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
		 dialog.cancel();
		 }
		 });

		dialog = builder.create();

		listsView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(
							ExpandableListView expandableListView, View view,
							int groupPosition, int childPosition, long id) {
						if (wordListManager == null) {
							return false;
						}

						// An out-of-range position returns false, which leaves the click unhandled
						// and the dialog open.
						if ((groupPosition < 0)
								|| (groupPosition >= wordListManager
										.getFolderCount())) {
							return false;
						}

						if ((childPosition < 0)
								|| (childPosition >= wordListManager
										.getFolder(groupPosition).size())) {
							return false;
						}

						WordList wordList = wordListManager
								.getFolder(groupPosition).get(childPosition);
						listener.onItemPicked(wordList);
						dialog.dismiss();
						return true;
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onItemPicked(null);
			}
		});

		dialog.show();
	}

	/**
	 * Gets the picked WordList, or null when the dialog is cancelled.
	 */
	public static abstract interface ItemPickListener {
		public abstract void onItemPicked(WordList wordList);
	}
}
