/*
 * Empty marker type; TabDragItem.setDropTarget takes it as its parameter type.
 */
package com.melnofen.akebifree.views.holo.tabs;

public interface TabMarker {
}
