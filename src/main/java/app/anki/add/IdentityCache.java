/*
 * A two-level memo keyed by object identity rather than equals: an owner object selects an inner
 * map, and an id within it selects the cached value. buildResult creates one per call and passes
 * it to every field extraction, so values computed for one field can be reused by later fields of
 * the same batch.
 */
package app.anki.add;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dict.loader.DictionarySession;

import java.util.IdentityHashMap;

public class IdentityCache
{
	public final DictionarySession collection;
	private final IdentityHashMap<Object, IdentityHashMap<Object, Object>> cache;

	public IdentityCache(@NonNull Context context, @NonNull DictionarySession collection)
	{
		this.collection = collection;
		cache = new IdentityHashMap<>();
	}

	@Nullable
	public Object get(@NonNull Object id, @NonNull Object owner)
	{
		// put never stores null, so a null result means nothing is cached for that owner and id.
		IdentityHashMap<Object, Object> m = cache.get(owner);
		if (m == null)
			return null;
		return m.get(id);
	}

	public void put(@NonNull Object id, @NonNull Object owner, @NonNull Object obj)
	{
		// The inner map is created on the first put for an owner.
		IdentityHashMap<Object, Object> m = cache.get(owner);
		if (m == null) {
			m = new IdentityHashMap<>();
			cache.put(owner, m);
		}
		m.put(id, obj);
	}
}
