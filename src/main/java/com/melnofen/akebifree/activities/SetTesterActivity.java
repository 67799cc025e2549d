/*
 * Runs a handwriting quiz over the kanji sets passed in the launching intent, one kanji string per
 * set name. onCreate turns each string into cache entries, wires the buttons, then either restores
 * a saved card or calls showNextCard, which picks the most overdue card through CardIterator and
 * asks it. The check button alternates between two calls: checkAnswer grades the strokes, records
 * the level change through updateSchedule and reveals the answer with showCard, and showNextCard
 * moves on once the answer is visible. Fields such as currentCard, retrying and showingAnswer
 * carry the quiz state between these steps and into the saved instance bundle.
 */
package com.melnofen.akebifree.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.CustomDrawer;
import com.melnofen.akebifree.views.HandwritingView;
import com.melnofen.akebifree.views.holo.KanjiView;
import com.melnofen.akebimodel.swig.Document3;
import com.melnofen.akebimodel.swig.Query;

import app.handwriting.ServiceProvider;
import app.ui.view.HandwritingSender;
import app.dict.loader.DictionarySession;
import app.dict.loader.NativeDictionary;
import app.kanji.cache.KanjiEntry;
import app.kanji.cache.KanjiEntryCache;
import app.prefs.store.Prefs;
import app.strokes.Handwriting.HandwritingType;
import app.util.ColorUtils;

import java.util.Date;
import java.util.Iterator;

/**
 * A class used to test the user on sets of kanji. 
 */
public class SetTesterActivity extends BaseActivity
{
	/**
	 * Shows the level change of the card as a green or red number floating over the test pad.
	 */
	private class FeedbackDrawer implements CustomDrawer.DrawerLayer
	{
		/**
		 * Set through setParent; used for the pad size and to request redraws.
		 */
		CustomDrawer drawer;
		private int count = 0;
		private long startTime = 0;
		Paint paint = new Paint();
		Rect textBounds = new Rect();
		
		/**
		 * Starts a new one-second animation of the level delta; a delta of 0 is ignored, so an
		 * unchanged level shows nothing.
		 */
		public synchronized void setCount(int pCount)
		{
			if (pCount == 0)
				return;
			count = pCount;
			startTime = System.currentTimeMillis();
			
			drawer.invalidate();
		}

		@Override
		public void drawBelow(Canvas canvas) 
		{
			// we don't draw below
		}

		@Override
		public synchronized void drawAbove(Canvas canvas) 
		{
			long now = System.currentTimeMillis();
			String txt = String.valueOf(count);
			paint.setAntiAlias(true);
			paint.setSubpixelText(true);
			// Progress off is elapsed ms clamped to 1000. Alpha fades from 255 to 0, the text
			// grows from 48 to 144 px, and it rises by off³·size/10⁹. At 500 ms that gives alpha
			// 128, size 96 and a 12 px rise; at 1000 ms the rise is 144 px. Before any setCount,
			// startTime 0 makes off 1000, so the text is fully transparent.
			long off = Math.min(1000, now - startTime);
	        byte alpha = (byte) (255 - off * 255 / 1000);
	        int size = (int) (48 + 96L * off / 1000);
	        paint.setTextSize(size);
	        int y = (int) (drawer.getHeight() / 2 - ((off * off * off * size) / 1000000000));
	        // Positive deltas draw green and negative ones red, each with the fading alpha in the
	        // top byte.
	        if (count > 0)
	        	paint.setColor((alpha << 24) | 0xFF00);
	        else
	        	paint.setColor((alpha << 24) | 0xFF0000);
	        paint.getTextBounds(txt, 0, txt.length(), textBounds);
	        // Subtracting the bounds centre centres the number on the pad both ways.
	        canvas.drawText(txt, drawer.getWidth() / 2 - textBounds.centerX(), y - textBounds.centerY(), paint);
			// Redraws are requested only until the animation has run its full second.
			if (off < 1000)
				drawer.invalidate();
		}
		
