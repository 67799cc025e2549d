package com.melnofen.akebifree.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.melnofen.akebifree.R;
import app.util.ViewUtils;

import java.util.Arrays;

/**
 * Lays out children in rows (or columns) that wrap when the available space or the maximum
 * number of views per row is reached.
 */
public class MasonryGroup extends ViewGroup {
	
	/**
	 * Max number of views that can be displayed in a row before wrapping
	 */
	private int maxViewsPerRow = 0;
	
	/**
	 * The gravity of the child box
	 */
	private int gravity;
	
	/**
	 * The spacing between child views in pixels
	 */
	private int spacing;
	
	/**
	 * The spacing between rows in pixels
	 */
	private int lineSpacing;
	
	/**
	 * The orientation of this MasonryGroup
	 */
	private Orientation orientation;
	
	/**
	 * Specifies whether the child view should fill the parent
	 */
	private boolean fill;
	
	/**
	 * Gets the size (not regarding measure mode) of the given View's scroll axis
	 * @param v The view to measure
	 * @return The measured size, 0 if the view is gone
	 */
	private int getMainSize(View v) {
		// Visible children with a measured size of 0 are treated like gone ones by callers: not
		// counted, given no spacing, not laid out.
		if(v.getVisibility() == View.GONE) return 0;
		return orientation == Orientation.Horizontal ? v.getMeasuredWidth() : v.getMeasuredHeight();
	}
	
	/**
	 * Gets the size (not regarding measure mode) of the given View's axis perpendicular to scrolling
	 * @param v The view to measure
	 * @return The measured size, 0 if the view is gone
	 */
	private int getCrossSize(View v) {
		if(v.getVisibility() == View.GONE) return 0;
		return orientation == Orientation.Horizontal ? v.getMeasuredHeight() : v.getMeasuredWidth();
	}
	
