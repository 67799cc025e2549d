/*
 * Marker interface for repositories; it declares no methods.
 */
package app.db.cache;

public interface Repository {

}
