package com.zaltatro.shortvideoapp.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.LifecycleDispatcher;
import com.zaltatro.shortvideo.common.base.ActivityEvent;
import com.zaltatro.shortvideo.common.base.FragmentComponentManager;

/**
 * Fragment base that defers its first load to onLazyInit, run once when the view exists and the
 * fragment is visible to the user. Its delegates (addDelegate) get the fragment's view and
 * follow its lifecycle.
 */
public abstract class DelegateFragment extends BaseFragment {
    private boolean lazyInitDone;
    private final FragmentComponentManager delegates = new LifecycleDispatcher();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegates.setView(view);
        loadIfVisible();
    }

    public void addDelegate(ActivityEvent delegate) {
        delegates.addDelegate(delegate);
        if (getView() != null) {
            delegate.setView(getView());
        }
    }

    public void addComponent(ActivityEvent component) {
        addDelegate(component);
    }

    public void removeDelegate(ActivityEvent delegate) {
        delegates.removeDelegate(delegate);
    }

    @Override
    public void onResume() {
        super.onResume();
        delegates.onResume();
    }

    @Override
    public void onPause() {
        delegates.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        delegates.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        delegates.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegates.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the back key to the delegates.
     */
    public void onBackPressed() {
        delegates.onBackPressed();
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
