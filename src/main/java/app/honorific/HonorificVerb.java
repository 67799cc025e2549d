/*
 * Holds a fixed table of Japanese verbs, each paired with two honorific variants as WordKey
 * values, and flattens it once at class load into a public array. The table rows are built by the
 * string constructor, which makes a WordKey from each kana spelling, kanji spelling and word type.
 * The static block then reuses each row and wraps its humble and polite keys in extra rows built
 * by the second constructor. Callers read only the flattened array and the final fields.
 */
package app.honorific;

import app.grammar.WordType;
import text.furigana.WordKey;

/** A verb in its different honorific forms. */
public class HonorificVerb {
    /**
     * Each row gives three groups of kana, kanji, word type and flag in constructor order base,
     * polite, humble, so the middle group lands in polite and the last in humble. Rows are not
     * unique: たずねる appears twice with different kanji, and いらっしゃる, うかがう, めしあがる and いただく recur
     * across rows as separate keys.
     */
    private static final HonorificVerb[] entries = {
        new HonorificVerb("あげる", "上げる", WordType.VerbIchidan, false,
            "くださる", "下さる", WordType.VerbGodanAru, false,
            "さしあげる", "差し上げる", WordType.VerbIchidan, false),
        new HonorificVerb("ある", "在る", WordType.VerbGodanRuIrregular, false,
            "おありです", "お在りです", WordType.Auxilary, false,
            "ござる", "ござる", WordType.VerbYodanRu, true),
        new HonorificVerb("あう", "会う", WordType.VerbGodanU, true,
            "おあいになる", "お会いになる", WordType.VerbGodanRu, true,
            "おめにかかる", "お目にかかる", WordType.VerbGodanRu, true),
        new HonorificVerb("いく", "行く", WordType.VerbGodanIkuYukuSpecial, false,
            "いらっしゃる", "いらっしゃる", WordType.VerbGodanAru, true,
            "まいる", "参る", WordType.VerbGodanRu, true),
        new HonorificVerb("くる", "来る", WordType.VerbKuru, false,
            "いらっしゃる", "いらっしゃる", WordType.VerbGodanAru, true,
            "まいる", "参る", WordType.VerbGodanRu, true),
        new HonorificVerb("いる", "居る", WordType.VerbIchidan, false,
            "いらっしゃる", "いらっしゃる", WordType.VerbGodanAru, true,
            "おる", "居る", WordType.VerbGodanRu, false),
        new HonorificVerb("いう", "言う", WordType.VerbGodanU, true,
            "おっしゃる", "仰っしゃる", WordType.VerbGodanAru, false,
            "もうしあげる", "申し上げる", WordType.VerbIchidan, true),
        //note: 聞く means to ask in Japanese here.
        new HonorificVerb("きく", "聞く", WordType.VerbGodanKu, true,
            "おききになる", "お聞きになる", WordType.VerbGodanRu, true,
            "うかがう", "伺う", WordType.VerbGodanU, true),
        new HonorificVerb("たずねる", "尋ねる", WordType.VerbIchidan, true,
            "おたずねになる", "お尋ねになる", WordType.VerbGodanRu, true,
            "うかがう", "伺う", WordType.VerbGodanU, true),
        new HonorificVerb("たずねる", "訪ねる", WordType.VerbIchidan, true,
            "おたずねになる", "お訪ねになる", WordType.VerbGodanRu, true,
            "おじゃま", "お邪魔", WordType.VerbSuru, true),
        new HonorificVerb("しる", "知る", WordType.VerbGodanRu, true,
            "ごぞんじです", "ご存じです", WordType.CommonNoun, true,
            "ぞんじる", "存じる", WordType.VerbIchidan, true),
        new HonorificVerb("する", "為る", WordType.VerbSuruIrregular, false,
            "なさる", "為さる", WordType.VerbGodanAru, false,
            "いたす", "致す", WordType.VerbGodanSu, false),
        new HonorificVerb("たべる", "食べる", WordType.VerbIchidan, true,
            "めしあがる", "召し上がる", WordType.VerbGodanRu, true,
            "いただく", "頂く", WordType.VerbGodanKu, false),
        new HonorificVerb("のむ", "飲む", WordType.VerbGodanMu, true,
            "めしあがる", "召し上がる", WordType.VerbGodanRu, true,
            "いただく", "頂く", WordType.VerbGodanKu, false),
        new HonorificVerb("もらう", "貰う", WordType.VerbGodanU, false,
            "おもらいになる", "お貰いになる", WordType.VerbGodanRu, false,
            "いただく", "頂く", WordType.VerbGodanKu, false),
        new HonorificVerb("みる", "見る", WordType.VerbIchidan, true,
            "ごらんになる", "ご覧になる", WordType.VerbGodanRu, true,
            "はいけん", "拝見", WordType.VerbSuru, true),
        new HonorificVerb("みせる", "見せる", WordType.VerbIchidan, true,
            "おみせになる", "お見せになる", WordType.VerbGodanRu, true,
            "おめにかける", "お目にかける", WordType.VerbIchidan, true),
        new HonorificVerb("しぬ", "死ぬ", WordType.VerbGodanNu, true,
            "おなくなりになる", "お亡くなりになる", WordType.VerbGodanRu, false,
            "なくなる", "亡くなる", WordType.VerbGodanRu, false),
    };
    
