/*
 * Runs a per-frame loop while the view is attached and visible. Each frame adds the milliseconds
 * since the previous frame to a running total and invalidates the view, so subclass drawing code
 * can read the elapsed seconds through getAndResetDeltaTime. The static FrameCallback re-posts
 * itself through ViewCompat.postOnAnimation for as long as the animating flag is true, and
 * clearing that flag ends the loop at the next frame. Attaching or detaching the view and changes
 * in its visibility start and stop the loop.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;

public class AnimatingView extends View
{
   private static class FrameCallback implements Runnable
   {
      /**
       * A weak reference, so a callback still waiting for its frame does not keep a discarded view
       * alive.
       */
      WeakReference<AnimatingView> viewRef;

      FrameCallback( final AnimatingView view )
      {
         viewRef = new WeakReference<AnimatingView>( view );
      }

      @Override
      public void run()
      {
         final AnimatingView view = viewRef.get();
         // Once the view has been collected or has no parent, the callback is not posted again,
         // and the loop ends.
         if ( view != null && view.getParent() != null )
         {
            if ( view.animating )
            {
               // The first frame after start sees lastFrameTime at 0 and only records a timestamp,
               // so time spent stopped is never counted; frames at 1000 and 1016 ms then add 16
               // ms.
               if ( view.lastFrameTime != 0 )
               {
                  view.deltaTime += SystemClock.uptimeMillis() - view.lastFrameTime;
                  view.invalidate();
               }
               view.lastFrameTime = SystemClock.uptimeMillis();

               ViewCompat.postOnAnimation( view, this );
            }
         }
      }
   }

   private long deltaTime = 0, lastFrameTime = 0;

   FrameCallback frameCallback;

   private boolean animating = false;

   public AnimatingView( final Context context )
   {
      super( context );
      initialize();
   }

   public AnimatingView( final Context context, final AttributeSet attrs )
   {
      super( context, attrs );
      initialize();
   }

   public AnimatingView( final Context context, final AttributeSet attrs, final int defStyle )
   {
      super( context, attrs, defStyle );
      initialize();
   }

   private void initialize()
   {

   }

   private void stop()
   {
      animating = false;
   }

   private void start()
   {
      // Both counters are cleared so the next first frame only records a timestamp, as described
      // in FrameCallback.
      lastFrameTime = deltaTime = 0;

      stop();
      if ( frameCallback == null )
         frameCallback = new FrameCallback( this );

      ViewCompat.postOnAnimation( this, frameCallback );
      animating = true;
   }

   protected float getAndResetDeltaTime()
   {
      // The value is converted from milliseconds to seconds and the total is cleared, so each call
      // returns only the time since the previous call; 16 ms accumulated gives 0.016f.
      final float dt = (float) deltaTime / 1000.f;
      deltaTime = 0;
      return dt;
   }

   @Override
   protected void onAttachedToWindow()
   {
      start();
      super.onAttachedToWindow();
   }

   @Override
   protected void onDetachedFromWindow()
   {
      stop();
      super.onDetachedFromWindow();
   }

   @Override
   protected void onVisibilityChanged( final View changedView, final int visibility )
   {
      if ( visibility == VISIBLE )
         start();
      else
         stop();
   }

   public void setAnimating( final boolean animating )
   {
      // start only runs when the flag is actually changing, so its counters are not reset while
      // the view is already animating.
      if ( this.animating != animating )
         if ( animating )
            start();
         else
            stop();
   }
}
