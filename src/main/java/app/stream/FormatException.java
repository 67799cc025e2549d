/*
 * Checked exception type with no message or fields of its own.
 */
package app.stream;

public class FormatException extends Exception {
}
