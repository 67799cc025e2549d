/*
 * Converts hiragana and katakana text to Hepburn-style romaji, and separately rewrites particle
 * readings in an existing romaji string. A flat table of kana/romaji pairs is loaded once, during
 * class initialisation, into a character trie. toRomaji walks its input, tries particle,
 * punctuation and digit rules first, then follows the trie from each position and uses the record
 * of the deepest node reached. It also handles sokuon doubling, the ー long mark, long-vowel
 * merging and the n-apostrophe. convertParticles takes a romaji string and its source text,
 * locates each kana run of the source inside the romaji and copies it with は, へ and を replaced.
 * The only shared state is the static trie, which is read-only after the static block has run.
 */
package kana.romaji;

public class RomajiConverter {

    // Strict Hepburn mapping: small ゃゅょ are NOT mapped standalone (they only
    // combine with ぎ, じ, etc. via explicit two-char sequences).
    private static final String[] H_TABLE = {
            "あ", "a",    "い", "i",    "う", "u",    "え", "e",    "お", "o",
            "か", "ka",   "き", "ki",   "く", "ku",   "け", "ke",   "こ", "ko",
            "きゃ", "kya", "きゅ", "kyu", "きょ", "kyo",
            "さ", "sa",   "し", "shi",  "す", "su",   "せ", "se",   "そ", "so",
            "しゃ", "sha", "しゅ", "shu", "しょ", "sho",
            "た", "ta",   "ち", "chi",  "つ", "tsu",  "て", "te",   "と", "to",
            "ちゃ", "cha", "ちゅ", "chu", "ちょ", "cho",
            "な", "na",   "に", "ni",   "ぬ", "nu",   "ね", "ne",   "の", "no",
            "にゃ", "nya", "にゅ", "nyu", "にょ", "nyo",
            "は", "ha",   "ひ", "hi",   "ふ", "fu",   "へ", "he",   "ほ", "ho",
            "ひゃ", "hya", "ひゅ", "hyu", "ひょ", "hyo",
            "ま", "ma",   "み", "mi",   "む", "mu",   "め", "me",   "も", "mo",
            "みゃ", "mya", "みゅ", "myu", "みょ", "myo",
            "ら", "ra",   "り", "ri",   "る", "ru",   "れ", "re",   "ろ", "ro",
            "りゃ", "rya", "りゅ", "ryu", "りょ", "ryo",
            "や", "ya",   "ゆ", "yu",   "よ", "yo",
            "わ", "wa",   "ゐ", "i",    "ゑ", "e",    "を", "wo",
            "ん", "n",
            "が", "ga",   "ぎ", "gi",   "ぐ", "gu",   "げ", "ge",   "ご", "go",
            "ぎゃ", "gya", "ぎゅ", "gyu", "ぎょ", "gyo",
            "ざ", "za",   "じ", "ji",   "ず", "zu",   "ぜ", "ze",   "ぞ", "zo",
            "じゃ", "ja", "じゅ", "ju", "じょ", "jo",
            "だ", "da",   "ぢ", "ji",   "づ", "zu",   "で", "de",   "ど", "do",
            "ぢゃ", "dya", "ぢゅ", "dyu", "ぢぇ", "dye", "ぢょ", "dyo",
            "ば", "ba",   "び", "bi",   "ぶ", "bu",   "べ", "be",   "ぼ", "bo",
            "びゃ", "bya", "びゅ", "byu", "びょ", "byo",
            "ぱ", "pa",   "ぴ", "pi",   "ぷ", "pu",   "ぺ", "pe",   "ぽ", "po",
            "ぴゃ", "pya", "ぴゅ", "pyu", "ぴょ", "pyo",
            // y-, w- and v-sounds
            "いぃ", "yi", "いぇ", "ye",
            "うぁ", "wa", "うぃ", "wi", "うぅ", "wu", "うぇ", "we", "うぉ", "wo",
            "うゅ", "wyu",
            "ゔぁ", "va", "ゔぃ", "vi", "ゔ", "vu", "ゔぇ", "ve", "ゔぉ", "vo",
            "ゔゃ", "vya", "ゔゅ", "vyu", "ゔぃぇ", "vye", "ゔょ", "vyo",
            // Extended kana combos
            "きぇ", "kye", "ぎぇ", "gye",
            "くぁ", "kwa", "くぃ", "kwi", "くぇ", "kwe", "くぉ", "kwo", "くゎ", "kwa",
            "ぐぁ", "gwa", "ぐぃ", "gwi", "ぐぇ", "gwe", "ぐぉ", "gwo", "ぐゎ", "gwa",
            "げぇ", "gē", "しぇ", "she", "じぇ", "je",
            "すぃ", "si", "ずぃ", "zi",
            "ちぇ", "che",
            "つぁ", "tsa", "つぃ", "tsi", "つゅ", "tsyu", "つぇ", "tse", "つぉ", "tso",
            "てぃ", "ti", "とぅ", "tu",
            "てゅ", "tyu",
            "でぃ", "di", "どぅ", "du", "でゅ", "dyu",
            "にぇ", "nye", "ひぇ", "hye", "びぇ", "bye",
            "ぴぇ", "pye",
            "ふぁ", "fa", "ふぃ", "fi", "ふぇ", "fe", "ふぉ", "fo",
            "ふゃ", "fya", "ふゅ", "fyu", "ふぃぇ", "fye", "ふょ", "fyo",
            "ほぅ", "hu",
            "みぇ", "mye",
            "りぇ", "rye",
            "ら\u309c", "la", "り\u309c", "li", "る\u309c", "lu", "れ\u309c", "le", "ろ\u309c", "lo",
            // Katakana extensions
            "ヷ", "va", "ヸ", "vi", "ヹ", "ve", "ヺ", "vo",
    };

