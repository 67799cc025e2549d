/*
 * Lets the user reorder values of type T and split them into a shown group and a hidden group,
 * separated by a divider row. When the dialog is bound, the committed ordering is turned into
 * items through toItems and createItem and handed to an OrderListAdapter on a drag-sort list,
 * which rearranges that same item list in place. On a positive close, the items are turned back
 * into an ordering through fromItems and buildOrder, then serialized, persisted and passed to the
 * change listener. Subclasses supply the parsing, building, item creation and default ordering.
 */
package com.melnofen.akebifree.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import app.ui.ViewHelper;
import app.backup.NameProvider;
import app.settings.Ordering;
import app.settings.Persistable;

import com.melnofen.akebifree.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * A {@link DialogPreference} that allows to order elements of type T. Display orderable items as
 * {@link OrderItem}s. A divider separates hidden and shown items.
 * 
 * @param <T> The element type.
 */
public abstract class BaseOrderPreference<T, OrderType extends Ordering<T> & Persistable>
    extends DialogPreference implements NameProvider {

  /**
   * Committed ordering; initialize and onSetInitialValue both replace a null with
   * createDefaultOrder.
   */
  protected OrderType       order;
  
  /**
   * Item list shared with the adapter while the dialog is open; null before binding and after a
   * commit.
   */
  private OrderItemList<T>  pendingItems;

  public BaseOrderPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public BaseOrderPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  private OrderType fromItems(OrderItemList<T> items) {
    ArrayList<T> values = new ArrayList<T>(items.size());
    for (int i = 0; i < items.size(); ++i) {
      OrderItem<T> item = items.get(i);
      // The divider is stored as a null entry, so its position marks where shown values end, e.g.
      // items [A, divider, B] become [A, null, B].
      values.add(item.divider ? null : item.value);
    }
    return buildOrder(values);
  }
  
  /**
   * Set initial values, call from constructors.
   */
  private void initialize() {
    setDialogLayoutResource(R.layout.visible_order_preference_dialog);

    pendingItems = null;
    // Gives getOrdering a value before onSetInitialValue runs.
    order = createDefaultOrder();
  }

  protected abstract OrderType parseOrder(String value);
  protected abstract OrderType buildOrder(ArrayList<T> values);
  protected abstract OrderItem<T> createItem(T value);

  protected OrderItemList<T> toItems(OrderType order) {
    OrderItemList<T> items = new OrderItemList<T>();
    for (int i = 0, count = order.size(); i < count; ++i) {
      items.add(createItem(order.get(i)));
    }
    return items;
  }
  
  protected abstract OrderType createDefaultOrder();
  
  protected OrderType getOrdering() {
    return order;
  }
  
  @Override
  protected void onBindDialogView(View view) {
    // Fill list view with pending items
    pendingItems = toItems(order);
    
    // The adapter keeps this same list instance, so drops reorder pendingItems directly; its
    // constructor throws AssertionError if no item is a divider, i.e. if the ordering holds no
    // null.
    final OrderListAdapter<T> adapter = new OrderListAdapter<T>(pendingItems);
    
    // Set up list view
    DragSortListView listView = (DragSortListView) view.findViewById(R.id.visible_order_preference_dialog_dslv);
    listView.setDropListener(adapter);
    listView.setAdapter(adapter);
    listView.setDragListener(adapter);
    
    view.setBackgroundColor(ViewHelper.getWhiteColor());
    
    super.onBindDialogView(view);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    if (positiveResult) {
      // Don't commit if model got lost
      if (pendingItems == null) {
        // A positive close with no bound list leaves the committed order untouched.
        return;
      }
      
      // Build a list from the adapter that defines the order and visible elements
      order = fromItems(pendingItems);
      // Cleared so a later positive close without a new bind commits nothing.
      pendingItems = null;
      
      persistString(order.serialize());
      callChangeListener(order);
    }
    
    super.onDialogClosed(positiveResult);
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    return parseOrder(a.getString(index));
  }

  @Override
  protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    // Falls back to createDefaultOrder both when not restoring and when parseOrder yields null for
    // the stored string.
    order = restorePersistedValue ? parseOrder(getPersistedString("")) : null;
    if (order == null) {
      order = createDefaultOrder();
    }
  }
  
}
