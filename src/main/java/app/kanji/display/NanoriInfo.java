/*
 * Provides the name list for the nanori field, code 5000, read from the element's getMaterial.
 */
package app.kanji.display;

import com.melnofen.akebifree.R;

import com.melnofen.akebimodel.swig.Element;
import com.melnofen.akebimodel.swig.NameList;

class NanoriInfo extends NameListInfo {
	public NanoriInfo () {
		super (5000, R.string.kanji_info_nanori, R.string.kanji_info_nanori_help);
	}
	
	@Override
	public NameList getList (Element element) {
		return element.getMaterial ();
	}
}
