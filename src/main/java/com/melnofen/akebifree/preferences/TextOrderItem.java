/*
 * Renders an order item as text: divider rows fill the divider layout's own text, used as a format
 * string, with a title resource, and other rows show getText. The hidden marker is toggled on
 * every view the item has created, attached or not.
 */
package com.melnofen.akebifree.preferences;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnofen.akebifree.R;

/**
 * An {@link OrderItem} that displays a simple string.
 */
abstract class TextOrderItem<T> extends OrderItem<T> {

  TextOrderItem(Context context, T value) {
    super(context, value);
  }

  @Override
  protected void bindView(View v) {
    TextView textView;
    String text;
    if (divider) {
      textView = (TextView) v.findViewById(R.id.vopitem_divider_text);
      // The divider's text in the layout serves as the format, and the title string fills its
      // placeholder.
      String format = textView.getText().toString();
      text = String.format(format, getContext().getString(getTitleResId()));
    }
    else {
      textView = (TextView) v.findViewById(R.id.vopitem_left_text);
      text = getText();
    }
    
    textView.setText(text);
  }

  @Override
  protected void setHiddenVisible(boolean hidden) {
    // Dividers have no hidden marker.
    if (divider) { return; }
    for (int i = 0; i < views.size(); ++i) {
      View v = views.get(i).findViewById(R.id.vopitem_hidden);
      if (v != null) {
        // Hidden rows show the marker, and the others remove it from layout with GONE.
        v.setVisibility(hidden ? View.VISIBLE : View.GONE);
      }
    }
  }

  @Override
  protected int getDividerLayoutRes() {
    return R.layout.vop_divider_item;
  }

  @Override
  protected int getItemLayoutRes() {
    return R.layout.vop_list_item;
  }
  
  protected abstract String getText();

  /**
   * @return the resource ID of the title that is inserted into the divider's header text.
   */
  protected abstract int getTitleResId();
}
