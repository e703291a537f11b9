/*
 * Turns ViewPager visibility hints and show/hide changes into onPageShown and onPageHidden calls
 * for subclasses. userVisible holds the latest hint, hidden holds the latest onHiddenChanged
 * value, and viewCreated tracks whether a view exists. The callbacks fire only while a view
 * exists, so a hint that arrives earlier is only stored.
 */
package com.zaltatro.fanxing.core.common.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

/**
 * 有viewPager的都继承这个
 *
 */

public abstract class BasePagerFragment extends BaseFragment{

    protected boolean userVisible,hidden;
    protected boolean viewCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FxLogger.debug("BasePagerFragment " + this, "onCreate: ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewCreated = true;
        super.onViewCreated(view, savedInstanceState);
        FxLogger.debug("BasePagerFragment "+this, "onViewCreated: ");
        // A true hint that arrived before the view existed was only recorded, so it is delivered
        // here.
        if (userVisible) {
            onPageShown();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here until the next onViewCreated, setUserVisibleHint only records the hint.
        viewCreated = false;
        FxLogger.debug("BasePagerFragment "+this, "onDestroyView: ");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        android.util.Log.e("BasePagerFragment "+this, "setUserVisibleHint: "+isVisibleToUser);
        if (!viewCreated) {
            //view还没有创建，不用执行任何操作
            return;
        }
        //view已经创建，
        if (isVisibleToUser) {
            //viewpager展示显示，
            onPageShown();
        } else {
            onPageHidden();
        }
    }


    public abstract void onPageShown();
    public abstract void onPageHidden();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden=hidden;
        // Reacts only for the page the pager currently shows; on an off-screen page neither
        // callback runs.
        if(viewCreated&&userVisible){
            Log.d("bbb",getClass().getSimpleName()+" hidden ="+hidden);
            //view已经创建，
            if (hidden) {
                onPageHidden();
            } else {
                onPageShown();
            }
        }
    }
}
