/*
 * Callback that receives a single View to act on.
 */
package com.melnofen.akebifree.views;

import android.view.View;

public interface ViewCallback {
    void accept (View v);
}
