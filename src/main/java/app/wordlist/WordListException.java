/*
 * Unchecked exception that carries a RefException as its cause.
 */
package app.wordlist;

import app.data.ref.RefException;

public class WordListException extends RuntimeException {
    public WordListException(RefException e) {
        super(e);
    }
}