	/**
	 * Measures the given mView with the given line size in conjunction with the layout orientation
	 * @param size The size along the <b>layout</b> orientation axis to measure
	 * @param mView The mView to measure
	 */
	private void measureChildAlongMain(int size, View mView) {
		
		// A negative size means no limit along the row axis. The cross axis is always measured
		// unspecified.
		if(size < 0) {
			
			this.measureChild(
					mView, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			
		} else if(orientation == Orientation.Horizontal) {
			
			this.measureChild(
					mView, View.MeasureSpec.makeMeasureSpec(size + getPaddingLeft() + getPaddingRight(), View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			
		} else {
			
			this.measureChild(
					mView, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(size + getPaddingTop() + getPaddingBottom(), View.MeasureSpec.AT_MOST));
			
		}
	}
	
	/**
     * Distributes the available space among the given sizes, growing the smallest ones first
     * until they are level
     * 
     * @param rowSpace The space to distribute
     * @param views The sizes of the views, replaced by the resulting sizes
     * @param spacing The spacing between views
     */
    public static void distributeSpace(int rowSpace, int[] views, int spacing) {
    	
    	// Fills the lowest sizes up to the next level until the space runs out. Example: space
    	// 100, spacing 5, sizes [10, 40, 20] gives [25, 40, 25]. If the sizes already exceed the
    	// space, the whole deficit is taken from the smallest one.
    	if(views.length == 0) return;
    	rowSpace -= spacing * (views.length - 1);
    	
    	class MeasuredViewMap implements Comparable<MeasuredViewMap> {
	    	public int index;
	    	public int size;
	    	
			@Override
			public int compareTo(MeasuredViewMap another) {
				if(size < another.size) {
					return -1;
				} else if(size > another.size) {
					return 1;
				} else {
					return 0;
				}
			}
    	}
    	
    	MeasuredViewMap[] sorted = new MeasuredViewMap[views.length];
    	int wantedSize = 0;
    	
    	for(int i = 0; i < sorted.length; i++) {
    		sorted[i] = new MeasuredViewMap();
    		sorted[i].size = views[i];
    		wantedSize += sorted[i].size;
    		sorted[i].index = i;
    	}
    	
    	Arrays.sort(sorted);
    	
    	wantedSize = rowSpace - wantedSize;
    	
    	int count = 0;
    	
    	while(count < views.length - 1) {
    		// Cost of raising the count + 1 smallest sizes to the next distinct size.
    		int thisWanted = wantedSize - (sorted[count + 1].size - sorted[count].size) * (count + 1);
    		if(thisWanted < 0) break;
    		wantedSize = thisWanted;
    		count++;
    	}
    	
    	int v = sorted[count].size + (wantedSize / (count + 1));
    	// Leftover pixels go one each to the smallest entries.
    	int m = wantedSize % (count + 1);
    	
    	for(int i = 0; i <= count; i++) {
    		sorted[i].size = v + (m-- > 0 ? 1 : 0);
    	}
    	
    	for(int i = 0; i < sorted.length; i++) {
    		views[sorted[i].index] = sorted[i].size;
    	}
    }
	
	/**
	 * Layout the given range of children into a row
	 * @param rStart The start inset
	 * @param limit The available size to utilize
	 * @param rowSize The size of the entire row without gravity
	 * @param start The index of the first child of the row
	 * @param end The index after the last child of the row
	 * @param views The number of visible views in the row
	 * @param oStart The start coordinate of the row on the off axis
	 */
	private void layoutRow(int rStart, int limit, int rowSize, int start, int end, int views, int oStart) {
		
		// If no views in the row, don't bother
		if(end - start <= 0) return;
		
		// Calculate extra size
		int[] gravSize = new int[views];
		
		// views must equal the number of children in range with a main size above 0, or gravSize
		// is overrun or left with zeros.
		for(int j = start, k = 0; j < end; j++) {
			int msize = getMainSize(getChildAt(j));
			if(msize > 0) {
				gravSize[k++] = msize;
			}
		}
		
		if(fill) {
			distributeSpace(limit, gravSize, spacing);
		}
		
		// Calculate gravity
		int mStart = 0;
		// Gravity is matched exactly: TOP/LEFT mean start and BOTTOM/RIGHT mean end on either
		// orientation. Any other value, including combined flags, centres. Fill always starts at
		// the row start.
		if(fill || gravity == Gravity.TOP || gravity == Gravity.LEFT) {
			// Aligned to the start
		} else if(gravity == Gravity.BOTTOM || gravity == Gravity.RIGHT) {
			mStart = limit - rowSize;
		} else {
			mStart = (limit - rowSize) / 2;
		}
		
		mStart += rStart;
		
		// Layout the row
		for(int j = start, k = 0; j < end; j++) {
			
			if(getMainSize(getChildAt(j)) > 0) {
				if(orientation == Orientation.Horizontal) {
					
					// Each child is re-measured exactly to its assigned size, keeping its measured
					// cross size.
					getChildAt(j).measure(View.MeasureSpec.makeMeasureSpec(gravSize[k], View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getChildAt(j).getMeasuredHeight(), View.MeasureSpec.EXACTLY));
					getChildAt(j).layout(
							mStart,
							oStart,
							mStart + gravSize[k],
							oStart + getChildAt(j).getMeasuredHeight());
					
				} else {
					
					getChildAt(j).measure(View.MeasureSpec.makeMeasureSpec(getChildAt(j).getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(gravSize[k], View.MeasureSpec.EXACTLY));
					getChildAt(j).layout(
							oStart,
							mStart,
							oStart + getChildAt(j).getMeasuredWidth(),
							mStart + gravSize[k]);
					
				}
				
				mStart += gravSize[k] + spacing;
				k++;
			}
		}
	}
	
	@Override
	protected void onMeasure(int spec1, int spec2) {
		// Determine maximums
		int lineMax = 0;
		int crossMax = 0;
		int line = 0;
		int crossLine = 0;
		int lineSize = 0;
		
		// Number of measured views
		int count = getChildCount();
		
		// Measure mode along the row axis
		int mode;
		
		// The maximum that the row can be without wrapping, negative if there is no maximum
		int max = 0;
		
		if(orientation == Orientation.Horizontal) {
			
			mode = View.MeasureSpec.getMode(spec1);
			// max is negative when the row axis is unspecified. No size-based wrapping happens
			// then, nor when max is 0.
			max = ViewUtils.getSizeIfSpecified(spec1, -1) - getPaddingLeft();
			
			max -= getPaddingRight();
			
		} else {
			
			mode = View.MeasureSpec.getMode(spec2);
			max = ViewUtils.getSizeIfSpecified(spec2, -1) - getPaddingTop();
			
			max -= getPaddingBottom();
		}
		
		
		
		for(int i = 0; i < count; i++) {
			View mView = getChildAt(i);
			measureChildAlongMain(max, mView);
			
			int mSize = getMainSize(mView);
			int cSize = getCrossSize(mView);
			
			// Wrapping is tested before the view is added, so a row holds views up to max
			// including the spacing between them.
			if((max > 0 && lineSize + mSize > max) || (maxViewsPerRow != 0 && line >= maxViewsPerRow)) {
				// lineSize carries one trailing spacing, removed here.
				lineMax = Math.max(lineMax, lineSize - spacing);
				lineSize = 0;
				line = 0;
				
				crossMax += crossLine + lineSpacing;
				crossLine = 0;
			}
			
			crossLine = Math.max(crossLine, cSize);
			
			if(mSize != 0) {
				line += 1;
				lineSize += mSize + spacing;
			}
		}
		
		lineMax = Math.max(lineMax, lineSize - spacing);
		crossMax += crossLine;
		
		// Constrain width
		if(max < 0) {
			max = lineMax;
		} else if(mode == View.MeasureSpec.AT_MOST) {
			max = Math.min(lineMax, max);
		}
		
		// Empty content still measures at least 1 px plus padding.
		if(max <= 0) max = 1;
		if(crossMax <= 0) crossMax = 1;
		
		// Set dimensions
		if(orientation == Orientation.Horizontal) {
			setMeasuredDimension(
					max + getPaddingLeft() + getPaddingRight(),
					ViewUtils.resolveSize(spec2, crossMax + getPaddingTop() + getPaddingBottom()));
		} else {
			setMeasuredDimension(
					ViewUtils.resolveSize(spec1, crossMax + getPaddingLeft() + getPaddingRight()),
					max + getPaddingTop() + getPaddingBottom());
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Determine maximums
		int rowStart = 0, rowCount = 0;
		int crossLine = 0;
		
		// The space available to a row
		int max = 0;
		
		if(orientation == Orientation.Horizontal) {
			max = (r - l) - getPaddingLeft();
			max -= getPaddingRight();
		} else {
			max = (b - t) - getPaddingBottom();
			max -= getPaddingTop();
		}
		
		// Measure children along the row axis
		for(int i = 0; i < getChildCount(); i++) {
			// Children are re-measured against the final size, which may differ from the one
			// onMeasure saw.
			measureChildAlongMain(max, getChildAt(i));
		}
		
		int rStart;
		int oStart;
		
		if(orientation == Orientation.Horizontal) {
			rStart = getPaddingLeft();
			oStart = getPaddingTop();
		} else {
			rStart = getPaddingTop();
			oStart = getPaddingLeft();
		}
		
		int crossPos = oStart;
		int lineSize = 0;
		
		for(int i = 0; i < getChildCount(); i++) {
			int mSize = getMainSize(getChildAt(i));
			int cSize = getCrossSize(getChildAt(i));
			
			if(lineSize + mSize > max || (maxViewsPerRow != 0 && rowCount >= maxViewsPerRow)) {
				// Pack current row
				layoutRow(rStart, max, lineSize - spacing, rowStart, i, rowCount, crossPos);
				
				// Setup next row
				crossPos += crossLine + lineSpacing;
				
				lineSize = 0;
				rowStart = i;
				rowCount = 0;
				crossLine = 0;
			}
			
			// Max of current row
			crossLine = Math.max(crossLine, cSize);
			
			if(mSize != 0) {
				// Number of views in current row
				rowCount += 1;
				
				// Total of current row
				lineSize += mSize + spacing;
			}
		}
		
		// Pack the final row
		layoutRow(rStart, max, lineSize - spacing, rowStart, getChildCount(), rowCount, crossPos);
	}
	
	public boolean getFill() { return fill; }
	
	/**
	 * Sets the maximum number of views that can be displayed in a row before wrapping
	 * @param maxViewsPerRow The value to set, 0 to disable
	 */
	public void setMaxViewsPerRow(int maxViewsPerRow) {
		this.maxViewsPerRow = maxViewsPerRow;
	}
	
	public void setGravity(int gravity) {
		// Unlike setOrientation and setFill, this and the other plain setters do not request a
		// layout. The change appears on the next layout pass.
		this.gravity = gravity;
	}
	
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
		this.requestLayout();
	}
	
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}
	
	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}
	
	public void setFill(boolean fill) {
		this.fill = fill;
		this.requestLayout();
	}
	
	/**
	 * Orientation in which the layout will grow
	 */
	public enum Orientation {
		Vertical, Horizontal
	}
	
	public MasonryGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		orientation = Orientation.Horizontal;
		gravity = 0;
		fill = false;
		
		// Only the fill attribute, index 0, is read from XML. Spacing, gravity and orientation
		// must be set in code.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MasonryGroup);
		
		try {
			setFill(ta.getBoolean(0, getFill()));
		} finally {
			ta.recycle();
		}
	}
	
	public MasonryGroup(Context context) {
		super(context);
		spacing = 0;
		lineSpacing = 0;
		orientation = Orientation.Horizontal;
		gravity = 0;
		fill = false;
	}
}
