/*
 * Base fragment that forwards its visibility changes to the host activity's page tracking.
 * Lifecycle callbacks and setUserVisibleHint call tryReportShow or tryReportHide. Each checks the
 * host's resuming or pausing flag and its stack size, then calls onFragmentShown or
 * onFragmentHidden on the host. Hosts that are not one of the two base activity types get no
 * notification. Inside a ViewPager, show is reported only while the user-visible hint is true.
 */
package com.zaltatro.datacollect.bi.use;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.datacollect.util.DebugLog;

public class BiSdkBaseFragment extends Fragment {
    /**
     * The activity appends this to the page id as "id:suffix", so one fragment class can be
     * tracked as separate pages; empty means no suffix.
     */
    String pageSuffix = "";
    String pageTag = "";

    public String getPageSuffix() {
        return pageSuffix;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    private boolean userVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so tryReportShow can tell whether a pager page is actually visible. A true hint
        // takes the show path and a false one takes the hide path.
        userVisible = isVisibleToUser;
        DebugLog.debug("bisdk-life", "setUserVisibleHint ：" + isVisibleToUser + " class: " + this.getClass().getName());
        if (userVisible) {
            tryReportShow();
        } else {
            tryReportHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("bisdk-life", "onResume :" + this.getClass().getName() + "is in viewpage:" + isInViewPager());
        tryReportShow();
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.debug("bisdk-life", "onPause :" + this.getClass().getName() + " act:");
        tryReportHide();
    }

    /**
     * True only when the view's direct parent is a ViewPager; false before the view exists.
     */
    public boolean isInViewPager() {
        if (getView() == null)
            return false;
        View parent = (View) getView().getParent();
        return parent != null && parent instanceof ViewPager;
    }

    void notifyActivityShown() {
        Activity activity = getActivity();
        if (activity instanceof BiSdkBaseActivity) {
            ((BiSdkBaseActivity) activity).onFragmentShown(this);
        } else if (activity instanceof BiSdkBaseFragmentActivity) {
            ((BiSdkBaseFragmentActivity) activity).onFragmentShown(this);
        }
    }

    void notifyActivityHidden() {
        Activity activity = getActivity();
        if (activity instanceof BiSdkBaseActivity) {
            ((BiSdkBaseActivity) activity).onFragmentHidden(this);
        } else if (activity instanceof BiSdkBaseFragmentActivity) {
            ((BiSdkBaseFragmentActivity) activity).onFragmentHidden(this);
        }
    }

    /**
     * Returns 0 for any other host, which lets the show and hide guards pass; the notify methods
     * then do nothing.
     */
    int getActivityStackSize() {
        Activity activity = getActivity();
        if (activity instanceof BiSdkBaseActivity) {
            return ((BiSdkBaseActivity) activity).getStackSize();
        } else if (activity instanceof BiSdkBaseFragmentActivity) {
            return ((BiSdkBaseFragmentActivity) activity).getStackSize();
        }
        return 0;
    }

    boolean isActivityResuming() {
        Activity activity = getActivity();
        if (activity instanceof BiSdkBaseActivity) {
            return ((BiSdkBaseActivity) activity).resuming;
        } else if (activity instanceof BiSdkBaseFragmentActivity) {
            return ((BiSdkBaseFragmentActivity) activity).resuming;
        }
        return false;
    }

    boolean isActivityPausing() {
        Activity activity = getActivity();
        if (activity instanceof BiSdkBaseActivity) {
            return ((BiSdkBaseActivity) activity).pausing;
        } else if (activity instanceof BiSdkBaseFragmentActivity) {
            return ((BiSdkBaseFragmentActivity) activity).pausing;
        }
        return false;
    }

    void tryReportShow() {
        // Skipped only while the host is inside its onResume window and already has pages stacked,
        // because the host restarts the current page's timer itself. Otherwise a pager page
        // reports only while hinted visible, and any other fragment always reports.
        if (!isActivityResuming() || getActivityStackSize() <= 0) {
            if (isInViewPager() && userVisible) {
                notifyActivityShown();
            } else if (!isInViewPager()) {
                notifyActivityShown();
            }
        }
    }

    void tryReportHide() {
        // Skipped during the host's onPause window when pages are stacked. The host has already
        // reported and stopped the timer, and leaving the page on the stack lets it be current
        // again after resume. Both inner branches notify, so pager pages hide whatever the hint.
        if (!isActivityPausing() || getActivityStackSize() <= 0) {
            if (isInViewPager()) {
                notifyActivityHidden();
            } else if (!isInViewPager()) {
                notifyActivityHidden();
            }
        }
    }
}
