/*
 * Adapts native dictionary collections into a mutable java.util.List of Element. Each constructor
 * walks a SWIG collection once and wraps every entry, either every segment in a FolderRef or every
 * kanji-list entry in a ChildRef, all bound to the same dictionary. It stores the wrappers in an
 * ArrayList. Every List method then forwards straight to that ArrayList, so index checks, null
 * handling, iteration and fail-fast behaviour are ArrayList's own.
 */
package app.model;

import app.cache.view.ChildRef;
import app.cache.view.FolderRef;
import app.dict.loader.NativeDictionary;
import app.ui.model.Element;

import com.melnofen.akebimodel.swig.KanjiList;
import com.melnofen.akebimodel.swig.SegmentVector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ElementList implements List<Element> {
    /**
     * Backing store used by every method; it is package-private, so other code in app.model can
     * change it directly and those changes show through this list.
     */
    ArrayList<Element> items;

    public ElementList(NativeDictionary dictionary, SegmentVector items) {
        this.items = new ArrayList<Element>();
        // The native size is read once before the loop, and each entry is wrapped at once, so a
        // SegmentVector of three items yields three FolderRef entries in the same order.
        for (int i = 0, l = items.size(); i < l; i++)
            this.items.add(new FolderRef(dictionary, items.getElement(i)));
    }

    public ElementList(NativeDictionary dictionary, KanjiList sets) {
        this.items = new ArrayList<Element>();
        // Same wrapping as the segment constructor, but each KanjiList entry becomes a ChildRef.
        for (int i = 0, l = sets.size(); i < l; i++)
            this.items.add(new ChildRef(dictionary, sets.getItem(i)));
    }

    @Override
    public void add(int i, Element element) {
        items.add(i, element);
    }

    @Override
    public boolean add(Element element) {
        return items.add(element);
    }

    @Override
    public boolean addAll(int i, Collection<? extends Element> elements) {
        return items.addAll(i, elements);
    }

    @Override
    public boolean addAll(Collection<? extends Element> elements) {
        return items.addAll(elements);
    }

    @Override
    public Element set(int i, Element element) {
        return items.set(i, element);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> objects) {
        return items.containsAll(objects);
    }

    @Override
    public Element get(int i) {
        return items.get(i);
    }

    @Override
    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<Element> iterator() {
        return items.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return items.lastIndexOf(o);
    }

    @Override
    public ListIterator<Element> listIterator() {
        return items.listIterator();
    }

    @Override
    public ListIterator<Element> listIterator(int i) {
        return items.listIterator(i);
    }

    @Override
    public Element remove(int i) {
        return items.remove(i);
    }

    @Override
    public boolean remove(Object o) {
        return items.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> objects) {
        return items.removeAll(objects);
    }

    @Override
    public boolean retainAll(Collection<?> objects) {
        return items.retainAll(objects);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public List<Element> subList(int i, int i1) {
        // Returns ArrayList's view, so edits through the sublist change this list, and structural
        // changes made here invalidate the view.
        return items.subList(i, i1);
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T> T[] toArray(T[] ts) {
        return items.toArray(ts);
    }
}
