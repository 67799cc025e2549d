/*
 * Shows one word folder as a header card that holds a nested list of list rows, an add button, and
 * a selection toggled by click and long click. createView inflates the card and builds a
 * ListViewController over this holder's FolderModel, which makes a ListRowHolder for each list in
 * the folder. onStart, onStop and close pass the lifecycle on to that nested controller.
 * onStateChanged refreshes the title, the empty label and the checked state from the folder and
 * the shared SelectionState.
 */
package com.melnofen.akebifree.activities.lists.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.observable.ObservableSet;
import app.ui.state.SelectionState;
import app.ui.view2.ListViewController;
import app.ui.view2.UiThreadRunner;
import app.ui.view2.ViewController;
import app.util.compat.ViewOutline;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.lists.models.FolderModel;
import com.melnofen.akebifree.activities.lists.models.ListModel;
import com.melnofen.akebifree.views.MaterialHeaderCard;

@SuppressWarnings("WeakerAccess")
public class FolderHolder extends ViewController<FolderModel> implements View.OnClickListener {

	private TextView emptyLabel;

	private MaterialHeaderCard card;
	private ListViewController<ListModel, FolderModel> listAdapter;
	private ImageView addButton;

	public FolderHolder(FolderModel model, ViewGroup parent, int attachIndex, UiThreadRunner context) {
		super(model, parent, attachIndex, context);
	}

	@Override
	protected View createView(ViewGroup parent) {
		// Inflated with attachToRoot set to false, so the card comes back unattached and the
		// caller places it.
		card = (MaterialHeaderCard) LayoutInflater.from(parent.getContext()).inflate(R.layout.lists_folder, parent, false);
		ViewOutline.setClipToOutline(card, true);
		card.setButtonsFromResource(R.layout.lists_folder_buttons);
		card.setContentFromResource(R.layout.lists_folder_content);

		emptyLabel = (TextView) card.findViewById(R.id.lists_folder_no_lists);
		LinearLayout listsHolder = (LinearLayout) card.findViewById(R.id.lists_folder_lists);
		addButton = (ImageView) card.findViewById(R.id.lists_folder_header_add);
		addButton.setOnClickListener(this);
		// The nested controller reuses this holder's FolderModel, whose get(i) wraps each WordList
		// in a ListModel that carries the same SelectionState.
		listAdapter = new ListViewController<ListModel, FolderModel>(getState(), listsHolder, 0, getUiRunner()) {
			@Override
			protected ViewController<ListModel> createChild(ListModel newState, ViewGroup container, int index, UiThreadRunner context) {
				return new ListRowHolder(newState, container, index, context);
			}
		};

		// One listener object handles both click and long click on the card body; the add button
		// goes to this holder's own onClick instead.
		FolderClickListener clickListener = new FolderClickListener();

		card.setOnLongClickListener(clickListener);
		card.setOnClickListener(clickListener);


		return card;
	}

	@Override
	protected void onStateChanged(boolean init, Object oldState, Object newState) {
		WordFolder folder = getState().getModel();
		card.setTitle(folder.getName());
		// The label shows only while the folder holds no lists.
		emptyLabel.setVisibility(folder.size() == 0 ? View.VISIBLE : View.GONE);
		// The card is checked when the folder object itself is in the selected set, for example
		// after a long press added it.
		boolean checked = getState().getSelection().getSelected().contains(getState().getModel());
		card.setChecked(checked);

	}

	@Override
	public void close() {
		// Clears every listener set in createView, so the views no longer call into this closed
		// holder.
		super.close();
		listAdapter.close();
		addButton.setOnClickListener(null);
		card.setOnLongClickListener(null);
		card.setOnClickListener(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		listAdapter.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		listAdapter.stop();
	}

	@Override
	public void onClick(View view) {
		// Only the add button is routed here; clicks on the card go to FolderClickListener.
		if (view == addButton) {
			// After appending a new list, the folder is dropped from the selection, so a selected
			// folder is no longer marked as selected once it holds a list that was never selected.
			getState().getModel().add(new WordList(getString(R.string.lists_new_list)));
			getState().getSelection().getSelected().remove(getState().getModel());
		}
	}

	private class FolderClickListener implements View.OnClickListener, View.OnLongClickListener {

		/**
		 * toggle reports the folder's new state, and the folder's lists follow it: addAll and
		 * removeAll iterate the folder as a collection of its lists, so all of them are added or
		 * all removed.
		 */
		private void toggleSelection() {
			SelectionState state = getState().getSelection();
			boolean selected = state.toggle(getState().getModel());
			ObservableSet<Object> stateSelected = state.getSelected();
			if (selected) {
				stateSelected.addAll(getState().getModel());
			} else {
				stateSelected.removeAll(getState().getModel());
			}
		}

		@Override
		public void onClick(View view) {
			// A plain click changes the selection only when something is already selected; with
			// nothing selected it does nothing, so selection has to start with a long press.
			if (getState().getSelection().hasSelection()) {
				toggleSelection();
			}
		}

		@Override
		public boolean onLongClick(View view) {
			toggleSelection();
			// Returning true consumes the long press, so no click follows it.
			return true;
		}

	}

}
