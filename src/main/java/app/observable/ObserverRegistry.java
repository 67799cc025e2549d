/*
 * Keeps weakly referenced Observers and DataSetObservers and calls them in registration order for
 * each change or invalidation, Observers first. The lists are created on first add, cleared
 * references are pruned during dispatch, and duplicates by identity are ignored on add. Dispatch
 * can be re-entered because it saves and restores the current mask and both loop indices. Removal
 * also adjusts the active index so that a loop in progress neither skips nor repeats an observer.
 */
package app.observable;

import android.database.DataSetObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ObserverRegistry {
    /**
     * With weak references, the registry does not keep observers alive. A caller must hold its own
     * reference, or the observer is pruned at the first dispatch after it is collected.
     */
    private ArrayList<WeakReference<Observer>> observers;
    private ArrayList<WeakReference<DataSetObserver>> dataSetObservers;
    private int dispatchType = 0; // mask of the notification being dispatched, 0 when idle
    private int notifyIndex;
    private int dataSetIndex;

    public ObserverRegistry(){
    }

    /**
     * The previous mask and indices are saved, so a notification sent from inside a callback runs
     * its own loops and leaves the outer loops where they were.
     */
    private void dispatch(boolean changed, Object who, Object arg, int mask){
        int prevType = dispatchType;
        int prevNotifyIndex = notifyIndex;
        int prevDataSetIndex = dataSetIndex;
        dispatchType = mask;
        if(observers != null) {
            for (notifyIndex = 0; notifyIndex < observers.size(); ) {
                Observer contact = observers.get(notifyIndex).get();
                // A collected observer is removed in place. The index is not advanced because the
                // next entry has shifted into this slot.
                if (contact == null) {
                    observers.remove(notifyIndex);
                    continue;
                }
                if (changed) {
                    contact.onChanged2(who, arg);
                } else {
                    contact.onInvalidated2(who, arg);
                }
                notifyIndex++;
            }
        }
        if(dataSetObservers != null) {
            for (dataSetIndex = 0; dataSetIndex < dataSetObservers.size(); ) {
                DataSetObserver contact = dataSetObservers.get(dataSetIndex).get();
                if (contact == null) {
                    dataSetObservers.remove(dataSetIndex);
                    continue;
                }
                if (changed) {
                    contact.onChanged();
                } else {
                    contact.onInvalidated();
                }
                dataSetIndex++;
            }
        }

        dispatchType = prevType;
        notifyIndex = prevNotifyIndex;
        dataSetIndex = prevDataSetIndex;
    }

    /**
     * Get the mask of the notification currently being dispatched. Receivers can
     * use it to tell what kind of change they are handling.
     * @return the mask, or 0 when no notification is being dispatched
     */
    int getDispatchType(){
        return dispatchType;
    }

    public void addDataSetObserver(DataSetObserver observer){
        if(dataSetObservers == null) {
            dataSetObservers = new ArrayList<>();
        }else {
            for (int i = 0; i < dataSetObservers.size(); i++) {
                if (dataSetObservers.get(i).get() == observer) {
                    return;
                }
            }
        }
        dataSetObservers.add(new WeakReference<>(observer));
    }

    public void notifyChanged(Object who, Object arg, int mask) {
        dispatch(true, who, arg, mask);
    }

    boolean hasObserver(Observer observer){
        if(observers == null)
            return false;
        int n = observers.size();
        for(int i = 0; i < n; i++) {
            Observer current = observers.get(i).get();
            if (current == observer) {
                return true;
            }
        }
        return false;
    }

    public void removeDataSetObserver(DataSetObserver observer){
        if(dataSetObservers == null)
            return;

        int n = dataSetObservers.size();
        for(int i = 0; i < n; i++){
            WeakReference<DataSetObserver> reference = dataSetObservers.get(i);
            if(reference.get() == observer){
                dataSetObservers.remove(i);
                // Keeps the active dispatch loop aligned: after a removal at or before the current
                // index, the loop's increment lands on the entry that followed.
                if(i <= dataSetIndex){
                    dataSetIndex--;
                }
                return;
            }
        }
    }

    public void addObserver(Observer observer){
        if(hasObserver(observer)) return;
        if(observers == null){
            observers = new ArrayList<>();
        }
        observers.add(new WeakReference<>(observer));
    }

    public void notifyInvalidated(Object who, Object arg, int mask) {
        dispatch(false, who, arg, mask);
    }

    public void removeObserver(Observer observer){
        if(observers == null){
            return;
        }
        for(int i = 0; i < observers.size(); i++){
            WeakReference<Observer> ref = observers.get(i);
            if(ref.get() == observer){
                observers.remove(i);
                // Example: while the observer at index 2 is being notified, it unregisters itself.
                // notifyIndex drops to 1, and the loop's increment brings it back to 2, which now
                // holds the next observer.
                if(i <= notifyIndex)
                    notifyIndex--;
                break;
            }
        }
    }

}
