/*
 * Fixed array in which one null separates the shown items, counted by count, from the hidden ones
 * after it. describe and toSet use only the shown part. get, size and equality cover the whole
 * array, including the null.
 */
package app.settings;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;

public abstract class Ordering<T>
{
	protected final T[] items;

	/** the number of valid items at the start (terminates at null) */
	public final int count;

	/**
	 * At most one null is allowed, and if there is none one is appended. For example, [a, b]
	 * becomes [a, b, null] with count 2, while [a, null, b] keeps size 3 with count 1. An array
	 * that already holds a null is kept without copying.
	 */
	Ordering(T[] languageCodes_)
	{
		// find the null terminator (maybe)
		int nullPos = languageCodes_.length;
		for (int i = 0; i < languageCodes_.length; i++)
		{
			if (languageCodes_[i] == null)
			{
				if (nullPos != languageCodes_.length)
					throw new AssertionError();
				nullPos = i;
			}
		}

		if (nullPos == languageCodes_.length)
		{
			languageCodes_ = Arrays.copyOf(languageCodes_, languageCodes_.length + 1);
			languageCodes_[languageCodes_.length - 1] = null;
		}
		this.items = languageCodes_;
		this.count = nullPos;
	}

	/** ala List#get(int)
	 *  can contain nulls.
	 */
	public T get(int i)
	{
		return items[i];
	}

	public String describe(Context context)
	{
		StringBuilder sb = new StringBuilder();

		for (T ordering : items)
		{
			if (ordering == null)
				break;

			sb.append(describeItem(context, ordering));
			sb.append(", ");
		}
		if (sb.length() >= 2)
			sb.setLength(sb.length() - 2); // trailing ", "
		return sb.toString();
	}

	protected String describeItem(Context context, T ordering)
	{
		return ordering.toString();
	}

	public HashSet<T> toSet()
	{
		HashSet<T> out = new HashSet<T>();
		out.addAll(Arrays.asList(items).subList(0, count));
		return out;
	}

	/**
	 * Counts the separator and the hidden items, so the result is at least count + 1.
	 */
	public int size()
	{
		return items.length;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Ordering other = (Ordering) o;

		return count == other.count && Arrays.equals(items, other.items);

	}

	@Override
	public int hashCode()
	{
		int result = Arrays.hashCode(items);
		result = 31 * result + count;
		return result;
	}
}
