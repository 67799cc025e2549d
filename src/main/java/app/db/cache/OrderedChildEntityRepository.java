/*
 * Creates ordered children by filling a fresh entity with parent, position and then the model
 * fields before inserting it. A change notification copies the model fields again and updates the
 * row.
 */
package app.db.cache;

import app.observable.Observable;

public abstract class OrderedChildEntityRepository
		<Real extends Observable, DbEntity, Key, Parent, ParentDbEntity, ParentKey>
		extends OrderedChildRepository<Real, DbEntity, Key, Parent, ParentDbEntity, ParentKey> {
	public OrderedChildEntityRepository(de.greenrobot.dao.AbstractDao<DbEntity, Key> dao, de.greenrobot.dao.Property parentProperty, de.greenrobot.dao.Property orderProperty) {
		super(dao, parentProperty, orderProperty);
	}

	@Override
	protected DbEntity createChildEntity(de.greenrobot.dao.AbstractDao<DbEntity, Key> dao, Real model, ParentDbEntity parent,
										 long position) {
		DbEntity dbEntity = newEntity();
		setParent(dbEntity, parent);
		setPosition(dbEntity, position);
		copyFields(dbEntity, model);

		// The insert runs inside the transaction that insertAt opened.
		dao.insert(dbEntity);

		return dbEntity;
	}

	@Override
	protected void saveToDb(de.greenrobot.dao.AbstractDao<DbEntity, Key> dao, DbEntity sender, Real model, Object obj) {
		// Only the model fields are copied here; parent and position stay as stored and are
		// changed by reconcile.
		copyFields(sender, model);
		dao.update(sender);
	}

	/**
	 * Copy the fields from the model to the dbEntity. This is called before the entity is inserted or updated.
	 */
	protected abstract void copyFields(DbEntity dbEntity, Real model);

	protected abstract DbEntity newEntity();
}
