/*
 * Edits an element's title and tags, and for a reading also its checkbox flag and the set of pages
 * it is restricted to. All edits go to working copies (the tag list and, for readings, the UUID
 * set), so Cancel leaves the element untouched; OK copies them back inside one batch. The
 * restriction label is kept in sync through an observer on the working set.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.EditableList;
import com.melnofen.akebifree.views.holo.EditableListAdapter;

import java.util.UUID;

import app.data.ref.Document;
import app.data.ref.NamedNode;
import app.data.ref.Layer;
import app.data.ref.Page;
import app.handwriting.RomajiBuffer;
import app.observable.ObservableArrayList;
import app.observable.Observer;
import app.observable.ObservableSet;
import app.ui.ViewHelper;
import app.ui.model.Element;
import app.ui.view.TextLocale;
import app.util.AppUtils;

public class ElementEditDialog {
	/**
	 * Picks the title word: the kanji string for a Page, the reading string for a Layer; any other
	 * node throws a RuntimeException.
	 */
	private static String typeName(Context context, NamedNode item) {
		if (item instanceof Page)
			return context.getString(R.string.kanji);
		if (item instanceof Layer)
			return context.getString(R.string.word_edit_reading);
		else
			throw new RuntimeException();
	}

	/**
	 * Adapts the working tag list for the editable list; edits and additions change only that
	 * copy.
	 */
	private static class ElementListAdapter extends EditableListAdapter<String>
			implements EditableList.EditableListAdapter {
		private final ObservableArrayList<String> tags;
		public ElementListAdapter(Context context,
                                  ObservableArrayList<String> tags) {
			super(context, tags);
			this.tags = tags;
		}
		@Override
		public String getItemText(int i) {
			return tags.get(i);
		}
		@Override
		public String getAddButtonText(Context context) {
			return context.getString(R.string.word_edit_add_information);
		}
		@Override
		public boolean setItemText(int i, String text) {
			tags.set(i, text);
			return false;
		}
		@Override
		public void onAddClicked(Context context) {
			// New tags start empty for the user to fill in.
			tags.add("");
		}
	}

	/**
	 * Halves the add button's top and bottom padding, keeping left and right.
	 */
	private static void fixButtonPadding(EditableList list) {
		Button button = list.getAddButton();
		button.setPadding(button.getPaddingLeft(), button.getPaddingTop() / 2,
			button.getPaddingRight(), button.getPaddingBottom() / 2);
	}

	/**
	 * Lists, in the document's leaf order, the names of pages whose UUID is in the set: pages A,
	 * B, C with A and C in the set give "A, C", and an empty set gives the "none" string instead.
	 * Every leaf is cast to Page.
	 */
	private static String readingRestriction(Context context,
                                             Document leaf, ObservableSet<UUID> set) {
		if (set.size() == 0)
			return context.getString(R.string.word_edit_reading_restricted_to_none);
		StringBuilder result = new StringBuilder();
        int count = leaf.getLeafCount();
		for (int i = 0; i < count; ++i) {
			Page page = (Page) leaf.getLeafAt(i);
			if (set.contains(page.getUuid())) {
				result.append(page.getName());
				result.append(", ");
			}
		}
		// Drops the trailing ", "; if no page matched, the result stays empty.
		if (result.length() > 2)
			result.setLength(result.length() - 2);
		return result.toString();
	}
	public static void showEdit(final Context context, final NamedNode item) {
		final Element element = (Element) item;
		// Working copy of the tags, copied back only when OK is pressed.
		ObservableArrayList<String> tags = new ObservableArrayList<>(item.getTags());

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
			.inflate(R.layout.element_edit_dialog, null);
		layout.setBackgroundColor(ViewHelper.getWhiteColor());

		final EditText textField = (EditText) layout.findViewById(R.id.eed_text);
		TextLocale.setViewLocale(textField);
		Button kanaize = (Button) layout.findViewById(R.id.eed_kanaize);
		EditableList list = (EditableList) layout.findViewById(R.id.eed_usage);
		final CheckBox trueReadingBox = (CheckBox) layout.findViewById(R.id.eed_true_reading);
		LinearLayout readingExtension = (LinearLayout) layout.findViewById(R.id.eed_reading_extension);
		final TextView restrictedText = (TextView) layout.findViewById(R.id.eed_restricted_text);
		ImageView restrictedEdit = (ImageView) layout.findViewById(R.id.eed_restricted_edit);

		final int normalColor = restrictedText.getCurrentTextColor();
		// Half-alpha version of the label colour, used while no restriction is set.
		final int dimColor = AppUtils.withAlpha(normalColor, 0.5f);

		textField.setText(element.getName());
		kanaize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converts the romaji in the field to kana in place.
				textField.setText(RomajiBuffer.romajiToKana(
						textField.getText().toString()));
			}
		});
		list.setAdapter(new ElementListAdapter(context, tags));
		fixButtonPadding(list);
		final ObservableSet<UUID> restrictions;
		if (element instanceof Layer) {
			final Layer reading = (Layer) element;
			final Document leaf = (Document) reading.getParent();
			// Working copy of the reading's page restrictions.
			restrictions = new ObservableSet<>(reading.getIds());
			trueReadingBox.setChecked(reading.isExpanded());
			Observer observer = new Observer() {
                @Override
                public void onChanged2(Object oldValue, Object newValue) {
                    restrictedText.setText(readingRestriction(context, leaf, restrictions));
                    restrictedText.setTextColor(restrictions.size() == 0 ? dimColor : normalColor);
                }

                @Override
                public void onInvalidated2(Object oldValue, Object newValue) {
                    // Treats invalidation like a change and recomputes the label.
                    onChanged2(oldValue, newValue);
                }
            };
			restrictions.register(observer);
			// The set holds observers weakly; the label keeps this one alive while the dialog lives.
			restrictedText.setTag(observer);
            // Runs once by hand so the label is filled before any change arrives.
            observer.onChanged2(null, null);
			restrictedEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the working set; any change made to it updates the label through the
					// observer registered above.
					RestrictionsDialog.show(context, (Document) reading.getParent(), false, restrictions);
				}
			});
		} else {
			restrictions = null;
			readingExtension.setVisibility(View.GONE);
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The batch wraps all writes, and finally ends it even if a write throws.
					element.beginBatch();
					try {
						item.setTitle(textField.getText().toString());
						ObservableArrayList<String> tags2 = item.getTags();
						// Replaces the tags wholesale with the edited list, so removed tags go
						// too.
						tags2.clear();
						tags2.addAll(tags);
						if (element instanceof Layer) {
							Layer reading = (Layer) element;
							reading.setVisible(trueReadingBox.isChecked());
							ObservableSet<UUID> ids = reading.getIds();
							ids.clear();
							ids.addAll(restrictions);
						}
					} finally {
						element.endBatch();
					}
				}
				// Cancel only dismisses, so the working copies are dropped.
				dialog.dismiss();
			}
		};
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setView(layout);
		String contextType = typeName(context, item);
		String info = String.format(context.getString(
				R.string.word_edit_edit_element_title), contextType);
		alert.setTitle(info);
		alert.setNegativeButton(R.string.dialog_cancel, listener);
		alert.setPositiveButton(R.string.dialog_ok, listener);
		alert.show();
	}
}
