/*
 * Gives fragments one deferred load and a set of delegates. The manager of delegates is created on
 * first use. Delegates receive the fragment's view when they are added or when the view is
 * created. Resume, pause, stop, destroy, activity results and back presses reach them through the
 * manager.
 */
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
    /**
     * Never reset in this class, so onLazyInit runs at most once per instance, even if the view is
     * later rebuilt.
     */
    private boolean lazyInitDone;
    private FragmentComponentManager delegates;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view reaches the delegates before loadIfVisible, so they already have it when
        // onLazyInit runs.
        ensureDelegate().setView(view);
        loadIfVisible();
    }

    /**
     * The delegates of this page, created on first use.
     */
    protected FragmentComponentManager ensureDelegate() {
        if (delegates == null) {
            delegates = new LifecycleDispatcher();
        }
        return delegates;
    }

    /**
     * Whether the page asks for the host's list container; pages that do override it.
     */
    protected boolean needsListDelegate() {
        return false;
    }

    /**
     * Whether the page shows a list; pages of other content override it.
     */
    protected boolean isListMode() {
        return true;
    }

    /**
     * The title bar of the hosting screen, or null when the host shows none.
     */
    public TopBarHolder getListDelegate() {
        if (getActivity() instanceof BaseUIActivity) {
            BaseUIActivity host = (BaseUIActivity) getActivity();
            // Returns a new TopBarHolder on each call, and null when the host is not a
            // BaseUIActivity or its bar is hidden; getTitleBar builds the host's frame if needed.
            if (host.getTitleBar().getVisibility() == View.VISIBLE) {
                return new TopBarHolder(host.getTitleBar());
            }
        }
        return null;
    }

    public void addDelegate(ActivityEvent delegate) {
        ensureDelegate().addDelegate(delegate);
        // A delegate added after onViewCreated gets the view at once; one added earlier receives
        // it when onViewCreated passes the view to the manager.
        if (getView() != null) {
            delegate.setView(getView());
        }
    }

    public void addComponent(ActivityEvent component) {
        addDelegate(component);
    }

    public void removeDelegate(ActivityEvent delegate) {
        ensureDelegate().removeDelegate(delegate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delegates resume after the fragment, but pause, stop and destroy before it, so they wind
        // down while the fragment is still in its earlier state.
        ensureDelegate().onResume();
    }

    @Override
    public void onPause() {
        ensureDelegate().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        ensureDelegate().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        ensureDelegate().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ensureDelegate().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the back key to the delegates.
     */
    public void onBackPressed() {
        ensureDelegate().onBackPressed();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; then nothing loads here and onViewCreated
        // tries again. For example, hint true followed by view creation loads in onViewCreated.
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
