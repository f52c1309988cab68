/*
 * Calls onLoadMore with a rising page number as a linear list nears its end. A loading flag blocks
 * further calls until the item count grows past the count recorded before.
 */
package com.lorvilix.recharge.Utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        public static String TAG = "EndlessRecyclerOnScrollListener";
        int visibleItemCount;
        int totalItemCount;
        int firstVisibleItem;
        int lastVisibleItem;

/**
 * Loading starts true. The first scroll with any items clears it and records the count; if the
 * count never grows, no later load fires.
 */
private int previousTotal = 0;
private boolean loading = true;
private int visibleThreshold = 5;
private int current_page = 0;

private LinearLayoutManager mLinearLayoutManager;

public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
        }

@Override
public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();

        if (loading) {
        if (totalItemCount > previousTotal) {
        loading = false;
        previousTotal = totalItemCount;
        }
        }
        // This fires once five or fewer items remain after the last visible one: with 20 items,
        // when the last visible reaches index 15 or any later index.
        if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
        // End has been reached

        loading = true;
        // Pages start at 0, so the first call receives 1.
        current_page++;

        onLoadMore(current_page);
        }
        }

public abstract void onLoadMore(int current_page);
        }
