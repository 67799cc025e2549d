/*
 * Provides a LinearLayout that can be checked like a checkbox, adding the platform's checked state
 * to its drawable state so that state-list backgrounds and children that read it update when the
 * flag changes.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

//Linear layout that exposes a checked drawable state
public class CheckableLinearLayout extends LinearLayout implements Checkable
{
	private boolean checked = false;
	/**
	 * A single-entry state set, merged into the drawable state while the layout is checked.
	 */
	private final static int[] checkedStateSet = { android.R.attr.state_checked };
	
	public CheckableLinearLayout(Context context)
	{ super(context); }
	
	public CheckableLinearLayout(Context context, AttributeSet attrs)
	{ super(context, attrs); }
	
	public boolean isChecked()
	{ return checked; }

	@Override
	public int[] onCreateDrawableState( int extraSpace )
	{
		// One extra slot is requested so the checked state has room when it is merged in.
		int[] drawableState = super.onCreateDrawableState( extraSpace + 1 );
		if( isChecked() ) mergeDrawableStates( drawableState, checkedStateSet );
		return drawableState;
	}

	public void setChecked( boolean checked )
	{
		// Setting the same value again returns early and skips the drawable state refresh.
		if( checked == this.checked ) return;
		this.checked = checked;
		refreshDrawableState();
	}

	public void toggle()
	{ setChecked( !isChecked() ); }
}
