/*
 * Shows one word list as a row with an icon, a title giving its name and count, and a checkable
 * background, and turns taps into selection changes or navigation. onStateChanged redraws the row
 * from the ListModel and the shared SelectionState, skipping icon and title writes that would not
 * change anything. While a selection exists, clicks and long clicks toggle the list. Otherwise a
 * click opens ListActivity, passing the folder and list positions as extras.
 */
package com.melnofen.akebifree.activities.lists.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.ui.state.SelectionState;
import app.util.compat.ViewOutline;
import app.ui.view2.UiThreadRunner;
import app.ui.view2.ViewController;
import app.wordlist.WordListManager;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.ListActivity;
import com.melnofen.akebifree.activities.lists.models.ListModel;
import com.melnofen.akebifree.views.CheckableBackground;
import com.melnofen.akebifree.views.CheckableLinearLayout;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class ListRowHolder extends ViewController<ListModel> {
	private ImageView icon;

	private TextView title;

	private RowClickListener clickListener;

	// These hold the last text and resource pushed to the views; setTitle and setIcon compare
	// against them to skip redundant updates. iconResId starts at 0, which no generated resource
	// id equals, so the first setIcon always applies.
	private String titleText;

	private int iconResId;

	public ListRowHolder(ListModel state, ViewGroup parent, int attachIndex, UiThreadRunner context) {
		super(state, parent, attachIndex, context);
	}

	private void setTitle(String title) {
		// The title must not be null; a title equal to the last one leaves the TextView untouched.
		if (!title.equals(titleText)) {
			titleText = title;
			this.title.setText(titleText);
		}
	}

	private void setIcon(int resId) {
		if (resId != iconResId) {
			iconResId = resId;
			icon.setImageResource(iconResId);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected View createView(ViewGroup parent) {
		View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.lists_list_row, parent, false);
		// The background is built from two drawables, a pink fill and a transparent one, for the
		// row's two checkable looks.
		root.setBackgroundDrawable(new CheckableBackground(
				getContext(), new ColorDrawable(getContext().getResources().getColor(R.color.mtrl_pink_A200)), new ColorDrawable(Color.TRANSPARENT)));

		ViewOutline.setClipToOutline(root, true);

		icon = (ImageView) root.findViewById(R.id.lists_list_row_icon);
		title = (TextView) root.findViewById(R.id.lists_list_row_title);

		clickListener = new RowClickListener();

		root.setOnClickListener(clickListener);
		root.setOnLongClickListener(clickListener);
		return root;
	}

	@Override
	protected void onStateChanged(boolean init, Object oldState, Object newState) {
		WordList list = getState().getModel();
		if (list == null) {
			throw new AssertionError();
		}
		// Lists marked as in the top-level list get the active_file icon; all others get the plain
		// file icon.
		setIcon(list.isInTopLevelList() ? R.drawable.active_file : R.drawable.file);
		// The singular string is used only when the count is exactly 1, and the plural for
		// everything else, including 0. Both strings receive the name and then the count, so a
		// list with 3 words gets the plural text with 3.
		setTitle(String.format(getString(list.getCount() == 1
				? R.string.lists_list_row_title_singular : R.string.lists_list_row_title_plural), list.getName(), list.getCount()));
		// The cast assumes the root of the lists_list_row layout is a CheckableLinearLayout.
		CheckableLinearLayout view = (CheckableLinearLayout) getView();
		view.setChecked(getState().getSelection().getSelected().contains(getState().getModel()));
	}

	@Override
	public void close() {
		// Removes the click listeners set in createView before the base close runs.
		getView().setOnLongClickListener(null);
		getView().setOnClickListener(null);
		super.close();
	}

	protected Activity getActivity() {
		// The activity comes from the shared SelectionState; it is used to start ListActivity and
		// to read the launching intent.
		return getState().getSelection().getActivity();
	}

	@SuppressWarnings("ConstantConditions")
	private class RowClickListener implements View.OnClickListener, View.OnLongClickListener {
		/**
		 * Toggles the list. When that leaves the list unselected, its parent folder is also
		 * removed from the selection, so the folder is not left marked as selected after one of
		 * its lists is deselected.
		 */
		private void removeIfUnselected() {
			SelectionState state = getState().getSelection();
			if (!state.toggle(getState().getModel())) {
				WordFolder folder = getState().getModel().getParent();
				if (folder != null) {
					state.getSelected().remove(folder);
				}
			}
		}

		@Override
		public void onClick(View view) {
			WordList list = getState().getModel();
			// While any selection is active, a tap toggles the list instead of navigating.
			if (getState().getSelection().hasSelection()) {
				removeIfUnselected();
			} else {
				WordFolder folder = list.getParent();
				WordListManager manager = folder.getParent();
				// Positions are looked up on each click from the current folder and manager; a
				// negative index means the list or the folder was not found there.
				int lid = folder.indexOf(list);
				int gid = manager.indexOfFolder(folder);

				if (lid < 0 || gid < 0) {
					throw new AssertionError();
				}

				Intent intent = new Intent(getActivity(), ListActivity.class);
				intent.putExtra("gid", gid);
				intent.putExtra("lid", lid);
				// Carries the tut flag over from the current activity's intent, defaulting to
				// false when it is absent.
				intent.putExtra("tut", getActivity().getIntent().getBooleanExtra("tut", false));

				getActivity().startActivity(intent);
				// Called right after startActivity so the new screen slides in from the right.
				getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		}

		@Override
		public boolean onLongClick(View view) {
			removeIfUnselected();
			return true;
		}
	}

}
