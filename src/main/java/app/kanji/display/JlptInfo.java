/*
 * Shows a kanji's JLPT level, under code 3000, as the element's order cast to int, or null when
 * the element is not selected.
 */
package app.kanji.display;

import android.content.Context;

import com.melnofen.akebifree.R;

import com.melnofen.akebimodel.swig.Element;

class JlptInfo extends FieldInfo {
	public JlptInfo () {
		super (3000, R.string.kanji_info_jlpt, R.string.kanji_info_jlpt_help);
	}
	
	@Override
	public String describe (Context context, Element element) {
		if (!element.isSelected ()) {
			return null;
		}
		
		return "" + (int) element.getOrder ();
	}
}
