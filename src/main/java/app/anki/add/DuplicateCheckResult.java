/*
 * Builds the rows of field values to add and, when the session asks for it, drops rows that
 * already exist as notes. buildResult extracts one string array per target field, turns those
 * columns into rows, and discards rows whose fields are all empty. It then calls removeDuplicates,
 * which asks the API about each row through isDuplicate. The result carries either the surviving
 * rows or an error code, with the skipped and duplicate counts in both cases.
 */
package app.anki.add;

import java.util.ArrayList;
import java.util.HashMap;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.anki.model.FieldFormat;
import app.util.ValueListener;
import com.ichi2.anki.api.AddContentApi;
import com.ichi2.anki.api.NoteInfo;
import widget.util.data.IntArrayList;

class DuplicateCheckResult
{
	final int errorCode;
	final ArrayList<String[]> rows;
	final int skippedCount;
	final int duplicateCount;

	/**
	 * Failure results leave rows null.
	 */
	private DuplicateCheckResult(int stage, int skipped, int duplicate)
	{
		errorCode = stage;
		rows = null;
		skippedCount = skipped;
		duplicateCount = duplicate;
	}

	private DuplicateCheckResult(@NonNull ArrayList<String[]> values, int skipped, int duplicate)
	{
		errorCode = 0;
		rows = values;
		skippedCount = skipped;
		duplicateCount = duplicate;
	}

	@WorkerThread
	private static boolean isDuplicate(@NonNull AddContentApi api, @NonNull InkResult noteInfo,
			@NonNull IntArrayList indices, @NonNull String[] values)
	{
		// The API lookup is keyed on the first field alone, so a row without one is never reported
		// as a duplicate.
		if (values[0] == null)
			return false;

		final int n = indices.size();
		// A candidate counts only if every key index holds an equal string at the same position;
		// with no key indices, the first candidate returned already counts as a duplicate.
		for (NoteInfo dup : api.findDuplicateNotes(noteInfo.rowId, values[0])) {
			// Check if all key fields already exist in the same position
			boolean identical = true;
			String[] compare = dup.getFields();
			for (int j=0; j<n; ++j) {
				int k = indices.get(j);
				if (!values[k].equals(compare[k])) {
					identical = false;
					break;
				}
			}
			if (identical)
				return true;
		}

		return false;
	}

	@WorkerThread
	private static int removeDuplicates(@NonNull AddContentApi api, @NonNull InkResult noteInfo,
			@NonNull IntArrayList dupCheckFields, @NonNull ArrayList<String[]> values,
			@NonNull ValueListener listener)
	{
		if (dupCheckFields == null)
			throw new AssertionError();

		int duplicates;
		final int n = values.size();
		int j = 0;
		for (int i=0; i<n; ++i) {
			listener.onFloat(0.1f + ((float) i) * 0.9f / ((float) n));
			String[] row = values.get(i);
			if (!isDuplicate(api, noteInfo, dupCheckFields, row)) {
				if (i != j)
					values.set(j, row);
				++j;
			}
		}
		// Rows past j are stale leftovers of the compaction and are cut off.
		duplicates = values.size() - j;
		if (duplicates != 0)
			values.subList(j, values.size()).clear();

		return duplicates;
	}

	@WorkerThread
	static DuplicateCheckResult buildResult(@NonNull InkResult noteInfo,
			@NonNull AddNoteSession session, @NonNull ValueListener listener)
	{
		// segments gives the target field names in order and candidates maps each name to its
		// format; if either is missing, the code is 7.
		String[] selectedFields = noteInfo.segments;
		HashMap<String, FieldFormat> fieldMap = noteInfo.candidates;
		if (selectedFields == null || fieldMap == null)
			return new DuplicateCheckResult(7, 0, 0);

		final int targetModelFieldCount = selectedFields.length;
		IdentityCache cache = new IdentityCache(session.context, session.collection);
		IntArrayList dupCheckFields = new IntArrayList(targetModelFieldCount);
		String[][] extractedFields = new String[targetModelFieldCount][];
		int maxFieldEntries = -1;

		for (int i=0; i<targetModelFieldCount; ++i) {
			FieldFormat fieldFormat = fieldMap.get(selectedFields[i]);
			// A field with no known format stays null and becomes "" in every row.
			if (fieldFormat == null)
				continue;

			String[] fields = session.extractFields(fieldFormat, cache);
			// Every formatted field must yield the same number of entries, one per input item, or
			// an AssertionError is thrown; if no field had a format, the count stays -1 and the
			// code is 6.
			if (maxFieldEntries < 0)
				maxFieldEntries = fields.length;
			else if (fields.length != maxFieldEntries)
				throw new AssertionError();

			extractedFields[i] = fields;
			// Only isWord fields are compared when looking for duplicates.
			if (fieldFormat.isWord)
				dupCheckFields.add(i);
			// Progress uses 0 to 0.05 for extraction and 0.05 to 0.1 for row assembly, leaving 0.1
			// to 1 for removeDuplicates.
			listener.onFloat(0.05f * ((float) i) / ((float) targetModelFieldCount));
		}
		if (maxFieldEntries < 0)
			return new DuplicateCheckResult(6, 0, 0);

		ArrayList<String[]> rows = new ArrayList<>(maxFieldEntries);
		for (int i=0; i<maxFieldEntries; ++i) {
			String[] row = new String[targetModelFieldCount];

			// A row is kept when at least one field has text; null and empty values are both
			// stored as "".
			boolean hasRequired = false;
			for (int j=0; j<targetModelFieldCount; ++j) {
				String[] fields = extractedFields[j];
				if (fields == null || fields[i] == null || fields[i].length() == 0)
					row[j] = "";
				else {
					row[j] = fields[i];
					hasRequired = true;
				}
			}

			if (hasRequired)
				rows.add(row);

			listener.onFloat(0.05f + 0.05f * ((float) i) / ((float) maxFieldEntries));
		}
		// Counts entries dropped as all-empty, e.g. 5 entries with 2 empty give 3 rows and skipped
		// 2.
		int skipped = maxFieldEntries - rows.size();

		// No rows left gives code 3, and duplicate filtering that removes every row gives code 4;
		// both keep the counts.
		if (rows.size() == 0)
			return new DuplicateCheckResult(3, skipped, 0);

		int duplicates = 0;
		if (session.duplicateCheck) {
			duplicates = removeDuplicates(session.api, noteInfo, dupCheckFields, rows, listener);
			if (rows.size() == 0)
				return new DuplicateCheckResult(4, skipped,
						duplicates);
		}

		return new DuplicateCheckResult(rows, skipped, duplicates);
	}
}
