/*
 * Follow-list tab built on MineFansFollowFragment. It supplies tab type 6, message type 0, a
 * FansListPresenter and the parent's adapter switched to non-followed mode, and it answers the row
 * action by editing the list locally instead of reloading it.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.FansAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

/**
 * 关注列表
 */
public class SVMineFocusListFragment extends MineFansFollowFragment {
    private LoadMoreAdapter<SVMineFansFollowListEntity.SVMineFansFollowEntity, BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity>> adapter;

    @Override
    public int getTabType() {
        return 6;
    }

    @Override
    protected int getMsgType() {
        return 0;
    }

    @Override
    public void updateEmptyState(boolean hasData) {
        super.updateEmptyState(hasData);
        if (refreshOnVisible()) {
            getRefreshDelegate().setEmptyText(R.string.ue);
            getRefreshDelegate().setActionButtonVisible(false);
        }
    }

    @Override
    protected MineFollowListContract.ListPresenter createPresenter() {
        return new FansListPresenter(this, getArguments());
    }

    @Override
    public LoadMoreAdapter<SVMineFansFollowListEntity.SVMineFansFollowEntity, BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity>> createAdapter() {
        // The parent's adapter is kept for onReplyClick, and the cast expects it to be a
        // FansAdapter.
        this.adapter = super.createAdapter();
        ((FansAdapter)adapter).setFollowed(false);
        return adapter;
    }

    @Override
    protected void onReplyClick(int pos) {
        if (adapter == null || presenter == null) {
            return;
        }
        // On the user's own list the row is removed and the adapter's total count is lowered; on
        // someone else's list the row is only rebound.
        if (presenter.isSelf()) {
            ((FansAdapter)adapter).decrementTotalCount();
            adapter.removeItem(pos);
        } else {
            adapter.notifyItemChanged(pos);
        }
    }
}
