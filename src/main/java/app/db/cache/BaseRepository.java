/*
 * Keeps every row of one DAO in memory as an observable model and writes a model back when it
 * reports a change. The constructor builds the index through createIndex and loads all rows. The
 * index registers changeListener on each stored model, so notifications reach onChanged, which
 * saves inside a transaction and then refreshes the index. Subclasses supply the mapping between
 * rows, models and keys, and how a row is saved.
 */
package app.db.cache;

import app.observable.Observable;
import app.observable.Observer;

import java.util.ArrayList;

public abstract class BaseRepository<Real extends Observable, DbEntity, Key> implements Repository {
	protected final EntityIndex<Real, DbEntity, Key> index;
	protected final de.greenrobot.dao.AbstractDao<DbEntity, Key> dao;
	/**
	 * Change and invalidation are both handled as a change to save.
	 */
	protected Observer changeListener = new Observer() {
		@Override
		public void onChanged2(Object sender, Object obj) {
			BaseRepository.this.onChanged(sender, obj);
		}
		@Override
		public void onInvalidated2(Object sender, Object obj) {
			BaseRepository.this.onChanged(sender, obj);
		}
	};

	public BaseRepository(de.greenrobot.dao.AbstractDao<DbEntity, Key> dao) {
		this.dao = dao;
		// createIndex and loadAll can be overridden, and they run here before any subclass
		// constructor has set its own fields.
		index = createIndex();
		loadAll();
	}

	public Iterable<Real> getAll() {
		return index.models();
	}

	public synchronized Real findByKey(Key key) {
		return index.getByKey(key);
	}

	/**
	 * obj is converted to the model, and its indexed entity is passed to saveToDb together with
	 * the sender.
	 */
	private synchronized void onChanged(Object sender, Object obj) {
		Real model = toModel(obj);
		DbEntity dbEntity = index.getEntity(model);

		beginTransaction();
		try {
			saveToDb(dao, dbEntity, model, sender);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}

		// The index is refreshed only after the transaction ends, so a save that throws leaves the
		// index unchanged.
		index.refresh(model, dbEntity, keyOf(dbEntity));
	}

	/**
	 * Creates the index; subclasses may return a specialised one.
	 */
	protected EntityIndex<Real, DbEntity, Key> createIndex() {
		return new EntityIndex<>(changeListener);
	}

	/**
	 * @param sender The entity
	 * @param model The model
	 */
	protected abstract void saveToDb(de.greenrobot.dao.AbstractDao<DbEntity, Key> dao, DbEntity sender, Real model, Object obj);

	protected void deleteFromDb(de.greenrobot.dao.AbstractDao<DbEntity, Key> dao, DbEntity sender, Real model) {
		dao.delete(sender);
	}

	/**
	 * Returns false without touching the database when the model is not indexed.
	 */
	public synchronized boolean delete(Real model) {
		DbEntity dbEntity = index.getEntity(model);
		if (dbEntity == null) {
			return false;
		}

		beginTransaction();
		try {
			deleteFromDb(dao, dbEntity, model);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}

		index.remove(model, dbEntity, keyOf(dbEntity));
		return true;
	}

	protected abstract Real toModel(Object obj);
	protected abstract Real fromDbEntity(DbEntity entity);

	/**
	 * The models are copied first because delete removes them from the index being iterated. Each
	 * delete opens its own transaction nested inside this one.
	 */
	public synchronized void deleteAll() {
		beginTransaction();
		try {
			ArrayList<Real> allOfThem = new ArrayList<Real>();
			for (Real i : getAll()) {
				allOfThem.add(i);
			}
			for (Real entity : allOfThem) {
				delete(entity);
			}
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	public int size() {
		return index.size();
	}

	protected abstract Key keyOf(DbEntity dbEntity);

	protected void loadAll() {
		for (DbEntity entity : dao.loadAll()) {
			Real model = fromDbEntity(entity);
			if (model == null) {
				continue;
			}

			Key key = keyOf(entity);

			// Two rows with the same key stop loading with an AssertionError; rows for which
			// fromDbEntity returns null are skipped.
			if (index.getByKey(key) != null) {
				throw new AssertionError();
			}

			index.put(model, entity, key);
		}
	}

	public final void beginTransaction() {
		dao.getDatabase().beginTransaction();
	}

	public final void setTransactionSuccessful() {
		dao.getDatabase().setTransactionSuccessful();
	}

	public final void endTransaction() {
		dao.getDatabase().endTransaction();
	}
}
