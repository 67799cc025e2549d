/*
 * Opens the deck-choice dialog for sending items to AnkiDroid: addNote is addNoteWithOptions
 * without a progress dialog, and the latter wires a deck selector view to the card type's deck
 * manager inside an AlertDialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;

import app.anki.add.NoteFieldExtractor;
import app.dict.loader.DictionarySession;
import app.handwriting.ServiceProvider;
import app.ui.ViewHelper;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.AnkiDeckSelectorView;

/**
 * Sends notes to AnkiDroid from screens without a deck row of their own: a dialog shows the deck
 * row of the card type (0 word, 1 kanji, 2 example), and a tap on a deck adds the item there.
 */
public class AnkiAddDialogs {
	public static <T> void addNote(Context context, int cardType,
			NoteFieldExtractor<T> extractor, T item) {
		addNoteWithOptions(context, cardType, false, extractor, item);
	}

	/**
	 * The row reports each result in a toast and closes the dialog once the notes are added or
	 * all found in the deck already. showProgress adds a progress dialog, for long lists.
	 */
	public static <T> void addNoteWithOptions(Context context, int cardType,
			boolean showProgress, NoteFieldExtractor<T> extractor, T items) {
		// Without a dictionary session there is no deck store to bind to, so nothing is shown and
		// nothing is reported.
		DictionarySession session = ServiceProvider.provider.getSession(context);
		if (session == null)
			return;

		AnkiDeckSelectorView selector = new AnkiDeckSelectorView(context);
		int padding = ViewUtils.dpToPx(8, context);
		selector.setPadding(padding, padding, padding, padding);
		selector.setBackgroundColor(ViewHelper.getWhiteColor());
		selector.setShowProgressDialog(showProgress);
		// The selector gets the manager of decks for cardType, plus the extractor and items it
		// adds on a tap.
		selector.bind(session.getUserData().getWordStore().getManager(cardType), extractor, items);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.anki_deck_select_send);
		builder.setView(selector);
		builder.setNegativeButton(R.string.dialog_cancel, null);
		AlertDialog dialog = builder.create();
		// Set after create, since the dialog object only exists then; this holder is what lets the
		// row close the dialog itself.
		selector.setHolder(dialog);
		dialog.show();
	}
}
