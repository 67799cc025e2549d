/*
 * Exposes the folders of a word list manager to an expandable list. Each folder is a group headed
 * by its name, and each list inside it is a child row showing the list name above a plural word
 * count. Unlike the kanji adapter, a folder with no lists shows no children, and every child is
 * selectable. The adapter subscribes to the manager only while it has at least one observer, and
 * it forwards the manager's change and invalidation callbacks to every registered observer.
 */
package app.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

import app.observable.Observer;
import app.ui.ViewHelper;
import app.wordlist.WordListManager;

import com.melnofen.akebifree.R;

import java.util.ArrayList;

/**
 * WordListAdapter - This adapter provides access to a set of Word Lists or further, to sets
 * of individual word lists and behaves as an adapter which is generally usable by ListView
 * objects which depend on an Adapter.
 */
public class WordListAdapter implements ExpandableListAdapter, Observer {
	final WordListManager wordList;
	/**
	 * Guarded by synchronizing on the list itself; these observers are told about the changes the
	 * manager reports.
	 */
	final ArrayList<DataSetObserver> observers = new ArrayList<DataSetObserver>();
	
	public WordListAdapter(WordListManager groups) {
		wordList = groups;
	}
	
	@Override
	public void onChanged2(Object target, Object param) {
		// Inform all dataset observers that our dataset changed.
		synchronized (observers) {
			// Each registered observer gets onChanged once for each change the manager reports,
			// all while the lock is held.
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
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return wordList.getFolder(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		int count = wordList.getFolder(groupPosition).get(childPosition).getCount();
		return ViewHelper.buildTwoLineView
				(
						wordList.getFolder(groupPosition).get(childPosition).getName(),
						parent.getContext().getResources().getQuantityString(R.plurals.lists_list_word_count, count, count),
						isLastChild, convertView, parent
				);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// This can be 0, in which case the expanded group shows no child rows.
		return wordList.getFolder(groupPosition).size();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Parsed as (folder count + groupId) XOR (childId << 32); with 4 folders, group 1 and
		// child 2, that is 5 XOR 8589934592 = 8589934597.
		return wordList.getFolderCount() + groupId ^ childId << 32;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return groupId;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return wordList.getFolder(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return wordList.getFolderCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String id = wordList.getFolder(groupPosition).getName();
		return ViewHelper.buildHeaderView(id, isExpanded, convertView, parent);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return wordList.getFolderCount() == 0;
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
			// Only the first observer subscribes this adapter to the manager, and the last one
			// removed unsubscribes it below.
			if (observers.size() == 0)
				wordList.register(this);
			observers.add(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored by both registration methods, so they never enter the list.
		if (observer == null)
			return;
		synchronized (observers) {
			observers.remove(observer);
			if (observers.size() == 0)
				wordList.unregister(this);
		}
	}

}