		@Override
		public void setParent(CustomDrawer pDrawer)
		{
			drawer = pDrawer;
		}
	} 
	
	/**
	 * Iterates over the kanji in the sets.
	 */
	private class CardIterator implements Iterator<KanjiEntry>
	{
		/**
		 * cardIndex starts at -1 so the first increment in findNext lands on index 0; setName
		 * holds the set of the last returned card and is read by pickNextCard.
		 */
		private int setIndex = 0;
		private int cardIndex = -1;
		private String setName = "";
		
		boolean started = false;
		KanjiEntry nextCard = null;
		
		/**
		 * Steps to the next card in set order, skipping empty sets, and returns null once every
		 * set is used up or the session is gone. The outer loop body runs only once. Other methods
		 * in this class call it directly as a plain cursor.
		 */
		private KanjiEntry findNext()
		{
			DictionarySession session = getSession();
			if (session == null)
				return null;
			
			while (true)
			{
				cardIndex++;
				while (setIndex < cards.length && cardIndex >= cards[setIndex].length)
				{
					cardIndex = 0;
					setIndex++;
				}
				if (setIndex >= cards.length)
					return null;
				setName = setNames[setIndex];
				return cards[setIndex][cardIndex];
			}
		}
		
		@Override
		public boolean hasNext()
		{
			// hasNext prefetches one card; next hands that card back and clears the flag, so the
			// following call fetches again.
			if (!started)
			{
				nextCard = findNext();
				started = true;
			}
			
			return nextCard != null;
		}

		@Override
		public KanjiEntry next() 
		{
			if (started)
			{
				KanjiEntry res = nextCard;
				started = false;
				nextCard = null;
				return res;
			}
			else
				return findNext();
		}
		
		@Override
		public void remove() 
		{
			throw new AssertionError();
		}
	};

	// group names to test
	String[] setNames;

	// groups to test
	KanjiEntry[][] cards;
	
	// current displayed card
	KanjiEntry currentCard;
	// did the user get their answer correct
	boolean answerCorrect = false;
	// are we retrying after a fail?
	boolean retrying = false;
	
	// set name of the card
	String cardSetName = "";
	// used when restoring state
	boolean showingAnswer = false;
	
	// set name
	String setName;
	
	// control buttons
    Button infuseButton;
    Button noIdeaButton;
    Button skipButton;
    Button checkButton;
    Button tryAgainButton;

    // the handwriting view
    HandwritingView handwritingView;

    // the result controls are children of this
    LinearLayout answerLayout;
    // displays answer result
    TextView mainText;
    // displays the set the kanji came from
    TextView sourceText;
    // displays extra text
    TextView subText;
    // feedback drawer
    FeedbackDrawer feedbackDrawer;

	// shows the kanji being tested
    KanjiView kanjiView;

    /**
     * User decided to skip the kanji. Calculate the next one.
     */
    private void skipKanji()
    {
    	// The level shown is read before updateSchedule runs, so it is the level before this skip;
    	// a skip is scheduled like a correct answer.
    	showResult(true, R.string.kanjitest_skipped, getResources().getString(R.string.kanjitest_xp) + currentCard.getLevel() + "/" + getLimit());
    	showCard();
    	updateSchedule(true);
    }
    
    /**
     * Update the model. The user didn't know the correct answer so record this.
     */
	private void markNoIdea()
	{
		// Same flow as a skip, but the schedule records a failure.
		showResult(false, R.string.kanjitest_no_idea, getResources().getString(R.string.kanjitest_xp) + currentCard.getLevel() + "/" + getLimit());
		showCard();
		updateSchedule(false);
	}
	
