/*
 * Adds page numbering to PullRefreshDelegate for lists loaded page by page. loadNextPage asks for
 * the page after currentPage, records it as the in-flight LoadingPage and hands it to the
 * subclass's sendPageRequest. The subclass then reports back through one of two calls.
 * onLoadSuccess moves currentPage and committedPage to that page. onRequestError drops the
 * in-flight page and rolls currentPage back to committedPage. refresh resets currentPage to just
 * before the start page, so the next load fetches the first page again, and a short page turns off
 * further paging.
 */
package com.zaltatro.fanxing.core.common.page;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

public abstract class AbsPageDelegate extends PullRefreshDelegate {
    private final int startPage;
    private final int pageSize;
    /**
     * Last page loaded, or startPage - 1 after a refresh until the first page arrives.
     */
    protected int currentPage;
    private LoadingPage loadingPage = null;
    private boolean canLoadMore = true;
    /**
     * Last page confirmed by onLoadSuccess; errors and restoreState roll currentPage back to it.
     */
    private int committedPage;

    public AbsPageDelegate(Activity activity) {
        // Defaults: 30 items per page, numbered from 1.
        this(activity, 30);
    }

    public AbsPageDelegate(Activity activity, int pageSize) {
        this(activity, pageSize, 1);
    }

    public AbsPageDelegate(Activity activity, int pageSize, int startPage) {
        super(activity, true, true);
        this.startPage = startPage;
        this.pageSize = pageSize;
        // One below the start page, so the first loadNextPage asks for startPage. With the
        // defaults, currentPage is 0 and page 1 is requested.
        currentPage = startPage - 1;
        committedPage = currentPage;
    }


