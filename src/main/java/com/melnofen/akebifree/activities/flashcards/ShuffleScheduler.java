package com.melnofen.akebifree.activities.flashcards;

import android.os.Bundle;

import app.wordlist.WordList;

import java.util.ArrayList;
import java.util.Collections;

/** Scheduler mechanics for the random shuffle flashcard mode. */
public class ShuffleScheduler extends FlashcardScheduler
{
    /**
     * A shuffled copy of the base entries; position is the next slot to hand out.
     */
    private final ArrayList<CardEntry> shuffledEntries;
    private int                      position;
    
    public ShuffleScheduler(Bundle state, WordList[] notes, boolean includeAll)
    {
        super(state, notes, includeAll);
        
        shuffledEntries = getEntries();
        Collections.shuffle(shuffledEntries);
        position = 0;
        
        // Restore our scheduler state.
        if (!restoreOrder(state)) current = null;
    }
    
    
    
    /**
     * Shuffles the given list of {@link CardEntry CardEntries} so that every item moves to a later slot and the items
     * at the end of the list tend not to land at its front.
     */
    static void shuffleEntries(ArrayList<CardEntry> toShuffle)
    {
        // For about the first third of the list, the last items are not picked.
        int jumpAhead = toShuffle.size() > 2 ? (toShuffle.size() + 3 - 1) / 3 : 0;
        // Example with 6 entries: jumpAhead is 2. At i=0 the range is 3, so slots 1 to 3; at i=1
        // slots 2 to 4; from i=2 on, any later slot.
        for (int i = 0; i < toShuffle.size() - 1; i++)
        {
            // Get a random later index, leaving out the tail while within the first third.
            int range = toShuffle.size() - Math.max(0, jumpAhead - i) - (i + 1);
            int toSwap = i + 1 + Math.min(range - 1, (int)(Math.random() * range));
            
            // Do the swap.
            CardEntry swapin = toShuffle.get(toSwap);
            toShuffle.set(toSwap, toShuffle.get(i));
            toShuffle.set(i, swapin);
        }
    }
    
    private boolean restoreOrder(Bundle state)
    {
        // Restore our ordering state.
        if (state == null) return false;
        
        // Read the primary index.
        position = state.getInt("nci");
        if (position < 0 || position >= entryCount())
        {
            position = 0;
            return false;
        }
        
        // Read the secondary list.
        ArrayList<CardEntry> list = restoreEntries("slh", state);
        if (list == null) return false;
        
        shuffledEntries.removeAll(list); // Prevent overlaps.
        // Saved items go back at the saved position, so the upcoming cards match those before
        // recreation. The rest keep a fresh shuffle.
        shuffledEntries.addAll(Math.min(shuffledEntries.size(),position), list);
        return true;
    }
    
    /** Reshuffles this scheduler's shuffled entry list. */
    private void reshuffle()
    {
        shuffleEntries(shuffledEntries);
    }
    
    @Override
    public void saveState(Bundle outState)
    {
        super.saveState(outState);
        
        // Store the 10 items from the cursor on, or the last 10 items if fewer remain.
        int pivot = Math.max(0,Math.min(shuffledEntries.size(),position));
        int start = pivot;
        int end   = start + 10;
        if (end > shuffledEntries.size())
        {
            end = shuffledEntries.size();
            start = Math.max(0,shuffledEntries.size() - 10);
        }
        
        // Save.
        saveEntries(outState,"slh",shuffledEntries.subList(start,end));
        outState.putInt("nci",position);
    }
    
    @Override
    protected void onEntryRemoved(CardEntry entry)
    {
        // Keeps the shuffled list in step with the base entries.
        shuffledEntries.remove(entry);
    }
    
    @Override
    protected CardEntry nextEntry()
    {
        if (shuffledEntries.size() == 0) return null;
        
        // Get the current CardEntry.
        CardEntry ce = shuffledEntries.get(position);
        
        // Move our position.
        position++;
        // Reaching the end reshuffles in place and restarts at slot 0. advanceIndex still updates
        // the shared counters.
        if (position >= shuffledEntries.size())
        {
            reshuffle();
            position = 0;
        }
        
        // Update the cycle count.
        advanceIndex();
        
        return ce;
    }
    
    @Override
    public void markLearned()
    {
        super.markLearned();
        if (includeAll) return;
        
        // Move back by one if possible.
        if (this.position > 0) this.position--;
    }
    
}
