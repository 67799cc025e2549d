/*
 * Owns the stored kanji sets and reports any change to them to its own observers with code 1. It
 * does so through a forwarder registered on each set, or by invalidating after adding, removing or
 * clearing. buildSets scans every page of the dictionary index with a classifier and makes an
 * in-memory set with one item per group; that set is stored only when passed to register. Item
 * rows of every set go through the shared group repository, which the set repository reaches
 * through groups().
 */
package app.kanji.set;

import android.content.Context;
import android.util.SparseArray;

import com.melnofen.akebifree.R;
import app.dict.loader.NativeDictionary;
import app.util.ValueListener;
import app.observable.ChangeForwarder;
import app.observable.ObservableBase;

import com.melnofen.akebimodel.dao.KanjiGroupDao;
import com.melnofen.akebimodel.dao.KanjiSetDao;
import com.melnofen.akebimodel.swig.Document2;
import com.melnofen.akebimodel.swig.Document3;
import com.melnofen.akebimodel.swig.Element;

public class KanjiSetCatalog extends ObservableBase {
    private final ChangeForwarder setListener;
    private final KanjiSetRepository setRepository;
    private final KanjiGroupRepository groupRepository;

    /**
     * Each classifier returns a group number for a word, or -1 to leave it out; invalid words are
     * always left out.
     */
    public static final KanjiSetClassifier jouyouSet = new KanjiSetClassifier() {
        @Override
        public int classify(Document3 word) {
            if (!word.isValid()) {
                return -1;
            }
            Element e = word.getBody();
            return !e.isLocked() ? -1 : e.getLayer();
        }

        @Override
        public String getName(Context context) {
            return context.getString(R.string.kanjiset_jouyou);
        }

        @Override
        public String getGroupName(Context context, int groupId) {
            return String.format(context.getString(R.string.kanjiset_jouyou_group), groupId);
        }
    };

    public static final KanjiSetClassifier jlptOldSet = new KanjiSetClassifier() {
        @Override
        public int classify(Document3 word) {
            if (!word.isValid()) {
                return -1;
            }
            Element e = word.getBody();
            // getGroupName undoes this subtraction, so the label shows the word's own order value.
            // Example: order 1 becomes group 3, which is labelled 4 - 3 = 1.
            return !e.isSelected() ? -1 : 4 - e.getOrder();
        }

        @Override
        public String getName(Context context) {
            return context.getString(R.string.kanjiset_jlpt_old);
        }

        @Override
        public String getGroupName(Context context, int groupId) {
            return String.format(context.getString(R.string.kanjiset_jlpt_group), 4 - groupId);
        }
    };

    public static final KanjiSetClassifier jlptSet = new KanjiSetClassifier() {
        @Override
        public int classify(Document3 word) {
            if (!word.isValid()) {
                return -1;
            }
            Element e = word.getBody();
            // Same pattern with 5: height 2 gives group 3, and getGroupName formats 5 - 3, which
            // is 2.
            return !e.isBackground() ? -1 : 5 - e.getHeight();
        }

        @Override
        public String getName(Context context) {
            return context.getString(R.string.kanjiset_jlpt);
        }

        @Override
        public String getGroupName(Context context, int groupId) {
            return String.format(context.getString(R.string.kanjiset_jlpt_group), 5 - groupId);
        }
    };

    public KanjiSetCatalog(NativeDictionary dictionary, KanjiGroupDao groupDao, KanjiSetDao setDao) {
        setListener = new ChangeForwarder(this, 1, ChangeForwarder.ForwardMode.AlwaysAsChange);
        // Must be created before the set repository, whose constructor loads all sets and reads
        // their items through groups().
        groupRepository = new KanjiGroupRepository(groupDao);
        setRepository = new KanjiSetRepository(setDao, this);

        // Sets loaded by the repository get the forwarder here; sets added later get it in
        // register.
        for (KanjiSet set : setRepository.getAll()) {
            set.register(setListener);
        }
    }

    public interface KanjiSetClassifier {
        int classify(Document3 word);

        String getName(Context context);

        String getGroupName(Context context, int groupId);
    }

    public static KanjiSet buildSets(Context context, NativeDictionary dictionary, ValueListener progressNotifier,
                                     KanjiSetClassifier classifier) {
        // Keys are group numbers. SparseArray keeps them in ascending order, so items are added in
        // group order below.
        SparseArray<StringBuilder> groups = new SparseArray<>(15);
        Document2 dictIndex = dictionary.getIndex();

        long wordCount = dictIndex.getPageCount();
        for (long i = 0; i < wordCount; i++) {
            Document3 word = dictIndex.getPage(i);

            int group = classifier.classify(word);
            if (group >= 0) {
                StringBuilder builder = groups.get(group);
                if (builder == null) {
                    builder = new StringBuilder();
                    groups.put(group, builder);
                }
                // The names of all words in a group are joined into one string with no separator.
                builder.append(word.getName());
            }

            // Reports progress every 100 pages as a fraction: page 300 of 1200 gives 0.25. An
            // empty index reports no fraction but still signals completion.
            if ((i % 100) == 0) {
                progressNotifier.onFloat((float) i / wordCount);
            }
        }

        KanjiSet set = new KanjiSet();
        set.setName(classifier.getName(context));

        for (int i = 0; i < groups.size(); i++) {
            // The group label becomes the item's kanji, and the joined names become its reading.
            set.addItem(new KanjiItem(classifier.getGroupName(context, groups.keyAt(i)), groups.valueAt(i).toString()));
        }

        progressNotifier.onBoolean(true);
        return set;
    }

    /**
     * The listener is registered first, so changes after storing are forwarded. The set is then
     * stored and the catalog invalidated.
     */
    public void register(KanjiSet set) {
        set.register(setListener);
        setRepository.insert(set);
        invalidated(1);
    }

    /**
     * Positions follow the repository's sorted list, the same order getSet uses.
     */
    public int indexOf(KanjiSet set) {
        return setRepository.getSortedList().indexOf(set);
    }

    public void remove(KanjiSet set) {
        setRepository.delete(set);
        set.unregister(setListener);
        invalidated(1);
    }

    public void clear() {
        for (KanjiSet set : setRepository.getAll()) {
            set.unregister(setListener);
        }
        setRepository.deleteAll();
        invalidated(1);
    }

    /**
     * An out-of-range index gives null rather than throwing.
     */
    public KanjiSet getSet(int index) {
        if (index < 0 || index >= setRepository.size()) {
            return null;
        }

        return setRepository.getSortedList().get(index);
    }

    KanjiGroupRepository groups() {
        return groupRepository;
    }

    public int getSetCount() {
        return setRepository.size();
    }

    public int size() {
        return setRepository.size();
    }
}
