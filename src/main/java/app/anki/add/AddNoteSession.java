/*
 * Gathers on the main thread everything one add operation needs into final fields that the worker
 * stages then read: the API handle, the model id from settings, the field map, the deck id, tags,
 * the duplicate-check flag, and the extractor with its input. runOnMainThread lets worker code run
 * a callable on the main thread and block for its answer. addNoteWithRetry probes the API before
 * any other work starts.
 */
package app.anki.add;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.anki.model.DeckCache;
import app.anki.model.DeckConfig;
import app.anki.model.FieldFormat;
import app.dict.loader.DictionarySession;
import app.settings2.setting.Setting;
import app.settings2.setting.SettingKeys;
import com.ichi2.anki.api.AddContentApi;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class AddNoteSession
{
	final DeckConfig note;

	final Context context;
	final DictionarySession collection;
	private final Handler handler;
	final AddContentApi api;

	final DeckConfig existingNote;
	final long existingId;
	final int noteType;
	final HashMap<String, FieldFormat> fieldMap;
	final long modelId;
	final long deckId;
	final Object extractorInput;
	final NoteFieldExtractor extractor;
	final HashSet<String> tags;
	final boolean duplicateCheck;

	/**
	 * Display order 1 selects the kanji model setting, 2 the example one, and any other value the
	 * word one; the constructor reads and saveDeckId writes through the same key.
	 */
	static private Setting<Long> lookupPreferenceKey(int type)
	{
		switch (type) {
			case 1:
				return SettingKeys.ankiKanjiModelId;
			case 2:
				return SettingKeys.ankiExampleModelId;
			default:
				return SettingKeys.ankiWordModelId;
		}
	}

	static public class ExecutionFailure extends RuntimeException
	{
		public ExecutionFailure(Throwable cause)
		{
			super(cause);
		}
	}

	@MainThread
	<T> AddNoteSession(@NonNull Context ctx, @NonNull DictionarySession dict,
			@NonNull DeckConfig note, @NonNull NoteFieldExtractor<T> extractor, @NonNull T extractorInput)
	{
		// Settings and note objects are read here, so construction is restricted to the main
		// thread.
		if (Looper.myLooper() != Looper.getMainLooper())
			throw new AssertionError();
		long modelId = dict.getUserData().getStoreProvider().get(lookupPreferenceKey(note.getDisplayOrder()));

		long existingId = -1;
		// Falls back to the shared default map when there is no resolved note or its map is empty.
		HashMap<String, FieldFormat> fieldMap = NoteTypeDefaults.modelMap;
		DeckConfig existingNote = note.resolve(null);
		if (existingNote != null) {
			existingId = existingNote.getNextReviewTime();
			fieldMap = existingNote.getFieldMap();
			if (fieldMap.size() == 0)
				fieldMap = NoteTypeDefaults.modelMap;
		}

		// Only the application context is kept; a null one is rejected with
		// IllegalArgumentException.
		this.context = ctx.getApplicationContext();
		if (this.context == null)
			throw new IllegalArgumentException();
		this.collection = dict;
		this.api = new AddContentApi(context);
		this.handler = new Handler(Looper.getMainLooper());
		this.note = note;
		this.existingNote = existingNote;
		this.existingId = existingId;
		this.noteType = note.getDisplayOrder();
		this.fieldMap = fieldMap;
		this.modelId = modelId;
		this.deckId = note.getCreationTime();
		this.duplicateCheck = note.isVisible();
		this.extractor = extractor;
		this.extractorInput = extractorInput;

		// Tags come from splitting the author string on single spaces, and removing "" drops the
		// empty pieces that leading or doubled spaces create, e.g. " a  b" gives {a, b}.
		this.tags = new HashSet<>();
		Collections.addAll(this.tags, this.note.getAuthor().split(" "));
		this.tags.remove("");
	}

	public DeckCache getSettings()
	{
		return collection.getUserData().getWordStore();
	}

	// Runs the body on the main thread and waits for its result
	public @Nullable <T> T runOnMainThread(@NonNull Callable<T> body)
	{
		final FutureTask<T> task = new FutureTask<>(body);
		handler.post(task);
		// get blocks until the main thread runs the task, so this must not be called from the main
		// thread itself. An interrupt only uses up one of 1000 retries and then hits
		// AssertionError. An exception thrown by body is rethrown wrapped in ExecutionFailure.
		int retries = 1000;
		while (retries > 0) {
			try {
				return task.get();
			} catch (InterruptedException ignored) {
				--retries;
			} catch (ExecutionException e) {
				throw new ExecutionFailure(e);
			}
		}
		throw new AssertionError();
	}

	/**
	 * Despite the name, this writes to the model-id setting chosen by the note's display order,
	 * the same one the constructor reads.
	 */
	void saveDeckId(long id)
	{
		collection.getUserData().getStoreProvider().set(lookupPreferenceKey(note.getDisplayOrder()), id);
	}

	String[] extractFields(FieldFormat format, IdentityCache cache)
	{
		return extractor.extractFields(format, cache, extractorInput);
	}

	/**
	 * Only IllegalArgumentException counts as a failed probe, and any other exception propagates.
	 * A sleep also follows the fourth failure, so a total failure waits 2000 ms before returning
	 * false.
	 */
	@WorkerThread
	public boolean addNoteWithRetry() {
		// Up to four attempts, waiting 500 ms after each failure
		for (int i=0; i<4; ++i) {
			try {
				api.getCurrentModelId();
				return true;
			} catch (IllegalArgumentException e) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException ignored) { }
			}
		}
		return false;
	}
}
