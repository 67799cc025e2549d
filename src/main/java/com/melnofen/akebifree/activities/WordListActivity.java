package com.melnofen.akebifree.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.data.ref.BaseRef;
import app.dict.loader.NativeDictionary;
import app.handwriting.ServiceProvider;
import app.prefs.store.Prefs;
import app.settings.EntryOrdering;
import app.settings.ScriptMode;
import app.ui.model.Selection;
import app.util.ColorUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.search.SearchActivity;
import com.melnofen.akebifree.views.results.ResultFactory;
import com.melnofen.akebifree.views.results.ResultsView;

/**
 * A titled list of words built from the dictionary (the words of a tag, of a kanji). The items are
 * built off the UI thread; a click on a row shows the word.
 */
public abstract class WordListActivity extends com.melnofen.akebifree.activities.wordview.WordListActivity
		implements ResultsView.ResultClickListener {

	protected abstract int getTitleResId();

	protected abstract String getListTitle();

	/** Theme attribute of the row highlight colour. */
	protected abstract int getAccentColor();

	/** Theme attribute of the row background colour. */
	protected abstract int getAccentColorDark();

	protected abstract boolean hasSearch();

	protected abstract BaseRef[] buildItems(NativeDictionary dictionary);

	/**
	 * False when the intent names no valid subject: the list then stays empty.
	 */
	protected boolean isTagSelected() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(getTitleResId()));
		getSupportActionBar().setSubtitle(getListTitle());

		getResultsView().setResultClickListener(this);

		if (isTagSelected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					NativeDictionary dictionary = ServiceProvider.getEngine(WordListActivity.this);
					if (dictionary == null) return;
					final BaseRef[] items = buildItems(dictionary);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showItems(items);
						}
					});
				}
			}).start();
		}
	}

	private void showItems(BaseRef[] items) {
		EntryOrdering render = ServiceProvider.getRenderer(this);
		if (render == null) return;

		ScriptMode formatting = ServiceProvider.provider.query(this, Prefs.romajiModeResults);
		int fg = ColorUtils.getColor(this, getAccentColor());
		int bg = ColorUtils.getColor(this, getAccentColorDark());

		ResultsView v = getResultsView();
		v.clear();
		for (BaseRef item : items)
			v.addItem(ResultFactory.createFrame(this, item, formatting, render, fg, bg));
	}

	@Override
	public void onResultClick(Object v) {
		setReference((Selection) v);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (hasSearch()) {
			// Searches the subject of the list, given in the "k" extra, on the search screen.
			menu.add(R.string.search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Intent intent = new Intent(WordListActivity.this, SearchActivity.class);
					intent.putExtra("QUERY", getIntent().getStringExtra("k"));
					startActivity(intent);
					return true;
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return BaseActivity2.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
}
