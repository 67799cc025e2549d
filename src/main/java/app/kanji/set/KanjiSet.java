/*
 * A named, ordered list of KanjiItem objects that notifies its own observers. Setting the name
 * reports code 1, adding or removing an item reports invalidation code 2, and any change to a
 * contained item is forwarded as a change with code 2. write serializes the name, then the items.
 * prefixByLength and countCodePoints treat the readings of all items as one text measured in code
 * points.
 */
package app.kanji.set;

import app.stream.DataWriter;
import app.stream.Writable;
import app.observable.ChangeForwarder;
import app.observable.ObservableBase;

import java.util.ArrayList;

public class KanjiSet extends ObservableBase implements Writable {
    private String name;
    private ArrayList<KanjiItem> items;
    /**
     * Registered on each added item and unregistered on removal, so only items in the list reach
     * this set's observers.
     */
    private ChangeForwarder itemListener;

    public KanjiSet() {
        this.name = "";
        this.items = new ArrayList<>();
        this.itemListener = new ChangeForwarder(this, 2, ChangeForwarder.ForwardMode.AlwaysAsChange);
    }

    @Override
    public void write(DataWriter writer) {
        writer.writeString(name);
        writer.writeObjects(items);
    }

    public void addItem(KanjiItem item) {
        items.add(item);
        item.register(itemListener);

        invalidated(2);
    }

    /**
     * Compares by identity, so an equal but distinct item gives -1.
     */
    public int indexOf(KanjiItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public void setName(String name) {
        this.name = name;
        changed(1);
    }

    public void removeItem(KanjiItem item) {
        item.unregister(itemListener);
        items.remove(item);

        invalidated(2);
    }

    /**
     * Returns the first length code points of the readings joined in order, or all of them if
     * there are fewer. Example: readings "ab" and "cd" with length 3 give "abc".
     */
    public String prefixByLength(int length) {
        StringBuilder builder = new StringBuilder();

        if (length <= 0) {
            return "";
        }

        int counter = length;
        for (int i = 0; i < items.size(); i++) {
            String reading = items.get(i).getReading();

            boolean highSurrogate = false;
            for (int j = 0; j < reading.length(); j++) {
                char ch = reading.charAt(j);
                builder.append(ch);

                // The low half of a pair was already counted with its high half, so it is appended
                // without counting.
                if (highSurrogate && Character.isLowSurrogate(ch)) {
                    continue;
                }
                highSurrogate = Character.isHighSurrogate(ch);

                counter--;
                if (counter == 0) {
                    // If the last counted char is a high surrogate, its low half is appended too,
                    // so the pair is not split.
                    if (highSurrogate && j + 1 < reading.length() && Character.isLowSurrogate(reading.charAt(j + 1))) {
                        builder.append(reading.charAt(j + 1));
                    }
                    return builder.toString();
                }
            }
        }

        return builder.toString();
    }

    public KanjiItem getItem(int index) {
        return items.get(index);
    }

    public void addEmptyItem() {
        addItem(new KanjiItem("", ""));
    }

    public int countCodePoints() {
        int length = 0;

        for (int i = 0; i < items.size(); i++) {
            String reading = items.get(i).getReading();
            length += Character.codePointCount(reading, 0, reading.length());
        }

        return length;
    }

    public String getName() {
        return name;
    }

    public int size() {
        return items.size();
    }
}
