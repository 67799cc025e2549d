/*
 * Renders the records of native query slots as text for display. Each method expands a slot
 * through RecordList: null records contribute their name, and other records contribute furigana
 * segments. renderSpans and renderInto add foreground-colour spans for records whose flag and id
 * are in an IdSet. renderInto also joins records with spaces, romanizes null-record names,
 * resolves verb forms and italicises its output when the target is Spannable.
 */
package app.model;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import app.backup.FuriganaSplitter;
import app.backup.RecordList;
import app.backup.VerbFormResolver;
import app.data.ref.ItemRef;
import app.dict.loader.NativeDictionary;
import app.settings.ScriptMode;
import kana.romaji.RomajiConverter;

import com.melnofen.akebimodel.swig.Query2;
import com.melnofen.akebimodel.swig.SegmentArray;
import com.melnofen.akebimodel.swig.Stroke;

import java.io.IOException;

/**
 * Provides helpers for building spanned text from dictionary data models.
 */
public class SpanTextBuilder {

    /**
     * Generate text description from a search query frame.
     * @param dictionary  The dictionary instance.
     * @param frame  The frame to convert.
     * @return  The text representation.
     */
    public static String renderUnit(NativeDictionary dictionary, Stroke frame)
    {
        StringBuilder text = new StringBuilder();
        SegmentArray slots = frame.getStart();
        final long length = slots.size();
        // Slots are appended back to back with no separator, each as reading-only text.
        for (int i = 0; i < length; i++)
        {
            Query2 slot = slots.getItem(i);
            appendText(dictionary, text, slot);
        }
        return text.toString();
    }

    /**
     * Generate text for part of a model.
     * @param dictionary  The dictionary instance.
     * @param slot  The data to convert.
     * @return  The text representation.
     */
    public static String render(NativeDictionary dictionary, Query2 slot)
    {
        StringBuilder text = new StringBuilder();
        // A StringBuilder is not Spannable, so no spans are set, and the null selection and colour
        // 0 have no effect.
        renderInto(text, dictionary, slot, null, 0);
        return text.toString();
    }

    public static void renderSpans(NativeDictionary dictionary, Query2 slot, IdSet ids, SpannableStringBuilder sb, ScriptMode script, int color)
    {
        // When neither script is allowed nothing is appended at all, not even null-record names.
        if (!script.allowsKana() && !script.allowsKanji())
            return;

        RecordList recordList = new RecordList(dictionary, slot);
        for (RecordList.Record record : recordList)
        {
            if (record.isNull)
            {
                sb.append(record.name);
                continue;
            }
            boolean colored = ids.contains(record.flag, record.numericValue);
            // These offsets bracket exactly this record's output, so the span below covers only
            // this record.
            int startIndex = sb.length();
            if (script.allowsKana() && script.allowsKanji())
            {
                FuriganaSplitter.Segment[] pairs = record.getParts();
                // When both scripts show, the colour is passed to the segment writer too, with 0
                // for records outside ids.
                FuriganaSplitter.appendSegments(sb, pairs, colored ? color : 0);
            }
            else if (script.allowsKanji())
                sb.append(record.name);
            else if (script.allowsKana())
            {
                FuriganaSplitter.Segment[] pairs = record.getParts();
                for (FuriganaSplitter.Segment pair : pairs)
                    sb.append(pair.reading != null ? pair.reading : pair.text);
            }
            int endIndex = sb.length();
            if (colored && startIndex != endIndex)
                sb.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    public static void appendText(NativeDictionary dictionary, StringBuilder sb, Query2 slot)
    {
        RecordList recordList = new RecordList(dictionary, slot);
        for (RecordList.Record record : recordList)
        {
            if (record.isNull)
            {
                sb.append(record.name);
                continue;
            }
            FuriganaSplitter.Segment[] pairs = record.getParts();
            for (FuriganaSplitter.Segment pair : pairs)
                sb.append(pair.reading != null ? pair.reading : pair.text);
        }
    }

    /**
     * Append text for part of a model and colorize the selected items.
     * @param doc  The text to append to.
     * @param dictionary  The dictionary instance.
     * @param slot  The data to convert.
     * @param istSel  The set of items to colorize, or null.
     * @param color  The color to colorize the selected items.
     */
    public static <T extends Appendable & CharSequence> void renderInto(T doc, NativeDictionary dictionary, Query2 slot, IdSet istSel, int color) {
        try {
            // Spans are set only when the target is Spannable; a plain StringBuilder gets text
            // only.
            Spannable spans = (doc instanceof Spannable) ? (Spannable) doc : null;
            StringBuilder reading = new StringBuilder();
            StringBuilder text = new StringBuilder();
            // first marks where this call's output begins, so the italic span covers only text
            // appended here.
            int first = doc.length();
            RecordList recordList = new RecordList(dictionary, slot);
            boolean spaceBefore = false;
            for (RecordList.Record record : recordList) {
                int start = doc.length();
                String name = record.name;
                if (record.isNull) {
                    // Spacing trace: a normal record sets spaceBefore; a following "。" gets no
                    // space because allowsSpaceBefore is false, but leaves spaceBefore true; a
                    // following "「" gets a space and then clears spaceBefore, so the next record
                    // is glued to the bracket.
                    if (allowsSpaceBefore(name) && spaceBefore)
                        doc.append(' ');
                    doc.append(RomajiConverter.toRomaji(name, 0));
                    spaceBefore = allowsSpaceAfter(name);
                    continue;
                }
                // Non-null records always take a pending space and always set spaceBefore
                // afterwards.
                if (spaceBefore)
                    doc.append(' ');
                boolean colored = istSel != null && istSel.contains(record.flag, record.numericValue);
                // Both builders are reused across records, so they are cleared first.
                reading.setLength(0);
                text.setLength(0);
                FuriganaSplitter.Segment[] pairs = record.getParts();
                for (FuriganaSplitter.Segment pair : pairs) {
                    // Each segment's reading falls back to its written text, so reading holds a
                    // full reading while text holds the written form.
                    reading.append(pair.reading == null ? pair.text : pair.reading);
                    text.append(pair.text);
                }
                ItemRef element = ModelFactory.create(dictionary, record.flag, record.numericValue);
                // The appended form comes from VerbFormResolver, given the item built from the
                // record's flag and id plus both spellings.
                doc.append(VerbFormResolver.resolveVerbForm(element, reading.toString(), text.toString()));
                int last = doc.length();
                if (spans != null && colored && start != last)
                    spans.setSpan(new ForegroundColorSpan(color), start, last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spaceBefore = true;
            }
            int last = doc.length();
            if (spans != null && last != first)
                spans.setSpan(new StyleSpan(Typeface.ITALIC), first, last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (IOException e) {
            // Appendable.append declares IOException; it is rethrown unchecked so the method
            // declares no checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Empty names, and names starting with closing punctuation or a full-width ! or ?, get no
     * space before them.
     */
    private static boolean allowsSpaceBefore(String name) {
        if (name.length() == 0)
            return false;
        switch (name.charAt(0)) {
            case '。':
            case '、':
            case '！':
            case '？':
            case '）':
            case '｝':
            case '」':
                return false;
            default:
                return true;
        }
    }

    /**
     * Empty names and names starting with an opening bracket suppress the space after them.
     */
    private static boolean allowsSpaceAfter(String name) {
        if (name.length() == 0)
            return false;
        switch (name.charAt(0)) {
            case '（':
            case '｛':
            case '「':
                return false;
            default:
                return true;
        }
    }
}
