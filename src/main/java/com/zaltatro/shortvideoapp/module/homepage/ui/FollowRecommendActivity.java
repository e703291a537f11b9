/*
 * Shows a paged list of recommended users whom the viewer can follow or unfollow, using a
 * RecyclerView and a paging delegate. The inner PageLoader requests pages through a
 * user-recommendation protocol. On success it either replaces the adapter data, when a refresh is
 * in flight, or appends only the items not already shown. The shared isRefreshing flag is set in
 * prepareLoad and cleared on each handled success, failure or network error, so it decides between
 * replacing and appending. Scrolling past two thirds of the list asks for the next page, and
 * FollowStateEvent updates the follow state of a row.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.account.LoginManager;
import com.zaltatro.fanxing.core.common.page.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowStateEvent;
import com.zaltatro.fanxing.core.protocol.PageProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowHelper;
import com.zaltatro.shortvideo.common.utils.ViewUtil;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.homepage.adapter.UserRecommendAdapter;
import com.zaltatro.shortvideoapp.module.homepage.entity.UserRecommendEntity;

import java.util.List;

/**
 * Description :关注/推荐界面.
 */
public class FollowRecommendActivity extends BaseUIActivity implements UserRecommendAdapter.OnFollowToggleListener {

    private PageLoader pageLoader;
    private RecyclerView recyclerView;
    private UserRecommendAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Set to true in prepareLoad and reset once a load result or error is handled. While it is
     * true, a non-empty result replaces the whole list instead of being appended.
     */
    private boolean isRefreshing = false;
    /**
     * True while the list is being dragged or is settling, and false once it comes to rest.
     */
    private boolean isScrolling = false;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            // Prefetch threshold uses integer math. With 30 items, (30 - 1) * 2 / 3 = 19, so the
            // next page is requested once item 19 is the last visible one. Lists with 0 or 1 item
            // never trigger it.
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            if (totalItemCount > 1) {
                if (lastVisibleItem >= (totalItemCount - 1) * 2 / 3) {
                    if (pageLoader != null && pageLoader.getCanLoadMore()) {
                        pageLoader.loadNextPage(true);
                    }
                }
            }

            // Once the list cannot scroll further down and the last response reported no next
            // page, the end-of-list toast appears on each scroll state change.
            if (!recyclerView.canScrollVertically(1) && !pageLoader.hasNextPage) {
                ToastUtils.showRes(FollowRecommendActivity.this, R.string.abv, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rw);
        ViewUtil.applyStyle(FollowRecommendActivity.this);
        // Runs after setContentView because it looks up views in the inflated layout.
        initViews();
        setTitle("推荐关注");
        setTitleBackEnabled(true);
    }

