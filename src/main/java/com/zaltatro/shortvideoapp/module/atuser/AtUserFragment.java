/*
 * Shows the current user's fans as one selectable page of the @-user picker. onCreate builds a
 * FansListPresenter for LoginSession's user id and a PtrRefreshPresenter attached as the list's
 * scroll listener. Data, error and refreshing callbacks from the presenter drive the adapter and
 * the StateView from the base class. Select toggles go straight to the hosting activity, which
 * must implement FollowListAdapter.OnSelectListener.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.adapter.FollowListAdapter;
import com.zaltatro.shortvideoapp.module.atuser.presenter.FansListPresenter;
import com.zaltatro.shortvideoapp.widget.PtrRefreshPresenter;

import java.util.List;

public class AtUserFragment extends AtUserBaseFragment implements FollowContract.FollowView<SVMineFansFollowListEntity.SVMineFansFollowEntity> {

    private PtrRefreshPresenter refreshPresenter;

    public static AtUserFragment newInstance(int offset, int maxNum, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> init) {
        Bundle args = createArguments(offset, maxNum, init);
        AtUserFragment fragment = new AtUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is added before super.onCreate; refreshPresenter is built from listener,
        // which holds whatever setListener has set by then.
        setPresenter(new FansListPresenter(this, LoginSession.getUserId()));
        refreshPresenter = new PtrRefreshPresenter(getActivity(), listener);
        super.onCreate(savedInstanceState);
    }

    @Override
    public FollowListAdapter createAdapter() {
        // The cast requires the host activity to be a FollowListAdapter.OnSelectListener, which
        // AtUserActivity is. maxNum limits how many users the adapter lets the user select.
        adapter = new FollowListAdapter(0, maxNum, (FollowListAdapter.OnSelectListener) activity);
        adapter.setHeaderHeight(offset);
        // Added here rather than in onCreateView because createAdapter runs after recyclerView has
        // been found.
        recyclerView.addOnScrollListener(refreshPresenter);
        return adapter;
    }

    @Override
    public void deselect(SVMineFansFollowListEntity.SVMineFansFollowEntity item) {
        adapter.deselect(item);
    }

    @Override
    public void select(SVMineFansFollowListEntity.SVMineFansFollowEntity item) {
        adapter.select(item);
    }

    @Override
    public void setListener(FollowContract.FollowPresenter listener) {
        this.listener = listener;
    }

    @Override
    public void onError(boolean refresh, int errCode, String errMsg) {
        // A blank message from the presenter is replaced by a default failure text before it is
        // shown.
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = "加载失败";
        }
        // Refresh failures replace the list with a retry view showing the message. Failures while
        // loading more only toast, so already loaded rows stay visible.
        if(refresh) {
            showErrorMessage(errMsg);
        } else {
            ToastUtils2.show(activity, errMsg);
        }
    }

    @Override
    public boolean isActive() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * 加载到数据后，显示到列表中
     */
    @Override
    public void onData(boolean refresh, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> followEntities) {
        if(adapter != null) {
            if(refresh) {
                adapter.setData(followEntities);
            } else {
                adapter.addData(followEntities);
            }
        }
        // Runs even when adapter is null, in which case the empty state is shown.
        if(adapter == null || adapter.isEmpty()) {
            showEmpty();
        } else {
            hideState();
        }
        onLoadFinished(refresh);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if(refreshing) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public boolean hasMore() {
        return adapter == null || adapter.isEmpty();
    }

    @Override
    public void onRefresh() {
        showError();
    }

    @Override
    protected String getEmptyText() {
        return "还没有粉丝哦";
    }

    @Override
    public CharSequence lazyInit() {
        return "粉丝";
    }

}
