/*
 * Listener that receives float and boolean values through two separate callbacks.
 */
package app.util;

public interface ValueListener {
    void onFloat(float value);

    void onBoolean(boolean value);
}
