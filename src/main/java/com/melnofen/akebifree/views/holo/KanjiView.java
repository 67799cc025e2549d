/*
 * Shows a single kanji entry as a panel built from an inflated layout: a kanji box, reading
 * groups, an info grid, buttons that set the entry's level, and an options menu. setKanji moves
 * observer registration to the new entry and then refreshes either at once or later on the view's
 * thread through a queued runnable; change notifications from the entry also refresh. refreshKanji
 * hides the whole panel when there is no entry or dictionary session, and otherwise rebuilds the
 * data source of each child. The known flag, applied by updateVisibility, hides most children and
 * changes margins. setKanji and refreshKanji share one lock.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.handwriting.ServiceProvider;
import app.dialog.AnkiAddDialogs;
import app.dialog.DecompositionDialog;
import app.dialog.MoreDetailsDialog;
import app.dialog.SendToDialog;
import app.dialog.StrokeOrderDialog;
import app.ui.ViewHelper;
import app.ui.view.ContextMenuHelper;
import app.anki.add.NoteFieldExtractors;
import app.kanji.cache.KanjiEntry;
import app.dict.loader.DictionarySession;
import app.settings.PopupMode;
import app.settings.PrefStore;
import app.prefs.store.Prefs;
import app.util.ColorUtils;
import app.util.ViewUtils;
import app.observable.Observer;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.KanjiWordsActivity;
import com.melnofen.akebifree.views.KanjiInfoAdapter;
import com.melnofen.akebimodel.swig.Document3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class KanjiView 
	extends LinearLayout 
	implements Observer, 
		ContextMenuHelper.ItemClickListener
{
	
	private KanjiBoxView kanjiBox;
	private TextView knowledgeTitle;
	private RmGroupsView rmGroups;
	private InfoGridView infoGrid;
	private LinearLayout knowledgeSettings;
	private ImageView optionsButton;
	private LinearLayout mainAttributes;
	private Button committedButton;
	private Button halfButton;
	private Button unknownButton;
	
	/**
	 * A tap on the kanji box opens stroke order, but only when showKanjiVg's document check
	 * passes.
	 */
	View.OnClickListener kanjiVgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showKanjiVg();
		}
	};
	
	View.OnClickListener optionsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showOptions();
		}
	};
	/**
	 * Sets the entry's level to the committed minimum; nothing happens when there is no entry or
	 * the minimum cannot be read.
	 */
	View.OnClickListener committedClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer committed = getComittedMinimum();
			if (kanji != null && committed != null) kanji.setLevel(committed);
		}
	};
	/**
	 * Half of the committed minimum, rounded up: a minimum of 5 gives 3 and a minimum of 10 gives
	 * 5.
	 */
	View.OnClickListener halfClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer committed = getComittedMinimum();
			if (kanji != null && committed != null) kanji.setLevel((committed + 1)/ 2);
		}
	};
	/**
	 * Level 0 is the value that makes updateVisibility hide the knowledge settings and title.
	 */
	View.OnClickListener unknownClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (kanji != null) kanji.setLevel(0);
		}
	};
	
	/**
	 * The entry registered in setKanji calls this on change, which rebuilds the panel's contents.
	 */
	@Override
	public void onChanged2(Object source, Object arg) {
		refreshKanji();
	}

	/**
	 * Called with this view after every layout pass, once the children have been positioned.
	 */
	private ViewHelper.ViewAction legacyLayoutListener;
	
	/**
	 * Shared by setKanji and refreshKanji; being reentrant lets refreshKanji lock again when
	 * setKanji calls it while already holding the lock.
	 */
	ReentrantLock lock = new ReentrantLock();
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if (this.legacyLayoutListener != null) {
			legacyLayoutListener.apply(this);
		}
	}
	
	/**
	 * Handles the items built by showOptions, matched by their title resource. Returns false only
	 * when there is no entry or session; an unmatched item still returns true.
	 */
	@Override
	public boolean onItemClick(ContextMenuHelper.MenuItemSpec item) {
		
		DictionarySession session = ServiceProvider.provider.getSession(getContext());
		if (kanji == null || session == null) return false;
		
		
		final Document3 document = kanji.getWord(session.getDictionary());
		
		switch (item.titleRes) {
			case R.string.anki_deck_select_send: {
				AnkiAddDialogs.addNote(getContext(), 1, NoteFieldExtractors.cardExtractor, kanji);
				break;
			}
			case R.string.kanjiview_add_to:
				
				SendToDialog.show(getContext(), session, kanji);

				break;
			case R.string.kanjiview_show_words: {
				Intent intent = new Intent(getContext(), KanjiWordsActivity.class);
				// The kanji key is passed to the activity under the extra "k".
				intent.putExtra("k", kanji.getKey());
				getContext().startActivity(intent);
				break;
			}
			
			case R.string.kanjiview_show_kanjivg: {
				showKanjiVg();
				break;
			}

			// Repeats the condition from showOptions against a freshly fetched document; the panel
			// is refreshed after the dialog closes.
			case R.string.kanjiview_show_detail: {
				if (document.isValid() || document.isEmpty()) 
					MoreDetailsDialog.showDetails(getContext(), kanji, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							refreshKanji();
						}
					});
				
				break;
			}
			case R.string.kanjiview_show_decomposition: {
				// Uses the same lock check as showOptions, and refreshes the panel when the dialog
				// is dismissed.
				if (document.isLocked()) 
					DecompositionDialog.showDecomposition(getContext(), kanji, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							refreshKanji();
						}
					});
				
				break;
			}
		}

		return true;
	}

	
	@Override
	public void onInvalidated2(Object source, Object arg) {
		refreshKanji();
	}


	public KanjiView(Context context) {
		super(context);
		init(null);
	}

	public KanjiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	/**
	 * Inflates the layout into this view and binds the children and click listeners; refreshKanji
	 * and updateVisibility dereference these fields, so this must run first. attrs is null when
	 * the one-argument constructor is used.
	 */
	private void init(AttributeSet attrs) {
		
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(ColorUtils.getStyledColor(getContext(), attrs, R.attr.akebiKanjiGridAccentColourLight));
		
		LayoutInflater.from(getContext()).inflate(R.layout.kanji_view, this, true);

		kanjiBox = findViewById(R.id.kanjiview_kanji);
		kanjiBox.setBoxBackgroundColor(ColorUtils.getColor(getContext(), R.attr.akebiKanjiGridAccentColour));
		kanjiBox.setOnClickListener(kanjiVgClickListener);

		mainAttributes = findViewById(R.id.kanjiview_mainattributes);
		rmGroups = findViewById(R.id.kanjiview_text);
		infoGrid = findViewById(R.id.kanjiview_info);
		optionsButton = findViewById(R.id.kanjiview_options);
		
		
		optionsButton.setOnClickListener(optionsClickListener);

		knowledgeTitle = findViewById(R.id.kanjiview_knowledge_title);
		knowledgeSettings = findViewById(R.id.kanjiview_knowledge_settings);
		unknownButton = findViewById(R.id.kanjiview_set_unknown);
		unknownButton.setOnClickListener(unknownClickListener);
		
		
		committedButton = findViewById(R.id.kanjiview_set_comitted);
		committedButton.setOnClickListener(committedClickListener);
		halfButton = findViewById(R.id.kanjiview_set_half);
		halfButton.setOnClickListener(halfClickListener);
	}
	
	/**
	 * Returns silently without an entry or session, and opens the stroke-order dialog only when
	 * the entry's document reports isHidden.
	 */
	private void showKanjiVg() {
		
		DictionarySession session = ServiceProvider.provider.getSession(getContext());
		if (kanji == null || session == null) return;
		
		final Document3 document = kanji.getWord(session.getDictionary());
		if (document.isHidden()) {
			StrokeOrderDialog.show(getContext(), kanji.getKey());
		}
	}
	
	/**
	 * The displayed entry; null makes refreshKanji hide the panel.
	 */
	KanjiEntry kanji;
	
	/**
	 * Visibility is changed only when it differs from the current value. Under the lock, every
	 * child receives new sources built from the current entry and session.
	 */
	private void refreshKanji() {
		DictionarySession session = ServiceProvider.provider.getSession(getContext());
		
		if (kanji == null || session == null) { 
			
			if (getVisibility() != View.GONE) setVisibility(View.GONE); 
		
		} 
		else {

			if (getVisibility() != View.VISIBLE) setVisibility(View.VISIBLE); 

			lock.lock();
			
			try {
				kanjiBox.setKanji(kanji);
				rmGroups.setRmGroupsSource(new RmGroupsView.SingleKanjiSource(session, kanji));
				// rmGroups visibility must be settled before updateVisibility, which reads it to
				// choose the kanji box weight.
				int targetVisible = rmGroups.hasText() ? View.VISIBLE : View.GONE;
				if (targetVisible != rmGroups.getVisibility()) rmGroups.setVisibility(targetVisible);
				infoGrid.setInfoSource(new KanjiInfoAdapter(kanji, getContext(), session));
				
				updateVisibility();
			}
			finally {
				lock.unlock();
			}
		}
	}
	
	/**
	 * The known flag shows or hides the kanji box, options button and info grid together. The
	 * knowledge settings also stay hidden at level 0 or with no entry, and the title mirrors them.
	 */
	private void updateVisibility() {
		
		int childVisibility = (known ? View.VISIBLE : View.GONE);
		
		kanjiBox.setVisibility(childVisibility);
		optionsButton.setVisibility(childVisibility);
		infoGrid.setVisibility(childVisibility);
		knowledgeSettings.setVisibility(kanji == null || kanji.getLevel() == 0 ? View.GONE : childVisibility);
		knowledgeTitle.setVisibility(knowledgeSettings.getVisibility());
		
		int margin = ViewUtils.dpToPx(8, getContext());
		
		// Known panels have no side margins on the main attributes; the other state gets 8dp on
		// the left and right.
		if (known) {

			LayoutParams mainParams = (LayoutParams) mainAttributes.getLayoutParams();
			mainParams.bottomMargin = 0; 
			mainParams.topMargin = 0;
			mainParams.leftMargin = 0;
			mainParams.rightMargin = 0;
			
		} else {
			LayoutParams mainParams = (LayoutParams) mainAttributes.getLayoutParams();
			mainParams.bottomMargin = 0; 
			mainParams.topMargin = 0;
			mainParams.leftMargin = margin;
			mainParams.rightMargin = margin;
		}
		
		LayoutParams secondaryParams = (LayoutParams) kanjiBox.getLayoutParams();
		// The kanji box takes the leftover space in its parent only while the reading groups are
		// gone.
		secondaryParams.weight = rmGroups.getVisibility() == View.GONE ? 1.0f : 0;
	}
	
	private Integer getComittedMinimum() {

		// Returns null when no preference store is available, and every caller then skips the
		// level change.
		PrefStore logger = ServiceProvider.getLogger(getContext());
		if (logger == null) return null;

		return logger.get(Prefs.committedMinimum);
		
	}
	
	/**
	 * Starts as known, so all children are shown until setKnown(false) is called.
	 */
	boolean known = true;

	/**
	 * Builds the menu in order: show words always comes first, then the items allowed by the
	 * document's state, Anki when integration is Simple or Full, and add-to always last.
	 * Selections come back to onItemClick through this view.
	 */
	void showOptions() {
		
		DictionarySession session = ServiceProvider.provider.getSession(getContext());
		if (!known || kanji == null || session == null) return;
		
		List<ContextMenuHelper.MenuItemSpec> items = new ArrayList<>();
		
		items.add(new ContextMenuHelper.MenuItemSpec(R.string.kanjiview_show_words, R.string.kanjiview_show_words_condensed));

		Document3 document = kanji.getWord(session.getDictionary());
		
		if (document.isHidden()) {
			items.add(new ContextMenuHelper.MenuItemSpec(R.string.kanjiview_show_kanjivg, R.string.kanjiview_show_kanjivg_condensed));
		}
		
		if (document.isValid() || document.isEmpty()) {
			items.add(new ContextMenuHelper.MenuItemSpec(R.string.kanjiview_show_detail, R.string.kanjiview_show_detail_condensed));
		}
		
		if (document.isLocked()) items.add(new ContextMenuHelper.MenuItemSpec(R.string.kanjiview_show_decomposition, R.string.kanjiview_show_decomposition_condensed));
		
		PopupMode ankiIntegration = session.getUserData().getDataSource().get(Prefs.ankiIntegration);

		if (ankiIntegration == PopupMode.Simple || ankiIntegration == PopupMode.Full) {
			items.add(new ContextMenuHelper.MenuItemSpec(R.string.anki_deck_select_send, R.string.anki_deck_select_send));
		}
		
		items.add(new ContextMenuHelper.MenuItemSpec(R.string.kanjiview_add_to, R.string.kanjiview_add_to));

		ContextMenuHelper.showMenu(getContext(), optionsButton, items.toArray(new ContextMenuHelper.MenuItemSpec[items.size()]), KanjiView.this);
	}
	
	/**
	 * Swaps the observer registration to the new entry under the lock, so onChanged2 and
	 * onInvalidated2 only follow the current entry.
	 */
	public void setKanji(KanjiEntry kanji) {
		
		lock.lock();
		
		try {
			
			if (this.kanji != null) this.kanji.unregister(this);
			
			this.kanji = kanji;
			
			if (this.kanji != null) this.kanji.register(this);
			
			
			// Used when the provider is not ready: the refresh is deferred and then posted to this
			// view's message queue, so it runs on the UI thread.
			Runnable run = new Runnable() {
				@Override
				public void run() {
					post(new Runnable() {
						@Override
						public void run() {
							refreshKanji();
						}
					});
				}
			};
			
			// When queueWhenReady returns true, the panel refreshes immediately.
			if (ServiceProvider.provider.queueWhenReady(run)) refreshKanji();
		}
		finally {
			lock.unlock();
		}
	}
	
	/**
	 * Reapplies child visibility immediately, without rebuilding the data sources.
	 */
	public void setKnown(boolean known) {
		this.known = known;
		updateVisibility();
	}

	/**
	 * Stores the callback that onLayout runs after every layout pass; passing null stops it.
	 */
	public void setOnLegacyLayoutChangeListener(ViewHelper.ViewAction legacyLayoutListener) {
		this.legacyLayoutListener = legacyLayoutListener;
	}
	
}
