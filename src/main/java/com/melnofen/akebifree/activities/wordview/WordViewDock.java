/*
 * Moves the word view between three layouts: beside the content in a horizontal positioner
 * (Right), below it inside the shared scroll container (Bottom), or in an AlertDialog (Detached).
 * A global-layout listener measures the drag-drop layer on each pass and picks a placement and
 * size from dp limits and preferences. applyPlacement records that choice and rebuilds the view
 * tree only when the placement changes and no dialog is open. setReference and hide set
 * hasReference, and updateVisibility then shows panes, opens or closes the dialog, and resizes the
 * content.
 */
package com.melnofen.akebifree.activities.wordview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.handwriting.ServiceProvider;
import app.ui.ViewHelper;
import app.ui.model.Selection;
import app.prefs.store.Prefs;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.ListenableScrollView;
import com.melnofen.akebifree.views.holo.wordview.WordView;

public class WordViewDock {
	
	/**
	 * Undecided is the state before anything is placed. applyPlacement ignores requests for it.
	 */
	public enum Placement {
		Undecided,
		Right,
		Bottom,
		Detached;
	}
	
	/**
	 * Thrown when a view about to be added still has a parent. The message from describeParent
	 * names the activity class and the parent's id and class.
	 */
	private static class WordViewAlreadyAttachedException extends RuntimeException {
		public WordViewAlreadyAttachedException(String message) {
			super(message);
		}
	}
	
	private static class ScrollViewAlreadyAttachedException extends RuntimeException {
		public ScrollViewAlreadyAttachedException(String message) {
			super(message);
		}
	}
	
	private static class ViewAlreadyAttachedException extends RuntimeException {
		public ViewAlreadyAttachedException(String message) {
			super(message);
		}
	}
	
	/**
	 * Non-null only while the Detached dialog is open. Meanwhile, applyPlacement records requests
	 * without rebuilding.
	 */
	private Dialog dialog;
	private WordView wordView;
	private ListenableScrollView scrollContainer;
	private LinearLayout positionerLayout;
	private WordViewActivity activity;
	
	/**
	 * This is where the word view is currently placed.
	 */
	private Placement placement;
	
	/**
	 * This is true if there is a reference that we want to display.
	 */
	private boolean hasReference;
	
	
	/**
	 * The placement that was last requested.  It is kept even while it cannot be
	 * applied yet, so it can be applied once a reference is shown.
	 */
	private Placement pendingPlacement;
	
	/**
	 * Depending on the placement of the word view, this may be its width or height.
	 */
	private int placementSize;

	private String describeParent(final View child) {
		final View parent = (View)child.getParent();
		return activity.getClass().getName() + " " + parent.getId() + " " + parent.getClass().getName();
	}
	
	/**
	 * Sets the pendingPlacement and then, if constraints allow, modifies the view.
	 */
	private void applyPlacement(final Placement newPlacement, final int newPlacementSize) {
		if (newPlacement == Placement.Undecided)
			return;
		
		pendingPlacement = newPlacement;
		placementSize = newPlacementSize;
		
		// For the same placement, only the size is stored. That size reaches the layout only
		// through updateLayoutHeight for Bottom, since Right's width is set only during a rebuild.
		if ((newPlacement == placement) || (dialog != null))
			return;
		
		final View contentView = activity.getContentView();
		final FrameLayout dragDropLayer = activity.getDragDropLayer();
		
		// All three containers are emptied first so that each view is parentless before it is
		// re-added. The checks below throw if one is still attached elsewhere.
		dragDropLayer.removeAllViews();
		scrollContainer.removeAllViews();
		positionerLayout.removeAllViews();
		
		wordView.setInternalScroll(false);

		switch (newPlacement) {
		// Layer holds a horizontal positioner containing the content and the scroll container; the
		// scroll container is newPlacementSize pixels wide, at full height, and holds the word
		// view.
		case Right:
			dragDropLayer.addView(positionerLayout, 0);
			if (contentView.getParent() != null)
				throw new ViewAlreadyAttachedException(describeParent(contentView));
			positionerLayout.addView(contentView);
			if (scrollContainer.getParent() != null)
				throw new ScrollViewAlreadyAttachedException(describeParent(scrollContainer));
			positionerLayout.addView(scrollContainer);
			if (wordView.getParent() != null)
				throw new WordViewAlreadyAttachedException(describeParent(wordView));
			scrollContainer.addView(wordView);
			scrollContainer.getLayoutParams().width = newPlacementSize;
			scrollContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
			scrollContainer.requestLayout();
			positionerLayout.setOrientation(LinearLayout.HORIZONTAL);
			break;
		// Layer holds the scroll container, which holds a vertical positioner containing the
		// content and the word view, so both scroll together. updateLayoutHeight later sets the
		// content height.
		case Bottom:
			if (scrollContainer.getParent() != null)
				throw new ScrollViewAlreadyAttachedException(describeParent(scrollContainer));
			dragDropLayer.addView(scrollContainer, 0);
			scrollContainer.addView(positionerLayout);
			scrollContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
			scrollContainer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
			scrollContainer.requestLayout();
			if (contentView.getParent() != null)
				throw new ViewAlreadyAttachedException(describeParent(contentView));
			positionerLayout.addView(contentView);
			if (wordView.getParent() != null)
				throw new WordViewAlreadyAttachedException(describeParent(wordView));
			positionerLayout.addView(wordView);
			positionerLayout.setOrientation(LinearLayout.VERTICAL);
			break;
		// Only the content goes into the layer. updateVisibility puts the word view into a dialog.
		case Detached:
			if (contentView.getParent() != null)
				throw new ViewAlreadyAttachedException(describeParent(contentView));
			dragDropLayer.addView(contentView);
			break;
		}

		contentView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
		contentView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		contentView.requestLayout();
		
		placement = newPlacement;
		updateVisibility();
	}
	
	
	/**
	 * Switches to the dialog at once only when nothing is placed yet and a reference exists.
	 * Otherwise it only records Detached, which setReference applies later, so a docked layout is
	 * not torn down here.
	 */
	private void detach() {
		if ((placement == Placement.Undecided) && hasReference) {
			applyPlacement(Placement.Detached, 0);
		} else {
			pendingPlacement = Placement.Detached;
			placementSize = 0;
		}
	}
	
