/*
 * Shows a horizontally scrolling strip of radical tiles grouped into columns by weight, where a
 * tap locks a tile and a long press shows its nicknames. Once the lookup service is ready, a
 * posted task builds one RadicalColumn per run of equal weight and calls start(), which enables
 * only tiles whose count in remainingCounts equals the number of selection sets. Callers register
 * sets with initialize(), replace them with setSelectionSet(), and read the locked indices through
 * getNative() when the listener fires. Drawing, hit testing and tutorial bounds all walk the
 * columns left to right from the edge padding, summing each column's content width.
 */
package com.melnofen.akebifree.views.radicals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.handwriting.ServiceProvider;
import app.ui.TypefaceCache;
import app.ui.ViewHelper;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.AnimatingView;
import com.melnofen.akebifree.views.TutorialOverlay;
import com.melnofen.akebimodel.swig.Document2;
import com.melnofen.akebimodel.swig.Label;
import com.melnofen.akebimodel.swig.LayoutList;

import java.util.ArrayList;

/**
 * Handles its own click and long-click callbacks, which the base class raises from the touches
 * forwarded in onTouchEvent.
 */
public class RadicalsView extends AnimatingView implements View.OnLongClickListener, View.OnClickListener
{
    /** Table of the full radical collection. */
    private ArrayList<RadicalColumn> groups = new ArrayList<RadicalColumn>();

    // Sets of currently selected indices in the list passed to native radical matching
    // methods.
    private ArrayList<int[]> selectionSets = new ArrayList<int[]>();

    // Remaining radicals count. Sum of all selectionSets entries decremented by selection and deselection.
    private int[] remainingCounts = null;

    /**
     * A value of zero or less means no minimum, because onMeasure only raises the width when this
     * is above zero.
     */
    int legacyMinWidth = -1;

    /**
     * Same rule as legacyMinWidth, applied to the measured height.
     */
    int legacyMinHeight = -1;

    private RadicalSelectListener listener;

    /**
     * Set by start() when the columns shrink; onDraw clears it and requests layout once no column
     * is animating, so the view keeps its wider size until the transition ends.
     */
    private boolean needsRelayout = false;

    /**
     * Shared by every instance and built lazily, so its size, color and typeface come from
     * whichever view asks for it first.
     */
    private static Paint textPaint = null;

    /**
     * Shared scratch rectangle that holds the visible region during one onDraw pass, used for
     * culling columns.
     */
    private static Rect scratchRect = new Rect();

    /**
     * Last touch point in view coordinates, written by onTouchEvent and performLongClick and read
     * by hit testing and the column updates in onDraw.
     */
    private float touchX;

    private float touchY;

    final int accentColor = getResources().getColor(R.color.cyan_accent_colour);

    final int textColor = getResources().getColor(R.color.text_colour);

    /**
     * True only while a down or move event is being handled, or during performLongClick.
     */
    boolean touching;

    /**
     * Every constructor ends in initView, which registers the deferred column build.
     */
    public RadicalsView(Context context) {
        super(context);
        initView();
    }

    public RadicalsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RadicalsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /** Tutorial target for a single radical tile. */
    public static class RadicalGroup extends TutorialOverlay.TargetProvider
    {
        /**
         * Reused buffer for the view's on-screen origin, so fillBounds does not allocate.
         */
        int[] screenLocation = new int[2];

        /**
         * Remains null when no tile's text equals the requested string.
         */
        RadicalTile match;

        RadicalsView owner;

        /**
         * Column index of the match; layoutBounds sums the widths of all columns before it.
         */
        int groupIndex;

        /**
         * Searches the columns in order and stops at the first tile whose text matches, so
         * duplicate text resolves to the earliest column. The columns must already be built for
         * any match to be found.
         */
        public RadicalGroup(RadicalsView view, String narrowString)
        {
            owner = view;
            for (int i = 0; i < view.groups.size(); ++ i)
            {
                RadicalColumn list = view.groups.get(i);
                for (int j = 0; j < list.items.size(); ++ j)
                {
                    RadicalTile item = list.items.get(j);
                    if (item.getText().equals(narrowString))
                    {
                        match = item;
                        groupIndex = i;
                        return;
                    }
                }
            }
        }

        /**
         * Converts the view-local bounds to screen coordinates by adding the view's on-screen
         * origin.
         */
        @Override
        public void fillBounds(Rect outBounds)
        {
            layoutBounds(outBounds);
            owner.getLocationOnScreen(screenLocation);
            outBounds.offset(screenLocation[0], screenLocation[1]);
        }

