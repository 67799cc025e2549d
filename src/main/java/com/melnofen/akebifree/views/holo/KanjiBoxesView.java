/*
 * Draws a grid of kanji entries as fixed-size boxes and turns taps and long presses on a box into
 * that box's index for the listeners. onMeasure fits as many 60dp columns as the width allows and
 * spreads the leftover width into equal gaps. It stores the column count, gap and left edge so
 * that onDraw and hitBox reuse them. onTouchEvent records the last touch point, which performClick
 * and the long-click path pass to hitBox. Entries given to setKanji are observed, so a change
 * reported by any entry triggers a redraw; a parallel selected array switches boxes to the
 * selected background color.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import app.handwriting.ServiceProvider;
import app.kanji.cache.KanjiEntry;
import app.prefs.store.Prefs;
import app.util.ViewUtils;
import app.observable.Observer;

public class KanjiBoxesView 
	extends View 
	implements View.OnLongClickListener , Observer
{
	private BoxClickListener clickListener;
	private BoxLongClickListener longClickListener;
	/**
	 * Last touch position in view coordinates, written by onTouchEvent and performLongClick and
	 * read by hitBox.
	 */
	private float touchX;
	private float touchY;
	private KanjiEntry[] kanji;
	private boolean[] selected;
	/**
	 * Set only by onMeasure; while it is zero, before the first measure, onDraw draws nothing.
	 */
	private int columns;
	/**
	 * The first column's x position and the horizontal space between columns, both computed by
	 * onMeasure; vertical spacing is always the fixed 8dp.
	 */
	private int gridLeft;
	private int gap;
	
	int boxBackgroundColor;
	int selectedBoxBackgroundColor;
	
	/**
	 * Reused by every onDraw call to receive the visible part of the view.
	 */
	private Rect visibleRect = new Rect();
	
	/**
	 * Maps the stored touch point to a box index, notifies the matching listener and returns
	 * whether a box was hit. Columns repeat every boxSize + gap and rows every boxSize + 8dp.
	 * Example at density 1 with gap 12: localX 150 gives column 150/72 = 2 with offset 6, a hit;
	 * localX 135 gives column 1 with offset 63 > 60, a miss in the gap.
	 */
	private boolean hitBox(boolean longClick) {

		int boxSize = ViewUtils.dpToPx(60, getContext());
		int boxTotal = boxSize + ViewUtils.dpToPx(8, getContext());

		float localX = touchX - gridLeft;
		float localY = touchY - getPaddingTop();

		int col = (int)(localX / (boxSize + gap));
		int row = (int)(localY / boxTotal);
		
		// Touches in the gaps between boxes do not count as hits
		if  ((localX - col * (gap + boxSize)) >  boxSize) return false;
		if  ((localY - row * boxTotal) >  boxSize) return false;
		
		if (col < 0) return false; 
		if (col >= columns) return false;
		
		// Row-major index: with 4 columns, row 2 column 1 is index 9, which is rejected when only
		// 9 entries exist.
		int position = row * columns + col;
		if (position >= kanji.length) return false;
		if (position < 0) return false;
		
		if (longClick) {
			if (longClickListener != null) longClickListener.onItemLongClick(this, position);
		}
		else {
			if (clickListener != null)  clickListener.onItemClick(this, position);
		}
		
		return true;
	}
	
	/**
	 * Called by the entries registered in setKanji; a redraw shows their new levels.
	 */
	@Override
	public void onChanged2(Object source, Object arg) {
		this.invalidate();
	}

	@Override
	public void onInvalidated2(Object source, Object arg) {
		this.invalidate();
	}

	public interface BoxClickListener {
		void onItemClick(KanjiBoxesView parent, int position);
	}

	public interface BoxLongClickListener {
		boolean onItemLongClick(KanjiBoxesView parent, int position);
	}
	
	public KanjiEntry[] getKanji() {
		return kanji;
	}
	
	public KanjiBoxesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public KanjiBoxesView(Context context) {
		super(context);
	}


	/**
	 * Draws only the rows that meet the visible rectangle, walking entries in row-major order from
	 * the first visible row and stopping as soon as the last entry is drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		final int columns = this.columns;
		final KanjiEntry[] kanji = this.kanji;
		final int gap = this.gap;
		final int gridLeft = this.gridLeft;
		final int kanjiLength = kanji.length;
		
		
		if (!getLocalVisibleRect(visibleRect)) {
			return;
		}
		
		if (visibleRect.isEmpty()) return;
		if (columns == 0) return;
		
		// Divisor for the last drawing argument: level 5 with a minimum of 10 gives 0.5, while
		// selected and null entries always get 1.0.
		float committed = ServiceProvider.provider.query(getContext(), Prefs.committedMinimum).intValue();

		final int boxSize = ViewUtils.dpToPx(60, getContext());
		final int boxTotal = boxSize + ViewUtils.dpToPx(8, getContext());

		// The 8dp row gap is subtracted before dividing by the row pitch; Math.max keeps the row
		// from going negative inside the top padding.
		final int minVisibleRow = Math.max(0,(visibleRect.top - getPaddingTop() - (boxTotal - boxSize)) / boxTotal); 
		final int maxVisibleRow = Math.max(0,(visibleRect.bottom - getPaddingTop() - (boxTotal - boxSize)) / boxTotal);
		
		int startIndex = minVisibleRow * columns;
		if (startIndex >= kanjiLength) return;
		
		boolean[] selected = this.selected;
		
		int topStart = getPaddingTop();
		int top = topStart + minVisibleRow * boxTotal;
		
		for (int y = minVisibleRow; y <= maxVisibleRow; y++, top += boxTotal) {
			
			int left = gridLeft;

			for (int x = 0; x < columns; x++, left+= (boxSize + gap)) {
				
				KanjiEntry entry = kanji[startIndex];
				
				// A missing or shorter selection array counts as not selected.
				boolean isSelected = (selected != null && startIndex < selected.length) ? selected[startIndex] : false;

				KanjiBoxView.drawKanjiBox(getContext(), canvas, entry == null ? "" : entry.getKey(), left, top, boxSize, isSelected ? selectedBoxBackgroundColor : boxBackgroundColor, !isSelected && entry != null ? entry.getLevel() / committed : 1.0F);
				
				startIndex++;
				
				if (startIndex >= kanjiLength) return;
			}
		}
		
	}

	/**
	 * Registered as this view's long-click listener by setLongClickListener; the press is consumed
	 * only when a box is hit.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean hit = hitBox(true);
		return hit;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int columns;
		int width;
		int left;
		int gap;
		
		final int boxSize = ViewUtils.dpToPx(60, getContext());
		final int boxGap = ViewUtils.dpToPx(8, getContext());
		final int boxTotal = boxSize + boxGap;
		
		switch (MeasureSpec.getMode(widthMeasureSpec)) {
			case MeasureSpec.UNSPECIFIED: {
				// With no width limit the grid uses 10 columns with 8dp gaps, which is 672px wide
				// at density 1.
				columns = 10;
				width = Math.max(0, columns * boxTotal - boxGap); 
				gap = boxGap;
				left = getPaddingLeft();
				break;
			}
			// Fits n columns so that n boxes plus n−1 gaps of 8dp fit, then splits the unused
			// width into n+1 equal gaps, one at each outer side. Example at density 1 with a 300px
			// inner width: (300+8)/68 = 4 columns, wasted 300−240 = 60, gap 12, first box at
			// paddingLeft+12.
			default: {
				width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
				columns = Math.max(1,(width + boxGap) / boxTotal);
				int wastedWidth = width - boxSize * columns;
				
				gap = wastedWidth / (columns + 1);
				
				left = getPaddingLeft() + gap;
				
				break;
			}
		}

		
		int count = kanji.length;
		// Ceiling division: 9 entries in 4 columns need 3 rows, so the height is 3×68−8 plus
		// padding at density 1.
		int rows = (count + columns - 1) / columns;
		
		this.gridLeft = left;
		this.columns = columns;
		this.gap = gap;
		
		setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), ViewUtils.resolveSize(heightMeasureSpec, Math.max(0, rows * boxTotal - boxGap + getPaddingTop() + getPaddingBottom())));
	}
	
	/**
	 * Stores every down, move, up and cancel position for hitBox, lets View run its click and
	 * long-press detection, and always consumes the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				touchX = event.getX();
				touchY = event.getY();
				invalidate();
			}
		}
		
		super.onTouchEvent(event);
		return true;
	}
	
	/**
	 * super is not called, so no View.OnClickListener set on this view runs. A hit plays the click
	 * sound; a miss only sends the accessibility click event.
	 */
	@Override
	public boolean performClick() {
		boolean hit = hitBox(false);
		
		if (hit) {
			playSoundEffect(SoundEffectConstants.CLICK);
			return true;
		}
		else {
			sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
			return false;
		}
	}
	
	/**
	 * Exposes the press coordinates to hitBox through the touch fields while super runs the
	 * long-click listener, then resets them to 0.
	 */
	@Override
	public boolean performLongClick(float x, float y) {
		this.touchX = x;
		this.touchY = y;
		boolean result = super.performLongClick(x, y);
		this.touchX = 0;
		this.touchY = 0;
		return result;
	}
	
	public void setBoxBackgroundColor(int value) {
		boxBackgroundColor = value;
		invalidate();
	}
	
	public void setClickListener(BoxClickListener listener) {
		this.clickListener = listener;
		// Clickability follows the listener, because View calls performClick on release only while
		// the view is clickable.
		setClickable(this.clickListener != null);
	}
	
	/**
	 * Moves observer registration from the old entries to the new ones, then requests a layout
	 * because the row count depends on the array length.
	 */
	public void setKanji(KanjiEntry[] kanji) {
		

		if (this.kanji != null) {
			for (KanjiEntry ote : this.kanji) {
				ote.unregister(this);
			}
		}
		
		this.kanji = kanji;

		if (this.kanji != null) {
			for (KanjiEntry ote : this.kanji) {
				ote.register(this);
			}
		}
		
		requestLayout();
		invalidate();
	}

	public void setLongClickListener(BoxLongClickListener listener) {
		this.longClickListener = listener;
		// Long presses reach onLongClick only while a listener is set.
		setOnLongClickListener(this.longClickListener != null ? this : null);
	}
	
	public void setSelected(boolean[] selected) {
		this.selected = selected;
		invalidate();
	}
	
	public void setSelectedBoxBackgroundColor(int value) {
		selectedBoxBackgroundColor = value;
		invalidate();
	}

}