    @Override
    public void refresh(boolean showLoading) {
        // Skipped only while a current first-page load with the same showLoading value is in
        // flight. A different showLoading value proceeds and supersedes that load.
        if (loadingPage != null && loadingPage.isFirstPage() && !loadingPage.getStale() && showLoading == loadingPage.refresh) {
            FxLogger.warn("AbsPageDelegate", "refresh is loading!");
            return;
        }
        currentPage = startPage - 1;
        loadNextPage(showLoading);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getStartPage() {
        return startPage;
    }

    public boolean isStartPage(int page) {
        return startPage == page;
    }


    @Override
    protected final void requestPage(boolean showLoading) {
        // Unlike loadNextPage, this neither records the descriptor in the loadingPage field nor
        // checks for a duplicate, and it always asks for the start page.
        LoadingPage loadingPage = new LoadingPage(showLoading, startPage, pageSize);
        sendPageRequest(loadingPage);
    }

    protected abstract void sendPageRequest(LoadingPage loadingPage);

    public void loadNextPage(boolean showLoading) {
        if (!isRefreshable()) {
            return;
        }
        final int page = currentPage + 1;
        LoadingPage loadingPage = new LoadingPage(showLoading, page, pageSize);
        // A duplicate must match page, size, showLoading and stale flag, so the same page asked
        // for with another showLoading value is sent again.
        if (this.loadingPage != null && !this.loadingPage.getStale() && loadingPage.equals(this.loadingPage)) {
            FxLogger.debug("AbsPageDelegate", "page is loading!");
            return;
        }
        if (page == startPage && this.loadingPage != null) {
            // A new first-page request marks the older descriptor stale. A subclass still holding
            // that descriptor can tell from getStale() that it was superseded.
            this.loadingPage.stale = true;
        }
        this.loadingPage = loadingPage;
        // Compares with the literal 1, so with the default start page prepareLoad runs for the
        // first page only.
        if (page == 1) {
            prepareLoad();
        }
        sendPageRequest(loadingPage);
    }

    @Override
    public void bindPullLayout(QMUIPullLayout pullLayout) {
        pullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(QMUIPullLayout.PullAction state) {
                // Edge value 2 refreshes with loading and edge value 8 loads the next page
                // quietly. Every action is stored so applyEdgeActions can end it when the load
                // settles.
                if (state.getPullEdge() == 2) {
                    refresh(true);
                } else if (state.getPullEdge() == 8) {
                    loadNextPage(false);
                }
                edgeActions.put(state.getPullEdge(), state);
            }
        });
    }

    public boolean getCanLoadMore() {
        return canLoadMore;
    }

    protected boolean isFullPage(int size) {
        // With pageSize 30, 30 items count as full and keep paging on, 12 items turn it off, and 0
        // is never full.
        return size != 0 && size >= pageSize;
    }

    public void onLoadSuccess(int size, boolean fromCache, long loadedTime) {
        if (loadingPage == null) {
            FxLogger.debug("AbsPageDelegate", "onLoadingSuccess, mCurrentLoadingPage == -1 ");
            return;
        }
        currentPage = loadingPage.page;
        committedPage = currentPage;
        applyEdgeActions();
        boolean shouldLoadMore = isFullPage(size);
        if (!shouldLoadMore) {
            canLoadMore = false;
            pullLayout.setEnabledEdges(QMUIPullLayout.PULL_EDGE_TOP);
        } else {
            canLoadMore = true;
            // Uses edge mask 10 instead of the top-only mask.
            pullLayout.setEnabledEdges(10);
        }
        // Cleared before the cache check so the refresh below is not rejected as a duplicate of
        // this finished load.
        loadingPage = null;
        // An empty list shows the error state even after a successful load.
        if (isEmpty()) {
            showError();
        } else {
            showResult();
        }
        // Example: with a cacheTimeout of 60000, a cached result loaded 90000 ms ago on the start
        // page triggers a fresh refresh and skips onLoadEmpty.
        if (fromCache
                && cacheEnabled
                && System.currentTimeMillis() - loadedTime >= cacheTimeout) {
            FxLogger.info("AbsPageDelegate", "--->cache timeout refresh");
            if (currentPage == startPage) {
                refresh(true);
                return;
            }
        }
        if (!shouldLoadMore) {
            // Tells the subclass the last page was short, and whether that happened on the start
            // page.
            onLoadEmpty(isStartPage(currentPage));
        }
    }

    @Override
    public void restoreState() {
        // Forgets the in-flight page and returns to the last committed page before the base class
        // updates the view.
        loadingPage = null;
        currentPage = committedPage;
        super.restoreState();
    }

    @Override
    public void onRequestError(boolean showLoading, Integer errorCode, String message) {
        // The toast is extra; the rollback and the base error handling run either way.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            NetworkUtil.showNoNetworkToast();
        }
        loadingPage = null;
        currentPage = committedPage;
        super.onRequestError(showLoading, errorCode, message);
    }

    protected void onLoadEmpty(boolean isStartPage) {

    }

    @Override
    protected void onLoadFinished() {
        // While a later page is loading, the base finish handling is skipped. It runs for
        // first-page loads and when nothing is in flight.
        if (loadingPage != null && !loadingPage.isFirstPage()) {
            return;
        }
        super.onLoadFinished();
    }

    /**
     * Inner class, so isFirstPage compares against the enclosing delegate's startPage.
     */
    public class LoadingPage {
        /**
         * Set once a newer first-page request replaces this one.
         */
        boolean stale;
        boolean refresh;
        int page;
        int size;

        public LoadingPage(boolean showLoading, int page, int size) {
            this.refresh = showLoading;
            this.page = page;
            this.size = size;
        }

        public boolean getStale() {
            return stale;
        }

        public boolean getRefresh() {
            return refresh;
        }

        public int getPage() {
            return page;
        }

        public int getSize() {
            return size;
        }

        public boolean isFirstPage() {
            return page == startPage;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof LoadingPage)) {
                return false;
            }
            LoadingPage loadingPage = (LoadingPage) o;
            return loadingPage.stale == stale
                    && loadingPage.size == size
                    && loadingPage.page == page
                    && loadingPage.refresh == refresh;
        }
    }

}
