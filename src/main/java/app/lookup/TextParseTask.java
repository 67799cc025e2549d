/*
 * Splits the session text into word segments with the dictionary's subgraph and turns each into a
 * labelled result. A segment's source is a dictionary reference when its record points to one.
 * Punctuation parts are merged into the labels of the parts next to them. If no segment matched
 * the dictionary, the results are cleared. Otherwise, unmatched parts with kanji or katakana get
 * new placeholder nodes.
 */
package app.lookup;

import java.util.ArrayList;

import app.backup.CharClasses;
import app.cache.view.ChildRef;
import app.cache.view.FolderRef;
import app.data.ref.Document;
import app.data.ref.ItemRef;
import app.data.ref.NamedNode;
import app.data.ref.NodeBinding;
import app.dict.loader.NativeDictionary;

import com.melnofen.akebimodel.swig.Bounds;
import com.melnofen.akebimodel.swig.NativeGraph;
import com.melnofen.akebimodel.swig.NativeRecord;
import com.melnofen.akebimodel.swig.NativeRecordArray;

/**
 * Breaks text into separate parts
 */
public class TextParseTask extends ListTask {

    public TextParseTask(LookupSession context) {
        super(context);
    }

    private void buildSegments(SearchWorker worker, String text, NativeDictionary db, NativeRecordArray array)
    {
        int count = array.size();

        // A single record means the text was not split, so the empty list is delivered.
        if (count == 1) {
            return;
        }

        NativeGraph index = db.getDictionary();

        results.ensureCapacity(count);

        // coffs is the start of the current record in text. pending holds a punctuation part that
        // waits to prefix the next word.
        int coffs = 0;
        String pending = "";

        for (int n = 0; n < count; n++) {

            if (worker.isCancelled()) {
                return;
            }

            NativeRecord rec = array.get(n);

            Bounds entry = rec.getChild();

            // Record counts are char lengths: records of 2 and 3 over a 5-char text cover 0..2 and
            // 2..5.
            int endOffs = coffs + (int)rec.getCount();

            String cpart = text.substring(coffs, endOffs);

            int part = CharClasses.punctuationWeight(cpart);

            // Weight 1 joins the previous result. With no previous result yet, it falls to the
            // next branch and waits in pending.
            if (part == 1 && results.size() != 0) {
                // attach to the previous part

                ResultSource lastResult = results.get(results.size() - 1);

                results.set(results.size() - 1, new ResultSource(lastResult.getSource(), lastResult.getLabel() + pending + cpart));

                pending = "";
            } else if (part != 0) {
                pending = cpart;
            } else {

                ItemRef subtree = null;

                // Invalid bounds leave the source null. Empty bounds name a slot that is read as a
                // folder, and non-empty bounds a node read as a child.
                if (entry.isValid()) {

                    if (entry.isEmpty()) {
                        FolderRef folder = new FolderRef(db, index.getSlot(entry.getLeft()));

                        subtree = new ItemRef(folder);
                    } else {
                        ChildRef child = new ChildRef(db, index.getNode(entry.getLeft()));

                        subtree = new ItemRef(child);
                    }
                }

                results.add(new ResultSource(subtree, (pending + cpart)));

                pending = "";
            }

            coffs = endOffs;
        }

        // Trailing held punctuation goes onto the last result's label.
        if (results.isEmpty()) {
            return;
        }

        int rsize = results.size();

        ResultSource lastResult = results.get(rsize - 1);

        results.set(rsize - 1, new ResultSource(lastResult.getSource(), lastResult.getLabel() + pending));

        // If not one segment has a dictionary source, the whole parse is dropped and an empty list
        // is delivered.
        if (!hasMatches()) {
            results.clear();

            return;
        }

        for (int i = 0; i < rsize; i++) {

            // A cancel here leaves some placeholders unmade, and process still delivers the list.
            if (worker.isCancelled()) {
                return;
            }

            ResultSource result = this.results.get(i);

            if (result.getSource() == null) {

                String txt = result.getLabel();

                NamedNode nfb;

                // All-katakana labels get a new layer node, other labels with kanji or katakana
                // get a new item node, and anything else keeps a null source.
                if (CharClasses.isAllKatakana(txt)) {

                    nfb = new Document().newLayer();

                    nfb.setTitle(txt);
                } else if (CharClasses.containsKanjiOrKatakana(txt)) {

                    nfb = new Document().newItem();

                    nfb.setTitle(txt);

                } else {
                    continue;
                }

                results.set(i, new ResultSource(new NodeBinding(nfb,null,null), result.getLabel()));
            }
        }

    }

    private boolean isSeparator(char ch)
    {
        // ASCII letters and whitespace are separators, so "ab 日本 " trims to "日本".
        return CharClasses.isAsciiLetter(ch) || Character.isWhitespace(ch);
    }

    private boolean hasMatches()
    {
        int count = results.size();

        for (int n = 0; n < count; n++) {
            ResultSource result = results.get(n);

            if (result.getSource() != null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void process(SearchWorker worker) {
        results = new ArrayList<>();

        String originalText = context.getText();

        int startOffs = 0;

        // If the text is all separators, startOffs reaches the length and an empty string is
        // segmented.
        while (startOffs < originalText.length() && isSeparator(originalText.charAt(startOffs))) {
            startOffs++; // skip non-information
        }

        int endOffs = originalText.length();

        // Stops at startOffs, so the substring never has a negative length.
        while (endOffs > startOffs && isSeparator(originalText.charAt(endOffs - 1))) {
            endOffs--;
        }

        String wrappedSequence = originalText.substring(startOffs, endOffs);

        NativeDictionary db = getDatabase();

        NativeRecordArray array = db.getDictionary().getSubgraph(wrappedSequence);

        buildSegments(worker, wrappedSequence, db, array);

        deliver(worker);
    }
}
