/*
 * Activity version of the loading, error and content switching. setContentView sets the layout,
 * attaches a loading page and an error page to the view with id R.id.hy, and starts in loading.
 * Subclasses call showContent or showError when loading finishes and implement onRetry, which a
 * tap on the error page triggers after showLoading.
 */
package com.zaltatro.fanxing.core.common.base;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.shortvideoapp.common.EmptyStatePage;
import com.zaltatro.shortvideoapp.common.LoadingPage;
import com.umeng.umzid.R;

public abstract class NetErrorActivity extends BaseActivity {
    private LoadingPage loadingView;
    private EmptyStatePage errorView;
    protected View contentView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The show methods and onDestroy rely on the pages built here, so the layout must be set
        // through this overload before any of them is called.
        contentView = findView(R.id.content);
        loadingView = new LoadingPage(getActivity());
        View extraView = findView(com.zaltatro.coolchild.R.id.hy);
        loadingView.attachView(extraView);
        errorView = new EmptyStatePage(getActivity());
        errorView.attachView(extraView);

        loadingView.setLoading(true);
        errorView.setRootVisible(false);
        errorView.showDefaultText(com.zaltatro.coolchild.R.string.bf);
        errorView.getMessageView().setTextColor(Color.WHITE);
        errorView.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before onRetry so that a result delivered synchronously by
                // onRetry is not overwritten.
                showLoading();
                onRetry();
            }
        });
    }

    protected abstract void onRetry();

    public void showLoading() {
        contentView.setVisibility(View.INVISIBLE);
        loadingView.setLoading(true);
        errorView.setRootVisible(false);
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
        // page.
        if (TextUtils.isEmpty(error)) {
            errorView.showEmpty();
        } else {
            errorView.showFailure();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingView.onDestroy();
        errorView.onDestroy();
    }
}
