/*
 * Base for the record screen's panel delegates. On the first show() it builds the panel's views
 * through initView. After that, showing and hiding switch the inherited rootView between VISIBLE
 * and GONE and keep the inherited visible flag in step. The host's hidden changes map onto hide()
 * and show(). Subclasses get presenter through setPresenter before show(), and may override
 * bindView and handleMessage, which do nothing here.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.shortvideo.common.frame.StateRestorable;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

public abstract class BaseDelegate<T extends StateRestorable> extends BasePresenter implements RecordContract.RecordCallback<T> {

    protected T presenter;
    /**
     * Set once initView has run and never reset here, so views are built at most once per
     * delegate.
     */
    protected boolean inited = false;

    public BaseDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isActive() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void setPresenter(T presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        if (!inited) {
            initView();
            inited = true;
        }
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        this.visible = true;
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        this.visible = false;
    }

    protected abstract void initView();

    @Override
    public void bindView(View rootView) {

    }

    public void handleMessage(Message msg) {

    }
}
