package app.kanji.display;

import android.content.Context;

import app.dict.AppResourceIds;

import com.melnofen.akebimodel.swig.Element;

class StrokesInfo extends FieldInfo {
	public StrokesInfo () {
		super (4000, AppResourceIds.kanji_info_strokes, AppResourceIds.kanji_info_strokes_help);
	}
	
	@Override
	public String describe (Context context, Element element) {
		if (!element.isHidden ()) {
			return null;
		}
		// The int cast drops any fractional part, so the stroke count reads as a whole number.
		return "" + (int) element.getWidth ();
	}
}
