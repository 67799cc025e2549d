// Stand-in for com.ichi2.anki.api.NoteInfo of the AnkiDroid API library (com.ichi2.anki:api), which no
// registry here serves: one note read from AnkiDroid's provider, with only the members the app calls.
package com.ichi2.anki.api;

public class NoteInfo {
    private final String[] mFields;

    /**
     * Holds only the fields, while the library's NoteInfo also carries the note's id and tags.
     */
    NoteInfo(String[] fields) {
        mFields = fields;
    }

    /** The note's field values, in the order of its note type's fields. */
    public String[] getFields() {
        return mFields;
    }
}
