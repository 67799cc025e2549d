/*
 * Translates part-of-speech descriptions into WordType values and reading-quality levels into
 * string resource ids. posByName maps fixed description strings to WordType, with several
 * descriptions sharing one type. hasMatchingPos and collectPos walk every section and element of a
 * Group in the same way and read the wordType of each TagValue they meet, skipping other elements
 * and null types.
 */
package app.backup;

import app.cache.view.TagValue;
import com.melnofen.akebifree.R;
import app.grammar.WordType;
import app.ui.model.Group;
import app.ui.model.Section;
import app.ui.model.Titled;
import text.furigana.ReadingQuality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class PartOfSpeechMapper {

    /**
     * Filled once by the static block; keys must match the description text exactly, including
     * case, backticks and parentheses.
     */
    private static final HashMap<String, WordType> posByName = new HashMap<>();

    static {
        posByName.put("particle",                                           WordType.Particle);
        posByName.put("conjunction",                                        WordType.Conjunction);
        posByName.put("expressions (phrases, clauses, etc.)",               WordType.Expression);
        // Both adverb descriptions map to Adverb, and further down three Ichidan variants all map
        // to VerbIchidan, so the mapping cannot be inverted.
        posByName.put("adverb (fukushi)",                                   WordType.Adverb);
        posByName.put("adverb taking the `to' particle",                    WordType.Adverb);
        posByName.put("auxiliary",                                          WordType.Auxilary);
        posByName.put("noun (common) (futsuumeishi)",                       WordType.CommonNoun);
        posByName.put("adjectival nouns or quasi-adjectives (keiyodoshi)",  WordType.AdjectiveNa);
        posByName.put("adjective (keiyoushi)",                              WordType.AdjectiveI);
        posByName.put("adjective (keiyoushi) - yoi/ii class",               WordType.AdjectiveYoiIi);
        posByName.put("Yodan verb with `ru' ending (archaic)",              WordType.VerbYodanRu);
        posByName.put("Ichidan verb",                                       WordType.VerbIchidan);
        posByName.put("Ichidan verb - kureru special class",                WordType.VerbIchidan);
        posByName.put("Ichidan verb - zuru verb (alternative form of -jiru verbs)",     WordType.VerbIchidan);
        posByName.put("Godan verb - -aru special class",                            WordType.VerbGodanAru);
        posByName.put("Godan verb with `bu' ending",                                WordType.VerbGodanBu);
        posByName.put("Godan verb with `gu' ending",                                WordType.VerbGodanGu);
        posByName.put("Godan verb with `ku' ending",                                WordType.VerbGodanKu);
        posByName.put("Godan verb with `mu' ending",                                WordType.VerbGodanMu);
        posByName.put("Godan verb with `nu' ending",                                WordType.VerbGodanNu);
        posByName.put("Godan verb with `ru' ending",                                WordType.VerbGodanRu);
        posByName.put("Godan verb with `ru' ending (irregular verb)",               WordType.VerbGodanRuIrregular);
        posByName.put("Godan verb with `su' ending",                                WordType.VerbGodanSu);
        posByName.put("Godan verb with `tsu' ending",                               WordType.VerbGodanTsu);
        posByName.put("Godan verb with `u' ending",                                 WordType.VerbGodanU);
        posByName.put("Godan verb with `u' ending (special class)",                 WordType.VerbGodanUSpecial);
        posByName.put("Godan verb - Iku/Yuku special class",                        WordType.VerbGodanIkuYukuSpecial);
        posByName.put("Kuru verb - special class",                                  WordType.VerbKuru);
        // The noun-or-participle taking suru maps to VerbSuru, not to a noun type.
        posByName.put("noun or participle which takes the aux. verb suru",          WordType.VerbSuru);
        posByName.put("suru verb - irregular",                                      WordType.VerbSuruIrregular);
        posByName.put("suru verb - special class",                                  WordType.VerbSuruSpecial);
    }

    public static int noteResource(ReadingQuality quality)
    {
        // Listed qualities map to a note string; any other quality falls through the default to
        // return 0, and a null quality throws NullPointerException from the switch.
        switch (quality)
        {
            case Colloquial:
                return R.string.conjugator_note_colloquial;
            case Spoken:
                return R.string.conjugator_note_spoken;
            case Written:
                return R.string.conjugator_note_written;
            case Uncommon:
                return R.string.conjugator_note_uncommon;
            case Guessed:
                return R.string.conjugator_note_guessed;
            case CouldNotGuessReading:
                return R.string.conjugator_note_could_not_guess_reading;
            default:
        }

        return 0;
    }

    public static WordType posForName(String name)
    {
        // Returns null for a name not in the map, such as a description with different
        // capitalization.
        return posByName.get(name);
    }

    public static boolean hasMatchingPos(Group group, Set<WordType> valid)
    {
        // Stops at the first TagValue whose type is in valid; a group with no sections or no typed
        // tags gives false.
        int sectionCount = group.getSectionCount();
        for(int i = 0; i < sectionCount; i++)
        {
            Section sec = group.getSectionAt(i);
            // getColumnCount supplies the number of elements read from each section, here and in
            // collectPos.
            int elCount = sec.getColumnCount();
            for(int j = 0; j < elCount; j++)
            {
                Titled t = sec.getElementAt(j);
                if (t instanceof TagValue)
                {
                    TagValue val = (TagValue)t;
                    if (val.wordType != null && valid.contains(val.wordType))
                        return true;
                }
            }
        }
        return false;
    }

    public static WordType [] collectPos(Group group)
    {
        // Types come out in section-then-element order with duplicates kept; a group with no typed
        // tags yields an empty array, never null.
        ArrayList<WordType> types = new ArrayList<>();
        int sectionCount = group.getSectionCount();
        for(int i = 0; i < sectionCount; i++)
        {
            Section sec = group.getSectionAt(i);
            int elCount = sec.getColumnCount();
            for(int j = 0; j < elCount; j++)
            {
                Titled t = sec.getElementAt(j);
                if (t instanceof TagValue)
                {
                    TagValue val = (TagValue)t;
                    if (val.wordType != null)
                        types.add(val.wordType);
                }
            }
        }

        return types.toArray(new WordType[types.size()]);
    }
}
