package com.zaltatro.shortvideoapp.widget;

import android.app.Activity;
import android.view.View;

import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrHandler;
import com.zaltatro.fanxing.core.widget.ptr.PtrRefreshHandler;
import com.zaltatro.shortvideo.common.frame.impl.RecyclerPresenter;
import com.zaltatro.shortvideo.widget.PresenterRecyclerListener;

/**
 * The type Ptr refresh presenter.
 *
 * @param <P> the type parameter
 */
public class PtrRefreshPresenter<P extends RecyclerPresenter> extends PresenterRecyclerListener<P>
        implements PtrHandler {
    /**
     * Instantiates a new Ptr refresh presenter.
     *
     * @param act       the act
     * @param presenter the presenter
     */
    public PtrRefreshPresenter(Activity act, P presenter) {
        super(act, presenter);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
        // Refresh is allowed only when the shared handler says the content can be pulled,
        // typically when it is scrolled to the top.
        return PtrRefreshHandler.canDoRefresh(ptrFrameLayout, view, view1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // The frame layout is told to act before onScrollStart runs, keeping this order for the
        // presenter's refresh start.
        ptrFrameLayout.refreshComplete();
        onScrollStart();
    }

    @Override
    public void onRefreshComplete() {

    }
}
