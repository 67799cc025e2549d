/*
 * Draws an animated loading indicator of three identical outlined pieces that move between five
 * fixed arrangements, with an optional centred text label. Each onDraw advances a shared progress
 * counter. When a cycle ends, it picks a new arrangement different from the last, turns it a
 * further 120 degrees, and records each piece's start and target as polar coordinates plus a
 * signed angular travel. Drawing then eases every piece from start to target, fades outlines into
 * fills, and maps the shared static piece path through a per-piece matrix onto the canvas.
 */
package com.melnofen.akebifree.views.holo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.AnimatingView;
import com.melnofen.akebifree.R;
import app.ui.TypefaceCache;
import app.util.AppUtils;
import app.util.ColorUtils;
import app.util.ViewUtils;

public class LoadingView extends AnimatingView
{
	/**
	 * Target polar position and rotation of each of the three pieces in the current cycle; the
	 * next cycle starts from it. Null until the first draw.
	 */
	PieceState[] currentPieces;
	/**
	 * Polar position and rotation that each piece starts from in the current cycle.
	 */
	PieceState[] startPieces;
	/**
	 * Signed angle in radians that each piece sweeps around the centre during the cycle, kept with
	 * one common sign.
	 */
	Angle[] pieceAngles;
	/**
	 * Arrangement index (0 to 4) used by the last cycle, so that the next pick differs from it;
	 * starts at 0.
	 */
	int previousIndex;
	
	/**
	 * Piece outline shared by all instances and built once on first use; transformedPath is its
	 * reusable output buffer for drawPiece.
	 */
	private static Path piecePath = null;
	private static Path transformedPath = null;
	
	private int colour = 0xff606060;
	private int flashColour = 0xff808080;
	
	private int strokeWidth = 0;
	private float flashAlpha = 1.0f;
	private int direction = 0;
	
	/**
	 * Cycle clock: pieces move while it runs from 0 to 1 and colours fade from 1 to 4. A new cycle
	 * starts once it passes 4.
	 */
	float progress = 0.0f;
	boolean showText = true;
	
	float spinAngle = 0.0f;
	/**
	 * Accumulated arrangement rotation in degrees; stepping by 120 and wrapping keeps it among
	 * -120, 0 and 120.
	 */
	float rotation = 0.0f;
	
	Paint paint = new Paint();
	Matrix matrix = new Matrix();
	