        /**
         * Adds edge padding and left padding, then the content widths of the earlier columns, then
         * the tile's current position inside its column. Example: with 8dp padding at density 2
         * (16px), no view padding, and two earlier columns 60px and 80px wide, a tile at (10,20)
         * in the third column starts at x=166, y=20.
         */
        public void layoutBounds(Rect outBounds)
        {
            int paddingDp = ViewUtils.dpToPx(owner.getEdgePadding(), owner.getContext());

            // Start with this view's padding.
            double x = paddingDp + owner.getPaddingLeft();
            double y = owner.getPaddingTop();

            // Advance to correct group.
            //
            for (int i = 0; i < groupIndex; ++ i)
            {
                RadicalColumn list = owner.groups.get(i);
                x += list.getContentWidth();
            }

            // Add the radical item.
            //
            outBounds.set((int)match.getCurrentX(), (int)match.getCurrentY(), (int)match.getRight(), (int)match.getBottom());
            outBounds.offset((int)x, (int)y);
        }
    }

    /**
     * Edge padding in dp. Callers convert it with dpToPx, and the width totals count it once on
     * each side.
     */
    private float getEdgePadding() { return 8; }

    /**
     * Recomputes which tiles are enabled. On first use it sizes remainingCounts to the layout
     * table and replays every stored selection set into it, which covers sets added before the
     * lookup was ready. Only columns whose tiles changed state are relaid out.
     */
    private void start()
    {
        if (remainingCounts == null)
        {
            Document2 wordLookup = ServiceProvider.getWordLookup(getContext());
            // With no lookup data, no counts can be built yet; the posted build in initView calls
            // start again later.
            if (wordLookup == null)
                return;

            int tableSize = wordLookup.getLayouts().size();
            remainingCounts = new int[tableSize];
            for (int i = 0; i < selectionSets.size(); ++ i)
                adjustCounts(selectionSets.get(i), true);
        }

        // Comparing the width before and after the changes decides whether the relayout happens at
        // once or after the animation.
        int oldWidth = getTotalGroupWidth();
        for (int i = 0; i < groups.size(); ++ i)
        {
            boolean need_layout = false;
            RadicalColumn list = groups.get(i);
            for (int j = 0; j < list.items.size(); ++j)
            {
                RadicalTile item = list.items.get(j);
                boolean was_active = item.isActive();
                // Example: with two sets, one null (all radicals) and one listing 5 and 9, indices
                // 5 and 9 reach a count of 2 and stay enabled, while all others have 1 and are
                // disabled.
                item.setEnabled(remainingCounts[item.getIndex()] == selectionSets.size());
                if (item.isActive() != was_active)
                    need_layout = true;
            }

            if (need_layout)
                list.layout(true);
        }

        int newWidth = getTotalGroupWidth();
        if (oldWidth > newWidth)
        {
            // If the content shrinks, relayout once the transition has finished.
            needsRelayout = true;
        }
        else
        {
            // If we are expanding, do a relayout right away.
            requestLayout();
        }

        invalidate();
    }

    /**
     * Same sum onMeasure computes: edge padding on both sides plus each column's measured width.
     * With no columns, only the padding remains.
     */
    private int getTotalGroupWidth()
    {
        int contentWidth = 2 * ViewUtils.dpToPx(getEdgePadding(), getContext());
        if (groups.size() == 0)
            return contentWidth;

        for (int i = 0; i < groups.size(); ++ i)
        {
            RadicalColumn group = groups.get(i);
            contentWidth += group.measureWidth();
        }

        return contentWidth;
    }