    /**
     * Built by the static block and only read afterwards, by toRomaji.
     */
    private static final TrieNode root;

    static {
        root = new TrieNode();
        // The step is 2 because each pass consumes one key/value pair. If a key repeats, the later
        // value replaces the earlier one at the same node.
        for (int i = 0; i < H_TABLE.length; i += 2) {
            root.insert(H_TABLE[i], H_TABLE[i + 1], 0);
        }
    }

    /**
     * The children table is two-level: row by high byte, then slot by low byte. For example, あ
     * (U+3042) lives at children[0x30][0x42]. Rows and the outer array are allocated only when a
     * child is first added, so a leaf keeps children null.
     */
    private static final class TrieNode {
        /**
         * Stays null at nodes where no table key ends.
         */
        String romaji;
        // Children indexed by the high byte, then the low byte of the next char.
        TrieNode[][] children;

        TrieNode() {
        }

        /**
         * Consumes one char per recursion level, starting at pos. For "きゃ", it creates or reuses
         * the き node under root, then the ゃ node under that, and stores "kya" when pos reaches the
         * key length.
         */
        void insert(String kana, String romaji, int pos) {
            if (kana.length() <= pos) {
                this.romaji = romaji;
                return;
            }
            char c = kana.charAt(pos);
            int hi = c >> 8;
            int lo = c & 0xFF;
            // A node with children still null is treated by toRomaji's walk as the end of the
            // path.
            if (children == null) children = new TrieNode[256][];
            TrieNode[] row = children[hi];
            if (row == null) { row = new TrieNode[256]; children[hi] = row; }
            TrieNode n = row[lo];
            if (n == null) { n = new TrieNode(); row[lo] = n; }
            n.insert(kana, romaji, pos + 1);
        }
    }

