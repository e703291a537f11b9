package com.zaltatro.shortvideoapp.common;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseFragment;

/**
 * Fragment base that defers its first load to onLazyInit, run once when the view exists and the
 * fragment is visible to the user.
 */
public abstract class DelegateFragment extends BaseFragment {
    private boolean lazyInitDone;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    protected void loadIfVisible() {
        if (!lazyInitDone && getView() != null && getUserVisibleHint()) {
            lazyInitDone = true;
            onLazyInit();
        }
    }

    protected void onLazyInit() {
    }

    public boolean isFinishing() {
        return hostActivity == null || hostActivity.isFinishing() || isDetached();
    }

    public void finish() {
        if (hostActivity != null) {
            hostActivity.finish();
        }
    }
}