    private void initView() {
        setFocusableInTouchMode(true);
        setOnClickListener(this);
        setOnLongClickListener(this);

        // Build the columns on the UI thread once the lookup data is available.
        //
        final Runnable definitionListener = new Runnable() {
            @Override
            public void run() {

                // Posting runs the build on the view's UI thread, which also owns groups during
                // drawing and touch handling.
                post(new Runnable() {
                    @Override
                    public void run() {

                        Document2 wordLookup = ServiceProvider.getWordLookup(getContext());
                        if (wordLookup == null)
                            return;

                        // Group the layouts into columns by their stroke count.
                        LayoutList layout_list = wordLookup.getLayouts();
                        int layout_count = layout_list.size();
                        // Columns follow runs of equal weight, so a weight that reappears after a
                        // different one starts a second column.
                        short last_weight = -1;

                        for (int i = 0; i < layout_count; ++ i) {
                            Label layout = layout_list.getItem(i);
                            short rank = layout.getWeight();

                            // Each group holds a list of labels that share the same rank value.
                            //
                            if (rank != last_weight) {
                                last_weight = rank;

                                RadicalColumn group = new RadicalColumn(RadicalsView.this);
                                // The stroke-count label is chosen by plural rules using the
                                // weight as the quantity.
                                group.label =
                                        getContext().getResources().
                                                getQuantityString(R.plurals.radicalsview_strokes, rank, (int)rank);

                                groups.add(group);
                            }

                            RadicalColumn group = groups.get(groups.size() - 1);

                            RadicalTile item = new RadicalTile(RadicalsView.this);
                            // The tile index is the layout's position in the list, the same index
                            // used by remainingCounts, the selection codes and the listener.
                            item.setIndex(i);
                            item.setText(layout.getText());
                            group.items.add(item);

                            // Back pointer.
                            item.setColumn(group, group.items.size() - 1);
                        }
                        // Applies any selection sets that were registered before the data arrived.
                        start();
                        requestLayout();
                        invalidate();
                    }
                });
            }
        };

        ServiceProvider.provider.runWhenReady(definitionListener);
    }

    /**
     * Adds or removes one set's contribution: a null set touches every index, otherwise each
     * listed index is touched once per occurrence. Before remainingCounts exists this does
     * nothing, and start later replays the stored sets.
     */
    private void adjustCounts(int[] codes, boolean increment)
    {
        int adjustment = increment ? 1 : -1;

        // null codes means all radicals.

        if (remainingCounts != null)
        {
            if (codes == null)
            {
                for (int i = 0; i < remainingCounts.length; ++i)
                    remainingCounts[i] += adjustment;
            }
            else
            {
                for (int i = 0; i < codes.length; ++i)
                    remainingCounts[codes[i]] += adjustment;
            }
        }
    }

    /**
     * Registers a new set that matches everything and returns its index for setSelectionSet. The
     * null set raises every count and the set count together, so no tile changes state and start
     * is not called.
     */
    public int initialize()
    {
        // Start with a set that matches all radicals.
        selectionSets.add(null);
        adjustCounts(null, true);
        return selectionSets.size() - 1;
    }

    /**
     * Removes the old set's contribution before adding the new one, so the counts stay the sum
     * over the current sets, then re-evaluates the tiles. A null codes array means all radicals.
     */
    public void setSelectionSet(int setIndex, int[] codes)
    {
        adjustCounts(selectionSets.get(setIndex), false);
        selectionSets.set(setIndex, codes);
        adjustCounts(codes, true);
        start();
    }

    /**
     * Locks the first active tile with matching text without unlocking any others. Inactive or
     * unknown text does nothing, and the listener is not called.
     */
    public void selectRadical(String radical) {
        for (int i = 0; i < groups.size(); ++i) {
            RadicalColumn list = groups.get(i);
            for (int j = 0; j < list.items.size(); ++j) {
                RadicalTile item = list.items.get(j);

                if (item.getText().equals(radical) && item.isActive()) {
                    item.setLocked(true);

                    invalidate();
                    collectSelectedCodes();
                    if (listener != null) {
                        listener.onRadicalSelected(item.getIndex());
                    }

                    return;
                }
            }

        }
    }

    /** Unlock all tiles. */
    public void stop()
    {
        // Only call the listener once.
        //
        int raisedIndex = -1;

        for (int i = 0; i < groups.size(); ++ i)
        {
            RadicalColumn list = groups.get(i);

            for (int j = 0; j < list.items.size(); ++j)
            {
                RadicalTile item = list.items.get(j);
                if (item.isLocked())
                {
                    item.setLocked(false);
                    // Only the index of the last locked tile in column order is reported, giving a
                    // single listener call.
                    raisedIndex = item.getIndex();
                }
            }
        }

        // No locked tiles. Don't invalidate.
        if (raisedIndex == -1)
            return;

        invalidate();

        collectSelectedCodes();
        if (listener != null)
            listener.onRadicalSelected(raisedIndex);
    }

