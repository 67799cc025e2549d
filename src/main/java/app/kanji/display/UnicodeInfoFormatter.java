/*
 * Formats a kanji key as its UTF-16 code units, either in plain decimal or in uppercase
 * hexadecimal with a U+ prefix. The mode is fixed in the constructor and also picks the key, label
 * and short label passed to KanjiInfo.
 */
package app.kanji.display;

import android.content.Context;

import com.melnofen.akebifree.R;
import app.dict.loader.DictionarySession;
import app.kanji.cache.KanjiEntry;

class UnicodeInfoFormatter extends KanjiInfo {
    private final boolean useDecimal;

    public UnicodeInfoFormatter(boolean useDecimal) {
        super(useDecimal ? 8000 : 11000, useDecimal ?
                        R.string.kanji_info_unicode_decimal :
                        R.string.kanji_info_unicode_hexadecimal,
                useDecimal ? R.string.kanji_info_unicode_decimal_short :
                        R.string.kanji_info_unicode_hexadecimal_short,
                R.string.kanji_info_unicode_help);
        this.useDecimal = useDecimal;
    }

    private String formatDigits(int charCode) {
        return Integer.toString(charCode, useDecimal ? 10 : 16).toUpperCase();
    }

    @Override
    public String getDescription(Context context, DictionarySession dict, KanjiEntry kanji) {
        String prefix = useDecimal ? "" : "U+";
        if (kanji.getKey().length() == 1)
            return prefix + formatDigits(kanji.getKey().charAt(0));
        else if (kanji.getKey().length() == 2)
            return prefix + formatDigits(kanji.getKey().charAt(0))
                    + " " + prefix + formatDigits(kanji.getKey().charAt(1));
        else return null;
    }
}
