/*
 * Shows system messages with a presenter defined inline: createPresenter returns an anonymous
 * ListPresenter that requests pages from the short-video API and writes the results straight into
 * the adapter, the empty state and the state view. Each request sends a page number and a size of
 * 30; a refresh resets the page to 1 and replaces the data, a later page appends, and the page
 * number advances only after a success. Errors switch the state view to a network or load error,
 * and its retry button sets the refreshing state and calls the base class's lazyInit.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.SysMsgAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.CCSysMsgEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SVMsgSystemListFragment extends SVBaseListFragment {
    private SysMsgAdapter adapter;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retry button is reached through getStateView(), so this runs after
        // super.onViewCreated has built the state view.
        getStateView().getRetryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshing(true);
                lazyInit();
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new HorizontalLayoutManager(getActivity());
    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        if(adapter==null){
            // Starts empty; the presenter's callbacks fill it through setData and addData.
            adapter=new SysMsgAdapter(new ArrayList<CCSysMsgEntity>());
        }
        return adapter;
    }

    @Override
    protected MineFollowListContract.ListPresenter createPresenter() {
        return new MineFollowListContract.ListPresenter() {
            // The field starts at 0 and becomes 1 on the first refresh call.
            private int pageIndex;
            private boolean hasMore;
            @Override
            public void setLoading(final boolean refresh) {
                if(refresh){
                    pageIndex=1;
                }
                HashMap<String,Object> map=new HashMap<>();
                map.put("page",pageIndex);
                map.put("size",30);
                // The refresh flag is final so the callback can tell a first-page result from an
                // appended one.
                ServiceLocator.getShortVideoApi().getSystemMessages(map).enqueue(new ResponseCallback<BaseResponse<List<CCSysMsgEntity>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<CCSysMsgEntity>> response) {
                        setRefreshing(false);
                        final List<CCSysMsgEntity> data = response.data;
                        //第一页
                        if (refresh) {
                            // A refresh turns edges back on and replaces the list; a later page is
                            // appended to the items already shown.
                            updateEnabledEdges(true);
                            getAdapter().setData(data);
                        } else {
                            getAdapter().addData(data);
                        }
                        // Example: a refresh asks for page 1 and a success moves the index to 2,
                        // so the next load asks for page 2; after a failure the same page is asked
                        // for again.
                        pageIndex++;
                        // Emptiness is judged on all adapter items, not on this page, so an empty
                        // later page keeps the existing list on screen.
                        int size = getAdapter().getItems().size();
                        if (size == 0) {
                            updateEmptyState(true);
                            getStateView().setEmptyText(R.string.af_);
                        } else {
                            updateEmptyState(false);
                        }
                        // An empty page turns edges off through updateEnabledEdges(false) until a
                        // refresh turns them on again.
                        if (data.size() == 0) {
                            updateEnabledEdges(false);
                        }
                    }

                    @Override
                    public void showError(int errorCode, String errorMsg) {
                        super.showError(errorCode, errorMsg);
                        setRefreshing(false);
                        updateEmptyState(true);
                        // Error code -1 shows the network-error view; any other code shows the
                        // load-error view.
                        if (errorCode == -1) {
                            getStateView().showNetworkError();
                        } else {
                            getStateView().showLoadError();
                        }
                    }
                });

            }

            @Override
            public boolean canLoadMore() {
                return hasMore;
            }

            @Override
            public void onBindItem(RecyclerView recyclerView, int position) {

            }

            @Override
            public void restoreState(Bundle savedInstanceState) {

            }

            @Override
            public boolean isValid() {
                return false;
            }

            @Override
            public int getSourceType() {
                return 0;
            }

            @Override
            public boolean isSelf() {
                return false;
            }
        };
    }

    @Override
    public void onError(boolean init, int errorCode, String errorMessage) {

    }

    @Override
    public boolean isActive() {
        return false;
    }


    @Override
    protected int getMsgType() {
        return 6;
    }
}
