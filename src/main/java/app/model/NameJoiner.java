/*
 * Joins an element's labels with ", " in the order the languages appear in the ordering. It skips
 * a negative tertiaryIndex and null or empty labels, so "a", "", "b" give "a, b".
 */
package app.model;

import app.dict.index.LanguageEntry;
import app.settings.EntryOrdering;
import app.text.builder.SeparatedBuilder;

import com.melnofen.akebimodel.swig.Element;

public class NameJoiner {
	
	public static String join(EntryOrdering order, Element element) {
        SeparatedBuilder builder = new SeparatedBuilder(", ");
        for (int i = 0; i < order.count; i++) {
            LanguageEntry language = order.get(i);
            int index = language.tertiaryIndex;
            if (index >= 0) {
                String name = element.getLabelAt(index);
                if (name != null && name.length() > 0)
                    builder.append(name);
            }
        }
        return builder.toString();
    }
}
