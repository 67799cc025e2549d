/*
 * Fills the scroll content from the word_list_activity_content layout. After the base setup, it
 * looks up the results view and hooks one callback to both the content scroller and the word-view
 * scroller.
 */
package com.melnofen.akebifree.activities.wordview;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.ViewCallback;
import com.melnofen.akebifree.views.holo.penetrating.PenetratingScrollView;
import com.melnofen.akebifree.views.results.ResultsView;

public abstract class WordListActivity extends PenetratingActivity {
	
	private ResultsView resultsView = null;
	
	@Override
	protected void populateContent(PenetratingScrollView contentView) {
		View.inflate(this, R.layout.word_list_activity_content, contentView);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookup only works after super.onCreate, because the base onCreate builds the content
		// through populateContent and then sets the content view.
		resultsView = (ResultsView)findViewById(R.id.word_list_activity_blockview);
		
		// Redraw the results whenever either scroller moves while they are visible.
		final ViewCallback innerCallback = new ViewCallback() {
			// One Rect is reused for every scroll event. getGlobalVisibleRect returns false when
			// no part of the results view is on screen, and then the redraw is skipped.
			Rect rect = new Rect();
			@Override
			public void accept(View view) {
				if (resultsView.getGlobalVisibleRect(rect))
					resultsView.invalidate();
			}
		};
		
		getPenetratingView().setOnScrollListener(innerCallback);
		getScrollView().setOnScrollListener(innerCallback);
	}
	
	public ResultsView getResultsView() {
		return resultsView;
	}
}
