/*
 * Runs a flashcard session over one or more word lists that the intent names by folder index and
 * list index. onCreate turns those indices back into lists and picks a scheduler from the order
 * mode. It also inflates a front (question) view, a back (answer) view and an empty view, and
 * switches between them through a crossfade root. The scheduler supplies each card and the action
 * bar text. The back view's buttons either update the current card's counters in a batch or mark
 * it learned; each then fetches the next card and returns to the question side. The scheduler's
 * state, and whether the answer side was showing, go into the instance state and are restored on
 * recreation.
 */
package com.melnofen.akebifree.activities.flashcards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui.model.Group;
import app.backup.FuriganaSplitter;
import app.backup.VerbFormResolver;
import app.wordlist.WordEntry;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.wordlist.WordListManager;
import app.handwriting.ServiceProvider;
import app.ui.view.TextSpeaker;
import app.util.AppUtils;
import app.observable.ObservableArrayList;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.BaseActivity;
import com.melnofen.akebifree.activities.BaseActivity2;
import com.melnofen.akebifree.views.AutoSizeTextView;
import com.melnofen.akebifree.views.CrossfadeLayout;
import com.melnofen.akebifree.views.holo.wordview.TranslationView;
import com.melnofen.akebifree.views.holo.wordview.WordView;

import java.util.ArrayList;
import java.util.Date;

public class FlashcardActivity extends BaseActivity
{
    /**
     * The intent carries two parallel int arrays under K_NOTES and K_INDICES, holding the folder
     * index and the list index of each chosen list, paired by position.
     */
    private static final String K_NOTES            = "gid";
    private static final String K_INDICES          = "lid";
    private static final String K_ORDER_MODE       = "oM";
    private static final String K_QUESTION_MODE    = "qM";
    private static final String K_SHUFFLE_HAN      = "sH";
    private static final String K_ADVANCED_VISIBLE = "av";
    
    /**
     * Key of the nested bundle that holds the scheduler's own saved state.
     */
    private static final String K_ORDERING_STATE = "o";
    
    /**
     * @return An intent whose extras consist of the question mode, the order mode, the flag for including learned
     *         cards, and the folder and list indices of the given lists.
     */
    public static Intent createIntent(Context c, WordList[] notes, int orderMode, int questionMode, boolean shuffleHan)
    {
        // The shuffle flag ends up as the scheduler's includeAll argument, which decides whether
        // cards already marked learned are kept.
        Intent i = new Intent(c, FlashcardActivity.class);
        
        i.putExtra(K_QUESTION_MODE, questionMode);
        i.putExtra(K_ORDER_MODE, orderMode);
        i.putExtra(K_SHUFFLE_HAN, shuffleHan);
        
        // Destructure and save.
        ArrayList<Integer> groupIds = new ArrayList<Integer>();
        ArrayList<Integer> listIds = new ArrayList<Integer>();
        
        // Each list is located by climbing to its folder and then to the manager. A null list, a
        // missing parent, or a parent that does not contain its child skips that list. The arrays
        // may then be shorter than notes, but both gain an element in the same iteration, so they
        // always stay the same length.
        for (int j = 0; j < notes.length; j++)
        {
            WordList note = notes[j];
            if (note == null) continue;
            
            WordFolder list = note.getParent();
            if (list == null) continue;
            int index = list.indexOf(note);
            if (index < 0) continue;
            
            WordListManager group = list.getParent();
            if (group == null) continue;
            int groupId = group.indexOfFolder(list);
            if (groupId < 0) continue;
            
            groupIds.add(groupId);
            listIds.add(index);
        }
        
        i.putExtra(K_NOTES, AppUtils.toIntArray(groupIds));
        i.putExtra(K_INDICES, AppUtils.toIntArray(listIds));
        return i;
    }
    
