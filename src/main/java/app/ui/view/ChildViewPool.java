/*
 * Reuses the child views of one ViewGroup across rebuilds instead of inflating new ones. A pass
 * begins with beginRecycle, takes views with obtain, and ends with endRecycle, which moves every
 * existing child not taken during the pass into a spare list; later obtain calls take from that
 * list first and create views only when it is empty. recycleChildren moves all children to the
 * spare list at once, outside a pass. Subclasses must add each view they create to the parent
 * themselves, as obtain does not.
 */
package app.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.util.ViewUtils;

/**
 * Used to hold child views in a viewgroup and reuse them instead of creating new ones.
 *
 */
public abstract class ChildViewPool<T extends View> {
	private ViewGroup parent;
	private ArrayList<T> recycled;
	/**
	 * Both are -1 outside a pass. During one, startIndex is the child count at beginRecycle and
	 * endIndex is the next old child to reuse.
	 */
	private int startIndex, endIndex;
	protected ViewGroup.LayoutParams defaultParams;
	
	public ChildViewPool(ViewGroup parent) {
		super();
		this.recycled = new ArrayList<T>();
		this.startIndex = -1;
		this.endIndex = -1;
		this.parent = parent;
		// The pool must start with an empty parent, because any children already there are assumed
		// to be views it handed out.
		if (parent.getChildCount() != 0) throw new RuntimeException();
	}
	
	public void setDefaultParams(int width, int height, int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		// Margins are given in dp and converted to pixels against the parent's context.
		params.topMargin = ViewUtils.dpToPx(top, parent.getContext());
		params.leftMargin = ViewUtils.dpToPx(left, parent.getContext());
		params.bottomMargin = ViewUtils.dpToPx(bottom, parent.getContext());
		params.rightMargin = ViewUtils.dpToPx(right, parent.getContext());
		defaultParams = params;
	}
	
	/**
	 * Reuses/creates a {@code T} with the given params, if params is null, uses the defaults
	 */
	public T obtain(LayoutParams params) {
		// Only valid between beginRecycle and endRecycle; otherwise it throws.
		if (startIndex < 0 || 
				endIndex < 0) {
			throw new RuntimeException();
		}
		LayoutParams paramsToUse = 
				params == null ? defaultParams: params;
		
		T toRet;
		
		// Old children are reused in order first. With three children, beginRecycle sets start 3
		// and end 0, two obtain calls return children 0 and 1, and endIndex becomes 2.
		if (endIndex < startIndex) { //can reuse a child view
			toRet = (T)parent.getChildAt(endIndex);
			if (paramsToUse != null) {
				toRet.setLayoutParams(paramsToUse);
			}
			++endIndex;
		}
		else {
			int nToReuse = recycled.size();
			if (nToReuse > 0) {
				toRet = recycled.remove(nToReuse - 1);
				
				// A spare view was detached from the parent, so it is added back at the end.
				if (paramsToUse != null) parent.addView(toRet, paramsToUse);
				else parent.addView(toRet);
			}
			else {
				// Reached when the old children and the spare list are both used up; createView is
				// expected to add the view to the parent.
				toRet = createView(parent);
			}
		}
		return toRet;
	}
	
	public T obtain() {
		return obtain((LayoutParams) null);
	}
	
	protected abstract T createView(ViewGroup parent);

	public void beginRecycle() {
		// Throws if called while a pass is already open.
		if (startIndex != -1 || endIndex != -1) {
			throw new RuntimeException();
		}
		startIndex = parent.getChildCount();
		endIndex = 0;
	}
	
	public void recycleChildren() {
		// Refused during a pass, where the indices would no longer match the children.
		if (startIndex != -1 || endIndex != -1) {
			throw new RuntimeException();
		}
		int max = parent.getChildCount();
		for (int i = 0; i < max; ++i) {
			recycled.add((T) parent.getChildAt(i));
		}
		parent.removeAllViews();
	}

	public void endRecycle() {
		if (startIndex < 0 || endIndex < 0) throw new RuntimeException();
		// In the example with start 3 and end 2, child 2 is moved to the spare list and
		// removeViews(2, 1) detaches it.
		if (endIndex < startIndex) { //if any were used
			for (int i = endIndex; i < startIndex; ++i) {
				recycled.add((T) parent.getChildAt(i));
			}
			parent.removeViews(endIndex, startIndex - endIndex);
		}
		endIndex = -1;
		startIndex = -1;
	}
}
