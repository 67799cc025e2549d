package com.melnofen.akebifree.activities.flashcards;

import android.os.Bundle;

import app.wordlist.WordList;

/**
 * Serves entries in list order and wraps to the start after the last one.
 */
public class SequentialScheduler extends FlashcardScheduler
{
    /**
     * The next slot to serve, saved separately from the base index.
     */
    private int nextIndex = 0;
    
    public SequentialScheduler(Bundle state, WordList[] notes, boolean includeAll)
    {
        super(state, notes, includeAll);
        
        // Restore our ordering state.
        if (!restoreIndex(state)) current = null;
    }
    
    private boolean restoreIndex(Bundle state)
    {
        if (state == null) return false;
        
        // Read the index.
        nextIndex = state.getInt("nci");
        if (nextIndex < 0 || nextIndex >= entryCount()) { nextIndex = 0; return false; }
        else return true;
    }
    
    @Override
    public void saveState(Bundle outState)
    {
        super.saveState(outState);
        
        // Store the index.
        outState.putInt("nci",nextIndex);
    }
    
    @Override
    protected CardEntry nextEntry()
    {
        if (entryCount() == 0) return null;
        
        // Get the next result.
        CardEntry ret = getEntryAt(nextIndex);
        nextIndex++;
        
        // Cycle through if necessary.
        if (nextIndex >= entryCount()) nextIndex = 0;
        
        // Advance to the next card.
        advanceIndex();
        
        return ret;
    }
    
    @Override
    public void markLearned()
    {
        super.markLearned();
        if (includeAll) return;
        
        // Move back by one if possible.
        if (this.nextIndex > 0) this.nextIndex--;
    }
    
}
