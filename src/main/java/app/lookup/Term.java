/*
 * Holds a search query as parsed QueryChar entries plus its source text, and serializes both with
 * write and READER. READER must read the char array and then the string, the same order write
 * uses. Equality and hashing cover both fields, and startsWith tests whether one query extends
 * another.
 */
package app.lookup;

import app.stream.DataReader;
import app.stream.DataWriter;
import app.stream.ObjectReader;
import app.stream.Writable;

import java.io.IOException;
import java.util.Arrays;

public class Term implements Writable {
    public static final ObjectReader<Term> READER = new ObjectReader<Term>() {
        @Override
        public Term read(DataReader stream) throws IOException {
            QueryChar[] chars = stream.readArray(QueryChar.PARSER);
            String text = stream.readString();
            return new Term(chars, text);
        }

        @Override
        public Term[] newArray(int size) {
            return new Term[size];
        }
    };
    public final QueryChar[] chars;
    public final String text;

    /**
     * Parses the chars from the text itself.
     */
    public Term(String text) {
        this.chars = QueryChar.parse(text);
        this.text = text;
    }

    public Term(QueryChar[] chars, String text) {
        this.chars = chars;
        this.text = text;
    }

    @Override
    public void write(DataWriter stream) {
        stream.writeArray(chars);
        stream.writeString(text);
    }

    /**
     * Treats a null target, the same object or a shared char array as a prefix. Otherwise the text
     * must start with the target's text, and the chars are compared over the shorter length; at
     * the first unequal pair the result is true only if both are Known. For example, with text abc
     * and target ab, a differing second char gives true when both are Known and false otherwise.
     */
    public boolean startsWith(Term target) {
        if (target == null
                || this == target
                || target.chars == chars) {
            return true;
        }

        if (!text.startsWith(target.text)) {
            return false;
        }

        QueryChar[] other = target.chars;
        // A missing array on either side after the text check counts as not a prefix.
        if (other == null || chars == null) {
            return false;
        }

        int count = chars.length < other.length
                ? chars.length : other.length;
        for (int i = 0; i < count; i++) {
            if (chars[i].equals(other[i])) {
                continue;
            }

            return chars[i].type == QueryChar.QueryCharType.Known
                && other[i].type == QueryChar.QueryCharType.Known;
        }

        return true;
    }

    public boolean hasUnknownChar() {
        for (QueryChar item : chars) {
            if (item.type != QueryChar.QueryCharType.Known) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object target) {
        if (this == target) {
            return true;
        }

        if (target == null || Term.class != target.getClass()) {
            return false;
        }

        Term item = (Term)target;
        if (!Arrays.equals(chars, item.chars)) {
            return false;
        }

        return text != null
            ? text.equals(item.text)
            : item.text == null;
    }

    @Override
    public int hashCode() {
        // Combines the array hash and the text hash with a factor of 31, matching equals on both
        // fields.
        int result = Arrays.hashCode(chars);
        result *= 31;
        return result + (text != null ? text.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Produces the text, a space, then each char in square brackets.
        StringBuilder result = new StringBuilder();
        result.append(text);
        result.append(" ");
        for (QueryChar item : chars) {
            result.append("[");
            result.append(item.toString());
            result.append("]");
        }

        return result.toString();
    }
}
