/*
 * Gives ListenableScrollView the same penetrate and touch-forwarding hooks through
 * PenetrationHelper that PenetratingListView has. It offers only the single Context constructor.
 */
package com.melnofen.akebifree.views.holo.penetrating;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.melnofen.akebifree.views.ListenableScrollView;

public class PenetratingScrollView extends ListenableScrollView implements Penetrable {
	public PenetratingScrollView(Context context) {
		super(context);
	}

	@Override
	public void penetrate() {
		PenetrationHelper.penetrate((View) this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		PenetrationHelper.dispatchTouch(this, event);
		return super.onInterceptTouchEvent(event);
	}
}
