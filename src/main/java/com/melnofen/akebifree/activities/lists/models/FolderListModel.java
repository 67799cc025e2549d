/*
 * Presents a WordListManager as a list of FolderModel items, one per folder, each sharing this
 * model's SelectionState. The change notifier is registered on the selection at construction and
 * unregistered in close.
 */
package com.melnofen.akebifree.activities.lists.models;

import app.ui.state.SelectionState;
import app.ui.state.WrappedState;
import app.wordlist.WordListManager;

public class FolderListModel extends WrappedState<WordListManager, FolderModel> {

	private final SelectionState selection;

	public FolderListModel(WordListManager state, SelectionState selection) {
		super(state);
		this.selection = selection;
		this.selection.register(changeNotifier);
	}

	@Override
	public boolean areItemsEqual(int i, FolderModel state) {
		// An existing item matches position i only when it wraps the very same folder object and
		// the same selection; identity is compared, not equals.
		return state.getModel() == getModel().getFolder(i) && state.getSelection() == selection;
	}

	@Override
	public void close() {
		super.close();
		selection.unregister(changeNotifier);
	}

	@Override
	public FolderModel get(int i) {
		return new FolderModel(getModel().getFolder(i), selection);
	}

	@Override
	public int size() {
		return getModel().getFolderCount();
	}
}
