/*
 * Holds an add operation's outcome, an error code plus total, empty and duplicate row counts, and
 * turns it into a localized message. Code 0 is success, codes 1 to 5 map to specific strings, and
 * any other code uses the unknown-error string.
 */
package app.anki.add;

import android.content.Context;

import com.melnofen.akebifree.R;

public class AddResult
{
	public final int errorCode;
	public final int totalCount;
	public final int emptyCount;
	public final int duplicateCount;

	/**
	 * Used for failures before any rows are counted, so all counts are zero; codes 3 and 4 then
	 * take their multi strings, since the sum is 0.
	 */
	AddResult(int stage)
	{
		errorCode = stage;
		totalCount = 0;
		emptyCount = 0;
		duplicateCount = 0;
	}

	AddResult(int totalCount, int emptyCount, int duplicateCount)
	{
		this.errorCode = 0;
		this.totalCount = totalCount;
		this.emptyCount = emptyCount;
		this.duplicateCount = duplicateCount;
	}

	AddResult(int errorCode, int totalCount, int emptyCount, int duplicateCount)
	{
		this.errorCode = errorCode;
		this.totalCount = totalCount;
		this.emptyCount = emptyCount;
		this.duplicateCount = duplicateCount;
	}

	public String getErrorMessage(Context ctx)
	{
		// The sum of all three counts decides singular or plural. For example, 3 added, 1 empty
		// and 2 duplicates sum to 6, so the text is the multi string with 3, then " (1 " plus the
		// empty word, ", 2 " plus the plural duplicate word and ")".
		int id = totalCount + emptyCount + duplicateCount;
		int resId;
		switch (errorCode) {
			case 0:
				if (id == 1) {
					resId = R.string.anki_add_error_none_singular;
					return String.format(ctx.getString(resId), totalCount, emptyCount, duplicateCount);
				} else {
					StringBuilder b = new StringBuilder();
					b.append(String.format(ctx.getString(R.string.anki_add_error_none_multi), totalCount));
					if (duplicateCount > 0 || emptyCount > 0) {
						b.append(" (");
						if (emptyCount > 0) {
							b.append(emptyCount);
							b.append(" ");
							b.append(ctx.getString(R.string.anki_add_error_empty));
							if (duplicateCount > 0)
								b.append(", ");
						}
						if (duplicateCount > 0) {
							b.append(duplicateCount);
							b.append(" ");
							b.append(ctx.getString(
									(duplicateCount == 1) ? R.string.anki_add_error_dupe
											: R.string.anki_add_error_dupes));
						}
						b.append(")");
					}
					return b.toString();
				}
			case 1:
				resId = R.string.anki_add_error_deck_gone;
				break;
			case 2:
				resId = R.string.anki_add_error_default_failed;
				break;
			case 3:
				if (id == 1)
					resId = R.string.anki_add_error_no_data_singular;
				else
					resId = R.string.anki_add_error_no_data_multi;
				break;
			case 4:
				if (id == 1)
					resId = R.string.anki_add_error_duplicate_found_singular;
				else
					resId = R.string.anki_add_error_duplicate_found_multi;
				break;
			case 5:
				resId = R.string.anki_add_error_api_null;
				break;
			default:
				resId = R.string.anki_add_error_unknown;
				break;
		}
		// Every format string receives total, empty and duplicate counts in that order, whether it
		// uses them or not.
		return String.format(ctx.getString(resId), totalCount, emptyCount, duplicateCount);
	}
}
