package com.zaltatro.shortvideo.widget;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 列表滚动监听：滚动时报告最后一个可见项，停在列表底部时回调onScrollIdle（加载更多）。
 */
public abstract class BaseRecyclerListener extends RecyclerView.OnScrollListener {

    protected final Activity activity;

    public BaseRecyclerListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int last = findLastVisiblePosition(recyclerView);
        if (last != RecyclerView.NO_POSITION) {
            onItemScrolled(recyclerView, last);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int last = findLastVisiblePosition(recyclerView);
        if (adapter != null && last != RecyclerView.NO_POSITION && last >= adapter.getItemCount() - 1) {
            onScrollIdle();
        }
    }

    private static int findLastVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return RecyclerView.NO_POSITION;
    }

    /** 滚动中，position 为最后一个可见项 */
    protected abstract void onItemScrolled(RecyclerView recyclerView, int position);

    /** 停止滚动且已到列表底部 */
    protected abstract void onScrollIdle();

    /** 开始刷新 */
    protected abstract void onScrollStart();
}
