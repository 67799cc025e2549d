/*
 * A pair of strings, kanji and reading. Setting either notifies observers with change code 1 or 2,
 * and both are serialized, kanji first. removeDuplicates reduces the reading to its distinct
 * kanji.
 */
package app.kanji.set;

import app.stream.DataWriter;
import app.stream.Writable;
import app.backup.CharClasses;
import app.observable.ObservableBase;

import java.util.HashSet;

public class KanjiItem extends ObservableBase implements Writable {
    private String reading;
    private String kanji;

    /**
     * Both fields start empty rather than null.
     */
    public KanjiItem() {
        setKanji("");
        setReading("");
    }

    public KanjiItem(String kanji, String reading) {
        setKanji(kanji);
        setReading(reading);
    }

    @Override
    public void write(DataWriter writer) {
        writer.writeString(kanji);
        writer.writeString(reading);
    }

    public void setReading(String reading) {
        this.reading = reading;
        changed(2);
    }

    public void setKanji(String kanji) {
        this.kanji = kanji;
        changed(1);
    }

    public String getReading() {
        return reading;
    }

    public String getKanji() {
        return kanji;
    }

    /**
     * Keeps each surrogate pair and each single kanji char once and drops every other char. The
     * rebuilt order follows the HashSet's iteration, not the input. Example: "日a日" becomes "日".
     */
    public void removeDuplicates() {
        HashSet<String> list = new HashSet<>();

        // Surrogate pairs are kept whole; single chars only when they are kanji
        for (int i = 0; i < reading.length(); i++) {
            char ch = reading.charAt(i);
            int next;

            if (Character.isHighSurrogate(ch) && (next = i + 1) < reading.length() && Character.isLowSurrogate(reading.charAt(next))) {
                list.add(reading.substring(i, i + 2));
                i = next;
            } else if (CharClasses.isKanji(ch)) {
                list.add(reading.substring(i, i + 1));
            }
        }

        StringBuilder b = new StringBuilder();
        b.ensureCapacity(reading.length());

        for (String str : list) {
            b.append(str);
        }

        // Written directly, then notified with the same code that setReading uses.
        this.reading = b.toString();
        changed(2);
    }
}
