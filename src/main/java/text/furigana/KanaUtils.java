/*
 * Static helpers for Japanese text: range tests for the hiragana and katakana Unicode blocks and
 * membership tests for a few specific kanji. They also convert katakana to hiragana by a fixed
 * code point offset, look up a hiragana character in a table, read characters counted from the end
 * of a string and build the cross product of two string arrays. The only state is two static
 * arrays, which are read and never written.
 */
package text.furigana;

public final class KanaUtils {

    /**
     * This single empty prefix is used when cartesianConcat gets no prefixes, so the result is
     * just a copy of the suffixes.
     */
    private static String[] blankPrefixes = new String[]{ "" };

    // Maps each hiragana (indexed from U+3041) to its base kana without dakuten/handakuten
    private static char[] hiraganaTable = new char[] {
            '\u3041',
            '\u3042',
            '\u3043',
            '\u3044',
            '\u3045',
            '\u3046',
            '\u3047',
            '\u3048',
            '\u3049',
            '\u304a',
            '\u304b',
            '\u304b', // ga
            '\u304d',
            '\u304d', // gi
            '\u304f',
            '\u304f', // gu
            '\u3051',
            '\u3051', // ge
            '\u3053',
            '\u3053', // go
            '\u3055',
            '\u3055', // za
            '\u3057',
            '\u3057', // ji
            '\u3059',
            '\u3059', // zu
            '\u305b',
            '\u305b', // ze
            '\u305d',
            '\u305d', // zo
            '\u305f',
            '\u305f', // da
            '\u3061',
            '\u3061', // di
            '\u3063', // っ
            '\u3064',
            '\u3064', // du
            '\u3066',
            '\u3066', // de
            '\u3068',
            '\u3068', // do
            '\u306a',
            '\u306b',
            '\u306c',
            '\u306d',
            '\u306e',
            '\u306f', // ha
            '\u306f', // ba
            '\u306f', // pa
            '\u3072', // hi
            '\u3072', // bi
            '\u3072', // pi
            '\u3075', // fu
            '\u3075', // bu
            '\u3075', // pu
            '\u3078', // he
            '\u3078', // be
            '\u3078', // pe
            '\u307b', // ho
            '\u307b', // bo
            '\u307b', // po
            '\u307e',
            '\u307f',
            '\u3080',
            '\u3081',
            '\u3082',
            '\u3083',
            '\u3084',
            '\u3085',
            '\u3086',
            '\u3087',
            '\u3088',
            '\u3089',
            '\u308a',
            '\u308b',
            '\u308c',
            '\u308d',
            '\u308e',
            '\u308f',
            '\u3090',
            '\u3091',
            '\u3092',
            '\u3093',
            '\u3046', // vu
            '\u3095',
            '\u3096'
    };

    /**
     * end counts from 1 at the last character: for "abc", end 1 gives 'c' and end 3 gives 'a',
     * while end 4 gives char 0. end must be at least 1, or charAt throws.
     */
    public static char charFromEnd(String str, int end) {
        if (str.length() < end) {
            return (char) 0;
        }

        return str.charAt(str.length() - end);
    }

    public static void katakanaToHiraganaInPlace(StringBuilder sb) {
        int length = sb.length();
        for (int i = 0; i < length; i++) {
            char ch = sb.charAt(i);
            // Only letters U+30A1 to U+30F6 and the iteration marks have hiragana at the 0x60 gap.
            if ((ch >= 0x30a1 && ch <= 0x30f6) || ch == 0x30fd || ch == 0x30fe) {
                // Each match moves down by 0x60; for example, 0x30AB becomes 0x304B.
                sb.setCharAt(i, katakanaToHiraganaChar(ch));
            }
        }
    }

    public static boolean isAruKanji(char ch) {
        return ch == '有' || ch == '在';
    }

    /** Checks if all characters in the given string are hiragana. */
    public static boolean isAllHiragana(String str) {
        // An empty string returns true.
        for (int i = 0; i < str.length(); i++) {
            if (!isHiragana(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String[] cartesianConcat(String[] prefix, String[] suffix) {
        if (prefix == null || prefix.length == 0) {
            prefix = blankPrefixes;
        }

        // Results are in prefix-major order: {"a","b"} with {"x","y"} gives {"ax","ay","bx","by"}.
        // An empty suffix array gives an empty result.
        String[] result = new String[prefix.length * suffix.length];
        int head = 0;

        for (String prefixStr : prefix) {
            for (String suffixStr : suffix) {
                result[head++] = prefixStr + suffixStr;
            }
        }

        return result;
    }

    public static boolean isHiragana(char ch) {
        // Covers the whole U+3040 to U+309F block, including non-letter marks.
        return ch >= 0x3040 && ch <= 0x309f;
    }

    public static boolean isAllKatakana(String str) {
        // An empty string returns true.
        for (int i = 0; i < str.length(); i++) {
            if (!isKatakana(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static char lastChar(String str) {
        return charFromEnd(str, 1);
    }

    public static boolean isIkuKanji(char ch) {
        return ch == '行' || ch == '逝' || ch == '往';
    }

    public static boolean isKatakana(char ch) {
        // Covers the whole U+30A0 to U+30FF block, so the prolonged sound mark and the middle dot
        // also count.
        return ch >= 0x30a0 && ch <= 0x30ff;
    }

    public static boolean isKuruKanji(char ch) {
        return ch == '来' || ch == '來';
    }

    public static boolean isSuruKanji(char ch) {
        return ch == '為';
    }

    public static char katakanaToHiraganaChar(char via) {
        // Subtracts the 0x60 gap with no range check, so the caller must pass a character that has
        // a hiragana counterpart, as katakanaToHiraganaInPlace does.
        return (char) (via - (0x30a1 - 0x3041));
    }

    public static char toBaseKana(char in) {
        // The table is indexed by offset from U+3041, so its entries must stay in code point
        // order; characters outside the covered range return the zero char.
        if (in > 0x3041 && (in - 0x3041) < hiraganaTable.length) {
            return hiraganaTable[in - 0x3041];
        } else {
            return '\000';
        }
    }

}
