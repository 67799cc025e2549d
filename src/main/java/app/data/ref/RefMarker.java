/*
 * Empty marker interface with no members, implemented by BaseRef.
 */
package app.data.ref;

public interface RefMarker {
}
