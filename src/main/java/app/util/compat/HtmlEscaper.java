package app.util.compat;

/**
 * Support for escaping textual HTML.
 */
public class HtmlEscaper {
    /**
     * Replaces HTML special characters, runs of spaces and characters
     * outside printable ASCII with entities.
     *
     * @param source The string to be escaped.
     * @return The escaped string.
     */
    public static String escape(CharSequence source) {
        StringBuilder out = new StringBuilder();
        escapeInto(out, source, 0, source.length());
        return out.toString();
    }

    /**
     * len is an end index, not a count; characters start..len-1 are escaped.
     */
    private static void escapeInto(StringBuilder out, CharSequence source, int start, int len) {
        for (int i = start; i < len; i++) {
            char c = source.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c >= 0xD800 && c <= 0xDFFF) {
                // Surrogate pairs become one numeric entity; lone surrogates are dropped
                if (c < 0xDC00 && i + 1 < len) {
                    char d = source.charAt(i + 1);
                    if (d >= 0xDC00 && d <= 0xDFFF) {
                        i++;
                        int codepoint = 0x010000 + ((c - 0xD800) << 10) + (d - 0xDC00);
                        out.append("&#").append(codepoint).append(";");
                    }
                }
            } else if (c > 0x7E || c < ' ') {
                // Control characters, DEL and non-ASCII become decimal entities, e.g. 0xE9 becomes
                // "&#233;".
                out.append("&#").append((int) c).append(";");
            } else if (c != ' ') {
                out.append(c);
            } else {
                // A run of n spaces becomes n-1 "&nbsp;" and one plain space. Three spaces give
                // "&nbsp;&nbsp; "; a single space stays as is.
                while (i + 1 < len && source.charAt(i + 1) == ' ') {
                    out.append("&nbsp;");
                    i++;
                }
                out.append(' ');
            }
        }
    }
}
