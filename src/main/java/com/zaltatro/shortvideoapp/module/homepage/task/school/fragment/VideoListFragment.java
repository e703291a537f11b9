/*
 * Shows a paged vertical list of one sub-category's videos, filtered by list type: all, not yet
 * learned or learned. onCreate reads the sub-category, colors and type from the arguments, and
 * createAdapter and createPresenter plug an OpusListAdapter and an anonymous presenter into the
 * base list fragment. The presenter fetches 20 items per page, replaces the list on refresh or
 * appends it on load more, tracks the page index and hasNext, and passes each successful response
 * to an optional parent callback. Every onResume starts a refresh. The not-yet-learned and learned
 * types need a login, and without one the page shows a login empty state that opens the login page
 * when tapped.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.shortvideo.widget.PresenterRecyclerListener;
import com.zaltatro.shortvideoapp.common.EmptyStatePage;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.module.homepage.task.school.adapter.OpusListAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.ClassVideoListBean;

import java.util.ArrayList;

public class VideoListFragment extends SVBaseListFragment {
    public static final String KEY_SUB_CATEGORY_ID = "sub_category_id";
    public static final String KEY_SUB_CATEGORY_TITILE = "SUB_CATEGORY_TITILE";
    public static final String KEY_BG_COLOR = "BG_COLOR";
    public static final String KEY_VIDEO_LIST_TYPE = "type";
    public static final String KEY_SUB_CATEGORY_IMG = "SUB_CATEGORY_IMG";
    /**
     * These values are sent as the type parameter of fetchVideoList. TYPE_ALL is 3, so arguments
     * without a type give 0, which matches none of the three constants.
     */
    public static final int TYPE_ALL = 3;
    public static final int TYPE_UNLEARNING = 1;
    public static final int TYPE_LEARNED = 2;
    protected int type;
    protected int subCategoryId;
    protected String bgColor, bgColorDark;
    protected String imageUrl;
    protected String subCategoryTitle;
    /**
     * Optional listener set by the parent page. It receives every successful response before this
     * fragment updates its own list.
     */
    protected ResponseCallback<BaseResponse<ClassVideoListBean>> callback;

    @Override
    public boolean shouldRefreshOnVisible() {
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Missing arguments leave the fields at 0 or null. setUserVisibleHint checks again for a
        // subCategoryId of 0.
        Bundle data = getArguments();
        if (data != null) {
            subCategoryId = data.getInt(KEY_SUB_CATEGORY_ID);
            subCategoryTitle = data.getString(KEY_SUB_CATEGORY_TITILE);
            bgColor = data.getString(KEY_BG_COLOR);
            bgColorDark = data.getString(KEY_BG_COLOR);
            imageUrl = data.getString(KEY_SUB_CATEGORY_IMG);
            type = data.getInt(KEY_VIDEO_LIST_TYPE);
        }
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cz, container, false);
        return view;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        // The adapter receives the colors, sub-category and type read in onCreate, so onCreate
        // must run first. The list starts empty and is filled by the presenter.
        return new OpusListAdapter(new ArrayList(), bgColor, bgColorDark, subCategoryId, type);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateEnabledEdges(false);
        recyclerView.addOnScrollListener(new PresenterRecyclerListener(activity, presenter));
        EmptyStatePage page = getRefreshDelegate();
        // Tapping the empty or error page opens login when the type needs a login and there is no
        // session. Otherwise it retries with a refresh.
        page.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginSession.isLoggedIn() && (type == TYPE_UNLEARNING || type == TYPE_LEARNED)) {
                    PageNavigator.openLogin(activity);
                } else {
                    presenter.setLoading(true);
                }
            }
        });
        // 0xFF000000 is opaque black in ARGB.
        page.getMessageView().setTextColor(0xFF000000);
    }

    @Override
    public void onDataChanged(Object data) {
        // do nothing
    }

    @Override
    protected int getMsgType() {
        return 0;
    }

    @Override
    protected MineFollowListContract.ListPresenter createPresenter() {
        // Paging state lives in this anonymous presenter. pageIndex is the last page loaded, with
        // pages starting at 1. loading blocks overlapping requests, and hasNext comes from the
        // last response and drives canLoadMore.
        return new MineFollowListContract.ListPresenter() {
            private int pageIndex = 1;
            private boolean loading;
            private boolean hasNext = true;

            @Override
            public void setLoading(boolean refresh) {
                // Without a session, the login-gated types never reach the network and go straight
                // to the empty state, where updateEmptyState sets the login message.
                if (!LoginSession.isLoggedIn() && (type == TYPE_UNLEARNING || type == TYPE_LEARNED)) {
                    updateEmptyState(true);
                    return;
                }
                // A call made while a request is in flight is dropped, not queued, whether it is a
                // refresh or a load more.
                if (loading) {
                    return;
                }
                loading = true;
                // A refresh always requests page 1. A load more asks for the page after pageIndex,
                // so pageIndex 2 requests page 3. The page size is fixed at 20.
                int page = 1;
                if (!refresh) {
                    page = pageIndex + 1;
                    getAdapter().setLoadMoreVisible(true);
                }
                ServiceLocator.getApiService().fetchVideoList(subCategoryId, page, 20, type).enqueue(new ResponseCallback<BaseResponse<ClassVideoListBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<ClassVideoListBean> response) {
                        // The parent callback is told before this list is updated, so the header
                        // and tab counts reflect the same response.
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                        loading = false;
                        setRefreshing(false);
                        LoadMoreAdapter adapter = getAdapter();
                        if (!refresh)
                            adapter.addData(response.data.list);
                        else adapter.setData(response.data.list);
                        hasNext = response.data.hasNext;
                        // The list counts as empty when the adapter holds no more rows than its
                        // load-more count, so load-more rows alone still show the empty page.
                        updateEmptyState(adapter.getItemCount() <= adapter.getLoadMoreCount());
                        // pageIndex changes only on success. A failed load more leaves it as it
                        // was, so the next attempt asks for the same page again.
                        if (refresh) pageIndex = 1;
                        else pageIndex += 1;
                        getAdapter().setLoadMoreVisible(false);
                    }

                    @Override
                    public void showError(int errorCode, String errorMessage) {
                        loading = false;
                        setRefreshing(false);
                        // With no items shown, error code -1 shows the failure page and any other
                        // code shows the empty page. With items already shown, the superclass
                        // showError handles the error and the list is kept.
                        if (getAdapter().getItems().size() == 0) {
                            updateEmptyState(true);
                            if (errorCode == -1) {
                                getRefreshDelegate().showFailure();
                            } else {
                                getRefreshDelegate().showEmpty();
                            }
                        } else {
                            super.showError(errorCode, errorMessage);
                        }
                        // The load-more footer is hidden on both paths, matching the success
                        // branch.
                        getAdapter().setLoadMoreVisible(false);
                    }
                });
            }

            // The remaining members return fixed values. canLoadMore is the only one backed by
            // state.
            @Override
            public void onBindItem(RecyclerView recyclerView, int position) {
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

            @Override
            public boolean canLoadMore() {
                return hasNext;
            }

            @Override
            public void restoreState(Bundle savedState) {
            }
        };
    }


    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // A subCategoryId still 0 is refilled from the arguments so the exposure event below
            // reports the real id.
            if (subCategoryId == 0) {
                Bundle data = getArguments();
                if (data != null) {
                    subCategoryId = data.getInt(KEY_SUB_CATEGORY_ID);
                }
            }
            String typeLabel;
            // Any other type, including a missing type of 0, is reported with the "all" label.
            if (type == TYPE_UNLEARNING) {
                typeLabel = "未学";
            } else if (type == TYPE_LEARNED) {
                typeLabel = "已学";
            } else {
                typeLabel = "全部";
            }
            // Submits an exposure statistics event, with the type label and sub-category id, each
            // time this page becomes visible to the user.
            Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.videoListExpose).setSvar1(typeLabel).setSvar2(String.valueOf(subCategoryId)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // Reloads page 1 on every resume so the list shows current data, for example after
            // returning from the login page. If a load is already running, the loading flag drops
            // this call.
            presenter.setLoading(true);
        }
    }

    @Override
    public void updateEmptyState(boolean isEmpty) {
        // Only the empty case changes the base page. When logged in, the not-yet-learned list gets
        // a finished icon and a "learned everything" message, the learned list gets a "nothing
        // learned yet" message, and the "all" list keeps the base defaults. When logged out, both
        // gated types show a "not logged in" message.
        super.updateEmptyState(isEmpty);
        if (isEmpty) {
            EmptyStatePage page = getRefreshDelegate();
            if (LoginSession.isLoggedIn()) {
                if (type == TYPE_UNLEARNING) {
                    page.getIconView().setImageResource(R.drawable.su);
                    page.getMessageView().setText("太棒了！你学完了全部内容！");
                } else if (type == TYPE_LEARNED) {
                    page.getMessageView().setText("你还没有学习任何内容");
                }
            } else {
                if (type == TYPE_UNLEARNING || type == TYPE_LEARNED) {
                    page.getMessageView().setText("您还没登录呢~");
                }
            }
        }
    }

    /**
     * Must be set before the first load for that response to reach the parent. The header pages
     * set it right after creating each child.
     */
    public void setCallback(ResponseCallback<BaseResponse<ClassVideoListBean>> callback) {
        this.callback = callback;
    }
}
