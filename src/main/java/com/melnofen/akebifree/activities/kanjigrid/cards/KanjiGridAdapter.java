/*
 * Lays out one card per KanjiGridItem of a KanjiGridModel by creating a SetViewHolder for each
 * child. It also supplies the string resources for the text shown when the model has no sets and
 * for the long-press hint.
 */
package com.melnofen.akebifree.activities.kanjigrid.cards;

import android.view.ViewGroup;

import app.ui.view.CardsViewHolder;
import app.ui.view2.UiThreadRunner;
import app.ui.view2.ViewController;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.kanjigrid.adapter.KanjiGridItem;
import com.melnofen.akebifree.activities.kanjigrid.adapter.KanjiGridModel;

public class KanjiGridAdapter
	extends CardsViewHolder<
		KanjiGridItem,
		KanjiGridModel> {

	public KanjiGridAdapter(
			KanjiGridModel model,
			ViewGroup parent,
			int viewId,
			UiThreadRunner runner) {

		super(model, parent, viewId, runner);
	}

	@Override
	protected ViewController<KanjiGridItem> createChildAdapter(
			KanjiGridItem model,
			ViewGroup parent,
			int viewId,
			UiThreadRunner runner) {
	
		return new SetViewHolder(model, parent, viewId, runner);
	}

	@Override
	protected int getNoneTextId() {
		return R.string.sets_no_sets;
	}

	@Override
	protected int getHelperTextId() {
		return R.string.sets_long_press_helper;
	}

	@Override
	protected boolean isEmptyList() {
		// The empty state depends only on the model's item count.
		return getState().getModel().size() == 0;
	}	
}
