/*
 * Entry point for reading saved word lists: loadLists hands two readers to
 * FallbackLoader.loadFirst, and collectParents derives the documents that custom-word entries
 * depend on.
 */
package app.cache.lists;

import android.content.Context;

import app.data.ref.BaseRef;
import app.data.ref.Document;
import app.data.ref.NodeBinding;
import app.dict.loader.NativeDictionary;
import app.store.file.DeserializationException;
import app.store.file.FallbackLoader;
import app.wordlist.WordFolder;
import app.wordlist.WordList;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class ListLoaders {
	/**
	 * Tries the legacy layout first, then the current one. Returns null when there is no lists file.
	 */
	public static ListData loadLists(Context owner, NativeDictionary store) throws DeserializationException {
		// Order matters: loadFirst stops at the first reader that recognises the file, so the
		// legacy reader gets the first look.
		return FallbackLoader.loadFirst(owner, new FallbackLoader[] {
			new LegacyListCacheReader(owner, store),
			new ListCacheReader(owner, store),
		});
	}

	/**
	 * The documents behind the custom-word entries of every list, each once, in first-use order.
	 */
	static ArrayList<Document> collectParents(ArrayList<WordFolder> lists) {
		// A LinkedHashSet drops a document met again while keeping the order of first insertion;
		// no folders or empty lists give an empty result.
		LinkedHashSet<Document> parents = new LinkedHashSet<Document>();
		for (WordFolder folder : lists)
			for (WordList list : folder)
				for (int i = 0; i < list.getCount(); ++i) {
					BaseRef ref = list.getEntry(i).getItem();
					// Only NodeBinding items contribute; every other kind of reference is skipped.
					if (ref instanceof NodeBinding)
						parents.add((Document) ref.getNode().getParent());
				}
		return new ArrayList<Document>(parents);
	}
}
