/*
 * Chooses the search path that LookupTask.process runs for a query.
 */
package app.lookup;

public enum SearchMode2
{
    Dictionary,
    Kana
}
