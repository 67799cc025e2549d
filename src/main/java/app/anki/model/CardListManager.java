package app.anki.model;

import app.db.cache.Repository;
import app.observable.ObservableBase;
import app.observable.Observer;
import b.d.d_2;
import widget.util.data.FilteringIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps per-deck card lists and an id index as lazily rebuilt caches over the shared DeckCache.
 * Any change to a registered card marks every cache dirty.
 */
public class CardListManager extends ObservableBase implements Repository {

    /**
     * Shared with other decks. Every read through allCards() is narrowed to this deckId.
     */
    private final DeckCache store;
    private final int deckId;
    private final Iterable<DeckConfig> cardIterable;

    private static final Comparator<DeckConfig> nameComparator =
        new Comparator<DeckConfig>() {
            @Override
            public int compare(DeckConfig card1, DeckConfig card2) {
                return card1.getName().compareTo(card2.getName());
            }
        };

    /**
     * Negates the natural order of getDue(), so the latest due comes first.
     */
    private static final Comparator<DeckConfig> dueDescComparator =
        new Comparator<DeckConfig>() {
            @Override
            public int compare(DeckConfig card1, DeckConfig card2) {
                return -card1.getDue().compareTo(card2.getDue());
            }
        };

    /**
     * Both callbacks invalidate all three caches and forward the event with argument 1, so a card
     * edit and an invalidation are treated the same.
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

    private ArrayList<DeckConfig> reviewCards = new ArrayList<DeckConfig>();
    private boolean reviewDirty = true;

    private ArrayList<DeckConfig> otherCards = new ArrayList<DeckConfig>();
    private boolean otherDirty = true;

    private d_2<DeckConfig> cardsById = new d_2<DeckConfig>();
    private boolean mapDirty = true;

    public CardListManager(final DeckCache cardCache, final int deckId) {
        this.store = cardCache;
        this.deckId = deckId;
        // Only cards whose deck id equals this manager's deckId are yielded.
        cardIterable = new FilteringIterable<DeckConfig>(cardCache.getCards()) {
            @Override
            protected boolean accept(DeckConfig item) {
                return item.getDeckId() == deckId;
            }
        };
        // Only cards present now get the listener here. Cards added later get it through
        // register().
        for (DeckConfig card : allCards()) {
            card.register(changeListener);
        }
    }

    // Updates the names of known cards and returns the cards that could not be matched to any id.
    private DeckConfig[] reconcileNames(Map<Long, String> itemNames) {
        ArrayList<DeckConfig> toDelete = new ArrayList<DeckConfig>();
        // Copied so that removing claimed ids never alters the caller's map.
        HashMap<Long, String> mutableNames = new HashMap<Long, String>(itemNames);
        for (DeckConfig card : allCards()) {
            long id = card.getId();
            String name = mutableNames.get(id);
            if (name != null) {
                if (!card.getName().equals(name)) {
                    card.setName(name);
                }
                // What stays in the map after this loop are ids no existing card holds.
                mutableNames.remove(id);
            } else {
                toDelete.add(card);
            }
        }
        // A name can belong to several leftover ids, so each name maps to a list.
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
        final int size = toDelete.size();
        int finalSize = 0;
        for (int i = 0; i < size; i++) {
            DeckConfig card = toDelete.get(i);
            ArrayList<Long> available =
                availableNamesToId.get(card.getName());
            if (available != null && available.size() > 0) {
                long id = available.remove(available.size() - 1);
                card.setId(id);
            } else {
                // Compacts the still-unmatched cards to the front of toDelete in their original
                // order.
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
        // The index is rebuilt from scratch, and only after a change has set mapDirty.
        if (!mapDirty) {
            return;
        }
        cardsById.b();
        for (DeckConfig card : allCards()) {
            cardsById.c(card.getId(), card);
        }
        mapDirty = false;
    }

    /**
     * Returns null when the store lacks the id. Throws AssertionError when the card belongs to a
     * different deck.
     */
    public DeckConfig getCard(long id) {
        DeckConfig card = store.getCard(id);
        if (card == null) {
            return null;
        }
        if (card.getDeckId() != deckId) {
            throw new AssertionError();
        }
        return card;
    }

    /**
     * The given name overwrites the card's stored name when they differ.
     */
    public DeckConfig getCardNamed(long id, String name) {
        rebuildIndex();
        DeckConfig result = cardsById.b(id);
        if (result == null) {
            return null;
        }
        if (!result.getName().equals(name)) {
            result.setName(name);
        }
        return result;
    }

