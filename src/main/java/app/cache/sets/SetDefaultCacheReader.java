/*
 * Reads the same binary set format as its parent, but returns LEGACY_HEADER from getFile.
 */
package app.cache.sets;

import android.content.Context;

class SetDefaultCacheReader extends SetBinaryCacheReader {
	public SetDefaultCacheReader(Context owner) {
		super(owner);
	}

	@Override
	protected byte[] getFile() {
		return LEGACY_HEADER;
	}
}
