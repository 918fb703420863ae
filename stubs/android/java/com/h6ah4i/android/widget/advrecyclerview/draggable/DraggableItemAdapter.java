// Stand-in for the Advanced RecyclerView 0.6.2 interface
// com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter (not served here).
package com.h6ah4i.android.widget.advrecyclerview.draggable;

import android.support.v7.widget.RecyclerView;

/**
 * Implemented by an adapter whose items RecyclerViewDragDropManager lets the user drag.
 */
public interface DraggableItemAdapter<T extends RecyclerView.ViewHolder> {

	/**
	 * Whether a touch at x, y (relative to the holder's item view) starts a drag of that item.
	 */
	boolean onCheckCanStartDrag(T holder, int x, int y);

	/**
	 * The positions the item may be dropped in; null for the whole list.
	 */
	ItemDraggableRange onGetItemDraggableRange(T holder);

	/**
	 * Called once on drop, with the position the item was picked up at and the one it was
	 * dropped at.
	 */
	void onMoveItem(int fromPosition, int toPosition);
}
