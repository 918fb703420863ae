package com.dalrodor.mazika.android.view.dragginglist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that, while pull is enabled and it shows its top, refreshes when dragged down past a
 * threshold and released: a progress header stays shown and OnRefreshListener.onRefresh is
 * called once, until onRefreshComplete. Pull is on by default. The header is a list row only
 * while pull is enabled, so with pull off list positions are adapter positions.
 */
public class PullToRefreshListView extends ListView {

    public static interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private boolean pullEnabled = false;
    private boolean refreshing = false;
    private LinearLayout header;
    private ProgressBar headerProgress;
    private int refreshThreshold;
    /**
     * Where the current pull started, or -1 when no pull is going on.
     */
    private float pullStartY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        refreshThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(View.GONE);
        header.addView(headerProgress);
        enablePull(true);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Adds or removes the header row. Before Android 4.4 a header can only be added before
     * setAdapter, so pull should be turned on before that.
     */
    public void enablePull(boolean enable) {
        if (enable && !pullEnabled) {
            addHeaderView(header, null, false);
        } else if (!enable && pullEnabled) {
            removeHeaderView(header);
            refreshing = false;
            pullStartY = -1;
            setHeaderHeight(0, false);
        }
        pullEnabled = enable;
    }

    public void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0, false);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    /**
     * The header is as tall as its minimum height while its progress is hidden, and at least as
     * tall as the progress when it is shown.
     */
    private void setHeaderHeight(int height, boolean showProgress) {
        header.setMinimumHeight(height);
        headerProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        header.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullEnabled && !refreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pullStartY = isAtTop() ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Rows may take the down event, so a pull can also start on a move.
                    if (pullStartY < 0 && isAtTop()) {
                        pullStartY = ev.getY();
                    }
                    if (pullStartY >= 0) {
                        // Half the finger's travel, so the pull feels resisted.
                        int pull = Math.max(0, (int) ((ev.getY() - pullStartY) / 2));
                        setHeaderHeight(pull, pull >= refreshThreshold);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean release = pullStartY >= 0 && ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (ev.getY() - pullStartY) / 2 >= refreshThreshold;
                    pullStartY = -1;
                    if (release) {
                        refreshing = true;
                        setHeaderHeight(refreshThreshold, true);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0, false);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
