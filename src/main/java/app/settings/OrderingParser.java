/*
 * Converts orderings to and from comma-separated tokens, with "|" standing for the null separator.
 * Subclasses convert single tokens and build the final object.
 */
package app.settings;

import java.util.ArrayList;
import java.util.HashSet;

abstract class OrderingParser<T, OrderingClass extends Ordering<T>>
{
	OrderingClass parse(String code)
	{
		String[] parts = code.split(",");

		ArrayList<T> intermediate = new ArrayList<T>(parts.length);
		HashSet<String> seen = new HashSet<String>(parts.length);

		int end = parts.length;
		for (int i = 0; i < parts.length; i++)
		{
			String p = parts[i];

			// Repeated tokens are skipped, including a second "|". For example, "fra,|,deu,fra,xx"
			// gives [fra, null, deu], because "xx" fails fromToken.
			if (!seen.add(p))
				continue;

			if ("|".equals(p))
			{
				if (end == parts.length)
				{
					end = i;
					intermediate.add(null);
				}
			}
			else
			{
				T n = fromToken(p);
				if (n == null)
					continue;
				intermediate.add(n);
			}
		}
		// With no separator in the input, every parsed item counts as shown.
		if (end == parts.length)
		{
			intermediate.add(null);
		}
		return build(intermediate);
	}

	protected abstract T fromToken(String p);

	protected abstract OrderingClass build(ArrayList<T> intermediate);

	protected abstract String toToken(T item);

	/**
	 * Writes every slot, including hidden items. A lone null is written as "|".
	 */
	String format(OrderingClass cfg)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < cfg.size(); i++)
		{
			T item = cfg.get(i);
			builder.append(item == null
					? "|"
					: toToken(item));
			builder.append(",");
		}
		if (builder.length() >= 1)
			builder.setLength(builder.length() - 1); // trailing ","
		return builder.toString();
	}
}
