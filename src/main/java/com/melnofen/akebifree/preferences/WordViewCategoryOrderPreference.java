/*
 * Orders word-view categories, with each row labelled by its category and the summary built from
 * the ordering's description. A neutral button replaces the committed ordering with the default
 * one, persists it, notifies the listener and closes the dialog.
 */
package com.melnofen.akebifree.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import app.settings.CategoryOrdering;
import app.settings.WordCategory;

import com.melnofen.akebifree.R;

import java.util.ArrayList;

public class WordViewCategoryOrderPreference extends BaseOrderPreference<WordCategory, CategoryOrdering> {
  
  public WordViewCategoryOrderPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WordViewCategoryOrderPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected CategoryOrdering parseOrder(String value) {
    return CategoryOrdering.parse(value);
  }
  
  @Override
  protected CategoryOrdering buildOrder(ArrayList<WordCategory> values) {
    final WordCategory[] structures = new WordCategory[values.size()];
    // The divider's null entry passes through into the category array.
    return new CategoryOrdering(values.toArray(structures));
  }

  @Override
  protected OrderItem<WordCategory> createItem(WordCategory value) {
    return new CategoryItem(getContext(), value);
  }

  @Override
  public String getName() {
    CategoryOrdering order = getOrdering();
    // Empty summary when no ordering is set.
    if (order == null) { return ""; }
    return order.describe(getContext());
  }

  @Override
  protected CategoryOrdering createDefaultOrder() {
    return new CategoryOrdering();
  }
  
  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);
    builder.setNeutralButton(R.string.wordview_category_reset, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // The reset is written to order directly; the dialog then closes with a non-positive
        // result, so onDialogClosed does not overwrite it with pending items.
        order = createDefaultOrder();
        persistString(order.serialize());
        callChangeListener(order);
        dialog.dismiss();
      }
    });
  }
  
  private static class CategoryItem extends TextOrderItem<WordCategory> {

    CategoryItem(Context context, WordCategory value) {
      super(context, value);
    }

    @Override
    protected int getTitleResId() {
      return R.string.wvcop_categories;
    }

    @Override
    protected String getText() {
      // Never reached for the divider, whose null value bindView handles through getTitleResId
      // instead.
      return value.label(getContext());
    }
  }
}
