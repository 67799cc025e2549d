/*
 * Checked failure that ItemRef.load throws when its source lookup finds nothing.
 */
package app.data.ref;

public class RefException extends Exception {
}
