/*
 * Part-of-speech tag pairing a numeric code with its text, with the word type derived from the
 * text at construction. Two known English tag names map to localized string resources for display,
 * and any other tag displays as its raw text.
 */
package app.cache.view;

import android.content.Context;
import app.backup.PartOfSpeechMapper;
import com.melnofen.akebifree.R;
import app.grammar.WordType;
import app.stream.DataWriter;
import app.ui.model.Titled;
import app.util.AppUtils;

import java.util.HashMap;

public class TagValue extends Titled {
    private static final HashMap<String, Integer> RESOURCE_IDS = new HashMap<>();

    static {
        RESOURCE_IDS.put("adjective (keiyoushi)", R.string.tagview_iadjective);
        RESOURCE_IDS.put("adjectival nouns or quasi-adjectives (keiyodoshi)",
                R.string.tagview_naadjective);
    }

    private int code;
    private String tag;
    public final WordType wordType;

    TagValue(int code, String value) {
        this.code = code;
        this.tag = value;
        this.wordType = PartOfSpeechMapper.posForName(tag);
    }

    @Override
    public String getTitle() {
        return tag;
    }

    public int getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TagValue.class != o.getClass()) return false;

        TagValue tag = (TagValue) o;

        // Equal when the codes match and the tags are both null or equal strings, matching
        // hashCode's 31-based mix.
        return code == tag.code &&
                !(this.tag != null ? !this.tag.equals(tag.tag) : tag.tag != null);
    }

    @Override
    public int hashCode() {
        int result = code;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        return result;
    }

    public String getDisplayTitle(Context context) {
        String title = getTitle();
        Integer id = RESOURCE_IDS.get(title);

        // Lookup is by exact title, so any difference in case or spacing falls back to the raw
        // text.
        return id == null ? title : context.getString(id);
    }

    @Override
    public void write(DataWriter stream) {
        // Serializes a zero byte, the code, and then only a hash of the tag, so the tag text
        // itself is not written.
        stream.writeByte((byte) 0);
        stream.writeInt(code);
        stream.writeInt(AppUtils.stringHash(tag));
    }
}
