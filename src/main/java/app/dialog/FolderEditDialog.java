/*
 * Uses TextInputDialog, passing the folder's current name along, and writes the entered text back
 * into the folder.
 */
package app.dialog;

import android.content.Context;

import app.wordlist.WordFolder;

import com.melnofen.akebifree.R;

/**
 * Shows a rename dialog for one word list folder. The name is changed only on OK.
 */
public class FolderEditDialog {
	public static void show(Context context, final WordFolder folder) {
		TextInputDialog.show(context,
				context.getString(R.string.folder_edit_title),
				new TextInputDialog.ResultListener() {
					// On cancel the folder is left as it was; on OK the text is stored exactly as
					// given.
					public void onResult(boolean accepted, String text) {
						if (accepted)
							folder.setName(text);
					}
				}, false, folder.getName());
	}
}
