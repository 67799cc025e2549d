/*
 * States a LookupSession moves through in order, from New to Done.
 */
package app.lookup;

enum SearchState {
    New,
    Deconjugating,
    Searching,
    Done
}
