/*
 * Holds one WordList together with the shared SelectionState, registering its change notifier on
 * that selection when built and unregistering it in close.
 */
package com.melnofen.akebifree.activities.lists.models;

import app.ui.state.SelectionState;
import app.ui.state.ValueState;
import app.wordlist.WordList;

public class ListModel extends ValueState<WordList> {

	private final SelectionState selection;

	public ListModel(WordList value, SelectionState selection) {
		super(value);
		this.selection = selection;
		this.selection.register(changeNotifier);
	}

	@Override
	public void close() {
		super.close();
		selection.unregister(changeNotifier);
	}

	public SelectionState getSelection() {
		return selection;
	}

}
