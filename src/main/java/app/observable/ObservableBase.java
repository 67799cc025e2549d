/*
 * Serves as a base for objects that notify Observers and DataSetObservers through an
 * ObserverRegistry, with optional batching. Outside a batch, each changed or invalidated call
 * dispatches at once. Between beginBatch and the matching endBatch, calls only OR their masks
 * together and record the strongest kind seen. The outermost endBatch then sends a single
 * notification from this object.
 */
package app.observable;

import android.database.DataSetObserver;

public class ObservableBase implements Observable {

    private ObserverRegistry registry;
    private int batchDepth;
    private int pendingLevel; // 0 = none, 1 = change, 2 = invalidate
    private int pendingMask;

    public ObservableBase(){
        registry = new ObserverRegistry();
        batchDepth = 0;
        pendingMask = 0;
        pendingLevel = 0;
    }

    protected void beforeInvalidate(Object sender, int mask){
    }

    protected void beforeChange(Object sender, int mask){
    }

    public void register(Observer observer) {
        registry.addObserver(observer);
    }

    public void unregister(Observer observer) {
        registry.removeObserver(observer);
    }

    public boolean hasObserver(Observer observer) {
        return registry.hasObserver(observer);
    }

    protected final void dispatchChange(Object sender, int mask) {

        // The hook runs on every call, including calls inside a batch, and runs again for the
        // notification flushed at endBatch.
        beforeChange(sender, mask);
        if (batchDepth == 0) {
            registry.notifyChanged(sender, this, mask);
        } else {
            pendingMask |= mask;
            if (pendingLevel < 1) {
                pendingLevel = 1;
            }
        }
    }

    protected final void dispatchInvalidate(Object sender, int mask) {
        beforeInvalidate(sender, mask);
        if (batchDepth == 0) {
            registry.notifyInvalidated(sender, this, mask);
        } else {
            pendingMask |= mask;
            // An invalidation outranks a change. Example: a batch with a change of mask 1 and an
            // invalidation of mask 2 ends in one invalidation with mask 3.
            if (pendingLevel < 2) {
                pendingLevel = 2;
            }
        }
    }

    protected final void changed(int mask){
        dispatchChange(this, mask);
    }
    protected final void invalidated(int mask){
        dispatchInvalidate(this, mask);
    }

    public int getDispatchType() {
        return registry.getDispatchType();
    }

    public void beginBatch() {
        // Only the outermost begin resets the pending state, so nested batches share it.
        if (batchDepth == 0) {
            pendingLevel = 0;
            pendingMask = 0;
        }
        batchDepth++;
    }

    public void endBatch() {
        batchDepth--;
        // Calling endBatch more often than beginBatch throws.
        if(batchDepth < 0){
            throw new RuntimeException();
        }
        if (batchDepth == 0) {
            if (pendingLevel == 1) {
                dispatchChange(this, pendingMask);
            } else if (pendingLevel == 2) {
                invalidated(pendingMask);
            }
        }
    }

    public void registerDataSetObserver(DataSetObserver observer){
        registry.addDataSetObserver(observer);
    }
    public void unregisterDataSetObserver(DataSetObserver observer){
        registry.removeDataSetObserver(observer);
    }

}
