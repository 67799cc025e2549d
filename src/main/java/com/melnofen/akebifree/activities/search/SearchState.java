/*
 * Per-tab search state: the query segment and the radical ids selected for it.
 */
package com.melnofen.akebifree.activities.search;

import app.handwriting.RomajiBuffer.Segment;

public class SearchState {
    public Segment queryItem;
    public int[]   selectedRadicals;

    public SearchState (Segment seg) {
        queryItem = seg;
    }

}
