package app.kanji.display;

import android.content.Context;

import app.dict.AppResourceIds;

import com.melnofen.akebimodel.swig.Element;

class JlptInfo extends FieldInfo {
	public JlptInfo () {
		super (3000, AppResourceIds.kanji_info_jlpt, AppResourceIds.kanji_info_jlpt_help);
	}
	
	@Override
	public String describe (Context context, Element element) {
		if (!element.isSelected ()) {
			return null;
		}
		
		// The int cast drops any fractional part; an unset flag returns null instead.
		return "" + (int) element.getOrder ();
	}
}
