/*
 * Draws an animated face that reacts to touch. onTouchEvent only records finger movement and a
 * hold timer; draw uses up and zeroes that movement once per frame, advances the blink, bob and
 * expression timers by the frame time, steps two damped springs, then paints the body, eyes and
 * mouth on a transformed canvas.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.util.ViewUtils;

public class MascotView extends AnimatingView {
	
	private final Paint outlinePaint = new Paint();
	private final Paint arcPaint = new Paint();
	private final Paint fillPaint = new Paint();
	private final Paint whitePaint = new Paint();
	private final Paint pupilPaint = new Paint();
	private final Path clipPath = new Path();
	
	/**
	 * Scratch rectangle that drawEye and drawMouth overwrite on each call, so draw allocates no
	 * rectangle per frame.
	 */
	RectF bounds = new RectF();
	
	/**
	 * Cleared the first time Canvas.clipPath throws UnsupportedOperationException; after that,
	 * pupils are drawn without clipping.
	 */
	boolean clipSupported = true;
	
	private float lastTouchX = 0f, lastTouchY = 0f;
	private float touchDeltaX = 0f, touchDeltaY = 0f;
	
	/**
	 * Animation offset as a ratio (0-1)
	 */
	private float phase = 0f;
	
	/**
	 * Time counter
	 */
	private float time = 0f;
	/**
	 * Blend from the resting face (0) to the touched face (1), clamped in draw; it widens the
	 * mouth, stops the bob and pulls the small circle inward.
	 */
	private float expression = 0f;
	/**
	 * Seconds during which expression keeps rising; each touch event sets it to 0.8 and draw
	 * counts it down.
	 */
	private float touchHold = 0f;
	
	/**
	 * Springs driven by dragging: tilt, in degrees of rotation, follows horizontal movement;
	 * squash, in dp of vertical stretch, follows vertical movement.
	 */
	private float angularVelocity = 0f;
	private float tilt = 0f;
	
	private float squashVelocity = 0f;
	private float squash = 0f;
	
	private void initialize() {
		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(0xFF673AB7);
		fillPaint.setAntiAlias(true);
		
		whitePaint.setStyle(Style.FILL);
		whitePaint.setColor(Color.WHITE);
		whitePaint.setAntiAlias(true);
		
		pupilPaint.setStyle(Style.FILL);
		pupilPaint.setColor(Color.BLACK);
		pupilPaint.setAntiAlias(true);
		
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setAntiAlias(true);
		
		arcPaint.setStyle(Style.STROKE);
		arcPaint.setStrokeCap(Cap.ROUND);
		arcPaint.setColor(Color.BLACK);
		arcPaint.setAntiAlias(true);
	}
	
	private void drawFaceCircle(Canvas canvas, float x, float y, float radius) {
		canvas.drawCircle(x, y, radius, fillPaint);
		canvas.drawCircle(x, y, radius, outlinePaint);
	}
	
	/**
	 * state scales the eye's height, so 1 gives a circle and 0 flattens it for a blink; the pupil
	 * is clipped to the white oval, and the outline is drawn after restore so the clip doesn't cut
	 * it.
	 */
	private void drawEye(Canvas canvas, float x, float y, float radius, float state) {
		bounds.top = y - radius * state;
		bounds.bottom = y + radius * state;
		
		bounds.left = x - radius;
		bounds.right = x + radius;
		
		canvas.drawOval(bounds, whitePaint);
		
		clipPath.rewind();
		clipPath.addOval(bounds, Direction.CW);
		
		canvas.save();
		
		if(clipSupported) {
			try {
				canvas.clipPath(clipPath);
			} catch (UnsupportedOperationException t) {
				clipSupported = false;
			}
		}
		
		canvas.drawCircle(x, y, radius * 0.4f, pupilPaint);
		canvas.restore();
		
		canvas.drawOval(bounds, outlinePaint);
		
	}
	
	private void drawMouth(
			Canvas canvas,
			float cx,
			float cy,
			float r,
			float b,
			float d1,
			float size,
			float lineFactor) {
		// dd - drop distance
		float dd = b * d1;
		
		// ddd - double drop distance
		float ddd = dd * 2;
		
		// scale of the arc bounds
		float hgd = (float) Math.sqrt(ddd * b + b * b);
		
		// With the arguments from draw (r=S, b=0.35S, d1=0.5), hgd is about 1.01, xs about 0.53S
		// and a1 about 19.5°, so at size 0 the arc runs from about 19.5° to 160.5°, centred on
		// 90°.
		hgd = r / (hgd * 2f);
		
		// half width of the arc bounds
		float xs = hgd * (dd + b);
		
		// angle of the arc's end
		float a1 = (float) (Math.atan2(dd, r / (hgd * 2f)) * 180 / Math.PI);
		
		// Arc angle
		float a2 = 90f - a1;
		
		// As size nears 1 the sweep shrinks while the stroke grows from 2 to 30 dp, so the smile
		// closes into a dot; at size 1 a filled circle replaces the arc.
		a2 *= 1f - size;
		
		// Line width
		float lineDistance = 2f + 28f * (float) Math.pow(size, 4);
		lineDistance = ViewUtils.dpToPx(lineDistance, getContext()) * lineFactor;
		
		// Vertical offset, growing with size
		float eo = -size * ViewUtils.dpToPx(6f, getContext());
		
		bounds.top = cy - b * 2f - ddd + eo;
		bounds.bottom = cy + eo;
		bounds.left = cx - xs;
		bounds.right = cx + xs;
		
		if(size >= 1f) {
			arcPaint.setStyle(Style.FILL);
			canvas.drawCircle(cx, bounds.bottom, lineDistance / 2f, arcPaint);
		} else {
			arcPaint.setStyle(Style.STROKE);
			arcPaint.setStrokeWidth(lineDistance);
			canvas.drawArc(bounds, 90f - a2, a2 * 2, false, arcPaint);
		}
	}
	
	/**
	 * Gets the eye open ratio
	 * @return The openness, 1 when fully open and 0 when closed
	 */
	private float getEyeOpenness() {
		// 5-second blink cycle: open linearly over 0.05 s, stay open until 4.94 s, close until
		// 4.99 s, then stay closed until the cycle wraps.
		if(time > 5f) time %= 5f;
		
		if(time < 0.05f) {
			float index = time / 0.05f;
			float squared = index * index;
			return index * squared / squared;
		}
		
		if(time < 4.94f) {
			return 1f;
		}
		
		if(time < 4.9900002f) {
			float index = (time - 4.94f) / 0.05f;
			float squared = index * index;
			return 1f - index * squared / squared;
		}
		
		return 0f;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		float dt = getAndResetDeltaTime();
		
		// size is the face radius, 40% of the smaller side; unit scales strokes relative to a
		// 256-pixel radius.
		float size = Math.min(getHeight(), getWidth()) * 0.4f;
		float unit = size / 256f;
		
		float d = ViewUtils.dpToPxFloat(1f, getContext());
		// Converting pixels to dp makes drag response the same on every screen density.
		float deltaX = touchDeltaX / d;
		float deltaY = touchDeltaY / d;
		
		touchDeltaX = 0f;
		touchDeltaY = 0f;
		
		// The floor keeps the spring terms, which divide by step, finite on a zero-length frame.
		float step = Math.max(0.001f, dt);
		
		outlinePaint.setStrokeWidth(unit * ViewUtils.dpToPx(2f, getContext()));
		
		angularVelocity += deltaX * 3.2f;
		// Pulls tilt back toward zero; the next line halves the velocity for each 0.1 s of frame
		// time, so the wobble dies out.
		angularVelocity -= tilt * 0.25f / step;
		angularVelocity *= Math.pow(0.5, step * 10);
		
		tilt += angularVelocity * step;
		
		squashVelocity -= deltaY * 3.2f;
		squashVelocity -= squash * 0.25f / step;
		squashVelocity *= Math.pow(0.5, step * 10);
		
		squash += squashVelocity * step;
		
		canvas.save();
		
		// The translate, scale, translate sequence scales about the face's bottom edge, so squash
		// stretches the face while its base stays put; skew and rotate then lean it by tilt.
		canvas.translate(getWidth() / 2, getHeight() * 0.6f - outlinePaint.getStrokeWidth());
		canvas.translate(0f, size);
		canvas.scale(1f, squash * d / size + 1f);
		canvas.skew(-tilt / 100f, 0f);
		canvas.translate(0f, -size);
		canvas.rotate(tilt);
		
		if(touchHold > 0) {
			touchHold -= dt;
			expression += dt * 12f;
		} else {
			expression -= dt * 12f;
		}
		
		expression = Math.max(0f, Math.min(1f, expression));
		
		// The bob runs two cycles per second at rest and stops when expression reaches 1.
		phase += dt * 2f * (1f - expression);
		phase %= 1f;
		
		time += dt;
		
		float open = getEyeOpenness();
		
		float x, y;
		// At expression 0 the small circle's centre is 1.25 radii out, so it peeks past the face;
		// at 1 it is 0.75 radii out and, with its 0.15 radius, lies fully behind the face.
		float radius = 0.75f + (1f - expression) * 0.5f;
		
		// roughly -PI / 48
		double offset = -0.06544984694978735;
		float anim = (float) (Math.sin(phase * Math.PI * 2) * Math.PI / 24 + offset);
		
		
		x = (float) (0.0 + radius * size * Math.cos(anim));
		y = (float) (0.0 + radius * size * Math.sin(anim));
		
		// Small circle behind the face
		drawFaceCircle(canvas, x, y, size * 0.15f);
		
		// Face
		canvas.drawCircle(0, 0, size, fillPaint);
		
		// Eyes
		float dx = 0.4f * size;
		float r = size * 0.2f;
		
		drawEye(canvas, 0f - dx, 0f - dx, r, open);
		drawEye(canvas, 0f + dx, 0f - dx, r, open);
		
		// Mouth
		radius = size * 0.35f;
		float top = 0.55f * size;
		float bottom = radius;
		
		float top1 = top;
		float radius1 = size * 1f;
		
		drawMouth(
				canvas,
				0f,
				0f + top1,
				radius1,
				bottom,
				0.5f,
				expression,
				unit);
		
		// The outline is drawn last so the eyes and mouth never cover it.
		canvas.drawCircle(0f, 0f, size, outlinePaint);
		
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_UP) {	
			// Keeps a scrolling parent from taking the gesture, so drags move the face.
			getParent().requestDisallowInterceptTouchEvent(true);
			touchHold = 0.8f;
			
			// ACTION_DOWN only records the start point, so a new touch doesn't jump from the last
			// gesture's position.
			if(event.getAction() != MotionEvent.ACTION_DOWN) {
				touchDeltaX += event.getX() - lastTouchX;
				touchDeltaY += event.getY() - lastTouchY;
			}
			
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			
			return true;
		}
		
		return super.onTouchEvent(event);
	}
	
	public MascotView(Context context) {
		super(context);
		initialize();
	}
	
	public MascotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public MascotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
}
