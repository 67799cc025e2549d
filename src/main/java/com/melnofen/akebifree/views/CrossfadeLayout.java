/*
 * Holds a single content view and animates replacing it. transitionTo draws the outgoing child
 * into a white-backed bitmap, then puts in the new view with a CustomDrawer overlay added after
 * it. The overlay calls drawAbove, which paints the snapshot narrowing horizontally and skewing
 * over 200 ms, and invalidates the overlay each frame until that time has passed. Touch events go
 * to the current child.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CrossfadeLayout extends RelativeLayout implements CustomDrawer.DrawerLayer
{
   /**
    * A static switch shared by all instances; when it is false, transitionTo takes no snapshot and
    * the swap is immediate.
    */
   public static boolean transitionsEnabled = true;

   private Bitmap snapshot;
   private long snapshotTime;

   private View child;

   private CustomDrawer drawer = new CustomDrawer( getContext() );

   public CrossfadeLayout( final Context context )
   {
      super( context );

      drawer.setDrawer( this );
      drawer.setLayoutParams( new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,
         LayoutParams.MATCH_PARENT ) );
   }

   @Override
   public void drawAbove( final Canvas canvas )
   {
      if ( snapshot != null )
      {
         final float t = System.currentTimeMillis() - snapshotTime;
         final float duration = 200.f;

         // After 200 ms this returns without invalidating, so the overlay stops redrawing; the
         // bitmap is kept for reuse.
         if ( t >= duration )
            return;

         // A cosine ease from 1 at t=0 to 0 at t=200; at t=100, s is 0.5.
         final float s = (float) ( Math.cos( t / duration * Math.PI ) + 1.0 ) / 2.f;

         canvas.save();

         // Centres the snapshot vertically when its height differs from the layout's height.
         canvas.translate( 0, ( getHeight() - snapshot.getHeight() ) / 2 );
         canvas.scale( s, 1 );
         // The skew is 0 at s=1, -0.25 at s=0.5 and -0.5 at s=0, so the slant grows as the
         // snapshot narrows.
         canvas.skew( 0, (float) -( ( Math.cos( s * Math.PI ) + 1.0 ) / 2.0 * 0.5 ) );
         canvas.drawBitmap( snapshot, 0, 0, null );
         canvas.restore();

         drawer.invalidate();
      }
   }

   @Override
   public void drawBelow( final Canvas canvas )
   {
   }

   @Override
   public boolean onTouchEvent( final MotionEvent event )
   {
      // Returns false when there is no child yet.
      return child != null && child.dispatchTouchEvent( event );
   }

   public void transitionTo( final View view, final boolean fade )
   {
      // Preserve current view, if transitioning
      if ( transitionsEnabled && fade && child != null )
      {
         // The existing bitmap is reused when its size matches the child; otherwise the old one is
         // recycled and a new one is made.
         if ( snapshot == null || snapshot.getWidth() != child.getWidth()
            || snapshot.getHeight() != child.getHeight() )
         {
            if ( snapshot != null )
               snapshot.recycle();
            snapshot = Bitmap.createBitmap( child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888 );
         }

         final Canvas canvas = new Canvas( snapshot );
         {
            Paint paint = new Paint();
            paint.setColor( Color.WHITE );
            // White fill first, so transparent parts of the child do not show the new view through
            // the snapshot.
            canvas.drawRect( new Rect( 0, 0, snapshot.getWidth(), snapshot.getHeight() ), paint );
            child.draw( canvas );
         }

         snapshotTime = System.currentTimeMillis();
      } else
         snapshot = null;

      view.setLayoutParams( new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );

      // The drawer is added after the view so it draws on top and its drawAbove paints over the
      // new content.
      removeAllViews();
      addView( view );
      addView( drawer );

      child = view;
   }

   @Override
   public void setParent( final CustomDrawer parent )
   {
   }
}