    /**
     * Toggles every active tile with this index, then always refreshes the codes and notifies with
     * the given index, even when no tile matched.
     */
    public void toggleRadical(int radical) {
        for (int i = 0; i < groups.size(); ++i) {
            RadicalColumn list = groups.get(i);
            for (int j = 0; j < list.items.size(); ++j) {
                RadicalTile item = list.items.get(j);

                if (item.getIndex() == radical && item.isActive()) {
                    item.toggleLocked();
                }
            }
        }

        invalidate();
        collectSelectedCodes();
        if (listener != null)
            listener.onRadicalSelected(radical);
    }

    /**
     * Size multiplier for a few specific glyphs, matched by their first UTF-16 unit or, for one
     * supplementary character, by its two surrogate units; every other glyph draws at 1.0.
     */
    static float glyphScale(String text)
    {
        if (text.charAt(0) == '\u2ebe')
            return 1.3f;
        if (text.charAt(0) == '\u2eb9')
            return 1.2f;
        if (text.charAt(0) == '\u7f52')
            return 1.4f;
        if (text.charAt(0) == '\u2e8c')
            return 1.2f;
        if (text.length() == 2 && text.charAt(0) == '\ud840' && text.charAt(1) == '\udda2')
            return 1.4f;

        return 1.0f;
    }

    /**
     * For certain glyphs, writes hand-set ink bounds in a 70-unit design space (baseline at 0,
     * negative upward), scales them to the height and returns true. Otherwise it leaves outBounds
     * untouched and returns false.
     */
    static boolean fitGlyphBounds(float height, String text, Rect outBounds)
    {
        boolean fixup = false;

        if (text.charAt(0) == '\ufa66')
        {
            fixup = true;
            outBounds.set(0, -54, 58, 0);
        }

        else if (text.charAt(0) == '\u2ed6')
        {
            fixup = true;
            outBounds.set(4, -49, 59, 0);
        }

        else if (text.charAt(0) == '\u2ebe')
        {
            fixup = true;
            outBounds.set(4, -33, 55, -13);
        }
        else if (text.charAt(0) == '\u2ecf')
        {
            fixup = true;
            outBounds.set(3, -49, 58, 0);
        }

        else if (text.charAt(0) == '\u2eb9')
        {
            fixup = true;
            outBounds.set(3, -41, 56, 0);
        }

        else if (text.charAt(0) == '\u7f52')
        {
            fixup = true;
            outBounds.set(10, -31, 60, 0);
        }

        else if (text.charAt(0) == '\u2e8c')
        {
            fixup = true;
            outBounds.set(18, -46, 52, 0);
        }

        else if (text.charAt(0) == '\u2e85')
        {
            fixup = true;
            outBounds.set(2, -56, 36, 0);
        }

        else if (text.length() == 2 && text.charAt(0) == '\ud840' && text.charAt(1) == '\udda2')
        {
            fixup = true;
            outBounds.set(7, -28, 63, 0);
        }

        // Scale the fixed bounds to the requested height.
        if (fixup)
        {
            // Example: a height of 35 gives a scale of 0.5, so (0,-54,58,0) becomes (0,-27,29,0).
            // Compound assignment on the int fields truncates toward zero.
            double scale = (double)height / 70.0;

            outBounds.bottom *= scale;
            outBounds.top *= scale;
            outBounds.left *= scale;
            outBounds.right *= scale;
        }

        return fixup;
    }

    /**
     * Walks the columns from the edge padding, picks the column whose open x range holds touchX,
     * and tests only active tiles, using coordinates relative to that column. A touch exactly on a
     * boundary, outside every column, or on an inactive tile gives null. Unlike layoutBounds, this
     * walk does not add the view's left padding.
     */
    private RadicalTile findRadicalAtTouch() {
        int pad = ViewUtils.dpToPx(getEdgePadding(), getContext());
        double x = pad;
        for (int i = 0; i < groups.size(); ++i) {
            RadicalColumn group = groups.get(i);
            double nextX = x + group.getContentWidth();

            // Is the click inside the bounds of this group?
            if (touchX > x && touchX < nextX) {

                // Check contents of the group for a hit.
                //
                for (int j = 0; j < group.items.size(); ++j) {
                    RadicalTile item = group.items.get(j);
                    if (item.isActive() && item.contains(touchX - x, touchY)) {
                        return item;
                    }
                }
                // The column ranges do not overlap, so a miss inside the matched column ends the
                // search.
                break;
            }
            x = nextX;
        }
        return null;
    }

