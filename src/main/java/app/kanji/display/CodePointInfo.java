/*
 * Supplies the three indexed lookups that IndexedListInfo needs to list a kanji's code points in
 * one character set.
 */
package app.kanji.display;

import com.melnofen.akebimodel.swig.CharacterSet;
import com.melnofen.akebimodel.swig.Element;

public class CodePointInfo extends IndexedListInfo<CharacterSet> {
	public CodePointInfo (int code, int name, int shortName, int help, CharacterSet cs) {
		super (code, name, shortName, help, cs);
	}
	
	@Override
	public int getCount (Element element) {
		return element.getRect().size ();
	}
	
	@Override
	public CharacterSet getItem (Element element, int index) {
		return element.getRect().getValue (index);
	}
	
	@Override
	public String getText (Element element, int index) {
		// The text comes from getBounds at the same index whose getRect entry matched, so the two
		// lists must stay aligned by position.
		return element.getBounds ().getItem (index);
	}
}
