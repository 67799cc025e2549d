/*
 * Shows a kanji's grade, under code 2000, as the element's layer cast to an int.
 */
package app.kanji.display;

import android.content.Context;

import com.melnofen.akebifree.R;

import com.melnofen.akebimodel.swig.Element;

class GradeInfo extends FieldInfo {
	public GradeInfo () {
		super (2000, R.string.kanji_info_grade, R.string.kanji_info_grade_help);
	}
	
	@Override
	public String describe (Context context, Element element) {
		if (!element.isLocked ()) {
			return null;
		}
		// The cast drops any fractional part, and concatenating with "" turns the int into text.
		return "" + (int) element.getLayer ();
	}
}
