/*
 * Pairs a word entry with the word list it was taken from, so schedulers can name that list; it
 * prints as the entry's display text.
 */
package com.melnofen.akebifree.activities.flashcards;

import app.wordlist.WordEntry;
import app.wordlist.WordList;

class CardEntry
{
    public final WordList  note;
    public final WordEntry card;
    
    public CardEntry(WordList note, WordEntry card)
    {
        this.note = note;
        this.card = card;
    }
    
    @Override
    public String toString()
    {
        return card.getItem().getDisplayText();
    }
}
