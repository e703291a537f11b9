/*
 * Recycler adapter base that can add one load-more footer row after the data items. Subclasses
 * turn the footer on by overriding hasLoadMore. getItemCount then adds one, and getItemViewType
 * returns type 1 for the position just past the last item. When a subclass assigns loadMoreView,
 * setLoadMoreVisible shows or hides it.
 */
package com.zaltatro.fanxing.core.common.base;

import android.view.View;

import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLoadMoreView;

import java.util.ArrayList;

/**
 * 加载更多的列表adapter
 *
 * @param <T> 泛型
 */

public class LoadMoreAdapter<T, S extends BaseRecyclerAdapter.BaseViewHolder<T>>
        extends BaseRecyclerAdapter<T, S> {

    protected QMUIPullLoadMoreView loadMoreView;

    public LoadMoreAdapter() {
    }

    public LoadMoreAdapter(ArrayList<T> items) {
        super(items);
    }

    public static class OpusViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        public OpusViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data) {
            // The cast means data of any type other than OpusInfo throws ClassCastException.
            OpusInfo info = (OpusInfo) data;
            bindOpusInfo(info);
        }

        public void bindOpusInfo(OpusInfo info) {
        }
    }

    @Override
    public void onBindViewHolder(S holder, int flatPosition) {
        super.onBindViewHolder(holder, flatPosition);
        holder.setClickListener(getItemClickListener());
        // getItem gets the flat position directly, which matches getHeaderCount being zero.
        T data = getItem(flatPosition);
        holder.bindData(data);
    }

    public int getLoadMoreCount() {
        return hasLoadMore() ? 1 : 0;
    }

    public int getHeaderCount() {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Example: with 10 items and hasLoadMore true this returns 11, and the footer sits at
        // position 10.
        return items.size() + getLoadMoreCount();
    }

    public boolean hasLoadMore() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 items, only position 10 is the footer; every other position gets the parent's
        // type.
        if (position == items.size() && hasLoadMore()) {
            // 加载更多条目的类型
            return 1;
        }

        return super.getItemViewType(position);
    }


    public void setLoadMoreVisible(boolean visible) {
        // Does nothing until a subclass assigns loadMoreView.
        if (loadMoreView == null) {
            return;
        }
        if (visible) {
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreView.onActionTriggered();
        } else {
            loadMoreView.setVisibility(View.GONE);
            loadMoreView.onActionFinished();
        }
    }
}
