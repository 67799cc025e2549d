/*
 * Wraps a WordFolder as a list of ListModel items, one per WordList, all sharing one
 * SelectionState that this model listens to from construction until close.
 */
package com.melnofen.akebifree.activities.lists.models;

import app.wordlist.WordFolder;
import app.ui.state.SelectionState;
import app.ui.state.WrappedState;

@SuppressWarnings("WeakerAccess")
public class FolderModel extends WrappedState<WordFolder, ListModel> {

	private final SelectionState selection;

	public FolderModel(WordFolder state, SelectionState selection) {
		super(state);
		this.selection = selection;
		this.selection.register(changeNotifier);
	}

	@Override
	public boolean areItemsEqual(int i, ListModel state) {
		// Matches by object identity for both the WordList at i and the selection.
		return state.getModel() == getModel().get(i) && state.getSelection() == selection;
	}

	@Override
	public void close() {
		super.close();
		selection.unregister(changeNotifier);
	}

	@Override
	public ListModel get(int i) {
		// Builds a new ListModel on every call; each one registers on the selection and so needs
		// its own close.
		return new ListModel(getModel().get(i), selection);
	}

	public SelectionState getSelection() {
		return selection;
	}

	@Override
	public int size() {
		return getModel().size();
	}

}
