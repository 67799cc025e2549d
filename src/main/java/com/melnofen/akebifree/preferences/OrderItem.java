package com.melnofen.akebifree.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Represents an item inside a {@link BaseOrderPreference}'s dialog's list.
 */
abstract class OrderItem<T> {
  public final T value;
  public final boolean divider;
  
  protected final Context context;
  /**
   * Holds every view this item has handed out, so they can be reused and updated together.
   */
  protected ArrayList<View> views;
  
  OrderItem(Context context, T value) {
    this.value = value;
    // An item is a divider exactly when its value is null.
    divider = value == null;
    this.context = context;
    views = new ArrayList<View>();
  }
  
  /**
   * Inflates this item's view.
   */
  private View inflateView(Context context, boolean divider) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // The view is inflated without a parent, so its layout parameters are set explicitly: full
    // width, height wrapping the content.
    View view = inflater.inflate(
        divider ? getDividerLayoutRes() : getItemLayoutRes(),
        null);
    view.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    return view;
  }
  
  private View obtainView() {
    // Re-use detached views
    for (int i = 0; i < views.size(); ++i) {
      View view = views.get(i);
      // A view with no parent is no longer in the list and can be reused.
      if (view.getParent() == null) {
        return view;
      }
    }
    
    // Create a new view and commit it to reuse later
    View view = inflateView(getContext(), divider);
    views.add(view);
    return view;
  }
  
  protected Context getContext() {
    return context;
  }

  /**
   * Takes a view and initializes its contents.
   */
  protected abstract void bindView(View v);
  
  /**
   * Show/hide elements in the same group after the dragger as hidden.<br>
   * Should be specially handled for dividers. 
   */
  protected abstract void setHiddenVisible(boolean hidden);
  
  /**
   * @return The id of the layout for this element if divider.
   */
  protected abstract int getDividerLayoutRes();
  
  /**
   * @return The id of the layout for this element.
   */
  protected abstract int getItemLayoutRes();
  
  /**
   * Every call binds the view again, so reused views show current text.
   */
  public View getView() {
    View view = obtainView();
    bindView(view);
    return view;
  }
}
