/*
 * Presents the catalog's kanji sets as grid items, each paired with one shared selection. Items
 * are built fresh on every get, so areItemsEqual compares the wrapped set and selection, not the
 * items. The change notifier is registered on the selection in the constructor and removed in
 * close.
 */
package com.melnofen.akebifree.activities.kanjigrid.adapter;

import app.ui.state.SelectionState;
import app.ui.state.WrappedState;
import app.kanji.set.KanjiSetCatalog;

/**
 * Adapter over the catalog's sets that also listens to a shared selection, so it must be released
 * with run() once.
 */
public class KanjiGridModel extends WrappedState<KanjiSetCatalog, KanjiGridItem>
{
	private final SelectionState selection;
	
	public KanjiGridModel(KanjiSetCatalog m,
			SelectionState selection)
	{
		super(m);
		this.selection = selection;
		
		// This notifier stays registered on the selection until run() unregisters it.
		this.selection.register(this.changeNotifier);
	}
	
	@Override
	public boolean areItemsEqual(int idx, KanjiGridItem item)
	{
		// Compares references, so an item matches only the identical set object and the identical
		// selection instance.
		return item.getModel() == getModel().getSet(idx) &&
			   item.getSelection() == this.selection;
	}

	@Override
	public int size() 
	{	
		return getModel().getSetCount();
	}

	@Override
	public KanjiGridItem get(int idx) 
	{
		// Creates a new item on each call, so two calls for the same index give distinct items
		// that areItemsEqual still matches.
		return new KanjiGridItem(getModel().getSet(idx), this.selection);
	}

	@Override
	public void close() 
	{	
		super.close();
		
		this.selection.unregister(this.changeNotifier);
	}
	
}
