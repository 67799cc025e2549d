/*
 * Gives a View whose drawing can be wrapped by a pluggable DrawerLayer that paints before and
 * after the view's own content. The layer receives this view through setParent when it is
 * attached.
 */
package com.melnofen.akebifree.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

//View that lets a drawer paint below and above its own content
public class CustomDrawer extends View
{
	private DrawerLayer drawer;

	public CustomDrawer( Context context ) { super( context ); }
	public CustomDrawer( Context context, AttributeSet set ) { super( context, set ); }
 	@Override
	protected void onDraw( Canvas canvas )
	{
		// With no layer set, only the view's own drawing runs.
		if( drawer != null ) drawer.drawBelow( canvas );
		super.onDraw( canvas );
		if( drawer != null ) drawer.drawAbove( canvas );
	}
	/**
	 * The layer must be non-null, because setParent is called on it directly, and the view redraws
	 * straight away.
	 */
	public void setDrawer( DrawerLayer drawer )
	{ this.drawer = drawer; drawer.setParent( this ); invalidate(); }
	public interface DrawerLayer
	{
		public void setParent( CustomDrawer parent );
		public void drawBelow( Canvas canvas );
		public void drawAbove( Canvas canvas );
	}
}
