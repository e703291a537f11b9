/*
 * Loads pages of OpusInfo through FollowListProtocol and shows them in a two-column RecyclerView
 * grid, plays the visible items through a ListPlayController and reports exposure, browse depth
 * and display durations. onCreate builds the adapter, the play controller and the exposure
 * reporter, and registers an event handler on the host's TopicFacade. onViewCreated builds the
 * page loader and the list, then starts a refresh. Each request ends in onSuccess, which calls
 * updateItems, then onLoadSuccess, then onPageChanged. The resetOnLoad flag and browseDepth are
 * shared by the scroll listener, the visibility callbacks, the event handler and the loader.
 * onVisible reads pageLoader without a null check, so it expects initViews to have run.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.helper.ClickGuard;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.PageProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.fanxing.monitor.page.PageReporter;
import com.zaltatro.fanxing.shortvideo.adapter.OpusListAdapter;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.utils.ViewUtil;
import com.zaltatro.shortvideoapp.common.facade.FacadeEventListener;
import com.zaltatro.shortvideoapp.common.facade.TopicFacade;
import com.zaltatro.shortvideoapp.common.facade.TopicPageHost;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment of follow page.
 */

public class FollowFragment extends BasePagerFragment
        implements com.zaltatro.fanxing.modul.listplaygif.ListPlayController.ItemProvider,
        OpusListAdapter.OnItemActionListener {

    /**
     * Created in onCreate. It holds the shown list, gives the play controller its PlayItems and
     * supplies the list handed to the player.
     */
    private OpusListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set only in initViews and read by the exposure mapper and the scroll listener.
     * getVisibleItems reads the RecyclerView's manager into its own local variable instead.
     */
    private com.zaltatro.fanxing.common.widget.CustomGridLayoutManager layoutManager;

    /**
     * Stays null until initViews runs, which is why refreshList and the scroll listener check it
     * first.
     */
    private FollowPageLoader pageLoader;
    /**
     * Reset and given a delayed report whenever page 1 loads or a reset load succeeds. It also
     * reports each time scrolling goes idle.
     */
    private com.zaltatro.shortvideoapp.common.statistics.ExposureReporter exposureTracker;
    // 列表可见项的播放控制
    private com.zaltatro.fanxing.modul.listplaygif.ListPlayController playController;

    /**
     * When true, the next successful load replaces the adapter data instead of appending to it,
     * and the list returns to the top. onVisible (on page 1) and onLoadReset set it; updateItems,
     * onLoadEmpty and onLoadError clear it.
     */
    private boolean resetOnLoad = false;
    // 底部操作提示只提示一次
    private boolean endToastShown = false;
    // 浏览深度 即到达滑动列表的末尾位置(角标)
    private int browseDepth;

    /**
     * Obtained only when the context implements TopicPageHost. Otherwise it stays null, no handler
     * is registered and no events arrive.
     */
    private TopicFacade topicFacade;
    private FollowEventHandler eventHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new OpusListAdapter(getActivity());
        adapter.setOnItemActionListener(this);
        // 事件绑定与监听
        if (getContext() instanceof TopicPageHost) {
            topicFacade = ((TopicPageHost)getContext()).getTopicFacade();
            if (topicFacade != null) {
                eventHandler = new FollowEventHandler(topicFacade);
                topicFacade.register(eventHandler);
            }
        }

        // Created here, but it is attached to the RecyclerView only in initViews. Its item
        // provider is this fragment, so it gets items through getVisibleItems.
        playController = new com.zaltatro.fanxing.modul.listplaygif.ListPlayController();
        playController.setItemProvider(this);

        // 关注 曝光统计
        exposureTracker = new com.zaltatro.shortvideoapp.common.statistics.ExposureReporter<>(
                "dk_home_focus_exposure",
                new com.zaltatro.shortvideoapp.common.statistics.ExposureReporter.ItemMapper<OpusInfo>() {
                    // Returns null until initViews has set layoutManager. After that it returns
                    // the pair of values from k() and m().
                    @Override
                    public int[] getVisibleRange() {
                        int[] range = null;
                        if (layoutManager != null) {
                            range = new int[]{layoutManager.k(), layoutManager.m()};
                        }
                        return range;
                    }

                    @Override
                    public BrowesDepthEntity toEntity(OpusInfo opusInfo, int pos) {
                        BrowesDepthEntity entity = null;
                        // A null item gives a null entity. Otherwise the position is stored as
                        // text, so pos 3 becomes "3".
                        if (opusInfo != null) {
                            entity = new BrowesDepthEntity();
                            entity.videoId = opusInfo.id;
                            entity.position = pos + "";
                        }
                        return entity;
                    }

                    @Override
                    public List<BrowesDepthEntity> toEntities(OpusInfo opusInfo,
                                                     int pos, int index, int scItemNum) {
                        // Always returns null, so this mapper never builds a list of entities.
                        return null;
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only if the fragment is resumed and has the user-visible hint; in every
        // other case updatePlayback pauses it.
        updatePlayback(true);

        // The timer is started only for a visible page. Visibility changes start and stop it in
        // onVisible and onInvisible.
        if (getUserVisibleHint()) {
            com.zaltatro.shortvideoapp.common.statistics.DurationStatistics.start("dk_focus_display_duration");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updatePlayback(false);

        if (getUserVisibleHint()) {
            com.zaltatro.shortvideoapp.common.statistics.DurationStatistics.stop("dk_focus_display_duration");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qr, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The first load passes true, so the refresh header is shown.
        refreshList(true);
    }

    private void initViews(@NonNull View view) {
        // The same b23 view is padded for the status bar and then attached to the page loader.
        View rootview = view.findViewById(R.id.b23);
        ViewUtil.adjustForStatusBar(getActivity(), rootview);

        pageLoader = new FollowPageLoader(getActivity());
        // One view id serves as both the refresh view and the content view.
        pageLoader.setRefreshViewId(R.id.e4);
        pageLoader.setContentViewId(R.id.e4);
        pageLoader.attachView(view.findViewById(R.id.b23));

        // A vertical grid with 2 columns. activity is a field of the base fragment.
        layoutManager = new com.zaltatro.fanxing.common.widget.CustomGridLayoutManager(activity, 2, RecyclerView
                .VERTICAL, false);
        layoutManager.setLogTag("CategorySubDelegate##RecyclerView");
        recyclerView = view.findViewById(R.id.o);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(6);

        // Attached only after the layout manager and adapter are set, so the controller sees a
        // populated list.
        if (playController != null) playController.attach(recyclerView);
    }

    /**
     * Called after each successful load with the toTop result. Only true resets the play
     * controller; false leaves playback as it is.
     */
    public void onPageChanged(boolean scrollToTop) {
        if (scrollToTop && playController != null) {
            playController.reset();
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The result of k() is discarded. Only total (from C()) and last (from m()) feed the
            // paging check.
            int total = layoutManager.C();
            layoutManager.k();
            int last = layoutManager.m();

            // 自动加载下一页
            if (pageLoader != null && TwoThirdsRefreshStrategy.INSTANCE
                    .canRefreshToNextPage(last, total, pageLoader.hasNextPage())) {
                pageLoader.loadNextPage(true);
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // canScrollVertically(1) is false when the list cannot scroll further down. The
                // end toast shows once and can show again only after the list has moved away from
                // the bottom, which clears the flag.
                if (!FollowFragment.this.recyclerView.canScrollVertically(1)) { // 如果到达列表底部时
                    if (pageLoader != null && !pageLoader.hasNextPage() && !endToastShown) {
                        endToastShown = true;
                        // 添加底部操作提示
                        ToastUtils.showToast(getContext(), R.string.abv, Toast.LENGTH_SHORT);
                    }
                } else endToastShown = false;

                // Depth only grows. For example, depth 8 with last 12 sends "12"; stopping later
                // at 10 sends nothing. Refresh events and onLoadReset set it back to 0.
                if (last > browseDepth) {
                    browseDepth = last;
                    StatisticsUtil.onEvent("dk_focus_browse_depth", browseDepth + "");
                }

                // 滑动停止曝光统计
                exposureTracker.report(adapter.getData());
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * The resume argument is passed to the controller unchanged. The controller is paused whenever
     * the fragment is not resumed or lacks the visible hint.
     */
    private void updatePlayback(boolean resume) {
        if (playController != null) {
            if (isResumed() && getUserVisibleHint()) {
                playController.resume(resume);
            } else {
                playController.pause();
            }
        }
    }

    @Override
    public void onVisible() {
        PageReporter.getInstance().report("sv_focus");
        // Only while the loader is still on page 1 is a replacing reload forced. The header
        // appears only when the list is empty: with items already shown, refreshList(false)
        // reloads quietly and resetOnLoad swaps the data.
        if (pageLoader.getCurrentPage() == 1) {
            resetOnLoad = true;
            refreshList(adapter == null || adapter.getData().isEmpty());
        }
        // Both timers start here, and onInvisible stops the same two.
        com.zaltatro.shortvideoapp.common.statistics.DurationStatistics.start("dk_focus_display_duration");
        com.zaltatro.shortvideoapp.common.statistics.DurationStatistics.start("dk_focus_stop_duration");
        updatePlayback(true);
    }

    @Override
    public void onInvisible() {
        com.zaltatro.shortvideoapp.common.statistics.DurationStatistics.stop("dk_focus_display_duration");
        com.zaltatro.shortvideoapp.common.statistics.DurationStatistics.stop("dk_focus_stop_duration");
        updatePlayback(false);
    }

    /**
     * clear only chooses whether the refresh header is shown; it never empties the adapter. Event
     * 7 clears the adapter itself before calling this.
     */
    private void refreshList(boolean clear) {
        if (pageLoader != null) {
            pageLoader.setShowRefreshHeader(clear);
            pageLoader.refresh(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exposureTracker != null) exposureTracker.release();
        // Undoes the registration made in onCreate, so the facade stops calling into a destroyed
        // fragment.
        if (topicFacade != null && eventHandler != null) topicFacade.unregister(eventHandler);
    }

    @Override
    public void onItemClick(OpusInfo item, int position) {
        // ClickGuard throttles repeated taps, and a null item is ignored.
        if (ClickGuard.isClickAllowed() && item != null) {
            if (adapter != null) {
                ArrayList<OpusInfo> dataList = adapter.getData();
                final Bundle bundle = new Bundle();
                bundle.putInt("key.from", 101);
                // The index comes from searching the adapter data, not from the position argument.
                // indexOf gives -1 if the item is absent.
                bundle.putInt("key.position", dataList.indexOf(item));
                // The current page number goes to the player together with the full list, so it
                // can continue from the same paging point.
                bundle.putInt("key.page.index", pageLoader.getCurrentPage());
                PageLauncher.startPlayer(activity, bundle, dataList);
            }
        }
    }

    @Override
    public void onItemViewClick(View view, int position) { }

    @Override
    public void onUserClick(OpusInfo item) {
        PageLauncher.startUserCenter(getActivity(), item.getKugou_id());
    }

    /**
     * 获取recyclerview当前所有可见的view
     */
    @Nullable
    @Override
    public List<com.zaltatro.fanxing.modul.listplaygif.PlayItem> getVisibleItems() {
        // 找出当前可见的item
        List<com.zaltatro.fanxing.modul.listplaygif.PlayItem> items = null;
        // The value from k() is clamped to 0, and null is returned when it exceeds m(). For
        // example, -1 and 3 give items 0..3, while -1 and -1 give null.
        if (recyclerView != null) {
            com.zaltatro.fanxing.common.widget.CustomGridLayoutManager layoutManager =
                    (com.zaltatro.fanxing.common.widget.CustomGridLayoutManager)recyclerView.getLayoutManager();
            if (layoutManager != null && adapter != null) {
                int first = layoutManager.k();
                int last = layoutManager.m();
                if (first < 0) first = 0;
                if (first <= last) items = adapter.getPlayItems(recyclerView, first, last);
            }
        }

        return items;
    }

    // ======================================= Event Handler ========================================

    public interface FollowEventListener extends FacadeEventListener { }

    /**
     * An inner class, so events received from the facade act directly on this fragment's list and
     * counters.
     */
    public class FollowEventHandler extends com.zaltatro.shortvideoapp.common.facade.BaseEventHandler
            implements FollowEventListener {
        public FollowEventHandler(TopicFacade topicFacade) {
            super(topicFacade);
        }

        @Override
        public void onEvent(int what, Bundle extra) {
            switch (what) {
                // Reacts only when the extra string equals this class's name. It refreshes with
                // the header and zeroes browseDepth but keeps the current items until the load
                // replaces or extends them.
                case 502:
                    if (extra != null) {
                        String className = extra.getString("extra_key_string");
                        if (TextUtils.equals(className, FollowFragment.class.getName())) {
                            refreshList(true);
                            browseDepth = 0;
                        }
                    }
                    break;

                // Clears the shown items before refreshing, so the list is empty while the reload
                // runs. Any other event code is ignored.
                case 7:
                    if (adapter != null) adapter.clear();
                    refreshList(true);
                    browseDepth = 0;
                    break;
            }
        }
    }

    /**
     * 关注分页加载器
     */
    private class FollowPageLoader extends com.zaltatro.fanxing.core.common.paging.PageLoadDelegate {

        public FollowPageLoader(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean isDataEmpty() {
            // Treats a missing adapter the same as an empty one. toTop in onSuccess relies on
            // this.
            return adapter == null || adapter.getData().isEmpty();
        }

        @Override
        protected void onRefreshStart() {
            // Restores the default status view (title, icon, button and listeners) before every
            // refresh, undoing what setupNetworkRetry or a failed load changed.
            setupTitleBar();
            super.onRefreshStart();
        }

        @Override
        protected void onLoadReset() {
            // browseDepth is zeroed with the reset, so depth events start again from the new list.
            resetOnLoad = true;
            browseDepth = 0;
            super.onLoadReset();
        }

        @Override
        protected void requestPage(final Page page) {
            PageReporter.getInstance().report("sv_focus");
            final PageProtocol categoryProtocol =
                    new com.zaltatro.shortvideoapp.module.homepage.protocol.FollowListProtocol(getActivity());
            // The callback reads the "hasNext" and "list" keys from the response.
            categoryProtocol.request(page.isRefresh(), page.getPage(), page.getPageSize(),
                    new ProtocolCallbacks.ListProtocolCallback<OpusInfo>(
                            "hasNext", "list") {
                @Override
                public void onNetworkError() {
                    // 网络错误状态进行相对应的显示
                    getStatusView().setButtonText("");
                    onLoadEmpty();
                }

                @Override
                public void onFail(Integer code, String msg) {
                    // 网络错误状态进行相对应的显示
                    getStatusView().setButtonText("");
                    onLoadError(code, msg, isFromCache(), page);
                }

                @Override
                public void onSuccess(boolean hasNext, List<OpusInfo> list) {
                    // Drops results that arrive after the activity began finishing, before any
                    // view or adapter work.
                    if (isFinishing()) return;
                    // Computed before updateItems, because that call clears resetOnLoad and fills
                    // the adapter. Computed afterwards, it would always be false.
                    boolean toTop = resetOnLoad || isDataEmpty();
                    if (page.getPage() == 1 || resetOnLoad) {
                        // 数据重置后同样需要重新进行曝光上报
                        exposureTracker.reset();
                        // Page 1 and reset loads start exposure counting afresh, and the new list
                        // is reported after 500 ms.
                        exposureTracker.reportDelayed(list, 500L);
                    }
                    updateItems(list);
                    getStatusView().setButtonText(getActivity().getString(R.string.acj));
                    // With no next page the count passed is 0; otherwise it is the page size.
                    onLoadSuccess(hasNext ? getPageSize() : 0, isFromCache(), getLastUpdateTime());
                    onPageChanged(toTop);
                }
            });
         }

        /**
         * A reset load replaces the adapter data and clears the flag. Any other load appends only
         * what removeDuplicates returns from comparing the current data with the new list.
         */
        public void updateItems(List<OpusInfo> list) {
            List<OpusInfo> dsts;
            if (resetOnLoad) {
                resetOnLoad = false;
                adapter.setData(list);
            } else {
                dsts = DisplayUtil.removeDuplicates(adapter.getData(), list);
                adapter.appendData(dsts);
            }
        }

        /**
         * Reached from onNetworkError. It shows the network error state with a tap-to-retry
         * listener.
         */
        private void onLoadEmpty() {
            if (isFinishing()) return;
            resetOnLoad = false;
            setupNetworkRetry();
            showNetworkError();
        }

        private void onLoadError(Integer code, String msg, boolean fromCache, Page page) {
            if (isFinishing()) return;
            resetOnLoad = false;
            // The server message is shown only when there is a code and the message is not empty;
            // otherwise a default string is used.
            if (code != null && !TextUtils.isEmpty(msg)) {
                getStatusView().setMessage(msg);
            } else {
                // 错误提示
                getStatusView().setMessage(getActivity().getString(R.string.bf));
            }
            setupNetworkRetry();
            onLoadFailed(fromCache, code, msg);
        }
    }

    // 设置默认提示视图
    private void setupTitleBar() {
        // The default state uses the button, which opens the entry page. The whole-view click is
        // cleared, which is the reverse of setupNetworkRetry.
        pageLoader.getStatusView().setTitle(getActivity().getString(R.string.ach));
        pageLoader.getStatusView().setIcon(R.drawable.adh);
        pageLoader.getStatusView().setButtonText(getActivity().getString(R.string.acj));
        pageLoader.getStatusView().setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    PageLauncher.openEntryPage(activity);
                }
            }
        });
        pageLoader.getStatusView().setClickListener((View.OnClickListener) null);
    }

    // 设置重试
    private void setupNetworkRetry() {
        // The button is hidden and the whole status view becomes the retry target. Tapping it
        // without a network shows a toast; with a network it refreshes with the header.
        pageLoader.getStatusView().setButtonText("");
        pageLoader.getStatusView().setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    if (!NetworkUtil.isNetworkAvailable(activity.getApplicationContext())) {
                        ToastUtils.show(activity,
                                activity.getResources().getString(R.string.a3o));
                    } else {
                        refreshList(true);
                    }
                }
            }
        });
        pageLoader.getStatusView().setButtonClickListener((View.OnClickListener) null);
    }

}
