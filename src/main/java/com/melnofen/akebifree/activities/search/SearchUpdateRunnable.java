/*
 * Applies one deferred edit on the UI thread through the watcher's updateSearchFromText.
 */
package com.melnofen.akebifree.activities.search;

class SearchUpdateRunnable implements Runnable {
    final TextChangeRunnable change;

    SearchUpdateRunnable(TextChangeRunnable change) {
        this.change = change;
    }

    @Override
    public void run() {
        this.change.watcher.updateSearchFromText(this.change.editable);
    }
}
