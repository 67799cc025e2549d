/*
 * Defines the default field map, plus the field names, card names, card templates and stylesheet
 * for three custom note types, which it registers through AddContentApi.addNewCustomModel.
 * modelMap links each field name to the FieldFormat that fills it. AddNoteSession falls back to it
 * when no existing note supplies a field map, and onPostExecute compares against it by reference.
 * Each add method returns the new model id, or -1 when the API returns null.
 */
package app.anki.add;

import androidx.annotation.NonNull;

import app.anki.model.FieldFormat;
import app.anki.model.FieldFormats;
import com.ichi2.anki.api.AddContentApi;

import java.util.Collections;
import java.util.HashMap;

class NoteTypeDefaults
{
	/**
	 * A single shared map filled once in the static initializer. Every name in the three
	 * field-name arrays below is a key here, so each field of these note types has a format.
	 */
	static final HashMap<String, FieldFormat> modelMap = new HashMap<>();
	static {
		Collections.singleton("Akebi");
		modelMap.put("Kanji", FieldFormats.KANJI);
		modelMap.put("Kana", FieldFormats.KANA);
		modelMap.put("KanjiWithFurigana", FieldFormats.KANJI_WITH_FURIGANA);
		modelMap.put("Kunyomi", FieldFormats.KUNYOMI);
		modelMap.put("Onyomi", FieldFormats.ONYOMI);
		modelMap.put("Romaji", FieldFormats.ROMAJI);
		modelMap.put("JLPT", FieldFormats.KANJI_JLPT);
		modelMap.put("Translation", FieldFormats.TRANSLATION);
		modelMap.put("ExampleSentenceWithFurigana", FieldFormats.EXAMPLE_SENTENCE_KANJI_WITH_FURIGANA);
		modelMap.put("ExampleSentenceTranslation", FieldFormats.EXAMPLE_SENTENCE_TRANSLATION);
	}

	/**
	 * Array order is the order of the note type's fields.
	 */
	static private final String[] wordFieldNames = {
			"KanjiWithFurigana", "Romaji", "Translation",
			"ExampleSentenceWithFurigana", "ExampleSentenceTranslation"
	};
	/**
	 * Passed in the card-names position of addNewCustomModel, with one entry to match the
	 * one-element front and back template arrays.
	 */
	static private final String[] wordDeckNames = { "Japanese to Translation" };
	static private final String[] kanjiFieldNames = { "Kanji", "Kunyomi", "Onyomi", "JLPT", "Translation" };
	static private final String[] kanjiDeckNames = { "Japanese to Translation" };
	static private final String[] sentenceFieldNames = { "KanjiWithFurigana", "Translation" };
	static private final String[] sentenceDeckNames = { "Japanese to Translation" };
	/**
	 * Templates use the Anki field syntax: {{furigana:F}} renders bracketed readings as ruby, and
	 * a {{#F}}...{{/F}} section appears only when F is non-empty, so the word back shows its
	 * example block only when an example sentence exists.
	 */
	static private final String[] wordFrontTemplates = {"<div class=\"big\">{{furigana:KanjiWithFurigana}}</div>"};
	static private final String[] wordBackTemplates = {"<div class=\"big\">{{furigana:KanjiWithFurigana}}</div>\n<div class=\"medsmall\"><i>{{Romaji}}</i></div>\n<div class=\"small translation\">{{Translation}}</div>\n{{#ExampleSentenceWithFurigana}}<div class=\"small translation\">\n    <u>Example:</u><br/>\n    <div class=\"med\">{{furigana:ExampleSentenceWithFurigana}}</div>\n    <div class=\"small\">{{ExampleSentenceTranslation}}</div>\n</div>{{/ExampleSentenceWithFurigana}}"};
	static private final String[] kanjiFrontTemplates = {"<div class=\"big\">{{Kanji}}</div>"};
	/**
	 * Each reading and JLPT line is conditional, so a kanji lacking, say, an onyomi shows no empty
	 * "Onyomi:" label.
	 */
	static private final String[] kanjiBackTemplates = {"<div class=\"big\">{{Kanji}}</div>\n<div class=\"small translation\">\n    {{Translation}}<br/>\n    {{#Kunyomi}}<u>Kunyomi:</u> {{Kunyomi}}<br/>{{/Kunyomi}}\n    {{#Onyomi}}<u>Onyomi:</u> {{Onyomi}}<br/>{{/Onyomi}}\n    {{#JLPT}}<u>JLPT:</u> {{JLPT}}<br/>{{/JLPT}}\n</div>"};
	static private final String[] sentenceFrontTemplates = {"<div class=\"med\">{{furigana:KanjiWithFurigana}}</div>"};
	static private final String[] sentenceBackTemplates = {"<div class=\"med\">{{furigana:KanjiWithFurigana}}</div>\n<div class=\"small translation\">\n    {{Translation}}\n</div>"};

