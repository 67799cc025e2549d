/*
 * A text view that shows one Stroke: first each spelling from its start list, then translation
 * strings from its end list grouped and ordered by language. setClump builds the spanned text from
 * the current dictionary session and stores the Stroke. Tapping hands the Stroke to
 * ExampleActivity, and a long press copies a plain-text version of the same content to the
 * clipboard. languageOrder is optional; when it is null, an ordering built by
 * EntryOrdering.withDefaultFirst from the dictionary converter is used.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.ExampleActivity;
import com.melnofen.akebimodel.swig.CachedString;
import com.melnofen.akebimodel.swig.ElementList;
import com.melnofen.akebimodel.swig.Query2;
import com.melnofen.akebimodel.swig.SegmentArray;
import com.melnofen.akebimodel.swig.Stroke;

import app.dict.index.LanguageEntry;
import app.dict.loader.DictionarySession;
import app.dict.loader.NativeDictionary;
import app.handwriting.ServiceProvider;
import app.model.IdSet;
import app.model.SpanTextBuilder;
import app.prefs.store.Prefs;
import app.settings.EntryOrdering;
import app.settings.PrefStore;
import app.settings.ScriptMode;
import app.ui.view.TextLocale;
import app.util.compat.ClipboardUtil;
import app.util.ColorUtils;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * init is called with null attributes, so the colour lookup in init falls back to the theme value.
 */
