/*
 * Represents one character of a search pattern in one of three kinds: a known character (one
 * UTF-16 unit or a surrogate pair), a single unknown with a list of indices, or a run of unknowns
 * with a count. parse splits raw input into known characters, toDisplayText renders a pattern with
 * "?" and "*" placeholders, and toSwigChar turns each kind into a native string value. An instance
 * is written as a type-code byte followed by the field its kind uses, and PARSER reads it back in
 * the same layout.
 */
package app.lookup;

import com.melnofen.akebimodel.swig.NativeStringValue;

import app.model.ModelConverter;
import app.stream.DataReader;
import app.stream.DataWriter;
import app.stream.ObjectReader;
import app.stream.Writable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class QueryChar implements Writable {

    /**
     * Reads the type byte first; an unrecognized code yields null instead of throwing.
     */
    public static final ObjectReader<QueryChar> PARSER = new ObjectReader<QueryChar>() {
        @Override
        public QueryChar read(DataReader src) throws IOException {
            QueryCharType type = QueryCharType.fromCode(src.readByte());
            if (type == null) return null;

            switch (type) {
                case Known: return new QueryChar(src.readString());
                case MultiUnknown: return new QueryChar(src.readInt());
                case SingleUnknown:
                    return new QueryChar(src.readIntArray());
            }
            return null;
        }

        @Override
        public QueryChar[] newArray(int size) {
            return new QueryChar[size];
        }
    };

    /**
     * Shared empty array, so that indices is never null for any kind.
     */
    private static final int[] EMPTY = new int[0];

    public final QueryCharType type;

    public final String text;
    /**
     * Holds -1 for every kind except MultiUnknown.
     */
    public final int count;
    public final int[] indices;

    public QueryChar(int count) {
        this.type = QueryCharType.MultiUnknown;

        this.text = null;
        this.indices = EMPTY;
        this.count = count;
    }

    public QueryChar(String text) {
        // Only a single char or a high surrogate followed by a low surrogate is accepted; anything
        // else, including an empty string, throws AssertionError.
        int len = text.length();

        if (len == 2) {
            if (!(Character.isHighSurrogate(text.charAt(0)) &&
                    Character.isLowSurrogate(text.charAt(1)))) {
                throw new AssertionError("a");
            }
        } else if (len != 1) {
            throw new AssertionError("b");
        }

        this.type = QueryCharType.Known;

        this.text = text;
        this.indices = EMPTY;
        this.count = -1;
    }

    public QueryChar(int[] indices) {
        this.type = QueryCharType.SingleUnknown;
        this.text = null;
        // A null array is replaced with the shared empty one.
        this.indices = indices == null ? EMPTY : indices;
        this.count = -1;
    }

    public static String toDisplayText(QueryChar[] chars) {
        if (chars == null || chars.length == 0) return "";
        StringBuilder text = new StringBuilder();

        for (QueryChar ch : chars) {
            String ch2 = "";

            switch (ch.type) {
                case Known: ch2 = ch.text; break;
                case SingleUnknown: ch2 = "?"; break;
                case MultiUnknown:
                    // A run with count 3 renders as "***"; ch2 stays empty, so nothing more is
                    // appended.
                    for (int i = 0; i < ch.count; i++) text.append("*");
                    break;
            }
            text.append(ch2);
        }
        return text.toString();
    }

    static QueryChar[] parse(String input) {
        ArrayList<QueryChar> chars = new ArrayList<>();
        int len = input.length();
        chars.ensureCapacity(len);

        for (int i = 0; i < len; i++) {
            char c1 = input.charAt(i);
            QueryChar ch;

            // Surrogate pairs become one char; lone surrogates are dropped
            if (Character.isHighSurrogate(c1)) {
                if (i < len - 1 &&
                        Character.isLowSurrogate(input.charAt(i + 1))) {
                    ch = new QueryChar(input.substring(i, i + 2));
                    chars.add(ch);
                    // Skips the low surrogate just consumed, e.g. a pair at index 0 makes the loop
                    // continue at index 2.
                    i++;
                }
                continue;
            } else if (Character.isLowSurrogate(c1)) {
                continue;
            }
            // Every other char becomes its own known character.
            chars.add(new QueryChar(input.substring(i, i + 1)));
        }
        return chars.toArray(new QueryChar[chars.size()]);
    }

    public static NativeStringValue[] toSwigChars(QueryChar[] chars) {
        final int len = chars.length;
        NativeStringValue[] swigChars = new NativeStringValue[len];

        for (int i = 0; i < len; i++) {
            swigChars[i] = chars[i].toSwigChar();
        }
        return swigChars;
    }

    @Override
    public void write(DataWriter tgt) {
        // The code byte goes first so that PARSER can tell which field to read next.
        tgt.writeByte(this.type.code);

        switch (this.type) {
            case Known: tgt.writeString(this.text); break;
            case MultiUnknown: tgt.writeInt(this.count); break;
            case SingleUnknown: tgt.writeIntArray(this.indices); break;
        }
    }

    public NativeStringValue toSwigChar() {
        switch (this.type) {
            case Known:
                // Length 2 can only be a surrogate pair, because the constructor enforces it.
                if (this.text.length() == 2) {
                    return NativeStringValue.ofPair(
                            (short) this.text.charAt(0),
                            (short) this.text.charAt(1));
                } else {
                    return NativeStringValue.ofCode((short) this.text.charAt(0));
                }
            case SingleUnknown:
                return NativeStringValue.ofSource(
                        ModelConverter.toSwigIntSet(this.indices));
            case MultiUnknown:
                return NativeStringValue.ofHandle(this.count);
        }
        // Reached only if the type matches no case above.
        throw new AssertionError("a");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || QueryChar.class != o.getClass()) return false;

        QueryChar queryChar = (QueryChar) o;

        if (count != queryChar.count) return false;
        if (type != queryChar.type) return false;
        if (text != null ? !text.equals(queryChar.text) : queryChar.text != null)
            return false;
        return Arrays.equals(indices, queryChar.indices);
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(indices);
        result = 31 * result + count;
        return result;
    }

    @Override
    public String toString() {
        // Debug form: "_" plus the text, "?" plus the number of indices, or "*" plus the count.
        if (this.type == QueryCharType.Known) {
            return "_" + this.text;
        } else if (this.type == QueryCharType.SingleUnknown) {
            return "?" + (this.indices == null ? "n" : this.indices.length);
        } else if (this.type == QueryCharType.MultiUnknown) {
            return "*" + this.count;
        } else {
            return "";
        }
    }

    public enum QueryCharType {

        Known((byte) 0),
        SingleUnknown((byte) 1),
        MultiUnknown((byte) 2);

        public static QueryCharType fromCode(byte code) {
            switch (code) {
                case 0: return Known;
                case 1: return SingleUnknown;
                case 2: return MultiUnknown;
            }
            return null;
        }

        /**
         * Written by write and mapped back by fromCode, so the values 0, 1 and 2 must stay in step
         * with the switch there.
         */
        final byte code;

        QueryCharType(byte code) {
            this.code = code;
        }

    }

}
