/*
 * Subclasses give recognizes and load; loadFirst walks an array of them and returns the load
 * result of the first recognised file.
 */
package app.store.file;

import android.content.Context;

import java.io.File;

/**
 * Reads one app-private file. Several loaders of the same data are tried in order, and the first
 * whose file it recognises is the one that reads it.
 */
public abstract class FallbackLoader<T> {
	protected final Context owner;
	protected final String fileName;

	protected FallbackLoader(Context owner, String fileName) {
		this.owner = owner;
		this.fileName = fileName;
	}

	protected File getPath() {
		// getFileStreamPath resolves the name inside the app's private files directory.
		return owner.getFileStreamPath(fileName);
	}

	/**
	 * True when this loader's file exists and is in a layout this loader reads.
	 */
	protected boolean recognizes() throws Exception {
		return getPath().exists();
	}

	protected abstract T load() throws Exception;

	/**
	 * Returns null when no loader recognises its file. A failure of the loader that does is not
	 * passed on to the next one: it ends the load.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T loadFirst(Context owner, FallbackLoader[] loaders) throws DeserializationException {
		for (FallbackLoader loader : loaders) {
			try {
				// An exception from recognizes is wrapped just like one from load, so later
				// loaders are not tried either.
				if (loader.recognizes())
					return (T) loader.load();
			} catch (Exception e) {
				throw new DeserializationException(e);
			}
		}
		// Also null for an empty array.
		return null;
	}
}