    /**
     * Builds the output in a char array by handling one unit per loop pass. Each pass is a
     * particle, punctuation mark, fullwidth digit, unmatched char or trie match. Both option bits
     * are independent. The input must be non-null.
     */
    public static String toRomaji(String input, int options) {
        // Option bit 1: particle readings for は, へ and を
        boolean hepburn = (options & 2) != 0;
        // Option bit 0: an う at the very end of the text is not merged into a long vowel
        boolean autoDir = (options & 1) != 0;

        int length = input.length();
        // data[0] is a sentinel, so data[dataLength - 1] can always be read
        char[] data = new char[length * 3 + 1];
        int dataLength = 1;
        // Set to 1 by っ or ッ and cleared once the next consonant-led match or unmatched char is
        // written. While it is set, particle readings are suppressed.
        int doubleConsonantChar = 0;

        int i = 0;
        while (i < length) {
            // Particle readings (は→wa, へ→e, を→o), except right after a sokuon
            // and for the first char of a longer text
            if (hepburn && doubleConsonantChar == 0 && (length == 1 || i > 0)) {
                // Only the char itself is tested, so every は, へ or を past index 0 takes the
                // particle reading. For example, "わたしは" with bit 1 set ends in "wa" rather than
                // "ha".
                char c = input.charAt(i);
                if (c == 'は') {
                    data[dataLength++] = 'w';
                    data[dataLength++] = 'a';
                    i++;
                    continue;
                } else if (c == 'へ') {
                    data[dataLength++] = 'e';
                    i++;
                    continue;
                } else if (c == 'を') {
                    data[dataLength++] = 'o';
                    i++;
                    continue;
                }
            }

            // Japanese and fullwidth punctuation → ASCII
            char punctuation;
            // All mapped targets are non-zero ASCII, so 0 safely means that no punctuation mapping
            // applies.
            switch (input.charAt(i)) {
                case '\u3001': punctuation = ','; break;
                case '\u3002': punctuation = '.'; break;
                case '\u300c':
                case '\u300d': punctuation = '"'; break;
                case '\uff01': punctuation = '!'; break;
                case '\uff04': punctuation = '$'; break;
                case '\uff06': punctuation = '&'; break;
                case '\uff08': punctuation = '('; break;
                case '\uff09': punctuation = ')'; break;
                case '\uff0b': punctuation = '+'; break;
                case '\uff1a': punctuation = ':'; break;
                case '\uff1d': punctuation = '='; break;
                case '\uff20': punctuation = '@'; break;
                case '\uff5e': punctuation = '~'; break;
                default: punctuation = 0; break;
            }
            if (punctuation != 0) {
                data[dataLength++] = punctuation;
                i++;
                continue;
            }

            // Fullwidth digits → ASCII digits
            int pfw = input.charAt(i);
            // Subtracting 0xFEE0 maps the fullwidth range to ASCII digits. For example, ０ (U+FF10)
            // becomes '0' (U+0030).
            if (pfw >= 0xFF10 && pfw <= 0xFF19) {
                data[dataLength++] = (char) (pfw - 0xFEE0);
                i++;
                continue;
            }

            // Follow the trie as far as it goes; katakana ァ-ヶ (U+30A1-U+30F6)
            // is looked up as hiragana.
            TrieNode node = root;
            int lastMatchEnd;
            // Stops at a leaf, at the end of the input or at a missing child. lastMatchEnd ends
            // one past the last char consumed. For "きょう", the walk consumes き and ょ, stops because
            // the きょ node has no children, and leaves node on "kyo".
            for (lastMatchEnd = i; node != null && node.children != null && lastMatchEnd < length; lastMatchEnd++) {
                char s = input.charAt(lastMatchEnd);
                // For example, カ (U+30AB) minus 0x60 gives か (U+304B), and ヴ gives ゔ. Only the
                // lookup char is folded.
                if (s >= 0x30A1 && s <= 0x30F6) s = (char) (s - 0x60);
                TrieNode[] row = node.children[s >> 8];
                if (row == null) break;
                TrieNode next = row[s & 0xFF];
                if (next == null) break;
                node = next;
            }
            // Holds the unfolded char, so unmatched katakana is copied unchanged.
            char current = input.charAt(i);

            // Nothing matched: sokuon (っ/ッ) doubles the first consonant of the
            // next match, ー lengthens the previous vowel, anything else is copied.
            if (i == lastMatchEnd) {
                char isWiIhaWoU = input.charAt(lastMatchEnd);
                if (isWiIhaWoU == 'っ' || isWiIhaWoU == 'ッ') {
                    doubleConsonantChar = 1;
                    i = lastMatchEnd + 1;
                    continue;
                } else if (isWiIhaWoU == '\u30fc') {
                    // additional is the index of the last output char. When nothing has been
                    // written yet, it points at the zero sentinel, so a leading ー is dropped. For
                    // example, "カー" turns the 'a' of "ka" into 'ā'. After a non-vowel such as ン,
                    // the last letter is repeated, giving "nn".
                    int additional = dataLength - 1;
                    switch (data[additional]) {
                        case 'a': data[additional] = 'ā'; break;
                        case 'i': data[additional] = 'ī'; break;
                        case 'u': data[additional] = 'ū'; break;
                        case 'e': data[additional] = 'ē'; break;
                        case 'o': data[additional] = 'ō'; break;
                        default:  if (dataLength > 1) data[dataLength++] = data[additional]; break;
                    }
                } else {
                    data[dataLength++] = current;
                }
                // Any unmatched char, including ー, ends a pending doubling.
                doubleConsonantChar = 0;
                i++;
                continue;
            }

            // Trie record from the dictionary
            String record = node.romaji;

            // After this increment, i == lastMatchEnd exactly when the match was a single char.
            i++;

            // 'n' + vowel disambiguation, and vowel-only kana (あ-お, ア-オ) → vowel
            if (i == lastMatchEnd && ((0x3042 <= current && current <= 0x304A)
                    || (0x30A2 <= current && current <= 0x30AA))) {
                char firstChar = record.charAt(0);
                // Keeps n + vowel readable. For example, "きんえん" gives "ki", then "n", and then え
                // sees 'n' last and writes "'e", producing "kin'en".
                if (data[dataLength - 1] == 'n') {
                    data[dataLength++] = '\'';
                    data[dataLength++] = firstChar;
                } else {
                    switch (firstChar) {
                        // う lengthens a preceding u or o. For example, "こう" becomes "kō" and "くう"
                        // becomes "kū". With bit 0 set and う as the final char, "こう" stays "kou".
                        case 'u':
                            boolean endOfText = i == length;
                            if (autoDir && endOfText) {
                                data[dataLength++] = firstChar;
                            } else if (data[dataLength - 1] == 'u') {
                                data[dataLength - 1] = 'ū';
                            } else if (data[dataLength - 1] == 'o') {
                                data[dataLength - 1] = 'ō';
                            } else {
                                data[dataLength++] = firstChar;
                            }
                            break;
                        // For example, "かあ" becomes "kā". Only an identical preceding vowel is
                        // merged.
                        case 'a':
                            if (data[dataLength - 1] == 'a') {
                                data[dataLength - 1] = 'ā';
                            } else {
                                data[dataLength++] = firstChar;
                            }
                            break;
                        case 'o':
                            if (data[dataLength - 1] == 'o') {
                                data[dataLength - 1] = 'ō';
                            } else {
                                data[dataLength++] = firstChar;
                            }
                            break;
                        // Only e+e merges, so "せい" stays "sei".
                        case 'e':
                            if (data[dataLength - 1] == 'e') {
                                data[dataLength - 1] = 'ē';
                            } else {
                                data[dataLength++] = firstChar;
                            }
                            break;
                        default:
                            data[dataLength++] = firstChar;
                            break;
                    }
                }
            } else {
                // Doubles the record's first letter, with c written as t. For example, "まっちゃ"
                // becomes "ma", then a pending flag, then "t" + "cha", producing "matcha".
                if (doubleConsonantChar != 0) {
                    char firstC = record.charAt(0);
                    if (firstC == 'c') firstC = 't';
                    data[dataLength++] = firstC;
                    doubleConsonantChar = 0;
                }

                int recLen = record.length();
                for (int k = 0; k < recLen; k++) {
                    data[dataLength++] = record.charAt(k);
                }
            }
            // Moves past every char the trie walk consumed.
            i = lastMatchEnd;
        }

        // Starts at 1 to leave out the sentinel.
        return new String(data, 1, dataLength - 1);
    }

