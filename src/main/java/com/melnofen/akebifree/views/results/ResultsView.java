/*
 * Lays out result items in rows that wrap at the view's width limit, and draws and hit-tests them.
 * Finished rows are kept in items in order of growing top, and committedHeight is where the next
 * row starts. The last row stays in pendingItems and is positioned lazily through layoutPendingRow
 * only when drawing, hit-testing or measuring needs it. Changing the width limit or the spacing
 * rebuilds every row through relayoutAll. Touches go to the item under the down event, which
 * receives press, move, release or cancel. A release inside an item that has a tag reports that
 * tag to the listener.
 */
package com.melnofen.akebifree.views.results;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.ViewUtils;

import com.melnofen.akebifree.views.MasonryGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 结果列表绘制和交互支持
 */
public class ResultsView extends View {

    /**
     * 结果点击事件监听接口
     */
    public interface ResultClickListener {

        void onResultClick(Object resultItemTag);
    }

    private int spacing = 0;             // 间隔
    private int rowSpacing = 0;          // 两行间的间隔

    /**
     * -1 until onMeasure sets it; while it is not positive, rows never fill and every item goes
     * into the pending row.
     */
    private int widthLimit = -1;         // 横向长度限制
    private ArrayList<ResultItem> items = new ArrayList<ResultItem>();  // 已确定行的item

    private int committedHeight = 0;     // 不会变化的部分的高度
    private int rowHeight = 0;           // 当前行高度
    private int rowWidth = 0;            // 当前行宽度
    /**
     * Set when the pending row gains an item, so its frames are recomputed before their next use.
     */
    private boolean layoutDirty = false;            // 是否需要布局
    private ArrayList<ResultItem> pendingItems = new ArrayList<ResultItem>();    // 当前行，还未确定（可能还要添加）

    /**
     * Scratch list reused by relayoutAll to hold the items being added again.
     */
    private ArrayList<ResultItem> spareItems = new ArrayList<ResultItem>();      // 布局重新排列时使用

    /**
     * Static, so shared by every instance; only onDraw uses it.
     */
    private static Rect visibleRect = new Rect();       // 当前可见矩形，onDraw会使用这个Rect
    private ResultItem pressedItem;                     // 当前按下的item
    /**
     * The drawable last passed through drawableCallback, used by verifyDrawable before Honeycomb.
     */
    private Drawable lastDrawable;

    private ResultClickListener resultClickListener; // 点击事件监听


    /**
     * Binary search for the first committed item whose bottom is not above y. With bottoms 10, 10,
     * 30, 30 and y 20, mid 1 has bottom 10 < 20, so the search moves right. Mid 2 has bottom 30 >=
     * 20 and its predecessor's bottom is 10, so 2 is returned. When y lies below every item the
     * result is items.size(), and an empty list gives 0.
     */
    private int findFirstVisibleIndex(float y) {
        // 二分查找第一个底边不小于y的item
        int first = 0;
        int last = items.size() - 1;
        int mid = 0;
        while (first <= last) {
            mid = (last - first) / 2 + first;
            boolean after = (mid != 0 && (y <= items.get(mid - 1).getBottom()));
            boolean before = y <= items.get(mid).getBottom();
            if (!after && before) {   // 是查找的行
                return mid;
            }
            if (before) {               // 在中点左边
                last = mid - 1;
            } else {        // 在中点右边
                first = mid + 1;
            }
        }
        return first >= 0 ? items.size() : 0;        // 滑到比最底更下
    }

    private ResultItem hitTest(float x, float y) {
        int index = findFirstVisibleIndex(y);
        for (int i = index; i < items.size(); ++i) {
            ResultItem cur = items.get(i);
            // Items are ordered by top, so once one starts below y no later item can contain it.
            if (cur.getTop() > y) {
                break;
            }
            if (cur.containsPoint(x, y)) {
                return cur;
            }
        }

        // Only points below the committed rows can hit the pending row, which is positioned first.
        if (y > committedHeight) {
            layoutPendingRow();
            // current row
            for (int i = 0; i < pendingItems.size(); ++i) {
                ResultItem cur = pendingItems.get(i);
                if (cur.containsPoint(x, y)) {
                    return cur;
                }
            }
        }
        return null;
    }

    private void drawItem(Canvas canvas, ResultItem item) {
        // draw top and right spacing
        float extraTop = (item.getTop() <= 0 ? 0.0f : spacing);
        // The top gap is skipped for items on the first row, and the right gap for items reaching
        // the view's right edge.
        float extraRight = (item.getLeft() + item.getWidth() < getWidth()) ? spacing : 0.0f;

        item.drawItem(canvas, extraTop, extraRight);
    }

