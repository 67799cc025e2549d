/*
 * Unchecked exception carrying only a message.
 */
package app.data.ref;

public class RefRuntimeException extends RuntimeException {
    public RefRuntimeException(String message) {
        super(message);
    }
}