	/**
	 * The size classes big, med, medsmall and small and the dashed-border translation class are
	 * the ones the templates use; the font faces load font files from the collection's media by
	 * relative name.
	 */
	static private final String defaultCss =
			"@font-face {\n" +
			"  font-family: \"NotoSansJP\";\n" +
			"  src: url('_NotoSansJP-Regular.otf');\n" +
			"}\n" +
			"\n" +
			"@font-face {\n" +
			"  font-family: \"NotoSansJP\";\n" +
			"  src: url('_NotoSansJP-Bold.otf');\n" +
			"  font-weight: bold;\n" +
			"}\n" +
			"\n" +
			".card {\n" +
			" font-family: NotoSansJP;\n" +
			" font-size: 20px;\n" +
			" text-align: center;\n" +
			" color: black;\n" +
			" background-color: white;\n" +
			" word-wrap: break-word;\n" +
			"}\n" +
			"\n" +
			".big {\n" +
			"  font-size: 48px;\n" +
			"}\n" +
			"\n" +
			".med {\n" +
			"  font-size: 28px;\n" +
			"}\n" +
			"\n" +
			".medsmall {\n" +
			"  font-size: 22px;\n" +
			"}\n" +
			"\n" +
			".small {\n" +
			"  font-size: 18px;\n" +
			"}\n" +
			"\n" +
			".translation {\n" +
			"  margin-top: 8px;\n" +
			"  padding-top: 8px;\n" +
			"  border-top: 1px dashed #888;\n" +
			"}";

	/**
	 * The null check guards the unboxing in the return, which would otherwise throw on a null id.
	 * This registers a two-field type from the sentence arrays under the name shown, passing null
	 * for the last two arguments.
	 */
	@SuppressWarnings("ConstantConditions")
	static long addWordNoteType(@NonNull AddContentApi api)
	{
		Long id = api.addNewCustomModel("AkebiDefaultExampleNoteType", sentenceFieldNames, sentenceDeckNames,
				sentenceFrontTemplates, sentenceBackTemplates, defaultCss, null, null);
		if (id == null)
			return -1;
		return id;
	}

	/**
	 * Registers the five-field type built from the kanji arrays, with the same null-to -1
	 * handling.
	 */
	@SuppressWarnings("ConstantConditions")
	static long addKanjiNoteType(@NonNull AddContentApi api)
	{
		Long id = api.addNewCustomModel("AkebiDefaultKanjiNoteType", kanjiFieldNames, kanjiDeckNames,
				kanjiFrontTemplates, kanjiBackTemplates, defaultCss, null, null);
		if (id == null)
			return -1;
		return id;
	}

	/**
	 * Registers the five-field type built from the word arrays, including the example-sentence
	 * fields, under the name shown.
	 */
	@SuppressWarnings("ConstantConditions")
	static long addSentenceNoteType(@NonNull AddContentApi api)
	{
		Long id = api.addNewCustomModel("AkebiDefaultWordNoteType", wordFieldNames, wordDeckNames,
				wordFrontTemplates, wordBackTemplates, defaultCss, null, null);
		if (id == null)
			return -1;
		return id;
	}
}