	public LoadingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
		readAttributes(attrs);
	}
	
	public LoadingView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		initialize();
		readAttributes(attrs);
	}
	
	/**
	 * Without attributes, colour and flashColour keep their field defaults.
	 */
	public LoadingView(Context context)
	{
		super(context);
		initialize();
	}

	/**
	 * Shifts by 180, takes the remainder and shifts back; for 240 this gives (420 % 360) - 180 =
	 * -120.
	 */
	public static float wrapDegrees(float a)
	{
		return ((a + 180) % 360) - 180;
	}
	
	/**
	 * The same wrap in radians; a non-negative input lands in [-π, π).
	 */
	public static float wrapRadians(float a)
	{		
		return ((a + (float)Math.PI) % (2.0f * (float)Math.PI)) - ((float)Math.PI); 
	}
	
	/**
	 * Wraps both angles, then folds their difference into [-π, π) so it measures the shorter way
	 * round. For a1 = 3.0 and a2 = -3.0, the raw difference -6.0 is below -π, so 2π is added,
	 * giving about 0.283.
	 */
	public static float angleDifference(float a1, float a2)
	{
		a1 = wrapRadians(a1);
		a2 = wrapRadians(a2);
		
		float difference = a2 - a1;
		
		if(difference < -(float)Math.PI)
			difference += 2.0f * (float)Math.PI;
		else if(difference >= (float)Math.PI)
			difference -= 2.0f * (float)Math.PI;
		
		return difference;
	}
	
	private static class PieceState
	{
		public float angle;
		public float rotation;
		public float radius;
		
		public PieceState(float a, float r, float rot)
		{
			angle = a;
			rotation = rot;
			radius = r;
		}
	}
	
	private static class PieceTemplate
	{
		public float x, y, rotation;
		
		public PieceTemplate(float x, float y, float r)
		{
			this.x = x;
			this.y = y;
			this.rotation = r;
		}
	}
	
	private static class Angle
	{
		public float value;
		
		public Angle(float v)
		{
			value = v;
		}
	}
	
	private void initialize()
	{
		/*
		 * Enable animation
		 */
		setAnimating(true);
	}
	
	/**
	 * Builds new objects on each call, so callers may rotate and edit them freely. Only indices 0
	 * to 4 have cases. Each case gives three piece centres in the path's units, with own rotations
	 * of 0, -120 and 120 degrees.
	 */
	private static PieceTemplate[] getPieceTemplates(int idx)
	{
		PieceTemplate[] templates = new PieceTemplate[3];
		
		switch(idx)
		{
			case 4:
	        {
	        	templates[0] = new PieceTemplate(15.585003f, 40.446f, 0.0f);
	        	templates[1] = new PieceTemplate(24.872f, -31.859999f, -120.0f);
	        	templates[2] = new PieceTemplate(-43.240f, -4.488003f, 120.0f);	        	
	        	break;
	        }
	        case 3:
	        {
	        	templates[0] = new PieceTemplate(16.010002f, -38.060f, 0.0f);
	        	templates[1] = new PieceTemplate(-44.298f, 6.3320007f, -120.0f);
	        	templates[2] = new PieceTemplate(24.657001f, 36.250f, 120.0f);
	        	break;
	        }
	        case 2:
	        {
	        	templates[0] = new PieceTemplate(-2.139f, 40.783997f, 0.0f);
	        	templates[1] = new PieceTemplate(41.437f, -13.020f, -120.0f);
	        	templates[2] = new PieceTemplate(-27.089f, -23.627003f, 120.0f);
	        	break;	     
	        }
	        case 1:
	        {
	        	templates[0] = new PieceTemplate(-50.1985f, 0.7675f, 0.0f);
	        	templates[1] = new PieceTemplate(26.8485f, 44.098f, -120.0f);
	        	templates[2] = new PieceTemplate(25.8285f, -44.220f, 120.0f);
	        	break;
	        }
	        case 0:
	        {
	        	templates[0] = new PieceTemplate(-28.964f, -41.268f, 0.0f);
	        	templates[1] = new PieceTemplate(-20.3205f, 42.148f, -120.0f);
	        	templates[2] = new PieceTemplate(47.3655f, -6.918f, 120.0f);	
	        	break;
	        }
		}
	
		return templates;
	}
	
	/**
	 * The outline spans -50 to 50 horizontally around the origin, so rotating it turns the piece
	 * about its own centre. transformedPath is created here too, and drawPiece depends on that.
	 */
	private static Path getAkebiPiecePath()
	{
		if(piecePath == null)
		{
			piecePath = new Path();
			
			piecePath.moveTo(-50.0f, 19.245f);
			piecePath.lineTo(-50.0f, -19.244999f);
			piecePath.lineTo(-16.667f, -38.49f);
			piecePath.lineTo(-16.667f, -0.0f);
			piecePath.lineTo(16.667f, -19.244999f);
			piecePath.lineTo(50.0f, -0.0f);
			piecePath.lineTo(50.0f, 38.49f);
			piecePath.lineTo(16.667f, 19.245f);
			piecePath.lineTo(-16.667f, 38.49f);
			piecePath.lineTo(-50.0f, 19.245f);
			
			transformedPath = new Path();
		}
		
		return piecePath;
	}
	
	/**
	 * Calls getAkebiPiecePath before transform so that transformedPath exists; every call
	 * overwrites that buffer with the mapped outline.
	 */
	private static void drawPiece(Canvas canvas, Matrix matrix, Paint paint)
	{
		Path path = getAkebiPiecePath();
		path.transform(matrix, transformedPath);
		
		canvas.drawPath(transformedPath, paint);
	}
	
	private void readAttributes(AttributeSet attrs)
	{
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingView, 0, 0);
		
		if(a != null)
		{
			// Colour is read first so that the default flash colour at index 1 derives from the
			// styled colour, blended by AppUtils.blendOpaque with half-transparent white.
			colour = a.getColor(0, colour);
			flashColour = a.getColor(1, AppUtils.blendOpaque(colour, 0x80ffffff));
			
			a.recycle();
		}
	}
	
	public int getColour()
	{
		return colour;
	}
	
	public int getFlashColour()
	{
		return flashColour;
	}

	@SuppressLint("DrawAllocation") 
	@Override
	protected void onDraw(Canvas canvas)
	{
		/*
		 * Update flashing effect alpha
		 */
		float dt = getAndResetDeltaTime();

		// Progress grows by 2.5 per unit of dt, so a full cycle to 4 takes 1.6 units.
		progress += 0.05f * dt * 50.0f;
		
		// flashAlpha moves by 1.5 per unit of dt in the sign of direction and is clamped to [0,
		// 1]; with direction 0 it holds its value.
		flashAlpha += Math.signum(direction) * dt * 1.5f;
		flashAlpha = Math.max(0.0f, Math.min(1.0f, flashAlpha));
		
		/*
		 * Update piece system
		 */
		boolean finished = false;
		
		// The first draw has no pieces yet, so it starts a cycle at once.
		if(currentPieces == null)
			finished = true;
		else if(progress > 4.0f)
			finished = true;
		
		if(finished)
		{
			progress = 0.0f;
			
			// Picks 0 to 3 and bumps any value at or above previousIndex, giving any of 0 to 4
			// except the previous index. With previousIndex 2, picks 2 and 3 become 3 and 4.
			int index = (int)(Math.random() * 4.0);
			
			if(index >= previousIndex)
				index += 1;
			
			PieceTemplate[] oldTemplates = null;
			
			// Only the very first cycle starts from a template layout (the unrotated set at
			// previousIndex). Later cycles start where the last one ended.
			if(startPieces == null)
				oldTemplates = getPieceTemplates(previousIndex);

			previousIndex = index;
			
			PieceTemplate[] templates = getPieceTemplates(index);
			Matrix mat = new Matrix();
			
			// Each cycle turns the whole arrangement a further 120 degrees: the matrix rotates the
			// positions, and the same angle is added to each piece's own rotation.
			rotation = rotation + 120.0f;
			rotation = wrapDegrees(rotation); 
			
			mat.setRotate(rotation);
			
			float[] values = {templates[0].x, templates[0].y, templates[1].x, templates[1].y, templates[2].x, templates[2].y};
			mat.mapPoints(values);
			
			templates[0].x = values[0];
			templates[0].y = values[1];
			templates[0].rotation += rotation;
			
			templates[1].x = values[2];
			templates[1].y = values[3];
			templates[1].rotation += rotation;
			
			templates[2].x = values[4];
			templates[2].y = values[5];
			templates[2].rotation += rotation;
				
			// Each piece spins 120 degrees about its own centre over the move.
			spinAngle = 120.0f;
		
			if(currentPieces == null)
			{
				currentPieces = new PieceState[3];
				startPieces = new PieceState[3];
				pieceAngles = new Angle[3];
			}
				
			for(int i=0;i<3;i++)
			{
				float x = templates[i].x;
				float y = templates[i].y;
				
				// Targets are stored in polar form so that positions can be interpolated by angle
				// and radius.
				float angle = (float)Math.atan2(y, x);				
				float radius = (float)Math.sqrt(x * x + y * y);
				
				float startAngle;
				float startRadius;
				float startRotation;
				
				if(oldTemplates != null)
				{
					float startX = oldTemplates[i].x;
					float startY = oldTemplates[i].y;
					
					startAngle = (float)Math.atan2(startY, startX);
					startRadius = (float)Math.sqrt(startX * startX + startY * startY);
					startRotation = oldTemplates[i].rotation;
				}
				else
				{
					startAngle = currentPieces[i].angle;
					startRadius = currentPieces[i].radius;
					startRotation = currentPieces[i].rotation;
				}
	
				startPieces[i] = new PieceState(startAngle, startRadius, startRotation);
				currentPieces[i] = new PieceState(angle, radius, templates[i].rotation);
				// Travel is the short signed difference, in [-π, π), from the start angle to the
				// target angle.
				pieceAngles[i] = new Angle(angleDifference(startAngle, angle));		
			}
			
			/*
			 * All pieces should spin in the same direction.
			 * If the signs of the angles differ, then take those in the minority and
			 * flip them to the equivalent angle with the majority's sign.
			 */
			int negCount = 0;
			
			for(int i=0;i<3;i++)
			{
				pieceAngles[i].value = wrapRadians(pieceAngles[i].value);
				
				if(pieceAngles[i].value < 0.0f)
					negCount++;
			}
			
			// Example: travels of 1.0, 2.0 and -0.5 give one negative, so -0.5 becomes about 5.78.
			// With two negatives, each positive value has 2π taken off instead. Zero counts as
			// non-negative and is left alone.
			if(negCount > 0 && negCount < 3)
			{
				if(negCount == 1)
				{
					for(int i=0;i<3;i++)
						if(pieceAngles[i].value < 0.0f)
							pieceAngles[i].value += 2.0f * (float)Math.PI;
				}
				else
				{
					for(int i=0;i<3;i++)
						if(pieceAngles[i].value > 0.0f)
							pieceAngles[i].value -= 2.0f * (float)Math.PI;					
				}
			}
		}
				
		// fadeProgress stays 0 until progress reaches 1 and becomes 1 at progress 4. moveProgress
		// is progress capped at 1, so pieces finish moving within the first quarter of the cycle.
		float fadeProgress = Math.min(1.0f,Math.max(0.0f, (progress - 1.0f) / 3.0f));
		
		float moveProgress = progress;
		
		if(moveProgress > 1.0f)
			moveProgress = 1.0f;
		
		/*
		 * Draw pieces
		 */	
		paint.setAntiAlias(true);
		
		// A stroke width of 0 means not yet computed; the first draw sets it to 1dp and keeps it.
		if(strokeWidth == 0)
			strokeWidth = ViewUtils.dpToPx(1.0f, getContext());
		
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		
		// Template units are scaled so that 300 units span the view height.
		float scale = getHeight() / 300.0f;

		// Pass 0 strokes outlines in flashColour and pass 1 fills in colour. Once fadeProgress is
		// above zero, fill alpha is 255·fadeProgress and outline alpha is 255·(1 - fadeProgress),
		// so at 0.5 both use 127.
		for(int fill=0;fill<2;fill++)
		{
			if(fill == 1)
			{
				paint.setStyle(Paint.Style.FILL);
				
				if(fadeProgress > 0.0f)
				{
					int alpha = (int)(0xff * fadeProgress);
					int withAlpha = (alpha << 24);
					
					// This local shadows the field, so the field is read as this.colour, and only
					// its RGB bits are kept.
					int colour = this.colour & 0x00ffffff;
					
					paint.setColor(colour | withAlpha);
				}
				else
					paint.setColor(colour);									
			}
			else
			{
				paint.setStyle(Paint.Style.STROKE);
				
				if(fadeProgress > 0.0f)
				{
					int alpha = (int)(0xff * (1.0f - fadeProgress));
					int withAlpha = (alpha << 24);
					
					int colour = flashColour & 0x00ffffff;
					
					paint.setColor(colour | withAlpha);
				}
				else
					paint.setColor(flashColour);
			}
			
			paint.setColor(AppUtils.withAlpha(paint.getColor(), flashAlpha));
			
			for(int i=0;i<3;i++)
			{
				// Ease is 4·m²·(m/2 - 1)², which is 0 at m = 0, 0.5625 at m = 0.5 and 1 at m = 1,
				// so travel and spin start slowly.
				float ease = (moveProgress * moveProgress) * ((0.5f * moveProgress) - 1.0f) * ((0.5f * moveProgress) - 1.0f) * 4.0f;
				
				float angle = pieceAngles[i].value * ease + startPieces[i].angle;
					
				float radius = startPieces[i].radius + (currentPieces[i].radius - startPieces[i].radius) * moveProgress;
				// Radius is interpolated linearly, then scaled by 16·m²·(m - 1)² + 1. That factor
				// is 1 at both ends and 2 at m = 0.5, so pieces swing out to double distance
				// mid-move.
				radius *= ((moveProgress * moveProgress) * (moveProgress - 1.0f) * (moveProgress - 1.0f) * 16.0f + 1.0f);
				
				float x = (float)Math.cos(angle) * radius;
				float y = (float)Math.sin(angle) * radius;
				
				// Spin is added on top of the start rotation rather than interpolated toward the
				// target rotation.
				float angle2 = startPieces[i].rotation;
				angle2 += spinAngle * ease;
				
				// Order matters: rotate the piece about its own centre, move it to its polar
				// position, scale to the view, then shift the origin to the view centre.
				matrix.setRotate(angle2);		
				
				matrix.postTranslate(x, y);
				matrix.postScale(scale, scale);
					
				matrix.postTranslate(getWidth()/2, getHeight()/2);
				
				drawPiece(canvas, matrix, paint);
			}
		}
		
		/*
		 * Draw text
		 */
		if(showText)
		{
			paint.setColor(0xff000000);
			paint.setTypeface(TypefaceCache.getThinTypeface(getContext()));		
			paint.setTextSize(ViewUtils.dpToPx(64.0f, getContext()));
			paint.setTextAlign(Paint.Align.LEFT);
					
			paint.setColor(AppUtils.withAlpha(paint.getColor(), flashAlpha));
			
			// Text may span the full width, less one 64dp pad when the view is wider than two
			// pads.
			int pad = ViewUtils.dpToPx(64.0f, getContext());
			int width = getWidth();
					
			if(width > pad * 2)
				width -= pad;
		
			ViewUtils.drawScaledTextCentered(canvas, getWidth()/2, getHeight()/2, getResources().getString(R.string.loadingview_loading), paint, width, getHeight());
		}
		
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
			// default to 200dp
			setMeasuredDimension(ViewUtils.getSizeIfSpecified(widthSpec, ViewUtils.dpToPx(200.0f, getContext())), ViewUtils.resolveSize(heightSpec, ViewUtils.dpToPx(200.0f, getContext())));
	}
	
	public void setColour(int newColour)
	{
		colour = newColour;
	}
	
	/**
	 * Maps 0 to 100 onto 0.0 to 1.0 and interpolates both colours from the cyan defaults toward
	 * the theme accent attributes; for example, 50 passes 0.5 to AppUtils.interpolateColor.
	 */
	public void setColourBasedOnProgress(int progressPercentage)
	{
		int defaultColour = getResources().getColor(R.color.cyan_accent_colour);
		int defaultFlashColour = getResources().getColor(R.color.cyan_accent_colour_dark);
		
		int targetColour = ColorUtils.getColor(getContext(), R.attr.akebiKanjiGridAccentColour);
		int targetFlashColour = ColorUtils.getColor(getContext(), R.attr.akebiKanjiGridAccentColourDark);
		
		double value = (double)progressPercentage;
		value /= 100.0;

		setColour(AppUtils.interpolateColor(defaultColour, targetColour, value));
		setFlashColour(AppUtils.interpolateColor(defaultFlashColour, targetFlashColour, value));
	}
	
	public void setFlashColour(int newFlashColour)
	{
		flashColour = newFlashColour;
	}
	
	public void setShowText(boolean show)
	{
		showText = show;
	}
}
