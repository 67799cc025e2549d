/*
 * Provides the name list for the radical-names field, code 6000, read from the element's
 * getTexture.
 */
package app.kanji.display;

import com.melnofen.akebifree.R;

import com.melnofen.akebimodel.swig.Element;
import com.melnofen.akebimodel.swig.NameList;

class RadicalNamesInfo extends NameListInfo {
	public RadicalNamesInfo () {
		super (6000, R.string.kanji_info_radical_names, R.string.kanji_info_radical_names_help);
	}
	
	@Override
	public NameList getList (Element element) {
		return element.getTexture ();
	}
}
