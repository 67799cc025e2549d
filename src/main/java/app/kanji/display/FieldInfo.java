/*
 * Bridges KanjiInfo to per-field formatters: getDescription fetches the entry's document from the
 * session's dictionary and hands the document body to the subclass's describe.
 */
package app.kanji.display;

import android.content.Context;

import app.dict.loader.DictionarySession;
import app.kanji.cache.KanjiEntry;

import com.melnofen.akebimodel.swig.Document3;
import com.melnofen.akebimodel.swig.Element;

public abstract class FieldInfo extends KanjiInfo {
	public FieldInfo (int code, int name, int help) {
		super (code, name, help);
	}
	
	public FieldInfo (int code, int name, int shortName, int help) {
		super (code, name, shortName, help);
	}
	
	/**
	 * Returns the display text for the body element, or null when the field has no value for this
	 * kanji.
	 */
	public abstract String describe (Context context, Element element);

    @Override
    public String getDescription (Context context, DictionarySession session, KanjiEntry entry) {
		Document3 document = entry.getWord (session.getDictionary ());
		// An invalid document gives null here, so describe is not reached for it.
		if (!document.isValid ()) {
			return null;
		}

		return describe (context, document.getBody ());
    }
}
