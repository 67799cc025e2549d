/*
 * Lists one entry per godan verb class, pairing the five kana of its conjugation row with the
 * ending its te form takes. Each row string is split into five separate char fields at
 * construction, so every row must have at least five characters.
 */
package app.honorific;

import app.grammar.WordType;

public class ConjugationEntry {
    /**
     * Two classes can share a row and differ only in suffix, as the u class (って) and its special
     * variant (うて). The aru and ru rows differ only in their second kana, い against り.
     */
    public static final ConjugationEntry[] TABLE = new ConjugationEntry[] {
    new ConjugationEntry("らいるれろ", "って", WordType.VerbGodanAru),
            new ConjugationEntry("ばびぶべぼ", "んで", WordType.VerbGodanBu),
            new ConjugationEntry("がぎぐげご", "いで", WordType.VerbGodanGu),
            new ConjugationEntry("かきくけこ", "いて", WordType.VerbGodanKu),
            new ConjugationEntry("まみむめも", "んで", WordType.VerbGodanMu),
            new ConjugationEntry("なにぬねの", "んで", WordType.VerbGodanNu),
            new ConjugationEntry("らりるれろ", "って", WordType.VerbGodanRu),
            new ConjugationEntry("らりるれろ", "って", WordType.VerbGodanRuIrregular),
            new ConjugationEntry("さしすせそ", "して", WordType.VerbGodanSu),
            new ConjugationEntry("たちつてと", "って", WordType.VerbGodanTsu),
            new ConjugationEntry("わいうえお", "って", WordType.VerbGodanU),
            new ConjugationEntry("わいうえお", "うて", WordType.VerbGodanUSpecial),
            new ConjugationEntry("かきくけこ", "って", WordType.VerbGodanIkuYukuSpecial), };
    
    public final WordType verbType;
    /**
     * kana0 to kana4 hold the row's characters in order, e.g. か, き, く, け, こ for the ku class.
     */
    public final char kana0, kana1, kana2, kana3, kana4;
    public final String suffix;
    
    private ConjugationEntry(String row, String suffix, WordType verbType) {
        this.verbType = verbType;
        this.kana0 = row.charAt(0);
        this.kana1 = row.charAt(1);
        this.kana2 = row.charAt(2);
        this.kana3 = row.charAt(3);
        this.kana4 = row.charAt(4);
        this.suffix = suffix;
    }
}
