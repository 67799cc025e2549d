/*
 * Highlights a target rectangle and shows a caption over whatever sits beneath. The target comes
 * from a TargetProvider and the caption is a TextView pinned to the top or bottom edge. Each
 * onDraw turns elapsed time into pulse values and maps the target's global visible rect into this
 * view's coordinates. It then paints a pulsing red fill, an optional darkened surround, and rings
 * of arrows traced along a rounded path around the box, before cross-fading the caption and
 * sliding it toward its edge. Touch handling uses a Handler-posted runnable to tell a long press
 * on the caption, which cancels the tutorial, from a tap, which flips its side.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;

public class TutorialOverlay extends AnimatingView {
	private Handler handler = new Handler();
	private boolean longPressed = false;
	/**
	 * Posted on ACTION_DOWN inside the caption and removed on UP or CANCEL. If it runs first, it
	 * marks the press as long so the later UP does not flip sides, and it notifies the cancel
	 * listener once.
	 */
	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run ()
		{
			if (!longPressed) {
				longPressed = true;
				if (tutorialCanceledListener != null) {
					tutorialCanceledListener.onCanceled();
				}
			}
		}
	};

	public enum HighlightStyle {
		RedFlashingBoxFilled, ArrowsAndRedFlashingBoxFilled, ManyArrowsAndFastFlashingBox, DarkenEverywhereElse,
		BlackoutEverywhereElse, MultipleLayersOfArrows, MassiveArrowsInMultiLayers,
	}

	public interface BoxTouchListener {
		/**
		 * Upon box tap
		 *
		 * @param onTextBox
		 * 		True if the text box itself was tapped, false if somewhere else was tapped.
		 * @return Return true to keep the text box from switching sides.
		 */
		public boolean onBoxTouch (boolean onTextBox);
	}

	public interface TutorialCanceledListener {
		public void onCanceled ();
	}

	/**
	 * Implementations fill out with bounds in global screen coordinates, which getTargetBounds
	 * shifts into this view's space.
	 */
	public static abstract class TargetProvider {
		public abstract void fillBounds (Rect out);
	}

	public static class ViewTarget extends TargetProvider {
		View view;

		public ViewTarget (View view)
		{
			this.view = view;
		}

		@Override
		public void fillBounds (Rect out)
		{
			view.getGlobalVisibleRect(out);
		}
	}

	/**
	 * Caps the radius at half the shorter side so opposite corners never overlap; a 40×100 box
	 * asking for 64 gets 20.
	 */
	private float clampCornerRadius (RectF r, float desiredRadius)
	{
		return Math.min(desiredRadius, Math.min(r.width() / 2, r.height() / 2));
	}

	/**
	 * The overlay is added second so it draws over the view and receives touches first, and
	 * animation is switched on so it keeps redrawing. addView throws if view already has a parent.
	 */
	public static RelativeLayout wrapWithOverlay (View view)
	{
		RelativeLayout frameLayout = new RelativeLayout(view.getContext());
		frameLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		TutorialOverlay overlay = new TutorialOverlay(view.getContext());
		overlay.setId(1337);
		overlay.setAnimating(true);
		frameLayout.addView(overlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		return frameLayout;
	}

	Runnable tickListener;
	float arrowMargin;
	TutorialCanceledListener tutorialCanceledListener;

	/**
	 * Force the TextView to the given width, with a height of at most h.
	 */
	private void layoutText (int w, int h)
	{
		// The caption is laid out at the origin; onDraw places it by translating the canvas to
		// textY rather than moving the view.
		textView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h,
				MeasureSpec.AT_MOST));
		textView.layout(0, 0, w, textView.getMeasuredHeight());
	}

	private RectF boundsRect = new RectF();
	private Rect visibleRect = new Rect();
	private Paint paint = new Paint();
	private float animationTime = 0;

	/**
	 * @param x
	 * 		Start X
	 * @param y
	 * 		Start Y
	 * @param arrowX
	 * 		Arrow X
	 * @param arrowY
	 * 		Arrow Y
	 * @param arrowScale
	 * 		The scale of the arrow
	 */
	private void drawArrow (Canvas canvas, float x, float y, float arrowX, float arrowY, float arrowScale)
	{
		// Rotates so +x points from (x,y) toward the receiver point. The tip sits at the origin, a
		// 28dp shaft runs backward and two 10dp barbs sit at 45° behind it, so the arrow points at
		// the receiver. Scaling the canvas also thickens the stroke.
		double radians = Math.atan2(arrowY - y, arrowX - x);
		float degrees = (float) (radians / Math.PI * 180);
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(degrees);
		canvas.scale(arrowScale, arrowScale);
		float explode = ViewUtils.dpToPxFloat(28, getContext());
		float back = -ViewUtils.dpToPxFloat(10, getContext());
		canvas.drawLine(0, 0, -explode, 0, paint);
		canvas.drawLine(0, 0, back, back, paint);
		canvas.drawLine(0, 0, back, -back, paint);
		canvas.restore();
	}

	private void drawArrows (Canvas canvas, RectF boundsRect, float offset, float boxRadius, int count, float arrowScale)
	{
		float boxRadiusScreen = clampCornerRadius(boundsRect, boxRadius);
		// Rounded-rect perimeter: the four sides lose 2r each (8r in total) and gain a full circle
		// 2πr. For 100×60 with r=20 this is 200+120−160+125.7 ≈ 285.7.
		float perim = boundsRect.width() * 2 + boundsRect.height() * 2 - 8 * boxRadiusScreen +
				(float) Math.PI * boxRadiusScreen * 2;
		float step = perim / count;
		for (int i = 0; i < count; i++) {
			// offset % 1 is a fraction of one lap, so animationTime rising by 1 moves every arrow
			// once around; arrows are spaced step apart and wrapped by % perim.
			drawArrowAlongBox(canvas, boundsRect, (perim * (offset % 1) + step * i) % perim, boxRadiusScreen,
					arrowScale);
		}
	}

	private void initialize ()
	{
		// textView is never added as a child: it is measured by layoutText and drawn by hand in
		// onDraw, and stays GONE until text arrives.
		int pad = ViewUtils.dpToPx(8, getContext());
		textView = new TextView(getContext());
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		textView.setBackgroundColor(0xE0FFFFFF);
		textView.setShadowLayer(ViewUtils.dpToPx(2, getContext()), 0, 0, 0xFFFFFFFF);
		textView.setTextColor(getResources().getColor(R.color.text_colour));
		textView.setPadding(pad, pad, pad, pad);
		textView.setVisibility(View.GONE);
	}

	private RectF getTargetBounds ()
	{
		if (target != null) {
			target.fillBounds(visibleRect);
			// Subtracting this view's offsets turns the global rect into local drawing
			// coordinates. The shared boundsRect is refilled each call, so onDraw may inset it
			// freely.
			int ty = ViewUtils.getTopOffset(this, null);
			int tx = ViewUtils.getLeftOffset(this, null);
			boundsRect.set(visibleRect.left - tx, visibleRect.top - ty, visibleRect.right - tx,
					visibleRect.bottom - ty);
			return boundsRect;
		} else {
			return null;
		}
	}

	private float textProgress = 0;
	private Spanned text = null;
	private HighlightStyle style = HighlightStyle.RedFlashingBoxFilled;
	private TextView textView;
	private TargetProvider target;
	private boolean boxOnTop = true;
	private BoxTouchListener boxTouchListener;

	private float textY = 0;

	private int getTextViewY ()
	{
		// When not on top, the caption's bottom meets this view's bottom.
		return boxOnTop ? 0 : getHeight() - textView.getHeight();
	}

	/**
	 * offset runs clockwise from the leftmost point of the top-left arc, and each branch subtracts
	 * the length of the previous segment. The tip lies on the rounded outline while the receiver
	 * lies radius inward (the corner centre on arcs), so arrows point inward along the normal.
	 * With r=20, p≈31.4, so offset 40 lands on the top edge 8.6 past the arc, at aX=left+28.6.
	 */
	public void drawArrowAlongBox (Canvas canvas, RectF bounds, float offset, float radius, float arrowScale)
	{
		// Go clockwise from top left
		float p = (float) Math.PI * radius / 2; // Size of each corner
		float w = bounds.width() - radius * 2; // Width without rounded corners
		float h = bounds.height() - radius * 2; // Height without rounded corners
		float aX, aY, arX, arY; // Arrow X, Y and Arrow Receiver X, Y
		if (offset < p) { // Top Left Corner
			// theta 0 puts the tip level with the corner centre on the left; π/2 puts it directly
			// above.
			double theta = (float) (offset / p * Math.PI / 2);
			arX = bounds.left + radius;
			arY = bounds.top + radius;
			aX = arX - radius * (float) Math.cos(theta);
			aY = arY - radius * (float) Math.sin(theta);
		} else if ((offset -= p) < w) { // Top
			aX = bounds.left + radius + offset;
			arX = aX;
			aY = bounds.top;
			arY = aY + radius;
		} else if ((offset -= w) < p) { // Top Right Corner
			double theta = (float) ((offset) / p * Math.PI / 2);
			arX = bounds.right - radius;
			arY = bounds.top + radius;
			// Using π/2−θ starts this arc directly above the centre and sweeps clockwise to the
			// right side.
			aX = arX + radius * (float) Math.cos(Math.PI / 2 - theta);
			aY = arY - radius * (float) Math.sin(Math.PI / 2 - theta);
		} else if ((offset -= p) < h) { // Right
			aX = bounds.right;
			arX = aX - radius;
			aY = bounds.top + radius + offset;
			arY = aY;
		} else if ((offset -= h) < p) { // Bottom Right Corner
			double theta = (float) (offset / p * Math.PI / 2);
			arX = bounds.right - radius;
			arY = bounds.bottom - radius;
			aX = arX + radius * (float) Math.cos(theta);
			aY = arY + radius * (float) Math.sin(theta);
		} else if ((offset -= p) < w) { // Bottom
			aX = bounds.right - radius - offset;
			aY = bounds.bottom;
			arX = aX;
			arY = aY - radius;
		} else if ((offset -= w) < p) { // Bottom Left Corner
			double theta = (float) ((offset) / p * Math.PI / 2);
			arX = bounds.left + radius;
			arY = bounds.bottom - radius;
			aX = arX - radius * (float) Math.cos(Math.PI / 2 - theta);
			aY = arY + radius * (float) Math.sin(Math.PI / 2 - theta);
		} else if ((offset -= p) < h) { // Left
			aX = bounds.left;
			arX = aX + radius;
			aY = bounds.bottom - radius - offset;
			arY = aY;
		} else {
			// Something went wrong. Draw nothing.
			return;
		}
		drawArrow(canvas, aX, aY, arX, arY, arrowScale);
	}

	public TutorialOverlay (Context context)
	{
		super(context);
		initialize();
	}

	/**
	 * @return True until the text transition has finished.
	 */
	public boolean isTextAnimating ()
	{
		return textProgress != 1;
	}

	public HighlightStyle getHighlightStyle ()
	{
		return style;
	}

	public CharSequence getText ()
	{
		return text;
	}

	@Override
	protected void onDraw (Canvas canvas)
	{
		float deltaTime = getAndResetDeltaTime();
		// pulse runs 0..1, and fastPulse runs the same wave at twice the rate.
		animationTime += deltaTime / 20;
		float pulse = (float) (1 + Math.sin(animationTime * 80));
		pulse /= 2;
		float fastPulse = (float) (1 + Math.sin(animationTime * 160));
		fastPulse /= 2;
		final RectF globalBounds = getTargetBounds();


		if (globalBounds != null) {
			// A positive arrowMargin shrinks the highlighted rect and a negative one grows it; the
			// fill and the arrow path both use the inset rect.
			globalBounds.inset(arrowMargin, arrowMargin);
			float boxRadius = ViewUtils.dpToPx(32, getContext());
			float boxRadiusScreen = clampCornerRadius(globalBounds, boxRadius);
			// r(√2−1) is the gap from a square corner to an arc of radius r, plus up to 8dp of
			// pulse, so the rounded arrow path clears the rect's corners; r=32px gives about 13.3
			// + 8·pulse.
			float boxRadiusExpanded = (float) Math.sqrt(boxRadiusScreen * 2 * boxRadiusScreen) - boxRadiusScreen +
					ViewUtils.dpToPxFloat(8, getContext()) * pulse;
			// One arrow per 12dp of half-perimeter; every style except the two red-box ones
			// doubles it.
			int arrowCount = (int) ((globalBounds.width() + globalBounds.height()) /
					ViewUtils.dpToPxFloat(12, getContext()));
			if (style == HighlightStyle.ArrowsAndRedFlashingBoxFilled ||
					style == HighlightStyle.RedFlashingBoxFilled) {
				paint.setColor(0xFFFF0000);
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha((int) Math.min(255, Math.max(0, pulse * 128)));
				canvas.drawRect(globalBounds, paint);
			} else {
				paint.setColor(0xFFFF0000);
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha((int) Math.min(255, Math.max(0, fastPulse * 128)));
				canvas.drawRect(globalBounds, paint);
				arrowCount *= 2;
				// The Darken, Blackout and both layered styles cover the four bands around the
				// target with translucent or opaque black and leave the target itself uncovered.
				if (style != HighlightStyle.ManyArrowsAndFastFlashingBox) {
					paint.setAntiAlias(false);
					paint.setColor(style == HighlightStyle.DarkenEverywhereElse ? 0x80000000 : 0xFF000000);
					canvas.drawRect(0, 0, getWidth(), globalBounds.top, paint);
					canvas.drawRect(0, globalBounds.bottom, getWidth(), getHeight(), paint);
					canvas.drawRect(0, globalBounds.top, globalBounds.left, globalBounds.bottom, paint);
					canvas.drawRect(globalBounds.right, globalBounds.top, getWidth(), globalBounds.bottom, paint);
				}
			}
			// Every style except the plain red box draws arrows on the path grown outward by
			// boxRadiusExpanded.
			if (style != HighlightStyle.RedFlashingBoxFilled) {
				globalBounds.inset(-boxRadiusExpanded, -boxRadiusExpanded);
				paint.setColor(0xFFFF0000);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeWidth(4);
				if (style == HighlightStyle.MultipleLayersOfArrows) {
					for (int i = 0; i < 10; i++) {
						// Each further layer grows the path by 32dp and adds two more arrows.
						drawArrows(canvas, globalBounds, animationTime + i * 1232, boxRadiusScreen, arrowCount + i * 2, 1);
						float expand = -(float) ViewUtils.dpToPx(32, getContext());
						globalBounds.inset(expand, expand);
					}
				} else if (style == HighlightStyle.MassiveArrowsInMultiLayers) {
					for (int i = 0; i < 10; i++) {
						// layerScale ranges from 1 to 2.4 with a per-layer phase. Even layers
						// circle forward and odd ones backward, at 1, 1.2 or 1.4× speed by i%3,
						// and the path grows by 32dp·scale+12dp so larger arrows get room.
						float layerScale = 1 + (float) (1 + Math.sin(animationTime * 80 + i * 123)) / 2 * 1.4f;
						drawArrows(canvas, globalBounds,
								animationTime * (i % 2 == 0 ? +1 : -1) * (1 + i % 3 * 0.2f) + i * 1232, boxRadiusScreen,
								arrowCount + i * 2, layerScale);
						float expand = -(ViewUtils.dpToPx(32, getContext()) * layerScale +
								ViewUtils.dpToPx(12, getContext()));
						globalBounds.inset(expand, expand);
					}
				} else {
					drawArrows(canvas, globalBounds, animationTime, boxRadiusScreen, arrowCount, 1);
				}
			}
		}

		// textProgress runs 0→0.5 fading the old text out, swaps the text at 0.5, then 0.5→1 fades
		// the new text in.
		if (textProgress < 1) {
			// Advance Animation
			textProgress += deltaTime * 2;

			if (textProgress >= 0.5f) {
				if (textView.getText() != text) {
					textView.setText(text);
					textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
					layoutText(getWidth(), getHeight());
				}
				// Null text pins progress at the invisible midpoint, so isTextAnimating stays
				// true.
				if (getText() == null) {
					textProgress = 0.5f;
				}
			}
		}
		textProgress = Math.min(1, Math.max(0, textProgress));
		float textTo = getTextViewY();
		// Exponential approach: the gap shrinks by 0.5^(deltaTime·20) per frame. From 0 toward 500
		// with deltaTime 0.05, textY becomes 250.
		textY = textTo + (float) ((textY - getTextViewY()) * Math.pow(0.5f, deltaTime * 20));
		// Draw Text
		if (textView.getText() != null && textView.getText().length() != 0) {
			canvas.save();
			// Restricts drawing to the caption's band.
			canvas.clipRect(0, textY, getWidth(), textY + textView.getHeight());
			canvas.translate(0, textY);
			float alpha = (float) Math.abs(textProgress - 0.5) * 2;
			// Colors are rebuilt each frame from base values scaled by alpha = |p−0.5|·2; progress
			// 0.75 gives half opacity.
			textView.setTextColor(AppUtils.multiplyAlpha(getResources().getColor(R.color.text_colour), alpha));
			textView.setBackgroundColor(AppUtils.multiplyAlpha(0xE0FFFFFF, alpha));
			textView.setShadowLayer(ViewUtils.dpToPxFloat(2, getContext()), 0, 0,
					AppUtils.multiplyAlpha(0xFFFFFFFF, alpha));
			textView.draw(canvas);
			canvas.restore();
		}
		// Runs once per drawn frame, after the overlay has been painted.
		if (tickListener != null) {
			tickListener.run();
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		layoutText(right - left, bottom - top);
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = ViewUtils.getSizeIfSpecified(widthMeasureSpec, 0);
		int height = ViewUtils.getSizeIfSpecified(heightMeasureSpec, 0);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		float localX = event.getX();
		// Shifts Y into caption space, because the caption's layout bounds start at 0 while it is
		// drawn at textY.
		float localY = event.getY() - textY;
		MotionEvent.obtain(event).setLocation(localX, localY);
		// Release or cancel removes any pending long press so it cannot fire afterwards.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			handler.removeCallbacks(longPressRunnable);
		}
		if (textView.getTop() <= localY && textView.getBottom() > localY &&
				textView.getLeft() <= localX && textView.getRight() > localX) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// A long press that already fired leaves longPressed true, so this release does
				// nothing; a listener returning true keeps the caption where it is.
				if (!longPressed) {
					longPressed = true;
					if (boxTouchListener == null || !boxTouchListener.onBoxTouch(true)) {
						boxOnTop = !boxOnTop;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				longPressed = false;
				handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		}
		// Outside the caption, events are consumed only when a box listener is set; it hears false
		// on UP. Otherwise touches fall through to views beneath.
		if (boxTouchListener != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				boxTouchListener.onBoxTouch(false);
			}
			return true;
		}
		return false;
	}

	public void setArrowMargin (float arrowMargin)
	{
		this.arrowMargin = arrowMargin;
		invalidate();
	}

	public void setBoxOnTop (boolean boxOnTop)
	{
		// The caption slides to the new edge over later frames through textY.
		this.boxOnTop = boxOnTop;
	}

	public void setOnBoxTouchListener (BoxTouchListener listener)
	{
		boxTouchListener = listener;
	}

	public void setPointTo (TargetProvider target)
	{
		// A null target draws no highlight.
		this.target = target;
		invalidate();
	}

	public void setHighlightStyle (HighlightStyle style)
	{
		this.style = style;
	}

	public void setText (Spanned text)
	{
		this.text = text;
		// When nothing is shown yet, progress starts at 0.5, skipping the fade-out half.
		textProgress = textView.getText() == null || textView.getText().length() == 0 ? 0.5f : 0;
		invalidate();
	}

	public void setTickListener (Runnable tickListener)
	{
		this.tickListener = tickListener;
	}

	public void setTutorialCanceledListener (TutorialCanceledListener listener)
	{
		tutorialCanceledListener = listener;
	}
}
