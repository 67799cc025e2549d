package app.kanji.dialog.listio;

import app.data.ref.BaseRef;
import app.data.ref.Document;
import app.data.ref.ItemRef;
import app.data.ref.NodeBinding;
import app.dialog.LoadingDialog;
import app.dict.loader.DictionarySession;
import app.dict.loader.NativeDictionary;
import app.model.ElementList;
import app.model.ModelConverter;
import app.settings.EntryOrdering;
import app.ui.model.Element;

import com.melnofen.akebifree.R;
import com.melnofen.akebimodel.swig.KanjiList;
import com.melnofen.akebimodel.swig.NativeGraph;
import com.melnofen.akebimodel.swig.SegmentVector;

import java.util.ArrayList;

class ImportParser {

	/**
	 * Exactly one of these is set: a non-zero errorResId, or a non-null entries list.
	 */
	public static class ImportResult {
		public int errorResId;
		public ArrayList<BaseRef> entries;
		
		public ImportResult(int errorResId) {
			this.errorResId = errorResId;
			this.entries = null;
		}
		
		public ImportResult(ArrayList<BaseRef> entries) {
			this.entries = entries;
			this.errorResId = 0;
		}
	}

	/**
	 * Returns the first column of that kind, or -1 when there is none.
	 */
	public static int indexOfColumn(EntryKind kind, ImportOptions options)
	{
		for (int i=0; i<options.columns.length; i++)
		{
			if (options.columns[i] == kind)
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Counts the tokens of the element's translation that equal any part, case-sensitively and
	 * counting repeats. Example: "to eat, to dine" splits into "to","eat","","to","dine", and
	 * parts "to","eat" give 3.
	 */
	private static int countMatchingParts(Element elem, String[] parts, EntryOrdering ordering)
	{
		int count = 0;
		String[] tokens = splitTokens(elem.getParent().format(ordering));
		
		for (int j=0; j<tokens.length; j++)
		{
			boolean isMatch = false;
			
			for (int i=0; i<parts.length; i++)
			{
				if (parts[i].equals(tokens[j])) {
					isMatch = true;
					break;
				}
			}
			
			if (isMatch)
				tokens[count++] = tokens[j];
		}
		
		return count;
	}
	
	/**
	 * At least a kanji or a kana column is required. Entries that resolve to null are skipped, and
	 * a cancel returns an error rather than a partial list.
	 */
	public static ImportResult parseImport(ImportOptions options, String contents, LoadingDialog loadingDialog, DictionarySession dictSession)
	{
		// Prepare several variables to be commonly used, and lookup what
		// indices the columns are located at.
		EntryOrdering ordering = dictSession.getUserData().createSearchOptions();
		int length = options.columns.length;
		if (length == 0)
			return new ImportResult(R.string.list_import_fail_kanji_kana);
		int kanjiIndex = indexOfColumn(EntryKind.Kanji, options);
		int kanaIndex = indexOfColumn(EntryKind.Kana, options);
		int transIndex = indexOfColumn(EntryKind.Translation, options);
		
		if (kanjiIndex == -1 && kanaIndex == -1)
			return new ImportResult(R.string.list_import_fail_kanji_kana);
		
		String[] strings = splitFields(contents, options);
		// Every word must fill every column: 7 fields with 3 columns is rejected.
		if (strings == null || strings.length % length != 0)
			return new ImportResult(R.string.list_import_fail_word_attributes);
		
		ArrayList<BaseRef> entries = new ArrayList<BaseRef>();
		String kana;
		String kanji;
		String trans;
		
		ItemKind group = options.grouping;
		
		if (group == ItemKind.Word)
		{
			for (int i=0; i<strings.length / length; i++)
			{
				// With Word grouping, column c of word i is at i*length + c; for 3 columns, kana
				// at column 1 of word 2 is index 7.
				kana = kanaIndex == -1 ? "" : strings[i * length + kanaIndex].trim();
				kanji = kanjiIndex == -1 ? "" : strings[i * length + kanjiIndex].trim();
				trans = transIndex == -1 ? "" : strings[i * length + transIndex].trim();
				
				BaseRef ref = resolveEntry(kanji, kana, trans, options, dictSession, ordering);
				
				// Progress runs from 0 up to below 100; with 4 words it reports 0, 25, 50, 75.
				loadingDialog.setProgress(i * 100 / (strings.length / length));
				
				// If the user has cancelled the import, abort it.
				if (loadingDialog.isDismissed())
				{
					return new ImportResult(R.string.list_fail_cancelled);
				}
				
				if (ref != null)
					entries.add(ref);
			}
		}
		else if (group == ItemKind.Attribute)
		{
			// With Attribute grouping, each column is a run of fieldsPerAttribute fields: 6 fields
			// in 2 columns put column 1 of word 1 at 1 + 1*3 = 4.
			int fieldsPerAttribute = strings.length / length;
			for (int i=0; i<strings.length / length; i++)
			{
				kana = kanaIndex == -1 ? "" : strings[i + kanaIndex * fieldsPerAttribute].trim();
				kanji = kanjiIndex == -1 ? "" : strings[i + kanjiIndex * fieldsPerAttribute].trim();
				trans = transIndex == -1 ? "" : strings[i + transIndex * fieldsPerAttribute].trim();
				
				BaseRef ref = resolveEntry(kanji, kana, trans, options, dictSession, ordering);
				
				loadingDialog.setProgress(i * 100 / fieldsPerAttribute);
				
				// If the user has cancelled the import, abort it.
				if (loadingDialog.isDismissed())
				{
					return new ImportResult(R.string.list_fail_cancelled);
				}
				
				if (ref != null)
					entries.add(ref);
			}
		}
		
		return new ImportResult(entries);
	}
	
	/**
	 * No result gives null rather than an empty list.
	 */
	private static ElementList searchElements(String word, NativeDictionary dict)
	{
		SegmentVector v = dict.getDictionary().connect(dict.getIndex(), ModelConverter.toSwigString(word), NativeGraph.DEFAULT_LIMIT, 100);
		if (v.size() == 0)
			return null;
		return new ElementList(dict, v);
	}
	
	/**
	 * The byte order mark is checked at the start of every field, not only of the first, and
	 * surrounding whitespace is trimmed after it is removed.
	 */
	private static String builderToTrimmedString(StringBuilder b)
	{
		// Remove the byte order mark U+FEFF.
		String str;
		if (b.length() != 0 && b.charAt(0) == 0xFEFF)
			str = b.substring(1);
		else
			str = b.toString();
		return str.trim();
	}
	
	/**
	 * Any character other than an ASCII letter or digit splits, and split drops trailing empty
	 * strings.
	 */
	private static String[] splitTokens(String str)
	{
		return str.split("[^a-zA-Z0-9]");
	}
	
	/**
	 * Splits on either separator and records for each field whether a word separator ended it.
	 * "\\" becomes one backslash and "\" before any other character is kept with it. Example with
	 * ",": "a\,b,c" gives "a,b" and "c".
	 */
	public static String[] splitFields(String str, ImportOptions options)
	{
		ArrayList<Boolean> wordBoundaries = new ArrayList<Boolean>();
		// Parse the string, character by character.
		ArrayList<String> strings = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		boolean isEscaped = false;
		
		for (int i=0; i<str.length();)
		{
			boolean startsWithAttrSep = str.startsWith(options.attrSeparator, i);
			boolean startsWithWordSep = str.startsWith(options.wordSeparator, i);
			
			if (isEscaped)
			{
				if (startsWithAttrSep || startsWithWordSep)
					builder.append(str.charAt(i));
				else
				{
					char c2 = str.charAt(i);
			
					builder.append('\\');
					if (c2 != '\\')
						builder.append(str.charAt(i));
				}
				
				isEscaped = false;
				i++;
				continue;
			}
			
			// A separator between fields?
			if (startsWithAttrSep || startsWithWordSep)
			{
				// Empty fields are kept, so ",," yields empty strings.
				strings.add(builderToTrimmedString(builder));
				wordBoundaries.add(startsWithWordSep);
				builder.setLength(0);
				i += startsWithAttrSep ? options.attrSeparator.length() : options.wordSeparator.length();
				continue;
			}
			
			// The escape sequence?
			char c = str.charAt(i);
			if (c == '\\') {
				isEscaped = true;
				i++;
				continue;
			}
			
			// Nothing special, simply append the character.
			builder.append(str.charAt(i));
			i++;
		}
		// A dangling escape sequence is ignored
		
		// Any unwritten data?
		if (builder.length() > 0 || str.endsWith(options.attrSeparator))
		{
			// Text after the last separator becomes the final field. Input that ends with an
			// attribute separator adds an empty one, as an export whose last column is empty
			// does; input that ends with only a word separator adds none.
			strings.add(builderToTrimmedString(builder));
			wordBoundaries.add(true);
		}

		// Index of the translation column.
		int transIndex = indexOfColumn(EntryKind.Translation, options);
		
		// If the fields are grouped by word, there is a translation column, and the word
		// separators differ from the attribute ones, correct the word boundaries.
		if (options.grouping == ItemKind.Word
				&& transIndex != -1 && !options.attrSeparator.equals(options.wordSeparator))
		{
			
			// i indexes strings, which grows and shrinks as words are fixed; wordStart and
			// nextStart index wordBoundaries, which keeps the original field positions.
			for (int i=0, wordStart = 0, nextStart = 0; i<strings.size(); nextStart++, wordStart=nextStart)
			{
				// Find the length of this word.
				while (nextStart < wordBoundaries.size() && wordBoundaries.get(nextStart) == false)
					nextStart++;
				
				int wordLength = 1 + nextStart - wordStart;
				int insertIndex = i + wordLength;
				
				// If the word is shorter than the array of columns, add empty strings until it is
				// of the right size.
				for (; wordLength < options.columns.length; wordLength++)
					strings.add(insertIndex, "");
				
				// If the word is too long, join the extra fields together at the
				// translation column.
				if (wordLength > options.columns.length)
				{
					builder.setLength(0);
					// mergeCount is the number of fields merged into one: 4 fields in 3 columns merge
					// 2, so "to eat" and "to dine" become "to eat,to dine" with ",".
					int mergeCount = wordLength - options.columns.length + 1;
					int index = i + transIndex;
					for (int j=0; j<mergeCount; j++)
					{
						builder.append(strings.remove(index));
						builder.append(options.attrSeparator);
					}

					// Remove the last attrSeparator.
					builder.setLength(builder.length() - options.attrSeparator.length());
					strings.add(index, builder.toString());
				}

				// After padding and joining each word fills exactly columns.length fields, which the
				// index arithmetic in parseImport relies on.
				i += options.columns.length;
			}
		}
		
		// If the fields are grouped by attribute, every attribute must contain the same
		// number of words.
		if (options.grouping == ItemKind.Attribute)
		{
			int refLength = 0;
			for (int i=0, nextStart=0; i<strings.size(); nextStart++, i=nextStart)
			{
				while (nextStart < wordBoundaries.size() && wordBoundaries.get(nextStart) == true)
					nextStart++;
				
				int wordLength = Math.min(nextStart + 1, wordBoundaries.size()) - i;
				
				// The first attribute is the reference.
				if (i == 0) {
					refLength = wordLength;
					continue;
				}
				
				if (refLength != wordLength) {
					// A null result makes parseImport report the word-attribute error.
					return null;
				}
			}
		}
		
		String[] ret = new String[strings.size()];
		strings.toArray(ret);
		return ret;
	}

	/**
	 * Ignore always creates a new entry, even when kanji and kana are both empty. Find returns
	 * null for that case, searches kanji first, narrows the results by kana, and creates a new
	 * entry when nothing matches.
	 */
	private static BaseRef resolveEntry(String kanji, String kana, String trans, ImportOptions options, DictionarySession session, EntryOrdering ordering)
	{
		NativeDictionary dict = session.getDictionary();
		if (options.importStrategy == ImportStrategy.Ignore)
			return NodeBinding.forNode(Document.create(dict, kanji, kana, trans));

		// If neither kanji nor kana is given, just skip the entry.
		if (kanji.equals("") && kana.equals(""))
			return null;
		
		ElementList list = null;
		
		// Search for the kanji, if any. If that fails and no kana are given,
		// all elements are searched for the kanji.
		if (!kanji.equals(""))
	    {
			list = searchKanji(kanji, dict);
			if (list == null && kana.equals(""))
				list = searchElements(kanji, dict);
	    }
		
		if (!kana.equals(""))
		{
			// If kanji was found, remove all elements that do not have the given kana.
			if (list != null)
			{
				int i = 0;
				// An index loop is used because removing an element shifts the later ones down.
				while (i < list.size())
				{
					Element elem = list.get(i);
					if (!elem.getParent().containsName(kana)) {
						list.remove(i);
						continue;
					}
					i++;
				}
			}
			else {
				// If no Kanji was found, search for any elements that match the
				// given kana.
				list = searchElements(kana, dict);
			}
		}
			
		// If there is more than one element with the required data, look at the
		// translation. See which elements have matching translation part, using a
		// split, and then choose the one that matches the largest part of the given
		// translation.
		if (list == null || list.size() == 0)
			return NodeBinding.forNode(Document.create(dict, kanji, kana, trans));
		else if (list.size() != 1 && !trans.equals(""))
		{
			String[] tokens = splitTokens(trans);
			int maxTokens = 0;
			int maxIndex = 0;
		
			maxTokens = countMatchingParts(list.get(0), tokens,ordering);
			for (int i=1; i<list.size(); i++)
			{
				int count = countMatchingParts(list.get(i), tokens, ordering);
				// A strict comparison keeps the earliest element on ties, so when every count is
				// zero the first element is chosen.
				if (count > maxTokens) {
					maxTokens = count;
					maxIndex = i;
				}
			}
			return new ItemRef(list.get(maxIndex));
		}
		else
		{
			return new ItemRef(list.get(0));
		}
	}
	
	private static ElementList searchKanji(String keyword, NativeDictionary dict)
	{
		KanjiList list = dict.getDictionary().addLink(dict.getIndex(), ModelConverter.toSwigString(keyword), NativeGraph.DEFAULT_LIMIT, 100);
		if (list.size() == 0)
			return null;
		return new ElementList(dict, list);
	}
}
