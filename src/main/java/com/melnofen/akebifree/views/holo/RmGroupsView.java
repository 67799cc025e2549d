/*
 * Renders kanji reading information from a KanjiSource into one spannable text. A source exposes
 * numbered entries, each with a heading and parallel arrays of readings and reading types.
 * GroupedKanjiSource builds one entry per reading group of a dictionary entry, while
 * SingleKanjiSource builds at most one entry from the entry's labels. setRmGroupsSource writes
 * each entry as an italic heading line, then a kunyomi line and an onyomi line, each led by an
 * underlined label, with superscript type labels on onyomi readings and spacer lines between
 * entries.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melnofen.akebifree.R;
import com.melnofen.akebimodel.swig.CachedText;
import com.melnofen.akebimodel.swig.CachedTextArray;
import com.melnofen.akebimodel.swig.NativeDescriptor;
import com.melnofen.akebimodel.swig.NativeLayer;
import com.melnofen.akebimodel.swig.NativeLayerArray;
import com.melnofen.akebimodel.swig.GlyphList;
import com.melnofen.akebimodel.swig.ReadingType;
import com.melnofen.akebimodel.swig.Document3;
import com.melnofen.akebimodel.swig.Element;
import app.dict.index.LanguageEntry;
import app.dict.loader.DictionarySession;
import app.kanji.cache.KanjiEntry;
import app.model.NameJoiner;
import app.settings.EntryOrdering;
import app.ui.view.TextLocale;
import app.util.AppUtils;
import app.util.ViewUtils;
import app.text.builder.SeparatedBuilder;

public class RmGroupsView extends TextView
{
    /**
     * For any index, the types array must be at least as long as the readings array, since
     * rendering reads types by reading position.
     */
    public static interface KanjiSource
    {
        int getCount();
        ReadingType[] getTypes(int index);
        String[] getReadings(int index);
        String getHeading(int index);
    }

    public static class GroupedKanjiSource implements KanjiSource
    {
        /**
         * Search options from the user data; their entries give the language order and group
         * indices used to build headings.
         */
        final EntryOrdering kanji;
        final String[] headings;
        final String[][] readings;
        final ReadingType[][] types;

        /**
         * Fills three parallel arrays with one slot per group. When no groups are found, all three
         * are empty, so getCount returns 0.
         */
        public GroupedKanjiSource(DictionarySession session, KanjiEntry entry)
        {
            kanji = session.getUserData().createSearchOptions();

            NativeLayerArray groups = findGroups(session, entry);

            if(groups == null)
            {
                headings = new String[0];
                readings = new String[0][];
                types = new ReadingType[0][];

                return;
            }

            int groupCount = groups.size();

            headings = new String[groupCount];
            readings = new String[groupCount][];
            types = new ReadingType[groupCount][];

            for(int i=0;i<readings.length;i++)
            {
                NativeLayer layer = groups.get(i);
                // Each glyph of the group contributes one reading text and its type at the same
                // position.
                GlyphList glyphs = layer.getMeta();

                int glyphCount = glyphs.size();

                String[] readingSet = new String[glyphCount];
                ReadingType[] typeSet = new ReadingType[glyphCount];

                for(int j=0;j<readingSet.length;j++)
                {
                    NativeDescriptor glyph = glyphs.getItem(j);

                    readingSet[j] = glyph.getText();
                    typeSet[j] = glyph.getRecord();
                }

                headings[i] = collectReadings(layer.getIndex());
                readings[i] = readingSet;
                types[i] = typeSet;
            }
        }

        /**
         * Follows entry, document, body and font in turn, returning null as soon as a step is
         * missing or the document is not valid.
         */
        private static NativeLayerArray findGroups(DictionarySession session, KanjiEntry entry)
        {
            if(entry == null)
                return null;

            Document3 document = entry.getWord(session.getDictionary());

            if(document == null || !document.isValid())
                return null;

            Element item = document.getBody();

            if(item == null)
                return null;

            NativeLayerArray result = item.getFont();

            if(result == null)
                return null;

            return result;
        }

        /**
         * Walks the ordering entries in order, skips those with a negative group index, and joins
         * matching readings with ", ". If the ordering holds group indices 2 then 0, readings
         * coded 2 are listed before those coded 0.
         */
        private String collectReadings(CachedTextArray readings)
        {
            SeparatedBuilder readingBuilder = new SeparatedBuilder(", ");

            for(int ordering=0;ordering<kanji.count;ordering++)
            {
                LanguageEntry entry = kanji.get(ordering);

                if(entry.groupIndex < 0)
                    continue;

                addReadingsFor(readingBuilder, readings, entry);
            }

            return readingBuilder.toString();
        }

        /**
         * Appends every reading whose read code equals the entry's group index, in array order.
         */
        private void addReadingsFor(SeparatedBuilder builder, CachedTextArray readings, LanguageEntry entry)
        {
            int count = readings.size();

            for(int i=0;i<count;i++)
            {
                CachedText text = readings.get(i);

                if(text.readCode() != entry.groupIndex)
                    continue;

                builder.append(text.getCachedText());
            }
        }

        @Override
        public int getCount()
        {
            return headings.length;
        }

        @Override
        public ReadingType[] getTypes(int index)
        {
            return types[index];
        }

        @Override
        public String[] getReadings(int index)
        {
            return readings[index];
        }

        @Override
        public String getHeading(int index)
        {
            return headings[index];
        }
    }

    public static class SingleKanjiSource implements KanjiSource
    {
        final EntryOrdering kanji;

        final String reading;
        final String[] meanings;
        final ReadingType[] kanjiTypes;

        /**
         * Uses the element's labels rather than groups. The heading is the joined name, and the
         * two labels are typed kunyomi and unspecified onyomi. The first therefore appears on the
         * kunyomi line and the second on the onyomi line without a superscript label.
         */
        public SingleKanjiSource(DictionarySession session, KanjiEntry entry)
        {
            kanji = session.getUserData().createSearchOptions();

            Element item = findKanji(session, entry);

            if(item == null)
            {
                reading = "";
                meanings = new String[0];
                kanjiTypes = new ReadingType[0];

                return;
            }

            reading = NameJoiner.join(kanji, item);

            meanings = new String[2];
            meanings[0] = item.getLabel(true);
            meanings[1] = item.getLabel(false);

            kanjiTypes = new ReadingType[2];
            kanjiTypes[0] = ReadingType.kKunyomi;
            kanjiTypes[1] = ReadingType.kOnyomiUnspecified;
        }

        private Element findKanji(DictionarySession session, KanjiEntry entry)
        {
            if(entry == null)
                return null;

            Document3 document = entry.getWord(session.getDictionary());

            if(document == null || !document.isValid())
                return null;

            Element item = document.getBody();

            if(item == null)
                return null;

            return item;
        }

        @Override
        public int getCount()
        {
            // Count is 0 only when no element was found, since a found element always gets two
            // meanings.
            if(reading.length() == 0 && meanings.length == 0)
                return 0;

            return 1;
        }

        @Override
        public ReadingType[] getTypes(int index)
        {
            // The index is ignored because this source has at most one entry.
            return kanjiTypes;
        }

        @Override
        public String[] getReadings(int index)
        {
            return meanings;
        }

        @Override
        public String getHeading(int index)
        {
            return reading;
        }
    }

    public RmGroupsView(Context context)
	{
		super(context);
        applyFont();
	}

    public RmGroupsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        applyFont();
	}

	public RmGroupsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
        applyFont();
	}

    /**
     * Returns the string representation of
     * a given onyomi reading type.
     *
     * @param type      The type.
     * @return          The string representation if known type. Otherwise, an empty string.
     */
    private String getOnyomiLabel(ReadingType type)
    {
        int id = -1;

        switch(type)
        {
        case kOnyomiGo:       id = R.string.rmgroups_view_onyomi_go;     break;
        case kOnyomiKan:      id = R.string.rmgroups_view_onyomi_kan;    break;
        case kOnyomiKanyou:   id = R.string.rmgroups_view_onyomi_kanyou; break;
        case kOnyomiTou:      id = R.string.rmgroups_view_onyomi_tou;    break;
        // kKunyomi, kOnyomiUnspecified and every other type return here, so their readings get no
        // superscript.
        default: return "";
        }

        return getContext().getString(id);
    }

    /**
     * Appends a section heading to the builder,
     * followed by ": ". The heading is underlined.
     *
     * @param builder   The builder.
     * @param heading   The heading (resource id).
     */
    private void appendHeading(SpannableStringBuilder builder, int heading)
    {
        String string = getContext().getString(heading);
        int start = builder.length();

        builder.append(string);
        builder.append(": ");

        // The span covers the heading and the colon but not the following space. With the builder
        // at length 10 and a three-letter heading, it covers 10 to 14.
        builder.setSpan(new UnderlineSpan(), start, start + string.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Adds an entry to the builder from
     * the specified source.
     *
     * @param builder   The builder.
     * @param source    The source.
     * @param i         The index.
     */
    private void appendEntry(SpannableStringBuilder builder, KanjiSource source, int i)
    {
        appendBoldLine(builder, source.getHeading(i));

        String[] readings = source.getReadings(i);
        ReadingType[] types = source.getTypes(i);

        // The 16sp body span is added only when a kunyomi or onyomi line was written.
        int startBodySize = builder.length();
        appendKunyomi(builder, readings, types);
        appendOnyomi(builder, readings, types);

        if(startBodySize != builder.length())
        {
            builder.setSpan(new AbsoluteSizeSpan(ViewUtils.spToPx(16.0f, getContext())), startBodySize, builder.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Appends a line of text to the given
     * {@link android.text.SpannableStringBuilder}. The text
     * is set to italic with an absolute size of 20sp,
     * and a newline is appended. Empty text is skipped.
     *
     * @param builder       The builder.
     * @param text          The text.
     */
    private void appendBoldLine(SpannableStringBuilder builder, String text)
    {
        // An empty heading writes nothing, not even the newline, so the entry starts directly with
        // its reading lines.
        if(text.length() == 0)
            return;

        int size = ViewUtils.spToPx(20.0f, getContext());

        int start = builder.length();
        builder.append(text);

        // The size and italic spans cover only the text; the newline appended after them stays
        // outside.
        builder.setSpan(new AbsoluteSizeSpan(size), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.ITALIC), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        builder.append("\n");
    }

    /**
     * Appends a line of kunyomi to the builder,
     * if there are any.
     *
     * @param builder           The builder.
     * @param readings          The readings.
     * @param types             The types.
     */
    private void appendKunyomi(SpannableStringBuilder builder, String[] readings, ReadingType[] types)
    {
        SeparatedBuilder readingBuilder = new SeparatedBuilder(", ");

        for(int j=0;j<readings.length;j++)
        {
            // Null types never equal kKunyomi, so they are skipped here.
            if(types[j] == ReadingType.kKunyomi)
                readingBuilder.append(readings[j]);
        }

        // With no kunyomi, the heading is left out as well.
        if(readingBuilder.length() == 0)
            return;

        appendHeading(builder, R.string.kanji_info_kunyomi);
        builder.append(readingBuilder.toString());
        builder.append("\n");
    }

    /**
     * Returns true if the readings contain onyomi.
     */
    private boolean hasOnyomi(String[] readings, ReadingType[] types)
    {
        for(int j=0;j<readings.length;j++)
        {
            // Uses the same skip rules as appendOnyomi, so the onyomi heading is written only when
            // at least one reading follows it.
            if(types[j] == null || types[j] == ReadingType.kKunyomi)
                continue;

            if(readings[j] == null || readings[j].length() <= 0)
                continue;

            return true;
        }

        return false;
    }

    private void applyFont()
    {
        TextLocale.setViewLocale(this);
    }

    /**
     * Appends a line of onyomi to the builder,
     * if there are any.
     *
     * @param builder           The builder.
     * @param readings          The readings.
     * @param types             The types.
     */
    private void appendOnyomi(SpannableStringBuilder builder, String[] readings, ReadingType[] types)
    {
        if(!hasOnyomi(readings, types))
            return;

        appendHeading(builder, R.string.kanji_info_onyomi);

        boolean hasPreviousValue = false;

        for(int j=0;j<readings.length;j++)
        {
            if(types[j] == null || types[j] == ReadingType.kKunyomi)
                continue;

            if(readings[j] == null || readings[j].length() <= 0)
                continue;

            // The separator goes before every written reading except the first; skipped readings
            // do not affect it.
            if(hasPreviousValue)
                builder.append(", ");

            builder.append(readings[j]);

            String onyomi = getOnyomiLabel(types[j]);

            if(onyomi.length() > 0)
            {
                builder.append(onyomi);
                // The span starts where the label begins, found by subtracting the label's length
                // from the new builder length, so the reading itself stays normal.
                builder.setSpan(new SuperscriptSpan(), builder.length() - onyomi.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            hasPreviousValue = true;
        }

        builder.append("\n");
    }

	public boolean hasText()
    {
		// False, for example, after a source with no entries has been set.
		return getText().length() != 0;
    }
	
	public void setRmGroupsSource(KanjiSource source)
	{
        setText("");

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Every line written ends in a newline, so the final one is removed after the last entry;
        // for example, "heading\nreadings\n" ends as "heading\nreadings". Spacers are added only
        // between entries.
        int count = source.getCount();

        for(int i=0;i<count;i++)
        {
            appendEntry(builder, source, i);

            if(i != count - 1)
            {
                AppUtils.appendSpacedLine(getContext(), builder, 6);
            }
        }

        // remove trailing newline
        if(builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n')
            builder.delete(builder.length() - 1, builder.length());

        // BufferType.SPANNABLE keeps the sizes, styles, underlines and superscripts in the
        // displayed text.
        setText(builder, BufferType.SPANNABLE);
	}
}
