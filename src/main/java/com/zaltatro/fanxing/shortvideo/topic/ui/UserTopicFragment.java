/*
 * Shows the logged-in user's topics in a paged RecyclerView and opens a topic page when an item is
 * clicked. TopicPager requests pages of 30 from UserTopicProtocol. It either replaces or merges
 * the adapter data, depending on the shared forceRefresh flag, which a refresh sets and the next
 * successful page or failure clears. A scroll listener asks TwoThirdsRefreshStrategy whether to
 * load the next page, and shows a single end-of-list toast. The empty state offers a button that
 * launches CreateTopicActivity with fromType 1. A ForceRefreshTopic event received in
 * onEventMainThread reloads the list from the first page without the refresh header.
 */
package com.zaltatro.fanxing.shortvideo.topic.ui;

import android.app.Activity;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.PagingLayoutManager;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.paging.PagingHelper;
import com.zaltatro.fanxing.core.common.user.LoginManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.fanxing.shortvideo.topic.adapter.TopicAdapter;
import com.zaltatro.fanxing.shortvideo.topic.entity.UserTopicEntity;
import com.zaltatro.fanxing.shortvideo.topic.protocol.UserTopicProtocol;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.event.ForceRefreshTopic;
import com.zaltatro.shortvideoapp.common.statistics.DurationStatistics;

import java.util.List;

public class UserTopicFragment extends DelegateFragment implements TopicAdapter.OnTopicClickListener {

    private TopicAdapter adapter;
    private RecyclerView topicList;
    private PagingLayoutManager layoutManager;
    private TopicPager pager;

    /**
     * Highest last-visible index seen while scrolling. It is reset to 0 when a refresh starts.
     */
    private int lastVisiblePosition;
    /**
     * When true, the next successful page replaces the adapter contents instead of merging into
     * them. appendTopics and both error paths reset it.
     */
    private boolean forceRefresh = false;
    /**
     * Keeps the end-of-list toast to one showing until the list is scrolled away from the bottom.
     */
    private boolean endTipShown = false;

    public UserTopicFragment() {
        // maxTopicCount is a final field declared further down, so it has to be assigned here.
        maxTopicCount = 100;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new TopicAdapter(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end of the duration statistic are both gated on the visible hint, so they pair
        // up only when the hint is unchanged between resume and pause.
        if (getUserVisibleHint()) DurationStatistics.start("dk_focus_display_duration");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) DurationStatistics.end("dk_focus_display_duration");
    }