	public WordViewDock(WordViewActivity activity) {
		placement = Placement.Undecided;
		hasReference = false;
		dialog = null;
		pendingPlacement = Placement.Undecided;
		placementSize = 0;
		
		this.activity = activity;
		
		// Registering does not run the callback. It fires on a later layout pass, after the fields
		// below are set.
		activity.getDragDropViewGroup().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		
		scrollContainer = activity.getScrollView();
		positionerLayout = (LinearLayout)activity.findViewById(R.id.wordview_activity_positioner_layout);
		
		wordView = new WordView(activity);

		wordView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// 42 is the request code that WordViewActivity.onActivityResult checks before forwarding
		// to handleActivityResult.
		wordView.setActivity(activity, 42);
		wordView.setCloseOnClickListener(closeListener);
	}
	
	public WordView getWordView() {
		return wordView;
	}
	
	protected void handleActivityResult(int resultCode, Intent data) {
		getWordView().onEditResult(resultCode, data);
	}
	

	/**
	 * A null reference hides the view. Otherwise hasReference is set before applyPlacement, so a
	 * Detached placement recorded by detach is applied now and updateVisibility can open the
	 * dialog.
	 */
	public void setReference(final Selection reference) {
		if (reference == null) {
			hide();
		} else {
			hasReference = true;
			wordView.setReference(reference);
			applyPlacement(pendingPlacement, placementSize);
			updateVisibility();
		}
	}
	
	public Placement getPlacement() {
		return placement;
	}
	
	public void hide() {
		hasReference = false;
		updateVisibility();
	}
	
	public boolean isReferenceSet() {
		return hasReference;
	}
	
	/**
	 * Bottom example: a 1000 px layer with a 400 px word view gives the content 600 px. Without a
	 * reference, the content gets all 1000. requestLayout runs only on a change, because this is
	 * called on every layout pass.
	 */
	public void updateLayoutHeight() {
		final View contentView = activity.getContentView();

		final int newHeight;
		if (placement == Placement.Bottom) {
			if (hasReference) {
				newHeight = activity.getDragDropViewGroup().getHeight() - placementSize;
			} else {
				newHeight = activity.getDragDropViewGroup().getHeight();
			}
		} else {
			newHeight = LinearLayout.LayoutParams.MATCH_PARENT;
		}
		if (contentView.getLayoutParams().height != newHeight) {
			contentView.getLayoutParams().height = newHeight;
			contentView.requestLayout();
		}
	}
	
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// This callback allows us to see the maximum size available to us.  We use this to calculate
			// where to place the word view.
			
			final int height = activity.getDragDropViewGroup().getHeight();
			final int width = activity.getDragDropViewGroup().getWidth();
			
