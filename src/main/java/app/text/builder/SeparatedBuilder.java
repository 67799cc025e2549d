/*
 * Joins appended pieces into one string, with the separator between pieces but never before the
 * first.
 */
package app.text.builder;

public class SeparatedBuilder {

    private final StringBuilder buffer = new StringBuilder();
    private final String separator;

    public SeparatedBuilder(String separator) {
        this.separator = separator;
    }

    public int length() {
        return buffer.length();
    }

    public void append(CharSequence s) {
        // The test is whether the buffer is empty, not whether this is the first call, so
        // appending "" and then "a" yields "a" with no separator, while "a" then "b" with ", "
        // yields "a, b".
        if (buffer.length() != 0) {
            buffer.append(separator);
        }

        buffer.append(s);
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

}
