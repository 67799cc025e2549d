package app.kanji.display;

import app.dict.AppResourceIds;

import com.melnofen.akebimodel.swig.Element;
import com.melnofen.akebimodel.swig.NameList;

/**
 * Lists the names from getMaterial, joined with commas by NameListInfo.
 */
class NanoriInfo extends NameListInfo {
	public NanoriInfo () {
		super (5000, AppResourceIds.kanji_info_nanori, AppResourceIds.kanji_info_nanori_help);
	}
	
	@Override
	public NameList getList (Element element) {
		return element.getMaterial ();
	}
}
