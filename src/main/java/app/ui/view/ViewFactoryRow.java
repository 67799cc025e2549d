/*
 * Pool of child views built in code from a context rather than inflated from a layout.
 */
package app.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewFactoryRow<T extends View> extends ChildViewPool<T> {

	public ViewFactoryRow(ViewGroup parent) {
		super(parent);
	}
	
	@Override
	protected T createView(ViewGroup parent) {
		final T ret = createView(parent.getContext());
		// The new view is added here because ChildViewPool.obtain does not add created views; the
		// default params are used when they have been set.
		if (defaultParams != null) parent.addView(ret, defaultParams);
		else parent.addView(ret);
		return ret;
	}

	protected abstract T createView(Context context);

}
