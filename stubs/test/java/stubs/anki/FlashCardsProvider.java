/*
 * Keeps every table in plain maps inside the provider object, so nothing outlives the instance,
 * and each register() call builds a new provider that starts with only the Default deck; AnkiDroid
 * keeps its decks, note types and notes in its collection database instead.
 */
package stubs.anki;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for AnkiDroid, the other app the word, kanji and example notes are sent to: its content provider
 * for authority com.ichi2.anki.flashcards, as plain in-memory tables of decks, note types (models, with their
 * card templates) and notes. It answers the URIs and columns the AnkiDroid API library stand-in
 * (com.ichi2.anki.api.AddContentApi) uses: notes (query by column=? conditions, insert and bulk insert with
 * the deckId query parameter), models (list, insert, "current", one model by id, update of one card template
 * at models/ID/templates/ORD) and decks (list). Like AnkiDroid it starts with the deck "Default" (id 1).
 * {@link #register()} installs it for the start and the tests under Robolectric.
 */
public class FlashCardsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.ichi2.anki.flashcards";
    /** AnkiDroid's package, which the provider is registered under. */
    public static final String PACKAGE = "com.ichi2.anki";
    public static final long DEFAULT_DECK_ID = 1;

    // Anki joins a note's fields and a model's field names with the unit separator
    private static final String FIELD_SEPARATOR = "\u001f";

    private static final String[] NOTE_COLUMNS = {"_id", "mid", "flds", "tags", "csum"};
    private static final String[] MODEL_COLUMNS = {"_id", "name", "field_names", "num_cards", "css", "deck_id",
            "sort_field_index"};
    private static final String[] DECK_COLUMNS = {"deck_id", "deck_name"};

    /** One card template of a model. */
    public static final class Template {
        public String name;
        public String questionFormat;
        public String answerFormat;
    }

    public static final class Model {
        public final long id;
        public final String name;
        public final String[] fieldNames;
        public final String css;
        public final Long deckId;
        public final int sortFieldIndex;
        public final List<Template> templates = new ArrayList<>();

        Model(long id, String name, String[] fieldNames, String css, Long deckId, int sortFieldIndex) {
            this.id = id;
            this.name = name;
            this.fieldNames = fieldNames;
            this.css = css;
            this.deckId = deckId;
            this.sortFieldIndex = sortFieldIndex;
        }

        Object column(String column) {
            switch (column) {
                case "_id": return id;
                case "name": return name;
                case "field_names": return String.join(FIELD_SEPARATOR, fieldNames);
                case "num_cards": return templates.size();
                case "css": return css;
                case "deck_id": return deckId;
                case "sort_field_index": return sortFieldIndex;
                default: throw new IllegalArgumentException("unknown model column " + column);
            }
        }
    }

    public static final class Note {
        public final long id;
        public final long modelId;
        public final long deckId;
        public final String[] fields;
        public final String tags;

        Note(long id, long modelId, long deckId, String[] fields, String tags) {
            this.id = id;
            this.modelId = modelId;
            this.deckId = deckId;
            this.fields = fields;
            this.tags = tags;
        }

        Object column(String column) {
            switch (column) {
                case "_id": return id;
                case "mid": return modelId;
                case "flds": return String.join(FIELD_SEPARATOR, fields);
                case "tags": return tags;
                case "csum": return fieldChecksum(fields[0]);
                default: throw new IllegalArgumentException("unknown note column " + column);
            }
        }
    }

    private final Map<Long, String> decks = new LinkedHashMap<>();
    private final Map<Long, Model> models = new LinkedHashMap<>();
    private final Map<Long, Note> notes = new LinkedHashMap<>();
    /**
     * Decks, models and notes all draw ids from this one counter, which starts at 1000, so ids are
     * small and increasing, whereas AnkiDroid gives them time-based ids.
     */
    private long nextId = 1000;

    /**
     * Registers the provider for AnkiDroid's authority under Robolectric, and AnkiDroid's package as the one
     * that provides it (so PackageManager.resolveContentProvider finds AnkiDroid installed). Returns the
     * provider, whose tables the test can read and fill.
     */
    public static FlashCardsProvider register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.packageName = PACKAGE;
        info.name = FlashCardsProvider.class.getName();
        info.exported = true;
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).addOrUpdateProvider(info);
        return Robolectric.buildContentProvider(FlashCardsProvider.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        decks.put(DEFAULT_DECK_ID, "Default");
        return true;
    }

    /** Adds a deck, as the user would in AnkiDroid, and returns its id. */
    public synchronized long addDeck(String name) {
        long id = nextId++;
        decks.put(id, name);
        return id;
    }

    /** Deletes a deck, as the user would in AnkiDroid. */
    public synchronized void removeDeck(long id) {
        decks.remove(id);
    }

    public synchronized Map<Long, String> getDecks() {
        return new LinkedHashMap<>(decks);
    }

    public synchronized List<Model> getModels() {
        return new ArrayList<>(models.values());
    }

    public synchronized List<Note> getNotes() {
        return new ArrayList<>(notes.values());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.isEmpty() ? "" : path.get(0);
        // Only the whole notes table is answered here; a notes/ID URI, which AnkiDroid serves,
        // falls through to the exception at the end.
        if (table.equals("notes") && path.size() == 1) {
            String[] columns = projection != null ? projection : NOTE_COLUMNS;
            Map<String, String> conditions = parseSelection(selection, selectionArgs);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Note note : notes.values()) {
                if (matches(note, conditions)) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) row[i] = note.column(columns[i]);
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
        if (table.equals("models") && path.size() <= 2) {
            String[] columns = projection != null ? projection : MODEL_COLUMNS;
            MatrixCursor cursor = new MatrixCursor(columns);
            List<Model> rows = new ArrayList<>();
            if (path.size() == 1) {
                rows.addAll(models.values());
            } else if (path.get(1).equals("current")) {
                // The model AnkiDroid has selected: here the first one it holds
                if (!models.isEmpty()) rows.add(models.values().iterator().next());
            } else {
                Model model = models.get(parseId(path.get(1)));
                if (model != null) rows.add(model);
            }
            for (Model model : rows) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) row[i] = model.column(columns[i]);
                cursor.addRow(row);
            }
            return cursor;
        }
        if (table.equals("decks") && path.size() == 1) {
            String[] columns = projection != null ? projection : DECK_COLUMNS;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Map.Entry<Long, String> deck : decks.entrySet()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i].equals("deck_id")) row[i] = deck.getKey();
                    else if (columns[i].equals("deck_name")) row[i] = deck.getValue();
                    else throw new IllegalArgumentException("unknown deck column " + columns[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        throw new IllegalArgumentException("unsupported uri " + uri);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 1 && path.get(0).equals("notes")) {
            Note note = addNote(uri, values);
            return note == null ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), note.id);
        }
        if (path.size() == 1 && path.get(0).equals("models")) {
            String name = values.getAsString("name");
            String fieldNames = values.getAsString("field_names");
            Integer numCards = values.getAsInteger("num_cards");
            if (name == null || fieldNames == null || numCards == null || numCards < 1) return null;
            Integer sortField = values.getAsInteger("sort_field_index");
            Model model = new Model(nextId++, name, fieldNames.split(FIELD_SEPARATOR, -1),
                    values.getAsString("css"), values.getAsLong("deck_id"), sortField == null ? 0 : sortField);
            // num_cards templates, each named "Card N" until it is updated
            for (int i = 0; i < numCards; i++) {
                Template template = new Template();
                template.name = "Card " + (i + 1);
                template.questionFormat = "";
                template.answerFormat = "";
                model.templates.add(template);
            }
            models.put(model.id, model);
            return ContentUris.withAppendedId(uri, model.id);
        }
        throw new IllegalArgumentException("unsupported uri " + uri);
    }

    /** Adds the notes one by one; a row that can't be a note is skipped. Returns the number added. */
    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 1 || !path.get(0).equals("notes")) {
            throw new IllegalArgumentException("unsupported uri " + uri);
        }
        int added = 0;
        for (ContentValues row : values) {
            if (addNote(uri, row) != null) added++;
        }
        return added;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 4 && path.get(0).equals("models") && path.get(2).equals("templates")) {
            Model model = models.get(parseId(path.get(1)));
            int ord = (int) parseId(path.get(3));
            if (model == null || ord < 0 || ord >= model.templates.size()) return 0;
            Template template = model.templates.get(ord);
            if (values.containsKey("name")) template.name = values.getAsString("name");
            if (values.containsKey("question_format")) template.questionFormat = values.getAsString("question_format");
            if (values.containsKey("answer_format")) template.answerFormat = values.getAsString("answer_format");
            return 1;
        }
        throw new IllegalArgumentException("unsupported uri " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Refuses every URI, while AnkiDroid's provider can delete a single note through its
        // notes/ID URI.
        throw new IllegalArgumentException("unsupported uri " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Reports no MIME type for any URI, while AnkiDroid's provider returns the types of its
        // notes, models and decks.
        return null;
    }

    // A note needs an existing model, as many fields as the model has, and an existing deck: the one named by
    // the deckId query parameter, else the model's deck, else Default.
    private Note addNote(Uri uri, ContentValues values) {
        Long modelId = values.getAsLong("mid");
        String flds = values.getAsString("flds");
        Model model = modelId == null ? null : models.get(modelId);
        if (model == null || flds == null) return null;
        String[] fields = flds.split(FIELD_SEPARATOR, -1);
        if (fields.length != model.fieldNames.length) return null;
        String deckParam = uri.getQueryParameter("deckId");
        long deckId = deckParam != null ? parseId(deckParam)
                : model.deckId != null ? model.deckId : DEFAULT_DECK_ID;
        if (!decks.containsKey(deckId)) return null;
        String tags = values.getAsString("tags");
        Note note = new Note(nextId++, model.id, deckId, fields, tags == null ? "" : tags);
        notes.put(note.id, note);
        return note;
    }

    // Reads "column=? AND column=?" into column -> value
    private static Map<String, String> parseSelection(String selection, String[] args) {
        Map<String, String> conditions = new LinkedHashMap<>();
        if (selection == null || selection.trim().isEmpty()) return conditions;
        String[] parts = selection.split("(?i)\\s+AND\\s+");
        if (args == null || args.length != parts.length) {
            throw new IllegalArgumentException("selection needs one argument per condition: " + selection);
        }
        for (int i = 0; i < parts.length; i++) {
            String[] sides = parts[i].split("=");
            if (sides.length != 2 || !sides[1].trim().equals("?")) {
                throw new IllegalArgumentException("unsupported selection " + selection);
            }
            conditions.put(sides[0].trim(), args[i]);
        }
        return conditions;
    }

    private static boolean matches(Note note, Map<String, String> conditions) {
        for (Map.Entry<String, String> c : conditions.entrySet()) {
            if (!String.valueOf(note.column(c.getKey())).equals(c.getValue())) return false;
        }
        return true;
    }

    private static long parseId(String segment) {
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not an id: " + segment);
        }
    }

    // Anki's checksum of a note's first field: the first 8 hex digits of its SHA-1
    private static long fieldChecksum(String field) {
        try {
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