	/**
	 * Helper method to create an intent to the activity.
	 */
	public static Intent createIntent(Context context, String name, String[] kanji, String[] setNames)
	{
		Intent intent = new Intent(context, SetTesterActivity.class);
		// These keys must match what onCreate reads; kanji and setNames must have equal lengths or
		// the activity finishes.
		intent.putExtra("kanji", kanji);
		intent.putExtra("names", setNames);
		intent.putExtra("name", name);
		return intent;
	}
	
	/**
	 * Value result from test. Show it on the control.
	 */
	private void showResult(boolean pCorrect, int pMain, String pSub)
	{
		// answerCorrect is only saved and restored by this class.
		answerCorrect = pCorrect;
		mainText.setText(pMain);
		subText.setText(pSub);
	}
	
	/**
	 * Show a result to the user.
	 */
	private void showResult(boolean pCorrect, int pMain, int pSub)
	{
		answerCorrect = pCorrect;
		mainText.setText(pMain);
		subText.setText(pSub);
	}
	
	/**
	 * Limit is the level where it is considered 
	 * memorized.
	 */
	private int getLimit()
	{
		// Falls back to 100 without a session; getSession has then already finished the activity.
		DictionarySession session = getSession();
		if (session == null)
			return 100;
		return session.getUserData().getDataSource().get(Prefs.committedMinimum);
	}
	/**
	 * Save the result from the test. Determines next time card should be shown. 
	 */
    private void updateSchedule(boolean pCorrect)
    {
    	DictionarySession session = getSession();
    	if (session == null)
    		return;
    	
    	int bump = session.getUserData().getDataSource().get(Prefs.correctScore);
    	int dropee = session.getUserData().getDataSource().get(Prefs.incorrectScore);
    	boolean zeroToOne = session.getUserData().getDataSource().get(Prefs.stagnationToUnknown);
    	int limit = getLimit();
    	
    	if (currentCard != null)
    	{
    		currentCard.beginBatch();
    		try
    		{
    			currentCard.setActive(false);
    			currentCard.setDate(new Date());
    			int change;
    			if (pCorrect == true)
    				change = bump;
    			else
    				change = -dropee;
    			
    			int oldLevel = currentCard.getLevel();
    			// The new level is kept within 0 or 1 at the bottom and limit at the top. With
    			// incorrectScore 5, level 2 would drop to -3, so it becomes 0 when
    			// stagnationToUnknown is set and 1 otherwise. With correctScore 10 and limit 100,
    			// level 95 would rise to 105 and is capped at 100. A card set to 0 is then passed
    			// over by pickNextCard.
    			if (currentCard.getLevel() + change <= 0)
    				if (zeroToOne)
    					currentCard.setLevel(0);
    				else
    					currentCard.setLevel(1);
    			else
				{
    				int newLevel = currentCard.getLevel() + change;
    				if (newLevel >= limit)
    					currentCard.setLevel(limit);
    				else
    					currentCard.setLevel(newLevel);
				}
    			// The feedback shows the change after clamping, for example +5 in the capped case
    			// above.
    			feedbackDrawer.setCount(currentCard.getLevel() - oldLevel);
    		}
    		finally
    		{
    			// endBatch sits in finally so the batch closes even if a setter throws.
    			currentCard.endBatch();
    		}
    	}
    }
    
