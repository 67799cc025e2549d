/*
 * Static helpers for an Android app: numeric easing and geometry, packed ARGB colour math,
 * conversion of HTML with a few custom tags into styled Spanned text, two text encodings for
 * string lists, and small file and zip I/O routines. Two static fields hold shared state: a
 * DecimalFormat set up once in the static block and used by formatNumber, and a storage directory
 * cached on first use. parseHtml collapses whitespace, then hands custom tags to a handler that
 * builds spans and calls appendSpacedLine. encodeStringList writes the 'N' form that
 * parseStringArray reads back.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;

import app.text.span.BulletSpan;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.xml.sax.XMLReader;

public class AppUtils {
    private static File storageDir;
    /**
     * The pattern "0" has no grouping, and the English symbols keep '.' as the decimal separator
     * whatever the device locale is.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    static
    {
        // With up to 340 fraction digits, formatNumber does not cut off a fraction and never uses
        // exponent notation: 2.0 formats as "2", 0.25 as "0.25" and 1e-7 as "0.0000001".
        decimalFormat.setMaximumFractionDigits(340);
    }

    public static double decayTowards(double a, double b, double z, double halfLife)
    {
        // Uses 0.1 as the snap threshold.
        return decayTowards(a, b, z, halfLife, 0.1D);
    }

    /**
     * Returns the share of the gap a - b covered after time z with the given half-life, so the
     * sign follows a - b. Example: a=10, b=0, z=halfLife gives d=10 and a factor of 1 - 2^-1 =
     * 0.5, so 5. When |a - b| is below e, the whole gap is returned so that small differences
     * finish in one step.
     */
    public static double decayTowards(double a, double b, double z, double halfLife, double e) {
        double d = a - b;
        if (Math.abs(d) < e) {
            return d;
        }
        return d * (1.0D - Math.pow(2.0D, -z / halfLife));
    }

    /**
     * Parameters come in the order top, left, right, bottom, and y is assumed to grow downward
     * (top <= bottom). The plane splits into nine regions: corners use Euclidean distance to the
     * corner, side bands use distance along one axis, and the inside gives 0. Example: rect
     * (0,0)-(10,10) and point (13,14) lands in the bottom-right corner, so sqrt(9+16) = 5; point
     * (-2,5) lies in the left band, so 2.
     */
    public static double distanceToRect(double px, double py, double top, double left, double right, double bottom)
    {
        if (px <= left)
        {
            if (py <= top)
            {
                return Math.sqrt(Math.pow(px - left, 2.0D) + Math.pow(py - top, 2.0D));
            }
            else if (py > bottom)
            {
                return Math.sqrt(Math.pow(px - left, 2.0D) + Math.pow(py - bottom, 2.0D));
            }
            else
            {
                return left - px;
            }
        }
        else if (px > right)
        {
            if (py <= top)
            {
                return Math.sqrt(Math.pow(px - right, 2.0D) + Math.pow(py - top, 2.0D));
            }
            else if (py > bottom)
            {
                return Math.sqrt(Math.pow(px - right, 2.0D) + Math.pow(py - bottom, 2.0D));
            }
            else
            {
                return px - right;
            }
        }
        else
        {
            if (py <= top)
            {
                return top - py;
            }
            else if (py > bottom)
            {
                return py - bottom;
            }
            else // point lies inside the rectangle
            {
                return 0.0D;
            }
        }
    }

    /**
     * Finds the latest mark strictly before seconds, where the marks sit at each whole second plus
     * each entry of offsets (fractions in [0,1)). A mark in the current second is used if its
     * offset is below the fractional part; otherwise the same offset in the previous second is
     * tried, and only when at least one whole second has passed. Example: seconds=3.1 with offsets
     * {0.25, 0.75} gives candidates 2.25 (diff 0.85) and 2.75 (diff 0.35), so 2.75. Returns 0 for
     * negative input or when no candidate exists.
     */
    public static double nearestOffset(double seconds, double[] offsets)
    {
        if (seconds < 0.0D)
        {
            return 0.0D;
        }
        double outSeconds = 0.0D;
        // The starting value of 2 exceeds any possible diff, because both branches give diffs
        // below 2 when offsets lie in [0,1).
        double diff, bestDiff = 2.0D;
        double secondsFloor = Math.floor(seconds);
        double nearPos = seconds - secondsFloor;
        for (double offset : offsets)
        {
            if (offset < nearPos)
            {
                diff = nearPos - offset;
                if (diff < bestDiff)
                {
                    bestDiff = diff;
                    outSeconds = secondsFloor + offset;
                }
            }
            else if (secondsFloor >= 1.0D)
            {
                diff = (nearPos + 1.0D) - offset;
                if (diff < bestDiff)
                {
                    bestDiff = diff;
                    outSeconds = (secondsFloor - 1.0D) + offset;
                }
            }
        }
        return outSeconds;
    }

    public static float inchesToCm(float inches)
    {
        // 0.39370078 is inches per centimetre, so 1 inch gives 2.54 cm.
        return inches / 0.39370078F;
    }

    public static float lerp(float a, float b, float x) {
        // x is not clamped: 0 gives a, 1 gives b, and values outside [0,1] extrapolate.
        return a + (b - a) * x;
    }

    public static int getSdkVersion()
    {
        // Build.VERSION.SDK holds the API level as a string.
        return Integer.parseInt(Build.VERSION.SDK);
    }

    public static int multiplyAlpha(int c, float alpha)
    {
        // Scales the existing alpha byte into a fraction from 0 to 1 and multiplies it by alpha,
        // because withAlpha expects a fraction. An alpha byte of 200 with 0.5 ends up near 100.
        return withAlpha(c, Color.alpha(c) * alpha / 255.0F);
    }

    /**
     * Source-over compositing of nc on top of oc, using non-premultiplied channels. oc's weight is
     * its alpha times what nc leaves uncovered, (255 - na) * oa. The channel totals are divided by
     * the resulting alpha, atot/255 + na. Example: opaque red 0xFFFF0000 under 50% blue 0x800000FF
     * gives atot = 127*255, result alpha 127 + 128 = 255, red 127 and blue 128, so 0xFF7F0080. The
     * largest totals stay near 33 million, which fits in an int.
     */
    public static int blendArgb(int oc, int nc)
    {
        int oa = oc >>> 24 & 0xFF;
        int na = nc >>> 24 & 0xFF;
        int or = oc >>> 16 & 0xFF;
        int nr = nc >>> 16 & 0xFF;
        int og = oc >>> 8 & 0xFF;
        int ng = nc >>> 8 & 0xFF;
        int ob = oc & 0xFF;
        int nb = nc & 0xFF;
        int atot = (255 - na) * oa;
        int rtot = atot * or + na * 255 * nr;
        int gtot = atot * og + na * 255 * ng;
        int btot = atot * ob + na * 255 * nb;
        atot /= 255;
        atot += na;
        // When both inputs are fully transparent, the result alpha is 0, and returning 0 avoids a
        // division by zero.
        return atot == 0 ? 0 : (rtot / (atot * 255)) << 16 | atot << 24 | (gtot / (atot * 255)) << 8 | btot / (atot * 255);
    }

    /**
     * Linear blend of each ARGB channel, with e clamped to [0,1] and the result cut toward zero.
     * Halfway between channel values 0 and 255 gives 127.
     */
    public static int interpolateColor(int oc, int nc, double e)
    {
        if (e > 1.0D)
        {
            e = 1.0D;
        }
        else if (e < 0.0D)
        {
            e = 0.0D;
        }
        return (int)(Color.alpha(oc) * (1.0D - e) + Color.alpha(nc) * e) << 24 | (int)(Color.red(oc) * (1.0D - e) + Color.red(nc) * e) << 16 | (int)(Color.green(oc) * (1.0D - e) + Color.green(nc) * e) << 8 | (int)(Color.blue(oc) * (1.0D - e) + Color.blue(nc) * e);
    }

    public static Spanned htmlFromResource(Context ctx, int stringId)
    {
        return parseHtml(ctx, ctx.getResources().getString(stringId));
    }

    /**
     * Whitespace is collapsed first, then Html.fromHtml does the parsing. Tags that Html does not
     * handle itself reach the handler below: name, center, gap, minigap and li2. Any other unknown
     * tag is ignored by the switch.
     */
    public static Spanned parseHtml(final Context ctx, String html)
    {
        html = collapseWhitespace(html);
        Html.TagHandler tagHand = new Html.TagHandler()
        {
            // Start offsets of open li2 items. The stack pairs each close with the latest open, so
            // nested items get their own ranges.
            final Stack<Integer> bulletStarts = new Stack<Integer>();
            // name and center push to and pop from this same stack, so those tags must be properly
            // nested.
            Stack<Integer> alignmentStarts = new Stack<Integer>();

            // Makes the next block begin on its own line. Does nothing on empty text or when the
            // text already ends with a newline.
            private void appendNewlineIfNeeded(Editable text)
            {
                int l = text.length();
                if ((l != 0) && (text.charAt(l - 1) != '\n'))
                {
                    text.append('\n');
                }
            }

            // Each block tag records its start offset when it opens and sets its spans over
            // [start, current length) when it closes.
            @Override
            public void handleTag(boolean open, String tag, Editable text, XMLReader xmlReader) {
                switch (tag)
                {
                    // A centered bold heading whose text size comes from ViewUtils.dpToPx(24.0F,
                    // ctx), followed by a spacer line.
                    case "name":
                        // Title heading, bold.
                        if (open)
                        {
                            appendNewlineIfNeeded(text);
                            alignmentStarts.add(text.length());
                        }
                        else
                        {
                            // The newline goes in before end is taken, so the paragraph-level
                            // AlignmentSpan covers a complete paragraph, terminator included. Flag
                            // 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
                            text.append("\n");
                            int start = alignmentStarts.pop();
                            int end = text.length();
                            text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, end, 17);
                            text.setSpan(new TextAppearanceSpan(null, android.graphics.Typeface.BOLD, ViewUtils.dpToPx(24.0F, ctx), null, null), start, end, 17);
                            AppUtils.appendSpacedLine(ctx, text, 6);
                        }
                        break;
                    case "center":
                        if (open)
                        {
                            appendNewlineIfNeeded(text);
                            alignmentStarts.add(text.length());
                        }
                        else
                        {
                            text.append("\n");
                            int start = alignmentStarts.pop();
                            int end = text.length();
                            text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, end, 17);
                            AppUtils.appendSpacedLine(ctx, text, 6);
                        }
                        break;
                    // gap and minigap act only on the opening tag and differ only in the spacer
                    // size passed on (6 vs 2).
                    case "gap":
                        if (open)
                        {
                            appendNewlineIfNeeded(text);
                            AppUtils.appendSpacedLine(ctx, text, 6);
                        }
                        break;
                    case "minigap":
                        if (open)
                        {
                            appendNewlineIfNeeded(text);
                            AppUtils.appendSpacedLine(ctx, text, 2);
                        }
                        break;
                    case "li2":
                        // Runs on both open and close, so each item starts on a fresh line and its
                        // range ends with a newline before the bullet is applied.
                        appendNewlineIfNeeded(text);
                        if (open)
                        {
                            bulletStarts.push(text.length());
                        }
                        else
                        {
                            int start = bulletStarts.pop();
                            int end = text.length();
                            BulletSpan.applyBullet(ctx, text, start, end);
                        }
                        break;
                }
            }
        };
        return Html.fromHtml(html, null, tagHand);
    }

    public static String formatNumber(double val)
    {
        // Uses the shared formatter set up in the static block. Example: 1.5 gives "1.5".
        return decimalFormat.format(val);
    }

    /**
     * Writes a header in stack-frame style holding the exception's canonical class name and
     * message, then the full stack trace. A null message or canonical name is written as "null" by
     * Writer.append.
     */
    public static String buildErrorReport(Context ctx, Throwable thr)
    {
        StringWriter stringWriter = new StringWriter();
        stringWriter.append("\n    at com.example.class(");
        stringWriter.append(thr.getClass().getCanonicalName());
        stringWriter.append(")\n");
        stringWriter.append("    at com.example.message(");
        stringWriter.append(thr.getMessage());
        stringWriter.append(")\n");
        stringWriter.append("    at com.example.stacktrace(Unknown Source)\n");
        // The PrintWriter wraps the same StringWriter, so the trace follows the header in a single
        // string.
        PrintWriter printerWriter = new PrintWriter(stringWriter);
        thr.printStackTrace(printerWriter);
        return stringWriter.toString();
    }

    /**
     * Reads the whole file in 2048-char chunks with FileReader's default charset. An empty file
     * gives "", and any IOException, including a missing file, gives null.
     */
    public static String readText(File file)
    {
        try
        {
            int l;
            char[] tmpBuf = new char[2048];
            FileReader fr = new FileReader(file);
            try
            {
                BufferedReader br = new BufferedReader(fr);
                try
                {
                    StringBuilder sb = new StringBuilder();
                    while ((l = br.read(tmpBuf, 0, tmpBuf.length)) > 0)
                    {
                        sb.append(tmpBuf, 0, l);
                    }
                    return sb.toString();
                }
                finally
                {
                    br.close();
                }
            }
            finally
            {
                fr.close();
            }
        }
        catch (java.io.IOException ex)
        {
        }
        return null;
    }

    public static String childPath(File file, String name)
    {
        return new File(file, name).getPath();
    }

    /**
     * Adds sep after every item, then trims the last one. ["a","b"] with ", " builds "a, b, " and
     * returns "a, b". An empty iterable gives "", and a null item throws from toString.
     */
    public static String joinWithSeparator(String sep, Iterable items)
    {
        StringBuilder sb = new StringBuilder();
        for (Object object : items)
        {
            sb.append(object.toString());
            sb.append(sep);
        }
        if (sb.length() > sep.length())
        {
            sb.setLength(sb.length() - sep.length());
        }
        return sb.toString();
    }

    public static String encodeStringList(List<? extends CharSequence> strings)
    {
        StringBuilder sb = new StringBuilder(2048);
        sb.append("N");
        int siz = strings.size();
        // The count must fit in one 16-bit char, so lists longer than 65535 give null instead of
        // wrapping.
        if (siz > 65535)
        {
            return null;
        }
        sb.append((char)siz);
        for (CharSequence cs : strings)
        {
            int l = cs.length();
            sb.append((char)(l >> 16 & 0xFFFF));
            sb.append((char)(l & 0xFFFF));
            sb.append(cs);
        }
        return sb.toString();
    }

    /**
     * Appends a space and newline whose text size comes from ViewUtils.spToPx of the given value,
     * so that size sets the height of the blank line. Flag 17 lets text typed at the start take
     * the span too.
     */
    public static void appendSpacedLine(Context context, Editable text, int tenthloidPoints)
    {
        int start = text.length();
        text.append(" \n");
        TextAppearanceSpan span = new TextAppearanceSpan(null, android.graphics.Typeface.NORMAL, ViewUtils.spToPx(tenthloidPoints, context), null, null);
        text.setSpan(span, start, text.length(), 17);
    }

    /**
     * Writes an underlined "label:" (a colon is added if missing), a space, then the value or
     * defaultValue, and a newline. An empty label string skips the label and space.
     */
    public static void appendLabeledField(Context ctx, SpannableStringBuilder text, int labelResId, CharSequence value, String defaultValue)
    {
        String label = ctx.getString(labelResId);
        if (label.length() > 0)
        {
            if (!label.endsWith(":"))
            {
                label = label + ":";
            }
            text.append(label);
            // The underline covers only the label just appended, colon included, not the value.
            text.setSpan(new UnderlineSpan(), text.length() - label.length(), text.length(), 17);
            text.append(' ');
        }
        if (value == null)
        {
            text.append(defaultValue);
        }
        else
        {
            text.append(value);
        }
        text.append('\n');
    }

    /**
     * A missing source returns silently without error. The destination is created if absent, and
     * FileOutputStream truncates an existing one before the channel copy. Both streams are closed
     * in finally.
     */
    public static void copyFile(File src, File dst) throws IOException
    {
        if(!src.exists())
        {
            return;
        }
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inStream = new FileInputStream(src);
            inChannel = inStream.getChannel();
            if (!dst.exists())
            {
                if (!dst.createNewFile())
                {
                    throw new IOException("createNewFile failed.");
                }
            }
            outStream = new FileOutputStream(dst);
            outChannel = outStream.getChannel();
            // A single transferFrom copies inChannel.size() bytes, starting at position 0 of the
            // output.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inStream != null) {
                inStream.close();
            }
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    public static void copyFile(String src, String dst) throws IOException
    {
        copyFile(new File(src), new File(dst));
    }

    /**
     * Copies the current entry of zipIn into outputFile, overwriting it. ZipInputStream.read
     * returns -1 at the end of the current entry, so the caller must call getNextEntry first.
     * Passing the buffer in lets one array serve many entries, and it must be non-empty.
     */
    public static void extractEntry(ZipInputStream zipIn, String outputFile, byte[] buffer) throws IOException
    {
        FileOutputStream fos = new FileOutputStream(outputFile);
        try {
            int l;
            while ((l = zipIn.read(buffer)) != -1)
            {
                fos.write(buffer, 0, l);
            }
        } finally {
            fos.close();
        }
    }

    /**
     * Opens entryName in zipOut, streams the file's bytes into it, and closes the entry only after
     * a full copy. The input file is closed even when a read or write fails.
     */
    public static void addFileToZip(ZipOutputStream zipOut, String entryName, String filePath, byte[] buffer) throws IOException
    {
        ZipEntry ze= new ZipEntry(entryName);
        zipOut.putNextEntry(ze);
        FileInputStream fin = new FileInputStream(filePath);
        int length;
        try {
            while ((length = fin.read(buffer)) != -1) {
                zipOut.write(buffer, 0, length);
            }
            zipOut.closeEntry();
        } finally {
            fin.close();
        }
    }

    /**
     * Case-sensitive test for whether term occurs in std starting at stdpos. Example: "hello" at 3
     * matches "lo", but "low" fails the length check (3 > 2). An empty term matches at any
     * position from 0 to std.length().
     */
    public static boolean regionMatches(CharSequence std, int stdpos, String term)
    {
        if (stdpos < 0)
        {
            return false;
        }
        int termlen = term.length();
        if (termlen > std.length() - stdpos)
        {
            return false;
        }
        for (int i = 0; i < termlen; ++i)
        {
            if (std.charAt(stdpos) != term.charAt(i))
            {
                return false;
            }
            ++stdpos;
        }
        return true;
    }

    /**
     * Unboxes each element in order. A null element throws NullPointerException.
     */
    public static int[] toIntArray(ArrayList<Integer> integers)
    {
        int siz = integers.size();
        int[] arr = new int[siz];
        for (int i = 0; i < siz; ++i)
        {
            arr[i] = integers.get(i).intValue();
        }
        return arr;
    }

    /**
     * Splits a "{...}" literal in two passes: the first counts unescaped commas to size the array,
     * the second fills it. Index 0, assumed to be '{', is skipped. A backslash makes the next
     * '\\', '}' or ',' literal. Each element must end with an unescaped comma, and text between
     * the last comma and '}' is not stored. Example: "{a,b\,c,}" yields ["a", "b,c"].
     */
    private static String[] parseBraceArray(String arrStrLiteral)
    {
        if (arrStrLiteral.length() < 2)
        {
            return null;
        }
        int i = 1;
        int l;
        boolean inEscape = false;
        // A backslash toggles the escape state, so a doubled backslash leaves the following comma
        // counted, the same as the second pass, which turns it into a literal backslash.
        for (l = 0; i < arrStrLiteral.length(); ++i)
        {
            char ch = arrStrLiteral.charAt(i);
            if (ch == '\\')
            {
                inEscape = !inEscape;
            }
            else
            {
                if ((ch == ',') && (!inEscape))
                {
                    ++l;
                }
                inEscape = false;
            }
        }
        String[] words = new String[l];
        StringBuilder word = new StringBuilder(512);
        String addStr = null;
        i = 1;
        inEscape = false;
        l = 0;
        while (i < arrStrLiteral.length())
        {
            char ch = arrStrLiteral.charAt(i);
            if (ch == '\\')
            {
                if (inEscape)
                {
                    addStr = "\\";
                }
                else
                {
                    inEscape = true;
                    addStr = null;
                }
            }
            else if (ch == '}')
            {
                if (!inEscape)
                {
                    // An unescaped '}' ends the parse. Parsing also stops at the end of the string
                    // if no '}' is found.
                    break;
                }
                addStr = "}";
            }
            else if (ch == ',')
            {
                if (!inEscape)
                {
                    words[l] = word.toString();
                    ++l;
                    word.setLength(0);
                    addStr = null;
                }
                else
                {
                    addStr = ",";
                }
            }
            else
            {
                word.append(ch);
                addStr = null;
            }
            if (addStr != null)
            {
                word.append(addStr);
                inEscape = false;
            }
            ++i;
        }
        return words;
    }

    /**
     * Reverses encodeStringList: char 1 gives the count, and each string comes after a two-char
     * length (high << 16 | low). Returns null when a length pair or string body runs past the end,
     * and ignores any trailing characters.
     */
    private static String[] decodeLengthPrefixed(String arrStr)
    {
        if (arrStr.length() < 2)
        {
            return null;
        }
        int sz = arrStr.charAt(1);
        String[] res = new String[sz];
        int pos = 2;
        for (int i = 0; i < sz; ++i)
        {
            if (arrStr.length() < pos + 2)
            {
                return null;
            }
            int l = (arrStr.charAt(pos) << 16);
            ++pos;
            l |= (arrStr.charAt(pos));
            ++pos;
            if (arrStr.length() < pos + l)
            {
                return null;
            }
            res[i] = arrStr.substring(pos, pos + l);
            pos += l;
        }
        return res;
    }

    public static double distance(double x1, double y1, double x2, double y2)
    {
        double xd = x1 - x2;
        double yd = y1 - y2;
        return Math.sqrt(xd * xd + yd * yd);
    }

    /**
     * alpha is a fraction from 0 to 1. It is scaled to 255, cut toward zero, clamped to 0..255,
     * and replaces the top byte while RGB is kept. 0.5 gives 127.
     */
    public static int withAlpha(int color, float alpha)
    {
        alpha *= 255.0F;
        int ialpha = (int)alpha;
        if (ialpha < 0)
        {
            ialpha = 0;
        }
        else if (ialpha > 255)
        {
            ialpha = 255;
        }
        return color & 0xFFFFFF | ialpha << 24;
    }

    /**
     * Composites nc over oc weighted by nc's alpha alone, ignoring oc's alpha, so the result is
     * always opaque. Example: white under 0x80000000 (50% black) gives channels (127*255)/255 =
     * 127, so 0xFF7F7F7F.
     */
    public static int blendOpaque(int oc, int nc)
    {
        int na = nc >>> 24 & 0xFF;
        int oa = 255 - (nc >>> 24 & 0xFF);
        int nr = nc >>> 16 & 0xFF;
        int or = oc >>> 16 & 0xFF;
        int ng = nc >>> 8 & 0xFF;
        int og = oc >>> 8 & 0xFF;
        int nb = nc & 0xFF;
        int ob = oc & 0xFF;
        or = (oa * or + na * nr) / 255;
        og = (oa * og + na * ng) / 255;
        ob = (oa * ob + na * nb) / 255;
        return 0xFF000000 | or << 16 | og << 8 | ob;
    }

    /**
     * Caches the first value returned by Environment.getExternalStorageDirectory, so later calls
     * return that same File.
     */
    public static File getStorageDir()
    {
        if (storageDir == null)
        {
            storageDir = Environment.getExternalStorageDirectory();
        }
        return storageDir;
    }

    /**
     * Puts pre at the start and after every newline. A trailing newline is removed along with the
     * pre that followed it. Example: pre "> " and "a\nb\n" builds "> a\n> b\n> ", then drops the
     * final three chars to give "> a\n> b". An empty str gives just pre.
     */
    public static String indentText(String pre, String str)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(pre);
        for (int i = 0; i < str.length(); ++i)
        {
            char ch = str.charAt(i);
            sb.append(ch);
            if (ch == '\n')
            {
                sb.append(pre);
            }
        }
        if (str.length() > 0 && str.charAt(str.length() - 1) == '\n')
        {
            sb.setLength(sb.length() - pre.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Overwrites the file using FileWriter's default charset. IOExceptions are swallowed, so
     * failure gives no signal.
     */
    public static void writeText(File file, String txt)
    {
        try
        {
            FileWriter writer = new FileWriter(file);
            writer.write(txt);
            writer.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Picks the decoder from the first char: '{' for the brace literal, 'N' for the
     * length-prefixed form from encodeStringList. Null, empty or any other lead gives null.
     */
    public static String[] parseStringArray(String arrStrLiteral)
    {
        if (arrStrLiteral == null)
        {
            return null;
        }
        if (arrStrLiteral.length() == 0)
        {
            return null;
        }
        if (arrStrLiteral.charAt(0) == '{')
        {
            return parseBraceArray(arrStrLiteral);
        }
        else if (arrStrLiteral.charAt(0) == 'N')
        {
            return decodeLengthPrefixed(arrStrLiteral);
        }
        return null;
    }

    /**
     * Only ASCII 'a' to 'z' pass. An empty string returns true.
     */
    public static boolean isLowercaseAlpha(String s)
    {
        for (int i = 0; i < s.length(); ++i)
        {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z'))
            {
                return false;
            }
        }
        return true;
    }

    // Collapses runs of spaces and tabs into a single space and drops leading ones.
    private static String collapseWhitespace(String str)
    {
        StringBuilder strBuilder = new StringBuilder();
        int i;
        boolean lastSpace = false;
        char ch;
        for (i = 0; i < str.length(); ++i)
        {
            ch = str.charAt(i);
            if ((ch == ' ') || (ch == '\t'))
            {
                lastSpace = true;
            }
            else
            {
                // A pending space is written only when a non-blank char follows and output already
                // exists, so trailing runs vanish too. Newlines are not blanks: " a\t\tb  "
                // becomes "a b", and "a \nb" keeps its space before the newline.
                if (lastSpace && (strBuilder.length() != 0))
                {
                    strBuilder.append(' ');
                }
                lastSpace = false;
                strBuilder.append(ch);
            }
        }
        return strBuilder.toString();
    }

    public static void deleteFile(String file)
    {
        // The boolean result of delete is ignored.
        new File(file).delete();
    }

    /**
     * Same polynomial as String.hashCode, with int overflow wrapping. "ab" gives 97*31 + 98 =
     * 3105.
     */
    public static int stringHash(String input)
    {
        int v = 0;
        if (input.length() == 0)
        {
            return 0;
        }
        for (int i = 0; i < input.length(); ++i)
        {
            v = v * 31 + input.charAt(i);
        }
        return v;
    }

    public static SpannableString underlinedString(String txt)
    {
        SpannableString s = new SpannableString(txt);
        // Flags 0 underline the whole text.
        s.setSpan(new UnderlineSpan(), 0, txt.length(), 0);
        return s;
    }

    /**
     * Returns the entry names in the order getNextEntry reaches them. Both streams are closed even
     * when reading fails.
     */
    public static String[] listZipEntries(String zipFile) throws IOException
    {
        FileInputStream fis = new FileInputStream(zipFile);
        try
        {
            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(fis));
            try
            {
                ArrayList<String> entries = new ArrayList<String>();
                ZipEntry entry;
                while ((entry = zipIn.getNextEntry()) != null)
                {
                    entries.add(entry.getName());
                }
                String[] entryArr = new String[entries.size()];
                return entries.toArray(entryArr);
            }
            finally
            {
                zipIn.close();
            }
        }
        finally
        {
            fis.close();
        }
    }
}
