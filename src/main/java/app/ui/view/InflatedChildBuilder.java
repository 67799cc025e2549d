/*
 * Pool of child views that are each inflated from one layout resource into the parent.
 */
package app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InflatedChildBuilder extends ChildViewPool<View> {
	private int layoutRes;

	public InflatedChildBuilder(ViewGroup parent, int layout) {
		super(parent);
		this.layoutRes = layout;
	}

	@Override
	protected View createView(ViewGroup parent) {
		// Inflating with attachToRoot true returns the parent and adds the new view as its last
		// child, which is why it is taken from there; obtain relies on createView having already
		// added the view.
		LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, true);
		View child = parent.getChildAt(parent.getChildCount() - 1);
		if (defaultParams != null) child.setLayoutParams(defaultParams);
		return child;
	}

}
