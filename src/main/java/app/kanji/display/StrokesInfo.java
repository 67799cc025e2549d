/*
 * Shows a kanji's stroke count, under code 4000, as the element's width cast to int, or null when
 * isHidden returns false.
 */
package app.kanji.display;

import android.content.Context;

import com.melnofen.akebifree.R;

import com.melnofen.akebimodel.swig.Element;

class StrokesInfo extends FieldInfo {
	public StrokesInfo () {
		super (4000, R.string.kanji_info_strokes, R.string.kanji_info_strokes_help);
	}
	
	@Override
	public String describe (Context context, Element element) {
		if (!element.isHidden ()) {
			return null;
		}
		return "" + (int) element.getWidth ();
	}
}
