/*
 * Two steps chained through callbacks: checkAnkiAccess settles access, and showDeckDialog, on
 * result 0, lists AnkiDroid's decks and hands the picked config to DeckCallback. Opening the list
 * also syncs the stored configs with AnkiDroid's deck names, so the caller's refresh runs at
 * several points. Permission requests share one request code, which the listener uses to pick out
 * its own result.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.anki.model.CardListManager;
import app.anki.model.DatabaseAccess;
import app.anki.model.DeckCache;
import app.anki.model.DeckConfig;
import app.dict.loader.DictionarySession;
import app.handwriting.ServiceProvider;
import app.util.ViewUtils;

import com.ichi2.anki.api.AddContentApi;
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.BaseActivity2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * Checks access to AnkiDroid and lets the user pick the AnkiDroid deck that notes of one card
 * type (0 word, 1 kanji, 2 example) go to.
 */
public class AnkiDeckDialog {
	/**
	 * Request code matched by the listener below; results with another code belong to other
	 * requests of the activity.
	 */
	private static final int PERMISSION_REQUEST_CODE = 43;

	/**
	 * Calls back with 0 when AnkiDroid is installed and the permission is granted, 2 when the
	 * permission was asked for but the answer cannot be heard here (the caller refreshes and the
	 * user tries again), and 1 when access is refused or AnkiDroid is missing.
	 */
	public static void checkAnkiAccess(final Context context, final ResultCallback callback) {
		if (!DatabaseAccess.isDatabaseInstalled(context)) {
			Toast.makeText(context, R.string.anki_add_error_api_null, Toast.LENGTH_LONG).show();
			callback.onResult(1);
			return;
		}

		// Access already granted: answer 0 at once without a request.
		if (!DatabaseAccess.isPermissionMissing(context)) {
			callback.onResult(0);
			return;
		}

		// Only a BaseActivity2 passes the permission result on, so only there the answer is
		// awaited.
		if (context instanceof BaseActivity2) {
			final BaseActivity2 activity = (BaseActivity2) context;
			activity.addPermissionResultListener(new BaseActivity2.PermissionResultListener() {
				private boolean answered;

				@Override
				public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
					// The activity keeps its listeners, so this one answers only the first result
					// of its own request.
					if (requestCode != PERMISSION_REQUEST_CODE || answered)
						return;
					answered = true;
					// Rechecks the permission itself instead of reading grantResults, so the
					// answer follows the actual state.
					if (DatabaseAccess.isPermissionMissing(activity)) {
						Toast.makeText(activity, R.string.anki_add_error_api_null, Toast.LENGTH_LONG).show();
						callback.onResult(1);
					} else {
						callback.onResult(0);
					}
				}
			});
			// The listener is added before the request so it is in place when the answer comes
			// back.
			DatabaseAccess.requestDatabasePermission(activity, PERMISSION_REQUEST_CODE);
			return;
		}

