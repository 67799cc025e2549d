/*
 * Collects finger-drawn strokes on a tiled grid pad, with clear, redo and undo buttons drawn along
 * the top right and a title at the top left. Touches inside the pad rectangle build a Stroke in
 * view coordinates, while a StrokeRecorder gets the same points timed and relative to the pad,
 * plus undo, redo, clear and resize marks. On release a stroke is kept only if it moved far
 * enough. Finished strokes are drawn into an alpha bitmap that is reused until a change marks it
 * stale, and the stroke in progress is drawn over it each frame. Bitmaps, shaders and icons are
 * static, so every instance shares them.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.main.core.store.handwriting.StrokeRecorder;
import app.ui.view.IconTinter;
import app.ui.TypefaceCache;
import app.ui.ViewHelper;
import app.util.AppUtils;
import app.util.ViewUtils;
import widget.util.data.FloatArrayList;

import com.melnofen.akebifree.R;
import com.melnofen.akebimodel.swig.Query;

import java.util.ArrayList;

//Drawable area to grab user inputted handwriting

//(Padrect: the rectangle representing where the
//user can draw on the surface).

public class HandwritingView extends View
{
	/**
	 * Each pair holds the disabled icon at index 0 (half alpha) and the enabled icon at index 1;
	 * all are loaded on first use.
	 */
	private static Drawable[] removeDrawables = { null, null };
	private static Drawable[] undoDrawables = { null, null };
	private static Drawable[] redoDrawables = { null, null };
	/**
	 * Static and shared, so every draw resets its translation before the shader is used.
	 */
	private static Matrix tileMatrix = new Matrix();
	private static Bitmap axonometricBitmap;
	private static BitmapShader axonometricShader;

	private static Bitmap axonometricLargeBitmap = null;
	private static BitmapShader axonometricLargeShader = null;
	private static Matrix largeTileMatrix = new Matrix();

	/**
	 * The gradient and compose shader are nulled by onLayout and setColour so that they are
	 * rebuilt on the next touch draw.
	 */
	private static RadialGradient gradient = null;
	private static Matrix gradientMatrix = new Matrix();
	private static ComposeShader composeShader = null;
	/**
	 * True from touch down until up or cancel, even when the touch began outside the pad;
	 * drawButton uses that case to show a pressed button.
	 */
	private boolean drawing;
	private float touchX, touchY;

	//The current stroke which the user is drawing and a list with
	//all of the previous strokes from the current session (in the
	//order they were added).
	private Stroke currentStroke;
	private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	/**
	 * Holds only alpha, so it is drawn with a paint colour that tints every stroke.
	 */
	private Bitmap strokeBitmap;
	/**
	 * Starts at size zero; onLayout records the real pad size as a resize.
	 */
	private StrokeRecorder sample = new StrokeRecorder(0, 0);

	//Interface object for detecting stroke changes
	//and states restoring (undo, redo).
	private StrokeListener listener = null;
	/**
	 * The name reads inverted: false means the stroke bitmap must be redrawn, and true means it
	 * holds the current strokes and may be blitted.
	 */
	private boolean strokesDirty = false;

	//Handles redo (if user pressed undo).
	public ArrayList<Stroke> redoStrokes = new ArrayList<Stroke>();
	private Paint paint = new Paint();
	/**
	 * Nulled on each layout so that getPadRect recomputes it for the new size.
	 */
	private Rect cachedPadRect = null;
	/**
	 * A value of 0 selects the cyan accent colour in getColour.
	 */
	private int colour = 0;
	/**
	 * A value of 0 means the measured size is not capped.
	 */
	private int maxDimension = 0;
	/**
	 * Set in onLayout; 0 hides the title.
	 */
	private float textSize;

	/**
	 * Called when a stroke is kept, and also after undo, redo and a clear that removed strokes.
	 */
	public interface StrokeListener
	{ public void onStrokeAdded( HandwritingView view ); }
	
	/**
	 * One stroke as parallel x and y lists in view coordinates, with a path built lazily from
	 * them.
	 */
	public static class Stroke
	{
		public FloatArrayList xs = new FloatArrayList(100);
		public FloatArrayList ys = new FloatArrayList(100);
		private Path path;

		/**
		 * The path is built from every point on first use; addPoint then extends it, so it never
		 * needs rebuilding.
		 */
		public Path getPath()
		{
			if (path == null) {
				path = new Path();
				if (xs.size() > 0) {
					path.moveTo(xs.get(0), ys.get(0));
					for (int x = 1; x < xs.size(); x++)
						path.lineTo(xs.get(x), ys.get(x));
				}
			}
			return path;
		}

		public void addPoint(float x, float y) {
			// A point equal to the last one is skipped. This matters because touch up re-adds the
			// final move position.
			if (xs.size() > 0 && ys.size() > 0) {
				if (xs.get(xs.size() - 1) == x && ys.get(ys.size() - 1) == y)
					return;
			}
			xs.add(x);
			ys.add(y);
			// Only an existing path is extended; otherwise getPath will include the point when it
			// builds the path later.
			if (this.path != null) path.lineTo(x, y);
		}
		
		/**
		 * Each coordinate is truncated to an int, for example 12.9 to 12, and written at its point
		 * index under this stroke's index.
		 */
		public void writeTo(int strokeIndex, Query query)
		{
			int size = xs.size();
			long index = strokeIndex;
			query.setRange(index, size);
			for(int i = 0; i < size; i++)
			{ query.setWindow(index, i, (int)xs.get(i), (int)ys.get(i)); }
		}
	}

	public HandwritingView(Context context)
	{ this(context, null); }

	public HandwritingView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setFocusableInTouchMode(true); //Required for focused events
	}

	public HandwritingView(Context context, AttributeSet attrs, int defStyle)
	{ this(context, attrs); }
	
	private BitmapShader getAxonometricShader( float x, float y )
	{
		// The shader is built once and reused; only its local matrix moves, so the grid tiles
		// start at the pad's corner.
		if( axonometricShader == null )
			axonometricShader = new BitmapShader(
				getAxonometricBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);		
		tileMatrix.setTranslate( x, y );
		axonometricShader.setLocalMatrix( tileMatrix );
		return axonometricShader;
	}

	/**
	 * The compose shader is built once, from the same shader objects that are re-translated on
	 * every call, so it follows both new offsets.
	 */
	private ComposeShader getComposeShader(float offsetX, float offsetY, float gradientX, float gradientY)
	{
		BitmapShader axonometric = getLargeAxonometricShader(offsetX, offsetY);
		RadialGradient indicator = getGradient(gradientX, gradientY);
		if(composeShader == null)
			composeShader = new ComposeShader(axonometric, indicator, PorterDuff.Mode.MULTIPLY);
		return composeShader;
	}

	private Drawable loadIcon(int iconResId)
	{ return IconTinter.tint(getContext(), iconResId, IconTinter.IconType.FloatingIcon); }

	//Adds a point from the current stroke with time as at x and y in local
	//coordinates
	private void addPoint(long time, float x, float y)
	{
		// The stroke keeps view coordinates for drawing, while the recorder gets pad-relative
		// ones; with the pad left at 20, x 120 is recorded as 100. currentStroke must be non-null.
		Rect padRect = getPadRect();
		currentStroke.addPoint(x, y);
		sample.addPoint(time, x - padRect.left, y - padRect.top);
	}
	
	private void drawStrokes(Canvas canvas, Rect padRect)
	{
		// The cache is reusable only while its size matches the pad; after a resize it is
		// recreated and marked stale.
		if(strokeBitmap == null || strokeBitmap.getWidth() != padRect.width() || strokeBitmap.getHeight() != padRect.height())
		{
			//Our copy of the strokes is invalid, create a new copy of the same size,
			//recycle old bitmap if necessary
			if(strokeBitmap != null) strokeBitmap.recycle();
			strokeBitmap = Bitmap.createBitmap(padRect.width(), padRect.height(), Bitmap.Config.ALPHA_8);
			strokesDirty = false;
		}
		// When no strokes are left the bitmap is neither redrawn nor shown, so clearing or undoing
		// the last stroke hides the old image.
		if(!strokesDirty && strokes.size() > 0)
		{
			Canvas strokeCanvas = new Canvas(strokeBitmap);
			strokeBitmap.eraseColor(Color.TRANSPARENT);
			// Stroke paths are in view coordinates, so the canvas is shifted to map the pad's
			// corner to the bitmap's origin.
			strokeCanvas.translate(-padRect.left, -padRect.top);
			for(int i = 0; i < strokes.size(); i++)
				strokeCanvas.drawPath(strokes.get(i).getPath(), paint);
			strokesDirty = true;
		}
		
		if(strokesDirty)
		{
			Paint plainPaint = ViewHelper.getPlainPaint();
			// An alpha-only bitmap takes its colour from the paint, so the strokes appear black.
			plainPaint.setColor(Color.BLACK);
			canvas.drawBitmap(strokeBitmap, padRect.left, padRect.top, plainPaint);
		}
	}
	
	//Checks the top right buttons (clear, redo and undo)
	private void handleButtonTouch(MotionEvent e)
	{
		//Ensure click is in area of top right buttons
		if(e.getY() < 0 || e.getY() > getButtonSize() + getEdgeBorder() || e.getX() > getWidth() || e.getX() < 0)
			return;

		//Left edges of the undo, redo and discard buttons
		float undoEnd = getWidth() - getButtonSize() * 3f - getEdgeBorder();
		// Each button covers a strip one button wide. With width 480, button 48 and border 8, undo
		// is 328–376, redo is 376–424 and discard is past 424.
		float redoEnd = getWidth() - getButtonSize() * 2f - getEdgeBorder();
		float discardEnd = getWidth() - getButtonSize() * 1f - getEdgeBorder();
		
		//Check which button was pressed and execute method
		if(e.getX() > discardEnd) clear();
		else if(e.getX() > redoEnd) redo();
		else if(e.getX() > undoEnd) undo();
	}

	/**
	 * Works like getAxonometricShader but on the large grid bitmap, which is the base of the touch
	 * overlay.
	 */
	private BitmapShader getLargeAxonometricShader( float x, float y )
	{
		if( axonometricLargeShader == null )
			axonometricLargeShader = new BitmapShader(
				getAxonometricLargeBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
		largeTileMatrix.setTranslate( x, y );
		axonometricLargeShader.setLocalMatrix( largeTileMatrix );
		return axonometricLargeShader;
	}

	private RadialGradient getGradient( float x, float y )
	{
		// Built once with a radius of 100dp, centred on the origin, and later moved by its local
		// matrix.
		if( gradient == null )
			gradient = new RadialGradient(
				0f, 0f, ViewUtils.dpToPx( 100f, getContext() ),
					new int[]{ 0, 0 }, new float[]{ 0f, 1f }, Shader.TileMode.CLAMP );
		// Moving the centre to the touch point keeps the overlay under the finger.
		gradientMatrix.setTranslate( x, y );
		gradient.setLocalMatrix( gradientMatrix );
		return gradient;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
	
	/**
	 * Decoded once and kept for all instances; its size also sets the pad scale in getPadRect.
	 */
	private Bitmap getAxonometricBitmap()
	{
		if(axonometricBitmap == null)
			axonometricBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.axonometric );
		return axonometricBitmap;
	}

	private Bitmap getAxonometricLargeBitmap()
	{
		if(axonometricLargeBitmap == null)
			axonometricLargeBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.axonometric_large );
		return axonometricLargeBitmap;
	}

	/**
	 * 48dp sets both the size of the button strip and the title's starting size.
	 */
	private float getButtonSize() { return ViewUtils.dpToPx(48f, getContext()); }

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int padding = getEdgeBorder();
		int specifiedColour = getColour();

		// The corner marks show in the accent colour only while the view has focus, and
		// onFocusChanged redraws when that changes.
		ViewHelper.drawCornerMarks(
			getContext(), canvas, getWidth(), getHeight(), isFocused()
				? specifiedColour : Color.TRANSPARENT);
		
		float buttonSize = getButtonSize();

		//Rect where the user is allowed to draw
		Rect padRect = getPadRect();

		//Draw axonometric in background of current pad rectangle
		paint.setAntiAlias( false );
		paint.setStyle( Style.FILL );
		paint.setColor( Color.WHITE );
		// The grid tiles are anchored at the pad's top-left corner, so the pattern stays fixed
		// relative to the pad.
		paint.setShader( getAxonometricShader( padRect.left, padRect.top ) );
		canvas.drawRect( padRect, paint );

		// The overlay is drawn only while a stroke is in progress, not for touches on the buttons.
		if( drawing && currentStroke != null )
		{
			//Draw gradient overlay around the touch point
			paint.setShader( getComposeShader( padRect.left, padRect.top, touchX, touchY ) );
			canvas.drawRect( padRect, paint );
		}

		paint.setAntiAlias(true);
		paint.setShader(null);
		paint.setColor(Color.WHITE & 0x80000000);
		paint.setStyle(Style.STROKE);

		// In the layout editor, the buttons, title and strokes are not drawn.
		if( isInEditMode() ) return;

		//Draw the three buttons along the top right:
		//remove, then redo, then undo
		int drawButtonSize = (int) getButtonSize();
		int buttonColour = getResources().getColor(R.color.text_colour);
		int pressColour = AppUtils.blendOpaque(specifiedColour, 0x80FFFFFF);

		// Centre of the rightmost button; with width 480, button 48 and border 8, it sits at 448,
		// matching the discard strip in handleButtonTouch.
		int discardButtonLeft = getWidth() - drawButtonSize / 2 - padding;
		// Used as the vertical centre of every button: border plus half a button, which is 32 for
		// the values above.
		float discardButtonPressLeft = padding + buttonSize / 2;
		drawButton( canvas, getRemoveDrawablePair(),
			strokes.size() > 0, discardButtonLeft, (int) discardButtonPressLeft,
				drawButtonSize, buttonColour, pressColour, false, false);

		// Each further button is one button width to the left, so redo centres at 400 and undo at
		// 352.
		int redoButtonLeft = discardButtonLeft - drawButtonSize;
		drawButton( canvas, getRedoDrawablePair(),
			this.redoStrokes.size() > 0, redoButtonLeft, (int) discardButtonPressLeft,
				(int) getButtonSize(), buttonColour, pressColour, false, false);

		int undoButtonLeft = redoButtonLeft - drawButtonSize;
		drawButton( canvas, getUndoDrawablePair(),
			strokes.size() > 0, undoButtonLeft, (int)discardButtonPressLeft,
				drawButtonSize, buttonColour, pressColour, false, false );

		//Draw title text in top left
		if(textSize > 0)
		{
			paint.setColor(buttonColour);
			paint.setStyle(Style.FILL);
			paint.setTextAlign(Align.LEFT);
			paint.setSubpixelText(true);
			paint.setAntiAlias(true);
			paint.setTypeface(TypefaceCache.getThinTypeface(getContext()));
			paint.setTextSize(this.textSize);
			// Placing the baseline a third of the text size below the button centre lines the
			// title up with the button row.
			canvas.drawText(getResources().getString(R.string.handwriting), padding, discardButtonPressLeft + textSize * 1f / 3f, paint);
		}

		//Draw user stroke path
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(3f);
		paint.setStrokeCap(Cap.BUTT);
		paint.setStrokeJoin(Join.BEVEL);

		// Finished strokes come from the cached bitmap; only the stroke in progress is drawn as a
		// path each frame.
		drawStrokes(canvas, padRect);
		canvas.save();
		// Clipping keeps the live stroke inside the pad, since touch moves can leave it.
		canvas.clipRect(padRect);
		if(currentStroke != null) canvas.drawPath(currentStroke.getPath(), paint);
		canvas.restore();
	}

	/**
	 * Draws one icon centred at centreX and buttonY, choosing the enabled or disabled icon and
	 * filling a pressed background while a touch that started outside the pad is over it.
	 */
	protected void drawButton(  Canvas canvas, Drawable[] drawableOut, 
		boolean enabled, int centreX, int buttonY, int buttonSize,
			int enabledColour, int activeColour, boolean invertX, boolean invertY )
	{
		//Show border when pressed button
		if(drawing && this.currentStroke == null && enabled)
		{
			int buttonTop = buttonY - buttonSize / 2;
			int buttonBottom = buttonY + buttonSize / 2;
			int buttonLeft = centreX - buttonSize / 2;
			int buttonRight = centreX + buttonSize / 2;
			boolean pressed = touchY >= buttonTop && touchY <= buttonBottom
				&& touchX >= buttonLeft && touchX <= buttonRight;
			if(pressed)
			{
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(activeColour);
				canvas.drawRect(buttonLeft, buttonTop, buttonRight, buttonBottom, paint);
			}
		}
		
		// Each factor is -1 when its axis is inverted, so the canvas scale below mirrors the
		// drawing.
		int inverseX = 1, inverseY = 1;
		if(invertX) inverseX = -1; if(invertY) inverseY = -1;
		
		//Place the bounds in the mirrored coordinates when inverted
		Drawable buttonDrawable = drawableOut[enabled ? 1 : 0];
		// Bounds are set at negated coordinates so that the mirror scale brings them back to the
		// same place. For example, with centre 100, size 48 and invertX, the bounds -124 to -76
		// land on 76 to 124.
		buttonDrawable.setBounds( centreX * inverseX - buttonSize / 2,
			buttonY * inverseY - buttonSize / 2, centreX*inverseX + buttonSize / 2,
				buttonY * inverseY + buttonSize / 2 );
		
		//Save canvas state, perform invert, draw, and restore
		canvas.save();				
		canvas.scale( inverseX, inverseY );
		buttonDrawable.draw( canvas );
		canvas.restore();
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		// The corner marks depend on focus, so a redraw is needed.
		invalidate();
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// A new size invalidates the shared gradient, the compose shader and the cached pad
		// rectangle.
		super.onLayout(changed, left, top, right, bottom);

		//Clear any cached data which has just become invalid
		gradient = null;
		composeShader = null;
		cachedPadRect = null;

		int outerBorder = getEdgeBorder();
		// Left edge of the title's space; with width 480 and button 48, this is 360.
		float lastButtonLeft = getWidth() - getButtonSize() * 5f / 2f;
		float labelLeft = outerBorder;
		float defaultTextSize = getButtonSize();
		
		//2/3 of the button size is as large as our text can be at most;
		//check if the text would collide with the buttons on the right
		String text = getResources().getString(R.string.handwriting);
		// The title starts at two thirds of the button size, which is 32 for a 48 button.
		textSize = 1f * defaultTextSize * 2f / 3f;

		float maxTextWidth = lastButtonLeft - labelLeft;
		// Half a button is kept as a gap; the example gives 360 - 8 - 24 = 328 px of room.
		int maxTextWidthInt = (int)maxTextWidth - (int)getButtonSize() / 2;
		if(maxTextWidthInt >= 0) {
			
			//Shrink the text in steps of 2 until it fits,
			//dropping it if the size falls below 0
			paint.setTextSize(textSize);
			// Measuring includes the left offset. A title that measures 340 at size 32 makes the
			// loop shrink to 30, 28 and so on until text plus offset is no more than the limit.
			do  {
				if(paint.measureText(text) + labelLeft > maxTextWidthInt)
					paint.setTextSize(textSize -= 2);
				else
					break;
			} while(textSize >= 0);
			// If the loop went below zero, the title is hidden instead of drawn at a negative
			// size.
			if(textSize < 0) textSize = 0;
		} else textSize = 0;

		//Perform resize record
		Rect padRect = getPadRect();
		// The recorder gets the new pad size on every layout, including the first.
		sample.addResize(padRect.width(), padRect.height());
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		// Resolves both sizes with 512 as the third argument, then caps each at maxDimension when
		// that is non-zero; for example, 512 by 600 with a cap of 400 becomes 400 by 400.
		int[] outSizes = ViewUtils.resolveMeasureSpecs(
			widthMeasureSpec, heightMeasureSpec, 512 );
		int maxWidth = this.maxDimension;
		if( outSizes[0] > maxWidth && maxWidth != 0 )
			outSizes[0] = maxWidth;
		if( outSizes[1] > maxWidth && maxWidth != 0 )
			outSizes[1] = maxWidth;
		setMeasuredDimension( outSizes[0], outSizes[1] );
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		//Start drawing new line
		if(e.getAction() == MotionEvent.ACTION_DOWN)
		{
			ViewUtils.hideKeyboard( getContext(), this );

			//Create new line if touched inside the pad
			Rect padRect = getPadRect();
			// Only a press inside the pad starts a stroke; a press elsewhere just tracks the touch
			// so that release can hit a button.
			if( padRect.contains( (int)e.getX(), (int)e.getY() ) )
			{
				// Stops a scrolling parent from taking the gesture while the user writes.
				if(getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
				// A stroke and a recorder stroke are begun together, so they stay paired until the
				// stroke is kept or dropped.
				if( currentStroke == null ) { currentStroke = new Stroke(); sample.beginStroke(); }
				addPoint(e.getEventTime(), e.getX(), e.getY());
			}
			// Touch down is always consumed, so move and up events keep coming even outside the
			// pad.
			drawing = true; touchX = e.getX(); touchY = e.getY();
			invalidate(); return true;
		}
		
		//Draw new points as they are moved
		else if(e.getAction() == MotionEvent.ACTION_MOVE )
		{
			touchX = e.getX(); touchY = e.getY();
			if( currentStroke != null )
			{
				// Batched historical samples are added in order, so fast movement keeps every
				// point.
				for(int i = 0; i < e.getHistorySize(); i++)
					addPoint(e.getHistoricalEventTime(i), e.getHistoricalX(i), e.getHistoricalY(i));
				addPoint(e.getEventTime(), e.getX(), e.getY());
			}
			invalidate(); return true;
		}
	
		//Store stroke into strokes
		else if( e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL )
		{
			requestFocus(); drawing = false;
			touchX = e.getX(); touchY = e.getY();
			if( currentStroke != null )
			{
				addPoint(e.getEventTime(), e.getX(), e.getY());
				// The movement is summed as Manhattan distance; for example, (0,0), (3,4), (6,4)
				// gives 7 + 3 = 10.
				float prevX = currentStroke.xs.get(0), prevY = currentStroke.ys.get(0);
				float totalDistance = 0f; //used for filtering writing vs. picking up brush
				for(int i = 1; i < currentStroke.xs.size(); i++)
				{
					totalDistance += Math.abs(prevX - currentStroke.xs.get(i)) + Math.abs(prevY - currentStroke.ys.get(i));
					prevX = currentStroke.xs.get(i); prevY = currentStroke.ys.get(i);
				}
				//Strokes that moved 10 units or less are dropped
				if(totalDistance > 10f) {
					// A length of 10 is not above the threshold, so that example is dropped and
					// its recorder stroke discarded.
					synchronized(strokes)  { strokes.add(currentStroke); }
					// Marks the cached bitmap as stale so it is redrawn with the new stroke.
					this.strokesDirty = false;
					// A new stroke ends the redo history.
					redoStrokes.clear();
					if(listener != null) listener.onStrokeAdded(this);
				} else { sample.dropOpenStroke(); }
				// Releasing the stroke lets the next touch down start a fresh one.
				currentStroke = null;
			} else if( e.getAction() != MotionEvent.ACTION_CANCEL )  { handleButtonTouch(e); }
			invalidate(); return true;
		}
		return false;
	}
	
	//Resets the screen state
	public void clear()
	{
		// Ensures the pad rectangle is cached before the clear; the returned value is not used.
		getPadRect();
		// The clear is recorded even when nothing is on screen.
		sample.markClear();
		boolean conditional = false;
		// The listener is told only when strokes were actually removed; emptying the redo list
		// alone just redraws.
		if( strokes.size() >= 1)
		{ synchronized(strokes) { strokes.clear(); } conditional = true; this.strokesDirty = false;
			if(listener != null) listener.onStrokeAdded(this); }
		if( redoStrokes.size() >= 1)
		{ synchronized(redoStrokes) { redoStrokes.clear(); } conditional = true; }
		if( conditional )  invalidate();
	}
	
	//Redos the last undone stroke
	public void redo()
	{
		// Moves the most recently undone stroke back to the end of the stroke list and records a
		// redo.
		if(redoStrokes.size() >= 1) {
			sample.addRedo();
			synchronized(strokes) {
				strokes.add(redoStrokes.get(redoStrokes.size() - 1));
			}
			redoStrokes.remove(redoStrokes.size() - 1);
			if(listener != null) listener.onStrokeAdded(this);
	        invalidate();
			this.strokesDirty = false;
		}
	}
	
	//Pushes the last inserted stroke onto the redo stack and
	//and removes from the draw stack
	public void undo()
	{
		if(strokes.size() >= 1)	{
			sample.addUndo();
			// The stroke goes onto the redo list before it leaves the list that getNativeStrokes
			// reads.
			redoStrokes.add(strokes.get(strokes.size() - 1));
			synchronized(strokes) { strokes.remove(strokes.size() - 1); }
			if(listener != null) listener.onStrokeAdded(this);
			invalidate();
			// Marks the bitmap stale so the undone stroke disappears on the next draw.
			this.strokesDirty = false;
		}
	}
	
	//Returns the recorded sample and starts a new one
	//sized to the current pad
	public StrokeRecorder getAndClearSample()
	{
		Rect padRect = getPadRect();
		StrokeRecorder outSample = sample;
		// The caller owns the returned recorder; the new one starts at the current pad size.
		sample = new StrokeRecorder(padRect.width(), padRect.height());
		return outSample;
	}
	
	/**
	 * Copies every kept stroke, in order, into a new Query, with each stroke's list index as its
	 * native index.
	 */
	public Query getNativeStrokes()
	{
		Query outData = new Query();
		// Locking the stroke list keeps the size and contents steady while the copy runs.
		synchronized(strokes) {
			int size = this.strokes.size();
			outData.setCapacity(size);
			for(int i = 0; i < size; i++)
				strokes.get(i).writeTo(i, outData);
		}
		return outData;
	}

	public Rect getPadRect()
	{
		if(cachedPadRect != null)
			return cachedPadRect;
		
		int padding = getEdgeBorder();
		int verticalSpacing = getSeperation();
		float buttonSize = getButtonSize();
		int viewWidth = getWidth();
		// The height left after both borders, the spacing and the button row; with height 600,
		// border 8, spacing 4 and button 48, it is 532.
		int availableHeight = getHeight() - 2 * padding - verticalSpacing - (int)buttonSize;
		int availableWidth = viewWidth - 2 * padding;

		// The pad is sized in multiples of the grid bitmap; each largest fitting scale is passed
		// through AppUtils.nearestOffset with that axis's two offsets.
		double maxWidthScale = availableWidth / (double)getAxonometricBitmap().getWidth();
		double maxHeightScale = (double)availableHeight / (double)getAxonometricBitmap().getHeight();
		double idealWidthScale = AppUtils.nearestOffset(
			maxWidthScale, new double[]{ 0.156307111, 0.656307111 });
		double idealHeightScale = AppUtils.nearestOffset(
			maxHeightScale, new double[]{ 0.24144494, 0.74144494 });
		int drawPadWidth = (int)( idealWidthScale * getAxonometricBitmap().getWidth() );
		int drawPadHeight = (int)( idealHeightScale * getAxonometricBitmap().getHeight() );

		// The pad is centred horizontally in the view.
		int horizontalTranslate = (getWidth() - drawPadWidth) / 2;
		// The top of the free area sits under the border, button row and spacing, 60 in the
		// example, and the pad is centred inside it; a pad 500 high gets (532 - 500) / 2 = 16, for
		// a top of 76.
		int verticalTranslate = getHeight() - availableHeight - padding +
			( availableHeight - drawPadHeight )/2;
		
		return (cachedPadRect = new Rect( horizontalTranslate, verticalTranslate,
			horizontalTranslate + drawPadWidth, verticalTranslate + drawPadHeight ));
	}

	private int getColour()
	{
		int specifiedColour = this.colour;
		if( specifiedColour == 0 )
			specifiedColour = getResources()
					.getColor( R.color.cyan_accent_colour );
		return specifiedColour;
	}
	
	private Drawable[] getUndoDrawablePair()
	{
		// The first call loads both undo icons; 128 of 255 alpha marks the disabled one.
		if( undoDrawables[0] == null )
		{
			undoDrawables[0] = loadIcon(R.drawable.undo);
			undoDrawables[0].setAlpha( 128 );
			undoDrawables[1] = loadIcon(R.drawable.undo);
		}
		return undoDrawables;
	}
	
	private Drawable[] getRedoDrawablePair()
	{
		if(redoDrawables[0] == null)  {
			redoDrawables[0] = loadIcon(R.drawable.redo);
			redoDrawables[0].setAlpha(128);
			redoDrawables[1] = loadIcon(R.drawable.redo);
		}
		return redoDrawables;
	}
	
	private Drawable[] getRemoveDrawablePair()
	{
		if(removeDrawables[0] == null)  {
			removeDrawables[0] = loadIcon(R.drawable.remove);
			removeDrawables[0].setAlpha(128);
			removeDrawables[1] = loadIcon(R.drawable.remove);
		}
		return removeDrawables;
	}

	/**
	 * The 8dp border is used for the button strip, the title inset and the pad margin.
	 */
	private int getEdgeBorder() { return ViewUtils.dpToPx(8f, getContext()); }
	private int getSeperation() { return ViewUtils.dpToPx(4f, getContext()); }

	public void setColour( int colour )
	{
		if(this.colour != colour)  {
			this.colour = colour;
			// Nulling the shared shaders makes the next touch draw rebuild them.
			gradient = null;
			composeShader = null;
		}
	}

	/**
	 * requestLayout makes onMeasure run again with the new cap.
	 */
	public void setMaxDimension(int maxDimension)
	{ this.maxDimension = maxDimension; requestLayout(); }

	public void setOnStrokeAddedListener( StrokeListener listener )
	{ this.listener = listener; }
}
