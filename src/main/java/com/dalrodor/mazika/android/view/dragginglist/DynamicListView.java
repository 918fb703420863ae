package com.dalrodor.mazika.android.view.dragginglist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the user's playlists (and of a friend's playlists). Each row handles its own swipe
 * menu, so the list itself adds nothing to ListView.
 */
public class DynamicListView extends ListView {

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
