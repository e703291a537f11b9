/*
 * Base fragment for a pager page that reacts only to scrolling on the page currently shown, and
 * forwards lifecycle callbacks to a FragmentDelegate. When a scroll report's page index matches
 * the ViewPager's current item, the view's scrollY goes to the abstract onScrollYChanged. Modules
 * registered through addDelegate receive these events: view ready, start, resume, pause, stop,
 * detach, destroy, memory level and notify. Every forwarding method except onNotify calls super
 * first, so the fragment's own handling runs before the modules'.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ScrollView;

import com.zaltatro.fanxing.core.common.base.FragmentDelegate;
import com.zaltatro.shortvideo.common.base.LifecycleDelegate;
import com.zaltatro.shortvideo.common.base.LifecycleDelegateHost;
import com.zaltatro.shortvideo.widget.paralaviewpager.ScrollTabHolderFragment;

import java.util.List;

public abstract class SVAbsParallelViewPagerFragment extends ScrollTabHolderFragment implements LifecycleDelegateHost {

    protected ViewPager viewPager;
    /**
     * Holds the modules added through addDelegate; every forwarding method below passes the
     * page's lifecycle on to it.
     */
    private FragmentDelegate delegate = new FragmentDelegate();

    /**
     * Left empty, so this fragment does not scroll to match the header.
     */
    @Override
    public void adjustHeaderScroll(int verticalOffset, int stickyHeaderHeight) {
    }

    @Override
    public void onScrollChanged(ScrollView view, int l, int t, int oldl, int oldt, int pagePosition) {
        // viewPager must be assigned by a subclass before any scroll report arrives; otherwise
        // this line throws a NullPointerException.
        final int current = viewPager.getCurrentItem();
        // Scroll reports for any page other than the current item are dropped.
        if (current == pagePosition) {
            onScrollYChanged(view.getScrollY());
        }
    }

    protected abstract void onScrollYChanged(int scollY);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //分发一个视图创建的事件
        if (delegate != null && view != null)
            delegate.onViewReady(view);

    }

    @Override
    public void onResume() {
        super.onResume();
        //分发一个可见事件
        if (delegate != null)
            delegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //分发一个不可见事件
        if (delegate != null)
            delegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();//分发一个视图不可见事件
        if (delegate != null)
            delegate.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        //分发视图可见事件
        if (delegate != null)
            delegate.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (delegate != null)
            delegate.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //分发视图销毁事件
        if (delegate != null)
            delegate.onDestroy();
    }

    /**
     * Empty hook for subclasses.
     */
    @Override
    public void onPrepare() {

    }

    @Override
    public void onViewReady(View view) {

    }

    @Override
    public void onMemoryLevel(int threshhold) {
        // 记得先调用父类的实现
        super.onMemoryLevel(threshhold);
        if (delegate != null) {
            delegate.onMemoryLevel(threshhold);
        }
    }

    /**
     * Unlike the other forwarders, this does not call super; only the modules are notified.
     */
    @Override
    public void onNotify() {
        if (delegate != null) {
            delegate.onNotify();
        }
    }

    @Override
    public void addDelegate(LifecycleDelegate dispatcher) {
        if (delegate != null) {
            delegate.addDelegate(dispatcher);
        }
    }

    @Override
    public void removeDelegate(LifecycleDelegate dispatcher) {
        if (delegate != null) {
            delegate.removeDelegate(dispatcher);
        }
    }

    @Override
    public List<LifecycleDelegate> getDelegates() {
        return delegate != null ? delegate.getDelegates() : null;
    }
}
