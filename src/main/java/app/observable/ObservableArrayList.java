/*
 * Wraps an ArrayList as a List that notifies observers. Insertions and removals raise an
 * invalidation with mask 2, and replacing an element raises a change with mask 2. Any element that
 * is itself an ObservableBase gets the shared ChangeForwarder registered, so its own notifications
 * reach this list's observers as changes with mask 1. Reads and iterators go straight to the
 * backing list.
 */
package app.observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class ObservableArrayList<T> extends ObservableBase implements List<T>, RandomAccess {

    private ArrayList<T> items;
    private ChangeForwarder forwarder;

    public ObservableArrayList(){
        items = new ArrayList<>();
        // One forwarder serves every element. Registering it again on the same element has no
        // further effect, because the registry ignores duplicates.
        forwarder = new ChangeForwarder(this, 1, ChangeForwarder.ForwardMode.AlwaysAsChange);
    }

    /**
     * Each element goes through add, so each one is observed and raises its own invalidation.
     */
    public ObservableArrayList(List<T> source){
        this();
        int count = source.size();
        for(int i = 0; i < count; i++){
            this.add(source.get(i));
        }
    }

    @Override
    public void add(int index, T element) {
        observe(element);
        items.add(index, element);
        invalidated(2);
    }

    @Override
    public boolean add(T object) {
        observe(object);
        items.add(object);
        invalidated(2);
        return true;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        // Elements are observed before they are inserted. Only one invalidation is raised for the
        // whole collection, and only when the list actually grew.
        for(T p : collection){
            observe(p);
        }
        if(items.addAll(index, collection)){
            invalidated(2);
            return true;
        }
        return false;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        for(T p : collection){
            observe(p);
        }
        if(items.addAll(collection)){
            invalidated(2);
            return true;
        }
        return false;
    }

    protected void observe(Object object){
        if(object instanceof ObservableBase){
            ((ObservableBase) object).register(forwarder);
        }
    }
    protected void unobserve(Object object){
        if(object instanceof ObservableBase){
            ((ObservableBase) object).unregister(forwarder);
        }
    }

    @Override
    public void clear() {
        // An empty list returns without notifying. Otherwise every element is unobserved and one
        // invalidation follows.
        int count = items.size();
        if(count == 0) return;
        for(int i = 0; i < count; i++){
            unobserve(items.get(i));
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
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public void ensureCapacity(int minimumCapacity) {
        items.ensureCapacity(minimumCapacity);
    }

    @Override
    public int lastIndexOf(Object object) {
        return items.lastIndexOf(object);
    }

    @Override
    public ListIterator<T> listIterator() {
        return items.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int location) {
        return items.listIterator(location);
    }

    @Override
    public T remove(int index) {
        T ele = items.remove(index);
        unobserve(ele);
        invalidated(2);
        return ele;
    }

    @Override
    public boolean remove(Object object) {
        boolean result = items.remove(object);
        if(result) {
            unobserve(object);
            invalidated(2);
        }
        return result;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean result = false;
        for(Object p : collection){
            // Calls remove until it fails, so every copy of p is dropped. Each removal notifies on
            // its own, and one more invalidation follows if anything was removed.
            while(remove(p)){
                result = true;
            }
        }
        if(result) {
            invalidated(2);
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        int i = 0;
        boolean result = false;
        // i only advances when the element is kept, because remove(i) shifts the next element into
        // slot i.
        while (i < items.size()) {
            if (!collection.contains(items.get(i))) {
                remove(i);
                result = true;
            } else {
                i++;
            }
        }
        if(result){
            invalidated(2);
        }
        return result;
    }

    @Override
    public T set(int index, T element) {
        // Storing the same instance again returns early with no notification. Otherwise the old
        // element is unobserved, the new one is observed, and a change is dispatched instead of an
        // invalidation.
        T old = items.get(index);
        if(element == old)
            return element;
        if(old != null)
            unobserve(old);
        items.set(index, element);
        observe(element);
        changed(2);
        return old;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public List<T> subList(int start, int end) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T1> T1[] toArray(T1[] array) {
        return items.toArray(array);
    }
}
