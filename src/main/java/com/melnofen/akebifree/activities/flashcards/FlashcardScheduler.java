package com.melnofen.akebifree.activities.flashcards;

import android.content.Context;
import android.os.Bundle;

import app.wordlist.WordEntry;
import app.wordlist.WordList;

import com.melnofen.akebifree.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** Abstract base class for simple scheduling mechanics. */
abstract class FlashcardScheduler
{
    protected final WordList[] notes;
    protected final boolean    includeAll;
    private final ArrayList<CardEntry> entries;
    /**
     * Zero-based position shown in the subheader. It starts at -1 so the first advance shows
     * position 1.
     */
    private int         index   = -1;
    private int         cycles  = 0;
    protected CardEntry current = null;
    
    /**
     * Entries are built before restoring so saved indices resolve against them. A restored current
     * entry whose index no longer fits comes back null.
     */
    FlashcardScheduler(Bundle state, WordList[] notes, boolean includeAll)
    {
        super();
        this.notes = notes;
        this.includeAll = includeAll;
        // This calls the overridable shouldInclude from the constructor, before subclass fields
        // exist. includeAll is assigned just above so the default check works.
        entries = buildEntries(notes);
        
        // Restore the scheduler state.
        if (state != null)
        {
            index = state.getInt("ncp");
            cycles = state.getInt("r");
            
            current = restoreEntry(state, "c");
        }
    }
    
    /**
     * Flattens the cards of every list in list order, keeping those shouldInclude accepts. This
     * order defines every saved index.
     */
    private ArrayList<CardEntry> buildEntries(WordList[] notes)
    {
        ArrayList<CardEntry> entries = new ArrayList<CardEntry>();
        for (WordList note : notes)
        {
            int sz = note.getCount();
            for (int i = 0; i < sz; i++)
            {
                WordEntry card = note.getEntry(i);
                if (shouldInclude(card)) entries.add(new CardEntry(note, card));
            }
        }
        entries.trimToSize();
        
        return entries;
    }
    
    /**
     * Removes the given entry. This should be used whenever an entry needs to be "removed". Do not remove an entry from
     * {@code entries} directly, as the subclass might need to be updated.
     */
    private boolean removeEntry(CardEntry entry)
    {
        boolean ret = entries.remove(entry);
        // The hook runs whether or not the entry was present.
        onEntryRemoved(entry);
        return ret;
    }
    
    /** Invoked by {@link #removeEntry} so that the subclass can be updated. */
    protected void onEntryRemoved(CardEntry entry)
    {
        // Do nothing by default.
    }
    
    /** Returns the index of the given entry in {@code entries}. */
    protected int indexOfEntry(CardEntry entry)
    {
        return entries.indexOf(entry);
    }
    
    /**
     * Returns the entry corresponding to the given index.
     * 
     * @return {@code null} on invalid indexes.
     */
    protected CardEntry getEntry(int index)
    {
        if (index < 0 || index >= entries.size()) return null;
        else return entries.get(index);
    }
    
    /** Restores a CardEntry from the given bundle with the given key. */
    protected CardEntry restoreEntry(Bundle state, String key)
    {
        // A missing key reads as -1, which getEntry turns into null.
        return getEntry(state.getInt(key, -1));
    }
    
    /** Gets the current title for display in the action bar. */
    public final String getCurrentTitle(Context c)
    {
        return current == null ? "" : current.note.getName();
    }
    
    /** Returns a copy of the entries list in this FlashcardScheduler. */
    protected final ArrayList<CardEntry> getEntries()
    {
        return new ArrayList<CardEntry>(entries);
    }
    
    /** Restores a list of entries from the given bundle with the given key. */
    protected ArrayList<CardEntry> restoreEntries(String key, Bundle state)
    {
        // Returns null if the key is missing or any index no longer resolves, so callers rebuild
        // instead of using a partial list.
        int[] indices = state.getIntArray(key);
        if (indices == null) return null;
        
        ArrayList<CardEntry> ret = new ArrayList<CardEntry>(indices.length);
        for (int i : indices)
        {
            CardEntry entry = getEntry(i);
            if (entry == null) return null;
            
            ret.add(entry);
        }
        
        return ret;
    }
    
    /** Saves the scheduling state to the given bundle. */
    public void saveState(Bundle state)
    {   
        // Save the current card.
        state.putInt("ncp",index);
        state.putInt("r",cycles);
        
        saveEntry(state, "c", current);
    }
    
    /** Saves the scheduling state of the given card to the given bundle. */
    protected void saveEntry(Bundle state, String key, CardEntry entry)
    {
        // An entry not in the list, null included, is saved as -1 and restores as null.
        state.putInt(key, indexOfEntry(entry));
    }
    
    /** Saves the scheduling state of the specified entries to the given bundle. */
    protected void saveEntries(Bundle state, String key, Collection<CardEntry> list)
    {
        int[] indices = new int[list.size()];
        Iterator<CardEntry> e = list.iterator();
        for (int i = 0; i < indices.length; i++)
            indices[i] = indexOfEntry(e.next());
        state.putIntArray(key,indices);
    }
    
    /**
     * Determines whether the given card should be included.
     * 
     * <p>The default implementation does not include cards which have been marked as learned, unless all cards are
     * included.
     * 
     * <p>Cards which do not satisfy this method will not be included in {@link #entries}.</p>
     * 
     * @see WordEntry#isMarked()
     */
    protected boolean shouldInclude(WordEntry card)
    {
        return includeAll || !card.isMarked();
    }
    
    /** Gets the current card, selecting the next one if there is none yet. */
    public WordEntry getCurrentCard()
    {
        // On a fresh start the first call selects a card and advances the counters.
        if (current == null)
            nextCard();
        return current == null ? null : current.card;
    }
    
    /** Gets the entry at the given index. */
    protected final CardEntry getEntryAt(int index)
    {
        return entries.get(index);
    }
    
    /** Gets the current action bar subheader. */
    public String getSubheader(Context c)
    {
        // Example: index 0 of 12 entries after 2 cycles gives "1", "12", "2" and the plural
        // repeats string.
        String posStr = "" + (index + 1);
        String totalStr = "" + entries.size();
        String countStr = "" + cycles;
        String repeatsStr = c.getString(cycles == 1
                ? R.string.flashcards_repeat : R.string.flashcards_repeats);
        
        // Get the appropriate format for the mode.
        String format;
        if (notes.length == 1)
            format = c.getString(R.string.flashcards_subheader_format);
        else format = c.getString(R.string.flashcards_subheader_format_multi);
        
        return String.format(format,posStr,totalStr,countStr,repeatsStr);
    }
    
    /** Selects the next CardEntry in the scheduler. */
    protected abstract CardEntry nextEntry();
    
    /** Gets the next flashcard in the sequence. */
    public final WordEntry nextCard()
    {
        current = nextEntry();
        return current == null ? null : current.card;
    }
    
    /** Marks the current card as learned. */
    public void markLearned()
    {
        // current must be non-null here.
        current.card.setMarked(true);
        
        // Remove the entry if necessary.
        if (!includeAll)
        {
            removeEntry(current);
            // Stepping back makes the next advance land on the entry that slid into the removed
            // slot.
            index--;
        }
    }
    
    /** Advances {@link #index} and updates the count. */
    protected void advanceIndex()
    {
        // Move to the next card.
        index++;
        // Example: with 5 entries, index 4 becomes 5, wraps to 0, and cycles goes from 0 to 1.
        if (index >= entries.size())
        {
            index = 0;
            cycles++;
        }
    }
    
    protected final int entryCount()
    {
        return entries.size();
    }
    
}
