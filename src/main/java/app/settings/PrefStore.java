/*
 * Typed access to the default SharedPreferences with a per-key cache. get reads each Pref once and
 * then serves it through coerce, and put updates both the cache and storage. clearCache makes get
 * read storage again.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.prefs.store.Pref;

import java.util.HashMap;

public class PrefStore
{
	private final SharedPreferences prefs;

	// values already read, by pref key
	private final HashMap<String, Object> cache;

	public PrefStore(Context context)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		cache = new HashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Pref<T> def)
	{
		if (cache.containsKey(def.key))
		{
			Object o = cache.get(def.key);
			// A cached null, whether from read or from put, is rejected instead of returned.
			if (o == null)
				throw new NullPointerException();
			return def.coerce(o);
		}

		T loaded = def.read(prefs);
		cache.put(def.key, loaded);
		return loaded;
	}

	public void clearCache()
	{
		cache.clear();
	}

	public <T> void put(Pref<T> pref, T value)
	{
		cache.put(pref.key, value);

		SharedPreferences.Editor editor = prefs.edit();
		pref.write(value, editor);
		// apply writes to disk asynchronously, but the cache already holds the new value.
		editor.apply();
	}
}
