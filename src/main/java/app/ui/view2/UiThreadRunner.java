package app.ui.view2;

/**
 * Runs actions on the UI thread.
 *
 */
public interface UiThreadRunner {
    /**
     * ViewController posts every state notification through this before touching views.
     */
    void runOnUiThread(Runnable action);
}
