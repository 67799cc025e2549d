/*
 * Shows a tab for each kanji in the current word's display text, and a KanjiView for the selected
 * tab's character; the whole layout hides when the text has no kanji. refresh rebuilds the tabs
 * and selects the first one, and the selection listener loads that character from the kanji entry
 * cache into the view. Two flags link the listeners: ignoreTabSelection stops the automatic first
 * selection from scrolling, and scrollToKanji, set by any other selection, makes the next layout
 * change scroll the KanjiView on screen.
 */
package com.melnofen.akebifree.views.holo.wordview;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import app.kanji.cache.KanjiEntryCache;
import app.backup.CharClasses;
import app.handwriting.ServiceProvider;
import app.ui.ViewHelper;
import app.util.ColorUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.KanjiView;
import com.melnofen.akebifree.views.holo.tabs.AnimatedTabs;
import com.melnofen.akebifree.views.holo.tabs.Tab;

class KanjiSection extends Section {
	private LinearLayout kanjiLayout =
			(LinearLayout) findView(R.id.wordview_kanjiviewer);
	private AnimatedTabs kanjiTabs =
			(AnimatedTabs) findView(R.id.wordview_kanji_tabs);
	private KanjiView kanjiView;

	protected KanjiSection(WordView wordView) {
		super(wordView);
		kanjiTabs.setOnTabSelectionChangeListener(tabSelectionListener);

		kanjiView = (KanjiView) findView(R.id.wordview_kanjiview);
		kanjiView.setOnLegacyLayoutChangeListener(layoutChangeListener);
	}

	@Override
	public View getView() { return kanjiLayout; }

	@Override
	public void refresh() {
		// Tabs are added between initialize and start on each refresh.
		kanjiTabs.initialize();

		String text = getWord().getDisplayText();

		int headerColour = ColorUtils.getColor(
				getContext(), R.attr.akebiKanjiGridAccentColourLight);
		int selectedColour = ColorUtils.getColor(
				getContext(), R.attr.akebiKanjiGridAccentColour);
		boolean found = false;

		// Each kanji gets its own tab even when repeated, so a text with the same kanji twice
		// gives two tabs.
		for(int i=0; i<text.length(); i++) {
			char c = text.charAt(i);
			if(!CharClasses.isKanji(c)) continue;

			Tab tab = kanjiTabs.addTab(String.valueOf(c));
			tab.setColour(headerColour);
			tab.setDarkColour(selectedColour);
			found = true;
		}
		kanjiTabs.start();

		kanjiLayout.setVisibility(found ? LinearLayout.VISIBLE : LinearLayout.GONE);
		// The view stays hidden until a tab selection fills it.
		kanjiView.setVisibility(View.GONE);

		if(found == true) {
			// Marks the next selection as automatic so it does not scroll, and the listener clears
			// the flag. If no dictionary is available, the listener returns before clearing it, so
			// the flag then applies to the following selection.
			ignoreTabSelection = true;
			kanjiTabs.selectTab(0, true);
		}
	}

	private boolean ignoreTabSelection = false;
	private boolean scrollToKanji = false;

	ViewHelper.ViewAction layoutChangeListener = new ViewHelper.ViewAction() {
		@Override
		public void apply(View view) {
			if(scrollToKanji) {
				// Asks the ancestors to bring the whole kanji view on screen, then clears the flag
				// so later layout changes do not scroll again.
				kanjiView.requestRectangleOnScreen(new Rect(
						0, 0, kanjiView.getWidth(), kanjiView.getHeight()), false);
				scrollToKanji = false;
			}
		}
	};

	AnimatedTabs.TabSelectionListener tabSelectionListener =
		new AnimatedTabs.TabSelectionListener() {
			@Override
			public void onTabSelected(AnimatedTabs tabView, int tabIndex) {
				// A negative index means no tab is selected, and the kanji view is hidden.
				if(tabIndex >= 0) {
					KanjiEntryCache dictionary = ServiceProvider.getDictionary(getContext());
					if(dictionary == null) {
						return;
					}

					// The tab title is the single kanji character that refresh added as the tab's
					// text.
					kanjiView.setKanji(dictionary.getOrCreate(tabView.getTab(tabIndex).getTitle()));
					kanjiView.setVisibility(View.VISIBLE);

					if(!ignoreTabSelection) {
						scrollToKanji = true;
					} else {
						ignoreTabSelection = false;
					}
				} else {
					kanjiView.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean onTabSelectRequested(AnimatedTabs tabsView, int tabIndex) {
				return false;
			}
		};
}
