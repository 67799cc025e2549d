/*
 * Holds three maps linking keys, models and database entities, and registers the listener on each
 * model while it is stored. put and remove keep the maps and the registration in step, while
 * refresh does nothing here and is left for subclasses.
 */
package app.db.cache;

import app.observable.Observable;
import app.observable.Observer;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;

public class EntityIndex<Real extends Observable, DbEntity, Key> {
	private final HashMap<Key, Real> keyToModel = new HashMap<>();

	/**
	 * Models are matched by identity, so equal but distinct models stay separate; entities are
	 * matched by their own equals and hashCode.
	 */
	private final IdentityHashMap<Real, DbEntity> modelToEntity = new IdentityHashMap<>();
	private final HashMap<DbEntity, Real> entityToModel = new HashMap<>();

	private final Observer listener;

	public EntityIndex(Observer listener) {
		this.listener = listener;
	}

	public Real getByKey(Key key) {
		return keyToModel.get(key);
	}
	public Real getByEntity(DbEntity dbEntity) {
		return entityToModel.get(dbEntity);
	}

	public Iterable<Real> models() {
		return new Iterable<Real>() {
			@Override
			public Iterator<Real> iterator() {
				return modelToEntity.keySet().iterator();
			}
		};
	}

	public DbEntity getEntity(Real model) {
		return modelToEntity.get(model);
	}

	public void put(Real model, DbEntity dbEntity, Key key) {
		keyToModel.put(key, model);

		modelToEntity.put(model, dbEntity);
		entityToModel.put(dbEntity, model);
		model.register(listener);
	}

	public int size() {
		return keyToModel.size();
	}

	public void refresh(Real model, DbEntity dbEntity, Key key) {

	}

	public void remove(Real model, DbEntity dbEntity, Key key) {
		Real removed = keyToModel.get(key);
		// The model stored under the key must be this exact instance, or an AssertionError is
		// thrown before anything is removed.
		if (removed != model) {
			throw new AssertionError();
		}

		keyToModel.remove(key);

		modelToEntity.remove(model);
		entityToModel.remove(dbEntity);
		model.unregister(listener);
	}
}
