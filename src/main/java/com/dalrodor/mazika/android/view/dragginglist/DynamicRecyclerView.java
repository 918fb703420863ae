package com.dalrodor.mazika.android.view.dragginglist;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talravia.mazika.android.R;

import java.util.List;

/**
 * The now-playing list. While dragging is enabled (edit mode), a row is moved by pressing its
 * drag handle or by a long press anywhere on it, and each move is made in the bound list, which
 * is the adapter's own list, so the queue itself is reordered.
 */
public class DynamicRecyclerView extends RecyclerView {

    private List<?> bindedList;
    private boolean dragEnabled = false;
    private ItemTouchHelper itemTouchHelper;

    public DynamicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        itemTouchHelper = new ItemTouchHelper(new DragCallback());
        itemTouchHelper.attachToRecyclerView(this);
    }

    /**
     * The list whose items are moved; it must be the list the adapter shows.
     */
    public void setBindedList(List<?> bindedList) {
        this.bindedList = bindedList;
    }

    public void setDragEnabbled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The helper sees the touch first, so it knows where the drag starts from.
        boolean intercepted = super.onInterceptTouchEvent(e);
        if (dragEnabled && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View row = findChildViewUnder(e.getX(), e.getY());
            View handle = row == null ? null : row.findViewById(R.id.imageViewPlaylistsNowPlayingItemIconEdit);
            if (handle != null && handle.getVisibility() == View.VISIBLE) {
                Rect handleRect = new Rect();
                handle.getDrawingRect(handleRect);
                offsetDescendantRectToMyCoords(handle, handleRect);
                if (handleRect.contains((int) e.getX(), (int) e.getY())) {
                    itemTouchHelper.startDrag(getChildViewHolder(row));
                }
            }
        }
        return intercepted;
    }

    private static <T> void move(List<T> list, int from, int to) {
        list.add(to, list.remove(from));
    }

    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            return makeMovementFlags(dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return dragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder from, ViewHolder to) {
            int fromPosition = from.getAdapterPosition();
            int toPosition = to.getAdapterPosition();
            if (bindedList == null || fromPosition == NO_POSITION || toPosition == NO_POSITION) {
                return false;
            }
            // Removing then inserting matches what notifyItemMoved tells the view.
            move(bindedList, fromPosition, toPosition);
            getAdapter().notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
        }
    }
}
