/*
 * Shows the current word's conjugations in a grid, with a button that opens a full conjugation
 * dialog and a message when none are found. refresh builds a ParsedWordInfo from the current
 * selection and gives a new ConjugationAdapter to the grid. The click handler reuses that same
 * parsed info, so the button does nothing until refresh has run once with a word. Dismissing the
 * dialog calls refresh again, which rebuilds the grid.
 */
package com.melnofen.akebifree.views.holo.wordview;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dict.loader.DictionarySession;
import app.ui.model.Selection;
import app.backup.ParsedWordInfo;
import app.handwriting.ServiceProvider;
import app.dialog.ConjugateDialog;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.ConjugationAdapter;
import com.melnofen.akebifree.views.holo.InfoGridView;

class ConjugationsSection extends Section {
	/**
	 * These field initializers run after super(wordView) has returned, so findView can already
	 * reach the word view.
	 */
	private LinearLayout conjugationsLayout =
			(LinearLayout) findView(R.id.wordview_conjugations);
	private TextView showAllButton =
			(TextView) findView(R.id.wordview_show_all_conjugations);
	private TextView noneFoundView =
			(TextView) findView(R.id.wordview_conjugations_none_found);
	private InfoGridView infoGrid;
	/**
	 * Set by refresh and read by the show-all click; it stays null until a refresh sees a non-null
	 * word.
	 */
	private ParsedWordInfo conjugationSource;

	protected ConjugationsSection(WordView wordView) {
		super(wordView);

		showAllButton.setText(getString(R.string.wordview_view_all));
		showAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores clicks made before any refresh has parsed a word.
				if(conjugationSource == null) return;

				ConjugateDialog.showDetails(getContext(), conjugationSource,
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								refresh();
							}
						});
			}
		});
		infoGrid = (InfoGridView) findView(R.id.wordview_conjugations_info);
	}

	@Override
	public View getView() { return conjugationsLayout; }

	@Override
	public void refresh() {
		Selection word = getWord();
		if(word == null)
			return;

		// Assigned before the session check, so the dialog can still open when no session is
		// available yet.
		conjugationSource = new ParsedWordInfo(word);

		DictionarySession session = ServiceProvider.provider.getSession(getContext());
		if (session == null) return;

		ConjugationAdapter conjugationAdapter =
				new ConjugationAdapter(session, getContext(), conjugationSource);

		infoGrid.setInfoSource(conjugationAdapter);
		// An empty adapter hides both the grid and the button and shows the none-found text; any
		// other count does the reverse.
		if (conjugationAdapter.getCount() == 0) {
			showAllButton.setVisibility(View.GONE);
			noneFoundView.setVisibility(View.VISIBLE);
			infoGrid.setVisibility(View.GONE);
		} else {
			showAllButton.setVisibility(View.VISIBLE);
			noneFoundView.setVisibility(View.GONE);
			infoGrid.setVisibility(View.VISIBLE);
		}
	}
}
