/*
 * Draws a horizontal strip of tabs whose widths animate toward a layout on each frame, tracks
 * press and selection from touch, and reports selection changes to a listener. The list may hold
 * hidden tabs, but every public index counts visible tabs only, and indexOfVisibleTab maps such an
 * index to a list position. onDraw runs animateTabs, which sets each Tab's width and offsetX.
 * Touch handling and getHoleCount read those values, so they always reflect the last drawn frame.
 * Hidden tabs shrink to zero width before they leave the list.
 */
package com.melnofen.akebifree.views.holo.tabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.melnofen.akebifree.R;
import app.ui.ViewHelper;
import app.util.AppUtils;
import app.util.ViewUtils;

import com.melnofen.akebifree.views.AnimatingView;
import com.melnofen.akebifree.views.TutorialOverlay;
import com.melnofen.akebifree.views.drag.Draggable;
import com.melnofen.akebifree.views.drag.DropHole;
import com.melnofen.akebifree.views.drag.HoleGroup;

import java.util.ArrayList;

public class AnimatedTabs extends AnimatingView implements HoleGroup {
	/**
	 * Shared by every instance and used by Tab.draw. textBounds below is scratch space for Tab and
	 * TabDragItem text measurement.
	 */
	static Paint tabPaint = new Paint();
	static Rect textBounds = new Rect();
	private static Rect clipRect = new Rect();
	/**
	 * Holds hidden tabs too, until their width has shrunk to zero.
	 */
	ArrayList<Tab> tabs = new ArrayList<Tab>();
	/**
	 * When true, the next frame snaps widths instead of animating them.
	 */
	boolean equalWidths = false;
	private TabSelectionListener selectionListener;
	TabDropHandler dropHandler;
	/**
	 * Set when a long press is taken by the listener, so the next touch event is rewritten as a
	 * cancel.
	 */
	private boolean touchCancelPending = false;

	public AnimatedTabs(Context context) {
		super(context);
	}

