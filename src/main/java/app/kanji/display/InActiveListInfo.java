/*
 * Answers yes or no for whether a kanji appears in the user's selected word list, by scanning
 * every entry's effective text for the kanji's key. A missing word-list manager or no selected
 * list counts as no.
 */
package app.kanji.display;

import android.content.Context;

import com.melnofen.akebifree.R;
import app.dict.loader.DictionarySession;
import app.dict.loader.UserDataSession;
import app.kanji.cache.KanjiEntry;
import app.wordlist.WordList;
import app.wordlist.WordListManager;

class InActiveListInfo extends KanjiInfo {
	public InActiveListInfo () {
		super (10000, R.string.kanji_info_in_active_list, R.string.kanji_info_in_active_list_help);
	}
	
	private boolean isInActiveList (UserDataSession session, KanjiEntry kanji) {
		WordListManager context = session.getSearchLog ();
		if (context == null) {
			return false;
		}
		
		WordList list = context.getSelectedList ();
		if (list == null) {
			return false;
		}
		
		String word = kanji.getKey ();
		
		int count = list.getCount ();
		
		for (int index = 0; index < count; ++index) {
			String item = list.getEntry (index).getItem ().getEffectiveText ();
			
			// This is a substring match, so the kanji also counts when it sits inside a longer
			// word; the scan stops at the first hit.
			if (item.contains (word)) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
    public String getDescription (Context context, DictionarySession session, KanjiEntry entry) {
		// The yes or no text is resolved from string resources, so the result is always a
		// localized string, never null.
		return context.getString (
			isInActiveList (session.getUserData (), entry)?
				R.string.kanji_info_in_active_list_yes:
				R.string.kanji_info_in_active_list_no);
	}
}
