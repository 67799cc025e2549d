/*
 * Turns a word list into export text. Each entry's fields are taken from the chosen columns and
 * escaped, then joined by the attribute and word separators in the order the grouping sets. The
 * same text drives the dialog's live preview.
 */
package app.kanji.dialog.listio;

import app.data.ref.BaseRef;
import app.settings.EntryOrdering;
import app.wordlist.WordList;

class ExportFormatter
{
	/**
	 * Word grouping writes one entry at a time; Attribute grouping writes one column at a time.
	 * With columns Kanji and Kana, attribute separator "," and word separator newline, two entries
	 * give "K1,k1" and "K2,k2" on two lines in the first case, and "K1", newline, "K2,k1",
	 * newline, "k2" in the second. Separators go only between items, never after the last. A
	 * grouping that is neither of these yields an empty string.
	 */
	public static String formatExport(WordList list, ImportOptions options, EntryOrdering ordering)
	{
		StringBuilder builder = new StringBuilder();

		ItemKind group = options.grouping;
		
		if (group == ItemKind.Word)
		{
			for (int i=0; i<list.getCount(); i++)
			{
				BaseRef ref = list.getEntry(i).getItem();
				
				for (int j=0; j<options.columns.length; j++)
				{
					builder.append(escapeField(formatField(ref, options.columns[j], ordering), options));
					
					if (j != options.columns.length - 1)
						builder.append(options.attrSeparator);
				}
			
				if (i != list.getCount() - 1)
					builder.append(options.wordSeparator);
			}
		}
		else if (group == ItemKind.Attribute)
		{
			for (int i=0; i<options.columns.length; i++)
			{
				for (int k=0; k<list.getCount(); k++)
				{
					builder.append(escapeField(formatField(list.getEntry(k).getItem(), options.columns[i], ordering), options));
					
					if (k != list.getCount() - 1)
						builder.append(options.wordSeparator);
				}
				
				if (i != options.columns.length - 1)
					builder.append(options.attrSeparator);
			}
		}
		
		return builder.toString();
	}
	
	public static String formatField(BaseRef ref, EntryKind kind, EntryOrdering ordering)
	{
		switch (kind) {
		case Kanji:	
			return ref.getEffectiveText();
		case Kana:
			return ref.getDisplayBranchText();
		case Translation:
			return ref.format(ordering);
		}
		
		return "";
	}
	
	/**
	 * Backslashes are doubled before the separators are prefixed, so the added escapes are not
	 * doubled again. When both separators are equal, they are escaped only once. With "," as a
	 * separator, the field a,b becomes a\,b.
	 */
	private static String escapeField(String field, ImportOptions options)
	{
		String escapedChar = "\\";
		String str = field;
		
		// Escape all backslashes.
		str = str.replace("\\", escapedChar + "\\");
		str = str.replace(options.wordSeparator, escapedChar + options.wordSeparator);
		if (!options.attrSeparator.equals(options.wordSeparator))
			str = str.replace(options.attrSeparator, escapedChar + options.attrSeparator);
		
		return str;
	}
}
