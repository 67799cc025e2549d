/*
 * Unchecked exception type that carries no extra fields or messages.
 */
package app.util;

public class LibraryException extends RuntimeException {
    
}
