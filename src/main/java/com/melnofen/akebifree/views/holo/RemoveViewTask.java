/*
 * On the UI thread, removes the overlay's loadingView, read at run time, from the group.
 */
package com.melnofen.akebifree.views.holo;

class RemoveViewTask implements Runnable {

    final RemoveLoadingTask outer;

    RemoveViewTask(RemoveLoadingTask removeLoadingTask) {
        outer = removeLoadingTask;
    }

    @Override
    public void run() {
        outer.group.removeView(outer.overlay.loadingView);
    }
}
