package com.renvebex.simpleluach.tools;

import android.widget.AbsListView;

/**
 * Calls loadMore when fewer than visibleThreshold rows remain below the visible ones, with the
 * number of pages shown so far: the index of the next page, as pages are counted from 0. A list
 * that shrinks (replaced or cleared) starts over, the rows it then holds counting as page 0.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;

    public InfiniteScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public abstract void loadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotal) {
            currentPage = 0;
            previousTotal = 0;
            loading = true;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            loadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
