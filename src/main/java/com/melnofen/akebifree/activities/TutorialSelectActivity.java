/*
 * Offers two tutorials. One button opens HandwritingTutorialActivity, and the other opens
 * AkebiActivity with the "tut" extra set to true. Going back slides this screen out to the right,
 * and menu items go to the shared BaseActivity2 handler first.
 */
package com.melnofen.akebifree.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.melnofen.akebifree.R;

/**
 * The tutorial select menu.
 */
public class TutorialSelectActivity extends BaseActivity2
{
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Called after super so this slide replaces the default exit transition.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tutorial);
		
		Button button = (Button) findViewById(R.id.btn_handwriting_tutorial);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent kanjiGridIntent = new Intent(TutorialSelectActivity.this, HandwritingTutorialActivity.class);
				startActivity(kanjiGridIntent);
			}
		});
		
		Button dismissButton = (Button) findViewById(R.id.btn_interactive_tutorial);
		dismissButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent kanjiGridIntent = new Intent(TutorialSelectActivity.this, AkebiActivity.class);
				// The "tut" flag marks this launch of the main activity as the interactive
				// tutorial.
				kanjiGridIntent.putExtra("tut", true);
				startActivity(kanjiGridIntent);
			}
		});
		
		getSupportActionBar().setTitle(getResources().getString(R.string.tutorial));

    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// If the shared handler does not take the item, the default handling applies.
		if (BaseActivity2.handleMenuItem(this, item))
			return true;
		
		return super.onOptionsItemSelected(item);
	}
}