    public void register(DeckConfig card) {
        // A card may be registered once only. A null card or one already attached is rejected.
        if (card == null || card.isAttached()) {
            throw new AssertionError();
        }
        card.setDeckId(deckId);
        card.register(changeListener);
        store.put(card);
        // Only the list this card falls into is marked for rebuilding.
        if (card.isScheduled()) {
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
            d_2<Long> newCards = new d_2<Long>(deleteCards.length);
            for (DeckConfig card : deleteCards) {
                newCards.a(card.getPosition(), (long) -1);
                // Any card that cannot be matched invalidates all three cached views.
                mapDirty = true;
                reviewDirty = true;
                otherDirty = true;
            }

            for (DeckConfig card : allCards()) {
                if (card.isChild() && newCards.c(card.getPosition()) < 0) {
                    int index = newCards.c(card.getParentId());
                    if (index < 0) {
                        continue;
                    }
                    long value = newCards.c(index);
                    if (value < 0 || card.getPosition() < value) {
                        newCards.a(index, card.getPosition());
                    }
                }
            }

            for (DeckConfig card : allCards()) {
                if (!card.isChild()) {
                    continue;
                }
                int index = newCards.c(card.getParentId());
                if (index < 0) {
                    continue;
                }
                long value = newCards.c(index);
                if (card.getPosition() != value) {
                    card.setPosition(value);
                }
            }

            d_2<Long> remap = new d_2<Long>();
            d_2<Object> updating = new d_2<Object>();
            for (int i = 0, size = newCards.c(); i < size; i++) {
                long id = newCards.c(i);
                if (id < 0) {
                    continue;
                }
                long referId = newCards.a(i);
                updating.b();
                // Follow the parent chain, remembering visited ids to stop on cycles
                do {
                    int remapIndex = remap.c(referId);
                    if (remapIndex > 0) {
                        referId = remap.c(remapIndex);
                        break;
                    }
                    if (updating.c(referId) > 0) {
                        referId = -1;
                        break;
                    }
                    updating.c(referId, null);
                    if (newCards.c(referId) < 0) {
                        break;
                    }
                    DeckConfig ancestor = getCard(referId);
                    if (ancestor == null) {
                        referId = -1;
                        break;
                    }
                    if (!ancestor.isChild()) {
                        break;
                    }
                    referId = ancestor.getParentId();
                } while (referId >= 0);
                for (int j = 0, count = updating.c(); j < count; j++) {
                    remap.c(updating.a(j), referId);
                }
                DeckConfig card = getCard(id);
                card.reset();
                // The card is saved even when a missing parent or a conflict aborts the loop. The
                // exception then escapes syncIds before commit, but endTransaction still runs.
                try {
                    if (referId < 0) {
                        card.setChild(true);
                        card.setFieldMap(null);
                        card.setPosition(-1);
                        card.setText("");
                    } else {
                        DeckConfig parent = getCard(referId);
                        if (parent == null) {
                            throw new MissingCardException();
                        }
                        if (newCards.c(referId) < 0) {
                            card.setChild(true);
                            card.setFieldMap(null);
                            card.setPosition(referId);
                            card.setText("");
                        } else if (parent.isChild()) {
                            throw new CardConflictException();
                        } else {
                            card.setChild(false);
                            card.setFieldMap(parent.getFieldMap());
                            card.setPosition(parent.getParentId());
                            card.setText(parent.getText());
                        }
                    }
                } finally {
                    card.save();
                }
            }
            for (int i = 0, size = newCards.c(); i < size; i++) {
                DeckConfig card = getCard(newCards.a(i));
                card.unregister(changeListener);
                store.remove(card);
            }
            commit();
        } finally {
            endTransaction();
        }
    }

    /**
     * Locked cards are never touched. Child cards survive only while their parent is in this deck;
     * otherwise they are detached.
     */
    public void mergeNames(Map<Long, String> itemNames) {
        beginTransaction();
        try {
            HashMap<String, Long> names = null;
            for (DeckConfig card : allCards()) {
                if (card.isLocked()) {
                    continue;
                }
                if (card.isChild()) {
                    DeckConfig parent = getCard(card.getParentId());
                    if (parent != null && parent.getDeckId() == deckId) {
                        continue;
                    }
                    card.detach();
                    continue;
                }
                String name = itemNames.get(card.getParentId());
                if (name == null) {
                    // The reverse name-to-id map is built at most once, and only when some card's
                    // parent id has no name. With duplicate names only one id per name survives.
                    if (names == null) {
                        names = new HashMap<String, Long>();
                        for (Map.Entry<Long, String> e : itemNames.entrySet()) {
                            names.put(e.getValue(), e.getKey());
                        }
                    }
                    Long id = names.get(card.getText());
                    if (id != null) {
                        card.setPosition(id);
                        continue;
                    }
                    // With no id for either its parent or its text, the card is reset to an
                    // unlinked child with position -1 and empty text.
                    card.reset();
                    card.setText("");
                    card.setPosition(-1);
                    card.setChild(true);
                    card.setFieldMap(null);
                    card.save();
                    continue;
                }
                if (!card.getText().equals(name)) {
                    card.setText(name);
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

    /**
     * Returns the internal list, which is refilled in place on the next rebuild, so a held
     * reference changes under the caller.
     */
    public Iterable<DeckConfig> getReviewCards() {
        if (reviewDirty) {
            reviewCards.clear();
            for (DeckConfig card : allCards()) {
                if (card.isScheduled()) {
                    reviewCards.add(card);
                }
            }
            Collections.sort(reviewCards, nameComparator);
            reviewDirty = false;
        }
        return reviewCards;
    }

    /**
     * Holds every card that is not scheduled, the complement of getReviewCards().
     */
    public Iterable<DeckConfig> getOtherCards() {
        if (otherDirty) {
            otherCards.clear();
            for (DeckConfig card : allCards()) {
                if (card.isScheduled()) {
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

    /**
     * True when at least one card in the store has this deck id.
     */
    public boolean hasCards() {
        return allCards().iterator().hasNext();
    }

    public void commit() {
        store.commit();
    }

    private static class MissingCardException extends RuntimeException {
    }

    private static class CardConflictException extends RuntimeException {
    }
}
