/*
 * Callback that receives one result passed as a plain Object.
 */
package app.util;

public interface ResultCallback {
    void onResult(Object result);
}
