/*
 * Base class for fragments shown as tab pages. In onCreate it reads the page index from the
 * fragment arguments, and in onViewCreated it records that the view now exists. Through
 * onTabFocusChanged it keeps both the current and the previous focus state for subclasses. On
 * destroy it drops the tab listener and clears any pending work on the handler.
 */
package com.zaltatro.fanxing.modul.mainframe.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.modul.mainframe.listener.FragmentTabListener;
import com.zaltatro.fanxing.modul.mainframe.listener.TabFocusListener;

public abstract class CommonTabFragment extends BaseFragment implements TabFocusListener {
    protected boolean lastFocused;
    protected boolean focused;
    protected int pageIndex;
    protected boolean viewCreated = false;

    private FragmentTabListener tabListener = null;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so a page with no index argument behaves as
            // page 0.
            pageIndex = bundle.getInt("KEY_PAGE_INDEX");
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tabListener = null;
        if (handler != null) {
            // A null token removes every pending callback and message, so nothing posted through
            // this handler runs after the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onTabFocusChanged(boolean focused) {
        // The old value is kept before it is overwritten, so subclasses can detect transitions: a
        // call with true followed by one with false leaves lastFocused true and focused false.
        lastFocused = this.focused;
        this.focused = focused;
    }

    public boolean isFocused() {
        return this.focused;
    }

    /**
     * The tag a FragmentPagerAdapter gives the page with this id in the pager with this view id.
     */
    protected String makeFragmentName(int viewId, long id) {
        // For example, viewId 5 and id 2 give "android:switcher:5:2".
        return "android:switcher:" + viewId + ":" + id;
    }

}
