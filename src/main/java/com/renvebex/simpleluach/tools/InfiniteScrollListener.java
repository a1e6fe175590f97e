package com.renvebex.simpleluach.tools;

import android.widget.AbsListView;

/**
 * Calls loadMore when fewer than visibleThreshold rows remain below the visible ones. Pages are
 * counted from 1 for the rows already shown, so the first call asks for page 2. Once the list has
 * grown the next page may be asked for; a list that shrinks (replaced or cleared) starts over.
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
            previousTotal = totalItemCount;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            loadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
