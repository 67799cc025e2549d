/*
 * Wraps the array of kanji sets produced by the set cache readers.
 */
package app.cache.sets;

import app.kanji.set.KanjiSet;

public class SetCacheResult {
	public final KanjiSet[] sets;

	public SetCacheResult(KanjiSet[] sets) {
		this.sets = sets;
	}
}
