package app.anki.add;

import app.anki.model.FieldFormat;
import c.d.a.b.a_2;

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
     * Tries the session's note id first, then lookupId, and only then adds a new note type chosen
     * by lookupMode.
     */
    static InkResult load(final AddNoteSession s) {
        // First we check the session's note id
        long noteId = s.noteId;
        if (noteId >= 0L) {
            String text;
            try {
                text = s.api.a(Long.valueOf(noteId));
            } catch (Exception e) {
                return new InkResult(5);
            }
            // With no text for the id, a new id is resolved from the settings map on the main
            // thread.
            if (text == null) {
                final Map map;
                try {
                    map = s.api.d();
                } catch (Exception e) {
                    return new InkResult(5);
                }
                if (map == null) {
                    return new InkResult(5);
                }
                // Resolve a new id on the main thread
                noteId = s.runOnMainThread(new Callable<Long>() {
                    @Override public Long call() {
                        // noteBuilder must be set before load runs, or this fails on the main
                        // thread.
                        if (s.noteBuilder == null) {
                            throw new AssertionError();
                        }
                        s.getSettings().update(map);
                        return s.noteBuilder.resolveId();
                    }
                }).longValue();
            }
            String[] segments = readSegments(s.api, s.noteId);
            if (segments != null) {
                return new InkResult(noteId, text, s.fieldFormats, segments);
            }
        }
        // On failure, we can also check if the existing lookupId works
        if (s.lookupId >= 0L) {
            String[] segments = readSegments(s.api, s.lookupId);
            if (segments != null) {
                // A result found through lookupId carries no text and uses the default model map.
                return new InkResult(s.lookupId, null, NoteTypeDefaults.modelMap, segments);
            }
        }
        long newId;
        try {
            switch (s.lookupMode) {
            case 1:
                newId = NoteTypeDefaults.addWordNoteType(s.api);
                break;
            case 2:
                newId = NoteTypeDefaults.addKanjiNoteType(s.api);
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
    private static String[] readSegments(a_2 api, long target) {
        try {
            String[] segments = api.a(target);
            if (segments != null && segments.length != 0) {
                return segments;
            }
        } catch (Exception e) { /* fall through. */ }
        return null;
    }
}
