/*
 * A vertical list of rows built from an adapter, with an add button placed after them, that keeps
 * row views across rebuilds. The rows live in items in display order. When the adapter has stable
 * ids, itemIds maps each id to its row, so an item that is still present keeps its own view.
 * rebuildViews runs from setAdapter and from onInvalidated. onChanged only sets dirty, so a plain
 * change notification leaves the rows as they are. Pressing the add button also sets dirty, which
 * callers read through isDirty.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import androidx.collection.LongSparseArray;

import app.ui.view.IconTinter;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;

import java.util.ArrayList;

public class EditableList extends LinearLayout
{
  /**
   * A row view together with the view type and id it was last bound with. attached marks the rows
   * used by the current rebuild, and rebuildViews drops any that are left unmarked.
   */
  private class RecycledItem
  {
    public View view;
    public int viewType;
    public Long itemId;
    public boolean attached;
  }

  public static interface EditableListAdapter extends ListAdapter
  {
    public String getAddButtonText(Context context);
    public void onAddClicked(Context context);
  }

  private ArrayList<RecycledItem> items = new ArrayList<RecycledItem>();
  private LongSparseArray<RecycledItem> itemIds = new LongSparseArray<RecycledItem>();
  private EditableListAdapter adapter;
  private Button addButton;
  private View.OnClickListener addClickListener =
      new View.OnClickListener()
      {
        @Override public void onClick(View view)
        {
          dirty = true;
          if (adapter != null) {
            adapter.onAddClicked(getContext());
          }
        }
      };
  private boolean dirty;

  private DataSetObserver dataObserver = new DataSetObserver()
  {
    @Override public void onChanged()
    {
      super.onChanged();
      dirty = true;
    }

    // Only invalidation rebuilds the rows; onChanged above just marks the list dirty.
    @Override public void onInvalidated()
    {
      super.onInvalidated();
      dirty = true;
      rebuildViews();
    }
  };

  public EditableList(Context context)
  {
    super(context);
    setUp();
  }

  public EditableList(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setUp();
  }

  /**
   * Dropping every row here stops setAdapter from handing views made by the previous adapter to
   * the new one.
   */
  private void clearItems()
  {
    removeAllViews();
    itemIds.clear();
    items.clear();
  }

  private void rebuildViews()
  {
    removeAllViews();
    if (adapter == null) return;
    ListAdapter adapter = this.adapter;
    // Every row starts each rebuild as unused; the passes below mark the ones that are kept.
    for (int i = 0; i < items.size(); i++) {
      items.get(i).attached = false;
    }
    // Rows whose id the adapter still reports are marked first, so the reuse search below cannot
    // take them over for another position.
    if (adapter.hasStableIds() && itemIds.size() > 0) {
      for (int i = 0; i < adapter.getCount(); i++) {
        RecycledItem item = itemIds.get(adapter.getItemId(i));
        if (item != null) item.attached = true;
      }
    }
    for (int position = 0, rowIndex = 0; position < adapter.getCount(); position++)
    {
      long itemId = 0;
      if (adapter.hasStableIds()) {
        itemId = adapter.getItemId(position);
      }
      int viewType = adapter.getItemViewType(position);
      RecycledItem item = null;
      if (adapter.hasStableIds()) {
        item = itemIds.get(itemId);
      }
      if (item == null) {
        // Reuse a detached item with the same view type, if there is one.
        RecycledItem newest = null;
        // The search starts at rowIndex, and rowIndex moves on only when the first candidate
        // matches. Example: rows A and B are both type 0 and both free. Position 0 takes A and
        // rowIndex becomes 1, so position 1 starts its search at B.
        for (int i = rowIndex; i < items.size(); i++) {
          RecycledItem o = items.get(i);
          if (!o.attached && o.viewType == viewType) {
            newest = o;
            if (i == rowIndex) rowIndex++;
            break;
          }
        }
        if (newest != null) {
          if (adapter.hasStableIds()) {
            // The reused row's old id mapping is removed before it is stored again under its new
            // id.
            itemIds.remove(newest.itemId);
          }
        }
        else {
          newest = new RecycledItem();
          newest.viewType = viewType;
          newest.view = null;
          items.add(newest);
        }
        // getView receives the reused row's old view, or null for a new row.
        newest.view = adapter.getView(position, newest.view, this);
        newest.itemId = itemId;
        newest.attached = true;
        addView(newest.view);
        if (adapter.hasStableIds()) {
          itemIds.put(newest.itemId, newest);
        }
      }
      else {
        addView(item.view);
      }
    }
    // Rows left unmarked after this pass are removed in place; i moves on only past a row that is
    // kept.
    for (int i = 0; i < items.size(); ) {
      if (!items.get(i).attached) {
        items.remove(i);
      }
      else i++;
    }
    // The add button is added after every row, but only when an adapter is set, since a null
    // adapter returns early.
    addView(addButton);
  }

  /**
   * Inflates the add button once and gives it a 20dp tinted plus icon with 6dp padding;
   * rebuildViews adds this same instance on every pass.
   */
  private void setUp()
  {
    setOrientation(VERTICAL);
    addButton = (Button)
        LayoutInflater.from(getContext())
            .inflate(R.layout.borderless_button, this, false);
    addButton.setTextSize(16);
    addButton.setCompoundDrawablePadding(ViewUtils.dpToPx(6, getContext()));
    Drawable drawable = IconTinter.tint(getContext(), R.drawable.plus,
        IconTinter.IconType.FloatingIcon);
    int intrinsicSize = ViewUtils.dpToPx(20, getContext());
    drawable.setBounds(0, 0, intrinsicSize, intrinsicSize);
    addButton.setCompoundDrawables(drawable, null, null, null);
    addButton.setOnClickListener(addClickListener);
  }

  public boolean isDirty()
  {
    return dirty;
  }

  public Button getAddButton()
  {
    return addButton;
  }

  public void setAdapter(EditableListAdapter value)
  {
    // The observer moves to the new adapter, so the old one can no longer trigger rebuilds.
    if (adapter != null) adapter.unregisterDataSetObserver(dataObserver);
    this.adapter = value;
    if (adapter != null) {
      adapter.registerDataSetObserver(dataObserver);
      addButton.setText(adapter.getAddButtonText(addButton.getContext()));
    }
    clearItems();
    rebuildViews();
  }
}
