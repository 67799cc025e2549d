/*
 * Adds a sequence number per key, read from the entity, and a sorted map from sequence to model on
 * top of the entity index. put and remove update both the base maps and the sequence maps, and
 * refresh moves a model when its entity's sequence has changed. The sorted list is built lazily
 * and dropped on every change.
 */
package app.db.cache;

import app.observable.Observable;
import app.observable.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Maintains a list ordered by a sequence code.
 */
abstract class SequencedIndex<Real extends Observable, DbEntity, Key> extends EntityIndex<Real, DbEntity, Key> {
	/**
	 * Keeps each key's old sequence so that removal and refresh can find its entry after the
	 * entity has changed.
	 */
	private final HashMap<Key, Long> keyToSequence = new HashMap<>();
	private final TreeMap<Long, Real> sequenceToModel = new TreeMap<>();

	private ArrayList<Real> sortedCache;

	public SequencedIndex(Observer listener) {
		super(listener);
	}

	/**
	 * Sequences must be unique; a key or sequence that is already present raises an
	 * AssertionError.
	 */
	private void addSequenced(Real model, DbEntity dbEntity, Key key) {
		Long seq = sequenceOf(dbEntity);
		if (keyToSequence.containsKey(key)) {
			throw new AssertionError("a");
		}

		keyToSequence.put(key, seq);

		if (sequenceToModel.containsKey(seq)) {
			throw new AssertionError("b");
		}

		sequenceToModel.put(seq, model);
		sortedCache = null;
	}

	private void removeSequenced(Key key) {
		Long seq = keyToSequence.remove(key);
		sequenceToModel.remove(seq);
		sortedCache = null;
	}

	@Override
	public void put(Real model, DbEntity dbEntity, Key key) {
		super.put(model, dbEntity, key);
		addSequenced(model, dbEntity, key);
	}

	@Override
	public void remove(Real model, DbEntity dbEntity, Key key) {
		super.remove(model, dbEntity, key);
		removeSequenced(key);
	}

	public long nextSequence() {
		// An empty index gives 0, otherwise the largest sequence plus one: with 3 and 7 stored it
		// returns 8, and gaps below the largest are not reused.
		return sequenceToModel.size() == 0 ? 0 : sequenceToModel.lastKey() + 1;
	}


	protected abstract long sequenceOf(DbEntity dbEntity);

	@Override
	public void refresh(Real model, DbEntity dbEntity, Key key) {
		super.refresh(model, dbEntity, key);
		Long newSequence = sequenceOf(dbEntity);
		// If a save changed the sequence from 2 to 5, the model is removed under 2 and added again
		// under 5.
		if (!keyToSequence.get(key).equals(newSequence)) {
			removeSequenced(key);
			addSequenced(model, dbEntity, key);
		}
	}

	public ArrayList<Real> getSortedList() {
		if (sortedCache == null) {
			sortedCache = new ArrayList<>(sequenceToModel.values());
		}

		// The same list instance is returned until the next change, so callers must not modify it.
		return sortedCache;
	}
}
