/*
 * Indexed collection of drop holes that the drag layer walks from 0 to getHoleCount()-1.
 */
package com.melnofen.akebifree.views.drag;

public interface HoleGroup {
    int getHoleCount();
    DropHole getHole(int index);
}
