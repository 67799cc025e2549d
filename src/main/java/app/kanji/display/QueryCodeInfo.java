/*
 * Lists a kanji's query codes of one kind from the element's metadata array and joins them with
 * commas. Each metadata item carries a StrokeCountMode (first), a SkipMode (second) and its text.
 * For SKIP codes the misclassOnly flag splits the items: plain codes have mode kNone, while
 * misclassification codes carry another mode and get a localized reason appended in parentheses.
 */
package app.kanji.display;

import android.content.Context;

import com.melnofen.akebifree.R;
import app.text.builder.SeparatedBuilder;

import com.melnofen.akebimodel.swig.Element;
import com.melnofen.akebimodel.swig.NativeMetadata;
import com.melnofen.akebimodel.swig.NativeMetadataArray;
import com.melnofen.akebimodel.swig.SkipMode;
import com.melnofen.akebimodel.swig.StrokeCountMode;

public class QueryCodeInfo extends FieldInfo {
	SkipMode queryCode;
	/**
	 * May be true only together with SkipMode.kSkip; setMode enforces this.
	 */
	boolean misclassOnly;
	
	public QueryCodeInfo (int code, int name, int shortName, int help, SkipMode queryCode, boolean misclassOnly) {
		super (code, name, shortName, help);
		setMode (queryCode, misclassOnly);
	}
	
	/**
	 * Maps a misclassification's stroke-count mode to its reason text. describe only calls this
	 * for modes other than kNone, and any mode not listed throws AssertionError.
	 */
	private int getReasonRes (StrokeCountMode minimum) {
		switch (minimum) {
		case kPosn: return R.string.kanji_info_qc_skip_misclass_reason_pos;
		case kStrokeAndPosn: return R.string.kanji_info_qc_skip_misclass_reason_stroke_position;
		case kStrokeCount: return R.string.kanji_info_qc_skip_misclass_reason_stroke_count;
		case kStrokeDiff: return R.string.kanji_info_qc_skip_misclass_reason_stroke_diff;
		default: throw new AssertionError ();
		}
	}
	
	private void setMode (SkipMode queryCode, boolean misclassOnly) {
		this.queryCode = queryCode;
		this.misclassOnly = misclassOnly;
		
		// Because the check runs inside the constructor, an invalid pair throws before the
		// instance can be used.
		if (misclassOnly && queryCode != SkipMode.kSkip) {
			throw new AssertionError ();
		}
	}
	
	@Override
	public String describe (Context context, Element element) {
		SeparatedBuilder builder = new SeparatedBuilder (", ");
		NativeMetadataArray metadata = element.getStyle ();
		int count = metadata.size ();
		for (int index = 0; index < count; ++index) {
			NativeMetadata item = metadata.get (index);
			// Items that belong to other query-code kinds are skipped.
			if (item.getSecond () != queryCode) {
				continue;
			}
			
			String format;

			if (queryCode == SkipMode.kSkip) {
				if (misclassOnly) {
					// In misclassification mode, plain SKIP codes (kNone) are left out.
					if (item.getFirst() == StrokeCountMode.kNone) {
						continue;
					}
					
					// An item with text "1-4-3" and mode kStrokeCount becomes "1-4-3 (" plus the
					// stroke-count reason plus ")".
					format = item.getText() + " (" + context.getString (getReasonRes (item.getFirst ())) + ")";
				} else {
					// In plain mode, misclassification entries are left out, so each SKIP item
					// appears under only one of the two infos.
					if (item.getFirst() != StrokeCountMode.kNone) {
						continue;
					}

					format = item.getText ();
				}
			} else {
				format = item.getText ();
			}
			
			builder.append (format);
		}
		// No matching item gives null rather than an empty string.
		if (builder.length () == 0) {
			return null;
		}
		
		return builder.toString ();
	}
}