    /** Guaranteed to have 3 of each for each element in entries[], in the
     * order: [base form], [humble], [polite]. */
    public static final HonorificVerb[] expanded;
    
    static {
        // Three slots per row, so the 18 rows above give 54 entries, and row i always fills slots
        // 3i to 3i+2; integer division by 3 recovers the row.
        expanded = new HonorificVerb[3*entries.length];
        for (int i = 0; i < entries.length; i++) {
            // The base slot is the table row itself, so it alone still has non-null polite and
            // humble keys.
            expanded[i*3] = entries[i];
            // The other two slots are new rows whose base is the variant key and whose flag is
            // copied from humbleIsAlt or politeIsAlt; their polite and humble are null. For row 2
            // (会う) this gives expanded[6] as the 会う row, expanded[7] based on お目にかかる and
            // expanded[8] based on お会いになる.
            expanded[i*3+1] = new HonorificVerb(entries[i].humble,
                    entries[i].humbleIsAlt, null, false, null, false);
            expanded[i*3+2] = new HonorificVerb(entries[i].polite,
                    entries[i].politeIsAlt, null, false, null, false);
        }
    }
    
    public final WordKey base;
    public final boolean baseIsAlt;
    public final boolean politeIsAlt;
    public final boolean humbleIsAlt;
    public final WordKey polite;
    public final WordKey humble;
    
    /**
     * Each of the three keys is created with new here, so table rows never have a null key.
     */
    private HonorificVerb(String baseForm, String baseKanji, WordType basePos,
                         boolean baseIsAlt,
              
                   String polite, String politeKanji, WordType politePos,
                   boolean politeIsAlt,
                   
                   String humble, String humbleKanji, WordType humblePos,
                   boolean humbleIsAlt) {
        base = new WordKey(baseForm, baseKanji, basePos);
        this.baseIsAlt = baseIsAlt;
        this.polite = new WordKey(polite, politeKanji, politePos);
        this.politeIsAlt = politeIsAlt;
        this.humble = new WordKey(humble, humbleKanji, humblePos);
        this.humbleIsAlt = humbleIsAlt;
    }
    
    /**
     * Stores the keys as given, null included; the static block passes null for polite and humble.
     */
    private HonorificVerb(WordKey baseForm, boolean baseIsAlt,
            WordKey polite, boolean politeIsAlt,
            WordKey humble, boolean humbleIsAlt) {
        this.base = baseForm;
        this.baseIsAlt = baseIsAlt;
        this.politeIsAlt = politeIsAlt;
        this.humbleIsAlt = humbleIsAlt;
        this.polite = polite;
        this.humble = humble;
    }
}
