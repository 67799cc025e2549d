/*
 * Holds one set of import/export settings and converts between it and the dialog's controls.
 * readOptions maps spinner positions to column layouts, separators, grouping and strategy through
 * fixed tables, whose order must match the spinner entries. writeOptions maps the values back to
 * positions. ImportOptionsStore pairs the two to remember settings between dialogs.
 */
package app.kanji.dialog.listio;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.melnofen.akebifree.R;

import java.util.Arrays;

class ImportOptions {
	
	// The order matches the entries of the ordering spinner.
	private static final EntryKind[][] FORMAT_LAYOUTS = new EntryKind[][]
	{
		new EntryKind[] { EntryKind.Kanji, EntryKind.Kana, EntryKind.Translation },
		new EntryKind[] { EntryKind.Kanji, EntryKind.Translation, EntryKind.Kana },
		new EntryKind[] { EntryKind.Kana, EntryKind.Kanji, EntryKind.Translation },
		new EntryKind[] { EntryKind.Kana, EntryKind.Translation, EntryKind.Kanji },
		new EntryKind[] { EntryKind.Translation, EntryKind.Kanji, EntryKind.Kana },
		new EntryKind[] { EntryKind.Translation, EntryKind.Kana, EntryKind.Kanji },
		new EntryKind[] { EntryKind.Kanji },
		new EntryKind[] { EntryKind.Kana },
		new EntryKind[] { EntryKind.Kanji, EntryKind.Kana },
		new EntryKind[] { EntryKind.Kana, EntryKind.Kanji },
		new EntryKind[] { EntryKind.Kanji, EntryKind.Translation },
		new EntryKind[] { EntryKind.Kana, EntryKind.Translation },
		new EntryKind[] { EntryKind.Translation, EntryKind.Kanji },
		new EntryKind[] { EntryKind.Translation, EntryKind.Kana },
	};

	// The order matches the entries of the separator spinners.
	// The first one is used when a separator is not found.
	private static final String[] SEPARATORS = new String[] {
		"\n",
		" ",
		"\t",
		",",
		", ",
	};

	public final String name;
	public final boolean setName;
	/**
	 * In Word grouping this separates whole words; in Attribute grouping it separates the items
	 * inside one attribute.
	 */
	public final String wordSeparator;
	/**
	 * In Word grouping this separates a word's fields; in Attribute grouping it separates one
	 * attribute's run from the next.
	 */
	public final String attrSeparator;
	/**
	 * When built by readOptions this is a row of FORMAT_LAYOUTS, shared rather than copied, so it
	 * must not be modified.
	 */
	public final EntryKind[] columns;
	public final ItemKind grouping;
	public final ImportStrategy importStrategy;

	/**
	 * The word separator comes before the attribute separator in the argument order.
	 */
	public ImportOptions(String n, boolean sn, String ws, String as, EntryKind[] c, ItemKind g, ImportStrategy is) {
		name = n;
		setName = sn;
		wordSeparator = ws;
		attrSeparator = as;
		columns = c;
		grouping = g;
		importStrategy = is;
	}
	
	/**
	 * Unknown separators fall back to index 0, the newline; for example "|" selects newline.
	 * separatorAt falls back to a space instead.
	 */
	private static int indexOfSeparator(String str)
	{
		for (int i=0; i<SEPARATORS.length; i++)
			if (SEPARATORS[i].equals(str))
				return i;
		
		return 0;
	}
	
	/**
	 * Compares the layouts element by element. A layout absent from the table, such as Translation
	 * alone, selects index 0: Kanji, Kana, Translation.
	 */
	private static int indexOfLayout(EntryKind[] query)
	{
		for (int i=0; i<FORMAT_LAYOUTS.length; i++)
			if (Arrays.deepEquals(query, FORMAT_LAYOUTS[i]))
				return i;
	
		return 0;
	}
	
	// Read a View and convert it into an import option structure.
	static ImportOptions readOptions(View v)
	{
		EditText filenameEditText = (EditText)v.findViewById(R.id.list_filename);
		Spinner orderSpinner = (Spinner)v.findViewById(R.id.list_ordering);
		Spinner groupSpinner = (Spinner)v.findViewById(R.id.list_grouping);
		Spinner attrSeparatorSpinner = (Spinner)v.findViewById(R.id.list_attr_separator);
		Spinner wordSeparatorSpinner = (Spinner)v.findViewById(R.id.list_word_separator);
		Spinner strategySpinner = (Spinner)v.findViewById(R.id.list_import_strategy);
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.list_set_name);
		
		// Returns null when any spinner has no selection, or when the ordering position has no
		// layout. The preview responds to this by hiding itself.
		if (groupSpinner.getSelectedItemPosition() == -1
				|| orderSpinner.getSelectedItemPosition() == -1
				|| orderSpinner.getSelectedItemPosition() >= FORMAT_LAYOUTS.length
				|| wordSeparatorSpinner.getSelectedItemPosition() == -1
				|| attrSeparatorSpinner.getSelectedItemPosition() == -1
				|| strategySpinner.getSelectedItemPosition() == -1
				)
			return null;
		
		String name = filenameEditText.getText().toString();
		boolean setName = checkBox.isChecked();
		EntryKind[] columns = FORMAT_LAYOUTS[orderSpinner.getSelectedItemPosition()];
		// Position 0 is Word grouping and any other position is Attribute. The strategy likewise
		// maps 0 to Find and the rest to Ignore.
		ItemKind grouping = groupSpinner.getSelectedItemPosition() == 0 ? ItemKind.Word : ItemKind.Attribute;
		String attrSeparator = separatorAt(attrSeparatorSpinner.getSelectedItemPosition());
		String wordSeparator = separatorAt(wordSeparatorSpinner.getSelectedItemPosition());
		ImportStrategy importStrategy = strategySpinner.getSelectedItemPosition() == 0 ? ImportStrategy.Find : ImportStrategy.Ignore;
		return new ImportOptions(name, setName,wordSeparator, attrSeparator, columns, grouping, importStrategy);
	}
	
	/**
	 * Positions outside the table give a space.
	 */
	private static String separatorAt(int i)
	{
		if (i < 0 || i >= SEPARATORS.length)
			return " ";
		return SEPARATORS[i];
	}
	
	// Write an import option structure into the views of a View.
	static void writeOptions(View v, ImportOptions importOptions)
	{
		EditText filenameEditText = (EditText)v.findViewById(R.id.list_filename);
		Spinner orderSpinner = (Spinner)v.findViewById(R.id.list_ordering);
		Spinner groupSpinner = (Spinner)v.findViewById(R.id.list_grouping);
		Spinner wordSeparatorSpinner = (Spinner)v.findViewById(R.id.list_word_separator);
		Spinner attrSeparatorSpinner = (Spinner)v.findViewById(R.id.list_attr_separator);
		Spinner strategySpinner = (Spinner)v.findViewById(R.id.list_import_strategy);
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.list_set_name);
		
		// Each value goes back to the spinner position readOptions would map it from. Separators
		// and layouts without an exact match land on position 0.
		filenameEditText.setText(importOptions.name);
		orderSpinner.setSelection(indexOfLayout(importOptions.columns));
		groupSpinner.setSelection(importOptions.grouping == ItemKind.Word ? 0 : 1);
		wordSeparatorSpinner.setSelection(indexOfSeparator(importOptions.wordSeparator));
		attrSeparatorSpinner.setSelection(indexOfSeparator(importOptions.attrSeparator));
		strategySpinner.setSelection(importOptions.importStrategy == ImportStrategy.Find ? 0 : 1);
		checkBox.setChecked(importOptions.setName);
	}
}
