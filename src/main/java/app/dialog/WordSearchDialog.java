/*
 * Shows a word picker: typed romaji is converted to kana, looked up in the dictionary and offered
 * as result buttons. Each edit starts a new LookupSession on SharedHolders.primary. Its
 * SearchResultsListener posts results back to the UI thread, where populateResultButtons rebuilds
 * up to ten buttons, each tagged with its BaseRef. Picking a button, making a custom word from the
 * kana, or cancelling all end in the WordCallback, with null meaning no word. In repeat mode the
 * dialog stays open and clears the input after each pick; dismissing it stops the shared lookup.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.MasonryGroup;

import java.util.ArrayList;
import java.util.HashMap;

import app.backup.CharClasses;
import app.data.ref.BaseRef;
import app.data.ref.Document;
import app.data.ref.NamedNode;
import app.data.ref.NodeBinding;
import app.dict.loader.DictionarySession;
import app.handwriting.RomajiBuffer;
import app.handwriting.ServiceProvider;
import app.lookup.LookupSession;
import app.lookup.ResultSource;
import app.lookup.SearchStage;
import app.lookup.Term;
import app.settings.EntryOrdering;
import app.ui.SharedHolders;
import app.ui.ViewHelper;
import app.ui.model.Selection;
import app.ui.view.TextLocale;
import app.util.ViewUtils;

public class WordSearchDialog {
	public interface WordCallback {
		// If item is null, user cancelled out of dialog
		void onWordSelected(BaseRef item);
	}

	/**
	 * Without allowRepeat, only the first result (a word or null) reaches the caller, and later
	 * ones are dropped.
	 */
	public static void showWordPicker(final Activity context,
			final int title, final boolean hasCustom, final WordCallback callback, final boolean allowRepeat) {
		WordCallback realCallback = new WordCallback() {
			// Only deliver one result unless we're multi choice
			boolean calledBack = false;
			@Override
			public void onWordSelected(BaseRef resource) {
				if (!allowRepeat && calledBack) return;
				callback.onWordSelected(resource);
				calledBack = true;
			}
		};
		showWordDialog(context, title, hasCustom, realCallback, allowRepeat);
	}


	private static void bindSearchInput(Activity context, EditText romanji, TextView kana, ViewGroup buttons, View.OnClickListener callback) {
		SharedHolders.primary.stop();
		final SearchStage results = new SearchResultsListener(context, buttons, callback);

		romanji.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Do nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateRomajiPreview(romanji, kana, results);
			}
		});
	}

	/**
	 * Null sources are skipped before the cap is applied. With maxMatches 10 and 15 results where
	 * the first 2 have no source, the buttons come from results 3 to 12.
	 */
	static void populateResultButtons(Activity context, int maxMatches,
			ArrayList<ResultSource> output, final ViewGroup list, final View.OnClickListener callback) {

		int outSize = output.size();
		ArrayList<BaseRef> filtered = new ArrayList<>();
		filtered.ensureCapacity(Math.min(maxMatches, outSize));
		for (int i = 0; i < outSize; i++) {
			BaseRef n = output.get(i).getSource();
			if (n == null) continue; // Skip entry
			filtered.add(n);
			if (filtered.size() >= maxMatches) break;
		}

		// Display texts are counted so repeated labels can be told apart. A name seen once is used
		// as is. When two entries share a name, each gets " - " plus its formatRange text, or
		// stays bare if no EntryOrdering is available.
		final int filterLimit = filtered.size();
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		ArrayList<String> identifiers = new ArrayList<>();
		identifiers.ensureCapacity(filterLimit);
		for (int i = 0; i < filterLimit; i++) {
			BaseRef node = filtered.get(i);
			String name = node.getDisplayText();

			identifiers.add(name);
			Integer total = counts.get(name);
			counts.put(name, total == null ? 1 : total + 1);
		}

		// Buttons in order
		final ArrayList<Button> buttons = new ArrayList<>();
		buttons.ensureCapacity(identifiers.size());
		for (int i = 0; i < filterLimit; i++) {
			Selection layer = (Selection) filtered.get(i);
			Button b = new Button(context);
			b.setTag(layer);
			b.setOnClickListener(callback);
			TextLocale.setViewLocale(b);

			String realName = identifiers.get(i);
			int count = counts.get(realName);
			String title;
			if (count <= 1) title = realName;
			else {
				EntryOrdering renderer = ServiceProvider.getRenderer(context);
				String extra = renderer != null ? " - " + layer.formatRange(25, 3, 15, renderer) : "";
				title = realName + extra;
			}
			b.setText(title);
			buttons.add(b);
		}

		// The group is emptied and refilled in one UI-thread pass, so the previous batch of
		// buttons is fully replaced.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				list.removeAllViews();
				for (int i = 0; i < buttons.size(); i++) {
					list.addView(buttons.get(i));
				}
			}
		});
	}

	private static void showWordDialog(final Activity context,
			int title, boolean hasCustom, final WordCallback callback, final boolean infinite) {

		AlertDialog.Builder b = new AlertDialog.Builder(context);

		LinearLayout dialog = new LinearLayout(context);
		dialog.setBackgroundColor(ViewHelper.getWhiteColor());

		dialog.setOrientation(LinearLayout.VERTICAL);

		int px = ViewUtils.dpToPx(20, context);
		dialog.setPadding(px, 0, px, 0);

		final EditText text = new EditText(context);
		text.setSingleLine(true);
		text.setHint(R.string.keyboard_dialog_romaji);
		text.setInputType(InputType.TYPE_CLASS_TEXT);
		TextLocale.setViewLocale(text);
		dialog.addView(text);

		final TextView kana = new TextView(context);

		dialog.addView(kana);

		// Dynamic result buttons start here

		final MasonryGroup buttons = new MasonryGroup(context);

		dialog.addView(buttons);

		// The positive button builds a custom word from the kana preview, not from the typed
		// romaji. All-katakana text becomes a layer and anything else an item, wrapped in a
		// NodeBinding whose other two arguments are null. The negative button reports null.
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == DialogInterface.BUTTON_POSITIVE) {
					Document document = new Document();
					String w = kana.getText().toString();
					NamedNode empty = CharClasses.isAllKatakana(w) ? document.newLayer() : document.newItem();
					empty.setTitle(w);

					callback.onWordSelected(new NodeBinding(empty, null, null));
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					callback.onWordSelected(null);
				}
			}

		};

		if (hasCustom)
			b.setPositiveButton(R.string.keyboard_dialog_make_custom_word, listener);
		b.setNegativeButton(R.string.dialog_cancel, listener);

		if (title != 0) b.setTitle(title);

		b.setView(dialog);

		// Back-press or tapping outside the dialog reports null, just like the cancel button.
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				callback.onWordSelected(null);
			}

		});

		final AlertDialog master = b.create();
		// startFor(null) ends lookups however the dialog closes.
		master.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Stop all queries
				SharedHolders.primary.startFor(null);
			}

		});

		// A result button passes the BaseRef from its tag. In repeat mode the text is cleared and
		// the dialog stays open; otherwise the dialog is dismissed after the callback.
		bindSearchInput(context, text, kana, buttons, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseRef item = (BaseRef) v.getTag();
				callback.onWordSelected(item);

				if (infinite) text.setText("");
				else master.dismiss();
			}
		});
		master.show();

		// AlertDialog buttons dismiss the dialog by default, so in repeat mode the positive
		// button's listener is replaced after show, once the button exists. The new listener
		// delivers the custom word and clears the input without closing the dialog.
		if (infinite && hasCustom) {
			master.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(master, DialogInterface.BUTTON_POSITIVE);
					text.setText("");
				}
			});
		}
	}

	/**
	 * The kana preview is updated even when no DictionarySession is available; only the search is
	 * skipped. Every edit hands a fresh session for the converted text to the shared holder, with
	 * this dialog's results stage as its listener.
	 */
	private static void updateRomajiPreview(EditText romanji, TextView kana, SearchStage results) {
		String string = romanji.getText().toString();

		String output = RomajiBuffer.romajiToKana(string);
		kana.setText(output);

		// Perform dict search here
		final DictionarySession d = ServiceProvider.provider.getSession(romanji.getContext());
		if (d == null) return;

		LookupSession source = new LookupSession(d, null, new Term(output), false, false);
		source.setListener(results);
		SharedHolders.primary.startFor(source);
	}

}
