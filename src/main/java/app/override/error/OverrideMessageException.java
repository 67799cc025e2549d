/*
 * Override error that carries only a message text.
 */
package app.override.error;

public class OverrideMessageException extends OverrideException {
	public OverrideMessageException(String message) {
		super(message);
	}
}
