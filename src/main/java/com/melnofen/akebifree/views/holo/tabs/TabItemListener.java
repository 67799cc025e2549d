/*
 * Callback that TabDragItem.drop invokes, passing the dropped item.
 */
package com.melnofen.akebifree.views.holo.tabs;

import com.melnofen.akebifree.views.drag.Draggable;

public interface TabItemListener {
	public void onItemChanged(Draggable item);
}