    /**
     * Returns romaji itself when no は, へ or を occurs after index 0. Otherwise, each run of source
     * chars in U+3040 to U+30FF is searched for, char by char, in the romaji string. If any run is
     * not found, the original romaji is returned unchanged. Text between matched runs is copied as
     * is.
     */
    public static String convertParticles(String romaji, String utf8String) {
        // Nothing to do unless は, へ or を appears after the first char
        int length = utf8String.length();
        boolean hasParticle = false;
        for (int j = 1; j < length; j++) {
            char c = utf8String.charAt(j);
            if (c == 'は' || c == 'へ' || c == 'を') { hasParticle = true; break; }
        }
        if (!hasParticle) {
            return romaji;
        }

        int length2 = romaji.length();
        char[] data = new char[romaji.length() * 2];
        // utf8Offset counts the non-kana source chars passed and is kept at least at romajiOffset;
        // it sets where the search for the next run starts.
        int utf8Index = 0, utf8Offset = 0, romajiOffset = 0, dataOffset = 0;
        while (utf8Index < length) {
            if (utf8Offset < romajiOffset) {
                utf8Offset = romajiOffset;
            }

            char s = utf8String.charAt(utf8Index);
            if (s >= 0x3040 && s <= 0x30FF) {
                int wordEndIndex;
                for (wordEndIndex = utf8Index; wordEndIndex < length && utf8String.charAt(wordEndIndex) >= 0x3040 && utf8String.charAt(wordEndIndex) <= 0x30FF; wordEndIndex++);
                int wordLength = wordEndIndex - utf8Index;

                // Counts the start positions from romajiOffset at which the run still fits. For
                // example, length2 10, wordLength 3 and romajiOffset 2 give 6 positions (2 to 7).
                // Zero or fewer makes the search fail at once.
                int availableLength = length2 - wordLength + 1 - romajiOffset;

                int foundIndex = romajiOffset;
                int index;
                for (index = 0; index < availableLength; index++) {
                    boolean found = true;
                    // Starts at utf8Offset and wraps back to romajiOffset. With romajiOffset 2,
                    // utf8Offset 4 and availableLength 6, the order is 4, 5, 6, 7, 2, 3.
                    foundIndex = romajiOffset + (index + utf8Offset - romajiOffset) % availableLength;

                    for (int j = 0; j < wordLength; j++) {
                        if (romaji.charAt(foundIndex + j) != utf8String.charAt(utf8Index + j)) {
                            found = false;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                if (index >= availableLength) {
                    return romaji;
                }

                // Romaji between the previous run and this match is kept verbatim.
                while (romajiOffset < foundIndex) {
                    data[dataOffset++] = romaji.charAt(romajiOffset++);
                }
                while (utf8Index < wordEndIndex) {
                    s = utf8String.charAt(utf8Index);
                    // The char at index 0 is never rewritten.
                    if (utf8Index != 0) {
                        if (s == 'は') {
                            char ch = utf8String.charAt(utf8Index - 1);
                            // は stays unchanged after を or when the text from the previous char
                            // reads にはいる; otherwise it becomes "wa".
                            if (ch == 'を' || utf8String.regionMatches(utf8Index - 1, "にはいる", 0, 4)) {
                                s = 'は';
                            } else {
                                data[dataOffset++] = 'w';
                                data[dataOffset++] = 'a';
                                utf8Index++;
                                continue;
                            }
                        }
                        if (s == 'へ') {
                            data[dataOffset++] = 'e';
                            utf8Index++;
                            continue;
                        } else if (s == 'を') {
                            s = 'o';
                        }
                    }
                    data[dataOffset++] = s;
                    utf8Index++;
                }
                // The matched run was compared one-to-one, so it spans wordLength chars of romaji.
                romajiOffset += wordLength;
                // The char after the kana run is skipped as well
                utf8Index++;
            } else {
                // Non-kana source chars advance the search start by one each.
                utf8Index++;
                utf8Offset++;
            }
        }
        // Copies whatever romaji follows the last matched run.
        while (romajiOffset < length2) {
            data[dataOffset++] = romaji.charAt(romajiOffset++);
        }
        return new String(data, 0, dataOffset);
    }
}
