/*
 * Sends paged video-list requests for the fragment's category pair and shares its state with
 * SubCategoryPageCallback. When a response arrives, the callback clears loading and updates page
 * and hasMoreData. The loading flag lets only one request run at a time.
 */
package com.zaltatro.shortvideoapp.module.homepage.category;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;

import java.util.HashMap;

class SubCategoryListLoader implements MineFollowListContract.ListPresenter {
    boolean hasMoreData;
    boolean loading;
    /**
     * Last page loaded successfully. It starts at 0 and changes only in the callback's onSuccess,
     * so a failed load-more asks for the same page again.
     */
    int page;
    final SubCategoryFragment fragment;

    SubCategoryListLoader(SubCategoryFragment fragment) {
        this.fragment = fragment;
        hasMoreData = true;
    }

    @Override
    public int getSourceType() {
        return 0;
    }

    @Override
    public boolean isSelf() {
        return false;
    }


    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onBindItem(RecyclerView recyclerView, int position) {

    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean canLoadMore() {
        return hasMoreData;
    }

    @Override
    public void setLoading(final boolean isRefresh) {
        if (loading) {
            return;
        }
        loading = true;
        // A refresh always asks for page 1. Otherwise the next page is requested with the
        // load-more footer shown; for example, after page 3 has loaded, page 4 is requested, at 20
        // items per page.
        int requestPage = page + 1;
        if (!isRefresh) {
            fragment.getAdapter().setLoadMoreVisible(true);
        } else {
            requestPage = 1;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", fragment.categoryId);
        params.put("sid", fragment.subCategoryId);
        params.put("page", requestPage);
        params.put("size", 20);
        ServiceLocator.getShortVideoApi().getCategoryList(params)
                .enqueue(new SubCategoryPageCallback(this, isRefresh));
    }
}
