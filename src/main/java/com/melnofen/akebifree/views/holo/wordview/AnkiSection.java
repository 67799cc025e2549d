/*
 * Shows or hides the Anki deck selector block inside WordView, based on the ankiIntegration
 * preference. refresh returns without touching anything when there is no current word or no
 * dictionary session. The Disabled and Latent modes hide the layout. Any other mode shows it and
 * binds the selector to word store manager 0, the note extractor and the current word.
 */
package com.melnofen.akebifree.views.holo.wordview;

import android.view.View;
import android.widget.LinearLayout;

import app.handwriting.ServiceProvider;
import app.ui.model.Selection;
import app.dict.loader.DictionarySession;
import app.settings.PopupMode;
import app.prefs.store.Prefs;
import app.anki.add.NoteFieldExtractors;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.AnkiDeckSelectorView;

class AnkiSection extends Section {
    private LinearLayout ankiLayout;
    private AnkiDeckSelectorView deckSelector;

    protected AnkiSection(WordView wordView) {
        super(wordView);
        ankiLayout = (LinearLayout)findView(R.id.wordview_anki);
        deckSelector = (AnkiDeckSelectorView)findView(R.id.wordview_anki_deck_selector_view);
    }

    @Override
    public View getView() {
        return ankiLayout;
    }

    @Override
    public void refresh() {
        final Selection current = getWord();
        // An early return keeps whatever visibility and binding the previous refresh left.
        if (current == null)
            return;

        final DictionarySession session = ServiceProvider.provider.getSession(getContext());
        if (session == null)
            return;

        PopupMode mode = session.getUserData().getDataSource().get(Prefs.ankiIntegration);
        if (mode == PopupMode.Disabled || mode == PopupMode.Latent) {
            ankiLayout.setVisibility(View.GONE);
            return;
        }

        ankiLayout.setVisibility(View.VISIBLE);
        deckSelector.bind(session.getUserData().getWordStore().getManager(0), NoteFieldExtractors.noteExtractor, current);
    }
}
