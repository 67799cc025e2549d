/*
 * Base for fields stored as parallel indexed lists: describe walks every index, keeps those whose
 * item equals the configured value, and joins their texts with commas.
 */
package app.kanji.display;

import android.content.Context;

import app.text.builder.SeparatedBuilder;

import com.melnofen.akebimodel.swig.Element;

public abstract class IndexedListInfo<T> extends FieldInfo {
	/**
	 * The item to select. describe calls equals on it, so it must not be null.
	 */
	T value;
	
	public IndexedListInfo (int code, int name, int shortName, int help, T mode) {
		super (code, name, shortName, help);
		this.value = mode;
	}
	
	public IndexedListInfo (int code, int name, int help, T mode) {
		super (code, name, help);
		this.value = mode;
	}

	public abstract int getCount (Element element);
	
	public abstract T getItem (Element element, int index);
	
	public abstract String getText (Element element, int index);
	
	@Override
	public String describe (Context context, Element element) {
		SeparatedBuilder names = new SeparatedBuilder (", ");
		int count = getCount (element);
		for (int index = 0; index < count; ++index) {
			// Several indexes can match, giving a list such as "A, B".
			if (value.equals (getItem (element, index))) {
				names.append (getText (element, index));
			}
		}
		
		// No match gives null rather than an empty string.
		if (names.length () == 0) {
			return null;
		}
		
		return names.toString ();
	}
}
