/*
 * Supplies IndexedListInfo's lookups for radical numbers under one radical classification: modes
 * come from getBrush and texts from getPen at the same index.
 */
package app.kanji.display;

import com.melnofen.akebimodel.swig.ClassicMode;
import com.melnofen.akebimodel.swig.Element;

public class RadicalDictInfo extends IndexedListInfo<ClassicMode> {
	/**
	 * Uses the constructor without a short name, so the short name resolves to the full name.
	 */
	public RadicalDictInfo (int code, int name, int help, ClassicMode mode) {
		super (code, name, help, mode);
	}
	
	@Override
	public int getCount (Element element) {
		return element.getBrush().size ();
	}
	
	@Override
	public ClassicMode getItem (Element element, int index) {
		return element.getBrush().getItem (index);
	}
	
	@Override
	public String getText (Element element, int index) {
		return element.getPen().getItem (index);
	}
}