	public AnimatedTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public AnimatedTabs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingView, 0, 0);
		a.recycle();
	}

	/**
	 * A target width of 0 means the tab shares the leftover space. Example: w=300 with one tab
	 * targeting 100 and two auto tabs gives freeWidth 200 and evenWidth 100. Returns true while
	 * any width or tab animation is still moving.
	 */
	private boolean animateTabs(double frameSec, double w) {
		double freeWidth = w;
		boolean animate = false;
		int autoWidthCount = 0;
		int fixedWidthCount = 0;
		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.get(i).visible) {
				double tabWidth = tabs.get(i).getTargetWidth();
				if (tabWidth == 0.0) {
					autoWidthCount++;
				} else {
					freeWidth -= tabWidth;

					fixedWidthCount++;
				}
			}
		}
		int visibleTabCount = fixedWidthCount + autoWidthCount;

		// Without room for the fixed widths, or without auto-width tabs, all visible tabs share the width evenly
		boolean stretchWidths = freeWidth < 0 || autoWidthCount == 0;
		double evenWidth = stretchWidths ? w / (double)visibleTabCount : freeWidth / (double)autoWidthCount;
		// A total width near zero (first layout) or a start() request places tabs at their final
		// widths at once and drops hidden tabs immediately.
		if (getTabWidth() <= 0.5 || equalWidths) {
			if (visibleTabCount != 0) {
				for (int i = 0; i < tabs.size(); i++) {
					Tab tab = tabs.get(i);
					if (tab.visible) {
						tab.width = (tab.getTargetWidth() != 0.0 && !stretchWidths) ? tab.getTargetWidth() : evenWidth;
					} else {
						tabs.remove(i--);
					}
				}
			} else {
				tabs.clear();
			}
		} else {
			if (visibleTabCount != 0) {
				double autoWidthTotal = 0.0;
				for (int i = 0; i < tabs.size(); i++) {
					Tab tab = tabs.get(i);
					double desiredWidth;
					if (tab.visible) {
						desiredWidth = (tab.getTargetWidth() != 0.0 && !stretchWidths) ? tab.getTargetWidth() : evenWidth;
						// Each tab moves toward its desired width by the step that
						// AppUtils.decayTowards returns, so tabs ease in or out over several
						// frames.
						tab.width += AppUtils.decayTowards(desiredWidth, tab.width, frameSec, 0.025);
						if (tab.width != desiredWidth) {
							animate = true;
						}
					} else {
						desiredWidth = 0.0;
						tab.width += AppUtils.decayTowards(desiredWidth, tab.width, frameSec, 0.025);
						if (tab.width == 0.0) {
							tabs.remove(i--);
						} else {
							animate = true;
						}
					}
					autoWidthTotal += tab.width;
				}
				// Rescales so the widths, including those of shrinking hidden tabs, sum exactly to
				// w. Without this the strip would overshoot or leave a gap mid-animation.
				if (autoWidthTotal > 0.5) {
					double scale = w / autoWidthTotal;
					for (int i = 0; i < tabs.size(); i++) {
						tabs.get(i).width *= scale;
					}
				}
			} else {
				// No visible tabs: every remaining tab decays toward zero, and animation continues
				// while any stay in the list.
				for (int i = 0; i < tabs.size(); i++) {
					Tab tab = tabs.get(i);
					double desiredWidth = 0.0;
					tab.width += AppUtils.decayTowards(desiredWidth, tab.width, frameSec, 0.025);
					if (tab.width < 0.5) {
						tabs.remove(i);
					}
				}
				if (tabs.size() > 0) {
					animate = true;
				}
			}
		}
		// Lays the tabs end to end from x=0 and advances each tab's own selection and press
		// animation.
		double offsetX = 0.0;
		for (int i = 0; i < tabs.size(); i++) {
			Tab tab = tabs.get(i);
			tab.offsetX = offsetX;
			if (tab.animate(frameSec))
				animate = true;
			offsetX += tab.width;
		}
		return animate;
	}

	/**
	 * Maps a visible index to a list position. For example, with tabs [visible, hidden, visible],
	 * index 1 returns 2. Throws if fewer than index+1 tabs are visible.
	 */
	private int indexOfVisibleTab(int index) {
		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.get(i).visible) {
				if (--index < 0) {
					return i;
				}
			}
		}
		throw new RuntimeException();
	}

	/**
	 * Sums all widths, hidden tabs included. Used to detect the first layout and to size the
	 * background.
	 */
	private double getTabWidth() {
		double tabWidth = 0.0;
		for (int i = 0; i < tabs.size(); i++) {
			tabWidth += tabs.get(i).width;
		}
		return tabWidth;
	}

	private int getVisibleCount() {
		int visibleCount = 0;
		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.get(i).visible) {
				visibleCount++;
			}
		}
		return visibleCount;
	}

	@Override
	public DropHole getHole(int index) {
		return slots.get(index);
	}

	/**
	 * The new tab is placed right after visible tab index-1. Clearing equalWidths lets it grow in
	 * from width 0. The index == tabs.size() case compares against the full list, hidden tabs
	 * included.
	 */
	public Tab insertTab(int index, Tab tab) {
		equalWidths = false;
		if (index == 0) {
			tabs.add(0, tab);
		} else if (index == tabs.size()) {
			tabs.add(tab);
		} else {
			tabs.add(indexOfVisibleTab(index - 1) + 1, tab);
		}
		invalidate();
		return tab;
	}

	public Tab addTab(int index, String text) {
		Tab tab = new Tab(this);
		tab.title = text;
		return insertTab(index, tab);
	}

	public Tab addTab(Tab tab) {
		equalWidths = false;
		tabs.add(tab);
		invalidate();
		return tab;
	}

	public Tab addTab(String text) {
		Tab tab = new Tab(this);
		tab.title = text;
		return addTab(tab);
	}

	public void initialize() {
		tabs.clear();
		equalWidths = false;
		invalidate();
	}

	/**
	 * An already selected tab only gets its selectionAnim reset and fires no callback. Otherwise
	 * all tabs are deselected and the listener is told the visible index.
	 */
	public void selectTab(int index, boolean animate) {
		Tab tab = getTab(index);
		if (tab.selected) {
			tab.selectionAnim = animate ? 1.0 : 0.0;
			return;
		}
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).selected = false;
		}
		tab.selectionAnim = animate ? 1.0 : 0.0;
		tab.selected = true;
		if (selectionListener != null) {
			selectionListener.onTabSelected(this, index);
		}
		invalidate();
	}

	public Tab getTab(int index) {
		return tabs.get(indexOfVisibleTab(index));
	}

	/**
	 * The replacement keeps the old width so the strip doesn't jump, and the listener hears -1 if
	 * the removed tab was selected.
	 */
	public Tab replaceTab(int index, String text) {
		int listIndex = indexOfVisibleTab(index);
		Tab oldTab = tabs.remove(listIndex);
		if (oldTab.selected && selectionListener != null) {
			selectionListener.onTabSelected(this, -1);
		}
		Tab tab = new Tab(this);
		tab.title = text;
		tab.width = oldTab.width;
		return insertTab(index, tab);
	}

	/**
	 * Notifies -1 even when nothing was selected.
	 */
	public void stop() {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).selected = false;
		}
		if (selectionListener != null) {
			selectionListener.onTabSelected(this, -1);
		}
		invalidate();
	}

	public void start() {
		equalWidths = true;
		invalidate();
	}

	/**
	 * The tab stays in the list while animateTabs shrinks it.
	 */
	public void hideTab(int index) {
		equalWidths = false;
		Tab tab = getTab(index);
		tab.visible = false;
		if (tab.selected) {
			tab.selected = false;
			if (selectionListener != null) {
				selectionListener.onTabSelected(this, -1);
			}
		}
		invalidate();
	}

	/**
	 * One drop slot per visible tab plus one trailing slot, reused across calls.
	 */
	ArrayList<TabDragItem2> slots = new ArrayList<TabDragItem2>();
	@Override
	public int getHoleCount() {
		// Without a drop handler the strip offers no drop holes.
		if (dropHandler == null)
			return 0;

		int tabCount = getTabCount();
		// Resizes to tabCount+1, removing from the front, and then reassigns indices below.
		if (slots.size() != tabCount + 1) {
			while (slots.size() > tabCount + 1)
				slots.remove(0);
			while (slots.size() < tabCount + 1)
				slots.add(new TabDragItem2(this, slots.size()));
		}
		int slotIndex = 0;
		// Each slot sits at the left edge of its visible tab, offset by the view position that
		// ViewUtils gives, and spans the view's height.
		float startX = ViewUtils.getLeftOffset(this, null);
		float startY = ViewUtils.getTopOffset(this, null);
		float h = getHeight();
		Tab last = null;
		for (int i = 0; i < tabs.size(); i++) {
			Tab tab = tabs.get(i);
			if (tab.visible) {
				TabDragItem2 slot = slots.get(slotIndex);
				slot.setIndex(slotIndex);
				slot.setCenter(startX + tabs.get(i).offsetX);
				slot.setStart(startY);
				slot.setExtra(h);
				slotIndex++;
				last = tab;
			}
		}
		// One extra slot after the last visible tab
		TabDragItem2 slot = slots.get(slotIndex);
		slot.setIndex(slotIndex);
		if (last == null) {
			slot.setCenter(startX);
		} else {
			slot.setCenter(startX + last.offsetX + last.width);
		}
		slot.setStart(startY);
		slot.setExtra(h);
		// Invariant check: the visible tabs walked must match the slots built.
		if (slotIndex != slots.size() - 1) {
			throw new RuntimeException();
		}
		return tabCount + 1;
	}

	/**
	 * Returns the visible index of the first selected visible tab, or -1.
	 */
	public int getSelectionIndex() {
		int i = 0;
		for (int j = 0; j < tabs.size(); j++) {
			Tab tab = tabs.get(j);
			if (tab.visible) {
				if (tab.selected) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	public int getTabCount() {
		int i = 0;
		for (int j = 0; j < tabs.size(); j++) {
			if (tabs.get(j).visible)
				i++;
		}
		return i;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Widths are updated before drawing, so offsets match what is painted this frame.
		double frameSec = getAndResetDeltaTime();

		boolean animating = false;
		animating = animateTabs(frameSec, getWidth()) || animating;
		setAnimating(animating);

		Paint paint = ViewHelper.getFillPaint();
		paint.setColor(0xFFDDDDDD);
		clipRect.set(0, 0, (int)getTabWidth(), getHeight());
		canvas.drawRect(clipRect, paint);

		// Pass 0 draws unpressed tabs and pass 1 draws pressed ones, so a pressed tab paints over
		// its neighbours.
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < tabs.size(); j++) {
				Tab tab = tabs.get(j);
				if ((i == 0) != tab.pressed) {
					clipRect.set((int)tab.offsetX, 0, (int)(tab.offsetX + tab.width), getHeight());
					tab.draw(getContext(), canvas, clipRect);
				}
			}
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 200 dp and 48 dp are passed as the fallback sizes.
		setMeasuredDimension(
				ViewUtils.getSizeIfSpecified(widthMeasureSpec, ViewUtils.dpToPx(200.0f, getContext())),
				ViewUtils.getSizeIfSpecified(heightMeasureSpec, ViewUtils.dpToPx(48.0f, getContext())));
	}

	/**
	 * Fires after the long-press timeout. It clears all presses and offers the pressed visible tab
	 * to onTabSelectRequested. If two tabs are pressed, the later one wins.
	 */
	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			int i = 0;
			int pressIndex = -1;
			for (int j = 0; j < tabs.size(); j++) {
				Tab tab = tabs.get(j);
				if (tab.pressed && tab.visible) {
					pressIndex = i;
				}
				tab.pressed = false;
				if (tab.visible) {
					i++;
				}
			}
			if (selectionListener != null && pressIndex != -1) {
				if (selectionListener.onTabSelectRequested(AnimatedTabs.this, pressIndex)) {
					// The listener took the long press; cancel the rest of this touch
					touchCancelPending = true;
				} else {
					// The listener declined, so the press is restored and the touch continues as a
					// normal tap.
					getTab(pressIndex).pressed = true;
				}
				invalidate();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
		} else if (touchCancelPending) {
			touchCancelPending = false;
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			for (int i = 0; i < tabs.size(); i++) {
				tabs.get(i).pressed = false;
			}
			removeCallbacks(longPressRunnable);
			invalidate();
			return false;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_OUTSIDE
				|| event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
			invalidate();
			for (int i = 0; i < tabs.size(); i++) {
				Tab tab = tabs.get(i);
				// A tab is pressed only while x lies strictly inside its span. Moving the finger
				// moves the press.
				if (tab.offsetX < event.getX() && tab.offsetX + tab.width > event.getX()) {
					tab.pressed = true;
				} else {
					tab.pressed = false;
				}
			}
			// On release, tapping the selected tab deselects it and reports -1, while tapping
			// another tab selects it and deselects the rest.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				removeCallbacks(longPressRunnable);
				boolean selectionChanged = false;
				int selectionIndex = -1;
				int i = 0;
				for (int j = 0; j < tabs.size(); j++) {
					Tab tab = tabs.get(j);
					if (tab.pressed && tab.visible) {
						tab.pressed = false;
						tab.selected = !tab.selected;
						if (tab.selected)
							selectionIndex = i;
						selectionChanged = true;
					} else {
						if (tab.selected)
							selectionChanged = true;
						tab.selected = false;
					}
					if (tab.visible) {
						i++;
					}
				}
				if (selectionListener != null && selectionChanged && !touchCancelPending) {
					selectionListener.onTabSelected(this, selectionIndex);
				}
				return false;
			}
			// Returning true on down and move keeps this view receiving the gesture.
			return true;
		}
		return false;
	}

	public void setDropHandler(TabDropHandler handler) {
		this.dropHandler = handler;
	}

	public void setOnTabSelectionChangeListener(TabSelectionListener listener) {
		this.selectionListener = listener;
	}

	/**
	 * onTabSelected gets -1 when no tab remains selected. Returning true from onTabSelectRequested
	 * consumes a long press.
	 */
	public interface TabSelectionListener {
		public void onTabSelected(AnimatedTabs list, int index);
		public boolean onTabSelectRequested(AnimatedTabs list, int index);
	}

	/**
	 * In this class only its presence is checked, in getHoleCount.
	 */
	public interface TabDropHandler {
		public boolean canDragFrom(int index);
		public boolean canDropOn(Draggable draggable, int index);
		public void onDrop(Draggable draggable, int index);
	}

	public static class TabDragShadow extends TutorialOverlay.TargetProvider {
		int[] location = new int[2];
		AnimatedTabs tabs;
		Tab tab;

		public TabDragShadow(AnimatedTabs tabs, Tab tab) {
			this.tabs = tabs;
			this.tab = tab;
		}

		/**
		 * Builds the tab's rectangle in screen coordinates from the strip's location and padding,
		 * the tab's offsetX and width, and the strip's getBottom as height.
		 */
		@Override
		public void fillBounds(Rect r) {
			tabs.getLocationOnScreen(location);
			double x = location[0] + tabs.getPaddingLeft();
			double y = location[1] + tabs.getPaddingTop();
			double w = tab.width, h = tabs.getBottom();
			r.set((int) tab.offsetX, 0, (int) (tab.offsetX + w), (int)h);
			r.offset((int)x, (int)y);
		}
	}
}
