/*
 * Holds one saved word reference together with its study state: score, strength, mistake count,
 * date and a mark flag. Every setter and reset notify observers through changed(1), even when the
 * new value equals the old one.
 */
package app.wordlist;

import app.data.ref.BaseRef;
import app.data.ref.RefException;
import app.data.ref.RefMarker;
import app.data.ref.RefSource;
import app.observable.ObservableBase;

import java.util.Date;

public class WordEntry extends ObservableBase implements RefMarker {
    private BaseRef item;
    private int score;
    private Date date;
    private int strength;
    private int mistakes;
    private boolean marked;

    /**
     * A new entry starts unmarked, with zero counters and the date set to the epoch. This is the
     * same state that reset restores.
     */
    public WordEntry(BaseRef item) {
        this.item = item;
        marked = false;
        score = 0;
        strength = 0;
        mistakes = 0;
        date = new Date(0);
    }

    /**
     * Reloads the reference from the given source. A RefException is passed on to the caller,
     * which decides what happens to the entry.
     */
    public void applyUpdate(RefSource source) throws RefException {
        item.load(source);
    }

    public void setItem(BaseRef item) {
        if (item == null) throw new RuntimeException();
        this.item = item;
        changed(1);
    }

    public void setDate(Date date) {
        this.date = date;
        changed(1);
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
        changed(1);
    }

    public void setStrength(int strength) {
        this.strength = strength;
        changed(1);
    }

    public void setMistakes(int mistakes) {
        this.mistakes = mistakes;
        changed(1);
    }

    public void reset() {
        marked = false;
        score = 0;
        strength = 0;
        mistakes = 0;
        date = new Date(0);
        changed(1);
    }

    public void setScore(int score) {
        this.score = score;
        changed(1);
    }

    public Date getDate() {
        return date;
    }

    public int getStrength() {
        return strength;
    }

    public int getMistakes() {
        return mistakes;
    }

    public int getScore() {
        return score;
    }

    public BaseRef getItem() {
        return item;
    }

    public boolean isMarked() {
        return marked;
    }
}
