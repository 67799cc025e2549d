/*
 * Keeps a working set of at most seven entries, chosen when the queue is built by PRIORITY_ORDER,
 * and cycles through it, reshuffling after each pass. The remaining entries wait in dueEntries.
 * Whenever the entry about to be shown has a mistakes count of 3 or more, it is swapped for the
 * earliest-dated due entry. Saved state holds the working set as entry indices plus the cursor,
 * and the due list is rebuilt from every entry not in the working set. The subheader reports the
 * average mistakes count, capped at 3, as a percentage instead of a position.
 */
package com.melnofen.akebifree.activities.flashcards;

import android.content.Context;
import android.os.Bundle;

import app.wordlist.WordEntry;
import app.wordlist.WordList;

import com.melnofen.akebifree.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.PriorityQueue;

public class PriorityScheduler extends FlashcardScheduler
{
    /** Orders entries with a streak of at least 3 before the others, then by date. */
    private static final Comparator<CardEntry> PRIORITY_ORDER = new Comparator<CardEntry>()
    {
        // An entry is hard when its mistakes count is 0, 1 or 2; at 3 or more, or when negative,
        // it is not hard.
        private boolean isHard(CardEntry ce)
        {
            return ce.card.getMistakes() >= 0 && ce.card.getMistakes() < 3;
        }
        
        @Override
        public int compare(CardEntry e1, CardEntry e2)
        {
            // Non-hard entries sort before hard ones, and entries in the same group sort by
            // ascending date. For example, an entry with 3 mistakes sorts before one with 1,
            // whatever their dates.
            boolean h1 = isHard(e1), h2 = isHard(e2);
            if (h1 == h2) return e1.card.getDate().compareTo(e2.card.getDate());
            else if (h1) return 1;
            else return -1;
        }
    };
    
    /**
     * priorityEntries is the working set shown in turn, dueEntries holds the rest as swap
     * candidates, and priorityIndex is the next slot to show.
     */
    private ArrayList<CardEntry> priorityEntries, dueEntries;
    private int                  priorityIndex;
    
    public PriorityScheduler(Bundle state, WordList[] notes, boolean includeAll)
    {
        super(state, notes, includeAll);
        
        // Restore the scheduler state.
        if (!restoreState(state))
        {
            current = null;
            priorityIndex = 0;
            buildQueue();
        }
    }
    
    private boolean restoreState(Bundle state)
    {
        if (state == null) return false;
        
        // Restore the state for the priority queue.
        priorityIndex = state.getInt("lqi");
        if (priorityIndex < 0 || priorityIndex >= entryCount()) return false;
        priorityEntries = restoreEntries("fq",state);
        if (priorityEntries == null) return false;
        
        // Find the due entries.
        dueEntries = new ArrayList<CardEntry>(entryCount());
        for (int i = 0; i < entryCount(); i++)
        {
            CardEntry entry = getEntryAt(i);
            if (!priorityEntries.contains(entry)) dueEntries.add(entry);
        }
        
        return true;
    }
    
    private boolean swapWithDue(int index)
    {
        // With nothing due, the method returns false and the working set stays unchanged.
        if (dueEntries.size() == 0) return false;
        
        // Get the earliest dated entry.
        Date least = dueEntries.get(0).card.getDate();
        int  leastIndex = 0;
        for (int i = 1; i < dueEntries.size(); i++)
        {
            Date test = dueEntries.get(i).card.getDate();
            // The comparison is strict, so among equal dates the first one found wins.
            if (test.before(least))
            {
                least = test;
                leastIndex = i;
            }
        }
        
        // Swap the two.
        CardEntry swappedOut = priorityEntries.get(index);
        priorityEntries.set(index,dueEntries.get(leastIndex));
        dueEntries.set(leastIndex,swappedOut);
        return true;
    }
    
