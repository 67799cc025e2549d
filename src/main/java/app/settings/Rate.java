/*
 * A number paired with a time unit, stored as text such as "2.5 h" and shown with a localized unit
 * name. The constructor turns non-finite values into 0 and a null unit into Day, so every Rate has
 * a finite value and a unit.
 */
package app.settings;

import android.content.Context;

import app.dict.ResourceIds;
import app.util.AppUtils;

public class Rate
{
	public final double value;
	public final TimeUnit unit;

	public Rate(double value, TimeUnit unit)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
			value = 0;
		if (unit == null)
			unit = TimeUnit.Day;

		this.value = value;
		this.unit = unit;
	}

	/**
	 * Needs exactly one space between number and suffix. "2.5 h" gives 2.5 Hour, while "2.5h",
	 * "2.5  h" and "1 x" give null.
	 */
	public static Rate parse(String string)
	{
		String[] parts = string.split(" ");
		if (parts.length != 2)
			return null;

		try
		{
			double value = Double.parseDouble(parts[0]);
			TimeUnit unit = TimeUnit.fromSuffix(parts[1]);
			if (unit == null)
				return null;
			return new Rate(value, unit);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public String format(Context con)
	{
		// The rate_preference_units array must list the unit names in index order.
		return AppUtils.formatNumber(value) + " " + con.getResources().getStringArray(ResourceIds.rate_preference_units)[unit.index];
	}

	public enum TimeUnit
	{
		/**
		 * Suffixes are case-sensitive, so "m" is Minute and "M" is Month. A month counts as 30
		 * days and a year as 365.
		 */
		Second("s", 0, 1),
		Minute("m", 1, 60),
		Hour("h", 2, 3600),
		Day("d", 3, 86400),
		Month("M", 4, 2592000),
		Year("y", 5, 31536000);

		public final String suffix;
		public final int index;
		public final int seconds;

		TimeUnit(String s, int index, int seconds)
		{
			suffix = s;
			this.index = index;
			this.seconds = seconds;
		}

		public static TimeUnit fromIndex(int index)
		{
			for (TimeUnit unit : values())
			{
				if (unit.index == index)
					return unit;
			}
			return null;
		}

		public static TimeUnit fromSuffix(String string)
		{
			for (TimeUnit unit : values())
			{
				if (unit.suffix.equals(string))
					return unit;
			}
			return null;
		}

		public long toMillis()
		{
			// Uses long arithmetic because a Year is 31,536,000,000 ms, which is beyond the int
			// range.
			return seconds * 1000l;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || Rate.class != o.getClass())
			return false;

		Rate rate = (Rate) o;

		return Double.compare(rate.value, value) == 0 && unit == rate.unit;

	}

	@Override
	public int hashCode()
	{
		long temp = Double.doubleToLongBits(value);
		int result = (int) (temp ^ (temp >>> 32));
		result = 31 * result + unit.hashCode();
		return result;
	}

	/** format read back by parse */
	@Override
	public String toString()
	{
		// The double always prints with a decimal point, so 3 Day gives "3.0 d".
		return value + " " + unit.suffix;
	}
}
