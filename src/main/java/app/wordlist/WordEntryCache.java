/*
 * Stores word entries as ListWord rows under a word list's ListFolder2 row, ordered by a position
 * kept in the row's timestamp field. Each entry's reference is serialized to bytes in the content
 * column. The study fields map to differently named columns: score to repeat count, mistakes to
 * level, strength to position, date to created date, and marked to checked.
 */
package app.wordlist;

import app.data.ref.BaseRef;
import app.data.ref.Document;
import app.db.cache.OrderedChildEntityRepository;
import app.word.cache.WordManager;

import com.melnofen.akebimodel.dao.ListFolder2;
import com.melnofen.akebimodel.dao.ListWord;
import com.melnofen.akebimodel.dao.ListWordDao;

import search.bundle.ResultCodec;
import search.bundle.Serializer;

import java.util.Iterator;

class WordEntryCache extends OrderedChildEntityRepository<WordEntry, ListWord, Long, WordList, ListFolder2, Long> {
    private WordManager dictionary;

    public WordEntryCache(ListWordDao entityDao, WordManager dictionary) {
        super(entityDao, ListWordDao.Properties.ParentWordList, ListWordDao.Properties.ParentOrderKey);
        this.dictionary = dictionary;
    }

    private BaseRef decodeItem(byte[] bytes) {
        // Reads back bytes written by encodeItem, using the result codec's reference reader.
        return Serializer.decode(bytes, ResultCodec.refReader);
    }

    private byte[] encodeItem(BaseRef ref) {
        return Serializer.encode(ref);
    }

    @Override
    protected int countChildren(WordList parentObj) {
        return parentObj.getCount();
    }

    @Override
    protected WordEntry getChildAt(WordList parentObj, int index) {
        return parentObj.getEntry(index);
    }

    @Override
    protected WordEntry fromDbEntity(ListWord word) {
        WordEntry item = new WordEntry(decodeItem(word.getContent()));
        item.setScore(word.getRepeatCount());
        item.setMistakes(word.getLevel());
        item.setStrength(word.getPosition());
        item.setDate(word.getCreatedDate());
        item.setMarked(word.isChecked());
        return item;
    }

    @Override
    protected WordEntry toModel(Object obj) {
        return (WordEntry) obj;
    }

    @Override
    protected Iterator<ListWord> queryChildren(ListFolder2 parent) {
        parent.resetItems();
        return parent.getItems().iterator();
    }

    @Override
    protected void setPosition(ListWord entity, long index) {
        entity.setTimestamp(index);
    }

    @Override
    protected void copyFields(ListWord word, WordEntry entry) {
        BaseRef ref = entry.getItem();
        word.setChecked(entry.isMarked());
        word.setCreatedDate(entry.getDate());
        word.setPosition(entry.getStrength());
        word.setLevel(entry.getMistakes());
        word.setRepeatCount(entry.getScore());
        word.setContent(encodeItem(ref));
        if(ref.isNotPlaceholder())
            dictionary.ensure((Document) ref.getNode().getParent());
    }

    @Override
    protected void setParent(ListWord entity, ListFolder2 parent) {
        entity.setParentWordList(parent);
    }

    @Override
    protected Long keyOf(ListWord entity) {
        return entity.getId();
    }

    @Override
    protected Long parentKeyOf(ListFolder2 parent) {
        return parent.getKey();
    }

    @Override
    protected long positionOf(ListWord entity) {
        return entity.getTimestamp();
    }

    @Override
    protected ListWord newEntity() {
        return new ListWord();
    }
}
