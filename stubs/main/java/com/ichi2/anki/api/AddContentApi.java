// Stand-in for com.ichi2.anki.api.AddContentApi of the AnkiDroid API library (com.ichi2.anki:api), which no
// registry here serves. Only the members the app calls; each one works over ContentResolver against
// AnkiDroid's content provider (authority com.ichi2.anki.flashcards: its notes, models and decks URIs).
package com.ichi2.anki.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AddContentApi {
    private static final String AUTHORITY = "com.ichi2.anki.flashcards";
    private static final Uri NOTES_URI = Uri.parse("content://" + AUTHORITY + "/notes");
    private static final Uri MODELS_URI = Uri.parse("content://" + AUTHORITY + "/models");
    private static final Uri DECKS_URI = Uri.parse("content://" + AUTHORITY + "/decks");
    private static final String CURRENT_MODEL_ID = "current";
    private static final String TEMPLATES = "templates";
    private static final String DECK_ID_QUERY_PARAM = "deckId";
    // Anki joins a note's fields and a model's field names with the unit separator
    private static final String FIELD_SEPARATOR = "\u001f";

    // notes columns
    private static final String NOTE_ID = "_id";
    private static final String NOTE_MID = "mid";
    private static final String NOTE_TAGS = "tags";
    private static final String NOTE_FLDS = "flds";
    private static final String NOTE_CSUM = "csum";
    // models columns
    private static final String MODEL_ID = "_id";
    private static final String MODEL_NAME = "name";
    private static final String MODEL_FIELD_NAMES = "field_names";
    private static final String MODEL_NUM_CARDS = "num_cards";
    private static final String MODEL_CSS = "css";
    private static final String MODEL_DECK_ID = "deck_id";
    private static final String MODEL_SORT_FIELD_INDEX = "sort_field_index";
    // templates columns
    private static final String TEMPLATE_NAME = "name";
    private static final String TEMPLATE_QUESTION_FORMAT = "question_format";
    private static final String TEMPLATE_ANSWER_FORMAT = "answer_format";
    // decks columns
    private static final String DECK_ID = "deck_id";
    private static final String DECK_NAME = "deck_name";

    private final ContentResolver mResolver;

    public AddContentApi(Context context) {
        mResolver = context.getApplicationContext().getContentResolver();
    }

    /** The package that provides AnkiDroid's content provider, or null when AnkiDroid is not installed. */
    public static String getAnkiDroidPackageName(Context context) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(AUTHORITY, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * Adds one note per row of fields to the given deck. Returns the number of notes added.
     */
    public int addNotes(long modelId, long deckId, List<String[]> fieldsList, List<Set<String>> tagsList) {
        if (tagsList != null && fieldsList.size() != tagsList.size()) {
            throw new IllegalArgumentException("fieldsList and tagsList must be the same size");
        }
        ContentValues[] rows = new ContentValues[fieldsList.size()];
        for (int i = 0; i < rows.length; i++) {
            ContentValues values = new ContentValues();
            values.put(NOTE_MID, modelId);
            values.put(NOTE_FLDS, join(fieldsList.get(i)));
            if (tagsList != null && tagsList.get(i) != null) {
                values.put(NOTE_TAGS, join(tagsList.get(i), " "));
            }
            rows[i] = values;
        }
        Uri uri = NOTES_URI.buildUpon().appendQueryParameter(DECK_ID_QUERY_PARAM, String.valueOf(deckId)).build();
        return mResolver.bulkInsert(uri, rows);
    }

    /**
     * Notes of the given model whose first field equals key. Anki keys its duplicate check on the checksum
     * of the first field, so the provider is asked for that checksum and the fields are compared here.
     */
    public List<NoteInfo> findDuplicateNotes(long modelId, String key) {
        List<NoteInfo> result = new ArrayList<>();
        Cursor cursor = mResolver.query(NOTES_URI, new String[] {NOTE_ID, NOTE_FLDS},
                NOTE_MID + "=? AND " + NOTE_CSUM + "=?",
                new String[] {String.valueOf(modelId), String.valueOf(fieldChecksum(key))}, null);
        if (cursor == null) {
            return result;
        }
        try {
            int fieldsColumn = cursor.getColumnIndexOrThrow(NOTE_FLDS);
            while (cursor.moveToNext()) {
                String[] fields = split(cursor.getString(fieldsColumn));
                if (fields.length > 0 && fields[0].equals(key)) {
                    result.add(new NoteInfo(fields));
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Deck id to deck name, or null when the provider can't be read. */
    public Map<Long, String> getDeckList() {
        Cursor cursor = mResolver.query(DECKS_URI, new String[] {DECK_ID, DECK_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        Map<Long, String> decks = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                decks.put(cursor.getLong(cursor.getColumnIndexOrThrow(DECK_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(DECK_NAME)));
            }
        } finally {
            cursor.close();
        }
        return decks;
    }

    /** Model id to model name, or null when the provider can't be read. */
    public Map<Long, String> getModelList() {
        Cursor cursor = mResolver.query(MODELS_URI, new String[] {MODEL_ID, MODEL_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        Map<Long, String> models = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                models.put(cursor.getLong(cursor.getColumnIndexOrThrow(MODEL_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MODEL_NAME)));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /** The model's name, or null when there is no such model. */
    public String getModelName(long modelId) {
        return readModelColumn(modelId, MODEL_NAME);
    }

    /** The model's field names in order, or null when there is no such model. */
    public String[] getFieldList(long modelId) {
        String names = readModelColumn(modelId, MODEL_FIELD_NAMES);
        return names == null ? null : split(names);
    }

    /**
     * Creates a model with the given fields and one card template per entry of cards/qfmt/afmt. Returns the
     * new model id, or null when the provider refuses it.
     */
    public Long addNewCustomModel(String name, String[] fields, String[] cards, String[] qfmt, String[] afmt,
            String css, Long did, Integer sortf) {
        if (cards.length != qfmt.length || cards.length != afmt.length) {
            throw new IllegalArgumentException("cards, qfmt and afmt must be the same length");
        }
        ContentValues values = new ContentValues();
        values.put(MODEL_NAME, name);
        values.put(MODEL_FIELD_NAMES, join(fields));
        values.put(MODEL_NUM_CARDS, cards.length);
        values.put(MODEL_CSS, css);
        if (did != null) {
            values.put(MODEL_DECK_ID, did);
        }
        if (sortf != null) {
            values.put(MODEL_SORT_FIELD_INDEX, sortf);
        }
        Uri modelUri = mResolver.insert(MODELS_URI, values);
        if (modelUri == null) {
            return null;
        }
        long modelId = Long.parseLong(modelUri.getLastPathSegment());
        // the provider creates num_cards templates; each one gets its name and formats
        for (int i = 0; i < cards.length; i++) {
            Uri templateUri = modelUri.buildUpon().appendPath(TEMPLATES).appendPath(String.valueOf(i)).build();
            ContentValues template = new ContentValues();
            template.put(TEMPLATE_NAME, cards[i]);
            template.put(TEMPLATE_QUESTION_FORMAT, qfmt[i]);
            template.put(TEMPLATE_ANSWER_FORMAT, afmt[i]);
            mResolver.update(templateUri, template, null, null);
        }
        return modelId;
    }

    /**
     * The id of the model AnkiDroid currently has selected. Throws IllegalArgumentException while the
     * provider can't be reached.
     */
    public long getCurrentModelId() {
        Cursor cursor = mResolver.query(Uri.withAppendedPath(MODELS_URI, CURRENT_MODEL_ID),
                new String[] {MODEL_ID}, null, null, null);
        if (cursor == null) {
            throw new IllegalArgumentException("AnkiDroid's provider is not available");
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndexOrThrow(MODEL_ID)) : -1L;
        } finally {
            cursor.close();
        }
    }

    private String readModelColumn(long modelId, String column) {
        Cursor cursor = mResolver.query(Uri.withAppendedPath(MODELS_URI, String.valueOf(modelId)),
                new String[] {column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
        } finally {
            cursor.close();
        }
    }

    private static String join(String[] parts) {
        return join(java.util.Arrays.asList(parts), FIELD_SEPARATOR);
    }

    private static String join(Iterable<String> parts, String separator) {
        StringBuilder b = new StringBuilder();
        boolean first = true;
        for (String part : parts) {
            if (!first) {
                b.append(separator);
            }
            b.append(part == null ? "" : part);
            first = false;
        }
        return b.toString();
    }

    private static String[] split(String joined) {
        return joined.split(FIELD_SEPARATOR, -1);
    }

    // Anki's checksum: the first 8 hex digits of the field's SHA-1
    private static long fieldChecksum(String field) {
        try {
            // The key is hashed exactly as given, while the library's checksum strips HTML from
            // the field first, so a key with markup gets a different checksum here.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(field.getBytes(StandardCharsets.UTF_8));
            long sum = 0;
            for (int i = 0; i < 4; i++) {
                sum = (sum << 8) | (digest[i] & 0xff);
            }
            return sum;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
