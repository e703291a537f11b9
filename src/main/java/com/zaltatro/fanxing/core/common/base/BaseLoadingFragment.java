/*
 * Switches a fragment between three exclusive states: the loading page, the error or empty page,
 * and the content view. onViewCreated builds both overlay pages on the fragment's root and starts
 * in loading. Subclasses call showContent or showError when their data arrives, and a tap on the
 * error page returns to loading and then calls onRetry. showContent and showError use fields set
 * in onViewCreated, so they need it to have run first.
 */
package com.zaltatro.fanxing.core.common.base;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.shortvideoapp.common.EmptyStatePage;
import com.zaltatro.shortvideoapp.common.LoadingPage;
import com.umeng.umzid.R;

public abstract class BaseLoadingFragment extends BaseFragment {

    private LoadingPage loadingView;
    private EmptyStatePage errorView;
    protected View contentView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = findView(view, R.id.content);
        loadingView = new LoadingPage(getActivity());
        loadingView.attachView(view);
        errorView = new EmptyStatePage(getActivity());
        errorView.attachView(view);

        // Starts in loading with the error page hidden; contentView keeps whatever visibility the
        // layout gave it.
        loadingView.setLoading(true);
        errorView.setRootVisible(false);
        errorView.showDefaultText(com.zaltatro.coolchild.R.string.bf);
        errorView.getMessageView().setTextColor(Color.WHITE);
        errorView.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading state is shown first so a synchronous result from onRetry is kept.
                contentView.setVisibility(View.INVISIBLE);
                loadingView.setLoading(true);
                errorView.setRootVisible(false);
                onRetry();
            }
        });
    }

    protected abstract void onRetry();

    /**
     * Hook for a refresh request; pages that reload on it override this.
     */
    public void onRefresh() {
    }

    /**
     * Whether the page may defer its first load until it is shown; pages that load at once return
     * false.
     */
    public boolean isLazyLoad() {
        return true;
    }

    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setLoading(false);
        errorView.setRootVisible(false);
    }

    public void showError(String error) {
        contentView.setVisibility(View.INVISIBLE);
        loadingView.setLoading(false);
        errorView.setRootVisible(true);
        // A null or empty message picks the empty-state page and any other text picks the failure
        // page; the text itself is never shown.
        if (TextUtils.isEmpty(error)) {
            errorView.showEmpty();
        } else {
            errorView.showFailure();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These checks cover a fragment destroyed before onViewCreated built the pages.
        if (loadingView != null) {
            loadingView.onDestroy();
        }
        if (errorView != null) {
            errorView.onDestroy();
        }
    }
}
