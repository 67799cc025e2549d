/*
 * Shows up to 25 candidate characters as a horizontal row of pooled buttons and reports the text
 * of a clicked button to a listener. The row is hidden when there are no candidates. setCharacters
 * takes buttons from the pool between its begin and end recycle calls.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.ui.view.ChildViewPool;
import app.ui.view.TextLocale;
import app.util.ViewUtils;

public class PossibleKanjiViewer extends LinearLayout implements View.OnClickListener 
{
	/**
	 * Each new button is a 64dp square with 32sp text. It is added hidden, with this viewer as its
	 * click handler, so setCharacters must make it visible.
	 */
	private ChildViewPool<Button> buttonPool = new ChildViewPool<Button>(this)
	{
		@Override
		protected Button createView(ViewGroup child)
		{
			int size = ViewUtils.dpToPx(64.0f, PossibleKanjiViewer.this.getContext());
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);

			Button button = new Button(PossibleKanjiViewer.this.getContext());
			button.setText("");
			button.setTextSize(32.0f);
			button.setVisibility(View.GONE);		
			button.setOnClickListener(PossibleKanjiViewer.this);		
			TextLocale.setViewLocale(button);
			
			child.addView(button,params);
			
			return button;
		}
	};
	
	public interface KanjiSelectedListener
	{
		public void onKanjiSelected(CharSequence character);
	}
	
	private KanjiSelectedListener listener;
	/**
	 * Caller-defined int kept for the caller; nothing in this class reads it.
	 */
	private int source;
	
	public PossibleKanjiViewer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public PossibleKanjiViewer(Context context)
	{
		super(context);
		init();
	}
	
	private void init()
	{
		setOrientation(LinearLayout.HORIZONTAL);
		setVisibility(GONE);
	}
	
	public int getSource()
	{
		return source;
	}
	
	@Override
	public void onClick(View button)
	{
		// Only buttons made by the pool are registered with this handler, so the cast holds; the
		// button's text is the character passed on.
		Button charButton = (Button)button;
		listener.onKanjiSelected(charButton.getText());
	}
	
	public void setCharacters(ArrayList<String> characters)
	{
		if(characters == null || characters.size() == 0)
		{
			setVisibility(GONE);
			
			buttonPool.recycleChildren();
		}
		else
		{
			setVisibility(VISIBLE);
			
			buttonPool.beginRecycle();
			
			// At most 25 buttons are filled, so longer lists are cut off.
			int count = Math.min(characters.size(), 25);
			
			for(int i=0;i<count;i++)
			{	
				Button button = buttonPool.obtain();
				
				if(i < characters.size())
				{
					button.setText(characters.get(i));
					
					button.setVisibility(VISIBLE);
				}
				else
				{
					button.setText("");
					button.setVisibility(GONE);
				}
			}
			
			buttonPool.endRecycle();
		}
	}
	
	public void setOnKanjiSelectedListener(KanjiSelectedListener listener)
	{
		this.listener = listener;
	}
	
	public void setSource(int source)
	{
		this.source = source;
	}
}
