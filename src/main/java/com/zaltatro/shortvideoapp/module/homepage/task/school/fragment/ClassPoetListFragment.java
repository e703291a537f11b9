/*
 * Shows a vertical, paged list of poetry items of one type, with an empty page whose text depends
 * on the type and on login. Arguments are read into fields before super.onCreate, and the adapter
 * and presenter use them later. The anonymous presenter from createPresenter requests pages of 20
 * from getPoetryList. It replaces the adapter data on refresh and appends otherwise, keeping page,
 * hasNext and loading between calls. onResume always asks for a refresh, and a
 * PresenterRecyclerListener on the list is given the same presenter. An optional callback set with
 * setCallback sees each successful response before the list is updated.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.widget.PresenterRecyclerListener;
import com.zaltatro.shortvideoapp.common.EmptyStatePage;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.module.homepage.task.school.adapter.PoetListAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.ClassPoetListBean;

import java.util.ArrayList;

public class ClassPoetListFragment extends SVBaseListFragment {

    protected String bgColor;
    protected String bgColorDark;
    protected String imageUrl;
    /**
     * Passed to both the adapter and getPoetryList; types 1 and 2 need a logged-in user, both to
     * load and to choose the empty-page text.
     */
    protected int type;
    /**
     * Null until setCallback is called; when set, it gets every successful page response before
     * loading is cleared.
     */
    protected ResponseCallback<BaseResponse<ClassPoetListBean>> callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments the fields keep their defaults: null strings and type 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bgColor = bundle.getString("BG_COLOR");
            bgColorDark = bundle.getString("BG_COLOR");
            imageUrl = bundle.getString("SUB_CATEGORY_IMG");
            type = bundle.getInt("type");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateEnabledEdges(false);
        recyclerView.addOnScrollListener(new PresenterRecyclerListener(activity, presenter));
        // Forces the empty-page message to opaque black.
        getEmptyPage().getMessageView().setTextColor(0xFF000000);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        return new PoetListAdapter(new ArrayList<>(), bgColor, bgColorDark, type);
    }

    @Override
    public boolean shouldRefreshOnVisible() {
        return false;
    }

    @Override
    protected int getMsgType() {
        return 0;
    }

    @Override
    public void onDataChanged(Object msg) {

    }

    @Override
    protected MineFollowListContract.ListPresenter createPresenter() {
        return new MineFollowListContract.ListPresenter() {
            // page is the last page loaded and starts at 1. hasNext holds the server flag from the
            // last success. loading blocks overlapping requests.
            int page = 1;
            boolean hasNext;
            boolean loading;

            @Override
            public boolean isValid() {
                return false;
            }

            @Override
            public void setLoading(final boolean refresh) {
                // When nobody is logged in, types 1 and 2 show the empty page with the login
                // message instead of calling the server; loading stays false, so a call after
                // login goes ahead.
                if (!LoginSession.isLoggedIn() && (type == 1 || type == 2)) {
                    updateEmptyState(true);
                    return;
                }
                // While a request is in flight every further call returns here, refreshes
                // included; only onSuccess or showError clears the flag.
                if (loading) {
                    return;
                }
                loading = true;
                // Example: after pages 1 and 2 have loaded, page is 2, so a load-more asks for
                // page 3 and a refresh asks for page 1.
                final int targetPage = refresh ? 1 : page + 1;
                ServiceLocator.getApi().getPoetryList(targetPage, 20, type).enqueue(new ResponseCallback<BaseResponse<ClassPoetListBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<ClassPoetListBean> response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                        loading = false;
                        ClassPoetListFragment.this.setRefreshing(false);
                        LoadMoreAdapter adapter = getAdapter();
                        if (refresh) {
                            adapter.setData(response.data.list);
                        } else {
                            adapter.addData(response.data.list);
                        }
                        hasNext = response.data.hasNext;
                        // Emptiness is judged on the adapter's total count, so an empty later page
                        // still leaves earlier items on screen.
                        if (adapter.getItemCount() > 0) {
                            updateEmptyState(false);
                        } else {
                            updateEmptyState(true);
                        }
                        // page moves only after a success, so a failed load-more asks for the same
                        // page next time; ++page and the assignment both yield page + 1.
                        page = refresh ? 1 : ++page;
                    }

                    @Override
                    public void showError(int errCode, String errorMsg) {
                        loading = false;
                        setRefreshing(false);
                        // updateEmptyState runs only if nothing is loaded, but the choice below is
                        // applied to the empty page either way: errCode -1 picks the failure view,
                        // any other code the empty view.
                        if (getAdapter().getItems().size() == 0) {
                            updateEmptyState(true);
                        }
                        if (errCode == -1) {
                            getEmptyPage().showFailure();
                        } else {
                            getEmptyPage().showEmpty();
                        }
                    }
                });
            }

            @Override
            public boolean canLoadMore() {
                // False until a response arrives; afterwards it mirrors the last successful
                // response only.
                return hasNext;
            }

            @Override
            public void onBindItem(RecyclerView rv, int position) {

            }

            @Override
            public void restoreState(Bundle instance) {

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
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // Each resume reloads from page 1, replacing whatever the list held.
            presenter.setLoading(true);
        }
    }

    @Override
    public void updateEmptyState(boolean empty) {
        super.updateEmptyState(empty);
        // Text and icon change only when empty is true; for types 1 and 2 the logged-out message
        // wins and returns early, and other types keep what the base set.
        if (empty) {
            EmptyStatePage emptyState = getEmptyPage();
            if (!LoginSession.isLoggedIn() && (type == 1 || type == 2)) {
                emptyState.getMessageView().setText("您还没登录呢~");
                return;
            }
            if (type == 1) {
                // Type 1 also swaps the icon; type 2 changes only the message.
                emptyState.getIconView().setImageResource(R.drawable.su);
                emptyState.getMessageView().setText("太棒了！你学完了全部内容！");
            } else if (type == 2) {
                emptyState.getMessageView().setText("你还没有学习任何内容");
            }
        }
    }

    public void setCallback(ResponseCallback<BaseResponse<ClassPoetListBean>> callback) {
        this.callback = callback;
    }
}
