/*
 * Presents a caller-owned list of strings as editable rows, each an EditText followed by a clear
 * icon, for an EditableList. Typing writes straight back into the list through a TextWatcher. The
 * clear icon removes its entry, the add action appends an empty string, and both then call the
 * inherited invalidated(0). Each row keeps its current position in its tag, and the watcher and
 * the clear handler read that tag when they fire, so a recycled row edits or removes whichever
 * entry it now shows.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.observable.ObservableBase;
import app.ui.ViewHelper;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.EditableList;

import java.util.ArrayList;

public class EditableStringAdapter extends ObservableBase implements EditableList.EditableListAdapter {
	/**
	 * This is the same list object the constructor received, so edits made here are visible to the
	 * caller.
	 */
	private final ArrayList<String> items;
	
	public EditableStringAdapter(ArrayList<String> items) {
		this.items = items;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Equal strings share an id, and that includes the empty strings added by onAddClicked,
		// which is consistent with hasStableIds returning false.
		return items.get(position).hashCode();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String item = items.get(position);
		if (convertView != null) {
			LinearLayout root = (LinearLayout)convertView;
			root.setTag(position);
			EditText et = (EditText)root.getChildAt(0);
			// The watcher is detached while the recycled row's text is replaced, so loading that
			// text does not fire a write back into the list.
			TextWatcher tw = (TextWatcher)et.getTag();
			et.removeTextChangedListener(tw);
			et.setText(item);
			et.addTextChangedListener(tw);
			return convertView;
		}
		
		final LinearLayout row = new LinearLayout(parent.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setTag(position);
		
		EditText et = new EditText(parent.getContext());
		et.setText(item);
		et.setSingleLine();
		final TextWatcher tw = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				int index = (Integer)row.getTag();
				items.set(index, s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		};
		et.setTag(tw);
		et.addTextChangedListener(tw);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		row.addView(et, lp);
		
		int psize = ViewUtils.dpToPx(32, parent.getContext());
		
		ViewHelper.addIconButton(parent.getContext(), new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				int clickedPos = (Integer) row.getTag();
				// The position is read from the row tag at click time rather than captured, so a
				// recycled row deletes the entry it currently shows.
				items.remove(clickedPos);
		    	EditableStringAdapter.this.invalidated(0);
			}
		}, R.drawable.clear, psize, row);
		
		return row;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public String getAddButtonText(Context c) {
		return c.getResources().getString(R.string.radical_dialog_new_nickname);
	}

	@Override
	public void onAddClicked(Context c) {
		items.add("");
    	this.invalidated(0);
	}
}
