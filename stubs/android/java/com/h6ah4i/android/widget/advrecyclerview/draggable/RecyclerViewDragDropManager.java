// Stand-in for the Advanced RecyclerView 0.6.2 class
// com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager (not served
// here). The drag itself is done by the recyclerview's own ItemTouchHelper.
package com.h6ah4i.android.widget.advrecyclerview.draggable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag an item of a DraggableItemAdapter up and down the list. A drag starts when a
 * touch goes down where the adapter's onCheckCanStartDrag allows it; on the drop the adapter's
 * onMoveItem is called once, with the start and the drop positions, and the list is refreshed.
 */
public class RecyclerViewDragDropManager {

	private RecyclerView recyclerView;
	private DraggableItemWrapperAdapter wrapperAdapter;
	private NinePatchDrawable shadowDrawable;

	private final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return false;
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);
			if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && wrapperAdapter != null) {
				wrapperAdapter.startDrag(viewHolder.getAdapterPosition());
			}
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			wrapperAdapter.moveDraggingItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		}

		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			// The dragged item has settled. The drop is handed on outside any layout pass.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					if (wrapperAdapter != null && wrapperAdapter.isDragging()) {
						wrapperAdapter.endDrag(true);
					}
				}
			});
		}

		@Override
		public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
				float dX, float dY, int actionState, boolean isCurrentlyActive) {
			if (shadowDrawable != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
				View view = viewHolder.itemView;
				Rect padding = new Rect();
				shadowDrawable.getPadding(padding);
				int left = (int) (view.getLeft() + dX);
				int top = (int) (view.getTop() + dY);
				shadowDrawable.setBounds(left - padding.left, top - padding.top,
						left + view.getWidth() + padding.right, top + view.getHeight() + padding.bottom);
				shadowDrawable.draw(c);
			}
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	});

	private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			if (e.getActionMasked() == MotionEvent.ACTION_DOWN && wrapperAdapter != null && !wrapperAdapter.isDragging()) {
				View child = rv.findChildViewUnder(e.getX(), e.getY());
				if (child != null) {
					RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
					int x = (int) (e.getX() - child.getLeft() - child.getTranslationX());
					int y = (int) (e.getY() - child.getTop() - child.getTranslationY());
					if (wrapperAdapter.canStartDrag(holder, x, y)) {
						itemTouchHelper.startDrag(holder);
					}
				}
			}
			return false;
		}
	};

	public void setDraggingItemShadowDrawable(NinePatchDrawable drawable) {
		shadowDrawable = drawable;
	}

	/**
	 * Wraps the adapter (a DraggableItemAdapter) for the list. A later call wraps the adapter given
	 * then, and the earlier wrapper is let go.
	 */
	@SuppressWarnings("unchecked")
	public RecyclerView.Adapter createWrappedAdapter(RecyclerView.Adapter adapter) {
		if (wrapperAdapter != null) {
			wrapperAdapter.release();
		}
		wrapperAdapter = new DraggableItemWrapperAdapter(adapter);
		return wrapperAdapter;
	}

	public void attachRecyclerView(RecyclerView rv) {
		if (recyclerView == rv) {
			return;
		}
		recyclerView = rv;
		// The ItemTouchHelper's touch listener goes first, so it has seen the touch go down when
		// this one starts a drag.
		itemTouchHelper.attachToRecyclerView(rv);
		rv.addOnItemTouchListener(touchListener);
	}

	/**
	 * Ends a drag in progress without a move: the item goes back where it was.
	 */
	public void cancelDrag() {
		if (recyclerView != null && wrapperAdapter != null && wrapperAdapter.isDragging()) {
			wrapperAdapter.endDrag(false);
			long now = SystemClock.uptimeMillis();
			MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
			recyclerView.onTouchEvent(cancel);
			cancel.recycle();
		}
	}

	public void release() {
		cancelDrag();
		if (recyclerView != null) {
			recyclerView.removeOnItemTouchListener(touchListener);
			itemTouchHelper.attachToRecyclerView(null);
			recyclerView = null;
		}
		if (wrapperAdapter != null) {
			wrapperAdapter.release();
			wrapperAdapter = null;
		}
		shadowDrawable = null;
	}
}
