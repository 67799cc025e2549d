/*
 * A two-layer drawable. The lower layer is a TransitionDrawable that crossfades from the unchecked
 * drawable to the checked one, and the upper layer is the theme's selectableItemBackground for
 * touch feedback. onStateChange looks for state_checked and runs a 100 ms transition forward or
 * back only when the checked state actually changes.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;

import com.melnofen.akebifree.R;

public class CheckableBackground extends LayerDrawable
{
   private boolean checked = false;
   /**
    * Field initialisers run after the super constructor, so layer 0 is already the
    * TransitionDrawable built by createLayers.
    */
   private final TransitionDrawable transition = (TransitionDrawable) getDrawable( 0 );

   public CheckableBackground( final Context context, final Drawable checked, final Drawable unchecked )
   {
      super( createLayers( context, checked, unchecked ) );
   }

   private static Drawable[] createLayers( final Context context, final Drawable checked, final Drawable unchecked )
   {
      final TypedArray a = context.getTheme().obtainStyledAttributes( new int[] { R.attr.selectableItemBackground } );
      final Drawable selector;
      {
         selector = a.getDrawable( 0 );
         // The selector drawable is read first; the TypedArray is recycled only after that.
         a.recycle();
      }

      // Unchecked comes first, so startTransition fades toward the checked drawable and
      // reverseTransition fades back to the unchecked one.
      return new Drawable[] { new TransitionDrawable( new Drawable[] { unchecked, checked } ), selector };
   }

   private boolean updateChecked( final boolean check )
   {
      if ( check == checked )
         return false;

      final TransitionDrawable t = transition;
      if ( check )
         t.startTransition( 100 );
      else
         t.reverseTransition( 100 );

      checked = check;
      return true;
   }

   @Override
   protected boolean onStateChange( final int[] states )
   {
      boolean checked = false;
      for ( final int state : states )
         if ( state == android.R.attr.state_checked )
         {
            checked = true;
            break;
         }

      // The non-short-circuit | makes sure updateChecked always runs. The result is true if either
      // the layers or the checked crossfade changed, which asks for a redraw.
      return super.onStateChange( states ) | updateChecked( checked );
   }
}
