/*
 * Shows the Tanos JLPT level, under code 3500, as "N" plus the element's height cast to int, so a
 * height of 2 reads "N2"; null when isBackground is false.
 */
package app.kanji.display;

import android.content.Context;

import com.melnofen.akebifree.R;

import com.melnofen.akebimodel.swig.Element;

class TanosJlptInfo extends FieldInfo {
	public TanosJlptInfo () {
		super (3500, R.string.kanji_info_tanos_jlpt, R.string.kanji_info_tanos_jlpt_help);
	}
	
	@Override
	public String describe (Context context, Element element) {
		if (!element.isBackground ()) {
			return null;
		}
		
		return "N" + (int) element.getHeight ();
	}
}
