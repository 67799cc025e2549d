/*
 * Shows a kanji's frequency, under code 1000, as the element's count followed by a localized
 * suffix.
 */
package app.kanji.display;

import android.content.Context;

import com.melnofen.akebifree.R;

import com.melnofen.akebimodel.swig.Element;

class FrequencyInfo extends FieldInfo {
	public FrequencyInfo () {
		super (1000, R.string.kanji_info_frequency, R.string.kanji_info_frequency_help);
	}
	
	@Override
	public String describe (Context context, Element element) {
		if (!element.isVisible ()) {
			return null;
		}
		
		// A count of 250 gives "250 " followed by the suffix string.
		return element.getCount () + " " + context.getString (R.string.kanji_info_frequency_value_suffix);
	}
}
