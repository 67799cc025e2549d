/*
 * Runs once the service provider is ready and moves the edit to the UI thread through
 * SearchUpdateRunnable.
 */
package com.melnofen.akebifree.activities.search;

import android.text.Editable;

class TextChangeRunnable implements Runnable {
    final SearchTextWatcher watcher;
    final Editable          editable;

    TextChangeRunnable(SearchTextWatcher watcher, Editable editable) {
        this.watcher = watcher;
        this.editable = editable;
    }

    @Override
    public void run() {
        this.watcher.controller.activity.runOnUiThread(new SearchUpdateRunnable(this));
    }
}
