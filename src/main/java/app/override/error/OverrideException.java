/*
 * Abstract checked exception shared by the override errors; its constructors pass a message or a
 * cause on to Exception.
 */
package app.override.error;

public abstract class OverrideException extends Exception {
	public OverrideException() {
	}

	public OverrideException(String message) {
		super(message);
	}

	public OverrideException(Throwable throwable) {
		super(throwable);
	}
}
