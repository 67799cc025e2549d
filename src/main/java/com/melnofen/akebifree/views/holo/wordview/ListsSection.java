/*
 * Lets the user add the current word to a word list or remove it, and, once it is in the list,
 * swap it for a customised binding. The target list is activeList when setActiveList has set one,
 * and otherwise the list selected in the WordListManager from ServiceProvider. refresh shows
 * either a no-list message or the add button, whose label depends on membership and on whether an
 * explicit list was set; the add click toggles membership and refreshes. The customise click asks
 * for confirmation, then replaces the word in the list with a NodeBinding and points the word view
 * at it.
 */
package com.melnofen.akebifree.views.holo.wordview;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.wordlist.WordList;
import app.wordlist.WordListManager;
import app.ui.model.Selection;
import app.data.ref.ItemRef;
import app.data.ref.NodeBinding;
import app.handwriting.ServiceProvider;
import app.dialog.ConfirmDialogs;

import com.melnofen.akebifree.R;

class ListsSection extends Section {
	private LinearLayout listsLayout =
			(LinearLayout) findView(R.id.wordview_lists);
	private Button addButton =
			(Button) findView(R.id.wordview_add_to_active_list);
	private LinearLayout extraControls, customiseControls;
	private TextView noActiveListView;
	private Button customiseButton;
	/**
	 * Explicit list from setActiveList; when it is null, resolveActiveList falls back to the
	 * manager's selected list.
	 */
	private WordList activeList;

	private View.OnClickListener customiseClickListener =
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialogs.confirm(wordView.getContext(),
						R.string.wordview_customize_text,
						R.string.wordview_customize_title,
						new ConfirmDialogs.ConfirmCallback() {
							@Override
							public void onResult(boolean accepted) {
								if(!accepted) {
									return;
								}

								WordList list = resolveActiveList();
								Selection curWord = getWord();
								// Only an ItemRef word in a resolvable list is customised;
								// otherwise the confirmation changes nothing.
								if (list == null || !(curWord instanceof ItemRef))
									return;

								ItemRef entryRef = (ItemRef) curWord;
								NodeBinding customisedReference =
										NodeBinding.forSelection(entryRef);
								// The original reference is removed before the binding is added,
								// and the word view is then switched to the binding.
								list.removeWord(entryRef);
								list.addItem((Selection) customisedReference);
								wordView.setReference(customisedReference);
							}
						})
						.show();
			}
		};

	private View.OnClickListener addClickListener =
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WordList list = resolveActiveList();
				if(list == null) return;

				// Toggles membership: an index of -1 means the word is absent and is added, and
				// any other index removes that entry.
				int existingEntry = list.indexOfItem(getWord());
				if(existingEntry != -1)
					list.removeEntry(existingEntry);
				else list.addItem(getWord());

				// refresh updates the button label to the new membership.
				refresh();
			}
		};

	/**
	 * Returns activeList when it is set; otherwise it returns the manager's selected list, or null
	 * when ServiceProvider gives no manager.
	 */
	private WordList resolveActiveList() {
		WordListManager listManager = ServiceProvider.getConfig(getContext());
		if(listManager != null && activeList == null) {
			return listManager.getSelectedList();
		} else return activeList;
	}

	public void setActiveList(WordList list) { this.activeList = list; }

	ListsSection(WordView wordView) {
		super(wordView);
		addButton.setOnClickListener(addClickListener);

		extraControls = (LinearLayout) findView(R.id.wordview_list_extra_controls);
		customiseControls = (LinearLayout) findView(R.id.wordview_list_customise_controls);
		noActiveListView = (TextView) findView(R.id.wordview_no_active_list);

		customiseButton = (Button) findView(R.id.wordview_customise);

		customiseButton.setOnClickListener(customiseClickListener);
	}

	@Override
	public View getView() { return listsLayout; }

	public WordList getActiveList() { return activeList; }

	@Override
	public void refresh() {
		// This local shadows the field; the labels below check the field this.activeList to tell
		// an explicit list from the manager's selection.
		WordList activeList = resolveActiveList();

		{
			// Both are hidden first, then shown as the membership check decides.
			addButton.setVisibility(View.GONE);
			extraControls.setVisibility(View.GONE);

			if (activeList != null) {
				noActiveListView.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);

				boolean isInActiveList = activeList.indexOfItem(getWord()) != -1;
				if(!isInActiveList) {
					extraControls.setVisibility(View.GONE);
					addButton.setText(getString(this.activeList == null
							? R.string.wordview_not_in_active_list
							: R.string.wordview_not_in_list));
				} else {
					extraControls.setVisibility(View.VISIBLE);
					// Customise controls appear only when the word is in the list and
					// isPlaceholder is true.
					customiseControls.setVisibility(getWord().isPlaceholder()
							? View.VISIBLE : View.GONE);
					addButton.setText(getString(this.activeList == null
							? R.string.wordview_in_active_list
							: R.string.wordview_in_list));
				}
			} else {
				// With no list, only the message shows; the add button and extra controls stay
				// hidden.
				noActiveListView.setVisibility(View.VISIBLE);
			}
		}
	}
}
