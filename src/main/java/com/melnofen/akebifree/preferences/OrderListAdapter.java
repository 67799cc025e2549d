/*
 * Serves a shared OrderItemList holding one divider to a DragSortListView. When the list reports a
 * drop, the item is moved, the cached divider position is adjusted, every item after the divider
 * is marked hidden, and registered observers are invalidated so the list redraws. Each row view
 * comes from the item itself.
 */
package com.melnofen.akebifree.preferences;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import app.observable.ObserverRegistry;

import com.mobeta.android.dslv.DragSortListView;

/**
 * This adapter supports hiding list items. It also allows to re-position items.
 */
class OrderListAdapter<T> implements ListAdapter, DragSortListView.DropListener, DragSortListView.DragListener {
  
  private final OrderItemList<T> items;
  /**
   * Position of the divider in items, kept in step with each drop.
   */
  private int                    dividerIndex;
  private final ObserverRegistry observable     = new ObserverRegistry();
  
  OrderListAdapter(OrderItemList<T> items) {
    this.items = items;
    
    // The first divider found is used; the constructor throws if there is none.
    dividerIndex = -1;
    for (int i = 0; i < items.size(); ++i) {
      if (items.get(i).divider) {
        dividerIndex = i;
        break;
      }
    }
    
    // This class relies on the existence of one divider item
    if (dividerIndex == -1) {
      throw new AssertionError();
    }
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }
  
  @Override
  public void drop(int from, int to) {
    if (from == to) { return; }
    
    // Reposition the actual items
    items.add(to, items.remove(from));
    
    // Cache the updated divider index
    if (from == dividerIndex) {
      // Moving the divider itself puts it exactly at the target position.
      dividerIndex = to;
    }
    else if (from > dividerIndex && to <= dividerIndex) {
      // An item moved from below the divider to above it pushes the divider down one, e.g. items
      // [a,b,D,c,d] with drop(4,1) become [a,d,b,D,c], so the divider goes from 2 to 3.
      dividerIndex++;
    }
    else if (from < dividerIndex && to >= dividerIndex) {
      // An item moved from above the divider to below it pulls the divider up one, e.g. drop(0,3)
      // on [a,b,D,c,d] gives [b,D,c,a,d], so the divider goes from 2 to 1.
      dividerIndex--;
    }
    
    // The cached index must point at the divider
    if (!items.get(dividerIndex).divider) {
      throw new AssertionError(from + " " + to + " " + dividerIndex);
    }
    
    // All draggable elements that are now behind the divider need to be marked as hidden
    for (int i = 0; i < items.size(); ++i) {
      // Items after the divider get the hidden marker, and the rest lose it.
      items.get(i).setHiddenVisible(i > dividerIndex);
    }
    
    observable.notifyInvalidated(null, null, 0);
  }
  
  @Override
  public void drag(int from, int to) {
    // Dragging changes no data and only asks for a redraw.
    observable.notifyInvalidated(null, null, 0);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // OrderItem as shown does not override hashCode, so the id follows the item object through
    // moves, which hasStableIds relies on.
    return items.get(position).hashCode();
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    OrderItem<T> item = items.get(position);
    // convertView is ignored, because each item keeps and reuses its own views.
    View view = item.getView();
    
    // The flag is true for rows after the divider and means hidden.
    boolean visible = position > dividerIndex;
    item.setHiddenVisible(visible);
    
    return view;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isEmpty() {
    return items.size() == 0;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    observable.addDataSetObserver(observer);
  }
  
  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    observable.removeDataSetObserver(observer);
  }
}