public class ClumpTextView extends AppCompatTextView implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Always refers to this view; it is assigned in init.
	 */
	private TextView textView;
	private Stroke clump;
	private EntryOrdering languageOrder;

	public ClumpTextView (Context context) {
		super(context);

		init(null);
	}

	/**
	 * Returns translations in the order of the language ordering; languages missing from that
	 * ordering are dropped. For ordering [A, B] and groups {B: [x], C: [y]}, the result is [x].
	 * Within a language, the source list order is kept. The result is empty when there is no
	 * session.
	 */
	private static ArrayList<String> collectEntries (DictionarySession settings, EntryOrdering languageOrder, Stroke clump) {
		final ArrayList<String> result = new ArrayList<String>();

		if (settings == null) {
			return result;
		}

		final HashMap<LanguageEntry, ArrayList<CachedString>> langMap = groupByLanguage(settings, clump.getEnd());
		final EntryOrdering localizedLanguageOrder;

		if (languageOrder == null) {
			localizedLanguageOrder = EntryOrdering.withDefaultFirst(settings.getDictionary().getConverter());
		}
		else {
			localizedLanguageOrder = languageOrder;
		}

		for (int i = 0; i < localizedLanguageOrder.count; i++) {
			final LanguageEntry langId = localizedLanguageOrder.get(i);
			if (langMap.containsKey(langId)) {
				final ArrayList<CachedString> words = langMap.get(langId);
				final int
					wordsCount   = words.size();

				for (int j = 0; j < wordsCount; j++) {
					result.add(words.get(j).getValue());
				}
			}
		}

		return result;
	}

	/**
	 * Buckets words by the LanguageEntry that the converter returns for each word's code, keeping
	 * input order within a bucket. Keys match through LanguageEntry's equals and hashCode.
	 */
	private static HashMap<LanguageEntry, ArrayList<CachedString>> groupByLanguage(DictionarySession settings, ElementList words) {
		final int wordCount = words.size();

		// group the words by their language
		final HashMap<LanguageEntry, ArrayList<CachedString>> categoryDictionary = new HashMap<LanguageEntry, ArrayList<CachedString>>();
		// words.size() has already run above, so words must be non-null even when settings is
		// null.
		if (settings == null) {
			return categoryDictionary;
		}

		for (int i = 0; i < wordCount; i++) {
			final CachedString word = words.getElement(i);
			final LanguageEntry langStr  = settings.getDictionary().getConverter().getById(word.getCode());

			if (categoryDictionary.containsKey(langStr)) {
				categoryDictionary.get(langStr).add(word);
			}
			else {
				final ArrayList<CachedString> iterationDict = new ArrayList<CachedString>();

				iterationDict.add(word);
				categoryDictionary.put(langStr, iterationDict);
			}
		}

		return categoryDictionary;
	}

	/**
	 * Every line ends in a newline; setClump trims the final one.
	 */
	private static void appendLine (SpannableStringBuilder builder, String value) {
		builder.append(value);
		builder.append("\n");
	}

	private void init (AttributeSet attrs) {
		textView = this;

		// The 8dp left padding keeps text clear of the 4dp side bar that SideBarDrawable paints.
		int textPadding = ViewUtils.dpToPx(4, getContext());

		setPadding(ViewUtils.dpToPx(8, getContext()), textPadding, textPadding, textPadding);
		textView.setTextColor(ColorUtils.getStyledColor(getContext(), attrs, R.attr.akebiPrimaryTextColour));
		PrefStore prefs = ServiceProvider.getLogger(getContext());

		// When no preference store is returned, the default text size is kept.
		if (prefs != null) {
			textView.setTextSize(prefs.get(Prefs.exampleTextSize).intValue());
		}

		TextLocale.setViewLocale(textView);
		setOnClickListener(this);
		setOnLongClickListener(this);
		setBackgroundOpaque(false);
	}

	private static void appendEntries (DictionarySession settings, EntryOrdering languageOrder, Stroke clump, SpannableStringBuilder result) {
		final ArrayList<String> entries     = collectEntries (settings, languageOrder, clump);
		final int               entriesCount = entries.size();

		for (int i = 0; i < entriesCount; i++) {
			appendLine(result, entries.get(i));
		}
	}

	private static void appendClump (NativeDictionary dictionary, Stroke clump, IdSet idSet, SpannableStringBuilder result, ScriptMode scriptMode, int highlightedColor) {
		final SegmentArray kanjiSpelling = clump.getStart();
		final int kanjiCount = kanjiSpelling.size();

		for (int i = 0; i < kanjiCount; i++) {
			final Query2 query = kanjiSpelling.getItem(i);
			SpanTextBuilder.renderSpans(dictionary, query, idSet, result, scriptMode, highlightedColor);

			if (scriptMode.allowsRomaji()) {
				result.append('\n');
				SpanTextBuilder.renderInto(result, dictionary, query, idSet, highlightedColor);
			}

			result.append("\n");
		}
	}

	/**
	 * When there is no session, the method returns early and leaves the text and the stored clump
	 * unchanged. Spellings are appended before translations.
	 */
	public void setClump (Stroke clump, IdSet idSet) {
		final DictionarySession settings = ServiceProvider.provider.getSession(getContext());

		if (settings == null) {
			return;
		}

		final ScriptMode    scriptMode        = ServiceProvider.provider.query(getContext(), Prefs.romajiModeExamples);
		final SpannableStringBuilder  result = new SpannableStringBuilder();

		appendClump(settings.getDictionary(), clump, idSet, result, scriptMode, ColorUtils.getColor(getContext(), R.attr.akebiHighlightedWordColour));
		appendEntries(settings, languageOrder, clump, result);

		if (result.length() > 0) {
			// Removes the trailing newline left by the last appended line.
			result.delete(result.length() - 1, result.length());
		}

		// The stroke is stored only after the text is built; onClick and onLongClick rely on it.
		this.clump = clump;
		textView.setText(result, BufferType.SPANNABLE);
	}

	public Stroke getClump () {
		return clump;
	}

	@Override
	public void onClick (View v) {
		if (getClump() == null) {
			return;
		}

		// The model goes through a static setter before the activity starts, so the activity can
		// read it when it opens.
		ExampleActivity.setPendingModel(getClump());
		getContext().startActivity(new Intent(getContext(), ExampleActivity.class));
	}

	@Override
	public boolean onLongClick (View v) {
		final DictionarySession settings = ServiceProvider.provider.getSession(getContext());

		if (settings == null) {
			// Returns true even when nothing is copied, so the long press is still consumed.
			return true;
		}

		final Stroke clump = getClump();

		if (clump == null) {
			return true;
		}

		final SegmentArray kanjiSpelling = clump.getStart();
		final int          kanjiCount    = kanjiSpelling.size();
		final ArrayList<String>  entries       = collectEntries (settings, languageOrder, clump);
		final int                entriesCount  = entries.size();
		final StringBuilder      result        = new StringBuilder();

		// collect kanji spelling
		for (int k = 0; k < kanjiCount; k++) {
			// Uses plain resolved text rather than spans, because the clipboard gets a String.
			final String translation = kanjiSpelling.getItem(k).resolve(settings.getDictionary().getDictionary());
			result.append(translation);
			result.append('\n');
		}

		// collect translations
		for (int i = 0; i < entriesCount; i++) {
			result.append(entries.get(i));
			result.append('\n');
		}

		// Drops the trailing newline before copying.
		if (result.length() > 1) {
			result.setLength(result.length() - 1);
		}

		ClipboardUtil.copyResWithToast(getContext(), R.string.example_copy_label, R.string.example_copy_toast, result.toString());
		return true;
	}

	/**
	 * status becomes SideBarDrawable's highlighted flag; each call installs a new drawable.
	 */
	public void setBackgroundOpaque (boolean status) {
		setBackgroundDrawable(new SideBarDrawable(getContext(), status));
	}

	/**
	 * Takes effect only on the next setClump or long press; the current text is not rebuilt.
	 */
	public void setLanguageOrder (EntryOrdering languageOrder) {
		this.languageOrder = languageOrder;
	}
}
