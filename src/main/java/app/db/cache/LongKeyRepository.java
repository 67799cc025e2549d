/*
 * Repository whose index orders models by a long sequence read from each entity. insert asks the
 * index for the next sequence, has the subclass create and insert the entity with it, and indexes
 * the model after the transaction ends.
 */
package app.db.cache;

import app.observable.Observable;

import java.util.ArrayList;

public abstract class LongKeyRepository<Real extends Observable, DbEntity, Key>
		extends BaseRepository<Real, DbEntity, Key> {
	public LongKeyRepository(de.greenrobot.dao.AbstractDao<DbEntity, Key> dao) {
		super(dao);
	}

	/**
	 * Returns the items sorted by their long key.
	 */
	public ArrayList<Real> getSortedList() {
		// The cast relies on createIndex returning a SequencedIndex, as it does here.
		return ((SequencedIndex)index).getSortedList();
	}

	@Override
	protected EntityIndex<Real, DbEntity, Key> createIndex() {
		return new SequencedIndex<Real, DbEntity, Key>(changeListener) {
			@Override
			protected long sequenceOf(DbEntity dbEntity) {
				return getLongKey(dbEntity);
			}
		};
	}

	public synchronized void insert(Real model) {
		if (index.getEntity(model) != null) {
			throw new AssertionError("");
		}

		beginTransaction();
		DbEntity entity;
		try {
			// The new sequence is one past the largest stored one, or 0 when empty: with 0, 1 and
			// 4 stored, the entity gets 5.
			entity = createEntity(dao, model, ((SequencedIndex)index).nextSequence());
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}

		index.put(model, entity, keyOf(entity));
	}

	/**
	 * Inserts the entity into the database without adding it to the index.
	 */
	protected abstract DbEntity createEntity(de.greenrobot.dao.AbstractDao<DbEntity, Key> dao, Real model, long sequence);

	protected abstract long getLongKey(DbEntity entity);
}
