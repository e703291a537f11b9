/*
 * Shared paging and loading-guard state for list presenters. It holds a page counter that starts
 * at 1, a hasMore flag set by subclasses, and a loading flag. The flag lets one request run at a
 * time, until the subclass calls finishLoading. The constructor registers the presenter with the
 * view, then calls restoreState.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.atuser.FollowContract;

public abstract class BaseListPresenter<T> implements FollowContract.FollowPresenter {

    protected int pageIndex = 1;
    protected boolean hasMore = false;
    private boolean loading = false;

    protected FollowContract.FollowView<T> view;

    /**
     * restoreState runs here, before the subclass constructor body, so overrides cannot rely on
     * subclass fields being assigned yet.
     */
    public BaseListPresenter(FollowContract.FollowView<T> view, Bundle savedState) {
        this.view = view;
        view.setPresenter(this);
        restoreState(savedState);
    }

    /**
     * restart resets to 1; otherwise the counter moves on by one. From page 1, nextPage(false)
     * returns 2.
     */
    protected int nextPage(boolean restart) {
        pageIndex = restart ? 1 : pageIndex + 1;
        return pageIndex;
    }

    protected void finishLoading() {
        loading = false;
    }

    // 已在加载中时返回true，否则标记为加载中并返回false
    protected boolean tryStartLoading() {
        if (loading) {
            return true;
        }
        loading = true;
        return false;
    }

    @Override
    public boolean isViewUnavailable() {
        return view == null || view.isActive();
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }
}
