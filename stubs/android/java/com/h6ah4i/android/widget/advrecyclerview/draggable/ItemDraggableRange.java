// Stand-in for the Advanced RecyclerView 0.6.2 class
// com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange (not served here).
package com.h6ah4i.android.widget.advrecyclerview.draggable;

/**
 * A range of positions a dragged item may be dropped in. The app's adapter only ever answers
 * null (the whole list), so the stand-in has no range to hold.
 */
public class ItemDraggableRange {
}
