// Part of the stand-in for the Advanced RecyclerView 0.6.2 drag-and-drop (not served here): the
// adapter RecyclerViewDragDropManager.createWrappedAdapter hands out.
package com.h6ah4i.android.widget.advrecyclerview.draggable;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Shows the wrapped adapter's items. While an item is dragged it is shown at the position it is
 * dragged to, the others shifting around it; the wrapped adapter only hears of the drop.
 */
class DraggableItemWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

	private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			notifyItemMoved(fromPosition, toPosition);
		}
	};

	// The dragged item's position in the wrapped adapter, and the position it is shown at.
	private int draggingFrom = RecyclerView.NO_POSITION;
	private int draggingTo = RecyclerView.NO_POSITION;

	@SuppressWarnings("unchecked")
	DraggableItemWrapperAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
		this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
		setHasStableIds(adapter.hasStableIds());
		adapter.registerAdapterDataObserver(observer);
	}

	void release() {
		adapter.unregisterAdapterDataObserver(observer);
	}

	@SuppressWarnings("unchecked")
	boolean canStartDrag(RecyclerView.ViewHolder holder, int x, int y) {
		return ((DraggableItemAdapter<RecyclerView.ViewHolder>) adapter).onCheckCanStartDrag(holder, x, y);
	}

	boolean isDragging() {
		return draggingFrom != RecyclerView.NO_POSITION;
	}

	void startDrag(int position) {
		draggingFrom = position;
		draggingTo = position;
	}

	void moveDraggingItem(int fromPosition, int toPosition) {
		draggingTo = toPosition;
		notifyItemMoved(fromPosition, toPosition);
	}

	/**
	 * Ends the drag; on a drop the wrapped adapter is told of the move, once.
	 */
	void endDrag(boolean drop) {
		int fromPosition = draggingFrom;
		int toPosition = draggingTo;
		draggingFrom = RecyclerView.NO_POSITION;
		draggingTo = RecyclerView.NO_POSITION;
		if (drop) {
			((DraggableItemAdapter<?>) adapter).onMoveItem(fromPosition, toPosition);
		}
		notifyDataSetChanged();
	}

	/**
	 * The wrapped adapter's position of the item shown at this position.
	 */
	private int toWrappedPosition(int position) {
		if (!isDragging() || draggingFrom == draggingTo) {
			return position;
		}
		if (position == draggingTo) {
			return draggingFrom;
		}
		if (draggingFrom < draggingTo && position >= draggingFrom && position < draggingTo) {
			return position + 1;
		}
		if (draggingFrom > draggingTo && position > draggingTo && position <= draggingFrom) {
			return position - 1;
		}
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return adapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		adapter.onBindViewHolder(holder, toWrappedPosition(position));
	}

	@Override
	public int getItemCount() {
		return adapter.getItemCount();
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(toWrappedPosition(position));
	}
}
