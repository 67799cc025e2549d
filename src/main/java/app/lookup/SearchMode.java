/*
 * Selects which native search ModeSearchStep runs.
 */
package app.lookup;

public enum SearchMode {

    Kanji, List, Reading

}
