/*
 * Shows the folders of a FolderListModel as cards, builds one FolderHolder per folder, and gives
 * the base CardsViewHolder the string ids for its empty-state and helper texts.
 */
package com.melnofen.akebifree.activities.lists.adapters;

import android.view.ViewGroup;

import app.ui.view.CardsViewHolder;
import app.ui.view2.UiThreadRunner;
import app.ui.view2.ViewController;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.lists.models.FolderListModel;
import com.melnofen.akebifree.activities.lists.models.FolderModel;

public class FolderAdapter extends CardsViewHolder<FolderModel, FolderListModel> {

	public FolderAdapter(FolderListModel model, ViewGroup parent, int attachIndex, UiThreadRunner uiRunner) {
		super(model, parent, attachIndex, uiRunner);
	}

	@Override
	protected ViewController<FolderModel> createChildAdapter(FolderModel state, ViewGroup container, int index, UiThreadRunner context) {
		return new FolderHolder(state, container, index, context);
	}

	@Override
	protected int getNoneTextId() {
		return R.string.lists_no_folders;
	}

	@Override
	protected int getHelperTextId() {
		return R.string.lists_long_press_helper;
	}

	@Override
	protected boolean isEmptyList() {
		// Emptiness uses the same folder count that FolderListModel.size returns for its child
		// cards, so the empty text lines up with having no folder cards.
		return getState().getModel().getFolderCount() == 0;
	}

}
