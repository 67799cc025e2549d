/*
 * Receives add progress as a fraction, then the final result.
 */
package app.anki.add;

public interface AddProgressListener {
	public void onProgress(float prog);
	public void onComplete(AddResult result);
}
