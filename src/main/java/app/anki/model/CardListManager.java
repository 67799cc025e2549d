/*
 * Keeps a cached view of the DeckConfig entries in a DeckCache whose display order equals deckId.
 * It rebuilds three derived caches on demand: shuffled cards sorted by description, the other
 * cards sorted by modified date with the newest first, and an index by creation time. One shared
 * observer is registered on each card and marks all three caches dirty when any card changes.
 * syncIds matches cards against an id-to-name map, removes the cards that match nothing and
 * repoints the scheduled cards that referenced them. mergeNames refreshes the names that
 * unscheduled cards reference. Both run inside the store transaction: beginTransaction first,
 * commit on success, endTransaction in a finally block.
 */
package app.anki.model;

import app.db.cache.Repository;
import app.observable.ObservableBase;
import app.observable.Observer;
import androidx.collection.LongSparseArray;
import widget.util.data.FilteringIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class CardListManager extends ObservableBase implements Repository {

    /**
     * Backing cache for all reads, additions and removals, and the owner of the transaction that
     * beginTransaction, commit and endTransaction forward to.
     */
    private final DeckCache store;
    private final int deckId;
    /**
     * Filtered view over every config in the cache; all iteration in this class goes through it by
     * way of allCards().
     */
    private final Iterable<DeckConfig> cardIterable;

    /**
     * Orders the review list by description using String.compareTo, so the order is case-sensitive
     * and lexicographic.
     */
    private static final Comparator<DeckConfig> nameComparator =
        new Comparator<DeckConfig>() {
            @Override
            public int compare(DeckConfig card1, DeckConfig card2) {
                return card1.getDescription().compareTo(card2.getDescription());
            }
        };

    private static final Comparator<DeckConfig> dueDescComparator =
        new Comparator<DeckConfig>() {
            @Override
            public int compare(DeckConfig card1, DeckConfig card2) {
                // Negating the comparison puts later modified dates first in the other-cards list.
                return -card1.getModifiedDate().compareTo(card2.getModifiedDate());
            }
        };

    /**
     * Both callbacks mark all three caches dirty before dispatching, so a listener that reads
     * getReviewCards or getOtherCards during the dispatch gets rebuilt lists.
     */
    private final Observer changeListener = new Observer() {
        @Override
        public void onChanged2(Object source, Object arg) {
            reviewDirty = true;
            otherDirty = true;
            mapDirty = true;
            dispatchChange(source, 1);
        }

        @Override
        public void onInvalidated2(Object source, Object arg) {
            reviewDirty = true;
            otherDirty = true;
            mapDirty = true;
            dispatchChange(source, 1);
        }
    };

    /**
     * Reused list of shuffled cards, valid only while reviewDirty is false; it starts dirty, so
     * the first getter call fills it.
     */
    private ArrayList<DeckConfig> reviewCards = new ArrayList<DeckConfig>();
    private boolean reviewDirty = true;

    private ArrayList<DeckConfig> otherCards = new ArrayList<DeckConfig>();
    private boolean otherDirty = true;

    /**
     * Keyed by creation time rather than by the store id that getCard uses; it is valid only while
     * mapDirty is false.
     */
    private LongSparseArray<DeckConfig> cardsById = new LongSparseArray<DeckConfig>();
    private boolean mapDirty = true;

    public CardListManager(final DeckCache cardCache, final int deckId) {
        this.store = cardCache;
        this.deckId = deckId;
        cardIterable = new FilteringIterable<DeckConfig>(cardCache.getAllConfigs()) {
            @Override
            protected boolean accept(DeckConfig item) {
                return item.getDisplayOrder() == deckId;
            }
        };
        // Only cards present at construction are hooked up here; register() adds the listener to
        // cards added later.
        for (DeckConfig card : allCards()) {
            card.register(changeListener);
        }
    }

    // Updates the names of known cards and returns the cards that could not be matched to any id.
    private DeckConfig[] reconcileNames(Map<Long, String> itemNames) {
        ArrayList<DeckConfig> toDelete = new ArrayList<DeckConfig>();
        // Works on a copy so the caller's map is untouched; each matched id is removed, leaving
        // only unclaimed ids for the rename pass.
        HashMap<Long, String> mutableNames = new HashMap<Long, String>(itemNames);
        for (DeckConfig card : allCards()) {
            long id = card.getCreationTime();
            String name = mutableNames.get(id);
            if (name != null) {
                if (!card.getDescription().equals(name)) {
                    card.setDescription(name);
                }
                mutableNames.remove(id);
            } else {
                toDelete.add(card);
            }
        }
        // Groups the unclaimed ids by name, keeping every id when several share a name, so an
        // unmatched card can take an id whose name equals its description.
        HashMap<String, ArrayList<Long>> availableNamesToId = new HashMap<String, ArrayList<Long>>();
        for (Map.Entry<Long, String> e : mutableNames.entrySet()) {
            String name = e.getValue();
            ArrayList<Long> list = availableNamesToId.get(name);
            if (list == null) {
                list = new ArrayList<Long>();
                availableNamesToId.put(name, list);
            }
            list.add(e.getKey());
        }
        // Compacts the cards that are still unmatched to the front of toDelete in place. Example:
        // for [A, B, C] where only B finds a free id, A stays at 0, C moves to 1 and finalSize
        // ends at 2. Each id is removed from its list, so it goes to at most one card.
        final int size = toDelete.size();
        int finalSize = 0;
        for (int i = 0; i < size; i++) {
            DeckConfig card = toDelete.get(i);
            ArrayList<Long> available =
                availableNamesToId.get(card.getDescription());
            if (available != null && available.size() > 0) {
                long id = available.remove(available.size() - 1);
                card.setCreationTime(id);
            } else {
                if (i != finalSize) {
                    toDelete.set(finalSize, card);
                }
                finalSize++;
            }
        }
        final DeckConfig[] result = new DeckConfig[finalSize];
        for (int i = 0; i < result.length; i++) {
            result[i] = toDelete.get(i);
        }
        return result;
    }

    private Iterable<DeckConfig> allCards() {
        return cardIterable;
    }

    private void rebuildIndex() {
        if (!mapDirty) {
            return;
        }
        // When two cards share a creation time, the one iterated last wins the slot.
        cardsById.clear();
        for (DeckConfig card : allCards()) {
            cardsById.put(card.getCreationTime(), card);
        }
        mapDirty = false;
    }

    /**
     * Looks up by store id; returns null when the id is absent and throws AssertionError when the
     * config belongs to another deck.
     */
    public DeckConfig getCard(long id) {
        DeckConfig card = store.getConfig(id);
        if (card == null) {
            return null;
        }
        if (card.getDisplayOrder() != deckId) {
            throw new AssertionError();
        }
        return card;
    }

    /**
     * Looking up a card here also renames it to the given name as a side effect.
     */
    public DeckConfig getCardNamed(long id, String name) {
        rebuildIndex();
        DeckConfig result = cardsById.get(id);
        if (result == null) {
            return null;
        }
        if (!result.getDescription().equals(name)) {
            result.setDescription(name);
        }
        return result;
    }

    public void register(DeckConfig card) {
        // The card must be non-null and not yet cached; it is assigned to this deck so the filter
        // starts accepting it.
        if (card == null || card.isCached()) {
            throw new AssertionError();
        }
        card.setDisplayOrder(deckId);
        card.register(changeListener);
        store.addConfig(card);
        mapDirty = true;
        // Only the list that matches the card's shuffle state is marked dirty.
        if (card.isShuffled()) {
            reviewDirty = true;
        } else {
            otherDirty = true;
        }
    }

    public void syncIds(Map<Long, String> itemNames) {
        beginTransaction();
        try {
            final DeckConfig[] deleteCards = reconcileNames(itemNames);
            if (deleteCards.length == 0) {
                commit();
                return;
            }
            // Maps the store id of each card to be removed to its chosen replacement; -1 means
            // that no replacement has been chosen yet.
            LongSparseArray<Long> newCards = new LongSparseArray<Long>(deleteCards.length);
            for (DeckConfig card : deleteCards) {
                newCards.put(card.getDeckId(), (long) -1);
                mapDirty = true;
                reviewDirty = true;
                otherDirty = true;
            }

            // Picks, for each removed card, the surviving scheduled card with the lowest id that
            // references it. Example: survivors 9 and 7 both point at removed card 5, so 5 maps to
            // 7.
            for (DeckConfig card : allCards()) {
                if (card.isScheduled() && newCards.indexOfKey(card.getDeckId()) < 0) {
                    int index = newCards.indexOfKey(card.getNextReviewTime());
                    if (index < 0) {
                        continue;
                    }
                    long value = newCards.valueAt(index);
                    if (value < 0 || card.getDeckId() < value) {
                        newCards.setValueAt(index, card.getDeckId());
                    }
                }
            }

            // Repoints every other scheduled card to the chosen replacement. In the example, 9 now
            // points at 7, while 7 still points at 5 until the next loop; a card whose entry is
            // still -1 gets -1.
            for (DeckConfig card : allCards()) {
                if (!card.isScheduled()) {
                    continue;
                }
                int index = newCards.indexOfKey(card.getNextReviewTime());
                if (index < 0) {
                    continue;
                }
                long value = newCards.valueAt(index);
                if (card.getDeckId() != value) {
                    card.setNextReviewTime(value);
                }
            }

            // remap memoizes the chain end for each id already walked, so chains shared by several
            // replacements are walked once.
            LongSparseArray<Long> remap = new LongSparseArray<Long>();
            LongSparseArray<Object> updating = new LongSparseArray<Object>();
            for (int i = 0, size = newCards.size(); i < size; i++) {
                long id = newCards.valueAt(i);
                if (id < 0) {
                    continue;
                }
                long referId = newCards.keyAt(i);
                updating.clear();
                // Follow the parent chain, remembering visited ids to stop on cycles
                do {
                    int remapIndex = remap.indexOfKey(referId);
                    // A chain that is already resolved ends the walk with its stored result.
                    if (remapIndex >= 0) {
                        referId = remap.valueAt(remapIndex);
                        break;
                    }
                    // Reaching an id a second time means a cycle, which resolves to -1, as does a
                    // card missing from the store.
                    if (updating.indexOfKey(referId) >= 0) {
                        referId = -1;
                        break;
                    }
                    updating.put(referId, null);
                    // The first id that is not being removed is the chain's end; an unscheduled
                    // card that is being removed also ends the chain, and its content is copied
                    // below.
                    if (newCards.indexOfKey(referId) < 0) {
                        break;
                    }
                    DeckConfig ancestor = getCard(referId);
                    if (ancestor == null) {
                        referId = -1;
                        break;
                    }
                    if (!ancestor.isScheduled()) {
                        break;
                    }
                    referId = ancestor.getNextReviewTime();
                } while (referId >= 0);
                for (int j = 0, count = updating.size(); j < count; j++) {
                    remap.put(updating.keyAt(j), referId);
                }
                DeckConfig card = getCard(id);
                card.beginBatch();
                try {
                    // With no target, the replacement becomes scheduled with no link, field map or
                    // notes.
                    if (referId < 0) {
                        card.setScheduled(true);
                        card.setFieldMap(null);
                        card.setNextReviewTime(-1);
                        card.setNotes("");
                    } else {
                        DeckConfig parent = getCard(referId);
                        if (parent == null) {
                            throw new MissingCardException();
                        }
                        // A surviving target is linked directly. A removed target must be
                        // unscheduled, and its field map, link and notes are copied onto the
                        // replacement.
                        if (newCards.indexOfKey(referId) < 0) {
                            card.setScheduled(true);
                            card.setFieldMap(null);
                            card.setNextReviewTime(referId);
                            card.setNotes("");
                        } else if (parent.isScheduled()) {
                            throw new CardConflictException();
                        } else {
                            card.setScheduled(false);
                            card.setFieldMap(parent.getFieldMap());
                            card.setNextReviewTime(parent.getNextReviewTime());
                            card.setNotes(parent.getNotes());
                        }
                    }
                } finally {
                    card.endBatch();
                }
            }
            // Removal comes after all the copying, because the copy steps still read the removed
            // cards through getCard.
            for (int i = 0, size = newCards.size(); i < size; i++) {
                DeckConfig card = getCard(newCards.keyAt(i));
                card.unregister(changeListener);
                store.removeConfig(card);
            }
            commit();
        } finally {
            endTransaction();
        }
    }

    public void mergeNames(Map<Long, String> itemNames) {
        // For each writable card, this keeps scheduled cards whose target is still in this deck
        // and resets the rest. For unscheduled cards it looks up nextReviewTime in itemNames to
        // refresh their notes; when that id is unknown, it finds an id whose name equals the notes
        // and repoints the card, or else detaches it.
        beginTransaction();
        try {
            HashMap<String, Long> names = null;
            for (DeckConfig card : allCards()) {
                if (card.isReadOnly()) {
                    continue;
                }
                if (card.isScheduled()) {
                    DeckConfig parent = store.getConfig(card.getNextReviewTime());
                    if (parent != null && parent.getDisplayOrder() == deckId) {
                        continue;
                    }
                    card.resetSchedule();
                    continue;
                }
                String name = itemNames.get(card.getNextReviewTime());
                if (name == null) {
                    // The name-to-id map is built lazily, at most once per call; when names
                    // repeat, the entry iterated last wins.
                    if (names == null) {
                        names = new HashMap<String, Long>();
                        for (Map.Entry<Long, String> e : itemNames.entrySet()) {
                            names.put(e.getValue(), e.getKey());
                        }
                    }
                    Long id = names.get(card.getNotes());
                    if (id != null) {
                        card.setNextReviewTime(id);
                        continue;
                    }
                    card.beginBatch();
                    card.setNotes("");
                    card.setNextReviewTime(-1);
                    card.setScheduled(true);
                    card.setFieldMap(null);
                    card.endBatch();
                    continue;
                }
                if (!card.getNotes().equals(name)) {
                    card.setNotes(name);
                }
            }
            commit();
        } finally {
            endTransaction();
        }
    }

    public void beginTransaction() {
        store.beginTransaction();
    }

    public void endTransaction() {
        store.endTransaction();
    }

    public Iterable<DeckConfig> getReviewCards() {
        // Returns the cached list object itself, which later rebuilds clear and refill in place.
        if (reviewDirty) {
            reviewCards.clear();
            for (DeckConfig card : allCards()) {
                if (card.isShuffled()) {
                    reviewCards.add(card);
                }
            }
            Collections.sort(reviewCards, nameComparator);
            reviewDirty = false;
        }
        return reviewCards;
    }

    public Iterable<DeckConfig> getOtherCards() {
        if (otherDirty) {
            otherCards.clear();
            for (DeckConfig card : allCards()) {
                if (card.isShuffled()) {
                    continue;
                }
                otherCards.add(card);
            }
            Collections.sort(otherCards, dueDescComparator);
            otherDirty = false;
        }
        return otherCards;
    }

    public int getDeckId() {
        return deckId;
    }

    public boolean hasCards() {
        // True as soon as the filter yields one accepted card.
        return allCards().iterator().hasNext();
    }

    public void commit() {
        // Only marks the store transaction successful; endTransaction still has to be called.
        store.setTransactionSuccessful();
    }

    /**
     * Unchecked exceptions thrown by syncIds skip commit, so endTransaction runs without the
     * transaction being marked successful.
     */
    private static class MissingCardException extends RuntimeException {
    }

    private static class CardConflictException extends RuntimeException {
    }
}
