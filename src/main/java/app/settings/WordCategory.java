/*
 * Sections of the word view, each with a four-letter code used in stored orderings and a resource
 * for its label.
 */
package app.settings;

import android.content.Context;

import com.melnofen.akebifree.R;

public enum WordCategory
{
	Definitions("defn", R.string.wordview_category_definitions),
	Synonyms("syno", R.string.wordview_category_synonyms),
	Examples("xmpl", R.string.wordview_category_examples),
	WordInfo("winf", R.string.wordview_category_wordinfo),
	Lists("list", R.string.wordview_category_lists),
	Conjugations("conj", R.string.wordview_category_conjugations),
	Kanji("kanj", R.string.wordview_category_kanji),
	Anki("anki", R.string.wordview_category_anki);

	/**
	 * The default display order, and also the order in which CategoryOrdering appends categories
	 * that a stored string lacks.
	 */
	public static final WordCategory[] all = new WordCategory[] {
			Definitions, Synonyms, Examples, WordInfo, Lists, Conjugations, Kanji, Anki };

	public final String code;
	private final int labelRes;

	WordCategory(String code, int labelRes)
	{
		this.code = code;
		this.labelRes = labelRes;
	}

	/**
	 * Codes must stay four lowercase letters, or CategoryOrdering.fromToken rejects them. Changing
	 * a code loses its stored position.
	 */
	public static WordCategory fromCode(String code)
	{
		for (WordCategory cat : values())
			if (cat.code.equals(code))
				return cat;
		return null;
	}

	public String label(Context con)
	{
		return con.getString(labelRes);
	}
}
