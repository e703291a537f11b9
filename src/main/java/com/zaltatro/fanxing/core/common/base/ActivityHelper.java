/*
 * Holds a host Activity and an optional View and marks itself active on construction. release and
 * clearActivity both drop the activity and clear active, so isActivityGone reports true from then
 * on, as it does while the activity is finishing.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.view.View;

public class ActivityHelper {

    protected Activity activity;
    protected View view;
    protected boolean active = false;
    protected boolean released = false;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
        this.active = true;
    }

    public void setView(View v) {
        view = v;
    }


    public void release() {
        active = false;
        activity = null;
    }

    public void clearActivity() {
        active = false;
        activity = null;

    }

    public final boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }


    public Activity getActivity() {
        return activity;
    }

}
