package app.anki.add;

import java.util.Map;
import java.util.concurrent.Callable;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.anki.model.DeckCache;

/**
 * Target deck for the add. guid holds the name found for the deck id, or null when the names had
 * to be refreshed.
 */
class NoteLookupResult
{
	final int errorCode;
	final long noteId;
	final String guid;

	private NoteLookupResult(int stage)
	{
		errorCode = stage;
		noteId = -1;
		guid = null;
	}

	private NoteLookupResult(long id, String guid)
	{
		errorCode = 0;
		noteId = id;
		this.guid = guid;
	}

	@WorkerThread
	static NoteLookupResult findExistingNote(@NonNull final AddNoteSession session)
	{
		final Map<Long, String> deckNames = session.api.getDeckList();
		// A null map is error 5, the same code as a failed retry.
		if (deckNames == null)
			return new NoteLookupResult(5);

		String guid = deckNames.get(session.deckId);
		if (guid != null)
			return new NoteLookupResult(session.deckId, guid);

		// Unknown deck: refresh the cached deck names on the main thread
		final Long id = session.runOnMainThread(new Callable<Long>() {
			@Override
			public Long call()
			{
				DeckCache settings = session.getSettings();
				if (settings == null)
					return null;
				settings.syncIds(deckNames);

				if (!session.note.isCached())
					return null;
				return session.note.getCreationTime();
			}
		});
		// Null comes from missing settings or an unscheduled note, and is reported as error 1.
		if (id == null)
			return new NoteLookupResult(1);

		// Takes the deck id found by the refresh. The null guid tells onPostExecute not to change notes.
		return new NoteLookupResult(id, null);
	}
}
