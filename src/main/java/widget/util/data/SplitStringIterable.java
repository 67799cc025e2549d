/*
 * Picks single code points out of a string by position. codePoints holds code-point indices in
 * ascending order, and each token is one code point. Without negate the iterator yields the code
 * points at those indices; with negate it yields all the others. For abc and indices {1}, the
 * plain form yields b and the negated form yields a then c.
 */
package widget.util.data;

import java.util.Iterator;

public class SplitStringIterable implements Iterable<String> {

    private String text;
    private int[] codePoints;
    private boolean negate;

    public SplitStringIterable(String text, int[] codePoints, boolean negate) {
        this.text = text;
        this.codePoints = codePoints;
        this.negate = negate;
    }

    @Override
    public Iterator<String> iterator() {
        return new SplitIterator();
    }

    private class SplitIterator implements Iterator<String> {

        int position, tokenCount, delimiterIndex;
        boolean peeked = false;
        String peekedToken = null;

        // Walks the text code point by code point; a code point is returned when its
        // membership in the index list differs from the negate flag.
        private String readToken() {
            String token = null;
            while (token == null && position < text.length()) {
                int codePoint = text.codePointAt(position);
                int charCount = Character.charCount(codePoint);
                boolean isDelimiter;
                // Once the indices run out, the plain form has nothing left to yield and stops.
                // The negated form keeps every remaining code point.
                if (delimiterIndex < codePoints.length) {
                    isDelimiter = codePoints[delimiterIndex] == tokenCount;
                } else if (negate) {
                    isDelimiter = false;
                } else {
                    break;
                }
                if (isDelimiter != negate) {
                    token = text.substring(position, position + charCount);
                }
                if (isDelimiter) {
                    delimiterIndex++;
                }
                position += charCount;
                tokenCount++;
            }
            return token;
        }

        @Override
        public boolean hasNext() {
            // Peeking goes through next, so a null from readToken marks the end for both methods.
            if(!peeked) {
                peekedToken = next();
                peeked = true;
            }
            return peekedToken != null;
        }

        @Override
        public String next() {
            if(peeked) {
                String result = peekedToken;
                peeked = false;
                peekedToken = null;
                return result;
            }
            return readToken();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