    /**
     * Sets forceRefresh so the reloaded first page replaces the list, and passes false so the
     * reload runs without showing the refresh header.
     */
    public void onEventMainThread(ForceRefreshTopic event) {
        forceRefresh = true;
        refreshData(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.e2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        refreshData(true);
    }

    private void initViews(View view) {
        pager = new TopicPager(getActivity());
        // The same layout id serves as both the refresh layout and the status layout.
        pager.setRefreshLayoutId(R.id.e4);
        pager.setStatusLayoutId(R.id.e4);
        pager.attachRootView(view.findViewById(R.id.b23));

        layoutManager = new PagingLayoutManager(hostActivity);
        layoutManager.setDebugName("CategorySubDelegate##RecyclerView");
        topicList = (RecyclerView) view.findViewById(R.id.o);
        topicList.setLayoutManager(layoutManager);
        topicList.setHasFixedSize(true);
        topicList.addOnScrollListener(scrollListener);
        topicList.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh only acts when the pager reports state 1; otherwise the call is ignored.
        if (pager.getState() == 1) {
            forceRefresh = true;
            refreshData(true);
        }
    }

    private void refreshData(boolean showHeader) {
        // pager is null until initViews runs, so a refresh request before the view exists does
        // nothing.
        if (pager != null) {
            pager.setShowRefreshHeader(showHeader);
            pager.startLoad(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class TopicPager extends PagingHelper {

        public TopicPager(Activity activity) {
            // 30 is the page size passed to PagingHelper and later read back through
            // page.getPageSize() and getPageSize().
            super(activity, 30);
        }

        @Override
        public boolean isDataEmpty() {
            // A missing adapter counts as empty.
            return adapter == null || adapter.getData().isEmpty();
        }

        @Override
        protected void showEmptyView() {
            // The create-topic button is bound before the base class shows the empty view.
            bindHeaderActions();
            super.showEmptyView();
        }

        @Override
        protected void onRefreshStart() {
            forceRefresh = true;
            // Resetting to 0 lets the scroll tracking start again from the top after a reload.
            lastVisiblePosition = 0;
            super.onRefreshStart();
        }

        @Override
        protected void requestPage(final Page page) {
            UserTopicProtocol protocol = new UserTopicProtocol(getActivity());
            protocol.request(LoginManager.getUserId(), page.getPage(), page.getPageSize(), new ProtocolCallbacks.ListProtocolCallback<UserTopicEntity>() {
                @Override
                public void onNetworkError() {
                    // Both error paths clear the button text before handing off. The handlers then
                    // bind the whole status view as a retry target.
                    getStatusView().setButtonText("");
                    handleNetworkError();
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    getStatusView().setButtonText("");
                    handleFailure(errorCode, errorMessage, isFromCache(), page);
                }

                @Override
                public void onSuccess(boolean hasNext, List<UserTopicEntity> list) {
                    if (isHostDestroyed()) return;
                    appendTopics(list);
                    // Reports a full page size when the server says more pages exist and 0
                    // otherwise.
                    onLoadSuccess(hasNext ? getPageSize() : 0, isFromCache(), getLastUpdateTime());
                }
            });
        }

        public void appendTopics(List<UserTopicEntity> topics) {
            // 1.强制刷新时,不做叠加,数据完全刷新
            if (forceRefresh) {
                forceRefresh = false;
                adapter.setData(topics);
                return;
            }

            // 2.非强制刷新,与已有数据合并
            List<UserTopicEntity> datas = DisplayUtil.mergeList(adapter.getData(), topics);
            adapter.updateData(datas);
        }

        private void handleNetworkError() {
            if (isHostDestroyed()) return;
            forceRefresh = false;
            bindEmptyActions();
            onLoadNetworkError();
        }

        private void handleFailure(Integer errorCode, String errorMessage, boolean fromCache, Page page) {
            if (isHostDestroyed()) return;
            forceRefresh = false;
            // The server message is shown only when both a code and a non-empty message came back;
            // otherwise a generic resource string is used.
            if (errorCode != null && !TextUtils.isEmpty(errorMessage)) {
                getStatusView().setErrorText(errorMessage);
            } else {
                getStatusView().setErrorText(getActivity().getString(R.string.bf));
            }

            bindEmptyActions();
            onLoadFail(fromCache, errorCode, errorMessage);
        }
    }

    private final int maxTopicCount;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            // This runs on every scroll-state change, not only at idle, so a next-page load can
            // start while a fling is still in progress.
            final int totalTopicCount = layoutManager.getItemCount();
            layoutManager.findFirstVisibleItemPosition();
            final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            if (pager != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisibleItem, totalTopicCount, pager.hasNextPage())) {
                pager.loadNextPage(true);
            }
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                // 当滚到底部时提示
                if (!topicList.canScrollVertically(1)) {
                    if (pager != null && !pager.hasNextPage() && !endTipShown) {
                        endTipShown = true;
                        ToastUtils.showWithDuration(getContext(), R.string.abv, Toast.LENGTH_SHORT);
                    }
                } else {
                    endTipShown = false;
                }
                // lastVisiblePosition only ever grows here; only onRefreshStart sets it back to 0.
                if (lastVisibleItem <= lastVisiblePosition) return;
                lastVisiblePosition = lastVisibleItem;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void onTopicClick(String id) {
        PageLauncher.openTopic(getContext(), id);
    }

    private void bindHeaderActions() {
        pager.getStatusView().setEmptyText(getActivity().getString(R.string.j9));
        pager.getStatusView().setEmptyImage(R.drawable.f0);
        pager.getStatusView().setButtonText(getActivity().getString(R.string.j_));
        pager.getStatusView().setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity != null) {
                    // Uses request code 1 and fromType 1. After a successful create,
                    // CreateTopicActivity opens the new topic and posts ForceRefreshTopic, which
                    // reloads this list.
                    CreateTopicActivity.launch(UserTopicFragment.this.getActivity(), 1,1);
                }
            }
        });

        // The empty-data state responds only to its button. The error state in bindEmptyActions
        // does the reverse.
        pager.getStatusView().setViewClickListener((View.OnClickListener) null);
    }

    private void bindEmptyActions() {
        pager.getStatusView().setButtonText("");
        pager.getStatusView().setViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity != null) {
                    // With no network a tap on the error view only shows a toast; otherwise it
                    // reloads from the first page with the header shown.
                    if (!NetworkUtil.isNetworkAvailable(hostActivity.getApplicationContext())) {
                        ToastUtils.show(hostActivity, hostActivity.getResources().getString((R.string.a3o)));
                        return;
                    }
                    refreshData(true);
                }
            }
        });
        pager.getStatusView().setButtonClickListener((View.OnClickListener) null);
    }
}
