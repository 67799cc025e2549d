/*
 * Drives a single set card in the grid: it inflates the header card, reacts to taps and long
 * presses, and redraws the card from its KanjiGridItem whenever the state changes. A tap toggles
 * the set in the shared selection while any selection exists, and otherwise opens the set's own
 * screen; a long press always toggles. The host activity is taken from the selection rather than
 * from the view.
 */
package com.melnofen.akebifree.activities.kanjigrid.cards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.kanji.set.KanjiSet;
import app.util.ColorUtils;
import app.util.compat.ViewOutline;
import app.ui.view2.UiThreadRunner;
import app.ui.view2.ViewController;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.kanjigrid.adapter.KanjiGridItem;
import com.melnofen.akebifree.activities.kanjiset.KanjiSetActivity;
import com.melnofen.akebifree.views.MaterialHeaderCard;
import com.melnofen.akebifree.views.holo.KanjiBoxPreview;

public class SetViewHolder 
	extends ViewController<KanjiGridItem> {
	
	private KanjiBoxPreview preview;
	private TextView emptyView;
	private MaterialHeaderCard card;
	
	private class SetClickListener 
			implements View.OnLongClickListener, View.OnClickListener {

		/**
		 * Toggles this card's set in the SelectionState shared with the activity.
		 */
		private void toggleSelection() {
			getState().getSelection().toggle(getState().getModel());
		}
		
		@Override
		public void onClick(View view) {
			if (getState().getSelection().hasSelection()) {
				toggleSelection();
			} else {
				Intent intent = KanjiSetActivity
					.createIntentForSet(getContext(), getState().getModel()); 
				// A null intent leaves the tap without effect.
				if (intent != null) {
					getHostActivity().startActivity(intent);
                    getHostActivity().overridePendingTransition(R.anim.slide_in_from_right,
                                                            R.anim.slide_out_to_left);
				}
			}
		}

		@Override
		public boolean onLongClick(View view) {
			// Returning true consumes the long press, so no plain click follows it.
			toggleSelection();
			return true;
		}
	}
	
	@Override
	protected View createView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		card = (MaterialHeaderCard) inflater.inflate(R.layout.kanjigrid_set, parent, false);
		// Clips the content to the card's outline so children stay inside its shape.
		ViewOutline.setClipToOutline(card, true);
		card.setContentFromResource(R.layout.kanjigrid_set_content);
		
		SetClickListener setClickListener = new SetClickListener();
		card.setOnLongClickListener(setClickListener);
		card.setOnClickListener(setClickListener);

		// Both views come from the content layout set just above; they are looked up once here and
		// reused by onStateChanged.
		emptyView = (TextView) card.findViewById(R.id.kanjigrid_set_empty);
		preview = (KanjiBoxPreview) card.findViewById(R.id.kanjigrid_preview);
		return card;
	}

	public SetViewHolder(
			KanjiGridItem kanjiGridItem,
			ViewGroup parent,
			int viewId,
			UiThreadRunner runner) {
	
		super(kanjiGridItem, parent, viewId, runner);
	}

	@Override
	protected void onStateChanged(boolean arg0, Object arg1, Object arg2) {
		KanjiSet set = getState().getModel();
		card.setTitle(set.getName());
		// Selected state is recomputed on every state change from membership in the shared
		// selection, so it follows toggles made from any card.
		boolean isSelected = getState().getSelection()
			.getSelected()
			.contains(getState().getModel());
		
		card.setChecked(isSelected);
		// Selected cards get a white preview background; unselected ones use the theme's accent
		// attribute.
		preview.setBackColour(
	    	isSelected 
	    		? Color.WHITE 
	    		: ColorUtils.getColor(getContext(), R.attr.akebiKanjiGridAccentColour));
		
		int total = set.countCodePoints();
		// A set with no code points hides the preview and shows the empty text instead.
		if (total == 0) {
			preview.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			// Only a prefix bounded by 30 is drawn, while the full total is passed to the preview
			// separately.
			preview.setText(set.prefixByLength(30));
			preview.setTotalKanji(total);
			preview.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void close() {
		super.close();
		
		// Listeners are removed on close so the card no longer holds this controller.
		card.setOnLongClickListener(null);
		card.setOnClickListener(null);
	}

	protected Activity getHostActivity() {
		return getState().getSelection().getActivity();
	}
}
