/*
 * Plain result holder with no logic: the list readers tried by ListLoaders.loadLists return it,
 * and callers read its three fields directly.
 */
package app.cache.lists;

import app.data.ref.Document;
import app.wordlist.WordFolder;
import app.wordlist.WordList;

import java.util.ArrayList;

/**
 * Word lists read from the old "lists" file: the custom-word documents they point at, the folders,
 * and the list that was selected (null for none).
 */
public class ListData {
	public final ArrayList<Document> parts;
	public final ArrayList<WordFolder> lists;
	public final WordList activeList;

	/**
	 * Keeps the given lists themselves, not copies, so changes made through either reference are
	 * seen by both.
	 */
	public ListData(ArrayList<Document> parts, ArrayList<WordFolder> lists, WordList activeList) {
		this.parts = parts;
		this.lists = lists;
		this.activeList = activeList;
	}
}
