/*
 * Adapts an ObservableArrayList for list views. It registers itself on the list and maps changes
 * and invalidations to the matching adapter notifications.
 */
package app.observable;

import android.content.Context;
import android.widget.ArrayAdapter;

public class ObservableArrayAdapter<T> extends ArrayAdapter<T> implements Observer {

    protected final ObservableArrayList<T> source;
    /**
     * While true, notifications from the list are ignored.
     */
    protected boolean silent = false;

    public ObservableArrayAdapter(Context context, int resource, ObservableArrayList<T> source) {
        super(context, resource, source);
        this.source = source;
        this.source.register(this);
    }

    @Override
    public void onChanged2(Object sender, Object argument) {
        if(!silent)
            notifyDataSetChanged();
    }

    @Override
    public void onInvalidated2(Object sender, Object argument) {
        if(!silent)
            notifyDataSetInvalidated();
    }
}