    private void init() {
        rowSpacing = spacing = ViewUtils.dpToPx(1.0f, getContext());
    }

    private boolean appendItem(ResultItem item) {
        boolean doWork = false;
        // A failed add means the pending row is full. Committing it opens a new row that always
        // accepts the item, since the width check only applies to a non-empty row. Returns true
        // when a row was committed, which changes the view's height.
        if (!tryAddToRow(item)) {
            commitRow();
            tryAddToRow(item);
            doWork = true;
        }
        return doWork;
    }

    private void layoutPendingRow() {
        if (layoutDirty) {
            // arrange items in a row
            int[] widths = new int[pendingItems.size()];
            int[] widthsBased = new int[pendingItems.size()];
            for (int i = 0; i < pendingItems.size(); ++i) {
                widthsBased[i] = widths[i] = widthOf(pendingItems.get(i));
            }

            // The widths array, as left by distributeSpace, gives each item its final width.
            MasonryGroup.distributeSpace(widthLimit, widths, spacing);

            // compute current row's height
            rowHeight = 0;
            // Every item in the row gets the height of the tallest one, each measured at its final
            // width.
            for (int i = 0; i < pendingItems.size(); ++i) {
                ResultItem item = pendingItems.get(i);
                int curHeight = item.measureHeight(widths[i]);
                if (rowHeight < curHeight) {
                    rowHeight = curHeight;
                }
            }

            // set item's frame
            int x = 0;
            for (int i = 0; i < pendingItems.size(); ++i) {
                pendingItems.get(i).setBounds(x, committedHeight, widths[i], rowHeight);
                x += widths[i] + spacing;
            }
        }
        layoutDirty = false;
    }

    private boolean tryAddToRow(ResultItem item) {
        // Spacing counts only before the second and later items; with limit 300, spacing 2 and a
        // row already 200 wide, an item of 98 fits exactly, while 99 gives 301 and is refused.
        int curWidth = widthOf(item);
        int lateExtra = 0;
        if (pendingItems.size() > 0) {
            lateExtra = spacing;
            if (widthLimit > 0 && rowWidth + curWidth + lateExtra > widthLimit) {
                return false;
            }
        }

        // Items get the view's drawable callback as they join, so their highlight copies can
        // schedule and invalidate through the view.
        item.setCallback(drawableCallback);
        layoutDirty = true;
        pendingItems.add(item);
        rowWidth += curWidth + lateExtra;
        return true;
    }

    private int widthOf(ResultItem item) {
        int curWidth = item.measureWidth();
        // Negative widths mean full row, so they become the width limit.
        curWidth = curWidth < 0 ? widthLimit : curWidth;
        return curWidth;
    }

    private void commitRow() {
        layoutPendingRow();
        items.addAll(pendingItems);
        pendingItems.clear();
        // A rowSpacing is added after every committed row, and onMeasure subtracts it again when
        // no pending row follows.
        committedHeight += rowHeight + rowSpacing;
        rowHeight = 0;
        rowWidth = 0;
        layoutDirty = false;
    }

    private void relayoutAll() {
        // Swaps the lists so the old items end up in spareItems, with the pending row appended
        // after them in their original order, while clear empties the other list. Each item is
        // then added again under the current width and spacing, and spareItems is emptied for its
        // next use.
        ArrayList<ResultItem> souceItems = spareItems;
        spareItems = items;
        items = souceItems;

        spareItems.addAll(pendingItems);
        clear();
        items.ensureCapacity(spareItems.size());
        for (int i = 0, I = spareItems.size(); i < I; ++i) {
            appendItem(spareItems.get(i));
        }
        invalidate();
        requestLayout();
        spareItems.clear();
    }

    public int addItemsLimited(List<ResultItem> items, int lines) {
        // A negative line count means no limit.
        if (lines < 0) {
            addItems(items);
            return items.size();
        }

        boolean doLayoutWork = false;

        int count = 0;

        // 视图为空时，第一行也计入行数
        if (this.items.size() == 0 && pendingItems.size() == 0) {
            // On an empty view the first row counts against lines too, so lines of 2 there allow
            // the first row plus one more.
            --lines;
        }

        count = items.size();

        this.items.ensureCapacity(this.items.size() + count);
        int i = 0;
        for (; i < count; ++i) {
            ResultItem item = items.get(i);
            if (!tryAddToRow(item)) {
                if (lines > 0) {
                    commitRow();
                    tryAddToRow(item);
                    doLayoutWork = true;
                    --lines;
                } else {
                    // Once no more rows may start, the remaining items are left out.
                    break;
                }
            }
        }
        invalidate();
        if (doLayoutWork) {
            requestLayout();
        }
        // Number of items taken from the list; this is all of them when the loop ran to the end.
        return i;
    }

