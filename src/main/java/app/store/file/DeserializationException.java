/*
 * Thrown by FallbackLoader.loadFirst, which wraps whatever the recognising loader threw.
 */
package app.store.file;

/**
 * A stored file exists but could not be read back; the cause holds the read failure.
 */
public class DeserializationException extends Exception {
	public DeserializationException(Throwable cause) {
		super(cause);
	}
}
