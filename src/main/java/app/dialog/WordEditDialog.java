/*
 * Edits a page reference's language, label, built-in flag and coverage in one dialog, and passes a
 * new PageRef to the callback from either button. namesOf supplies the spinner labels both here
 * and for ReadingEditDialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.melnofen.akebifree.R;

import app.data.ref.PageRef;
import app.dict.index.DictionaryIndex;
import app.dict.index.LanguageEntry;
import app.handwriting.ServiceProvider;
import app.ui.ViewHelper;
import app.ui.model.Descriptor;
import app.ui.view.TextLocale;

public class WordEditDialog {
	public static void showWordEdit(final Context context, String title,
                                    final WordCallback callback, PageRef page) {
        final DictionaryIndex index = ServiceProvider.getTextStore(context);
        // Without a text store no dialog appears and the callback never runs.
        if (index == null)
            return;
		final EditText edit = new EditText(context);
        edit.setText(page.getLabel());
        edit.setSingleLine(true);
        TextLocale.setViewLocale(edit);
		final Spinner spinner = new Spinner(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
			context, android.R.layout.simple_spinner_item,
            namesOf(index, true));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(page.getKind().groupIndex);
		// This box shows page.isFull(), and its state is passed back as PageRef's first
		// argument.
		final CheckBox waseigo = new CheckBox(context);
		waseigo.setText(R.string.word_edit_waseigo);
		waseigo.setChecked(page.isFull());
		final CheckBox full = new CheckBox(context);
		full.setText(R.string.word_edit_full);
        full.setChecked(page.getCoverage() == Descriptor.Coverage.Full);
		LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(ViewHelper.getWhiteColor());
        layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(spinner);
        layout.addView(edit);
		layout.addView(waseigo);
		layout.addView(full);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // Both buttons rebuild the reference from the current fields; a checked full box
                // gives Full coverage, otherwise Part. Only the ok flag differs, and closing
                // without a button calls nothing.
                LanguageEntry entry = index.getAll()[spinner.getSelectedItemPosition()];
				String sectionText = edit.getText().toString();
				boolean showFurigana = full.isChecked();
				boolean forBuiltin = waseigo.isChecked();
				Descriptor.Coverage coverage = showFurigana ? Descriptor.Coverage.Full
                        : Descriptor.Coverage.Part;
				PageRef page = new PageRef(forBuiltin, entry, coverage, sectionText);
                callback.onResult(which == DialogInterface.BUTTON_POSITIVE, page);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton(R.string.dialog_ok, listener);
		builder.setNegativeButton(R.string.dialog_cancel, listener);
		builder.setTitle(title);
		builder.setView(layout);
		builder.show();
	}
	public interface WordCallback {
		/**
		 * ok is true only for the positive button.
		 */
		public void onResult(boolean ok, PageRef page);
	}

	/**
	 * Returns the labels of all entries when all is true, otherwise of the first group only, index
	 * for index, so a spinner built from it maps positions back to the same array.
	 */
	public static String[] namesOf(DictionaryIndex index, boolean all) {
        LanguageEntry[] subjects = all ? index.getAll() : index.getFirstGroup();
        String[] string = new String[subjects.length];
        for (int i = 0; i < string.length; ++i)
            string[i] = subjects[i].label;
		return string;
	}
}
