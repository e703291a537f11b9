/*
 * Item presenter for a RecyclerView row that binds at a position and tracks load-more state.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.shortvideo.common.frame.FrameItem;

/**
 * RecyclerView子项。
 *
 */
public interface RecyclerPresenter extends FrameItem {
    void onBindItem(RecyclerView recyclerView, int position);

    void setLoading(boolean loading);

    boolean canLoadMore();
}
