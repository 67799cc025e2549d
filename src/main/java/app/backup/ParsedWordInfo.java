/*
 * Captures a selection's word as a Furigana built from its branch and effective text, plus the set
 * of word types tagged in the node's parent group, with duplicates collapsed.
 */
package app.backup;

import app.grammar.WordType;
import app.ui.model.Group;
import app.ui.model.Selection;
import text.furigana.Furigana;

import java.util.Collections;
import java.util.HashSet;

public class ParsedWordInfo {
    public final Furigana form;
    public final HashSet<WordType> wordClasses;

    public ParsedWordInfo(Selection selection)
    {
        Group g = selection.getNode().getParent();
        form = new Furigana(selection.getBranchText(), selection.getEffectiveText());
        wordClasses = new HashSet<>();
        Collections.addAll(wordClasses, PartOfSpeechMapper.collectPos(g));
    }
}
