/*
 * Base for fields held as a NameList: describe joins every name from the subclass's getList with
 * commas.
 */
package app.kanji.display;

import android.content.Context;

import app.text.builder.SeparatedBuilder;

import com.melnofen.akebimodel.swig.Element;
import com.melnofen.akebimodel.swig.NameList;

public abstract class NameListInfo extends FieldInfo {
	public NameListInfo (int code, int name, int help) {
		super (code, name, help);
	}
	
	public abstract NameList getList (Element kanji);
	
	@Override
	public String describe (Context context, Element element) {
		SeparatedBuilder builder = new SeparatedBuilder (", ");
		NameList list = getList (element);
		
		int count = list.size ();
		for (int part = 0; part < count; ++part) {
			builder.append (list.getName (part));
		}
		// An empty list gives null instead of an empty string.
		if (builder.length () == 0) {
			return null;
		}
		
		return builder.toString ();
	}
}
