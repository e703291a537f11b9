/*
 * Applies one page response from SubCategoryListLoader to the loader's state and the fragment's
 * list. It resets loading first so later requests are accepted. It then replaces or appends the
 * list according to isRefresh and updates the empty state and count text. The load-more footer is
 * hidden on both success and failure.
 */
package com.zaltatro.shortvideoapp.module.homepage.category;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoListDataBean;

import java.util.List;

class SubCategoryPageCallback extends ResponseCallback<BaseResponse<VideoListDataBean>> {
    final boolean isRefresh;
    final SubCategoryListLoader loader;

    SubCategoryPageCallback(SubCategoryListLoader loader, boolean isRefresh) {
        this.loader = loader;
        this.isRefresh = isRefresh;
    }

    @Override
    public void onSuccess(BaseResponse<VideoListDataBean> response) {
        loader.loading = false;
        loader.fragment.setRefreshing(false);
        loader.hasMoreData = response.data.hasNext;
        List<OpusInfo> list = response.data.list;
        if (isRefresh) {
            loader.fragment.getAdapter().setData(list);
            // A refresh resets page to 1, while a load-more counts up from the previous value.
            loader.page = 1;
        } else {
            loader.fragment.getAdapter().addData(list);
            loader.page++;
        }

        if (loader.fragment.getAdapter().getItems().size() == 0) {
            loader.fragment.updateEmptyState(true);
        } else {
            loader.fragment.updateEmptyState(false);
        }

        // Counts above 9999 are capped in the text: 12000 shows "9999+个相关视频", while 350 shows
        // "350个相关视频".
        if (response.data.count > 9999) {
            loader.fragment.countText.setText("9999+个相关视频");
        } else {
            loader.fragment.countText.setText(response.data.count+"个相关视频");
        }
        loader.fragment.getAdapter().setLoadMoreVisible(false);
    }

    @Override
    public void showError(int errorCode, String message) {
        loader.loading = false;
        loader.fragment.setRefreshing(false);
        // Only an empty list switches to the empty state, so items already shown stay visible
        // after a failed load-more. Code -1 picks the network-error view.
        if (loader.fragment.getAdapter().getItems().size() == 0) {
            loader.fragment.updateEmptyState(true);
        }

        if (errorCode == -1) {
            loader.fragment.getStatusView().showNetworkError();
        } else {
            loader.fragment.getStatusView().showLoadError();
        }
        loader.fragment.getAdapter().setLoadMoreVisible(false);
    }
}
