/*
 * A ListView that forwards penetrate to PenetrationHelper.penetrate and shows each intercepted
 * touch event to PenetrationHelper.dispatchTouch before ListView's own interception runs. The
 * helper never changes what onInterceptTouchEvent returns.
 */
package com.melnofen.akebifree.views.holo.penetrating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class PenetratingListView extends ListView implements Penetrable {
	public PenetratingListView(Context context) {
		super(context);
	}

	public PenetratingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PenetratingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void penetrate() {
		PenetrationHelper.penetrate((View) this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Called first so the helper sees every event, including the ones this list goes on to
		// intercept.
		PenetrationHelper.dispatchTouch(this, event);
		return super.onInterceptTouchEvent(event);
	}
}
