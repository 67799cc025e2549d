/*
 * Wraps a HashSet as a Set that notifies observers. Every add or remove that actually alters the
 * set raises an invalidation with mask 2. Elements that are ObservableBase instances get the
 * shared ChangeForwarder registered, so their own notifications reach this set's observers as
 * changes with mask 1. Bulk operations raise one invalidation after all their changes, or none if
 * nothing changed.
 */
package app.observable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ObservableSet<E> extends ObservableBase implements Set<E> {

    private HashSet<E> items;
    private ChangeForwarder forwarder;

    public ObservableSet(){
        items = new HashSet<>();
        forwarder = new ChangeForwarder(this, 1, ChangeForwarder.ForwardMode.AlwaysAsChange);
    }

    /**
     * Copies the collection through add, so equal elements collapse into one and each is observed
     * once.
     */
    public ObservableSet(Collection<E> collection){
        this();
        for(E element : collection){
            this.add(element);
        }
    }

    private void observe(Object object){
        if(object instanceof ObservableBase){
            ((ObservableBase) object).register(forwarder);
        }
    }
    private void unobserve(Object object){
        if(object instanceof ObservableBase){
            ((ObservableBase) object).unregister(forwarder);
        }
    }

    @Override
    public boolean add(E object) {
        // Only a newly inserted element is observed, so adding an equal element again neither
        // registers nor notifies.
        if(items.add(object)){
            observe(object);
            invalidated(2);
            return true;
        }
        return false;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        boolean isMod = false;
        for(E p : collection){
            if(items.add(p)){
                observe(p);
                isMod = true;
            }
        }
        if(isMod){
            invalidated(2);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void clear() {
        if(items.size() == 0) return;
        // Every element is unobserved before the set is emptied. An empty set returns without
        // notifying.
        for(E p : items) {
            unobserve(p);
        }
        items.clear();
        invalidated(2);
    }

    @Override
    public boolean contains(Object object) {
        return items.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return items.containsAll(collection);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }

    @Override
    public boolean remove(Object object) {
        if(items.remove(object)) {
            unobserve(object);
            invalidated(2);
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean isMod = false;
        for(Object element : collection){
            // Only elements that were actually present are unobserved.
            if(items.remove(element)){
                unobserve(element);
                isMod = true;
            }
        }
        if(isMod) {
            invalidated(2);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        // Removing through the iterator avoids the ConcurrentModificationException that a direct
        // items.remove would cause during the walk. Each dropped element is unobserved first.
        Iterator<E> iter = iterator();
        boolean result = false;
        while(iter.hasNext()){
            E p = iter.next();
            if(!collection.contains(p)){
                unobserve(p);
                iter.remove();
                result = true;
            }
        }
        if(result){
            invalidated(2);
        }
        return result;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return items.toArray(array);
    }
}
