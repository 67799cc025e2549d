/*
 * Looks up a word's text and returns rows of strings for it.
 */
package app.honorific;

public interface TextLookup {
    String[][] lookup(String word);
}
