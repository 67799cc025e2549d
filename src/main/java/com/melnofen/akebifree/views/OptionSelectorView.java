/*
 * A strip of tappable text options, laid out either vertically (labels rotated and stacked down
 * the height) or horizontally. renderLabels draws each label into a bitmap once, and runs again
 * whenever the options, boldness or size change. onDraw places the bitmaps and records each
 * option's boundary in optionOffsets. onTouchEvent compares the ACTION_UP coordinate with those
 * offsets to choose the option it reports, so hits are correct only after a draw since setOptions.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import app.util.AppUtils;
import app.util.ViewUtils;

import com.melnofen.akebifree.services.AkebiKeyboard;

public class OptionSelectorView extends View
{
   public interface OnOptionPressListener
   {
      void onOptionPressed( String text );
   }

   /**
    * Static, so all instances share it; each new instance recomputes it from the display metrics.
    */
   private static int baseSize;
   Paint backgroundPaint = new Paint();
   Paint labelPaint = new Paint();
   String[] options = {};
   Bitmap[] labelBitmaps = null;
   boolean vertical = true, bold = true;
   private int optionSize, optionPadding = 8;
   float[] optionOffsets = null;
   private OnOptionPressListener listener;
   Matrix transform = new Matrix();

   public OptionSelectorView( final Context context )
   {
      super( context );

      computeBaseSize();
      renderLabels();
   }

   private void computeBaseSize()
   {
      final Display display = ViewUtils.getDisplay( getContext() );

      final DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics( metrics );
      // xdpi is pixels per inch, so 1/xdpi is inches per pixel. Example: at 254 dpi, with 2.54 cm
      // to an inch, 1/254 inch is 0.01 cm and its inverse gives 100 px.
      optionSize = baseSize = (int) ( 1.0f / AppUtils.inchesToCm( 1.0f / metrics.xdpi ) );
   }

   private void renderLabels()
   {
      final Rect bounds = new Rect();

      backgroundPaint.setColor( Color.BLACK );
      labelPaint.setColor( Color.WHITE );
      // The label text is half the option size, e.g. 50 px for a 100 px option.
      labelPaint.setTextSize( optionSize / 2 );
      labelPaint.setTypeface( bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT );
      labelPaint.setTextAlign( Paint.Align.LEFT );
      labelPaint.setAntiAlias( true );
      labelPaint.setSubpixelText( true );

      labelBitmaps = new Bitmap[options.length];

      for ( int i = 0; i < options.length; i++ )
         if ( options[i] != null )
         {
            labelPaint.getTextBounds( options[i], 0, options[i].length(), bounds );
            // Null options and labels with empty bounds get a 1×1 placeholder, so every index has
            // a bitmap for onDraw.
            if ( bounds.width() > 0 && bounds.height() > 0 )
            {
               labelBitmaps[i] = Bitmap.createBitmap( bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888 );

               final Canvas canvas = new Canvas( labelBitmaps[i] );
               // Drawing at -left and -top moves the glyph box to the bitmap's origin; top is
               // negative, above the baseline.
               canvas.drawText( options[i], -bounds.left, -bounds.top, labelPaint );
            } else
               labelBitmaps[i] = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_8888 );
         } else
            labelBitmaps[i] = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_8888 );
   }

   @SuppressWarnings ( "SuspiciousNameCombination" )
   @Override
   protected void onDraw( final Canvas canvas )
   {
      // Overdrawn by 10 px on every side so the black fill covers the edges.
      canvas.drawRect( -10, -10, canvas.getWidth() + 10, canvas.getHeight() + 10, backgroundPaint );

      if ( vertical )
         canvas.drawLine( -10, 1, optionSize - 2, 1, labelPaint );
      else
         canvas.drawLine( 1, 1, 1, optionSize + 10, labelPaint );

      int offset = 0;
      for ( int i = 0; i < labelBitmaps.length; ++i )
      {
         // Each label starts from the identity matrix, so no transform carries over from the
         // previous label.
         transform.setValues( new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 } );
         if ( vertical )
         {
            optionOffsets[i] = offset;
            // Vertical offsets mark where each option starts. The first option is padded once and
            // later ones twice. With padding 8 and label widths 40 and 30: offsets[0]=0 and offset
            // becomes 48; offsets[1]=48 and offset becomes 94.
            offset += labelBitmaps[i].getWidth() + optionPadding * ( i != 0 ? 2 : 1 );

            if ( i != labelBitmaps.length - 1 )
               canvas.drawLine( -10, offset + optionPadding, optionSize - 2, offset + optionPadding, labelPaint );

            // A -90° rotation maps a bitmap point (x, y) to (y, -x), so the label reads bottom to
            // top and occupies the span just above offset, inset by a quarter of the option size.
            transform.setRotate( -90 );
            transform.postTranslate( optionSize / 4, offset );

            // Once past the bottom, the remaining offsets become Float.MAX_VALUE, so the touch
            // scan never selects them; the label that crossed the edge is not drawn.
            if ( offset > canvas.getHeight() )
            {
               for ( int j = i + 1; j < optionOffsets.length; ++j )
                  optionOffsets[j] = Float.MAX_VALUE;
               break;
            }
         } else
         {
            // Horizontal offsets mark the right edge of each option instead. With padding 8 and
            // widths 40 and 30: the first label is drawn at x=8 and offsets[0]=56; the second is
            // drawn at x=72 and offsets[1]=102.
            transform.postTranslate( optionPadding * ( i != 0 ? 2 : 1 ) + offset, optionSize / 4 );
            offset += labelBitmaps[i].getWidth() + optionPadding * 2;
            optionOffsets[i] = offset;

            if ( i != labelBitmaps.length - 1 )
               canvas.drawLine( offset + optionPadding, 2, offset + optionPadding, optionSize + 10, labelPaint );

            // The label that crosses the right edge is not drawn.
            if ( offset > canvas.getWidth() )
               break;
         }
         canvas.drawBitmap( labelBitmaps[i], transform, null );
      }

      if ( vertical )
      {
         final int x = optionSize;
         canvas.drawLine( x - 1, 0, x - 1, canvas.getHeight(), labelPaint );
      } else
         canvas.drawLine( 0, 1, canvas.getWidth(), 1, labelPaint );
   }

   @Override
   protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec )
   {
      final int width, height;
      if ( vertical )
      {
         width = ViewUtils.resolveSize( widthMeasureSpec, optionSize );
         // In vertical mode the height is AkebiKeyboard.maxDimension, passed through resolveSize
         // below.
         height = AkebiKeyboard.maxDimension;
      } else
      {
         width = ViewUtils.getSizeIfSpecified( widthMeasureSpec, AkebiKeyboard.maxDimension );
         height = optionSize;
      }

      setMeasuredDimension( width, ViewUtils.resolveSize( heightMeasureSpec, height ) );
   }

   @Override
   public boolean onTouchEvent( final MotionEvent event )
   {
      if ( event.getAction() == MotionEvent.ACTION_UP )
         if ( vertical )
         {
            if ( event.getX() > getWidth() || event.getX() < 0 )
               return false;

            // Scans from the last option toward the first and picks the last option whose start
            // lies above the touch. With offsets 0 and 48, y=60 picks option 1 and y=30 picks
            // option 0.
            for ( int i = options.length - 1; i >= 0; --i )
               if ( event.getY() > optionOffsets[i] )
               {
                  if ( listener != null )
                     listener.onOptionPressed( options[i] );
                  return true;
               }
         } else
         {
            if ( event.getY() > getHeight() || event.getY() < 0 )
               return false;

            // Picks the first option whose right edge lies past the touch. With offsets 56 and
            // 102, x=60 picks option 1.
            for ( int i = 0; i < options.length; ++i )
               if ( event.getX() < optionOffsets[i] )
               {
                  if ( listener != null )
                     listener.onOptionPressed( options[i] );
                  return true;
               }
         }

      // All other events are consumed; returning true for ACTION_DOWN is what keeps the later
      // ACTION_UP coming to this view.
      return true;
   }

   public void setBold( final boolean bold )
   {
      this.bold = bold;
      renderLabels();
      invalidate();
   }

   public void setOnPressListener( final OnOptionPressListener listener )
   {
      this.listener = listener;
   }

   public void setOptionPadding( final int padding )
   {
      // Neither redraws nor re-renders; the new padding applies from the next draw.
      optionPadding = padding;
   }

   public void setOptions( final String[] options )
   {
      this.options = options;
      // onDraw writes one offset for each label bitmap, so the offsets array is resized along with
      // the options.
      optionOffsets = new float[options.length];
      renderLabels();
      invalidate();
   }

   public void setVertical( final boolean vertical )
   {
      this.vertical = vertical;
      invalidate();
   }

   public void setWidth( final float width )
   {
      // The width is a multiplier of the base size; 1.5 × 100 gives 150 px. The labels are then
      // rendered again because their text size depends on optionSize.
      optionSize = (int) ( baseSize * width );
      invalidate();
      requestLayout();
      renderLabels();
   }
}
