/*
 * A ListView that registers itself as its own scroll listener, works out the scroll direction on
 * each onScroll call, and asks a delegate to load more rows when scrolling comes to rest near the
 * end after moving down. onScroll updates the direction flag and the last positions, and
 * onScrollStateChanged reads that flag when the list goes idle.
 */
package com.sg.dorvonor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public LoadMoreListViewDelegate delegate;
    /**
     * Rows from the end that still count as the end: with 20 rows and threshold 3, loading fires
     * once the last visible position reaches 16.
     */
    public int threshold;
    private boolean scrollingDown;
    private int mLastFirstVisibleItem;
    private int mLastVisibleItemCount;

    public LoadMoreListView(Context context) {
        super(context);
        threshold = 0;
        // Setting another scroll listener later would replace this one and stop load-more
        // detection.
        setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 0;
        setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        threshold = 0;
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The scrollingDown check keeps an upward scroll that stops near the bottom from
        // triggering a load.
        if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && this.getLastVisiblePosition() >= this.getCount() - 1 - threshold && this.delegate != null && scrollingDown) {
            this.delegate.onLoadMore(this);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Derive the scroll direction from changes in the first visible item and the visible item count
        if (mLastFirstVisibleItem > firstVisibleItem) {
            scrollingDown = false;
        } else if (mLastFirstVisibleItem < firstVisibleItem) {
            scrollingDown = true;
        } else {
            // With the first visible item unchanged, more visible items counts as downward; an
            // equal count keeps the previous direction.
            if (mLastVisibleItemCount < visibleItemCount) {
                scrollingDown = true;
            } else if (mLastVisibleItemCount > visibleItemCount) {
                scrollingDown = false;
            }
        }

        // Kept for the next onScroll comparison; both start at 0.
        mLastFirstVisibleItem = firstVisibleItem;
        mLastVisibleItemCount = visibleItemCount;
    }

    public interface LoadMoreListViewDelegate {
        void onLoadMore(ListView v);
    }
}
