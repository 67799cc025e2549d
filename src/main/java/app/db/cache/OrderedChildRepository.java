/*
 * Stores models that belong to a parent in order, keeping parent and position in each row.
 * reconcile makes one parent's rows match its current children: it inserts children that are not
 * indexed, moves or renumbers existing ones, and deletes rows that no child claims. Subclasses say
 * how to read children from a parent and how to read and set parent and position on an entity.
 * Rows are loaded in this constructor, because the superclass constructor runs before the
 * properties are set.
 */
package app.db.cache;

import app.observable.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class OrderedChildRepository
		<Real extends Observable, DbEntity, Key, Parent, ParentDbEntity, ParentKey>
		extends BaseRepository<Real, DbEntity, Key> {
	// Properties used to query the children of a parent, in order.
	private final de.greenrobot.dao.Property parentProperty;
	private final de.greenrobot.dao.Property orderProperty;

	public OrderedChildRepository(de.greenrobot.dao.AbstractDao<DbEntity, Key> dao, de.greenrobot.dao.Property parentProperty, de.greenrobot.dao.Property orderProperty) {
		super(dao);
		this.parentProperty = parentProperty;
		this.orderProperty = orderProperty;

		// Loads the rows now that both properties are set.
		loadAll();
	}

	/**
	 * Maps the children stored for the parent by their key.
	 */
	private HashMap<Key, DbEntity> indexChildren(ParentDbEntity dbEntity) {
		HashMap<Key, DbEntity> entries = new HashMap<>();

		Iterator<DbEntity> iter = queryChildren(dbEntity);
		while (iter.hasNext()) {
			DbEntity entity = iter.next();
			entries.put(keyOf(entity), entity);
		}

		return entries;
	}

	protected abstract Real getChildAt(Parent parent, int index);
	protected abstract long positionOf(DbEntity entity);
	protected abstract void setPosition(DbEntity entity, long position);
	protected abstract ParentKey parentKeyOf(ParentDbEntity entity);
	protected abstract int countChildren(Parent parent);
	protected abstract Iterator<DbEntity> queryChildren(ParentDbEntity dbEntity);
	protected abstract void setParent(DbEntity entity, ParentDbEntity parent);

	protected abstract DbEntity createChildEntity(de.greenrobot.dao.AbstractDao<DbEntity, Key> dao,
												  Real model, ParentDbEntity parent, long position);

	/**
	 * idx becomes the stored position; a model that is already indexed raises an AssertionError.
	 */
	protected final synchronized void insertAt(Real model, ParentDbEntity dbEntity, long idx) {
		if (index.getEntity(model) != null) {
			throw new AssertionError("");
		}

		DbEntity entity;
		beginTransaction();
		try {
			entity = createChildEntity(dao, model, dbEntity, idx);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}

		index.put(model, entity, keyOf(entity));
	}

	@Override
	protected void loadAll() {
		// Skipped while the superclass constructor runs, before the properties are set.
		if ((parentProperty != null) && (orderProperty != null)) {
			super.loadAll();
		}
	}

	/**
	 * Inserts each child at its list position, 0 up to count minus 1; a child that is already
	 * indexed makes insertAt throw.
	 */
	public void insertAll(Parent parent, ParentDbEntity parentDbEntity) {
		int childCount = countChildren(parent);
		for (int i = 0; i < childCount; i++) {
			insertAt(getChildAt(parent, i), parentDbEntity, i);
		}
	}

	public final void reconcile(Parent parent, ParentDbEntity parentDbEntity) {
		// dbIndex starts with every stored child of this parent, and the loop removes each one it
		// handles, so the rows left over have no model in the parent.
		HashMap<Key, DbEntity> dbIndex = indexChildren(parentDbEntity);
		int childCount = countChildren(parent);

		beginTransaction();
		try {
			for (int i = 0; i < childCount; i++) {
				Real model = getChildAt(parent, i);
				DbEntity dbEntity = index.getEntity(model);
				// An unindexed child is inserted at i in a nested transaction.
				if (dbEntity == null) {
					insertAt(model, parentDbEntity, i);
					continue;
				}

				Key self = keyOf(dbEntity);
				boolean dbDirty = false;
				// A row that is not among this parent's stored children belongs to another parent
				// and is moved here.
				if (!dbIndex.containsKey(self)) {
					setParent(dbEntity, parentDbEntity);
					dbDirty = true;
				}

				// A child that moved from position 2 to 0 gets position 0 and one update, even if
				// its parent is unchanged.
				if (positionOf(dbEntity) != i) {
					setPosition(dbEntity, i);
					dbDirty = true;
				}

				if (dbDirty) {
					dao.update(dbEntity);
				}

				dbIndex.remove(self);
			}

			setTransactionSuccessful();
		} finally {
			endTransaction();
		}

		// Leftover rows are deleted after the transaction ends, each in its own delete
		// transaction.
		for (DbEntity dbEntity : dbIndex.values()) {
			Real foundInCache = index.getByEntity(dbEntity);
			delete(foundInCache);
		}
	}

	/**
	 * countChildren is read once before the loop; delete returns false for a child that is not
	 * indexed.
	 */
	public void removeAll(Parent parent) {
		for (int i = 0, count = countChildren(parent); i < count; i++) {
			delete(getChildAt(parent, i));
		}
	}

	/**
	 * Queries the rows for the parent's key in ascending order and maps each one back to its
	 * cached model.
	 */
	public List<Real> getChildren(ParentDbEntity parent) {
		de.greenrobot.dao.query.QueryBuilder<DbEntity> query = dao.queryBuilder();
		query.where(parentProperty.eq(parentKeyOf(parent)));
		query.orderAsc(orderProperty);

		List<DbEntity> dbEntities = query.list();

		ArrayList<Real> ret = new ArrayList<>(dbEntities.size());
		for (DbEntity dbEntity : dbEntities) {
			Real foundInCache = index.getByEntity(dbEntity);
			if (foundInCache == null) {
				// Every child in the database must be indexed at this point.
				throw new AssertionError();
			}

			ret.add(foundInCache);
		}

		return ret;
	}
}
