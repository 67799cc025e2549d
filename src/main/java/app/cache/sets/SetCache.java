/*
 * Loads kanji sets by handing three loaders to FallbackLoader.loadFirst, in this order: the
 * default-file binary reader, the binary reader, then the text reader. A DeserializationException
 * from it propagates to the caller.
 */
package app.cache.sets;

import android.content.Context;

import app.store.file.DeserializationException;
import app.store.file.FallbackLoader;

public class SetCache {
	public static SetCacheResult load(Context owner) throws DeserializationException {
		return FallbackLoader.loadFirst(owner, new FallbackLoader[] {
			new SetDefaultCacheReader(owner),
			new SetBinaryCacheReader(owner),
			new SetTextCacheReader(owner),
		});
	}
}