    /**
     * Check the handwriting to see if it is correct. 
     */
    private void checkAnswer()
    {
    	// With no strokes there is nothing to grade, and the screen is left as it is.
    	Query writing = handwritingView.getNativeStrokes();
    	if (writing == null)
    		return;

    	DictionarySession session = getSession();
    	if (session == null)
    		return;
    	
    	NativeDictionary dictionary = session.getDictionary();
    	
    	// what did the engine think the character was?
    	String result = dictionary.getGrammar().lookup(writing, 10);

    	// The card key is searched for in the lookup result; a hit at index 2 puts 3 in place of
    	// %i.
    	int index = -1;
    	if (result != null)
    		index = result.indexOf(currentCard.getKey());

		boolean flag = false;
		HandwritingType type;
		if (index >= 0)
    	{
			flag = true;
			type = HandwritingType.KANJI_GRID_CORRECT;
			
    		showResult(true, R.string.kanjitest_correct,
    				getResources().getString(R.string.kanjitest_correct_sub).replaceAll("%i", "" + (index + 1)));
    	}
    	else
    	{	
			Document3 document = currentCard.getWord(dictionary);
			// A miss is graded as wrong strokes when the card's word document is invalid, its body
			// is not hidden, or the body width differs from the query capacity. Otherwise it is
			// graded as not found, with %s replaced by the lookup result, or by an empty string if
			// that is null.
			if (!document.isValid() || !document.getBody().isHidden() || document.getBody().getWidth() != writing.getCapacity())
			{
				type = HandwritingType.KANJI_GRID_WRONG_STROKES;
				
				showResult(false, R.string.kanjitest_incorrect,
						R.string.kanjitest_incorrect_sub_strokes);
			}
			else
			{
				type = HandwritingType.KANJI_GRID_WRONG_NOT_FOUND;
				
				showResult(false, R.string.kanjitest_incorrect,
						getResources().getString(R.string.kanjitest_incorrect_sub).replaceAll("%s", result == null ? "" : result));
			}
    	}
		
		// The sample is sent with its outcome type whether the answer was right or wrong, and
		// before the pad is cleared.
		HandwritingSender.send(handwritingView, currentCard.getKey(), type);
		
		handwritingView.clear();
    
		// An answer given while retrying never changes the level; showCard then resets retrying.
		if (!retrying)
			updateSchedule(flag);
		showCard();
    }
    /**
     * Apply decay to the cards in the tested sets.
     */
    private void loadCards()
    {
    	DictionarySession session = getSession();
    	if (session == null)
    		return;
    	// A fresh iterator makes decay cover every card of every tested set.
    	session.getUserData().getBookmarkStore().applyDecay(session.getUserData().getStoreProvider(), 
    			session.getUserData().getDataSource(), new CardIterator());
    }
    
    /**
     * Return the session.
     * 
     * If the session doesn't exist, finish the activity.
     */
    private DictionarySession getSession()
    {
    	DictionarySession session = ServiceProvider.provider.getSession(this);
    	
    	// Callers must return at once on null, since the activity is already finishing.
    	if (session == null)
		{
			finish();
			return null;
		}
		return session;
    }
    
    
    /**
     * Show the card, enter the answer mode.
     */
    private void showCard()
    {
    	// showingAnswer is saved so a restore returns to this screen. The button now reads OK!,
    	// and because answerLayout is visible its next click runs showNextCard.
    	showingAnswer = true;
		retrying = false;
		
    	kanjiView.setKanji(currentCard);
    	kanjiView.setKnown(true);
    	kanjiView.setVisibility(View.VISIBLE);
		handwritingView.setVisibility(View.GONE);

		answerLayout.setVisibility(View.VISIBLE);
    	checkButton.setVisibility(View.VISIBLE);
		noIdeaButton.setVisibility(View.GONE);
		skipButton.setVisibility(View.GONE);
		checkButton.setText("OK!");

		// With no current card this is the empty end screen, where only the result texts remain.
		if (currentCard != null)
		{
			tryAgainButton.setVisibility(View.VISIBLE);
		}
		else
		{
			tryAgainButton.setVisibility(View.GONE);
			checkButton.setVisibility(View.GONE);
			kanjiView.setVisibility(View.GONE);
		}
    }
    
