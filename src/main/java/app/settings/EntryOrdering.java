/*
 * Ordering of dictionary language entries, described by their labels. withDefaultFirst builds the
 * base order used by LanguageOrdering.sort.
 */
package app.settings;

import android.content.Context;

import app.dict.index.DictionaryIndex;
import app.dict.index.LanguageEntry;

public class EntryOrdering extends Ordering<LanguageEntry>
{
	public EntryOrdering(LanguageEntry[] languages)
	{
		super(languages);
	}

	/**
	 * English goes first and the null separator second, followed by the other entries in getAll
	 * order, so only English counts as shown. For example, [deu, eng, fra] becomes [eng, null,
	 * deu, fra].
	 */
	public static EntryOrdering withDefaultFirst(DictionaryIndex langIndex)
	{
		LanguageEntry[] all = langIndex.getAll();
		LanguageEntry[] rearranged = new LanguageEntry[all.length + 1];

		// default first and then a null
		LanguageEntry english = langIndex.getEnglishEntry();
		rearranged[0] = english;
		rearranged[1] = null;

		int add = 2;
		for (LanguageEntry language : all)
		{
			if (language == english)
				continue;
			rearranged[add++] = language;
		}
		return new EntryOrdering(rearranged);
	}

	@Override
	protected String describeItem(Context con, LanguageEntry e)
	{
		return e.label;
	}
}
