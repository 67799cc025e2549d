/*
 * Lists dictionary words for the string in the intent extra "k". buildItems runs an addLink query
 * built by buildSearchQuery and wraps each result in an ItemRef around a ChildRef. The subtitle
 * formats the same string, and search is enabled only when it is exactly one code point.
 */
package com.melnofen.akebifree.activities;

import app.data.ref.BaseRef;
import app.data.ref.ItemRef;
import app.cache.view.ChildRef;
import app.dict.loader.NativeDictionary;

import com.melnofen.akebifree.R;
import com.melnofen.akebimodel.swig.KanjiList;
import com.melnofen.akebimodel.swig.NativeStringValue;
import com.melnofen.akebimodel.swig.NativeWriter;

public class KanjiWordsActivity extends WordListActivity {
    /**
     * Accepts one non-surrogate char or a high-then-low surrogate pair. "字" returns true, "ab"
     * returns false because 'a' is no high surrogate, and null, empty or longer strings return
     * false.
     */
    private boolean isSingleCharacter(String s) {
        if (s == null || s.length() == 0 || s.length() > 2) return false;

        char c1 = s.charAt(0);

        if (s.length() == 1) {
            return !Character.isLowSurrogate(c1) && !Character.isHighSurrogate(c1);
        }

        char c2 = s.charAt(1);
        if (!Character.isHighSurrogate(c1) || !Character.isLowSurrogate(c2)) return false;
        return true;
    }

    @Override
    protected String getListTitle() {
        final String s = getIntent().getStringExtra("k");
        // The subtitle resource is a format string that receives the raw "k" value.
        return String.format(getString(R.string.kanji_words_subtitle), s);
    }

    @Override
    protected int getTitleResId() {
        return R.string.kanji_words;
    }

    @Override
    protected int getAccentColor() {
        return R.attr.akebiKanjiGridAccentColour;
    }

    @Override
    protected int getAccentColorDark() {
        return R.attr.akebiKanjiGridAccentColourDark;
    }

    @Override
    protected boolean hasSearch() {
        return isSingleCharacter(getIntent().getStringExtra("k"));
    }

    @Override
    protected BaseRef[] buildItems(NativeDictionary engine) {
        String query = getIntent().getStringExtra("k");

        // Each returned item becomes one list entry, so the array size equals klist.size().
        KanjiList klist = engine.getDictionary().addLink(engine.getIndex(), buildSearchQuery(query), 0, 999);
        BaseRef[] items = new BaseRef[klist.size()];

        for (int k = 0; k < items.length; ++k) {
            items[k] = new ItemRef(new ChildRef(engine, klist.getItem(k)), null, null);
        }

        return items;
    }

    /**
     * Builds the query as a value of 3 followed by three texts in order: a handle made from 0, the
     * query text, then another handle made from 0.
     */
    private static NativeWriter buildSearchQuery(String q) {
        NativeWriter writer = new NativeWriter();
        writer.setValue(3);
        writer.setText(NativeStringValue.ofHandle(0));
        writer.setText(NativeStringValue.ofText(q));
        writer.setText(NativeStringValue.ofHandle(0));

        return writer;
    }
}
