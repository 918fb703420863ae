package com.dalrodor.mazika.android.view.dragginglist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A PullToRefreshListView that also loads more: when the user scrolls to its last row while
 * loading is enabled (the default), a progress footer is shown and OnLoadMoreListener.onLoadMore
 * is called once, until onLoadMoreComplete. The footer row is added once and is empty while no
 * load is going on; the state is kept across setAdapter.
 */
public class PullAndLoadListView extends PullToRefreshListView implements AbsListView.OnScrollListener {

    public static interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadEnabled = true;
    private boolean loadingMore = false;
    private int scrollState = SCROLL_STATE_IDLE;
    private ProgressBar footerProgress;

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(View.GONE);
        footer.addView(footerProgress);
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Also ends a load that never got a reply, as when the listener started no request, so the
     * list can load again.
     */
    public void enableLoad() {
        loadEnabled = true;
        onLoadMoreComplete();
    }

    public void disableLoad() {
        loadEnabled = false;
        onLoadMoreComplete();
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        footerProgress.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user loads, not a layout pass, and only over a list with rows of
        // its own beside the header and footers.
        boolean lastRowShown = firstVisibleItem + visibleItemCount >= totalItemCount;
        boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        if (loadEnabled && !loadingMore && onLoadMoreListener != null && lastRowShown && hasRows
                && scrollState != SCROLL_STATE_IDLE) {
            loadingMore = true;
            footerProgress.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }
}