    /**
     * Load up the next card and then show it.
     * 
     * If there are no more cards, show an appropriate message instead.
     */
    private void showNextCard()
    {
    	// The next card is picked first, then decay is applied over all sets, then one test is
    	// counted in the stats.
    	pickNextCard();
    	loadCards();
    	ServiceProvider.provider.getStats().onKanjiTest();
    	if (currentCard != null)
    		showQuestion();
    	else
		{
    		showResult(false, R.string.kanjitest_no_kanji, R.string.kanjitest_no_kanji_sub);
    		
    		// showCard then hides this disabled button too, because currentCard is null.
    		checkButton.setEnabled(false);
			
			showCard();
		}
    }
    /**
     * Shows the next question.
     * 
     * Idempotent.
     */
    private void showQuestion()
    {
    	// Only view state is reset, so calling this again, as the try-again button does, asks the
    	// same card once more.
    	showingAnswer = false;
    	
    	kanjiView.setKanji(currentCard);
    	// During a retry the kanji is shown as known; a fresh question shows it as unknown.
    	if (retrying)
    		kanjiView.setKnown(true);
    	else
    		kanjiView.setKnown(false);
    	handwritingView.clear();
    	
    	// cardSetName is null when no card was picked; both null and empty hide the source line.
    	if (cardSetName == null || cardSetName.equals(""))
    		sourceText.setVisibility(View.GONE);
    	else
		{
    		sourceText.setText(getString(R.string.kanjitest_kanji_source, cardSetName));
    		sourceText.setVisibility(View.VISIBLE);
		}
    	
    	kanjiView.setVisibility(View.VISIBLE);
		handwritingView.setVisibility(View.VISIBLE);
		answerLayout.setVisibility(View.GONE);
		noIdeaButton.setVisibility(View.VISIBLE);
		skipButton.setVisibility(View.VISIBLE);
		checkButton.setVisibility(View.VISIBLE);
		checkButton.setText("Check");
		// Re-enables the button that showNextCard disables on the empty screen.
		checkButton.setEnabled(true);
    }
    