			// With the always-in-dialog preference set, the measured sizes are ignored.
			if (ServiceProvider.provider.query(activity, Prefs.resultAlwaysInDialog)) {
				detach();
			} else {
				final int WORDVIEW_MIN_LANDSCAPE_WIDTH_DP = 300;
				final int RIGHT_INFRINGEMENT_ALLOWANCE_DP = 50;
				final int WORDVIEW_MAX_LANDSCAPE_WIDTH_DP = 500;

				final int WORDVIEW_MIN_PORTRAIT_HEIGHT_DP = 150;
				final int WORDVIEW_MAX_PORTRAIT_HEIGHT_DP = 330;
				final int wordViewSize;
				int w1 = ViewUtils.dpToPx(WORDVIEW_MIN_LANDSCAPE_WIDTH_DP, activity);
				int w2 = ViewUtils.dpToPx(WORDVIEW_MIN_LANDSCAPE_WIDTH_DP + RIGHT_INFRINGEMENT_ALLOWANCE_DP, activity);
				int w3 = ViewUtils.dpToPx(WORDVIEW_MAX_LANDSCAPE_WIDTH_DP, activity);
				// Right needs width - w2 >= w1, that is, at least 650 dp. The word view width is
				// width - w2, capped at w3. At 1 px per dp, a width of 900 gives min(500, 550) =
				// 500.
				if ((width - w2) < w1) {
					final int currentDrawerMaxHeight = ServiceProvider.provider.query(activity, Prefs.drawerMaxHeight);
					// A drawer max height above its default reduces the space reserved for the
					// content (h1) by the same amount, but not below 150 dp.
					final int drawerMaxHeightAdjust = currentDrawerMaxHeight - Prefs.drawerMaxHeight.defaultValue;
					final int h1adjusted = Math.max(WORDVIEW_MIN_PORTRAIT_HEIGHT_DP, WORDVIEW_MAX_PORTRAIT_HEIGHT_DP - drawerMaxHeightAdjust);
					
					int h1 = ViewUtils.dpToPx(h1adjusted, activity);
					int h2 = ViewUtils.dpToPx(currentDrawerMaxHeight, activity);
					int h3 = ViewUtils.dpToPx(WORDVIEW_MIN_PORTRAIT_HEIGHT_DP, activity);
					// Bottom needs at least h3 left after h1, and the word view gets that
					// remainder capped at h2. At 1 px per dp with the default drawer height,
					// height 800 gives h1 = 330, so the size is min(h2, 470).
					if ((height - h1) < h3) {
						detach();
					} else {
						wordViewSize = Math.min(h2, height - h1);
						applyPlacement(Placement.Bottom, wordViewSize);
					}
				} else {
					wordViewSize = Math.min(w3, width - w2);
					applyPlacement(Placement.Right, wordViewSize);
				}
			}
			// This runs even when applyPlacement returned early, so the Bottom content height
			// follows layer resizes.
			updateLayoutHeight();
		}
	};
	
	View.OnClickListener closeListener = new View.OnClickListener() {

		@Override
		public void onClick(View paramView) {
			hide();
		}
	};
	
	/**
	 * Right hides the whole side scroll container when there is no reference. Bottom keeps the
	 * container, which also holds the content, and hides only the word view.
	 */
	public void updateVisibility() {
		switch (placement) {
		case Right:
			scrollContainer.setVisibility(hasReference ? View.VISIBLE : View.GONE);
			wordView.setVisibility(View.VISIBLE);
			break;
		case Bottom:
			scrollContainer.setVisibility(View.VISIBLE);
			wordView.setVisibility(hasReference ? View.VISIBLE : View.GONE);
			break;
		case Detached:
			if (hasReference) {
				// At most one dialog is open at a time. The dismiss listener restores docked
				// scrolling and clears the reference, so a dismissal by the user acts like hide.
				if (dialog == null) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
					final LinearLayout container = new LinearLayout(activity);
					container.setBackgroundColor(ViewHelper.getWhiteColor());
					wordView.setInternalScroll(true);
					container.addView(wordView);
					dialogBuilder.setView(container);
					dialog = dialogBuilder.create();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog2) {
							container.removeView(wordView);
							wordView.setInternalScroll(false);
							hasReference = false;
							dialog = null;
						}
					});
					dialog.show();
					
					wordView.setVisibility(View.VISIBLE);
				}
			} else {
				// The word view is removed from the dialog container before dismiss, so it already
				// has no parent when applyPlacement re-adds it.
				if (dialog != null) {
					((ViewGroup)wordView.getParent()).removeView(wordView);
					dialog.dismiss();
					dialog = null;
				}
			}
			break;
		}
		updateLayoutHeight();
	}
}
