/*
 * Stored order of dictionary languages as three-letter codes, with a null separating the shown
 * languages from the rest. sort resolves the codes against a DictionaryIndex. Stored codes come
 * first in stored order, then the remaining entries in the English-first default order, and codes
 * the index lacks are dropped. The first non-default result is cached.
 */
package app.settings;

import app.dict.index.DictionaryIndex;
import app.dict.index.LanguageEntry;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LanguageOrdering extends Ordering<String> implements Persistable
{
	private static final OrderingParser<String, LanguageOrdering> parser = new OrderingParser<String, LanguageOrdering>()
	{
		@Override
		protected LanguageOrdering build(ArrayList<String> intermediate)
		{
			return new LanguageOrdering(intermediate.toArray(new String[intermediate.size()]));
		}

		@Override
		protected String toToken(String item)
		{
			return normalize(item);
		}

		@Override
		protected String fromToken(String p)
		{
			return p.length() == 3 && AppUtils.isLowercaseAlpha(p)
					? p
					: null;
		}

		protected String normalize(String item)
		{
			return item;
		}
	};

	// cached result of sort
	private EntryOrdering cachedOrder;

	public static LanguageOrdering parse(String code)
	{
		return parser.parse(code);
	}

	/**
	 * A lone null means there is no stored preference, and sort then returns the English-first
	 * default.
	 */
	public LanguageOrdering()
	{
		super(new String[] { null });
	}

	public LanguageOrdering(EntryOrdering ordering)
	{
		super(toIds(ordering));
	}

	public LanguageOrdering(String[] languageCodes_)
	{
		super(languageCodes_);
	}

	/**
	 * Null separators are kept in place so count carries over.
	 */
	private static String[] toIds(EntryOrdering ordering)
	{
		String[] ids = new String[ordering.size()];
		for (int i = 0; i < ids.length; i++)
		{
			LanguageEntry e = ordering.get(i);
			ids[i] = e == null
					? null
					: e.langCode;
		}
		return ids;
	}

	public EntryOrdering sort(DictionaryIndex langIndex)
	{
		if (cachedOrder != null)
			return cachedOrder;

		EntryOrdering order = EntryOrdering.withDefaultFirst(langIndex);
		// The default case builds a new order on each call and does not cache it.
		if (this.items.length == 1 && this.items[0] == null)
			return order; // go with default

		HashMap<String, LanguageEntry> languageMap = new HashMap<String, LanguageEntry>();
		for (int i = 0, orderSize = order.size(); i < orderSize; i++)
		{
			LanguageEntry e = order.get(i);
			if (e == null)
				continue;
			// Each language code must occur only once in the index.
			if (languageMap.containsKey(e.langCode))
				throw new AssertionError();
			languageMap.put(e.langCode, e);
		}

		ArrayList<LanguageEntry> finested = new ArrayList<LanguageEntry>();

		// Ensures the result gets a single null separator.
		boolean thereCanBeOnlyOne = false;
		for (String id : items)
		{
			if (id == null)
			{
				if (!thereCanBeOnlyOne)
				{
					finested.add(null);
					thereCanBeOnlyOne = true;
				}
				continue;
			}

			LanguageEntry found = languageMap.get(id);
			if (found == null)
				continue;
			finested.add(found);
			// Removing the matched entry skips repeated stored codes and keeps the entry out of
			// the second pass.
			languageMap.remove(id);
		}

		// Appends the languages the stored codes did not name, in default order.
		for (int i = 0, orderSize = order.size(); i < orderSize; i++)
		{
			LanguageEntry e = order.get(i);
			if (e == null)
			{
				if (!thereCanBeOnlyOne)
				{
					finested.add(null);
					thereCanBeOnlyOne = true;
				}
				continue;
			}

			LanguageEntry found = languageMap.get(e.langCode);
			if (found == null)
				continue;
			finested.add(found);
			languageMap.remove(e.langCode);
		}
		// Example: items [fra, null, deu] with default [eng, null, deu, fra, spa] give [fra, null,
		// deu, eng, spa], so English and Spanish fall after the separator.
		cachedOrder = new EntryOrdering(finested.toArray(new LanguageEntry[finested.size()]));
		return cachedOrder;
	}

	@Override
	public String serialize()
	{
		return parser.format(this);
	}
}