    /**
     * Sets up some text controls and buttons at runtime.
     */
    private void buildViews()
    {
    	// Must run after answerLayout is looked up and before hasCards or restoreState, which use
    	// infuseButton, mainText and subText.
    	mainText = new TextView(this);
    	mainText.setTextColor(getResources().getColor(R.color.text_colour));
    	mainText.setTextSize(48.0f);
    	mainText.setGravity(Gravity.CENTER);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	answerLayout.addView(mainText, lp);
    	
    	subText = new TextView(this);
    	subText.setTextColor(getResources().getColor(R.color.sub_text_colour));
    	subText.setTextSize(24.0f);
    	subText.setGravity(Gravity.CENTER);
    	lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	answerLayout.addView(subText, lp);

    	tryAgainButton = new Button(this);
    	tryAgainButton.setText(R.string.kanjitest_try_again);
    	lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	lp.gravity = Gravity.BOTTOM;
    	tryAgainButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Asks the same card again; retrying keeps checkAnswer from changing its level.
				retrying = true;
				showQuestion();
			}
		});
    	answerLayout.addView(tryAgainButton, lp);
    	
    	infuseButton = new Button(this);
    	infuseButton.setText(R.string.kanjitest_infuse);

    	lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	lp.gravity = Gravity.BOTTOM;
    	infuseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Takes the first level-0 card in set order, raises it to half the limit (50 when
				// the limit is 100) so pickNextCard will consider it, and asks it at once. When no
				// such card is left, the button is disabled.
				CardIterator iter = new CardIterator();
				KanjiEntry card = null;
				
				while ((card = iter.findNext()) != null)
				{
					if (card.getLevel() == 0)
					{
						card.setLevel(getLimit() / 2);
						currentCard = card;
						showQuestion();
						return;
					}
				}
				infuseButton.setText(R.string.kanjitest_no_more_infuse);
				infuseButton.setEnabled(false);
			}
		});
    	answerLayout.addView(infuseButton, lp);
    }
    /**
     * Select next kanji to test the user on.
     * 
     * The next card is the card with the best score. We make this score by taking the time since the item was 
     * last reviewed and subtract a value based on the level of the kanji. Cards below the limit are picked
     * before cards that reached it.
     */
    private void pickNextCard()
    {
    	if (cards == null)
    		currentCard = null;
    	
    	String actSet = null, beatSet = null;
    	KanjiEntry actCard = null, beatCard = null;
    	long actValue = 0, beatValue = 0;
    	
    	int limit = getLimit();

    	long now = System.currentTimeMillis();
    	CardIterator iterator = new CardIterator();
    	KanjiEntry next;
    	while ((next = iterator.findNext()) != null)
    	{
    		// Skips the card just tested and any level-0 card, which only infuse brings into play.
    		if (next == currentCard || next.getLevel() == 0)
    			continue;
    		
    		long seconds = (now - next.getDate().getTime()) / 1000;
    		long halfLifeSeconds = 30 * 60;
    		// The score is seconds since the last review minus 30 minutes scaled by level/limit.
    		// With limit 100, a level-50 card reviewed 20 minutes ago scores 1200 - 900 = 300. A
    		// level-10 card reviewed 10 minutes ago scores 600 - 180 = 420 and wins.
    		long value = seconds - (halfLifeSeconds * next.getLevel()) / limit;
    		
    		if (next.getLevel() >= limit)
    		{
    			// The null check lets the first candidate win even with a negative score; on ties
    			// the earlier card stays.
    			if (value > beatValue || beatCard == null)
        		{
        			beatSet = iterator.setName;
    				beatCard = next;
    				beatValue = value;
        		}
    		}
    		else
    		{
    			if (value > actValue || actCard == null)
        		{
        			actSet = iterator.setName;
    				actCard = next;
    				actValue = value;
        		}
    		}
    	}

    	// Cards at the limit are chosen only when no card below it qualifies; if neither pool has
    	// one, currentCard becomes null.
    	if (actCard == null)
    	{
    		currentCard = beatCard;
    		cardSetName = beatSet;
    	}
    	else
    	{
    		currentCard = actCard;
    		cardSetName = actSet;
    	}
    }
    /**
     * Return true if the cache has cards that need to be reviewed.
     */
    private boolean hasCards()
    {
    	if (cards == null)
    		return false;
    	
    	DictionarySession session = getSession();
    	if (session == null)
    		return false;
    	
    	int unlearned = 0;
    	int learned = 0;
    	KanjiEntry entry;
    	CardIterator iterator = new CardIterator();
    	while ((entry = iterator.findNext()) != null)
    	{
    		if (entry.getLevel() == 0)
    			unlearned++;
    		else
    			learned++;
    	}
		
    	// With no level-0 cards, infuse has nothing to raise. With only level-0 cards, the empty
    	// screen is shown and false stops onCreate from asking a question. With no cards at all it
    	// returns true, and showNextCard then shows the empty screen.
    	if (unlearned == 0)
    	{
    		infuseButton.setText(R.string.kanjitest_no_more_infuse);
    		infuseButton.setEnabled(false);
    	}
    	else if (learned == 0)
		{
			showResult(false, R.string.kanjitest_no_kanji, R.string.kanjitest_no_kanji_sub);
	    	
			showCard();
	    	return false;
		}
    	return true;
    }
	
    /**
     * Rebuilds the screen from the keys written by onSaveInstanceState. It returns false when
     * there is no bundle, no session or no card for the saved key, and onCreate then moves on to
     * the next card.
     */
    public boolean restoreState(Bundle savedInstanceState)
	{
        if (savedInstanceState == null)
        	return false;

        DictionarySession session = getSession();
        if (session == null)
        	return false;
        
        // Restoring state is just looking the kanji up again.
        String find = savedInstanceState.getString("c");
        KanjiEntry card = session.getUserData().getBookmarkStore().find(find);
        
        if (card == null)
        	return false;

        currentCard = card;
    	
        answerCorrect = savedInstanceState.getBoolean("ac", false);
        retrying = savedInstanceState.getBoolean("sa", false);

        cardSetName = savedInstanceState.getString("ks");
        if (cardSetName == null)
        	cardSetName = "";
        
        String mainText = savedInstanceState.getString("am");
        if (mainText == null)
        	mainText = "";
        // The result texts are restored as saved rather than recomputed.
        this.mainText.setText(mainText);
        
        String subText = savedInstanceState.getString("as");
        if (subText == null)
        	subText = "";
        this.subText.setText(subText);
        
        showingAnswer = savedInstanceState.getBoolean("ia", false);
        // showCard also clears the restored retrying flag.
        if (showingAnswer)
        	showCard();
        else
        	showQuestion();
        
        return true;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	
    	DictionarySession session = getSession();
		if (session == null)
		{
			finish();
			return;
		}
		
		setName = getIntent().getStringExtra("name");
		if (setName == null)
			setName = "";
		setNames = getIntent().getStringArrayExtra("names");
		if (setNames == null)
			setNames = new String[0];
		
    	String[] strings = getIntent().getStringArrayExtra("kanji");
    	if (strings == null)
    		strings = new String[0];
    	
    	// Each kanji string pairs with a set name by index; a mismatch ends the activity.
    	if (strings.length != setNames.length)
    	{
    		finish();
    		return;
    	}

    	KanjiEntryCache cache = session.getUserData().getBookmarkStore();
    	cards = new KanjiEntry[strings.length][];
    	for (int i = 0; i < strings.length; i++)
    	{
    		// Each string becomes the entries of one set.
    		cards[i] = cache.toEntries(strings[i]);
    	}
    	
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.set_tester) + (setName.length() == 0 ? "" : " - " + setName));
		
		// The layout must be set before the findViewById calls below.
		setContentView(R.layout.kanji_test_menu);
    	
    	noIdeaButton = (Button) findViewById(R.id.cbn_no_idea);
    	noIdeaButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				markNoIdea();
			}
		});

    	skipButton = (Button) findViewById(R.id.cbn_skip);
    	skipButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				skipKanji();
			}
		});
    	
    	checkButton = (Button) findViewById(R.id.btn_check);
    	checkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// One button serves both steps: it grades while the answer is hidden and advances
				// once it is shown.
				if (answerLayout.getVisibility() != View.VISIBLE)
					checkAnswer();
				else
					showNextCard();
			}
		});

    	kanjiView = (KanjiView) findViewById(R.id.kvw_test);
    	
    	handwritingView = (HandwritingView) findViewById(R.id.hwv_test);
    	handwritingView.setColour(ColorUtils.getColor(this, R.attr.akebiKanjiGridAccentColour));
    	
    	answerLayout = (LinearLayout) findViewById(R.id.lay_answer);
    	sourceText = (TextView) findViewById(R.id.txt_from_set);
    	
    	feedbackDrawer = new FeedbackDrawer();
    	CustomDrawer testPad = (CustomDrawer) findViewById(R.id.cdr_test);
		// The feedback number is drawn over the test pad.
		testPad.setDrawer(feedbackDrawer);
		
    	buildViews();
        
    	// When hasCards returns false, the empty screen is already up. Otherwise a restored card
    	// takes precedence over picking a new one.
    	if (hasCards() && !restoreState(savedInstanceState))
    		showNextCard();
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The shared menu handler gets the item first.
		if (BaseActivity2.handleMenuItem(this, item))
			return true;
		
		return super.onOptionsItemSelected(item);
	}
    
	@Override
    protected void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState(outState);

        // Save the user's guess state
        outState.putString("c", currentCard == null ? "" : currentCard.getKey());
        // Keys match restoreState; a missing card is saved as an empty key.
        outState.putBoolean("ac", answerCorrect);
        outState.putBoolean("sa", retrying);
        outState.putString("ks", cardSetName);
        outState.putBoolean("ia", showingAnswer);
        
        // The texts are saved exactly as displayed.
        outState.putString("am", mainText.getText().toString());
        outState.putString("as", subText.getText().toString());
    }
}
