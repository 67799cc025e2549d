package app.ui;

import app.lookup.SearchExecutor;

/**
 * SharedHolders - static holders shared across the application.
 */
public class SharedHolders {
    // A pair of searchers
    public static final SearchExecutor
        primary = new SearchExecutor(), secondary = new SearchExecutor();
}
