/*
 * Declares a single accessor for a name string.
 */
package app.backup;

public interface NameProvider {
   String getName();
}
