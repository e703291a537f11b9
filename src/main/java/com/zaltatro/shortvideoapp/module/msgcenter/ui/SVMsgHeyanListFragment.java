/*
 * Shows a paged list of co-star message entries on top of the shared list fragment base. A
 * presenter built from the fragment arguments loads the pages, four entries per page. Tapping a
 * row opens its video in the player. The empty-state action asks for authorization through an
 * AuthHelper that is created in onCreate and released in onDestroy. For every page after the
 * first, the adapter's header list and the new data go through the presenter's buildList before
 * the base class shows them, and load-more is then switched on or off from hasMore.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.PagingLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.utils.ClickGuard;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.fanxing.modul.auth.helper.AuthHelper;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.SVMsgCostarAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.presenter.SVMsgCostarPresenter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgCostarEntity;

import java.util.List;

/**
 * 合演消息列表
 */

public class SVMsgHeyanListFragment extends SVBaseListFragment<SVMsgCostarEntity> {

    /**
     * Built once in createAdapter and reused, so the item click listener always reads from the
     * adapter it is attached to.
     */
    private SVMsgCostarAdapter adapter;
    /**
     * Stays null until onCreate, so refreshAuth and onDestroy both check it before use.
     */
    private AuthHelper authHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        authHelper = new AuthHelper(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base class may leave rootView unset, so the background is applied only when it
        // exists.
        if (rootView != null) {
            rootView.setBackgroundResource(R.color.go);
        }
        if (hasEmptyView()) {
            getEmptyLayer().setEmptyImage(R.drawable.adw);
            // The empty-state action button starts an authorization request and logs a click
            // event.
            getEmptyLayer().getEmptyActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshAuth();
                    StatisticsUtil.onEvent("dk_msg_costar_tab_record_click");
                }
            });
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new PagingLayoutManager(getActivity());
    }

    @Override
    public BaseListAdapter<SVMsgCostarEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgCostarEntity>> createAdapter() {
        // Only the first call builds the adapter and attaches the listener, so repeated calls
        // never stack a second listener.
        if (adapter == null) {
            adapter = new SVMsgCostarAdapter();
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    SVMsgCostarEntity item = adapter.getItem(position);
                    // getItem can return null for the position, and then the tap is ignored.
                    if (item != null) {
                        // Opens the player with the tapped entry's video id and cover.
                        PageLauncher.openVideo(getActivity(), item.video_id, item.video_cover, "", 125);
                        StatisticsUtil.onEvent("dk_msg_costar_tab_enter_player");
                    }
                }
            });
        }
        return adapter;
    }

    @Override
    protected ListContract.Presenter createPresenter() {
        return new SVMsgCostarPresenter(this, getArguments());
    }

    @Override
    protected int getPageSize() {
        return 4;
    }

    @Override
    public void bindPresenter(ListContract.Presenter presenter) {

    }

    @Override
    public void updateEmptyView(boolean isShowEmptyView) {
        // Runs after the base class has decided visibility, so this text and the visible action
        // button win whenever the empty view exists.
        super.updateEmptyView(isShowEmptyView);
        if (hasEmptyView()) {
            getEmptyLayer().setEmptyText(R.string.ul);
            getEmptyLayer().setEmptyActionVisible(true);
        }
    }

    @Override
    public void onError(boolean showErrorView, int code, String ex) {
        super.onError(showErrorView, code, ex);
        // Replaces the empty text only when the error view is shown, and hides the action that
        // updateEmptyView turns on.
        if (hasEmptyView() && showErrorView) {
            getEmptyLayer().setEmptyText(R.string.ue);
            getEmptyLayer().setEmptyActionVisible(false);
        }
    }

    @Override
    public void onDataLoaded(boolean isFirst, List<SVMsgCostarEntity> data) {
        List<SVMsgCostarEntity> list = data;
        // The first page is passed through unchanged. Later pages go through buildList together
        // with the adapter's header list, but only when the presenter is an SVMsgCostarPresenter.
        if (!isFirst && presenter != null && presenter instanceof SVMsgCostarPresenter) {
            list = ((SVMsgCostarPresenter) presenter).buildList(adapter.getHeaderList(), data);
        }
        super.onDataLoaded(isFirst, list);
        if (presenter != null && adapter != null) {
            // Runs after the base class has applied the list, so load-more follows the presenter's
            // latest hasMore value.
            adapter.setLoadMoreEnabled(presenter.hasMore());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (authHelper != null) {
            authHelper.release();
        }
    }

    private void refreshAuth() {
        // ClickGuard.isAllowed gates rapid repeated taps before an authorization request is made.
        if (ClickGuard.isAllowed() && authHelper != null) {
            authHelper.requestAuth();
        }
    }
}
