// Stand-in for the Advanced RecyclerView 0.6.2 class
// com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder (not served here).
package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbstractDraggableItemViewHolder extends RecyclerView.ViewHolder {

	public AbstractDraggableItemViewHolder(View itemView) {
		super(itemView);
	}
}
