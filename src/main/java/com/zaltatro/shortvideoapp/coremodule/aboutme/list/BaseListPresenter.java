package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表的P层基类
 *
 * @param <T> 实体类型
 */
public abstract class BaseListPresenter<T> implements MineFollowListContract.ListPresenter {
    /**
     * Pages start at 1. The value only changes after a successful load, through setPageIndex.
     */
    private int pageIndex = 1;
    /**
     * Only one request runs at a time, and finishLoading must run on every outcome or later loads
     * stay blocked.
     */
    private boolean loading = false;
    protected boolean hasMore = false;
    protected MineFollowListContract.ListView2<T> view;

    /**
     * 构造函数
     *
     * @param v 载体/界面
     * @param args 参数
     */
    public BaseListPresenter(MineFollowListContract.ListView2<T> v, Bundle args) {
        view = v;
        // The presenter attaches itself to the view before readArguments, so subclasses can read
        // their fields straight after construction.
        v.receive(this);
        readArguments(args);
    }

    /**
     * 获取页码
     *
     * @param fresh 是否是刷新
     * @return fresh=true; 1
     * fresh=false; 当前页码+1
     */
    protected int nextPageIndex(boolean fresh) {
        if (fresh) {
            return 1;
        } else {
            // A load-more asks for the last loaded page plus one. Example: after page 2 it
            // requests page 3.
            return pageIndex + 1;
        }
    }

    /**
     * 重设页码
     *
     * @param index 页码
     */
    protected void setPageIndex(int index) {
        pageIndex = index;
    }

    /**
     * 请求结束
     */
    protected void finishLoading() {
        loading = false;
    }

    /**
     * 开始一次请求，用于拒绝重复请求
     *
     * @return 已有请求进行中时返回true
     */
    protected boolean tryStartLoading() {
        // The return value is inverted: false means the slot was taken and loading can go ahead,
        // true means a request is already running.
        if (!loading) {
            loading = true;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the list's parameters from the page arguments, as restoreState reads them.
     */
    protected void readArguments(Bundle args) {
        restoreState(args);
    }

    /**
     * True once the view is gone: PresenterRecyclerListener, like the list presenters of the first
     * commit (which return false while alive), reads isValid() as "this presenter is finished".
     */
    @Override
    public boolean isValid() {
        return isViewGone();
    }

    @Override
    public boolean canLoadMore() {
        return hasMore();
    }

    /**
     * Presenters that implement load instead of setLoading get their loads through here.
     */
    @Override
    public void setLoading(boolean refresh) {
        load(refresh);
    }

    @Override
    public void restoreState(Bundle state) {
    }

    /**
     * The list bound an item: the presenter's onItemBound decides whether to load the next page.
     */
    @Override
    public void onBindItem(RecyclerView recyclerView, int position) {
        onItemBound(recyclerView, position);
    }

    /**
     * 载体是否已被销毁
     */
    @Override
    public boolean isViewGone() {
        return view == null || view.isActive();
    }

    /**
     * 是否有更多数据
     */
    @Override
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * 获取数据/操作来源
     * 0: 他人
     * 1: 自己
     */
    @Override
    public int getSourceType() {
        // Derived from isSelf: 1 for the user's own list, 0 otherwise.
        return isSelf() ? 1 : 0;
    }

    @Override
    public void onItemBound(RecyclerView view, int pos) {
        MineFollowListContract.ListView2<T> v = this.view;
        if (v != null) {
            v.onItemBound(view, pos);
        }
    }
}
