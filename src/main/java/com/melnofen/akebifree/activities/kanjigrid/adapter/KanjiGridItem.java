/*
 * Wraps a kanji set in a value state and hooks its inherited changeNotifier to a shared
 * SelectionState on construction, removing it again in close, so close must be called to detach
 * the item.
 */
package com.melnofen.akebifree.activities.kanjigrid.adapter;

import app.ui.state.SelectionState;
import app.ui.state.ValueState;
import app.kanji.set.KanjiSet;

public class KanjiGridItem extends ValueState<KanjiSet>
{
	private final SelectionState selection;
	
	public KanjiGridItem(KanjiSet set, SelectionState selection)
	{
		super(set);
		this.selection = selection;
		
		this.selection.register(this.changeNotifier);
	}
	
	@Override
	public void close() 
	{
		super.close();
		
		this.selection.unregister(this.changeNotifier);
	}

	public SelectionState getSelection() 
	{
		return this.selection;
	}

}