    /**
     * Rebuilds selectedCodes from the locked tiles in column order, staging them in a 256-entry
     * array and then copying exactly the used prefix.
     */
    private void collectSelectedCodes()
    {
        int[] values = new int[256];
        int locked = 0;

        for (int i = 0; i < groups.size(); ++ i)
        {
            RadicalColumn list = groups.get(i);

            for (int j = 0; j < list.items.size(); ++j)
            {
                RadicalTile item = list.items.get(j);
                if (item.isLocked())
                    values[locked++] = item.getIndex();
            }
        }

        selectedCodes = new int[locked];
        for (int i = 0; i < locked; ++ i)
            selectedCodes[i] = values[i];
    }

    /**
     * A short press toggles the lock on the hit tile, while a long press shows nicknames and
     * leaves the lock alone. Both refresh the codes and notify the listener. Returns false when no
     * active tile is under the touch point.
     */
    private boolean selectAtTouch(boolean longTouch) {
        RadicalTile item = findRadicalAtTouch();
        if (item == null)
            return false;

        if (longTouch)
            item.showNicknames(getContext());
        else
            item.toggleLocked();

        // Rebuild the list of selected codes.
        collectSelectedCodes();

        if (listener != null)
            listener.onRadicalSelected(item.getIndex());

        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onClick(View v) {
        ViewUtils.hideKeyboard(getContext(), this);
        // The touch point used here was stored by onTouchEvent from the same gesture that the base
        // class turned into this click.
        selectAtTouch(false);
        requestFocus();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Null until the first selection change. getNative returns this field directly, and
     * setSelectedRadicals stores the caller's array here as is.
     */
    private int[] selectedCodes;

    public int[] getNative() { return selectedCodes; }

    /**
     * The paint is built only on the first call; after that, later views reuse it unchanged.
     */
    Paint getRadicalTextPaint()
    {
        if (textPaint == null)
        {
            textPaint = new Paint();

            int dp = ViewUtils.dpToPx(18, getContext());
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(dp);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(textColor);
            textPaint.setTypeface(TypefaceCache.getRadicalTypeface(getContext()));
        }
        return textPaint;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float delta = getAndResetDeltaTime();
        // Below API 11, the view draws only its locally visible rectangle and returns early when
        // that is empty. Later versions treat the whole view as visible.
        if (Build.VERSION.SDK_INT < 11)
        {
            getLocalVisibleRect(scratchRect);
            if (scratchRect.isEmpty())
                return;
        }
        else
        {
            scratchRect.set(0, 0, getWidth(), getHeight());
        }

        // Draw the corner marks when the edge padding is visible.
        int pad = ViewUtils.dpToPx(getEdgePadding(), getContext());
        // Corner marks appear when the visible region reaches into the edge padding; they use the
        // accent color when focused and color 0 otherwise.
        if (scratchRect.left < pad || scratchRect.right > getWidth() - pad)
        {
            ViewHelper.drawCornerMarks(getContext(), canvas, getWidth(), getHeight(), isFocused() ? accentColor : 0);
        }

        // Update each column with the touch point in its own coordinates.
        int x = pad;
        boolean animating = false;

        for (int i = 0; i < groups.size(); ++i)
        {
            RadicalColumn list = groups.get(i);
            // Each column gets the touch point relative to its own left edge, and any column still
            // animating keeps the whole view animating.
            if (list.update(delta, (int)touchX - x, (int)touchY))
                animating = true;
            x += list.getContentWidth();
        }

        // Performs the relayout that start deferred when the columns shrank.
        if (!animating && needsRelayout)
        {
            needsRelayout = false;
            requestLayout();
        }

        setAnimating(animating);

        canvas.save();
        canvas.translate(pad, 0);
        x = pad;

        for (int i = 0; i < groups.size(); ++i) {
            RadicalColumn list = groups.get(i);
            double contentWidth = list.getContentWidth();
            if (contentWidth > 0) {
                double nextX = x + contentWidth;
                // Only columns overlapping the visible horizontal range are drawn, but the canvas
                // still advances by every column's width so that later columns land in the right
                // place.
                if (scratchRect.left < nextX && x < scratchRect.right) {
                    list.draw(canvas);
                }

                canvas.translate((float)contentWidth, 0);
                x = (int)nextX;
            }
        }
        canvas.restore();

        // Draw fixed selections above list tiles.
        canvas.save();
        canvas.translate(pad, 0);
        x = pad;
        // This second pass over the same positions means selection marks are drawn after every
        // tile, so no column's tiles can cover them.
        for (int i = 0; i < groups.size(); ++i) {
            RadicalColumn list = groups.get(i);
            double contentWidth = list.getContentWidth();
            if (contentWidth > 0) {
                double nextX = x + contentWidth;
                if (scratchRect.left < nextX && x < scratchRect.right) {
                    list.drawSelections(canvas);
                }

                canvas.translate((float) contentWidth, 0);
                x = (int)nextX;
            }
        }
        canvas.restore();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Redraws so the corner marks pick up the new focus color.
        invalidate();
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onLongClick(View v) {
        ViewUtils.hideKeyboard(getContext(), this);
        // The long-click result reports whether an active tile was under the touch point.
        boolean handled = selectAtTouch(true);
        requestFocus();
        invalidate();
        return handled;
    }

    /**
     * The height is the given size, or 400dp when unspecified, raised to legacyMinHeight when that
     * is set. Each column receives this height before measuring its width. Example: at density 2
     * with columns measuring 100 and 120px, the width is 32+220=252px, then raised to
     * legacyMinWidth if that is larger.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (mode == MeasureSpec.UNSPECIFIED) {
            height = ViewUtils.dpToPx(400, getContext());
        }

        if (height < legacyMinHeight && legacyMinHeight > 0) {
            height = legacyMinHeight;
        }

        int width = 2 * ViewUtils.dpToPx(getEdgePadding(), getContext());
        if (groups.size() != 0) {
            for (int i = 0; i < groups.size(); ++i) {
                RadicalColumn group = groups.get(i);
                group.setHeight(height);

                width += group.measureWidth();
            }
        }

        if (width < legacyMinWidth && legacyMinWidth > 0) {
            width = legacyMinWidth;
        }

        setMeasuredDimension(ViewUtils.resolveSize(widthMeasureSpec, width),
                ViewUtils.getSizeIfSpecified(heightMeasureSpec, height));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Cleared first, so up, cancel and any other action leave it false.
        touching = false;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                touching = true;
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                touching = true;
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
            }
        }

        // Touch should give view focus for keyboard interaction when the user isn't
        // using the touch interface.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            requestFocus();
        }

        // Let the base class detect clicks and long clicks.
        super.onTouchEvent(event);

        // Returning true keeps the rest of the gesture coming to this view, whatever the base
        // class decided.
        return true;
    }

    /**
     * Sets the touch point from the given coordinates around the base call, so onLongClick hit
     * tests at that spot, then resets it to 0,0 and clears touching.
     */
    @Override
    public boolean performLongClick(float x, float y)
    {
        touching = true;
        touchX = x;
        touchY = y;

        boolean handled = super.performLongClick(x, y);

        touching = false;
        touchX = 0;
        touchY = 0;

        return handled;
    }

    public void setLegacyMinimumHeight(int height) {
        legacyMinHeight = height;
    }

    public void setLegacyMinimumWidth(int width) {
        legacyMinWidth = width;
    }

    public void setOnRadicalSelectListener(RadicalSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Locks exactly the tiles whose index appears in codes, whether or not they are active; null
     * clears everything through stop. The listener is called once, with the last changed index,
     * and only if some lock state changed. In that case selectedCodes takes the caller's array,
     * including any indices with no tile.
     */
    public void setSelectedRadicals(int[] codes) {
        if (codes == null) {
            // clear selection
            stop();
        } else {
            // Only call the listener once.
            //
            int raisedIndex = -1;

            for (int i = 0; i < groups.size(); ++i) {
                RadicalColumn list = groups.get(i);

                for (int j = 0; j < list.items.size(); ++j) {
                    RadicalTile item = list.items.get(j);
                    boolean was_locked = item.isLocked();

                    item.setLocked(false);
                    for (int k=0; k<codes.length; ++k) {
                        if (codes[k] == item.getIndex()) {
                            item.setLocked(true);
                            break;
                        }
                    }

                    if (was_locked != item.isLocked()) {
                        // remember the item index for firing event
                        raisedIndex = item.getIndex();
                    }
                }
            }

            // only when a locked state has changed
            if (raisedIndex != -1) {
                invalidate();

                selectedCodes = codes;

                if (listener != null) {
                    listener.onRadicalSelected(raisedIndex);
                }
            }
        }

    }
    /**
     * Receives a tile index after a lock change or a long press; getNative gives the full
     * selection.
     */
    public interface RadicalSelectListener {
        public void onRadicalSelected(int radical);
    }
}
