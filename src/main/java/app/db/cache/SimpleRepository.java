/*
 * Repository whose subclass creates and inserts the entity from a model. insert rejects an already
 * indexed model with an AssertionError, creates the entity in a transaction, and indexes the model
 * only after the transaction ends.
 */
package app.db.cache;

import app.observable.Observable;

public abstract class SimpleRepository<Real extends Observable, DbEntityType, KeyType>
		extends BaseRepository<Real, DbEntityType, KeyType> {

	public SimpleRepository(de.greenrobot.dao.AbstractDao<DbEntityType, KeyType> dao) {
		super(dao);
	}

	public synchronized void insert(Real model) {
		if (index.getEntity(model) != null) {
			throw new AssertionError("");
		}

		DbEntityType entity;
		beginTransaction();
		try {
			entity = createEntity(dao, model);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}

		index.put(model, entity, keyOf(entity));
	}

	protected abstract DbEntityType createEntity(de.greenrobot.dao.AbstractDao<DbEntityType, KeyType> dao, Real model);
}
