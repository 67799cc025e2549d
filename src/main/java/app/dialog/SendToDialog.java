/*
 * Offers one dialog with three tabs for sending a dictionary selection: into a word list, into a
 * kanji set item, or out as shared or copied text. show fills the Lists tab from the user's
 * WordListManager and the Grids tab from the KanjiSetCatalog, each with a "none" view when it
 * holds no items. It wires every target so that a successful send shows a toast and dismisses the
 * dialog. Invalid positions show a failure toast and keep the dialog open. Translation text comes
 * from describeSelection, and shareText hands text to the system chooser.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import app.adapter.KanjiGroupAdapter;
import app.adapter.WordListAdapter;
import app.dict.loader.DictionarySession;
import app.dict.loader.UserDataSession;
import app.kanji.cache.KanjiEntry;
import app.kanji.set.KanjiItem;
import app.kanji.set.KanjiSetCatalog;
import app.settings.EntryOrdering;
import app.ui.ViewHelper;
import app.ui.model.Group;
import app.ui.model.Selection;
import app.util.compat.ClipboardUtil;
import app.wordlist.WordList;
import app.wordlist.WordListManager;

import com.melnofen.akebifree.R;

public class SendToDialog {
	/**
	 * Chooses the tab that opens first. The order matches tab indices 0, 1 and 2 as they are added
	 * below.
	 */
	public static enum Destination {
		Lists, Grids, Share;
	}

	public static void show(final Context context,
			final DictionarySession dictionarySession, final KanjiEntry entry) {
		// Builds a Selection from the entry's groups against the session's dictionary and opens on
		// the kanji grid tab.
		show(context, dictionarySession, entry.buildGroups(dictionarySession.getDictionary()), 
				Destination.Grids);
	}

	public static void show(final Context context, DictionarySession session,
			final Selection selection, Destination destination) {
		final UserDataSession userData = session.getUserData();
		final WordListManager lists = userData.getSearchLog();
		// Declared before creation so every click listener can capture it; it is assigned at
		// builder.create, before the dialog is shown and before any click.
		final AlertDialog dialog;

		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(ViewHelper.getWhiteColor());

		LayoutInflater.from(context).inflate(R.layout.sendto,
				layout, true);

		TabHost tabs = (TabHost) layout.findViewById(R.id.sendto_tabs);
		tabs.setup();

		tabs.addTab(
				tabs.newTabSpec(context.getString(R.string.lists))
						.setIndicator(context.getString(R.string.lists))
						.setContent(R.id.sendto_lists));
		tabs.addTab(
				tabs.newTabSpec(context.getString(R.string.kanjigrid))
						.setIndicator(context.getString(R.string.kanjigrid))
						.setContent(R.id.sendto_kanji_grid));
		tabs.addTab(
				tabs.newTabSpec(context.getString(R.string.sendto_share))
						.setIndicator(context.getString(R.string.sendto_share))
						.setContent(R.id.sendto_share));

		// A null destination skips setCurrentTab and leaves whichever tab the TabHost starts on.
		if (destination != null) {
			switch (destination) {
			case Lists:
				tabs.setCurrentTab(0);
				break;
			case Grids:
				tabs.setCurrentTab(1);
				break;
			case Share:
				tabs.setCurrentTab(2);
				break;
			}
		}

		ExpandableListView listsView = (ExpandableListView) layout
				.findViewById(R.id.sendto_lists_expandable);

		// Sum of lists over all folders. Folders of sizes 1 and 3 give 4; only a total of 0 swaps
		// in the "none" view.
		int listCount = 0;

		if (lists != null) {
			listsView.setAdapter(new WordListAdapter(lists));
			for (int i = 0; i < lists.getFolderCount(); i++) {
				listCount += lists.getFolder(i).size();
			}
		}

		View listsNoneView = layout.findViewById(R.id.sendto_lists_none);
		if (listCount == 0) {
			listsNoneView.setVisibility(View.VISIBLE);
			listsView.setVisibility(View.GONE);
		} else {
			listsNoneView.setVisibility(View.GONE);
			listsView.setVisibility(View.VISIBLE);
		}

		final KanjiSetCatalog sets = userData.getKanjiStore();
		ExpandableListView setsView = (ExpandableListView) layout
				.findViewById(R.id.sendto_sets_expandable);

		// Same counting for kanji sets: the items of every set are summed, and 0 selects the
		// "none" view.
		int setCount = 0;

		if (sets != null) {
			setsView.setAdapter(new KanjiGroupAdapter(sets));
			for (int i = 0; i < sets.getSetCount(); i++) {
				setCount += sets.getSet(i).size();
			}
		}

		View setsNoneView = layout.findViewById(R.id.sendto_sets_none);
		if (setCount == 0) {
			setsNoneView.setVisibility(View.VISIBLE);
			setsView.setVisibility(View.GONE);
		} else {
			setsNoneView.setVisibility(View.GONE);
			setsView.setVisibility(View.VISIBLE);
		}

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context);
		builder.setView(layout);
		dialog = builder.create();

		listsView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(
							ExpandableListView expandableListView, View view,
							int groupPosition, int childPosition, long id) {
						if (lists == null) {
							return false;
						}

						// An out-of-range folder or list index reports failure and returns false,
						// so the click is not consumed and the dialog stays open.
						if ((groupPosition < 0)
								|| (groupPosition >= lists.getFolderCount())) {
							Toast.makeText(expandableListView.getContext(),
									R.string.sendto_failed_send_to_list,
									Toast.LENGTH_SHORT).show();
							return false;
						}

						if ((childPosition < 0)
								|| (childPosition >= lists
										.getFolder(groupPosition).size())) {
							Toast.makeText(expandableListView.getContext(),
									R.string.sendto_failed_send_to_list,
									Toast.LENGTH_SHORT).show();
							return false;
						}

						// Adds the selection to the tapped list, then shows the success toast
						// before dismissing.
						lists.getFolder(groupPosition).get(childPosition)
							.addItem(selection);
						Toast.makeText(expandableListView.getContext(),
								R.string.sendto_sent_to_list, Toast.LENGTH_SHORT)
								.show();
						dialog.dismiss();
						return true;
					}
				});

		setsView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView expandableListView,
					View view, int groupPosition, int childPosition, long id) {
				if (sets == null) {
					return false;
				}

				if ((groupPosition < 0)
						|| (groupPosition >= sets.getSetCount())) {
					Toast.makeText(expandableListView.getContext(),
							R.string.sendto_failed_send_to_set,
							Toast.LENGTH_SHORT).show();
					return false;
				}

				if ((childPosition < 0)
						|| (childPosition >= sets.getSet(groupPosition).size())) {
					Toast.makeText(expandableListView.getContext(),
							R.string.sendto_failed_send_to_set,
							Toast.LENGTH_SHORT).show();
					return false;
				}

				KanjiItem item = sets.getSet(groupPosition).getItem(
						childPosition);
				// Appends the selection's effective text to the item's current reading and then
				// runs removeDuplicates on the result. For example, reading "ab" plus text "c"
				// becomes "abc" before duplicates are removed.
				item.setReading(item.getReading()
						+ selection.getEffectiveText());
				item.removeDuplicates();

				Toast.makeText(expandableListView.getContext(),
						R.string.sendto_sent_to_set, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				return true;
			}
		});

		View activeListView = layout.findViewById(R.id.sendto_active_list);

		// The shortcut to the selected list is visible only when a selected list exists at the
		// time the dialog is built.
		if ((lists != null) && (lists.getSelectedList() != null)) {
			activeListView.setVisibility(View.VISIBLE);
		} else {
			activeListView.setVisibility(View.GONE);
		}

		activeListView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View button) {

				WordList selectedList = null;

				// Reads the selected list again at click time; if there is none, the failure toast
				// shows and the dialog stays open.
				if (lists != null) {
					selectedList = lists.getSelectedList();
				}

				if (selectedList != null) {
					selectedList.addItem(selection);
					Toast.makeText(
							button.getContext(),
							R.string.sendto_sent_to_list,
									Toast.LENGTH_SHORT).show();

					dialog.dismiss();
				} else {
					Toast.makeText(
							button.getContext(),
							R.string.sendto_failed_send_to_list,
									Toast.LENGTH_SHORT).show();
				}
			}
		});

		layout.findViewById(R.id.sendto_share_translation)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View button) {
						// Dismisses first, then builds the translation text and shares it through
						// the button's context.
						dialog.dismiss();
						String description = describeSelection(selection,
								userData.createSearchOptions());
						shareText(button.getContext(), description);
					}
				});
		layout.findViewById(R.id.sendto_share_kana).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View button) {
						dialog.dismiss();
						// Kana sharing uses the display branch text and kanji sharing uses the
						// effective text; the three copy buttons below use the same three sources.
						String text = selection.getDisplayBranchText();
						shareText(button.getContext(), text);
					}
				});
		layout.findViewById(R.id.sendto_share_kanji).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View button) {
						dialog.dismiss();
						String text = selection.getEffectiveText();
						shareText(button.getContext(), text);
					}
				});

		layout.findViewById(R.id.sendto_copy_translation)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View button) {
						// Copies the text under a clipboard label with a "copied" toast, then
						// dismisses.
						ClipboardUtil.copyResWithToast(
								button.getContext(),
								R.string.sendto_translation_clipboard_label,
								R.string.sendto_copied_translation,
								describeSelection(selection,
										userData.createSearchOptions()));
						dialog.dismiss();
					}
				});
		layout.findViewById(R.id.sendto_copy_kana).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View button) {
						ClipboardUtil.copyResWithToast(button.getContext(),
								R.string.sendto_kana_clipboard_label,
								R.string.sendto_copied_kana,
								selection.getDisplayBranchText());
						dialog.dismiss();
					}
				});
		layout.findViewById(R.id.sendto_copy_kanji).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View button) {
						ClipboardUtil.copyResWithToast(button.getContext(),
								R.string.sendto_kanji_clipboard_label,
								R.string.sendto_copied_kanji,
								selection.getEffectiveText());
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	/**
	 * Wraps an ACTION_SEND intent of type text/plain, carrying the text as EXTRA_TEXT, in a
	 * chooser titled with the share-with string.
	 */
	public static void shareText(Context context, String text) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.SEND");
		intent.putExtra("android.intent.extra.TEXT", text);
		intent.setType("text/plain");
		context.startActivity(Intent.createChooser(intent,
				context.getResources().getText(R.string.sendto_sharewith)));
	}

	private static String describeSelection(Selection selection,
			EntryOrdering ordering) {
		// The summary covers every section of the parent group of the selection's node, not only
		// the node itself.
		Group group = selection.getNode().getParent();
		int sectionCount = group.getSectionCount();
		StringBuilder string = new StringBuilder();
		boolean appended = false;
		// Only sections whose appendSummary returns true add text and a "; ". Sections giving "a" and
		// "b" produce "a; b", and none produce "".
		for (int i = 0; i < sectionCount; i++) {
			if (group.getSectionAt(i).appendSummary(string, ordering)) {
				string.append("; ");
				appended = true;
			}
		}
		// drop the trailing separator
		if (appended) {
			string.setLength(string.length() - 2);
		}
		return string.toString();
	}
}
