package com.melnofen.akebifree.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.ui.ViewHelper.ViewAction;

/**
 * ScrollView that forwards scroll computation and layout passes to optional callbacks, at most one
 * of each; setting a new one replaces the old.
 */
public class ListenableScrollView extends ScrollView {

	public ListenableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public ListenableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListenableScrollView(Context context) {
		super(context);
	}

	
	/**
	 * Callback to invoke whenever the scroll is computed
	 */
	private ViewCallback scrollListener;
	
	/**
	 * Callback to invoke on each layout pass (legacy)
	 */
	private ViewAction layoutChangeListener;
	
	@Override
	public void computeScroll() {
		// Super runs first so the scroll listener sees the position this pass has just computed.
		// The listener runs on every computeScroll call, even when the position did not change.
		super.computeScroll();
		
		// Invoke the scroll listener
		if(scrollListener != null) scrollListener.accept(this);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are already positioned when the layout listener runs.
		super.onLayout(changed, l, t, r, b);
		
		// Invoke the layout listener
		if(layoutChangeListener != null) layoutChangeListener.apply(this);
	}
	
	/**
	 * Sets a callback to invoke on each layout pass
	 * @param listener The listener to set
	 */
	public void setOnLegacyLayoutChangeListener(ViewAction listener) {
		layoutChangeListener = listener;
	}
	
	/**
	 * Sets a callback to invoke whenever the scroll is computed
	 * @param listener The listener to set
	 */
	public void setOnScrollListener(ViewCallback listener) {
		scrollListener = listener;
	}
}
