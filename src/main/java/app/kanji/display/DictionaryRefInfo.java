/*
 * Supplies IndexedListInfo's lookups for one kind of dictionary reference, passing the shared
 * dictionary-reference help string instead of a per-entry one.
 */
package app.kanji.display;

import com.melnofen.akebifree.R;

import com.melnofen.akebimodel.swig.Element;
import com.melnofen.akebimodel.swig.KanjiIndexType;

public class DictionaryRefInfo extends IndexedListInfo<KanjiIndexType> {	
	public DictionaryRefInfo (int code, int name, int shortName, KanjiIndexType kit) {
		super (code, name, shortName, R.string.kanji_info_dict_ref_help, kit);
	}
	
	@Override
	public int getCount (Element element) {
		return element.getTag().size ();
	}
	
	@Override
	public KanjiIndexType getItem (Element element, int index) {
		return element.getTag().getKind (index);
	}
	
	@Override
	public String getText (Element element, int index) {
		// The reference text is read from getVec at the index whose getTag kind matched, so both
		// lists are read in parallel.
		return element.getVec().getItem (index);
	}
}
