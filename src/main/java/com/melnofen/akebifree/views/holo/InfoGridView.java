/*
 * A grid of name/value cells that reads its cells from an InfoSource. setSource stores the source
 * and an optional list of indices, subscribes to the source when it is Observable, and calls
 * refresh. refresh reuses child views through childBuilder and binds each index with bindItem,
 * which can skip unpinned entries and rebinds a view only when its data changed. An empty message
 * is shown instead of the grid when nothing was bound and a message was configured. Layout
 * attributes are read once in the constructor and decide between the slim and full cell layouts.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnofen.akebifree.R;
import app.observable.Observable;
import app.observable.Observer;
import app.ui.view.IconTinter;
import app.ui.view.InflatedChildBuilder;
import app.ui.view.TextLocale;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.MasonryGroup;

public class InfoGridView extends FrameLayout
{
  /**
   * The source answers every question per index. The grid asks for getName in the full layout and
   * getLabel in the slim one, and a null getValue makes the grid show the title instead.
   */
  public interface InfoSource
  {
    public int getTitleResId();
    public String getName(int index);
    public CharSequence getValue(int index);
    public String getLabel(int index);
    public CharSequence getHint(int index);

    public boolean isPinned(int index);
    public void setPinned(int index, boolean value);

    public void onItemClick(Context context, int index);
  }

  /**
   * Lets the grid enumerate entries by position when no explicit index list is given; getIndexAt
   * turns a list position into a source index.
   */
  public interface IndexedInfoSource extends InfoSource
  {
    public int getCount();
    public int getIndexAt(int numberInList);
  }

  /**
   * A snapshot of what was last bound to a cell view, compared in bindItem so that an unchanged
   * cell is not redrawn.
   */
  private static class ItemTag
  {
    public final String text;
    public final CharSequence value;
    public final boolean pinned;

    public ItemTag(String text, CharSequence value, boolean pinned)
    {
      this.text = text;
      this.value = value;
      this.pinned = pinned;
    }
  }

  private InflatedChildBuilder childBuilder;
  private MasonryGroup gridView;
  private TextView emptyView;
  private View.OnClickListener itemClickListener =
      new View.OnClickListener()
      {
        @Override public void onClick(View view)
        {
          // The tag is the source index that bindItem stored, not the view's position in the grid.
          Integer position = (Integer) view.getTag();
          infoSource.onItemClick(getContext(), position);
        }
      };
  private boolean slimLayout = false;
  private boolean showOnlyPinned = false;
  private InfoSource infoSource = null;
  private String emptyMessage;
  /**
   * When not null, this list of indices decides which entries are shown and in what order, ahead
   * of any IndexedInfoSource enumeration.
   */
  private int[] indices = null;

  private Observer sourceObserver = new Observer()
  {
    @Override
    public void onChanged2(Object sender, Object value)
    {
      refresh();
    }

    @Override
    public void onInvalidated2(Object sender, Object value)
    {
      refresh();
    }
  };

  /**
   * Builds the italic title text that bindItem shows in place of a missing value.
   */
  private SpannableString buildTitle(Context context, InfoSource infoSource)
  {
    SpannableString value = new SpannableString(context.getString(
        infoSource.getTitleResId()));
    value.setSpan(new ForegroundColorSpan(Integer.MIN_VALUE),
        0, value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    value.setSpan(new StyleSpan(Typeface.ITALIC), 0, value.length(),
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    return value;
  }

  private void refresh()
  {
    if (infoSource == null) return;
    // endRecycle sits in finally, so the recycling pass is closed even if binding throws.
    childBuilder.beginRecycle();
    try {
      int itemCount = 0;
      // A plain InfoSource with no index list binds nothing, so itemCount stays 0 and the empty
      // state is shown.
      if (indices != null) {
        for (int i : indices) itemCount += (bindItem(i, infoSource)) ? 1 : 0;
      }
      else if (infoSource instanceof IndexedInfoSource) {
        IndexedInfoSource indexedSource = (IndexedInfoSource) infoSource;
        for (int i = 0, count = indexedSource.getCount(); i < count; i++) {
          itemCount += (bindItem(indexedSource.getIndexAt(i), infoSource)) ? 1 : 0;
        }
      }

      // The empty view appears only when there is a message to show; with no message, an empty
      // grid just hides.
      emptyView.setVisibility(itemCount == 0 && emptyMessage != null ? VISIBLE : GONE);
      gridView.setVisibility(itemCount == 0 ? GONE : VISIBLE);
    } finally {
      childBuilder.endRecycle();
    }
  }

  private void readAttributes(AttributeSet attrs)
  {
    // The view inflates its own children here, so every constructor must come through this method
    // before refresh is used.
    LayoutInflater.from(getContext()).inflate(R.layout.info_grid_view, this, true);
    gridView = (MasonryGroup) findViewById(R.id.info_grid_view_main);
    emptyView = (TextView) findViewById(R.id.info_grid_view_nothing_visible);

    gridView.setFill(true);
    gridView.setSpacing(ViewUtils.dpToPx(4, getContext()));
    gridView.setMaxViewsPerRow(2);

    TypedArray readers = getContext().obtainStyledAttributes(attrs,
        R.styleable.InfoGridView, 0, 0);
    // Attribute index 2 selects the slim layout, 1 shows only pinned entries and 0 holds the empty
    // message.
    if (readers != null) {
      // 0, 1 and 2 are positions within R.styleable.InfoGridView, not resource ids.
      slimLayout = readers.getBoolean(2, slimLayout);
      showOnlyPinned = readers.getBoolean(1, showOnlyPinned);
      emptyMessage = readers.getString(0);
      readers.recycle();
    }
    emptyView.setText(emptyMessage);
    // The cell layout is chosen once, at construction, from slimLayout.
    childBuilder = new InflatedChildBuilder(gridView,
        slimLayout ? R.layout.info_grid_view_item_slim : R.layout.info_grid_view_item);
  }

  /**
   * Returns whether the entry takes a cell; refresh counts the true results to decide on the empty
   * state.
   */
  private boolean bindItem(int index, InfoSource infoSource)
  {
    if (showOnlyPinned && !infoSource.isPinned(index)) {
      return false;
    }
    String name = (slimLayout) ? infoSource.getLabel(index) : infoSource.getName(index);
    CharSequence value = infoSource.getValue(index);
    boolean pinned = infoSource.isPinned(index);

    View view = childBuilder.obtain();
    // A recycled view that already shows this index with the same name, value and pin state is
    // left untouched.
    if (view.getTag() != null && ((Integer) view.getTag()) == index) {
      ItemTag tag = (ItemTag) view.getTag(R.id.tag_extra);
      if (tag != null) {
        if ((name == null) ? (tag.text == null) : (name.equals(tag.text))) {
          if ((value == null) ? (tag.value == null) : (value.equals(tag.value))) {
            if (tag.pinned == pinned) return true;
          }
        }
      }
    }
    // Refresh the view with new data.
    view.setTag(index);
    // The tag keeps the original null value, so a null value still compares equal on the next
    // refresh even though the title is shown in its place.
    view.setTag(R.id.tag_extra, new ItemTag(name, value, pinned));
    Context context = getContext();
    if (value == null) {
      value = buildTitle(context, infoSource);
    }
    TextView leftTextView = (TextView) view.findViewById(R.id.info_grid_view_item_name_value);
    TextView nameView = (TextView) view.findViewById(R.id.info_grid_view_item_name);
    TextView right = (TextView) view.findViewById(R.id.info_grid_view_item_value);

    // The layout is recognised by which views it contains: one without the combined text view uses
    // separate name and value views.
    if (leftTextView == null) {
      nameView.setText(name);
      right.setText(value, value instanceof Spannable ?
          TextView.BufferType.SPANNABLE : TextView.BufferType.NORMAL);
      TextLocale.setViewLocale(right);
    }
    else {
      // Example: the name "Reading" becomes "Reading: " followed by the value, with the underline
      // covering "Reading:" but not the trailing space. A name that already ends in ":" gets no
      // second colon.
      if (name.length() > 0) {
        SpannableStringBuilder valueText = new SpannableStringBuilder();
        valueText.append(name);
        if (!name.endsWith(":")) {
          valueText.append(':');
        }
        valueText.append(' ');
        valueText.setSpan(new UnderlineSpan(), 0, valueText.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        valueText.append(value);
        leftTextView.setText(valueText);
      }
      else {
        leftTextView.setText(value);
      }
      TextLocale.setViewLocale(leftTextView);
    }
    ImageView pinView = (ImageView) view.findViewById(R.id.info_grid_view_item_pin);
    if (pinView != null) {
      if (pinned) {
        Drawable pinImage = IconTinter.tint(context, R.drawable.pin,
            IconTinter.IconType.FloatingIcon);

        if (pinImage != null) pinView.setImageDrawable(pinImage);
        // Right padding the width of the pin keeps the name text from running under the icon.
        nameView.setPadding(0, 0, pinView.getLayoutParams().width, 0);
        pinView.setVisibility(VISIBLE);
      }
      else {
        nameView.setPadding(0, 0, 0, 0);
        pinView.setVisibility(GONE);
      }
    }
    view.setOnClickListener(itemClickListener);
    return true;
  }

  public void setSource(InfoSource infoSource, int[] indices)
  {
    // The observer moves from the old source to the new one, so only the current source can
    // trigger refreshes.
    if (this.infoSource != null) {
      if (this.infoSource instanceof Observable) {
        ((Observable) this.infoSource).unregister(sourceObserver);
      }
    }
    this.infoSource = infoSource;
    if (this.infoSource != null) {
      if (this.infoSource instanceof Observable) {
        ((Observable) this.infoSource).register(sourceObserver);
      }
    }
    this.indices = indices;
    refresh();
  }

  public void setInfoSource(IndexedInfoSource dictionary)
  {
    setSource(dictionary, null);
  }

  public void setShowOnlyPinned(boolean value)
  {
    // Refreshes only on a real change, because refresh rebinds every cell.
    if (value != showOnlyPinned) {
      showOnlyPinned = value;
      refresh();
    }
  }

  public InfoGridView(Context context)
  {
    super(context);
    readAttributes(null);
  }

  public InfoGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    readAttributes(attrs);
  }
}