    private void initViews() {
        pageLoader = new PageLoader(getActivity());
        // Content and pull layout share the same view id.
        pageLoader.setContentId(R.id.e4);
        pageLoader.setPullLayoutId(R.id.e4);
        pageLoader.setView(findViewById(R.id.b5f));
        pageLoader.getStateHelper().setEmptyText(getActivity().getString(R.string.aci));
        // Tapping the state container, such as the empty or failure view, restarts loading from
        // the first page.
        pageLoader.getStateHelper().setContainerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageLoader.refresh(true);
            }
        });

        adapter = new UserRecommendAdapter(this);
        adapter.setOnFollowToggleListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.o);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // The first load starts only after the adapter is attached, so results have a list to
        // fill.
        pageLoader.refresh(true);
    }


    @Override
    public void toggleFollow(UserRecommendEntity entity, int position) {
        // A null entity and the signed-in user's own entry are ignored. Following is immediate,
        // but unfollowing asks for confirmation first. The row is not changed here; it is updated
        // when the resulting FollowStateEvent arrives.
        if(entity == null) return;
        final long user_id = entity.getUser_id();
        if(user_id == LoginManager.getUserId()) return;
        if(!entity.isFollow()) {
            FollowHelper.follow(getActivity(), user_id, true);
        }else {
            DialogUtil.showConfirmDialog(getActivity(), "", "确定要取消关注吗", "确认", "取消", new DialogUtil.ConfirmListener() {

                @Override
                public void onConfirm(DialogInterface dialog) {
                    dialog.dismiss();
                    FollowHelper.unfollow(getActivity(), user_id, true);
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * 收到关注变更的获取，改变关注状态
     * @param event 关注变化event
     */
    public void onEventMainThread(FollowStateEvent event) {
        // A followState of 1 marks the user as followed, and any other value marks them as
        // unfollowed.
        if(event.followState == 1) {
            adapter.updateFollowState(event.userId, true);
        }else {
            adapter.updateFollowState(event.userId, false);
        }
    }

    private class PageLoader extends AbsPageDelegate {
        /**
         * Copied from each successful response and read by the scroll listener to decide whether
         * to show the end-of-list toast.
         */
        public boolean hasNextPage;

        public PageLoader(Activity activity) {
            // The page size is 30. onLoadSuccess reports this many items while more pages
            // exist and 0 on the last page.
            super(activity, 30); //分页加载
        }

        @Override
        public boolean isEmpty() {
            // True when there is no adapter yet or the adapter holds no items.
            return adapter == null || adapter.getData().isEmpty();
        }

        @Override
        protected void onLoadEmpty(boolean isFirstPage) {
            super.onLoadEmpty(isFirstPage);
            // An empty first page is left to the base empty handling. Empty later pages show a
            // last-page toast unless the activity is gone.
            if (!isFirstPage && !isActivityGone()) {
                ToastUtils.showToast(getActivity(), "最后一页了");
            }
        }

        @Override
        protected void prepareLoad() {
            // The flag is raised before the base preparation runs.
            isRefreshing = true;
            super.prepareLoad();
        }

        @Override
        protected void sendPageRequest(final LoadingPage page) {
            PageProtocol protocol = new com.zaltatro.shortvideoapp.module.homepage.protocol.UserRecommendProtocol(getActivity());
            // The refresh flag is sent as 1 or 0. The callback is built with the response keys
            // "hasNext" and "list".
            protocol.request(page.getPage(), page.getSize(), page.getRefresh() ? 1 : 0, new ProtocolCallbacks.ListProtocolCallback<UserRecommendEntity>("hasNext","list") {

                @Override
                public void onNetworkError() {
                    handleNetworkError();
                }

                @Override
                public void onFail(Integer errCode, String errMsg) {
                    onLoadFailed(errCode, errMsg, isFromCache(), page);
                }

                @Override
                public void onListSuccess(boolean hasNextPage, List<UserRecommendEntity> list) {
                    // Results that arrive after the activity is gone are dropped.
                    if (isActivityGone()) {
                        return;
                    }
                    onLoadSucceeded(hasNextPage, list, isFromCache(), getLastUpdateTime(), page);
                }
            });

        }

        private void onLoadFailed(Integer errCode, String errMsg, boolean fromCache, LoadingPage page) {
            if (isActivityGone()) {
                return;
            }

            isRefreshing = false;
            // The server message is shown only when there is both an error code and a non-empty
            // message. Otherwise a generic failure string is used.
            if (errCode != null && !TextUtils.isEmpty(errMsg)) {
                getStateHelper().setFailText(errMsg);
            } else {
                getStateHelper().setFailText(getActivity().getString(R.string.bf));
            }
            onRequestError(fromCache, errCode, errMsg);
        }

        /**
         * @param newList        加载到的列表
         */
        public void onLoadSucceeded(boolean hasNextPage, List<UserRecommendEntity> newList, boolean fromCache,
                                    long updateTime, LoadingPage loadRequest) {
            if (isActivityGone()) {
                return;
            }
            this.hasNextPage = hasNextPage;
            // For an empty page, the empty state is shown and the success is still reported, so
            // the delegate can update its paging state.
            if (newList.isEmpty()) {
                // 数据列表为空
                showEmpty();
                isRefreshing = false;
                onLoadSuccess(hasNextPage ? getPageSize() : 0, fromCache, updateTime);
            } else {
                // 数据列表不为空
                if(isRefreshing) {
                    adapter.clear();
                    adapter.resetData(newList);
                }else {
                    // Removes from newList itself every item equal to one already shown. For
                    // example, a page of 30 that repeats 2 shown users appends 28.
                    newList.removeAll(adapter.getData());
                    adapter.appendData(newList);
                }
                isRefreshing = false;
                adapter.notifyDataSetChanged();
                onLoadSuccess(hasNextPage ? getPageSize() : 0, fromCache, updateTime);
            }
        }

        private void handleNetworkError() {
            if (isActivityGone()) {
                return;
            }

            isRefreshing = false;
            // Reported as a non-cache error with no code or message.
            onRequestError(false, null, null);
        }
    }

}
