package com.lorvilix.recharge.Utils;

/**
 * A callback for loading the next page of a list; the history adapters hold one.
 */
public interface OnLoadMoreListener {

    public void onLoadMore();
}
