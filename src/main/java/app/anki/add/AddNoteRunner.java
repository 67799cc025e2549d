/*
 * Adds a batch of notes through the AnkiDroid add-content API off the main thread, reporting
 * progress and then the outcome to a listener. addNotes builds an AddNoteSession on the main
 * thread and starts AddNoteAsyncTask. Its background step probes the API, loads note-type
 * information, builds and filters the rows, resolves the target deck, then hands everything to
 * computeResult. Any stage returning a nonzero error code ends the chain with that code. On
 * success, onPostExecute writes ids, text and a timestamp back onto the note objects on the main
 * thread before calling onComplete.
 */
package app.anki.add;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.anki.model.DeckConfig;
import app.dict.loader.DictionarySession;
import app.util.ValueListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

// Run on GUI thread
public class AddNoteRunner
{
	/**
	 * doInBackground runs on a worker thread and onPostExecute on the main thread, so the
	 * DeckConfig objects are only changed after all API work is done.
	 */
	public static class AddNoteAsyncTask extends AsyncTask<Void, Void, AddResult>
	{
		private final AddNoteSession session;
		private final AddProgressListener listener;
		/**
		 * Stage results kept for onPostExecute; when the result's error code is 0, every stage has
		 * run and these are all set.
		 */
		private InkResult noteInfo;
		private NoteLookupResult deckInfo;
		private DuplicateCheckResult duplicateResult;

		public AddNoteAsyncTask(@NonNull AddNoteSession s, @NonNull AddProgressListener l)
		{
			session = s;
			listener = l;
		}

		/**
		 * Maps a sub-step's 0..1 progress into the start..end slice of the overall bar, e.g. start
		 * 0.1, end 0.75 and value 0.5 give 0.1 + 0.65 * 0.5 = 0.425; onBoolean jumps straight to
		 * end whatever the flag.
		 */
		private ValueListener wrapProgress(@NonNull final AddProgressListener l,
				final float start, final float end)
		{
			return new ValueListener() {
				@Override
				public void onFloat(float value)
				{
					l.onProgress(start + (end - start) * value);
				}

				@Override
				public void onBoolean(boolean value)
				{
					l.onProgress(end);
				}
			};
		}

		@WorkerThread
		@Override
		protected AddResult doInBackground(Void... voids)
		{
			// The probe failing after its retries yields code 5, which AddResult shows with the
			// api_null string.
			if (!session.addNoteWithRetry())
				return new AddResult(5);

			noteInfo = InkResult.load(session);
			if (noteInfo.errorCode != 0)
				return new AddResult(noteInfo.errorCode);

			listener.onProgress(0.1f);
			// This stage's failures keep the skipped and duplicate counts so the message can
			// report them and pick singular or plural.
			duplicateResult = DuplicateCheckResult.buildResult(noteInfo, session,
					wrapProgress(listener, 0.1f, 0.75f));
			if (duplicateResult.errorCode != 0)
				return new AddResult(duplicateResult.errorCode, 0, duplicateResult.skippedCount,
						duplicateResult.duplicateCount);

			listener.onProgress(0.75f);
			deckInfo = NoteLookupResult.findExistingNote(session);
			if (deckInfo.errorCode != 0)
				return new AddResult(deckInfo.errorCode);

			listener.onProgress(0.85f);
			return computeResult(session, noteInfo, deckInfo, duplicateResult);
		}

		@MainThread
		@Override
		protected void onPostExecute(AddResult result)
		{
			// Note objects are only touched when every stage succeeded.
			if (result.errorCode == 0) {
				// session.note can be safely accessed from GUI thread
				DeckConfig note = session.note;
				DeckConfig existingNote = session.existingNote;
				// A reference comparison: it holds only when the loaded candidates are the shared
				// default map itself. In that case the row id is saved under the setting the
				// session's model id was read from; otherwise a differing loaded text replaces the
				// existing note's notes.
				if (noteInfo.candidates == NoteTypeDefaults.modelMap)
					session.saveDeckId(noteInfo.rowId);
				else if (noteInfo.text != null && existingNote != null && !existingNote.getNotes().equals(noteInfo.text))
					existingNote.setNotes(noteInfo.text);

				// guid is null when the deck was resolved through the main-thread cache refresh,
				// so the description is then left as it is; the modified date is set on every
				// success.
				if (deckInfo.guid != null && !note.getDescription().equals(deckInfo.guid))
					note.setDescription(deckInfo.guid);
				note.setModifiedDate(new Date());
			}
			listener.onComplete(result);
		}
	}

	/**
	 * Must be called on the main thread, because the AddNoteSession constructor asserts it; the
	 * extractor's type parameter ties it to the kind of input passed.
	 */
	public static <T> void addNotes(@NonNull DeckConfig note, @NonNull Context context,
			@NonNull DictionarySession collection, @NonNull NoteFieldExtractor<T> extractor,
			@NonNull T input, @NonNull AddProgressListener listener)
	{
		final AddNoteSession session = new AddNoteSession(context, collection, note, extractor, input);
		new AddNoteAsyncTask(session, listener).execute(new Void[0]);
	}

	/**
	 * Reaching this point means the duplicate stage succeeded, so rows is expected to be non-null.
	 * Every row gets the same tag set object. A thrown exception or a negative count becomes code
	 * 7, which AddResult shows as the unknown-error string. Otherwise the returned count becomes
	 * totalCount.
	 */
	@WorkerThread
	private static AddResult computeResult(@NonNull AddNoteSession session, @NonNull InkResult noteInfo,
			@NonNull NoteLookupResult deckInfo, @NonNull DuplicateCheckResult duplicateResult)
	{
		ArrayList<String[]> values = duplicateResult.rows;
		if (values == null)
			throw new AssertionError();

		final int n = values.size();
		ArrayList<Set<String>> tags = new ArrayList<>(n);
		for (int i=0; i<n; ++i)
			tags.add(session.tags);

		int result;
		try {
			result = session.api.addNotes(noteInfo.rowId, deckInfo.noteId, values, tags);
		} catch (Exception e) {
			return new AddResult(7);
		}
		if (result < 0)
			return new AddResult(7);
		return new AddResult(result, duplicateResult.skippedCount, duplicateResult.duplicateCount);
	}
}
