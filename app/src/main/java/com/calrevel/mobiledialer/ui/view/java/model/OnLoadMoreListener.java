/*
 * Single-method callback, onLoadMore, invoked with no arguments and returning no result.
 */
package com.calrevel.mobiledialer.ui.view.java.model;

public interface OnLoadMoreListener {
    void onLoadMore();
}
