/*
 * Builds the content view as a PenetratingScrollView, lets subclasses fill it through
 * populateContent, and keeps it so that getPenetratingView can hand it out later.
 */
package com.melnofen.akebifree.activities.wordview;

import android.view.View;

import com.melnofen.akebifree.views.holo.penetrating.PenetratingScrollView;

public abstract class PenetratingActivity extends WordViewActivity {
	
	private PenetratingScrollView penetratingView;
	
	@Override
	protected View createContentView() {
		penetratingView = new PenetratingScrollView(this);
		populateContent(penetratingView);
		return penetratingView;
	}

	protected abstract void populateContent(PenetratingScrollView contentView);
	
	public PenetratingScrollView getPenetratingView() {
		return penetratingView;
	}
}
