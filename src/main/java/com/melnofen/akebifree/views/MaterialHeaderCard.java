/*
 * A card with a header (icon and title), a buttons area and a content area that callers fill from
 * layout resources. init inflates the card layout, then reads the title, icon, colours and
 * drop-shadow flag from styled attributes. It gives both the header and the card a
 * CheckableBackground whose crossfade follows the checked state, and setChecked switches both
 * together. The view fields are assigned in init, so the getters and setters depend on the
 * constructor having run it.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.melnofen.akebifree.R;
import app.ui.view.TextLocale;
import app.util.ViewUtils;
import app.util.compat.ViewOutline;

import com.melnofen.akebifree.R;

public class MaterialHeaderCard extends LinearLayout
{
   private static Drawable createBackground( final Context context, final int color )
   {
      // RoundRectShape takes x/y radius pairs starting at top-left and going clockwise, so filling
      // indices 0-3 rounds only the top-left and top-right corners by 2 dp; the bottom corners
      // stay square.
      final float radius = ViewUtils.dpToPxFloat( 2, context );
      final float[] radii = new float[8];
      for ( int i = 0; i < 4; i++ )
         radii[i] = radius;

      // With no inset, the shape is a solid filled rounded rectangle.
      final ShapeDrawable shape = new ShapeDrawable( new RoundRectShape( radii, null, null ) );
      shape.getPaint().setColor( color );
      return shape;
   }

   @SuppressWarnings ( "FieldCanBeLocal" )
   LinearLayout buttonsLayout;
   CheckableLinearLayout cardLayout;
   LinearLayout contentLayout;
   CheckableLinearLayout headerLayout;
   ImageView iconView;
   TextView titleView;

   public MaterialHeaderCard( final Context context )
   {
      super( context );
      init( null );
   }

   public MaterialHeaderCard( final Context context, final AttributeSet attrs )
   {
      super( context, attrs );
      init( attrs );
   }

   public ViewGroup getButtons()
   {
      return buttonsLayout;
   }

   public ViewGroup getContent()
   {
      return contentLayout;
   }

   public CharSequence getTitle()
   {
      return titleView.getText();
   }

   private void init( final AttributeSet attrs )
   {
      // Because attachToRoot is true, the inflated root becomes child 0 of this layout, which is
      // the view cast to cardLayout below.
      LayoutInflater.from( getContext() ).inflate( R.layout.material_header_card, this, true );

      cardLayout = (CheckableLinearLayout) getChildAt( 0 );

      headerLayout = (CheckableLinearLayout) findViewById( R.id.material_header_card_header );
      iconView = (ImageView) findViewById( R.id.material_header_card_icon );
      titleView = (TextView) findViewById( R.id.material_header_card_title );
      TextLocale.setViewLocale( titleView );
      buttonsLayout = (LinearLayout) findViewById( R.id.material_header_card_buttons );
      contentLayout = (LinearLayout) findViewById( R.id.material_header_card_content );

      // Declared final outside the block and assigned inside the try, so they are definitely
      // assigned once the block completes.
      final int color1, color2, cardColor2;
      final boolean dropShadow;
      {
         // The numeric indices below are positions within R.styleable.MaterialHeaderCard and must
         // follow that array's order.
         final TypedArray a = getContext().obtainStyledAttributes( attrs, R.styleable.MaterialHeaderCard );
         try
         {
            // A missing title attribute clears the text to an empty string.
            final String title = a.getString( 3 );
            if ( title != null )
               titleView.setText( title );
            else
               titleView.setText( "" );

            // With no icon attribute, the icon is hidden and the title gets 8 dp of extra left
            // padding in place of it.
            if ( !a.hasValue( 2 ) )
            {
               iconView.setVisibility( GONE );

               final int space = ViewUtils.dpToPx( 8, getContext() );
               titleView.setPadding( titleView.getPaddingLeft() + space, titleView.getPaddingTop(),
                  titleView.getPaddingRight(), titleView.getPaddingBottom() );
            } else
            {
               final int iconResource = a.getResourceId( 2, 0 );
               iconView.setImageDrawable( ResourcesCompat.getDrawable( getContext().getResources(), iconResource,
                  getContext().getTheme() ) );
               iconView.setVisibility( VISIBLE );
            }

            // Colours default to 0 (fully transparent). color1 is the checked colour for both the
            // header and the card; color2 is the header's unchecked colour and cardColor2 is the
            // card's unchecked colour.
            color1 = a.getColor( 4, 0 );
            color2 = a.getColor( 1, 0 );
            cardColor2 = a.getColor( 0, 0 );
            dropShadow = a.getBoolean( 5, false );
         } finally
         {
            // Recycled in finally, so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
         }
      }

      // CheckableBackground takes the checked drawable first, then the unchecked one.
      headerLayout.setBackgroundDrawable( new CheckableBackground( getContext(),
         createBackground( getContext(), color1 ), createBackground( getContext(), color2 ) ) );

      // Clipping to the outline keeps the header's children inside its background shape.
      ViewOutline.setClipToOutline( headerLayout, true );

      cardLayout.setBackgroundDrawable( new CheckableBackground( getContext(),
         MaterialCard.createCardBackground( getContext(), color1, dropShadow ),
         MaterialCard.createCardBackground( getContext(), cardColor2, dropShadow ) ) );

      ViewOutline.setClipToOutline( cardLayout, true );
   }

   /**
    * Existing buttons are removed before the new layout is inflated, so repeated calls replace the
    * buttons instead of adding more.
    */
   public void setButtonsFromResource( final int layout )
   {
      buttonsLayout.removeAllViews();
      LayoutInflater.from( getContext() ).inflate( layout, buttonsLayout, true );
   }

   /**
    * Sets the checked flag on the card and on the header together, so both backgrounds stay in
    * step.
    */
   public void setChecked( final boolean checked )
   {
      cardLayout.setChecked( checked );
      headerLayout.setChecked( checked );
   }

   public void setContentFromResource( final int layout )
   {
      // Replaces, rather than appends to, any earlier content.
      contentLayout.removeAllViews();
      LayoutInflater.from( getContext() ).inflate( layout, contentLayout, true );
   }

   public void setIcon( final Drawable d )
   {
      iconView.setImageDrawable( d );
   }

   public void setTitle( final CharSequence title )
   {
      titleView.setText( title );
   }
}
