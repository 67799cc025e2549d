/*
 * Classifies single UTF-16 chars by Unicode range (kanji, hiragana, katakana, ASCII and fullwidth
 * Latin letters, anything past Latin-1) and builds string checks on top of them. The contains and
 * all-of checks scan char by char, so a supplementary character is seen as two surrogates and
 * matches none of the ranges. splitIntoChars keeps surrogate pairs together, and punctuationWeight
 * grades a string by the punctuation it holds.
 */
package app.backup;

import java.util.ArrayList;

public class CharClasses {
    /**
     * Because isKatakana spans 0x3040–0x30FF, a hiragana char also makes this return true; an
     * empty string returns false.
     */
    public static boolean containsKanjiOrKatakana(String text)
    {
        for (int i = 0; i < text.length(); i++)
            if (isKanji(text.charAt(i)) || isKatakana(text.charAt(i)))
                return true;

        return false;
    }

    public static boolean containsKanji(String text)
    {
        for (int i = 0; i < text.length(); i++)
            if (isKanji(text.charAt(i)))
                return true;

        return false;
    }

    public static boolean isKanji(char ch)
    {
        // Covers CJK Unified Ideographs Extension A, the main CJK Unified Ideographs block, CJK
        // Compatibility Ideographs and Kangxi Radicals; ideographs outside the Basic Multilingual
        // Plane need surrogates and never match here.
        return (ch >= 0x3400 && ch <= 0x4DBF)
                || (ch >= 0x4E00 && ch <= 0x9FFF)
                || (ch >= 0xF900 && ch <= 0xFAFF)
                || (ch >= 0x2F00 && ch <= 0x2FDF);
    }

    public static boolean isAllKatakana(CharSequence text)
    {
        // An empty sequence has no failing char, so it counts as all katakana; as with isKatakana,
        // hiragana chars also pass.
        for (int i = 0; i < text.length(); i++)
            if (!isKatakana(text.charAt(i)))
                return false;

        return true;
    }

    public static boolean isHiragana(char ch)
    {
        return ch >= 0x3040 && ch <= 0x309F;
    }

    public static boolean isWide(char ch)
    {
        // Anything past Latin-1 counts, e.g. 'あ' (0x3042) is wide while 'é' (0xE9) is not.
        return ch > 0xff;
    }

    public static boolean isKatakana(char ch)
    {
        return ch >= 0x3040 && ch <= 0x30FF;
    }

    public static ArrayList<String> splitIntoChars(String text)
    {
        ArrayList<String> res = new ArrayList<>();
        for (int i = 0, len = text.length(); i < len; i++)
        {
            char ch = text.charAt(i);
            String add;
            // A high surrogate is joined with the next char, which ++i consumes, so a
            // supplementary character such as an Extension B kanji becomes one two-char string;
            // every other char becomes a one-char string.
            if (Character.isHighSurrogate(ch))
                add = String.valueOf(text.charAt(i)) + String.valueOf(text.charAt(++i));
            else
                add = String.valueOf(text.charAt(i));

            res.add(add);
        }

        return res;
    }

    // 0 if the string holds anything but punctuation, 1 if it ends in closing punctuation,
    // 2 if it is empty or ends in opening punctuation
    public static int punctuationWeight(String s)
    {
        int ret = 2;
        // Each char overwrites ret, so the final char decides between 1 and 2, while any char
        // outside both groups ends the scan with 0. Examples: "。」" gives 1, "…「" gives 2, "「a"
        // gives 0.
        for(int i = 0; i < s.length(); i++)
        {
            switch (s.charAt(i))
            {
                case '{':
                case '[':
                case '(':
                case '\uff08':
                case '\u300c':
                case '\uff3b':
                case '\uff5b':
                case 0x301d:
                case '\u300e':
                case '\u3010':
                case 0x303d:
                    ret = 2;
                    break;
                case '\\':
                case '/':
                case '!':
                case '"':
                case '$':
                case '\'':
                case ',':
                case '-':
                case '.':
                case ':':
                case ';':
                case '?':
                case '\u2025':
                case '\u2026':
                case '\u266a':
                case '\u3001':
                case '\u3002':
                case '\u30fb':
                case 0x300D:
                case 0x300F:
                case 0x3011:
                case 0x301c:
                case 0x301f:
                case '\uff01':
                case '\uff0c':
                case '\uff1a':
                case '\uff1f':
                case ']':
                case '}':
                case ')':
                case '\uff09':
                case '\uff3d':
                case '\uff5d':
                    // This group also takes separators and sentence marks such as commas, full
                    // stops, question marks and the ellipsis, so "!" alone scores 1 just like a
                    // closing bracket.
                    ret = 1;
                    break;
                default:
                    return 0;
            }
        }

        return ret;
    }

    public static boolean isAsciiLetter(char ch)
    {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }

    public static boolean isFullWidthLetter(char ch)
    {
        // Fullwidth Latin letters U+FF21–FF3A and U+FF41–FF5A; halfwidth ASCII letters are handled
        // by isAsciiLetter instead.
        return (ch >= 'Ａ' && ch <= 'Ｚ') || (ch >= 'ａ' && ch <= 'ｚ');
    }
}
