/*
 * Splits a word into runs of kanji and kana and aligns a kana reading over them, so that only the
 * kanji runs get a reading while kana already spelled out in the word stays plain text.
 * splitByScript cuts the text into alternating runs, alignSegments matches each kana run against
 * the reading to carve out the reading of each kanji run, and buildSegments maps that result back
 * onto the text actually shown. appendSegments and appendAlignedRuby write the segments into a
 * SpannableStringBuilder, using StackedSpan for each segment that carries a reading. A null from
 * alignSegments means alignment failed, and callers fall back to one span over the whole text.
 */
package app.backup;

import android.text.SpannableStringBuilder;

import app.data.ref.BaseRef;
import app.text.span.StackedSpan;
import app.ui.model.Selection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class FuriganaSplitter {

    /**
     * Texts in this set are emitted as plain text by both buildSegments and appendAlignedRuby,
     * never aligned or given a reading.
     */
    private static final HashSet<String> dotSymbols = new HashSet<>(Arrays.asList("・"));

    // 2 for a surrogate pair, 1 for a kanji, 0 for anything else
    private static int charUnitLength(String text, int i) {
        char ch = text.charAt(i);
        // Requires the low surrogate to be present, so a lone high surrogate falls through to the
        // kanji test; any valid pair counts as the kanji side in splitByScript.
        if (Character.isHighSurrogate(ch) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1))) {
            return 2;
        }

        return CharClasses.isKanji(ch) ?
                1 : 0;
    }

    public static ArrayList<String> splitByScript(String text) {
        ArrayList<String> list = new ArrayList<>();
        int last = 0;
        int len = text.length();
        int lastScript = 0;
        list.ensureCapacity(len);
        // Steps two chars over a surrogate pair. lastScript starts at 0 (kana), so a leading kana
        // run opens without an empty run before it. Example: "食べ物" gives ["食", "べ", "物"]; an empty
        // string gives one empty run.
        for (int i = 0; i < len; i += Math.max(1, charUnitLength(text, i)))
        {
            int width = charUnitLength(text, i);
            int script = width > 0 ? 1 : 0;
            if (script == lastScript)
                continue;
            else if (i != 0)
                list.add(text.substring(last, i));
            lastScript = script;
            last = i;
        }
        // The final run is added after the loop, so the list always has at least one element.
        list.add(text.substring(last));

        return list;
    }

    public static void appendFurigana(SpannableStringBuilder sb, BaseRef body, String text)
    {
        appendFurigana(sb, body, text, 0);
    }

    public static void appendFurigana(SpannableStringBuilder sb, BaseRef body, String text, int color)
    {
        Segment[] segments = buildSegments(body, text);
        appendSegments(sb, segments, color);
    }

    public static void appendSegments(SpannableStringBuilder builder, Segment[] segments, int color) {
        for (Segment segment : segments)
        {
            String furigana = segment.reading;
            String displayText = segment.text;
            // Segments without a reading are appended as plain text; the rest become stacked spans
            // tinted with color.
            if (furigana == null)
                builder.append(displayText);
            else {
                StackedSpan h = StackedSpan.appendStacked(builder, furigana, displayText);
                h.setTextColor(color);
            }
        }
    }

    public static Segment[] buildSegments(Selection selection, String text) {
        if (dotSymbols.contains(text))
            return new Segment[]{ new Segment(text) };
            // Alignment uses the selection's display text and node name, which may differ from
            // text; the loop below relocates each kanji run inside text.
            String effective = selection.getDisplayText();
            String reading = selection.getNodeName();
            Segment[] segments = alignSegments(effective, reading);
            if (segments == null)
            {
                // On failure an all-katakana text is shown bare, and anything else gets the whole
                // reading over the whole text.
                if (CharClasses.isAllKatakana(text))
                    return new Segment[] { new Segment(text) };
                else return new Segment[] { new Segment(reading, text) };
            } else {
                int textIndex = 0;
                ArrayList<Segment> resegmented = new ArrayList<>();
                for(Segment segment : segments)
                {
                    String segmentReading = segment.reading;
                    String segmentKanji = segment.text;

                    // Kana segments are skipped because the gaps between placed kanji runs are
                    // taken from text itself.
                    if (segmentReading == null)
                        continue;

                    // Searches from textIndex so runs are placed in order; a kanji run not found
                    // in text is dropped along with its reading. Example: display "食べ物", reading
                    // "たべもの", text "食べ物を" yields (た,食), "べ", (もの,物), "を".
                    int match = text.indexOf(segmentKanji, textIndex);
                    if (match >= 0)
                    {
                        if (textIndex != match)
                            resegmented.add(new Segment(text.substring(textIndex, match)));

                        resegmented.add(new Segment(segmentReading, segmentKanji));
                        textIndex = match + segmentKanji.length();
                    }
                }
                // Whatever follows the last placed kanji run, such as a trailing particle, stays
                // plain; an empty alignment leaves all of text plain.
                if (textIndex != text.length())
                    resegmented.add(new Segment(text.substring(textIndex, text.length())));
                return resegmented.toArray(new Segment[resegmented.size()]);
            }
    }

    public static Segment[] alignSegments(String text, String reading) {
        // An empty reading yields an empty array rather than null, so callers treat it as aligned
        // with no readings.
        if (reading.length() == 0)
            return new Segment[]{};

        ArrayList<String> stringSegments = splitByScript(text);

        int segLength = stringSegments.size();
        Segment[] segments = new Segment[segLength];
        String rightmost = stringSegments.get(0);
        // The first run decides the layout: when it is kana it must prefix the reading, when it is
        // kanji the pairing starts at index 0.
        boolean right = charUnitLength(rightmost, 0) > 0;

        if (segLength == 1)
        {
            // With a single run, a kanji run takes the whole reading and a kana run must equal the
            // reading exactly, else alignment fails.
            if (right)
                segments[0] = new Segment(reading, text);
            else {
                if (reading.equals(text))
                    segments[0] = new Segment(reading);
                else
                    return null;
            }
            return segments;
        }

        int readingIndex = 0;
        // length of the kana tail matched at the end of the reading
        int suffixLength = 0;

        int i = 0;
        // A leading kana run must match the start of the reading; it is consumed and pairing
        // begins at run 1.
        if (!right)
        {
            if (reading.startsWith(rightmost))
            {
                readingIndex += rightmost.length();
                segments[i] = new Segment(rightmost);
                i++;
            }
            else
                return null;
        }

        // Each pass pairs the kanji run at i with the kana run at i+1, stopping before the final
        // one or two runs, which are handled below.
        for(; i < segLength - 2; i+= 2)
        {
            String alternateKanji = stringSegments.get(i);
            String alternateReading = stringSegments.get(i + 1);
            // the kanji before the kana part takes at least one reading character
            int match = reading.indexOf(alternateReading, readingIndex + 1);
            // Takes the earliest occurrence, so the kanji run gets the shortest reading that fits;
            // no occurrence means the reading cannot be aligned.
            if (match >= 0)
            {
                segments[i] = new Segment(reading.substring(readingIndex, match), alternateKanji);
                segments[i + 1] = new Segment(alternateReading);
                readingIndex = match + alternateReading.length();
                continue;
            }

            return null;
        }

        // A run after index i can only be a trailing kana run, and the reading must end with it.
        if (i + 1 < segLength)
        {
            String rightmostSegment = stringSegments.get(segLength - 1);
            if (reading.endsWith(rightmostSegment))
            {
                segments[segLength - 1] = new Segment(rightmostSegment);
                suffixLength = rightmostSegment.length();
            }
            else return null;
        }

        // The last kanji run takes everything between the consumed prefix and the kana suffix and
        // must get at least one char. Example: "食べる" with "たべる" leaves "た" for 食; with "食べ物" and
        // "たべもの" the loop gives (た,食),(べ) and 物 takes "もの".
        int subsequentIndex = reading.length() - suffixLength;
        if (subsequentIndex <= readingIndex)
            return null;

        String lastReading = reading.substring(readingIndex, subsequentIndex);
        String lastText = stringSegments.get(i);
        segments[i] = new Segment(lastReading, lastText);
        return segments;
    }

    public static StackedSpan[] appendAlignedRuby(SpannableStringBuilder builder, String text, String reading, boolean missingRight) {
        // Dot symbols are appended bare and produce no spans.
        if (dotSymbols.contains(text))
        {
            builder.append(text);
            return new StackedSpan[]{};
        }

        Segment[] segments = alignSegments(text, reading);
        StackedSpan[] spans;
        if (segments == null)
        {
            spans = new StackedSpan[1];
            // missingRight swaps which string is passed first to appendStacked, here and for each
            // segment below.
            if (missingRight)
                spans[0] = StackedSpan.appendStacked(builder, text, reading);
            else
                spans[0] = StackedSpan.appendStacked(builder, reading, text);
        }
        else {
            // Counts reading-bearing segments first so the returned array holds exactly one span
            // per stacked segment, in append order.
            int spanCount = 0;
            for (Segment segment : segments)
                if (segment.reading != null)
                    spanCount++;

            spans = new StackedSpan[spanCount];
            int cnt = 0;
            for (Segment segment : segments)
            {
                String segmentReading = segment.reading;
                String segmentText = segment.text;
                if (segmentReading == null)
                    builder.append(segmentText);
                else {
                    if (missingRight)
                        spans[cnt++] = StackedSpan.appendStacked(builder, segmentText, segmentReading);
                    else
                        spans[cnt++] = StackedSpan.appendStacked(builder, segmentReading, segmentText);
                }
            }
        }

        return spans;
    }

    /**
     * A run of text paired with its reading; a null reading marks text that is appended without a
     * span.
     */
    public static class Segment
    {
        public final String reading;
        public final String text;

        public Segment(String reading, String text)
        {
            this.reading = reading;
            this.text = text;
        }

        public Segment(String text)
        {
            this.reading = null;
            this.text = text;
        }
    }
}
