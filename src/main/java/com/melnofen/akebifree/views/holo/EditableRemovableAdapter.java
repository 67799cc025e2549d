/*
 * A list adapter that wraps each item in a shared row layout with remove and edit buttons.
 * Subclasses supply the row content through createItemView and handle edits through onEdit.
 * getView reuses the previous content view from a recycled row, asks the subclass to fill it, then
 * rebinds both buttons to the current position. The remove button deletes from the source list
 * directly.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnofen.akebifree.R;

import app.observable.ObservableArrayAdapter;
import app.observable.ObservableArrayList;

public abstract class EditableRemovableAdapter<T> extends ObservableArrayAdapter<T> {
	/**
	 * Fixed at construction; these flags only choose whether each button is visible.
	 */
	public final boolean editable, removable;

	/**
	 * Both buttons are shown.
	 */
	public EditableRemovableAdapter (Context context, ObservableArrayList<T> source) {
		super(context, R.layout.editable_removable_item, source);

		editable  = true;
		removable = true;
	}

	public EditableRemovableAdapter (Context context, ObservableArrayList<T> source, boolean editable, boolean removable) {
		super(context, R.layout.editable_removable_item, source);

		this.editable = editable;
		this.removable = removable;
	}

	@Override
	public View getView (final int position, View recyclableView, ViewGroup parent) {
		if (recyclableView == null) {
			recyclableView = LayoutInflater.from(getContext()).inflate(R.layout.editable_removable_item, null);
		}

		final LinearLayout editableRemovableItemLayout = (LinearLayout) recyclableView.findViewById(R.id.eri_layout);
		View editableRemovableItemContent = null;

		// Only a single child is handed back for reuse; otherwise null is passed so the subclass
		// creates a fresh view.
		if (editableRemovableItemLayout.getChildCount() == 1) {
			/* provide the existing content view */
			editableRemovableItemContent = editableRemovableItemLayout.getChildAt(0);
		}

		// Detaching first lets a reused child be added again. A child that the subclass attached
		// to this layout itself is accepted, while one attached to any other parent throws.
		editableRemovableItemLayout.removeAllViews();

		/* create the editable removable item layout's content */
		editableRemovableItemContent = createItemView(position, editableRemovableItemContent, editableRemovableItemLayout);

		if (editableRemovableItemContent.getParent() == null) {
			editableRemovableItemLayout.addView(editableRemovableItemContent);
		}
		else if (editableRemovableItemContent.getParent() != editableRemovableItemLayout) {
			throw new RuntimeException();
		}

		/* set up the editable removable item layout's buttons */
		final ImageView removeButton = (ImageView) recyclableView.findViewById(R.id.eri_remove_button);

		// Listeners are recreated on each bind, so a recycled row acts on its new position, not an
		// old one.
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				source.remove(position);
			}
		});

		removeButton.setVisibility(removable ? View.VISIBLE : View.GONE);

		final ImageView editButton = (ImageView) recyclableView.findViewById(R.id.eri_edit_button);

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEdit(position);
			}
		});

		editButton.setVisibility(editable ? View.VISIBLE : View.GONE);

		return recyclableView;
	}

	public abstract void onEdit (int position);

	/**
	 * recyclableChild is null or the previous content view of this row; the returned view must not
	 * belong to another parent.
	 */
	public abstract View createItemView (int position, View recyclableChild, ViewGroup parent);
}
