/*
 * Grows its text to fill the view width after every layout pass and every setText call, then
 * centres it. Starting from 32 sp, the size rises in 4-sp steps until the measured text would be
 * wider than the view; the last size that fitted is applied, capped at the view height.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import app.ui.view.TextLocale;
import app.util.ViewUtils;

public class AutoSizeTextView extends TextView
{
   private void applyTypeface()
   {
      TextLocale.setViewLocale( this );
   }

   public AutoSizeTextView( final Context context )
   {
      super( context );
      applyTypeface();
   }

   private void fitTextToView()
   {
      final float height = getHeight();
      final float width = getWidth();
      final Paint paint = getPaint();

      final String text = getText().toString();

      // Example: if the text first becomes too wide at 44 sp, size falls back to 40. The loop also
      // stops once getTextSize, which is in pixels, reaches 200, whatever the width.
      float size = 32;
      for ( ;; )
         if ( getTextSize() < 200 )
         {
            size += 4;
            setTextSize( size );

            if ( paint.measureText( text ) > width )
            {
               size -= 4;
               break;
            }
         } else
            break;

      // The chosen size is in sp; it is converted to pixels here so that it can be capped at the
      // view height, which is also in pixels.
      setTextSize( TypedValue.COMPLEX_UNIT_PX, Math.min( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics() ), height ) );
      setGravity( Gravity.CENTER );
   }

   @Override
   protected void onLayout( final boolean changed, final int left, final int top, final int right, final int bottom )
   {
      super.onLayout( changed, left, top, right, bottom );
      fitTextToView();
   }

   @Override
   protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec )
   {
      // Does not call super; each dimension comes from ViewUtils.getSizeIfSpecified, with 32
      // passed as the fallback.
      setMeasuredDimension( ViewUtils.getSizeIfSpecified( widthMeasureSpec, 32 ),
         ViewUtils.getSizeIfSpecified( heightMeasureSpec, 32 ) );
   }

   @Override
   public void setText( final CharSequence text, final BufferType type )
   {
      super.setText( text, type );
      fitTextToView();
   }
}
