/*
 * An editable, removable adapter whose item content is a TextView showing getSpannable(position).
 * A recycled child is cast to TextView, so this adapter's rows must always hold one.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.observable.ObservableArrayList;
import app.ui.view.TextLocale;

public abstract class SpannableEditableAdapter<T> extends EditableRemovableAdapter<T> {
	public abstract Spannable getSpannable (int position);

	public SpannableEditableAdapter (Context context, ObservableArrayList<T> source) {
		super(context, source);
	}

	@Override
	public View createItemView (int position, View recyclableChild, ViewGroup parent) {
		final TextView textView;

		if (recyclableChild == null) {
			textView = new TextView(getContext());
		}
		else {
			textView = (TextView) recyclableChild;
		}

		// SPANNABLE keeps the spans, and the locale is set again on each bind.
		textView.setText(getSpannable(position), TextView.BufferType.SPANNABLE);
		TextLocale.setViewLocale(textView);
		return textView;
	}
}
