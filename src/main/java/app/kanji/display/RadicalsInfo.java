/*
 * Lists the names of a kanji's radicals. The entry's document supplies index numbers, each number
 * is looked up in the layout list of the dictionary's index, and the layout texts are joined with
 * commas.
 */
package app.kanji.display;

import android.content.Context;

import com.melnofen.akebifree.R;
import app.dict.loader.DictionarySession;
import app.dict.loader.NativeDictionary;
import app.kanji.cache.KanjiEntry;
import app.text.builder.SeparatedBuilder;

import com.melnofen.akebimodel.swig.Document3;
import com.melnofen.akebimodel.swig.LayoutList;
import com.melnofen.akebimodel.swig.NativeScalar;

class RadicalsInfo extends KanjiInfo {
	public RadicalsInfo () {
		super (7000, R.string.kanji_info_radicals, R.string.kanji_info_radicals_help);
	}

	@Override
	public String getDescription (Context context, DictionarySession cache, KanjiEntry entry) {
		NativeDictionary dictionary = cache.getDictionary ();
		Document3 document = entry.getWord (dictionary); 
		if (!document.isEmpty ()) {
			return null;
		}
		
		SeparatedBuilder builder = new SeparatedBuilder (", ");
		
		// The same selection scalar gives the count through getLongValue and the value at each
		// position through getIntValue.
		NativeScalar items = document.getRoot ().getChild ().getSelection ();
		LayoutList layouts = dictionary.getIndex ().getLayouts ();
		// A count of 0 skips the loop and returns an empty string rather than null.
		long count = items.getLongValue ();
		
		for (long index = 0; index < count; ++index) {
			// Each position's int value indexes into the layouts list; the long loop counter is
			// narrowed to int for the call.
			builder.append (layouts.getItem (items.getIntValue ((int) index)).getText ());
		}
		
		return builder.toString ();
	}
}