    /**
     * Reverses createIntent's encoding against the manager returned by ServiceProvider. Returns
     * null when either array is missing, when their lengths differ, when there is no manager, or
     * when no pair resolves. A pair whose folder or list index is out of range is dropped silently
     * rather than failing the whole call.
     */
    private WordList[] resolveCards(int[] groupIds, int[] listIds)
    {
        if (groupIds == null || listIds == null) return null;
        if (groupIds.length != listIds.length) return null;
        
        WordListManager root = ServiceProvider.getConfig(this);
        if (root == null) return null;
        
        int sz = groupIds.length;
        ArrayList<WordList> ret = new ArrayList<WordList>();
        for (int i = 0; i < sz; i++)
        {
            int gid = groupIds[i];
            int lid = listIds[i];
            // Example: with 2 folders, a gid of 2 fails this bound, so that pair is skipped while
            // the other pairs still load.
            if (gid < 0 || gid >= root.getFolderCount()) continue;
            
            ObservableArrayList<WordList> list = root.getFolder(gid);
            if (lid < 0 || lid >= list.size()) continue;
            
            ret.add(list.get(lid));
        }
        
        if (ret.size() == 0) return null;
        else return ret.toArray(new WordList[ret.size()]);
    }
    
    /**
     * These views are looked up or inflated once in onCreate and reused for every card; root
     * crossfades between the front, back and none views.
     */
    private CrossfadeLayout root;
    private ScrollView      answerScroll;
    private View            frontView;
    private View            backView;
    private View            noneView;
    private TextView        spreeView;
    private TextView        successRateView;
    private WordView        answerView;
    private LinearLayout    questionContainer;
    
    /**
     * answerShown records which side was last requested, even when there is no card, and it is the
     * value onSaveInstanceState stores.
     */
    private boolean               answerShown;
    private boolean               shuffled;
    private int                   orderMode;
    /**
     * questionMode picks the question layout in showQuestion; values 0 to 5 are handled, and any
     * other value throws.
     */
    private int                   questionMode;
    private FlashcardScheduler scheduler;
    
    /**
     * The card to be shown.
     */
    WordEntry card;
    
    /** Sets the current card and updates the action bar. */
    public void setCard(WordEntry card)
    {
        // The title and subtitle are read from the scheduler's current entry, not from this
        // argument, so callers pass the card the scheduler has just returned. Without an action
        // bar the card is still stored.
        this.card = card;
        
        ActionBar bar = getSupportActionBar();
        if (bar == null) return;
        
        bar.setTitle(scheduler.getCurrentTitle(this));
        bar.setSubtitle(scheduler.getSubheader(this));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Create the Crossfade layout.
        root = new CrossfadeLayout(this);
        root.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setContentView(root);
        
        // Determine the notes.
        int[] noteGroupIds = getIntent().getIntArrayExtra(K_NOTES);
        int[] noteListIds = getIntent().getIntArrayExtra(K_INDICES);
        // A null result covers every resolution failure, and in that case the activity closes
        // instead of running with no lists.
        WordList[] notes = resolveCards(noteGroupIds, noteListIds);
        
        // Ensure it worked.
        if (notes == null)
        {
            this.finish();
            return;
        }
        
        // Set up other variables.
        orderMode = getIntent().getIntExtra(K_ORDER_MODE, 1);
        questionMode = getIntent().getIntExtra(K_QUESTION_MODE, 1);
        shuffled = getIntent().getBooleanExtra(K_SHUFFLE_HAN, false);
        // state is null on a first launch. Each scheduler treats null as a fresh start, and when
        // its own restore checks fail it clears the restored current entry.
        Bundle state = savedInstanceState == null ? null : savedInstanceState
                .getBundle(K_ORDERING_STATE);
        
        // Create the card ordering mode.
        switch (orderMode)
        {
            case 0:
                scheduler = new SequentialScheduler(state, notes, shuffled);
                break;
            
            case 1:
                scheduler = new ShuffleScheduler(state, notes, shuffled);
                break;
            
            case 2:
                scheduler = new PriorityScheduler(state, notes, shuffled);
                break;
            
            default:
                this.finish();
                return;
        }
        
        // Create the views.
        LayoutInflater inflater = this.getLayoutInflater();
        // All three views are inflated with no parent and are only shown through
        // root.transitionTo.
        frontView = inflater.inflate(R.layout.flashcard_front, null, false);
        backView = inflater.inflate(R.layout.flashcard_back, null, false);
        noneView = inflater.inflate(R.layout.flashcard_none, null, false);
        
        // Set up the back view.
        backView.findViewById(R.id.flashcards_idk).setOnClickListener(idkListener);
        backView.findViewById(R.id.flashcards_ikr).setOnClickListener(ikrListener);
        backView.findViewById(R.id.flashcards_hide_word).setOnClickListener(hideWordListener);
        
        // Save some useful references.
        this.answerScroll = (ScrollView)backView
                .findViewById(R.id.flashcard_content_answer_scrollview);
        
        // Set up the front view.
        frontView.findViewById(R.id.flashcards_flip).setOnClickListener(flipListener);
        // The spree and success-rate labels live on the back view, so they are only filled in by
        // showAnswer.
        this.spreeView = (TextView)backView.findViewById(R.id.flashcards_spree);
        this.successRateView = (TextView)backView.findViewById(R.id.flashcards_success_rate);
        this.answerView = (WordView)backView.findViewById(R.id.flashcards_answer);
        this.questionContainer = (LinearLayout)frontView
                .findViewById(R.id.flashcard_content_question);
        
        // Set up the cards.
        setCard(scheduler.getCurrentCard());
        if (savedInstanceState != null && savedInstanceState.getBoolean(K_ADVANCED_VISIBLE, false))
            showAnswer();
        else showQuestion();
        
        // Request the needed services.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This counter is bumped on every creation, including creations that restore saved state.
        ServiceProvider.provider.getStats().onFlashcardUse();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The shared menu handler gets the first chance at each item, and only items it leaves
        // unhandled reach the superclass.
        if (!BaseActivity2.handleMenuItem(this,item))
            return super.onOptionsItemSelected(item);
        else return true;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // Save the ordering state.
        Bundle state = new Bundle();
        // The scheduler writes into a bundle of its own, so its short keys stay apart from the
        // activity's keys.
        scheduler.saveState(state);
        outState.putBundle(K_ORDERING_STATE, state);
        
        // Save the answer state.
        outState.putBoolean(K_ADVANCED_VISIBLE, this.answerShown);
    }
    
