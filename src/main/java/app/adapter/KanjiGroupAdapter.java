/*
 * Exposes a catalog of kanji sets to an expandable list. Each set is a group headed by its name,
 * and each of its entries is a child row showing the entry's kanji above a plural count of the
 * code points in its reading. A set with no entries still shows one child, a placeholder message
 * that returns null from getChild and cannot be selected. The adapter listens to the catalog only
 * while at least one list observer is registered, and it relays the catalog's change and
 * invalidation callbacks to every registered observer.
 */
package app.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

import app.kanji.set.KanjiSetCatalog;
import app.observable.Observer;
import app.ui.ViewHelper;

import com.melnofen.akebifree.R;

import java.util.ArrayList;

/**
 * KanjiGroupAdapter - This adapter provides access to a set of Kanji Groups or further, to sets
 * of individual Kanji groups and behaves as an adapter which is generally usable by ListView
 * objects which depend on an Adapter.
 */
public class KanjiGroupAdapter implements ExpandableListAdapter, Observer {
	final KanjiSetCatalog kanjiGroups;
	/**
	 * Guarded by synchronizing on the list itself, so registration, unregistration and
	 * notification do not interleave.
	 */
	final ArrayList<DataSetObserver> observers = new ArrayList<DataSetObserver>();
	
	public KanjiGroupAdapter(KanjiSetCatalog groups) {
		kanjiGroups = groups;
	}
	
	@Override
	public void onChanged2(Object target, Object param) {
		// Inform all dataset observers that our dataset changed.
		synchronized (observers) {
			for (int i = 0; i < observers.size(); ++i)
				observers.get(i).onChanged();
		}
	}
	
	@Override
	public void onInvalidated2(Object target, Object param) {
		// Inform all dataset observers that our dataset was invalidated.
		synchronized (observers) {
			for (int i = 0; i < observers.size(); ++i)
				observers.get(i).onInvalidated();
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (kanjiGroups.getSet(groupPosition).size() == 0)
			return null;
		else
			return kanjiGroups.getSet(groupPosition).getItem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// An empty set shows a single placeholder child.
		String mainLine, subLine;
		// This branch matches the placeholder child that getChildrenCount adds for an empty set.
		if (kanjiGroups.getSet(groupPosition).size() == 0) {
			mainLine = parent.getResources().getString(R.string.sendto_no_kanji_groups);
			subLine = parent.getResources().getString(R.string.sendto_no_kanji_groups_detailed);
		} else {
			String kanji = kanjiGroups.getSet(groupPosition).getItem(childPosition).getReading();
			// Counts code points rather than chars, so a character stored as a surrogate pair
			// counts once; a reading of 3 code points selects the plural form for 3.
			int count = kanji.codePointCount(0, kanji.length());
			mainLine = kanjiGroups.getSet(groupPosition).getItem(childPosition).getKanji();
			subLine = parent.getContext().getResources().getQuantityString(R.plurals.kanji_grid_kanji_count, count, count);
		}
		return ViewHelper.buildTwoLineView(mainLine, subLine, isLastChild, convertView, parent);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return Math.max(1, kanjiGroups.getSet(groupPosition).size());
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Parsed as (set count + groupId) XOR (childId << 32). With 5 sets, group 2 and child 1,
		// this gives 7 XOR 4294967296 = 4294967303, which puts the child in the high word and the
		// offset group in the low word.
		return kanjiGroups.getSetCount() + groupId ^ childId << 32;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return groupId;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return kanjiGroups.getSet(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return kanjiGroups.getSetCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String id = kanjiGroups.getSet(groupPosition).getName();
		return ViewHelper.buildHeaderView(id, isExpanded, convertView, parent);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return kanjiGroups.getSet(groupPosition).size() != 0;
	}

	@Override
	public boolean isEmpty() {
		return kanjiGroups.getSetCount() == 0;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (observer == null)
			return;
		synchronized (observers) {
			// The first observer subscribes this adapter to the catalog, and removing the last one
			// unsubscribes it below.
			if (observers.size() == 0)
				kanjiGroups.register(this);
			observers.add(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer == null)
			return;
		synchronized (observers) {
			observers.remove(observer);
			if (observers.size() == 0)
				kanjiGroups.unregister(this);
		}
	}
}
