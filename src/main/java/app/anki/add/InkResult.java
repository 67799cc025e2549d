package app.anki.add;

import app.anki.model.FieldFormat;
import app.anki.model.DeckConfig;
import com.ichi2.anki.api.AddContentApi;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Resolves the id and the segments for an AddNoteSession */
class InkResult {
    /**
     * 0 means success; load returns 5 or 2 on failure, and then rowId is -1 and the other fields
     * are null.
     */
    final int errorCode;
    final long rowId;
    final String text;
    final HashMap<String, FieldFormat> candidates;
    final String[] segments;

    /** Private constructor for failure */
    private InkResult(int errorCode) {
        this.errorCode = errorCode;
        rowId = -1L;
        text = null;
        candidates = null;
        segments = null;
    }

    /** Private constructor for success */
    private InkResult(long rowId, String text, HashMap<String, FieldFormat> candidates, String[] segments) {
        errorCode = 0;
        this.rowId = rowId;
        this.text = text;
        this.candidates = candidates;
        this.segments = segments;
    }

    /**
     * Tries the session's note id first, then modelId, and only then adds a new note type chosen
     * by noteType.
     */
    static InkResult load(final AddNoteSession s) {
        // First we check the session's note id
        long noteId = s.existingId;
        if (noteId >= 0L) {
            String text;
            try {
                text = s.api.getModelName(noteId);
            } catch (Exception e) {
                return new InkResult(5);
            }
            // With no text for the id, a new id is resolved from the settings map on the main
            // thread.
            if (text == null) {
                final Map map;
                try {
                    map = s.api.getModelList();
                } catch (Exception e) {
                    return new InkResult(5);
                }
                if (map == null) {
                    return new InkResult(5);
                }
                // Resolve a new id on the main thread
                noteId = s.runOnMainThread(new Callable<Long>() {
                    @Override public Long call() {
                        // existingNote must be set before load runs, or this fails on the main
                        // thread.
                        if (s.existingNote == null) {
                            throw new AssertionError();
                        }
                        s.getSettings().mergeNames(map);
                        DeckConfig resolved = s.existingNote.resolve(null);
                        return resolved == null ? -1L : resolved.getNextReviewTime();
                    }
                }).longValue();
            }
            String[] segments = readSegments(s.api, noteId);
            if (segments != null) {
                return new InkResult(noteId, text, s.fieldMap, segments);
            }
        }
        // On failure, we can also check if the existing modelId works
        if (s.modelId >= 0L) {
            String[] segments = readSegments(s.api, s.modelId);
            if (segments != null) {
                // A result found through modelId carries no text and uses the default model map.
                return new InkResult(s.modelId, null, NoteTypeDefaults.modelMap, segments);
            }
        }
        long newId;
        try {
            switch (s.noteType) {
            case 1:
                newId = NoteTypeDefaults.addKanjiNoteType(s.api);
                break;
            case 2:
                newId = NoteTypeDefaults.addWordNoteType(s.api);
                break;
            default:
                newId = NoteTypeDefaults.addSentenceNoteType(s.api);
                break;
            }
        } catch (IllegalArgumentException e) {
            return new InkResult(5);
        }
        if (newId < 0L) {
            // A negative id means the note type could not be added
            return new InkResult(2);
        }
        // A new note type with no segments, or an empty list, counts as failure 2, like a rejected
        // add.
        String[] segments = readSegments(s.api, newId);
        if (segments == null) {
            return new InkResult(2);
        }
        return new InkResult(newId, null, NoteTypeDefaults.modelMap, segments);
    }

    /** Returns the non-empty list for the given id, or null if there is none or the call fails */
    private static String[] readSegments(AddContentApi api, long target) {
        try {
            String[] segments = api.getFieldList(target);
            if (segments != null && segments.length != 0) {
                return segments;
            }
        } catch (Exception e) { /* fall through. */ }
        return null;
    }
}
