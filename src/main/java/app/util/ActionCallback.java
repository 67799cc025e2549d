/*
 * Callback interface with a single no-argument close method.
 */
package app.util;

public interface ActionCallback {
    void close();
}
