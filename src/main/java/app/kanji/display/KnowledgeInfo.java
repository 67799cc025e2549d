/*
 * Shows how far a kanji's level has reached toward the committed minimum stored in the user's
 * preferences, as a percentage plus the raw pair.
 */
package app.kanji.display;

import android.content.Context;

import com.melnofen.akebifree.R;
import app.dict.loader.DictionarySession;
import app.kanji.cache.KanjiEntry;
import app.prefs.store.Prefs;

public class KnowledgeInfo extends KanjiInfo {
	public KnowledgeInfo () {
		super (9000, R.string.kanji_info_knowledge, R.string.kanji_info_knowledge_help);
	}
	
	@Override
	public String getDescription (Context context, DictionarySession session,
			KanjiEntry entry) {
		int total = session.getUserData ().getDataSource ().get (Prefs.committedMinimum);
		int level = entry.getLevel ();
		// The division uses integers: level 3 with total 8 gives 300 / 8 = 37, shown as "37% (3 /
		// 8)". A total of 0 shows 0% instead of dividing by zero.
		int percent = (total == 0)? 0: level * 100 / total;
		return percent + "% (" + level + " / " + total + ")";
	}
}
