/*
 * Turns a selection's kana reading into romaji, choosing conversion flags from the word types
 * tagged on the selection's parent group. The two-bit state goes to RomajiConverter.toRomaji, and
 * expressions, adverbs and conjunctions may first have particles rewritten by convertParticles.
 */
package app.backup;

import app.cache.view.TagValue;
import app.grammar.WordType;
import app.ui.model.Group;
import app.ui.model.Section;
import app.ui.model.Selection;
import app.ui.model.Titled;
import kana.romaji.RomajiConverter;

import java.util.HashSet;

public class VerbFormResolver {

    /**
     * Words in this set get the particle bit even without a particle tag, unless tagged as
     * expression, adverb or conjunction.
     */
    private static final HashSet<String> interjections = new HashSet<>();
    static {
        interjections.add("今日は");
        interjections.add("それはそれは");
    }

    public static String resolveVerbForm(Selection selection)
    {
        // Uses branch text as the kana and effective text as the kanji.
        return resolveVerbForm(selection, selection.getBranchText(), selection.getEffectiveText());
    }

    public static String resolveVerbForm(Selection selection, String hiragana, String kanji)
    {
        Group g = selection.getNode().getParent();
        int sectionCount = g.getSectionCount();
        // bit 1: godan verb with `u' ending, bit 2: particle
        int state = 0;
        boolean flags1 = false;
        for(int i = 0; i < sectionCount; i++)
        {
            Section sec = g.getSectionAt(i);
            int elCount = sec.getColumnCount();
            for(int j = 0; j < elCount; j++)
            {
                Titled t = sec.getElementAt(j);
                if (t instanceof TagValue)
                {
                    TagValue tag = (TagValue)t;
                    WordType type = tag.wordType;
                    if (type == null)
                        continue;

                    if (type == WordType.VerbGodanU || type == WordType.VerbGodanUSpecial)
                        state |= 1;
                    if (tag.wordType == WordType.Particle)
                        state |= 2;

                    if (tag.wordType == WordType.Expression || tag.wordType == WordType.Adverb || tag.wordType == WordType.Conjunction)
                        flags1 = true;
                }
            }
        }
        // Applies only when no particle tag was seen and kanji is non-empty; flags1 takes
        // precedence over the interjection set. Example: untagged "今日は" ends with state 2.
        if ((state & 2) == 0 && kanji.length() != 0)
        {
            if (flags1)
                hiragana = RomajiConverter.convertParticles(hiragana, kanji);
            else if (interjections.contains(kanji))
                state |= 2;
        }

        String result = RomajiConverter.toRomaji(hiragana, state);
        return result;
    }
}
