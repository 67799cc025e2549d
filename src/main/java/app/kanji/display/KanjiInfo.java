/*
 * Base for one displayable kanji attribute. It holds a numeric code, which KanjiInfoRegistry uses
 * as its lookup key, and string resource ids for the name, short name and help. Subclasses produce
 * the description text from a session and a kanji entry.
 */
package app.kanji.display;

import android.content.Context;

import app.dict.loader.DictionarySession;
import app.kanji.cache.KanjiEntry;

public abstract class KanjiInfo {
	private int code;
	private int nameRes;
	private int helpRes;
	private int shortNameRes;
	
	/**
	 * This form reuses the full name as the short name, so getShortName and getName return the
	 * same text.
	 */
	public KanjiInfo (int code, int name, int help) {
		this.code = code;
		this.nameRes = name;
		this.shortNameRes = name;
		this.helpRes = help;
	}
	
	public KanjiInfo (int code, int name, int shortName, int help) {
		this.code = code;
		this.nameRes = name;
		this.shortNameRes = shortName;
		this.helpRes = help;
	}
	
	public int getShortNameRes () {
		return shortNameRes;
	}
	
	public String getShortName (Context context) {
		return context.getString (getShortNameRes ());
	}
	
	/**
	 * Subclasses return null when the kanji has no value for the attribute.
	 */
	public abstract String getDescription (Context context, DictionarySession session, KanjiEntry entry);
	
	public int getHelpRes () {
		return helpRes;
	}
	
	public String getHelp (Context context) {
		int helpRes = getHelpRes ();
		// A help id of 0 means there is no help text, so null is returned without calling
		// getString.
		return (helpRes == 0)? null: context.getString (helpRes);
	}
	
	public int getCode () {
		return code;
	}
	
	public String getName (Context context) {
		return context.getString (getNameRes ());
	}
	
	public int getNameRes () {
		return nameRes;
	}
}
