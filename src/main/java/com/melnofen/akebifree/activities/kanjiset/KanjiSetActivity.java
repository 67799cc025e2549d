/*
 * Shows one kanji set from the symbol catalog as a scrollable grid, chosen by the "sid" catalog
 * index in the launching intent. A SelectionState shared with the KanjiGroupAdapter holds what the
 * user picked. The activity observes that selection and opens or closes a contextual action mode
 * as it fills or empties. Action mode and action bar items turn the selection, decoded into
 * per-item character indices, into deletions, a knowledge dialog or a run of the tester activity.
 * A word list can also be imported as a group item. The set is changed in place through its batch
 * calls.
 */
package com.melnofen.akebifree.activities.kanjiset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import androidx.appcompat.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.handwriting.ServiceProvider;
import app.dialog.ConfirmDialogs;
import app.dialog.ListSelectorDialog;
import app.dialog.SetKnowledgeDialog;
import widget.util.data.SplitStringIterable;
import app.observable.Observer;
import app.ui.state.SelectionState;
import app.ui.view2.UiThreadRunner;
import app.dict.loader.DictionarySession;
import app.kanji.cache.KanjiEntry;
import app.kanji.cache.KanjiEntryCache;
import app.kanji.set.KanjiItem;
import app.kanji.set.KanjiSet;
import app.kanji.set.KanjiSetCatalog;
import app.wordlist.WordList;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.BaseActivity;
import com.melnofen.akebifree.activities.BaseActivity2;
import com.melnofen.akebifree.activities.SetEditorActivity;
import com.melnofen.akebifree.activities.SetTesterActivity;
import com.melnofen.akebifree.activities.kanjiset.adapters.KanjiGroupAdapter;
import com.melnofen.akebifree.activities.kanjiset.model.KanjiGroupItem;
import com.melnofen.akebifree.activities.kanjiset.model.KanjiGroupList;
import com.melnofen.akebifree.views.ListenableScrollView;
import com.melnofen.akebifree.views.ViewCallback;
import com.melnofen.akebifree.views.holo.KanjiBoxesView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class KanjiSetActivity extends BaseActivity implements
	UiThreadRunner, Observer
{
	/**
	 * Contextual action bar for the current selection; null while nothing is selected, kept in
	 * step by updateActionMode and clearSelection.
	 */
	ActionMode actionMode;

	private KanjiGroupAdapter gridController;
	/**
	 * Entries are read back either as Long ids that encode an item position and a character index,
	 * or as whole KanjiItem objects; other kinds are skipped.
	 */
	private SelectionState selectedItems;

	ActionMode.Callback actionModeCallback = new ActionMode.Callback()
	{
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			MenuInflater mi = mode.getMenuInflater();
			mi.inflate(R.menu.set_cab, menu);

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			// However the bar is dismissed, the selection is emptied too, so the grid and the bar
			// stay in step.
			selectedItems.getSelected().clear();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			// False tells the framework that the menu inflated once in onCreateActionMode needs no
			// refresh.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			// Only the three menu ids below count as handled; any other item returns false.
			boolean res = false;

			switch (item.getItemId())
			{
			case R.id.set_cab_set_knowledge:
				addSelectedToKnowledge();
				res = true;
				break;
			case R.id.sets_cab_delete:
				deleteSelectedSets();
				res = true;
				break;
			case R.id.set_cab_test:
				startTestSelected();
				res = true;
				break;
			}

			return res;
		}
	};

	MenuItem.OnMenuItemClickListener editMenuListener = new MenuItem.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick(MenuItem arg0)
		{
			Context context = KanjiSetActivity.this;
			Intent i = new Intent(context, SetEditorActivity.class);

			// Forwards the same catalog index this activity was opened with, or -1 when the extra
			// is absent.
			i.putExtra("sid", getIntent().getIntExtra("sid", -1));

			context.startActivity(i);
			return true;
		}
	};

	MenuItem.OnMenuItemClickListener testMenuListener = new MenuItem.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			startTestAll();
			return true;
		}
	};
	MenuItem.OnMenuItemClickListener fromListMenuListener = new MenuItem.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			DictionarySession dsession = ServiceProvider.provider
					.getSession(KanjiSetActivity.this);

			// Without a dictionary session no list can be offered, so the click is reported as
			// unhandled.
			if (dsession == null)
				return false;

			ListSelectorDialog.show(KanjiSetActivity.this, dsession,
					new ListSelectorDialog.ItemPickListener()
					{
						@Override
						public void onItemPicked(WordList list)
						{	
							// A null pick means the dialog closed without a choice.
							if (list == null)
								return;
							
							importKanjiGroup(list);
						}
					});

			return true;
		}
	};

	/**
	 * sid is the set's index in the symbol catalog; onCreate rejects values outside 0 to
	 * getSetCount() - 1.
	 */
	public static Intent createIntent(Context context, int sid)
	{
		Intent i = new Intent(context, KanjiSetActivity.class);

		i.putExtra("sid", sid);

		return i;
	}

	public static Intent createIntentForSet(Context context, KanjiSet set)
	{
		// Returns null when the catalog is unavailable or does not contain the set, so callers
		// must check before starting the activity.
		KanjiSetCatalog catalog = ServiceProvider.getSymbols(context);
		
		if (catalog == null)
			return null;
		
		int idx = catalog.indexOf(set);
		
		if (idx < 0)
			return null;
		
		return createIntent(context, idx);
	}

	/**
	 * Stores the list name as the item's kanji and the concatenated display texts of all entries
	 * as its reading; for example, entries 日 and 月 give the reading 日月. The three updates and
	 * removeDuplicates run inside one batch.
	 */
	private void writeKanjisToSet(KanjiItem item, WordList list)
	{
		StringBuilder kanjis = new StringBuilder();
		
		for (int i = 0, cnt = list.getCount(); i < cnt; i++)
			kanjis.append(list.getEntry(i).getItem().getDisplayText());

		item.beginBatch();
		item.setKanji(list.getName());
		item.setReading(kanjis.toString());
		item.removeDuplicates();
		item.endBatch();
	}

	private void importKanjiGroup(final WordList list)
	{
		KanjiSet set = this.gridController.getState().getModel();
		int cnt = set.size();
		KanjiItem item = null;

		{
			String name = list.getName();
			
			// Finds the first item whose kanji equals the list name; item is reset after every
			// miss, so it ends as null when nothing matches.
			for (int i = 0; i < cnt; i++)
			{
				item = set.getItem(i);
			
				String ikanji = item.getKanji();
			
				if (ikanji != null && ikanji.equals(name))
					break;

				item = null;
			}
		}
		
		final KanjiItem fitem = item;
		final KanjiSet fset = set;

		// Yes overwrites the matching item; no appends a new item with the same content, so
		// declining an update keeps the old item and adds a second one under the same name.
		ConfirmDialogs.ConfirmCallback cb = new ConfirmDialogs.ConfirmCallback()
		{
			@Override
			public void onResult(boolean yes)
			{
				if (yes)
					writeKanjisToSet(fitem, list);
				else
				{
					KanjiItem item = new KanjiItem();
					writeKanjisToSet(item, list);
					fset.addItem(item);
				}
			}
		};

		// With no match there is nothing to ask, so the callback runs directly to append a new
		// item.
		if (fitem == null)
			cb.onResult(false); // add
		else
			ConfirmDialogs.confirm(this, R.string.set_group_list_update_text,
					R.string.set_group_list_update_title, cb).show();
	}

	/**
	 * Clears first, then finishes the action mode, whose onDestroyActionMode clears again
	 * harmlessly; nulling the field stops updateActionMode from finishing it twice.
	 */
	private void clearSelection()
	{
		this.selectedItems.getSelected().clear();

		if (this.actionMode != null)
		{
			this.actionMode.finish();
			this.actionMode = null;
		}
	}

	/**
	 * Groups the Long ids in the selection by item position, decoding each with KanjiGroupItem,
	 * and returns for each position a sorted array of distinct character indices. For example, ids
	 * for (2,3), (0,1), (2,0) and a repeated (2,3) give {0: [1], 2: [0, 3]}.
	 */
	private SparseArray<int[]> getSelectedKanjiIndices()
	{// Returns list of indices with corresponding selected indices
		Set selected = this.selectedItems.getSelected();
		SparseArray<HashSet<Integer>> tmp = new SparseArray<HashSet<Integer>>();

		for (Iterator rit = selected.iterator(); rit.hasNext();)
		{
			Object o = rit.next();
			
			if (!(o instanceof Long))
				continue;
			
			long id = ((Long)o).longValue();
			int setPosition = KanjiGroupItem.getSetPosition(id);
			int charIdx = KanjiGroupItem.getCharIndex(id);

			// The HashSet per position drops repeated ids before they become array entries.
			HashSet<Integer> curKanji = tmp.get(setPosition);

			if (curKanji == null)
			{
				curKanji = new HashSet<Integer>();
				tmp.put(setPosition, curKanji);
			}

			curKanji.add(Integer.valueOf(charIdx));
		}

		SparseArray<int[]> res = new SparseArray<int[]>();

		for (int i = 0, l = tmp.size(); i < l; i++)
		{
			int k = tmp.keyAt(i);
			HashSet<Integer> val = tmp.valueAt(i);
			int[] ints = new int[val.size()];
			int idx = 0;

			for (Iterator rit = val.iterator(); rit.hasNext(); idx++)
			{
				Integer value = (Integer) rit.next();
				int eidx = value.intValue();
				
				ints[idx] = eidx;
			}

			// HashSet order is unspecified, so the indices are sorted ascending before use.
			Arrays.sort(ints);
			res.put(k, ints);
		}

		return res;
	}

	/**
	 * Handles both kinds of selection in one batch: selected characters are cut out of each item's
	 * reading, then selected whole items are removed.
	 */
	private void deleteSelectedSets()
	{// Removes selected sets
		SparseArray<int[]> setArray = getSelectedKanjiIndices();
		KanjiSet set = this.gridController.getState().getModel();
			
		set.beginBatch();
		
		// Readings are rewritten by position before any item is removed, while the positions
		// decoded from the ids still point at the items they came from.
		for (int t = 0, l = setArray.size(); t < l; t++)
		{
			int[] selected = setArray.valueAt(t);
			KanjiItem item = set.getItem(setArray.keyAt(t));
			StringBuilder newReading = new StringBuilder();
			
			// The flag is true here and false where the selected characters themselves are
			// collected.
			for (String kanji : new SplitStringIterable(item.getReading(), selected, true))
				newReading.append(kanji);

			item.setReading(newReading.toString());
		}

		{
			Set selected = this.selectedItems.getSelected();

			for (Iterator it = selected.iterator(); it.hasNext();)
			{
				Object o = it.next();
			
				if (o instanceof KanjiItem)
					set.removeItem((KanjiItem)o);
			}
		}

		set.endBatch();

		// The selection refers to old positions and objects, so it is dropped together with the
		// action mode.
		clearSelection();
	}

	private KanjiEntry[] getSelectedKanjiItems()
	{
		// Without the kanji dictionary the dialog gets an empty array rather than null.
		KanjiEntryCache dic = ServiceProvider.getDictionary(KanjiSetActivity.this);
		
		if (dic == null)
			return new KanjiEntry[0];
		
		List<KanjiEntry> entries = new ArrayList<KanjiEntry>();
		SparseArray<int[]> selected = this.getSelectedKanjiIndices();
		KanjiSet set = this.gridController.getState().getModel();

		for (int t = 0, l = selected.size(); t < l; t++)
		{
			int[] indices = selected.valueAt(t);
			KanjiItem item = set.getItem(selected.keyAt(t));
			
			// One entry per selected character in position order; the same character selected in
			// two items yields two entries.
			for (String kanji : new SplitStringIterable(item.getReading(), indices, false))
				entries.add(dic.getOrCreate(kanji));
		}
		
		return entries.toArray(new KanjiEntry[entries.size()]);
	}

	private void addSelectedToKnowledge()
	{
		SetKnowledgeDialog.show(this, getSelectedKanjiItems());
		clearSelection();
	}

	/**
	 * Tests every item: the kanji and reading arrays are parallel by position, and an empty set
	 * passes two empty arrays.
	 */
	private void startTestAll()
	{
		KanjiSet set = this.gridController.getState().getModel();
		int cnt = set.size();
		String[] kanjis = new String[cnt];
		String[] romaji = new String[cnt];

		for (int i = 0; i < cnt; i++)
		{
			KanjiItem item = set.getItem(i);

			kanjis[i] = item.getKanji();
			romaji[i] = item.getReading();
		}

		startActivity(SetTesterActivity.createIntent(this, set.getName(), romaji, kanjis));
	}

	private void startTestSelected()
	{// Shows a new activity showing test for selected kanji
		SparseArray<int[]> selected = getSelectedKanjiIndices();
		KanjiSet set = this.gridController.getState().getModel();
		
		// One test row per item with selected characters, its reading cut down to those
		// characters; selected whole items without character ids are not included.
		int cnt = selected.size();
		String[] kanjis = new String[cnt];
		String[] romaji = new String[cnt];

		for (int i = 0; i < cnt; i++)
		{
			int[] ridx = selected.valueAt(i);
			KanjiItem item = set.getItem(selected.keyAt(i));
			StringBuilder nreading = new StringBuilder();
			
			for (String kanji : new SplitStringIterable(item.getReading(), ridx, false))
				nreading.append(kanji);
			
			romaji[i] = nreading.toString();
			kanjis[i] = item.getKanji();
		}

		startActivity(SetTesterActivity.createIntent(this, set.getName(), romaji, kanjis));
		this.clearSelection();
	}

	/**
	 * Opens the action mode on the first selection and finishes it when the selection empties; a
	 * non-empty selection with the mode already open changes nothing.
	 */
	private void updateActionMode()
	{
		int cnt = this.selectedItems.getSelected().size();

		if (cnt == 0)
		{
			if (this.actionMode == null)
				return;

			this.actionMode.finish();
			this.actionMode = null;
		}
		else if (this.actionMode == null)
			this.actionMode = startSupportActionMode(this.actionModeCallback);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Slides this screen out to the right while the previous one comes in from the left.
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.set_actionbar, menu);

		menu.findItem(R.id.set_ab_edit).setOnMenuItemClickListener(
				this.editMenuListener);
		menu.findItem(R.id.set_ab_test).setOnMenuItemClickListener(
				this.testMenuListener);
		menu.findItem(R.id.set_ab_from_list).setOnMenuItemClickListener(
				this.fromListMenuListener);
		
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		KanjiSetCatalog catalog = ServiceProvider.getSymbols(this);

		if (catalog == null)
		{// No catalog
			finish();
			return;
		}

		int selectedIndex = getIntent().getIntExtra("sid", -1);

		// A missing sid (default -1) or one out of range closes the activity before any view or
		// state is created.
		if (selectedIndex < 0 || selectedIndex >= catalog.getSetCount())
		{
			finish();
			return;
		}

		final KanjiSet set = catalog.getSet(selectedIndex);
		ListenableScrollView scrollView = new ListenableScrollView(this);
		
		// Invalidates kanji box views up to 10 levels deep on scroll
		scrollView.setOnScrollListener(new ViewCallback()
		{
			private void invalidateBoxes(int aid, View view)
			{
				// The depth budget drops by one per level, and the walk stops once it goes below
				// zero.
				if (aid < 0)
					return;
				
				// A KanjiBoxesView is redrawn, and its children are not searched.
				if (view instanceof KanjiBoxesView)
				{
					((KanjiBoxesView)view).invalidate();
					return;
				}
				else if (view instanceof ViewGroup)
				{
					ViewGroup vg = (ViewGroup)view;
					int l = vg.getChildCount();
					
					for (int i = 0; i < l; i++)
						invalidateBoxes(aid - 1, vg.getChildAt(i));
				}
			}
			
			@Override
			public void accept(View v)
			{
				invalidateBoxes(10, v);
			}
		});
		
		setContentView(scrollView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		{// set title
			String title = getResources().getString(R.string.set_set) + " - "
					+ set.getName();

			getSupportActionBar().setTitle(title);
		}

		// The selection is created before the adapter, which receives it through KanjiGroupList;
		// the activity registers as observer last, so updateActionMode runs on each change.
		this.selectedItems = new SelectionState(this);
		this.gridController = new KanjiGroupAdapter(new KanjiGroupList(set,
				selectedItems), scrollView, 0, this);

		this.selectedItems.register(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// These fields may still be null because onCreate can finish early before creating them.
		if (this.gridController != null)
		{
			this.gridController.close();
			this.gridController = null;
		}
		
		if (this.selectedItems != null)
		{
			this.selectedItems.close();
			this.selectedItems = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The shared handler gets the item first; only items it leaves unhandled fall through to
		// the base class.
		if (!BaseActivity2.handleMenuItem(this, item))
			return super.onOptionsItemSelected(item);

		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		if (this.gridController != null)
			this.gridController.start();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (this.gridController != null)
			this.gridController.stop();
	}

	/**
	 * Both notifications re-check the selection size to open or close the action mode.
	 */
	@Override
	public void onInvalidated2(Object tid, Object arg2)
	{	
		updateActionMode();
	}
	
	@Override
	public void onChanged2(Object tid, Object arg2)
	{
		updateActionMode();
	}
}