    private OnClickListener hideWordListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // markLearned acts on the scheduler's current entry, so it must run before nextCard
            // replaces that entry. Schedulers that drop learned cards step their cursor back so
            // the card that follows is not skipped.
            scheduler.markLearned();
            setCard(scheduler.nextCard());
            
            // Show a new question.
            showQuestion();
        }
    };
    
    private OnClickListener idkListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Transaction start.
            card.beginBatch();
            try
            {
                // Change our card data.
                card.setDate(new Date());
                
                // Reset the streak.
                card.setMistakes(0);
                
                // Increment the score.
                card.setScore(card.getScore() + 1);
            }
            finally
            {
                // Transaction end.
                card.endBatch();
            }
            
            // Show the next question.
            setCard(scheduler.nextCard());
            showQuestion();
        }
    };
    
    private OnClickListener ikrListener = new OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // Transaction start.
            card.beginBatch();
            try
            {
                // Change our card data.
                card.setDate(new Date());
                
                // Set the streak.
                card.setMistakes(card.getMistakes() + 1);
                
                // Add to the strength.
                card.setStrength(card.getStrength() + 1);
                
                // Add to the score.
                card.setScore(card.getScore() + 1);
            }
            finally
            {
                // Transaction end.
                card.endBatch();
            }
            
            // Show the next card.
            setCard(scheduler.nextCard());
            showQuestion();
        }
    };
    
    private OnClickListener flipListener = new OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            showAnswer();
        }
    };
    
    /**
     * Transitions the current view to the answer-advanced view.
     */
    public void showAnswer()
    {
        // The flag is set before the null check, so the saved state reflects the request even when
        // there is no card and the view is left unchanged.
        this.answerShown = true;
        
        // Don't bother if there is no card.
        if (card == null) return;
        
        // Scroll the answer-advanced view to the top.
        answerScroll.scrollTo(0,0);
        
        // Show the currently flipped word.
        answerView.setReference(card.getItem());
        
        // Generate localized-string for spree and success.
        String spreeString, successString;
        Resources r = getResources();
        spreeString = r.getString(R.string.flashcards_spree);
        successString = r.getString(R.string.flashcards_success_rate);
        
        // Set the spree and success information.
        spreeView.setText(String.format(spreeString, card.getMistakes()));
        successView:
        {
            int score = card.getScore();
            int strength = card.getStrength();
            // rate is the integer percentage of strength over score, and is 0 when score is 0 so
            // there is no division by zero. Example: strength 3 and score 4 give 300 / 4 = 75.
            int rate = score != 0 ? 100 * strength / score : 0;
            // The success format takes strength, score and rate, in that order.
            successRateView.setText(String.format(successString,strength,score,rate));
        }
        
        // Make the transition to the answer-advanced view.
        root.transitionTo(backView, true);
    }
    
    /**
     * Transitions the current view to the answer-hidden view.
     */
    public void showQuestion()
    {
        this.answerShown = false;
        
        // If there is no card to show, then show the none view.
        if (card == null)
        {
            root.transitionTo(noneView, true);
            return;
        }
        
        // Setup the question view.
        questionContainer.removeAllViews();
        // Cases cover modes 0 to 5 in no particular order, and any other questionMode throws
        // AssertionError.
        switch (questionMode)
        {
            case 0:
            { // Show the word's text as the title.
                AutoSizeTextView tv = new AutoSizeTextView(this);
                tv.setText(card.getItem().getDisplayText());
                tv.setTextSize(32.0f);
                tv.setTextColor(Color.BLACK);
                questionContainer.addView(tv);
                break;
            }
            case 1:
            { // Show the word's reading as the title.
                AutoSizeTextView tv = new AutoSizeTextView(this);
                tv.setText(card.getItem().getDisplayBranchText());
                tv.setTextSize(32.0f);
                tv.setTextColor(Color.BLACK);
                questionContainer.addView(tv);
                break;
            }
            case 3:
            { // Show the word with its furigana.
                AutoSizeTextView tv = new AutoSizeTextView(this);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // The furigana text is built into ssb from the item and its display text, and
                // SPANNABLE keeps the spans when the text is set.
                FuriganaSplitter.appendFurigana(ssb, card.getItem(), card.getItem().getDisplayText());
                tv.setText(ssb,TextView.BufferType.SPANNABLE);
                tv.setTextSize(32.0f);
                tv.setTextColor(Color.BLACK);
                questionContainer.addView(tv);
                break;
            }
            case 2:
            { // Show every sense of the word in a scrolling list.
                ScrollView scroll = new ScrollView(this);
                LinearLayout content = new LinearLayout(this);
                
                // Every section of the parent group of this item's node gets its own
                // TranslationView, shown in question mode.
                Group sense = card.getItem().getNode().getParent();
                for (int i = 0,c = sense.getSectionCount(); i < c; i++)
                {
                    TranslationView tv = new TranslationView(this);
                    tv.setSense(sense.getSectionAt(i));
                    tv.setQuestionMode(true);
                    content.addView(tv,new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                content.setOrientation(LinearLayout.VERTICAL);
                
                scroll.addView(content, new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                
                questionContainer.addView(scroll, new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                break;
            }
            case 5:
            { // Show the "play again" button and speak the word for recall.
                View.OnClickListener speakerListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // card is read when the click happens, so this always speaks the card that
                        // is current at that moment.
                        TextSpeaker.speak(FlashcardActivity.this,card.getItem().getDisplayBranchText());
                    }
                };
                
                Button b = new Button(this);
                b.setText(R.string.flashcards_play_again);
                b.setTextSize(32.0f);
                b.setTextColor(Color.BLACK);
                b.setOnClickListener(speakerListener);
                // Called directly with null so the word is spoken once as soon as the question
                // appears; the listener never reads its view argument.
                speakerListener.onClick(null);
                questionContainer.addView(b);
                break;
            }
            case 4:
            { // Show the resolved verb form in italics.
                AutoSizeTextView tv = new AutoSizeTextView(this);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(VerbFormResolver.resolveVerbForm(card.getItem()));
                // The italic span runs from 0 to the full length, so it covers the whole resolved
                // form.
                ssb.setSpan(new StyleSpan(Typeface.ITALIC), 0,ssb.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.setText(ssb,TextView.BufferType.SPANNABLE);
                tv.setTextSize(32.0f);
                tv.setTextColor(Color.BLACK);
                questionContainer.addView(tv);
                break;
            }
            default:
                throw new AssertionError();
        }
        
        // Make the transition to the question-hidden view.
        root.transitionTo(frontView, true);
        
        // Prepare the answer view for this card.
        answerView.setReference(card.getItem());
    }
    
}
