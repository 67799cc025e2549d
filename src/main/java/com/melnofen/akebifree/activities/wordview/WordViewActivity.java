/*
 * Inflates the word_view_activity layout through a Tutorial and inserts the subclass content view
 * as the first child of the positioner layout. It then creates a WordViewDock that places the word
 * view beside, below or apart from that content. On save, the shown reference is encoded under
 * REF_BLOB. On recreation, it is decoded, reloaded against the session's card store and handed
 * back to the dock. Edit results with request code 42 go to the dock.
 */
package com.melnofen.akebifree.activities.wordview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.handwriting.ServiceProvider;
import app.tutorial.Tutorial;
import search.bundle.ResultCodec;
import search.bundle.Serializer;
import app.dict.loader.DictionarySession;
import app.ui.model.Selection;
import app.data.ref.BaseRef;
import app.data.ref.RefException;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.BaseActivity;
import com.melnofen.akebifree.views.ListenableScrollView;
import com.melnofen.akebifree.views.drag.DragDropLayerView;

public abstract class WordViewActivity extends BaseActivity {

	private View rootView;
	private View contentView;
	private ListenableScrollView scrollView = null;
	private DragDropLayerView dragDropLayer = null;
	private WordViewDock wordViewDock;
	protected Tutorial layoutHelper;
	protected Handler handler;

	protected abstract View createContentView();
	
	/**
	 * Each failing step returns silently and leaves the dock without a reference: no bundle, no
	 * blob, an undecodable blob, no session, or a RefException during load.
	 */
	private void restoreReference(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			return;
		
		byte[] refBlob = savedInstanceState.getByteArray("REF_BLOB");
		if (refBlob == null)
			return;
		
		BaseRef ref = Serializer.decode(refBlob, ResultCodec.refReader);
		if (ref == null)
			return;
		
		final DictionarySession dictionary = ServiceProvider.provider.getSession(this);
		if (dictionary == null)
			return;
		
		try {
			ref.load(dictionary.getUserData().getCardStore());
		} catch (RefException e) {
			return;
		}
		
		wordViewDock.setReference(ref);
	}
	
	public void setReference(final Selection reference) {
		wordViewDock.setReference(reference);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dock passes 42 to wordView.setActivity, so only those results reach the word view.
		// Super still receives every result.
		if (requestCode == 42) {
			wordViewDock.handleActivityResult(resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		layoutHelper = new Tutorial(this);
		rootView = layoutHelper.inflate(this, R.layout.word_view_activity);
		setContentView(rootView);

		contentView = createContentView();
		// Width 0 with weight 1 lets the content take whatever horizontal space the positioner's
		// other children leave.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		((LinearLayout)findViewById(R.id.wordview_activity_positioner_layout)).addView(contentView, 0, params);
		
		scrollView = (ListenableScrollView)findViewById(R.id.wordview_activity_wordview_scrollview);
		dragDropLayer = (DragDropLayerView)findViewById(R.id.wordview_activity_drag_drop_layer);
		
		// The dock's constructor reads the scroll view and drag-drop layer through the getters, so
		// it must be built after they are looked up. The reference can only be restored once the
		// dock exists.
		wordViewDock = new WordViewDock(this);
		
		restoreReference(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only a current word that is a BaseRef is saved, because restoreReference decodes a
		// BaseRef. Any other Selection is not kept across recreation.
		if (wordViewDock.isReferenceSet()) {
			final Selection ref = wordViewDock.getWordView().getCurrentWord();
			if (ref instanceof BaseRef) {
				outState.putByteArray("REF_BLOB", Serializer.encode((BaseRef)ref));
			}
		}
	}
	
	public View getContentView() {
		return contentView;
	}
	
	public DragDropLayerView getDragDropLayer() {
		return dragDropLayer;
	}
	
	public ViewGroup getDragDropViewGroup() {
		return dragDropLayer;
	}
	
	protected View getRootView() {
		return rootView;
	}
	
	public WordViewDock getWordViewDock() {
		return wordViewDock;
	}
	
	public ListenableScrollView getScrollView() {
		return scrollView;
	}
}
