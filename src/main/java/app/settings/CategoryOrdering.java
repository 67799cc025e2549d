/*
 * Order of word-view categories, stored as comma-separated four-letter codes with "|" marking
 * where the shown categories end. Parsing keeps known codes in their stored order and appends each
 * category the string lacks. Every category therefore appears once, and missing ones land in the
 * hidden part.
 */
package app.settings;

import android.content.Context;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class CategoryOrdering extends Ordering<WordCategory> implements Persistable
{
	private static final OrderingParser<WordCategory, CategoryOrdering> parser = new OrderingParser<WordCategory, CategoryOrdering>()
	{
		// Example: "syno,defn,|" reaches here as [Synonyms, Definitions, null], and the other six
		// are added after the null, so count is 2.
		@Override
		protected CategoryOrdering build(ArrayList<WordCategory> intermediate)
		{
			// add at the end missings
			HashSet<WordCategory> existing = new HashSet<WordCategory>(intermediate);

			for (WordCategory category : WordCategory.all)
				if (!existing.contains(category))
					intermediate.add(category);

			return new CategoryOrdering(
					intermediate.toArray(new WordCategory[intermediate.size()]));
		}

		@Override
		protected String toToken(WordCategory item)
		{
			return item.code;
		}

		@Override
		protected WordCategory fromToken(String p)
		{
			// A well-formed but unknown code still gets null from fromCode, and the parser drops
			// it.
			return p.length() == 4 && AppUtils.isLowercaseAlpha(p)
					? WordCategory.fromCode(p)
					: null;
		}
	};

	public CategoryOrdering()
	{
		super(WordCategory.all);
	}

	public CategoryOrdering(WordCategory[] order)
	{
		super(order);
	}

	@Override
	protected String describeItem(Context context, WordCategory ordering)
	{
		return ordering.label(context);
	}

	public static CategoryOrdering parse(String code)
	{
		return parser.parse(code);
	}

	@Override
	public String serialize()
	{
		return parser.format(this);
	}
}