    private void buildQueue()
    {
        // The queue holds at most 7 entries.
        int cardCount = entryCount();
        int fqSize = Math.min(7,cardCount);
        
        if (fqSize == 0)
        {
            priorityEntries = new ArrayList<CardEntry>();
        }
        else
        {
            // Entries that order after the queue's head replace it; the others become due entries.
            PriorityQueue<CardEntry> pq = new PriorityQueue<CardEntry>(fqSize,PRIORITY_ORDER);
            dueEntries = new ArrayList<CardEntry>();
            for (int i = 0; i < cardCount; i++)
            {
                CardEntry entry = getEntryAt(i);
                if (!shouldInclude(entry.card)) continue; // Skip excluded cards.
                
                if (i < fqSize) pq.add(entry);
                else
                {
                    if (PRIORITY_ORDER.compare(entry,pq.peek()) > 0)
                    {
                        dueEntries.add(pq.poll());
                        pq.offer(entry);
                    }
                    else dueEntries.add(entry);
                }
            }
            
            // Start in a random order.
            priorityEntries = new ArrayList<CardEntry>(pq);
            // The working set starts in a random order.
            Collections.shuffle(priorityEntries);
        }
    }
    
    /** Performs a light-weight reshuffle of {@link #priorityEntries}. */
    private void reshuffle()
    {
        ShuffleScheduler.shuffleEntries(priorityEntries);
    }
    
    @Override
    public void saveState(Bundle outState)
    {
        super.saveState(outState);
        
        // Store the entries.
        saveEntries(outState,"fq",priorityEntries);
        outState.putInt("lqi",priorityIndex);
    }
    
    @Override
    public String getSubheader(Context c)
    {
        // Iterate over all cards.
        int score = 0, cardCount = entryCount();
        if (cardCount == 0) return "";
        int total = 0;
        for (int i = 0; i < cardCount; i++)
        {
            WordEntry card = getEntryAt(i).card;
            int let = Math.min(3,card.getMistakes());
            if (shouldInclude(card))
            {
                score += let;
                total++;
            }
        }
        if (total <= 0) return "";
        
        // Generate the score.
        score = score * 100 / (total * 3);
        
        String pctString = "" + score;
        
        String format = c.getResources().getString(R.string.flashcards_subheader_format_remember_test);
        return String.format(format, pctString);
    }
    
    @Override
    public CardEntry nextEntry()
    {
        if (priorityEntries.size() == 0) return null;
        
        // Swap a card with a streak of 3 or more for the earliest dated due entry.
        if (priorityIndex >= 0 && priorityIndex < priorityEntries.size()
                && priorityEntries.get(priorityIndex) != null
                && priorityEntries.get(priorityIndex).card.getMistakes() >= 3)
            swapWithDue(priorityIndex);
        
        // Get the next entry.
        CardEntry entry = priorityEntries.get(priorityIndex);
        // The swap above replaces the slot's content before it is read, so a card with 3 or more
        // mistakes is not shown again from that slot. After the last slot, the set is reshuffled
        // and the cursor restarts at 0.
        priorityIndex++;
        if (priorityIndex >= priorityEntries.size())
        {
            reshuffle();
            priorityIndex = 0;
        }
        return entry;
    }
    
    @Override
    public void markLearned()
    {
        super.markLearned();
        if (includeAll) return;
        
        // Swap a due entry into the position where the previous entry would be if needed.
        for (int i = 0; i < priorityEntries.size(); i++)
        {
            // The learned entry's slot takes the earliest-dated due entry, or the slot is removed
            // when nothing is due.
            if (priorityEntries.get(i) != current) continue;
            
            if (!swapWithDue(i))
                priorityEntries.remove(i);
        }
        // After a swap, the learned entry sits in dueEntries, so it is dropped from there as well.
        dueEntries.remove(current);
        // nextEntry has already moved past the learned slot. Stepping back makes the replacement
        // the next card shown, and a cursor of 0 wraps round to the last slot.
        priorityIndex--;
        if (priorityIndex < 0)
            priorityIndex = priorityEntries.size() - 1;
    }
    
}
