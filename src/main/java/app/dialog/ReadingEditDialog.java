/*
 * Lets the user edit a resource key's text and language kind in a small dialog, and hands a newly
 * built key to the callback from either button.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.melnofen.akebifree.R;

import app.data.ref.ResourceKey;
import app.dict.index.DictionaryIndex;
import app.dict.index.LanguageEntry;
import app.handwriting.ServiceProvider;
import app.ui.ViewHelper;
import app.ui.view.TextLocale;

public class ReadingEditDialog {
	public static void showReadingEdit(final Context context, String title,
                                       final ReadingCallback callback, ResourceKey key) {
        // Without a text store no dialog appears and the callback never runs.
        final DictionaryIndex index = ServiceProvider.getTextStore(context);
        if (index == null)
            return;
		final EditText edit = new EditText(context);
		edit.setText(key.getLabel());
		edit.setSingleLine(true);
        TextLocale.setViewLocale(edit);
		final Spinner spinner = new Spinner(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
			context, android.R.layout.simple_spinner_item,
            WordEditDialog.namesOf(index, false));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Preselects the key's current kind by its position in that group.
		spinner.setSelection(key.getKind().position);
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(ViewHelper.getWhiteColor());
        layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(spinner);
		layout.addView(edit);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // Both buttons build a new key from the current fields; only the ok flag tells
                // them apart, and closing the dialog without a button calls no callback.
                LanguageEntry entry = index.getFirstGroup()[spinner.getSelectedItemPosition()];
				String readingText = edit.getText().toString();
				ResourceKey resultKey = new ResourceKey(entry, readingText);
                callback.onResult(which == DialogInterface.BUTTON_POSITIVE, resultKey);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton(R.string.dialog_ok, listener);
		builder.setNegativeButton(R.string.dialog_cancel, listener);
		builder.setTitle(title);
		builder.setView(layout);
		builder.show();
	}
	/**
	 * ok is true only for the positive button; key is always a newly built one.
	 */
	public interface ReadingCallback {
		public void onResult(boolean ok, ResourceKey key);
	}
}