    public void clear() {
        items.clear();
        committedHeight = 0;
        rowHeight = 0;
        rowWidth = 0;
        layoutDirty = false;
        pendingItems.clear();
        invalidate();
        requestLayout();
    }

    public void addItem(ResultItem item) {
        invalidate();
        if (appendItem(item)) {
            requestLayout();
        }
    }

    public void addItems(List<ResultItem> items) {
        boolean doLayoutWork = false;
        int count = items.size();
        this.items.ensureCapacity(this.items.size() + count);
        for (int i = 0; i < count; ++i) {
            ResultItem item = items.get(i);
            doLayoutWork |= appendItem(item);
        }
        invalidate();
        if (doLayoutWork) {
            requestLayout();
        }
    }

    public ResultClickListener getResultClickListener() {
        return resultClickListener;
    }

    public ResultsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResultsView(Context context) {
        super(context);
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        getLocalVisibleRect(visibleRect);

        if (visibleRect.isEmpty()) {
            return;
        }

        // Drawing starts at the first item reaching the top of the visible rect and stops after
        // the first item whose top lies below its bottom.
        int index = findFirstVisibleIndex(visibleRect.top);
        for (int i = index; i < items.size(); ++i) {
            ResultItem cur = items.get(i);
            drawItem(canvas, cur);
            if (items.get(i).getTop() > visibleRect.bottom) {
                break;
            }
        }
        // The pending row is laid out and drawn only when the committed rows end above the visible
        // bottom.
        if (committedHeight < visibleRect.bottom) {
            layoutPendingRow();
            // current row
            for (int i = 0; i < pendingItems.size(); ++i) {
                drawItem(canvas, pendingItems.get(i));
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any change of the width limit re-flows every row before the height is computed.
        int requireWidth = ViewUtils.getSizeIfSpecified(widthMeasureSpec, widthLimit);
        if (requireWidth != widthLimit) {
            widthLimit = requireWidth;
            relayoutAll();
        }

        layoutPendingRow();
        // committedHeight ends with a trailing rowSpacing, which is removed when no pending row
        // follows; two committed rows of 50 with spacing 2 give 104 - 2 = 102.
        int extra = committedHeight == 0 || pendingItems.size() > 0 ? 0 : rowSpacing;
        int requireHeight = committedHeight + rowHeight - extra;
        setMeasuredDimension(requireWidth, requireHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ResultItem item = hitTest(x, y);
            if (item != null) {
                item.onPress(x, y);
            }
            pressedItem = item;
            // The gesture is claimed only when an item was hit, so touches on empty space are not
            // consumed.
            return item != null;
        } else {
            if (pressedItem == null) {
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                pressedItem.onMove(x, y);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                pressedItem.onCancel();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (pressedItem.containsPoint(x, y)) {
                    // The click is reported before onRelease; items without a tag still get the
                    // release feedback but no click.
                    if (resultClickListener != null && pressedItem.getTag() != null) {
                        resultClickListener.onResultClick(pressedItem.getTag());
                    }
                    pressedItem.onRelease(x, y);
                } else {
                    pressedItem.onCancel();
                }
            } else {
                // Other actions keep the pressed item and the gesture.
                return true;
            }
            pressedItem = null;
            return true;
        }
    }

    public void setResultClickListener(ResultClickListener resultClickListener) {
        this.resultClickListener = resultClickListener;
    }

    public void setRowSpacing(int rowSpacing) {
        if (this.rowSpacing != rowSpacing) {
            this.rowSpacing = rowSpacing;
            relayoutAll();
        }
    }

    public void setSpacing(int spacing) {
        if (this.spacing != spacing) {
            this.spacing = spacing;
            relayoutAll();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // getCallback exists only from Honeycomb on, so older versions compare against
            // lastDrawable, which the callback records.
            return who.getCallback() == drawableCallback || super.verifyDrawable(who);
        } else {
            return who == lastDrawable || super.verifyDrawable(who);
        }
    }

    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        // 转发给View，并记录最近的Drawable，供旧版本的verifyDrawable使用
        @Override
        public void invalidateDrawable(Drawable who) {
            lastDrawable = who;
            ResultsView.this.invalidateDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            lastDrawable = who;
            ResultsView.this.scheduleDrawable(who, what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            lastDrawable = who;
            ResultsView.this.unscheduleDrawable(who, what);
        }
    };
}
