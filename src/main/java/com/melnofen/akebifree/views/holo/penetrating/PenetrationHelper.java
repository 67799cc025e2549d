/*
 * Shares one static field between penetrating views and the drag layer. dispatchTouch sets it from
 * touch events, and onDraggingChanged reads it to make that view penetrate.
 */
package com.melnofen.akebifree.views.holo.penetrating;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.melnofen.akebifree.views.drag.DragDropLayerView;

/**
 * Lets a drag started while a penetrating view owns the gesture reach the drag layer. The view
 * that is being touched is remembered from its down event until its up or cancel event.
 */
public class PenetrationHelper {
	/**
	 * Holds one view for the whole process; a down on another view replaces it.
	 */
	private static Penetrable touched = null;

	/**
	 * A scrolling view asks its ancestors not to intercept; this lifts that request again, so the
	 * drag layer above can take the gesture.
	 */
	public static void penetrate(View view) {
		final ViewParent parent = view.getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(false);
	}

	/**
	 * Only tracks which view is touched; the result is always false and callers ignore it.
	 */
	public static boolean dispatchTouch(Penetrable view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touched = view;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// An up or cancel from a different view leaves the recorded one in place.
			if (touched == view)
				touched = null;
			break;
		}
		return false;
	}

	/**
	 * Called by the layer when a drag starts or ends; the view still holding the gesture gives
	 * it up.
	 */
	public static void onDraggingChanged(DragDropLayerView layer) {
		// The layer argument is not used, and when no view is touched nothing happens.
		if (touched != null)
			touched.penetrate();
	}
}