		// Outside a BaseActivity2 the request can still be made from an Activity that
		// unwrapActivity returns, but its answer is not heard; with no Activity, access counts as
		// refused.
		Activity activity = ViewUtils.unwrapActivity(context);
		if (activity == null) {
			Toast.makeText(context, R.string.anki_add_error_unknown, Toast.LENGTH_SHORT).show();
			callback.onResult(1);
			return;
		}
		DatabaseAccess.requestDatabasePermission(activity, PERMISSION_REQUEST_CODE);
		// 2 is reported at once, while the system request is still pending.
		callback.onResult(2);
	}

	/**
	 * Lists AnkiDroid's decks once access is granted, with defaultDeck checked. The picked deck's
	 * config for this card type is created when missing and handed to the callback. With
	 * shouldAdd false (a long press on defaultDeck), a neutral button pins or unpins defaultDeck.
	 * refresh is run whenever the configs behind the caller's deck row change.
	 */
	public static void showDeckDialog(final Context context, final int cardType,
			final DeckConfig defaultDeck, final DeckCallback callback,
			final boolean shouldAdd, final Runnable refresh) {
		checkAnkiAccess(context, new ResultCallback() {
			public void onResult(int result) {
				// Result 1 needs nothing further: every path that gives it has already shown a
				// toast.
				if (result == 0)
					showDecks(context, cardType, defaultDeck, callback, shouldAdd, refresh);
				else if (result == 2)
					refresh.run();
			}
		});
	}

	private static void showDecks(Context context, int cardType,
			DeckConfig defaultDeck, final DeckCallback callback,
			boolean shouldAdd, final Runnable refresh) {
		DictionarySession session = ServiceProvider.provider.getSession(context);
		if (session == null) {
			Toast.makeText(context, R.string.anki_add_error_unknown, Toast.LENGTH_SHORT).show();
			return;
		}

		// AddContentApi maps each deck id to its name; null means the API could not answer.
		Map<Long, String> deckNames = new AddContentApi(context).getDeckList();
		if (deckNames == null) {
			Toast.makeText(context, R.string.anki_add_error_api_null, Toast.LENGTH_LONG).show();
			return;
		}

		// Renamed decks get their new names and configs of deleted decks are dropped, so the row
		// is refreshed.
		DeckCache deckCache = session.getUserData().getWordStore();
		deckCache.syncIds(deckNames);
		refresh.run();
		final CardListManager manager = deckCache.getManager(cardType);
		// A default that is not cached counts as none: nothing is checked and no pin button is
		// offered.
		final DeckConfig current = (defaultDeck != null && defaultDeck.isCached()) ? defaultDeck : null;

		final ArrayList<Map.Entry<Long, String>> decks = new ArrayList<Map.Entry<Long, String>>(deckNames.entrySet());
		// Sorted by name with String.compareTo, which is case-sensitive: "Zeta" sorts before
		// "alpha".
		Collections.sort(decks, new Comparator<Map.Entry<Long, String>>() {
			public int compare(Map.Entry<Long, String> a, Map.Entry<Long, String> b) {
				return a.getValue().compareTo(b.getValue());
			}
		});
		String[] names = new String[decks.size()];
		// -1 leaves every item unchecked when the default is not among AnkiDroid's decks.
		int checked = -1;
		for (int i = 0; i < names.length; i++) {
			names[i] = decks.get(i).getValue();
			// The config keeps the AnkiDroid deck id in its creation-time field, as the click
			// handler below sets it.
			if (current != null && current.getCreationTime() == decks.get(i).getKey())
				checked = i;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.anki_deck_select_select_deck);
		builder.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				long ankiDeckId = decks.get(which).getKey();
				String name = decks.get(which).getValue();
				DeckConfig deck = manager.getCardNamed(ankiDeckId, name);
				// No config for this id yet: one is made, carrying the id and name, and registered
				// with the manager so later picks find it.
				if (deck == null) {
					deck = new DeckConfig();
					deck.setCreationTime(ankiDeckId);
					deck.setDescription(name);
					manager.register(deck);
				}
				// The chosen deck counts as just used, so it leads the row's other decks.
				deck.setModifiedDate(new Date());
				// Dismissed before the callback, so the list is closed by the time the callback
				// runs.
				dialog.dismiss();
				callback.onDeckChosen(deck);
			}
		});
		// The pin toggle is offered only in the long-press mode (shouldAdd false) and only with a
		// cached default.
		if (!shouldAdd && current != null) {
			builder.setNeutralButton(current.isShuffled() ? R.string.anki_deck_dialog_unpin : R.string.anki_deck_dialog_pin,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Flips the pin state of the default and lets the caller redraw; the dialog
					// closes with the button.
					current.setShuffled(!current.isShuffled());
					refresh.run();
				}
			});
		}
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.create().show();
	}

	/**
	 * Receives 0, 1 or 2 as described for checkAnkiAccess.
	 */
	public static interface ResultCallback {
		public void onResult(int result);
	}

	public static interface DeckCallback {
		public void onDeckChosen(DeckConfig deck);
	}
}
