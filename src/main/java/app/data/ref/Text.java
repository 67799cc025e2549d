/*
 * Holds one string, possibly null, as a Titled value. It is written as a leading byte 1 followed
 * by the string, and compared by that string alone.
 */
package app.data.ref;

import app.cache.view.TagValue;
import app.stream.DataWriter;
import app.ui.model.Titled;

public class Text extends Titled {
    private String text;

    public Text(String text) {
        this.text = text;
    }

    public static Text from(TagValue text) {
        return new Text(text.getTitle());
    }

    @Override
    public void write(DataWriter stream) {
        stream.writeByte((byte)1);
        stream.writeString(this.text);
    }

    @Override
    public String getTitle() {
        return this.text;
    }

    @Override
    public boolean equals(Object second) {
        if (this == second) {
            return true;
        } else if (second != null && Text.class == second.getClass()) {
            Text node = (Text)second;
            // Null-safe: two Texts that both hold null are equal, and hashCode gives 0 for null.
            return this.text != null ? this.text.equals(node.text) : node.text == null;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.text != null ? this.text.hashCode() : 0;
    }
}
